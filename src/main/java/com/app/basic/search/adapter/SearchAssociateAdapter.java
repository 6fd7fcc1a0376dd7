/*
 * Feeds a list of search suggestion items into a list-style view, one SearchAssociateItemView per
 * item that shows the title with its highlight part. The list is swapped in through setWords.
 * Focus changes on each row's inner layout go first to the registered listener with the row
 * position, and then the row recolors itself.
 */
package com.app.basic.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.search.statistics.SearchModels;
import com.app.basic.search.manager.SearchAssociateWordViewManager;
import com.app.basic.search.view.item.SearchAssociateItemView;

import java.util.List;

/**
 * 描述 ：搜索联想词适配器
 */
public class SearchAssociateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setWords runs; getCount then reports 0, so no rows are requested.
     */
    private List<SearchModels.AssociateResult.AssociateItem> words = null;
    SearchAssociateWordViewManager.AssociateItemFocusListener itemFocusListener;

    public SearchAssociateAdapter(Context c) {
        context = c;
    }

    /**
     * Replaces the list reference only; callers call notifyDataSetChanged for an attached list
     * view to redraw.
     */
    public void setWords(List<SearchModels.AssociateResult.AssociateItem> list) {
        words = list;
    }

    @Override
    public int getCount() {
        return words == null ? 0 : words.size();
    }

    @Override
    public Object getItem(int position) {
        return words == null ? 0 : words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Final so the focus callback below can reach the row; a recycled convertView is treated
        // as a SearchAssociateItemView, since both branches cast it.
        final View finalView;
        SearchModels.AssociateResult.AssociateItem searchItem = (SearchModels.AssociateResult.AssociateItem) getItem(position);
        if (convertView == null) {
            finalView = new SearchAssociateItemView(context);
        } else {
            finalView = convertView;
        }
        ((SearchAssociateItemView) finalView).setTitle(searchItem.title, searchItem.highLight);
        ((SearchAssociateItemView) finalView).itemLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (null != itemFocusListener) {
                    itemFocusListener.onItemFocusChanged(finalView, hasFocus, position);
                }
                ((SearchAssociateItemView) finalView).setDataColor(hasFocus, false);
            }
        });

        return finalView;
    }

    public void setItemFocusListener(SearchAssociateWordViewManager.AssociateItemFocusListener listener) {
        itemFocusListener = listener;
    }
}
