/*
 * Shows a tag's programs in a six-column FocusGridView under a header that holds the subscribe
 * button and count. setData builds the adapter, click, scroll and subscribe listeners once, on the
 * first non-null data. Later pages only reset the adapter count through updateAdapterData. When
 * scrolling stops, a listener maps the first visible position to a 1-based page of PAGE_SIZE
 * items, checks the KEY_TAGPROG_LIST memory cache and asks the page manager for missing pages.
 * Subscription state is read from KidsDbManager after setHeaderData and toggled locally on click.
 * bindView must run before the data methods, and saved selection data makes the first setData
 * after a restore scroll back.
 */
package com.app.basic.tag.home.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.BasicTrackReporter;
import com.app.basic.R;
import com.app.basic.tag.home.adapter.TagProgramAdapter;
import com.app.basic.tag.home.view.TagSubscribeButton;
import com.app.basic.tag.home.view.TagSubscribeHeaderView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusGridView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.listener.FocusScrollListener;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagSubscribeViewManager extends BasePage {

    /**
     * Checked by the page manager's listener; events with any other id are dropped there.
     */
    public static final int VIEW_MANAGER_ID = 1;

    /**
     * Action code sent with a 1-based page number as obj.
     */
    public static final int EVENT_REQUEST_PAGE = 2;
    /**
     * 每行自适应6个
     */
    public static final int COLUMN_COUNT = 6;

    /**
     * Keys for values only this class keeps; the tag title, sid and template use
     * TagSubscribePageManager's keys.
     */
    private static final String BUNDLE_ITEM_INDEX_KEY = "tag_bundle_item_index_key";
    private static final String BUNDLE_HEAD_CONTENT_KEY = "tag_bundle_head_content_key";
    private static final String BUNDLE_ITEM_TOP_KEY = "tag_bundle_item_top_key";
    private static final String BUNDLE_PAGE_INDEX_KEY = "tag_bundle_page_index_key";
    private static final String LOG_TAG = "TagSubscribeViewManager";
    private Context context;
    private FocusManagerLayout focusLayout;
    public FocusRelativeLayout loadingBar;
    private FocusGridView gridView;
    private TagProgramAdapter adapter;
    /**
     * Last values reported by onScroll, read when scrolling stops.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * 总共集数
     */
    private int totalCount;
    /**
     * 总订阅次数
     */
    private int subscribeTotal;
    /**
     * 是否已订阅
     */
    private boolean subscribed;
    private boolean initialized = false;
    private String tagSid = "";
    private String tagTitle = "";
    private String templateCode;
    /**
     * Raw grid position from item selection, header rows included; dispatchKeyEvent compares it
     * with totalCount.
     */
    private int selectedPosition;

    private TagSubscribeHeaderView headerView;
    private TagSubscribeButton subscribeButton;
    private FocusTextView subscribeText;

    @Override
    public <T> void setData(T data) {
        // Null data is ignored. Since adapter is built only while null, any later call only hides
        // the loading bar.
        if (data != null) {
            loadingBar.setVisibility(View.INVISIBLE);


            if (adapter == null) {
                // Takes totalCount as it stands now, so setHeaderData must run first for the grid
                // to get its real item count.
                adapter = new TagProgramAdapter(totalCount, TagSubscribePageManager.PAGE_SIZE, tagTitle, templateCode);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        // Any exception, such as an index outside the adapter or a non-RouterInfo
                        // item, is swallowed and the click does nothing.
                        try {
                            // Grid indexes count header views first. With one header, grid index 1
                            // becomes adapter item 0 and is reported as position 1.
                            int position = index - gridView.getHeaderViewsCount();
                            BasicTrackReporter.setPlayerInfo(position + 1, (AppConstants.RouterInfo) adapter.getItem(position));
                            openItemDetail((AppConstants.RouterInfo) adapter.getItem(position));
                        } catch (Exception e) {

                        }
                    }
                });


                gridView.setOnScrollListener(new FocusScrollListener(true, true, new TagSubscribeViewManager.PageScrollListener()));
                headerView.setSubscribeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button text, icons and count change at once, without waiting for the
                        // database write. For example, an unsubscribed tag with a total of 10
                        // becomes subscribed with 11.
                        if (subscribed) {
                            unsubscribeTag(tagTitle, tagSid);
                            subscribeText.setText(ResManager.getInstance().getString(R.string.tag_subscribe_subscribe_btn_confirm_content));
                            subscribeButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.ic_favorite_normal), ResManager.getInstance().getDrawable(R.drawable.ic_favorite_focused));
                            subscribed = false;
                            subscribeTotal = subscribeTotal - 1;
                            headerView.setSubscribeTotal(subscribeTotal);
                        } else {
                            subscribeTag(tagTitle, tagSid);
                            subscribeText.setText(ResManager.getInstance().getString(R.string.tag_subscribe_subscribe_btn_cancel_content));
                            subscribeButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.ic_favorited_normal), ResManager.getInstance().getDrawable(R.drawable.ic_favorited_focused));
                            subscribed = true;
                            subscribeTotal = subscribeTotal + 1;
                            headerView.setSubscribeTotal(subscribeTotal);
                        }
                    }
                });

                //数据需要定位到到指定位置
                if (pendingScrollRestore) {

                    // Restore path: the 1 ms delay lets the new adapter attach before scrolling.
                    // The flag is cleared so the restore happens only once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelectionFromTop(savedItemIndex, savedItemTop);
                        }
                    }, 1);
                    pendingScrollRestore=false;
                } else if (adapter.getCount() > 0) { //默认选中第二个

                    // Default path: the delay lets children lay out. If child 1 is not yet
                    // present, nothing is focused.
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View itemView = gridView.getChildAt(1);
                            if (itemView != null) {
                                focusLayout.setFocusedView(itemView.findViewById(R.id.focus_long_video_view), -1);
                            }
                        }
                    }, 1);
                }
            }

        }
    }

    /**
     * Filled by onRevertBundle and used once by the delayed scroll in setData.
     */
    private int savedItemIndex, savedItemTop;
    private boolean pendingScrollRestore = false;
    /**
     * Only restored from and saved to the Bundle; no request in this class reads it.
     */
    private int pageIndex;

    /**
     * Must come before setData, because the adapter and subscribe handlers read these fields when
     * they are built.
     */
    public void setTagInfo(String tagTitle, String tagSid, String templateCode) {
        this.tagTitle = tagTitle;
        this.tagSid = tagSid;
        this.templateCode = templateCode;
    }

    private void openItemDetail(AppConstants.RouterInfo item) {
        if (null != item) {
            // Routes with link type 1 using the item's content type and sid; a null item is
            // ignored.
            AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder().
                    setLinkType(1).
                    setContentType(item.contentType).
                    setSid(item.sid).build());
        }
    }

    /**
     * Overwrites the local count, so later subscribe toggles adjust from this value.
     */
    public void setHeaderSubscribeTotalContent(int total) {
        this.subscribeTotal = total;
        headerView.setSubscribeTotal(total);
    }

    /**
     * With null info, totalCount keeps its old value. The database lookup answers through
     * subscribeListener, which sets the button state.
     */
    public void setHeaderData(AppConstants.ExtraInfo extraInfo) {
        if (extraInfo != null) {
            totalCount = extraInfo.totalCount;
        }

        headerView.setData(extraInfo);
        KidsDbManager.getInstance().getMyReserveTag(tagTitle, subscribeListener);
    }

    @Override
    public void bindView(View baseView) {
        // The base view must be a FocusManagerLayout, since all later lookups go through it.
        context = baseView.getContext();
        focusLayout = (FocusManagerLayout) baseView;
        loadingBar = (FocusRelativeLayout) focusLayout.findViewById(R.id.tag_subscribe_loading_bar);

        gridView = (FocusGridView) focusLayout.findViewById(R.id.tag_subscribe_grid_view);
        setupGrid();
    }

    private void setupGrid() {
        // The spacing is 36 design units scaled to the screen. With six 246-unit columns and five
        // gaps the row is 6×246 + 5×36 = 1656 units, and stretch mode 0 keeps those widths fixed.
        int spacing = ScaleUtil.scale(36);
        int horizontalSpacing = spacing;
        int verticalSpacing = spacing;

        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setColumnWidth(ScaleUtil.scale(246));
        gridView.setStretchMode(0);
        gridView.setHasChildOverlappingRendering(true);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setPreviewBottomLength(ScaleUtil.scale(60));
        gridView.setPreviewTopLength(ScaleUtil.scale(180));
        gridView.setClipToPadding(false);
        gridView.setHeaderViewVerticalSpacing(0);

        // The header is created and added here so the subscribe button can be found at once; its
        // click listener is attached later in setData.
        headerView = new TagSubscribeHeaderView(gridView.getContext());

        gridView.addHeaderView(headerView);

        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both views must exist in the header's layout, or the later casts and calls fail.
        subscribeButton = (TagSubscribeButton) headerView.findViewById(R.id.tag_subscribe_header_tag_subscribe_btn);
        subscribeText = (FocusTextView) subscribeButton.findViewById(R.id.tag_subscribe_btn_txt);
    }


    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        // Anything that is not a Bundle saves nothing.
        if (null != bundle && bundle instanceof Bundle) {
            Bundle temp = (Bundle) bundle;
            temp.putInt(BUNDLE_HEAD_CONTENT_KEY, subscribeTotal);
            // The top offset is written only when a view is selected. Otherwise the restore reads
            // 0 and the item is scrolled to the top edge.
            temp.putInt(BUNDLE_ITEM_INDEX_KEY, gridView.getSelectedItemPosition());
            temp.putString(TagSubscribePageManager.BUNDLE_TAG_NAME_KEY, tagTitle);
            temp.putString(TagSubscribePageManager.BUNDLE_TAG_SID_KEY, tagSid);
            temp.putInt(BUNDLE_PAGE_INDEX_KEY, pageIndex);
            View selectedView = gridView.getSelectedView();
            if (selectedView != null) {
                temp.putInt(BUNDLE_ITEM_TOP_KEY, selectedView.getTop());
            }
            temp.putString(TagSubscribePageManager.BUNDLE_QUARTER_FLAG_KEY, templateCode);
        }
    }


    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (null != bundle && bundle instanceof Bundle) {
            // Makes the next adapter creation in setData scroll to the saved item instead of
            // focusing the default child. Absent keys read as 0 or null.
            pendingScrollRestore = true;
            Bundle temp = (Bundle) bundle;
            subscribeTotal = temp.getInt(BUNDLE_HEAD_CONTENT_KEY);
            savedItemIndex = temp.getInt(BUNDLE_ITEM_INDEX_KEY);
            savedItemTop = temp.getInt(BUNDLE_ITEM_TOP_KEY);
            tagTitle = temp.getString(TagSubscribePageManager.BUNDLE_TAG_NAME_KEY);
            tagSid = temp.getString(TagSubscribePageManager.BUNDLE_TAG_SID_KEY);
            pageIndex = temp.getInt(BUNDLE_PAGE_INDEX_KEY);
            templateCode = temp.getString(TagSubscribePageManager.BUNDLE_QUARTER_FLAG_KEY);
        }
    }

    //item refresh
    public void updateAdapterData() {
        // Relies on setData having built the adapter; the grid's count becomes the current
        // totalCount.
        loadingBar.setVisibility(View.INVISIBLE);
        adapter.setCount(totalCount);
        adapter.notifyDataSetChanged();
    }


    private EventParams.Feedback subscribeListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int i, String s, boolean b, T t) {
            // Only a successful non-null result changes subscribed: true when the stored record's
            // key equals tagTitle. Otherwise the previous value stays, but the button is still
            // redrawn.
            if (b && t != null) {
                if (((RecordDb.MessageItem) t).key.equals(tagTitle)) {
                    subscribed = true;
                } else {
                    subscribed = false;
                }
            }
            // Tag mode sets the button from subscribed; any other template hands the header to its
            // quarter state instead.
            if ("tag".equalsIgnoreCase(templateCode)) {
                // 按照标签的方式赋值
                updateSubscribeButton();
            } else {
                headerView.setQuarterStatus();
            }
        }
    };

    /**
     * Shows the cancel text and filled icons when subscribed, otherwise the confirm text and
     * outline icons, as the click handler does.
     */
    private void updateSubscribeButton() {
        // 更新订阅按钮的状态
        if (subscribed) {

            subscribeText.setText(ResManager.getInstance().getString(R.string.tag_subscribe_subscribe_btn_cancel_content));
            subscribeButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.ic_favorited_normal), ResManager.getInstance().getDrawable(R.drawable.ic_favorited_focused));
        } else {
            subscribeText.setText(ResManager.getInstance().getString(R.string.tag_subscribe_subscribe_btn_confirm_content));
            subscribeButton.setBtnIcons(ResManager.getInstance().getDrawable(R.drawable.ic_favorite_normal), ResManager.getInstance().getDrawable(R.drawable.ic_favorite_focused));
        }
    }

    /**
     * Writes a record keyed only by the tag title, with false for not subscribed.
     */
    private void unsubscribeTag(String tag, String tagId) {
        Map data = new HashMap();
        data.put("tag", tag);
        data.put("tagId", tagId);
        RecordDb.MessageItem item = new RecordDb.MessageItem();
        item.key = tag;
        KidsDbManager.getInstance().saveMyReserveTag(item, false);
    }

    /**
     * Same record shape as unsubscribeTag, saved with true.
     */
    private void subscribeTag(String tag, String tagId) {
        Map data = new HashMap();
        data.put("tag", tag);
        data.put("tagId", tagId);
        RecordDb.MessageItem item = new RecordDb.MessageItem();
        item.key = tag;
        KidsDbManager.getInstance().saveMyReserveTag(item, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 选中最后一个节目且不在行尾时拦截右键
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN
                && selectedPosition == totalCount && selectedPosition % COLUMN_COUNT != 0) {
            // Example: with totalCount 50 and the header at position 0, position 50 is the last
            // program. Since 50 % 6 = 2, the right key is consumed; at positions divisible by 6 it
            // passes through.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Requests only run when scrolling stops, using the positions last stored by onScroll.
     */
    private class PageScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滚动停止时检查可见页及下一页是否已缓存，未缓存则请求
            if (scrollState == 0
                    && firstVisibleItem >= 0 && firstVisibleItem < totalCount) {
                // Example: firstVisibleItem 40 with 18 visible gives page 40/50+1 = 1 and split
                // (40+18)%50 = 8. Because 1 ≤ 8 ≤ 18−6, page 2 is prefetched too. With
                // firstVisibleItem 60 the page is 2 and the split is 28, so no prefetch.
                int currentVisiblePageIndex = firstVisibleItem / TagSubscribePageManager.PAGE_SIZE + 1;
                int currentBuffSplitIndex = (firstVisibleItem + visibleItemCount) % TagSubscribePageManager.PAGE_SIZE;

                List<AppConstants.RouterInfo> cachedPageList = null;
                if (!TextUtils.isEmpty(tagTitle)) {
                    cachedPageList = getCachedPageList(tagTitle, currentVisiblePageIndex);
                }
                // A missing or empty cached page is requested through the listener the page
                // manager registered.
                if (cachedPageList == null || cachedPageList.size() <= 0) {
                    listener.handleViewManager(VIEW_MANAGER_ID, EVENT_REQUEST_PAGE, currentVisiblePageIndex);
                }

                if (currentBuffSplitIndex >= 1
                        && currentBuffSplitIndex <= visibleItemCount - COLUMN_COUNT) {
                    int pageIndex = currentVisiblePageIndex + 1;
                    List<AppConstants.RouterInfo> bufferCachedPageList = null;
                    if (!TextUtils.isEmpty(tagTitle)) {
                        bufferCachedPageList = getCachedPageList(tagTitle, pageIndex);
                    }

                    if (bufferCachedPageList == null || bufferCachedPageList.size() <= 0) {
                        listener.handleViewManager(VIEW_MANAGER_ID, EVENT_REQUEST_PAGE, pageIndex);
                    }
                }


            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Only records positions; all request logic waits for onScrollStateChanged.
            TagSubscribeViewManager.this.firstVisibleItem = firstVisibleItem;
            TagSubscribeViewManager.this.visibleItemCount = visibleItemCount;
        }
    }

    /**
     * The cache maps tag title to page number to that page's items. Returns null when the title,
     * its page map or the page is absent.
     */
    private ArrayList<AppConstants.RouterInfo> getCachedPageList(String key, int pageIndex) {
        Map<String, Map<Integer, ArrayList<AppConstants.RouterInfo>>> dataList = (Map<String, Map<Integer, ArrayList<AppConstants.RouterInfo>>>) CoreInitializer
                .getStorageManager().getMemoryData("KEY_TAGPROG_LIST");
        if (dataList != null && dataList.containsKey(key)) {
            Map<Integer, ArrayList<AppConstants.RouterInfo>> pagedList = dataList.get(key);
            if (pagedList != null && pagedList.size() > 0) {
                return pagedList.get(pageIndex);
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Only the base teardown runs; the page manager clears the memory caches.
        super.onDestroy();
    }



}
