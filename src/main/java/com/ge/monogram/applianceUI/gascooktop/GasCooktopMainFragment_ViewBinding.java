/*
 * Connects the views of a gas cooktop layout to fields on a GasCooktopMainFragment and sends the
 * views' clicks and touches to its handler methods. The constructor looks up each required view in
 * the source view and casts it where a type is needed. It stores each view on the target, keeps
 * the five views that get listeners, and then reads two format strings from resources. unbind()
 * undoes this: it clears the target reference, nulls the fragment's view fields and detaches each
 * listener it set. The constructor must run before unbind(), and unbind() can run only once,
 * because a second call throws.
 */
package com.ge.monogram.applianceUI.gascooktop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;
import com.ge.monogram.viewUtility.SpinningCircleView;

public class GasCooktopMainFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind(), where null means the bindings are already
     * released.
     */
    private GasCooktopMainFragment target;

    /**
     * Only the views that got a listener are kept, so that unbind() can detach those listeners.
     */
    private View viewTimer;
    private View viewTimerSwitch;
    private View viewControlLockSwitch;
    private View viewCancel;
    private View viewSet;

    /**
     * The warning applies to the touch listener on the control lock switch, which handles raw
     * MotionEvents instead of clicks.
     */
    @SuppressLint("ClickableViewAccessibility")
    public GasCooktopMainFragment_ViewBinding(final GasCooktopMainFragment target, View source) {
        this.target = target;

        View view;
        target.burnerlabel = Utils.findRequiredViewAsType(source, R.id.burner_label, "field 'burnerlabel'", TextView.class);
        // This view serves both as a field and as a click target, so it is found once and then
        // cast for the field.
        view = Utils.findRequiredView(source, R.id.timer_view, "field 'timerTextView' and method 'onClickedTimerView'");
        target.timerTextView = Utils.castView(view, R.id.timer_view, "field 'timerTextView'", TextView.class);
        viewTimer = view;
        // The debouncing listener collapses quick repeated taps, so a double tap does not call the
        // handler twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedTimerView();
            }
        });
        target.burnerStatusView = Utils.findRequiredViewAsType(source, R.id.burner_status_view, "field 'burnerStatusView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.timer_switch, "field 'timerSwitch' and method 'onTimeSwitchClicked'");
        target.timerSwitch = Utils.castView(view, R.id.timer_switch, "field 'timerSwitch'", SwitchCompat.class);
        viewTimerSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTimeSwitchClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.control_lock_switch, "field 'controlLockSwitch' and method 'onControlLockTouchEvent'");
        target.controlLockSwitch = Utils.castView(view, R.id.control_lock_switch, "field 'controlLockSwitch'", SwitchCompat.class);
        viewControlLockSwitch = view;
        // The fragment's return value decides whether the touch is consumed; if it returns true,
        // the switch's own touch handling does not run and the switch does not toggle itself.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onControlLockTouchEvent(event);
            }
        });
        target.circleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'circleView'", SpinningCircleView.class);
        // These three are bound as plain View with no cast, so any view type at that id is
        // accepted.
        target.lockImageView = Utils.findRequiredView(source, R.id.lock_icon, "field 'lockImageView'");
        target.informationLayout = Utils.findRequiredView(source, R.id.info_layout, "field 'informationLayout'");
        target.timerSetLayout = Utils.findRequiredView(source, R.id.timer_set_layout, "field 'timerSetLayout'");
        target.timePicker = Utils.findRequiredViewAsType(source, R.id.time_picker, "field 'timePicker'", TimePicker.class);
        // Cancel and Set are bound only for their handlers; the fragment has no field for either
        // of them.
        view = Utils.findRequiredView(source, R.id.cancel, "method 'onTimeSettingCanceled'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTimeSettingCanceled();
            }
        });
        view = Utils.findRequiredView(source, R.id.set, "method 'onTimeSet'");
        viewSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTimeSet();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // Both format strings come from the source view's context and stay set on the fragment
        // after unbind(), which does not clear them.
        target.timeFormat = res.getString(R.string.dashboard_timer_format);
        target.minFormat = res.getString(R.string.dashboard_timer_min_format);
    }

    @Override
    public void unbind() {
        GasCooktopMainFragment target = this.target;
        // A second unbind() stops here, before it touches views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.burnerlabel = null;
        target.timerTextView = null;
        target.burnerStatusView = null;
        target.timerSwitch = null;
        target.controlLockSwitch = null;
        target.circleView = null;
        target.lockImageView = null;
        target.informationLayout = null;
        target.timerSetLayout = null;
        target.timePicker = null;

        // Listeners are removed through the kept views because the fragment's fields were nulled
        // just above.
        viewTimer.setOnClickListener(null);
        viewTimer = null;
        viewTimerSwitch.setOnClickListener(null);
        viewTimerSwitch = null;
        viewControlLockSwitch.setOnTouchListener(null);
        viewControlLockSwitch = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewSet.setOnClickListener(null);
        viewSet = null;
    }
}
