/*
 * Lists Wi-Fi networks as selectable rows, each showing the network's SSID in a font loaded from
 * assets and a check box that mirrors its selected flag. Rows are recycled through a holder stored
 * as the view's tag.
 */
package com.ge.cafe.commissioning.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

public class WifiNetworkAdapter extends ArrayAdapter<WifiNetworkInfo>
{

	private Activity activity = null;
	private ArrayList<WifiNetworkInfo> networks = null;

	public WifiNetworkAdapter(Activity activity, ArrayList<WifiNetworkInfo> networks)
	{
		super(activity, R.layout.adapter_selectable_item, networks);
		this.activity = activity;
		this.networks = networks;
	}

	/**
	 * Swaps the activity and the list that getView reads rows from.
	 */
	public void updateData(Activity activity, ArrayList<WifiNetworkInfo> networks)
	{
		this.activity = activity;
		this.networks = networks;
	}

	private class WifiViewHolder
	{
		protected TextView labelView;
		protected CheckBox checkBox;
		protected ImageView infoIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WifiViewHolder holder;
		if (convertView == null)
		{
			LayoutInflater li = activity.getLayoutInflater();
			convertView = li.inflate(R.layout.adapter_selectable_item, null);
			holder = new WifiViewHolder();
			holder.labelView = (TextView) convertView.findViewById(R.id.label);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.selected);
			holder.infoIcon = (ImageView) convertView.findViewById(R.id.info);

			convertView.setTag(holder);
			// The label and check box are also stored under their own id keys, so code holding
			// only the row view can fetch them with getTag(id).
			convertView.setTag(R.id.label, holder.labelView);
			convertView.setTag(R.id.selected, holder.checkBox);
		}
		else
		{
			holder = (WifiViewHolder) convertView.getTag();
		}

		// The check box carries its row position, so code that receives the check box can tell
		// which network it stands for.
		holder.checkBox.setTag(position);

		holder.labelView.setText(networks.get(position).getSsid());
		holder.checkBox.setChecked(networks.get(position).isSelected());

		// The typeface is created from the asset file on each bind.
		Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),"fonts/BentonSans-Regular.otf");
		holder.labelView.setTypeface(typeFace);

		return convertView;
	}
}
