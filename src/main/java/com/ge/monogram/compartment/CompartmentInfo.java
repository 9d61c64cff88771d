/*
 * Holds five display strings and picks one by compartment name in parseSensor.
 * "regular_compartment" returns regularText unchanged and "fresh_compartment" works from
 * freshText. Every other name, including "freezer_compartment" from CompartmentType, works from
 * defaultText.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;

public class CompartmentInfo extends StatusDecoder {

    public String freshText;
    public String secondaryText;
    public String defaultText;
    public String thirdText;
    public String regularText;


    public CompartmentInfo(String freshTxt, String secondaryTxt, String defaultTxt, String thirdTxt, String regularTxt) {

        this.freshText = freshTxt;
        this.secondaryText = secondaryTxt;
        this.defaultText = defaultTxt;
        this.thirdText = thirdTxt;
        this.regularText = regularTxt;

    }

    public String parseSensor(String sname){
        String result = dash;

        if("regular_compartment".equals(sname)){
            result = (regularText);
        }else if("fresh_compartment".equals(sname)){


            // The open label is read from the Android string resources on each call. If freshText
            // contains it anywhere, only the bare label is returned, so a longer status that
            // mentions it collapses to that label.
            String openText = MonogramApplication.getInstance().getString(R.string.open);
            if(freshText.contains(openText)){
                result = openText;
            }else {
                result = freshText;
            }
        }else {


            // Same collapse as the fresh branch, applied to defaultText for any unmatched name.
            String openText = MonogramApplication.getInstance().getString(R.string.open);
            if(defaultText.contains(openText)){
                result = openText;
            }else {
                result = defaultText;
            }
        }

        return result;
    }

}
