/*
 * Adapts timeline entries to HTimeLineItemView cells, each with a poster view, normal and focused
 * dot images, a time label, an optional membership icon and a left line segment. Holders kept in
 * the view tags save the child lookups across recycling. Every bind sets the dots and the line,
 * and the other views are set only when the entry is non-null.
 */
package com.app.sub.htime.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.sub.R;
import com.app.sub.htime.view.FocusShortVideoPosterView;
import com.app.sub.htime.view.HTimeLineItemView;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.List;

public class HTimeLineAdapter extends BaseAdapter {
    private Context context;
    private List<AppConstants.RouterInfo> items;

    public HTimeLineAdapter(Context context, List<AppConstants.RouterInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppConstants.RouterInfo item = (AppConstants.RouterInfo) getItem(position);
        View view;
        HTimeLineViewHolder holder;
        if (convertView == null) {
            view = new HTimeLineItemView(context);
            holder = new HTimeLineViewHolder();
            holder.posterView = (FocusShortVideoPosterView) view.findViewById(R.id.htimeline_shortvideo_view);
            holder.dotNormal = (FocusImageView) view.findViewById(R.id.horizontaltime_item_dot_normal);
            holder.dotFocused = (FocusImageView) view.findViewById(R.id.horizontaltime_item_dot_focus);
            holder.lineLeft = (FocusImageView) view.findViewById(R.id.subject_horizontaltime_item_line_left);
            holder.timeText = (FocusTextView) view.findViewById(R.id.horizontaltime_time_view);
            holder.vipIcon = (NetFocusImageView) view.findViewById(R.id.htimeline_short_video_view_vip);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HTimeLineViewHolder) view.getTag();
        }

        // The dot images are set on every bind, for new and recycled cells alike.
        holder.dotNormal.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.subject_timeline_icon_dot_normal));
        holder.dotFocused.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.subject_timeline_icon_dot_focused));
        // A null entry leaves the time, poster and icon from the cell's previous binding.
        if (null != item) {
            holder.timeText.setText(item.timeLabel);
            holder.posterView.setData(item);
            // The icon URL is looked up in shared config by vipKey; the icon shows only when
            // vipKey is non-empty, otherwise it is made invisible and still takes its space.
            String vipIconUrl = AppShareManager.getInstance().getConfigValue(item.vipKey);
            if (!TextUtils.isEmpty(item.vipKey)) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.displayImageOrClear(vipIconUrl);
            } else {
                holder.vipIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Only the first cell draws the left line segment; recycled cells must hide it again,
        // hence the else branch.
        if (0 == position) {
            holder.lineLeft.setVisibility(View.VISIBLE);
        } else {
            holder.lineLeft.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Child views found once per cell and kept in its tag.
     */
    class HTimeLineViewHolder {
        public FocusImageView dotNormal;
        public FocusImageView dotFocused;
        public FocusImageView lineLeft;
        public FocusTextView timeText;
        public FocusShortVideoPosterView posterView;
        public NetFocusImageView vipIcon;
    }
}
