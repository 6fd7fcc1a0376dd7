/*
 * Shows a card of up to four match rows, read from VsCache by the card's link value, and routes
 * clicks on them. setData stores the card and, if the widget is on screen and the list is idle,
 * schedules a delayed load (message 0); onScrollState schedules the same load once scrolling
 * stops. The load either rebuilds the rows and schedules a bind (message 1) that attaches each
 * match to its view, or replaces every child with an error panel. initPosition must run first,
 * because it sets the width and height used by initViews and showErrorView.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.basic.BasicTrackReporter;
import com.app.basic.rec.model.VsMatch;
import com.app.basic.rec.vs.VsCache;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.rowview.drawable.RoundRectDrawable;
import com.lib.card.model.CardViewItem;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.util.DateUtil;
import com.lib.view.widget.toast.ToastWidget;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;

import java.util.ArrayList;
import java.util.List;

public class RecVSListWidget extends FocusRelativeLayout implements IRowItemView<CardViewItem> {

    static final String TAG = "RecVSListWidget";


    protected Rect bounds;
    private int width;
    private int height;
    /**
     * Rows 0 to 2 are this tall, and row i sits itemHeight * i from the top.
     */
    private int itemHeight = ScaleUtil.scale(96);
    /**
     * -1 means no pending request; the runnable posted by initViews uses the value once and resets
     * it.
     */
    private int focusIndex = -1;


    CardViewItem data;
    private ContentListener contentListener;
    private FocusRecyclerView recycleView;

    private String linkValue;
    /**
     * Message 1 reads itemViews with the same index as this list, so it needs at least as many
     * item views as matches.
     */
    private List<VsMatch> rowItems = new ArrayList<>();
    private List<VSListItemView> itemViews = new ArrayList<>();
    /**
     * True while the error panel is the only child; the next non-empty load clears it and rebuilds
     * the rows.
     */
    private boolean emptyShown = false;
    /**
     * 0 counts as idle, and loads are only scheduled in that state.
     */
    private int scrollState = 0;
    /**
     * Each message is removed before it is sent again, so a burst of setData or scroll calls
     * collapses into one load and one bind.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadData();
                    break;
                case 1:
                    for (int i = 0; i < rowItems.size(); i++) {
                        VsMatch item = rowItems.get(i);
                        VSListItemView view = itemViews.get(i);
                        // Example: preview bottom 20, a scaled bounds height of 300 and an
                        // itemHeight of 96 give 20 + 300 - 96 = 224, which stretches the first
                        // row's preview to the card's bottom edge; Integer.MAX_VALUE means no
                        // preview lengths are set.
                        if (i == 0 && data.getPreviewBottomLength() != Integer.MAX_VALUE) {
                            int bottom = data.getPreviewBottomLength() + ScaleUtil.scale(data.getBounds().height()) - itemHeight;
                            view.setPreviewTopAndBottomLength(data.getPreviewTopLength(), bottom);
                        } else if (i == 0 && data.getPreviewBottomLength() == Integer.MAX_VALUE) {
                        }
                        view.setData(item, i);
                        // Listeners are rebuilt on every bind so the click handler sees the
                        // current VsMatch for this index.
                        view.setOnClickListener(new ItemClickListener(i, item));
                        // Both listeners replace the ones initViews set, including row 3's when
                        // four matches are bound.
                        view.setOnFocusChangeListener(new ItemFocusListener(i));

                    }
                    break;
                default:
                    break;
            }
        }
    };

    public RecVSListWidget(Context context) {
        super(context);
        init();
    }

    public RecVSListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecVSListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setFocusIndex(int index) {
        focusIndex = index;
    }

    /**
     * The widget itself takes no focus, so focus lands on the rows. Clipping is off so focused
     * children can draw past the bounds, and the custom drawing order lets getChildDrawingOrder
     * raise the focused row.
     */
    private void init() {
        setFocusable(false);
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public View getFocusView() {
        return getFocusItem();
    }

    @Override
    public void setContentListener(ContentListener listener, int position) {
        this.contentListener = listener;

    }

    @Override
    public CardViewItem getData() {
        return data;
    }

    /**
     * Nothing is scheduled when the card is null; when it is not, the 500 ms delay means only the
     * last of several quick calls loads.
     */
    @Override
    public void setData(CardViewItem viewData) {
        this.data = viewData;
        if (data.card != null) {
            linkValue = data.card.linkValue;
            if (visiableOnScreen() && scrollState == 0) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * A null cache result keeps the previous rowItems, so a miss after a hit still shows the old
     * matches.
     */
    private void loadData() {
        if (data != null && data.card != null) {
            Object object = VsCache.getVsData(data.card.linkValue);
            if (object != null) {
                rowItems = (List<VsMatch>) object;
            }
            if (rowItems.size() > 0) {
                // Leaving the error state has to remove the panel first, because initViews only
                // builds rows when there are no children.
                if (emptyShown) {
                    removeAllViews();
                    emptyShown = false;
                    initViews();
                }
                // 设置数据
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 20);
            } else {
                //提示错误视图
                emptyShown = true;
                removeAllViews();
                // Clearing the views keeps itemViews in line with the four rows the next initViews
                // adds.
                itemViews.clear();
                showErrorView();
            }
        }
    }

    /**
     * Builds the four rows only when the widget has no children, so calls from both initPosition
     * and loadData never duplicate them. The top row has rounded top corners and the bottom row
     * has a gradient with rounded bottom corners. Row 3 is shorter (81 scaled) and acts as the
     * all-schedules entry: its click listener gets no match, since ItemClickListener uses the
     * card's link for position 3.
     */
    public void initViews() {
        if (getChildCount() <= 0) {
            for (int i = 0; i < 4; i++) {
                //只展示4个
                VSListItemView view = new VSListItemView(getContext());
                itemViews.add(view);
                if (i % 2 == 0) {//0,2
                    if (i == 0) {
                        int[] colors = {Color.parseColor("#545b64"), Color.parseColor("#545b64")};
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        // Radii go in pairs: top-left, top-right, bottom-right, bottom-left. Only
                        // the first four are non-zero, so only the top corners are rounded. The
                        // values are not scaled.
                        gd.setCornerRadii(new float[]{4, 4, 4, 4, 0, 0, 0, 0});
                        view.setBackgroundDrawable(gd);
                    } else {
                        view.setBackgroundColor(Color.parseColor("#545b64"));
                    }
                } else {//1,3
                    if (i == 3) {
                        int[] colors = {Color.parseColor("#4b535c"), Color.parseColor("#343c47")};
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        gd.setCornerRadii(new float[]{0, 0, 0, 0, 4, 4, 4, 4});
                        view.setBackgroundDrawable(gd);
                    } else {
                        view.setBackgroundColor(Color.parseColor("#4d535c"));
                    }
                }
                view.setPosition(i);
                if (i == 3) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScaleUtil.scale(81));
                    // Example: for i = 3 the top margin is itemHeight * 3, right under the three
                    // full-height rows.
                    layoutParams.setMargins(0, itemHeight * i, 0, 0);
                    view.setOnClickListener(new ItemClickListener(i, null));
                    view.setOnFocusChangeListener(new ItemFocusListener(i));
                    addView(view, layoutParams);
                } else if (i == 0) {
                    addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                    layoutParams.setMargins(0, itemHeight * i, 0, 0);
                    addView(view, layoutParams);
                }
            }

            // Posted so the new children are attached before focus moves. focusIndex is a child
            // index and is reset, so one request is served once.
            post(new Runnable() {
                @Override
                public void run() {
                    if (focusIndex != -1) {
                        View view = getChildAt(focusIndex);
                        focusIndex = -1;
                        peekFocusManagerLayout().setFocusedView(view, view.FOCUS_DOWN);
                    }
                }
            });

        }
    }

    /**
     * Sized by the width and height from initPosition, so both are 0 until that has run.
     */
    private void showErrorView() {
        RoundRectDrawable roundRectDrawable = new RoundRectDrawable(Color.parseColor("#16ffffff"), ScaleUtil.scale(8));
        FocusRelativeLayout rootLayout = new FocusRelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        addView(rootLayout, lp);
        FocusImageView backgroundImage = new FocusImageView(getContext());
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundImage.setImageDrawable(roundRectDrawable);
        rootLayout.addView(backgroundImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FocusTextView errorTextView = new FocusTextView(getContext());
        errorTextView.setGravity(Gravity.CENTER);
        errorTextView.setText("赛程获取失败，请稍后再试");
        errorTextView.setTextSize(0, ScaleUtil.scale(28));
        errorTextView.setTextColor(Color.parseColor("#66ffffff"));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(errorTextView, lp2);
    }

    /**
     * Returns the nearest FocusManagerLayout ancestor, or null when the chain of parents ends
     * without one.
     */
    public FocusManagerLayout peekFocusManagerLayout() {
        ViewParent viewParent = getParent();
        while (!(viewParent instanceof FocusManagerLayout)) {
            if (viewParent == null) {
                return null;
            }
            viewParent = viewParent.getParent();
        }
        return (FocusManagerLayout) viewParent;
    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public boolean canInside() {
        return true;
    }

    /**
     * Bounds are in design units and are scaled into pixel size and margins before the rows are
     * built.
     */
    @Override
    public void initPosition(Rect bounds) {
        this.bounds = bounds;
        width = ScaleUtil.scale(bounds.width());
        height = ScaleUtil.scale(bounds.height());
        int left = ScaleUtil.scale(bounds.left);
        int top = ScaleUtil.scale(bounds.top);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);

        initViews();
    }

    /**
     * Draws the focused child last so its focus effect overlaps its siblings. Example: 4 children,
     * focus at 1, gives index 0→0, 1→3, 2→2, 3→1, so the order is 0, 3, 2, 1. Children after the
     * focused one are drawn in reverse, and the focused one ends the list.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        View focusItem = getFocusItem();
        if (focusItem == null) {
            return super.getChildDrawingOrder(childCount, index);
        }

        int focusPostion = indexOfChild(focusItem);

        if (index < focusPostion) {
            return index;
        }

        if (index < childCount - 1) {
            return focusPostion + childCount - 1 - index;
        }

        return focusPostion;
    }

    /**
     * Climbs from the globally focused view to the ancestor that is a direct child of this widget.
     * Returns null when focus is outside the widget or no focus manager is found.
     */
    private View getFocusItem() {
        if (peekFocusManagerLayout() == null) {
            return null;
        }
        View view = peekFocusManagerLayout().getFocusedView();
        if (view == null) {
            return null;
        }
        while (view.getParent() != null) {
            if (view.getParent() == this) {
                return view;
            }
            if (!(view.getParent() instanceof View)) {
                return null;
            }
            view = (View) view.getParent();
        }
        return null;
    }

    @Override
    public void recycleImg() {
    }

    @Override
    public String getImgRecyleTag() {
        return null;
    }

    @Override
    public void setImgRecyleTag(String tag) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only pending loads are dropped here; a bind already queued as message 1 can still run.
        handler.removeMessages(0);
    }

    /**
     * State 0 is idle: a visible widget reloads 500 ms after scrolling stops.
     */
    @Override
    public void onScrollState(int state) {
        scrollState = state;
        if (state == 0 && visiableOnScreen()) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    protected boolean visiableOnScreen() {
        return getScreenPosition() > 0;
    }

    /**
     * For a top edge above the screen, the visible part is top + height (for example -50 + 200 =
     * 150). Otherwise it is the distance from the top to the scaled 1080 design height. The call
     * also fills recycleView.
     */
    private int getScreenPosition() {
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        int top = pos[1];
        recycleView = peekRecycleView(this);
        return top < 0 ? top + getHeight() : ScaleUtil.scale(1080) - top;
    }

    /**
     * Returns the cached field first, whatever the argument is. Otherwise it walks up the parents
     * until it finds a FocusRecyclerView, and returns null when the chain ends.
     */
    protected FocusRecyclerView peekRecycleView(View view) {
        FocusRecyclerView recycleView = null;
        if (this.recycleView != null) {
            recycleView = this.recycleView;
        } else if (view != null && view instanceof FocusRecyclerView) {
            recycleView = (FocusRecyclerView) view;
        } else {
            ViewParent viewParent = view.getParent();
            if (viewParent == null || !(viewParent instanceof View)) {
                recycleView = null;
            } else {
                recycleView = peekRecycleView((View) viewParent);
            }
        }
        return recycleView;
    }


    /**
     * Forwards each row's focus changes to the row's content listener, if one is set.
     */
    class ItemFocusListener implements OnFocusChangeListener {
        public int position;

        public ItemFocusListener(int position) {
            this.position = position;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (contentListener != null) {
                contentListener.onFocusChange(v, hasFocus);
            }
        }
    }

    /**
     * Each click reports an item id of channelId * 100 + position, for example channel 12 and
     * position 2 give 1202. Position 3 reports and routes link type 82 with the card's link value.
     * Other rows use their match's own link type and value.
     */
    class ItemClickListener implements OnClickListener {
        private int position;
        private VsMatch item;

        public ItemClickListener(int position, VsMatch item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            int itemId = data.card.channelId * 100 + position;
            if (position == 3) {
                BasicTrackReporter.reportLinkClick(data.card, 82, linkValue, itemId);
            } else {
                BasicTrackReporter.reportLinkClick(data.card, item.linkType, item.linkValue, itemId);
            }
            peekRecycleView(v).setLastSelectedView(v);
            // A match row routes unless its match has status 1 and a start time in the future; in
            // that case it shows a not-started toast instead.
            if (position == 3 || !(item != null && item.status == 1 && DateUtil.isFuture(item.startTime))) {
                if (position == 3) {
                    boolean sign = false;
                    // Checks every entry except the last; if each has status 3, a toast is shown
                    // and nothing is routed.
                    for (int i = 0; i < rowItems.size() - 1; i++) {
                        // 检测是否全部结束
                        if (rowItems.get(i).status != 3) {
                            sign = true;
                        }
                    }
                    if (!sign) {
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), "近期无赛事", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (position == 3) {
                    AppRouterUtil.routerTo(getContext(), new BasicRouterInfo.RouterInfoBuilder().setLinkType(82).setLinkValue(linkValue).setSourceLinkValue(linkValue).build());
                } else {
                    AppRouterUtil.routerTo(getContext(), new BasicRouterInfo.RouterInfoBuilder().setLinkType(item.linkType).setLinkValue(item.linkValue).setSourceLinkValue(linkValue).build());

                }
            } else {
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), "比赛未开始", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
