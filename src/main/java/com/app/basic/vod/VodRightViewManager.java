/*
 * Hosts the right-hand content area of the channel page and swaps in one of several child view
 * managers according to the site's template code. MSG_SHOW_CONTENT picks or creates the child for
 * the template, binds it to the shared content view and passes the entry on. Most other messages
 * are relayed to the current child. Children are cached by style and reused, and lifecycle calls
 * and key events are passed down to them. Selected child events are forwarded to the page's
 * listener under this manager's own id.
 */
package com.app.basic.vod;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.rec.manager.RecViewManager;
import com.app.basic.vod.live.VodRightLiveViewManager;
import com.app.basic.vod.normal.VodRightNormalViewManager;
import com.app.basic.vod.player.VodRightPlayerViewManager;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.channel.ChannelRightViewManager;
import com.lib.ad.define.AdDefine;
import com.lib.app.model.AppConstants.ChannelRecord;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

import java.util.HashMap;
import java.util.Map;

public class VodRightViewManager extends ChannelRightViewManager {
    /**
     * The message codes use offsets from 0x100; for example, MSG_FORWARD_PRIMARY is 0x100 + 0x010
     * = 0x110. The action codes sit at 0x400 and 0x410, and MSG_SHOW_EMPTY sits at 0x500.
     */
    public final static int MSG_REATTACH = 0x100 + 8;

    public final static int MSG_NORMAL_STYLE = 0x100 + 2;
    public final static int MSG_LAYOUT_STYLE = 0x100 + 3;
    public final static int MSG_PLAYER_STYLE = 0x100 + 9;
    public final static int MSG_SHOW_CONTENT = 0x100 + 0;
    public final static int MSG_FORWARD_PRIMARY = 0x100 + 0x010;
    public final static int MSG_FORWARD_SECONDARY = 0x100 + 0x011;
    public final static int MSG_ACTION_PRIMARY = 0x400;                //一级事件
    public final static int MSG_ACTION_SECONDARY = 0x400 + 0x10;            //二级事件
    public final static int MSG_SHOW_EMPTY = 0x500 + 0;
    public final static int MSG_SET_PLAYER_VISIBLE = 0x100 + 1;
    public final static int MSG_CLEAR_FOCUS = 0X100 + 6;
    public final static int MSG_PAGE_HIDE = 0x100 + 7;


    static final String CURRENT_MANAGER_KEY = "KEY_CURRENT_MANAGER";
    /**
     * Holds one child per style, created on first use and kept for the page's lifetime; pause,
     * stop and destroy reach all of them.
     */
    Map<String, BasePage> managersByStyle = new HashMap();
    /**
     * previousManager is the last child that became active, which lets switchViewManager detect a
     * style change.
     */
    BasePage currentManager, previousManager;
    /**
     * Template code of the last shown entry, saved so that onRevertBundle can rebuild the same
     * child.
     */
    String currentStyle = "";

