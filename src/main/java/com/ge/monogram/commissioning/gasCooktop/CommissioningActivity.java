/*
 * Runs a six-page gas cooktop setup wizard and forwards the user's input to a
 * CommissioningManager. setupPages builds every page view once in onCreate, PageAdapter serves
 * those same objects, and the pager's own swipe handling is blocked, so pages change only through
 * the Next and back buttons or through the manager's callbacks. The password page stores the
 * password in the manager, and the Next button on the commissioning page starts commissioning.
 * That button is enabled only while the manager reports a valid Wi-Fi state. Once a MAC id
 * arrives, the home network list screen opens for result 200, and result 40 from it sends the user
 * back to retype the password.
 */
package com.ge.monogram.commissioning.gasCooktop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;
import com.ge.monogram.commissioning.CommissioningStepHomeNetworkList;
import com.ge.monogram.commissioning.ToolbarActivity;
import com.ge.monogram.html.SpannableImageGetter;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

/**
 * Hosts the gas cooktop setup wizard. Pages 0-2 are instructions, page 3 is password entry, page 4
 * (tagged commissioningTag) starts commissioning, and page 5 (retryTag) is the wrong-password page.
 * CommissioningManager reports progress through the CommissioningListener callbacks.
 */
public class CommissioningActivity extends ToolbarActivity implements CommissioningListener {
    @BindView(R.id.commissioning_pager)
    ViewPager viewPager;
    @BindView(R.id.app_bar)
    Toolbar toolbar;
    /**
     * Takes two ints, the 1-based page and the total. The total is pageViews.size() - 1, so the
     * wrong-password page is not counted: six pages give a total of 5.
     */
    @BindString(R.string.commissioning_page_numbering)
    String titleFormat;

    /**
     * Created only at the end of onCreate, after the pages are built. That is why onDestroy and
     * startCommissioning check it for null.
     */
    private CommissioningManager presenter;

    /**
     * Created the first time commissioning starts and reused afterwards. The error and MAC-id
     * callbacks dismiss this same instance.
     */
    private ProgressDialog2 waitDialog;
    /**
     * Both popups are created lazily by ClickTagHandler and shared by every page whose description
     * contains the matching tag.
     */
    private MessageDialog autoNetworkPopup;
    private MessageDialog wrongPasswordPopup;

    /**
     * Set only by setupPages for the gas cooktop. For any other product type they stay 0 and no
     * pages are built.
     */
    private int passwordPageIndex;
    private int wrongPasswordPageIndex;

    private PageAdapter pagerAdapter;
    /**
     * Bare objects, so no other view tag can equal them. All checks use identity (==), not equals.
     */
    private final Object retryTag = new Object();
    private final Object commissioningTag = new Object();

    /**
     * Still false when setupPages runs, because no manager exists yet, so the commissioning page
     * always starts with Next disabled. onWifiValidated updates this field afterwards.
     */
    private boolean wifiValid = false;

    /**
     * Every page object lives for the whole activity. The adapter only attaches and detaches these
     * views, so typed text and button states survive page changes.
     */
    private final ArrayList<CommissioningStepView> pageViews = new ArrayList<>();

    /**
     * The contents are replaced, never the list itself, so the reference passed on in
     * onMacIdReceived is always this one object.
     */
    private final ArrayList<WifiNetworkInfo> networkInfoList = new ArrayList<>();

    /**
     * Called through the pager listener registered by the view binding, whether the page changed
     * in code or by a button.
     */
    @OnPageChange void onPageSelected(int position) {
        DebugLog.debug(activityClass, "[onPageSelected] > position: " + position);

        if (position == wrongPasswordPageIndex) {
            setToolbarTitleRes(R.string.title_wrong_password);
        } else {
            // For example, position 3 (the password page) gives the numbers 4 and 5.
            setToolbarTitle(String.format(titleFormat, position + 1, pageViews.size() - 1));
        }

        CommissioningStepView pageView = pagerAdapter.getPageView(position);
        // Reaching the page tagged commissioningTag is what starts network status monitoring.
        if (pageView != null) {
            if (commissioningTag == pageView.getTag()) {
                presenter.registerNetworkStatusReceiver();
            }
        }

    }

