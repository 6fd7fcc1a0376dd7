package com.lib.service;

import com.lib.baseView.notification.NotificationStyles;

import java.util.List;

/**
 * 通知监听器
 */
public interface NotificationListener {

    /**
     * 增加单个消息
     * @param item  单个消息实体类
     */
    void add(NotificationStyles.NotificationItem item);

    /**
     * 新增多个消息
     * @param list  多个消息实体类
     */
    void addAll(List<NotificationStyles.NotificationItem> list);

    /**
     * 清除通知内容
     */
    void clear();
}
