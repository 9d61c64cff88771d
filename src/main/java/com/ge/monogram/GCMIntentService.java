/*
 * Handles GCM callbacks. An incoming push becomes both an in-app broadcast and a system
 * notification that opens the dashboard. A new registration ID is saved locally under "pushToken".
 * onMessage builds the text from the "msg" extra, and only non-empty text reaches
 * showNotification. The error and unregistration callbacks do nothing.
 */
package com.ge.monogram;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;

import java.util.List;

public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService {
    public GCMIntentService() {
        super("PROJECT ID");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Get data from extra values of intent
        String message = intent.getStringExtra("msg");

        String urlLink = intent.getStringExtra("url");
        // The URL is appended only when a message also exists. With no "msg" but a "url", message
        // stays null and no notification is shown.
        if (urlLink != null && message != null) {
            Uri myUrl = Uri.parse(urlLink);
            message += "\n" + myUrl;
        }
        if (message != null && !message.isEmpty())
            showNotification(context, message);
    }

    private void showNotification(Context context, String message) {
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

        // Two intents are built here. updatedUi is broadcast right away under action
        // "NotificationData", limited to this app's package, so a running screen can react. intent
        // is wrapped in the notification to open DashboardActivity with the text under
        // "notificationMessage".
        Intent intent = new Intent(context, DashboardActivity.class);
        Intent updatedUi = new Intent("NotificationData");
        updatedUi.setPackage(context.getPackageName());
        updatedUi.putExtra("Message", message);
        getBaseContext().sendBroadcast(updatedUi);

        intent.putExtra("notificationMessage", message);
        // CLEAR_TOP with SINGLE_TOP reuses a DashboardActivity already at the top of the stack
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a tap
        // delivers the latest message extra rather than a stale one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        Notification notification = builder.build();
        // Because the ID is fixed at 0, each new push replaces the previous notification instead
        // of adding another.
        notificationManager.notify(0, notification);

    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Stored under the same "pushToken" key that MonogramApplication.registerPushToken writes
        // when a registration already exists.
        DataManager.StoreDataToLocal(getApplicationContext(), "pushToken", registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }
}
