/*
 * Shown when commissioning ends in the solid failure state. It closes any XMPP connection, then
 * chooses the toolbar title, body text and relaunch button by the appliance picked on the
 * selection screen. For the pizza oven and the dishwasher the title shows a Wi-Fi icon in place of
 * a '#' character. The button restarts the app at the dashboard in a cleared task, marked with
 * "fromCommissioningOops".
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.viewUtility.ActivityHelper;

//@formatter:off
public class CommissioningSolidFailedActivity extends ToolbarActivity {

    @BindView(R.id.commissioningfailedSolidContents)
    TextView contentTextView;
    @BindView(R.id.comissioningSolidButton)
    Button relaunchApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commissioning_solid);

        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().disconnect();
        }

        ActivityHelper.applyForwardTransition(CommissioningSolidFailedActivity.this);

        // Reads the choice shared by the commissioning screens: the static field first, then local
        // storage.
        CommissioningSelectApplianceActivity.Appliance2 appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());

        switch (appliance) {
            case Touch:
            case Knob:
                setToolbarTitle(getString(R.string.solid));
                contentTextView.setText(getResources().getString(R.string.commissioningfailed_Solid));
                relaunchApp.setVisibility(View.VISIBLE);
                break;
            case GasCooktop:
                setToolbarTitleRes(R.string.title_wifi_solid);
                contentTextView.setText(getResources().getString(R.string.wifi_solid_message));
                relaunchApp.setVisibility(View.VISIBLE);
                break;
            case PizzaOven:
            case Dishwasher:
                // The title string must contain '#'. That one character is covered by an ImageSpan
                // of a square icon, so "Wifi # solid" puts the icon over index 5, spanning 5 to 6.
                String titleString = getResources().getString(R.string.icon_solid);
                Spannable l = new SpannableString(titleString);
                Drawable d = getResources().getDrawable( R.drawable.vector_ic_commissioning_wifi );
                d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width), getResources().getDimensionPixelSize(R.dimen.spannable_title_icon_width));
                int start = titleString.indexOf('#');
                int end = start + 1;
                l.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                setToolbarTitle(l);
                contentTextView.setText(getResources().getString(R.string.commissioningfailed_Solid));
                relaunchApp.setVisibility(View.VISIBLE);
                break;
            default:
                // Only the title changes here; the body text and the button visibility stay as the
                // layout defines them.
                setToolbarTitleRes(R.string.commissioningfailed_SolidTitle);
                break;
        }
        // Runs after every branch, so web addresses and phone numbers in whichever body was set
        // become tappable.
        Linkify.addLinks(contentTextView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

        relaunchApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommissioningSolidFailedActivity.this, DashboardActivity.class);
                intent.putExtra("fromCommissioningOops", true);
                // CLEAR_TASK removes this activity and the rest of the task when the dashboard
                // starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void attachBaseContext(Context newBase){
        // Applies the saved locale to this activity's resources.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
//@formatter:on
