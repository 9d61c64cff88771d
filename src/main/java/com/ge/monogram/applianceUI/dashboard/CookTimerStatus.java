/*
 * Builds the label and value text for a cook timer's dashboard card from the raw status and
 * decoded status records, and reports whether anything shown has changed. update chooses offline,
 * dash or online text. When online, it reads the 0x5a09 state, and for state 3 it also reads
 * 0x5a0c and 0x5a0e to add a time-remaining line formatted by formatDuration. The nickname, label
 * and value are kept in inherited fields and compared with the new values on each call.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.Context;
import android.content.res.Resources;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.status2.OvenStatus;
import com.ge.monogram.status2.ShortStatus;
import com.ge.monogram.status2.TimerStatus;

import java.util.Locale;

/**
 * Dashboard card for a cook timer appliance. The second status line is built from the 0x5a09
 * state.
 */
public class CookTimerStatus extends DashboardItem {

    CookTimerStatus(String serial, int themeColorId, int order, int cardImageId, String nickName, String statusText, Class<?> cls){
        super(serial, themeColorId, order, cardImageId, nickName, statusText, cls);
    }

    /**
     * Returns true only when the nickname, label or value differs from what was stored; rawStatus
     * is stored on every call, but a change to it alone does not count.
     */
    @Override
    protected boolean update(boolean isOnline, String nickName, String rawStatus){

        String statusLabel = "";
        String statusValue = "";
        boolean isUpdated = false;
        this.rawStatus = rawStatus;

        // Resources for the current locale
        Context c = MonogramApplication.getAppContext();
        // Resources come from a context set to the device's default language, so the labels follow
        // the current locale.
        c = LocaleHelper.setLocale(c, Locale.getDefault().getLanguage());
        Resources res = c.getResources();

        // rawStatus must not be null; the literal "unavailable" takes precedence over isOnline.
        if(this.rawStatus.equals("unavailable")){
            statusLabel = res.getString(R.string.dashboard_status_offline);
            statusValue = "";
        }else if(!isOnline){
            statusLabel = res.getString(R.string.dashboard_status_dash);
            statusValue = "";
        }else { //Is Online
            OvenStatus oven = (OvenStatus) StatusDecoder.parse(applianceId, "0x5a09");

            // States 0, 1, 2, 4 and 5 all show the colon label with the decoded oven label as the
            // value; any state without a case shows the oven label alone with an empty value.
            switch(oven.state){
                case 0:
                case 1:
                    statusLabel = res.getString(R.string.status_colron);
                    statusValue = "" + oven.label;
                    break;
                case 2:
                    statusLabel = res.getString(R.string.status_colron);
                    statusValue = "" + oven.label;
                    break;
                case 3:
                    ShortStatus shortStatus = (ShortStatus) StatusDecoder.parse(applianceId, "0x5a0c");
                    TimerStatus timerStatus = (TimerStatus) StatusDecoder.parse(applianceId, "0x5a0e");
                    statusLabel = res.getString(R.string.status_colron);
                    statusValue = res.getString(R.string.dashboard_status_oven_on);
                    // Timer state 2 shows a fixed zero time and state 1 shows the seconds from
                    // 0x5a0c; any other timer state leaves only the oven-on line.
                    if(timerStatus.state == 2) {
                        statusLabel += "\n"+res.getString(R.string.include_oven_circle_time_remaining);
                        statusValue += "\n0 min 0 sec";
                    }else if(timerStatus.state == 1) {
                        String timeString = formatDuration(shortStatus.value);
                        statusLabel += "\n"+res.getString(R.string.include_oven_circle_time_remaining);
                        statusValue += "\n"+timeString;
                    }
                    break;
                case 4:
                    statusLabel = res.getString(R.string.status_colron);
                    statusValue = "" + oven.label;
                    break;
                case 5:
                    statusLabel = res.getString(R.string.status_colron);
                    statusValue = "" + oven.label;
                    break;
                default:
                    statusLabel = "" + oven.label;
                    statusValue = "";
            }

        } //Online

        // The nickname is checked separately from the status text, and either change alone sets
        // isUpdated.
        if(!this.nickName.equals(nickName)){
            this.nickName = nickName;
            isUpdated = true;
        }

        // Label and value are compared and replaced as a pair, so a change in either replaces
        // both.
        if(!this.statusLabel.equals(statusLabel) || !this.statusValue.equals(statusValue)){
            this.statusLabel = statusLabel;
            this.statusValue = statusValue;

            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Turns a count of seconds into hour, minute and second text. For example, 3725 gives hours 1,
     * minutes 62 % 60 = 2 and seconds 5, so the result is "1 <hr> 2 <min> 5 <sec>". Hours are left
     * out when zero, while minutes and seconds always appear.
     */
    private String formatDuration(int time){
        String duration = "";
        if(time > 0) {
            int hours = (time / 60) / 60;
            int minutes = ((time / 60) % 60);
            int seconds = time % 60;
            if (hours > 0) {
                duration = hours +" "+MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_hr_lower)+" ";
            }

            if (minutes > 0) {
                duration += ""+minutes+" "+MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_min).toLowerCase()+" ";
            } else if (minutes == 0) {
                duration += "0 "+MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_min).toLowerCase()+" ";
            }

            if (seconds > 0) {
                duration += ""+seconds+" "+MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_sec).toLowerCase();
            } else if (seconds == 0) {
                duration += "0 "+MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_sec).toLowerCase();
            }
        }else if(time == 0){
            duration = "0 "+MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_min).toLowerCase()+" 0 "+MonogramApplication.getInstance().getString(R.string.dialog_oven_set_mode_temp_sec).toLowerCase();
        }else{
            duration = MonogramApplication.getInstance().getString(R.string.dash);
        }
        return duration;
    }

}
