/*
 * Hosts a single ContentListView that fills the frame and shows recommendation rows through a
 * RowRecycleAdapter. bindAdapter must run before setData and before the first layout pass, because
 * both the item decoration and setData use rowAdapter. setData replaces the rows and restores a
 * scroll position. Key handling blocks D-pad and Enter while the list's initView returns true, and
 * turns an unconsumed Back release into a jump toward a nearby row. Poster clicks and focus
 * changes arrive through adapterListener; they are posted to EventDispatcher as CmsItem events and
 * forwarded to the DataCallback.
 */
package com.app.launcher.viewpresenter.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.launcher.event.EventDispatcher;
import com.app.launcher.cms.item.CmsItem;
import com.app.launcher.model.RecommendContentInfo;
import com.app.launcher.viewpresenter.base.DataCallback;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.PlayerView;
import com.lib.baseView.rowview.baseview.ContentListView;
import com.lib.baseView.rowview.contentupdate.UpdateListener;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.ThemeData;
import com.lib.entry.R;
import com.lib.service.Logger;
import com.lib.view.widget.navi.INaviItemView;
import com.quadarix.rowreuse.adapter.RowRecycleAdapter;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.listener.ContentCallback;
import com.quadarix.rowreuse.listener.ContentListener;
import com.quadarix.rowreuse.recycler.ItemViewPool;

import java.util.ArrayList;
import java.util.List;

public class HomeView extends FocusFrameLayout {

    private static final String TAG = "HomeView";

    private ContentListView contentList;
    /**
     * The first applyPreload call sets this, so the preload spaces are applied only once.
     */
    private boolean preloadReady;
    /**
     * Becomes true on the first poster focus and is never reset in this class. It selects the
     * position code of focus events.
     */
    private boolean focusedOnRow;

    /**
     * Created in bindAdapter and null until then.
     */
    private RowRecycleAdapter<RecommendContentInfo, CardViewItem> rowAdapter;
    private DataCallback posterClickListener;


    public HomeView(Context context) {
        super(context);
        initView();
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        setClipChildren(false);
        setFocusable(false);
        initContentList();
    }

