/*
 * Hosts the episode-selection panel: a summary title, an info view, an episode list and an
 * optional tab list of episode groups. initViews looks up these views, links the two lists for up
 * and down focus movement, and hands them to an EpisodeViewManager, which owns list contents,
 * focus and playing state. setData must be called with a non-null detail before the lists are
 * used: it builds the summary text, sizes and spaces the lists for the episode style, then calls
 * the controller's bindDetail. Key events, focus saving and restoring, and playing-state changes
 * are all forwarded to the same controller.
 */
package com.app.basic.detail.module.detailInfo.episodeChoose.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.util.CollectionUtils;
import com.plugin.res.ResManager;

public class EpisodeChooseView extends FocusRelativeLayout implements DetailConstants.DetailState {

    /**
     * 标签列表
     */
    private FocusRecyclerView tabListView;
    /**
     * 选集列表
     */
    private FocusRecyclerView episodeListView;
    /**
     * title显示
     */
    private EpisodeInfoView infoView;
    /**
     * 时间显示
     */
    private FocusTextView titleView;
    /**
     * 添加焦点key值
     */
    public static final String LIST_FOCUS_KEY = "key_episode_listView_has_focus";
    /**
     * Created at the end of initViews, so it is set after any of the three constructors. setData
     * calls it without the null check that the other methods use.
     */
    private EpisodeViewManager controller;

    public EpisodeChooseView(Context context) {
        super(context);
        initViews();
    }

    public EpisodeChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public EpisodeChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        ResManager.getInstance().inflate(R.layout.episode_program_view, this, true);
        setClipChildren(false);

        titleView = (FocusTextView) findViewById(R.id.variety_show_program_view_title);
        infoView = (EpisodeInfoView) findViewById(R.id.variety_show_item_info);
        episodeListView = (FocusRecyclerView) findViewById(R.id.variety_show_program_view_content);
        // The episode list carries both focus tags while the tab list gets only find_focus_view.
        // Both tags are read by the focus framework, not by this class.
        episodeListView.setTag(R.id.intercept_find_focus, 1);
        episodeListView.setTag(R.id.find_focus_view, 1);
        // Down from the episode list goes to the tab list and up from the tab list comes back,
        // pairing the two lists vertically.
        episodeListView.setNextFocusDownId(R.id.variety_show_tab_view_content);
        episodeListView.setPreloadTopSpace(ScaleUtil.scale(300));
        episodeListView.setPreloadBottomSpace(ScaleUtil.scale(300));
        episodeListView.setClipChildren(false);
        episodeListView.setInterceptFocusSearch(true);
        episodeListView.setDisableHorizontalParentFocusSearch(true);
        // Removing the item animator means rebinding or moving items happens without change
        // animations.
        episodeListView.setItemAnimator(null);


        tabListView = (FocusRecyclerView) findViewById(R.id.variety_show_tab_view_content);
        tabListView.setNextFocusUpId(R.id.variety_show_program_view_content);
        tabListView.setTag(R.id.find_focus_view, 1);
        tabListView.setPreloadTopSpace(ScaleUtil.scale(300));
        tabListView.setPreloadBottomSpace(ScaleUtil.scale(300));
        tabListView.setClipChildren(false);
        tabListView.setDisableHorizontalParentFocusSearch(true);
        tabListView.setItemAnimator(null);

