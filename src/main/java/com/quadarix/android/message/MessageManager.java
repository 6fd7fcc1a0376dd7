package com.quadarix.android.message;

import android.text.TextUtils;

import com.app.cache.KidsDbManager;
import com.app.task.DbTask;
import com.app.task.DbTaskLauncher;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.lib.account.MemberManager;
import com.lib.app.model.AppConstants;
import com.lib.io.Md5Utils;
import com.lib.monitor.MonitorListeners;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.util.DeviceInfo;
import com.lib.util.LongConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理与消息相关的数据
 */
public class MessageManager {
    private static final String TAG = "MessageMonitor";

    private static final String BUS_BUSINESS_TYPE = "moretv_message_bus";
    private static final String VIP_OPENED_TYPE = "moretv_vip_opened";
    private static final String VIP_EXPIRED_TYPE = "moretv_vip_expired";
    private static final String ACTIVITY_TYPE = "moretv_activity";
    private static final String UPDATE_MEMBER_CODE = "updateMemberCode";
    /**
     * The first routine poll runs after 20 s; after that every 15 min.
     */
    private static final long LONG_POLL_INTERVAL_MS = 20 * 1000l;
    private static final long ROUTINE_INTERVAL_MS = 15 * 60 * 1000l;

    private static MessageManager instance = null;
    private int nextCallbackId = 0;
    /**
     * Callbacks are keyed by an id that only ever increases, so an id from unregisterCallback is
     * never reused.
     */
    private Map<Integer, MonitorListeners.Callback> callbacks = new HashMap<Integer, MonitorListeners.Callback>();
    private int unreadCount = 0;
    private boolean isFirstPoll = true;
    /**
     * Starts as true so the first routine run always fetches messages.
     */
    private boolean hasNewMessage = true;

    /**
     * One listener serves all four long-connection business types; onReceiveLongMessage tells them
     * apart.
     */
    private MessageManager() {
        LongConnectionManager.getInstance().registerListener(BUS_BUSINESS_TYPE, messageListener);
        LongConnectionManager.getInstance().registerListener(VIP_OPENED_TYPE, messageListener);
        LongConnectionManager.getInstance().registerListener(VIP_EXPIRED_TYPE, messageListener);
        LongConnectionManager.getInstance().registerListener(ACTIVITY_TYPE, messageListener);
    }