    private void initContentList() {
        contentList = new ContentListView(getContext());
        contentList.setPadding(ScaleUtil.scale(132), 0, ScaleUtil.scale(132), 0);
        contentList.setClipChildren(false);
        contentList.setClipToPadding(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);


        contentList.setPreviewBottomLength(ScaleUtil.scale(300));
        contentList.setPreviewTopLength(ScaleUtil.scale(300));
        // Only the first call takes effect; see applyPreload.
        applyPreload(true);
        contentList.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
                int position = ((FocusRecyclerView.LayoutParams) view.getLayoutParams()).getViewPosition();
                // Header and footer views get no offset; the navigation header added in
                // bindAdapter is one such view.
                if (rowAdapter.isHeaderPosition(position) || rowAdapter.isFooterPosition(position)) {
                    return;
                }
                // The first content row comes right after the headers: with one header it is
                // position 1 and gets a top gap of 24.
                if (position == rowAdapter.getHeaderCount()) {//first border value
                    outRect.top = ScaleUtil.scale(24);//card origin
                } else {
                    // The last item gets a bottom gap of 100 in addition to the top gap chosen
                    // below.
                    if (position == rowAdapter.getItemCount() - 1) {
                        outRect.bottom = ScaleUtil.scale(100);
                    }
                    ModuleInfo curModuleInfo = (ModuleInfo) rowAdapter.getItem(position);
                    // Row type -1 marks a title row, which gets a larger top gap; the row
                    // after one gets a smaller gap.
                    if (curModuleInfo.getRowType() == -1) {
                        outRect.top = ScaleUtil.scale(77);
                    } else {
                        // Here position - 1 is always a content row, because the first content row
                        // was handled above.
                        ModuleInfo preModuleInfo = (ModuleInfo) rowAdapter.getItem(position - 1);
                        if (preModuleInfo.getRowType() == -1) {//pre is navi
                            outRect.top = ScaleUtil.scale(25);
                        } else {
                            // For example, a row of style 2 after an ordinary row gets 48, and any
                            // other ordinary pair gets 32.
                            if (curModuleInfo.rowStyle == 2) {//step spacing
                                outRect.top = ScaleUtil.scale(48);
                            } else {
                                outRect.top = ScaleUtil.scale(32);
                            }
                        }
                    }
                }
            }
        });


        addView(contentList, params);
        contentList.setTag(R.id.find_focus_view, 1);
    }

    public ContentListView getRightView() {
        return contentList;
    }

    public void bindAdapter(ItemViewPool viewPool, RowView navigationView) {
        // The adapter starts empty. Rows arrive through setData, and adapterListener receives the
        // item callbacks.
        rowAdapter = new RowRecycleAdapter<>(new ArrayList<RecommendContentInfo>(), adapterListener, viewPool);
        // The navigation row becomes the header, which shifts every content position by the header
        // count used in the decoration.
        rowAdapter.addHeaderView(navigationView);
        getRightView().setAdapter(rowAdapter);
    }

    public void setPosterClickListener(DataCallback posterClickListener) {
        this.posterClickListener = posterClickListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While initView returns true, arrow and Enter key events are consumed here and never
        // reach the children; focus shake is disabled for them.
        if (getRightView().initView()) {
            switch (KeyUtil.getKeyCode(event)) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_ENTER:

                    KeyUtils.findFocusManagerLayout(this).setShakeDisabled(true);
                    Logger.getInstance().debug(TAG, "contentView is refresh , ignore event");
                    return true;
            }
        }
        // Any other key, or any key once initView returns false, re-enables shake and goes through
        // normal dispatch.
        KeyUtils.findFocusManagerLayout(this).setShakeDisabled(false);
        applyPreload(false);

        boolean consumed = super.dispatchKeyEvent(event);
        if (!consumed) {
            // Only keys the children did not consume reach this tracking. A down of any key sets
            // backPressed, and a Back release after it triggers the row jump.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backPressed = true;
            }
            if (backPressed && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                Logger.getInstance().debug(TAG, "get key back up event at:" + System.currentTimeMillis());
                backPressed = false;

                // If no nearby row could take focus, returning false lets the Back event continue
                // to outer handlers.
                if (!getRightView().tryFocusNearRow()) {
                    return false;
                }
                Logger.getInstance().debug(TAG, "reset to first location ...");

                return true;

            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Any other unconsumed key release clears the flag.
                backPressed = false;
            }
        }
        return consumed;
    }

    private void applyPreload(boolean needPreLoad) {
        // Because of the preloadReady guard, the preload space of 540 scaled pixels above and
        // below is set only on the first call.
        if (!preloadReady) {
            preloadReady = true;
            contentList.setPreloadBottomSpace(ScaleUtil.scale(540));
            contentList.setPreloadTopSpace(ScaleUtil.scale(540));
        }
    }

    public void release() {
        // Every row is recycled first. Then the player view found under the focus manager layout,
        // if both exist, has its playback finished.
        contentList.recycleAll();

        FocusManagerLayout manager = KeyUtils.findFocusManagerLayout(this);
        if (manager != null) {
            PlayerView videoPlayerView = (PlayerView) manager.findViewById(R.id.player_view);
            if (videoPlayerView != null) {
                videoPlayerView.finishPlay();
            }
        }
    }

    public void resume() {
        contentList.resumeViews();
    }

    public void setData(ThemeData navSelected, List<RecommendContentInfo> data, boolean resetFirstLocation, int firstVisible, int st) {
        // The list is marked as refreshing, and its focus layout and last selected view are
        // cleared before the data swap, so no reference to a previous row remains afterwards.
        getRightView().setRefreshStatus(true);
        getRightView().resetFocusLayout();
        getRightView().setLastSelectedView(null);
        rowAdapter.setData(data);
        rowAdapter.notifyDataSetChanged();
        // resetFirstLocation, firstVisible and st are passed unchanged to applyPosition, after the
        // adapter already holds the new rows.
        getRightView().applyPosition(resetFirstLocation, firstVisible, st);
    }


    private ContentListener adapterListener = new ContentCallback() {

        @Override
        public void onItemAction(ItemData itemData, int position, Object data) {
            if (posterClickListener != null) {
                posterClickListener.onBindItem(itemData, position, data);
            }
        }

        @Override
        public void onClick(View v) {
            if (v instanceof PosterView) {
                // Clicks use event code 2; onFocusChange uses 0 for gained focus and 1 for lost
                // focus.
                EventDispatcher.post(new CmsItem(2, ((PosterView) v).getData(),
                        ((PosterView) v).getCurrentCardInfo(), v));
                if (posterClickListener != null) {
                    posterClickListener.onDataLoaded(((PosterView) v).getCurrentCardInfo());
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When focus lies on a navigation item, IDLE handling is re-enabled and the list is
            // scrolled so the focused view is shown.
            View focusView = FocusNavigator.getInstance().getFocusedView();
            if ((focusView instanceof INaviItemView)) {
                contentList.setIgnoreIDLE(false);
                contentList.scrollFocusedIntoView(0);
            }

            PosterView posterView = null;
            if (v instanceof PosterView) {
                posterView = (PosterView) v;
            } else if (v.getParent() instanceof PosterView) {
                posterView = (PosterView) v.getParent();
            }
            if (posterView != null) {

                final CmsItem cmsItem = new CmsItem(
                        hasFocus ? 0 : 1,
                        posterView.getData(), posterView.getCurrentCardInfo(), v);
                // The first poster focus event carries position 2, because the flag is only set
                // afterwards; all later events carry 0.
                if (focusedOnRow) {
                    cmsItem.setPosition(0);
                } else {
                    cmsItem.setPosition(2);
                }
                EventDispatcher.post(cmsItem);

                if (hasFocus) {
                    if (!focusedOnRow) {
                        // The list is redrawn only on the first poster focus, while every focus
                        // gain records the poster as the last selected view.
                        getRightView().postInvalidate();
                        focusedOnRow = true;
                    }
                    getRightView().setLastSelectedView(posterView);
                }

            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning false leaves key handling to the normal view path.
            return false;
        }
    };

    private boolean backPressed;

    public void setScrollStateListener(UpdateListener updateListener) {
        getRightView().setScrollStateListener(updateListener);
    }
}
