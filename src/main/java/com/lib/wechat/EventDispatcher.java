/*
 * Delivers EventMessages from the command handlers to the UI. Key codes 24 and 25 are sent through
 * Instrumentation by a KeyInjector task run by RequestUtils, while every other message is posted
 * to the main handler as an EventRunnable. That runnable sends key presses to the top activity or
 * popup, routes Home and danmu push-play requests, and caches danmu comment parameters in a shared
 * static field.
 */
package com.lib.wechat;

import android.app.Instrumentation;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.request.RequestUtils;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.view.widget.popup.TopWindowHelper;

import java.util.Map;

public class EventDispatcher {
    /**
     * Holds the extras of the last EVENT_DANMU_COMMENT message; it is written only inside
     * EventRunnable, which runs on the main handler.
     */
    private static Map<String, Object> cachedParams = null;

    /**
     * 事件分发
     * 
     * @param message
     */
    public static void dispatch(EventMessage message) {
        if (message.type == EventType.EVENT_KEYEVENT) {
            // The keyName value must be present as an Integer; CommandHandler only dispatches key
            // messages containing it, and parseKeyParams stores int codes.
            int keyCode = (Integer) message.get(PlayConstants.KeyNames.keyName);
            if (25 == keyCode || 24 == keyCode) {
                // These two codes go to KeyInjector instead of the top activity, and nothing else
                // is done for them.
                RequestUtils.execute(null, new KeyInjector(keyCode));
                return;
            }
        }

        DeviceInfo.getMainHandler().post(new EventRunnable(message));
    }

    private static void sendKeyEvent(KeyEvent event) {
        if (null != event) {
            BaseActivity baseActivity = PageManager.getInstance().getTopActivity();
            // When TopWindowHelper has a current view the event goes through its back-key
            // dispatch; with no top activity the event is dropped.
            if (TopWindowHelper.getCurrentView() != null && baseActivity != null) {
                TopWindowHelper.dispatchBackKey(baseActivity, event);
            } else if (baseActivity != null) {
                baseActivity.dispatchKeyEvent(event);
            }
        }
    }

    private static class EventRunnable implements Runnable {
        private EventMessage message;

        private int keyCode = 0;

        private KeyEvent keyEvent = null;

        private EventRunnable(EventMessage message) {
            this.message = message;

            // The time stamps are fixed when the runnable is built, before posting, and the up
            // event later copies them with only the action changed.
            if (message.type == EventType.EVENT_KEYEVENT) {
                long when = System.currentTimeMillis();
                keyCode = (Integer) message.get(PlayConstants.KeyNames.keyName);
                keyEvent = new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keyCode, 0);
            }
        }

        @Override
        public void run() {
            switch (message.type) {
                case EVENT_KEYEVENT:
                    int repeat = 0;
                    if (KeyEvent.KEYCODE_ENTER == keyCode) {
                        repeat = 1;
                    }
                    // Home is never dispatched as a key event; it routes the top activity to link
                    // type 100004 instead, and does nothing when no activity is on top.
                    if (KeyEvent.KEYCODE_HOME == keyCode) {
                        BaseActivity baseActivity = PageManager.getInstance().getTopActivity();
                        if (baseActivity != null) {
                            BasicRouterInfo.RouterInfoBuilder rBuilder = new BasicRouterInfo.RouterInfoBuilder();
                            rBuilder.setLinkType(100004);
                            AppRouterUtil.routerTo(baseActivity, rBuilder.build());
                        }
                    } else {
                        sendKeyEvent(keyEvent);
                        sendKeyEvent(KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP));
                    }
                    break;
                case EVENT_DANMU_PUSHPLAY:
                    String danmuJson = message.get(PlayConstants.KeyNames.DANMU_PUSH_PLAY).toString();
                    if (!TextUtils.isEmpty(danmuJson)) {
                        // The value is JSON with URL-encoded values; it is tagged danmu=1, stored
                        // as metadata, and routed to the player only when the handler does not
                        // report the same content.
                        Map<String, Object> params = PlayRouter.parseDecodedParams(danmuJson);
                        params.put("danmu", "1");
                        PlayRouter.storeMetadata(params);
                        if (!PlayRouter.hasSameMetadata()) {
                            PlayRouter.routeToPlay(params);
                        }
                    }
                    break;
                case EVENT_DANMU_COMMENT:
                    cachedParams = message.extras;
                    if (cachedParams != null && !TextUtils.isEmpty((String) cachedParams.get(EventSource.commentsKey))) {
                    }
                    break;
            }
        }
    }

    /**
     * Runs through RequestUtils and sends one synchronous down-up pair for its key code;
     * exceptions are only printed, and it takes no inputs and yields no output.
     */
    private static class KeyInjector extends EventTask {
        private int keyCode = 0;

        private KeyInjector(int keyCode) {
            this.keyCode = keyCode;
        }

        @Override
        public boolean doTask() {
            try {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(keyCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public <Params> void inputs(Params param) {
        }

        @Override
        public <TResult> TResult outputs() {
            return null;
        }
    }
}
