/*
 * One slot of DRSInformation, parcelled field by field. createFromParcel reads slotID,
 * slotDescription and slotPreferences in exactly the order writeToParcel writes them. Changing one
 * side alone misreads every later field.
 */
package com.ge.commonframework.https.jsonstructure.drs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One replenishment slot, e.g. "DishwasherPods", with the reorder levels offered (numbers as text).
 */
public class DRSSlot implements Parcelable {

    public String slotID;
    public String slotDescription;
    public List<String> slotPreferences = new ArrayList<>();

    public static final Creator<DRSSlot> CREATOR = new Creator<DRSSlot>() {
        @Override
        public DRSSlot createFromParcel(Parcel in) {
            DRSSlot slot = new DRSSlot();
            slot.slotID = in.readString();
            slot.slotDescription = in.readString();
            // readStringList fills the list created with the field, so the list ends up holding
            // exactly the written preferences.
            in.readStringList(slot.slotPreferences);
            return slot;
        }

        @Override
        public DRSSlot[] newArray(int size) {
            return new DRSSlot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slotID);
        dest.writeString(slotDescription);
        dest.writeStringList(slotPreferences);
    }
}
