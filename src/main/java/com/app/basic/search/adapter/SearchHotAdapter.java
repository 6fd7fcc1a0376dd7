/*
 * Builds the rows of the hot-search page: at most one row of course subjects, at most one row of
 * hot programs, then rows of the user's search history read from shared preferences, two history
 * entries per row. The constructor fixes the count for each section, and getItemViewType maps a
 * position to a section from those counts. onBindViewHolder hands each row view its slice of data
 * together with the click and focus listeners set beforehand. Row ids equal positions.
 */
package com.app.basic.search.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.search.statistics.SearchModels;
import com.app.basic.search.format.ScoreFormatter;
import com.app.basic.search.manager.SearchAllHotViewManager;
import com.app.basic.search.view.hotView.SearchHotHistoryView;
import com.app.basic.search.view.hotView.SearchHotProgramView;
import com.app.basic.search.view.hotView.SearchHotSubjectLayoutView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.core.CoreInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：热搜数据适配器。
 */
public class SearchHotAdapter extends FocusRecyclerView.Adapter {

    private final int subjectType = 1;
    private final int programType = 2;
    public static final int HISTORY_VIEW_TYPE = 3;
    private final int historyType = HISTORY_VIEW_TYPE;
    /**
     * Index of the bound row within the history section; it is rewritten on every history bind
     * rather than kept per row.
     */
    private int historyOffset = 0;
    /**
     * Number of history rows, not entries; stays 0 when no record was stored.
     */
    private int historyCount = 0;
    /**
     * Subject and program row counts are each 0 or 1, set from whether the matching list in the
     * hot data is non-empty.
     */
    private int subjectRowCount = 0;
    private int programRowCount = 0;
    private SearchModels.HotSearchResult hotData;
    private SearchAllHotViewManager.OnItemClickListener clickListener;
    private SearchAllHotViewManager.OnItemFocusListener focusListener;
    private List<SearchModels.HotSearchResult.HotSearchTag> historyItems;

    public SearchHotAdapter(SearchModels.HotSearchResult data) {
        super();
        setHasStableIds(true);

        hotData = data;
        if (hotData != null) {
            if (hotData.courseSubjects != null && hotData.courseSubjects.size() > 0) {
                subjectRowCount = 1;
            }
            if (hotData.details != null && hotData.details.size() > 0) {
                programRowCount = 1;
            }
        }

        // 构造历史记录数据列表
        historyItems = new ArrayList<>();
        // The stored history is one string of records separated by ';', each record being a name
        // and a value separated by ','. For example 'abc,xyz&1;def,uvw' gives two tags: abc with
        // value xyz (the text before '&') and def with value uvw.
        String recordLine = (String) CoreInitializer.getStorageManager().getSharedPreferenceData(SearchModels.historyRecordKey, "", 2);
        List<String> linesList = new ArrayList<String>();
        if (!TextUtils.isEmpty(recordLine)) {
            String[] lines = recordLine.split(";");
            linesList = Arrays.asList(lines);
            if (linesList != null && linesList.size() > 0) {
                for (int i = 0; i < linesList.size(); i++) {
                    String[] record = linesList.get(i).split(",");
                    SearchModels.HotSearchResult.HotSearchTag tempItem = new SearchModels.HotSearchResult.HotSearchTag();
                    tempItem.name = record[0];
                    // A record without a ',' has no record[1]; the resulting exception is
                    // swallowed and the tag is still added with only its name set.
                    try {
                        String[] value = record[1].split("&");
                        if (value.length > 1) {
                            tempItem.value = value[0];
                        } else {
                            tempItem.value = record[1];
                        }
                    } catch (Exception e) {
                    }
                    historyItems.add(tempItem);
                }
            }
        }
        if (historyItems != null && historyItems.size() > 0) {
            // Converts the entry count into rows via ScoreFormatter.pageCount with two entries per
            // row.
            historyCount = ScoreFormatter.pageCount(historyItems.size(), 2);
        }
    }

    public boolean hasHistory() {
        return historyItems != null && historyItems.size() > 0;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (subjectType == viewType) {
            return new SubjectLayoutHolder(new SearchHotSubjectLayoutView(parent.getContext()));
        } else if (programType == viewType) {
            return new ProgramHolder(new SearchHotProgramView(parent.getContext()));
        } else if (historyType == viewType) {
            return new HistoryHolder(new SearchHotHistoryView(parent.getContext()));
        }
        // Returned for any view type other than the three above; getItemViewType only produces
        // those three.
        return null;
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        // Picks the view by holder class rather than by view type; each branch sets the data and
        // reattaches the current listeners, so a recycled row gets the listeners set at bind time.
        if (holder instanceof SubjectLayoutHolder) {
            ((SearchHotSubjectLayoutView) (holder.itemView)).setData(hotData.courseSubjects, position);
            ((SearchHotSubjectLayoutView) (holder.itemView)).setHotSubjectItemClickListener(clickListener);
            ((SearchHotSubjectLayoutView) (holder.itemView)).setHotSubjectItemFocusChangeListener(focusListener);
        } else if (holder instanceof ProgramHolder) {
            ((SearchHotProgramView) (holder.itemView)).setData(hotData.details, subjectRowCount, position);
            ((SearchHotProgramView) (holder.itemView)).setHotProgramItemClickListener(clickListener);
            ((SearchHotProgramView) (holder.itemView)).setHotProgramItemFocusChangeListener(focusListener);
        } else if (holder instanceof HistoryHolder) {
            // With a subject row and a program row before it, position 2 is history offset 0 and
            // position 4 is offset 2; the view also gets the absolute position.
            historyOffset = position - subjectRowCount - programRowCount;
            ((SearchHotHistoryView) (holder.itemView)).setData(historyItems, historyOffset, position);
            ((SearchHotHistoryView) (holder.itemView)).setHistoryItemClickListener(clickListener);
            ((SearchHotHistoryView) (holder.itemView)).setHistoryItemFocusChangeListener(focusListener);
        }
    }

    @Override
    public int getItemCount() {
        // A section contributes rows only when it is non-empty, so an adapter with no data has
        // zero rows.
        return subjectRowCount + programRowCount + historyCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With subjects and programs present and three history rows, positions map to subject,
        // program, history, history, history. Without subjects, programs take position 0 and
        // position 1 falls through to history.
        int viewType = 0;
        if (position == 0) {
            if (subjectRowCount > 0) {
                viewType = subjectType;            //专题排在第一位
            } else if (programRowCount > 0) {
                viewType = programType;        //无专题时热播排在第一位
            } else {
                viewType = historyType;
            }
        } else if (position == 1 && subjectRowCount > 0 && programRowCount > 0) {
            viewType = programType;            //专题和热播都有时热播排在第二位（专题已占第一位）
        } else {
            viewType = historyType;        //其余位置为历史记录
        }
        return viewType;
    }

    public void setItemClickListener(SearchAllHotViewManager.OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setItemFocusListener(SearchAllHotViewManager.OnItemFocusListener listener) {
        focusListener = listener;
    }

    private class ProgramHolder extends FocusRecyclerView.ViewHolder {
        public ProgramHolder(View view) {
            super(view);
        }
    }

    private class SubjectLayoutHolder extends FocusRecyclerView.ViewHolder {
        public SubjectLayoutHolder(View view) {
            super(view);
        }
    }

    private class HistoryHolder extends FocusRecyclerView.ViewHolder {
        public HistoryHolder(View view) {
            super(view);
        }
    }
}
