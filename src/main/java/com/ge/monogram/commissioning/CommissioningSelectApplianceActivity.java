/*
 * Lets the user choose which appliance type to commission, keeps that choice in a static field
 * mirrored to local storage, and opens the next setup screen for that type. onCreate closes any
 * XMPP connection and fills the list from the start of Appliance2. On API 21 and later it waits
 * for the shared-element enter transition to end, runs a circular reveal from the floating button,
 * and then fades the content in; older devices fade in at once. Other commissioning screens read
 * the choice through loadSelectedAppliance. Back or the close menu item asks for confirmation
 * before the dashboard replaces the task.
 */
package com.ge.monogram.commissioning;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.commissioning.adapters.SelectableApplianceAdapter;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.SpinnerController;
import com.ge.monogram.viewUtility.ViewStyler;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

//@formatter:off
public class CommissioningSelectApplianceActivity extends ToolbarActivity {

    /**
     * The generated binding class assigns these four views during ButterKnife.bind in onCreate, so
     * they are null before that call.
     */
    @BindView(R.id.layout_root)
    RelativeLayout layoutRoot;

    @BindView(R.id.fab_commissioning)
    AddFloatingActionButton fabComm;

    @BindView(R.id.choose_appliance)
    ListView listAppliance;

    @BindView(R.id.layout_container)
    LinearLayout layoutContainer;

    /**
     * Static, so it outlives this activity and is shared by every commissioning screen;
     * saveSelectedAppliance keeps it in step with the "applianceName" entry in local storage.
     */
    public static CommissioningSelectApplianceActivity.Appliance2 selectedAppliance = null;
    /**
     * Cleared in onDestroy only while it still points at the instance being destroyed, so an older
     * instance going away does not wipe a newer one's value.
     */
    private static Context currentContext;
    private ArrayAdapter<CommissioningSelectApplianceActivity.Appliance2> applianceAdapter;

    /**
     * Read from the "back_pressed" extra and used only to choose between the back and forward
     * transitions.
     */
    public boolean backPressed = false;

    private ConfirmDialog welcomeDialog;


    /**
     * Constant order is list order, and onItemClick maps a row position straight to
     * values()[position]. name() is what gets persisted, so renaming a constant makes a stored
     * name fail in valueOf. toString reads the label through the application context, so the
     * adapter shows the string resource and not the constant name.
     */
    public enum Appliance2 {
        Touch(R.string.commissioning_appliance_type_wall_oven_touch),
        Knob(R.string.commissioning_appliance_type_wall_oven_knob),
        Dishwasher(R.string.commissioning_appliance_type_dishwasher),
        FridgeCapTouch(R.string.fridge_side_by_side),
        FridgeColumn(R.string.fridge_column),
        PizzaOven(R.string.pizza_oven),
        GasCooktop(R.string.cooktop),
        FridgeLCD (R.string.fridge_lcd_display),
        FridgeConnectPlus (R.string.fridge_connect_plus),
        Range(R.string.range);
        private int stringResId;
        Appliance2(int stringResId){
            this.stringResId = stringResId;
        }
        @Override
        public String toString(){
            return MonogramApplication.getAppContext().getString(stringResId);
        }

    }


    /**
     * Adapter data, filled once in onCreate.
     */
    private  ArrayList<Appliance2> appliances = new ArrayList<Appliance2>();


    /**
     * Returns the cached choice, or rebuilds it from the stored name when the static field is
     * null, for example in a fresh process. A stored "" means no choice and leaves the result
     * null, so callers can receive null. A stored "Dishwasher" gives Appliance2.Dishwasher.
     */
    public static Appliance2 loadSelectedAppliance(Context context) {
        if (selectedAppliance == null) {
            String appliance = DataManager.LoadDataFromLocal(context, "applianceName");
            if(!appliance.isEmpty()) {
                selectedAppliance = Appliance2.valueOf(appliance);
            }
        }
        return selectedAppliance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_commissioning_welcome);

        super.onCreate(savedInstanceState);

        currentContext = this;
        ButterKnife.bind(this);
        listAppliance.addFooterView(new View(getBaseContext()), null, true);
        setToolbarTitleRes(R.string.stepAddAppliance);

