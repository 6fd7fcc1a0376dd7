/*
 * Feeds a focus RecyclerView with menu rows, choosing a row view from each item's layout kind.
 * Rows come from the list given to the constructor or setItems, or in EPISODE mode from the
 * play-list helper, where a MenuItem is built per position with contentType as its layout. For
 * that reason setListType and setContentType should be called before the list binds. Binding hands
 * the shared ContentListener and the item to MenuItemHolder and tags the row view with the holder
 * and, under tagKey, the item; recycling calls refresh on the holder.
 */
package com.hm.playsdk.viewModule.menu.universal.view.adapter;

import android.view.ViewGroup;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.hm.playsdk.viewModule.menu.universal.view.ContentListener;
import com.hm.playsdk.viewModule.menu.universal.view.EpisodeNumberItemView;
import com.hm.playsdk.viewModule.menu.universal.view.EpisodeProgramItemView;
import com.hm.playsdk.viewModule.menu.universal.view.EpisodeTitleItemView;
import com.hm.playsdk.viewModule.menu.universal.view.NaviMenuItemView;
import com.hm.playsdk.viewModule.menu.universal.view.UniversalNormalItemView;
import com.hm.playsdk.viewModule.menu.universal.view.holder.MenuItemHolder;

import java.util.List;

/**
 * 通用选集适配器
 */
public class UniversalPlayMenuAdapter extends FocusRecyclerView.Adapter {

    private static final String TAG = "UniversalPlayMenuAdapter";

    private List<MenuItem> items;
    private ContentListener listener;
    private MenuConstants.ItemCategory listType;
    private MenuConstants.ItemLayout contentType;

    /**
     * Derived from the class name, so every adapter instance uses the same key for the item tag.
     */
    private int tagKey = UniversalPlayMenuAdapter.class.getName().hashCode();

    /**
     * These codes are returned by getItemViewType and mapped back to a view in
     * createItemViewHolder; TYPE_SHORT shares the program view with TYPE_PROGRAM.
     */
    private static final int TYPE_NAVI = 0; // 有子级的菜单模式
    private static final int TYPE_NORMAL = 1; // 通用一般模式
    private static final int TYPE_NUMBER = 2; // 通用集数模式
    private static final int TYPE_PROGRAM = 3; // 通用剧集模式
    private static final int TYPE_TITLE = 4; // 通用标题模式
    private static final int TYPE_SHORT = 5; // 通用短视频模式


    public UniversalPlayMenuAdapter(List<MenuItem> items, ContentListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Only swaps the list reference; nothing here notifies the RecyclerView.
     */
    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(FocusRecyclerView.ViewHolder holder) {
        recycleViewHolder((MenuItemHolder) holder);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MenuItemHolder) holder, position);
    }

    /**
     * A viewType not listed here leaves the holder null.
     */
    public MenuItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
        MenuItemHolder holder = null;
        if (viewType == TYPE_NAVI) {
            holder = new MenuItemHolder(new NaviMenuItemView(parent.getContext()));
        } else if (viewType == TYPE_NORMAL) {
            holder = new MenuItemHolder(new UniversalNormalItemView(parent.getContext()));
        } else if (viewType == TYPE_NUMBER) {
            holder = new MenuItemHolder(new EpisodeNumberItemView(parent.getContext()));
        } else if (viewType == TYPE_PROGRAM||viewType == TYPE_SHORT) {
            holder = new MenuItemHolder(new EpisodeProgramItemView(parent.getContext()));
        } else if (viewType == TYPE_TITLE) {
            holder = new MenuItemHolder(new EpisodeTitleItemView(parent.getContext()));
        }
        return holder;
    }


    public void bindViewHolder(MenuItemHolder holder, int position) {
        // The listener is set again on each bind because holders are reused across positions.
        holder.setContentListener(listener);

        // In list mode this is null for positions past the end of items.
        MenuItem itemInfo = this.getItemAt(position);
        holder.bind(itemInfo, position);
        // 和View绑定并储存数据
        holder.itemView.setTag(holder);
        holder.itemView.setTag(tagKey, itemInfo);
    }

    @Override
    public int getItemCount() {
        // In EPISODE mode the count comes from the play list helper, not from items. Without a
        // helper it falls back to items, as getItemAt does in that mode.
        if (listType == MenuConstants.ItemCategory.EPISODE && PlayInfoCenter.getPlayListHelper() != null) {
            return PlayInfoCenter.getPlayListHelper().getTotalCount();
        } else {
            return (items == null || items.size() == 0) ? 0 : items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In EPISODE mode every row has contentType as its layout; any layout not matched below,
        // null included, falls back to TYPE_NORMAL.
        MenuConstants.ItemLayout type = this.getItemAt(position).getLayout();
        if (type == MenuConstants.ItemLayout.HAVE_CHILD) {
            return TYPE_NAVI;
        } else if (type == MenuConstants.ItemLayout.UNIVERSAL_NORMAL) {
            return TYPE_NORMAL;
        } else if (type == MenuConstants.ItemLayout.UNIVERSAL_NUMBER) {
            return TYPE_NUMBER;
        } else if (type == MenuConstants.ItemLayout.UNIVERSAL_PROGRAM) {
            return TYPE_PROGRAM;
        } else if (type == MenuConstants.ItemLayout.UNIVERSAL_TITLE) {
            return TYPE_TITLE;
        }else if (type == MenuConstants.ItemLayout.UNIVERSAL_SHORT) {
            return TYPE_SHORT;
        }
        return TYPE_NORMAL;
    }

    public void recycleViewHolder(MenuItemHolder holder) {
        // The base class is called before the holder is refreshed for reuse.
        super.onViewRecycled(holder); // 调用父类回收
        holder.refresh();
    }

    public MenuItem getItemAt(int position) {
        if (listType == MenuConstants.ItemCategory.EPISODE && PlayInfoCenter.getPlayListHelper() != null) {
            // The adapter position is converted to a play-list index for the data, while the built
            // item keeps the adapter position as its extra.
            int playListIndex = PlayUtil.getProgramListPosition(position);
            return createMenuItem(PlayInfoCenter.getPlayListHelper().getItemData(playListIndex), position);
        }

        if (items == null || items.size() <= 0 || position > items.size() - 1) {
            return null;
        }

        MenuItem bean = items.get(position);
        // Each item is stamped with its current position on every read, mutating the shared list
        // entry.
        bean.setExtra(position);

        return bean;
    }

    /* 创建 MenuItem 列表*/
    private MenuItem createMenuItem(IPlayInfo playInfo, int index) {
        // A new object is built on every call, so getItemViewType and bindViewHolder each get
        // their own copy; episode rows are never selected or enabled, and a null play info gives
        // an empty title.
        MenuItem item = new MenuItem();
        item.setPayload(playInfo);
        item.setCategory(listType);
        item.setLayout(contentType);
        item.setTitle(null != playInfo ? playInfo.getTitle() : "");
        item.setPosition(1);
        item.setSelected(false);
        item.setEnabled(false);
        item.setExtra(index);

        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow positions rather than items when data changes.
        return position;
    }

    /**
     * Read only when EPISODE rows are built, so it takes effect on the next bind.
     */
    public void setContentType(MenuConstants.ItemLayout contentType) {
        this.contentType = contentType;
    }

    public void setListType(MenuConstants.ItemCategory listType) {
        this.listType = listType;
    }
}
