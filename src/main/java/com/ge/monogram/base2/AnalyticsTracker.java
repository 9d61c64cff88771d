/*
 * Records commissioning outcomes as Google Analytics events through one tracker that getInstance()
 * creates on first use and shares. The trackResponseError, trackRosterCheck,
 * trackCommissioningStep and trackXmppError methods each fill or clear a single pending event
 * builder, so a later call overwrites an earlier unsent one. sendPendingEvent() then sends and
 * clears that builder. trackEvent() skips the pending slot and sends an event with a numeric value
 * at once. Every event built here is marked non-interaction.
 */
package com.ge.monogram.base2;

import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Collects one pending Google Analytics event through the track* methods; each call replaces the pending event.
 * sendPendingEvent() sends it. trackEvent() sends its event at once.
 *
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;
    /**
     * Static, so the tracker is created once and every caller of getInstance() sends through the
     * same one.
     */
    private static Tracker tracker;
    private HitBuilders.EventBuilder pendingEvent;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
            if (tracker == null) {
                // Built from the global_tracker XML resource and bound to the application instance
                // rather than to any activity.
                tracker = GoogleAnalytics.getInstance(MonogramApplication.getInstance())
                        .newTracker(R.xml.global_tracker);
            }
        }
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void trackResponseError(HttpsResponse response) {
        // Cleared first, so a request type with no matching case leaves nothing for
        // sendPendingEvent() to send.
        pendingEvent = null;
        String requestType = response.getRequestType();
        // A null or empty request type skips the switch, so no event is pending afterwards.
        if (requestType != null && !requestType.isEmpty())
        switch (requestType) {
            case "chooseNetwork":
                // The label carries the HTTP status code; for example, a 500 response gives
                // "ResponseError_500".
                pendingEvent = new HitBuilders.EventBuilder()
                        .setCategory("Commissioning Connecting_Ph.1")
                        .setAction("Connecting_SendApInformation")
                        .setLabel("ResponseError_" + response.getStatusCode())
                        .setNonInteraction(true);
                break;
            case "sendAPT":
                pendingEvent = new HitBuilders.EventBuilder()
                        .setCategory("Commissioning Connecting_Ph.1")
                        .setAction("Connecting_SendApt")
                        .setLabel("ResponseError_" + response.getStatusCode())
                        .setNonInteraction(true);
                break;
            default:
                break;
        }
    }

    public void trackRosterCheck(boolean isMacFound, boolean isPresenceAvailable) {
        pendingEvent = null;
        // A missing MAC is checked before presence, so it wins when both fail; when both flags are
        // true no event is pending.
        if (!isMacFound)
            pendingEvent = new HitBuilders.EventBuilder()
                    .setCategory("Commissioning Connecting_Ph.2")
                    .setAction("Connecting_RosterCheck")
                    .setLabel("NotFoundMacId")
                    .setNonInteraction(true);
        else if (!isPresenceAvailable)
            pendingEvent = new HitBuilders.EventBuilder()
                    .setCategory("Commissioning Connecting_Ph.2")
                    .setAction("Connecting_RosterCheck")
                    .setLabel("PresenceUnavailable")
                    .setNonInteraction(true);
    }

    public void trackCommissioningStep(String step, String action, long attempt, String subAction, String status) {
        // Unlike trackResponseError and trackRosterCheck, this path always leaves an event
        // pending, even when the optional label parts are absent.
        pendingEvent = new HitBuilders.EventBuilder();
        pendingEvent
                .setCategory("Commissioning Connecting_Ph.3")
                .setAction(step)
                .setNonInteraction(true);
        StringBuilder label = new StringBuilder(action);
        // Integer.MIN_VALUE marks "no attempt number". For example, action "Connect", attempt 2,
        // subAction null and status "Failed" give the label "Connect_2_Failed".
        if (attempt != Integer.MIN_VALUE)
            label.append("_").append(attempt);
        if (subAction != null && !subAction.isEmpty())
            label.append("_").append(subAction);
        if (status != null && !status.isEmpty())
            label.append("_").append(status);
        pendingEvent.setLabel(label.toString());
    }

    public void trackXmppError(XmppError error) {
        pendingEvent = new HitBuilders.EventBuilder();
        pendingEvent
                .setCategory("Commissioning Connecting_Ph.2")
                .setAction("Connecting_LogInToXmppServer")
                .setLabel("ResponseError")
                .setNonInteraction(true);
        // The generic "ResponseError" label is replaced only when the error carries a nested
        // error, whose code is appended.
        if (error != null && error.getError() != null)
            pendingEvent.setLabel("ResponseError_" + error.getError().getCode());
    }

    public void sendPendingEvent() {
        if (pendingEvent != null) {
            // Sends through the shared tracker, then clears the builder so a repeat call sends
            // nothing until a track method sets a new event.
            getInstance().getTracker().send(pendingEvent.build());
            pendingEvent = null;
        }
    }

    /**
     * Sends immediately and leaves any pending event untouched.
     */
    public void trackEvent(String category, String action, String label, long value) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .setNonInteraction(true);
        getInstance().getTracker().send(eventBuilder.build());
    }
}
