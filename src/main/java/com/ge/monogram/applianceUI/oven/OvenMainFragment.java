/*
 * Shows live status for one or two oven sections of the appliance named by the "SelectedJid"
 * intent extra. It also lets the user turn a section off, opens the mode and temperature editor,
 * and walks through firmware update dialogs. Status is read from ApplianceStore through
 * StatusDecoder by key, one set of keys per section, and refreshStatus feeds each set to
 * bindCircle, which decides what the circle layout shows. A refresh runs on resume, when the enter
 * transition ends, after an accepted activity result, and when XMPP data for the selected
 * appliance arrives while the fragment is resumed. UpdateManager events go through
 * showStatusDialog, which holds at most one dialog per slot; while an available, alert or progress
 * dialog is held, no new update check starts.
 */
package com.ge.monogram.applianceUI.oven;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.update.UpdateListener;
import com.ge.commonframework.update.UpdateManager;
import com.ge.commonframework.systemUtility.SystemStatusHelper;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.cooking.OvenDoorCode;
import com.ge.monogram.cooking.OvenDoorFlag;
import com.ge.monogram.cooking.OvenLevelCode;
import com.ge.monogram.cooking.OvenLightFlag;
import com.ge.monogram.cooking.OvenModeCode;
import com.ge.monogram.cooking.OvenModeName;
import com.ge.monogram.cooking.OvenOptions;
import com.ge.monogram.cooking.OvenStatusCode;
import com.ge.monogram.cooking.OvenTimeSetting;
import com.ge.monogram.cooking.OvenTimerCode;
import com.ge.monogram.viewUtility.SpinningCircleView;
import com.ge.monogram.viewUtility.ProgressDialog2;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ConfirmDialog;

import java.util.ArrayList;

/**
 * Relies on lifecycle order: onAttach stores the host activity before onCreateView uses it for the
 * enter transition. onResume registers the XMPP and update listeners; onPause removes the XMPP one
 * and onDestroy resets UpdateManager.
 */
public class OvenMainFragment extends TrackedFragment {

    /**
     * Host activity cast in onAttach and cleared in onDetach; handleCircleClick writes the chosen
     * section title into it before opening the editor.
     */
    private OvenMainActivity mainActivity;

    /**
     * Root views of the two oven sections. Each holds its own inflated copy of the same circle
     * layout, so lookups are scoped to a root to reach the right copy of each shared id.
     */
    private RelativeLayout upperLayout;
    private RelativeLayout lowerLayout;

