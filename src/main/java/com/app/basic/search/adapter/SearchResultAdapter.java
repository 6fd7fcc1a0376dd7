/*
 * Lays out the search results in three consecutive sections: one row per long item, then subject
 * rows and second-subject rows that each hold two items per row. The constructor fixes the section
 * sizes, and getItemViewType maps a position to a section by comparing it with those sizes.
 * onBindViewHolder converts the absolute position into an index within the section before passing
 * the section list to the row view. Highlighting is looked up per position in the map passed in,
 * and the four listeners set through the setters are reattached on every bind.
 */
package com.app.basic.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.search.statistics.SearchModels;
import com.app.basic.search.format.ScoreFormatter;
import com.app.basic.search.manager.SearchResultViewManager;
import com.app.basic.search.view.resultView.SearchItemLongView;
import com.app.basic.search.view.resultView.SearchItemSubjectView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * 描述 ：搜索结果适配器。
 */
public class SearchResultAdapter extends FocusRecyclerView.Adapter {

    private final int longType = 1;
    public static final int SUBJECT_VIEW_TYPE = 2;
    private final int secondSubjectType = 3;
    private String mediaType = "movie";
    /**
     * Section sizes in rows; the two subject counts come from ScoreFormatter.pageCount with two
     * items per row and stay 0 when their list is null or empty.
     */
    private int longCount = 0;
    private int subjectCount = 0;
    private int secondSubjectCount = 0;

    private SearchResultViewManager.OnItemClickListener itemClickListener;
    private SearchResultViewManager.OnItemKeyListener itemFocusListener;
    private SearchResultViewManager.OnSubItemFocusListener subjectFocusListener;
    private SearchResultViewManager.OnSubjectClickListener subjectClickListener;
    private Context context;
    private List<SearchModels.SearchItem> secondSubjectItems;
    private List<SearchModels.SearchItem> subjectItems;
    private List<SearchModels.SearchResult.SearchResultItem> longItems;

    /**
     * Highlight state of the row being bound, recomputed at the start of each bind rather than
     * stored per row.
     */
    private Boolean isHighlighted;
    private HashMap<String, String> highlightMap;
    private String highlightTitle;

    public SearchResultAdapter(Context c, List<SearchModels.SearchResult.SearchResultItem> longItems, HashMap<String, String> highlightMap, List<SearchModels.SearchItem> subjectItems, List<SearchModels.SearchItem> secondSubjectItems) {
        super();
        setHasStableIds(true);

        context = c;
        this.longItems = longItems;
        this.highlightMap = highlightMap;
        this.subjectItems = subjectItems;
        this.secondSubjectItems = secondSubjectItems;
        if (this.longItems != null && this.longItems.size() > 0) {
            longCount = this.longItems.size();
        }
        if (this.subjectItems != null && this.subjectItems.size() > 0) {
            // 每项为单行2个数据，此处重新计算数据条数，例如单行两个数据则计算为一条
            subjectCount = ScoreFormatter.pageCount(this.subjectItems.size(), 2);
        }
        if (this.secondSubjectItems != null && this.secondSubjectItems.size() > 0) {
            secondSubjectCount = ScoreFormatter.pageCount(this.secondSubjectItems.size(), 2);
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null holder results for any other type, which getItemViewType does not return.
        if (longType == viewType) {
            return new LongHolder(new SearchItemLongView(parent.getContext()));
        } else if (SUBJECT_VIEW_TYPE == viewType) {
            return new SubjectHolder(new SearchItemSubjectView(parent.getContext()));
        } else if (secondSubjectType == viewType) {
            return new SecondSubjectHolder(new SearchItemSubjectView(parent.getContext()));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        // A position is highlighted only when the map holds the key 'index'+position with that
        // same string as its value; its title is then read from 'title'+position. When there is no
        // match, highlightTitle keeps the previous value, but it is passed along with false.
        if (highlightMap.get("index" + position) != null && highlightMap.get("index" + position).equals("index" + position)) {
            isHighlighted = true;
            highlightTitle = highlightMap.get("title" + position);
        } else {
            isHighlighted = false;
        }

        if (holder instanceof LongHolder) {
            ((SearchItemLongView) (holder.itemView)).setData(longItems.get(position), isHighlighted, highlightTitle, position);
            ((SearchItemLongView) (holder.itemView)).setItemClickListener(itemClickListener);
            ((SearchItemLongView) (holder.itemView)).setItemFocusChangeListener(itemFocusListener);
        } else if (holder instanceof SubjectHolder) {
            // Subject rows are counted from the end of the long section, so with longCount 3
            // position 3 is subject row 0; the view also receives longCount as the section's
            // starting offset.
            int dataPosition = position - longCount;

            ((SearchItemSubjectView) (holder.itemView)).setData(subjectItems, dataPosition, isHighlighted, highlightTitle, position, longCount);
            ((SearchItemSubjectView) (holder.itemView)).setSubjectItemClickListener(subjectClickListener);
            ((SearchItemSubjectView) (holder.itemView)).setSubjectItemFocusChangeListener(subjectFocusListener);
        } else if (holder instanceof SecondSubjectHolder) {
            // Second-subject rows start after both earlier sections; with longCount 3 and
            // subjectCount 2, position 5 is row 0 and the offset passed on is 5.
            int dataPosition = position - longCount - subjectCount;
            ((SearchItemSubjectView) (holder.itemView)).setData(secondSubjectItems, dataPosition, isHighlighted, highlightTitle, position, longCount + subjectCount);
            ((SearchItemSubjectView) (holder.itemView)).setSubjectItemClickListener(subjectClickListener);
            ((SearchItemSubjectView) (holder.itemView)).setSubjectItemFocusChangeListener(subjectFocusListener);
        }
        // Stores the absolute position on the row view so code holding only the view can read it
        // back.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Uses the list size directly for long items, which matches longCount whenever the list is
        // non-null; the null checks leave a missing section at 0.
        int count = 0;
        if (longItems != null) {
            count = longItems.size();
        }
        if (subjectItems != null) {
            count += subjectCount;
        }
        if (secondSubjectItems != null) {
            count += secondSubjectCount;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // The ranges are half-open: [0, longCount) is long, [longCount, longCount + subjectCount)
        // is subject, and everything after that is second-subject. With both subject counts 0,
        // every position is long.
        if (position < longCount) {
            viewType = longType;
        } else if (position > longCount - 1 && position < longCount + subjectCount) {
            viewType = SUBJECT_VIEW_TYPE;
        } else {
            viewType = secondSubjectType;
        }
        return viewType;
    }

    public void setItemClickListener(SearchResultViewManager.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemFocusListener(SearchResultViewManager.OnItemKeyListener listener) {
        itemFocusListener = listener;
    }

    public void setSubjectFocusListener(SearchResultViewManager.OnSubItemFocusListener listener) {
        subjectFocusListener = listener;
    }

    public void setSubjectClickListener(SearchResultViewManager.OnSubjectClickListener listener) {
        subjectClickListener = listener;
    }

    private class SubjectHolder extends FocusRecyclerView.ViewHolder {
        public SubjectHolder(View view) {
            super(view);
        }
    }

    private class SecondSubjectHolder extends FocusRecyclerView.ViewHolder {
        public SecondSubjectHolder(View view) {
            super(view);
        }
    }

    private class LongHolder extends FocusRecyclerView.ViewHolder {
        public LongHolder(View view) {
            super(view);
        }
    }
}
