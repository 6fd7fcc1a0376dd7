/*
 * Turns long-connection push messages from four channels into on-screen notifications. Each
 * message is parsed as JSON, its "data" field is parsed again as a JSON object, and its "content"
 * becomes the notification title for an item handed to the notification service's show queue. Bus
 * messages with msgType "command" are skipped. The vip-opened, vip-expired and activity channels
 * show the item only when "account" equals the logged-in account, and vip-expired also needs a
 * non-empty "memberCode". Any exception while parsing or showing is caught and logged, so a bad
 * message is simply dropped.
 */
package com.lib.baseView.notification;

import android.text.TextUtils;

import com.lib.service.Logger;
import com.lib.util.DeviceInfo;
import com.lib.util.LongConnectionManager;

import org.json.JSONObject;

public class MessageBusListener implements LongConnectionManager.MessageListener {
    private static final String TAG = "LinkMessageNotification";
    @Override
    public void onReceiveLongMessage(String channel, String message) {
        try{
            if ("moretv_message_bus".equals(channel)){
                JSONObject json = new JSONObject(message);
                // "data" is read with optString, so it may be a nested object or a JSON-encoded
                // string; a missing field gives "", which cannot be parsed as an object and ends
                // in the catch below.
                JSONObject dataJson = new JSONObject(json.optString("data"));
                String msgType = json.optString("msgType");
                if (!"command".equals(msgType)){
                    // optInt falls back to 0 when "type" is missing or not numeric; only this
                    // channel takes the item type from the message, the others use a fixed type.
                    int type = dataJson.optInt("type");
                    String title = dataJson.optString("content");
                    NotificationStyles.NotificationItem item = new NotificationStyles.NotificationItem(type, title);
                    DeviceInfo.getNotificationService().show(item);
                }
            } else if ("moretv_vip_opened".equals(channel)){
                JSONObject json = new JSONObject(message);
                JSONObject dataJson = new JSONObject(json.optString("data"));
                String title = dataJson.optString("content");
                NotificationStyles.NotificationItem item = new NotificationStyles.NotificationItem(NotificationStyles.NotificationType.TYPE_36, title);

                // The item is built before the check but is shown only to the account the message
                // names.
                if(DeviceInfo.getLoginAccount().equals(dataJson.optString("account"))) {
                    DeviceInfo.getNotificationService().show(item);
                }
            } else if ("moretv_vip_expired".equals(channel)){
                JSONObject json = new JSONObject(message);
                JSONObject dataJson = new JSONObject(json.optString("data"));
                // Only the presence of a non-empty memberCode matters here; its value is not used.
                boolean memberCode = !TextUtils.isEmpty(dataJson.optString("memberCode"));
                if (memberCode){
                    String title = dataJson.optString("content");
                    NotificationStyles.NotificationItem item = new NotificationStyles.NotificationItem(NotificationStyles.NotificationType.TYPE_36, title);

                    if(DeviceInfo.getLoginAccount().equals(dataJson.optString("account"))) {
                        DeviceInfo.getNotificationService().show(item);
                    }
                }
            } else if ("moretv_activity".equals(channel)){
                JSONObject json = new JSONObject(message);
                JSONObject dataJson = new JSONObject(json.optString("data"));
                String title = dataJson.optString("content");
                NotificationStyles.NotificationItem item = new NotificationStyles.NotificationItem(NotificationStyles.NotificationType.TYPE_37, title);

                if(DeviceInfo.getLoginAccount().equals(dataJson.optString("account"))) {
                    DeviceInfo.getNotificationService().show(item);
                }
            }
        } catch (Exception e){
            // Every failure on any channel ends here, so the long-connection caller never sees an
            // exception from this listener.
            Logger.getInstance().log(TAG, "exception",e);
        }
    }

}
