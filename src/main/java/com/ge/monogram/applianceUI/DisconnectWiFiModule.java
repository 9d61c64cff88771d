/*
 * Shows instructions for turning off an appliance's Wi-Fi module, then leads to the re-add screen.
 * onCreate first asks CommissioningSelectApplianceActivity for an appliance chosen during
 * commissioning. When none is stored, it falls back to the type code that ApplianceStore keeps for
 * the jid from the intent. Each branch sets the toolbar title, picture and instruction text, and
 * the dishwasher text gets an inline Wi-Fi icon. The Next button passes the same jid and a title
 * to ReInstallConnectPlus.
 */
package com.ge.monogram.applianceUI;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;
import com.ge.monogram.commissioning.ToolbarActivity;
import com.ge.monogram.viewUtility.ActivityHelper;

/**
 * this is used to navigate the user disconnect the fridge wifi module
 */
public class DisconnectWiFiModule extends ToolbarActivity{
    /**
     * Holds the SelectedJid intent extra. The Next button listener reads it again, so onCreate
     * must set it before any click.
     */
    private String applianceJid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commissioning);
        super.onCreate(savedInstanceState);
        ActivityHelper.applyForwardTransition(this);
        applianceJid=this.getIntent().getStringExtra("SelectedJid");

        // Update text depending on appliance type
        if (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext()) == null) {
            // No appliance selected, so use the type of the stored appliance
            String applianceType=ApplianceStore.getInstance().getApplianceTypeCode(applianceJid);
            // Only type codes "03" and "06" are handled here. Any other code leaves the layout's
            // default image and text and sets no toolbar title.
            switch (applianceType){
                // "03" gets the refrigerator instruction with the plain Wi-Fi picture.
                case "03": {
                    setToolbarTitle(MonogramApplication.getInstance().getString(R.string.disconnect_wifi_module));
                    ImageView imgCircle = (ImageView) findViewById(R.id.commissioning_circle_image);
                    imgCircle.setImageResource(R.drawable.img_commissioning_wifi);
                    TextView textView = (TextView) findViewById(R.id.commissioning_text_content);
                    textView.setText("Go to \"Settings\", and click \"WiFi\" button. Then choose \"Turn Off\" to disconnect the refrigerator WiFi module.");
                    break;
                }
                // "06" gets the dishwasher picture and the dishwasher string resource, with its
                // '@' replaced by the Wi-Fi icon exactly as in the Dishwasher case below.
                case "06":{
                    setToolbarTitle(MonogramApplication.getInstance().getString(R.string.disconnect_wifi_module));
                    ImageView imgCircle1 = (ImageView) findViewById(R.id.commissioning_circle_image);
                    imgCircle1.setImageResource(R.drawable.img_commissioning_dishwasher_step1);
                    String item_text=getResources().getString(R.string.dishwasher_disconnect_Wifi_module_Content);
                    SpannableString spannableString = new SpannableString(item_text);
                    Drawable image = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
                    // The icon is bounded as a square whose sides are spannable_img_btn_width
                    // pixels. ImageSpan draws the Drawable at those bounds, so without them the
                    // icon would have no size.
                    image.setBounds( 0, 0,getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
                    // Replace the '@' with the image
                    int index = item_text.indexOf('@');
                    // Example: for the text "Tap @ to open", indexOf gives 4 and the span covers
                    // [4,5). Only the '@' is replaced, with the icon aligned to the text baseline.
                    spannableString.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), index, index + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    TextView textView1 = (TextView) findViewById(R.id.commissioning_text_content);
                    textView1.setText(spannableString);
                    break;
                }
            }
        } else {
            // Set header and Description based on appliance type
            switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
                // The selected-appliance branch switches on an enum rather than a type code.
                // Dishwasher repeats the "06" layout from the fallback branch.
                case Dishwasher:
                    setToolbarTitle(MonogramApplication.getInstance().getString(R.string.disconnect_wifi_module));

                    ImageView imgCircle = (ImageView) findViewById(R.id.commissioning_circle_image);
                    imgCircle.setImageResource(R.drawable.img_commissioning_dishwasher_step1);

                    String item_text=getResources().getString(R.string.dishwasher_disconnect_Wifi_module_Content);
                    SpannableString spannableString = new SpannableString(item_text);

                    //Create and add wifi icon
                    Drawable image = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
                    image.setBounds( 0, 0,getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
                    // Replace the '@' with the image
                    int index = item_text.indexOf('@');
                    spannableString.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), index, index + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

                    TextView textView = (TextView) findViewById(R.id.commissioning_text_content);
                    textView.setText(spannableString);
                    break;

                // All four fridge variants share one case: the plain Wi-Fi picture and the
                // fragment_disconnect_content_lcd string.
                case FridgeLCD:
                case FridgeColumn:
                case FridgeCapTouch:
                case FridgeConnectPlus:
                    setToolbarTitle(MonogramApplication.getInstance().getString(R.string.disconnect_wifi_module));
                    ImageView imgCircle1 = (ImageView) findViewById(R.id.commissioning_circle_image);
                    imgCircle1.setImageResource(R.drawable.img_commissioning_wifi);
                    TextView textView1 = (TextView) findViewById(R.id.commissioning_text_content);
                    textView1.setText(getString(R.string.fragment_disconnect_content_lcd));
                    break;
            }
        }

        /**
         * onClick: navigate the user reinstall the appliance module
         */
        Button button_next=(Button)findViewById(R.id.commissioning_button_next);
        button_next.setText(MonogramApplication.getAppContext().getString(R.string.commissioninghaveacm_Button));
        // The listener captures applianceJid through the outer instance, so it forwards whatever
        // value onCreate stored.
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //create intent object
                Intent intent=new Intent(DisconnectWiFiModule.this,ReInstallConnectPlus.class);
                // ReInstallConnectPlus uses SelectedJid to look up the type code and to build the
                // delete request.
                intent.putExtra("SelectedJid",applianceJid);
                intent.putExtra("Title",getString(R.string.reconnect_wifi_title));
                //start the activity
                startActivity(intent);
            }
        });
    }
}
