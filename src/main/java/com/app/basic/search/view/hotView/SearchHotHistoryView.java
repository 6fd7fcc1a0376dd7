/*
 * Shows one row of up to two history entries taken from a shared list. setData picks the two-entry
 * slice for a row position and fills the two item views. It hides the slots it does not fill and
 * attaches listeners that report each entry's absolute list index. The title is visible only on
 * row 0. The empty text is removed from layout when later rows still have entries.
 */
package com.app.basic.search.view.hotView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.manager.SearchAllHotViewManager;
import com.app.basic.search.statistics.SearchModels;
import com.app.basic.search.view.item.SearchHistoryItemView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * 描述：搜索热词或历史记录view<br>
 */
public class SearchHotHistoryView extends FocusRelativeLayout {

    //标题
    private FocusTextView titleView;
    private FocusTextView emptyTextView;
    //条目集合
    private SearchHistoryItemView[] itemViews = new SearchHistoryItemView[2];
    /**
     * Both listeners are read when an event fires, so setting them after setData still takes
     * effect; while null, events are dropped.
     */
    private SearchAllHotViewManager.OnItemClickListener itemClickListener;
    private SearchAllHotViewManager.OnItemFocusListener itemFocusListener;

    public SearchHotHistoryView(Context context) {
        super(context);
        initView(context);
    }


    public SearchHotHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHotHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        View view = ResManager.getInstance().inflate(R.layout.search_hot_history_view, this, true);
        itemViews[0] = (SearchHistoryItemView) view.findViewById(R.id.search_hot_horizontal_item1);
        itemViews[1] = (SearchHistoryItemView) view.findViewById(R.id.search_hot_horizontal_item2);
        titleView = (FocusTextView) findViewById(R.id.search_hot_horizontal_item_content_title);
        emptyTextView = (FocusTextView) findViewById(R.id.search_hot_horizontal_layout_text);
    }

    /**
     * 设置热词和历史记录
     */
    public void setData(List<SearchModels.HotSearchResult.HotSearchTag> data, final int position,
                        final int groupIndex) {

        if(position == 0){
            titleView.setText(ResManager.getInstance().getString(R.string.search_history_title));
            titleView.setVisibility(VISIBLE);
        }else{
            titleView.setVisibility(GONE);
        }

        // 显示子view
        int offset = position * 2;
        // Row position p covers list indices 2p and 2p+1, with the upper bound clamped to the list
        // size; data must be non-null. Example: 5 entries at position 2 give offset 4 and
        // maxPosition 6, clamped to 5, so only index 4 is shown.
        int maxPosition = (position + 1) * 2;
        if (maxPosition > data.size()) {
            maxPosition = data.size();
        }
        // If entries remain past this row, the empty text is taken out of layout. Otherwise it
        // keeps its space but stays invisible. In the example, maxPosition 5 equals the size, so
        // it becomes INVISIBLE.
        if(maxPosition < data.size()){
            emptyTextView.setVisibility(GONE);
        }else{
            emptyTextView.setVisibility(View.INVISIBLE);
        }

        int index = offset;
        int i = offset;
        // index always equals i. Because offset is even, index % 2 sends the row's first entry to
        // item 0 and the second to item 1.
        for (; i < maxPosition; ++i, ++index) {
            itemViews[index % 2].setVisibility(View.VISIBLE);
            // Appending an empty string turns a null name into the text "null" instead of passing
            // null.
            itemViews[index % 2].setData(data.get(i).name + "");
            // Captures the absolute list index, so listeners report the entry's position in data
            // rather than its slot.
            final int finalI = i;
            itemViews[index % 2].setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (itemFocusListener != null) {
                        itemFocusListener.onItemFocusChange(v, hasFocus, finalI, "历史记录", groupIndex);
                    }
                }
            });
            itemViews[index % 2].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, finalI, "历史记录");
                    }
                }
            });
        }
        // Hides the slots left unfilled. In the 5-entry example i ends at 5, so item 1 (5 % 2) is
        // set GONE.
        for (; i < offset + 2; ++i) {
            itemViews[i % 2].setVisibility(View.GONE);
        }

    }

    /**
     * 设置条目点击监听
     */
    public void setHistoryItemClickListener(SearchAllHotViewManager.OnItemClickListener
                                                    itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 条目焦点变化监听
     */
    public void setHistoryItemFocusChangeListener(SearchAllHotViewManager.OnItemFocusListener
                                                          itemFocusListener) {
        this.itemFocusListener = itemFocusListener;
    }

    /**
     * 获取条目View
     */
    public View getItemView(int position) {
        // position must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return itemViews[position];
    }
}
