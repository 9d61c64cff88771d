/*
 * A list of DRSSlot entries, as getDRSSlotInformation answers it, made Parcelable. writeToParcel
 * and CREATOR write and read the same typed list, so both sides must change together.
 */
package com.ge.commonframework.https.jsonstructure.drs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The replenishment slots of a dishwasher model.
 */
public class DRSInformation implements Parcelable {

    public List<DRSSlot> slots = new ArrayList<>();

    public static final Creator<DRSInformation> CREATOR = new Creator<DRSInformation>() {
        @Override
        public DRSInformation createFromParcel(Parcel in) {
            DRSInformation info = new DRSInformation();
            // readTypedList fills the new object's list and rebuilds each slot through
            // DRSSlot.CREATOR.
            in.readTypedList(info.slots, DRSSlot.CREATOR);
            return info;
        }

        @Override
        public DRSInformation[] newArray(int size) {
            return new DRSInformation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(slots);
    }
}
