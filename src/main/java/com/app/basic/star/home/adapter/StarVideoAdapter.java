/*
 * Feeds a list of RouterInfo videos to an AdapterView as poster cells. getView builds a
 * FocusLongVideoView only when there is no view to recycle, keeps its child views in a
 * StarVideoViewHolder stored as the view's tag, and sizes the focus frame once. bindData then
 * fills the title, poster, VIP mark, corner tag and score for each position, and a null list acts
 * as empty.
 */
package com.app.basic.star.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.search.format.ScoreFormatter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.baseView.score.ScoreTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.baseView.widget.FocusLongVideoView;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.List;

public class StarVideoAdapter extends BaseAdapter {
    /**
     * Kept by reference exactly as passed to setItems; the adapter itself never changes it.
     */
    private List<RouterInfo> items;
    private Context context;

    public StarVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the list and sends no change notification.
     */
    public void setItems(List<RouterInfo> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set; bindData treats null as an empty cell.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {   //对每个推荐的单元设置控件
        StarVideoViewHolder viewHolder;
        if (convertView == null) {
            convertView = new FocusLongVideoView(context);
            viewHolder = new StarVideoViewHolder();
            viewHolder.vipImage = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_vip);
            viewHolder.posterImage = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_poster);
            viewHolder.titleView = (ScrollingTextView) convertView.findViewById(R.id.focus_long_video_view_title);
            viewHolder.cornerImage = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_corner_image);
            viewHolder.scoreView = (ScoreTextView) convertView.findViewById(R.id.focus_long_video_view_score_text);
            viewHolder.focusLayout = (FocusDrawRelativeLayout) convertView.findViewById(R.id.focus_long_video_view);

            // The frame size is set only when the view is created, and recycled views keep it,
            // because every cell uses the same 246 by 369 size before scaling.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.focusLayout.getLayoutParams();
            lp.width = ScaleUtil.scale(246);
            lp.height = ScaleUtil.scale(369);
            viewHolder.focusLayout.setLayoutParams(lp);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StarVideoViewHolder) convertView.getTag();
        }

        // Runs for both new and recycled views, so bindData must reset every child it may have
        // shown for an earlier item.
        viewHolder.bindData((RouterInfo) getItem(position));
        return convertView;
    }

    public static class StarVideoViewHolder {
        public NetFocusImageView vipImage;// VIP标志
        public NetFocusImageView cornerImage;//角标
        public NetFocusImageView posterImage;// 海报
        public ScrollingTextView titleView;// 名字
        public ScoreTextView scoreView;// 评分
        public FocusDrawRelativeLayout focusLayout;
        /**
         * Loaded once per holder and passed in all three placeholder slots of
         * displayImageWithPlaceholders.
         */
        Drawable defaultPoster = ResManager.getInstance().getDrawable(R.drawable.detail_common_poster_img);
        public FocusImageView focusImage;

        /**
         * A null info clears the title, shows the default poster and hides the VIP, corner and
         * score views.
         */
        public void bindData(RouterInfo info) {
            if (info == null) {
                if (titleView != null)
                    titleView.setText("");
                if (posterImage != null)
                    posterImage.displayImageWithPlaceholders(null, ScaleUtil.scale(8),defaultPoster, defaultPoster, defaultPoster);

                if (vipImage != null)
                    vipImage.setVisibility(View.GONE);
                if (cornerImage != null)
                    cornerImage.setVisibility(View.GONE);
                if (scoreView != null)
                    scoreView.setVisibility(View.GONE);
            } else {
                if (titleView != null)
                    titleView.setText(TextUtils.isEmpty(info.title) ? "" : info.title);
                if (posterImage != null)
                    posterImage.displayImageWithPlaceholders(info.imgUrl, ScaleUtil.scale(8),defaultPoster, defaultPoster, defaultPoster);
                // The VIP and corner icon URLs are looked up in the app config by markCode and
                // tagIconCode. An empty lookup hides the view, which also hides whatever a
                // recycled cell showed before.
                String vipIconUrl = AppShareManager.getInstance().getConfigValue(info.markCode);
                if (!TextUtils.isEmpty(vipIconUrl)) {
                    vipImage.setVisibility(View.VISIBLE);
                    vipImage.displayImage(vipIconUrl);
                } else {
                    vipImage.setVisibility(View.GONE);
                }
                String tagIconUrl = AppShareManager.getInstance().getConfigValue(info.tagIconCode);
                if (!TextUtils.isEmpty(tagIconUrl)) {
                    cornerImage.setVisibility(View.VISIBLE);
                    cornerImage.displayImage(tagIconUrl);
                } else {
                    cornerImage.setVisibility(View.GONE);
                }
                // ScoreFormatter only decides visibility; the raw info.score text is what gets
                // displayed.
                if (!TextUtils.isEmpty(ScoreFormatter.formatScore(info.score))) {
                    scoreView.setText(info.score);
                    scoreView.setVisibility(View.VISIBLE);
                } else {
                    scoreView.setVisibility(View.GONE);
                }
            }
            if (focusLayout != null) {
                // A new listener replaces the old one on every bind, so a recycled cell never
                // keeps two. On focus the title starts scrolling after 500 ms, and it stops when
                // focus leaves.
                focusLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (titleView != null) {
                            if (hasFocus) {
                                titleView.startScrollDelayed(500);
                            } else {
                                titleView.stopScroll();
                            }
                        }
                    }
                });
            }

        }
    }
}
