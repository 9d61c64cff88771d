/*
 * Loads a page on the DRS host whose query carries the oven's MAC and model number, the app's
 * mobile redirect URI and the ID token, in a WebView with JavaScript on. NestWebViewClient keeps
 * every navigation inside the view and shows a loading icon while pages load, until a URL whose
 * scheme and authority equal the redirect URI ends the flow. openMainActivity is the one way out,
 * used by that redirect, Exit, and back once no page history is left.
 */
package com.ge.monogram.applianceUI.oven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ge.commonframework.AppConfig;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;

/**
 * Runs the "Works with Nest" sign-in web flow for the oven in the "SelectedJid" extra. Reaching
 * the mobile redirect URI, or Exit, goes back to OvenMainActivity with the same extras.
 */
public class OvenNestWebViewActivity extends Activity {
    private WebView webView;
    private View loadingIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oven_nest_webview);

        loadingIcon = findViewById(R.id.loading_icon);
        webView = (WebView) findViewById(R.id.webview_nest);
        webView.setWebViewClient(new NestWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });

        // The MAC is the first 12 characters of the JID, upper-cased, as for the DRS pages.
        String selectedJid = getIntent().getStringExtra("SelectedJid");
        // Uri.Builder encodes each query value; a JID shorter than 12 characters makes the
        // substring below throw.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority(AppConfig.getDrsHost())
                .path("/nest/activate")
                .appendQueryParameter("mac", selectedJid.substring(0, 12).toUpperCase())
                .appendQueryParameter("model", ApplianceStore.getInstance().getModelNumber(selectedJid))
                .appendQueryParameter("mobile", AppConfig.getMobileRedirectUri())
                .appendQueryParameter("id_token", AppConfig.idToken)
                .build();
        webView.loadUrl(uri.toString());
    }

    class NestWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Only scheme and authority are compared, so the redirect still matches whatever path
            // or query follows them.
            if ((uri.getScheme() + "://" + uri.getAuthority()).equals(AppConfig.getMobileRedirectUri())) {
                openMainActivity();
            } else {
                // Other URLs load in this same view rather than in a browser; returning true tells
                // the WebView the app handled the URL itself.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            openMainActivity();
        }
    }

    private void openMainActivity() {
        webView.stopLoading();
        // The incoming intent carries the oven screen's own extras back to it.
        Intent intent = getIntent();
        intent.setClass(this, OvenMainActivity.class);
        // CLEAR_TOP returns to an OvenMainActivity already in the task, closing the screens above
        // it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
