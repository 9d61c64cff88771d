/*
 * Wires a FridgeMainFragment to the views of its inflated layout, using ButterKnife helpers to
 * look up each view by id and store it in a field of the fragment. Five layouts also get click
 * listeners that forward to the fragment's onClick methods. The constructor must run after the
 * layout exists under source, and unbind may run only once afterwards. Each clickable view is also
 * kept in a field of this class, so that unbind can detach its listener after the fragment's own
 * references are cleared.
 */
package com.ge.monogram.applianceUI.fridge;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;
import com.ge.monogram.viewUtility.SpinningCircleView;

public class FridgeMainFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled; unbind sets this to null, and unbind reads that null as
     * meaning the bindings were already cleared.
     */
    private FridgeMainFragment target;

    /**
     * Kept only so unbind can remove the click listener. The temperature layout below has no
     * fragment field, so this class holds the only reference to it.
     */
    private View iceMakerLayout;
    private View airFilterLayout;
    private View waterFilterLayout;
    private View nighttimeSnackLayout;
    private View tempLayout;

    /**
     * Every lookup is "required", so a missing id fails here rather than leaving a null field to
     * fail later in the fragment. The quoted strings name the field or method being bound and are
     * used only in the failure message.
     */
    public FridgeMainFragment_ViewBinding(final FridgeMainFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType combines the lookup and the cast, so an id that points at a view
        // of another class also fails at bind time.
        target.statusWaterFilter = Utils.findRequiredViewAsType(source, R.id.status_water_filter, "field 'statusWaterFilter'", TextView.class);
        target.headerWaterFilter = Utils.findRequiredViewAsType(source, R.id.header_water_filter, "field 'headerWaterFilter'", TextView.class);
        target.splitLineWaterFilter = Utils.findRequiredViewAsType(source, R.id.splitLineWaterFilter, "field 'splitLineWaterFilter'", ImageView.class);
        target.splitLineAirFilter = Utils.findRequiredViewAsType(source, R.id.splitLineAirFilter, "field 'splitLineAirFilter'", ImageView.class);
        target.statusAirFilter = Utils.findRequiredViewAsType(source, R.id.status_air_filter, "field 'statusAirFilter'", TextView.class);
        target.headerAirFilter = Utils.findRequiredViewAsType(source, R.id.header_air_filter, "field 'headerAirFilter'", TextView.class);
        target.splitLineIceMaker = Utils.findRequiredViewAsType(source, R.id.splitLineIceMaker, "field 'splitLineIceMaker'", ImageView.class);
        target.statusIceMaker = Utils.findRequiredViewAsType(source, R.id.status_ice_maker, "field 'statusIceMaker'", TextView.class);
        target.headerIceMaker = Utils.findRequiredViewAsType(source, R.id.header_ice_maker, "field 'headerIceMaker'", TextView.class);
        target.statusNighttimeMaker = Utils.findRequiredViewAsType(source, R.id.statusNightTimeMaker, "field 'statusNighttimeMaker'", TextView.class);
        target.statusDoor = Utils.findRequiredViewAsType(source, R.id.status_door, "field 'statusDoor'", TextView.class);
        target.headerDoor = Utils.findRequiredViewAsType(source, R.id.header_door, "field 'headerDoor'", TextView.class);
        target.headernighttimesnackmode = Utils.findRequiredViewAsType(source, R.id.night_time_snack_mode_text, "field 'headernighttimesnackmode'", TextView.class);
        target.statusTempFreezer = Utils.findRequiredViewAsType(source, R.id.statusTempFreezer, "field 'statusTempFreezer'", TextView.class);

        // Looked up as a plain View first and then cast separately, so the uncast view can take
        // the listener and be kept for unbind.
        View view = Utils.findRequiredView(source, R.id.layout_ice_maker, "field 'layoutIceMaker' and method 'onClickIceMaker'");
        target.layoutIceMaker = Utils.castView(view, R.id.layout_ice_maker, "field 'layoutIceMaker'", RelativeLayout.class);
        iceMakerLayout = view;
        // The debouncing listener drops repeat clicks that arrive before it re-enables itself. A
        // fast double tap therefore calls onClickIceMaker once, not twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Uses the final constructor parameter, not this.target, so the listener still
                // holds the fragment after unbind clears the field. That is why unbind must also
                // detach the listener.
                target.onClickIceMaker();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_air_filter, "field 'layoutAirFilter' and method 'onClickAirFilter'");
        target.layoutAirFilter = Utils.castView(view, R.id.layout_air_filter, "field 'layoutAirFilter'", RelativeLayout.class);
        airFilterLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAirFilter();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_water_filter, "field 'layoutWaterFilter' and method 'onClickWaterFilter'");
        target.layoutWaterFilter = Utils.castView(view, R.id.layout_water_filter, "field 'layoutWaterFilter'", RelativeLayout.class);
        waterFilterLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickWaterFilter();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_nighttime_snack, "field 'layoutNighttimeSnack' and method 'onClickNighttimeSnack'");
        // Unlike the three layouts above, this one is cast to LinearLayout. It must match the
        // layout XML, or the cast fails at bind time.
        target.layoutNighttimeSnack = Utils.castView(view, R.id.layout_nighttime_snack, "field 'layoutNighttimeSnack'", LinearLayout.class);
        nighttimeSnackLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNighttimeSnack();
            }
        });

        target.spinningCircleView = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'spinningCircleView'", SpinningCircleView.class);
        target.layoutCircle = Utils.findRequiredViewAsType(source, R.id.circle_section_on, "field 'layoutCircle'", LinearLayout.class);
        target.layOutSingleFreshCompartment = Utils.findRequiredViewAsType(source, R.id.rectSingleFresh, "field 'layOutSingleFreshCompartment'", LinearLayout.class);
        target.layOutSingleFreezerCompartment = Utils.findRequiredViewAsType(source, R.id.rectSingleFreezer, "field 'layOutSingleFreezerCompartment'", LinearLayout.class);

        target.statusFreshTemperature = Utils.findRequiredViewAsType(source, R.id.statusSingleTempFresh, "field 'statusFreshTemperature'", TextView.class);
        target.statusTempRefrigerator = Utils.findRequiredViewAsType(source, R.id.statusTempRefrigerator, "field 'statusTempRefrigerator'", TextView.class);
        target.statusFreezerTemperature = Utils.findRequiredViewAsType(source, R.id.statusSingleTempFreezer, "field 'statusFreezerTemperature'", TextView.class);
        target.circleMode = Utils.findRequiredViewAsType(source, R.id.circle_mode, "field 'circleMode'", TextView.class);
        target.headerFreezer = Utils.findRequiredViewAsType(source, R.id.header_freezer, "field 'headerFreezer'", TextView.class);

        // Bound only for its click method: no fragment field receives this view. The failure
        // message therefore names just the method.
        view = Utils.findRequiredView(source, R.id.layout_temp, "method 'onClickTemp'");
        tempLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTemp();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so the fields can still be cleared after this.target is set to null
        // below.
        FridgeMainFragment target = this.target;
        // A second call to unbind lands here and throws instead of clearing the bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All 27 view fields set in the constructor are nulled. The fragment then keeps no views
        // from a layout that may be destroyed, and any later use of them fails with a
        // NullPointerException.
        target.statusWaterFilter = null;
        target.headerWaterFilter = null;
        target.splitLineWaterFilter = null;
        target.splitLineAirFilter = null;
        target.statusAirFilter = null;
        target.headerAirFilter = null;
        target.splitLineIceMaker = null;
        target.statusIceMaker = null;
        target.headerIceMaker = null;
        target.statusNighttimeMaker = null;
        target.statusDoor = null;
        target.headerDoor = null;
        target.headernighttimesnackmode = null;
        target.statusTempFreezer = null;
        target.layoutIceMaker = null;
        target.layoutAirFilter = null;
        target.layoutWaterFilter = null;
        target.layoutNighttimeSnack = null;
        target.spinningCircleView = null;
        target.layoutCircle = null;
        target.layOutSingleFreshCompartment = null;
        target.layOutSingleFreezerCompartment = null;
        target.statusFreshTemperature = null;
        target.statusTempRefrigerator = null;
        target.statusFreezerTemperature = null;
        target.circleMode = null;
        target.headerFreezer = null;


        // Each of the five clickable views drops its listener, which releases the captured
        // fragment. This class then drops the view itself. If these steps were left out, the views
        // would keep the fragment reachable through their listeners.
        iceMakerLayout.setOnClickListener(null);
        iceMakerLayout = null;
        airFilterLayout.setOnClickListener(null);
        airFilterLayout = null;
        waterFilterLayout.setOnClickListener(null);
        waterFilterLayout = null;
        nighttimeSnackLayout.setOnClickListener(null);
        nighttimeSnackLayout = null;
        tempLayout.setOnClickListener(null);
        tempLayout = null;
    }
}
