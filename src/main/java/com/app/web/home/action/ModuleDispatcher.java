/*
 * Routes numbered commands from the page to feature modules. query answers on the caller's thread
 * by finding the id in a query set, while sendEvent queues the id and text on a main-looper
 * Handler, which later calls dispatchEvent to pick a module by the event sets. Query ids and event
 * ids are separate numberings, so 1 is a system query but an audio event. Each setter stores a
 * module and adds it to moduleList for onDestroy, and a module must be set before any id routed to
 * it arrives.
 */
package com.app.web.home.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.web.home.action.account.AccountModule;
import com.app.web.home.action.system.SystemModule;
import com.app.web.home.action.webevent.WebEventModule;
import com.app.web.home.action.audio.AudioModule;
import com.app.web.home.action.scale.ScalePlayModule;
import com.app.web.home.action.external.ExternalRouteHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息分发器,用于分发页面的协议命令、跳转等
 */
public class ModuleDispatcher {
    // 查询，同步服务方法
    public static final Set<Integer> systemQueryIds = new HashSet<>();
    /**
     * The sets are public and mutable, and the if-chains below test them in a fixed order, so an
     * id placed in two sets goes to the first one tested.
     */
    public static final Set<Integer> systemEventIds = new HashSet<>();

    public static final Set<Integer> accountQueryIds = new HashSet<>();
    public static final Set<Integer> accountEventIds = new HashSet<>();

    public static final Set<Integer> audioQueryIds = new HashSet<>();
    public static final Set<Integer> audioEventIds = new HashSet<>();

    public static final Set<Integer> scaleQueryIds = new HashSet<>();
    public static final Set<Integer> scaleEventIds = new HashSet<>();

    public static final Set<Integer> playUrlQueryIds = new HashSet<>();
    public static final Set<Integer> playUrlEventIds = new HashSet<>();

    public static final Set<Integer> webEventQueryIds = new HashSet<>();
    public static final Set<Integer> webEventIds = new HashSet<>();

    static {
        // As filled here, no id sits in two event sets or in two query sets, so the test order
        // does not change any result yet. The audio, play-URL and web-event query sets get no ids
        // here, so query answers "" for any id that is not listed.
        Integer[] ids = new Integer[]{1, 3, 4, 7, 9, 12, 13, 14, 15, 22};
        Collections.addAll(systemQueryIds, ids);

        ids = new Integer[]{2, 6, 20, 21};
        Collections.addAll(accountQueryIds, ids);

        ids = new Integer[]{19, 100001, 100002, 100003};
        Collections.addAll(scaleQueryIds, ids);

        ids = new Integer[]{1009, 1010, 1011};
        Collections.addAll(systemEventIds, ids);

        ids = new Integer[]{1001, 1004, 1005};
        Collections.addAll(accountEventIds, ids);

        ids = new Integer[]{1, 2, 3};
        Collections.addAll(audioEventIds, ids);

        ids = new Integer[]{100001, 100002, 100003, 100004, 100005, 100006, 100007, 100008};
        Collections.addAll(scaleEventIds, ids);

        ids = new Integer[]{4, 100100}; // 跳转协议
        Collections.addAll(playUrlEventIds, ids);

        ids = new Integer[]{1003, 1006, 1007, 1008};
        Collections.addAll(webEventIds, ids);
    }

    private AccountModule accountModule;
    private SystemModule systemModule;
    private WebEventModule webEventModule;
    private AudioModule audioModule;
    private ScalePlayModule scaleModule;
    private ExternalRouteHandler playUrlModule;

    /**
     * A setter called twice adds both instances, so onDestroy reaches the old one as well, while
     * the field keeps only the new one.
     */
    private List<ActionHandler> moduleList = new ArrayList<>();


    /**
     * Because it uses the main looper, every module's dispatch runs on the UI thread whatever
     * thread called sendEvent; messages whose what is not 0 are ignored.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int eventId = msg.arg1;
                    // String.valueOf turns a null info into the text "null", so modules receive
                    // that text rather than a null reference.
                    String info = String.valueOf(msg.obj);
                    dispatchEvent(eventId, info);
                    break;
            }
        }
    };

    /**
     * 分发给不同的模块进行处理
     * @param eventId 事件ID
     * @param info 事件信息
     */
    private void dispatchEvent(int eventId, String info){
        // An id in no event set is dropped without any call; a matched module that was never set
        // makes its call throw NullPointerException.
        if (accountEventIds.contains(eventId)) {
            accountModule.dispatch(eventId, info);

        } else if (systemEventIds.contains(eventId)) {
            systemModule.dispatch(eventId, info);

        } else if (audioEventIds.contains(eventId)) {
            audioModule.dispatch(eventId, info);

        } else if (scaleEventIds.contains(eventId)) {
            scaleModule.dispatch(eventId, info);

        } else if (playUrlEventIds.contains(eventId)) {
            playUrlModule.dispatch(eventId, info);

        } else if(webEventIds.contains(eventId)) {
            webEventModule.dispatch(eventId, info);
        }
    }

    /**
     * 发送事件，如跳转，启动视频播放等,会在主线程转发到不同的Module进行处理
     *
     * @param eventId 事件ID
     * @param info    事件信息
     */
    public void sendEvent(int eventId, String info) {
        Message event = new Message();
        event.what = 0;
        event.arg1 = eventId;
        event.obj = info;
        // The message is queued, so sendEvent returns before any module has run.
        messageHandler.sendMessage(event);
    }

    /**
     * 查询,同步获取页面所需要的数据，如账号信息、当前播放的时间
     *
     * @param queryId 查询的数据ID
     */
    public String query(int queryId) {
        // Unlike sendEvent this runs at once on the calling thread, and a matched module's result
        // is returned unchanged, even null.
        if(accountQueryIds.contains(queryId)){ // 账户类的
            return accountModule.getPayload(queryId);

        } else if (systemQueryIds.contains(queryId)) { // 系统、OTA类
            return systemModule.getPayload(queryId);

        } else if (audioQueryIds.contains(queryId)) { // 音乐播放类
            return audioModule.getPayload(queryId);

        } else if (scaleQueryIds.contains(queryId)) { // 小窗播放
            return scaleModule.getPayload(queryId);

        } else if (playUrlQueryIds.contains(queryId)) { // 跳转之类
            return playUrlModule.getPayload(queryId);

        } else if (webEventQueryIds.contains(queryId)) {
            return webEventModule.getPayload(queryId);
        }

        return "";
    }

    /**
     * Releases every module when the page closes.
     */
    public void onDestroy() {
        // Modules are released in the order their setters were called.
        for (ActionHandler module : moduleList) {
            module.onDestroy();
        }
    }

    public void setAccountModule(AccountModule accountModule) {
        this.accountModule = accountModule;
        moduleList.add(this.accountModule);
    }

    public void setSystemModule(SystemModule systemModule) {
        this.systemModule = systemModule;
        moduleList.add(this.systemModule);
    }

    public void setWebEventModule(WebEventModule webEventModule) {
        this.webEventModule = webEventModule;
        moduleList.add(this.webEventModule);
    }

    public void setAudioModule(AudioModule audioModule) {
        this.audioModule = audioModule;
        moduleList.add(this.audioModule);
    }

    public void setScaleModule(ScalePlayModule scaleModule) {
        this.scaleModule = scaleModule;
        moduleList.add(this.scaleModule);
    }

    public void setPlayUrlModule(ExternalRouteHandler playUrlModule) {
        this.playUrlModule = playUrlModule;
        moduleList.add(this.playUrlModule);
    }
}
