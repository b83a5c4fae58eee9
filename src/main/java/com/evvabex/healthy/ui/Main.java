/*
 * Gives each subclassed screen a common frame: onCreate sets the shared base layout, sizes the
 * title bar frame, then fills the content frame with a layout found by reflection from the class
 * name. initActivityView walks from the runtime class up toward Activity and uses the first
 * R.layout field whose name is that class's simple name in lower case. exit and finishMain both
 * bring MainActivity to the front, passing an exitApp or finishApp extra for it to act on.
 */
package com.evvabex.healthy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.libcore.ui.BaseActivity;
import com.evvabex.libcore.ui.smart.presenters.Presenter;
import com.evvabex.libcore.utils.MiscUtil;

import java.util.Locale;

public class Main<P extends Presenter> extends BaseActivity<P> {
    private boolean flagTitleBar = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        initTitleBar();
        initActivityView(null);
    }

    public void initTitleBar() {
        FrameLayout titleBarFrame = findViewById(R.id.titleBarFrame);
        ViewGroup.LayoutParams lp = titleBarFrame.getLayoutParams();
        // With flagTitleBar false the frame gets height 0 and takes no space; when true it gets 45
        // dp converted to pixels.
        if (flagTitleBar) {
            lp.height = MiscUtil.dip2px(45f);
        } else {
            lp.height = 0;
        }
        titleBarFrame.setLayoutParams(lp);
    }

    /**
     * 将对应的Layout添加到Activity
     *
     * @param view
     */
    protected View initActivityView(View view) {
        ViewGroup container = findViewById(R.id.contentFrame);
        if (view == null) {
            Class<?> mClass = this.getClass();
            while (true) {
                try {
                    // For ConsultingMessageActivity the field looked up is
                    // R.layout.consultingmessageactivity; a missing field throws, the trace is
                    // printed, and the superclass is tried next.
                    view = LayoutInflater.from(Main.this).inflate(R.layout.class.getField(mClass.getSimpleName().toLowerCase(Locale.ROOT)).getInt(R.layout.class), null);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Activity itself is the last class tried; when it also fails, view stays null and
                // nothing is added to the container.
                if (!mClass.equals(Activity.class)) {
                    mClass = mClass.getSuperclass();
                    continue;
                } else {
                    break;
                }
            }
        }
        if (view != null) {
            container.addView(view);
        }
        return view;
    }

    public void exit() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        intent.putExtra("exitApp", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void finishMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("finishApp", true);
        startActivity(intent);
    }
}
