/*
 * Pages through a list of PictureItem, loading each one's originalPic into a full-size image view
 * made for that page, and keeps an index caption in step with the visible page. The list and
 * starting position come from intent extras, a missing list counts as empty, and tapping any
 * picture closes the screen.
 */
package com.evvabex.healthy.photochoser.preview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.libcore.utils.images.GlideImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures full screen, one a page, from "image_url_array" starting at "image_list_index"; a tap closes it.
 */
public class DisplayImageActivity extends Main implements View.OnClickListener {
    private List<PictureItem> pictures;
    private TextView indexTxt;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictures = (List<PictureItem>) getIntent().getSerializableExtra("image_url_array");
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        indexTxt = findViewById(R.id.imageIndexTxt);
        ViewPager pager = findViewById(R.id.imageViewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity decides.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GlideImageView image = new GlideImageView(DisplayImageActivity.this);
                image.loadImage(pictures.get(position).originalPic, R.mipmap.comm_icon_pic_groupbanner);
                image.setOnClickListener(DisplayImageActivity.this);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager lets go are removed, so only the few around the current one stay
                // as views.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("image_list_index", 0);
        // Jumps without animation; the pager clamps an out-of-range index to the list.
        pager.setCurrentItem(index, false);
        // Needed because a start at page 0 changes no page and fires no selection; e.g. index 2 of
        // 5 pictures reads 3/5.
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Positions are zero-based, so one is added for the caption.
        indexTxt.setText((position + 1) + "/" + pictures.size());
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
