/*
 * Supplies list rows that each show a switch titled with a feature, plus that feature's
 * description text, from a list filled by addFeature. getView recycles row views and rebinds the
 * switch for each position. Switch toggles are reported, together with the row's NestFeatureItem,
 * to the optional featureListener.
 */
package com.ge.cafe.ViewUtility;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.cafe.R;

import java.util.ArrayList;

public class NestDescriptionAdapter extends BaseAdapter {
    public interface FeatureCheckedListener {
        public void onFeatureChecked(CompoundButton button, boolean isChecked, NestFeatureItem item);
    }

    /**
     * The field is public and optional, and each toggle reads it at the moment it fires, so it can
     * be set or replaced at any time.
     */
    public FeatureCheckedListener featureListener;

    private ArrayList<NestFeatureItem> features = new ArrayList<NestFeatureItem>();

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final Context context = parent.getContext();
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.nest_description_item, parent, false);
        }

        // Typeface.create looks up a font family by this name with bold style, and it does so
        // again on every getView call.
        final Typeface typeface = Typeface.create("ProximaNovaMedium", Typeface.BOLD);

        final NestFeatureItem item = features.get(position);

        final Switch sw = (Switch) view.findViewById(R.id.nestFeatureSwitch);
        sw.setTypeface(typeface);
        // The old listener is removed before setChecked, so binding a recycled row to a new item
        // does not report a toggle for the row it showed before.
        sw.setOnCheckedChangeListener(null);
        sw.setChecked(item.enabled);
        sw.setText(item.title);

        final NestFeatureItem checkedItem = features.get(position);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if(featureListener != null)
                    featureListener.onFeatureChecked(buttonView, isChecked, checkedItem);
            }
        });

        final TextView tv = (TextView) view.findViewById(R.id.nestDescription);
        tv.setText(item.description);

        return view;
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Object getItem(final int position) {
        return features.get(position);
    }

    public void addFeature(final boolean enabled, final String title, final String description, final String summary) {
        final NestFeatureItem item = new NestFeatureItem();
        item.enabled = enabled;
        item.title = title;
        item.description = description;
        item.summary = summary;

        // Adding an item does not call notifyDataSetChanged, so callers add features before
        // attaching the adapter or notify it themselves.
        features.add(item);
    }
}
