/*
 * Builds a vertical stack of up to three rows of selectable filter chips for TV-style remote
 * navigation, where each row's contents depend on the chip selected in the row above.
 * setFilterData creates the rows. With more than one FilterResult, the first row lists the
 * results, the second lists the selected result's groups and the third lists the selected group's
 * options; with a single result, the first row is omitted. Click listeners rebuild the lower rows
 * and report every row's selected position through SelectionListener. dispatchKeyEvent moves focus
 * up and down between rows using per-row focus indexes that the focus listeners keep current.
 */
package com.app.basic.myCourse.view.filter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 儿童课程筛选条目widget
 *
 */
public class KidsFilterHeadWidget extends FocusLinearLayout {

    /**
     * Receives the list of selected positions, one per row present in lineContainer, after any
     * click that changes the selection; it may stay null, in which case notifySelectionChanged
     * does nothing.
     */
    private SelectionListener onItemClickListener;

    /**
     * Holds the row layouts in top-to-bottom order, so child index i of this container is row i in
     * notifySelectionChanged's result.
     */
    private FocusLinearLayout lineContainer;

    private KidsFilterHeadLinearLayout firstLine; // 第一行
    private KidsFilterHeadLinearLayout secondLine; // 第二行
    private KidsFilterHeadLinearLayout thirdLine;  // 第三行

    /**
     * Source of the first row; each entry's groups feed the second row once that entry is
     * selected.
     */
    private ArrayList<CourseConstants.FilterResult> filterData; // 第一行实体集合
    private ArrayList<CourseConstants.FilterResult.FilterGroup> secondItems; // 第一行选中item内部的实体集合
    private ArrayList<CourseConstants.FilterResult.FilterGroup.FilterOption> thirdItems; // 第二行选中item内部的实体集合

    /**
     * True when filterData has more than one entry and so a first row exists; it decides which
     * slots of selectedIndexes map to the second and third rows.
     */
    private boolean multiLevel; // item是否为三行数据

    /**
     * Selected position per row as supplied by the caller: slots 0, 1 and 2 for three rows when
     * multiLevel, or slots 0 and 1 for the second and third rows otherwise. Clicks read this list
     * and may zero its slots, but never store the clicked position in it.
     */
    private List<Integer> selectedIndexes = new ArrayList<>(); // 保存筛选选中的条目（每一行的条目位置记录）

    /**
     * Horizontal padding and minimum width are added to the measured text width to size each chip;
     * itemSpacing is the top margin above the second and third rows.
     */
    private int itemSpacing = ScaleUtil.scale(15);
    private int paddingLeft = ScaleUtil.scale(30);
    private int paddingRight = ScaleUtil.scale(30);
    private int minItemWidth = ScaleUtil.scale(180);
    private int itemHeight = ScaleUtil.scale(60);
    private int textSize = ScaleUtil.scale(30);

    /**
     * Position of the chip in each row that last gained focus, used as the landing target when the
     * D-pad moves between rows. Refilling a row resets its index to 0.
     */
    private int firstFocusIndex = 0;
    private int secondFocusIndex = 0;
    private int thirdFocusIndex = 0;

    /**
     * One-shot flag from setFilterData: the next click in the first or second row zeroes the lower
     * rows' saved indexes before refilling them, then clears the flag.
     */
    private boolean resetSelection;

    /**
     * Set when a third-row chip gains focus and cleared when it loses focus; read through
     * getIsFocusInThirdLine.
     */
    private boolean focusInThirdLine;

    public KidsFilterHeadWidget(Context context) {
        super(context);
        initLayout(context);
    }

    public KidsFilterHeadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public KidsFilterHeadWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Creates the single vertical container that all rows are added to. Children are not clipped,
     * so focus drawables and padding drawn outside a chip's bounds stay visible.
     */
    private void initLayout(Context context) {
        lineContainer = new FocusLinearLayout(context);
        addView(lineContainer);
        lineContainer.setOrientation(LinearLayout.VERTICAL);
        lineContainer.setClipChildren(false);
        lineContainer.setClipToPadding(false);
        lineContainer.setPadding(30, 12, 30, 24);
        lineContainer.setTag(R.id.find_focus_view, 5);
    }

