/*
 * Lists every image path in the media store, newest first, in a grid and tracks the chosen paths
 * in selected, which starts from the caller's preselection. In single mode the first tap returns
 * that one path at once; otherwise taps toggle paths up to maxTotal and the OK button returns the
 * list. The result goes back in the EXTRA_RESULT extra with RESULT_OK.
 */
package com.evvabex.healthy.photochoser.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageLoader;
import com.evvabex.libcore.utils.images.GlideImageView;

import java.util.ArrayList;

/**
 * The built-in picture picker: lists the device's images, lets the user choose up to the limit (the current
 * ones preselected) and returns their paths in "select_result".
 */
public class PhotoPickerActivity extends Main implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> selected;
    private int maxTotal;
    private boolean single;
    private TextView okBtn;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.titleTxt)).setText("选择图片");
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        okBtn = findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
        Intent intent = getIntent();
        // Without extras the picker allows 9 pictures and runs in multiple mode; only a select
        // mode of 0 means single.
        maxTotal = intent.getIntExtra(SelectedPhotoIntent.EXTRA_MAX_TOTAL, 9);
        single = intent.getIntExtra(SelectedPhotoIntent.EXTRA_SELECT_MODE, 1) == 0;
        // Preselected paths count toward maxTotal and are returned even if the media query does
        // not list them.
        selected = intent.getStringArrayListExtra(SelectedPhotoIntent.EXTRA_DEFAULT_SELECTED_LIST);
        if (selected == null) {
            selected = new ArrayList<>();
        }
        loadImages();
        GridView grid = findViewById(R.id.photoGridView);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        updateOkText();
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The projection has one column, so index 0 is the path; a null cursor simply leaves the
        // list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        }
    }

    private void updateOkText() {
        // Shows the count against the limit, e.g. three chosen of nine gives (3/9) after the
        // label.
        okBtn.setText("完成(" + selected.size() + "/" + maxTotal + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = images.get(position);
        if (single) {
            selected.clear();
            selected.add(path);
            finishWithResult();
            return;
        }
        // A chosen path is always removed, even at the limit; a new one is refused with a toast
        // once the limit is reached, e.g. with maxTotal 9 and 9 chosen a tap on a tenth picture
        // changes nothing.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxTotal) {
            MToastTool.error("最多选择" + maxTotal + "张图片");
        } else {
            selected.add(path);
        }
        // Redraws all cells since getView takes each checkbox state from selected.
        adapter.notifyDataSetChanged();
        updateOkText();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(SelectedPhotoIntent.EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okBtn) {
            finishWithResult();
        } else {
            // Any other click (the back button) closes without setting a result, so the caller
            // gets RESULT_CANCELED.
            finish();
        }
    }

    /**
     * Rows follow images by position; thumbnails load at 100dp square and recycled views are
     * rebound.
     */
    private class PhotoAdapter extends BaseAdapter {
        private final GlideImageLoader.OverrideSize size = new GlideImageLoader.OverrideSize(MiscUtil.dip2px(100), MiscUtil.dip2px(100));

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : MiscUtil.inflate(R.layout.item_photo_picker, parent);
            ((GlideImageView) view.findViewById(R.id.photoImage)).loadLocalImage(images.get(position), R.drawable.photo_default_place_icon, size);
            ((CheckBox) view.findViewById(R.id.photoCheck)).setChecked(selected.contains(images.get(position)));
            return view;
        }
    }
}
