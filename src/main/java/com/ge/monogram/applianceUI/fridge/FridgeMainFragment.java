/*
 * Shows the main status screen for one fridge, chosen by the "SelectedJid" intent extra, and opens
 * detail screens when a status row is tapped. refreshStatus reads the compartment type first. It
 * then decodes each cluster value from ApplianceStore through StatusDecoder and shows or hides
 * rows and temperature views to match that type. onResume attaches the activity's schedule
 * presenter, which fills in the nighttime snack row. It also registers the XMPP and update
 * listeners, asks for a fresh cache and redraws. XMPP events for this jid redraw the screen and
 * check for updates while no dialog is open; update callbacks open the matching confirm, progress
 * or result dialog. onPause detaches the presenter and the XMPP listener again.
 */
package com.ge.monogram.applianceUI.fridge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleListData;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.commonframework.systemUtility.SystemStatusHelper;
import com.ge.commonframework.update.UpdateListener;
import com.ge.commonframework.update.UpdateManager;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.schedule.ScheduleContract;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.base.StatusDecoder;
import com.ge.monogram.compartment.CompartmentInfo;
import com.ge.monogram.compartment.CompartmentState;
import com.ge.monogram.compartment.CompartmentTextInfo;
import com.ge.monogram.compartment.CompartmentType;
import com.ge.monogram.compartment.DoorState;
import com.ge.monogram.compartment.IntPair;
import com.ge.monogram.compartment.LabelPair;
import com.ge.monogram.compartment.RegularCompartmentInfo;
import com.ge.monogram.viewUtility.SpinningCircleView;
import com.ge.monogram.viewUtility.ProgressDialog2;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ConfirmDialog;

import java.util.ArrayList;

/**
 * Implements ScheduleView so the presenter taken from the host activity can report loaded
 * schedules back through onSchedulesLoaded.
 */
public class FridgeMainFragment extends TrackedFragment implements ScheduleContract.ScheduleView {
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroy; the bound view fields
     * below are usable only between those two points.
     */
    private Unbinder unbinder = null;


    @BindView(R.id.status_door)
    TextView statusDoor;
    @BindView(R.id.header_door)
    TextView headerDoor;

    @BindView(R.id.header_water_filter)
    TextView headerWaterFilter;
    @BindView(R.id.status_water_filter)
    TextView statusWaterFilter;

    /**
     * These two views belong to the circle layout and are written only for "regular_compartment";
     * the single-compartment layouts use the status_*_temperature views below.
     */
    @BindView(R.id.status_tempFreezer)
    TextView statusTempFreezer;
    @BindView(R.id.status_tempRefrigerator)
    TextView statusTempRefrigerator;

    @BindView(R.id.header_freezer)
    TextView headerFreezer;
    @BindView(R.id.status_freezer_temperature)
    TextView statusFreezerTemperature;
    @BindView(R.id.status_fresh_temperature)
    TextView statusFreshTemperature;
    @BindView(R.id.status_ice_maker)
    TextView statusIceMaker;

    @BindView(R.id.header_air_filter)
    TextView headerAirFilter;
    @BindView(R.id.status_air_filter)
    TextView statusAirFilter;
    @BindView(R.id.layoutAirFilter)
    RelativeLayout layoutAirFilter;
    /**
     * Exactly one of layoutCircle and the two single-compartment layouts is made visible, picked
     * in updateCompartmentLayout from compartmentType.
     */
    @BindView(R.id.layoutCircle)
    LinearLayout layoutCircle;

    @BindView(R.id.layoutSingleFreshCompartment)
    LinearLayout layOutSingleFreshCompartment;
    @BindView(R.id.layoutSingleFreezerCompartment)
    LinearLayout layOutSingleFreezerCompartment;

    @BindView(R.id.splitLineAirFilter)
    ImageView splitLineAirFilter;
    @BindView(R.id.splitLineWaterFilter)
    ImageView splitLineWaterFilter;
    @BindView(R.id.splitLineIceMaker)
    ImageView splitLineIceMaker;
    @BindView(R.id.layoutIceMaker)
    RelativeLayout layoutIceMaker;
    @BindView(R.id.layoutWaterFilter)
    RelativeLayout layoutWaterFilter;

    @BindView(R.id.header_ice_maker)
    TextView headerIceMaker;

