/*
 * Builds parallel lists of selectable oven modes, where the display name at each index matches the
 * mode value at the same index in ovenModeValues.
 */
package com.ge.monogram.cooking;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;

import java.util.ArrayList;

public class OvenFunctionOptions extends StatusDecoder{
    public ArrayList<String> ovenModeNames = new ArrayList<String>();
    public ArrayList<Integer> ovenModeValues = new ArrayList<Integer>();

    public OvenFunctionOptions(int conv_roast, int conv_multi, int conv_rapid, int bake){

        // With every argument zero, bake (value 1) becomes the sole option.
        if (bake == 0 && conv_multi == 0 && conv_rapid == 0 && conv_roast == 0){
            ovenModeNames.add(MonogramApplication.getInstance().getString(R.string.oven_bake));
            ovenModeValues.add(1);
        }else {

            // Otherwise each argument is tested for its own bit: bake 0x02, conv_rapid 0x04,
            // conv_multi 0x08 and conv_roast 0x10. For example, bake=2 with conv_roast=0x10 gives
            // values [1, 36], while bake=1 alone leaves both lists empty.
            if ((bake & 2) != 0){
                ovenModeNames.add(MonogramApplication.getInstance().getString(R.string.oven_bake));
                ovenModeValues.add(1);
            }

            if ((conv_rapid & 4) != 0){
                ovenModeNames.add(MonogramApplication.getInstance().getString(R.string.conv_bake));
                ovenModeValues.add(18);
            }

            if ((conv_multi & 8) != 0){
                ovenModeNames.add(MonogramApplication.getInstance().getString(R.string.oven_conv_bake_multi));
                ovenModeValues.add(27);
            }

            if ((conv_roast & 0x10) != 0){
                ovenModeNames.add(MonogramApplication.getInstance().getString(R.string.conv_roast));
                ovenModeValues.add(36);
            }


        }


    }
}
