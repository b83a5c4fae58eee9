/*
 * Shows one grid of tool entries, each with an icon, a title and an optional "new" badge, and
 * opens a target when an entry is tapped. The constructor copies the given list into dataList and
 * builds the adapter on that same list object, so the click handler and the adapter read the same
 * entries by position. A tap on an entry with an empty url opens SyncMenuActivity for that entry,
 * and any other tap opens the url in a WebIntent. updateMenu replaces the entries and asks the
 * grid to redraw.
 */
package com.evvabex.healthy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.home.ToolBean;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页GirdView
 */
public class IndexMenuGridView extends LinearLayout {

    GridView contentGridView;

    /**
     * Owns its own copy of the entries, so a subList passed in by a caller is not kept after
     * construction.
     */
    List<ToolBean> dataList = new ArrayList<>();

    MyMenuGridViewAdapter gridViewAdapter;

    public IndexMenuGridView(Context context, List<ToolBean> list) {
        this(context, null, list);
    }

    public IndexMenuGridView(Context context, @Nullable AttributeSet attrs, List<ToolBean> list) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_menu_gridview, this, true);
        contentGridView = findViewById(R.id.menuGridView);
        this.dataList.clear();
        this.dataList.addAll(list);
        // The adapter keeps this same list object as tbeanList, not a copy of it.
        gridViewAdapter = new MyMenuGridViewAdapter(this.dataList);
        contentGridView.setAdapter(gridViewAdapter);
        contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is read from dataList because getItem returns null and getItemId
                // returns 0.
                if (dataList.size() > 0) {
                    String url = dataList.get(position).getUrl();
                    if (TextUtils.isEmpty(url)) {//为空进入工具箱
                        Intent gotoIntent = new Intent(getContext(), SyncMenuActivity.class);
                        gotoIntent.putExtra("categoryName", dataList.get(position).getTitle());
                        // The id is passed as a string extra, for example the id 7 becomes "7".
                        gotoIntent.putExtra("appIconId", String.valueOf(dataList.get(position).getId()));
                        getContext().startActivity(gotoIntent);
                    } else {
                        WebIntent webIntent = new WebIntent(getContext());
                        webIntent.setPageUrl(url);
                        getContext().startActivity(webIntent);
                    }
                }
            }
        });


    }

    /**
     * After the field has been refilled, updateData clears and refills the adapter's list, which
     * is the same object, from the argument again, leaving the same contents.
     */
    public void updateMenu(List<ToolBean> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        gridViewAdapter.updateData(dataList);
        gridViewAdapter.notifyDataSetChanged();
        contentGridView.invalidate();
    }


    private class ViewHolder {
        GlideImageView icon;
        TextView title;
        ImageView toolNew;
    }


    /**
     * Binds tbeanList entries to reusable item views, with a ViewHolder kept in each view's tag.
     */
    private class MyMenuGridViewAdapter extends BaseAdapter {
        private List<ToolBean> tbeanList;

        public MyMenuGridViewAdapter() {
            tbeanList = new ArrayList<>();
        }

        public MyMenuGridViewAdapter(List<ToolBean> dataList) {
            tbeanList = dataList;
        }

        public void updateData(List<ToolBean> dataList) {
            if (tbeanList != null) {
                tbeanList.clear();
                tbeanList.addAll(dataList);
            }
        }

        @Override
        public int getCount() {
            return tbeanList == null ? 0 : tbeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new item view is inflated only when there is no recycled view; otherwise the
            // cached holder is reused.
            if (convertView == null) {
                view = MiscUtil.inflate(R.layout.treature_box_item);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.iv_img);
                holder.title = view.findViewById(R.id.tv_text);
                holder.toolNew = view.findViewById(R.id.iv_toolnew);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // A null icon falls back to the local imgId resource; otherwise loadImage is called
            // with the icon and R.mipmap.logo.
            if (tbeanList.get(position).getIcon() == null) {
                holder.icon.setImageResource(tbeanList.get(position).getImgId());
            } else {
                holder.icon.loadImage(tbeanList.get(position).getIcon(), R.mipmap.logo);
            }
            holder.title.setText(tbeanList.get(position).getTitle());

            // Both branches set the visibility because a recycled view may still show the previous
            // entry's badge.
            if (tbeanList.get(position).getIsNew() == 1) {
                holder.toolNew.setVisibility(View.VISIBLE);
            } else {
                holder.toolNew.setVisibility(View.GONE);
            }
            return view;
        }
    }

}
