/*
 * Models one dashboard card: its image, theme, nickname, the appliance id and raw status, the
 * activity to open, and the label and value texts the card displays. create maps an appliance type
 * code to a subclass and its dashboard image. Each subclass overrides update to recompute its
 * texts from the raw status and the ApplianceStore, and returns whether anything shown changed.
 */
package com.ge.monogram.applianceUI.dashboard;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.dishwasher.DishwasherMainActivity;
import com.ge.monogram.applianceUI.fridge.FridgeMainActivity;
import com.ge.monogram.applianceUI.gascooktop.GasCooktopMainActivity;
import com.ge.monogram.applianceUI.oven.OvenMainActivity;
import com.ge.monogram.applianceUI.pizza.PizzaOvenMainActivity;

public class DashboardItem {

    public int imageRes;
    public String statusLabel;
    public String statusValue;
    public int order;
    public String nickName;
    public int themeRes;

    public String applianceId;
    /**
     * Subclasses treat the exact value "unavailable" as offline, so this must not be null when
     * update runs.
     */
    public String rawStatus;
    public Class<?> activityClass;

    DashboardItem(String applianceId, int theme, int image, int order, String nickName, String rawStatus, final Class<?> activityClass) {
        this.order = order;
        this.imageRes = image;
        this.themeRes = theme;
        this.nickName = nickName;
        this.applianceId = applianceId;
        this.rawStatus = rawStatus;
        this.activityClass = activityClass;
        // Both texts start as the dash string, so the first update's equals comparisons have
        // non-null values to check against.
        this.statusLabel = MonogramApplication.getInstance().getString(R.string.dash);
        this.statusValue = MonogramApplication.getInstance().getString(R.string.dash);
    }

    public static DashboardItem create(String applianceType, String applianceId, String nickName, final String rawStatus) {
        DashboardItem dashboardItem = null;

        // Codes "03", "07", "06", "0d" and "0c" yield a fridge, oven, dishwasher, gas cooktop and
        // cook-timer item; any other code returns null, which callers must handle. A null type
        // throws NullPointerException from the string switch.
        switch (applianceType) {
            case "03":
                dashboardItem = new FridgeItem(applianceId, R.style.AppTheme, R.drawable.img_dashback_fridge, R.color.colorPrimary, nickName, rawStatus, FridgeMainActivity.class);
                break;
            case "07":
                dashboardItem = new OvenStatus(applianceId, R.style.AppTheme, R.drawable.img_dashback_oven, R.color.colorPrimary, nickName, rawStatus, OvenMainActivity.class);
                break;
            case "06":
                dashboardItem = new DishwasherItem(applianceId, R.style.AppTheme, R.drawable.img_dashback_dish, R.color.colorPrimary, nickName, rawStatus, DishwasherMainActivity.class);
                break;
            case "0d":
                dashboardItem = new GasCooktopItem(applianceId, R.style.AppTheme, R.drawable.img_background_gascooktop, R.color.colorPrimary, nickName, rawStatus, GasCooktopMainActivity.class);
                break;
            case "0c":
                dashboardItem = new CookTimerStatus(applianceId, R.style.AppTheme, R.drawable.img_dashback_oven, R.color.colorPrimary, nickName, rawStatus, PizzaOvenMainActivity.class);
                break;
        }
        return dashboardItem;
    }

    /**
     * The base version never reports a change; subclasses replace it.
     */
    protected boolean update(boolean isApplianceConnected, String nickName, String rawStatus) {
        return false;
    }
}
