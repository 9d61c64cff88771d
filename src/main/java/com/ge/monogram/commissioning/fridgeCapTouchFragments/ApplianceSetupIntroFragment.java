/*
 * Builds the opening setup screen for the appliance whose name is stored locally under
 * "applianceName". For "FridgeColumn" it moves two wifi images out of a separately inflated
 * include into the screen's frame and attaches a flashing animation to one of them. For
 * "FridgeCapTouch" it shows a step image instead. The chosen message text then gets an inline wifi
 * icon in place of its first '@' character. The host activity, captured as a CommissioningStepView
 * in onAttach and cleared in onDetach, gets the toolbar title in onViewCreated and is advanced
 * when Next is pressed.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningStepView;

/**
 * Shows the setup instructions for the selected appliance
 */
public class ApplianceSetupIntroFragment extends TrackedFragment {

    /**
     * Host activity seen through the CommissioningStepView interface; it is set in onAttach and
     * null after onDetach, so the click handler and onViewCreated depend on the fragment being
     * attached.
     */
    private CommissioningStepView commissioningHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String strMsgReference;
        View v;
        v = inflater.inflate(R.layout.activity_commissioning, container,false);

        // The switch below compares this value with equals, and a switch on a null String throws
        // NullPointerException, so a name must already be stored.
        final String applianceName = DataManager.LoadDataFromLocal(getContext(), "applianceName");

        switch (applianceName){
            case "FridgeColumn":
                strMsgReference = getResources().getString(R.string.commissioning_colum_setup_appliance_content);

                FrameLayout layout = (FrameLayout) v.findViewById(R.id.commissioning_rect_frame);
                LayoutInflater li = LayoutInflater.from(v.getContext());
                // Inflated with no parent so that its children can be detached and placed in the
                // screen's own frame.
                FrameLayout animFrame = (FrameLayout) li.inflate(R.layout.include_anim_flash_wifi, null);

                ImageView to_remove1 = (ImageView)animFrame.findViewById(R.id.commissioningFridgeColumnStep1Wifi);

                ImageView to_remove2 = (ImageView)animFrame.findViewById(R.id.commissioningFridgeColumnStep1Wifi_wifi_anim);

                // A view can have only one parent, so each image must be removed from animFrame
                // before addView; adding it while still attached throws IllegalStateException.
                animFrame.removeView(to_remove1);
                animFrame.removeView(to_remove2);

                layout.addView(to_remove1);
                layout.addView(to_remove2);

                Animation animation;
                animation = AnimationUtils.loadAnimation(getContext()
                        ,R.anim.flashing_led);
                // Only the second image gets the flashing_led animation, so the first wifi image
                // stays still underneath it.
                to_remove2.setAnimation(animation);
                break;
            case "FridgeCapTouch":
                ImageView imageView = (ImageView) v.findViewById(R.id.commissioning_rect_image);
                Bitmap bMap = BitmapFactory.decodeResource(getResources()
                        ,R.drawable.img_rf_commisionning_img_step1);
                imageView.setImageBitmap(bMap);
                strMsgReference = getResources().getString(R.string.commissioning_captouch_setup_appliance_content);
                break;
            default:
                // Any other name gives an empty message; indexOf then returns -1, no icon is added
                // and the text view is set to an empty string.
                strMsgReference = "";
                break;
        }

        TextView textView = (TextView) v.findViewById(R.id.commissioning_text_content);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.commissionwelcome);

        Button button = (Button) v.findViewById(R.id.commissioning_button_next);
        SpannableString spannableString = new SpannableString(strMsgReference);
        Drawable d = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        // ImageSpan draws the drawable within its bounds, so they are set to a square whose width
        // and height are both spannable_img_btn_width.
        d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));

        //find the location of the Wifi icon
        int iconIndex = strMsgReference.indexOf('@');
        // Only the first '@' is replaced: for "Tap @ then Next" the index is 4 and the span covers
        // [4, 5), so that one character is drawn as the icon and any later '@' stays as text.
        if (iconIndex >= 0) {
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(span, iconIndex, iconIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        // Text starts at the leading edge, which is the left in left-to-right locales and the
        // right in right-to-left ones.
        textView.setGravity(Gravity.START);

        button.setText(MonogramApplication.getAppContext().getString(R.string.next));

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Next only moves the host to the next step.
                commissioningHost.moveToNextStep();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try
        {
            // The host is the activity itself; if it does not implement CommissioningStepView the
            // cast exception is caught and the field stays null.
            this.commissioningHost = (CommissioningStepView)getActivity();
        }
        catch (ClassCastException e) { }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.commissioningHost = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the title is set once the view exists and while the host is
        // attached.
        commissioningHost.setToolbarTitle(getString(R.string.setup_appliance));

    }
}
