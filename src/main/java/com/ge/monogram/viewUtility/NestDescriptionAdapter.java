/*
 * Backs a list of switch rows, one per feature. Each row shows the feature title on a switch set
 * to the stored state, with the description below it. A toggle reports the switch, the new state
 * and the feature to the public listener when one is set. The adapter never writes a feature's
 * enabled flag after addFeature.
 */
package com.ge.monogram.viewUtility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.monogram.R;

import java.util.ArrayList;

public class NestDescriptionAdapter extends BaseAdapter {
    private ArrayList<NestFeature> features = new ArrayList<>();
    public interface FeatureToggleListener {
        public void onFeatureToggled(CompoundButton nestSwitch, boolean checked, NestFeature feature);
    }

    /**
     * May stay null, in which case toggles are dropped.
     */
    public FeatureToggleListener listener;

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();

        // Only a fresh row is inflated; a recycled row is rebound below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.nest_description_item, viewGroup, false);
        }

        NestFeature feature = features.get(i);

        final Switch nestSwitch = (Switch) view.findViewById(R.id.nestFeatureSwitch);
        // a recycled row's listener belongs to the feature it showed before
        nestSwitch.setOnCheckedChangeListener(null);
        // The state is set while no listener is attached, so binding a row never reports a toggle.
        nestSwitch.setChecked(feature.enabled);
        nestSwitch.setText(feature.title);

        // Final reference for the anonymous listener; it is the same object as feature.
        final NestFeature listenedFeature = features.get(i);
        nestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (NestDescriptionAdapter.this.listener != null) {
                    NestDescriptionAdapter.this.listener.onFeatureToggled(buttonView, isChecked, listenedFeature);
                }
            }
        });

        TextView featureDescription = (TextView) view.findViewById(R.id.nestDescription);
        featureDescription.setText(feature.description);

        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        return features.get(i);
    }

    /**
     * Appends without notifying the list, so a list already on screen needs notifyDataSetChanged
     * afterwards; duplicate titles or tags become separate rows.
     */
    public void addFeature(boolean enabled, String title, String description, String tag) {
        NestFeature feature = new NestFeature();
        feature.enabled = enabled;
        feature.title = title;
        feature.description = description;
        feature.tag = tag;
        features.add(feature);
    }
}
