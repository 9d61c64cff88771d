/*
 * Inflates the shared show-me-how page layout and fills it with a fixed commissioning image and
 * the text asking the user to choose a Wi-Fi network.
 */
package com.ge.monogram.commissioning;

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

public class ShowMeHowWifiFragment extends TrackedFragment {

    /**
     * This field is package-visible and stays null until onCreateView runs.
     */
    ImageView showmehowImage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initialize the layout
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_showmehow_page, container, false);
        this.showmehowImage = (ImageView) rootView.findViewById(R.id.showmehow_rect_image);
        this.showmehowImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_commissioning_6_5));
        TextView tvGoBackToHome = (TextView) rootView.findViewById(R.id.showmehow_text_content);
        // The string is looked up through the application context instead of the fragment's
        // context.
        tvGoBackToHome.setText(MonogramApplication.getAppContext().getString(R.string.choose_wifi));
        return rootView;
    }

}
