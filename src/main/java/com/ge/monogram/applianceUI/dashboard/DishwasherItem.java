/*
 * Recomputes a dishwasher card's label and value. If the raw status is "unavailable", it shows the
 * offline label; if the appliance is not connected, it shows a dash label. Otherwise it reads
 * three store values, converts them from hex to decimal, decodes them into a mode pair and a
 * status pair, and turns the mode into one value text. It returns true when the nickname or either
 * text changed.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.res.Resources;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.status.ApplianceStatusDecoder;
import com.ge.monogram.base.status.ModePair;
import com.ge.monogram.base.status.StatusPair;

import java.util.Locale;

class DishwasherItem extends DashboardItem {

    DishwasherItem(String applianceId, int theme, int image, int order, String nickName, String rawStatus, final Class<?> activityClass) {
        super(applianceId, theme, image, order, nickName, rawStatus, activityClass);
    }

    @Override
    public boolean update(boolean isApplianceConnected, String nickName, String rawStatus) {

        String statusLabel;
        String statusValue;
        boolean isChanged = false;

        this.rawStatus = rawStatus;

        // Gets resources for the device's current language so the strings match the active locale.
        Resources setLocaleResource = LocaleHelper.setLocale(MonogramApplication.getAppContext(), Locale.getDefault().getLanguage()).getResources();
            // rawStatus must be non-null, because equals is called on it.
            if (this.rawStatus.equals("unavailable")){
                statusLabel = setLocaleResource.getString(R.string.dashboard_status_offline);
                statusValue = "";
            }else{
                if (!isApplianceConnected){
                    statusLabel = setLocaleResource.getString(R.string.dash);
                    statusValue = "";
                }else {
                    statusLabel = "" + setLocaleResource.getString(R.string.status_colron);
                    String cmodeValue = ApplianceStore.getInstance().getValue(applianceId, "0x3001");
                    // A store value is converted from hex only when it is present and non-empty; a
                    // null or empty value goes to the decoder unchanged.
                    if (cmodeValue != null && !cmodeValue.equalsIgnoreCase("")) {
                        cmodeValue = StringCodec.hexToDecimal(cmodeValue);
                    }
                    String pcsValue = ApplianceStore.getInstance().getValue(applianceId, "0x300e");
                    if (pcsValue != null && !pcsValue.equalsIgnoreCase("")) {
                        pcsValue = StringCodec.hexToDecimal(pcsValue);
                    }
                    String rMin = ApplianceStore.getInstance().getValue(applianceId, "0xd004");
                    if (rMin != null && !rMin.equalsIgnoreCase("")) {
                        rMin = StringCodec.hexToDecimal(rMin);
                    }
                    if (rMin != null && !rMin.equalsIgnoreCase("")) {
                        // Turns a minute count into hours and minutes. Decimal "125" gives 125/60
                        // = 2 and 125%60 = 5, so "2Hr 5" followed by the app's min string. A
                        // non-numeric value would make parseInt throw.
                        rMin = Integer.parseInt(rMin.trim()) / 60 + "Hr" + " " + Integer.parseInt(rMin.trim()) % 60 + MonogramApplication.getInstance().getString(R.string.min);
                    }
                    StatusPair ps = (StatusPair) ApplianceStatusDecoder.decodeStatus("0x300e", pcsValue);
                    // Both decoder results are cast and their primary fields are compared below,
                    // so the decoder must return the matching pair types with non-null fields.
                    ModePair mValue = (ModePair) ApplianceStatusDecoder.decodeStatus("0x3001", cmodeValue);

                    // While a cycle is active, "---" shows the dash. "NA" and every other state
                    // show the cycle status followed by the remaining time, when known, on a second line.
                    if (mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.cycleActive)) {
                        switch (ps.secondary) {
                            case "---":
                                statusValue = setLocaleResource.getString(R.string.dash)+"\n";
                                break;
                            case "NA":
                                statusValue = ps.primary + (rMin != null && !rMin.equalsIgnoreCase("") ? "\n" + rMin + " " + setLocaleResource.getString(R.string.remaining) : "");
                                break;
                            default:
                                statusValue = ps.primary + (rMin != null && !rMin.equalsIgnoreCase("") ? "\n" + rMin + " " + setLocaleResource.getString(R.string.remaining) : "");
                                break;
                        }
                    } else if (mValue.primary.equalsIgnoreCase("EOC") ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.powerUp) ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.lowPower) ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.standby) ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.downloadMode) ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.sensorCheckMode) ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.loadActivationMode) ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.mcOnlyMode) ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.warningMode) ||
                            mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.csmTrippedMode)) {
                        // End of cycle, power-up, low power, standby and the listed service modes
                        // all show the off text.
                        statusValue = "" + setLocaleResource.getString(R.string.off);
                    } else if (mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.delayStart)) {
                        statusValue = "" + setLocaleResource.getString(R.string.delay);
                    } else if (mValue.primary.equalsIgnoreCase(ApplianceStatusDecoder.pause)) {
                        statusValue = "" + setLocaleResource.getString(R.string.dashboard_status_dish_paused);
                    } else {
                        // Any mode not matched above falls back to the dash.
                        statusValue = "" + setLocaleResource.getString(R.string.dash);
                    }
                }

            }

        // The stored nickname, set by the constructor, must be non-null for this comparison.
        if (!this.nickName.equals(nickName)) {
            this.nickName = nickName;
            isChanged = true;
        }

        // The texts are overwritten only when one of them differs, and then a change is reported.
        if (!this.statusLabel.equals(statusLabel) || !this.statusValue.equals(statusValue)) {
            this.statusLabel = statusLabel;
            this.statusValue = statusValue;
            isChanged = true;
        }
        return isChanged;
    }
}
