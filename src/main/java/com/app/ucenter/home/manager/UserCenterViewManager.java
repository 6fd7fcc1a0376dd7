/*
 * Runs the user-center home page as one vertical focus list whose rows come from a HomeAdapter fed
 * with the login flag, the new-version flag and member-recommend data read from memory storage.
 * handleMessage builds or rebinds the adapter and then calls resetFocusView, which either returns
 * focus to the last tracked item or puts it on the user-info row. The item focus listener records
 * three values: the row, the index inside the row and the section label. onSaveBundle and
 * onRevertBundle carry those values across page switches. Clicks are dispatched by section label
 * to router builders. Account, rights and baby listeners set shared flags and ask the host for a
 * refresh through handleViewManager.
 */
package com.app.ucenter.home.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.app.ucenter.R;
import com.app.ucenter.common.StudyEventReporter;
import com.app.ucenter.home.adapter.HomeAdapter;
import com.app.ucenter.home.view.memberRecommendView.MemberRecommendView;
import com.app.ucenter.home.view.moreSettingFunctionView.MoreSettingFunctionSetView;
import com.app.ucenter.home.view.topUserInfoView.UserInfoStatusView;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.account.AccountManager;
import com.lib.account.BabyLearnManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.app.model.DataConstants;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.dialog.PopupDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Page-level manager; bindView must run before any message, because every later step uses
 * mRecyclerView and mRootLayout.
 */
public class UserCenterViewManager extends BasePage {

    /**************************创建适配器************************/
    public static final int MSG_CREATE_ADAPTER = 4097;

    /*************************更新数据************************/
    public static final int MSG_UPDATE_DATA = 4098;

    private FocusManagerLayout mRootLayout;
    private FocusRecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    private Context mContext;

    /**
     * Pixel offset given to scrollToPositionWithOffset when restoring; it is derived from the
     * focused view's distance below the root minus scale(172), and it is forced to 0 when the
     * restore targets the last row.
     */
    private int mFocusOffset;

    /**
     * While false, the focus listener ignores focus changes, so a redraw cannot overwrite the
     * saved position; resetFocusView sets it back to true.
     */
    private boolean mIsTrackingFocus;

    /**
     * Section label of the last focused item, for example "用户信息" or "更多功能"; resetFocusView and
     * dispatchKeyEvent read it.
     */
    private String mCurrentType;

    /**
     * Bundle keys used only by onSaveBundle and onRevertBundle; both methods must use the same
     * four keys.
     */
    private String mFocusOffsetKey = "user_center_recyclerView_focus_offset";
    private String mCurrentTypeKey = "user_center_current_type_status";
    private String mFocusPositionKey = "user_center_current_focus_position";
    private String mItemPositionKey = "user_center_recycle_item_position";

    /**
     * Set by each listener and cleared by resetFocusView; while set, onBabyChanged does not
     * request a second refresh.
     */
    private boolean mIsAccountChanged;

    private boolean mLoginStatus = true;

    /**
     * When true, and a focus position has been tracked, resetFocusView restores that position
     * instead of focusing the top.
     */
    private boolean mIsOnResume = false;

    /**
     * Adapter row of the last focused item; 0 means the top row, which needs no scroll.
     */
    private int mRecyclerPosition = 0;
    /**
     * Index of the focused item inside its row; -1 means nothing has been tracked yet, so
     * resetFocusView falls back to the user-info item.
     */
    private int mFocusedPosition = -1;

    private boolean mIsNewVersion = false;

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        mContext = rootView.getContext();
        mRootLayout = (FocusManagerLayout) rootView;
        mRootLayout.setFindFirstFocusEnable(false);
        mRecyclerView = (FocusRecyclerView) mRootLayout.findViewById(R.id.user_center_recycle_view);

