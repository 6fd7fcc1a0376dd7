/*
 * A vertical container that turns the groups of a ProgramInfo into stacked rows, vertical-style or
 * horizontal-style depending on each group's style type, each row holding its own item list. It
 * records the last up or down D-pad press and, when a row's adapter reports item focus, forwards
 * that direction with the index and a fixed 200 ms time to the scroll listener set by its owner.
 * Scroll behaviour is configured once in the constructors.
 */
package com.app.sub.rank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.app.sub.base.ContentScrollListener;
import com.app.sub.content.LayoutDimens;
import com.app.sub.rank.adapter.MultilineAdapter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusScrollLinearLayout;
import com.lib.app.model.AppConstants.Group;
import com.lib.app.model.AppConstants.ProgramInfo;

/**
 * 主题多行内容首页容器
 */
public class MultilineContentView extends FocusScrollLinearLayout implements MultilineAdapter.ItemFocusListener {
    /**
     * Last vertical D-pad direction; it starts at DIRECTION_NONE and is never reset, so it keeps
     * the previous press.
     */
    private int scrollDirection = 0;
    /**
     * Index of the group being added, read by the add methods to pick the row's top margin.
     */
    private int itemIndex = 0;
    private ContentScrollListener scrollListener;
    public final static int DIRECTION_NONE = 0;     // 没有操作
    public final static int TYPE_HORIZONTAL = 1;    // 横向
    public final static int DIRECTION_DOWN = 1;     // 向下
    public final static int DIRECTION_UP = 2;       // 向上
    public final static int MAX_ITEMS = 8;          // 最多显示的行数
    private static final String TAG2 = "MultilineContentView";

    public MultilineContentView(Context context) {
        super(context);
        setupView();
    }

    public MultilineContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public MultilineContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        this.setFocusable(false);
        this.setClipChildren(false);
        setScrollIngoreEdge(true);
        setOrientation(LinearLayout.VERTICAL);
        setPreviewBottomLength(LayoutDimens.BADGE_SIZE);
        setScrollMode(2);
        setScrollDuration(400);
    }

    /**
     * Rows are appended to existing children and nothing is removed here. Groups past the eighth
     * are not added, and groups with other style types are skipped but still advance itemIndex.
     */
    public void setData(ProgramInfo data) {
        if (null != data) {
            if (null != data.groups && data.groups.size() > 0) {
                int size = data.groups.size();
                for (int i = 0; i < size; ++i) {
                    itemIndex = i;
                    // 遍历分组
                    Group group = data.groups.get(i);

                    // 目前最多显示8行数据
                    if (i == MAX_ITEMS) {
                        break;
                    }

                    // type 为 0 时添加垂直样式的行，为 1 时添加水平样式的行
                    if (group.styleType == 0) {
                        addVerticalView(data, group, group.styleType, group.name);
                    } else if (group.styleType == TYPE_HORIZONTAL) {
                        addHorizontalView(data, group, group.styleType, group.name);
                    }
                }
            }
        }
    }


    public void setContentScrollListener(final ContentScrollListener listener) {
        scrollListener = listener;

    }

    private void addVerticalView(ProgramInfo data, Group group, int type, String title) {
        if (null != group) {
            MultilineVerticalView vertivalView = new MultilineVerticalView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(550));
            // The style type is passed in the index slot, and the row stores it as its group index
            // for routing clicks.
            vertivalView.setVerticalPosterListData(data, group, type, this);

            // The first row sits near the top when more rows follow, and a lone row gets the
            // larger margin scale(180); later rows are spaced by scale(48).
            if (itemIndex == 0) {
                if (data.groups.size() > 1) {
                    layoutParams.topMargin = ScaleUtil.scale(10);
                } else {
                    layoutParams.topMargin = ScaleUtil.scale(45 * 4);
                }
            } else {
                layoutParams.topMargin = ScaleUtil.scale(48);
            }

            // Titles show only when the subject has more than one group, counted over all groups,
            // including any not added.
            if (data.groups.size() > 1) {
                vertivalView.setTitle(true, title);
            } else {
                vertivalView.setTitle(false, "");
            }
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            // 手工设置高度，以次修正高度
            layoutParams.height = ScaleUtil.scale(472);
            vertivalView.setClipChildren(false);
            addView(vertivalView, layoutParams);
        }
    }

    private void addHorizontalView(ProgramInfo data, Group group, int type, String title) {
        if (null != group) {
            MultilineHorizontalView horizontalView = new MultilineHorizontalView(getContext());
            // This initial height is replaced by scale(345) below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(590));

            if (itemIndex == 0) {
                if (data.groups.size() > 1) {
                    layoutParams.topMargin = ScaleUtil.scale(10);
                } else {
                    layoutParams.topMargin = ScaleUtil.scale(299);
                }
            } else {
                layoutParams.topMargin = ScaleUtil.scale(48);
            }
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            layoutParams.height = ScaleUtil.scale(345);

            if (data.groups.size() > 1) {
                horizontalView.setTitle(true, title);
            } else {
                horizontalView.setTitle(false, "");
            }

            addView(horizontalView, layoutParams);
            // Data is set after addView here, the reverse of the vertical row.
            horizontalView.setHorizontalPosterListData(data, group, type, this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events change the direction; key-up events and other keys pass through
        // unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            scrollDirection = DIRECTION_DOWN;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            scrollDirection = DIRECTION_UP;
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onItemFocused(int nextIndex) {
        // The direction goes in the listener's state slot and nextIndex in its direction slot. A
        // listener must have been set first, as it is called without a null check.
        scrollListener.onContentScroll(scrollDirection, nextIndex, 200);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
    }
}
