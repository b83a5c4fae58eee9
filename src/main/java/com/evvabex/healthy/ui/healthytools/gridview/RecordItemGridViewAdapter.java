package com.evvabex.healthy.ui.healthytools.gridview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.healthytools.data.RecordItemBean;
import com.evvabex.libcore.utils.MiscUtil;

import java.util.List;

/**
 * The values of one day's health record, a cell each: the data type, its value and unit.
 */
public class RecordItemGridViewAdapter extends BaseAdapter {
    private final List<RecordItemBean> items;

    public RecordItemGridViewAdapter(List<RecordItemBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecordItemBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : MiscUtil.inflate(R.layout.item_record_grid_cell, parent);
        RecordItemBean item = getItem(position);
        ((TextView) view.findViewById(R.id.recordItemTitle)).setText(item.title);
        String value = TextUtils.isEmpty(item.displayValue) ? item.value : item.displayValue;
        ((TextView) view.findViewById(R.id.recordItemValue)).setText(value + " " + item.unit);
        return view;
    }
}
