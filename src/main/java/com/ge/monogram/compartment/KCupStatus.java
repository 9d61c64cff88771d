/*
 * Stores a cup's size, index, label, detail and two names exactly as given.
 */
package com.ge.monogram.compartment;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;

public class KCupStatus extends StatusDecoder {

    public int cupSize;
    public int cupIndex;
    public String label;
    public String detail;
    public String brewName;
    public String fullName;

    /**
     * Resolved once when the class loads, so the application instance must already exist by then;
     * presentText, by contrast, is a fixed literal.
     */
    public static String notPresentText = MonogramApplication.getInstance().getString(R.string.not_presenct_kcup);
    public static String presentText = "Present KCup";



    /**
     * Argument order differs from field order: name becomes brewName and name2 becomes fullName.
     */
    public KCupStatus(String name, int index, int size, String name2, String labelText, String detailText) {

        this.cupSize = size;
        this.cupIndex = index;
        this.label = labelText;
        this.detail = detailText;
        this.brewName = name;
        this.fullName = name2;
    }
}