        // 设置RecyclerView
        setupRecyclerView();
    }

    @Override
    public <T> void handleMessage(final int msgId, final T object) {
        super.handleMessage(msgId, object);
        Object ad = CoreInitializer.getStorageManager().getMemoryData("key_member_recommend");
        switch (msgId) {
            case MSG_CREATE_ADAPTER:
                mAdapter = new HomeAdapter();
                mAdapter.setData(getLoginStatus(),mIsNewVersion,ad);
                mRecyclerView.setAdapter(mAdapter);
                //设置适配器内部点击监听
                setAdapterListeners();
                break;
            case MSG_UPDATE_DATA:
                mIsOnResume = true;
                if (mAdapter != null) {
                    mAdapter.setData(getLoginStatus(),mIsNewVersion,ad);
                    // Rebinds every row from 0 to count-1 on the existing adapter, instead of
                    // installing a new one as the create path does.
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                } else {
                    mAdapter = new HomeAdapter();
                    mAdapter.setData(getLoginStatus(),mIsNewVersion,ad);
                    mRecyclerView.setAdapter(mAdapter);
                    //设置适配器内部点击监听
                    setAdapterListeners();
                }
                break;
        }

        // Runs after the adapter is set or rebound, because the restore logic reads getItemCount
        // and the children that adapter produces.
        resetFocusView();
    }

    @Override
    public <T> void setData(T object) {

    }

    /**
     * Only stores the flag; the adapter sees it at the next create or update message.
     */
    public void setCurrentLoginStatus(boolean loginStatus) {
        this.mLoginStatus = loginStatus;
    }

    public boolean getLoginStatus() {
        return this.mLoginStatus;
    }


    public void setIsNewVersion(boolean isNewVersion) {
        this.mIsNewVersion = isNewVersion;
    }

    /**
     * Restores or resets focus in two steps: a synchronous scroll, then a posted lookup of the
     * target child once the list has laid out after the scroll.
     */
    private void resetFocusView() {
        Logger.getInstance().log("UserCenterViewManager", "setResetFocusView: isOnResume： "+mIsOnResume+" / recyclerViewPosition: "+mRecyclerPosition+" / mCurrentFocusedPosition: "+mFocusedPosition);
        mIsTrackingFocus = true;
        mIsAccountChanged = false;
        // Restore only once per resume: the flag is cleared at once, so a later message focuses
        // the top unless something sets it again.
        if (mIsOnResume && mFocusedPosition > -1) {
            mIsOnResume = false;
            if (mRecyclerPosition > 0) {
                // Clamps the target to the last row with no offset. For example, with 3 rows and a
                // saved row of 2, 2 >= 3-1, so the list scrolls to row 2 at offset 0.
                if (mCurrentType == "更多功能" || mRecyclerPosition >= mAdapter.getItemCount() - 1) {
                    mRecyclerPosition = mAdapter.getItemCount() - 1;
                    mFocusOffset = 0;
                }
                // Skipped for row 0, because the top row needs no scroll.
                mRecyclerView.getLayoutManager().scrollToPositionWithOffset(mRecyclerPosition, mFocusOffset);
            }

            // Posting defers the child lookup until the pending scroll and layout have run;
            // otherwise getChildAt could still return the children from before the scroll.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int firstItemPosition;
                    View view = null;

                    // Converts the adapter row into a child index: if the first visible child is
                    // row 1 and the saved row is 3, child index 2 is read.
                    firstItemPosition = mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(0));
                    View child = mRecyclerView.getChildAt(mRecyclerPosition - firstItemPosition);


                    // Each row type locates its focus target differently: the user-info view by
                    // section label and index, the recommend view through its own focus view, and
                    // the settings view by index.
                    if (child instanceof UserInfoStatusView) {
                        UserInfoStatusView v = (UserInfoStatusView) mRecyclerView.getChildAt(0);
                        view = v.findView(mCurrentType, mFocusedPosition);
                    } else if (child instanceof MemberRecommendView){
                        view = ((MemberRecommendView) child).getFocusView();
                    } else if (child instanceof MoreSettingFunctionSetView) {
                        view = ((MoreSettingFunctionSetView) child).getItemView(mFocusedPosition);
                    }

                    // If no row type matches or no view is found, focus is left where it is.
                    if (view != null) {
                        findFocusManagerLayout().setFocusedView(view, View.FOCUS_DOWN);
                    }
                }
            }, 1);



        } else {
            // Fallback path: scroll to the top only if the list was away from it, then focus item
            // 0 of the user-info row.
            if (mRecyclerPosition > 0) {
                mRecyclerView.getLayoutManager().scrollToPositionWithOffset(0, 0);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view1 = mRecyclerView.getChildAt(0);
                    View view = null;
                    if (view1 instanceof UserInfoStatusView) {
                        UserInfoStatusView v = (UserInfoStatusView) view1;
                        view = v.findView("用户信息", 0);
                    }

                    if (view != null) {
                        findFocusManagerLayout().setFocusedView(view, View.FOCUS_DOWN);
                    }
                }
            }, 1);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, 1, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setClipChildren(false);
        // Preview and preload spaces of 256 scaled pixels above and below the visible area.
        mRecyclerView.setPreviewTopLength(ScaleUtil.scale(256));
        mRecyclerView.setPreviewBottomLength(ScaleUtil.scale(256));
        mRecyclerView.setPreloadBottomSpace(ScaleUtil.scale(256));
        mRecyclerView.setPreloadTopSpace(ScaleUtil.scale(256));

        mRecyclerView.setDisableVerticalParentFocusSearch(true);
        mRecyclerView.setDisableHorizontalParentFocusSearch(true);
        // Stops rows from playing a change animation when handleMessage rebinds the whole range.
        mRecyclerView.getItemAnimator().setSupportsChangeAnimations(false);

        mRecyclerView.setOnScrollListener(new FocusRecyclerView.ScrollStateListener() {

            @Override
            public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(FocusRecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // Image loading is paused while the state is 1 or 2 and resumed for 0 or any other
                // value, so the list does not decode images while it scrolls.
                switch (state) {
                    case 0:
                        ImageLoader.getInstance().resume();
                        break;
                    case 1:
                        ImageLoader.getInstance().pause();
                        break;
                    case 2:
                        ImageLoader.getInstance().pause();
                        break;
                    default:
                        ImageLoader.getInstance().resume();
                        break;
                }
            }
        });

        // Paired with the removals in onPause.
        AccountManager.getInstance().addStateListener(mAccountListener);
        MemberManager.getInstance().addRightsListener(mMemberRightsListener);
        BabyLearnManager.getInstance().addBabyListener(mBabyLearnListener);
    }

    private void setAdapterListeners() {
        //选项点击监听
        mAdapter.setItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClicked(View view, int position, View childView, final Object data, String pos) {
                if (pos == "用户信息") {
                    if (mLoginStatus) {
                        routeToPersonalInfo();
                    } else {
                        StudyEventReporter.reportSetEvent("click", "button", "登录");
                        AccountManager.getInstance().openLoginPage();
                    }

                } else if (pos == "顶部菜单") {
                    routeToTopMenu(position);
                } else if (pos == "会员推荐") {
                    // Before leaving for a recommend target, this stores the same offset that
                    // onSaveBundle computes. offsetRectIntoDescendantCoords turns the empty rect
                    // at 0,0 into minus the focused view's position, so a view 500 px below the
                    // root gives top -500 and an offset of 500 - scale(172).
                    View focusedView = mRootLayout.getFocusedView();
                    if (focusedView != null) {
                        Rect rect = new Rect();
                        mRootLayout.offsetRectIntoDescendantCoords(focusedView, rect);
                        mFocusOffset = Math.abs(rect.top) - ScaleUtil.scale(172);
                    }
                    routeToRecommend(data);
                } else if (pos == "更多功能"){
                    routeToSettingItem(position);
                }
            }
        });

        // Item获得焦点监听
        mAdapter.setItemFocusChangeListener(new OnItemFocusListener() {

            @Override
            public void onItemFocused(View view, boolean hasFocus, int position, View childView, int recyclerViewPosition, String pos) {
                // Only gains of focus are recorded, so when focus leaves the list the last focused
                // item stays saved.
                if (mIsTrackingFocus) {
                    if (hasFocus) {
                        mRecyclerPosition = recyclerViewPosition;
                        mFocusedPosition = position;
                        mCurrentType = pos;
                    }
                }
            }
        });
    }

    /**
     * With no baby info or an empty userId, this routes to the set-baby page (100046,
     * "key_set_baby"); otherwise it routes with 100010 and the userId.
     */
    private void routeToPersonalInfo() {
        StudyEventReporter.reportPersonalClick("person_info", "","头像昵称");
        DataConstants.AccountInfo accountInfo = BabyLearnManager.getInstance().getBabyInfo();
        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.userId)) {
            //没有宝贝时，点击用户信息栏跳转到设置宝贝页面
            builder.setLinkType(100046);
            builder.setLinkValue("key_set_baby");
        } else {
            builder.setLinkType(100010);
            builder.setLinkValue(accountInfo.userId);
        }
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
    }

    /**
     * Positions 0 to 2 map to fixed link types, and position 0 depends on login (100039 logged in,
     * 61 otherwise). Any other position returns before reporting or routing.
     */
    private void routeToTopMenu(int position){
        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
        String str_title = "";
        switch(position) {
            case 0:
                //学习进度
                str_title = "学习进度";
                if (mLoginStatus) {
                    builder.setLinkType(100039);
                } else {
                    builder.setLinkType(61);
                }
                break;
            case 1:
                //编辑课程
                str_title = "编辑课程";
                builder.setLinkType(100011);
                builder.setFrom("edit_course");
                break;
            case 2:
                //我的课程
                str_title = "我的课程";
                builder.setLinkType(88);
                break;
            default:
                return;
        }
        StudyEventReporter.reportPersonalClick("person_info", "", str_title);
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
    }

    /**
     * Data that is not a MemberBanner is ignored; for a banner, its linkType and linkValue are
     * both routed and reported unchanged.
     */
    private void routeToRecommend(Object data){
        if (data instanceof PersonalCenterData.MemberBanner) {
            PersonalCenterData.MemberBanner mBanner = (PersonalCenterData.MemberBanner) data;
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
            builder.setLinkType(mBanner.linkType);
            builder.setLinkValue(mBanner.linkValue);

            StudyEventReporter.reportPersonalClick("recommend", "" + mBanner.linkType, mBanner.linkValue);
            AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
        }
    }

    /**
     * Maps settings positions 0 to 7. Position 0 while logged out opens login and returns without
     * reporting. Position 7 reports and then shows the logout dialog. Positions 1 to 6 report and
     * then route; any other position does nothing.
     */
    private void routeToSettingItem(int position){
        String str_title = "";
        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
        switch (position) {
            case 0:
                //宝贝管理
                str_title = "宝贝管理";
                if (mLoginStatus) {
                    builder.setLinkType(100046);
                    builder.setLinkValue("baby_manager");
                } else {
                    AccountManager.getInstance().openLoginPage();
                    return;
                }
                break;
            case 1:
                //时间管理
                str_title = "时间管理";
                builder.setLinkType(100046);
                builder.setLinkValue("time_manager");
                break;
            case 2:
                //意见反馈
                str_title = "意见反馈";
                builder.setLinkType(100043);
                break;
            case 3:
                //联系我们
                str_title  = "联系我们";
                builder.setLinkType(100046);
                builder.setLinkValue("contact_us");
                break;
            case 4:
                //购买记录
                str_title = "购买记录";
                builder.setLinkType(100047);
                break;
            case 5:
                //更多信息
                str_title = "更多信息";
                builder.setLinkType(100046);
                builder.setLinkValue("more_info");
                break;
            case 6:
                //版本更新
                str_title = "版本更新";
                builder.setLinkType(100046);
                builder.setLinkValue("upgrade");
                break;
            case 7:
                //退出登录
                StudyEventReporter.reportPersonalClick("setting", "", "退出登录");
                showLogoutDialog();
                return;
            default:
                return;
        }
        StudyEventReporter.reportPersonalClick("setting", "", str_title);
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
    }

    /**
     * Only the confirm button acts, by calling refreshAccountState; the negative button has no
     * listener, and setCancelable(true) lets the back key dismiss the dialog.
     */
    private void showLogoutDialog() {
        PopupDialog.Builder logOutDialog = new PopupDialog.Builder(PageManager.getInstance().getTopActivity());  //弹窗
        logOutDialog.setTitle("确认退出帐号？");

        logOutDialog.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountManager.getInstance().refreshAccountState();
            }
        });

        logOutDialog.setNegativeButton("取消", null);
        PopupDialog mLogOutDialog = logOutDialog.create();
        mLogOutDialog.setCancelable(true);
        mLogOutDialog.show();
    }

    // 向上查找最近的FocusManagerLayout父布局，找不到时返回null
    FocusManagerLayout findFocusManagerLayout() {
        FocusManagerLayout layout = null;
        ViewParent parent = mRecyclerView.getParent();
        while (parent != null) {
            if (parent instanceof FocusManagerLayout) {
                layout = (parent instanceof FocusManagerLayout) ? (FocusManagerLayout) parent
                        : null;
                break;
            }
            parent = parent.getParent();
        }

        return layout;
    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        mIsOnResume = false;
        Bundle outBundle = (Bundle) data;

        View focusedView = mRootLayout.getFocusedView();
        if (focusedView != null) {
            Rect rect = new Rect();
            mRootLayout.offsetRectIntoDescendantCoords(focusedView, rect);
            outBundle.putInt(mFocusOffsetKey, Math.abs(rect.top) - ScaleUtil.scale(172));
        }
        outBundle.putString(mCurrentTypeKey, mCurrentType);
        outBundle.putInt(mFocusPositionKey, mFocusedPosition);
        outBundle.putInt(mItemPositionKey, mRecyclerPosition);
    }

    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        mIsOnResume = true;
        Bundle inBundle = (Bundle) data;
        mFocusOffset = inBundle.getInt(mFocusOffsetKey);
        mCurrentType = inBundle.getString(mCurrentTypeKey);
        mFocusedPosition = inBundle.getInt(mFocusPositionKey);

        mRecyclerPosition = inBundle.getInt(mItemPositionKey);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mAccountListener != null) {
            AccountManager.getInstance().removeStateListener(mAccountListener);
        }

        if (mBabyLearnListener != null) {
            BabyLearnManager.getInstance().removeBabyListener(mBabyLearnListener);
        }

        if (mMemberRightsListener != null) {
            MemberManager.getInstance().removeRightsListener(mMemberRightsListener);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mCurrentType == "用户信息") {
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Status 2 means logged in. Any other status marks the user logged out, drops any pending
     * restore so the next reset focuses the top, and asks the host for code 256 with false. A
     * login only sets flags and requests nothing.
     */
    MemberTypes.StateListener mAccountListener = new MemberTypes.StateListener() {
        @Override
        public void onStateChanged(int currentStatus) {
            Logger.getInstance().log("UserCenterViewManager-->", "OnAccountEventListener :" + currentStatus);
            mIsAccountChanged = true;
            //状态为2时为登录状态；其它为未登录
            if (2 == currentStatus) {
                mLoginStatus = true;
            } else {
                mLoginStatus = false;
                mIsOnResume = false;
                listener.handleViewManager(getViewManagerId(), 256, mLoginStatus);
            }
        }
    };

    /**
     * Requests refresh 258 only while logged in and while no account or rights event has already
     * flagged a change. The flag it sets then blocks repeat requests until resetFocusView clears
     * it.
     */
    MemberTypes.BabyListener mBabyLearnListener = new MemberTypes.BabyListener() {

        @Override
        public void onBabyChanged() {
            //账号事件未处理且已登录时才刷新界面
            Logger.getInstance().log("UserCenterViewManager-->", "OnBabyLearnAccountChangedListener -- mIsAccountEventListener：" + mIsAccountChanged);
            if (!mIsAccountChanged && mLoginStatus) {
                mIsAccountChanged = true;
                listener.handleViewManager(getViewManagerId(), 258, null);
            }
        }
    };

    /**
     * Keeps the saved focus through the refresh: mIsOnResume asks resetFocusView to restore it,
     * and turning off tracking stops focus events fired during the redraw from overwriting it.
     * Then it requests code 256 with the current login flag.
     */
    MemberTypes.RightsListener mMemberRightsListener = new MemberTypes.RightsListener() {
        @Override
        public void onRightsUpdate(int updateType) {
            Logger.getInstance().log("UserCenterViewManager-->", "OnMemberRightsUpdateListener -- updateType： " + updateType);
            mIsAccountChanged = true;
            mIsOnResume = true;

            mIsTrackingFocus = false;

            // 更新数据
            listener.handleViewManager(getViewManagerId(), 256, mLoginStatus);

        }
    };

    /**************************Item点击监听*****************/
    public interface OnItemClickListener{
        /**
         * The pos argument is the section label that setAdapterListeners checks to choose a route.
         */
        void onItemClicked(View parent, int position, View view, Object object, String pos);
    }

    /**************************Item焦点改变监听*************/
    public interface OnItemFocusListener{
        /**
         * recyclerViewPosition is the adapter row, position is the index inside that row, and pos
         * is the section label; all three are saved for the focus restore.
         */
        void onItemFocused(View parent, boolean hasFocus, int position, View view, int recyclerViewPosition, String pos);
    }
}
