/*
 * Holds the long connection state as a volatile flag plus two kinds of listeners: connection
 * listeners, told of every flag change, and message listeners keyed by business type.
 * dispatchMessage parses a pushed JSON message and hands its business_data to each listener
 * registered for its business_type. The flag is named vip throughout. isConnected,
 * addConnectionListener, registerListener and unregisterListener just call the vip and message
 * listener methods. The listener list and map are plain collections with no locking.
 */
package com.lib.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LongConnectionManager {
    //消息总线
    public static final String ACTION_MESSAGE_BUS = "moretv_message_bus";
    //会员开通
    public static final String VIP_OPENED = "moretv_vip_opened";
    //会员过期
    public static final String VIP_EXPIRED = "moretv_vip_expired";
    //首页活动
    public static final String ACTIVITY = "moretv_activity";
    //学习账号切换
    public static final String BABY_LEARN_ACCOUNT_CHANGED = "kidsedu_baby_learn_account_changed";

    /*business_name 合约*/
    static final String CMS_HOMEPAGE = "moretv_cms_homepage_314";//首页推送CMS数据
    static final String AD = "moretv_ad";//广告
    static final String AD_PUTTING_WHITELIST = "moretv_ad_putting_whitelist";//广告白名单
    static final String TENCENT_STRATEGY_UPDATE = "moretv_tencent_strategy_update";//腾讯策略
    static final String SYTJ_PUBLISH_PAUSE = "moretv_sytj_publish_pause";
    static final String SYTJ_OFFLINE = "moretv_sytj_offline";
    static final String SYTJ_ADPLACE_TURN = "moretv_sytj_adplace_turn";
    static final String AD_RIKI = "moretv_ad_riki";//riki
    static final String CMS_GAMING_PAGE = "moretv_cms_gamingPage";//游戏页推送数据
    static final String CMS_MEMBER_HOMEPAGE = "moretv_cms_member_homepage";//会员页推送CMS数据
    static final String AD_PLACE_TVB_PLAY_PAUSE = "moretv_ad_place_tvb_play_pause";//TVB播放暂停广告位
    static final String AI_HOME_PAGE_PERSONAL = "moretv_ai_homePagePersonal_default";//首页个性化推荐
    static final String AI_PORTAL_RECOMMEND = "moretv_ai_portalRecommend_default";//大厅启动推荐

    /**
     * Volatile, so isVip sees the latest value from any thread. The connection callbacks set it
     * true on a successful connect and false on a failure, a timeout or a disconnect.
     */
    private volatile boolean isVip = false;
    private ArrayList<ConnectionListener> vipListeners = new ArrayList<>();
    /**
     * Maps a business type to its listeners. A type appears only after addMessageListener, which
     * stores the list even when the listener given was null or already present.
     */
    private Map<String, ArrayList<MessageListener>> messageListeners = new HashMap<>();
    private static LongConnectionManager instance;

    private LongConnectionManager() {
    }

    public static synchronized LongConnectionManager getInstance() {
        if (instance == null) {
            instance = new LongConnectionManager();
        }
        return instance;
    }

    /**
     * Drops messages silently when business_type or business_data is missing or empty, or when no
     * listener is registered for the type; invalid JSON is printed. Example:
     * {"business_type":"t","business_data":"x"} calls onReceiveLongMessage("t", "x") on each
     * listener for t, in registration order.
     */
    public void dispatchMessage(String msgData) {
        try {
            JSONObject msgObj = new JSONObject(msgData);
            String businessType = msgObj.optString("business_type");  //업무구형
            if (!TextUtils.isEmpty(businessType)) {
                String businessData = msgObj.optString("business_data");   //업무글내용
                if (!TextUtils.isEmpty(businessData)) {
                    ArrayList<MessageListener> messageListeners = this.messageListeners.get(businessType);
                    if (messageListeners != null) {
                        for (MessageListener messageListener : messageListeners) {
                            messageListener.onReceiveLongMessage(businessType, businessData);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * Notifies on every call even when the value does not change, so calling setVip(false) twice
     * fires onVipClosed twice on each listener.
     */
    public void setVip(boolean vip) {
        isVip = vip;
        if (isVip) {
            for (ConnectionListener listener : vipListeners) {
                listener.onVipOpened();
            }
        } else {
            for (ConnectionListener listener : vipListeners) {
                listener.onVipClosed();
            }
        }
    }

    public boolean addVipListener(ConnectionListener listener) {
        return vipListeners.add(listener);
    }

    public boolean removeVipListener(ConnectionListener listener) {
        return vipListeners.remove(listener);
    }

    public void clearVipListeners() {
        vipListeners.clear();
    }

    /**
     * Adds each listener at most once, compared by equals. A null listener is skipped, but a list
     * for the name is still stored.
     */
    public void addMessageListener(String businessName, MessageListener msgListener) {
        ArrayList<MessageListener> listeners = messageListeners.get(businessName);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (msgListener != null && !listeners.contains(msgListener)) {
            listeners.add(msgListener);
        }
        messageListeners.put(businessName, listeners);
    }

    /**
     * Leaves an empty list in place after the last listener is removed.
     */
    public void removeMessageListener(String businessName, MessageListener msgListener) {
        ArrayList<MessageListener> listeners = messageListeners.get(businessName);
        if (listeners != null && msgListener != null) {
            listeners.remove(msgListener);
        }
    }

    public void clearMessageListeners() {
        messageListeners.clear();
    }

    /** Whether the long connection is up (the vip flag). */
    public boolean isConnected() {
        return isVip();
    }

    public boolean addConnectionListener(ConnectionListener listener) {
        return addVipListener(listener);
    }

    public void registerListener(String businessName, MessageListener msgListener) {
        addMessageListener(businessName, msgListener);
    }

    public void unregisterListener(String businessName, MessageListener msgListener) {
        removeMessageListener(businessName, msgListener);
    }

    /** Told when the long connection comes up (opened, available) or goes down. */
    public interface ConnectionListener {
        /**
         * The vip-named callbacks forward to onAvailable and onUnavailable, so implementers only
         * need those two. Overriding onVipOpened or onVipClosed bypasses that forwarding.
         */
        default void onVipOpened() {
            onAvailable();
        }

        default void onVipClosed() {
            onUnavailable();
        }

        void onAvailable();

        void onUnavailable();
    }

    public interface MessageListener {
        void onReceiveLongMessage(String businessType, String businessData);
    }
}
