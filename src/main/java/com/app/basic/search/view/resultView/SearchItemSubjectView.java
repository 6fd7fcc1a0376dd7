/*
 * Shows one row of up to two subject posters, taken from a shared list one page of two items at a
 * time, with an optional column title above the row. setData fills the slots of the given page,
 * hides any slot past the end of the list, and attaches click and focus listeners. These listeners
 * report the item's list index and row to the listeners set on this view. The list size is kept so
 * that getFocusView can choose a poster.
 */
package com.app.basic.search.view.resultView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.manager.SearchResultViewManager;
import com.app.basic.search.statistics.SearchModels;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.FocusSubjectView;
import com.plugin.res.ResManager;

import java.util.List;

public class SearchItemSubjectView extends FocusRelativeLayout {

    /**
     * Slot i % 2 holds list item i, so slot 0 always shows the even index of the page.
     */
    private FocusSubjectView[] posters = new FocusSubjectView[2];
    private FocusTextView columnTitle, columnTitleTest;
    private SearchResultViewManager.OnSubItemFocusListener itemFocusChangeListener;
    private SearchResultViewManager.OnSubjectClickListener itemClickListener;
    private Context context;
    /**
     * Size of the whole list passed to setData, not the number of items on the current page.
     */
    private int count;

    public SearchItemSubjectView(Context context) {
        super(context);
        initView(context);
    }

    public SearchItemSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchItemSubjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        this.context = context;
        View view = ResManager.getInstance().inflate(R.layout.search_item_subject_view, this, true);
        columnTitleTest = (FocusTextView) view.findViewById(R.id.search_item_subject_column_title_test);
        columnTitle = (FocusTextView) view.findViewById(R.id.search_item_subject_column_title);
        posters[0] = (FocusSubjectView) view.findViewById(R.id.search_item_subject_poster_layout1);
        posters[1] = (FocusSubjectView) view.findViewById(R.id.search_item_subject_poster_layout2);
        // Pressing left from the second poster moves focus to the first poster.
        posters[1].setNextFocusLeftId(R.id.search_item_subject_poster_layout1);
    }

    public void setData(final List<SearchModels.SearchItem> list, int pageCount, boolean showColumnTitle, String columnTitle, int row, int position) {
        this.count = list.size();
        // For the first position the spacer is INVISIBLE and keeps its space; later positions set
        // it to GONE so they take no space.
        if (showColumnTitle) {
            if (position > 0) {
                columnTitleTest.setVisibility(GONE);
            } else {
                columnTitleTest.setVisibility(INVISIBLE);
            }
            this.columnTitle.setText(columnTitle);
            this.columnTitle.setVisibility(View.VISIBLE);
        } else {
            columnTitleTest.setVisibility(GONE);
            this.columnTitle.setVisibility(View.GONE);
        }
        // For example, a list of 5 items with pageCount 2 gives startId 4 and endIndex min(6, 5) =
        // 5. Item 4 goes into slot 0, and the second loop then hides slot 1.
        int startId = pageCount * 2;
        int endIndex = (pageCount + 1) * 2 > list.size() ? list.size() : (pageCount + 1) * 2;
        for (int i = startId; i < endIndex; i++) {
            posters[i % 2].setVisibility(VISIBLE);
            // The size is scaled from a 319 by 177 base by the screen scale utility.
            posters[i % 2].setWidthHeight(ScaleUtil.scale(319), ScaleUtil.scale(177));
            posters[i % 2].setFocusPadding(56, 23, 56, 126);
            // A null entry keeps the old data in that slot but still gets listeners. The focus
            // listener is not notified for a null entry, since it has no category to report.
            if (list.get(i) != null) {
                posters[i % 2].setData(list.get(i).image, list.get(i).title);
                posters[i % 2].setTagIcon(list.get(i).markCode, null);
                posters[i % 2].setUpdateTimeVisible(false);
            }
            // Index and row are captured per slot, so a recycled row reports the values from its
            // latest setData call.
            final int index = i;
            posters[i % 2].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The row passed to setData is reported along with the item's list index.
                        itemClickListener.onSubjectClicked(v, index, row);
                    }
                }
            });
            final View subject = posters[i % 2];
            posters[i % 2].setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The listener holds the list reference, so it reads the entry as it is when
                    // focus changes, not a copy taken at bind time.
                    if (itemFocusChangeListener != null && list.get(index) != null) {
                        itemFocusChangeListener.onSubItemFocused(v, index, hasFocus, subject, list.get(index).category, row);
                    }
                    if (hasFocus) {
                        // Only the title of the poster gaining focus scrolls, which keeps at most
                        // one title of this row scrolling.
                        posters[index % 2].titleView.startScroll();
                    } else {
                        posters[index % 2].titleView.stopScroll();
                    }
                }
            });
        }
        // Runs zero times when the page is full and once when only one item is left.
        for (int i = endIndex; i < startId + 2; i++) {
            posters[i % 2].setVisibility(GONE);
        }
    }

    /**
     * Listeners are read when the event happens, so they can be set before or after setData.
     */
    public void setSubjectItemClickListener(SearchResultViewManager.OnSubjectClickListener subjectItemClickListener) {
        this.itemClickListener = subjectItemClickListener;
    }

    public void setSubjectItemFocusChangeListener(SearchResultViewManager.OnSubItemFocusListener subjectItemFocusChangeListener) {
        this.itemFocusChangeListener = subjectItemFocusChangeListener;
    }

    public View getFocusView() {
        // Returns the second poster when there are at least two items, otherwise the last one.
        // With count 0 this returns the first poster.
        return count >= 2 ? posters[1].getChildAt(0) : posters[0].getChildAt(0);
    }

    /**
     * index must be 0 or 1; other values go past the two-slot array.
     */
    public View getPosterView(int index) {
        return posters[index].getChildAt(0);
    }
}
