package com.hm.playsdk.viewModule.filter;

import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.viewModule.base.PlayView;

import java.util.List;

/**
 * 视图显示过滤
 */
public interface ViewFilter extends IPlayBase {
    /**
     * 是否达到过滤条件
     */
    boolean shouldFilter(PlayView playView, List<PlayView> playViewModule);
}
