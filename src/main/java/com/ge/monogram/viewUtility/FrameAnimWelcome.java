/*
 * Runs a welcome animation: an appliance icon with three rotating rings and three sliding lines.
 * Each constructor inflates the layout into this LinearLayout and looks up the seven image views;
 * the lines start hidden. showRings picks the icon from the stored appliance selection, then shows
 * and spins the rings or hides them. showLines reveals the lines and starts their translation.
 * Both animations are loaded once and reused on every call.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;

public class FrameAnimWelcome extends LinearLayout {
    ImageView line1View;
    ImageView line2View;
    ImageView line3View;
    ImageView ring1View;
    ImageView ring2View;
    ImageView ring3View;
    ImageView iconView;

    Animation rotateAnimation;
    Animation translateAnimation;

    public FrameAnimWelcome(Context context) {
        super(context);
        initViews(context, null);
    }

    public FrameAnimWelcome(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public FrameAnimWelcome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }


    /**
     * Public and run by every constructor; each call inflates another copy of the layout into this
     * view.
     */
    public void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the children are added to this layout and the returned view is
        // this layout itself, so the lookups below search its children.
        View finalView = inflater.inflate(R.layout.include_anim_welcome, this, true);

        iconView = (ImageView)finalView.findViewById(R.id.imageView2);
        ring1View = (ImageView)finalView.findViewById(R.id.anim_welcome_ring1);
        ring2View = (ImageView)finalView.findViewById(R.id.anim_welcome_ring2);
        ring3View = (ImageView)finalView.findViewById(R.id.anim_welcome_ring3);
        line1View = (ImageView)finalView.findViewById(R.id.anim_welcome_line1);
        line2View = (ImageView)finalView.findViewById(R.id.anim_welcome_line2);
        line3View = (ImageView)finalView.findViewById(R.id.anim_welcome_line3);

        // Lines stay gone until showLines; rings keep the visibility the layout gives them until
        // showRings.
        line1View.setVisibility(GONE);
        line2View.setVisibility(GONE);
        line3View.setVisibility(GONE);

        // One Animation object per kind is started on all three views that use it, so they share
        // its timing.
        rotateAnimation =  AnimationUtils.loadAnimation(context, R.anim.infinite_rotate);
        translateAnimation =  AnimationUtils.loadAnimation(context, R.anim.infinite_translate);
    }

    public void showRings(boolean visible) {
        // Any appliance not listed leaves the icon as it was.
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getContext())){
            case FridgeLCD:
            case FridgeCapTouch:
            case FridgeColumn:
            case FridgeConnectPlus:
                iconView.setImageResource(R.drawable.vector_img_commissioning_ani_fridge);
                break;
            case PizzaOven:
                iconView.setImageResource(R.drawable.pizzaoven_icon);
                break;
            case Dishwasher:
                iconView.setImageResource(R.drawable.vector_img_commissioning_ani_dishwasher);
                break;
            case Touch:
            case Knob:
            case Range:
                iconView.setImageResource(R.drawable.vector_img_commissioning_ani_oven);
                break;
            case GasCooktop:
                iconView.setImageResource(R.drawable.gas_cooktop_icon);
                break;
            default:
                break;
        }

        // Hiding sets the rings to GONE but does not clear their animation.
        if (visible) {
            ring1View.setVisibility(VISIBLE);
            ring2View.setVisibility(VISIBLE);
            ring3View.setVisibility(VISIBLE);
            ring1View.startAnimation(rotateAnimation);
            ring2View.startAnimation(rotateAnimation);
            ring3View.startAnimation(rotateAnimation);
        }
        else {
            ring1View.setVisibility(GONE);
            ring2View.setVisibility(GONE);
            ring3View.setVisibility(GONE);
        }
    }

    public void showLines() {
        line1View.setVisibility(VISIBLE);
        line2View.setVisibility(VISIBLE);
        line3View.setVisibility(VISIBLE);
        // A repeat call restarts the shared translation on all three lines.
        line1View.startAnimation(translateAnimation);
        line2View.startAnimation(translateAnimation);
        line3View.startAnimation(translateAnimation);
    }
}