    @Override protected void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_commissioning_base);
        super.onCreate(bundle);

        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });

        // ### SET APPLIANCE ###
        String appliance = getIntent().getStringExtra("productType");
        if (appliance == null) {
            appliance = CommissioningSelectApplianceActivity.Appliance2.GasCooktop.toString();
        }

        // ### SET PAGES ###
        setupPages(appliance);

        // Returning true consumes each touch that reaches the pager itself, so its swipe handling
        // never runs. Child buttons still get their clicks.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        pagerAdapter = new PageAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The pager starts at position 0, so the first title is page 1 of 5.
        setToolbarTitle(String.format(titleFormat, 1, pageViews.size() - 1));

        presenter = new CommissioningManager(appliance, this);
        presenter.setListener(this);
    }

    /**
     * Next is disabled until refreshWifiState reports back through onWifiValidated.
     * findViewWithTag finds the page only while the adapter has it attached.
     */
    @Override protected void onResume() {
        View view = viewPager.findViewWithTag(commissioningTag);
        if (view != null) {
            ((CommissioningStepView) view).setNextButtonEnable(false);
        }

        super.onResume();
        presenter.refreshWifiState();
    }

    @Override protected void onPause() {
        super.onPause();
        // Paired with refreshWifiState in onResume, so the manager's Wi-Fi work runs only while
        // the activity is in the foreground.
        presenter.onStop();
    }

    @Override protected void onDestroy() {
        if (presenter != null) {
            presenter.unbindService();
        }

        super.onDestroy();
    }

    private void showPleaseWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog2(this, getString(R.string.popup_please_wait), getString(R.string.please_wait_content));
        }
        waitDialog.show();
    }

    /**
     * Request code 200 matches the launch in onMacIdReceived. Result 40 sends the user back to the
     * password page with the field emptied, and any other result goes to the default handling.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debug(activityClass, "[METHOD] > onActivityResult(" + requestCode + ", " + resultCode + ")");

        if (requestCode == 200 && resultCode == 40) {

            // false jumps without the scroll animation.
            viewPager.setCurrentItem(passwordPageIndex, false);

            try {
                // Only the page views currently attached to the pager are scanned, and any
                // exception raised in the loop is logged, not rethrown.
                final int childCount = viewPager.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    CommissioningStepView view = (CommissioningStepView) viewPager.getChildAt(i);

                    if (view instanceof CommissioningPasswordView) {
                        ((CommissioningPasswordView) view).clearPassword();
                    }
                }

            } catch (Exception e) {
                DebugLog.error(activityClass, "[METHOD] -- This is not a CommissioningPasswordView!!\n" + e.getMessage());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * From the wrong-password page (5), back skips the commissioning page and lands on 3. From any
     * other page except 0 it goes one page back, for example 4 to 3. On page 0 the activity
     * handles back as usual.
     */
    @Override public void onBackPressed() {
        int currentIndex = viewPager.getCurrentItem();

        if (currentIndex == wrongPasswordPageIndex) {
            viewPager.setCurrentItem(passwordPageIndex, false);
        } else if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the gas cooktop type yields pages. Any other type leaves pageViews empty, and the
     * adapter then reports zero pages.
     */
    private void setupPages(String productType) {

        pageViews.clear();

        if (productType.equals(CommissioningSelectApplianceActivity.Appliance2.GasCooktop.toString())) {

            passwordPageIndex = 3;
            wrongPasswordPageIndex = 5;

            // Index 3 gets the password view and every other index gets the common view. All six
            // share one Next handler.
            for (int i = 0; i < 6; i++) {
                CommissioningStepView view;

                if (i == passwordPageIndex) {
                    view = new CommissioningPasswordView(this, null);
                } else {
                    view = new CommissioningCommonView(this, null);
                }

                view.setOnClickNextButton(new CommissioningStepView.OnNextClickListener() {
                    // The handler branches on the view's class first and then on its tag, so the
                    // password page's null tag never reaches the tag checks.
                    @Override public void onClick(View view) {

                        int currentIndex = viewPager.getCurrentItem();

                        if (view instanceof CommissioningPasswordView) {
                            String password = ((CommissioningPasswordView) view).getPassword();
                            // Next on the password page is already gated on exactly 8 characters,
                            // but an empty or null password is still never sent to the manager.
                            if (password != null && !password.isEmpty()) {
                                presenter.setPassword(password);
                                viewPager.setCurrentItem(currentIndex + 1);
                            }
                        } else {
                            // A null tag marks a plain instruction page (0 to 2), which simply
                            // advances.
                            if (view.getTag() == null) {
                                viewPager.setCurrentItem(currentIndex + 1);
                            } else if (view.getTag() == commissioningTag) {
                                startCommissioning();
                            } else if (view.getTag() == retryTag) {
                                // Same reset as result 40 in onActivityResult: jump to the
                                // password page and clear any attached password field.
                                viewPager.setCurrentItem(passwordPageIndex, false);

                                try {
                                    final int childCount = viewPager.getChildCount();

                                    for (int i = 0; i < childCount; i++) {
                                        CommissioningStepView v = (CommissioningStepView) viewPager.getChildAt(i);

                                        if (v instanceof CommissioningPasswordView) {
                                            ((CommissioningPasswordView) v).clearPassword();
                                        }
                                    }

                                } catch (Exception e) {
                                    DebugLog.error(activityClass, "[METHOD] -- This is not a CommissioningPasswordView!!\n" + e.getMessage());
                                }
                            }
                        }
                    }
                });

                // Pages 0, 1 and 3 take string resources directly. Pages 2, 4 and 5 are parsed as
                // HTML, with SpannableImageGetter for images and ClickTagHandler for the click and
                // click_err tags.
                if (i == 0) {
                    view.setImageResourceId(R.drawable.image_gas_cooktop_commissioning_step1);
                    view.setDescription(R.string.gas_cooktop_commissioning_1of5);
                    view.setVisibleShowMeHow(false);
                    view.setNextButtonEnable(true);
                    view.setTag(null);

                } else if (i == 1) {
                    view.setImageResourceId(R.drawable.image_gas_cooktop_commissioning_step2);
                    view.setDescription(R.string.gas_cooktop_commissioning_2of5);
                    view.setVisibleShowMeHow(false);
                    view.setNextButtonEnable(true);
                    view.setTag(null);

                } else if (i == 2) {
                    view.setImageResourceId(R.drawable.image_gas_cooktop_commissioning_step3);
                    view.setDescription(
                            Html.fromHtml(
                                    getString(R.string.gas_cooktop_commissioning_3of5),
                                    new SpannableImageGetter(this),
                                    new ClickTagHandler()
                            )
                    );
                    view.setVisibleShowMeHow(false);
                    view.setNextButtonEnable(true);
                    view.setTag(null);

                } else if (i == 3) {
                    view.setImageResourceId(R.drawable.image_gas_cooktop_commissioning_step4);
                    view.setDescription(R.string.gas_cooktop_commissioning_4of5);
                    // Disabled until CommissioningPasswordView.checkPassword sees 8 characters.
                    // setVisibleShowMeHow is not called because the password view ignores it.
                    view.setNextButtonEnable(false);
                    view.setTag(null);

                } else if (i == 4) {
                    view.setImageResourceId(R.drawable.img_commissioning_c5_monogram);
                    view.setDescription(
                            Html.fromHtml(
                                    getString(R.string.gas_cooktop_commissioning_5of5),
                                    new SpannableImageGetter(this),
                                    new ClickTagHandler()
                            )
                    );
                    view.setVisibleShowMeHow(true);
                    // Always false at this point, as explained at wifiValid. onResume and
                    // onWifiValidated toggle it later.
                    view.setNextButtonEnable(wifiValid);
                    // This tag is what onPageSelected, onResume, onWifiValidated and the Next
                    // handler use to recognise the commissioning page.
                    view.setTag(commissioningTag);

                } else if (i == 5) {
                    view.setImageResourceId(R.drawable.icon_commissioning_wrong_password);
                    view.setDescription(
                            Html.fromHtml(
                                    getString(R.string.commissioning_password_error),
                                    new SpannableImageGetter(this),
                                    new ClickTagHandler()
                            )
                    );
                    view.setNextButtonText(R.string.retry);
                    view.setVisibleShowMeHow(false);
                    view.setNextButtonEnable(true);
                    view.setTag(retryTag);

                }

                pageViews.add(view);
            }
        }
    }

    /**
     * Serves the prebuilt views from pageViews instead of creating new ones, so each page's state
     * is kept between visits.
     */
    private class PageAdapter extends PagerAdapter {
        @Override public int getCount() {
            return pageViews.size();
        }

        @Override public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the view itself.
            return view == (CommissioningStepView) o;
        }

        @Override public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged, as in onWifiValidated, detach and
            // re-instantiate all attached pages. Because instantiateItem returns the same objects,
            // they are simply removed and added back.
            return POSITION_NONE;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            CommissioningStepView childView = pageViews.get(position);
            // The container passed in is this same viewPager, since the adapter is set on no other
            // pager.
            viewPager.addView(childView);

            return childView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((CommissioningStepView) object);
        }

        /**
         * Returns null instead of throwing for an index outside pageViews, for example while the
         * list is empty.
         */
        public CommissioningStepView getPageView(int position) {
            CommissioningStepView v = null;

            try {
                v = pageViews.get(position);

            } catch (Exception e) {
                DebugLog.warn(activityClass, "!! getChildAt(" + position + ") " + e.getMessage());
            }

            return v;
        }
    }

    /**
     * The flag comes from the saved appliance selection, not from the productType extra. It is
     * true only for Knob, Touch and Range.
     */
    public void startCommissioning() {
        DebugLog.debug(activityClass, "[METHOD] > startCommissioning()");

        if (presenter != null) {
            boolean isKnobOrTouchOrRange = false;
            switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                case Knob:
                case Touch:
                case Range:
                    isKnobOrTouchOrRange = true;
                    break;
                default:
                    break;
            }

            presenter.startCommissioning(isKnobOrTouchOrRange);
        }
    }

    /**
     * Shows the wait dialog directly, while the other manager callbacks post their UI work with
     * runOnUiThread.
     */
    @Override
    public void onCommissioningStarted() {
        DebugLog.debug(activityClass, "[METHOD] > onCommissioningStart()");
        showPleaseWaitDialog();
    }

    @Override
    public void onMacIdReceived() {
        DebugLog.debug(activityClass, "[METHOD] > onCommissioningSuccess()");
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Dismisses the wait dialog, then opens the network list with whatever list
                // onNetworkListReceived last stored.
                waitDialog.dismiss();

                Intent intent = new Intent(CommissioningActivity.this, CommissioningStepHomeNetworkList.class);
                intent.putExtra("", networkInfoList);
                // 200 is the request code onActivityResult checks for.
                startActivityForResult(intent, 200);
            }
        });
    }

    @Override public void onNetworkListReceived(ArrayList<WifiNetworkInfo> list) {
        DebugLog.debug(activityClass, "[METHOD] > onCommissioningNetworkInfoListUpdated()");

        // The lock is the list itself. The list is replaced in place so the field never changes.
        synchronized (networkInfoList) {
            networkInfoList.clear();
            networkInfoList.addAll(list);
        }
    }

    /**
     * Every commissioning error leads to the wrong-password page. The message is only logged.
     */
    @Override public void onCommissioningError(String message) {
        DebugLog.debug(activityClass, "[METHOD] > onCommissioningFailed(" + message + ")");

        runOnUiThread(new Runnable() {
            @Override public void run() {
                waitDialog.dismiss();
                viewPager.setCurrentItem(wrongPasswordPageIndex, false);
            }
        });
    }

    /**
     * Runs on the UI thread. It records validity, sets the commissioning page's Next, stops a
     * running commissioning when Wi-Fi is invalid, and refreshes the pager.
     */
    @Override public void onWifiValidated(final String ssid, final boolean valid) {
        DebugLog.debug(activityClass, "[METHOD] > onWifiStateChanged(" + ssid + ", " + valid + ")");

        runOnUiThread(new Runnable() {
            @Override public void run() {

                 wifiValid = valid;

                DebugLog.debug(activityClass, "[METHOD] ++ isValidWifi? " + ssid + ", " + wifiValid);

                View view = viewPager.findViewWithTag(commissioningTag);
                if (view != null) {
                    ((CommissioningStepView) view).setNextButtonEnable(wifiValid);
                }

                // Losing Wi-Fi while commissioning runs stops it and hides the wait dialog,
                // leaving the user on the current page.
                if (presenter.isCommissioning() && !valid) {
                    presenter.stopCommissioning();

                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.hide();
                    }
                }

                // Combined with POSITION_NONE in the adapter, this re-attaches every currently
                // attached page.
                pagerAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Scans the spans of the given type from the last array element backwards and returns the
     * first whose flags are exactly SPAN_MARK_MARK. It returns null when there is none. For
     * example, with markers [A, B], B is returned.
     */
    private Object findSpan(Editable text, Class type) {
        Object span = null;
        Object[] array = text.getSpans(0, text.length(), type);
        if (array.length != 0) {
            for (int i = array.length; i > 0; i--) {
                if (text.getSpanFlags(array[i - 1]) == Spanned.SPAN_MARK_MARK) {
                    span = array[i - 1];
                    break;
                }
            }
        }
        return span;
    }

    /**
     * Html.fromHtml calls this for each opening and closing tag it does not handle itself. The
     * opening tag places a zero-length marker, and the closing tag turns the text since that
     * marker into a link that shows the tag's dialog.
     */
    private class ClickTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Tag names match regardless of case. Only click and click_err are acted on, and any
            // other tag is ignored.
            if (tag.equalsIgnoreCase("click")) {
                if (opening) {
                    if (autoNetworkPopup == null) {
                        autoNetworkPopup = new MessageDialog(
                                CommissioningActivity.this,
                                R.string.popup_autoNetwork,
                                R.string.popup_autoNetwork_contents,
                                R.string.popup_button_OK, null);
                    }

                    // The dialog object itself serves as the zero-length marker at the current end
                    // of the text. findSpan later finds it by its MessageDialog type.
                    output.setSpan(autoNetworkPopup, output.length(), output.length(), Spanned.SPAN_MARK_MARK);

                } else {
                    Object spanObject = findSpan(output, MessageDialog.class);
                    // get the start position of span in which we set earlier
                    int start = output.getSpanStart(spanObject);
                    // attach a ClickableSpan that shows the MessageDialog

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            autoNetworkPopup.show();
                        }
                    };
                    // All text between the marker and the closing tag is clickable. For example, a
                    // marker at offset 10 and a closing tag at 15 give a span over 10-15.
                    output.setSpan(clickableSpan, start, output.length(), 0);
                }

            } else if (tag.equalsIgnoreCase("click_err")) {
                if (opening) {
                    if (wrongPasswordPopup == null) {
                        // This overload takes only a content string and a button label, unlike the
                        // one used for autoNetworkPopup.
                        wrongPasswordPopup = new MessageDialog(
                                CommissioningActivity.this,
                                R.string.commissioning_captouch_wrong_password_popup_content,
                                R.string.popup_button_OK, null);
                    }

                    output.setSpan(wrongPasswordPopup, output.length(), output.length(), Spanned.SPAN_MARK_MARK);

                } else {
                    Object spanObject = findSpan(output, MessageDialog.class);
                    // get the start position of span in which we set earlier
                    int start = output.getSpanStart(spanObject);
                    // attach a ClickableSpan that shows the MessageDialog

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            wrongPasswordPopup.show();
                        }
                    };
                    // The link covers the text from the marker to the closing tag, as for click.
                    output.setSpan(clickableSpan, start, output.length(), 0);
                }
            }
        }
    }
}