    /**
     * Dialog slots: each is non-null only while its dialog is shown and is set back to null by the
     * matching dismiss method, so showStatusDialog never stacks two dialogs in one slot. The
     * available, alert and progress slots also block checkForUpdateIfIdle; the mandatory slot does
     * not.
     */
    private ConfirmDialog availableDialog = null;
    private MessageDialog alertDialog = null;
    private MessageDialog mandatoryDialog = null;
    private ProgressDialog2 progressDialog = null;
    /**
     * Process-wide flag set to true when an ACM or appliance update reports it is in progress, and
     * set again by resetAfterUpdate; being static, it outlives this fragment instance.
     */
    public static boolean updating = false;
    /**
     * Appliance id read from the "SelectedJid" intent extra in onCreateView and again in
     * handleCircleClick. The XMPP listener compares incoming jids against it, and the turn-off
     * buttons and resetAfterUpdate write under it.
     */
    private String selectedJid = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 5456 triggers a reload. The cache is requested
        // again when XMPP is connected, then the screen is redrawn at once from what the store
        // already holds; the cache reply can refresh it again through xmppListener.
        if (requestCode == 5456 && resultCode == Activity.RESULT_OK) {
            if (XmppManager.getInstance().isConnected()) {
                XmppManager.getInstance().requestCache(selectedJid);
            }
            this.refreshStatus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // selectedJid must be set first, since the title, updateLabels and both turn-off handlers
        // read it.
        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        getActivity().setTitle(ApplianceStore.getInstance().getNickname(selectedJid));

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        View view = inflater.inflate(R.layout.fragment_oven_main, container, false);
        upperLayout = (RelativeLayout) view.findViewById(R.id.layoutUpper);
        lowerLayout = (RelativeLayout) view.findViewById(R.id.layoutLower);

        // Both stubs are inflated with the same small circle layout, which is why bindCircle and
        // the click handlers look up identical ids under different section roots. A ViewStub can
        // be inflated only once, so this happens once per view creation.
        ViewStub upperCircle = (ViewStub) upperLayout.findViewById(R.id.upper_circle_container);
        upperCircle.setLayoutResource(R.layout.include_oven_circle_small);
        upperCircle.inflate();

        ViewStub lowerCircle = (ViewStub) lowerLayout.findViewById(R.id.lower_circle_container);
        lowerCircle.setLayoutResource(R.layout.include_oven_circle_small);
        lowerCircle.inflate();

        // Sets section visibility and labels from the stored options before any status is bound.
        updateLabels();

        // Confirming writes two values for the upper section, under keys 0x5100 and 0x5105;
        // declining does nothing. The fragment does not redraw here; the circle changes on the
        // next refreshStatus.
        upperLayout.findViewWithTag("btn_turn_off").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(getActivity(), R.string.popup_oven_turn_off_upper_title, R.string.blank, R.string.popup_button_YES, R.string.popup_button_NO, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ApplianceStore.getInstance().setValue(selectedJid, "0x5100", "00000000000000000000000000");
                        ApplianceStore.getInstance().setValue(selectedJid,"0x5105", "0000");
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).show();
            }
        });

        // Same as the upper button, but writes the lower section's keys, which mirror the upper
        // keys with 52 in place of 51.
        lowerLayout.findViewWithTag("btn_turn_off").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(getActivity(), R.string.popup_oven_turn_off_lower_title, R.string.blank, R.string.popup_button_YES, R.string.popup_button_NO, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ApplianceStore.getInstance().setValue(selectedJid, "0x5200", "00000000000000000000000000");
                        ApplianceStore.getInstance().setValue(selectedJid,"0x5205", "0000");
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).show();
            }
        });


        // Passes "Upper" when the convection option is set and the localized single-oven string
        // otherwise. handleCircleClick treats both titles as the upper section, so either one
        // leads to the 0x51xx keys.
        upperLayout.findViewById(R.id.circle_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OvenOptions options = (OvenOptions) StatusDecoder.parse(selectedJid, "0x5007");
                if (options.convection) {
                    handleCircleClick("Upper");
                } else {
                    handleCircleClick(getString(R.string.single));
                }
            }
        });

        // The lower circle is only visible when convection is set (see updateLabels); its title
        // routes handleCircleClick to the 0x52xx keys.
        lowerLayout.findViewById(R.id.circle_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleCircleClick(getString(R.string.lower));
            }
        });

        // On API 21 and above, the circle sections stay hidden while the enter transition runs and
        // are filled in by refreshStatus when it ends. Below API 21 no listener is added, and
        // onResume's refresh alone draws them.
        if (Build.VERSION.SDK_INT >= 21) {
            transitionsEnabled = true;
            mainActivity.getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    hideCircleSections();
                }

                @Override
                @TargetApi(19)
                public void onTransitionEnd(Transition transition) {
                    try {
                        // Removing itself first keeps the listener one-shot, so a later run of the
                        // window's enter transition does not refresh again. Any exception thrown
                        // here is caught and ignored, and the refresh is then simply skipped.
                        transition.removeListener(this);
                        if (getActivity().getIntent() != null) {
                            refreshStatus();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            transitionsEnabled = false;
        }

        return view;
    }

    /**
     * The convection option decides the layout. When it is set, the lower section is shown and the
     * upper one gets the double-oven upper label; when it is not, the lower section is GONE and
     * the upper one is labelled as a single oven. refreshStatus calls this on every refresh, so a
     * changed option re-lays out the screen with the next data.
     */
    private void updateLabels() {
        OvenOptions options = (OvenOptions) StatusDecoder.parse(selectedJid, "0x5007");
        if (options.convection) {
            lowerLayout.setVisibility(View.VISIBLE);
            ((TextView) upperLayout.findViewById(R.id.label_upper_section)).setText(MonogramApplication.getAppContext().getString(R.string.dialog_temp_adjust_double_upper_oven));
        } else {
            lowerLayout.setVisibility(View.GONE);
            ((TextView) upperLayout.findViewById(R.id.label_upper_section)).setText(MonogramApplication.getAppContext().getString(R.string.oven));
        }
        ((TextView) lowerLayout.findViewById(R.id.label_lower_section)).setText(MonogramApplication.getAppContext().getString(R.string.dialog_temp_adjust_double_lower_oven));
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Casts the host to OvenMainActivity; a ClassCastException leaves mainActivity null
        // instead of failing the attach.
        try {
            mainActivity = (OvenMainActivity) getActivity();
        } catch (ClassCastException e) {
            // not hosted by an OvenMainActivity
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        mainActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the available, mandatory, alert and progress dialogs through their helpers,
        // clearing their callbacks and slots, then resets UpdateManager.
        dismissAvailableDialogs();
        dismissAlertDialog();
        dismissProgressDialog();

        UpdateManager.getInstance().reset();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is an ApplianceMainActivity, since the cast throws otherwise.
        // Re-enables the drawer indicator and hamburger icon each time the fragment returns to the
        // front.
        ApplianceMainActivity activity = (ApplianceMainActivity) getActivity();
        activity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        activity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);

        // Listeners are registered here and the XMPP one is removed in onPause, so status pushes
        // only refresh the UI while resumed. Any progress dialog left over is dismissed, then the
        // cache is requested when connected and the view is redrawn at once from stored values.
        XmppManager.getInstance().addListener(xmppListener);
        UpdateManager.getInstance().setListener(updateCallback);

        dismissProgressDialog();

        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().requestCache(selectedJid);
        }

        this.refreshStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Opens the mode and temperature editor for one section, or explains why it cannot. The titles
     * "Upper" and the single-oven string read the 0x51xx door and mode values; any other title
     * reads 0x52xx. The checks run in order. A mode whose text matches self clean, steam clean or
     * delay start gets a cannot-be-edited message. Otherwise the door flag's locked field must be
     * true to open the editor. Otherwise a remote-enable message is shown, with the knob wording
     * when the options' light field is set.
     */
    private void handleCircleClick(String title) {

        // Re-read the selected jid every time this function is called
        this.selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");

        OvenOptions ovenOptions = (OvenOptions) StatusDecoder.parse(this.selectedJid, "0x5007");
        OvenDoorFlag door;
        OvenModeName mode;
        if (title.equals("Upper") || title.equals(this.getString(R.string.single))) {
            door = (OvenDoorFlag) StatusDecoder.parse(this.selectedJid, "0x510a");
            mode = (OvenModeName) StatusDecoder.parse(this.selectedJid, "0x5101");
        } else {
            door = (OvenDoorFlag) StatusDecoder.parse(this.selectedJid, "0x520a");
            mode = (OvenModeName) StatusDecoder.parse(this.selectedJid, "0x5201");
        }

        if (mode.modeText.equals(OvenModeName.selfCleanText) || mode.modeText.equals(OvenModeName.steamCleanText) || mode.modeText.equals(OvenModeName.delayStartText)) {
            new MessageDialog(getActivity(), getString(R.string.sorry), mode.modeText + getString(R.string.cannot_be_edited), getString(R.string.ok), null).show();
        } else {
            if (door.locked) {
                // currentTitle is set on the host before the editor fragment is pushed, and the
                // same title is handed to the fragment through setOvenPosition.
                mainActivity.currentTitle = title;
                OvenSetModeTempFragment fragment = new OvenSetModeTempFragment();
                fragment.setOvenPosition(title);
                showFragment(fragment);
            } else {
                if (ovenOptions.light) {
                    new MessageDialog(getActivity(), R.string.popup_oven_remote_enable_content_knob, R.string.popup_button_OK, null).show();
                } else {
                    new MessageDialog(getActivity(), R.string.popup_oven_remote_enable_content, R.string.popup_button_OK, null).show();
                }
            }
        }
    }

    /**
     * Replaces the content_frame container and adds the transaction to the back stack. Back then
     * pops the editor and brings this fragment back through onResume and its refresh.
     */
    public void showFragment(android.support.v4.app.Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Reads the jid from the intent again rather than from the selectedJid field, and reads the
     * temperature unit flag once for both sections. updateLabels runs every time, so a change in
     * the convection option re-lays out the sections before binding. With convection set, eight
     * values are parsed from the 0x51xx keys for the upper circle and from the same offsets under
     * 0x52xx for the lower one. Without it, only the upper circle is bound and the lower section
     * stays hidden.
     */
    public void refreshStatus() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");

        String temperatureUnit = StatusDecoder.readFlag(jid);
        OvenOptions ovenOptions = (OvenOptions) StatusDecoder.parse(jid, "0x5007");

        updateLabels();

        if (ovenOptions.convection) {

            // Each cast type must match what StatusDecoder.parse returns for that key and the
            // bindCircle parameter it feeds; keep key, cast and argument together when editing.
            OvenTimeSetting timeSetting = (OvenTimeSetting) StatusDecoder.parse(jid, "0x5100");
            OvenModeName mode = (OvenModeName) StatusDecoder.parse(jid, "0x5101");
            OvenModeCode remainTime = (OvenModeCode) StatusDecoder.parse(jid, "0x5104");
            OvenDoorCode delayRemainTime = (OvenDoorCode) StatusDecoder.parse(jid, "0x5108");
            OvenTimerCode addTime = (OvenTimerCode) StatusDecoder.parse(jid, "0x5105");
            OvenLevelCode temperature = (OvenLevelCode) StatusDecoder.parse(jid, "0x5102");
            OvenLightFlag probe = (OvenLightFlag) StatusDecoder.parse(jid, "0x5107");
            OvenStatusCode probeTemperature = (OvenStatusCode) StatusDecoder.parse(jid, "0x5103");

            bindCircle(upperLayout, timeSetting, mode, temperature, remainTime, delayRemainTime, addTime, temperatureUnit, probe, probeTemperature);

            // The lower section reuses the same locals, reading keys 0x5200 to 0x5208 in the same
            // order as the upper reads.
            timeSetting = (OvenTimeSetting) StatusDecoder.parse(jid, "0x5200");
            mode = (OvenModeName) StatusDecoder.parse(jid, "0x5201");
            remainTime = (OvenModeCode) StatusDecoder.parse(jid, "0x5204");
            delayRemainTime = (OvenDoorCode) StatusDecoder.parse(jid, "0x5208");
            addTime = (OvenTimerCode) StatusDecoder.parse(jid, "0x5205");
            temperature = (OvenLevelCode) StatusDecoder.parse(jid, "0x5202");
            probe = (OvenLightFlag) StatusDecoder.parse(jid, "0x5207");
            probeTemperature = (OvenStatusCode) StatusDecoder.parse(jid, "0x5203");

            bindCircle(lowerLayout, timeSetting, mode, temperature, remainTime, delayRemainTime, addTime, temperatureUnit, probe, probeTemperature);

        } else {

            // Single-oven path: the same reads and upper binding as the convection branch, without
            // the lower section.
            OvenTimeSetting timeSetting = (OvenTimeSetting) StatusDecoder.parse(jid, "0x5100");
            OvenModeName mode = (OvenModeName) StatusDecoder.parse(jid, "0x5101");
            OvenModeCode remainTime = (OvenModeCode) StatusDecoder.parse(jid, "0x5104");
            OvenDoorCode delayRemainTime = (OvenDoorCode) StatusDecoder.parse(jid, "0x5108");
            OvenTimerCode addTime = (OvenTimerCode) StatusDecoder.parse(jid, "0x5105");
            OvenLevelCode temperature = (OvenLevelCode) StatusDecoder.parse(jid, "0x5102");
            OvenLightFlag probe = (OvenLightFlag) StatusDecoder.parse(jid, "0x5107");
            OvenStatusCode probeTemperature = (OvenStatusCode) StatusDecoder.parse(jid, "0x5103");

            bindCircle(upperLayout, timeSetting, mode, temperature, remainTime, delayRemainTime, addTime, temperatureUnit, probe, probeTemperature);

        }
    }

    /**
     * Draws one circle from decoded status. The off text is reset first, then the mode text picks
     * one of three states. Dash shows the off section with the dash string; off shows the off
     * section with the off string. Anything else shows the on section, starts the spinner and
     * shows the turn-off button. In the on state, the mode code sets the large value, and a second
     * choice shows exactly one of the preheat, probe or time sections.
     */
    private void bindCircle(View targetRoot, OvenTimeSetting timeSetting, OvenModeName mode, OvenLevelCode temperature, OvenModeCode remainTime, OvenDoorCode delayRemainTime, OvenTimerCode addTime, String temperatureUnit, OvenLightFlag probe, OvenStatusCode probeTemperature) {

        TextView tvTemperature = (TextView) targetRoot.findViewById(R.id.circle_temp_value);
        TextView tvClockSymbol = (TextView) targetRoot.findViewById(R.id.circle_temp_unit);
        TextView tvProbeTemperature = (TextView) targetRoot.findViewById(R.id.circle_text_probe_temp);
        TextView tvProbeTemperatureUnit = (TextView) targetRoot.findViewById(R.id.circle_text_probe_temp_unit);
        TextView tvMode = (TextView) targetRoot.findViewById(R.id.circle_mode);

        TextView tvHour = (TextView) targetRoot.findViewById(R.id.circle_hour_value);
        TextView tvMinute = (TextView) targetRoot.findViewById(R.id.circle_minute_value);
        TextView tvRemaining = (TextView) targetRoot.findViewById(R.id.circle_text_remaining);

        View layoutPreheat = targetRoot.findViewById(R.id.circle_section_preheat);
        View layoutRemaining = targetRoot.findViewById(R.id.circle_section_time);
        View layoutProbe = targetRoot.findViewById(R.id.circle_section_probe);
        View layoutOn = targetRoot.findViewById(R.id.circle_section_on);
        View layoutOff = targetRoot.findViewById(R.id.circle_section_off);

        SpinningCircleView spinningCircleView = (SpinningCircleView) targetRoot.findViewById(R.id.circle_progress);
        Button btnOff = (Button) targetRoot.findViewWithTag("btn_turn_off");

        //UI For Off Section
        ((TextView) layoutOff).setText(MonogramApplication.getAppContext().getString(R.string.off));

        // Neither the dash nor the off branch touches the preheat, time or probe sections; they
        // keep whatever the last on-state bind left.
        if (mode.modeText.equals(OvenModeName.dashText)) {
            layoutOff.setVisibility(View.VISIBLE);
            layoutOn.setVisibility(View.GONE);
            btnOff.setVisibility(View.GONE);
            spinningCircleView.stopSpinning();
            ((TextView) layoutOff).setText(MonogramApplication.getAppContext().getString(R.string.dash));
            tvMode.setVisibility(View.GONE);
        } else if (mode.modeText.equals(OvenModeName.offText)) {
            layoutOff.setVisibility(View.VISIBLE);
            layoutOn.setVisibility(View.GONE);
            btnOff.setVisibility(View.GONE);
            spinningCircleView.stopSpinning();
        } else {
            // Codes 13 to 17 show a fixed word (low, high or crisp) instead of a number and hide
            // the unit. Codes 18, 19 and 21 to 27 show the mode text itself in the value slot and
            // hide the separate mode label. Every other code, 20 included, falls to default and
            // shows a converted set temperature with its unit.
            switch (mode.code) {
                case 13:
                    tvClockSymbol.setVisibility(View.GONE);
                    tvTemperature.setText(getString(R.string.low));
                    tvMode.setVisibility(View.VISIBLE);
                    tvMode.setText(mode.modeText);
                    // Zeroing remainTime.code on this decoded object makes the time section skip
                    // its remaining-time branch for codes 13 to 19 and fall through to the added
                    // or delay time. Codes 21 to 26 keep their remaining time, and 27 uses its own
                    // branch.
                    remainTime.code = 0;
                    break;
                case 14:
                    tvClockSymbol.setVisibility(View.GONE);
                    tvTemperature.setText(getString(R.string.high));
                    tvMode.setVisibility(View.VISIBLE);
                    tvMode.setText(mode.modeText);
                    remainTime.code = 0;
                    break;
                case 15:
                    tvClockSymbol.setVisibility(View.GONE);
                    tvTemperature.setText(getString(R.string.high));
                    tvMode.setVisibility(View.VISIBLE);
                    tvMode.setText(mode.modeText);
                    remainTime.code = 0;
                    break;
                case 16:
                    tvClockSymbol.setVisibility(View.GONE);
                    tvTemperature.setText(getString(R.string.low));
                    tvMode.setVisibility(View.VISIBLE);
                    tvMode.setText(mode.modeText);
                    remainTime.code = 0;
                    break;
                case 17:
                    tvClockSymbol.setVisibility(View.GONE);
                    tvTemperature.setText(getString(R.string.dashboard_status_oven_crisp));
                    tvMode.setVisibility(View.VISIBLE);
                    tvMode.setText(mode.modeText);
                    remainTime.code = 0;
                    break;
                case 18:
                case 19:
                    tvClockSymbol.setVisibility(View.GONE);
                    tvTemperature.setText(mode.modeText);
                    tvMode.setVisibility(View.GONE);
                    remainTime.code = 0;
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                    tvClockSymbol.setVisibility(View.GONE);
                    tvTemperature.setText(mode.modeText);
                    tvMode.setVisibility(View.GONE);
                    break;
                default:
                    tvClockSymbol.setVisibility(View.VISIBLE);
                    // A unit flag of "01" selects the celciues_unit string and any other value
                    // selects farehenheit_unit; the probe unit below follows the same rule.
                    if (temperatureUnit.equals("01")) {
                        tvClockSymbol.setText(this.getActivity().getResources().getString(R.string.celciues_unit));
                    } else {
                        tvClockSymbol.setText(this.getActivity().getResources().getString(R.string.farehenheit_unit));
                    }
                    // The number comes from the time setting's temperature field, converted by
                    // StringCodec for the chosen unit, not from the 0x5102 value passed in as
                    // temperature.
                    tvTemperature.setText("" + StringCodec.toDisplayTemperature(temperatureUnit, timeSetting.temperature));
                    tvMode.setVisibility(View.VISIBLE);
                    tvMode.setText(mode.modeText);
                    break;
            }

            // Runs after the switch for every on-state code, so each one spins and shows the on
            // section and the turn-off button.
            spinningCircleView.startSpinning();
            layoutOff.setVisibility(View.GONE);
            layoutOn.setVisibility(View.VISIBLE);
            btnOff.setVisibility(View.VISIBLE);

            // Exactly one detail section is shown: preheat when the mode uses temperature,
            // otherwise the probe when its enabled flag is set, otherwise the time section. The
            // probe value is the probe temperature code, converted the same way as the set
            // temperature.
            if (mode.usesTemperature) {
                layoutPreheat.setVisibility(View.VISIBLE);
                layoutRemaining.setVisibility(View.GONE);
                layoutProbe.setVisibility(View.GONE);
            } else if (probe.enabled) {
                if (temperatureUnit.equals("01")) {
                    tvProbeTemperatureUnit.setText(this.getActivity().getResources().getString(R.string.celciues_unit));
                } else {
                    tvProbeTemperatureUnit.setText(this.getActivity().getResources().getString(R.string.farehenheit_unit));
                }
                tvProbeTemperature.setText("" + StringCodec.toDisplayTemperature(temperatureUnit, probeTemperature.code));
                layoutPreheat.setVisibility(View.GONE);
                layoutRemaining.setVisibility(View.GONE);
                layoutProbe.setVisibility(View.VISIBLE);
            } else {
                String hour, minute;
                // The time source is the first match. Mode 27 reads minutes from the temperature
                // value; then comes a positive remaining time, then a positive added time, each
                // labelled as remaining. Otherwise the delay time is shown with the total label.
                // Minutes are split by integer division and modulo with no zero padding, so 125
                // gives hour "2" and minute "5", and 45 gives "0" and "45".
                if (mode.code == 27) {
                    hour = "" + temperature.code / 60;
                    minute = "" + temperature.code % 60;
                    tvRemaining.setText(MonogramApplication.getAppContext().getString(R.string.include_oven_circle_time_remaining));
                } else if (remainTime.code > 0) {
                    hour = "" + remainTime.code / 60;
                    minute = "" + remainTime.code % 60;
                    tvRemaining.setText(MonogramApplication.getAppContext().getString(R.string.include_oven_circle_time_remaining));
                } else if (addTime.code > 0) {
                    hour = "" + addTime.code / 60;
                    minute = "" + addTime.code % 60;
                    tvRemaining.setText(MonogramApplication.getAppContext().getString(R.string.include_oven_circle_time_remaining));
                } else {
                    hour = "" + delayRemainTime.code / 60;
                    minute = "" + delayRemainTime.code % 60;
                    tvRemaining.setText(MonogramApplication.getAppContext().getString(R.string.include_oven_circle_time_total));
                }
                tvHour.setText(hour);
                tvMinute.setText(minute);

                layoutPreheat.setVisibility(View.GONE);
                layoutRemaining.setVisibility(View.VISIBLE);
                layoutProbe.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept as a field so onPause removes the same instance that onResume added. A roster update
     * starts an update check once for each entry whose jid matches selectedJid. Data for that jid
     * refreshes the screen and checks for updates when the URI contains "cache" or the method is
     * publish in any letter case.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> devices) {
            for (XmppRosterResponse item : devices) {
                if (item.getJid().equals(selectedJid)) {
                    checkForUpdateIfIdle();
                }
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse data) {
            if (data.getJid().equals(selectedJid)) {
                if (data.getUri().contains("cache") || data.getMethod().toLowerCase().equals("publish")) {
                    refreshStatus();
                    checkForUpdateIfIdle();
                }
            }
        }
    };

    /**
     * Starts an update check only when no available, alert or progress dialog is held; a shown
     * mandatory dialog does not block it.
     */
    private void checkForUpdateIfIdle() {
        if (availableDialog == null && alertDialog == null && progressDialog == null) {
            checkForUpdate();
        }
    }

    private void checkForUpdate() {
        // Uses the jid from the intent extra, not the selectedJid field.
        UpdateManager.getInstance().checkForUpdate(getActivity().getIntent().getStringExtra("SelectedJid"));
    }

    /**
     * Maps each UpdateManager event to a showStatusDialog status string. Both in-progress events
     * also set the static updating flag after asking for the progress dialog. An ACM error is
     * shown only when SystemStatusHelper reports the app in the foreground. Both done events share
     * the "done" status, and cancel and idle do nothing.
     */
    private UpdateListener updateCallback = new UpdateListener() {
        @Override
        public void onAcmUpdateAvailable() {
            showStatusDialog("start");
        }

        @Override
        public void onApplianceUpdateAvailable() {
            showStatusDialog("startApp");
        }

        @Override
        public void onAcmUpdating() {
            showStatusDialog("acmDoing");
            updating = true;
        }

        @Override
        public void onApplianceUpdating() {
            showStatusDialog("appDoing");
            updating = true;
        }

        @Override
        public void onAcmUpdateDone() {
            showStatusDialog("done");
        }

        @Override
        public void onAcmUpdateError() {
            if (SystemStatusHelper.getInstance().isForeground()) {
                showStatusDialog("acmError");
            }
        }

        @Override
        public void onApplianceUpdateDone() {
            showStatusDialog("done");
        }

        @Override
        public void onImageError() {
            showStatusDialog("imageError");
        }

        @Override
        public void onWritingError() {
            showStatusDialog("writingError");
        }

        @Override
        public void onUpdateCancelled() {

        }

        @Override
        public void onUpdateIdle() {

        }
    };

    public void showStatusDialog(String status) {
        // Posts the work with runOnUiThread, so callers may be on any thread, but getActivity()
        // must be non-null when this is called. Status strings are compared ignoring case, and any
        // string not matched, "done" included, falls into the last branch and shows the done
        // dialog. Each branch first checks its slot and does nothing if a dialog is already held
        // there. Exceptions inside are caught and dropped.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (status.equalsIgnoreCase("start")) {
                        if (availableDialog == null) {
                            // Apply dismisses the dialog and starts the ACM update; Later
                            // dismisses it and postpones the update.
                            availableDialog = new ConfirmDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    UpdateManager.getInstance().startAcmUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    UpdateManager.getInstance().postponeUpdate();
                                }
                            });
                            availableDialog.show();
                        }
                    } else if (status.equalsIgnoreCase("mandatory")) {
                        if (mandatoryDialog == null) {
                            // Uses the same title and text as the ACM prompt, but with only an
                            // Apply button and no callback.
                            mandatoryDialog = new MessageDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply, null);
                            mandatoryDialog.show();
                        }
                    } else if (status.equalsIgnoreCase("startApp")) {
                        if (availableDialog == null) {
                            // Same flow as "start", but with appliance wording and
                            // startApplianceUpdate on Apply.
                            availableDialog = new ConfirmDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    UpdateManager.getInstance().startApplianceUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    UpdateManager.getInstance().postponeUpdate();
                                }
                            });
                            availableDialog.show();
                        }
                    } else if (status.equalsIgnoreCase("acmError")) {
                        if (alertDialog == null) {
                            // Each error branch closes any progress dialog before showing the
                            // failure, and OK calls resetAfterUpdate, which also dismisses this
                            // alert.
                            dismissProgressDialog();
                            alertDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // An ACM error clears only the stored ACM update status.
                                    resetAfterUpdate(false, true, false, false);
                                }
                            });
                            alertDialog.show();
                        }
                    } else if (status.equalsIgnoreCase("imageError")) {
                        if (alertDialog == null) {
                            dismissProgressDialog();
                            alertDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Image and writing errors clear the appliance update status
                                    // and postpone the update.
                                    resetAfterUpdate(false, false, true, true);
                                }
                            });
                            alertDialog.show();
                        }
                    } else if (status.equalsIgnoreCase("writingError")) {
                        if (alertDialog == null) {
                            dismissProgressDialog();
                            alertDialog = new MessageDialog(getActivity(), R.string.popup_fail, R.string.popup_oven_writing_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    resetAfterUpdate(false, false, true, true);
                                }
                            });
                            alertDialog.show();
                        }
                    } else if (status.equalsIgnoreCase("acmDoing")) {
                        // Progress dialogs have no buttons. They close only through
                        // dismissProgressDialog, which is called by the error and done branches,
                        // onResume and onDestroy.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog2(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_acm_updating_contents));
                            progressDialog.show();
                        }
                    } else if (status.equalsIgnoreCase("appDoing")) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog2(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                            progressDialog.show();
                        }
                    } else {
                        // Reached for "done" and any other unmatched status; OK clears both the
                        // ACM and appliance update statuses but does not postpone.
                        if (alertDialog == null) {
                            dismissProgressDialog();
                            alertDialog = new MessageDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    resetAfterUpdate(false, true, true, false);
                                }
                            });
                            alertDialog.show();
                        }
                    }
                } catch (Exception exception) {
                }
            }
        });
    }

    /**
     * Shared by every error and done dialog. Resets UpdateManager and sets the static updating
     * flag from the first argument, which is false at every call here. Then clears the ACM and
     * appliance update statuses for selectedJid as flagged and optionally postpones. Finally it
     * asks for a fresh roster when connected and closes the alert last.
     */
    private void resetAfterUpdate(final boolean updating_param, boolean deleteAvailables, boolean deleteConfirmations, boolean doUpdateAll) {
        UpdateManager.getInstance().reset();

        updating = updating_param;
        if (deleteAvailables) ApplianceStore.getInstance().setAcmUpdateStatus(selectedJid, "");
        if (deleteConfirmations) ApplianceStore.getInstance().setAppUpdateStatus(selectedJid, "");
        if (doUpdateAll) UpdateManager.getInstance().postponeUpdate();

        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().updateRoster();
        }

        dismissAlertDialog();
    }

    /**
     * Nulling each field after dismiss allows the same status to show a new dialog later, and
     * reopens the checkForUpdateIfIdle check.
     */
    public void dismissAvailableDialogs() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            // Clearing the builder callback after dismiss leaves the builder without the anonymous
            // callback, which refers back to this fragment.
            availableDialog.getBuilder().callback(null);
            availableDialog = null;
        }
        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog.getBuilder().callback(null);
            mandatoryDialog = null;
        }
    }

    public void dismissProgressDialog() {
        // Progress dialogs are built without a callback, so only the dismiss and the slot reset
        // are needed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void dismissAlertDialog() {
        // Called last in resetAfterUpdate and from onDestroy; clearing the slot lets the next
        // error or done status show a new alert.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog.getBuilder().callback(null);
            alertDialog = null;
        }
    }

    /**
     * Hides the on and off parts of both circles while the enter transition runs; the next
     * bindCircle makes one of them visible again. Each lookup is null-checked before use.
     */
    public void hideCircleSections() {
        View layoutOn = upperLayout.findViewById(R.id.circle_section_on);
        if (layoutOn != null) {
            layoutOn.setVisibility(View.GONE);
        }

        View layoutOff = upperLayout.findViewById(R.id.circle_section_off);
        if (layoutOff != null) {
            layoutOff.setVisibility(View.GONE);
        }

        layoutOn = lowerLayout.findViewById(R.id.circle_section_on);
        if (layoutOn != null) {
            layoutOn.setVisibility(View.GONE);
        }

        layoutOff = lowerLayout.findViewById(R.id.circle_section_off);
        if (layoutOff != null) {
            layoutOff.setVisibility(View.GONE);
        }
    }

    /**
     * Set in onCreateView: true on API 21 and above, where the enter-transition listener is added,
     * and false below.
     */
    private boolean transitionsEnabled = false;


}
