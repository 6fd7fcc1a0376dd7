/*
 * Adapts the left navigation items to three kinds of holders. getItemViewType gives type 0 to
 * items whose contentType is "button", 1 to image-and-text items and 2 to the rest. createHolder
 * builds a NaviButtonView, NaviImgTextTabLayout or NaviTextTabLayout for those types. Every item
 * read through getItem first receives the current ThemeData. Binding gives the holder the content
 * listener and the data, then tags the item view with its position and item.
 */
package com.app.launcher.viewpresenter.widget.adapter;

import android.view.ViewGroup;

import com.app.launcher.viewpresenter.widget.navi.NaviButtonView;
import com.app.launcher.viewpresenter.widget.navitab.NaviItemHolder;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.card.model.TableItemInfo;
import com.lib.card.model.ThemeData;
import com.lib.entry.R;
import com.lib.view.widget.navi.IContentListener;
import com.lib.view.widget.navi.NaviImgTextTabLayout;
import com.lib.view.widget.navi.NaviTextTabLayout;

import java.util.List;

/**
 * Description: 左侧导航栏列表的adapter
 */

public class NaviAdapter extends FocusRecyclerView.Adapter {

    private static final String TAG = "NaviAdapter";

    /**
     * The list is used as given; setItems swaps the reference and makes no notify call itself.
     */
    private List<TableItemInfo> items;

    private IContentListener listener;
    /**
     * Theme applied to an item on every getItem call; it stays null until setPresenter is called.
     */
    private ThemeData presenter;

    public NaviAdapter(List<TableItemInfo> dataList, IContentListener listener) {
        items = dataList;
        this.listener = listener;
    }

    public void setItems(List<TableItemInfo> items) {
        this.items = items;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttached(FocusRecyclerView.ViewHolder holder) {
        onHolderAttached((NaviItemHolder) holder);
    }

    @Override
    public void onBindViewHolder(final FocusRecyclerView.ViewHolder holder, int position) {
        bindHolder((NaviItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        com.app.launcher.model.TableItemInfo itemInfo = getItem(position);
        // The button check comes before the image-text check, so a button item is type 0 even when
        // it is also image-text.
        int type = 2;//默认 "TEXT"
        if ("button".equals(itemInfo.contentType)) {
            type = 0;
        } else if (itemInfo.isImgText()) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    public void onHolderAttached(NaviItemHolder holder) {
        super.onViewAttached(holder);
        holder.onAttached();
    }

    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the item id.
        return i;
    }

    public com.app.launcher.model.TableItemInfo getItem(int i) {
        // Items are cast to the launcher's TableItemInfo type, so the list must hold only that
        // type. The theme is set on each read, so a later setPresenter takes effect on the next
        // bind.
        com.app.launcher.model.TableItemInfo item = (com.app.launcher.model.TableItemInfo) items.get(i);
        item.setTheme(presenter);
        return item;
    }

    public void setPresenter(ThemeData presenter) {
        this.presenter = presenter;
    }


    /**
     * 创建holder
     *
     * @return 按viewType创建三种不同布局的navi目录holder
     */
    public com.app.launcher.viewpresenter.widget.navitab.NaviItemHolder createHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 and 1 gets the text layout, which matches the default in
        // getItemViewType.
        if (viewType == 0) {
            return new com.app.launcher.viewpresenter.widget.navitab.NaviItemHolder(new NaviButtonView(parent.getContext()));
        } else if (viewType == 1) {
            return new com.app.launcher.viewpresenter.widget.navitab.NaviItemHolder(new NaviImgTextTabLayout(parent.getContext()));
        } else {
            return new com.app.launcher.viewpresenter.widget.navitab.NaviItemHolder(new NaviTextTabLayout(parent.getContext()));
        }
    }

    /**
     * 绑定holder
     */
    public void bindHolder(com.app.launcher.viewpresenter.widget.navitab.NaviItemHolder holder, int position) {
        holder.setContentListener(listener);//holder绑定listener

        holder.bindData(getItem(position), position);//holder中的view绑定数据

        // The position and the item are stored as tags on the item view, so they can be read from
        // the view alone.
        holder.itemView.setTag(R.id.item_position_tag, position);//数据位置绑定
        holder.itemView.setTag(R.id.item_data_tag, getItem(position));//数据绑定
    }

}
