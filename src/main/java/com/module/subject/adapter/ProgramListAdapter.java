/*
 * Feeds a list of RouterInfo entries into ProgramListItemView rows. getView reuses convertView
 * through an ItemViewHolder, shortens the title, and shows an ad or live tag. It also shows a
 * config-driven VIP tag with matching left padding and marks one row as playing. groupPosition and
 * playingPosition are set from outside and read on the next getView; neither setter refreshes the
 * list.
 */
package com.module.subject.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.widget.PlayingImageView;
import com.lib.hostbusiness.R;
import com.lib.share.AppShareManager;
import com.lib.util.StringUtil;
import com.lib.view.widget.NetFocusImageView;
import com.module.subject.common.SubjectUtils;
import com.module.subject.widget.NavDoubleListView;
import com.module.subject.widget.ProgramListItemView;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class ProgramListAdapter extends BaseAdapter {
    private ArrayList<AppConstants.RouterInfo> items;
    private NavDoubleListView.OnItemFocusListener focusChangeListener;
    /**
     * Row index marked as playing; row 0 by default.
     */
    private int playingPosition = 0;

    /**
     * Index of the current group, written into every row's position tag in place of the row index.
     */
    private int groupPosition = 0; //选集

    public ProgramListAdapter(ArrayList<AppConstants.RouterInfo> data, NavDoubleListView.OnItemFocusListener listener) {
        this.items = data;
        this.focusChangeListener = listener;
    }

    /**
     * Replaces the list reference without notifying observers, so the caller has to refresh the
     * list.
     */
    public void setItems(ArrayList<AppConstants.RouterInfo> channelProgramList) {
        this.items = channelProgramList;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null, and getView then skips all content binding for that
        // row.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemViewHolder viewHolder;
        // A new row is built only when there is no view to reuse. Its child views are looked up
        // once and kept in the holder stored as its tag.
        if (convertView == null) {
            view = new ProgramListItemView(parent.getContext());
            ((ProgramListItemView) view).setOnItemFocusChangeListener(focusChangeListener);
            viewHolder = new ItemViewHolder();
            viewHolder.titleView = (FocusTextView) view.findViewById(R.id.listitem_title);
            viewHolder.playingIcon = (PlayingImageView) view.findViewById(R.id.listitem_play_img);
            viewHolder.autoTagView = (NetFocusImageView) view.findViewById(R.id.sub_auto_tag);
            viewHolder.vipTagView = (NetFocusImageView) view.findViewById(R.id.sub_vip_tag);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ItemViewHolder) view.getTag();
        }
        view.setTag(R.id.item_position_tag, groupPosition);
        // Pressing left from any row moves focus to the play view background.
        view.setNextFocusLeftId(R.id.view_subject_playview_bg);
        AppConstants.RouterInfo routerInfo = (AppConstants.RouterInfo) getItem(position);
        if (routerInfo != null) {
            if (!TextUtils.isEmpty(routerInfo.title)) {
                // Only non-empty titles are shortened with StringUtil.ellipsize and set.
                String title = StringUtil.ellipsize(routerInfo.title, 30.0F, ScaleUtil.scale(920), 2);
                viewHolder.titleView.setText(title);
            }
            boolean hasAutoTag = false;
            // The ad tag takes priority over the live tag. Either one sets hasAutoTag, which is
            // passed to the row view below.
            if ("ad_video".equals(routerInfo.contentType)) {
                viewHolder.autoTagView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ad_common_bg));
                viewHolder.autoTagView.setVisibility(View.VISIBLE);
                hasAutoTag = true;
            } else if (SubjectUtils.isLiveContentType(routerInfo.contentType)) {
                viewHolder.autoTagView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.tag_def_live));
                viewHolder.autoTagView.setVisibility(View.VISIBLE);
                hasAutoTag = true;
            } else {
                viewHolder.autoTagView.setVisibility(View.INVISIBLE);
            }
            // The tag image URL comes from app config, looked up by the item's tagKey.
            String tagUrl = AppShareManager.getInstance().getConfigValue(routerInfo.tagKey);
            Rect paddingRect = viewHolder.titleView.getPaddingRect();
            // Padding starts at 30 on every side. A VIP tag widens the left side to 102, moving
            // the text 72 units (before scaling) to the right to leave room for the tag image.
            paddingRect.top = ScaleUtil.scale(30);
            paddingRect.bottom = ScaleUtil.scale(30);
            paddingRect.left = ScaleUtil.scale(30);
            paddingRect.right = ScaleUtil.scale(30);
            if (!TextUtils.isEmpty(routerInfo.tagKey)) {
                paddingRect.left = ScaleUtil.scale(102);
                viewHolder.vipTagView.setVisibility(View.VISIBLE);
                viewHolder.vipTagView.displayImage(tagUrl);
            } else {
                viewHolder.vipTagView.setVisibility(View.GONE);
                paddingRect.left = ScaleUtil.scale(30);
            }
            viewHolder.titleView.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
            ((ProgramListItemView) view).setHasAutoTag(hasAutoTag);
        }

        // A row shows as playing only when it is at playingPosition and the list itself is
        // selected. For example, playingPosition 3 in an unselected list marks no row.
        boolean isSelected = playingPosition == position && parent.isSelected();
        ((ProgramListItemView) view).setPlayingStatus(isSelected);

        return view;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    /**
     * Child views of one row, cached once and stored as the row's tag.
     */
    class ItemViewHolder {
        public FocusTextView titleView;

        public PlayingImageView playingIcon;

        public NetFocusImageView autoTagView;
        public NetFocusImageView vipTagView;
    }
}
