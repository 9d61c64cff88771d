/*
 * Shows the screen reached when appliance commissioning fails, with one instruction for a solid
 * indicator and one for a flashing indicator, each linking to its own help activity. onCreate
 * loads the selected appliance and picks a setup. For the oven types and the dishwasher, the text
 * is built by hand: the '#' character (and on ovens also '$') in a string resource becomes an
 * inline icon, and the second-to-last character becomes a tappable arrow. For the pizza oven and
 * gas cooktop, HTML strings are parsed through SolidFlashingTagHandler. Every link starts its help
 * screen with request code 200, and onActivityResult passes a result of 40 back up and closes this
 * screen.
 */
package com.ge.monogram.commissioning;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.html.SpannableImageGetter;
import com.ge.monogram.viewUtility.ActivityHelper;

import org.xml.sax.XMLReader;

/**
 * Lays out the failure screen for the selected appliance; the view fields below are filled by
 * ButterKnife when onCreate calls bind.
 */
public class CommissioningOopsFailedActivity extends ToolbarActivity {

    /**
     * Frame for the solid-indicator images; the oven, pizza oven and gas cooktop setups resize it
     * to the oven icon dimensions.
     */
    @BindView(R.id.upper_container)
    FrameLayout upperContainerView;

    /**
     * Frame for the flashing-indicator images, resized in the same way as the upper frame.
     */
    @BindView(R.id.lower_container)
    FrameLayout lowerContainerView;

    /**
     * Instruction for the solid case; every setup that fills it links it to
     * CommissioningSolidFailedActivity.
     */
    @BindView(R.id.commissioningoopsfailedSolid)
    TextView solidTextView;

    /**
     * Instruction for the flashing case; every setup that fills it links it to
     * CommissioningFlashFailedActivity.
     */
    @BindView(R.id.commissioningoopsfailedFlash)
    TextView flashTextView;

    @BindView(R.id.commissioning_upper_image_back)
    ImageView upperImageView;

    @BindView(R.id.commissioning_lower_image_back)
    ImageView lowerImageView;

    /**
     * Overlay on the upper image; every setup that sets it hides it, because the solid case has no
     * blinking.
     */
    @BindView(R.id.commissioning_upper_image_flashing)
    ImageView upperFlashingImageView;

    /**
     * Overlay on the lower image; the oven and cooktop setups show it and run the flashing_led
     * animation, while the dishwasher setup hides it.
     */
    @BindView(R.id.commissioning_lower_image_flashing)
    ImageView lowerFlashingImageView;

    /**
     * Created on the first opening <solid> tag and then reused, both as the marker span for the
     * tag's start and as the Intent the resulting link launches.
     */
    private Intent solidIntent = null;
    /**
     * The same as solidIntent, but for <flashing> tags and CommissioningFlashFailedActivity.
     */
    private Intent flashIntent = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base class's onCreate already
        // finds this layout's views.
        setContentView(R.layout.activity_commissioning_oopsfailed);

        super.onCreate(savedInstanceState);

        // Bind UI variables.
        ButterKnife.bind(this);
        // Binding must follow setContentView; before it, the ids would not resolve and the
        // required-view lookups would fail.
        ActivityHelper.applyForwardTransition(this);

        // Setup the toolbar title
        setToolbarTitleRes(R.string.title_connection_failed);

