/*
 * Builds an oven card's label and value text from the raw status and decoded status records, then
 * reports whether the nickname or text changed. When online, update reads the upper oven records
 * and the option flags from 0x5007. The convection flag adds a lower oven section from the 0x52xx
 * records; otherwise the fan flag adds a drawer section from 0x5009. Each oven section's value
 * comes from kwikStatus, which picks off, preheating, a mode word, or a temperature with the
 * remaining time from remainingTimeText.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.Context;
import android.content.res.Resources;

import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.cooking.OvenLightFlag;
import com.ge.monogram.cooking.OvenModeCode;
import com.ge.monogram.cooking.OvenModeName;
import com.ge.monogram.cooking.OvenOptions;
import com.ge.monogram.cooking.OvenPowerLevel;
import com.ge.monogram.cooking.OvenStatusCode;
import com.ge.monogram.cooking.OvenTimeSetting;
import com.ge.monogram.cooking.OvenTimerCode;

import java.util.Locale;

/**
 * Dashboard card for an oven. statusLabel holds the section labels (oven or upper oven, then lower
 * oven or drawer) and statusValue holds the matching values, one line per section.
 */
class OvenStatus extends DashboardItem {


    OvenStatus(String serial, int themeColorId, int order, int cardImageId, String nickName, String statusText, Class<?> cls){
        super(serial, themeColorId, order, cardImageId, nickName, statusText, cls);
    }

    /**
     * Returns true only when the nickname, label or value differs from the stored ones; rawStatus
     * is stored on every call.
     */
    @Override
    public boolean update(boolean isOnline, String nickName, String rawStatus) {

        this.rawStatus = rawStatus;

        // Resources for the current locale
        Context c = MonogramApplication.getAppContext();
        c = LocaleHelper.setLocale(c, Locale.getDefault().getLanguage());
        Resources res = c.getResources();

        String statusLabel = "";
        String statusValue = "";

        // rawStatus must be non-null; "unavailable" wins over isOnline, and a card that is
        // available but offline shows the dash string.
        if(this.rawStatus.equals("unavailable")){
            statusLabel = res.getString(R.string.dashboard_status_offline);
            statusValue = "";
        }else if(!isOnline){
            statusLabel = res.getString(R.string.dash);
            statusValue = "";
        }else{

            //Get appliance data objects
            OvenTimeSetting upperOvenTimeSetting = (OvenTimeSetting)StatusDecoder.parse(applianceId, "0x5100");
            OvenTimerCode upperOvenTimerCode = (OvenTimerCode)StatusDecoder.parse(applianceId, "0x5105");
            // Only the convection and fan flags of this record are used, to choose between a lower
            // oven section and a drawer section.
            OvenOptions kwikOptions = (OvenOptions) StatusDecoder.parse(applianceId, "0x5007");
            OvenModeName upperOvenModeName = (OvenModeName)StatusDecoder.parse(applianceId, "0x5101");
            OvenModeCode upperOvenModeCode = (OvenModeCode)StatusDecoder.parse(applianceId, "0x5104");
            OvenLightFlag upperOvenLightFlag = (OvenLightFlag)StatusDecoder.parse(applianceId, "0x5107");
            OvenStatusCode upperOvenStatusCode = (OvenStatusCode)StatusDecoder.parse(applianceId, "0x5103");
            // This flag string is passed to kwikStatus as its tempDegrees argument and then on to
            // StringCodec.formatTemperature.
            String ovenOptionCode = StatusDecoder.readFlag(applianceId);
            // An empty flag string is replaced by "00" before it reaches formatTemperature.
            if(ovenOptionCode.isEmpty()) {ovenOptionCode = "00";}

            // Upper Oven Status:
            if(kwikOptions.convection){
                statusLabel = res.getString(R.string.dashboard_status_oven_upper_oven) + "\n";
            }else{
                statusLabel = res.getString(R.string.oven) + "\n";
            }
            // kwikStatus always ends in "\n", so each value stays on the same line as its label in
            // statusLabel.
            statusValue = kwikStatus(upperOvenModeName, upperOvenTimeSetting, upperOvenTimerCode, upperOvenModeCode, ovenOptionCode, upperOvenLightFlag, upperOvenStatusCode);


            // Convection is checked before fan, so with both set only the lower oven section is
            // added; with neither set, the card has a single section.
            if(kwikOptions.convection) {
                //Lower Oven Status:
                statusLabel += res.getString(R.string.lower_oven) + "\n";
                OvenTimeSetting lowerOvenTimeSetting = (OvenTimeSetting) StatusDecoder.parse(applianceId, "0x5200");
                OvenTimerCode lowerOvenTimerCode = (OvenTimerCode) StatusDecoder.parse(applianceId, "0x5205");
                OvenModeName lowerOvenModeName = (OvenModeName) StatusDecoder.parse(applianceId, "0x5201");
                OvenModeCode lowerOvenModeCode = (OvenModeCode) StatusDecoder.parse(applianceId, "0x5204");
                OvenLightFlag lowerOvenLightFlag = (OvenLightFlag) StatusDecoder.parse(applianceId, "0x5207");
                OvenStatusCode lowerOvenStatusCode = (OvenStatusCode) StatusDecoder.parse(applianceId, "0x5203");
                statusValue += kwikStatus(lowerOvenModeName, lowerOvenTimeSetting, lowerOvenTimerCode, lowerOvenModeCode, ovenOptionCode, lowerOvenLightFlag, lowerOvenStatusCode);
            }else if(kwikOptions.fan){
                //Drawer Status:
                statusLabel += res.getString(R.string.dashboard_status_oven_drawer) + "\n";
                OvenPowerLevel warmdrawerPowerLevel = (OvenPowerLevel) StatusDecoder.parse(applianceId, "0x5009");
                // Unlike kwikStatus output, powerLabel is appended without a trailing newline, so
                // the drawer value is the last line.
                statusValue += warmdrawerPowerLevel.powerLabel;
            }

        }

        boolean isUpdated = false;
        if(!this.nickName.equals(nickName)){
            this.nickName = nickName;
            isUpdated = true;
        }


        // Label and value are compared and replaced together.
        if(!this.statusLabel.equals(statusLabel) || !this.statusValue.equals(statusValue)){
            this.statusLabel = statusLabel;
            this.statusValue = statusValue;
            isUpdated = true;
        }

        return isUpdated;
    }

