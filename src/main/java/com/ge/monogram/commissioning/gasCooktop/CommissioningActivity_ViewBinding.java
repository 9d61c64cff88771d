/*
 * Binds CommissioningActivity's pager, toolbar and title format string, and forwards the pager's
 * page selections to onPageSelected. Lookups run against the given root view and fail with the
 * quoted field name if a view is missing. unbind clears the bound fields and removes the page
 * listener, and it may be called once only.
 */
package com.ge.monogram.commissioning.gasCooktop;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.monogram.R;

public class CommissioningActivity_ViewBinding implements Unbinder {
  private CommissioningActivity target;

  private View pagerView;
  private ViewPager.OnPageChangeListener pageChangeListener;

  public CommissioningActivity_ViewBinding(CommissioningActivity target) {
    // Defaults the root to the window's decor view, so the activity must call setContentView
    // before binding, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningActivity_ViewBinding(final CommissioningActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.commissioning_pager, "field 'viewPager' and method 'onPageSelected'");
    target.viewPager = Utils.castView(view, R.id.commissioning_pager, "field 'viewPager'", ViewPager.class);
    pagerView = view;
    // Only page selection is forwarded. Scroll and scroll-state events are ignored.
    pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        target.onPageSelected(position);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'toolbar'", Toolbar.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.titleFormat = res.getString(R.string.commissioning_page_numbering);
  }

  @Override
  public void unbind() {
    CommissioningActivity target = this.target;
    // A second unbind throws because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.toolbar = null;

    ((ViewPager) pagerView).removeOnPageChangeListener(pageChangeListener);
    pageChangeListener = null;
    pagerView = null;
  }
}
