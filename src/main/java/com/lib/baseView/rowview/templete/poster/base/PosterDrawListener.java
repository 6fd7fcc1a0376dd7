package com.lib.baseView.rowview.templete.poster.base;

import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.lib.card.model.CardItem;

/**
 * <p>Description:邮报绘制回调<p>
 */

public interface PosterDrawListener {

    /**
     * 入场动画
     */
    void onDrawFadeInAnimation(int currentTime, int duration);

    /**
     * 出场动画
     */
    void onDrawFadeOutAnimation(int currentTime, int duration);

    /**
     * 获焦
     */
    void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item);

    /**
     * 数据装载
     */
    void onPosterCardLoad(CardItem cardItem);
}
