/*
 * Drives the main pizza oven screen for one appliance. It reads decoded status for the appliance
 * chosen by the activity's SelectedJid extra and picks an off, preheating or cooking layout from
 * the oven state. It fills in dome and stone temperatures and the cooking timer, and writes
 * oven-off and dome commands through ApplianceStore. An XmppListener, added in onResume and
 * removed in onPause, refreshes the screen and asks UpdateManager for an update check. An
 * UpdateListener turns update callbacks into popups held in four fields, and whether three of
 * those fields are null decides whether another check is requested.
 */
package com.ge.monogram.applianceUI.pizza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.systemUtility.SystemStatusHelper;
import com.ge.commonframework.update.UpdateListener;
import com.ge.commonframework.update.UpdateManager;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.status2.FourStageStatus;
import com.ge.monogram.status2.MenuModeStatus;
import com.ge.monogram.status2.OvenStatus;
import com.ge.monogram.status2.PowerStatus;
import com.ge.monogram.status2.ScheduleSettings;
import com.ge.monogram.status2.ShortStatus;
import com.ge.monogram.status2.TimerStatus;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;
import com.ge.monogram.viewUtility.SpinningCircleView;

import java.util.ArrayList;

/**
 * Every redraw rereads the status it needs through readStatus instead of keeping decoded values in
 * fields, so each refresh method can run on its own after a data message.
 */
public class PizzaOvenMainFragment extends TrackedFragment {

    /**
     * Static, so every instance of this fragment and other classes see the same value; the ACM and
     * appliance updating callbacks set it true, and resetUpdateState sets it to its first
     * argument, which every OK button in this class passes as false.
     */
    public static boolean updating = false;

    /**
     * Container for the preheating and cooking content; the two layout methods show it and
     * updateDisplayText hides it.
     */
    @BindView(R.id.circle_section_on)
    LinearLayout circleSectionOn;
    /**
     * Spins while either on layout is shown and stops whenever updateDisplayText switches to the
     * text circle.
     */
    @BindView(R.id.circle_checking_status)
    SpinningCircleView circleProgress;

    // OFF Layout
    @BindView(R.id.circle_section_display_text)
    TextView circleSectionDisplayText;

    // ON Layout
    @BindView(R.id.circle_menu_selection)
    TextView circleMenuSelection;
    /**
     * Visible only in the preheating layout; showCookingLayout hides it again.
     */
    @BindView(R.id.circle_menu_preheating_word)
    TextView circleMenuPreheating;
    @BindView(R.id.preheating_dome_area)
    RelativeLayout domePreheatingArea;
    @BindView(R.id.cooking_temperature_area)
    RelativeLayout cookingTemperatureArea;

    //Common Area
    @BindView(R.id.preheating_stone_area)
    RelativeLayout stonePreheatingArea;
    @BindView(R.id.cooking_indicate_area)
    RelativeLayout cookingIndicateArea;

    //Dome
    @BindView(R.id.preheating_dome_temp_area)
    LinearLayout preheatingDomeTempArea;
    @BindView(R.id.preheating_dome_temp_unit_area)
    LinearLayout preheatingDomeTempUnitArea;
    /**
     * Both layout methods hide it; only updatePreheatingTemps shows it again, and only when the
     * power status reads isOn true.
     */
    @BindView(R.id.preheating_dome_off_text)
    TextView preheatingDomeOff;
    @BindView(R.id.preheating_dome_actual_temp)
    TextView preheatingDomeActualTemp;
    @BindView(R.id.preheating_dome_actual_temp_unit)
    TextView preheatingDomeActualTempUnit;
    @BindView(R.id.preheating_dome_set_temp)
    TextView preheatingDomeSetTemp;
    @BindView(R.id.preheating_dome_set_temp_unit)
    TextView preheatingDomeSetTempUnit;

    //Stone
    @BindView(R.id.preheating_stone_temp_area)
    LinearLayout preheatingStoneTempArea;
    @BindView(R.id.preheating_stone_temp_unit_area)
    LinearLayout preheatingStoneTempUnitArea;
    @BindView(R.id.preheating_stone_off_text)
    TextView preheatingStoneOff;
    @BindView(R.id.preheating_stone_actual_temp)
    TextView preheatingStoneActualTemp;
    @BindView(R.id.preheating_stone_actual_temp_unit)
    TextView preheatingStoneActualTempUnit;
    @BindView(R.id.preheating_stone_set_temp)
    TextView preheatingStoneSetTemp;
    @BindView(R.id.preheating_stone_set_temp_unit)
    TextView preheatingStoneSetTempUnit;

