/*
 * Callback that receives a list of dashboard items through onItemsUpdated.
 */
package com.ge.monogram.applianceUI.dashboard.helper;

import com.ge.monogram.applianceUI.dashboard.DashboardItem;

import java.util.ArrayList;

public interface DashboardItemsListener {
    void onItemsUpdated(ArrayList<DashboardItem> items);
}
