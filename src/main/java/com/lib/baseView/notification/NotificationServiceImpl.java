/*
 * Queues notification items and shows them one at a time through a single NotificationView, driven
 * by a small state machine on the main handler. show and showList append to the queue, and
 * scheduleNext moves IDLE to PENDING by posting showRunnable after 2000 ms. That runnable shows
 * the head item and posts hideRunnable after 4500 ms; hideRunnable hides it and posts
 * resetRunnable after 500 ms, which returns to IDLE and schedules the next item. Nothing is
 * scheduled before onUiReady, and each entry point first checks the "key_notification" preference.
 * The constructor registers a MessageBusListener on four long-connection channels, so pushed
 * messages feed this same queue.
 */
package com.lib.baseView.notification;

import android.os.Handler;

import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.service.NotificationService;
import com.lib.storage.StorageManager;
import com.lib.util.DeviceInfo;
import com.lib.util.LongConnectionManager;

import java.util.List;
import java.util.Vector;

public class NotificationServiceImpl implements NotificationService{
    private static final String TAG = "NotificationServiceImpl";

    /**
     * Each runnable checks for the state it expects before acting, so a stale post does nothing;
     * only scheduleNext moves the machine out of IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_SHOWING = 2;
    private static final int STATE_HIDING = 3;

    /**
     * Delays in milliseconds: the wait before showing, the time on screen, and the pause after
     * hiding, which equals the 500 ms fade-out animator NotificationView stores.
     */
    private static final int SHOW_DELAY = 2000;
    private static final int DISPLAY_DURATION = 4500;
    private static final int HIDE_DURATION = 500;

    private int state = STATE_IDLE;
    private boolean uiReady = false;

    /**
     * Items are taken from index 0 in showNext, so they are shown in the order they were added.
     */
    private List<NotificationStyles.NotificationItem> queue = new Vector<>();
    private Handler handler;
    private NotificationView notificationView;
    private LongConnectionManager.MessageListener listener;

    public NotificationServiceImpl() {
        handler = DeviceInfo.getMainHandler();
        notificationView = new NotificationView(DeviceInfo.getAppContext());
        resetState();
        listener = new MessageBusListener();
        LongConnectionManager.getInstance().registerListener("moretv_message_bus", listener);
        LongConnectionManager.getInstance().registerListener("moretv_vip_opened", listener);
        LongConnectionManager.getInstance().registerListener("moretv_vip_expired", listener);
        LongConnectionManager.getInstance().registerListener("moretv_activity", listener);
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (STATE_PENDING == state){
                showNext();
                // This is posted even when showNext found the queue empty and fell back to IDLE;
                // hideRunnable's state check then makes it a no-op.
                handler.postDelayed(hideRunnable, DISPLAY_DURATION);
            }
        }
    };


    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (STATE_SHOWING == state){
                hideCurrent();
                handler.postDelayed(resetRunnable, HIDE_DURATION);
            }
        }
    };
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (STATE_HIDING == state){
                state = STATE_IDLE;
                // This chains the items: with three queued, each cycle takes 2000 + 4500 + 500 =
                // 7000 ms, so the third is hidden 20500 ms after the first was scheduled.
                scheduleNext();
            }
        }
    };

    @Override
    public void onUiReady() {
        Logger.getInstance().log(TAG, "uiReady");
        // Items queued before this call have been waiting for it; the flag is never cleared in
        // this class.
        uiReady = true;
        if (isEnabled()){
            scheduleNext();
        }
    }

    @Override
    public void show(NotificationStyles.NotificationItem item) {
        if (isEnabled()){
            Logger.getInstance().log(TAG, "show");
            queue.add(item);
            if (uiReady){
                scheduleNext();
            }
        } else {
            Logger.getInstance().log(TAG, "show, but is turn off");
            // When turned off, the new item is dropped and anything already queued is cleared; an
            // item already on screen still hides on schedule.
            queue.clear();
        }

    }

    @Override
    public void showList(List<NotificationStyles.NotificationItem> list) {
        if (isEnabled()) {
            Logger.getInstance().log(TAG, "showList");
            queue.addAll(list);
            if (uiReady) {
                scheduleNext();
            }
        } else {
            Logger.getInstance().log(TAG, "showList, but is turn off");
            queue.clear();
        }
    }

    private void resetState(){
        state = STATE_IDLE;
    }

    private void scheduleNext(){
        // Does nothing while a cycle is running; resetRunnable calls this again at the end, so
        // items added meanwhile are picked up then.
        if (!queue.isEmpty() && state == STATE_IDLE){
            handler.postDelayed(showRunnable, SHOW_DELAY);
            state = STATE_PENDING;
        }
    }

    private void showNext(){
        if (queue.isEmpty()){
            state = STATE_IDLE;
        }else {
            notificationView.setData(queue.remove(0));
            notificationView.show();
            state = STATE_SHOWING;
        }
    }

    private void hideCurrent(){
        notificationView.hide();
        state = STATE_HIDING;
    }

    private boolean isEnabled(){
        String isEnable = (String) CoreInitializer.getStorageManager().getSharedPreferenceData("key_notification", "", StorageManager.TYPE_SHARED_PREFERENCE);
        // Only the stored value "0" disables notifications; the "" default for a missing key
        // counts as enabled.
        return !isEnable.equals("0");

    }
}
