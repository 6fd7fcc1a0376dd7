/*
 * Binds a list of ActorInfo entries to ActorStarItemView rows in a BaseAdapter list, showing each
 * person's avatar and name. setItems swaps the backing list and refreshes. getView reuses a row's
 * cached holder and hands it to bindView, which fills the text and image and installs a focus
 * listener. Focus switches the name between a dimmed, end-ellipsized label and a white, scrolling
 * one. For actors that have a role name, focus also swaps in the "actor as role" text.
 */
package com.app.basic.detail.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.detail.model.ActorInfo;
import com.app.basic.detail.module.actorStar.ActorStarItemView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 演员头像的当前数据设置
 *
 */
public class ActorStarAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount reports 0 before setItems is called.
     */
    private List<ActorInfo> items = new ArrayList<>();
    private Context context;

    public ActorStarAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list keeps the current items but still triggers a refresh; a non-null list is held by
     * reference, not copied.
     */
    public void setItems(List<ActorInfo> list) {
        if (list != null) {
            items = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ActorInfo getItemAt(int position) {
        // Indexes the list directly, so position must be below getCount.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ActorViewHolder holder;

        // On first use the row's view is built and its child views are cached in a holder set as
        // the tag. Later reuses read that tag back, so the tag must always be an ActorViewHolder.
        if (convertView == null) {
            ActorStarItemView itemView = new ActorStarItemView(context);
            convertView = itemView;

            holder = new ActorViewHolder();
            holder.nameView = itemView.getActorNameView();//名字
            holder.headView = itemView.getActorHeadimgView();//头像
            convertView.setTag(holder);
        } else {
            holder = (ActorViewHolder) convertView.getTag();
        }

        bindView(holder, position);

        return convertView;
    }


    private void bindView(final ActorViewHolder holder, final int position) {

        final ActorInfo actor = getItemAt(position);

        //职责是导演
        if (1 == actor.roleType) {
            // For example, a director whose personName is "A" is shown as the director string, two
            // spaces, then "A".
            holder.nameView.setText(ResManager.getInstance().getString(R.string.detail_director) + "  " + actor.personName);
        } else {
            holder.nameView.setText(actor.personName);//显示名字
        }

        Drawable defaultDrawable = ResManager.getInstance().getDrawable(R.drawable.detail_default_avatar_img);//默认头像
        // The same default avatar fills every placeholder slot while the square image loads or if
        // it fails.
        holder.headView.displayImageWithPlaceholders(actor.squareImg, 96, defaultDrawable, defaultDrawable, defaultDrawable);

        // Each bind installs a new listener over the previous one, so a recycled row always reacts
        // with the actor it currently shows.
        holder.headView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // 职责为演员时显示饰演的角色
                boolean isActAs = 2 == actor.roleType ? true : false;

                if (b) {
                    holder.nameView.setEllipsize(null);
                    holder.nameView.setTextColor(ResManager.getInstance().getColor(R.color.white));//字体颜色设置白色
                    holder.nameView.startScrollDelayed(500);//文字开始滚动
                    // Only actors with both a person name and a role name get the formatted text;
                    // everyone else keeps the label set at bind time.
                    if (isActAs && !TextUtils.isEmpty(actor.personName) &&
                            !TextUtils.isEmpty(actor.roleName)) {//演员名字  饰演人物名字
                        String actAsName = String.format(ResManager.getInstance()
                                .getString(R.string.detail_act_as_format), actor.personName, actor.roleName);

                        holder.nameView.setText(actAsName);//显示  演员  饰  人物

                    }
                } else {
                    // Only actors need their text restored, because a director's label is never
                    // changed on focus.
                    if (isActAs) {
                        holder.nameView.setText(actor.personName);//显示演员
                    }
                    holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.nameView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));//字体颜色设置灰色
                    holder.nameView.stopScroll();
                }
            }
        });
    }

    /**
     * Caches the row's child views so a rebind does not fetch them again from ActorStarItemView.
     */
    static class ActorViewHolder {
        public ScrollingTextView nameView;
        public NetFocusImageView headView;
    }
}
