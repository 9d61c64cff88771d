/*
 * Shows the first slide of the show-me-how sequence. It inflates the shared slide layout, sets a
 * bitmap decoded from a drawable resource as the image, and sets the step text from a string
 * looked up through the application context. ShowMeHowFragment's pager adapter creates this slide
 * at position 0.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;

public class ShowMeHowStep1Fragment extends TrackedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_showmehow_page, container, false);

        ImageView image = (ImageView) rootView.findViewById(R.id.showmehow_rect_image);
        // The drawable is decoded into a Bitmap and placed in the layout's rectangle image view.
        image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioning_6_2));

        TextView textView = (TextView) rootView.findViewById(R.id.showmehow_text_content);
        // The step text is looked up through the application context, not the fragment's context.
        textView.setText(MonogramApplication.getAppContext().getString(R.string.commissioning_captouch_show_me_how_step1_content));

        return rootView;
    }
}