    public boolean getIsFocusInThirdLine() {
        return focusInThirdLine;
    }

    /**
     * Consumes DPAD_DOWN and DPAD_UP key-down events only when they move focus between rows.
     * Otherwise, such as at the top or bottom row, the event falls through to the default dispatch
     * so the surrounding layout can move focus out of the widget.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (moveFocusDown()) {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (moveFocusUp()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * From the first row, focus goes to the remembered chip in the second row; from the second
     * row, it goes to the third row only if that row exists. From the third row, nothing is
     * handled.
     */
    private boolean moveFocusDown() {
        boolean handled = false;
        if (firstLine != null && firstLine.hasFocus()) {
            // secondFocusIndex points at the last-focused second-row chip, so returning to a row
            // restores the earlier position rather than jumping to its start.
            View focus = secondLine.getChildAt(secondFocusIndex);
            getFocusManagerLayout().setFocusedView(focus, 0);
            handled = true;
        } else if (secondLine != null && secondLine.hasFocus() && thirdLine != null) {
            View focus = thirdLine.getChildAt(thirdFocusIndex);
            getFocusManagerLayout().setFocusedView(focus, 0);
            handled = true;
        }

        return handled;
    }

    /**
     * From the third row, focus goes up to the second row. The second row hands focus up to the
     * first row only when multiLevel is true, because otherwise no first row exists and the key is
     * left to the parent.
     */
    private boolean moveFocusUp() {
        boolean handled = false;
        if (thirdLine != null && thirdLine.hasFocus()) {
            View focus = secondLine.getChildAt(secondFocusIndex);
            getFocusManagerLayout().setFocusedView(focus, 0);
            handled = true;
        } else if (secondLine != null && secondLine.hasFocus() && multiLevel) {
            View focus = firstLine.getChildAt(firstFocusIndex);
            getFocusManagerLayout().setFocusedView(focus, 0);
            handled = true;
        }

        return handled;
    }

    /**
     * Reports whether the focused view is the leftmost chip of whichever row holds focus. It is
     * false when the widget lacks focus, no FocusManagerLayout ancestor is found, or no row has
     * focus.
     */
    public boolean isFocusAtLineStart() {
        FocusManagerLayout focusManagerLayout;
        View focused;
        LinearLayout line;
        boolean isFocusAtLineStart = false;
        if (hasFocus()) {
            focusManagerLayout = KeyUtils.findFocusManagerLayout(this);
            if (focusManagerLayout != null) {
                focused = focusManagerLayout.getFocusedView();
                if (firstLine != null && firstLine.hasFocus()) {
                    line = firstLine;
                } else if (secondLine != null && secondLine.hasFocus()) {
                    line = secondLine;
                } else if (thirdLine != null && thirdLine.hasFocus()) {
                    line = thirdLine;
                } else {
                    line = null;
                }
                if (line != null) {
                    // indexOfChild returns -1 when the focused view is not a direct child of the
                    // row, so that case also yields false.
                    isFocusAtLineStart = line.indexOfChild(focused) == 0;
                }
            }
        }
        return isFocusAtLineStart;
    }

