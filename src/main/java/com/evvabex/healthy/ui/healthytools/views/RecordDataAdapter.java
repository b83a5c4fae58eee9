/*
 * Builds an editable form in a RecyclerView, one row per record item, and keeps the typed values
 * in the same list the caller passed in. Each bound row shows the item's title and either its
 * stored value or its hint. Text edits are copied into the item's value as the user types, and an
 * editor action also copies the text and redraws every row. Callers read the edited items back
 * through getDataList, which returns that same list.
 */
package com.evvabex.healthy.ui.healthytools.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.healthytools.data.RecordItemBean;

import java.util.ArrayList;

public class RecordDataAdapter extends RecyclerView.Adapter<RecordDataViewHolder> implements TextView.OnEditorActionListener {
    private Context context;
    private ArrayList<RecordItemBean> dataList = new ArrayList<>();

    public RecordDataAdapter(ArrayList<RecordItemBean> data, Context mContext) {
        // The caller's list is kept by reference, so edits made here are visible to whoever holds
        // it.
        this.dataList = data;
        this.context = mContext;
    }


    @Override
    public RecordDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View ret = LayoutInflater.from(context).inflate(R.layout.item_healthy_record_edittext_layout, parent, false);
        return new RecordDataViewHolder(ret);
    }

    @Override
    public void onBindViewHolder(RecordDataViewHolder holder, int position) {
        // Holders are not recycled, so each row keeps its own EditText and the listeners attached
        // below.
        holder.setIsRecyclable(false);
        // The tag holds the row index so onEditorAction can find which item to update.
        holder.valueEditText.setTag(position);
        RecordItemBean itemBean = dataList.get(position);
        String value = itemBean.value;
        // An empty or null value shows the hint; otherwise the stored text is put back into the
        // field.
        if(TextUtils.isEmpty(value)) {
            holder.valueEditText.setHint(itemBean.hint);
        }else {
            holder.valueEditText.setText(itemBean.value);
        }
        holder.itemTitleTv.setText(itemBean.title);
        holder.valueEditText.setOnEditorActionListener(this);
        holder.valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        holder.valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "72" in row 2 sets dataList.get(2).value to "72"; clearing the
                // field stores "" instead of null.
                dataList.get(position).value = TextUtils.isEmpty(s) ? "" : s.toString();
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Relies on the Integer tag set in onBindViewHolder; a view without that tag cannot be
        // handled here.
        int position = (int) v.getTag();
        String value = v.getText().toString();
        dataList.get(position).value = value;
        notifyDataSetChanged();
        // Returning false lets the framework still run the default handling for the editor action.
        return false;
    }

    public ArrayList<RecordItemBean> getDataList() {
        return dataList;
    }
}
