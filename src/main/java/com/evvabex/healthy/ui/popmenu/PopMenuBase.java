/*
 * Base activity for a pop-up menu. onCreate inflates a layout as wide as the screen, subclasses
 * append buttons with addItem, and pullUp slides and fades the menu in. Tapping the top area or
 * pressing back calls pullDown, which hides the menu and finishes the activity when the slide
 * ends; pullDownNotFinish hides it and keeps the activity open. The isBusy flag is set while a
 * slide runs and is cleared by its end callback or by a background thread after 150 ms. All three
 * show and hide methods ignore calls while it is set.
 */
package com.evvabex.healthy.ui.popmenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvabex.healthy.R;
import com.evvabex.libcore.ui.BaseActivity;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.utils.MiscUtil;

/**
 * 自定义弹出菜单
 */
public class PopMenuBase extends BaseActivity
{
    /** 自定义弹出菜单 */
    protected RelativeLayout popMenu;
    /** 内容view  */
    protected LinearLayout root;
    /**
     * Written by animation callbacks and by background threads, hence volatile; while true,
     * pullUp, pullDown and pullDownNotFinish return at once.
     */
    private volatile boolean isBusy = false;
    /**
     * Set once the show animation has ended, so the 150 ms fallback in pullUp does not run the end
     * handler again.
     */
    private boolean isSet;
    /**
     * Counts items added through addItem; getAnimation uses it to size the start offset of the
     * slide-in.
     */
    protected int itemCount; //创建item 计数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.lib_core_ui_popmenuactivity, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MDeviceTool.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, params);

        root = findViewById(R.id.lib_core_ui_viewContent);
        popMenu = findViewById(R.id.lib_core_ui_menuView);
        itemCount = 0;
        // An empty listener makes the menu view clickable, so taps inside it are consumed there
        // instead of passing on.
        popMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
            }
        });

        findViewById(R.id.lib_core_ui_topView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                pullDown();
            }
        });
        // At this call itemCount is 0, because it was reset above and no item has been added yet,
        // so the slide starts at dip2px(100).
        pullUp();
    }

    protected void addItem(Item item){
        if(item != null){
            itemCount++;
            root.addView(item.getView());
        }
    }

    /** 收起菜单并关闭页面 */
    protected void pullDown()
    {
        if (isBusy)
        {
            return;
        }
        // The view is set GONE before the hide animation is attached; closing the activity is left
        // to the end callback of getAnimation(false, true).
        popMenu.setVisibility(View.GONE);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        animationSet.addAnimation(getAlphaAnimation(false));
        animationSet.addAnimation(getAnimation(false, true));
        popMenu.setAnimation(animationSet);
    }

    /** 收起菜单，不关闭页面 */
    protected void pullDownNotFinish()
    {
        if (isBusy)
        {
            return;
        }
        // Same as pullDown except that the slide is built with isFinishActivity false, so the
        // activity stays open.
        popMenu.setVisibility(View.GONE);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        animationSet.addAnimation(getAlphaAnimation(false));
        animationSet.addAnimation(getAnimation(false, false));
        popMenu.setAnimation(animationSet);
    }

    /** 弹出 */
    protected void pullUp()
    {
        if (isBusy)
        {
            return;
        }
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        animationSet.addAnimation(getAlphaAnimation(true));
        animationSet.addAnimation(getAnimation(true, false));
        // Cleared before each show so that the fallback below can tell whether the end callback
        // has already run.
        isSet = false;
        final Animation.AnimationListener listener = new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                isSet = true;
                popMenu.postInvalidate();
                popMenu.setVisibility(View.VISIBLE);
            }
        };
        animationSet.setAnimationListener(listener);
        popMenu.setAnimation(animationSet);

        // 动画回调未触发时，150ms 后手动显示菜单
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(150);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // The sleep runs off the UI thread; the check and the view changes are posted back
                // to the UI thread with runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        // The end handler is invoked by hand only while isSet is still false, so
                        // it is not repeated when the animation already ended within 150 ms.
                        if (!isSet)
                        {
                            if (listener != null)
                            {
                                listener.onAnimationEnd(animationSet);
                            }

                        }
                    }
                });
            }
        }).start();
    }

    private AlphaAnimation getAlphaAnimation(boolean isUp)
    {
        AlphaAnimation alphaAnimation = null;
        if (isUp)
        {
            alphaAnimation = new AlphaAnimation(0.2f, 1f);
        }
        else
        {
            alphaAnimation = new AlphaAnimation(1f, 0.2f);
        }

        // Both directions fade between 0.2 and 1 alpha over 150 ms, the same duration as the
        // slide.
        alphaAnimation.setDuration(150);
        return alphaAnimation;
    }

    private TranslateAnimation getAnimation(final boolean isUp, final boolean isFinishActivity)
    {
        // Stops any animation still attached to the menu before a new one is built.
        popMenu.clearAnimation();
        TranslateAnimation animation = null;
        if (!isUp)
        {
            // Hiding slides down by the menu's current height, from 0 to getHeight().
            animation = new TranslateAnimation(0, 0, 0, popMenu.getHeight());

        }
        else
        {
            // Showing starts below and slides to 0; for example, with itemCount 3 the start offset
            // is dip2px(100) + 3 × dip2px(30).
            animation = new TranslateAnimation(0, 0,  MiscUtil.dip2px(100) + (MiscUtil.dip2px(30)*itemCount), 0);
        }

        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation anim)
            {
                isBusy = true;
            }

            @Override
            public void onAnimationRepeat(Animation anim)
            {
            }

            @Override
            public void onAnimationEnd(Animation anim)
            {
                isBusy = false;

                // Only a hide slide built with isFinishActivity true closes the activity; this is
                // how pullDown differs from pullDownNotFinish.
                if (!isUp && isFinishActivity)
                {
                    finish();

                }
                anim.setFillAfter(true);
            }
        });

        // Clears isBusy after 150 ms from a background thread, so a missed end callback does not
        // leave every show and hide call ignored.
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(150);
                    isBusy = false;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

            }
        }).start();
        return animation;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // Back is always consumed. It hides the menu and finishes the activity, or does nothing
        // while an animation is running.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            pullDown();
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    public enum BUTTON_STYLE{
        NORAML,RED,DISABLE
    }


    public interface ButtonCallback{
        public void onclick();
    }

    /** 菜单item  */
    public class Item{
        private View itemView;
        /**
         * A null type matches no branch, so itemView stays null and getView returns null.
         */
        public Item(String title,BUTTON_STYLE type,final ButtonCallback callback){
            if(type == BUTTON_STYLE.RED){
                itemView = MiscUtil.inflate(R.layout.lib_core_ui_popitem_style_2);
            }else if(type == BUTTON_STYLE.NORAML){
                itemView = MiscUtil.inflate(R.layout.lib_core_ui_popitem_style_1);
            }else if(type == BUTTON_STYLE.DISABLE){
                itemView = MiscUtil.inflate(R.layout.lib_core_ui_popitem_style_3);
            }

            if(itemView != null){
                Button button = itemView.findViewById(R.id.lib_core_ui_menu_pop_btn);
                // The callback is checked at click time, so a null callback gives a button that
                // does nothing.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback != null){
                            callback.onclick();
                        }
                    }
                });

                button.setText(title);
            }
        }

        public View getView(){
            return itemView;
        }
    }


}
