/*
 * Turns a group of sport reservations sharing one start time into stored message records and
 * system notifications, with the text built per match type. OrderManagerImpl calls report and then
 * notifyUser once the start falls within its five-minute window.
 */
package com.quadarix.android.service.order;

import com.app.cache.KidsDbManager;
import com.app.program.SportOrderInfo.SportReservation;
import com.lib.app.model.AppConstants.MessageInfo;
import com.lib.baseView.notification.NotificationStyles;
import com.lib.io.Md5Utils;
import com.lib.service.NotificationService;
import com.lib.util.DeviceInfo;
import com.quadarix.android.message.MessageManager;

public class SportReminder extends Reminder<SportReservation> {
    SportReminder(long startTime, SportReservation firstItem) {
        super(startTime, firstItem);
    }

    @Override
    void report() {
        // Raises the unread count by the group size, one record per reservation being stored
        // below.
        MessageManager.getInstance().updateUnreadMessageCount(items.size());
        for (SportReservation item : items) {
            MessageInfo info = new MessageInfo();
            info.msgType = 1 + 19;
            info.content = buildMessage(item);
            info.sid = item.sid;
            info.createTime = currentTimeText();
            // The id is an MD5 digest derived from the start time and the sid.
            info.msgId = Md5Utils.md5(item.startTime + item.sid);
            KidsDbManager.getInstance().addData("messageRecord", info, null);
        }
    }

    @Override
    void notifyUser() {
        NotificationService service = DeviceInfo.getNotificationService();
        int showCount = items.size();
        // Below three items each match gets its own notification; from three up only a count is
        // shown, e.g. four items give one notification carrying 4.
        if (showCount < 3) {
            for (SportReservation item : items) {
                service.show(new NotificationStyles.NotificationItem(1 + 19, buildMessage(item)));
            }
        } else {
            service.show(new NotificationStyles.NotificationItem(1 + 19, String.format("您预约的%d场比赛即将开始", showCount)));
        }
    }

    /**
     * matchType -1 and 1 name league, round and both teams; 2 names league and round; 3 names
     * league and match title; any other type yields an empty string.
     */
    private String buildMessage(SportReservation item) {
        String message = "";
        switch (item.matchType) {
            case -1:
            case 1:
                message = String.format("您预约的比赛 “%s%s%sVS%s” 即将开始", item.leagueName, item.roundName, item.homeTeam, item.awayTeam);
                break;
            case 2:
                message = String.format("您预约的比赛 “%s%s” 即将开始", item.leagueName, item.roundName);
                break;
            case 3:
                message = String.format("您预约的比赛 “%s%s” 即将开始", item.leagueName, item.matchTitle);
                break;
        }
        return message;
    }

}
