/*
 * Feeds a focusable recycler list with three kinds of rows: one user-info row at the top, one
 * member-recommendation row per banner in the supplied list, and one settings row at the end.
 * setData stores the login flag, the settings flag and the banner list, and the count and
 * view-type methods work out the row layout from the banner count alone. Each bound row view gets
 * the adapter's shared click and focus listeners, so the listener setters must run before rows are
 * bound for those rows to receive them.
 */
package com.app.ucenter.home.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.ucenter.home.manager.UserCenterViewManager;
import com.app.ucenter.home.view.memberRecommendView.MemberRecommendView;
import com.app.ucenter.home.view.moreSettingFunctionView.MoreSettingFunctionSetView;
import com.app.ucenter.home.view.topUserInfoView.UserInfoStatusView;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import java.util.ArrayList;

public class HomeAdapter extends FocusRecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; each code
     * maps to one holder class and one row view.
     */
    private final int TYPE_USER_INFO = 0;//用户信息
    private final int TYPE_MEMBER = 1;//开通VIP
    private final int TYPE_SETTINGS = 2;//系统设置


    private boolean loggedIn;
    private boolean settingsEnabled;
    private ArrayList<PersonalCenterData.MemberBanner> dataList;
    private UserCenterViewManager.OnItemClickListener itemClickListener;

    private UserCenterViewManager.OnItemFocusListener itemFocusChangeListener;


    /**
     * Number of banner rows, kept apart from dataList and changed only when setData receives an
     * ArrayList.
     */
    private int itemCount = 0;

    public HomeAdapter() {
        // With stable ids on, getItemId below makes each row's id equal to its position.
        setHasStableIds(true);
    }

    public void setData(boolean loginStatus, boolean settingsEnabled, Object obj) {
        this.loggedIn = loginStatus;
        this.settingsEnabled = settingsEnabled;
        // A null or non-ArrayList argument leaves the previous list and itemCount in place, so
        // only the two flags change; nothing in this method rebinds rows.
        if (obj != null && obj instanceof ArrayList) {
            dataList = (ArrayList<PersonalCenterData.MemberBanner>) obj;
            if (dataList != null) {
                itemCount = dataList.size();
            }
        }
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_USER_INFO) {
            return new UserInfoViewHolder(new UserInfoStatusView(viewGroup.getContext()));
        } else if (TYPE_MEMBER == viewType) {
            return new MemberViewHolder(new MemberRecommendView(viewGroup.getContext()));
        } else if (TYPE_SETTINGS == viewType) {
            return new MoreSettingViewHolder(new MoreSettingFunctionSetView(viewGroup.getContext()));
        }
        // Not reached for codes from getItemViewType, which yields only the three types above.
        return null;
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof UserInfoViewHolder) {
            ((UserInfoStatusView) viewHolder.itemView).setData(loggedIn);
            ((UserInfoStatusView) viewHolder.itemView).setItemClickListener(itemClickListener);
            ((UserInfoStatusView) viewHolder.itemView).setItemFocusChangeListener(itemFocusChangeListener);
        } else if (viewHolder instanceof MemberViewHolder) {
            // Banner rows start at position 1 because position 0 is the user-info row, hence the
            // position - 1 index; with an empty or absent list the row's child views are removed
            // instead.
            if (dataList != null && dataList.size() > 0) {
                ((MemberRecommendView) viewHolder.itemView).setData(position, dataList.get(position - 1));
                ((MemberRecommendView) viewHolder.itemView).setItemClickListener(itemClickListener);
                ((MemberRecommendView) viewHolder.itemView).setItemFocusChangeListener(itemFocusChangeListener);
            } else {
                ((MemberRecommendView) viewHolder.itemView).removeAllViews();
            }
        } else if (viewHolder instanceof MoreSettingViewHolder) {
            ((MoreSettingFunctionSetView) viewHolder.itemView).setData(position, settingsEnabled);
            ((MoreSettingFunctionSetView) viewHolder.itemView).setItemClickListener(itemClickListener);
            ((MoreSettingFunctionSetView) viewHolder.itemView).setItemFocusChangeListener(itemFocusChangeListener);
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getItemCount() {
        // One user-info row plus one settings row around the banners; three banners give five
        // rows.
        return itemCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Trace with itemCount 3: position 0 is user info, 1 to 3 stay member rows (list indices 0
        // to 2), and 4 equals itemCount + 1 so it becomes settings. With no banners, position 1 is
        // already the settings row.
        int viewType = TYPE_MEMBER;
        if (position == 0) { //头部的用户信息栏
            viewType = TYPE_USER_INFO;
        } else if (position <= 0 || position >= itemCount + 1) {
            if (position == itemCount + 1) {
                viewType = TYPE_SETTINGS; //滚动到最后一个即设置页面显示
            }
        }
        return viewType;
    }

    private class MemberViewHolder extends FocusRecyclerView.ViewHolder {

        public MemberViewHolder(View view) {
            super(view);
        }
    }

    private class UserInfoViewHolder extends FocusRecyclerView.ViewHolder {

        public UserInfoViewHolder(View view) {
            super(view);
        }
    }

    private class MoreSettingViewHolder extends FocusRecyclerView.ViewHolder {

        public MoreSettingViewHolder(View view) {
            super(view);
        }
    }

    public void setItemClickListener(UserCenterViewManager.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemFocusChangeListener(UserCenterViewManager.OnItemFocusListener listener) {
        itemFocusChangeListener = listener;
    }

}
