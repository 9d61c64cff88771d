/*
 * Draws the older appliance card: a nickname, a background image, an online or offline panel and a
 * single label and value pair. readAttributes inflates include_card_view into the card and binds
 * the fields, so every setter depends on it having run. The background is then dimmed with
 * dimmedColor until setImageColorFilter replaces the filter. Each setter writes straight to one
 * bound view.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.monogram.R;

public class DashboardCardOldView extends ApplianceCardView {

    @BindView(R.id.card_background_image)
    ImageView cardBackgroundView;

    @BindView(R.id.nickName)
    TextView nickNameView;

    @BindView(R.id.container_online)
    View onlineView;

    @BindView(R.id.container_offline)
    View offlineView;

    @BindView(R.id.status1)
    TextView labelView;

    @BindView(R.id.status2)
    TextView valueView;

    @BindColor(R.color.dashboardCardSelected)
    int selectedColor;

    @BindColor(R.color.dashboardCardDimOut)
    int dimmedColor;

    public DashboardCardOldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void readAttributes(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.include_card_view, this);
        // Binding must follow inflation because the annotated ids live in the inflated layout; it
        // also fills the dimmedColor used on the next lines.
        ButterKnife.bind(this);
        setBackgroundColor(Color.TRANSPARENT);

        // setColorFilter with a single color tints in SRC_ATOP mode, so the image's opaque pixels
        // show as that color.
        cardBackgroundView.setColorFilter(dimmedColor);
    }

    /**
     * Shows the online or offline view based on whether or not the appliance is online
     *@param online whether the appliance is online(true) or not(false)
     */
    @Override
    public void setIsOnline(boolean online) {

        if (online) {
            onlineView.setVisibility(VISIBLE);
            offlineView.setVisibility(GONE);
        } else {
            onlineView.setVisibility(GONE);
            offlineView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setNickName(int resId) {
        nickNameView.setText(resId);
    }

    @Override
    public void setNickName(String nickName) {
        nickNameView.setText(nickName);
    }

    @Override
    public void setNickName(Spanned nickName) {
        nickNameView.setText(nickName);
    }

    @Override
    public void setCardImage(int resId) {
        cardBackgroundView.setImageResource(resId);
    }

    @Override
    void setImageColorFilter(int color) {
        cardBackgroundView.setColorFilter(color);
    }


    public void setLabelItems(String status1) {
        labelView.setText(status1);
    }

    /**
     * The Spanned overloads of these setters keep span styling such as colored or bold runs, while
     * the String ones show plain text.
     */
    public void setLabelItems(Spanned status1) {
        labelView.setText(status1);
    }

    public void setValues(String value) {
        valueView.setText(value);
    }

    public void setValues(Spanned value) {
        valueView.setText(value);
    }

}
