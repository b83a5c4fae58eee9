/*
 * Adapts a list of SettingItem rows for a list view; each item chooses, inflates and fills its own
 * row layout.
 */
package com.evvabex.healthy.views.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter {

	private ArrayList<SettingItem> list;
	private Context context;

	public SettingAdapter(ArrayList<SettingItem> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SettingItem getItem(int position) {
		// Positions at or past the list size yield null.
		return null != list & list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingItem item = getItem(position);
		if (null != item) {
			// A new view is inflated on every call. convertView is returned unchanged only when
			// there is no item.
			convertView = item.inflate(context);
			item.setView(context,convertView);
		}
		return convertView;
	}
}
