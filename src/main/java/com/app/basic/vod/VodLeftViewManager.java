/*
 * Drives the left site list of the on-demand page. setData looks up the channel record in memory
 * storage and hands the data to the base class, which builds the list from head views
 * (getHeadItemViews) and rows (SiteAdapter). It then scrolls to the remembered site and focuses or
 * selects it. Row focus queues message 0 on messageHandler; when that message fires, the entry is
 * resolved and onSiteSelected tells the listener which content to show. focusSiteCode, listOffset
 * and focus state pass through the bundle, and dispatchKeyEvent holds back DPAD_RIGHT until a
 * queued selection has been applied.
 */
package com.app.basic.vod;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.BasicTrackReporter;
import com.app.basic.R;
import com.app.basic.vod.channel.ChannelLeftTabItemView;
import com.app.basic.vod.channel.ChannelTabViewHolder;
import com.app.basic.vod.channel.VodChannelLeftViewManager;
import com.app.basic.vod.parser.VodSiteLoader;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.channel.view.ChannelLeftListHeadItemView;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VodLeftViewManager extends VodChannelLeftViewManager {
    /**
     * Record found under providerCode+siteCode. getHeadItemViews reorders its entries list in
     * place, so entry indices used elsewhere refer to that reordered list.
     */
    private AppConstants.ChannelRecord channelData ;

    /**
     * True from onRevertBundle until the first row focus or the next onSaveBundle. It selects the
     * restore path in setData and the shorter 50 ms delay in PositionFocusListener.
     */
    boolean restoredFromBundle = false;
    /**
     * Y position of the row whose selection message was handled last. On restore it is reused as
     * the scroll offset.
     */
    int listOffset = 0;
    /**
     * Entry last passed to onSiteSelected. It is null before the first selection and is read by
     * dispatchKeyEvent.
     */
    AppConstants.ChannelRecord.ChannelEntry currentItem = null;

    public static final int VIEW_TYPE_ONE = 1;
    public static final int VIEW_TYPE_TWO = 2;
    public static final int VIEW_TYPE_THREE = 3;
    public static final int VIEW_TYPE_FOUR = 4;

    /**
     * Set when a "collect" entry exists. That entry is moved to the front but is not a head item,
     * so it becomes list row 0.
     */
    private boolean hasCollect = false;

    /**
     * Count of "multi_search" and "search" entries, which appear as head views above the list.
     * Adapter position p maps to entries index p + headItemCount.
     */
    private int headItemCount = 0;
    /**
     * Site code to bring into view. It holds the restored code or, in setData, the second string
     * of the data array, until focus or a click replaces it.
     */
    private String focusSiteCode = "";
    private String focusSiteTitle = "";

    /**
     * Whether focus was on a list row when the bundle was saved. The restore path in setData reads
     * it once and clears it.
     */
    private boolean restoreFocus = false;

    /**
     * Entry index of the last handled selection. Repeated focus on the same row therefore does not
     * call onSiteSelected again.
     */
    private int lastPosition = -1;


    static final String FOCUS_SITE_CODE_KEY = "KEY_FOCUS_SITE_CODE";
    static final String LIST_VIEW_OFFSET_KEY = "KEY_LIST_VIEW_OFFSET";

    public static final String FOCUS_SITE_FOCUSED_KEY = "KEY_FOCUS_SITE_FOCUSED";

    @Override
    public  void setData(Object objs) {
        // Indices 0 and 2, joined, form the storage key; index 1 seeds the focus code when nothing
        // was restored.
        String[]  vs=((String[])objs);
        String providerCode = vs[0];
        String siteTitle= vs[1];
        String siteCode = vs[2];
        // The map is read without checks. A missing key leaves channelData null, and the
        // titleImgUrl read below then throws.
        Map<String, AppConstants.ChannelRecord> datas = (Map<String, AppConstants.ChannelRecord>) CoreInitializer.getStorageManager().
                getMemoryData("KEY_PROGSITE_LIST");
         channelData = datas.get(providerCode+siteCode);
        if (!restoredFromBundle){
            focusSiteCode = siteTitle;
        }
        if (!TextUtils.isEmpty(channelData.titleImgUrl)){
            leftWidget.setImageMode(true);
            leftWidget.setTitleImg(channelData.titleImgUrl);
        }
        // The search below depends on headItemCount and on the entry order that getHeadItemViews
        // sets. If those are not yet computed, list positions come out wrong.
        super.setData(objs);

        // When a code is set, the first entry whose siteCode matches it decides the path. When the
        // code is empty, focus goes to a plain row.
        if (!TextUtils.isEmpty(focusSiteCode)) {
            for (int i = 0; i < channelData.entries.size(); i++) {
                AppConstants.ChannelRecord.ChannelEntry focusSite = channelData.entries.get(i);
                if (focusSite.siteCode.equals(focusSiteCode)) {
                    focusSiteTitle = focusSite.title;

                    // Head items live outside the list, so only non-head entries need scrolling;
                    // their list position is i - headItemCount.
                    boolean isHeadItem = i < headItemCount;
                    if(!isHeadItem){
                        int viewBottom;
                        // A restored listOffset wins. Otherwise, take headItemCount 2 and i = 5:
                        // the test compares 4·scale(80) + 3·scale(18), about 374 before scaling,
                        // with previewLength. If it fits there is no scroll (offset 0); if not,
                        // the offset is previewLength.
                        if (listOffset != 0) {
                            viewBottom = listOffset;
                        } else if (i == 0) {
                            viewBottom = 0;
                        } else if (ScaleUtil.scale(80) * (i - headItemCount + 1) + ScaleUtil.scale(18) * (i - headItemCount) <= previewLength) {
                            viewBottom = 0;
                        } else {
                            viewBottom = previewLength;
                        }
                        // Restore path: the scroll happens in one posted frame and the row lookup
                        // in the next, after the scroll has been laid out.
                        if (restoredFromBundle) {
                            final int finalViewBottom = viewBottom;
                            final int finalI = i;
                            leftWidget.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An offset of zero means no scroll, because the row already
                                    // fits in the visible area.
                                    if (finalViewBottom > 0) {
                                        leftWidget.getListView().scrollToPositionWithOffset(finalI - headItemCount, finalViewBottom);
                                    }
                                    leftWidget.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Children are indexed from the first visible row, so
                                            // the target's child index is its list position minus
                                            // that row's adapter position. For example, target 7
                                            // with row 4 first visible gives child 3.
                                            View selected = leftWidget.getListView().getChildAt(0);
                                            if (selected != null) {
                                                int selectedIndex = ((FocusRecyclerView.LayoutParams) selected.getLayoutParams()).getViewPosition();
                                                ChannelLeftTabItemView itemView;
                                                int index;
                                                if (selectedIndex == finalI - headItemCount) {
                                                    index =selectedIndex;
                                                    itemView = (ChannelLeftTabItemView) selected;
                                                } else {
                                                    index = finalI - headItemCount;
                                                    itemView = (ChannelLeftTabItemView) leftWidget.getListView().getChildAt(finalI - headItemCount - selectedIndex);
                                                }
                                                if (itemView != null) {
                                                    // Focus is restored only if it was on a list row
                                                    // when the bundle was saved. Otherwise the row is
                                                    // just marked selected and focus stays where it is.
                                                    if (restoreFocus) {
                                                        restoreFocus = false;
                                                        leftWidget.getFocusManagerLayout().setFocusedView(itemView, View.FOCUS_DOWN);
                                                    } else {
                                                        itemView.setSelectedStatus(true);
                                                    }
                                                    // The selection is sent directly, replacing any
                                                    // queued one. After 20 ms the handler records
                                                    // listOffset and loads the site.
                                                    Message message = messageHandler.obtainMessage();
                                                    message.what = 0;
                                                    message.obj = new ViewPosition(itemView, index);
                                                    messageHandler.removeMessages(0);
                                                    messageHandler.sendMessageDelayed(message, 20);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Non-restore path: the same scroll, then a 200 ms wait before the
                            // target row is focused. No selection message is sent here.
                            final int finalViewBottom1 = viewBottom;
                            final int finalI1 = i;
                            leftWidget.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalViewBottom1 > 0) {
                                        leftWidget.getListView().scrollToPositionWithOffset(finalI1 - headItemCount, finalViewBottom1);
                                    }
                                    leftWidget.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            View selected = leftWidget.getListView().getChildAt(0);
                                            if (selected != null) {
                                                int selectedIndex = ((FocusRecyclerView.LayoutParams) selected.getLayoutParams()).getViewPosition();
                                                // The layout manager's getChildAt uses the same
                                                // visible-relative indexing as the restore path.
                                                View itemView = leftWidget.getListView().
                                                        getLayoutManager().getChildAt(finalI1 - headItemCount - selectedIndex);
                                                leftWidget.getFocusManagerLayout().setFocusedView(itemView, View.FOCUS_DOWN);
                                            }
                                        }
                                    }, 200);
                                }
                            });
                        }
                    }else {
                        // Head-item match: getHeadItemViews focuses a matching head view when it
                        // builds it. Here the first list row is only marked selected, and position
                        // 0 is sent, so entry headItemCount is loaded.
                        leftWidget.post(new Runnable() {
                            @Override
                            public void run() {
                                View selected = leftWidget.getListView().getChildAt(0);
                                if (selected !=null) {
                                    ChannelLeftTabItemView itemView = (ChannelLeftTabItemView) selected;
                                    itemView.setSelectedStatus(true);

                                    Message message = messageHandler.obtainMessage();
                                    message.what = 0;
                                    message.obj = new ViewPosition(itemView, 0);
                                    messageHandler.removeMessages(0);
                                    messageHandler.sendMessageDelayed(message, 2);}

                            }
                        });
                    }
                    return;
                }
            }
            // No entry matched: the first visible row gets focus and list position 0 is loaded
            // after 2 ms.
            leftWidget.post(new Runnable() {
                @Override
                public void run() {
                    View selected = leftWidget.getListView().getChildAt(0);
                    if (selected != null) {
                        ChannelLeftTabItemView itemView = (ChannelLeftTabItemView) selected;
                        leftWidget.getFocusManagerLayout().setFocusedView(itemView, View.FOCUS_DOWN);
                        Message message = messageHandler.obtainMessage();
                        message.what = 0;
                        message.obj = new ViewPosition(itemView, 0);
                        messageHandler.removeMessages(0);
                        messageHandler.sendMessageDelayed(message, 2);
                    }
                }
            });
        } else {
            // Empty code: focus goes to the first row, or to the second when a collect entry
            // exists, because collect sits at row 0. No message is sent here.
            leftWidget.post(new Runnable() {
                @Override
                public void run() {
                    View selected;
                    if(hasCollect ==true){
                      selected = leftWidget.getListView().getChildAt(1);
                    }else{
                      selected = leftWidget.getListView().getChildAt(0);
                    }
                    if (selected != null) {
                        leftWidget.getFocusManagerLayout().setFocusedView(selected, View.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    @Override
    public <T> void handleMessage(int messageType, T data) {
        super.handleMessage(messageType, data);
        switch (messageType) {
            // VIEW_TYPE_FOUR returns focus to the row that dispatchKeyEvent stored with
            // setLastSelectedView.
            case VIEW_TYPE_FOUR:
                leftWidget.getFocusManagerLayout().setFocusedView(leftWidget.getListView().getLastSelectedView(), View.FOCUS_DOWN);
                break;
        }
    }


    private void onSiteSelected(View v, int position) {
        currentItem = channelData.entries.get(position);
        focusSiteCode = currentItem.siteCode;
        focusSiteTitle = currentItem.title;
        // The type is TWO for collect and ONE otherwise, and THREE wins for itemType 37, 44 or 35.
        // A collect entry with itemType 44 is therefore sent as THREE.
        int messageType = "collect".equals(focusSiteCode) ? VIEW_TYPE_TWO : VIEW_TYPE_ONE;
        messageType = 37 == currentItem.itemType || 44 == currentItem.itemType || 35 == currentItem.itemType ? VIEW_TYPE_THREE : messageType;
        listener.handleViewManager(getViewManagerId(), messageType, currentItem);
    }

    @Override
    public String[] getTitleAndSubTitle() {
        return new String[]{channelData.name, channelData.subTitle};
    }

    @Override
    public List<View> getHeadItemViews() {
        // First pass counts and finds the special entries, the middle step moves them to the
        // front, and the last pass builds their views.
        List<View> headItems = new ArrayList<>();
        AppConstants.ChannelRecord.ChannelEntry collect = null;
        AppConstants.ChannelRecord.ChannelEntry search = null;
        AppConstants.ChannelRecord.ChannelEntry mulSearch = null;
        for (int i = 0; i < channelData.entries.size(); i++) {
            AppConstants.ChannelRecord.ChannelEntry focusSite = channelData.entries.get(i);
            String siteCode = focusSite.siteCode;
            if ("multi_search".equals(siteCode)) {
                headItemCount++;
                mulSearch = focusSite;
            } else if ("search".equals(siteCode)) {
                headItemCount++;
                search = focusSite;
            } else if ("collect".equals(siteCode)) {
                hasCollect = true;
                collect = focusSite;
            }
        }


        // Inserting collect, then search, then multi_search at index 0 leaves entries starting
        // multi_search, search, collect. Head items thus fill the indices below headItemCount, and
        // collect, when present, is the first list row.
        if (collect != null) {
            channelData.entries.remove(collect);
            channelData.entries.add(0, collect);
        }
        if (search != null) {
            channelData.entries.remove(search);
            channelData.entries.add(0, search);
        }
        if (mulSearch != null) {
            channelData.entries.remove(mulSearch);
            channelData.entries.add(0, mulSearch);
        }
        for (int j = 0; j < channelData.entries.size(); j++) {
            AppConstants.ChannelRecord.ChannelEntry focusSite = channelData.entries.get(j);
            String siteCode = focusSite.siteCode;
            String siteTitle = focusSite.title;

            if ("multi_search".equals(siteCode)) {
                ChannelLeftListHeadItemView filter = new ChannelLeftListHeadItemView(leftWidget.getContext());
                filter.setTitle(siteTitle);
                filter.setIcon(R.drawable.channel_list_head_item_filter_normal);
                filter.setFocusIcon(R.drawable.channel_list_head_item_filter_focused);
                filter.setOnClickListener(new SiteClickListener(focusSite));
                filter.setOnFocusChangeListener(new SiteFocusListener(focusSite));
                headItems.add(filter);
                // A head view whose code matches the focus code takes focus as soon as it is
                // built.
                if (focusSiteCode.equals(siteCode)) {
                    leftWidget.getFocusManagerLayout().setFocusedView(filter, View.FOCUS_DOWN);
                }
            } else if ("search".equals(siteCode)) {
                ChannelLeftListHeadItemView searchItem = new ChannelLeftListHeadItemView(leftWidget.getContext());
                searchItem.setIcon(R.drawable.channel_list_head_item_search_normal);
                searchItem.setFocusIcon(R.drawable.channel_list_head_item_search_focused);
                searchItem.setTitle(siteTitle);
                searchItem.setOnClickListener(new SiteClickListener(focusSite));
                searchItem.setOnFocusChangeListener(new SiteFocusListener(focusSite));
                headItems.add(searchItem);
                if (focusSiteCode.equals(siteCode)) {
                    leftWidget.getFocusManagerLayout().setFocusedView(searchItem, View.FOCUS_DOWN);
                }
            }
        }
        return headItems;
    }

    @Override
    public FocusRecyclerView.Adapter getAdapter() {
        return new SiteAdapter();
    }

    class SiteAdapter extends FocusRecyclerView.Adapter {

        @Override
        public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
            bindItemView((ChannelTabViewHolder) holder, position);
        }

        public ChannelTabViewHolder createHolder(ViewGroup parent, int viewType) {
            ChannelLeftTabItemView itemView = new ChannelLeftTabItemView(parent.getContext());
            return new ChannelTabViewHolder(itemView);
        }

        /**
         * The headItemCount offset skips the head entries. The listener receives the list
         * position, not the entry index.
         */
        public void bindItemView(ChannelTabViewHolder holder, int position) {
            holder.bindData(channelData.entries.get(headItemCount + position), position,
                    new PositionFocusListener(position));
        }

        @Override
        public int getItemCount() {
            // A record with only head entries yields zero rows.
            return channelData.entries.size() - headItemCount;
        }
    }

    public class PositionFocusListener implements View.OnFocusChangeListener {
        private int position;

        public PositionFocusListener(int position) {
            this.position = position;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only gaining focus queues a message. removeMessages(0) debounces it, so during fast
            // scrolling only a row that keeps focus for the full delay loads its site.
            // focusPending stays true until the handler runs.
            if (hasFocus) {
                Message message = messageHandler.obtainMessage();
                message.what = 0;
                message.obj = new ViewPosition(view, position);
                messageHandler.removeMessages(0);
                focusPending = true;
                // The first focus after a restore uses 50 ms and clears restoredFromBundle, so
                // later focus moves use the normal 500 ms.
                if (restoredFromBundle) {
                    restoredFromBundle = false;
                    messageHandler.sendMessageDelayed(message, 50);
                } else {
                    messageHandler.sendMessageDelayed(message, 500);
                }
            }
        }
    }

    private boolean focusPending = false;

    class SiteFocusListener implements View.OnFocusChangeListener {
        private AppConstants.ChannelRecord.ChannelEntry siteItem;

        public SiteFocusListener(AppConstants.ChannelRecord.ChannelEntry siteItem) {
            this.siteItem = siteItem;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on loss as well as gain of focus, so the code and title end up as those of
            // whichever head view changed focus last.
            focusSiteCode = siteItem.siteCode;
            focusSiteTitle = siteItem.title;
        }
    }

    class SiteClickListener implements View.OnClickListener {
        private AppConstants.ChannelRecord.ChannelEntry siteItem;

        public SiteClickListener(AppConstants.ChannelRecord.ChannelEntry siteItem) {
            this.siteItem = siteItem;
        }

        @Override
        public void onClick(View v) {
            focusSiteCode = siteItem.siteCode;
            focusSiteTitle = siteItem.title;
            // Stamps the shared entry object with the current tracking values before routing to
            // it.
            siteItem.treeSite = BasicTrackReporter.pageIdentify;
            siteItem.contentType = BasicTrackReporter.channelType;
            AppRouterUtil.routerTo(leftWidget.getContext(), siteItem);
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message queued in this class carries a ViewPosition holding a list position.
            ViewPosition siteItemViewPosition = (ViewPosition) msg.obj;
            int position = siteItemViewPosition.position;
            if(siteItemViewPosition.view !=null) {
                   // The row's Y becomes listOffset, which onSaveBundle stores for the restore
                   // scroll.
                   listOffset = (int) siteItemViewPosition.view.getY();
            }else{
                listOffset = 0;
            }

            // Converts a list position to an entries index; for example, list position 2 with two
            // head items is entry 4.
            position += headItemCount;
            focusPending = false;
            // Selecting the same entry again, as on refocus, skips onSiteSelected and so skips
            // reloading the content.
            if (lastPosition != position) {
                onSiteSelected(siteItemViewPosition.view, position);
            }
            lastPosition = position;
        }
    };

    class ViewPosition {
        public View view;
        public int position;

        public ViewPosition(View v, int p) {
            view = v;
            position = p;
        }

        public ViewPosition(int p) {
            position = p;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean onDown = event.getAction() == KeyEvent.ACTION_DOWN;
        int key = KeyUtil.getKeyCode(event);
        boolean skip = false;
        // While the list is scrolling or a selection is still queued, the right key is consumed
        // (returns true), so focus cannot move onto content that belongs to another site.
        if (onDown && key == KeyEvent.KEYCODE_DPAD_RIGHT && leftWidget.isScrolling() ||
                onDown && key == KeyEvent.KEYCODE_DPAD_RIGHT && focusPending) {
            skip = true;
        } else {
            if (onDown && key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // currentItem is null until the first selection has been handled.
                VodSiteHelper.prepareSite(currentItem);
                View focusedSite = leftWidget.getListView().getFocusedChild();
                // Search entries and sites that VodSiteLoader rejects are not remembered. Only a
                // row that itself holds focus is stored for VIEW_TYPE_FOUR to restore.
                if (VodSiteLoader.canOpenSite(currentItem) && !"search".equals(focusSiteCode) && !"multi_search".equals(focusSiteCode)
                        && focusedSite != null && focusedSite.isFocused()) {
                    leftWidget.getListView().setLastSelectedView(focusedSite);
                    BasicTrackReporter.reportTabView(focusSiteCode, focusSiteTitle);
                }
            }
            skip = super.dispatchKeyEvent(event);
        }
        return skip;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued selections stops onSiteSelected from running after destroy.
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            messageHandler = null;
        }
    }


    @Override
    public <T> void onSaveBundle(T savedBundle) {
        super.onSaveBundle(savedBundle);
        // A save ends any restore in progress, so the next focus uses the normal delay.
        restoredFromBundle = false;
        Bundle bundle = (Bundle) savedBundle;

        View focusedView = leftWidget.getFocusManagerLayout().getFocusedView();
        // Only a list row counts as focused. Focus on a head view or elsewhere is restored as
        // selection only.
        if (focusedView instanceof ChannelLeftTabItemView) {
            bundle.putBoolean(FOCUS_SITE_FOCUSED_KEY, true);
        } else {
            bundle.putBoolean(FOCUS_SITE_FOCUSED_KEY, false);
        }

        bundle.putString(FOCUS_SITE_CODE_KEY, focusSiteCode);
        bundle.putInt(LIST_VIEW_OFFSET_KEY, listOffset);
    }

    @Override
    public <T> void onRevertBundle(T savedBundle) {
        super.onRevertBundle(savedBundle);
        restoredFromBundle = true;
        Bundle bundle = (Bundle) savedBundle;
        // Defaults are no focus, an empty code and a zero offset. An empty code sends setData down
        // the empty-code path.
        restoreFocus = bundle.getBoolean(FOCUS_SITE_FOCUSED_KEY, false);
        focusSiteCode = bundle.getString(FOCUS_SITE_CODE_KEY, "");
        listOffset = bundle.getInt(LIST_VIEW_OFFSET_KEY, 0);
    }

}
