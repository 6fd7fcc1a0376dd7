/*
 * A single horizontally scrolling row: it inflates a title and a focus list, configures the list's
 * scrolling, and fills it from one group's items through MultilineAdapter. Clicking an item routes
 * through SubjectHelper with the subject data, the row's items, the clicked item and its position.
 * For restoring, setListFocusedIndex selects an item at a left offset and then, after a short
 * delay, gives that item focus through the nearest FocusManagerLayout ancestor.
 */
package com.app.sub.rank.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.app.sub.R;
import com.app.sub.base.ListContainerView;
import com.app.sub.content.LayoutDimens;
import com.app.sub.content.SubjectHelper;
import com.app.sub.rank.adapter.MultilineAdapter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants.Group;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.view.widget.scroll.FocusScrollListener;
import com.plugin.res.ResManager;

/**
 *
 * 多行内容水平滑动view
 */
public class MultilineHorizontalView extends FocusRelativeLayout implements ListContainerView {
    private FocusTextView titleView;
    private MultilineAdapter adapter;
    private int itemCount = 0; // listview 列表显示的量
    private Context context;
    private FocusListView listView;
    private ProgramInfo subjectData; // 保存专题数据
    private Group rankGroup; // 保存行对象数据
    /**
     * Receives the index argument of setHorizontalPosterListData, which the content view fills
     * with the group's style type.
     */
    private int groupIndex;

    public MultilineHorizontalView(Context context) {
        super(context);
        initView(context);
    }

    public MultilineHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MultilineHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflation must come before the findViewById calls, and setupListView needs listView
     * assigned.
     */
    private void initView(Context context) {
        this.context = context;
        ResManager.getInstance().inflate(R.layout.subject_multiline_horizontal_view, this, true);
        listView = (FocusListView) findViewById(R.id.subject_matrix_horizontal_scroll_view);
        titleView = (FocusTextView) findViewById(R.id.subject_matrix_horizontal_title);
        titleView.setMaxWidth(ScaleUtil.scale(1750));
        setupListView();
    }

    private void setupListView() {
        // The row itself is not focusable; focus is meant to land on list items.
        this.setFocusable(false);
        this.setClipChildren(false);
        listView.setItemsCanFocus(true);
        listView.setClipChildren(false);
        listView.setIgnoreEdge(true);
        listView.setOffsetPreViewLength(true, LayoutDimens.POSTER_HEIGHT);
        listView.setIgnoreEdgeRightLength(LayoutDimens.TITLE_HEIGHT);
        listView.setIgnoreEdgeLeftLength(LayoutDimens.POSTER_HEIGHT);
        listView.setDisableParentFocusSearch(true);
        listView.setOrientation(0);
        listView.setDividerWidth(LayoutDimens.PANEL_MARGIN);
        listView.setScrollMode(1);
        listView.setOverScrollMode(1);
        listView.setOnScrollListener(new FocusScrollListener(true, true, null));
        listView.setOnItemClickListener(itemClickListener);
    }
    public void setHorizontalPosterListData(ProgramInfo programInfo, Group group, int index, MultilineAdapter.ItemFocusListener callback) {
        // A group with no items leaves the adapter unset and the list empty on first use, or keeps
        // the earlier data on a later call.
        if (null != group && null != group.items && group.items.size() > 0) {
            groupIndex = index;
            rankGroup = group; // 记录分组对象
            subjectData = programInfo;
            itemCount = group.items.size();
            adapter = new MultilineAdapter(group.items, index, callback);
            listView.setAdapter(adapter);
        }
    }

    public void setTitle(boolean show, String title) {
        if (show) {
            // An empty title keeps any earlier text but still makes the view visible.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title.trim());
            }

            titleView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the title's space in the layout.
            titleView.setVisibility(View.INVISIBLE);
        }
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Null adapter items are ignored; any non-null item must be a RouterInfo.
            Object object = adapter.getItem(position);
            if (null != object) {
                RouterInfo subjectItem = (RouterInfo) object;

                // 依据专题数据、分组条目、点击条目与位置索引跳转
                SubjectHelper.routeToSubjectItem(context, subjectData, rankGroup.items, subjectItem, position, groupIndex);
            }
        }

    };

    @Override
    public int getListFocusIndex() {
        // Selected position of the list, which the manager saves as the row's focused item.
        return listView.getSelectedItemPosition();
    }

    @Override
    public FocusListView getListView() {
        return listView;
    }

    @Override
    public View getListSelectedView() {
        return listView.getSelectedView();
    }

    @Override
    public void setListFocusedIndex(int position, int itemOffset) {
        Log.i("MultilineViewManager", "setListFocusedIndex: focusedIndex: " + position + " / " + itemOffset);
        // itemOffset is the saved x position of the item that was selected when the page was
        // saved.
        listView.setSelectionFromLeft(position, itemOffset);
        // Focus is moved 10 ms later, so the selected view is read some time after the selection
        // call rather than at once; if no view is selected by then, focus stays where it was. A
        // FocusManagerLayout ancestor must exist, since the result of getFocusManagerLayout is
        // used without a null check.
        listView.postDelayed(new Runnable(){
            @Override
            public void run() {
                if (listView.getSelectedView() != null) {
                    getFocusManagerLayout().setFocusedView(listView.getSelectedView(), 0);
                }
            }
        }, 10);
    }

    /**
     * Walks up from the list's parent until a FocusManagerLayout is found, and returns null when
     * the chain ends without one.
     */
    public FocusManagerLayout getFocusManagerLayout() {
        FocusManagerLayout layout = null;
        ViewParent parent = listView.getParent();
        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                parent = null;
                break;
            }
            parent = parent.getParent();
        }

        if (parent instanceof FocusManagerLayout) {
            layout = (FocusManagerLayout) parent;
        }

        return layout;
    }

}
