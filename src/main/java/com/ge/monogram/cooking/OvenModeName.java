/*
 * Turns an oven mode code into a display label and a flag saying whether the mode takes a
 * temperature. Codes are grouped so that several variants share one label; for instance, the three
 * bake codes 1, 5 and 6 all show the bake text. All labels are read from Android string resources
 * when the class loads, so the application instance must exist before the class is first used.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.IntOption;

public class OvenModeName extends IntOption {

    /**
     * One entry per code from 0x00 to 0x1b, indexed by the code itself, giving 28 entries. Entry
     * 0x05 is a literal rather than a resource, and 0x0d to 0x0e and 0x0f to 0x11 repeat the same
     * resources.
     */
    public static final String[] modeNames = {
            MonogramApplication.getInstance().getString(R.string.no_mode), //0x00
            MonogramApplication.getInstance().getString(R.string.preheat), //0x01
            MonogramApplication.getInstance().getString(R.string.conv_bake_), //0x02
            MonogramApplication.getInstance().getString(R.string.conv_multi_bake_), //0x03
            MonogramApplication.getInstance().getString(R.string.conv_roast_bake), //0x04
            "Bake", //0x05
            MonogramApplication.getInstance().getString(R.string.baketwo_temp), //0x06
            MonogramApplication.getInstance().getString(R.string.convection_bake), //0x07
            MonogramApplication.getInstance().getString(R.string.conv_bake_two_temp), //0x08
            MonogramApplication.getInstance().getString(R.string.conv_multi_bake), //0x09
            MonogramApplication.getInstance().getString(R.string.conv_multi_two_bake), //0x0a
            MonogramApplication.getInstance().getString(R.string.conv_roast), //0x0b
            MonogramApplication.getInstance().getString(R.string.conv_roast2), //0x0c
            MonogramApplication.getInstance().getString(R.string.broil), //0x0d
            MonogramApplication.getInstance().getString(R.string.broil), //0x0e
            MonogramApplication.getInstance().getString(R.string.conv_broil), //0x0f
            MonogramApplication.getInstance().getString(R.string.conv_broil), //0x10
            MonogramApplication.getInstance().getString(R.string.conv_broil), //0x11
            MonogramApplication.getInstance().getString(R.string.warm), //0x12
            MonogramApplication.getInstance().getString(R.string.proof), //0x13
            MonogramApplication.getInstance().getString(R.string.sabbath), //0x14
            MonogramApplication.getInstance().getString(R.string.clean_stage1), //0x15
            MonogramApplication.getInstance().getString(R.string.clean_stage2), //0x16
            MonogramApplication.getInstance().getString(R.string.clean_cool_down), //0x17
            MonogramApplication.getInstance().getString(R.string.custom_clean_stage2), //0x18
            MonogramApplication.getInstance().getString(R.string.steam_n_clean_stage2), //0x19
            MonogramApplication.getInstance().getString(R.string.steam_cool_down), //0x1a
            MonogramApplication.getInstance().getString(R.string.delay) //0x1b
    };

    /**
     * Label picked by the constructor from the grouped text constants below.
     */
    public String modeText;
    /**
     * True only for codes 1 to 4.
     */
    public boolean usesTemperature;

    /**
     * Each constant is fetched once at class load and shared by every instance; the switch assigns
     * these constants.
     */
    public static final String dashText = MonogramApplication.getInstance().getString(R.string.dash);
    public static final String offText = MonogramApplication.getInstance().getString(R.string.off);
    public static final String ovenBakeText = MonogramApplication.getInstance().getString(R.string.oven_bake);
    public static final String convBakeText = MonogramApplication.getInstance().getString(R.string.conv_bake);
    public static final String convMultiBakeText = MonogramApplication.getInstance().getString(R.string.oven_conv_bake_multi_);
    public static final String convRoastText = MonogramApplication.getInstance().getString(R.string.conv_roast);
    public static final String broilText = MonogramApplication.getInstance().getString(R.string.broil);
    public static final String convBroilText = MonogramApplication.getInstance().getString(R.string.conv_broil);
    public static final String proofText = MonogramApplication.getInstance().getString(R.string.proof);
    public static final String warmText = MonogramApplication.getInstance().getString(R.string.warm);
    public static final String selfCleanText = MonogramApplication.getInstance().getString(R.string.self_clean_);
    public static final String steamCleanText = MonogramApplication.getInstance().getString(R.string.steam_n_clean_);
    public static final String delayStartText = MonogramApplication.getInstance().getString(R.string.delay_start_);


    public OvenModeName(int code) {
        super(code);

        // Starts at the off text, which is also what the default branch assigns.
        String edge = offText;

        switch (code) {
            // -1 is the only code shown as a dash rather than off.
            case -1:
                edge = dashText;
                break;
            // Each variant group maps to a single label: 1, 5 and 6 give bake; 2, 7 and 8 give
            // convection bake; 3, 9 and 10 give multi bake; 4, 11 and 12 give roast.
            case 1:
            case 5:
            case 6:
                edge = ovenBakeText;
                break;
            case 2:
            case 7:
            case 8:
                edge = convBakeText;
                break;
            case 3:
            case 9:
            case 10:
                edge = convMultiBakeText;
                break;
            case 4:
            case 11:
            case 12:
                edge = convRoastText;
                break;
            // Broil has two codes (13 and 14), and convection broil has three (15 to 17).
            case 13:
            case 14:
                edge = broilText;
                break;
            case 15:
            case 16:
            case 17:
                edge = convBroilText;
                break;
            case 18:
                edge = warmText;
                break;
            case 19:
                edge = proofText;
                break;
            // Codes 21 to 24 all read as self clean, and 25 and 26 read as steam clean.
            case 21:
            case 22:
            case 23:
            case 24:
                edge = selfCleanText;
                break;
            case 25:
            case 26:
                edge = steamCleanText;
                break;
            case 27:
                edge = delayStartText;
                break;
            // Reached by 0, 20 and any code not listed, such as 28 or 100, all of which are
            // labelled off.
            default:
                edge = offText;
                break;
        }
        modeText = edge;

        // Only the first code of each of the four bake families takes a temperature; for example,
        // code 9 gets the multi bake label but usesTemperature stays false.
        if (code == 1 ||
                code == 2 ||
                code == 3 ||
                code == 4) {

            usesTemperature = true;}
        else {
            usesTemperature = false;
        }

    }
}
