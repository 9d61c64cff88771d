/*
 * Callback that receives a clicked view together with an int position.
 */
package com.ge.monogram.applianceUI.dashboard.helper;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);
}