    //Dome
    @BindView(R.id.cooking_dome_temp_area)
    LinearLayout cookingTempArea;
    @BindView(R.id.cooking_dome_temp_unit_area)
    LinearLayout cookingTempUnitArea;
    @BindView(R.id.cooking_dome_text)
    TextView cookingDomeText;
    @BindView(R.id.cooking_dome_temperature)
    TextView cookingDomeTemperature;
    @BindView(R.id.cooking_dome_temperature_unit)
    TextView cookingDomeTemperatureUnit;
    //Stone
    @BindView(R.id.cooking_stone_temperature)
    TextView cookingStoneTemperature;
    @BindView(R.id.cooking_stone_temperature_unit)
    TextView cookingStoneTemperatureUnit;
    //Indicate
    @BindView(R.id.cooking_time_remaining)
    TextView cookingTimeRemaining;
    @BindView(R.id.cooking_text)
    TextView cookingText;


    /**
     * Its label comes from updateDomeToggleText on every preheating or cooking refresh.
     */
    @BindView(R.id.button_dome_toggle)
    Button buttonDomeToggle;
    @BindView(R.id.button_pizza_oven_toggle)
    Button buttonPizzaOvenToggle;
    @BindView(R.id.pizza_oven_button_area)
    RelativeLayout pizzaOvenButtonArea;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; the null check there
     * covers a view that was never created.
     */
    private Unbinder unbinder = null;
    /**
     * Assigned in onAttach only when the host is a PizzaOvenMainActivity; onResume calls it
     * without a null check.
     */
    private PizzaOvenMainActivity mainActivity;

    //Update Popup
    private ConfirmDialog availablePopup = null;
    /**
     * Also holds the success popup of the done state, so a done message and an error message never
     * coexist, and checkUpdateIfIdle treats either as busy.
     */
    private MessageDialog failPopup = null;
    /**
     * Not part of the test in checkUpdateIfIdle, so an open mandatory popup does not stop further
     * update checks.
     */
    private MessageDialog mandatoryPopup = null;
    /**
     * Non-null while an updating popup is open; each error and done branch closes it before
     * showing its own message.
     */
    private ProgressDialog2 progressPopup = null;

    //Temperature Unit
    private String tempUnit = "00";

    /**
     * Filled from the intent in onCreateView; both listeners drop messages whose jid differs from
     * it, and every status read and command is keyed by it.
     */
    private String applianceJid = "";
    /**
     * Receives XMPP traffic only between onResume and onPause, because it is added and removed
     * there.
     */
    private XmppListener xmppListener = new XmppListener() {

        //Detect OTA update 1
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> roster) {
            // Each roster entry that matches this appliance calls checkUpdateIfIdle once; entries
            // for other appliances are skipped.
            for (XmppRosterResponse rosterResponse : roster) {
                if (rosterResponse.getJid().equals(applianceJid)) {
                    checkUpdateIfIdle();
                }
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            if (xmppDataResponse.getJid().equals(applianceJid)) {
                // Only cache replies, recognised by "cache" in the uri, and publish messages, in
                // any letter case, update the screen; other data for this jid is ignored.
                if (xmppDataResponse.getUri().contains("cache") || xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
                    //Refresh temp unit label.
                    String newTempUnit = StatusDecoder.readFlag(applianceJid);
                    // The six unit labels are rewritten only when the flag changed, e.g. from "00"
                    // to another value they switch from Fahrenheit to Celsius; the numbers
                    // themselves are redrawn by refreshOvenState right after, using the new unit.
                    if (!newTempUnit.equals(tempUnit)) {
                        tempUnit = newTempUnit;
                        updateTempUnitLabels();
                    }
                    refreshOvenState();

                    //Detect OTA update 2
                    checkUpdateIfIdle();
                }
            }
        }
    };

    //Detect OTA update 3
    private void checkUpdateIfIdle() {
        // A check is requested only while the available, fail/done and progress popups are all
        // closed, so an update already being offered, reported or run is not asked for again while
        // its popup is showing.
        if (availablePopup == null && failPopup == null && progressPopup == null) {
            requestUpdateCheck();
        }
    }