    /**
     * Put into its idle ring once in onCreateView; nothing else in this class changes it.
     */
    @BindView(R.id.spinning_circle)
    SpinningCircleView spinningCircleView;

    @BindView(R.id.status_nighttime_maker)
    TextView statusNighttimeMaker;
    @BindView(R.id.header_nighttime_snack_mode)
    TextView headernighttimesnackmode;
    @BindView(R.id.layoutNighttimeSnack)
    LinearLayout layoutNighttimeSnack;
    /**
     * Labelled with the fresh food string on every refreshStatus, whatever the compartment type.
     */
    @BindView(R.id.spinnerText)
    TextView circleMode;


    /**
     * A non-null dialog field means that dialog is showing. showUpdatePopup creates a dialog only
     * while its field is null, the dismiss methods set it back to null, and refreshIfIdle skips
     * update checks while any of the confirm, error or progress fields is set.
     */
    private ConfirmDialog confirmDialog = null;
    private MessageDialog errorDialog = null;
    private MessageDialog mandatoryDialog = null;
    private ProgressDialog2 progressDialog = null;
    /**
     * Holds one of "fresh_compartment", "freezer_compartment" or "regular_compartment". It stays
     * at the regular default until refreshStatus decodes cluster 0x101d.
     */
    private String compartmentType = "regular_compartment";
    /**
     * Filled from the intent in onCreateView. The XMPP listener uses it to filter events, and
     * finishUpdate uses it to clear the stored update status.
     */
    private String selectedJid = "";
    private ScheduleContract.SchedulePresenter presenter;

    /**
     * Static, so every instance shares it. The updating callbacks set it to true, and finishUpdate
     * sets it to its enableUpdating argument, which is false in every call in this class.
     */
    public static boolean updating = false;