    /**
     * Builds the rows once from the data and the caller's selected indexes. Rows are appended to
     * lineContainer, and this method never removes rows that are already there.
     */
    public void setFilterData(ArrayList<CourseConstants.FilterResult> filterData, List<Integer> indexes, boolean needReset) {
        this.resetSelection = needReset;
        // resetSelection is stored before this early return, so even an empty call arms the reset
        // for the next click.
        if (filterData == null || filterData.size() <= 0)
            return;
        // The caller's list is kept by reference, so the zeroing done on reset writes into that
        // same list.
        selectedIndexes = indexes;
        this.filterData = filterData;

        // Example: with three results and indexes [1, 2, 0], the first row shows three chips with
        // the second marked, the second row shows result 1's groups with group 2 marked, and the
        // third row shows group 2's options with option 0 marked.
        if (this.filterData.size() > 1) {
            this.multiLevel = true;
            firstLine = new KidsFilterHeadLinearLayout(getContext());
            firstLine.setClipChildren(false);
            fillFirstLine(firstLine, this.filterData, selectedIndexes.get(0));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lineContainer.addView(firstLine, layoutParams);

            // The second row is built only when the selected result has groups, and the third only
            // when the selected group has options; a missing level leaves that row null.
            ArrayList<CourseConstants.FilterResult.FilterGroup> groups = this.filterData.get(selectedIndexes.get(0)).groups;

            if (groups != null && groups.size() > 0) {
                this.secondItems = groups;
                secondLine = new KidsFilterHeadLinearLayout(getContext());
                secondLine.setClipChildren(false);
                fillSecondLine(secondLine, this.secondItems, selectedIndexes.get(1));
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, itemSpacing, 0, 0);
                lineContainer.addView(secondLine, layoutParams);
                // selectedIndexes.get(1) must be a valid position in groups here, because unlike
                // the first-row click path this lookup has no range check.
                ArrayList<CourseConstants.FilterResult.FilterGroup.FilterOption> options = this.secondItems.get(selectedIndexes.get(1)).options;

                if (options != null && options.size() > 0) {
                    this.thirdItems = options;
                    thirdLine = new KidsFilterHeadLinearLayout(getContext());
                    thirdLine.setClipChildren(false);
                    fillThirdLine(thirdLine, this.thirdItems, selectedIndexes.get(2));
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, itemSpacing, 0, 0);
                    lineContainer.addView(thirdLine, layoutParams);
                }
            }
        } else {
            // In single-level mode the first result's groups become the top visible row, so slot 0
            // of selectedIndexes selects the group and slot 1 selects the option.
            this.multiLevel = false;
            ArrayList<CourseConstants.FilterResult.FilterGroup> groups = this.filterData.get(0).groups;

            if (groups != null && groups.size() > 0) {
                this.secondItems = groups;
                secondLine = new KidsFilterHeadLinearLayout(getContext());
                secondLine.setClipChildren(false);
                fillSecondLine(secondLine, this.secondItems, selectedIndexes.get(0));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // This row is the top one in this mode, so no top margin is applied.
                lineContainer.addView(secondLine, layoutParams);
                ArrayList<CourseConstants.FilterResult.FilterGroup.FilterOption> options = this.secondItems.get(selectedIndexes.get(0)).options;

                if (options != null && options.size() > 0) {
                    this.thirdItems = options;
                    thirdLine = new KidsFilterHeadLinearLayout(getContext());
                    thirdLine.setClipChildren(false);
                    fillThirdLine(thirdLine, this.thirdItems, selectedIndexes.get(1));
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, itemSpacing, 0, 0);
                    lineContainer.addView(thirdLine, layoutParams);
                }
            }
        }
    }

    /**
     * Adds one chip per FilterResult. Each chip is marked selected by giving it the id
     * search_detail_choice_selected, and at most one chip per row carries that id at a time.
     * Clicking a chip rebuilds the second and third rows from that result.
     */
    private void fillFirstLine(final LinearLayout container, ArrayList<CourseConstants.FilterResult> data, int selectedIndex) {
        int currentIndex = 0;
        for (CourseConstants.FilterResult result : data) {
            final FocusTextView firstItem = createItemView(result.code);
            // Chip width is text width plus both paddings, raised to the minimum. For example,
            // with the scaled constants at 30, 30 and 180, text 100 wide gives 160 and becomes
            // 180, while text 200 wide gives 260.
            int widgetWidth = paddingLeft + paddingRight + com.lib.util.DefaultValues.measureTextWidth(result.code, textSize);
            if (widgetWidth < minItemWidth) {
                widgetWidth = minItemWidth;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widgetWidth, itemHeight);
            params.setMargins(0, 0, ScaleUtil.scale(15), 0);
            firstItem.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_normal));
            // The selected chip gets the selected background and white_80 text, while other chips
            // keep the default colour from the inflated layout until focus changes.
            if (currentIndex == selectedIndex) {
                firstItem.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_selected));
                firstItem.setId(R.id.search_detail_choice_selected);
                firstItem.setTextColor(getResources().getColor(R.color.white_80));
            }
            container.addView(firstItem, params);
            final int nextIndex = currentIndex + 1;
            // This runs on every iteration, so after the loop the row's focus index is 0 until a
            // chip gains focus.
            firstFocusIndex = 0;
            firstItem.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white));
                        ((FocusTextView) v).setTypeface(null, Typeface.BOLD);
                        // nextIndex - 1 is this chip's own position in the row, captured per
                        // iteration for the listener.
                        firstFocusIndex = nextIndex - 1;
                    } else {
                        // On focus loss, the colour depends on the selection id: unselected chips
                        // dim to white_40, and the selected chip stays at white_80.
                        if (v.getId() == View.NO_ID) {
                            ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white_40));
                        } else {
                            ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white_80));
                        }
                        ((FocusTextView) v).setTypeface(null, Typeface.NORMAL);
                    }
                }
            });
            // Marks the clicked chip and finds its position by looking up the selection id, then
            // replaces the second row's chips with that result's groups. If the result has no
            // groups, the lower rows are left unchanged and no notification is sent.
            firstItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedView(v);
                    FocusTextView selectedView = (FocusTextView) container.findViewById(R.id.search_detail_choice_selected);
                    int selectedIndex = container.indexOfChild(selectedView);
                    ArrayList<CourseConstants.FilterResult.FilterGroup> dataSub = filterData.get(selectedIndex).groups;

                    if (dataSub != null && dataSub.size() > 0) {
                        secondItems = dataSub;
                        secondLine.removeAllViews();
                        // Scrolling back to the origin keeps the new chips from showing at the
                        // previous row's horizontal offset.
                        secondLine.scrollTo(0, 0);

                        // Only the first click after setFilterData with needReset zeroes the
                        // second- and third-row slots; later clicks reuse whatever those slots
                        // already hold.
                        if (resetSelection) {
                            selectedIndexes.set(1, 0);
                            selectedIndexes.set(2, 0);
                            resetSelection = false;
                        }
                        fillSecondLine(secondLine, secondItems, selectedIndexes.get(1));

                        // The third row is filled from the options of the group marked selected in
                        // the second row.
                        ArrayList<CourseConstants.FilterResult.FilterGroup.FilterOption> options = secondItems.get(selectedIndexes.get(1) < secondItems.size() ? selectedIndexes.get(1) : 0).options;
                        // The listener is notified only when the chosen group has options, so a
                        // result whose group has none rebuilds the second row silently.
                        if (options != null && options.size() > 0) {
                            thirdItems = options;
                            // The third row may not exist yet if the initial data had no options,
                            // so it is created on demand before being cleared.
                            ensureThirdLine();
                            thirdLine.removeAllViews();
                            thirdLine.scrollTo(0, 0);
                            fillThirdLine(thirdLine, thirdItems, selectedIndexes.get(2));

                            notifySelectionChanged();
                        }
                    }
                }
            });

            currentIndex = nextIndex;
        }
    }

    /**
     * Adds one chip per FilterGroup using the same sizing, colours and focus bookkeeping as the
     * first row. Clicking a chip rebuilds the third row from that group's options.
     */
    private void fillSecondLine(final LinearLayout container, ArrayList<CourseConstants.FilterResult.FilterGroup> data, int selectedIndex) {
        int currentIndex = 0;
        for (final CourseConstants.FilterResult.FilterGroup result : data) {
            final FocusTextView secondItem = createItemView(result.code);
            int widgetWidth = paddingLeft + paddingRight + com.lib.util.DefaultValues.measureTextWidth(result.code, textSize);
            if (widgetWidth < minItemWidth) {
                widgetWidth = minItemWidth;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widgetWidth, itemHeight);
            params.setMargins(0, 0, ScaleUtil.scale(15), 0);
            secondItem.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_normal));
            if (currentIndex == selectedIndex) {
                secondItem.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_selected));
                secondItem.setId(R.id.search_detail_choice_selected);
                secondItem.setTextColor(getResources().getColor(R.color.white_80));
            }
            container.addView(secondItem, params);
            final int nextIndex = currentIndex + 1;
            secondFocusIndex = 0;
            secondItem.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white));
                        ((FocusTextView) v).setTypeface(null, Typeface.BOLD);
                        secondFocusIndex = nextIndex - 1;
                    } else {
                        if (v.getId() == View.NO_ID) {
                            ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white_40));
                        } else {
                            ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white_80));
                        }
                        ((FocusTextView) v).setTypeface(null, Typeface.NORMAL);
                    }
                }
            });
            // The listener reads secondItems, not the loop's data, so it always resolves the
            // clicked position against the groups currently shown.
            secondItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedView(v);
                    FocusTextView selectedView = (FocusTextView) container.findViewById(R.id.search_detail_choice_selected);
                    int selectedIndex = container.indexOfChild(selectedView);

                    // If the clicked group has no options, the third row keeps its old chips and
                    // no notification is sent.
                    ArrayList<CourseConstants.FilterResult.FilterGroup.FilterOption> options = secondItems.get(selectedIndex).options;
                    if (options != null && options.size() > 0) {
                        thirdItems = options;
                        ensureThirdLine();
                        thirdLine.removeAllViews();
                        thirdLine.scrollTo(0, 0);

                        // Which slot holds the third row's selection depends on multiLevel: slot 2
                        // when a first row exists, slot 1 otherwise.
                        if (resetSelection) {
                            if (multiLevel) {
                                selectedIndexes.set(2, 0);
                            } else {
                                selectedIndexes.set(1, 0);
                            }
                            resetSelection = false;
                        }
                        if (multiLevel)
                            fillThirdLine(thirdLine, thirdItems, selectedIndexes.get(2));
                        else
                            fillThirdLine(thirdLine, thirdItems, selectedIndexes.get(1));
                        notifySelectionChanged();
                    }
                }
            });

            currentIndex = nextIndex;
        }
    }

    /**
     * Adds one chip per FilterOption. This row alone tracks whether focus is inside it, and
     * clicking a chip only moves the selection mark and notifies the listener.
     */
    private void fillThirdLine(final LinearLayout container, ArrayList<CourseConstants.FilterResult.FilterGroup.FilterOption> data, int selectedIndex) {
        int currentIndex = 0;
        for (final CourseConstants.FilterResult.FilterGroup.FilterOption result : data) {
            final FocusTextView thirdItem = createItemView(result.code);
            int widgetWidth = paddingLeft + paddingRight + com.lib.util.DefaultValues.measureTextWidth(result.code, textSize);
            if (widgetWidth < minItemWidth) {
                widgetWidth = minItemWidth;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widgetWidth, itemHeight);
            params.setMargins(0, 0, ScaleUtil.scale(15), 0);
            thirdItem.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_normal));
            if (currentIndex == selectedIndex) {
                thirdItem.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_selected));
                thirdItem.setId(R.id.search_detail_choice_selected);
                thirdItem.setTextColor(getResources().getColor(R.color.white_80));
            }
            container.addView(thirdItem, params);
            final int nextIndex = currentIndex + 1;
            thirdFocusIndex = 0;
            thirdItem.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white));
                        ((FocusTextView) v).setTypeface(null, Typeface.BOLD);
                        thirdFocusIndex = nextIndex - 1;
                        // getIsFocusInThirdLine reads this flag, and focus leaving the chip clears
                        // it.
                        focusInThirdLine = true;
                    } else {
                        focusInThirdLine = false;
                        if (v.getId() == View.NO_ID) {
                            ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white_40));
                        } else {
                            ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white_80));
                        }
                        ((FocusTextView) v).setTypeface(null, Typeface.NORMAL);
                    }
                }
            });
            // The third row has no dependent row, so a click just moves the mark and reports the
            // positions.
            thirdItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedView(v);
                    notifySelectionChanged();
                }
            });
            currentIndex = nextIndex;
        }
    }

    /**
     * Lazily creates the third row with the same layout params used in setFilterData. It is
     * appended to the end of lineContainer, so it stays the last row.
     */
    private void ensureThirdLine() {
        if (thirdLine == null) {
            thirdLine = new KidsFilterHeadLinearLayout(getContext());
            thirdLine.setClipChildren(false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, itemSpacing, 0, 0);
            lineContainer.addView(thirdLine, layoutParams);
        }
    }

    /**
     * Inflates one chip from filter_head_item and attaches the focus parameters and the
     * focused-background drawable that the focus framework draws around it. The chip is made
     * focusable so the D-pad can reach it.
     */
    private FocusTextView createItemView(String text) {
        FocusTextView item = (FocusTextView) ResManager.getInstance().inflate(R.layout.filter_head_item, null, false);
        FocusParams focusParams = new FocusParams(1f, 1f, 0f, 1f, 0f, 0f, 12, 200);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_focused));
        focusParams.setFocusDrawable(focusDrawable);
        item.setFocusParams(focusParams);
        item.setFocusable(true);
        item.setFocusPadding(15, 12, 15, 24);
        item.setText(text);
        item.setDrawFocusAboveContent(false);
        return item;
    }

    /**
     * Builds one entry per row in lineContainer order: the index of the chip carrying the
     * selection id, or -1 if none does, because indexOfChild(null) returns -1. The list is freshly
     * built, so later widget changes do not alter it.
     */
    private void notifySelectionChanged() {
        if (onItemClickListener != null) {
            List<Integer> position = new ArrayList<>();
            for (int i = 0; i < lineContainer.getChildCount(); i++) {
                ViewGroup childAt = (ViewGroup) lineContainer.getChildAt(i);
                FocusTextView selectedView = (FocusTextView) childAt.findViewById(R.id.search_detail_choice_selected);
                position.add(childAt.indexOfChild(selectedView));
            }
            onItemClickListener.onSelectionChanged(position);
        }
    }

    /**
     * Enforces single selection within the clicked chip's row: the previous holder of the
     * selection id loses it and returns to the normal background and dim text. The clicked chip
     * then takes the id, background and white text.
     */
    private void setSelectedView(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        View selectedView = parent.findViewById(R.id.search_detail_choice_selected);
        if (selectedView != null) {
            //            单选，取消选中条目之前保存的选中效果
            selectedView.setId(View.NO_ID);
            ((FocusTextView) selectedView).setTextColor(getResources().getColor(R.color.white_40));
            // The id lookup is scoped to the row, so chips in other rows that also carry the
            // selection id are untouched.
            selectedView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_normal));
        }
        v.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_selected));
        v.setId(R.id.search_detail_choice_selected);
        ((FocusTextView) v).setTextColor(getResources().getColor(R.color.white));//onFocusChange时，已经调用。。。
    }

    /**
     * Returns the third-row chip that last had focus, or null when there is no third row. It may
     * also be null if the row is empty.
     */
    public View getThirdLinearLayoutFocusView() {
        if (thirdLine != null) {
            return thirdLine.getChildAt(thirdFocusIndex);
        }
        return null;
    }

    /**
     * Always returns false without delegating to the superclass, so a direct focus request on the
     * widget itself never takes focus; focus enters through the chips via the focus manager.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }


    public void setOnItemClickListener(SelectionListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Walks up the parent chain until it reaches a FocusManagerLayout, or returns null once it
     * runs out of ancestors. The move-focus methods call setFocusedView on the result without a
     * null check, so the widget is expected to sit inside such a layout.
     */
    public FocusManagerLayout getFocusManagerLayout() {
        ViewParent parent = this.getParent();
        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                return null;
            }
            parent = parent.getParent();
        }
        if (parent instanceof FocusManagerLayout) {
            return (FocusManagerLayout) parent;
        } else {
            return null;
        }
    }

    /**
     * Callback that receives the per-row selected positions computed by notifySelectionChanged.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<Integer> selectedIndex);
    }
}
