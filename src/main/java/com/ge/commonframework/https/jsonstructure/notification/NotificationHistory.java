/*
 * Answer of getNotificationHistory for one appliance; declares no fields.
 */
package com.ge.commonframework.https.jsonstructure.notification;

public class NotificationHistory {
}
