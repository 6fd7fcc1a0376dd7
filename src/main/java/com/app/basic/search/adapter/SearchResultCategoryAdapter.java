/*
 * Supplies the category tab labels shown above the search results, one tab widget per category
 * string. A new tab is built only when no view is recycled. Every call then sets the tab's text
 * and focus-animation direction and reattaches a focus listener that forwards focus changes to the
 * listener set through setFocusListener.
 */
package com.app.basic.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.search.manager.SearchResultViewManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.view.widget.tab.item.TabItemView;
import com.lib.view.widget.tab.item.TabItemWidget;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * 描述 ：搜索结果分类标签适配器。
 */
public class SearchResultCategoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held as passed in; getCount returns 0 while it is null.
     */
    private List<String> categories = null;
    SearchResultViewManager.OnAdapterFocusListener focusListener;

    public SearchResultCategoryAdapter(Context c, List<String> cates) {
        context = c;
        categories = cates;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories == null ? null : categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View finalView;
        String title = (String) getItem(position);
        if (convertView == null) {
            // Builds the tab by inflating the item layout into the widget; the code below relies
            // on the layout's first child being a TabItemView.
            TabItemWidget itemWidget = new TabItemWidget(context);

            itemWidget.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_result_cate_focus)));
            ResManager.getInstance().inflate(R.layout.search_result_cate_item_view, itemWidget, true);
            TabItemView title1 = (TabItemView) itemWidget.getChildAt(0);
            // Size unit 0 is pixels, so the text size is 30 scaled to the screen, in pixels.
            title1.setTextSize(0, ScaleUtil.scale(30));
            title1.setTextColors(resolveColor(R.color.white), resolveColor(R.color.white_80), resolveColor(R.color.white_40));

            itemWidget.setFocusPadding(32, 5, 0, 5);

            // The title is registered for both the widget's draw-animation and item-mode
            // callbacks, which ties its appearance to the widget's state.
            itemWidget.setOnDrawAnimationListener(title1);
            itemWidget.setOnItemModeChangeListener(title1);

            finalView = itemWidget;
        } else {
            finalView = convertView;
        }
        ((TabItemWidget) finalView).setFocusAnimationDirection(false);

        // A failure while setting the text is printed and skipped, so the tab is still returned
        // and its focus listener still attached.
        try {
            ((TabItemView) ((TabItemWidget) finalView).getChildAt(0)).setText("" + title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finalView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (null != focusListener) {
                    focusListener.onAdapterFocusChanged(v, hasFocus);
                }
            }
        });

        return finalView;
    }


    /**
     * Looks a color resource up through ResManager, the same source the layout and focus drawable
     * come from.
     */
    private int resolveColor(int resId) {
        return ResManager.getInstance().getColor(resId);
    }

    public void setFocusListener(SearchResultViewManager.OnAdapterFocusListener listener) {
        focusListener = listener;
    }
}
