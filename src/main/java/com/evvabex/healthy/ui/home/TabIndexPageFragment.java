/*
 * Builds the home tab: a full-width banner carousel, a grid of menu shortcuts, the home data
 * container, and a header that changes with the login state. onCreateView finds and sizes the
 * views. The first time the fragment becomes visible, it wires the banner clicks and the result
 * listener, then asks the container to load. Each successful result refills both the banner and
 * the menu from the "banners" and "icons" arrays. A failed load, or an empty "icons" array, fills
 * the menu from a built-in list chosen by login and administrator status instead. The banner's
 * autoplay is started only when there is more than one page, and it is paused and resumed with the
 * fragment's lifecycle.
 */
package com.evvabex.healthy.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.domain.banner.Advert;
import com.evvabex.healthy.domain.home.ToolBean;
import com.evvabex.healthy.ui.home.viewdelegates.MissBannerViewHolder;
import com.evvabex.healthy.ui.interfaces.IndexResultListener;
import com.evvabex.healthy.ui.user.UserInfoActivity;
import com.evvabex.healthy.ui.user.UserLogic;
import com.evvabex.healthy.ui.user.UserLoginActivity;
import com.evvabex.healthy.ui.web.WebIntent;
import com.evvabex.healthy.views.banner.ScrollBannerView;
import com.evvabex.healthy.views.banner.holder.BannerHolderCreator;
import com.evvabex.libcore.ui.fragment.BaseFragment;
import com.evvabex.libcore.utils.MDeviceTool;
import com.evvabex.libcore.utils.MNetTool;
import com.evvabex.libcore.utils.MiscUtil;
import com.evvabex.libcore.utils.images.GlideImageView;
import com.evvabex.libcore.views.scroll.HeaderViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabIndexPageFragment extends BaseFragment implements View.OnClickListener {

    ScrollBannerView mScrollBannerView;
    GlideImageView headIconView;
    IndexContainerView mIndexContainerView;
    IndexTopMenuView mIndexTopMenuView;
    HeaderViewPager scrollableLayout;
    SwipeRefreshLayout mSwipeRefreshLayout;

    List<Advert> bannerList = new ArrayList<>();
    View topCardView,topBackView;

    /**
     * 首页
     */
    public TabIndexPageFragment() {
    }

    /**
     * Sizes the banner from the screen width at a 9:5 ratio; for example, a 1080 px wide screen
     * gives a 600 px banner. The enclosing header is made 10 dp taller than the banner. Both
     * heights are written into the existing layout params before the first layout pass, so no
     * explicit request is needed. The header's params are cast to LinearLayout.LayoutParams, so
     * the layout must keep that header inside a LinearLayout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_maintab_index_layout, container, false);
        mScrollBannerView = view.findViewById(R.id.index_banner);
        headIconView= view.findViewById(R.id.headIconView);
        headIconView.setOnClickListener(this);
        mIndexContainerView = view.findViewById(R.id.mHotTopicFragmentView);
        scrollableLayout= view.findViewById(R.id.scrollableLayout);
        // Registers the home container as the scrollable child, so the outer header pager can
        // coordinate scrolling with it.
        scrollableLayout.setCurrentScrollableContainer(mIndexContainerView);
        mIndexTopMenuView = view.findViewById(R.id.mIndexMenuView);
        topCardView=view.findViewById(R.id.topCardView);
        topBackView=view.findViewById(R.id.topBackView);
        localcityTxt=view.findViewById(R.id.localcityTxt);
        int viewWidth = MDeviceTool.getScreenWidth(getContext());
        RelativeLayout childView = view.findViewById(R.id.headerOneView);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) childView.getLayoutParams();
        mScrollBannerView.getLayoutParams().height = viewWidth * 5 / 9;
        layoutParam.height = viewWidth * 5 / 9+ MiscUtil.dip2px(10);

        view.findViewById(R.id.onlineBtn).setOnClickListener(this);
        view.findViewById(R.id.hrLoginBtn).setOnClickListener(this);

        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }
    /**
     * Shows the resolved address name, or a "locating" label while no address is available yet; it
     * is filled once, on first visibility.
     */
    private TextView localcityTxt;
    /**
     * Runs once per fragment on first visibility. The banner click listener and the result
     * listener are installed before initData, so a load result always finds the handlers in place.
     * The login-dependent header state is applied last.
     */
    @Override
    protected void onFragmentFirstVisible() {
        String addressName=MNetTool.getAddressNameByLngAndLat(getContext());
        if(TextUtils.isEmpty(addressName)){
            localcityTxt.setText("定位中");
        }else{
            localcityTxt.setText(addressName);
        }
        initBanners();
        setCallBack();

        //获取首页的数据
        mIndexContainerView.initData();

        initPageInfoByUserStatus();
    }

    /**
     * 设置回调函数
     */
    private void setCallBack() {
        // onSuccess refreshes the banner and the menu from the same response. Each of them falls
        // back or keeps its old content independently when its array is missing.
        mIndexContainerView.setmDataResultListener(new IndexResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                setBannerData(json.optJSONArray("banners"));
                setMenuData(json.optJSONArray("icons"));
            }

            @Override
            public void onFail() {
                if (bannerList.size() == 0) {
                }
                // The built-in menu is used only when no menu has been shown yet, so a failed
                // refresh keeps a menu that loaded earlier.
                if (!mIndexTopMenuView.isInit()) {
                    if (!UserLogic.isAnonymouse()) {
                        initNormalMenuData(true);
                    } else {
                        initNormalMenuData(false);
                    }
                }

            }
        });
    }

    /**
     * 处理MENU的数据
     */
    private void setMenuData(JSONArray dataArray) {

        // A missing or empty "icons" array falls back to the built-in menu, with the entries for
        // logged-in users only when the user is not anonymous.
        if (dataArray == null || dataArray.length() == 0) {
            if (!UserLogic.isAnonymouse()) {
                initNormalMenuData(true);
            } else {
                initNormalMenuData(false);
            }
            return;
        }

        List<ToolBean> dataList = new ArrayList<>();
        ToolBean item;
        JSONObject obj;
        // Each entry is mapped field by field: "title", "image", "link" and the integer "id" go
        // onto a ToolBean, in the order the server sent them.
        int length = dataArray.length();
        for (int i = 0; i < length; i++) {
            obj = dataArray.optJSONObject(i);
            item = new ToolBean();
            item.setTitle(obj.optString("title"));
            item.setIcon(obj.optString("image"));
            item.setUrl(obj.optString("link"));
            item.setId(obj.optInt("id"));
            dataList.add(item);
        }

        mIndexTopMenuView.updateMenuData(dataList);

        // The menu height steps with the item count: more than 6 items gives 220 dp, 4 to 6 gives
        // 200 dp, and 3 or fewer leaves the layout height unchanged.
        if (dataList.size() > 6) {
            mIndexTopMenuView.getLayoutParams().height = MiscUtil.dip2px(220);
        } else if (dataList.size() > 3) {
            mIndexTopMenuView.getLayoutParams().height = MiscUtil.dip2px(200);
        }
    }

    /**
     * 设置Banner图片
     */
    private void setBannerData(JSONArray dataArray) {

        // Returns before clearing, so an empty or missing array keeps the banners that are already
        // showing.
        if (dataArray == null || dataArray.length() == 0) {
            return;
        }

        int length = dataArray.length();
        bannerList.clear();
        Advert bannerBean;
        JSONObject obj;
        for (int i = 0; i < length; i++) {
            obj = dataArray.optJSONObject(i);
            bannerBean = Advert.obtain(obj.optString("image"));
            bannerBean.setLinkurl(obj.optString("link"));
            bannerList.add(bannerBean);
        }
        // Each page is bound through a fresh MissBannerViewHolder, which renders the Advert built
        // from the "image" and "link" fields.
        mScrollBannerView.setPages(bannerList, new BannerHolderCreator<MissBannerViewHolder>() {
            @Override
            public MissBannerViewHolder createViewHolder() {
                return new MissBannerViewHolder();
            }
        });
        // Autoplay is started only for two or more pages; a single banner stays static.
        if (bannerList.size() > 1) {
            mScrollBannerView.start();
        }
    }

    /**
     * 初始化headerView
     */
    private void initBanners() {
        // The click position indexes bannerList directly, so the list must match the pages handed
        // to setPages. Pages with an empty link do nothing when tapped.
        mScrollBannerView.setBannerPageClickListener(new ScrollBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                if (bannerList.size() > 0) {
                    String linkUrl = bannerList.get(position).getLinkurl();
                    if (!TextUtils.isEmpty(linkUrl)) {
                        WebIntent mWebIntent = new WebIntent(getContext());
                        mWebIntent.setPageUrl(linkUrl);
                        startActivity(mWebIntent);
                    }
                }
            }
        });
        mScrollBannerView.setIndicatorVisible(true);
        // Advances the carousel every 6000 ms, that is, every 6 seconds.
        mScrollBannerView.setDelayedTime(6000);
    }

    /**
     * 根据登陆状态设置不同的页面信息
     */
    private void initPageInfoByUserStatus() {
        // Logged-in users see their round avatar, with a bundled placeholder, and the top card and
        // its backdrop are hidden. Anonymous users get the reverse.
        if (!UserLogic.isAnonymouse()) {
            headIconView.setVisibility(View.VISIBLE);
            headIconView.loadCircleImage(UserLogic.getUserIcon(), R.mipmap.im_user_avatar_icon);
            topCardView.setVisibility(View.GONE);
            topBackView.setVisibility(View.GONE);
        } else {
            headIconView.setVisibility(View.GONE);
            topCardView.setVisibility(View.VISIBLE);
            topBackView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the fallback menu. Logged in as an administrator gives 6 items (200 dp tall). Logged
     * in without administrator rights gives 4 items (also 200 dp). Anonymous users get the 3
     * shared items, and the menu height is left unchanged. The appointment and HR entries come
     * before the three shared ones.
     */
    private void initNormalMenuData(boolean isLogin) {

        ToolBean appointMentItem = new ToolBean();
        appointMentItem.setImgId(R.mipmap.index_menu_iocn_1);
        appointMentItem.setTitle("在线预约");
        appointMentItem.setUrl("evvabex://makeappointment/new?id=1");

        ToolBean hrManagerItem = new ToolBean();
        hrManagerItem.setImgId(R.mipmap.index_menu_iocn_2);
        hrManagerItem.setTitle("HR管家");
        hrManagerItem.setUrl("evvabex://hrManager/new");

        List<ToolBean> dataList = new ArrayList<>();
        ToolBean examManagerItem = new ToolBean();
        examManagerItem.setImgId(R.mipmap.index_menu_iocn_7);
        examManagerItem.setTitle("体检管家");

        ToolBean healthManageItem = new ToolBean();
        healthManageItem.setTitle("健康管理");
        healthManageItem.setImgId(R.mipmap.index_menu_iocn_6);
        healthManageItem.setUrl("evvabex://healthyManager/new");

        ToolBean healthArchivesItem = new ToolBean();
        healthArchivesItem.setTitle("健康档案");
        healthArchivesItem.setImgId(R.mipmap.index_menu_iocn_6);
        healthArchivesItem.setUrl("evvabex://healthyArchives/new");


        if (isLogin) {
            dataList.add(appointMentItem);
            if(UserLogic.isAdministrator()){
                dataList.add(hrManagerItem);
            }
        }
        dataList.add(examManagerItem);
        dataList.add(healthManageItem);
        dataList.add(healthArchivesItem);

        mIndexTopMenuView.updateMenuData(dataList);

        if (dataList.size() > 6) {
            mIndexTopMenuView.getLayoutParams().height = MiscUtil.dip2px(220);
        } else if (dataList.size() > 3) {
            mIndexTopMenuView.getLayoutParams().height = MiscUtil.dip2px(200);
        }

    }

    @Override
    public void onUpdate() {
        // Before the view exists there is nothing to refresh: the first visibility loads anew.
        if (mIndexContainerView == null) {
            return;
        }
        //重新加载数据
        mIndexContainerView.updateData();

        //更新界面的显示内容
        initPageInfoByUserStatus();
    }

    /**
     * Dispatches on the clicked view's id. The online button opens the appointment page in the web
     * screen. The HR login button opens the login screen with a "pageFlag" extra of 5. The avatar
     * opens the user-info screen marked as coming from "mine".
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.onlineBtn) {
            WebIntent intent = new WebIntent(getContext());
            intent.setPageUrl("evvabex://makeappointment/new?id=1");
            startActivity(intent);
        }else if(view.getId() == R.id.hrLoginBtn){
            Intent intent=new Intent(getContext(),UserLoginActivity.class);
            intent.putExtra("pageFlag",5);
            startActivity(intent);
        }else if(view.getId()==R.id.headIconView){
            Intent intent=new Intent(getContext(),UserInfoActivity.class);
            intent.putExtra("wherefrom","mine");
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes autoplay only when there is more than one page, mirroring setBannerData; onPause
        // always pauses it.
        if (bannerList.size() > 1) {
            mScrollBannerView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScrollBannerView.pause();

    }
}