    private void requestUpdateCheck() {
        // Reads the same SelectedJid extra that onCreateView stored in applianceJid, so both name
        // the same appliance.
        UpdateManager.getInstance().checkForUpdate(this.getActivity().getIntent().getStringExtra("SelectedJid"));
    }

    //Detect OTA update 4
    private UpdateListener updateListener = new UpdateListener() {

        // Each callback maps to one state string for showStatePopup; "start" offers the ACM update
        // and "startApp" the appliance update.
        @Override
        public void onAcmUpdateAvailable() {
            showStatePopup("start");
        }

        @Override
        public void onApplianceUpdateAvailable() {
            showStatePopup("startApp");
        }

        @Override
        public void onAcmUpdateError() {
            // The ACM error popup is shown only while SystemStatusHelper reports the app in the
            // foreground; otherwise this callback does nothing.
            if(SystemStatusHelper.getInstance().isForeground()){
                showStatePopup("acmError");
            }
        }

        @Override
        public void onAcmUpdating() {
            // The flag is set even when showStatePopup opens nothing because a progress popup is
            // already there.
            showStatePopup("acmDoing");
            updating = true;
        }

        @Override
        public void onApplianceUpdating() {
            showStatePopup("appDoing");
            updating = true;
        }

        @Override
        public void onAcmUpdateDone() {
            // Both done callbacks pass "done", which has no branch of its own in showStatePopup
            // and is handled by its final else.
            showStatePopup("done");
        }

        @Override
        public void onImageError() {
            showStatePopup("imageError");
        }

        @Override
        public void onWritingError() {
            showStatePopup("writingError");
        }

        @Override
        public void onApplianceUpdateDone() {
            showStatePopup("done");
        }

        // The two no-image callbacks open no popup and change no field.
        @Override
        public void onNoAppImage() {
        }

        @Override
        public void onNoAcmImage() {
        }
    };

