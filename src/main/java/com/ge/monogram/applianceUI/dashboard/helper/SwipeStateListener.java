package com.ge.monogram.applianceUI.dashboard.helper;

/* Notified when a dragged or swiped item is selected and when it is cleared.*/
public interface SwipeStateListener {

    /**
     * SwipeCallback calls this for any non-idle drag or swipe state.
     */
    void onItemSelected();

    void onItemCleared();
}