    /**
     * Builds one section's value line, which always ends in a newline. The checks run in order:
     * the off text first, then any temperature mode shows preheating, then the mode code selects a
     * fixed word, and every other code shows a probe temperature or a set temperature.
     */
    private String kwikStatus(OvenModeName modeName, OvenTimeSetting timeSetting, OvenTimerCode timer, OvenModeCode modeCode, String tempDegrees, OvenLightFlag lightFlag, OvenStatusCode statusCode){

        // Resources for the current locale
        Context c = MonogramApplication.getAppContext();
        c = LocaleHelper.setLocale(c, Locale.getDefault().getLanguage());
        Resources res = c.getResources();

        String status = "";

        if(modeName.modeText.equals(OvenModeName.offText)) {
            status += res.getString(R.string.off);
        }else if(modeName.usesTemperature){
            status += res.getString(R.string.preheating_);
        }else{
            // Several codes share one string, so a new mode word needs its code added to an
            // existing group of cases or given a case of its own.
            switch(modeName.code){
                case 25:
                case 26:
                    status += res.getString(R.string.steam_n_clean);
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                    status += res.getString(R.string.dashboard_status_oven_selfclean);
                    break;
                case 27:
                case 18:
                case 19:
                    status += res.getString(R.string.on);
                    break;
                case 14:
                    status += res.getString(R.string.high);
                    break;
                case 15:
                    status += res.getString(R.string.high);
                    break;
                case 13:
                    status += res.getString(R.string.low);
                    break;
                case 16:
                    status += res.getString(R.string.low);
                    break;
                case 17:
                    status += res.getString(R.string.dashboard_status_oven_crisp);
                    break;
                case -1:
                    status += "---";
                    break;
                default:
                    // When the light flag is set, the probe temperature comes from statusCode.
                    // Otherwise timeSetting.temperature is formatted, followed by any remaining time.
                    if(lightFlag.enabled){
                        // Here statusCode.code supplies the temperature, formatted with the same
                        // flag string as the set temperature.
                        status += res.getString(R.string.dashboard_status_oven_probe_temp) + StringCodec.formatTemperature(tempDegrees, statusCode.code);
                    }else{
                        status += StringCodec.formatTemperature(tempDegrees, timeSetting.temperature);
                        // An empty result means no time is shown and no extra space is added.
                        String timeRemaining = remainingTimeText(modeCode, timer);
                        if(!timeRemaining.isEmpty()){
                            status += " " + timeRemaining;
                        }
                    }
            }
        }

        return status + "\n";
    }

    /**
     * modeCode.code takes priority over timer.code, and both are split into hours and minutes by
     * 60. For example, 75 gives hours 1 and minutes 15, so the result is the hour text followed
     * directly by "15" and the min_left string; 45 gives only "45" plus min_left. Zero or negative
     * values in both give an empty string.
     */
    private String remainingTimeText(OvenModeCode modeCode, OvenTimerCode timer){
        String result = "";
        if(modeCode.code > 0){
            int hours = modeCode.code/60;
            int minutes = modeCode.code%60;
            if(hours > 0){
                result = hours + " " + MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_hr_lower);
            }
            result += minutes + MonogramApplication.getInstance().getString(R.string.min_left);
        }else if(timer.code > 0){
            int hours = timer.code/60;
            int minutes = timer.code%60;
            if(hours > 0){
                result = hours + " " + MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_hr_lower);
            }
            result += minutes +MonogramApplication.getInstance().getString(R.string.min_left);
        }
        return result;
    }

}
