/*
 * Holds the cooking settings for one pizza oven menu entry, chosen once by index in the
 * constructor. Indices 0 to 4 each set a localized menu name plus a preset temperature, secondary
 * temperature and duration. Any other index gets the dash string as its name and leaves the
 * presets at zero. The current values start equal to the presets but are separate fields, so
 * changing them leaves the presets as they were.
 */
package com.ge.monogram.applianceUI.pizza;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;

public class PizzaOvenPreset {
    public int presetIndex = 0;
    public int currentTemperature;
    public int currentSecondaryTemperature;
    public int currentDuration;
    public String menuName = "";
    public int presetDuration;
    public int presetSecondaryTemperature;
    public int presetTemperature;

    public PizzaOvenPreset(int menuIndex) {
        // The index is stored as given, even when it matches no menu entry.
        presetIndex = menuIndex;
        switch (menuIndex) {
            case 0:
                // Names come from the application singleton's resources, so MonogramApplication
                // must already exist when a preset is built.
                menuName = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_new_york);
                presetTemperature = 1000;
                presetSecondaryTemperature = 600;
                presetDuration = 360;
                break;
            case 1:
                menuName = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_Neapolitan);
                presetTemperature = 1300;
                presetSecondaryTemperature = 675;
                presetDuration = 120;
                break;
            case 2:
                menuName = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_Flatbread);
                presetTemperature = 1000;
                presetSecondaryTemperature = 625;
                presetDuration = 90;
                break;
            case 3:
                menuName = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_detroit_style);
                presetTemperature = 900;
                presetSecondaryTemperature = 700;
                presetDuration = 420;
                break;
            case 4:
                menuName = MonogramApplication.getInstance().getString(R.string.pizza_oven_menu_custom);
                presetTemperature = 1200;
                presetSecondaryTemperature = 675;
                presetDuration = 120;
                break;
            default:
                menuName = MonogramApplication.getInstance().getString(R.string.dash);
                break;
        }
        // This runs for every index, including the default case. Index 1 gives 1300, 675 and 120,
        // and an unknown index gives 0, 0 and 0.
        currentTemperature = presetTemperature;
        currentSecondaryTemperature = presetSecondaryTemperature;
        currentDuration = presetDuration;
    }
}
