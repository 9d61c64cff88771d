/*
 * Receives item moves between two positions and dismissals; SwipeCallback ignores onItemMove's
 * result.
 */
package com.ge.monogram.applianceUI.dashboard.helper;

public interface SwipeActions {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