        // With no extra the default is false, so the forward transition is applied.
        backPressed = getIntent().getBooleanExtra("back_pressed", false);
        if(backPressed) {
            ActivityHelper.applyBackTransition(CommissioningSelectApplianceActivity.this);
        } else {
            ActivityHelper.applyForwardTransition(CommissioningSelectApplianceActivity.this);
        }
        ActivityManager activityManager = (ActivityManager) MonogramApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        ComponentName componentName = tasks.get(0).topActivity;

        if(XmppManager.getInstance().isConnected()){
            XmppManager.getInstance().disconnect();
        }

        String[] listSortAppliance = getResources().getStringArray(R.array.sortAppliance);
        // The loop adds ordinals 0 to 6, Touch through GasCooktop, so FridgeLCD, FridgeConnectPlus
        // and Range never appear here. It also keeps each row position equal to its ordinal, which
        // the click listener relies on.
        if(listSortAppliance != null ) {
            for(int i=0; i < 7; i++) { //Only the first seven appliance types are offered
                appliances.add(Appliance2.values()[i]);
            }
            applianceAdapter = new SelectableApplianceAdapter(CommissioningSelectApplianceActivity.this, appliances);
            listAppliance.setAdapter(applianceAdapter);
            listAppliance.setOnItemClickListener(new ApplianceClickListener());
        }

        // The content stays hidden unless the intent explicitly carries FromWelcomeActivity set to
        // true; with no extras at all it also starts hidden. showLayoutWithFade later makes it
        // visible.
        boolean startHidden = true;
        if(getIntent().getExtras() != null) {
            startHidden = !getIntent().getExtras().getBoolean("FromWelcomeActivity", false);
        }

        if (startHidden) {
            layoutContainer.setVisibility(View.INVISIBLE);
        }

