/*
 * Shows watch-history entries as a five-column grid moved with D-pad keys, grouped into today,
 * yesterday and earlier sections. setData splits the list by date into three SectionAdapters and
 * hands them to setAdapters, which fills the sections array that every cell lookup walks. Cells
 * are numbered row by row, each non-empty section is padded to a whole row, and two rows form a
 * block that the inner container scrolls by one blockOffset at a time. Key handling moves
 * focusIndex and pageIndex (the focused row), binds the next ten cells into a pool of twenty
 * reused item views, and reports the focus point, timeline sections and page numbers to listeners.
 * setTimelineListen must be called before setData, since setAdapters calls the timeline listener
 * without a null check.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.quadarix.adapter.SectionAdapter;
import com.quadarix.model.HistoryItem;
import com.quadarix.baseCtrl.HistoryItemView;
import com.quadarix.helper.Analytics;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Cell idx maps to column idx % columnCount and row idx / columnCount; pageIndex holds the focused
 * row, not a page, and one screen page is a two-row block.
 */
public class NewHistoryGridView extends AbsoluteLayout {
    /**
     * Display mode forwarded by setMode to the adapters and the visible item views, and sent with
     * every click.
     */
    private int mode = 1;
    private SectionAdapter todayAdapter;
    private SectionAdapter yesterdayAdapter;
    private SectionAdapter earlierAdapter;

    private TimelineListener timelineListener;
    private PageChangeListener pageChangeListener;
    private ItemClickListener itemClickListener;
    ItemSelectListener itemSelectListener;
    EditListener editListener;

    /**
     * Row counts per section, each rounded up to whole rows; refreshed by updateSectionCounts.
     */
    private int totalRowCount;
    private int todaySectionRows;
    private int yesterdaySectionRows;
    private int earlierSectionRows;

    private SectionAdapter[] sections;
    /**
     * Twenty item views created in the constructor; cell idx always uses view idx % 20, so two
     * blocks of ten cells are bound before a view is reused.
     */
    private List viewPool = new ArrayList();
    private int rowsPerBlock = 2;
    private int blockOffset = 578;
    /**
     * These sizes are static, so each constructor overwrites them with scaled values for every
     * instance.
     */
    private static int itemHeight = 290;//entry height
    private static int itemWidth = 168;//entry width
    private static int columnCount = 5;//the column count
    private static int itemSpacing = 2;//the space between two entry
    private static int leftMargin = 12;//the left margin

    AbsoluteLayout container;
    int focusIndex = 0;
    int pageIndex = 0;
    boolean ready;
    View focusedView;
    /**
     * Attached to every scroll animation started by animateScroll.
     */
    Animator.AnimatorListener scrollListener = new ScrollAnimatorListener(this);
    private int defaultBlockOffset = 578;

    /**
     * yesterdayCalendar starts at now and is moved back one day in setData; playRecodeCalendar is
     * reused to hold each parsed entry date.
     */
    Calendar todayCalendar = Calendar.getInstance();
    Calendar yesterdayCalendar = Calendar.getInstance();
    Calendar playRecodeCalendar = Calendar.getInstance();
    /**
     * Field initializers run after the AbsoluteLayout constructor, so getContext() already returns
     * the context here.
     */
    SectionAdapter todayDataAdapter = new SectionAdapter(getContext());
    SectionAdapter yesterdayDataAdapter = new SectionAdapter(getContext());
    SectionAdapter earlierDataAdapter = new SectionAdapter(getContext());
    List todayList = new ArrayList();
    List yesterdayList = new ArrayList();
    List earlierList = new ArrayList();

