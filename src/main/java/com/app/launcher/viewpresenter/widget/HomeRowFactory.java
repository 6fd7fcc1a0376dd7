/*
 * Maps card style types to custom row template names and builds the matching poster view.
 * getTemplateName picks "homePlayer" for style "smallVideoNoList" and "todayTask" for
 * "todayTaskLayout". createView matches the item's tag against the same two constants, so a new
 * template needs a branch in both methods.
 */
package com.app.launcher.viewpresenter.widget;

import android.view.ViewGroup;

import com.app.launcher.viewpresenter.widget.poster.PlayerPoster;
import com.app.launcher.viewpresenter.widget.poster.TodayTaskPoster;
import com.lib.baseView.rowview.templete.custom.CustomTemplateFactory;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.quadarix.rowreuse.base.IRowItemView;

public class HomeRowFactory implements CustomTemplateFactory {
    public static final String playerType = "homePlayer";
    public static final String todayTaskType = "todayTask";
    @Override
    public String getTemplateName(ModuleInfo cardInfo, CardViewItem cardViewItem) {
        // cardViewItem itself is dereferenced without a check; only its card may be null.
        CardItem cardItem = cardViewItem.card;
        if (cardItem != null) {
            if ("smallVideoNoList".equals(cardItem.styleType)) {
                return playerType;
            } else if ("todayTaskLayout".equals(cardItem.styleType)) {
                return todayTaskType;
            }
        }
        // Null for a missing card or any other style, so neither custom template applies.
        return null;
    }

    @Override
    public IRowItemView<CardViewItem> createView(ViewGroup parent, CardViewItem cardViewItem) {
        String posterType = cardViewItem.getTag();
        if (playerType.equals(posterType)) {
            return new PlayerPoster(parent.getContext());
        } else if(todayTaskType.equals(posterType)){
            return new TodayTaskPoster(parent.getContext());
        }
        // Any tag other than the two constants yields no view.
        return null;
    }
}
