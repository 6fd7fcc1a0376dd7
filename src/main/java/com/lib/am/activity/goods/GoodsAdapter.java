/*
 * Feeds a focusable list of goods. setGoodsList appends three blank entries flagged isFree, and
 * getItemViewType renders every isFree entry as an empty 150-unit-high spacer, while the other
 * entries become GoodsItemView. Every view, spacers included, gets a GoodsViewHolder, which
 * remembers its bound position and reports clicks and focus gains with that position and its entry
 * to the listener.
 */
package com.lib.am.activity.goods;

import android.view.View;
import android.view.ViewGroup;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.account.MemberTypes;
import com.lib.am.activity.view.GoodsItemView;

import java.util.List;

/**
 * 商品列表的适配器
 */
public class GoodsAdapter extends FocusRecyclerView.Adapter
{
    public interface OnGoodsActionListener {

        void onItemFocus(int position, MemberTypes.ProductDetail goods);

        void onItemClick(int position, MemberTypes.ProductDetail goods);
    }

    private final int TYPE_GOODS = 1;
    private final int TYPE_BLANK = 2;
    private final int TYPE_FOOTER = 3;


    private List<MemberTypes.ProductDetail> goodsList;
    private OnGoodsActionListener listener;

    /**
     * Entries flagged isFree, not only the appended blanks, are drawn as spacers.
     */
    @Override
    public int getItemViewType(int position) {
        MemberTypes.ProductDetail goods = getGoods(position);
        return goods.isFree ? TYPE_BLANK : TYPE_GOODS;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FocusRecyclerView.ViewHolder viewHolder;
        View view;
        if (TYPE_GOODS == viewType) {
            view = new GoodsItemView(parent.getContext());
        } else {
            // Width -1 is MATCH_PARENT, so a spacer spans the list width at a scaled height of
            // 150.
            view = new View(parent.getContext());
            int width = -1;
            int height = ScaleUtil.scale(150);
            view.setLayoutParams(new FocusRecyclerView.LayoutParams(width, height));
        }

        viewHolder = new GoodsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {

        if (holder instanceof GoodsViewHolder) {
            ((GoodsViewHolder) holder).bind(position);
        }

    }

    /**
     * Clears the previously set list and appends the three blanks to the caller's own list, so a
     * list of 4 goods ends up with 7 items.
     */
    public void setGoodsList(List<MemberTypes.ProductDetail> goodsList) {
        if (this.goodsList != null) {
            this.goodsList.clear();
            this.goodsList = null;
        }
        this.goodsList = goodsList;

        // 末尾追加三个空白占位项
        for (int index = 0; index < 3; index ++) {
            MemberTypes.ProductDetail blank = new MemberTypes.ProductDetail();
            blank.isFree = true;
            this.goodsList.add(blank);
        }

        notifyDataSetChanged();
    }

    /**
     * Item count without the three blanks. It gives -3 before any list is set.
     */
    public int getRealCount() {
        return getItemCount() - 3;
    }

    @Override
    public int getItemCount() {
        return null == goodsList ? 0 : goodsList.size();
    }

    /**
     * Returns null for positions outside the list, including after the list is cleared.
     */
    public MemberTypes.ProductDetail getGoods(int position) {
        MemberTypes.ProductDetail goods = null;

        if (position >= 0 && position < getItemCount()) {
            goods = goodsList.get(position);
        }

        return goods;
    }

    public void setListener(OnGoodsActionListener listener) {
        this.listener = listener;
    }

    class GoodsViewHolder extends FocusRecyclerView.ViewHolder implements
            View.OnClickListener,
            View.OnFocusChangeListener {

        private int position;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        /**
         * Left and right flags come from the full count including the blanks. Only GoodsItemView
         * receives data; spacers are left unchanged.
         */
        public void bind(int position) {

            this.position = position;

            boolean isLeft = position == 0;
            boolean isRight = position + 1 == getItemCount();

            if (itemView instanceof GoodsItemView) {
                ((GoodsItemView) itemView).setData(isLeft, isRight, getGoods(position));
            }

        }

        /**
         * Uses the position stored at bind time, so a click on a spacer reports that blank entry.
         */
        @Override
        public void onClick(View v) {

            if (null != listener) {
                listener.onItemClick(position, getGoods(position));
            }

        }

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {

            if (hasFocus && null != listener) {
                listener.onItemFocus(position, getGoods(position));
            }

        }
    }
}
