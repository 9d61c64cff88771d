/*
 * Result type of postPushToken; declares no fields of its own.
 */
package com.ge.commonframework.https.jsonstructure;

public class PushTokenResponse {
}
