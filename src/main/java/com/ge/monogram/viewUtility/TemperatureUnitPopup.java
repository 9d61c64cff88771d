package com.ge.monogram.viewUtility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Single-choice list dialog (temperature unit, tones, clock); the callback gets the choice.
 */
public class TemperatureUnitPopup extends MaterialDialog {

    public TemperatureUnitPopup(Context context, int title, int items, int selectedIndex, int positive,
                                ListCallbackSingleChoice callback) {
        super(new Builder(context).title(title).items(items).itemsCallbackSingleChoice(selectedIndex, callback)
                .positiveText(positive));
    }
}
