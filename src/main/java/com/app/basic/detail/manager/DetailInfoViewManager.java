/*
 * Builds the detail information area: a base info view, plus an episode chooser added only when
 * the program has episodes to show. setData creates these child views on first use and records in
 * DetailDataManager.isInitialized whether the chooser is in use; canConsumeKeyDownInner reads that
 * flag to know which child to check for focus. handleMessage passes action codes to the child
 * views, and onRevertBundle restores focus to the child named by the saved tag. The context set in
 * bindView is needed to create the children, and onDestroy clears it.
 */
package com.app.basic.detail.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.module.detailInfo.DetailInfoView;
import com.app.basic.detail.module.detailInfo.baseInfo.BaseInfoView;
import com.app.basic.detail.module.detailInfo.episodeChoose.view.EpisodeChooseView;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;

public class DetailInfoViewManager extends BasePage implements DetailConstants.ActionCode {

    private Context context;

    private DetailInfoView detailInfoView;
    private BaseInfoView baseInfoView;
    private EpisodeChooseView episodeChooseView;

    public DetailInfoViewManager() {
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);

        this.context = rootView.getContext();

        // Created here so getDetailInfoView can return it before any data arrives.
        detailInfoView = new DetailInfoView(context);
    }

    public DetailInfoView getDetailInfoView() {
        return detailInfoView;
    }

    public boolean canConsumeKeyDownInner() {
        boolean ret = false;

        // The flag is true only when setData set up the episode chooser, so it picks which child
        // to check for focus.
        if (DetailDataManager.getInstance().isInitialized) {
            // Focus inside the episode list keeps the key there; otherwise the key may go
            // elsewhere.
            if (episodeChooseView.hasListFocus()) {
                ret = false;
            } else {
                ret = true;
            }
        } else {
            if (baseInfoView.hasFocusInside()) {
                ret = false;
            } else {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public <T> void setData(T t) {

    }

    public void setData(ProgramDetailInfo detailInfo, boolean isSwitchEpisode) {
        // Cleared first, so the flag stays false when this program shows no episodes.
        DetailDataManager.getInstance().isInitialized = false;

        if (baseInfoView == null) {
            if (context == null) {
                // A null context means onDestroy has run, so no view is built.
                return;
            }
            baseInfoView = new BaseInfoView(context);
            detailInfoView.addInfoView(baseInfoView);
        }
        baseInfoView.setData(detailInfo, isSwitchEpisode);

        if (!"none".equals(detailInfo.episodeStyle) && !CollectionUtils.isEmpty(detailInfo.episodes)
                && (episodeChooseView != null || context != null)) {
            DetailDataManager.getInstance().isInitialized = true;
            if (episodeChooseView == null) {
                episodeChooseView = new EpisodeChooseView(context);
                detailInfoView.addInfoView(episodeChooseView);
            }
            // Marks the episode from watch history through playingSid, which the page manager
            // sets.
            episodeChooseView.setData(detailInfo, DetailDataManager.getInstance().playingSid);
        }

    }

    @Override
    public <T> void handleMessage(int action, T t) {
        switch (action) {
            case 7:
                baseInfoView.requestFirstFocus();
                break;

            case 100:
                if (episodeChooseView != null) {
                    // String.valueOf turns a null payload into the text "null" and not into a
                    // null.
                    episodeChooseView.setPlaySid(String.valueOf(t));
                }
                break;

            case 22:
                if (episodeChooseView != null) {
                    episodeChooseView.reset();
                }
                break;
        }

    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);

        Bundle savedInstanceState = (Bundle) bundle;

        // A missing tag gives "", which matches no view, so nothing is restored.
        String tag = savedInstanceState.getString("key_focus_memory_tag", "");
        DetailConstants.DetailState detailState = null;
        // Two tag values both point to the base info view.
        if ("base_info_tag".equals(tag) || "base_info".equals(tag)) {
            detailState = baseInfoView;
        } else if ("episode_choose".equals(tag)) {
            detailState = episodeChooseView;
        }

        if (detailState != null) {
            detailState.restoreFromBundle(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // With no context, setData builds no new child views after destroy.
        this.context = null;
        if (baseInfoView != null) {
            baseInfoView.unregisterRights();
        }
    }

}
