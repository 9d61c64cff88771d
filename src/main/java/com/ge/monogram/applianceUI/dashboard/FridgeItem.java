/*
 * Recomputes a fridge card's label and value, following the same offline, not-connected and
 * connected split as the other items. When connected, buildFridgeStatus decodes several store
 * values and builds two parallel multi-line strings. Each row adds one "\n"-ended line to the
 * label and one to the value, so line n of the label pairs with line n of the value.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.res.Resources;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.compartment.CompartmentInfo;
import com.ge.monogram.compartment.CompartmentState;
import com.ge.monogram.compartment.CompartmentTextInfo;
import com.ge.monogram.compartment.CompartmentType;
import com.ge.monogram.compartment.DoorState;
import com.ge.monogram.compartment.LabelPair;
import com.ge.monogram.compartment.RegularCompartmentInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FridgeItem extends DashboardItem {

    FridgeItem(String applianceId, int theme, int image, int order, String nickName, String rawStatus, final Class<?> activityClass) {
        super(applianceId, theme, image, order, nickName, rawStatus, activityClass);
    }

    @Override
    public boolean update(boolean isApplianceConnected, String nickName, String rawStatus) {

        String statusLabel;
        String statusValue;
        boolean isChanged = false;
        this.rawStatus = rawStatus;
        Map<String, String> status;

        // Gets resources for the device's current language so the row labels match the active
        // locale.
        Resources setLocaleResource = LocaleHelper.setLocale(MonogramApplication.getAppContext(), Locale.getDefault().getLanguage()).getResources();
        if (this.rawStatus.equals("unavailable")) {
            statusLabel = setLocaleResource.getString(R.string.dashboard_status_offline);
            statusValue = "";
        } else {
            if (!isApplianceConnected) {
                statusLabel = setLocaleResource.getString(R.string.dash);
                statusValue = "";
            } else {
                // The map always holds both keys, so neither text ends up null.
                status = buildFridgeStatus(setLocaleResource);
                statusLabel = status.get("fullStatusString");
                statusValue = status.get("fullValueString");
            }
        }

        if (!this.nickName.equals(nickName)) {
            this.nickName = nickName;
            isChanged = true;
        }
        if (!this.statusLabel.equals(statusLabel) || !this.statusValue.equals(statusValue)) {
            this.statusLabel = statusLabel;
            this.statusValue = statusValue;
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Reads raw values from the ApplianceStore and decodes each one with StatusDecoder, either by
     * cluster from a raw value or by appliance id. Rows are added in this order: the door and
     * temperature row always, then water filter, air filter and ice maker when their conditions
     * hold.
     */
    private Map<String, String> buildFridgeStatus(Resources setLocaleResource) {

        String fullStatusString;
        String fullValueString;
        // The flag becomes false only when a water filter row is added, and an air filter text of
        // "NA" sets it back to true. The ice maker row is considered only while it is true. With a
        // water filter row and an air filter row it stays false, so no ice maker row is added.
        boolean isWValueProcessed = true;

        CompartmentType cTypeStatus = (CompartmentType) StatusDecoder.parseByCluster("0x101d",
                ApplianceStore.getInstance().getValue(applianceId, "0x101d"));
        String wfValue = ApplianceStore.getInstance().getValue(applianceId, "0x1009");
        String ccValue = ApplianceStore.getInstance().getValue(applianceId, "0x1016");
        String doorState = ApplianceStore.getInstance().getValue(applianceId, "0x1007");

        RegularCompartmentInfo wfInfoStatus = (RegularCompartmentInfo) StatusDecoder.parseByCluster("0x1009", wfValue);
        CompartmentState cStateStatus = (CompartmentState) StatusDecoder.parse(applianceId, "0x1019");
        CompartmentInfo tempInfoStatus;
        tempInfoStatus = (CompartmentInfo) StatusDecoder.parseByCluster("0x1016", ccValue);
        DoorState doorStateStatus = (DoorState) StatusDecoder.parseByCluster("0x1007", doorState);
        LabelPair iceMakerStatus = (LabelPair) StatusDecoder.parse(applianceId, "0x100a");
        CompartmentTextInfo airFilterStatus = (CompartmentTextInfo) StatusDecoder.parse(applianceId, "0x101c");

        fullStatusString = setLocaleResource.getString(R.string.dashboard_status_fridge_door) + "\n";
        // The first value line is the temperature text for the decoded compartment name.
        fullValueString = tempInfoStatus.parseSensor(cTypeStatus.getCompartmentName()) + "\n";

        // The water filter row is added only when the compartment check passes and the filter text
        // is not "NA".
        if (CompartmentState.parseSensor(cTypeStatus.getCompartmentName())) {
            if ("NA".equalsIgnoreCase(wfInfoStatus.text)) {
                isWValueProcessed = true;
            } else {
                fullStatusString = fullStatusString + setLocaleResource.getString(R.string.dashboard_status_fridge_water_filter) + "\n";
                fullValueString = fullValueString + wfInfoStatus.text + "\n";
                isWValueProcessed = false;
            }
        }

        if ("NA".equalsIgnoreCase(airFilterStatus.text)) {
            isWValueProcessed = true;
        } else {
            fullStatusString = fullStatusString + setLocaleResource.getString(R.string.dashboard_status_fridge_air_filter) + "\n";
            fullValueString = fullValueString + airFilterStatus.text + "\n";
        }

        if (isWValueProcessed){
            // A fresh compartment checks the ice maker key and shows the door label; a freezer
            // checks the value and shows the door detail. Any other name needs either field to be
            // non-"NA" and shows the door's active text.
            if ("fresh_compartment".equals(cTypeStatus.getCompartmentName())) {
                if (!"NA".equals(iceMakerStatus.key)) {
                    fullStatusString = fullStatusString + setLocaleResource.getString(R.string.ice_maker_colron) + "\n";
                    fullValueString = fullValueString + doorStateStatus.label + "\n";
                }
            } else if ("freezer_compartment".equals(cTypeStatus.getCompartmentName())) {
                if (!"NA".equals(iceMakerStatus.value)) {
                    fullStatusString = fullStatusString + setLocaleResource.getString(R.string.ice_maker_colron) + "\n";
                    fullValueString = fullValueString + doorStateStatus.detail + "\n";
                }
            } else {
                if ("NA".equals(iceMakerStatus.key) && "NA".equals(iceMakerStatus.value)) {
                    // do nothing
                } else {
                    fullStatusString = fullStatusString + setLocaleResource.getString(R.string.ice_maker_colron) + "\n";
                    fullValueString = fullValueString + doorStateStatus.activeText + "\n";
                }
            }
        }

        // Keys must match the ones update reads: "fullStatusString" and "fullValueString".
        Map<String, String> result = new HashMap<>();
        result.put("fullStatusString", fullStatusString);
        result.put("fullValueString", fullValueString);

        return result;
    }
}
