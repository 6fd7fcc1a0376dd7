/*
 * Builds a horizontal strip of up to three subject cards from a list of search items. Each setData
 * call removes the current children and creates fresh FocusSubjectView cards for the first three
 * items. It binds each card's image, title and a tag icon looked up by markCode. It also wires
 * click and focus listeners that report the card's index through the listener fields. Focus starts
 * or stops the card title's scrolling. getItemView reads the card array, which holds the card from
 * the latest call that filled each slot.
 */
package com.app.basic.search.view.hotView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.basic.search.manager.SearchAllHotViewManager;
import com.app.basic.search.statistics.SearchModels;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.lib.baseView.widget.FocusSubjectView;
import com.lib.share.AppShareManager;

import java.util.List;

/**
 * 描述：搜索的科目布局View<br>
 */
public class SearchHotSubjectView extends FocusLinearLayout {

    private Context context;
    //焦点变化监听
    private SearchAllHotViewManager.OnItemFocusListener itemFocusListener;
    //点击事件监听
    private SearchAllHotViewManager.OnItemClickListener itemClickListener;

    //数组
    private FocusSubjectView[] subjectViews = new FocusSubjectView[3];

    //条目宽度
    private int itemWidth = ScaleUtil.scale(404);
    //条目高度
    private int itemHeight = ScaleUtil.scale(226);

    public SearchHotSubjectView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHotSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHotSubjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Focus goes to the subject cards rather than to the strip.
        setFocusable(false);
        setClipChildren(false);
        this.context = context;
    }

    /**
     * 设置数据
     */
    public void setData(List<SearchModels.SearchItem> data, final int groupIndex) {

        //先将数据移除
        removeAllViews();

        //设置每个条目之间的宽度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every card. It sets width itemWidth, height wrap_content
        // and a scaled right margin of 33 that spaces the cards apart.
        layoutParams.setMargins(0,0, ScaleUtil.scale(33),0);

        // A null list leaves the strip empty, since the children were already removed.
        if(data != null){
            int size = data.size();
            // At most three cards are built, matching the length of subjectViews. For example,
            // five items give three cards and two items give two.
            if (size > 3) {
                size = 3;
            }
            for (int i = 0; i < size; i++) {
                subjectViews[i] = new FocusSubjectView(getContext());
                subjectViews[i].setWidthHeight(itemWidth,itemHeight);
                subjectViews[i].setVisibility(View.VISIBLE);
                subjectViews[i].setData(data.get(i).image, data.get(i).title);
                // The tag icon comes from the config value stored under the item's markCode; the
                // second argument is passed as null.
                subjectViews[i].setTagIcon(AppShareManager.getInstance().getConfigValue(data.get(i).markCode),null);
                subjectViews[i].setUpdateTimeVisible(false);
                // Final copy of the loop index for the listeners. It is the card's index both in
                // data and in subjectViews.
                final int position = i;
                //点击事件
                subjectViews[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null){
                            itemClickListener.onItemClick(v,position,"科目");
                        }
                    }
                });
                //焦点变化监听
                subjectViews[i].setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Reports groupIndex as the parent position, together with the card index
                        // and the content type.
                        if(itemFocusListener != null ){
                            itemFocusListener.onItemFocusChange(v,hasFocus,position,"科目", groupIndex);
                        }
                        // The title scrolls only while the card has focus and stops when focus
                        // leaves.
                        if(hasFocus){
                            subjectViews[position].titleView.startScroll();
                        }else{
                            subjectViews[position].titleView.stopScroll();
                        }
                    }
                });
                subjectViews[i].setLayoutParams(layoutParams);
                // Cards are added in data order, so child order matches the index each listener
                // reports.
                this.addView(subjectViews[i]);
            }
        }

    }

    /**
     * 设置点击事件
     */
    public void setHotSubjectItemClickListener(SearchAllHotViewManager.OnItemClickListener
                                                       itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置焦点变化监听
     */
    public void setHotSubjectItemFocusChangeListener(SearchAllHotViewManager.OnItemFocusListener
                                                             itemFocusListener) {
        this.itemFocusListener = itemFocusListener;
    }

    /**
     * 获取条目View
     */
    public View getItemView(int position) {
        // position must be below 3, and a setData call must have filled that slot, or this throws.
        // It returns the card's first child rather than the card itself.
        return subjectViews[position].getChildAt(0);
    }
}
