/*
 * Detail page row that lists a title's actors horizontally and opens an actor's page on click.
 * setData hands the actors to the adapter and keeps the title and subtitle for click statistics. A
 * click reports the element, then routes with link type 69 and the actor's sid and name. The
 * selected index is saved in the bundle, then restored with a left offset before focus is
 * requested again.
 */
package com.app.basic.detail.module.actorStar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.adapter.ActorStarAdapter;
import com.app.basic.detail.model.ActorInfo;
import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.helper.StatsReporter;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.module.BaseDetailModuleView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.quadarix.rowreuse.recycler.ItemViewPool;

public class ActorStarView extends BaseDetailModuleView<DetailInfo, DetailCard> implements AdapterView
        .OnItemClickListener {
    /**
     * Bundle key for the selected actor index; saveToBundle and restoreFromBundle must use the
     * same key.
     */
    private static final String MEMORY_INDEX_KEY = "actor_focus_memory_index";
    private final static int ITEM_SPACING = ScaleUtil.scale(48);
    private FocusListView listView;
    private ActorStarAdapter adapter;
    private String detailTitle;
    private String detailCode;

    public ActorStarView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // The list is COVER_WIDTH tall, the same height each actor cell gives itself.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DetailConstants.COVER_WIDTH);
        listView = new FocusListView(getContext());
        addView(listView, lp);
        listView.setDividerWidth(ITEM_SPACING);
        listView.setOrientation(0);
        listView.setClipChildren(false);
        listView.setIgnoreEdge(true);
        listView.setOffsetPreViewLength(true, DetailConstants.ITEM_WIDTH);
        listView.setIgnoreEdgeLeftLength(DetailConstants.ITEM_WIDTH);
        listView.setIgnoreEdgeRightLength(DetailConstants.ITEM_WIDTH);
        listView.setScrollMode(1);
        listView.setOnItemClickListener(this);
        adapter = new ActorStarAdapter(getContext());
        listView.setAdapter(adapter);
    }

    @Override
    public void setData(DetailInfo data, ItemViewPool<DetailInfo, DetailCard> viewPool) {
        adapter.setItems(data.actors);
        detailTitle = data.title;
        // Title and subtitle are kept only to be passed to the click report.
        detailCode = data.subtitle;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's items directly, so setData must have run first.
        ActorInfo info = adapter.getItemAt(position);

        // The same value 69 is sent as the element type in the report and as the router link type.
        StatsReporter.reportElementClick(detailTitle, detailCode, String.valueOf
                (69), info.personSid, position);
        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
        builder.setLinkType(69);
        builder.setSid(info.personSid);
        builder.setTitle(info.personName);
        AppRouterUtil.routerTo(getContext(), builder.build());
    }

    @Override
    public void saveToBundle(Bundle bundle) {
        bundle.putInt(MEMORY_INDEX_KEY, listView.getSelectedItemPosition());
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            // Index 0 is used when no index was saved.
            int actorIndex = bundle.getInt(MEMORY_INDEX_KEY, 0);
            int position = getSelectionLeft(actorIndex);
            listView.setSelectionFromLeft(actorIndex, position);
            DetailDataManager.getInstance().requestFocus(listView);
        }
    }

    @Override
    public String getFocusMemoryTag() {
        return "actor";
    }

    // 计算恢复选中项距左侧的偏移，超过第四个位置时按第四个位置计算
    private int getSelectionLeft(int actorIndex) {
        // For example, index 6 clamps to 3, giving ITEM_WIDTH + 3 × (POSTER_WIDTH + ITEM_SPACING),
        // while index 1 gives ITEM_WIDTH + POSTER_WIDTH + ITEM_SPACING.
        actorIndex = actorIndex >= 4 ? 3 : actorIndex;
        return DetailConstants.ITEM_WIDTH + (DetailConstants.POSTER_WIDTH + ITEM_SPACING) * actorIndex;
    }
}
