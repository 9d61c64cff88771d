/*
 * Acts as a base activity that installs the app_bar toolbar as the support action bar, hides its
 * built-in title and shows titles in a toolbar_title TextView instead. A subclass must set its
 * content view before calling super.onCreate, since the toolbar is looked up then. It also adds a
 * back arrow that finishes the activity unless showsBackArrow is overridden to return false.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;

public class ToolbarActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * This static field is shared by all instances and holds the class of the activity whose
     * onCreate ran most recently.
     */
    protected static Class<?> activityClass = ToolbarActivity.class;

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activityClass = getClass();

        super.onCreate(savedInstanceState);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only the custom toolbar_title view shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (showsBackArrow()) {
            toolbar.setNavigationIcon(R.drawable.vector_ic_arrow_left_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    /**
     * Subclasses override this to return false and leave the toolbar without a back arrow.
     */
    protected boolean showsBackArrow() {
        return true;
    }

    /**
     * The title setters look up toolbar_title on each call and need onCreate to have run first,
     * because the toolbar field is null before then.
     */
    protected void setToolbarTitleRes(int resourceID) {
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(resourceID);
    }

    protected void setToolbarTitle(String title) {
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    }

    protected void setToolbarTitle(Spannable title) {
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The saved locale is applied to the base context before any resources are loaded.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }

}
