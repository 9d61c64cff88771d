/*
 * Draws an appliance card with a nickname, a background image, an online or offline panel and up
 * to three label and value lines. readAttributes inflates the layout into the card and binds the
 * fields, so it must run before any setter touches a view. Lines start hidden. setFirstLine and
 * setSecondLine fill a line through bindLine and then show it, while the third line can only be
 * shown or hidden. The background starts dimmed with dimmedColor until setImageColorFilter changes
 * it.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatDrawableManager;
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

public class DashboardCardNewView extends ApplianceCardView {

    @BindView(R.id.card_background_image)
    ImageView cardBackgroundView;

    @BindView(R.id.nickName)
    TextView nickNameView;

    @BindView(R.id.container_online)
    View onlineView;

    @BindView(R.id.container_offline)
    View offlineView;

    @BindView(R.id.line_1)
    View firstLineView;

    @BindView(R.id.line_2)
    View secondLineView;

    @BindView(R.id.line_3)
    View thirdLineView;

    @BindColor(R.color.dashboardCardSelected)
    int selectedColor;

    @BindColor(R.color.dashboardCardDimOut)
    int dimmedColor;

    public DashboardCardNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void readAttributes(AttributeSet attrs) {
        // Inflating with this as parent attaches the layout's views to the card, where
        // ButterKnife.bind then finds them; binding is also what fills the dimmedColor used below.
        LayoutInflater.from(getContext()).inflate(R.layout.include_card_new_view, this);
        ButterKnife.bind(this);
        setBackgroundColor(Color.TRANSPARENT);
        // Every line starts hidden, so a card shows only the lines a caller has filled.
        firstLineView.setVisibility(View.GONE);
        secondLineView.setVisibility(View.GONE);
        thirdLineView.setVisibility(View.GONE);

        cardBackgroundView.setColorFilter(dimmedColor);

    }

    @Override
    void setIsOnline(boolean online) {

        // Exactly one of the two panels is visible after each call, so repeated calls with either
        // value never leave both shown.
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

    public void setFirstLine(String labelText, String valueText, int iconId) {
        // Each line container has its own label and value ids, which are looked up inside that
        // container on every call.
        TextView labelView = (TextView) firstLineView.findViewById(R.id.label_1);
        TextView valueView = (TextView) firstLineView.findViewById(R.id.value_1);
        bindLine(labelView, valueView, labelText, valueText, iconId);
        firstLineView.setVisibility(VISIBLE);
    }

    public void setSecondLine(String labelText, String valueText, int iconId) {
        TextView labelView = (TextView) secondLineView.findViewById(R.id.label_2);
        TextView valueView = (TextView) secondLineView.findViewById(R.id.value_2);
        bindLine(labelView, valueView, labelText, valueText, iconId);
        secondLineView.setVisibility(VISIBLE);
    }

    public void setSecondLine(String labelText, Spanned valueText, int iconId) {
        TextView labelView = (TextView) secondLineView.findViewById(R.id.label_2);
        TextView valueView = (TextView) secondLineView.findViewById(R.id.value_2);
        bindLine(labelView, valueView, labelText, valueText, iconId);
        secondLineView.setVisibility(VISIBLE);
    }

    /**
     * An iconId of 0 means no icon. Otherwise the drawable is sized to a square of
     * card_status_text_size pixels (for example 40 by 40 if that dimension resolves to 40) and
     * placed at the end of the value text, which is the right side in left-to-right layouts.
     * setBounds is required because setCompoundDrawablesRelative uses the bounds already on the
     * drawable.
     */
    private void bindLine(TextView labelView, TextView valueView,
                          String labelText, String valueText, int iconId) {

        labelView.setText(labelText);
        valueView.setText(valueText);

        if (iconId != 0) {
            int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.card_status_text_size);
            Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), iconId);
            drawable.setBounds(0, 0, iconSize, iconSize);
            valueView.setCompoundDrawablesRelative(null, null, drawable, null);
        } else {
            valueView.setCompoundDrawablesRelative(null, null, null, null);
        }

    }

    /**
     * Works like the String version but keeps the span styling of the value text.
     */
    private void bindLine(TextView labelView, TextView valueView,
                          String labelText, Spanned valueText, int iconId) {
        labelView.setText(labelText);
        valueView.setText(valueText);

        if (iconId != 0) {
            int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.card_status_text_size);
            Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), iconId);
            drawable.setBounds(0, 0, iconSize, iconSize);
            valueView.setCompoundDrawablesRelative(null, null, drawable, null);
        } else {
            valueView.setCompoundDrawablesRelative(null, null, null, null);
        }

    }

    public void setFirstLineVisibility(int visibility) {
        firstLineView.setVisibility(visibility);
    }

    public void setSecondLineVisibility(int visibility) {
        secondLineView.setVisibility(visibility);
    }

    public void setThirdLineVisibility(int visibility) {
        thirdLineView.setVisibility(visibility);
    }


}
