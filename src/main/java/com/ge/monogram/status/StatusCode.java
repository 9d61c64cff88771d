/*
 * Turns the first four characters of a reading, read as hex, into an integer code.
 */
package com.ge.monogram.status;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.base.IntOption;
import com.ge.monogram.base.StatusDecoder;

public class StatusCode extends StatusDecoder
{
    public final int value;

    public StatusCode(String input){

        int oven = 0;
        int s = 0;
        if( null == input || input.isEmpty()){
            s = 0;
        }else {

            // -1 marks a failed parse, so unparsable text and a field that parses to exactly -1,
            // such as "-001", both end as value 0, the same as null or empty input.
            s = -1;
            try{
                s = Integer.parseInt(input.substring(0,4), 16);
            }catch (NumberFormatException er){

            }
            oven = s == -1 ? 0: new IntOption(s).code;

        }

        value = oven;
    }


    public static StatusCode parseSensor(String input){

        StatusCode result;
        result = new StatusCode(ApplianceStore.getInstance().getValue(input, "0x5105"));

        return result;
    }
}
