/*
 * Supplies the rows of a list for choosing an appliance. Each row shows the appliance's name in
 * upper case beside a check box, and for some appliance kinds an info icon. getView inflates a row
 * once and keeps its child views in a ViewHolder stored as the row's tag, so a recycled row skips
 * the lookups. Tapping the info icon calls showExplanationDialog, which picks an explanation
 * layout by appliance kind and shows it in a dialog with an OK button.
 */
package com.ge.monogram.commissioning.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.commissioning.CommissioningSelectApplianceActivity;

import java.util.ArrayList;

public class SelectableApplianceAdapter extends ArrayAdapter<CommissioningSelectApplianceActivity.Appliance2> {
    /**
     * Same list handed to the ArrayAdapter superclass; getView reads each row's appliance from it
     * by position.
     */
    private ArrayList<CommissioningSelectApplianceActivity.Appliance2> items = null;
    /**
     * Used for the layout inflater, the asset manager and as the context for the explanation
     * dialogs.
     */
    private Activity activity = null;

    public SelectableApplianceAdapter(Activity context, ArrayList<CommissioningSelectApplianceActivity.Appliance2> data) {
        super(context, R.layout.adapter_selectable_item, data);
        activity = context;
        items = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // A null convertView means no recycled row is available, so the holder is built only here
        // and reused on every later bind of the same view.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.adapter_selectable_item, null);

            holder = new ViewHolder();
            holder.label = (TextView)view.findViewById(R.id.label);
            holder.selectedBox = (CheckBox) view.findViewById(R.id.selected);
            holder.infoIcon = (ImageView) view.findViewById(R.id.info);

            view.setTag(holder);
            // The label and check box are also stored under their own ids, so code holding only
            // the row view can reach them without knowing the holder type.
            view.setTag(R.id.label, holder.label);
            view.setTag(R.id.selected, holder.selectedBox);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Re-tagged on every bind because a recycled row may now stand for a different position; a
        // listener on the box can read the tag back to find its item.
        holder.selectedBox.setTag(position);

        final CommissioningSelectApplianceActivity.Appliance2 appliance = items.get(position);

        // Only Knob and Touch show the info icon; every other kind, listed or not, falls to GONE,
        // which also hides an icon left visible by a recycled row.
        switch (appliance) {
            case Knob:
            case Touch:
                holder.infoIcon.setVisibility(View.VISIBLE);
                // A new listener replaces the previous bind's one, so the icon always opens the
                // dialog for the appliance this row now shows.
                holder.infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplanationDialog(appliance);
                    }
                });
                break;
            case FridgeLCD:
            case FridgeConnectPlus:
            case FridgeCapTouch:
            default:
                holder.infoIcon.setVisibility(View.GONE);
                break;

        }

        // The label is the enum's toString in upper case, so an appliance whose toString is "Knob"
        // shows as KNOB.
        holder.label.setText(items.get(position).toString().toUpperCase());

        // The typeface is built from a font in the app's assets on every bind and is not cached
        // between rows.
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(),"fonts/FrutigerLTStd-Roman.ttf");
        holder.label.setTypeface(myTypeface);

        return view;
    }

    /**
     * Picks the explanation layout by appliance kind; FridgeColumn reuses the cap-touch layout,
     * and a kind with no case shows nothing. Called from getView, only Knob and Touch reach it.
     */
    private void showExplanationDialog(CommissioningSelectApplianceActivity.Appliance2 appliance)
    {
        switch (appliance)
        {
            case Touch:
                new MaterialDialog.Builder(activity)
                        .customView(R.layout.dialog_explain_touch, true)
                        .positiveText(MonogramApplication.getAppContext().getString(R.string.ok))
                        .build()
                        .show();
                break;

            case Knob:
                new MaterialDialog.Builder(activity)
                        .customView(R.layout.dialog_explain_knob, true)
                        .positiveText(MonogramApplication.getAppContext().getString(R.string.ok))
                        .build()
                        .show();
                break;

            // FridgeLCD takes its OK label from the platform's string resources; the other cases
            // read it from the application's own strings.
            case FridgeLCD:
                new MaterialDialog.Builder(activity)
                        .customView(R.layout.dialog_explain_fridge_lcd, true)
                        .positiveText(android.R.string.ok)
                        .build()
                        .show();
                break;

            case FridgeCapTouch:
                new MaterialDialog.Builder(activity)
                        .customView(R.layout.dialog_explain_fridge_captouch, true)
                        .positiveText(MonogramApplication.getAppContext().getString(R.string.ok))
                        .build()
                        .show();
                break;

            case FridgeColumn:
                 new MaterialDialog.Builder(activity)
                        .customView(R.layout.dialog_explain_fridge_captouch, true)
                        .positiveText(MonogramApplication.getAppContext().getString(R.string.ok))
                        .build()
                        .show();
                break;

            case FridgeConnectPlus:
                new MaterialDialog.Builder(activity)
                        .customView(R.layout.dialog_explain_fridge_connectplus, true)
                        .positiveText(MonogramApplication.getAppContext().getString(R.string.ok))
                        .build()
                        .show();
                break;

            default:
                break;
        }
    }

    /**
     * Holds the three child views of one row so findViewById runs only when that row is first
     * inflated.
     */
    private class ViewHolder {
        protected TextView label;
        protected CheckBox selectedBox;
        protected ImageView infoIcon;
    }
}
