/*
 * Hosts a six-page ViewPager of help fragments and keeps a row of dot images in step with the
 * visible page. DOT_IDS fixes both the page count and which dot each page lights, so adding a page
 * needs a new dot ID as well as a getItem case. Back steps to the previous page and leaves only
 * from the first. The menu's close item finishes the screen from any page.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;

/**
 * "Show me how" help: six slides on joining the phone to the appliance's Wi-Fi, one dot per slide
 * (the selected one filled). Close, or back on the first slide, returns to the caller.
 */
public class CommissioningFridgeCE5ShowMeHowActivity extends ToolbarActivity {

    /**
     * The array length is the adapter's page count; entry i is the dot lit for page i.
     */
    private static final int[] DOT_IDS = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6};

    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commissioning_show_me_how);
        super.onCreate(savedInstanceState);

        setToolbarTitleRes(R.string.CommissioningFridgeCE5_1_TitleShowMeHow);
        pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps created pages in the fragment manager, so getItem runs only
        // when a page is first needed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0: return new ShowMeHowPage2Fragment();
                    case 1: return new ShowMeHowAppsIconFragment();
                    case 2: return new ShowMeHowSettingsIconFragment();
                    case 3: return new ShowMeHowWifiFragment();
                    case 4: return new ShowMeHowSmartNetworkFragment();
                    // Index 5 and any larger index give the last page; getCount keeps positions
                    // within 0 to 5.
                    default: return new ShowMeHowPage7Fragment();
                }
            }

            @Override
            public int getCount() {
                return DOT_IDS.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
        // onPageSelected does not fire for the starting page, so the dots are set once here.
        showDots(0);
    }

    private void showDots(int selected) {
        // Every dot is reset each time, so exactly one is filled.
        for (int i = 0; i < DOT_IDS.length; i++) {
            ((ImageView) findViewById(DOT_IDS[i])).setImageResource(i == selected ? R.drawable.vector_ic_dot_filled : R.drawable.vector_ic_dot_empty);
        }
    }

    @Override
    protected boolean showsBackArrow() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            // For example, back on page 3 moves to page 2, while back on page 0 uses the default
            // handling.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close) {
            finish();
        }
        // Close finishes the screen; every item, close included, still goes on to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