        // API 21 and later: the reveal and then the fade run after the shared-element transition
        // ends. Earlier versions: the fade runs on its own.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            setupEnterTransition();
            setupReturnTransition();
        } else {
            showLayoutWithFade();
        }

        // A fresh start, or a restored state that had no choice, clears the stored appliance so a
        // choice from an earlier run is not reused. If the state was saved after picking Knob, the
        // flag is true and Knob is kept.
        if (savedInstanceState==null || !savedInstanceState.containsKey("key_appliance_is_selected") || !savedInstanceState.getBoolean("key_appliance_is_selected")){
            saveSelectedAppliance(getBaseContext(), null);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Goes through loadSelectedAppliance, so a choice that exists only in storage still sets
        // the flag.
        if(loadSelectedAppliance(getBaseContext()) != null) {
            outState.putBoolean("key_appliance_is_selected", true);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Once the shared-element enter transition ends, the listener removes itself and starts the
     * reveal, so a later run of the same transition does not reveal again.
     */
    @TargetApi(21)
    private void setupEnterTransition() {
        Transition enterTransition = getWindow().getEnterTransition();
        getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
                revealLayout(layoutRoot);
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

    }

    @TargetApi(21)
    private void setupReturnTransition() {
        // Fade back out when the activity returns, using the app's shared animation duration.
        Fade fade = new Fade();
        getWindow().setReturnTransition(fade);
        fade.setDuration(getResources().getInteger(R.integer.animation_duration));
    }

    /**
     * The work is posted to the main looper, so it runs after the current message instead of
     * inside it. It starts a 500 ms fade-in, shows the container, and paints the root in the same
     * colour the reveals use.
     */
    private void showLayoutWithFade() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Animation fadeIn = AnimationUtils.loadAnimation(CommissioningSelectApplianceActivity.this, android.R.anim.fade_in);
                fadeIn.setDuration(500);
                layoutContainer.startAnimation(fadeIn);
                layoutContainer.setVisibility(View.VISIBLE);
                layoutRoot.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorFloatingButton));
            }
        });
    }

    @Override
    protected boolean showsBackArrow() {
        return false;
    }


    /**
     * Updates the static field and the stored value together. null stores "", which
     * loadSelectedAppliance reads as no choice.
     */
    public static void saveSelectedAppliance(Context context, Appliance2 appliance) {
        selectedAppliance = appliance;
        if(appliance != null) {
            DataManager.StoreDataToLocal(context, "applianceName", selectedAppliance.name());
        } else {
            DataManager.StoreDataToLocal(context, "applianceName", "");
        }
    }

    /**
     * Maps the clicked row to a constant by position and saves it. Both fridge types open
     * CommissioningFridgeCapTouchMainActivity and every other type opens
     * CommissioningWelcomeActivity. For example, position 3 gives FridgeCapTouch and the fridge
     * flow. This activity is not finished, so Back returns here.
     */
    public class ApplianceClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            CommissioningSelectApplianceActivity.Appliance2 appliance = CommissioningSelectApplianceActivity.Appliance2.values()[position];
            saveSelectedAppliance(getBaseContext(), appliance);

            Intent intent;

            switch (appliance) {
                case FridgeCapTouch:
                case FridgeColumn:
                    intent = new Intent(CommissioningSelectApplianceActivity.this, CommissioningFridgeCapTouchMainActivity.class);
                    startActivity(intent);
                    break;
                default:
                    intent = new Intent(CommissioningSelectApplianceActivity.this, CommissioningWelcomeActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The reveal is centred on the floating button's midpoint and starts with a radius of half its
     * width. If the button spans left 100 to right 156, centerX is 128 and the radius is 28. The
     * content fades in when the reveal ends.
     */
    private void revealLayout(View view) {

        int centerX = (fabComm.getLeft() + fabComm.getRight()) / 2;
        int centerY = (fabComm.getTop() + fabComm.getBottom()) / 2;

        ViewStyler.circularReveal(this, layoutRoot, fabComm.getWidth()/2, R.color.colorFloatingButton, centerX, centerY, new SpinnerController() {
            @Override
            public void onRevealStarted() {
            }

            @Override
            public void onRevealEnded() {
                showLayoutWithFade();
            }
        });
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Only the positive button has a handler here. It goes straight to the dashboard when the
     * activity was launched from the welcome screen, and otherwise through the exit reveal. The
     * dialog is kept in a field so onDestroy can dismiss it.
     */
    public void showExitDialog() {

        welcomeDialog = new ConfirmDialog(this, R.string.popup_welcome_title, R.string.popup_welcome_contents, R.string.popup_button_YES, R.string.popup_button_NO, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                if(getIntent().getExtras() != null) {
                    boolean fromWelcomeScreen = getIntent().getExtras().getBoolean("FromWelcomeActivity", false);
                    if (fromWelcomeScreen) {
                        openDashboard();
                    } else {
                        exitWithAnimation();
                    }
                } else {
                    exitWithAnimation();
                }
            }
        });
        welcomeDialog.show();
    }

    private void exitWithAnimation() {
        // On API 21 and later the container is painted in the reveal colour before the reveal
        // grows from the button. Earlier versions open the dashboard with no animation.
        if (Build.VERSION.SDK_INT >= 21) {
            layoutContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorFloatingButton));
            // The dashboard is opened from onRevealStarted(), so navigation begins as the reveal
            // starts rather than after it completes.
            ViewStyler.circularRevealFromView(this, layoutRoot, fabComm, R.color.colorFloatingButton, fabComm.getWidth()/2, new SpinnerController() {
                @Override
                public void onRevealStarted() {
                    openDashboard();
                }

                @Override
                public void onRevealEnded() {

                }
            });
        } else {
            openDashboard();
        }
    }

    private void openDashboard() {
        Intent intent = new Intent(CommissioningSelectApplianceActivity.this, DashboardActivity.class);
        // NEW_TASK with CLEAR_TASK makes the dashboard the only activity in a new task, and finish
        // also ends this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // onCreate disconnected XMPP; the dashboard connects again for "fromCommissioning".
        intent.putExtra("fromCommissioning", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog's window does not outlive the activity.
        if(welcomeDialog != null) {
            welcomeDialog.dismiss();
            welcomeDialog = null;
        }
        if (currentContext == this) {
            currentContext = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.close) {
            // The exit dialog opens, and the item is still passed to the superclass, whose result
            // is returned.
            showExitDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // The base context is wrapped with the saved locale before any resources are read, so this
        // activity's strings use the chosen language.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
//@formatter:on
