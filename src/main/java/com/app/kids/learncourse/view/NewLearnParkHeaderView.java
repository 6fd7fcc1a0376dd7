/*
 * Header for the learn park category page: a grid of VIP recommendation images stacked above a
 * horizontal tag list. setVipRecData creates one focusable image per RouterInfo in a two-column
 * grid inside vipRecContainer, tags each one with its index and routes clicks to an
 * OnVipClickListener. setData fills the tag list through a NewLearnParkTagAdapter.
 * updateLayoutHeight runs after each data change and on attach; it sizes the grid, moves the tag
 * list below it and sets this view's height to the total. canMoveFocusLeft and canMoveFocusRight
 * tell the host, from the focused position, whether focus may move that way.
 */
package com.app.kids.learncourse.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.app.kids.PlaceholderProvider;
import com.app.kids.R;
import com.app.kids.learncourse.model.LearnParkModels.SubjectItem;
import com.app.kids.learncourse.view.adapter.ContentTagAdapter;
import com.app.kids.learncourse.view.adapter.NewLearnParkTagAdapter;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.service.Logger;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习中心分类内容详情页头布局
 */

public class NewLearnParkHeaderView extends RelativeLayout implements View.OnClickListener {

    /**
     * Grid host in which every child is placed only by the FrameLayout margins set in
     * setVipRecData.
     */
    private FocusFrameLayout vipRecContainer;
    /**
     * Holds the tag list; updateLayoutHeight sets its top margin so that it sits under the grid.
     */
    private FocusFrameLayout tagContainer;
    private FocusRecyclerView recyclerView;
    /**
     * Declared as ContentTagAdapter but created as a NewLearnParkTagAdapter in initView.
     */
    private ContentTagAdapter adapter;

    /**
     * Number of grid columns; the layout margins, the focus checks and the height math all depend
     * on it.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Last list passed to setVipRecData; it is compared by reference to skip rebuilding, and read
     * by onClick and the focus checks.
     */
    private List<RouterInfo> vipRecData;

    /**
     * Built once in initView and shared by every VIP image view.
     */
    private FocusParams focusParams;

    /**
     * Computed once when the class loads, and used for both preview lengths of the tag list.
     */
    public static final int PREVIEW_LENGTH = ScaleUtil.scale(600);

    private OnVipClickListener vipClickListener;
    private static final String TAG = "NewLearnParkHeaderView";

    public NewLearnParkHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public NewLearnParkHeaderView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NewLearnParkHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        ResManager.getInstance().inflate(R.layout.view_learn_centre_headview, this, true);

        // The header itself takes no focus; the VIP images and the tag items do.
        setFocusable(false);

