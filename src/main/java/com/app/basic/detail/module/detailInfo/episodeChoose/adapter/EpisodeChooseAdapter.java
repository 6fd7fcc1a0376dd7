/*
 * Feeds a list of EpisodeInfo into a FocusRecyclerView, building every row with one of three item
 * views chosen by the layout type given at construction. "thumbnail" and "thumbnailSimple" get the
 * thumbnail view, "text" gets the text view, and anything else gets the number view. Each holder
 * keeps its bound position and passes click and focus events, together with the episode at that
 * position, to the one ItemListener. reverseOrder flips the list in place and stores it back into
 * the shared detail info from DetailDataManager, so the adapter and that info then hold the same
 * list.
 */
package com.app.basic.detail.module.detailInfo.episodeChoose.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.model.EpisodeInfo;
import com.app.basic.detail.module.detailInfo.episodeChoose.view.EpisodeChooseNumberItem;
import com.app.basic.detail.module.detailInfo.episodeChoose.view.EpisodeChooseProgramItem;
import com.app.basic.detail.module.detailInfo.episodeChoose.view.EpisodeChooseTextItem;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.baseView.item.ItemListener;
import com.lib.util.CollectionUtils;

import java.util.Collections;
import java.util.List;

public class EpisodeChooseAdapter extends FocusRecyclerView.Adapter {

    private ItemListener<EpisodeInfo> itemListener;

    private List<EpisodeInfo> episodes;

    /**
     * Fixed at construction, so every row in this adapter uses the same item view class.
     */
    private String layoutType;

    public EpisodeChooseAdapter(String layoutType) {
        super();
        this.layoutType = layoutType;
    }

    public void setItemListener(ItemListener<EpisodeInfo> itemListener) {
        this.itemListener = itemListener;
    }

    public void setEpisodes(List<EpisodeInfo> episodes) {
        // The list is kept by reference, not copied, so a later reverseOrder also reverses the
        // caller's list.
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    /**
     * 反序
     */
    public void reverseOrder() {
        // getItemCount is 0 for a null or empty list, so this guard keeps Collections.reverse away
        // from a null list.
        if (getItemCount() > 0) {
            Collections.reverse(episodes);
            // Stores the reversed list in the shared detail info, so code reading that info sees
            // the new order.
            DetailDataManager.getInstance().getDetailInfo().episodes = episodes;
            notifyDataSetChanged();
        }
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createHolder(group, i);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        bindHolder((EpisodeHolder) holder, position);
    }

    /**
     * 创建Item
     */
    public EpisodeHolder createHolder(ViewGroup group, int viewType) {
        // viewType is ignored and the choice rests only on layoutType, e.g. "thumbnailSimple"
        // builds EpisodeChooseProgramItem while "grid" falls through to EpisodeChooseNumberItem.
        if (CollectionUtils.containsString(layoutType, new String[]{"thumbnail", "thumbnailSimple"})) {
            // 缩略图
            return new EpisodeHolder(new EpisodeChooseProgramItem(group.getContext()));
        } else if ("text".equals(layoutType)) {
            // 文字
            return new EpisodeHolder(new EpisodeChooseTextItem(group.getContext()));
        } else {
            // 剧集
            return new EpisodeHolder(new EpisodeChooseNumberItem(group.getContext()));
        }
    }

    /**
     * 绑定Item
     */
    public void bindHolder(EpisodeHolder holder, int position) {
        if (holder instanceof EpisodeHolder) {
            holder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return episodes == null ? 0 : episodes.size();
    }

    public EpisodeInfo getItem(int position) {
        int size = getItemCount();
        // Out-of-range positions give null instead of throwing, e.g. with size 3 position 3
        // returns null, and bind then passes that null on to setData.
        return (position >= 0 && position < size) ? episodes.get(position) : null;
    }

    public class EpisodeHolder extends FocusRecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        /**
         * The position from the last bind; listeners receive this value rather than a live adapter
         * position.
         */
        private int position;

        public EpisodeHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);
        }

        public void bind(int position) {
            this.position = position;
            EpisodeInfo episode = getItem(position);
            // Chooses the setData call by the runtime class of itemView, which matches the three
            // classes createHolder can build.
            if (itemView instanceof EpisodeChooseProgramItem) {
                ((EpisodeChooseProgramItem) itemView).setData(episode);
            } else if (itemView instanceof EpisodeChooseTextItem) {
                ((EpisodeChooseTextItem) itemView).setData(episode);
            } else if (itemView instanceof EpisodeChooseNumberItem) {
                ((EpisodeChooseNumberItem) itemView).setData(episode);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (itemListener != null) {
                // Focus gain and loss both come through onItemClickWithFlag, with hasFocus as the
                // flag.
                itemListener.onItemClickWithFlag(v, position, hasFocus, getItem(position));
            }
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick(v, position, getItem(position));
            }
        }
    }

}
