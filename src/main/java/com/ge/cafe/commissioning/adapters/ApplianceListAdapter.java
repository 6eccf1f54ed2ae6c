/*
 * Feeds an expandable list in which each group is a category name and each child is an
 * ApplianceType taken from a map keyed by that name. Group rows show the name on a light gray
 * band, with an up or down arrow that follows the expanded state. Child rows show the appliance's
 * text and keep their check box hidden. For six appliance types a child row also shows an info
 * icon, and tapping it opens an explanation dialog through showExplanationDialog.
 */
package com.ge.cafe.commissioning.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledTextView;
import com.ge.cafe.appliance3.ApplianceType;

import java.util.HashMap;
import java.util.List;

public class ApplianceListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Every name in groups must be a key here, because getChildrenCount and getChild look up a
     * child list through the group name, and a missing key gives a null list that fails on size()
     * or get().
     */
    private HashMap<String, List<ApplianceType>> children;
    private String logTag = "SortedAppliancesListViewAdapter";

    /**
     * Keeps references to the given list and map, so rows reflect whatever those collections hold
     * when the list view asks for them.
     */
    public ApplianceListAdapter(Context context, List<String> groups, HashMap<String, List<ApplianceType>> children)
    {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: groups = ["Ovens"] with "Ovens" mapped to three appliances gives 3 for group 0.
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    public String getGroupName(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are just positions, so they do not identify the same item after the
        // data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Create and inflate the group view from the adapter_choose_appliance_list_view.xml
        View groupView;
        // A fresh row is inflated on each call, and convertView is not used here.
        groupView = LayoutInflater.from(context).inflate(R.layout.adapter_choose_appliance_list_view, parent, false);
        groupView.setBackgroundColor(Color.LTGRAY);

        // Group label
        StyledTextView labelView = (StyledTextView) groupView.findViewById(R.id.label);

        // Group expand indicator
        ImageView groupIndicator = (ImageView) groupView.findViewById(R.id.img_indicator);

        labelView.setText(groups.get(groupPosition));

        // Set the indicators if the group is expanded or close
        if (isExpanded)
        {
            // Up arrow for an open group, down arrow for a closed one.
            groupIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
        }
        else
        {
            groupIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
        }

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Get the appliance for this row
        final ApplianceType appliance = (ApplianceType) getChild(groupPosition, childPosition);

        ApplianceViewHolder holder;

        // A row is inflated and its views cached in a holder tag only when there is no row to
        // reuse; otherwise the holder saved with the recycled row is read back.
        if (convertView == null)
        {
            // Inflate the appliance list view
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_selectable_item, parent, false);

            // Set the holder
            holder = new ApplianceViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ApplianceViewHolder) convertView.getTag();
        }

        // Hide the check box
        holder.checkBox.setVisibility(View.GONE);

        // Set the appliance text
        holder.labelView.setText(appliance.toString());

        // If the appliance type is of one of these, show the information icon
        switch (appliance) {
            case FridgeLCD:
            case FridgeCapTouch:
            case FridgeConnectPlus:
            case OvenLCD:
            case Knob:
            case Touch:
                // The listener captures this row's appliance and is replaced each time the row is
                // bound, so a recycled row opens the dialog for its current appliance.
                holder.infoIcon.setVisibility(View.VISIBLE);
                holder.infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplanationDialog(appliance);
                    }
                });
                break;
            default:
                // Hiding the icon here matters because a recycled row may come from one of the six
                // types above, whose icon would otherwise stay visible.
                holder.infoIcon.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row reports as selectable, so the list delivers child clicks for all of
        // them.
        return true;
    }

    /**
     * Caches the three child views once at inflation, so binding a recycled row needs no further
     * lookups.
     */
    public class ApplianceViewHolder
    {
        public TextView labelView;
        public ImageView infoIcon;
        public CheckBox checkBox;

        public ApplianceViewHolder(View convertView)
        {
            labelView = (TextView) convertView.findViewById(R.id.label);
            infoIcon = (ImageView) convertView.findViewById(R.id.info);
            checkBox = (CheckBox) convertView.findViewById(R.id.selected);
        }
    }

    /**
     * Opens a MaterialDialog with the type's explanation layout, wrapped in a scroll view by the
     * true argument, plus an OK button; types other than the six listed show nothing.
     */
    private void showExplanationDialog(ApplianceType type) {
        switch (type) {
            case FridgeLCD:
                new MaterialDialog.Builder(context).customView(R.layout.dialog_explain_fridge_lcd, true).positiveText(android.R.string.ok).build().show();
                break;
            case FridgeCapTouch:
                new MaterialDialog.Builder(context).customView(R.layout.dialog_explain_fridge_captouch, true).positiveText(android.R.string.ok).build().show();
                break;
            case FridgeConnectPlus:
                new MaterialDialog.Builder(context).customView(R.layout.dialog_explain_fridge_connectplus, true).positiveText(android.R.string.ok).build().show();
                break;
            case OvenLCD:
                new MaterialDialog.Builder(context).customView(R.layout.dialog_explain_oven_lcd, true).positiveText(android.R.string.ok).build().show();
                break;
            case Knob:
                new MaterialDialog.Builder(context).customView(R.layout.dialog_explain_knob, true).positiveText(android.R.string.ok).build().show();
                break;
            case Touch:
                new MaterialDialog.Builder(context).customView(R.layout.dialog_explain_touch, true).positiveText(android.R.string.ok).build().show();
                break;
        }
    }
}
