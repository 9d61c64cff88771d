/*
 * Reads an oven state from the first two characters of a status string into a numeric state, a
 * localized label and an isDone flag. An empty string skips parsing and leaves state at -1.
 */
package com.ge.monogram.status2;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;

public class OvenStatus extends StatusDecoder {

    public int state = -1;
    /**
     * The dash default is overwritten in every branch of the switch below.
     */
    public String label = MonogramApplication.getAppContext().getString(R.string.dash);
    public boolean isDone;

    public OvenStatus(String statusData) {
        if (!statusData.equals("")) {
            state = parseHex( statusData, 0, 2 );
        }
        switch( state ) {
            // The default case shares its handling with -1, so unknown codes and empty input both
            // give the dash label and isDone true.
            default:
            case -1:
                label = MonogramApplication.getAppContext().getString(R.string.dash);
                isDone = true;
                break;
            case 0:
                label = MonogramApplication.getAppContext().getString(R.string.oven_main_off);
                isDone = true;
                break;
            case 1:
                label = MonogramApplication.getAppContext().getString(R.string.oven_preheating);
                isDone = false;
                break;
            // Codes 1 and 2 share the preheating label. isDone is false for codes 1 through 4 and
            // true for 0, 5 and any unknown code.
            case 2:
                label = MonogramApplication.getAppContext().getString(R.string.oven_preheating);
                isDone = false;
                break;
            case 3:
                label = MonogramApplication.getAppContext().getString(R.string.oven_cooking);
                isDone = false;
                break;
            case 4:
                label = MonogramApplication.getAppContext().getString(R.string.oven_stone_hole);
                isDone = false;
                break;
            case 5:
                label = MonogramApplication.getAppContext().getString(R.string.oven_cooldown);
                isDone = true;
                break;
        }
    }
}
