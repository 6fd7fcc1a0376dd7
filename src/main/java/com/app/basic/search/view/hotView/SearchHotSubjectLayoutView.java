/*
 * Wraps a SearchHotSubjectView inflated from search_hot_subject_layout_view and relays its item
 * clicks and focus changes to listeners held here. setData passes the data down and installs
 * forwarding listeners on the inner view. The forwarders read this view's fields at event time, so
 * the outer listeners may be set before or after setData. The wrapper itself is not focusable,
 * which leaves focus to the items.
 */
package com.app.basic.search.view.hotView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.manager.SearchAllHotViewManager;
import com.app.basic.search.statistics.SearchModels;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * 描述：搜索的科目集合<br>
 */
public class SearchHotSubjectLayoutView extends FocusRelativeLayout {

    //科目集合的布局View
    private SearchHotSubjectView subjectView;
    /**
     * May stay null, in which case the forwarders drop the event.
     */
    private SearchAllHotViewManager.OnItemClickListener itemClickListener;
    private SearchAllHotViewManager.OnItemFocusListener itemFocusListener;

    public SearchHotSubjectLayoutView(Context context) {
        super(context);
        initView();
    }

    public SearchHotSubjectLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SearchHotSubjectLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setClipChildren(false);
        // Focus should land on the subject items inside, not on this wrapper.
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.search_hot_subject_layout_view,this,true);
        // The inflated layout must contain a SearchHotSubjectView with this id, because every
        // other method uses subjectView without a null check.
        subjectView = (SearchHotSubjectView)findViewById(R.id.search_hot_subject_view);
    }

    /**
     * 设置数据
     */
    public void setData(List<SearchModels.SearchItem> data, final int groupIndex){
        //设置数据
        subjectView.setData(data,groupIndex);
        //点击事件
        subjectView.setHotSubjectItemClickListener(new SearchAllHotViewManager.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String contentType) {
                // Passes position and content type through unchanged. Each setData call installs a
                // new forwarder that replaces the previous one.
                if(itemClickListener != null){
                    itemClickListener.onItemClick(view, position,contentType);
                }
            }
        });
        //焦点变化监听
        subjectView.setHotSubjectItemFocusChangeListener(new SearchAllHotViewManager.OnItemFocusListener() {
            @Override
            public void onItemFocusChange(View view, boolean hasFocus, int position, String contentType, int parentPosition) {
                // The inner view supplies groupIndex as parentPosition, and it is passed on as is.
                if(itemFocusListener != null){
                    itemFocusListener.onItemFocusChange(view, hasFocus,position,contentType, parentPosition);
                }
            }
        });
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
     * 获取条目
     */
    public View getItemView(int position) {
        // Delegates to the inner view, so that view's index limits and failures apply.
        return subjectView.getItemView(position);
    }
}
