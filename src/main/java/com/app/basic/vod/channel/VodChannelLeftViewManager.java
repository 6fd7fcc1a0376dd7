/*
 * Base page for a VOD left column. Subclasses supply the title pair, optional header views and the
 * list adapter, and setData wires them into the VodLeftWidget stored by bindView. bindView must
 * run first because setData uses leftWidget. getHeadView must run before the preview length is
 * computed because it sets headViewsHeight.
 */
package com.app.basic.vod.channel;

import android.view.View;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.trans.page.bus.BasePage;

import java.util.List;

public abstract class VodChannelLeftViewManager extends BasePage {

    protected VodLeftWidget leftWidget;
    protected int headViewsHeight;
    protected int previewLength;


    @Override
    public void bindView(View contentView) {
        super.bindView(contentView);
        leftWidget = (VodLeftWidget)contentView;
    }

    @Override
    public <T> void setData(T data) {
        // getTitleAndSubTitle is called twice and must return at least two elements; an empty
        // second element makes the widget hide the subtitle.
        leftWidget.setTitle(getTitles()[0],getTitles()[1]);
        getHeadView();
        leftWidget.setAdapter(getAdapter());
        // Example with scale treated as identity and two header views: headViewsHeight is 90*2+36
        // = 216, so (1080-216-150)/2-40 = 317 for both preview lengths.
        previewLength = (ScaleUtil.scale(1080)-headViewsHeight-ScaleUtil.scale(150))/2-ScaleUtil.scale(40);
        leftWidget.getListView().setPreviewTopLength(previewLength);
        leftWidget.getListView().setPreviewBottomLength(previewLength);
    }


    /**
     * Each call appends the header views and spacers to the widget again. A null list returns
     * early and leaves headViewsHeight at its previous value.
     */
    public void getHeadView(){
        List<? extends View> headViews = getHeadItemViews();
        if (null == headViews) {
            return;
        }
        int itemWidth = ScaleUtil.scale(294);
        int itemHeight = ScaleUtil.scale(90);
        headViewsHeight = itemHeight;
        int size = headViews.size();
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            leftWidget.addButton(headViews.get(i), layoutParams);
            if (i <size - 1) {
                View viewBlock = new View(leftWidget.getContext());
                LinearLayout.LayoutParams layoutParamsBlock = new LinearLayout.LayoutParams(itemWidth, ScaleUtil.scale(36));
                leftWidget.addButton(viewBlock, layoutParamsBlock);
            }
        }
        // Heights of all items plus one 36-unit spacer between each pair; for an empty list this
        // formula yields minus one spacer height.
        headViewsHeight = itemHeight*size+(size-1)*ScaleUtil.scale(36);
    }

    private String[] getTitles() {
        return getTitleAndSubTitle();
    }


    public abstract FocusRecyclerView.Adapter getAdapter();

    public abstract String[] getTitleAndSubTitle();

    public abstract List<? extends View> getHeadItemViews();




}
