/*
 * Reports whether a compartment counts as active: the regular one always does, and others do only
 * once parseIndex has stored an index that is non-empty and not "FF".
 */
package com.ge.monogram.compartment;

import com.ge.monogram.base.IntOption;

public class CompartmentState extends IntOption {

    /**
     * Static and shared, so parseIndex on any instance changes every later parseSensor result.
     */
    private static String currState = "";

    public CompartmentState(int code) {
        super(code);
    }

    public static boolean parseSensor(String value){

        if("regular_compartment".equalsIgnoreCase(value)){
            return true;
        }


        if(!currState.isEmpty() && !currState.equalsIgnoreCase("FF")){
            return true;
        }

        return false;
    }


    public void parseIndex(String index){

        currState = index;
    }
}
