/*
 * A contract for showing NotificationStyles.NotificationItem entries one at a time or as a list,
 * with onUiReady marking when showing may begin.
 */
package com.lib.service;

import com.lib.baseView.notification.NotificationStyles;

import java.util.List;

/**
 * Shows notifications over the app's pages once the UI is ready.
 */
public interface NotificationService {
    /** The first page is on screen: queued notifications may show from now on. */
    void onUiReady();

    void show(NotificationStyles.NotificationItem item);

    void showList(List<NotificationStyles.NotificationItem> list);
}
