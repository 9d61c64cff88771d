package com.ge.commonframework.https.jsonstructure;

/**
 * Whether a model number is known to the cloud.
 */
public class ModelInformation {

    public boolean valid;
}
