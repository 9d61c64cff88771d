/*
 * Maps a numeric compartment code to the name string that CompartmentInfo and CompartmentState
 * test against.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.StatusDecoder;

public class CompartmentType extends StatusDecoder {
    public int code;
    public String text;

    public CompartmentType(int index, String name) {
        this.code = index;
        this.text = name;

    }


    public String getCompartmentName(){
        // Only codes 3 and 4 give other names; -1, 0 to 2, 5, 6 and any unlisted code, such as 9,
        // keep this default.
        String result = "regular_compartment";
        switch (code){

            case -1:
            case 0:
                result = "regular_compartment";
                break;
            case 1:
                result = "regular_compartment";
                break;
            case 2:
                result = "regular_compartment";
                break;

            case 3:
                result = "fresh_compartment";
                break;

            case 4:
                result = "freezer_compartment";
                break;

            case 5:
            case 6:
                result = "regular_compartment";

                break;

        }

        return result;
    }

}
