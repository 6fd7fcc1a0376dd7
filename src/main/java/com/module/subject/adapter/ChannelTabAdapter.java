/*
 * Adapts a list of navigation items to a row of fixed-size text tabs in a FocusRecyclerView. Each
 * holder wraps a NaviTextTabLayout whose setData cuts titles to six characters. Binding attaches
 * the content listener, stores the position and item as view tags, and adds a badge while the
 * item's end time has not passed.
 */
package com.module.subject.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.lib.hostbusiness.R;
import com.lib.service.Logger;
import com.lib.view.widget.badge.BadgeView;
import com.lib.view.widget.navi.IContentListener;
import com.lib.view.widget.navi.INaviItemInfo;
import com.lib.view.widget.navi.NaviTextTabLayout;
import com.module.subject.navi.NaviItemHolder;

import java.util.List;

public class ChannelTabAdapter extends FocusRecyclerView.Adapter {

    private List<AppConstants.NaviItem> items;
    private IContentListener listener;

    public ChannelTabAdapter(List<AppConstants.NaviItem> items, IContentListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        bindTab((NaviItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return items != null ? items.size() : 0;
    }

    public NaviItemHolder createTabHolder(ViewGroup parent, int viewType) {
        NaviTextTabLayout tabLayout = new NaviTextTabLayout(parent.getContext()) {
            @Override
            public void setData(INaviItemInfo data, int position) {
                super.setData(data, position);
                // After super.setData, the text color is applied again and the title is replaced.
                // Titles longer than six characters are cut, so "ABCDEFGHIJ" becomes "ABCDEF", and
                // a null item shows an empty title.
                tabView.setTextColor(textColor);

                if (data != null && data.getTitle().length() > 6) {
                    tabView.setText(data.getTitle().substring(0, 6));
                } else {
                    tabView.setText(data == null ? "" : data.getTitle());
                }
            }
        };
        tabLayout.setNaviPath(1);
        // Each tab is 228 by 96 before scaling. The pivot set below sits at the centre of that
        // size (114 and 48 unscaled), so any scaling of the text view stays centred.
        tabLayout.setLayoutParams(new FocusRecyclerView.LayoutParams(ScaleUtil.scale(228), ScaleUtil.scale(96)));
        FocusTextView tabView = tabLayout.getTabView();
        // Unit 0 is the pixel unit, so the scaled value is used as is.
        tabView.setTextSize(0, ScaleUtil.scale(30));
        tabView.setPivotX(ScaleUtil.scale(228) / 2);
        tabView.setPivotY(ScaleUtil.scale(96) / 2);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tabView.setLayoutParams(titleParams);
        tabView.setGravity(Gravity.CENTER);
        int colorSelect = Color.parseColor("#FF0061E9");
        tabLayout.setColor(Color.WHITE, colorSelect, colorSelect);
        return new NaviItemHolder(tabLayout);
    }

    public void bindTab(NaviItemHolder holder, final int position) {
        holder.setContentListener(listener);
        final AppConstants.NaviItem item = getItemAt(position);
        // The instanceof test also rejects a null item, which then gets no data, no tags and no
        // badge.
        if (item instanceof AppConstants.NaviItem) {
            holder.bindData(getItemAt(position), position);
            holder.itemView.setTag(R.id.item_position_tag, position);
            holder.itemView.setTag(R.id.item_data_tag, getItemAt(position));
            // The item's duration is compared as an end time. With duration 1000 the badge shows
            // at current time 1000 but not at 1001.
            if (isNotExpired(item.duration)) {//显示角标
                BadgeView.attachTo(holder.itemView).setBadgeType(1)
                        .setMargins(ScaleUtil.scale(80), ScaleUtil.scale(6), 0, 0)
                        .setSize(ScaleUtil.scale(40), ScaleUtil.scale(30))
                        .setImageUrl(item.imageUrl);
            }
        }
    }

    public AppConstants.NaviItem getItemAt(int position) {
        return items.get(position);
    }

    private boolean isNotExpired(long effectiveEndDate) {
        if (Logger.getTimeService().getCurrentTime() <= effectiveEndDate) {
            return true;
        }
        return false;

    }

}
