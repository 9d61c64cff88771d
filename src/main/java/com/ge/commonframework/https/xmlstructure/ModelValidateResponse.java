/*
 * Answer of modelValidate; strict = false skips elements without matching fields.
 */
package com.ge.commonframework.https.xmlstructure;

import org.simpleframework.xml.Root;

@Root(name = "modelValidateResponse", strict = false)
public class ModelValidateResponse {
}