        // The saved choice from the appliance selection screen decides which views and strings are
        // set up below.
        CommissioningSelectApplianceActivity.Appliance2 appliance = CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext());

        // Range, Touch and Knob share the oven setup. Any value without a case reaches default and
        // keeps the layout's own images and text.
        switch (appliance) {
            case Range:
            case Touch:
            case Knob:
                setupUpperOvenSolid();
                setupLowerOvenFlashing();
                break;
            case PizzaOven:
                setupOvenIcons();
                setupPizzaOvenText();
                break;
            case GasCooktop:
                setupGasCooktopViews();
                break;
            // Dishwasher Specific Views
            case Dishwasher:
                //setup string id
                String solidtext = getResources().getString(R.string.commissioningoopsfailed_IconSolid);
                // A pixel size, used as both the width and the height of every inline icon so that
                // they are square.
                int ImageDpi = getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);
                // solid section of dishwasher
                SpannableString solidSpannableStringBuilder = new SpannableString(solidtext);
                //wifi vector drawable;
                Drawable wifidrawable = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
                //create wifi icon image span;
                wifidrawable.setBounds(0,0,ImageDpi,ImageDpi);
                // The resource text must contain '#'. The wifi icon replaces exactly that one
                // character, from wifiindex to wifiindex + 1.
                int wifiindex = solidtext.indexOf("#");
                ImageSpan wifiImageSpan = new ImageSpan(wifidrawable, ImageSpan.ALIGN_BASELINE);
                solidSpannableStringBuilder.setSpan(wifiImageSpan, wifiindex, wifiindex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The copy keeps the wifi span, and the next spans are added to the copy.
                SpannableString solidSpannableString6 = new SpannableString(solidSpannableStringBuilder);

                // rail vector drawable

                Drawable railvectorDrawable = getResources().getDrawable(R.drawable.vector_ic_go_to);
                //create rail icon image span;
                railvectorDrawable.setBounds(0, 0, ImageDpi, ImageDpi);
                // The arrow icon and the link both cover the second-to-last character. For a
                // 40-character text, that is offset 38 to 39, so the resource has to end with a
                // placeholder followed by one more character.
                int index6 = solidSpannableString6.length();
                ImageSpan imageSpan6 = new ImageSpan(railvectorDrawable, ImageSpan.ALIGN_BASELINE);
                solidSpannableString6.setSpan(imageSpan6, index6 - 2, index6 - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The link covers the same single character as the arrow, so only the arrow is
                // tappable.
                solidSpannableString6.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CommissioningOopsFailedActivity.this, CommissioningSolidFailedActivity.class);
                        // Request code 200 is the one that onActivityResult checks for the result
                        // 40 coming back from the help screen.
                        startActivityForResult(intent, 200);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // A ClickableSpan underlines its text by default; turning that off keeps
                        // the arrow icon plain.
                        ds.setUnderlineText(false);
                    }
                }, index6 - 2, index6 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                solidTextView.setText(solidSpannableString6);
                // Without LinkMovementMethod, taps on the TextView would never reach the
                // ClickableSpan's onClick.
                solidTextView.setMovementMethod(LinkMovementMethod.getInstance());

                // Flash section of Dishwasher
                //setup string id for flashing section
                String flashtext_dish = getResources().getString(R.string.commissioningoopsfailed_NoIcon);
                // flash section of dishwasher
                SpannableString flashSpannableStringBuilder = new SpannableString(flashtext_dish);

                //wifi vector drawable

                Drawable wifidrawable2 = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
                //create wifi icon image span;
                wifidrawable2.setBounds(0, 0, ImageDpi, ImageDpi);
                int wifiindex2 = flashtext_dish.indexOf("#");
                ImageSpan wifiImageSpan2 = new ImageSpan(wifidrawable2, ImageSpan.ALIGN_BASELINE);
                flashSpannableStringBuilder.setSpan(wifiImageSpan2, wifiindex2, wifiindex2 + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableString flashSpannableString7= new SpannableString(flashSpannableStringBuilder);

                // rail vector drawable

                Drawable railvectorDrawable2 = getResources().getDrawable(R.drawable.vector_ic_go_to);
                //create rail icon image span;
                railvectorDrawable2.setBounds(0, 0, ImageDpi, ImageDpi);
                // This takes the length of the builder, not of the copy; both hold the same text,
                // so the offsets are the same.
                int index7 = flashSpannableStringBuilder.length();
                ImageSpan imageSpan7 = new ImageSpan(railvectorDrawable2, ImageSpan.ALIGN_BASELINE);
                flashSpannableString7.setSpan(imageSpan7, index7 - 2, index7 - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                flashSpannableString7.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CommissioningOopsFailedActivity.this, CommissioningFlashFailedActivity.class);
                        startActivityForResult(intent, 200);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, index7 - 2, index7 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                flashTextView.setText(flashSpannableString7);
                flashTextView.setMovementMethod(LinkMovementMethod.getInstance());


                // The dishwasher shows a wifi-on image for the solid case and a wifi-off image for
                // the flashing case, and hides both overlays, so nothing blinks.
                upperImageView.setImageResource(R.drawable.img_dw_commisionning_img_wifi_on);
                lowerImageView.setImageResource(R.drawable.img_dw_commisionning_img_wifi_off);
                upperFlashingImageView.setVisibility(View.GONE);
                lowerFlashingImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean showsBackArrow() {
        return false;
    }

    /**
     * Sets up the flashing half for the oven types. It sizes the lower frame, shows the overlay
     * blinking over the base image, and builds the flash text with wifi, connect and arrow icons
     * linking to the flash help screen.
     */
    private void setupLowerOvenFlashing() {
        ViewGroup.LayoutParams lowerFrameLayoutParams = lowerContainerView.getLayoutParams();

        lowerFrameLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_width);
        lowerFrameLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_height);
        lowerContainerView.setLayoutParams(lowerFrameLayoutParams);

        lowerImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);
        lowerFlashingImageView.setVisibility(View.VISIBLE);
        lowerFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_2);

        // These fresh wrap-content parameters with zero margins replace whatever the layout gave
        // the overlay, so it sits at the frame's top-left corner over the base image.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lowerFlashingImageView.setLayoutParams(lp);

        // flashing animation
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_led);
        lowerFlashingImageView.startAnimation(animation);
        //logic for failed page
        //setup vector imagesize
        int ImageDpi = getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);

        //setup string id
        String flashtext = getResources().getString(R.string.commissioningoopsfailed_Oven_Flash);
        // flash section of oven
        SpannableString flashSpannableStringBuilder = new SpannableString(flashtext);
        //wifi vector drawable
        Drawable wifidrawable = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        //create wifi icon image span;
        wifidrawable.setBounds(0,0,ImageDpi,ImageDpi);
        // Each setSpan below is applied to the newest copy, and each copy carries over the spans
        // added so far. At the end, SpannableString4 holds all three icons.
        int wifiindex = flashtext.indexOf("#");
        ImageSpan wifiImageSpan = new ImageSpan(wifidrawable, ImageSpan.ALIGN_BASELINE);
        flashSpannableStringBuilder.setSpan(wifiImageSpan, wifiindex, wifiindex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString SpannableString3 = new SpannableString(flashSpannableStringBuilder);

        //connect vector drawable
        Drawable connectvectorDrawable = getResources().getDrawable(R.drawable.vector_ic_commissioning_connect);
        //create connect icon image span;
        connectvectorDrawable.setBounds(0, 0, ImageDpi, ImageDpi);
        // '$' marks where the connect icon goes; like '#', it must appear in the resource text.
        int connectindex = flashtext.indexOf("$");
        ImageSpan ImageSpan4 = new ImageSpan(connectvectorDrawable, ImageSpan.ALIGN_BASELINE);
        SpannableString3.setSpan(ImageSpan4, connectindex, connectindex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString SpannableString4 = new SpannableString(SpannableString3);

        // rail vector drawable

        Drawable railvectorDrawable = getResources().getDrawable(R.drawable.vector_ic_go_to);
        //create rail icon image span;
        railvectorDrawable.setBounds(0, 0, ImageDpi, ImageDpi);
        // The arrow position is computed from the original text's length, as in the dishwasher
        // case.
        int index4 = flashSpannableStringBuilder.length();
        ImageSpan imageSpan4 = new ImageSpan(railvectorDrawable, ImageSpan.ALIGN_BASELINE);
        SpannableString4.setSpan(imageSpan4, index4 - 2, index4 - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommissioningOopsFailedActivity.this, CommissioningFlashFailedActivity.class);
                startActivityForResult(intent, 200);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, index4 - 2, index4 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        flashTextView.setText(SpannableString4);
        flashTextView.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Sets up the solid half for the oven types: the upper image with no overlay and the solid
     * text, with the same icon placeholders as the flash text but linking to the solid help
     * screen.
     */
    private void setupUpperOvenSolid() {
        ViewGroup.LayoutParams upperFrameLayoutParams = upperContainerView.getLayoutParams();

        upperFrameLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_width);
        upperFrameLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_height);
        upperContainerView.setLayoutParams(upperFrameLayoutParams);

        upperFlashingImageView.setVisibility(View.GONE);
        upperImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);

        //setup vector imagesize
        int ImageDpi = getResources().getDimensionPixelSize(R.dimen.spannable_img_btn_width);

        //setup string id
        String solidtext = getResources().getString(R.string.commissioningoopsfailed_Oven_Solid);
        // solid section of oven
        SpannableString solidSpannableStringBuilder = new SpannableString(solidtext);
        //wifi vector drawable
        Drawable wifidrawable = getResources().getDrawable(R.drawable.vector_ic_commissioning_wifi);
        //create wifi icon image span;
        wifidrawable.setBounds(0,0,ImageDpi,ImageDpi);
        int wifiindex = solidtext.indexOf("#");
        ImageSpan wifiImageSpan = new ImageSpan(wifidrawable, ImageSpan.ALIGN_BASELINE);
        solidSpannableStringBuilder.setSpan(wifiImageSpan, wifiindex, wifiindex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString SpannableString3 = new SpannableString(solidSpannableStringBuilder);

        //connect vector drawable
        Drawable connectvectorDrawable = getResources().getDrawable(R.drawable.vector_ic_commissioning_connect);
        //create connect icon image span;
        connectvectorDrawable.setBounds(0, 0, ImageDpi, ImageDpi);
        int connectindex = solidtext.indexOf("$");

        ImageSpan ImageSpan4 = new ImageSpan(connectvectorDrawable, ImageSpan.ALIGN_BASELINE);
        SpannableString3.setSpan(ImageSpan4, connectindex, connectindex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString SpannableString4 = new SpannableString(SpannableString3);

        //setup vector drawable icon
        Drawable railvectorDrawable = getResources().getDrawable(R.drawable.vector_ic_go_to);
        //create rail icon image span;
        railvectorDrawable.setBounds(0, 0, ImageDpi, ImageDpi);
        int index4 = solidSpannableStringBuilder.length();
        ImageSpan imageSpan4 = new ImageSpan(railvectorDrawable, ImageSpan.ALIGN_BASELINE);
        SpannableString4.setSpan(imageSpan4, index4 - 2, index4 - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommissioningOopsFailedActivity.this, CommissioningSolidFailedActivity.class);
                startActivityForResult(intent, 200);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, index4 - 2, index4 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        solidTextView.setText(SpannableString4);
        solidTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Pizza Oven Specific Views
    private void setupOvenIcons() {
        // Sets only the images for the pizza oven: a still upper image and a blinking lower one.
        // The text comes from setupPizzaOvenText.
        ViewGroup.LayoutParams upperFrameLayoutParams = upperContainerView.getLayoutParams();

        upperFrameLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_width);
        upperFrameLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_height);
        upperContainerView.setLayoutParams(upperFrameLayoutParams);

        upperFlashingImageView.setVisibility(View.GONE);
        upperImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);

        // This local variable shadows the bound field but is found by the same id, so it is the
        // same frame.
        final FrameLayout lowerContainerView = findViewById(R.id.lower_container);
        ViewGroup.LayoutParams lowerFrameLayoutParams = lowerContainerView.getLayoutParams();
        lowerFrameLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_width);
        lowerFrameLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_height);
        lowerContainerView.setLayoutParams(lowerFrameLayoutParams);

        lowerImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);
        lowerFlashingImageView.setVisibility(View.VISIBLE);
        lowerFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lowerFlashingImageView.setLayoutParams(lp);

        // flashing animation
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_led);
        lowerFlashingImageView.startAnimation(animation);
    }

    // Pizza Oven Specific Views
    private void setupPizzaOvenText() {
        // The string is HTML. SpannableImageGetter supplies drawables for its images, and
        // SolidFlashingTagHandler turns its <solid> and <flashing> tags into links.
        String solidText = getString(R.string.commissioningoopsfailed_pizza_oven_solid);
        Spanned solid = Html.fromHtml(solidText, new SpannableImageGetter(this), new SolidFlashingTagHandler());
        // The movement method is needed for the links made by the tag handler to react to taps.
        solidTextView.setMovementMethod(LinkMovementMethod.getInstance());
        solidTextView.setText(solid);

        String flashText = getString(R.string.commissioningoopsfailed_pizza_oven_flash);
        Spanned flash = Html.fromHtml(flashText, new SpannableImageGetter(this), new SolidFlashingTagHandler());
        flashTextView.setMovementMethod(LinkMovementMethod.getInstance());
        flashTextView.setText(flash);
    }

    /**
     * Sets up the gas cooktop in one step: the same still and blinking images as the ovens, plus
     * HTML texts that are parsed like the pizza oven's but come from the failed_wifi strings.
     */
    private void setupGasCooktopViews() {
        ViewGroup.LayoutParams upperFrameLayoutParams = upperContainerView.getLayoutParams();

        upperFrameLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_width);
        upperFrameLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_height);
        upperContainerView.setLayoutParams(upperFrameLayoutParams);

        upperFlashingImageView.setVisibility(View.GONE);
        upperImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);

        ViewGroup.LayoutParams lowerFrameLayoutParams = lowerContainerView.getLayoutParams();
        lowerFrameLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_width);
        lowerFrameLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.commissioning_oops_failed_oven_icon_height);
        lowerContainerView.setLayoutParams(lowerFrameLayoutParams);

        lowerImageView.setImageResource(R.drawable.img_commissioningimages_c14_1);
        lowerFlashingImageView.setVisibility(View.VISIBLE);
        lowerFlashingImageView.setImageResource(R.drawable.img_commissioningimages_c14_2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lowerFlashingImageView.setLayoutParams(lp);

        // flashing animation
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_led);
        lowerFlashingImageView.startAnimation(animation);

        Spanned solid = Html.fromHtml(getString(R.string.failed_wifi_solid), new SpannableImageGetter(this), new SolidFlashingTagHandler());
        solidTextView.setMovementMethod(LinkMovementMethod.getInstance());
        solidTextView.setText(solid);

        Spanned flashing = Html.fromHtml(getString(R.string.failed_wifi_flashing), new SpannableImageGetter(this), new SolidFlashingTagHandler());
        flashTextView.setMovementMethod(LinkMovementMethod.getInstance());
        flashTextView.setText(flashing);
    }

    // Returns the last span of the given type that was set with SPAN_INCLUSIVE_EXCLUSIVE, or null.
    private Object findLastSpanWithFlags(Editable text, Class mClass) {
        // Only spans of the given class are returned, so the ClickableSpans added with flags 0 are
        // never matched when looking up an Intent.
        Object[] spans = text.getSpans(0, text.length(), mClass);
        Object toReturn = null;
        if (spans.length == 0) {
            return toReturn;
        }
        // The array is walked from its end, and the first span whose flags equal
        // SPAN_INCLUSIVE_EXCLUSIVE exactly is returned. If none matches, the result stays null.
        for (int i = spans.length; i > 0; i--) {
            if (text.getSpanFlags(spans[i - 1]) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                toReturn = spans[i - 1];
                break;
            }
        }
        return toReturn;
    }

    /**
     * Left empty, so a back press does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Every key returns false and the superclass is never called. For back, a toast with the
     * back_press message is shown as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.back_press), Toast.LENGTH_LONG).show();
            return false;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the saved locale makes every string and resource loaded
        // on this screen use the stored language.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // A help screen started with request 200 and closing with result 40 makes this screen also
        // return 40 and finish, passing the result further back. Every other result goes to the
        // superclass.
        if (requestCode == 200 && resultCode==40) {
            setResult(40);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Turns <solid> and <flashing> tags into clickable spans that open the matching help screen.
    private class SolidFlashingTagHandler implements Html.TagHandler {
        /**
         * Html.fromHtml calls this once for each opening tag and once for each closing tag it does
         * not handle itself. Tags other than solid and flashing are ignored.
         */
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("solid")) {
                if( opening ) {
                    if( CommissioningOopsFailedActivity.this.solidIntent == null ) {
                        // Created only once, so every <solid> tag in either text links to the same
                        // Intent object.
                        CommissioningOopsFailedActivity.this.solidIntent = new Intent( CommissioningOopsFailedActivity.this, CommissioningSolidFailedActivity.class );
                    }
                    // mark the tag's start position with the intent
                    output.setSpan(CommissioningOopsFailedActivity.this.solidIntent, output.length(), output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    Editable spannable = output;
                    // The marker stays at the offset where the tag opened, even though text was
                    // appended after it. That offset is where the link starts.
                    Intent lastIntent = (Intent) findLastSpanWithFlags(spannable, Intent.class);
                    int lastIntentBegin = spannable.getSpanStart(lastIntent);

                    // The link covers one character from the tag's start; if the tag opened at
                    // offset 12, it spans 12 to 13. No updateDrawState override is given, so the
                    // default link styling applies.
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            startActivityForResult( CommissioningOopsFailedActivity.this.solidIntent, 200 );
                        }
                    }, lastIntentBegin, lastIntentBegin+1, 0);
                }
            } else if (tag.equalsIgnoreCase("flashing")) {
                if( opening ) {
                    if( CommissioningOopsFailedActivity.this.flashIntent == null ) {
                        CommissioningOopsFailedActivity.this.flashIntent = new Intent( CommissioningOopsFailedActivity.this, CommissioningFlashFailedActivity.class );
                    }
                    // mark the tag's start position with the intent
                    output.setSpan(CommissioningOopsFailedActivity.this.flashIntent, output.length(), output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    Editable spannable = output;
                    Intent lastIntent = (Intent) findLastSpanWithFlags(spannable, Intent.class);
                    int lastIntentBegin = spannable.getSpanStart(lastIntent);

                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            startActivityForResult( CommissioningOopsFailedActivity.this.flashIntent, 200 );
                        }
                    }, lastIntentBegin, lastIntentBegin+1, 0);
                }
            }
        }
    }
}
