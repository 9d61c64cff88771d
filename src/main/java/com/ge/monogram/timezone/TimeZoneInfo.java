/*
 * Holds a zone id and a whole-hour GMT offset parsed from a schedule time-zone entry's name.
 */
package com.ge.monogram.timezone;

import com.ge.commonframework.https.jsonstructure.schedule.TimeZoneItemData;

public class TimeZoneInfo {

    public TimeZoneInfo(){

    }

    public TimeZoneInfo(TimeZoneItemData timeZoneItemData){
        this.zoneId=timeZoneItemData.timezone;
        // "GMT-5:00" splits at ":" to "GMT-5", then at "GMT" to ["", "-5"], giving -5; any minutes
        // after the colon are dropped.
        this.gmtOffset=Integer.parseInt((timeZoneItemData.name.split(":")[0].split("GMT"))[1]);
    }

    public int gmtOffset = 0;
    public String zoneId;
}
