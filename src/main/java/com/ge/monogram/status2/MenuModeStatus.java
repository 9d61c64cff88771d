/*
 * Reads a menu mode from the first two characters of a status string and picks a localized label
 * for it. Modes 0 through 4 map to the five pizza oven menu names.
 */
package com.ge.monogram.status2;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;

public class MenuModeStatus extends StatusDecoder {

    public int mode;
    public String label;


    public MenuModeStatus(String statusData) {
        mode = parseHex( statusData, 0, 2 );
        switch (mode)
        {
            case 0:
                label = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_new_york);
                break;
            case 1:
                label = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_Neapolitan);
                break;
            case 2:
                label = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_Flatbread);
                break;
            case 3:
                label = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_detroit_style);
                break;
            case 4:
                label = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_custom);
                break;
            // Any other mode gets the dash string, so label is always set after construction.
            default:
                label = MonogramApplication.getInstance().getString(R.string.dash);
                break;
        }
    }
}
