/*
 * Filters play list modules whose list helper is missing or whose total count is at most limit;
 * carousel lists and all non-list views pass, and a null view is filtered.
 */
package com.hm.playsdk.viewModule.filter.impl;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.filter.ViewFilter;
import com.hm.playsdk.viewModule.list.PlayListModule;
import com.hm.playsdk.viewModule.list.carousel.CarouselListModule;

import java.util.List;

/**
 * 设置列表显示的过滤器
 */
public class ListLimitFilter implements ViewFilter {
    /**
     * 元素数量不大于这个值时不显示列表
     */
    private int limit = 0;

    @Override
    public boolean shouldFilter(PlayView playView, List<PlayView> playViewModule) {

        if (playView == null) {
            return true;
        }

        if (playView instanceof PlayListModule) {
            //轮播列表不过滤
            if (playView instanceof CarouselListModule) {
                return false;
            }

            // A missing helper is treated like an empty list: the list is filtered and an error
            // logged.
            if (PlayInfoCenter.getPlayListHelper() == null) {
                PlayUtil.errorLog("has no listHelper");
                return true;
            } else {
                // With limit 0, a list is filtered only when its total count is 0 or less; a count
                // of 1 shows it.
                if (PlayInfoCenter.getPlayListHelper().getTotalCount() <= limit) {
                    PlayUtil.errorLog("has listHelper but totalCount is littler than limit");
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public void release() {

    }
}
