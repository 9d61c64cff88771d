/*
 * Supplies the rows of a list of Wi-Fi networks, each showing the network's SSID and a check box
 * that mirrors the network's selected flag. getView inflates the shared selectable-item row once,
 * hides its info icon, and keeps the child views in a ViewHolder tag for reuse when the row is
 * recycled.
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

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.monogram.R;

import java.util.ArrayList;

public class WifiNetworkAdapter extends ArrayAdapter<WifiNetworkInfo> {
    /**
     * Same list given to the ArrayAdapter superclass; rows read SSID and selected state from it by
     * position.
     */
    private ArrayList<WifiNetworkInfo> networks = null;
    private Activity activity = null;

    public WifiNetworkAdapter(Activity context, ArrayList<WifiNetworkInfo> data) {
        super(context, R.layout.adapter_selectable_item, data);
        activity = context;
        networks = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.adapter_selectable_item, null);

            holder = new ViewHolder();
            holder.label = (TextView)view.findViewById(R.id.label);
            holder.selectedBox = (CheckBox) view.findViewById(R.id.selected);
            holder.infoIcon = (ImageView) view.findViewById(R.id.info);
            // Hidden only when the row is created; nothing in this adapter shows it again, so
            // recycled rows keep it hidden.
            holder.infoIcon.setVisibility(View.GONE);

            view.setTag(holder);
            view.setTag(R.id.label, holder.label);
            view.setTag(R.id.selected, holder.selectedBox);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Refreshed on each bind so the box reports the position it now stands for.
        holder.selectedBox.setTag(position);
        holder.label.setText(networks.get(position).getSsid());
        // Checked state is set from the model on each bind, so a recycled row does not keep the
        // previous network's tick.
        holder.selectedBox.setChecked(networks.get(position).isSelected());

        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(),"fonts/FrutigerLTStd-Roman.ttf");
        holder.label.setTypeface(myTypeface);

        return view;
    }

    private class ViewHolder {
        protected TextView label;
        protected CheckBox selectedBox;
        protected ImageView infoIcon;
    }
}