    /**
     * Ignores all traffic that is not for selectedJid. It is registered in onResume and removed in
     * onPause, so it only fires while the fragment is resumed.
     */
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosters) {
            // refreshIfIdle runs once for each roster entry whose jid matches, so duplicate
            // entries for the same jid trigger several update checks.
            for (XmppRosterResponse roster : rosters) {
                if (roster.getJid().equals(selectedJid))
                    refreshIfIdle();
            }
        }

        @Override
        public void onReceivedData(XmppDataResponse xmppResponse) {
            // Reacts when the URI contains "cache" or the method is "publish", compared
            // case-insensitively. A publish redraws the status and checks for updates. A cache
            // response also reloads the nighttime snack row.
            if (xmppResponse.getJid().equals(selectedJid))
                if (xmppResponse.getUri().contains("cache") || xmppResponse.getMethod().toLowerCase().equals("publish")) {
                    refreshStatus();
                    refreshIfIdle();

                    if (xmppResponse.getUri().contains("cache"))
                        updateNighttimeSnack(selectedJid);
                }
        }
    };

    /**
     * Turns each UpdateManager callback into a state string for showUpdatePopup. Both "done"
     * callbacks fall into that method's final else branch, and this listener never produces
     * "mandatory".
     */
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onAcmUpdateAvailable() {
            showUpdatePopup("start");
        }

        @Override
        public void onApplianceUpdateAvailable() {
            showUpdatePopup("startApp");
        }

        @Override
        public void onAcmUpdating() {
            showUpdatePopup("acmDoing");
            // Marked only after the progress popup is posted; the flag is cleared again by
            // finishUpdate.
            updating = true;
        }

        @Override
        public void onApplianceUpdating() {
            showUpdatePopup("appDoing");
            updating = true;
        }

        @Override
        public void onAcmUpdateDone() {
            showUpdatePopup("done");
        }

        @Override
        public void onAcmUpdateError() {
            // The ACM error dialog is shown only while SystemStatusHelper reports the app in the
            // foreground; otherwise the callback has no visible effect.
            if (SystemStatusHelper.getInstance().isForeground())
                showUpdatePopup("acmError");
        }

        @Override
        public void onApplianceUpdateDone() {
            showUpdatePopup("done");
        }

        @Override
        public void onImageError() {
            showUpdatePopup("imageError");
        }

        @Override
        public void onWritingError() {
            showUpdatePopup("writingError");
        }

        // No-update and cancelled results leave any open dialogs and the updating flag as they
        // are.
        @Override
        public void onNoUpdate() {

        }

        @Override
        public void onUpdateCancelled() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        // The title is the nickname that ApplianceStore holds for this jid when the view is
        // created.
        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        getActivity().setTitle(ApplianceStore.getInstance().getNickname(selectedJid));

        View view = inflater.inflate(R.layout.fragment_fridge_main, container, false);
        // Must run before any @BindView field is used; binding sets them from this inflated
        // layout.
        unbinder = ButterKnife.bind(this, view);

        spinningCircleView.showIdleRing();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The presenter is attached only when the host activity provides one. Otherwise presenter
        // stays null, no schedules are loaded, and the nighttime snack text is not set here.
        if (getActivity() instanceof ScheduleContract.SchedulePresenterProvider) {
            ScheduleContract.SchedulePresenterProvider provider = (ScheduleContract.SchedulePresenterProvider) getActivity();
            presenter = provider.getPresenter();
            presenter.attachView(this);

            // Called after attachView so that any loadSchedules call has a view to report to.
            updateNighttimeSnack(selectedJid);
        }

        // This local shadows the field and is read from the intent again; both values come from
        // the same extra.
        String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // The host activity must be an ApplianceMainActivity, because the cast and the drawer and
        // toolbar calls depend on it.
        ApplianceMainActivity activity = ((ApplianceMainActivity) getActivity());
        activity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        activity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);

        // Registered here and removed in onPause().
        XmppManager.getInstance().addListener(xmppListener);
        // Unlike the XMPP listener, this one is not removed in onPause; onDestroy calls
        // UpdateManager.reset instead.
        UpdateManager.getInstance().setListener(updateListener);
        // Closes any progress dialog that is still on screen when the fragment resumes.
        dismissProgress();
        // A cache request is sent only while connected. refreshStatus below draws from whatever
        // ApplianceStore already holds and does not wait for this request.
        if (XmppManager.getInstance().isConnected())
            XmppManager.getInstance().requestCache(selectedJid);

        refreshStatus();
    }


    //region update contents of the main screen
    private void updateCompartmentLayout() {
        // A name outside the three cases matches no branch and leaves every layout's visibility as
        // it was.
        switch (compartmentType) {
            case "fresh_compartment":
                layoutCircle.setVisibility(View.GONE);
                layOutSingleFreshCompartment.setVisibility(View.VISIBLE);
                layOutSingleFreezerCompartment.setVisibility(View.GONE);
                break;
            case "freezer_compartment":
                layoutCircle.setVisibility(View.GONE);
                layOutSingleFreshCompartment.setVisibility(View.GONE);
                layOutSingleFreezerCompartment.setVisibility(View.VISIBLE);
                break;
            case "regular_compartment":
                layoutCircle.setVisibility(View.VISIBLE);
                layOutSingleFreshCompartment.setVisibility(View.GONE);
                layOutSingleFreezerCompartment.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns true only when the water filter row ends up visible. The status text is written even
     * when the row is hidden.
     */
    private boolean updateWaterFilter(String jid) {
        Boolean ret = false;
        // water filter layout
        RegularCompartmentInfo waterFilterInfo = (RegularCompartmentInfo) StatusDecoder.parseByCluster("0x1009", ApplianceStore.getInstance().getValue(jid, "0x1009"));
        CompartmentState compartmentState = (CompartmentState) StatusDecoder.parse(jid, "0x1019");
        // When CompartmentState.parseSensor rejects the current type, the row is hidden whatever
        // text cluster 0x1009 holds, and the result stays false.
        if (CompartmentState.parseSensor(compartmentType)) {
            if ("NA".equals(waterFilterInfo.text)) {
                layoutWaterFilter.setVisibility(View.GONE);
                splitLineWaterFilter.setVisibility(View.GONE);
                ret = false;
            } else {
                layoutWaterFilter.setVisibility(View.VISIBLE);
                splitLineWaterFilter.setVisibility(View.VISIBLE);
                ret = true;
            }
        } else {
            layoutWaterFilter.setVisibility(View.GONE);
            splitLineWaterFilter.setVisibility(View.GONE);
        }

        headerWaterFilter.setText(MonogramApplication.getAppContext().getString(R.string.water_filter_capital));
        statusWaterFilter.setText(waterFilterInfo.text);
        return ret;
    }

    /**
     * Cluster 0x1016 decodes into a CompartmentInfo, which supplies the door text for the current
     * compartment type. Always returns true.
     */
    private boolean updateDoor(String jid) {
        CompartmentInfo compartmentInfo = (CompartmentInfo) StatusDecoder.parseByCluster("0x1016", ApplianceStore.getInstance().getValue(jid, "0x1016"));
        statusDoor.setText(compartmentInfo.parseSensor(compartmentType));

        headerDoor.setText(MonogramApplication.getAppContext().getString(R.string.door));
        return true;
    }

    /**
     * Cluster 0x1007 gives three texts (label, detail, activeText), and cluster 0x100a's key and
     * value act as availability flags. Fresh checks only the key, freezer checks only the value,
     * and the regular type hides the row only when both are "NA". For example, a regular fridge
     * with key "NA" and any other value still shows activeText.
     */
    private boolean updateIceMaker(String jid) {
        Boolean ret = false;
        DoorState ice_maker = (DoorState) StatusDecoder.parseByCluster("0x1007", ApplianceStore.getInstance().getValue(jid, "0x1007"));
        LabelPair refrig_maker = (LabelPair) StatusDecoder.parse(jid, "0x100a");
        // On the hidden branches statusIceMaker is not written, so it keeps whatever text it last
        // held.
        if ("fresh_compartment".equals(compartmentType)) {
            if ("NA".equals(refrig_maker.key)) {
                ret = false;
            } else {
                statusIceMaker.setText(ice_maker.label);
                ret = true;
            }
        } else if ("freezer_compartment".equals(compartmentType)) {
            if ("NA".equals(refrig_maker.value)) {
                ret = false;
            } else {
                statusIceMaker.setText(ice_maker.detail);
                ret = true;
            }
        } else {
            if ("NA".equals(refrig_maker.key) && "NA".equals(refrig_maker.value)) {
                ret = false;
            } else {
                statusIceMaker.setText(ice_maker.activeText);
                ret = true;
            }
        }

        int visible = ret ? View.VISIBLE : View.GONE;
        layoutIceMaker.setVisibility(visible);
        splitLineIceMaker.setVisibility(visible);
        headerIceMaker.setText(MonogramApplication.getAppContext().getString(R.string.ice_maker));
        return ret;
    }

    /**
     * Reads 0x101d itself rather than the compartmentType field. This method runs from onResume()
     * and from cache events, possibly before refreshStatus has set the field. Schedules load only
     * for the fresh and freezer types, and only once a presenter is attached. The regular type
     * hides the row and loads nothing.
     */
    private boolean updateNighttimeSnack(String jid) {
        boolean ret;
        CompartmentType curCompartment = (CompartmentType) StatusDecoder.parseByCluster("0x101d", ApplianceStore.getInstance().getValue(jid, "0x101d"));
        String type = curCompartment.getCompartmentName();
        if ("fresh_compartment".equals(type) || "freezer_compartment".equals(type)) {
            ret = true;
            // presenter is null when the activity offers no provider, or after onPause or a tap on
            // the snack row. The row is then shown, but its on/off text is left unchanged.
            if (presenter != null) {
                presenter.loadSchedules();
            }
        } else {
            ret = false;
        }
        layoutNighttimeSnack.setVisibility(ret ? View.VISIBLE : View.GONE);

        return ret;
    }

    /**
     * Unlike the water filter and ice maker rows, this returns true when the text is "NA" and the
     * row is hidden.
     */
    private boolean updateAirFilter(String jid) {
        boolean ret = false;
        CompartmentTextInfo airFilter = (CompartmentTextInfo) StatusDecoder.parse(jid, "0x101c");
        if ("NA".equals(airFilter.text)) {
            layoutAirFilter.setVisibility(View.GONE);
            splitLineAirFilter.setVisibility(View.GONE);
            ret = true;
        } else {
            layoutAirFilter.setVisibility(View.VISIBLE);
            splitLineAirFilter.setVisibility(View.VISIBLE);
        }

        statusAirFilter.setText(airFilter.text);
        return ret;
    }

    /**
     * All four methods branch on compartmentType, so refreshStatus sets that field before calling
     * this. Their boolean results are not used here.
     */
    private void updateFilters(String jid) {
        updateDoor(jid);
        updateWaterFilter(jid);
        updateAirFilter(jid);
        updateIceMaker(jid);
    }

    /**
     * IntPair.min feeds the fresh food view and max feeds the freezer view. StatusDecoder.readFlag
     * gives the unit code that both show methods test against "01".
     */
    private void updateTemperatures(String jid) {
        IntPair temperatureSetting = (IntPair) StatusDecoder.parseByCluster("0x1005", ApplianceStore.getInstance().getValue(jid, "0x1005"));
        String temperatureUnit = StatusDecoder.readFlag(jid);
        showFreshTemperature(temperatureSetting.min, temperatureUnit);
        showFreezerTemperature(temperatureSetting.max, temperatureUnit);
    }

    /**
     * The order matters here: compartmentType is decoded first because the layout, row and
     * temperature updates all branch on it. This method needs an attached activity and bound
     * views.
     */
    public void refreshStatus() {
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        CompartmentType curCompartment = (CompartmentType) StatusDecoder.parseByCluster("0x101d", ApplianceStore.getInstance().getValue(jid, "0x101d"));
        compartmentType = curCompartment.getCompartmentName();

        updateCompartmentLayout();

        updateFilters(jid);

        updateTemperatures(jid);

        // circle text
        circleMode.setText(MonogramApplication.getAppContext().getString(R.string.freshfood_capital));

        headerFreezer.setText(MonogramApplication.getAppContext().getString(R.string.freezer_capital));
    }
    //endregion

    //region temperature display
    private SpannableString formatTemperature(String temperature) {
        // Shrinks the text from one character before the degree sign to the end down to 60%. For
        // "38°F" the sign is at index 2, so characters 1 to 4, "8°F", are drawn smaller.
        int position = temperature.indexOf("°");

        SpannableString ss = new SpannableString(temperature);

        // A missing sign gives -1, and a sign at index 0 gives no preceding character, so neither
        // case gets a span; the dash string is shown at full size.
        if (position > 0) {
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.6f);

            ss.setSpan(relativeSizeSpan, position - 1, temperature.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    private void showFreshTemperature(int temperature, String temperatureUnit) {
        String tempData = "";
        // -1234 maps to StatusDecoder.dash. Unit code "01" shows the value converted by
        // StringCodec.toCelsius with the Celsius unit, and any other code shows the raw value with
        // the Fahrenheit unit.
        if (temperature == -1234)
            tempData = StatusDecoder.dash;
        else if ("01".equals(temperatureUnit))
            tempData = StringCodec.toCelsius(temperature) + MonogramApplication.getInstance().getString(R.string.celciues_unit);
        else
            tempData = temperature + MonogramApplication.getInstance().getString(R.string.farehenheit_unit);

        SpannableString ss = formatTemperature(tempData);
        // The regular type writes the circle's refrigerator view, and the fresh and freezer types
        // write the single-compartment view.
        if ("regular_compartment".equals(compartmentType))
            statusTempRefrigerator.setText(ss, TextView.BufferType.SPANNABLE);
        else
            statusFreshTemperature.setText(ss, TextView.BufferType.SPANNABLE);
    }

    private void showFreezerTemperature(int temperature, String temperatureUnit) {
        String tempData = "";
        if (temperature == -1234)
            tempData = StatusDecoder.dash;
        else if ("01".equals(temperatureUnit))
            tempData = StringCodec.toCelsius(temperature) + MonogramApplication.getInstance().getString(R.string.celciues_unit);
        else
            tempData = temperature + MonogramApplication.getInstance().getString(R.string.farehenheit_unit);

        SpannableString ss = formatTemperature(tempData);

        // Same decision as the fresh side; the freezer value goes to the circle view only for the
        // regular type.
        if ("regular_compartment".equals(compartmentType))
            statusTempFreezer.setText(ss);
        else
            statusFreezerTemperature.setText(ss);
    }
    //endregion

    public void showFragment(Fragment fragment) {
        // Replaces the content_frame container and adds the transaction to the back stack, so
        // pressing back returns to this screen and onResume runs again, repeating the full setup.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes what onResume() set up: the presenter is detached and the XMPP listener is
        // removed.
        releasePresenter();
        XmppManager.getInstance().removeListener(xmppListener);
    }

    /**
     * Safe to call twice. Setting presenter to null makes updateNighttimeSnack skip loading and
     * makes onSchedulesLoaded show off.
     */
    private void releasePresenter() {
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onDestroy() {
        // The views are unbound before super.onDestroy. The dialog dismissals that follow use only
        // the dialog fields, not the bound views.
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroy();

        dismissConfirmDialogs();
        dismissErrorDialog();
        dismissProgress();
        // Called on every destroy, which follows the listener registered with UpdateManager in
        // onResume.
        UpdateManager.getInstance().reset();
    }

    //region user interaction
    @OnClick(R.id.layout_temp)
    public void onClickTemp() {
        // No detail screen opens while the refrigerator temperature shows the dash placeholder.
        if (StatusDecoder.dash.equals(statusTempRefrigerator.getText().toString()))
            return;
        showFragment(new FridgeTemperatureFragment());
    }

    @OnClick(R.id.layout_water_filter)
    public void onClickWaterFilter() {
        if (StatusDecoder.dash.equals(statusWaterFilter.getText()))
            return;
        showFragment(new FridgeWaterFilterFragment());
    }

    @OnClick(R.id.layout_air_filter)
    public void onClickAirFilter() {
        if (StatusDecoder.dash.equals(statusAirFilter.getText()))
            return;
        showFragment(new FridgeAirFilterFragment());
    }

    @OnClick(R.id.layout_nighttime_snack)
    public void onClickNighttimeSnack() {
        // A row showing the dash placeholder does not open its detail screen.
        if (StatusDecoder.dash.equals(statusNighttimeMaker.getText()))
            return;
        // The shared presenter is detached before the next fragment is shown. This fragment
        // attaches again only in onResume().
        releasePresenter();
        showFragment(new NighttimeSnackFragment());
    }

    @OnClick(R.id.layout_ice_maker)
    public void onClickIceMaker() {
        if (StatusDecoder.dash.equals(statusIceMaker.getText()))
            return;
        showFragment(new IceMakerFragment());
    }
    //endregion

    //region update handle
    private void refreshIfIdle() {
        // only check when no confirm, error or progress dialog is showing
        if (confirmDialog == null && errorDialog == null && progressDialog == null)
            checkForUpdates();
    }

    /**
     * Asks UpdateManager to check this jid. Any result comes back through the updateListener
     * callbacks.
     */
    private void checkForUpdates() {
        String currentJid = getActivity().getIntent().getStringExtra("SelectedJid");
        UpdateManager.getInstance().checkForUpdate(currentJid);
    }

    /**
     * Runs the dialog work through runOnUiThread, so the update callbacks can call it from any
     * thread. getActivity() is called before the work is posted, so the fragment must be attached.
     */
    public void showUpdatePopup(final String state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // State strings are compared ignoring case. "start" and "startApp" share
                    // confirmDialog, so whichever arrives first stays on screen until it is
                    // dismissed.
                    if (state.equalsIgnoreCase("start")) {
                        if (confirmDialog == null) {
                            confirmDialog = new ConfirmDialog(getActivity(),
                                    R.string.popup_available,
                                    R.string.popup_available_contents,
                                    R.string.popup_button_apply,
                                    R.string.popup_button_later,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // The dialog is cleared before the update starts, so
                                            // the follow-up "acmDoing" popup and later idle checks
                                            // see no open confirm dialog.
                                            dismissConfirmDialogs();
                                            UpdateManager.getInstance().startAcmUpdate();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dismissConfirmDialogs();
                                            UpdateManager.getInstance().postponeUpdate();
                                        }
                                    });
                            confirmDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("mandatory")) {
                        // The "mandatory" dialog has no button callback; only
                        // dismissConfirmDialogs closes it and clears the field.
                        if (mandatoryDialog == null) {
                            mandatoryDialog = new MessageDialog(getActivity(),
                                    R.string.popup_available,
                                    R.string.popup_available_contents,
                                    R.string.popup_button_apply, null);
                            mandatoryDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("startApp")) {
                        if (confirmDialog == null) {
                            confirmDialog = new ConfirmDialog(getActivity(),
                                    R.string.popup_available,
                                    R.string.popup_available_appliance_contents,
                                    R.string.popup_button_apply,
                                    R.string.popup_button_later,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dismissConfirmDialogs();
                                            UpdateManager.getInstance().startApplianceUpdate();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dismissConfirmDialogs();
                                            UpdateManager.getInstance().postponeUpdate();
                                        }
                                    });
                            confirmDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("acmError")) {
                        // All three error states and the done state share errorDialog. Each
                        // dismisses the progress dialog first so the result is not hidden behind
                        // it.
                        if (errorDialog == null) {
                            dismissProgress();
                            errorDialog = new MessageDialog(getActivity(),
                                    R.string.popup_fail,
                                    R.string.popup_acm_error_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // For an ACM error the ACM status is cleared, the
                                            // appliance status is kept and nothing is postponed.
                                            finishUpdate(false, true, false, false);
                                        }

                                    });
                            errorDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("imageError")) {
                        if (errorDialog == null) {
                            dismissProgress();
                            errorDialog = new MessageDialog(getActivity(),
                                    R.string.popup_fail,
                                    R.string.popup_fail_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // For image and writing errors the appliance status is
                                            // cleared and postponeUpdate is called; the ACM status
                                            // is kept.
                                            finishUpdate(false, false, true, true);
                                        }

                                    });
                            errorDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("writingError")) {
                        if (errorDialog == null) {
                            dismissProgress();
                            errorDialog = new MessageDialog(getActivity(),
                                    R.string.popup_fail,
                                    R.string.popup_fail_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            finishUpdate(false, false, true, true);
                                        }

                                    });
                            errorDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("acmDoing")) {
                        // "acmDoing" and "appDoing" share progressDialog. It stays open until an
                        // error or done state, onResume or onDestroy dismisses it.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog2(getActivity(),
                                    getActivity().getString(R.string.popup_updating),
                                    getActivity().getString(R.string.popup_acm_updating_contents));
                            progressDialog.show();
                        }
                    } else if (state.equalsIgnoreCase("appDoing")) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog2(getActivity(),
                                    getActivity().getString(R.string.popup_updating),
                                    getActivity().getString(R.string.popup_app_updating_contents));
                            progressDialog.show();
                        }
                    } else {
                        // Handles "done" and any other unmatched string. OK clears both the ACM
                        // and appliance update statuses and postpones nothing.
                        if (errorDialog == null) {
                            dismissProgress();
                            errorDialog = new MessageDialog(getActivity(),
                                    R.string.popup_done,
                                    R.string.popup_done_contents,
                                    R.string.popup_button_OK,
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            finishUpdate(false, true, true, false);
                                        }

                                    });
                            errorDialog.show();
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Resets UpdateManager and the static updating flag, then clears the stored statuses chosen by
     * the flags. moveToMainScreen clears the ACM status and isFetchingCache clears the appliance
     * status. It then optionally postpones the update, asks for a roster refresh only while
     * connected, and finally closes the error dialog.
     */
    private void finishUpdate(boolean enableUpdating, boolean moveToMainScreen, boolean isFetchingCache, boolean applyUpdate) {
        UpdateManager.getInstance().reset();
        updating = enableUpdating;

        if (moveToMainScreen)
            ApplianceStore.getInstance().setAcmUpdateStatus(selectedJid, "");

        if (isFetchingCache) {
            ApplianceStore.getInstance().setAppUpdateStatus(selectedJid, "");
        }

        if (applyUpdate) {
            UpdateManager.getInstance().postponeUpdate();
        }

        if (XmppManager.getInstance().isConnected())
            XmppManager.getInstance().updateRoster();

        dismissErrorDialog();
    }

    /**
     * Closes both the confirm and the mandatory dialog and sets both fields to null, so a new
     * "start" or "startApp" popup can appear.
     */
    public void dismissConfirmDialogs() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    /**
     * Setting the field to null lets a later "acmDoing" or "appDoing" state show a new progress
     * dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * After this, refreshIfIdle may check for updates again, provided no confirm or progress
     * dialog is open.
     */
    public void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }
    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    //region schedule view interface
    @Override
    public void onSchedulesLoaded(ScheduleListData scheduleListData) {
        // Shows off when the presenter has been released by the time results arrive; otherwise the
        // presenter decides whether any schedule in the list is active.
        boolean hasActiveSchedule = presenter != null ? presenter.hasActiveSchedule(scheduleListData) : false;

        statusNighttimeMaker.setText(getString(hasActiveSchedule ? R.string.on : R.string.off));
    }

    /**
     * Removal and post results leave this screen unchanged; only loaded schedules change the snack
     * row.
     */
    @Override
    public void onScheduleRemoved(boolean success, String name) {

    }

    @Override
    public void onSchedulePosted(boolean success, String name) {

    }
    //endregion
}