    /**
     * Relays child events whose type is MSG_NORMAL_STYLE, MSG_FORWARD_PRIMARY or
     * MSG_FORWARD_SECONDARY to the page listener, replacing the type with this manager's id. Other
     * types are dropped. MSG_NORMAL_STYLE and MSG_FORWARD_SECONDARY are also the ids given to the
     * normal and live children.
     */
    private BasePageManager.ViewManagerListener forwardListener = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int eventType, int what, T obj) {
            switch (eventType) {
                case MSG_NORMAL_STYLE:
                case MSG_FORWARD_PRIMARY:
                case MSG_FORWARD_SECONDARY:
                    if (listener != null) {
                        listener.handleViewManager(getViewManagerId(), what, obj);
                    }
                    break;
            }
        }
    };

    @Override
    public synchronized <T> void handleMessage(int what, T obj) {
        super.handleMessage(what, obj);
        ChannelRecord.ChannelEntry channelEntry = null;
        switch (what) {
            // obj is expected to be a ChannelEntry. The style is chosen before binding because
            // applyStyle sets both currentManager and the content view's padding.
            case MSG_SHOW_CONTENT:
                if (obj instanceof ChannelRecord.ChannelEntry) {
                    channelEntry = (ChannelRecord.ChannelEntry) obj;
                }
                currentStyle = channelEntry.templateCode;
                applyStyle(currentStyle, channelEntry.siteCode);
                currentSiteCode = channelEntry.siteCode;
                currentManager.bindView(contentView);
                // The listener is registered on every show, including repeated shows of a cached
                // child.
                currentManager.registerEventListener(forwardListener);
                contentView.setVisibility(View.VISIBLE);
                contentView.bringToFront();
                currentManager.handleMessage(MSG_SHOW_CONTENT, channelEntry);
                break;
            // Shows the title only when obj is true, and hides the content area until the next
            // MSG_SHOW_CONTENT.
            case MSG_SET_PLAYER_VISIBLE:
                titleView.setVisibility(((boolean) obj) ? View.VISIBLE : View.INVISIBLE);
                contentView.setVisibility(View.INVISIBLE);
                break;
            case MSG_ACTION_PRIMARY:
                currentManager.handleMessage(MSG_ACTION_PRIMARY, null);
                break;
            case MSG_ACTION_SECONDARY:
                currentManager.handleMessage(MSG_ACTION_SECONDARY, null);
                break;
            case MSG_CLEAR_FOCUS:
                currentManager.handleMessage(MSG_CLEAR_FOCUS, null);
                break;
            // Ad responses and page hides are skipped when no child exists yet.
            case AdDefine.KEY_RESPONSE_CHANNEL_AD:
                if (currentManager != null) {
                    currentManager.handleMessage(AdDefine.KEY_RESPONSE_CHANNEL_AD, null);
                }
                break;
            case MSG_PAGE_HIDE:
                if (currentManager != null)
                    currentManager.handleMessage(MSG_PAGE_HIDE, null);
                break;
        }
    }

    String currentSiteCode = "";

    /**
     * Every template starts with a scaled left padding of 414, and the layout page replaces it
     * with a top padding of 150. Unknown or empty templates map to DEFAULT_STYLE, the normal list.
     */
    private void applyStyle(String currentStyle, String siteCode) {
        String style = "DEFAULT_STYLE";
        contentView.setPadding(ScaleUtil.scale(414), 0, 0, 0);
        if ("template_layout_page".equals(currentStyle)) {
            style = "template_layout_page";
            contentView.setPadding(0, ScaleUtil.scale(150), 0, 0);
        } else if ("template_league_reservation".equals(currentStyle)) {
            // switchViewManager has no branch that builds a child for this style, so
            // currentManager stays as it was.
            style = "template_league_reservation";
        } else if ("template_cantonese_play".equals(currentStyle)) {
            style = "template_cantonese_play";
        } else if ("template_program_preview_normal".equals(currentStyle)) {
            style = "template_program_preview_normal";
        }

        switchViewManager(style, siteCode);
    }

    private void switchViewManager(String style, String siteCode) {
        // A cached child is reused; otherwise a new child is built for the style, given its own id
        // and cached.
        if (null != managersByStyle.get(style)) {
            currentManager = managersByStyle.get(style);
        } else {
            if (style.equals("template_layout_page")) {
                currentManager = new RecViewManager();
                currentManager.setViewManagerId(MSG_LAYOUT_STYLE);
                managersByStyle.put("template_layout_page", currentManager);
            } else if (style.equals("template_cantonese_play")) {
                currentManager = new VodRightPlayerViewManager();
                currentManager.setViewManagerId(MSG_PLAYER_STYLE);
                managersByStyle.put("template_cantonese_play", currentManager);
            } else if (style.equals("DEFAULT_STYLE")) {
                currentManager = new VodRightNormalViewManager();
                currentManager.setViewManagerId(MSG_NORMAL_STYLE);
                managersByStyle.put("DEFAULT_STYLE", currentManager);
            } else if (style.equals("template_program_preview_normal")) {
                currentManager = new VodRightLiveViewManager();
                currentManager.setViewManagerId(MSG_FORWARD_SECONDARY);
                managersByStyle.put("template_program_preview_normal", currentManager);
            }
            // The first manager created becomes the baseline so no reattach is sent for it.
            if (previousManager == null) {
                previousManager = currentManager;
            }
        }
        // When the style changes, the reattach message goes to the newly current manager before it
        // becomes the previous one.
        if (previousManager != null && previousManager != currentManager) {
            // For example, if normal, then layout, then normal are shown, the layout child and
            // then the normal child each receive MSG_REATTACH; showing normal twice in a row sends
            // nothing.
            currentManager.handleMessage(MSG_REATTACH, null);
            previousManager = currentManager;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no child yet, the key is reported as unhandled, so the page passes it on.
        if (null == currentManager) {
            return false;
        }
        return currentManager.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentManager != null) {
            currentManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (managersByStyle != null) {
            for (BasePage basePage :
                    managersByStyle.values()) {
                basePage.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (managersByStyle != null) {
            for (BasePage basePage :
                    managersByStyle.values()) {
                basePage.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (managersByStyle != null) {
            for (BasePage basePage :
                    managersByStyle.values()) {
                basePage.onDestroy();
            }
        }
    }

    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        ((Bundle) bundle).putString(CURRENT_MANAGER_KEY, currentStyle);
        // The style key is written before the child saves its own state into the same bundle.
        if (null != currentManager) {
            currentManager.onSaveBundle(bundle);
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        // Rebuilds the child for the saved style, with an empty site code, before the child reads
        // its own state. A missing key gives an empty style, which maps to the default list.
        currentStyle = ((Bundle) bundle).getString(CURRENT_MANAGER_KEY, "");
        applyStyle(currentStyle, "");
        if (null != currentManager) {
            currentManager.onRevertBundle(bundle);
        }
    }
}
