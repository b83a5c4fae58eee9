/*
 * Builds the settings screen as a ListView of SettingItem rows. initViews creates the list, the
 * adapter and the item-click dispatch, then createItem fills the shared mSettingItems list and
 * attaches the adapter, so initViews must run first. Rows are separators, dividers and clickable
 * entries, and the account rows (avatar, password, logout) are added only when UserLogic reports a
 * non-anonymous user. A tap is forwarded to the matching item's own onClick, which opens the
 * avatar picker, the password screen or a web page. The avatar picker reports back through
 * onActivityResult under request code 34, and logout asks for confirmation before userLogout runs.
 */
package com.evvabex.healthy.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvabex.healthy.MainActivity;
import com.evvabex.healthy.R;
import com.evvabex.healthy.ui.Main;
import com.evvabex.healthy.ui.user.headericon.ModifyHeadPopMenu;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.healthy.views.setting.SettingAdapter;
import com.evvabex.healthy.views.setting.ItemType;
import com.evvabex.healthy.views.setting.SettingItem;
import com.evvabex.libcore.utils.MNetTool;
import com.evvabex.libcore.utils.MToastTool;

import java.util.ArrayList;

public class SetEvvabexActivity extends Main implements View.OnClickListener {

    private ListView mListView;
    private SettingAdapter mSettingAdapter;
    /**
     * The activity owns this list and hands it to SettingAdapter by reference, so rows added later
     * in createItem show up once the adapter is attached to the ListView.
     */
    private ArrayList<SettingItem> mSettingItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        TextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText("系统设置");
        initViews();

