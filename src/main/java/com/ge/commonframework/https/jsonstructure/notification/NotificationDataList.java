/*
 * Answer of getNotificationList: the notification settings for one appliance type.
 */
package com.ge.commonframework.https.jsonstructure.notification;

import java.util.ArrayList;

public class NotificationDataList {

    public ArrayList<NotificationData> items = new ArrayList<>();
}
