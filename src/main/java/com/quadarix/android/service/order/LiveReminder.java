/*
 * Turns a group of live-program reservations that share one start time into stored message records
 * and system notifications. OrderManagerImpl creates it from the first reservation, adds the rest
 * with addItem, and calls report and then notifyUser once the start time falls inside its window.
 */
package com.quadarix.android.service.order;

import com.app.cache.KidsDbManager;
import com.app.kids.program.LiveReservation;
import com.lib.app.model.AppConstants.MessageInfo;
import com.lib.baseView.notification.NotificationStyles;
import com.lib.io.Md5Utils;
import com.lib.service.NotificationService;
import com.lib.util.DeviceInfo;
import com.quadarix.android.message.MessageManager;

public class LiveReminder extends Reminder<LiveReservation> {

    LiveReminder(long startTime, LiveReservation firstItem) {
        super(startTime, firstItem);
    }

    @Override
    void report() {
        // Raises the unread count by the whole group size up front, matching the one record stored
        // per reservation below.
        MessageManager.getInstance().updateUnreadMessageCount(items.size());
        for (LiveReservation item : items) {
            MessageInfo info = new MessageInfo();
            info.msgType = 2 + 19;
            info.content = String.format("<%s>开演了", item.title);
            info.sid = item.sid;
            info.linkType = item.linkType;
            info.linkValue = item.linkValue;
            info.extra = item.extra;
            info.imageUrl = item.imgUrl;
            info.contentType = item.contentType;
            info.createTime = currentTimeText();
            // The id is an MD5 digest built from content type, link type, channel code and sid.
            info.msgId = Md5Utils.md5(info.contentType + info.linkType + item.channelCode + info.sid);
            KidsDbManager.getInstance().addData("messageRecord", info, null);
        }
    }

    @Override
    void notifyUser() {
        NotificationService service = DeviceInfo.getNotificationService();
        int showCount = items.size();
        // Fewer than three reservations get one notification each; three or more collapse into one
        // summary naming only the first title, e.g. five items give one notification with that
        // title and 5.
        if (showCount < 3) {
            for (LiveReservation item : items) {
                service.show(new NotificationStyles.NotificationItem(2 + 19, String.format("<%s>开演了", item.title)));
            }
        } else {
            service.show(new NotificationStyles.NotificationItem(2 + 19, String.format("<%s>等%d部节目开演了", items.get(0).title, showCount)));
        }
    }
}
