/*
 * Builds the seventh show-me-how page from the shared layout, choosing an oven or a fridge image
 * and text from the appliance type the user selected.
 */
package com.ge.monogram.commissioning;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;

public class ShowMeHowPage7Fragment extends TrackedFragment {

    ImageView showmehowImage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initialize the layout
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_showmehow_page, container, false);
        this.showmehowImage = (ImageView) rootView.findViewById(R.id.showmehow_rect_image);
        // Both ids are set by the branch below, so the zero values are never passed on.
        int imageid = 0;
        int stringid = 0;
        // The stored appliance type is read twice; Knob or Touch selects the oven image and text,
        // and every other type, the fridge types included, gets the fridge versions.
        if(CommissioningSelectApplianceActivity.loadSelectedAppliance(getContext()) == CommissioningSelectApplianceActivity.Appliance2.Knob
                || CommissioningSelectApplianceActivity.loadSelectedAppliance(getContext()) == CommissioningSelectApplianceActivity.Appliance2.Touch){
            imageid = R.drawable.img_commissioning_6_7_oven;
            stringid = R.string.CommissioningOven_C6_7_Content;
        }else{
            imageid = R.drawable.img_commissioning_6_7;
            stringid = R.string.CommissioningFridgeCE5_7_Content;
        }
        this.showmehowImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageid));
        TextView tvGoBackToHome = (TextView) rootView.findViewById(R.id.showmehow_text_content);
        // setText with a resource id resolves the string through the TextView's own context,
        // unlike the other pages, which use the application context.
        tvGoBackToHome.setText(stringid);
        return rootView;
    }

}
