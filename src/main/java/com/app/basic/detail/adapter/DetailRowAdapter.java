/*
 * Supplies the row reuse pool with the views for the detail page. createHolder builds one module
 * view per row from its view type and wraps it in a RowViewHolder together with this pool, while
 * createItemView builds each card inside a row. The context given to the constructor is shared by
 * every view created here.
 */
package com.app.basic.detail.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.module.BaseDetailModuleView;
import com.app.basic.detail.module.actorStar.ActorStarView;
import com.app.basic.detail.module.ad.AdModuleView;
import com.app.basic.detail.module.recommend.FilmItemView;
import com.app.basic.detail.module.recommend.ImageItemView;
import com.app.basic.detail.module.recommend.RcmdRowView;
import com.app.basic.detail.module.title.DetailTitleModuleView;
import com.app.basic.detail.module.wonderful.WonderfulView;
import com.quadarix.rowreuse.recycler.ItemViewPool;
import com.quadarix.rowreuse.baseview.RowItemView;
import com.quadarix.rowreuse.holder.RowViewHolder;

/**
 * 详情页模块行适配器
 */
public class DetailRowAdapter extends ItemViewPool<DetailInfo, DetailCard> {
    private Context context;

    public DetailRowAdapter(Context context) {
        super();
        this.context = context;
        // Recycle mode 2 is passed to the ItemViewPool base class.
        setRecycleMode(2);

    }

    @Override
    protected RowItemView<DetailCard> createItemView(ViewGroup container, DetailCard data) {

        RowItemView<DetailCard> itemView;

        //电影
        if ("1".equals(data.getTag())) {
            // Only a card whose tag is exactly "1" gets a FilmItemView; a null tag or any other
            // value falls to ImageItemView.
            itemView = new FilmItemView(context);
        } else {
            itemView = new ImageItemView(context);
        }

        // The card's own bounds place the new view, so each card is laid out from its data and not
        // by the view class.
        itemView.initPosition(data.getBounds());
        return itemView;
    }


    @Override
    protected RowViewHolder<DetailInfo, DetailCard> createHolder(ViewGroup container, int viewType) {

        // Only the view types 100, 200, 400 and 500 are matched. Any other value, including an
        // unknown one, still gets a holder because it falls through to RcmdRowView.
        BaseDetailModuleView view;

        //按类型创建各模块
        if (100 == viewType) {
            view = new ActorStarView(context);
        } else if (200 == viewType) {
            view = new WonderfulView(context);
        } else if (400 == viewType) {
            view = new AdModuleView(context);
        } else if (500 == viewType) {
            view = new DetailTitleModuleView(context);
        } else {
            view = new RcmdRowView(context);
        }

        return new RowViewHolder<>(view, this);
    }
}