        controller = new EpisodeViewManager(getContext(), infoView, episodeListView, tabListView);

    }

    /**
     * 设置布局
     *
     * @param showType         布局展示类型
     * @param isShouldShowTabs 是否需要展示tab
     */
    private void applyListLayout(final String showType, boolean isShouldShowTabs) {
        // The first item gets DetailConstants.ITEM_WIDTH on its left and the last item the same on
        // its right. Other items get a right gap of scaled 36 for "thumbnail", "thumbnailSimple"
        // and "text", and scaled 15 for any other style. For example, three text items get left
        // ITEM_WIDTH and right 36 on item 0, right 36 on item 1, and right ITEM_WIDTH on item 2. A
        // single item gets ITEM_WIDTH on both sides.
        episodeListView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
                int position = ((FocusRecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (position == 0) {
                    outRect.left = DetailConstants.ITEM_WIDTH;
                }
                boolean isLast = position == parent.getAdapter().getItemCount() - 1;
                if (CollectionUtils.containsString(showType, new String[]{"thumbnail", "thumbnailSimple"})) {
                    outRect.right = isLast ? DetailConstants.ITEM_WIDTH : ScaleUtil.scale(36);
                } else if ("text".equals(showType)) {
                    outRect.right = isLast ? DetailConstants.ITEM_WIDTH : ScaleUtil.scale(36);
                } else {
                    outRect.right = isLast ? DetailConstants.ITEM_WIDTH : ScaleUtil.scale(15);
                }
            }
        });

        // The list height follows the same style split: scaled 267 for the thumbnail styles, 194
        // for text, and 90 otherwise. setLayoutParams is needed for the new height to take effect.
        RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) episodeListView.getLayoutParams();
        if (CollectionUtils.containsString(showType, new String[]{"thumbnail", "thumbnailSimple"})) {
            rlparams.height = ScaleUtil.scale(267);
        } else if ("text".equals(showType)) {
            rlparams.height = ScaleUtil.scale(194);
        } else {
            rlparams.height = ScaleUtil.scale(90);
        }
        episodeListView.setLayoutParams(rlparams);

        // The tab list uses the same edge padding as the episode list but always a 15-unit gap
        // between items, whatever the style.
        if (isShouldShowTabs) {
            tabListView.setVisibility(VISIBLE);
            tabListView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
                    int position = ((FocusRecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                    if (position == 0) {
                        outRect.left = DetailConstants.ITEM_WIDTH;
                    }
                    boolean isLast = position == parent.getAdapter().getItemCount() - 1;
                    outRect.right = isLast ? DetailConstants.ITEM_WIDTH : ScaleUtil.scale(15);
                }
            });

        } else {
            tabListView.setVisibility(GONE);
        }

    }

    /**
     * 检查是否有焦点框
     */
    public boolean hasListFocus() {
        // When the controller reports episode groups, focus counts only if it is in the tab list;
        // otherwise only the episode list is checked.
        return controller.hasEpisodeGroups() ? tabListView.hasFocus() : episodeListView.hasFocus();
    }

    /**
     * 清楚焦点框的选中状态
     */
    public void reset() {
        if (controller != null) {
            controller.refocusEpisode();
        }
    }


    /**
     * 保存焦点状态
     */
    @Override
    public void saveToBundle(Bundle bundle) {
        // Stores the focus state into the bundle; restoreFromBundle below reads it back.
        if (controller != null && bundle != null) {
            bundle.putBoolean(LIST_FOCUS_KEY, controller.isEpisodeListFocused());
        }
    }

    /**
     * 恢复焦点状态
     */
    @Override
    public void restoreFromBundle(Bundle bundle) {
        if (controller != null && bundle != null) {
            // A bundle without the key restores with true.
            controller.restoreFocus(bundle.getBoolean(LIST_FOCUS_KEY, true));
        }
    }

    @Override
    public String getFocusMemoryTag() {
        return "episode_choose";
    }

    /**
     * 处理按键响应事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller sees every key event first. Normal dispatch, including default focus
        // search, runs only when the controller returns false.
        boolean ret = controller != null ? controller.handleKeyEvent(event) : false;
        return ret ? true : super.dispatchKeyEvent(event);
    }

    /**
     * 设置选集焦点
     */
    public void setPlaySid(String sid) {
        if (controller != null) {
            controller.setPlayingSid(sid);
        }
    }

    /**
     * 设置选集状态数据清除
     */
    public void stop() {
        if (controller != null) {
            controller.clearPlayingState();
        }
    }

    /**
     * 设置选集页面详情
     */
    public void setData(ProgramDetailInfo d, String sid) {
        // The "thumbnailSimple" style hides the episode header and the title, so no summary text
        // is built for it.
        if ("thumbnailSimple".equals(d.episodeStyle)) {
            findViewById(R.id.variety_show_program_view_episode).setVisibility(GONE);
            titleView.setVisibility(GONE);
        } else {
            setUpdateInfo(d);
        }
        // Tabs are shown only when the group list for the current order is non-empty:
        // descendingGroups when reversed is set, otherwise ascendingGroups.
        applyListLayout(d.episodeStyle, !CollectionUtils.isEmpty((d.reversed ? d.descendingGroups : d.ascendingGroups)));
        controller.bindDetail(d, sid);
    }

    /**
     * 更新详细信息
     */
    public void setUpdateInfo(ProgramDetailInfo d) {
        // The summary is wrapped in full-width parentheses. With episodeCount 40, validEpisode
        // "12" and isTimeItem 0 it reads as the formatted progress for "12", then "/", then the
        // formatted total for "40". With validEpisode "40" the progress part is skipped because it
        // equals the count. With episodeCount 0 the slash and the total are both omitted.
        StringBuilder builder = new StringBuilder();
        builder.append("（");
        boolean hasTvCount = d.episodeCount != 0;
        // Progress is shown only when validEpisode is non-empty and differs from the count as a
        // string. isTimeItem 0 formats it as an episode number; any other value treats it as a
        // publish time.
        if (!TextUtils.isEmpty(d.validEpisode) && !TextUtils.equals(String.valueOf(d.episodeCount), d.validEpisode)) {
            if (d.isTimeItem == 0) {
                builder.append(String.format(ResManager.getInstance().getString(R.string.detail_episode_happienuts), d.validEpisode));
            } else {
                String pubtime = d.validEpisode;
                // yyyyMMdd -> yyyy-MM-dd
                if (!TextUtils.isEmpty(pubtime) && 8 == pubtime.length()) {
                    pubtime = String.format("%s-%s-%s", pubtime.substring(0, 4), pubtime.substring(4, 6), pubtime.substring(6));
                }
                builder.append(String.format(ResManager.getInstance().getString(R.string.detail_variety_happienuts), pubtime));
            }
            if (hasTvCount) {
                builder.append("/");
            }
        }
        if (hasTvCount) {
            if (d.isTimeItem == 0) {
                builder.append(String.format(ResManager.getInstance().getString(R.string.detail_full_episode), String.valueOf(d.episodeCount)));
            } else {
                builder.append(String.format(ResManager.getInstance().getString(R.string.detail_full_variety), String.valueOf(d.episodeCount)));
            }
        }
        // The extra text uses the same comparison with the count as the progress part, so it is
        // dropped whenever validEpisode equals the total.
        if (!TextUtils.isEmpty(d.validEpisodeText) && !TextUtils.equals(String.valueOf(d.episodeCount), d.validEpisode)) {
            builder.append("，");
            builder.append(d.validEpisodeText);
        }
        builder.append("）");

        titleView.setText(builder.toString());
    }

}
