/*
 * Hosts the detail page's horizontal highlights row. init builds a FocusListView backed by
 * WonderfulAdapter and reports each click through StatsReporter. setData hands the programs to the
 * adapter and keeps the ids the click report needs. Focus is saved as the selected position. On
 * restore, a program whose albumId matches the sid held in StorageUtil's memory takes priority
 * over the saved position. The list is then scrolled so the chosen card sits at a computed left
 * offset, and focus is requested through DetailDataManager.
 */
package com.app.basic.detail.module.wonderful;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.adapter.WonderfulAdapter;
import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.helper.StatsReporter;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.module.BaseDetailModuleView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.lib.util.StorageUtil;
import com.quadarix.rowreuse.recycler.ItemViewPool;

import java.util.List;

public class WonderfulView extends BaseDetailModuleView<DetailInfo, DetailCard> {
    private static final String FOCUS_MEMORY_KEY = "wonderful_focus_memory_index";
    /**
     * This gap between cards is also used by findFocusTargetView, so the two must stay in step.
     */
    private static final int DIVIDER_WIDTH = ScaleUtil.scale(36);
    private FocusListView listView;
    private WonderfulAdapter adapter;
    private String title, albumId, sourceId;

    public WonderfulView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(267));
        listView = new FocusListView(getContext());
        addView(listView, params);
        listView.setDividerWidth(DIVIDER_WIDTH);
        listView.setOrientation(0);
        listView.setClipChildren(false);
        listView.setIgnoreEdge(true);
        // The first card is inset by ITEM_WIDTH, and the list may scroll that far past either
        // edge. This keeps end cards aligned with the page's left margin.
        listView.setOffsetPreViewLength(true, DetailConstants.ITEM_WIDTH);
        listView.setIgnoreEdgeLeftLength(DetailConstants.ITEM_WIDTH);
        listView.setIgnoreEdgeRightLength(DetailConstants.ITEM_WIDTH);
        listView.setScrollMode(1);
        adapter = new WonderfulAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click reads the program from the adapter by position. It reports the album
                // and source ids stored by setData.
                VodPlayInfoBuilder vodPlayInfoBuilder = adapter.getProgramAt(position);
                StatsReporter.reportElementClick(albumId, sourceId, String.valueOf(vodPlayInfoBuilder.linkType), vodPlayInfoBuilder.playJson, position );
            }
        });
        listView.setTag(R.id.find_focus_view, 4);
    }

    @Override
    public void setData(DetailInfo info, ItemViewPool<DetailInfo, DetailCard> pool) {
        // The fields below are filled from differently named DetailInfo fields: image, title and
        // subtitle.
        adapter.setPrograms(info.programs);
        title = info.image;
        albumId = info.title;
        sourceId = info.subtitle;
    }

    @Override
    public void saveToBundle(Bundle bundle) {
        // Writes the selected position into the bundle.
        bundle.putInt(FOCUS_MEMORY_KEY, listView.getSelectedItemPosition());
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            //优先选中与记录的sid相同的节目，否则恢复保存的位置
            int index = bundle.getInt(FOCUS_MEMORY_KEY, 0);
            String sid = (String) StorageUtil.getMemory("key_titbits_sid");
            List<VodPlayInfoBuilder> programs = adapter.getPrograms();
            if (!TextUtils.isEmpty(sid) && programs != null) {
                int len = programs.size();
                // Only the first program with a matching albumId is used, and if none matches the
                // saved index stands. With no sid or no program list, the loop is skipped.
                for (int i = 0; i < len; i++) {
                    if (TextUtils.equals(sid, programs.get(i).albumId)) {
                        index = i;
                        break;
                    }
                }
            }
            // Restoring only happens for a non-null bundle. A null bundle leaves the selection and
            // focus unchanged.
            listView.setSelectionFromLeft(index, findFocusTargetView(index));
            DetailDataManager.getInstance().requestFocus(listView);
        }
    }

    /**
     * 获取焦点记忆的tag
     */
    @Override
    public String getFocusMemoryTag() {
        return "wonderful";
    }
    /**
     * Returns the left offset of the slot a card occupies, counting from the ITEM_WIDTH inset with
     * each slot one card width (scale(369)) plus one divider. Indexes of 3 or more are capped at
     * 2. For example, index 5 gives ITEM_WIDTH + 2×(scale(369)+scale(36)), so a far card lands in
     * the third visible slot.
     */
    private int findFocusTargetView(int index){
        
        if(index>=3)
            index=2;
        return DetailConstants.ITEM_WIDTH+index*(ScaleUtil.scale(369)+DIVIDER_WIDTH);
    }
}
