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
 * The values of one day's health record, a cell each: the data type and its value with the unit.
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
        // displayText already carries the unit ("120mmHg"); the raw value does not.
        String value = TextUtils.isEmpty(item.displayValue) ? item.value + " " + item.unit : item.displayValue;
        ((TextView) view.findViewById(R.id.recordItemValue)).setText(value);
        return view;
    }
}