        createItem();
    }

    /**
     * Running row id counter that createItem increments once per added row, so ids follow
     * insertion order from 0; the password row instead passes a fixed 100 and does not advance it.
     */
    int id = 0;

    /**
     * Appends every row in display order, then attaches the adapter. A logged-in user gets: line,
     * divider, line, avatar, short line, password, divider, line, about, line, version, line,
     * divider, divider, logout. An anonymous user gets the same list without the line-to-divider
     * account block and without the logout row.
     */
    private void createItem() {
        mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));
        // Rows of type Other supply their own layout by overriding getLayoutId; here it is the
        // shared divider layout.
        mSettingItems.add(new SettingItem("", id++, ItemType.Other) {

            @Override
            public int getLayoutId() {
                return R.layout.setyitian_item_divider;
            }

        });

        // UserLogic is read only while the list is built in onCreate, so a later login change does
        // not alter rows already added.
        if (!UserLogic.isAnonymouse()) {
            mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));
            mSettingItems.add(new SettingItem("头像", id++, ItemType.Icon) {

                @Override
                public void onClick(View view) {
                    // The picker is started before the base onClick runs; modifyUserIcon shows a
                    // toast instead when the device is offline.
                    modifyUserIcon();
                    super.onClick(view);
                }

            });
            mSettingItems.add(new SettingItem("", id++, ItemType.Short_line));
            mSettingItems.add(new SettingItem("登录密码", "修改密码", 100, ItemType.Normal) {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SetEvvabexActivity.this, UserChangePassword.class);
                    SetEvvabexActivity.this.startActivity(intent);

                    super.onClick(view);
                }

                @Override
                public void setView(Context context, View convertView) {
                    super.setView(context, convertView);
                }
            });

            mSettingItems.add(new SettingItem("", id++, ItemType.Other) {

                @Override
                public int getLayoutId() {
                    return R.layout.setyitian_item_divider;
                }

            });
        }
        mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));

        // The web rows call the base onClick first and then open their page in a WebIntent.
        mSettingItems.add(new SettingItem(0, "关于我们", id++, ItemType.Normal) {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                WebIntent intent = new WebIntent(view.getContext());
                intent.setPageUrl("http://static.site.example/aboutus.html");
                SetEvvabexActivity.this.startActivity(intent);
            }
        });

        mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));

        mSettingItems.add(new SettingItem(0, "版本更新", id++, ItemType.Normal) {

            @Override
            public void setView(Context context, View convertView) {
                super.setView(context, convertView);
            }

            @Override
            public void onClick(View view) {
                super.onClick(view);
                WebIntent intent = new WebIntent(view.getContext());
                intent.setPageUrl("http://static.site.example/version.html");
                SetEvvabexActivity.this.startActivity(intent);

            }
        });

        mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));
        mSettingItems.add(new SettingItem("", id++, ItemType.Other) {

            @Override
            public int getLayoutId() {
                return R.layout.setyitian_item_divider;
            }

        });
        mSettingItems.add(new SettingItem("", id++, ItemType.Other) {

            @Override
            public int getLayoutId() {
                return R.layout.setyitian_item_divider;
            }

        });


        if (!UserLogic.isAnonymouse()) {
            // This row is not driven by the list's item click: setView attaches a listener to its
            // title11 view, and that listener opens a confirmation dialog whose positive button
            // logs out.
            mSettingItems.add(new SettingItem("退出登录", id++, ItemType.Exit) {

                @Override
                public void setView(Context context, View convertView) {
                    super.setView(context, convertView);
                    convertView.findViewById(R.id.title11).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(SetEvvabexActivity.this)
                                            .setPositiveButton("果断退出",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // Logout runs before the dialog is dismissed, and
                                                            // userLogout finishes this activity.
                                                            userLogout();
                                                            dialog.dismiss();

                                                        }
                                                    })
                                            .setNegativeButton("取消",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {

                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setTitle("退出帐号")
                                            .setMessage(
                                                    "真的要退出吗？退出帐号将不再同步数据，直至你再次登录将恢复末次在线同步时的数据哟？")
                                            .show();
                                }
                            });
                }

            });
        }
        // The adapter is attached only after all rows exist, so the first layout pass sees the
        // full list.
        mListView.setAdapter(mSettingAdapter);
    }

    /**
     * Request code 34 here must match the check in onActivityResult.
     */
    private void modifyUserIcon() {
        if (MNetTool.isNetworkOnline()) {
            Intent intent = new Intent(SetEvvabexActivity.this, ModifyHeadPopMenu.class);
            SetEvvabexActivity.this.startActivityForResult(intent, 34);
        } else {

            MToastTool.error("需要联网哦~~");
        }
    }

	private String userIconPath;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the picker started in modifyUserIcon is handled: the path
        // from the extra key "iocnPath" is kept in userIconPath and the adapter is told to redraw.
        if (requestCode == 34 && resultCode == ModifyHeadPopMenu.RESULT_SUCCESS) {
            userIconPath = data.getStringExtra("iocnPath");
            mSettingAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the session, then opens MainActivity with the "evvabex_app_exit" flag and closes this
     * screen.
     */
    private void userLogout() {
        UserLogoutLogic.userLogout();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.TAG_EXIT, true);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        findViewById(R.id.goBackBtn).setOnClickListener(this);
        mListView = findViewById(R.id.act_settings_listview);

        // The list and adapter are created here, before createItem adds rows to this same list
        // instance; swapping the two calls in onCreate would fail on a null list.
        mSettingItems = new ArrayList<>();
        mSettingAdapter = new SettingAdapter(mSettingItems, this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is never dispatched; with no header views it is the leading Long_line
                // row. Other positions are shifted by the header count so they index
                // mSettingItems.
                if (position > 0) {
                    SettingItem item = mSettingAdapter.getItem(position - mListView.getHeaderViewsCount());
                    item.onClick(view);
                }
            }
        });
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(0);
        mListView.setBackgroundColor(0xfff1f1f1);


        // The separator rows do the visual spacing, so the ListView's own divider is removed, in
        // addition to its height being set to 0 above.
        mListView.setDivider(null);
    }

    /**
     * Only the back button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goBackBtn) {
            finish();
        }
    }
}
