/*
 * Maps a power code to an off, low, medium or high label read from the app context's string
 * resources.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.IntOption;

public class OvenPowerLevel extends IntOption {

    public String powerLabel;

    /**
     * Loaded once at class initialisation, so the app context must be available before this class
     * is first touched.
     */
    public static final String offLabel = MonogramApplication.getAppContext().getString(R.string.off);
    public static final String lowLabel = MonogramApplication.getAppContext().getString(R.string.low);
    public static final String mediumLabel = MonogramApplication.getAppContext().getString(R.string.medium);
    public static final String highLabel = MonogramApplication.getAppContext().getString(R.string.high);

    public OvenPowerLevel(int code) {
        super(code);

        powerLabel = offLabel;

        // Codes 0 to 3 select off through high; any other code, negative or above 3, such as 7,
        // falls back to off.
        switch (code) {
            case 0:
                powerLabel = offLabel;
                break;
            case 1:
                powerLabel = lowLabel;
                break;
            case 2:
                powerLabel = mediumLabel;
                break;
            case 3:
                powerLabel = highLabel;
                break;

            default:
                powerLabel = offLabel;
        }

    }
}
