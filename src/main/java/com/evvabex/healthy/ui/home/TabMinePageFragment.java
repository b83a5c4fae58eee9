/*
 * Builds the "mine" tab: a header that shows either the user's avatar and nickname or login and
 * register buttons, above a ListView of setting rows. On first visibility it posts a menu request.
 * A successful response with errno 0 builds rows from the server's "menus" array. Errors, or an
 * empty array, build a built-in row list instead. Each row set has its own item-click listener:
 * server rows are resolved through menuDataList by row id, and built-in rows dispatch to their own
 * onClick. The nickname and avatar URL are cached so that onUpdate, which also runs on each
 * resume, redraws the header only when either value changes.
 */
package com.evvabex.healthy.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx.adapter.ObservableResponse;
import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.healthy.HealthyToolBean;
import com.evvabex.healthy.ui.chatroom.ConsultingMessageActivity;
import com.evvabex.healthy.ui.journey.MyMedicalPlanActivity;
import com.evvabex.healthy.ui.order.MyOrderListActivity;
import com.evvabex.healthy.ui.user.MyContactListActivity;
import com.evvabex.healthy.ui.user.SetEvvabexActivity;
import com.evvabex.healthy.ui.user.UserFavoriteActivity;
import com.evvabex.healthy.ui.user.UserInfoActivity;
import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.healthy.ui.user.UserRegisterActivity;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.healthy.views.setting.ItemType;
import com.evvabex.healthy.views.setting.SettingAdapter;
import com.evvabex.healthy.views.setting.SettingItem;
import com.evvabex.libcore.ui.fragment.BaseFragment;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.utils.netapi.ApiUrlConfig;
import com.evvabex.libcore.utils.netapi.HttpHeaderTool;
import com.evvabex.libcore.utils.netapi.RetrofitUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TabMinePageFragment extends BaseFragment implements View.OnClickListener {

    private ListView mListView;
    private SettingAdapter mSettingAdapter;
    private ArrayList<SettingItem> mSettingItems;
    private View mHeadView;
    private String userNick;
    private String userIcon;
    private TextView nickTxt;
    private GlideImageView iconImageView;
    private View userDescView;
    private View unLoginView;
    /**
     * Maps the row id of each server-built row to its menu entry. Separator rows have no entry, so
     * clicks on them resolve to null.
     */
    private SparseArray<HealthyToolBean> menuDataList = new SparseArray<>();
    /**
     * Row-id counter shared by every build pass. It only grows, so row ids stay unique across
     * rebuilds.
     */
    int id = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the root view's layout params come from the fragment
        // container rather than from the layout file.
        View view = View.inflate(getContext(), R.layout.fg_maintab_mine_layout, null);
        mListView = view.findViewById(R.id.tab_mine_listview);
        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    @Override
    protected void onFragmentFirstVisible() {
        // A new empty item list and adapter are created on each first-visible pass. The adapter is
        // attached to the ListView only when one of the build methods finishes.
        mSettingItems = new ArrayList<>();
        mSettingAdapter = new SettingAdapter(mSettingItems, getContext());
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(0);
        mListView.setBackgroundColor(0xfff1f1f1);
        mListView.setDivider(null);

        // The header is inflated and added only while mHeadView is null, so the ListView never
        // receives it twice. Header buttons route to this fragment's onClick.
        if (mHeadView == null) {
            mHeadView = MiscUtil.inflate(R.layout.mine_head);
            mListView.addHeaderView(mHeadView);
            mHeadView.findViewById(R.id.myorderBtn).setOnClickListener(this);
            mHeadView.findViewById(R.id.myappointmentBtn).setOnClickListener(this);
            mHeadView.findViewById(R.id.mycollectBtn).setOnClickListener(this);
            mHeadView.findViewById(R.id.loginBtn).setOnClickListener(this);
            mHeadView.findViewById(R.id.regBtn).setOnClickListener(this);
            mHeadView.findViewById(R.id.user_settings_txt).setOnClickListener(this);
            mHeadView.findViewById(R.id.user_alarms_txt).setOnClickListener(this);
            userDescView = mHeadView.findViewById(R.id.userDescView);
            unLoginView = mHeadView.findViewById(R.id.unLoginView);
            iconImageView = mHeadView.findViewById(R.id.icon);
            nickTxt = mHeadView.findViewById(R.id.nickTxt);
        }

        // Cached so onUpdate can detect a nickname or avatar change.
        userNick = UserLogic.getUserNick();
        userIcon = UserLogic.getUserIcon();
        initPageInfoByUserStatus();

        //加载配置数据
        loadData();

    }

    /**
     * 设置根据用户的数据来设置界面的内容显示
     */
    private void initPageInfoByUserStatus() {
        // For a logged-in user it shows the avatar and the cached nickname. For an anonymous user
        // it shows the login prompt view with the placeholder avatar instead.
        if (!UserLogic.isAnonymouse()) {
            iconImageView.loadCircleImage(UserLogic.getUserIcon(),R.mipmap.im_user_avatar_icon);
            nickTxt.setText(userNick);
            userDescView.setVisibility(View.VISIBLE);
            unLoginView.setVisibility(View.GONE);
        } else {
            iconImageView.loadCircleImage("unfind",R.mipmap.im_user_avatar_icon);
            unLoginView.setVisibility(View.VISIBLE);
            userDescView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onUpdate() {
        // Does nothing before the first visible pass has created the header. This matters because
        // onResume calls this method.
        if (mHeadView != null) {
            String nick = UserLogic.getUserNick();
            // The page is redrawn when the nickname or the avatar differs from the cached one.
            if (!TextUtils.equals(nick, userNick) || !TextUtils.equals(UserLogic.getUserIcon(), userIcon)) {
                userNick = nick;
                userIcon = UserLogic.getUserIcon();
                initPageInfoByUserStatus();
            }
        }
    }

    /**
     * Posts the menu request with appIconId "0" and the common headers on the IO scheduler, and
     * handles the result on the main thread. The response body is turned into a JSONObject by
     * RetrofitUtils.flatStrResponse and fed to the subscriber. Request errors go through
     * newErrorAction, which hands them to the same subscriber. Whichever path errors out, onError
     * builds the local menu.
     */
    private void loadData() {
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                initLocalMenuItem();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // A null object or a non-zero errno is ignored. In that case no rows are built and
                // the list keeps its current content.
                if (jsonObject != null) {
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        parseData(jsonObject.optJSONArray("menus"));
                    }
                }
            }
        };
        Observable<Response<String>> observable = OkGo.<String>post(ApiUrlConfig.MENU_DATA_SYNC_LIST_URL).params("appIconId", "0").converter(new StringConvert()).
                headers(HttpHeaderTool.getCommonHttpHeaders()).adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<String>>() {
                    @Override
                    public void call(Response<String> stringResponse) {
                        RetrofitUtils.flatStrResponse(stringResponse.body()).subscribe(subscriber);
                    }
                }, RetrofitUtils.newErrorAction(subscriber));
    }

    /**
     * 处理数据
     */
    private void parseData(JSONArray dataArr) {
       // Clears the rows before rebuilding. With no server entries, it falls back to the built-in
       // rows.
       mSettingItems.clear();
        if (dataArr == null || dataArr.length() == 0) {
            initLocalMenuItem();
        } else {
            // Server rows are framed by a line, a divider and a line on top and two dividers at
            // the bottom. Each entry adds one titled row followed by a line. For example, 2
            // entries give 3 + 2×2 + 2 = 9 rows.
            mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));
            mSettingItems.add(new SettingItem("", id++, ItemType.Other) {
                @Override
                public int getLayoutId() {
                    return R.layout.setyitian_item_divider;
                }
            });

            mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));
            HealthyToolBean item;
            JSONObject obj;
            SettingItem settingItem;
            int length = dataArr.length();
            for (int i = 0; i < length; i++) {
                obj = dataArr.optJSONObject(i);
                item = new HealthyToolBean();
                item.title = obj.optString("title");
                item.styleType = 20;
                item.linkUrl = obj.optString("link");
                item.id = obj.optString("appIconId");
                // The titled row's id becomes the key in menuDataList, linking the clicked row
                // back to its title, link and "appIconId".
                settingItem = new SettingItem(0, item.title, id++, ItemType.Normal);
                mSettingItems.add(settingItem);
                menuDataList.put(settingItem.getId(), item);
                mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));

            }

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
            // The adapter is attached and the id-based click listener is installed only after all
            // rows are in place.
            mListView.setAdapter(mSettingAdapter);
            addItemOnclickListener();
        }
        // Runs on both the server and the fallback path, so the adapter redraws whichever list was
        // built.
        mSettingAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化页面的内容
     */
    private void initLocalMenuItem() {
        // Position 0 is the header view, so it is skipped. Other positions are shifted by the
        // header count to index the adapter's items; for example, ListView position 4 with one
        // header reads item 3.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    SettingItem item = mSettingAdapter.getItem(position - mListView.getHeaderViewsCount());
                    item.onClick(view);
                }
            }
        });
        createItem();

    }

    /**
     * Appends 11 built-in rows: a line, a divider and a line, then three titled rows each followed
     * by a line, then two dividers. The list is not cleared here, so rows are added to whatever
     * the list already holds.
     */
    private void createItem() {
        mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));
        mSettingItems.add(new SettingItem("", id++, ItemType.Other) {
            @Override
            public int getLayoutId() {
                return R.layout.setyitian_item_divider;
            }
        });

        mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));
        // This row runs only the base onClick and opens nothing itself.
        mSettingItems.add(new SettingItem(0, "我的活动", id++, ItemType.Normal) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
            }
        });
        mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));

        // Anonymous users are sent to login first. Otherwise it opens the user-info screen marked
        // as coming from "mine".
        mSettingItems.add(new SettingItem(0, "我的信息", id++, ItemType.Normal) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                if(UserLogic.isAnonymouse()){
                    Intent intent = new Intent(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    intent.putExtra("wherefrom", "mine");
                    startActivity(intent);
                }
            }
        });
        mSettingItems.add(new SettingItem("", id++, ItemType.Long_line));

        // Anonymous users are sent to login first. Otherwise it opens the contact list screen.
        mSettingItems.add(new SettingItem(0, "我的资料", id++, ItemType.Normal) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                if(UserLogic.isAnonymouse()){
                    Intent intent = new Intent(getContext(), UserLoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(), MyContactListActivity.class);
                    startActivity(intent);
                }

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
        mListView.setAdapter(mSettingAdapter);
    }

    /**
     * 设置OnItemClickListener
     */
    private void addItemOnclickListener() {
        // Looks up the row id passed by the ListView in menuDataList; the header and separator
        // rows have no entry and are ignored. An entry with a link opens the web screen. An entry
        // without a link opens SyncMenuActivity, passing the entry's title and "appIconId".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HealthyToolBean item = menuDataList.get((int) id);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.linkUrl)) {
                        WebIntent mWebIntent = new WebIntent(getContext());
                        mWebIntent.setPageUrl(item.linkUrl);
                        startActivity(mWebIntent);
                    } else {
                        Intent intent = new Intent(getContext(), SyncMenuActivity.class);
                        intent.putExtra("categoryName", item.title);
                        intent.putExtra("appIconId", item.id);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Login, register and settings are handled first, so they work without a session. Any other
     * header button tapped by an anonymous user opens login. The order, appointment, favorites and
     * messages screens are therefore reached only by logged-in users.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.loginBtn) {
            //登陆界面
            Intent intent = new Intent(getContext(), UserLoginActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.regBtn) {
            //注册界面
            Intent intent = new Intent(getContext(), UserRegisterActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.user_settings_txt) {
            Intent intent = new Intent(getContext(), SetEvvabexActivity.class);
            startActivity(intent);
        } else if (UserLogic.isAnonymouse()) {
            Intent intent = new Intent(getContext(), UserLoginActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.myorderBtn) {
            //我的订单
            Intent intent = new Intent(getContext(), MyOrderListActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.myappointmentBtn) {
            //我的预约
            Intent intent = new Intent(getContext(), MyMedicalPlanActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.mycollectBtn) {
            //我的收藏
            Intent intent = new Intent(getContext(), UserFavoriteActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.user_alarms_txt) {
            //我的消息
            Intent intent = new Intent(getContext(), ConsultingMessageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs onUpdate on each resume, so a nickname or avatar changed on another screen appears
        // when the user returns.
        onUpdate();
    }
}
