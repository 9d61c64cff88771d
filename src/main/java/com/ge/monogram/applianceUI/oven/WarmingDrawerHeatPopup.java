/*
 * A toolbar activity that lets the user pick a warming-drawer heat level and writes it to the
 * appliance named by the "SelectedJid" intent extra. On start it reads the current level through
 * StatusDecoder and presets the picker to that level's code. Save formats the picker index as two
 * digits and stores it in ApplianceStore under "0x5009", then returns RESULT_OK. The close menu
 * item returns RESULT_CANCELED without writing anything.
 */
package com.ge.monogram.applianceUI.oven;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.cooking.OvenPowerLevel;

public class WarmingDrawerHeatPopup extends AppCompatActivity {

    private NumberPicker heatPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_warming_drawer_heat_popup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.dashboard_status_oven_drawer));

        // heatPicker must be assigned before initHeatPicker runs below, and before any save click,
        // because both use the field.
        heatPicker = (NumberPicker) findViewById(R.id.picker_heat);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedJid = getIntent().getStringExtra("SelectedJid");
                // The picker value is an index into the heat array, padded to two digits, so index
                // 3 is sent as "03" and index 12 as "12".
                String value = String.format("%02d", heatPicker.getValue());
                ApplianceStore.getInstance()
                        .setValue(selectedJid, "0x5009", value);
                // The starting intent is passed back as the result data, so the caller gets its
                // own extras back, including SelectedJid.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });

        initHeatPicker();
    }

    private void initHeatPicker() {
        String selectedJid = getIntent().getStringExtra("SelectedJid");
        // The current level is read under the same key that save writes, so the picker opens at
        // the value the appliance last reported.
        OvenPowerLevel powerLevel = (OvenPowerLevel) StatusDecoder.parse(selectedJid, "0x5009");

        heatPicker.setMinValue(0);
        // The range is 0 to the array length minus 1, so with four labels the picker runs from 0
        // to 3, one index per displayed label.
        heatPicker.setMaxValue(getResources().getStringArray(R.array.warming_drawer_heat).length - 1);
        heatPicker.setDisplayedValues(getResources().getStringArray(R.array.warming_drawer_heat));
        heatPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus stops the picker's text field from opening a keyboard, so
        // values can change only by scrolling.
        heatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The range is set first so that powerLevel.code is applied within 0 to the last index.
        heatPicker.setValue(powerLevel.code);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_warming_drawer_heat_popup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the close item cancels; any other item goes straight to the superclass with no
        // result set here.
        if (item.getItemId() == R.id.close) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved locale is applied before the base context is attached, so every string and
        // array this activity loads uses that locale.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
