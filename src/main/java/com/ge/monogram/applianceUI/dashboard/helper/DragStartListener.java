/*
 * Callback handed a RecyclerView view holder through onStartDrag.
 */
package com.ge.monogram.applianceUI.dashboard.helper;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
