/*
 * Tracks a gas cooktop's on, locked, status and timer state. DashboardAdapter reads these public
 * fields directly instead of the base label and value. update turns isOn off for an "unavailable"
 * status. Otherwise buildStatus recomputes the texts from the heater status, the status list and
 * the timer value, and any text change, nickname change or return online marks the item on and
 * reports a change.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.res.Resources;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.status.HeaterStatus;
import com.ge.monogram.status.StatusCode;
import com.ge.monogram.status.StatusList;

public class GasCooktopItem extends DashboardItem {

    /**
     * Starts true, so the first "unavailable" update reports a change.
     */
    public boolean isOn = true;
    public boolean isLocked = false;
    public String statusText = "";
    public String timerText = "";

    GasCooktopItem(String applianceId, int theme, int image, int order, String nickName, String rawStatus, final Class<?> activityClass) {
        super(applianceId, theme, image, order, nickName, rawStatus, activityClass);
    }

    @Override
    public boolean update(boolean isApplianceConnected, String nickName, String rawStatus) {
        boolean isChanged = false;
        this.rawStatus = rawStatus;
        // Uses the application's resources directly rather than switching the locale as the other
        // items do.
        Resources setLocaleResource = MonogramApplication.getInstance().getResources();
        if (this.rawStatus.equals("unavailable")) {
            isChanged = isOn;
            isOn = false;
        } else if (buildStatus(setLocaleResource) || !this.nickName.equals(nickName) || !isOn) {
            isOn = true;
            this.nickName = nickName;
            isChanged = true;
        }

        return isChanged;
    }

    private boolean buildStatus(Resources resources) {
        String existingStatus = statusText, existingTimerText = timerText;
        String homeString = resources.getString(R.string.dash);
        String offString = resources.getString(R.string.off).toUpperCase();
        String heaterOn = resources.getString(R.string.dashboard_gas_burners_on);
        String status = heaterOn;
        HeaterStatus hs = HeaterStatus.parseSensor(applianceId);
        if (hs != null) {
            // Levels 1 and 5 show burners on, 2 and 3 show off, and any other level shows the
            // dash. A null heater status leaves burners on and isLocked unchanged.
            switch (hs.level) {
                case 1:
                case 5:
                    status = heaterOn;
                    break;
                case 2:
                case 3:
                    status = offString;
                    break;
                default:
                    status = homeString;
            }
            isLocked = hs.locked;
        }
        // While the status reads burners on, the lock is cleared, and a status-list prefix
        // matching off or the dash replaces the status.
        if (status.equals(heaterOn)) {
            isLocked = false;
            StatusList sl = StatusList.parseSensor(applianceId);
            if (sl.prefix.equalsIgnoreCase(offString)) {
                status = offString;
            }
            else if (sl.prefix.equalsIgnoreCase(homeString)) {
                status = homeString;
            }
        }
        String time = ApplianceStore.getInstance().getValue(applianceId, "0x5105");
        StatusCode tsc = new StatusCode(time);
        String timeString = offString;
        // Splits the timer value into hours and minutes. A value of 135 gives h=2, m=15 and the
        // hour format; 45 gives h=0 and the minute-only format. A value of 0 keeps the off string,
        // which the adapter shows as off.
        if (tsc.value != 0) {
            int h = tsc.value / 60, m = tsc.value % 60;

            if (h == 0)
                timeString = String.format(resources.getString(R.string.dashboard_timer_min_format), m);
            else
                timeString = String.format(resources.getString(R.string.dashboard_timer_format), h, m);
        }
        // Compares against the texts captured on entry, so it returns true only when the status or
        // the timer text changed.
        if (!(status.equals(existingStatus) && timeString.equals(existingTimerText))) {
            statusText = status;
            timerText = timeString;
            return true;
        }
        return false;
    }

}
