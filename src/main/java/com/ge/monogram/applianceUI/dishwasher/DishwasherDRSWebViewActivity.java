/*
 * Shows the dishwasher replenishment setup or manage web page and returns to
 * DishwasherMainActivity when the flow ends. onCreate picks the page from the "mode" extra and
 * builds its URL from the SelectedJid extra, the model number, the app's redirect URI and the ID
 * token. DrsWebViewClient keeps all navigation inside this WebView and watches for a jump to the
 * redirect URI, whose responseCode decides how the flow ends. It also tracks page loading for the
 * touch blocker and the back key. The exit button and the redirect both go through exitWithSkip,
 * which stores a flag and reopens the main activity with this intent.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.StyledButton;

public class DishwasherDRSWebViewActivity extends Activity {
    /**
     * True from onPageStarted to onPageFinished; while it is true the touch handler consumes
     * touches, so the page cannot be used mid-load.
     */
    private boolean pageLoading = false;

    /**
     * False while the sign-in page is showing, which turns the back key into a no-op.
     */
    private boolean backAllowed = true;

    @BindView(R.id.webview_drs)
    WebView webView;

    @BindView(R.id.loading_icon)
    View loadingIcon;

    @BindView(R.id.button_exit)
    StyledButton buttonExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishwasher_drs_webview);

        ButterKnife.bind(this);

        webView.setWebViewClient(new DrsWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // Only "setup" and "manage" load a page; any other or missing mode goes straight back to
        // the main activity without storing the skip flag.
        String activityMode = getIntent().getStringExtra("mode");

        Context context = MonogramApplication.getAppContext();
        buttonExit.setText(context.getString(R.string.exit));

        if ("setup".equals(activityMode)) {
            loadSetupUrl();
        } else if ("manage".equals(activityMode)) {
            loadManageUrl();
        } else {
            openMainActivity();
        }
    }

    @OnTouch(R.id.webview_drs)
    public boolean onTouchWebView() {
        return pageLoading;
    }

    @OnClick(R.id.button_exit)
    public void onClickButtonExit() {
        String selectedJid = getIntent().getStringExtra("SelectedJid");
        exitWithSkip(true);
    }

    class DrsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Only scheme and authority are compared, so path and query are ignored. A match needs
            // the redirect URI value itself to hold nothing beyond scheme and authority.
            String uriSecret = uri.getScheme() + "://" + uri.getAuthority();
            if (uriSecret.equals(AppConfig.getMobileRedirectUri())) {
                String responseCode = uri.getQueryParameter("responseCode");

                // A missing response code is handled like any other unexpected one
                switch (responseCode == null ? "" : responseCode) {
                    // Both 200 and 204 end the flow the same way.
                    case "200":
                        exitWithSkip(true);
                        break;
                    case "204":
                        exitWithSkip(true);
                        break;

                    // Any other code shows an error dialog; the activity stays until OK is
                    // pressed.
                    default:
                        MessageDialog messageDialog = new MessageDialog(DishwasherDRSWebViewActivity.this,R.string.popup_oops,
                               R.string.popup_error_somethingwentwrong, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        exitWithSkip(true);
                                    }
                                });
                        messageDialog.show();
                        break;
                }
            } else {
                // A mail or phone link has no query part to read.
                String responseCode = uri.isHierarchical() ? uri.getQueryParameter("responseCode") : null;

                // Outside the redirect, only a 204 code ends the flow; every other URL, with or
                // without a code, is loaded in this WebView.
                if(responseCode != null) {
                    switch (responseCode) {
                        case "204":
                            exitWithSkip(true);
                            break;

                        default:
                            view.loadUrl(url);
                            break;
                    }
                } else {
                    view.loadUrl(url);
                }
            }
            // Returning true tells the WebView not to load the URL itself, which is why each
            // branch that continues calls loadUrl.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Back is blocked on any page whose URL starts with the sign-in prefix, and allowed
            // again on the next page that does not.
            if (url.startsWith("https://www.amazon.com/ap/signin")) {
                backAllowed = false;
            } else {
                backAllowed = true;
            }

            loadingIcon.setVisibility(View.VISIBLE);
            pageLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            loadingIcon.setVisibility(View.GONE);
            pageLoading = false;
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key never closes this activity. It only steps back in
        // the page history, and it does nothing with no history or on the sign-in page.
        if (backAllowed) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    private void loadSetupUrl() {
        String selectedJid = getIntent().getStringExtra("SelectedJid");
        // Throws if the extra is missing or shorter than 12 characters; e.g. a JID of
        // "abcdef123456-x" gives "ABCDEF123456".
        String macAddress = selectedJid.substring(0, 12).toUpperCase();

        String productName = ApplianceStore.getInstance().getModelNumber(selectedJid);
        // Uri.Builder encodes each query value, so a token or model number with reserved
        // characters is sent intact.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority(AppConfig.getDrsHost())
                .path("/drs/teaser")
                .appendQueryParameter("mac", macAddress)
                .appendQueryParameter("model", productName)
                .appendQueryParameter("mobile", AppConfig.getMobileRedirectUri())
                .appendQueryParameter("id_token", AppConfig.idToken)
                .build();

        webView.loadUrl(uri.toString());
    }

    /**
     * Same as loadSetupUrl except for the path.
     */
    private void loadManageUrl() {
        String selectedJid = getIntent().getStringExtra("SelectedJid");
        String macAddress = selectedJid.substring(0, 12).toUpperCase();
        String productName = ApplianceStore.getInstance().getModelNumber(selectedJid);

        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority(AppConfig.getDrsHost())
                .path("/drs/manage")
                .appendQueryParameter("mac", macAddress)
                .appendQueryParameter("model", productName)
                .appendQueryParameter("mobile", AppConfig.getMobileRedirectUri())
                .appendQueryParameter("id_token", AppConfig.idToken)
                .build();

        webView.loadUrl(uri.toString());
    }

    /**
     * The flag is stored as the text "true" or "false" under a key made of the JID followed by
     * "drsSetupSkip".
     */
    private void exitWithSkip(boolean skip) {
        String selectedJid = getIntent().getStringExtra("SelectedJid");
        DataManager.StoreDataToLocal(getBaseContext(), selectedJid + "drsSetupSkip",
                String.valueOf(skip));
        openMainActivity();
    }

    public void openMainActivity() {
        // Halts the current load and clears the flag, so touches are not left blocked.
        webView.stopLoading();
        pageLoading = false;

        // Reusing the incoming intent forwards its extras, such as SelectedJid, to
        // DishwasherMainActivity. CLEAR_TOP closes any activities above an existing instance
        // instead of stacking a new copy over them.
        Intent intent = getIntent();
        intent.setClass(this, DishwasherMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved app locale to this activity's resources.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
