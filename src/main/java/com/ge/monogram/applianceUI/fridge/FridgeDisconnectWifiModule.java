/*
 * Explains how to disconnect the refrigerator's Wi-Fi module, then leads to the reinstall screen.
 * It reuses the commissioning layout and picks its content from the "FridgeType" extra.
 * "FridgeLCD" sets the title, image and text; "FridgeCapTouch" also draws an icon inside the text.
 * Any other type leaves the layout's own content. The button forwards the appliance id and a title
 * to ReInstallConnectPlus.
 */
package com.ge.monogram.applianceUI.fridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.ReInstallConnectPlus;
import com.ge.monogram.viewUtility.ActivityHelper;

public class FridgeDisconnectWifiModule extends Activity {
    /**
     * Stored in a field so the click listener can read it later.
     */
    private String jid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning);
        ActivityHelper.applyForwardTransition(this);

        jid = getIntent().getStringExtra("SelectedJid");
        String fridgeType = getIntent().getStringExtra("FridgeType");

        if (fridgeType.equals("FridgeLCD")){
            ((TextView) findViewById(R.id.commissioning_text_title)).setText(MonogramApplication.getAppContext().getString(R.string.disconnect_wifi_module));
            ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_commissioning_wifi);
            ((TextView) findViewById(R.id.commissioning_text_content)).setText(MonogramApplication.getAppContext().getString(R.string.fragment_disconnect_content_lcd));
        }
        else if (fridgeType.equals("FridgeCapTouch")) {
            ((TextView) findViewById(R.id.commissioning_text_title)).setText(MonogramApplication.getAppContext().getString(R.string.disconnect_wifi_module));
            ((ImageView) findViewById(R.id.commissioning_circle_image)).setImageResource(R.drawable.img_disconnect_captouch);
            // The string's first '@' marks where the icon is drawn.
            String StringWithImgTags = getResources().getString(R.string.fragment_disconnect_content_captouch);
            SpannableString imageSpannable = new SpannableString(StringWithImgTags);
            Drawable img = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
            // Width and height both use the same dimension, giving a square icon; ImageSpan needs
            // these bounds to size the drawing.
            img.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width),
                    getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
            int imageIndex = StringWithImgTags.indexOf('@');
            ImageSpan imageSpan = new ImageSpan(img, ImageSpan.ALIGN_BASELINE);
            // The span covers exactly one character, e.g. '@' at index 6 spans 6 to 7, so that
            // character is drawn as the icon aligned to the text baseline.
            imageSpannable.setSpan(imageSpan,imageIndex, imageIndex+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.commissioning_text_content)).setText(imageSpannable);
        }
        Button button = (Button)findViewById(R.id.commissioning_button_next);
        // The button label is set for every fridge type, not just the two handled above.
        button.setText(MonogramApplication.getAppContext().getString(R.string.commissioninghaveacm_Button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent intent = new Intent(FridgeDisconnectWifiModule.this, ReInstallConnectPlus.class);
                intent.putExtra("SelectedJid",jid);
                // Passes the reconnect heading together with the id for the next screen.
                intent.putExtra("Title", getString(R.string.reconnect_wifi_title));
                startActivity(intent);
            }
        });
    }
}
