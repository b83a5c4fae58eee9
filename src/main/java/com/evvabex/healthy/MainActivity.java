/*
 * Hosts the four tab fragments in a ViewPager driven by a bottom navigation bar, and asks for five
 * runtime permissions at startup through MainActivityPermissionsDispatcher. onCreate runs
 * initViews, initEvent and initData in that order, so the views exist before the listener and
 * adapter touch them. A static flag set by UserChangeEvent is consumed lazily: the index tab
 * refreshes only when it is shown or already current on resume. ActChangeEvent is forwarded to the
 * recreation tab. An exit intent finishes the activity, and the back key can end the whole
 * process.
 */
package com.evvabex.healthy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.evvabex.healthy.domain.home.ActChangeEvent;
import com.evvabex.healthy.domain.home.UserChangeEvent;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.adapters.LazyBaseFragmentAdapter;
import com.evvabex.healthy.ui.home.TabIndexPageFragment;
import com.evvabex.healthy.ui.home.TabMinePageFragment;
import com.evvabex.healthy.ui.home.TabRecreationPageFragment;
import com.evvabex.healthy.ui.home.TabShopMallPageFragment;
import com.evvabex.libcore.ui.fragment.BaseFragment;
import com.evvabex.libcore.utils.MToastTool;
import com.evvabex.libcore.views.BottomNavigationViewEx;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher pairs this class with MainActivityPermissionsDispatcher, which calls back
 * into showNeedPermissions and showRationaleForRecord.
 */
@RuntimePermissions
public class MainActivity extends Main {
    /**
     * Fragment默认Tab_index 初始值为0
     */
    private int currentPagePosition = 0;

    /**
     * Tab fragments in page order, built once in initData and handed to the adapter.
     */
    private List<Fragment> fragments;

    private ViewPager mViewPager;
    private BottomNavigationViewEx bnve;

    private VpAdapter adapter;

    /**
     * Boolean extra key. An intent carrying it as true, delivered to this running activity, makes
     * onNewIntent finish it.
     */
    public static final String TAG_EXIT = "evvabex_app_exit";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        } else {
            // A missing extra defaults to false, so only an explicit true ends the activity.
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                this.finish();
            }
        }
    }

    /**
     * Typed references to the same four fragments held in fragments. The listener, onResume and
     * the event handlers call onUpdate or notifyByJoin on them directly instead of looking them up
     * by position.
     */
    private BaseFragment indexFragment,mallFragment,mineFragment,recreationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If all five permissions are already granted, showNeedPermissions runs at once. Otherwise
        // the system request is made with code 0, and setup below continues without waiting for
        // the answer.
        MainActivityPermissionsDispatcher.showNeedPermissionsWithPermissionCheck(this);

        // initViews must come first, because initEvent and initData both dereference bnve and
        // mViewPager.
        initViews();
        initEvent();
        initData();
    }

    private void initData() {

        // Insertion order fixes the tab positions 0 to 3 (index, mall, recreation, mine), which must
        // match the currentPagePosition values in the listener.
        fragments = new ArrayList<>(4);
        indexFragment = new TabIndexPageFragment();
        indexFragment.setArguments(new Bundle());

        mallFragment = new TabShopMallPageFragment();
        mallFragment.setArguments(new Bundle());

        recreationFragment = new TabRecreationPageFragment();
        recreationFragment.setArguments(new Bundle());

        mineFragment = new TabMinePageFragment();
        mineFragment.setArguments(new Bundle());

        fragments.add(indexFragment);
        fragments.add(mallFragment);
        fragments.add(recreationFragment);
        fragments.add(mineFragment);

        // VpAdapter serves pages straight from this list, so page n is fragments.get(n).
        adapter = new VpAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        bnve.setupWithViewPager(mViewPager);
    }

    private void initViews() {
        mViewPager = findViewById(R.id.homevp);
        bnve = findViewById(R.id.bnve);
        bnve.enableAnimation(false);// 禁用动画
        bnve.enableShiftingMode(false);// 禁用位移模式
        bnve.enableItemShiftingMode(false);
        // Passing null to setItemIconTintList keeps the icons in their own colours instead of
        // tinting them.
        bnve.setItemIconTintList(null);
    }

    private void initEvent() {
        //延迟设置监听
        bnve.post(new Runnable() {
            @Override
            public void run() {
                bnve.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.i_main:
                                currentPagePosition = 0;
                                // The index tab reacts to a user change only once. The flag is
                                // cleared after onUpdate, so later taps do not refresh it again.
                                if(hasChangedUser) {
                                    indexFragment.onUpdate();
                                    hasChangedUser=false;
                                }
                                break;

                            case R.id.i_shop:
                                currentPagePosition = 1;
                                break;

                            case R.id.i_active:
                                currentPagePosition = 2;
                                break;

                            case R.id.i_mine:
                                currentPagePosition = 3;
                                // The mine tab refreshes on every selection, not only after a user
                                // change.
                                mineFragment.onUpdate();
                                break;

                        }
                        // Returning true lets the bar show the tapped item as selected.
                        return true;
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: if the user changes while the mine tab (position 3) is current, nothing
        // refreshes here and the flag stays true until the index tab is tapped.
        if(hasChangedUser){
            updatePageInfoByNewUser();
        }
    }

    private void updatePageInfoByNewUser(){
        int  position=bnve.getCurrentItem();
        // Position 0 is the index tab, matching the insertion order in initData.
        if(position==0){
            indexFragment.onUpdate();
            hasChangedUser = false;
        }
    }


    @Override
    protected boolean useEventBus(){
        return true;
    }

    /**
     * Runs once all five permissions are granted, either directly from the check or after the
     * result arrives. Its body is empty, so granting has no further effect here.
     */
    @NeedsPermission({"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE"})
    public void showNeedPermissions() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which acts on request codes 0 and 1 and ignores any
        // others.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE"})
    void showRationaleForRecord(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage("怡家健康需要申请地理位置,电话,照相等权限，应用将要申请这些权限")
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never reached for the back key, so the default back handling is
        // skipped. The only way out through this key is System.exit(0), which ends the whole
        // process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (MToastTool.doubleClickExit()) {
                System.exit(0);
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * getItem returns the entry at position from the base class's data list. A position outside 0
     * to size-1 throws IndexOutOfBoundsException.
     */
    private static class VpAdapter extends LazyBaseFragmentAdapter {
        public VpAdapter(FragmentManager fm, List<Fragment> data) {
            super(fm, data);
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }
    }


    /**
     * Static, so it is shared by every MainActivity instance and survives the activity being
     * recreated in the same process. It is cleared only after indexFragment.onUpdate runs.
     */
    private static boolean hasChangedUser=false;


    /**
     * Runs on the main thread and only raises the flag. The refresh is deferred until onResume or
     * a tap on the index tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReveice(UserChangeEvent event) {
        hasChangedUser=true;
    }

    /**
     * The cast relies on recreationFragment always being the TabRecreationPageFragment created in
     * initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReveice(ActChangeEvent event) {
        // Events that arrive while recreationFragment is still null are dropped.
        if(event!=null&&recreationFragment!=null){
            ((TabRecreationPageFragment)recreationFragment).notifyByJoin(event.position);
        }

    }
}
