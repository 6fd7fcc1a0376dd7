/*
 * Page that lists stored program reservations. loadItems reads the records from memory storage
 * under the "yuyue" key, sorts them by start time and groups them into day sections, and
 * LiveAdapter shows them in a FocusRecyclerView. bindView must run first so the container exists.
 * The first MSG_SHOW_CONTENT builds the list through setData, later ones reload the items into a
 * fresh adapter, and the hide and reattach messages detach the list and add it back. An empty
 * result is reported to the page listener, and onDestroy removes the stored records.
 */
package com.app.basic.vod.live;

import android.view.View;
import android.widget.FrameLayout;

import com.app.basic.vod.VodRightViewManager;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.item.ItemSpacingDecoration;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class VodRightLiveViewManager extends BasePage {
    private FocusFrameLayout container;
    private FocusRecyclerView recyclerView;
    private LiveAdapter adapter;
    private List<LiveItem> items;
    private ChannelEntry site;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // Every later message adds or removes the list inside this container, so it must be a
        // FocusFrameLayout.
        container = (FocusFrameLayout) view;
    }

    @Override
    public <T> void handleMessage(int action, T data) {
        super.handleMessage(action, data);
        switch (action) {
            case VodRightViewManager.MSG_SHOW_CONTENT:
                // site is taken from the message before the adapter check, so the first build in
                // setData already uses this entry.
                site = (ChannelEntry) data;
                if (adapter == null) {
                    // On the first show there is no adapter and no list view yet, so setData
                    // builds both and the rest of this case is skipped.
                    setData(null);
                    break;
                }
                if (data != null && data instanceof ChannelEntry) {
                    ChannelEntry e = (ChannelEntry) data;
                    if (site == null || !e.siteCode.equals(site.siteCode)) {
                        site = e;
                    }
                }
                // Later shows reread storage, so reservations changed since the last show appear;
                // a new adapter replaces the old one instead of updating it.
                items = loadItems();
                adapter = new LiveAdapter(items, site);
                recyclerView.setAdapter(adapter);

                if (adapter.getItemCount() == 0) {
                    listener.handleViewManager(VodRightViewManager.MSG_NORMAL_STYLE, VodRightViewManager.MSG_SHOW_EMPTY, null);
                } else {
                    // The list is added only when the container is empty, the state MSG_PAGE_HIDE
                    // leaves behind, so a list already attached is not added again here.
                    if (container.getChildCount() == 0) {
                        container.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                }
                break;
            case VodRightViewManager.MSG_PAGE_HIDE:
                if (recyclerView != null) {
                    List<LiveItem> items = new ArrayList<>();
                    // Scrolls back to the top and detaches the list from the container; a later
                    // MSG_SHOW_CONTENT or MSG_REATTACH adds it back.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    adapter = new LiveAdapter(items, site);
                    adapter.notifyDataSetChanged();
                    container.removeAllViews();
                }
                break;
            case VodRightViewManager.MSG_REATTACH:
                if (recyclerView != null) {
                    // Reuses the layout parameters the list had when it was last attached.
                    container.addView(recyclerView, recyclerView.getLayoutParams());
                }
                break;
        }

    }

    @Override
    public <T> void setData(T data) {
        // Builds the list view once and needs container from bindView. An empty result here sends
        // MSG_FORWARD_SECONDARY, while empty results in handleMessage send MSG_NORMAL_STYLE.
        items = loadItems();
        recyclerView = new FocusRecyclerView(container.getContext());
        recyclerView.setOnScrollListener(scrollListener);
        // With clipping off, items and their shadows can draw into the padding and beyond their
        // own bounds.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setClipChildren(false);
        recyclerView.setPreviewTopLength(200);
        recyclerView.setPreviewBottomLength(200);
        recyclerView.setDisableVerticalParentFocusSearch(true);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(0, 0, 0, ScaleUtil.scale(24)));
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), 1, false));
        adapter = new LiveAdapter(items, site);
        recyclerView.setAdapter(adapter);
        // View padding order is left, top, right, bottom: 90, 150, 90 and 0 before scaling.
        recyclerView.setPadding(ScaleUtil.scale(90), ScaleUtil.scale(150), ScaleUtil.scale(90), 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(recyclerView, layoutParams);
        if (adapter.getItemCount() == 0) {
            listener.handleViewManager(VodRightViewManager.MSG_FORWARD_SECONDARY, VodRightViewManager.MSG_SHOW_EMPTY, null);
        }
    }

    // Image loading is paused while the list is moving
    private FocusRecyclerView.ScrollStateListener scrollListener = new FocusRecyclerView.ScrollStateListener() {
        @Override
        public void onScrollStateChanged(FocusRecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
            // States 1 and 2 pause image loading; 0 and any other value resume it.
            switch (scrollState) {
                case 1:
                    ImageLoader.getInstance().pause();
                    break;
                case 0:
                    ImageLoader.getInstance().resume();
                    break;
                case 2:
                    ImageLoader.getInstance().pause();
                    break;
                default:
                    ImageLoader.getInstance().resume();
            }
        }
    };

    private Comparator<RouterInfo> timeComparator = new Comparator<RouterInfo>() {
        @Override
        public int compare(RouterInfo lhs, RouterInfo rhs) {
            return compareByTime(lhs, rhs);
        }

        public int compareByTime(RouterInfo lhs, RouterInfo rhs) {
            // Long.compare sorts ascending by start time and avoids the overflow that subtracting
            // two longs could cause.
            return Long.compare(lhs.startTime, rhs.startTime);
        }

    };

    // Groups the stored reservations by day; each day starts with a title row
    private List<LiveItem> loadItems() {
        // The stored value must be a list of RouterInfo, because it is cast to one below.
        Object o = CoreInitializer.getStorageManager().getMemoryData("yuyue");
        List<LiveItem> items = new ArrayList<>();
        if (o != null) {
            List<RouterInfo> yuyues = (List<RouterInfo>) o;
            // Collections.sort reorders the stored list itself, so later readers also see it in
            // start-time order.
            Collections.sort(yuyues, timeComparator);
            ArrayList<String> days = new ArrayList<>();
            TreeMap<String, ArrayList<RouterInfo>> dataMap = new TreeMap<>();
            for (RouterInfo e : yuyues) {
                // Records that format to the same date string share a day. For example, three
                // records, two on one day and one on the next, give the rows title, program,
                // program, title, program.
                String key = DateUtil.formatIsoDate(e.startTime);
                // The first record of a day creates its group and registers the day in days once,
                // so days holds no duplicates.
                if (dataMap.get(key) == null) {
                    ArrayList<RouterInfo> values = new ArrayList<>();
                    values.add(e);
                    dataMap.put(key, values);
                    days.add(key);
                } else {
                    dataMap.get(key).add(e);
                }
            }
            // Day strings sort lexicographically. Records within a day keep the start-time order
            // from the earlier sort.
            Collections.sort(days);
            for (String day : days) {
                LiveTitleItem titleItem = new LiveTitleItem();
                titleItem.title = day;
                items.add(titleItem);
                List<RouterInfo> datas = dataMap.get(day);
                if (datas != null && datas.size() > 0) {
                    for (RouterInfo e : datas) {
                        items.add(new LiveProgramItem(e));
                    }
                }
            }
        }
        return items;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the stored reservations here means a page created afterwards starts with an
        // empty list unless storage is filled again.
        CoreInitializer.getStorageManager().deleteMemoryData("yuyue");
    }
}
