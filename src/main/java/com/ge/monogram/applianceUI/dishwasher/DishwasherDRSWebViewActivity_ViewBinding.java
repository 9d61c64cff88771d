/*
 * Connects DishwasherDRSWebViewActivity to its views. It finds the WebView, the loading icon and
 * the exit button, and stores them in the activity's fields. Every WebView touch goes to
 * onTouchWebView and exit taps go to onClickButtonExit. unbind clears the fields and listeners and
 * can run only once.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.monogram.R;
import com.ge.monogram.viewUtility.StyledButton;

public class DishwasherDRSWebViewActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that makes a second unbind throw.
   */
  private DishwasherDRSWebViewActivity target;

  /**
   * Kept so that unbind can detach the listeners.
   */
  private View viewWebviewDrs;

  private View viewButtonExit;

  public DishwasherDRSWebViewActivity_ViewBinding(DishwasherDRSWebViewActivity target) {
    // Searches the activity's whole window, starting at its decor view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Silences the lint warning for a touch listener that never calls performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public DishwasherDRSWebViewActivity_ViewBinding(
      final DishwasherDRSWebViewActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.webview_drs, "field 'webView' and method 'onTouchWebView'");
    target.webView = Utils.castView(view, R.id.webview_drs, "field 'webView'", WebView.class);
    viewWebviewDrs = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The returned value decides whether the touch is consumed: true while a page loads, so
        // the WebView does not see the touch.
        return target.onTouchWebView();
      }
    });
    // Kept as a plain View, since only its visibility is changed.
    target.loadingIcon = Utils.findRequiredView(source, R.id.loading_icon, "field 'loadingIcon'");
    view = Utils.findRequiredView(source, R.id.button_exit, "field 'buttonExit' and method 'onClickButtonExit'");
    target.buttonExit = Utils.castView(view, R.id.button_exit, "field 'buttonExit'", StyledButton.class);
    viewButtonExit = view;
    // The debouncing listener drops rapid repeat taps on the exit button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtonExit();
      }
    });
  }

  @Override
  public void unbind() {
    DishwasherDRSWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.loadingIcon = null;
    target.buttonExit = null;

    // The listeners are detached so the views no longer call into the activity.
    viewWebviewDrs.setOnTouchListener(null);
    viewWebviewDrs = null;
    viewButtonExit.setOnClickListener(null);
    viewButtonExit = null;
  }
}
