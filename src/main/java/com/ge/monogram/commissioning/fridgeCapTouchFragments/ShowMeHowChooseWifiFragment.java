/*
 * Shows one slide of the show-me-how sequence. It inflates the shared slide layout, fills its
 * image with a bitmap decoded from a drawable resource, and fills its text from a string resource
 * looked up through the application context. ShowMeHowFragment's pager adapter creates this slide
 * at position 3.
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

public class ShowMeHowChooseWifiFragment extends TrackedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_showmehow_page, container, false);

        ImageView image = (ImageView) rootView
                .findViewById(R.id.showmehow_rect_image);
        // The drawable is decoded into a Bitmap before it is set, so the ImageView holds a bitmap
        // rather than a resource id.
        image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.img_commissioning_6_5));

        TextView textView = (TextView) rootView
                .findViewById(R.id.showmehow_text_content);
        // The text is looked up through the application context, not the fragment's context.
        textView.setText(MonogramApplication.getAppContext().getString(
                R.string.choose_wifi));
        return rootView;
    }
}