    public NewHistoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = ScreenAdapter.scale(290);
        itemWidth = ScreenAdapter.scale(168);
        itemSpacing = ScreenAdapter.scale(2);
        blockOffset = ScreenAdapter.scale(578);
        leftMargin = ScreenAdapter.scale(12);
        Analytics.INSTANCE.track("history-3");
        for (int i = 0; i < 20; i++) {
            viewPool.add(new HistoryItemView(getContext()));
        }
    }

    public final void setTimelineListen(TimelineListener paramTimelineListener) {
        timelineListener = paramTimelineListener;
    }

    /**
     * setData must have run first, since it creates the adapters and the container used here.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        this.todayAdapter.setMode(mode);
        this.yesterdayAdapter.setMode(mode);
        this.earlierAdapter.setMode(mode);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof HistoryItemView) {
                ((HistoryItemView) container.getChildAt(i)).setMode(mode);
            }
        }
    }

    public final void setData(List data) {
        // Only the first call builds the grid; later calls are ignored, so new data needs a new
        // view.
        if (ready) {
            return;
        }
        container = new AbsoluteLayout(getContext());
        container.setBackgroundResource(R.color.sky_blue);
        // The container has a fixed height of 2000 and is moved by translation when scrolling.
        this.addView(container, getWidth(), 2000);
        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
        // Entries are expected newest first: once one falls before yesterday, every later entry
        // goes to earlier without its date being parsed.
        Boolean isEarlier = false;
        for (int i = 0; i < data.size(); i++) {
            if (isEarlier.booleanValue()) {
                earlierList.add((HistoryItem) data.get(i));
                continue;
            }
            playRecodeCalendar.setTime(parseDate(((HistoryItem) data.get(i)).dateTime));
            // Matching both year and day of year keeps the same day in another year from counting
            // as today.
            if (todayCalendar.get(Calendar.YEAR) == playRecodeCalendar.get(Calendar.YEAR)
                    && todayCalendar.get(Calendar.DAY_OF_YEAR) == playRecodeCalendar.get(Calendar.DAY_OF_YEAR)) {
                todayList.add((HistoryItem) data.get(i));
            } else if (playRecodeCalendar.get(Calendar.YEAR) == yesterdayCalendar.get(Calendar.YEAR)
                    && playRecodeCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayCalendar.get(Calendar.DAY_OF_YEAR)) {
                yesterdayList.add((HistoryItem) data.get(i));
            } else {
                earlierList.add((HistoryItem) data.get(i));
                isEarlier = true;
            }
        }
        todayDataAdapter.setData(todayList);
        yesterdayDataAdapter.setData(yesterdayList);
        earlierDataAdapter.setData(earlierList);
        // setAdapters calls timelineListener without a null check, so it must already be set.
        setAdapters(todayDataAdapter, yesterdayDataAdapter, earlierDataAdapter);
        ready = true;
    }

    private Date parseDate(String dateTime) {
        // Only the leading date part is read, so any time of day in dateTime plays no role; on a
        // parse failure the trace is printed and null is returned.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void placeView(View view, Point paramPoint) {
        ViewHelper.setX(view, paramPoint.x);
        ViewHelper.setY(view, paramPoint.y);
    }

    /**
     * Walks the sections in order to find the one covering cell idx; returns null for padding
     * cells and cells past the end. Example with 7 today entries: padding is 3, so today spans
     * cells 0 to 9, idx 3 gives today item 3 and idx 8 gives null; with 5 yesterday entries, idx
     * 12 gives yesterday item 2.
     */
    HistoryItem getItemAt(int idx) {
        int sectionStart = 0;
        int endOfLastSection = 0;
        int i = 0;
        while (i < 3) {
            int count = sections[i].getCount();
            // Empty sections take no cells, so the next section starts at the same index.
            if (count != 0) {
                // each section is padded up to a full row
                int padding = columnCount - count % columnCount;
                if (count % columnCount == 0) {
                    padding = 0;
                }
                endOfLastSection += padding + count;
                if (idx < endOfLastSection) {
                    return (idx < count + sectionStart) ? (HistoryItem) sections[i].getItem(idx - sectionStart) : null;
                }
                sectionStart = endOfLastSection;
            }
            i++;
        }
        return null;
    }

    /**
     * Binds the ten cells of the block starting at row pageIndex, used when focus enters the first
     * row of a new block.
     */
    void loadCurrentPageItems() {
        int start = pageIndex * columnCount;
        int i = start;
        while (i < start + 10) {
            bindItemView(i);
            i++;
        }
    }

    public final void setAdapters(SectionAdapter today, SectionAdapter yesterday, SectionAdapter earlier) {
        todayAdapter = today;
        yesterdayAdapter = yesterday;
        earlierAdapter = earlier;
        updateSectionCounts();
        sections = new SectionAdapter[]{todayAdapter, yesterdayAdapter, earlierAdapter};
        // Reports the sections of rows 0 and 1, which form the first visible block.
        timelineListener.onTimelineChange(rowSectionOf(0), rowSectionOf(1));
    }

    /**
     * Binds the block that ends at row pageIndex, that is rows pageIndex - 1 and pageIndex.
     */
    void loadPreviousPageItems() {
        int start = (pageIndex - 1) * columnCount;
        int i = start;
        while (i < start + 10) {
            bindItemView(i);
            i++;
        }
    }

    /**
     * Same walk as getItemAt, but only tells whether idx holds a real entry. Entries fill each
     * section row from the left, so column zero of any existing row is always true.
     */
    boolean hasItemAt(int idx) {
        int sectionStart = 0;
        int endOfLastSection = 0;
        int i = 0;
        while (i < 3) {
            int count = sections[i].getCount();
            if (count != 0) {
                int padding = columnCount - count % columnCount;
                if (count % columnCount == 0) {
                    padding = 0;
                }
                endOfLastSection += padding + count;
                if (idx < endOfLastSection) {
                    return idx < sectionStart + count;
                }
                sectionStart = endOfLastSection;
            }
            i++;
        }
        return false;
    }

    /**
     * Sends the on-screen position of the focused cell to itemSelectListener, which must be set
     * before any key moves focus.
     */
    void updateFocusPosition() {
        Point _point = computeItemPoint(focusIndex);
        itemSelectListener.onItemSelect(_point);
    }

    /**
     * Direction 1 slides the container up one block and any other value slides it down one block,
     * over 400 ms; moves are relative, so repeated calls add up.
     */
    public void animateScroll(int _direction) {
        if (_direction == 1) {
            ViewPropertyAnimator.animate(container).setDuration(400L)
                    .translationYBy(-blockOffset).setInterpolator(new AccelerateInterpolator())
                    .setListener(scrollListener);
        } else {
            ViewPropertyAnimator.animate(container).setDuration(400L)
                    .translationYBy(blockOffset).setInterpolator(new AccelerateInterpolator())
                    .setListener(scrollListener);
        }
    }

    @Override
    public void clearFocus() {
        if (focusedView != null) {
            ((HistoryItemView) focusedView).setFocus(false);
        }
    }

    /**
     * Maps a row to 0 for today, 1 for yesterday and 2 for earlier. Example: with 2 today rows and
     * 1 yesterday row, rows 0 and 1 give 0, row 2 gives 1 and row 3 onward give 2.
     */
    final int rowSectionOf(int row) {
        if (row >= todaySectionRows) {
            if (row < todaySectionRows || row >= todaySectionRows + yesterdaySectionRows) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Highlights the pooled view for focusIndex and remembers it; does nothing before setData has
     * run.
     */
    public void restoreFocus() {
        if (!ready) {
            return;
        }
        HistoryItemView view = (HistoryItemView) viewPool.get(focusIndex % 20);
        if (view == null) {
            return;
        }
        view.setFocus(true);
        focusedView = view;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Action 0 is ACTION_DOWN, so key releases fall through to return false.
        if (event.getAction() == 0) {
            switch (event.getKeyCode()) {
                case 19 /*KeyEvent.KEYCODE_DPAD_UP*/: {
                    if (pageIndex > 0) {
                        // While scrollState is true the key is consumed without moving focus.
                        if (scrollState) {
                            return true;
                        }
                        pageIndex--;
                        // Slides left until the cell one row up holds an entry, then moves up;
                        // column zero of a row always holds one, so the loop stops there at the
                        // latest.
                        while (!hasItemAt(focusIndex - columnCount)) {
                            focusIndex--;
                        }
                        focusIndex -= columnCount;
                        // An odd new row means focus crossed from the top row of a block into the
                        // block above, so that block is rebound and the container slides down.
                        if (pageIndex % 2 == 1) {
                            loadPreviousPageItems();
                            animateScroll(2);
                            updateSectionCounts();
                            refreshTimeline();
                        }
                        updateFocusPosition();
                        return true;
                    } else {
                        // On the top row the edit listener is told, the highlight is removed and
                        // false reports the key as unhandled.
                        if (editListener != null) {
                            editListener.onFocusEdit();
                        }
                        this.setFocus(false);
                        return false;
                    }
                }
                case 20 /*KeyEvent.KEYCODE_DPAD_DOWN*/: {
                    // pageIndex is the focused row, so this checks that a row exists below.
                    if (pageIndex < totalRowCount - 1) {
                        if (scrollState) {
                            return true;
                        }
                        pageIndex++;
                        // Example: focus on column 4 with only 2 entries in the next row moves
                        // left to column 1 first, then down.
                        while (!hasItemAt(focusIndex + columnCount)) {
                            focusIndex--;
                        }
                        focusIndex += columnCount;
                        // An even new row is the first row of the next block, so its ten cells are
                        // bound and the container slides up.
                        if (pageIndex % 2 == 0) {
                            loadCurrentPageItems();
                            animateScroll(1);
                        }
                        updateFocusPosition();
                        refreshTimeline();
                        updateSectionCounts();
                        return true;
                    }
                    break;
                }
                case 21 /*KeyEvent.KEYCODE_DPAD_LEFT*/: {
                    // Left stops at column zero and never changes row.
                    if (focusIndex % columnCount != 0) {
                        focusIndex--;
                        updateFocusPosition();
                        return true;
                    } else {
                        break;
                    }
                }
                case 22 /*KeyEvent.KEYCODE_DPAD_RIGHT*/: {
                    // Right wraps from a row end into the next row when the next cell holds an
                    // entry; padding cells stop it. The case ends with break, so the method
                    // returns false here too.
                    if (!hasItemAt(focusIndex + 1)) {
                        break;
                    }
                    if (scrollState) {
                        return true;
                    }
                    focusIndex++;
                    // A multiple of five means focus wrapped into the next row; a multiple of ten
                    // means that row starts a new block. Example: moving from cell 9 to 10 sets
                    // pageIndex to 2 and scrolls one block.
                    if (focusIndex % columnCount == 0) {
                        pageIndex++;
                        if (focusIndex % 10 == 0) {
                            loadCurrentPageItems();
                            refreshTimeline();
                            updateSectionCounts();
                            animateScroll(1);
                        }
                    }
                    updateFocusPosition();
                    break;
                }
                case 23 /*KeyEvent.KEYCODE_DPAD_CENTER*/:
                case 66 /*KeyEvent.KEYCODE_ENTER*/: {
                    // Reports the focused entry with the current mode; the case ends with break,
                    // so false is returned.
                    itemClickListener.onItemClick(getItemAt(focusIndex), mode);
                    break;
                }
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Same mapping as rowSectionOf with the checks in the other order; refreshTimeline uses it for
     * the two rows of the current block.
     */
    final int rowSectionIndex(int row) {
        if (row < todaySectionRows) {
            return 0;
        } else {
            if (row < todaySectionRows || row >= todaySectionRows + yesterdaySectionRows) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    final void refreshTimeline() {
        if (timelineListener == null) {
            return;
        } else {
            // An odd row is the lower row of its block, so the block is rows pageIndex - 1 and
            // pageIndex; an even row is the upper row.
            if (pageIndex % 2 == 1) {
                timelineListener.onTimelineChange(rowSectionIndex(pageIndex - 1), rowSectionIndex(pageIndex));
            } else {
                timelineListener.onTimelineChange(rowSectionIndex(pageIndex), rowSectionIndex(pageIndex + 1));
            }
        }
    }

    /**
     * Binds cell idx to pooled view idx % 20: a real entry is filled by its section's adapter,
     * shown, placed and added to the container; a padding cell's view is unfocused and made
     * invisible. Each non-empty section ending before idx also hides that same view, and an idx
     * past all sections leaves it hidden and returns null.
     */
    View bindItemView(int idx) {
        int endOfLastSection = 0;
        int reuseIndex = 0;
        int i = 0;
        while (i < 3) {
            int count = sections[i].getCount();
            if (count != 0) {
                int padding = columnCount - count % columnCount;
                if (count % columnCount == 0) {
                    padding = 0;
                }
                endOfLastSection += padding + count;
                if (idx < endOfLastSection) {
                    View view = null;
                    // reuseIndex is the first cell of the current section, so this is the entry's
                    // position within its adapter.
                    int sectionIndex = idx - reuseIndex;
                    if (sectionIndex < count) {
                        if (viewPool.size() > 0) {
                            view = ((View) viewPool.get(idx % 20));
                        }
                        view = sections[i].getView(sectionIndex, view, this);
                        // 0 is View.VISIBLE; the 4 used below is View.INVISIBLE, which keeps the
                        // view's place in the layout.
                        view.setVisibility(0);
                        placeView(view, computeItemPoint(idx));
                        // A pooled view is added only on its first use; later binds only move it.
                        if (view.getParent() == null) {
                            container.addView(view);
                        }
                    } else {
                        HistoryItemView _view = null;
                        if (viewPool.size() > 0) {
                            view = ((View) viewPool.get(idx % 20));
                            _view = (HistoryItemView) view;
                        }
                        _view.setFocus(false);
                        _view.setVisibility(4);
                    }
                    return view;
                } else {
                    View view = null;
                    if (viewPool.size() > 0) {
                        view = (View) viewPool.get(idx % 20);
                    }
                    view.clearFocus();
                    view.setVisibility(4);
                }
                reuseIndex = endOfLastSection;
            }
            i++;
        }
        return null;
    }

    /**
     * Each section's rows are its count divided by five, rounded up, and pages are pairs of rows.
     * Example: 7, 3 and 12 entries give 2, 1 and 3 rows, so 6 rows and 3 pages, and pageIndex 3 is
     * reported as page 2.
     */
    final void updateSectionCounts() {
        todaySectionRows = todayAdapter.getCount() / columnCount;
        todaySectionRows = todaySectionRows + (todayAdapter.getCount() % columnCount > 0 ? 1 : 0);
        yesterdaySectionRows = yesterdayAdapter.getCount() / columnCount;
        yesterdaySectionRows = yesterdaySectionRows + (yesterdayAdapter.getCount() % columnCount > 0 ? 1 : 0);
        earlierSectionRows = earlierAdapter.getCount() / columnCount;
        earlierSectionRows = earlierSectionRows + (earlierAdapter.getCount() % columnCount > 0 ? 1 : 0);
        totalRowCount = (todaySectionRows + yesterdaySectionRows) + earlierSectionRows;
        if (pageChangeListener == null) {
            return;
        } else {
            pageChangeListener.onPageChange(pageIndex / 2 + 1, totalRowCount / 2 + totalRowCount % 2);
        }
    }

    /**
     * Block i holds cells i*10 to i*10+9 and sits i*blockOffset below block 0, the same distance
     * animateScroll moves, so after i scrolls up block i sits where block 0 started. Columns are
     * itemWidth apart with no spacing added. Example with unscaled sizes: idx 13 is column 3 in
     * the first row of block 1, giving x 3*168+12 = 516 and y 578+2 = 580.
     */
    protected final Point computeItemPoint(int idx) {
        int horizontalIndex = idx % columnCount;
        int verticalIndex = idx / columnCount;
        int rowsPerPage = columnCount * rowsPerBlock;
        int i = rowsPerPage == 0 ? 0 : idx / rowsPerPage;
        if (i == 0) {
            return new Point(itemWidth * horizontalIndex + leftMargin,
                    itemSpacing + verticalIndex * (itemHeight + itemSpacing));
        } else {
            return new Point(horizontalIndex * itemWidth + leftMargin,
                    (i * blockOffset + itemSpacing) + ((idx - i * rowsPerPage) / columnCount) * (itemHeight + itemSpacing));
        }
    }

    /**
     * Returns today's day of the month plus one, e.g. 31 on the 30th; the result is not wrapped to
     * the month's length.
     */
    int getSystemDay() {
        Calendar cal = Calendar.getInstance();
        int systemDay = cal.get(Calendar.DAY_OF_MONTH);
        return ++systemDay;
    }

    /**
     * While true, the up, down and right keys are consumed without moving focus.
     */
    public void setScrollState(boolean _scrollState) {
        scrollState = _scrollState;
    }

    public boolean getScrollState() {
        return scrollState;
    }

    boolean scrollState = false;

    public final void setPageChangeListen(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public final void setOnItemSelectChangeListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public final void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * With no remembered view, turning focus on falls back to restoreFocus, which picks the pooled
     * view for focusIndex.
     */
    public final void setFocus(boolean focus) {
        HistoryItemView view = (HistoryItemView) focusedView;
        if (focus) {
            if (focusedView != null) {
                view.setFocus(true);
            } else {
                restoreFocus();
            }
        } else {
            if (focusedView != null) {
                ((HistoryItemView) focusedView).setFocus(false);
            }

        }
    }

    /**
     * This listener is told when up is pressed on the top row.
     */
    public void setFoucsEdit(EditListener editListener) {
        this.editListener = editListener;
    }
}