    // Detect OTA update 5
    public void showStatePopup(final String state) {

        //on UI thread
        getActivity().runOnUiThread(new Runnable() {
            // The dialogs are created and shown on the UI thread whatever thread the caller is on,
            // since the runnable is posted through runOnUiThread.
            @Override
            public void run() {
                //In case fragment is already destroyed.
                try {
                    // Every branch first checks its field, so repeated callbacks with the same
                    // state show one dialog; the field stays set until a dismiss method clears it.
                    // Any state string not matched here, including "done", reaches the final else.
                    if (state.equalsIgnoreCase("start")) {
                        // show new update is available popup to user
                        if (availablePopup == null) {
                            // Apply and Later both close the choice popups first, which nulls
                            // availablePopup so later checks are no longer blocked; Apply then
                            // starts the ACM update and Later postpones it.
                            availablePopup = new ConfirmDialog(getActivity(),
                                    R.string.popup_available,
                                    R.string.popup_available_contents,
                                    R.string.popup_button_apply,
                                    R.string.popup_button_later,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dismissPopups();
                                            UpdateManager.getInstance().startAcmUpdate();
                                        }
                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dismissPopups();
                                            UpdateManager.getInstance().postponeUpdate();
                                        }
                                    });
                            availablePopup.show();
                        }
                    } else if (state.equalsIgnoreCase("mandatory")) {
                        if (mandatoryPopup == null) {
                            // Its only button gets a null callback, so pressing it runs no code of
                            // this class; the field stays set until dismissPopups clears it.
                            mandatoryPopup = new MessageDialog(getActivity(),
                                    R.string.popup_available,
                                    R.string.popup_available_contents,
                                    R.string.popup_button_apply,
                                    null);

                            mandatoryPopup.show();
                        }
                    } else if (state.equalsIgnoreCase("startApp")) {
                        if (availablePopup == null) {
                            // Same flow as the "start" branch, but Apply starts the appliance
                            // update instead of the ACM update.
                            availablePopup = new ConfirmDialog(getActivity(),
                                    R.string.popup_available,
                                    R.string.popup_available_appliance_contents,
                                    R.string.popup_button_apply,
                                    R.string.popup_button_later,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dismissPopups();
                                            UpdateManager.getInstance().startApplianceUpdate();
                                        }
                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dismissPopups();
                                            UpdateManager.getInstance().postponeUpdate();
                                        }
                                    });
                            availablePopup.show();
                        }
                    } else if (state.equalsIgnoreCase("acmError")) {
                        if (failPopup == null) {
                            // The progress popup is closed first, so after this error is
                            // acknowledged progressPopup no longer blocks checkUpdateIfIdle.
                            dismissProgressPopup();
                            failPopup = new MessageDialog(getActivity(),
                                    R.string.popup_fail,
                                    R.string.popup_acm_error_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    // OK on an ACM error clears only the stored ACM
                                                    // update status and does not postpone.
                                                    resetUpdateState(false,true,false,false);
                                                }
                                            });

                            failPopup.show();
                        }
                    } else if (state.equalsIgnoreCase("imageError")) {
                        if (failPopup == null) {
                            dismissProgressPopup();
                            failPopup = new MessageDialog(getActivity(),
                                    R.string.popup_fail,
                                    R.string.popup_fail_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    // OK on an image error clears the stored appliance
                                                    // update status and also postpones the update.
                                                    resetUpdateState(false,false,true,true);
                                                }
                                            });

                            failPopup.show();
                        }
                    } else if (state.equalsIgnoreCase("writingError")) {
                        if (failPopup == null) {
                            dismissProgressPopup();
                            failPopup = new MessageDialog(getActivity(),
                                    R.string.popup_fail,
                                    R.string.popup_oven_writing_fail_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    // Same reset as the image error: appliance status
                                                    // cleared and update postponed.
                                                    resetUpdateState(false,false,true,true);
                                                }
                                            });

                            failPopup.show();
                        }
                    } else if (state.equalsIgnoreCase("acmDoing")) {
                        //progress popup
                        if (progressPopup == null) {
                            // The progress popup has no buttons set up here; it is closed by a
                            // later error or done state, by onResume or by onDestroyView.
                            progressPopup = new ProgressDialog2(getActivity(),
                                    getActivity().getString(R.string.popup_updating),
                                    getActivity().getString(R.string.popup_acm_updating_contents));
                            progressPopup.show();
                        }
                    } else if (state.equalsIgnoreCase("appDoing")) {
                        //progress popup
                        if (progressPopup == null) {
                            progressPopup = new ProgressDialog2(getActivity(),
                                    getActivity().getString(R.string.popup_updating),
                                    getActivity().getString(R.string.popup_app_updating_contents));
                            progressPopup.show();
                        }
                    } else {
                        if (failPopup == null) {
                            // The done popup reuses failPopup; its OK clears both the ACM and the
                            // appliance update status for this jid without postponing.
                            dismissProgressPopup();
                            failPopup = new MessageDialog(getActivity(),
                                    R.string.popup_done,
                                    R.string.popup_done_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    resetUpdateState(false,true,true,false);
                                                }
                                            });
                            failPopup.show();
                        }
                    }
                } catch(Exception ex){
                }
            }
        });
    }

    /**
     * Resets UpdateManager, sets the static flag, optionally writes an empty ACM or appliance
     * update status for this jid and postpones, then requests a roster only when XMPP is
     * connected. If that roster reaches xmppListener, onRosterUpdated can start a fresh check once
     * no popup is open. Example: the done OK passes (false, true, true, false), so both statuses
     * are cleared and postponeUpdate is skipped.
     */
    private void resetUpdateState(boolean newUpdating, boolean acmAck, boolean appAck, boolean updateRoster) {
        UpdateManager.getInstance().reset();
        updating = newUpdating;

        if (acmAck)
            ApplianceStore.getInstance().setAcmUpdateStatus(applianceJid,"");
        if (appAck)
            ApplianceStore.getInstance().setAppUpdateStatus(applianceJid,"");

        if (updateRoster)
            UpdateManager.getInstance().postponeUpdate();

        if (XmppManager.getInstance().isConnected())
            XmppManager.getInstance().updateRoster();

        // The fail popup is closed last, after the state it reported has been cleared.
        dismissFailPopup();
    }

    /**
     * Leaves progressPopup open, since dismissProgressPopup handles it separately, and unlike
     * dismissFailPopup keeps the fail popup's button callback in place.
     */
    public void dismissPopups() {
        if (availablePopup != null) {
            availablePopup.dismiss();
            availablePopup = null;
        }
        if (mandatoryPopup != null) {
            mandatoryPopup.dismiss();
            mandatoryPopup = null;
        }
        if (failPopup != null) {
            failPopup.dismiss();
            failPopup = null;
        }
    }

    public void dismissProgressPopup() {
        if (progressPopup != null) {
            progressPopup.dismiss();
            progressPopup = null;
        }
    }

    public void dismissFailPopup() {
        if (failPopup != null) {
            failPopup.dismiss();
            // Setting the builder's button callback to null after dismissing leaves the dialog
            // object with no link to this fragment's reset code.
            failPopup.getBuilder().callback((MaterialDialog.ButtonCallback)null);
            failPopup = null;
        }
    }

    @Override
    public void onDestroyView() {

        // Stops the spinner and closes the dialogs before unbinding, while the bound views still
        // exist; UpdateManager is reset here just as in resetUpdateState.
        circleProgress.stopSpinning();

        dismissPopups();
        dismissFailPopup();
        dismissProgressPopup();
        UpdateManager.getInstance().reset();

        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on onAttach having set mainActivity, and casts the host to ApplianceMainActivity,
        // so the host must be both types.
        mainActivity.showHamburgerNavigation();
        ApplianceMainActivity activity = (ApplianceMainActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
        // The XMPP listener is added on every resume and removed in onPause; the update listener
        // is set here and onPause does not remove it.
        XmppManager.getInstance().addListener(xmppListener);
        UpdateManager.getInstance().setListener(updateListener);
        // A progress popup left over from before the pause is closed. If an update is still
        // running, onAcmUpdating or onApplianceUpdating opens it again.
        dismissProgressPopup();

        // The cache is requested only when connected, and refreshOvenState draws at once from the
        // status already held for this jid without waiting for the reply.
        if (XmppManager.getInstance().isConnected())
            XmppManager.getInstance().requestCache(applianceJid);
        refreshOvenState();

    }

    @Override
    public void onPause() {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    /**
     * Dispatches on the oven state (0x5a09): 0 and 5 show the text circle, 1 and 2 the preheating
     * layout, 3 and 4 the cooking layout, and any other value a dash. Example: state 2 with isOn
     * false shows the preheating layout with dome temperatures visible and the button offering to
     * turn the dome off.
     */
    public void refreshOvenState() {
        OvenStatus ovenStatus = (OvenStatus) readStatus("0x5a09");
        PowerStatus powerStatus = (PowerStatus) readStatus("0x5a0a");
        switch (ovenStatus.state) {
            case 0: //Off state
            case 5: //Cool down
                updateMenuSelection(false);
                updateDisplayText(ovenStatus.state);
                break;
            case 1: // Pre-heating
            case 2:
                updateMenuSelection(true);
                // The layout must come before the temperatures, because showPreheatingLayout hides
                // preheatingDomeOff and updatePreheatingTemps may show it again.
                showPreheatingLayout();
                updateDomeToggleText(powerStatus.isOn);
                updatePreheatingTemps(powerStatus.isOn);
                break;
            case 3: //Cooking
            case 4:
                updateMenuSelection(false);
                // Same ordering as preheating: the cooking layout is set before updateCookingTemps
                // fills in colours, temperatures and the timer.
                showCookingLayout();
                updateDomeToggleText(powerStatus.isOn);
                updateCookingTemps(powerStatus.isOn);
                break;
            default:
                //Unknown
                updateDisplayText(-1);
                break;
        }
    }

    /**
     * Reads the menu mode (0x5a0f); preheating shows its label as is, other states frame it with
     * dashes, e.g. a label "Pan" becomes "- Pan -".
     */
    private void updateMenuSelection(boolean showPreheating) {
        MenuModeStatus menuModeStatus = (MenuModeStatus) readStatus("0x5a0f");
        if (showPreheating) {
            circleMenuSelection.setText(menuModeStatus.label);
        } else {
            circleMenuSelection.setText("- " + menuModeStatus.label + " -");
        }
    }

    private void updateDomeToggleText(boolean power) {
        // isOn true shows the turn-on text and false the turn-off text, matching the value
        // onClickDomeToggleButton writes for the same reading.
        buttonDomeToggle.setText(power ? getString(R.string.fragment_oven_main_turnon) : getString(R.string.fragment_oven_main_turnoff));
    }

    @OnClick(R.id.button_pizza_oven_toggle)
    public void onClickOvenToggleButton() {
        // Writes "00" to the oven state only while isDone is false; otherwise the tap does nothing
        // and shows no toast. The click does not redraw; the layout follows once refreshOvenState
        // runs with new status.
        OvenStatus ovenStatus = (OvenStatus) readStatus("0x5a09");
        if (!ovenStatus.isDone) {
            ApplianceStore.getInstance().setValue(applianceJid, "0x5a09", "00");
            Toast.makeText(getContext(), getString(R.string.pizza_oven_turning_oven_off), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.button_dome_toggle)
    public void onClickDomeToggleButton() {
        // Writes the value the current reading points to: isOn true sends "01", false sends "00",
        // each with its own toast.
        PowerStatus powerStatus = (PowerStatus) readStatus("0x5a0a");
        if (powerStatus.isOn) {
            ApplianceStore.getInstance().setValue(applianceJid, "0x5a0a", "01");
            Toast.makeText(getContext(), getString(R.string.pizza_oven_turning_dome_on), Toast.LENGTH_SHORT).show();
        } else {
            ApplianceStore.getInstance().setValue(applianceJid, "0x5a0a", "00");
            Toast.makeText(getContext(), getString(R.string.pizza_oven_turning_dome_off), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.circle_section_display_text)
    public void onClickCircleOffSectionDisplay() {
        // Only states 0 and 5 react: 0 opens mode selection and 5 opens the setting screen; any
        // other state ignores the tap.
        OvenStatus ovenStatus = (OvenStatus) readStatus("0x5a09");
        if (ovenStatus.state == 0) {
            PizzaOvenModeSelectFragment pizzaOvenModeSelectFragment = new PizzaOvenModeSelectFragment();
            getFragmentManager().beginTransaction().replace(R.id.content_frame, pizzaOvenModeSelectFragment).addToBackStack(null).commit();
        } else if (ovenStatus.state == 5) {
            //Cool down
            showSection();
        }
    }

    private void showSection() {
        PizzaOvenModeSettingFragent pizzaOvenModeSettingFragent = new PizzaOvenModeSettingFragent();
        // The bundle key is the text of the pizza_oven_menu string, not its resource id, and the
        // value is -1; the replace is added to the back stack so Back returns to this screen.
        Bundle b = new Bundle(1); // initial capacity of one mapping
        b.putInt(getString(R.string.pizza_oven_menu), -1);
        pizzaOvenModeSettingFragent.setArguments(b);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, pizzaOvenModeSettingFragent).addToBackStack(null).commit();
    }

    @OnClick(R.id.circle_menu_selection)
    public void onClickCircleWorkingSectionDisplay() {
        // Opens the same setting screen with -1 that a tap during cool down opens.
        showSection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // applianceJid is set first, because the title, the unit flag and every later status read
        // and command depend on it.
        applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
        getActivity().setTitle(ApplianceStore.getInstance().getNickname(applianceJid));

        View view = inflater.inflate(R.layout.fragment_pizza_oven_main, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The unit labels are written once here; later changes arrive through onReceivedData.
        tempUnit = StatusDecoder.readFlag(applianceJid);
        updateTempUnitLabels();
        return view;
    }

    /**
     * Switches to the text circle: 0 shows off, 4 the stone text, 5 cool down, any other value a
     * dash. For cool down each space becomes a line break, so a text such as "Cool down" takes two
     * lines.
     */
    private void updateDisplayText(int ovenState) {
        if (ovenState == 0) { //Off state
            circleSectionDisplayText.setText(getString(R.string.oven_main_off));
        } else if (ovenState == 4) {
            circleSectionDisplayText.setText(getString(R.string.oven_stone_hole));
        } else if (ovenState == 5) { //Cool down
            circleSectionDisplayText.setText(getString(R.string.oven_cooldown).replace(" ", "\n"));
        } else { //Unknown
            circleSectionDisplayText.setText(getString(R.string.dash));
        }
        // Whatever the text, the spinner stops and the on-section and buttons are hidden.
        circleProgress.stopSpinning();
        circleSectionDisplayText.setVisibility(View.VISIBLE);
        circleSectionOn.setVisibility(View.GONE);
        pizzaOvenButtonArea.setVisibility(View.GONE);
    }

    private void showPreheatingLayout() {
        // Shows the dome and stone preheating areas and hides the cooking areas; both off labels
        // start hidden and updatePreheatingTemps decides the dome one.
        circleProgress.startSpinning();
        pizzaOvenButtonArea.setVisibility(View.VISIBLE);
        circleSectionDisplayText.setVisibility(View.GONE);
        circleSectionOn.setVisibility(View.VISIBLE);
        circleMenuPreheating.setVisibility(View.VISIBLE);//Preheat
        domePreheatingArea.setVisibility(View.VISIBLE);
        cookingTemperatureArea.setVisibility(View.GONE);
        stonePreheatingArea.setVisibility(View.VISIBLE);
        cookingIndicateArea.setVisibility(View.GONE);
        preheatingStoneOff.setVisibility(View.GONE);
        preheatingDomeOff.setVisibility(View.GONE);
    }

    private void showCookingLayout() {
        // Mirror of showPreheatingLayout: the cooking temperature and indicator areas are shown,
        // the preheat word and preheating areas hidden.
        circleProgress.startSpinning();
        pizzaOvenButtonArea.setVisibility(View.VISIBLE);
        circleSectionDisplayText.setVisibility(View.GONE);
        circleSectionOn.setVisibility(View.VISIBLE);
        circleMenuPreheating.setVisibility(View.GONE);//Preheat
        domePreheatingArea.setVisibility(View.GONE);
        cookingTemperatureArea.setVisibility(View.VISIBLE);
        stonePreheatingArea.setVisibility(View.GONE);
        cookingIndicateArea.setVisibility(View.VISIBLE);
        preheatingStoneOff.setVisibility(View.GONE);
        preheatingDomeOff.setVisibility(View.GONE);
    }

    /**
     * Dome set and actual values come from settings.startHour and fourStageStatus.stageOne, stone
     * values from settings.endHour and stageThree, each passed through convertTemperature. With
     * isOn true only the dome off label shows; INVISIBLE rather than GONE keeps the hidden dome
     * areas' space so the layout does not shift.
     */
    private void updatePreheatingTemps(boolean isDomeOn) {
        ScheduleSettings settings = (ScheduleSettings) readStatus("0x5a00");
        FourStageStatus fourStageStatus = (FourStageStatus) readStatus("0x5a06");
        if (isDomeOn) {
            preheatingDomeTempArea.setVisibility(View.INVISIBLE);
            preheatingDomeTempUnitArea.setVisibility(View.INVISIBLE);
            preheatingDomeOff.setVisibility(View.VISIBLE);
        } else {
            preheatingDomeTempArea.setVisibility(View.VISIBLE);
            preheatingDomeTempUnitArea.setVisibility(View.VISIBLE);
            preheatingDomeOff.setVisibility(View.INVISIBLE);
            preheatingDomeSetTemp.setText(String.valueOf(convertTemperature(settings.startHour)));
            preheatingDomeActualTemp.setText(String.valueOf(convertTemperature(fourStageStatus.stageOne)));
        }
        // The stone values are written in both branches, whatever the dome reading.
        preheatingStoneSetTemp.setText(String.valueOf(convertTemperature(settings.endHour)));
        preheatingStoneActualTemp.setText(String.valueOf(convertTemperature(fourStageStatus.stageThree)));
    }

    /**
     * The dome text and values turn textGrey when isOn is true and white_pressed otherwise; both
     * temperatures are written either way, then the timer line is updated.
     */
    private void updateCookingTemps(boolean isDomeOn) {
        ScheduleSettings settings = (ScheduleSettings) readStatus("0x5a00");
        if (isDomeOn) {
            cookingDomeText.setTextColor(getResources().getColor(R.color.textGrey));
            cookingDomeTemperature.setTextColor(getResources().getColor(R.color.textGrey));
            cookingDomeTemperatureUnit.setTextColor(getResources().getColor(R.color.textGrey));
        } else {
            cookingDomeText.setTextColor(getResources().getColor(R.color.white_pressed));
            cookingDomeTemperature.setTextColor(getResources().getColor(R.color.white_pressed));
            cookingDomeTemperatureUnit.setTextColor(getResources().getColor(R.color.white_pressed));
        }
        cookingDomeTemperature.setText(String.valueOf(convertTemperature(settings.startHour)));
        cookingStoneTemperature.setText(String.valueOf(convertTemperature(settings.endHour)));
        updateCookingTime(isDomeOn);
    }

    private void updateCookingTime(boolean isDomeOn) {
        OvenStatus ovenStatus = (OvenStatus) readStatus("0x5a09");
        // With isOn true or oven state 4 the remaining time is hidden and the stone text shown
        // instead of any timer value.
        if (isDomeOn|| ovenStatus.state == 4) {
            cookingTimeRemaining.setVisibility(View.GONE);
            cookingText.setText(getString(R.string.oven_stone_hole));
        } else {
            TimerStatus timerStatus = (TimerStatus) readStatus("0x5a0e");
            if (timerStatus.state == 0) {//off
                cookingTimeRemaining.setVisibility(View.GONE);
                cookingText.setText("");
            } else if (timerStatus.state == 2) {
                cookingTimeRemaining.setVisibility(View.VISIBLE);
                cookingText.setText(getString(R.string.pizza_oven_cooking_remaining));

                cookingTimeRemaining.setText(formatDuration(0));
            } else {//countdown
                // Any timer state other than 0 and 2 is treated as counting down, and its seconds
                // come from the short status at 0x5a0c.
                ShortStatus timerSetStatus = (ShortStatus) readStatus("0x5a0c");
                cookingText.setText(getString(R.string.pizza_oven_cooking_remaining));
                cookingTimeRemaining.setVisibility(View.VISIBLE);
                cookingTimeRemaining.setText(formatDuration(timerSetStatus.value));
            }
        }
    }

    /**
     * Hours appear only when non-zero; minutes and seconds always appear. Example: 3725 s gives 62
     * min and 5 s left over, so 1 hr and 2 min: "1hr 2min 5sec". 60 s gives "1min 0sec", and zero
     * or a negative value gives "0min 0sec".
     */
    private String formatDuration(int durationInSec) {
        String milestoneDuration = "";
        if (durationInSec > 0) {
            int durationInMin = durationInSec / 60;
            int durationInHr = durationInMin / 60;
            int durationInSecRemain = durationInSec % 60;
            int durationInMinRemain = durationInMin % 60;
            if (durationInHr > 0)
                milestoneDuration += durationInHr + "hr" + " ";
            if (durationInMinRemain > 0)
                milestoneDuration += durationInMinRemain + "min" + " ";
            else milestoneDuration += "0min" + " ";
            if (durationInSecRemain > 0)
                milestoneDuration += durationInSecRemain + "sec";
            else milestoneDuration += "0sec";
        } else milestoneDuration = "0min 0sec";
        return milestoneDuration;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves mainActivity null.
        if (context instanceof PizzaOvenMainActivity) {
            mainActivity = (PizzaOvenMainActivity) context;
        }
    }

    /**
     * Each caller casts the result to the subtype it expects for that uri, so a uri that decodes
     * to another type throws ClassCastException at the cast.
     */
    private StatusDecoder readStatus(String uri) {
        return StatusDecoder.parse(applianceJid, uri);
    }

    private String getTempUnitLabel() {
        // "00" selects the Fahrenheit label and any other value the Celsius one; tempUnit starts
        // as "00" until onCreateView reads the flag.
        return getString(tempUnit.equals("00") ? R.string.farehenheit_unit : R.string.celciues_unit);
    }

    private void updateTempUnitLabels() {
        preheatingStoneActualTempUnit.setText(getTempUnitLabel());
        preheatingStoneSetTempUnit.setText(getTempUnitLabel());
        preheatingDomeActualTempUnit.setText(getTempUnitLabel());
        preheatingDomeSetTempUnit.setText(getTempUnitLabel());
        cookingDomeTemperatureUnit.setText(getTempUnitLabel());
        cookingStoneTemperatureUnit.setText(getTempUnitLabel());
    }

    private int convertTemperature(int fTemp) {
        // Passes the current unit flag with the raw value to StringCodec.toDisplayTemperature, so
        // every displayed temperature follows the latest flag read.
        return StringCodec.toDisplayTemperature(tempUnit, fTemp);
    }
}
