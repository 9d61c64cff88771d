/*
 * Answer of getNestStructures, shaped like NestUserDataList through inheritance.
 */
package com.ge.commonframework.https.jsonstructure.nest;

public class NestStructures extends NestUserDataList {
}
