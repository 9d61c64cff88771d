/*
 * Builds the wrong-password screen of commissioning. The image depends on the appliance name
 * stored locally. In the message text, a help icon replaces the '@' character, and tapping it
 * opens a popup. The layout's next button becomes Retry and sends the host to its next step. The
 * host activity is set in onAttach, used for the title in onViewCreated and for the Retry click,
 * and cleared in onDetach.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.commonframework.systemUtility.DataManager;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;
import com.ge.monogram.commissioning.CommissioningStepView;
import com.ge.monogram.viewUtility.MessageDialog;

public class WrongPasswordFragment extends TrackedFragment{

	/**
	 * The attached activity cast to CommissioningStepView. It is null after onDetach.
	 */
	private CommissioningStepView host;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_commissioning,
				container, false);

        // The name stays empty when no appliance is selected, and the layout's own image is then
        // kept.
        String name = "";
		
        // The stored name is read only after a selected appliance is found.
        if (CommissioningSelectApplianceActivity.loadSelectedAppliance(getContext()) != null) {
            name = DataManager.LoadDataFromLocal(getContext(), "applianceName");
            ImageView image = (ImageView) rootView.findViewById(R.id.commissioning_rect_image);
            
            // Only "FridgeColumn" and "FridgeCapTouch" replace the image. Any other name leaves
            // the layout's default image.
            switch (name) {
            case "FridgeColumn":
            {
                image.setImageBitmap(BitmapFactory.decodeResource(getResources(),                         
                    R.drawable.locate_password));
                break;
            }
            case "FridgeCapTouch":
            {
                image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.img_rf_commisionning_img_connected_label));
                break;
            }
            }
        }
        TextView commissioningText = (TextView) rootView.findViewById(R.id.commissioning_text_content);
		// LinkMovementMethod lets the TextView pass taps to the ClickableSpan set below. Without
		// it the help icon would not respond.
		commissioningText.setMovementMethod(LinkMovementMethod.getInstance());
		String str = getResources().getString(R.string.commissioning_captouch_wrong_password_content);
    
        // the '@' character in the text is replaced by a clickable help icon
        SpannableString spannable = new SpannableString(str);
        // Both bounds use spannable_img_btn_width, so the icon is drawn as a square of that size.
        Drawable drawable = getResources().getDrawable(R.drawable.vector_ic_help_outline);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width), getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width));
        ImageSpan image = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The first '@' marks where the icon goes. For example, in "Tap @ for help" atIndex is 4,
        // so both spans cover the range [4, 5), which is the '@' alone.
        int atIndex = str.indexOf('@');
        // The ImageSpan draws the icon in place of the '@' character, aligned to the text
        // baseline.
        spannable.setSpan(image, atIndex, atIndex + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        
        // Each tap builds and shows a new MessageDialog with the popup text and an OK button.
        ClickableSpan clk = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                MessageDialog wrongPwdPopUp = new MessageDialog(getActivity(),
                        R.string.commissioning_captouch_wrong_password_popup_content,
                        R.string.popup_button_OK,
                        null);
                wrongPwdPopUp.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The span would otherwise be drawn underlined like a link; here it stays free of
                // underline.
                ds.setUnderlineText(false); // no underline
            }

        };
        // The clickable span covers the same character as the icon, so tapping the icon runs
        // onClick.
        spannable.setSpan(clk, atIndex, atIndex + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        commissioningText.setText(spannable);
        commissioningText.setGravity(Gravity.START);

		// The next button is used here to try again.
		Button tryAgainButton = (Button) rootView.findViewById(R.id.commissioning_button_next);
		// The layout's next button is reused as Retry, and a click only moves the host to the next
		// step.
		tryAgainButton.setText(MonogramApplication.getAppContext().getString(R.string.popup_button_Retry));
		// Retry sends the host to its next step and does nothing else here.
		tryAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				host.moveToNextStep();   		
			}
		});
		return rootView;
	}
    
    @Override
	public void onAttach(Context context)
	{
		// The cast succeeds only when the activity is a CommissioningStepView; otherwise the
		// exception is ignored.
		super.onAttach(context);		
		try
        {
            // host is set only when getActivity() is a CommissioningStepView.
            host = (CommissioningStepView)getActivity();	       
            
        }
        catch (ClassCastException ex)
        { }
 
        
    }
	
	@Override
	public void onDetach() 
	{
		// host is cleared after the superclass detach.
		super.onDetach();
		host = null;
		
 }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The title goes through the host, so onAttach must already have set it.
		host.setToolbarTitle(getString(R.string.wrong_password));
	}
}