    public synchronized static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }

        return instance;
    }

    public int registerCallback(MonitorListeners.Callback callback) {
        int id = nextCallbackId;
        callbacks.put(id, callback);
        nextCallbackId++;
        return id;
    }

    public void unregisterCallback(int callbackId) {
        callbacks.remove(callbackId);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Adds a positive or negative delta, clamps at 0, then notifies every callback.
     */
    public synchronized void updateUnreadMessageCount(int updateCount) {
        Logger.getLogger().info(TAG, "updateUnreadMessageCount, updateCount =" + updateCount);
        unreadCount += updateCount;
        if (unreadCount < 0) {
            unreadCount = 0;
        }

        Logger.getLogger().info(TAG, "updateUnreadMessageCount, mUnreadMessageCount =" + unreadCount);
        notifyCallbacks();
    }

    public void removeFeedbackListener(){
        // Asks the database for the unread count; the result arrives in messageFeedback.
        KidsDbManager.getInstance().getUnreadMessageCount(messageFeedback);
    }

    public void scheduleRoutine() {
        // Removing first keeps only one pending run, however often this is called.
        DeviceInfo.getMainHandler().removeCallbacks(routineRunnable);
        long delayTime = isFirstPoll ? LONG_POLL_INTERVAL_MS : ROUTINE_INTERVAL_MS;
        DeviceInfo.getMainHandler().postDelayed(routineRunnable, delayTime);
    }

    private Runnable routineRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.getLogger().info(TAG, "MRoutineMessage start, mHasNewMessage = " + hasNewMessage +
                    ", longCoonectStatus = " + LongConnectionManager.getInstance().isConnected());

            // Polls over HTTP when the long connection is down, or when a push or a failed poll
            // has set hasNewMessage.
            if (!LongConnectionManager.getInstance().isConnected() || hasNewMessage) {
                hasNewMessage = false;
                MessageEventBase.attachFeedback(routineMessageFeedback);
            }

            // Must be cleared before rescheduling so the later delay switches to the 15-minute
            // interval.
            isFirstPoll = false;
            scheduleRoutine();
        }
    };

    private EventParams.Feedback messageFeedback = new EventParams.Feedback() {

    	@Override
    	public <T> void processFeedback(int command, String result,
    			boolean status, T data) {
    		if (status) {
                if (data instanceof Integer) {
                    // Replaces the count outright, unlike updateUnreadMessageCount, which adds to
                    // it.
                    unreadCount = (Integer) data;

                    Logger.getLogger().info(TAG, "The count of unread message is " + unreadCount);

                    if (unreadCount < 0) {
                        unreadCount = 0;
                    }

                    notifyCallbacks();
    			} else {
                    Logger.getLogger().info(TAG, "result is not a Integer.");
    	    	}
    		} else {
                Logger.getLogger().info(TAG, "error on getting unread message. ");
    		}
    	}
    };

    private EventParams.Feedback routineMessageFeedback = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int command, String result,
                                        boolean status, T data) {
            Logger.getLogger().info(TAG, "mRoutineMessageFeedback, result = " + status);
            if (status) {
                if (data instanceof EventResult<?>) {
                    EventResult<T> result1 = (EventResult<T>) data;
                    ArrayList<AppConstants.MessageInfo> downloadMessages = (ArrayList) result1.data;
                    if (downloadMessages != null) {
                        int downloadCount = downloadMessages.size();
                        Logger.getLogger().info(TAG, "mRoutineMessageFeedback, msg count = " + downloadCount);
                        // Each downloaded message adds 1 to the unread count.
                        updateUnreadMessageCount(downloadCount);
                    } else {
                        Logger.getLogger().info(TAG, "mRoutineMessageFeedback, msg list is empty.");
                    }
                } else {
                    Logger.getLogger().info(TAG, "mRoutineMessageFeedback, obj is not arraylist");
                }
            } else {
                // A failed poll retries on the next routine run even when the long connection is
                // up.
                hasNewMessage = true;
            }

        }
    };

    private LongConnectionManager.MessageListener messageListener = new LongConnectionManager.MessageListener() {
        @Override
        public void onReceiveLongMessage(String businessType, String data) {
            try {
                Logger.getLogger().info(TAG, "business_type = " + businessType);

                // ACTIVITY_TYPE is not in this outer check, so the ACTIVITY_TYPE branch in
                // parseVipMessage is never reached from here.
                if (BUS_BUSINESS_TYPE.equals(businessType) || VIP_EXPIRED_TYPE.equals(businessType)
                        || VIP_OPENED_TYPE.equals(businessType)) {
                    JSONObject jsonObjectAll = new JSONObject(data);
                    // The payload is a JSON string nested inside the data field, so it is parsed a
                    // second time.
                    JSONObject jsonObject = new JSONObject(jsonObjectAll.optString("data"));

                    if (BUS_BUSINESS_TYPE.equals(businessType)) {
                        String msgType = jsonObjectAll.optString("msgType");
                        parseNoVipMessage(jsonObject, msgType);
                    } else if (VIP_OPENED_TYPE.equals(businessType) || VIP_EXPIRED_TYPE.equals(businessType)
                            || ACTIVITY_TYPE.equals(businessType)) {
                        parseVipMessage(jsonObject, businessType);
                    }
                }
            } catch (Exception e) {
                Logger.getLogger().info(TAG, "mMessageListener-->Exception: " + e.toString());
            }
        }
    };

    private void parseVipMessage(JSONObject jsonObject, String businessType) {
        AppConstants.MessageInfo msgInfo = new AppConstants.MessageInfo();
        msgInfo.content = jsonObject.optString("content");
        msgInfo.title = jsonObject.optString("title");
        msgInfo.createTime = jsonObject.optString("createTime");
        msgInfo.account = jsonObject.optString("account");
        msgInfo.msgType = 36;
        // The unique key decides duplicates. It defaults to the content hash, uses the member code
        // for expiry, and uses content plus account for activities.
        msgInfo.uniqueKey = Md5Utils.md5(msgInfo.content);

        if (VIP_EXPIRED_TYPE.equals(businessType)) {
            msgInfo.memberCode = jsonObject.optString("memberCode");
            Logger.getLogger().info(TAG, "parseVipMessage, msgInfo.memberCode = " + msgInfo.memberCode);

            // An expiry without a member code is dropped: it is neither stored nor counted.
            if (TextUtils.isEmpty(msgInfo.memberCode)) {
                return;
            }

            msgInfo.uniqueKey = Md5Utils.md5(msgInfo.memberCode);
        } else if (ACTIVITY_TYPE.equals(businessType)) {
            msgInfo.msgType = 37;
            msgInfo.uniqueKey = Md5Utils.md5(msgInfo.content + msgInfo.account);
        }

        msgInfo.extra = "";
        KidsDbManager.getInstance().addData("messageRecord", msgInfo, null);
        updateUnreadMessageCount(1);

        MemberManager.getInstance().refreshRightsIfNeeded();
    }

    private void parseNoVipMessage(JSONObject jsonObject, String msgType) {
        Logger.getLogger().info(TAG, "parseNoVipMessage, msgType = " + (msgType == null ? "" : msgType));
        // A command only marks that new messages exist; the next routine run fetches them.
        if ("command".equals(msgType)) {
            hasNewMessage = true;
        } else {
            AppConstants.MessageInfo msgInfo = new AppConstants.MessageInfo();
            msgInfo.msgType = jsonObject.optInt("type");
            Logger.getLogger().info(TAG, "msgInfo.msgType = " + msgInfo.msgType);
            msgInfo.sid = jsonObject.optString("sid");
            msgInfo.title = jsonObject.optString("title");
            msgInfo.createTime = jsonObject.optString("createTime");
            msgInfo.content = jsonObject.optString("content");
            msgInfo.extra = "";

            switch (msgInfo.msgType) {
                // Type 5 falls through on purpose: it also marks the collect record finished and
                // deleted, then takes the sid-based key.
                case 5:
                    ProgramRecord updateProgramRecord = new ProgramRecord();
                    updateProgramRecord.sid = msgInfo.sid;
                    updateProgramRecord.finished = true;
                    updateProgramRecord.deleted = true;
                    DbTaskLauncher.run(null, new DbTask("moretv_kids_db", "collectRecord", updateProgramRecord, DbTask.DbOperation.DB_UPDATE));
                case 1:
                case 6:
                    msgInfo.uniqueKey = Md5Utils.md5(msgInfo.sid);
                    break;
                case 3:
                case 4:
                case 7:
                case 8:
                    msgInfo.uniqueKey = Md5Utils.md5(msgInfo.content);
                    break;
                // Other types leave uniqueKey unset.
                default:
                    break;
            }

            KidsDbManager.getInstance().addData("messageRecord", msgInfo, null);
            updateUnreadMessageCount(1);
        }
    }

    private void notifyCallbacks() {
        // Callbacks run on the calling thread; registering or unregistering during this loop would
        // break the iteration.
        for (Integer key : callbacks.keySet()) {
            MonitorListeners.Callback callback = callbacks.get(key);
            if (callback != null) {
                callback.onReady();
            }
        }
    }
}