        vipRecContainer = (FocusFrameLayout) findViewById(R.id.head_vip_rec_view);
        recyclerView = (FocusRecyclerView) findViewById(R.id.head_recyclerview);
        tagContainer = (FocusFrameLayout) findViewById(R.id.tag_recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));
        recyclerView.setFocusable(false);

        recyclerView.setPreviewLeftLength(PREVIEW_LENGTH);
        recyclerView.setPreviewRightLength(PREVIEW_LENGTH);
        recyclerView.setTag(R.id.find_focus_view, 1);
        recyclerView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                          FocusRecyclerView parent, FocusRecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each tag gets a right gap of 15 design units, scaled for the screen.
                outRect.right = ScaleUtil.scale(15);
            }
        });

        // Created in initView, so updateLayoutHeight can read its item count even before setData
        // runs.
        adapter = new NewLearnParkTagAdapter();

        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        // Focus settings for the VIP images, prepared once here and applied to each new image
        // view.
        focusParams = new FocusParams(1.05f, 1.05f, 0f, 1f);
        focusParams.setFocusDrawable(focusDrawable);

        // Lets focused VIP images draw beyond this header's bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setData(ArrayList<SubjectItem> subjectItems, int selectedTagIndex) {
        if (subjectItems != null) {
            // The selection is set before the adapter is attached, so the first bind already draws
            // the selected tag.
            adapter.setSelectedPosition(selectedTagIndex);
            recyclerView.setAdapter(adapter);

            if (subjectItems != null && subjectItems.size() > 0) {
                // An empty list leaves the adapter's previous items in place.
                adapter.setItems(subjectItems);
            }
            adapter.notifyDataSetChanged();

            // Brings the selected tag into view, 600 scaled units from the list's start edge.
            recyclerView.scrollToPositionWithOffset(selectedTagIndex, ScaleUtil.scale(600));
        }

        // Runs even when subjectItems is null, so the sizes still follow the current grid and
        // adapter.
        updateLayoutHeight();

    }

    public void setVipRecData(List<RouterInfo> vipRecData) {
        // The comparison is by reference: passing the same list instance again, even after its
        // contents changed, rebuilds nothing.
        if (this.vipRecData != vipRecData) {
            this.vipRecData = vipRecData;
            // Old images are dropped before the new list is laid out.
            vipRecContainer.removeAllViews();
            // A null or empty list leaves an empty grid, and updateLayoutHeight then gives the tag
            // list a top margin of 0.
            if (vipRecData == null || vipRecData.size() == 0) {
                updateLayoutHeight();
                return;
            }

            // With startIndex 0, realIndex equals i and the tags and margins follow the list
            // order.
            int startIndex = 0;

            Drawable placeholderDrawable = PlaceholderProvider.createCornerDrawable();
            // Each image is 668 by 150 design units, scaled for the screen.
            final int width = ScaleUtil.scale(668);

            final int height = ScaleUtil.scale(150);
            for (int i = startIndex; i < vipRecData.size(); i++) {
                int realIndex = i - startIndex;

                NetFocusImageView view;
                if (vipRecContainer.getChildAt(realIndex) != null) {
                    view = (NetFocusImageView) vipRecContainer.getChildAt(realIndex);
                } else {
                    view = new NetFocusImageView(getContext());
                    view.setFocusPadding(30, 18, 30, 54);
                    view.setFocusParams(focusParams);
                    view.setFocusable(true);

                    // two-column grid: even indices on the left, odd on the right
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    // Example: realIndex 3 gives column 1 and row 3 / 2 = 1, so leftMargin is
                    // scaled 36 plus width and topMargin is scaled 150 plus scaled 36.
                    int horizontal = realIndex % SPAN_COUNT == 0 ? 0 : 1;
                    params.leftMargin = horizontal * (ScaleUtil.scale(36) + width);
                    params.topMargin = (ScaleUtil.scale(150) + ScaleUtil.scale(36)) * (realIndex / SPAN_COUNT);
                    vipRecContainer.addView(view, params);
                }
                Logger.getInstance().log(TAG, "setVipRecData startIndex=" + realIndex + ", size=" + (vipRecData.size() - startIndex));
                view.setOnClickListener(this);
                // onClick reads this index tag back to find the RouterInfo.
                view.setTag(realIndex);
                // Uses the shared corner radius from DefaultValues and passes no load listener.
                view.displayImageWithPlaceholdersAndListener(vipRecData.get(i).imgUrl, DefaultValues.CORNER_RADIUS,
                        placeholderDrawable, placeholderDrawable, placeholderDrawable, null);
            }

            // Recomputes the sizes now that the grid holds its images.
            updateLayoutHeight();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getLayoutParams is null until the view is added to a parent, in which case
        // updateLayoutHeight skips this view's own height, so it runs again here.
        updateLayoutHeight();
    }

    public View getVipChildAt(int index) {
        // Returns null when the grid is empty or has no parent; otherwise getChildAt, which itself
        // returns null for an index out of range.
        if (vipRecContainer != null && vipRecContainer.getParent() != null
                && vipRecContainer.getChildCount() > 0) {
            return vipRecContainer.getChildAt(index);
        }
        return null;
    }


    public boolean canMoveFocusLeft() {
        // In the grid, false when the focused image is the last one or sits in the right column
        // (odd index); with 5 images, indices 1, 3 and 4 return false.
        if (vipRecData != null && vipRecContainer.getChildCount() > 0 && vipRecContainer.hasFocus()) {
            View view = vipRecContainer.getFocusedChild();
            if (view != null) {
                int pos = vipRecContainer.indexOfChild(view);
                if (pos >= 0 && (pos == vipRecData.size() - 1 || pos % SPAN_COUNT == 1)) {
                    return false;
                }
            }
        } else {
            // Reached only when the grid branch above does not apply; false when the tag list's
            // focused child is the attached child at index itemCount - 1.
            if (recyclerView.hasFocus()) {
                View view = getRecyclerView().getFocusedChild();
                if (view == recyclerView.getChildAt(adapter.getItemCount() - 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean canMoveFocusRight() {
        // False only when a left-column image (even index) has focus and vipRecData is non-empty;
        // index 2 returns false and index 3 returns true. Focus anywhere else, the tag list
        // included, gives true.
        if (vipRecContainer.hasFocus()) {
            View view = vipRecContainer.getFocusedChild();
            if (view != null) {
                int pos = vipRecContainer.indexOfChild(view);
                if (pos >= 0 && vipRecData != null && vipRecData.size() > 0) {
                    if (pos % SPAN_COUNT == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void setOnVipClickListener(OnVipClickListener listener) {
        vipClickListener = listener;
    }

    private void updateLayoutHeight() {

        // Example: 3 images give realIndex 2 and two rows, so the grid is 150 * 2 + 36 * 1 = 336
        // scaled units tall; with tags the list's top margin is 336 and the header 336 + 120 =
        // 456.
        int paddingHeight = 0;
        // With no images the grid keeps its previous height and paddingHeight stays 0.
        if (vipRecContainer.getChildCount() > 0) {
            int realIndex = vipRecContainer.getChildCount() - 1;
            paddingHeight = ScaleUtil.scale(150) * (realIndex / SPAN_COUNT + 1) + ScaleUtil.scale(36) * (realIndex / SPAN_COUNT);
            vipRecContainer.getLayoutParams().height = paddingHeight;
            vipRecContainer.setLayoutParams(vipRecContainer.getLayoutParams());
        }

        // The scaled 120 added below is room for the tag list; with no tags nothing is added and
        // the header is only as tall as the grid.
        if (adapter.getItemCount() > 0 && tagContainer.getLayoutParams() != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tagContainer.getLayoutParams();
            params.topMargin = paddingHeight;
            // Setting the params again makes the view request a new layout with the changed
            // margin.
            tagContainer.setLayoutParams(tagContainer.getLayoutParams());
            paddingHeight += ScaleUtil.scale(120);
        }


        // Null before the view has a parent; onAttachedToWindow calls this method again once it
        // has one.
        if (getLayoutParams() != null) {
            getLayoutParams().height = paddingHeight;
            setLayoutParams(getLayoutParams());
        }
    }

    @Override
    public void onClick(View v) {
        if (vipClickListener != null && vipRecData != null) {
            // The index tag set in setVipRecData selects the RouterInfo passed to the listener,
            // along with that index.
            Object obj = v.getTag();
            if (obj != null && obj instanceof Integer) {
                int index = (Integer) obj;
                if (index >= 0 && vipRecData.size() > index) {
                }
                vipClickListener.onVipClick(vipRecData.get(index), index);
            }
        }
    }

    public void clearData() {
        // After the reference is cleared, the next setVipRecData call rebuilds the grid for any
        // non-null list, even the same instance.
        vipRecData = null;
        if (adapter != null) {
            // The cast gives the null argument a type, so the call resolves to a setItems that
            // takes an ArrayList.
            adapter.setItems((ArrayList) null);
            adapter.notifyDataSetChanged();
        }
        vipRecContainer.removeAllViews();
        updateLayoutHeight();
    }

    public FocusRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ContentTagAdapter getAdapter() {
        return adapter;
    }

    /**
     * Called from onClick with the clicked RouterInfo and its grid index.
     */
    public interface OnVipClickListener {
        public void onVipClick(RouterInfo routerInfo, int position);
    }
}
