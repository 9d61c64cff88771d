/*
 * Answer of getNestActivationStatus, with the items list it inherits from NestUserDataList.
 */
package com.ge.commonframework.https.jsonstructure.nest;

public class NestActivation extends NestUserDataList {
}
