/*
 * Runs an authorization-code sign-in inside a WebView and hands the code back through a static
 * field on WelcomeActivity. onCreate clears cookies, builds the authorize URL from AppConfig and
 * loads it. SignInWebViewClient then checks each page start for a "code" or "error" query
 * parameter and finishes the activity on either. The codeReceived flag is shared between onCreate
 * and the client and stops a code from being taken twice. The progress bar gets its percentage
 * from the chrome client and its visibility from the web view client.
 */
package com.ge.monogram.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ge.commonframework.AppConfig;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;

@SuppressLint("SetJavaScriptEnabled")
public class ExternalSignInActivity extends Activity {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Set true once an authorization code has been stored, after which page starts no longer parse
     * their URLs.
     */
    private boolean     codeReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeReceived = false;
        setContentView(R.layout.activity_webview);

        // Clearing every cookie before the first load means the provider cannot reuse an earlier
        // session, so each sign-in starts fresh.
        CookieManager.getInstance().removeAllCookie();
        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
        progressBar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new SignInWebViewClient());

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
               .authority(AppConfig.getAuthHost())
               .path(AppConfig.getAuthPath())
               .appendQueryParameter("client_id", AppConfig.getClientId())
               .appendQueryParameter("redirect_uri", AppConfig.getRedirectUri())
               .appendQueryParameter("response_type","code")
               .appendQueryParameter("access_type","offline");
        Uri uri = builder.build();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress){
                // newProgress runs from 0 to 100 and is passed straight to the bar.
                progressBar.setProgress(newProgress);
            }
        });

        webView.loadUrl(uri.toString());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }


    private class SignInWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The final return true tells the WebView this method has handled the URL. mailto
            // links go to a mail app through ACTION_SENDTO, and every other URL is loaded into
            // this same view, so navigation never leaves the activity.
            if (url.startsWith("mailto:")) {
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(mailIntent);
                } catch (ActivityNotFoundException e) {
                    // No app on this device handles mailto links; stay on the sign-in page.
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            if (!codeReceived) {
                //check if this url contains the code
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                String error = uri.getQueryParameter("error");

                if (code != null && !code.isEmpty()) {
                    WelcomeActivity.refreshToken = code;
                    ExternalSignInActivity.this.finish();
                    codeReceived = true;
                    return;
                } else if (error != null && !error.isEmpty()){
                    ExternalSignInActivity.this.finish();
                    codeReceived = false;
                }
            }
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // On API 23 and above, errors arrive through this overload. It converts the request
            // and error into the older int and string form, so both paths end in the same handler.
            super.onReceivedError(view, req, rerr);
            // Redirect to deprecated method, so you can use it in all SDK versions
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only defers to the base class; no message is shown to the user on a load error.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
