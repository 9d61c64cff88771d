/*
 * Abstract card view for one appliance on the dashboard; subclasses supply setters for the
 * nickname, image, colour filter and online state, and read their own XML attributes.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.util.AttributeSet;

public abstract class ApplianceCardView extends CardView {

    public ApplianceCardView(Context context, AttributeSet attrs){
      super(context, attrs);
        // This runs the subclass's override before the subclass's own field initializers have run.
        readAttributes(attrs);
    }

    abstract void setNickName(String name);
    abstract void setNickName(Spanned name);
    abstract void setNickName(int resourceId);
    abstract void setImageColorFilter(int color);
    abstract void setCardImage(int resourceId);
    abstract void setIsOnline(boolean isOnline);
    abstract void readAttributes(AttributeSet attrs);
}
