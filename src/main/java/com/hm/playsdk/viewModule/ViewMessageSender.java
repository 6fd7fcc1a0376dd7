/*
 * Static helpers that turn view requests into MsgControllerData messages sent through
 * WorkMsgCenter. Each message is addressed by a group and an optional key, which the receiving
 * side resolves through the presenter config. Most methods map a boolean to type 0 for show or 1
 * for hide via toViewIndex. Others send a fixed type 2, 3, 5 or 7. Some first ask
 * PlayUtil.viewIsShow, either to hide preload before showing a tip or to suppress loading while an
 * exit view shows.
 */
package com.hm.playsdk.viewModule;

import android.graphics.Rect;
import android.os.Looper;

import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.lib.util.DeviceInfo;

/**
 * 发送各种逻辑间的交互消息
 */
public class ViewMessageSender {

    public static void showPreload(boolean show){
        sendMessage(toViewIndex(show),"preload",null,null);
    }

    public static void showList(boolean show){
        showListWith(show,null);
    }
    /**
     * Nothing is sent when there is no play info, or when cycle play info has no group items; this
     * applies to hide requests too.
     */
    public static void showListWith(boolean show, Object data){
        //轮播无分组数据时不发送
        IPlayInfo info = PlayInfoCenter.getPlayInfo();
        if(info!=null){
            if(info instanceof CyclePlayInfo){
                CyclePlayInfo cycleInfo = (CyclePlayInfo) info;
                if(cycleInfo.groupInfo==null||cycleInfo.groupInfo.items==null
                        ||cycleInfo.groupInfo.items.size()<=0)
                    return;
            }
            sendMessage(toViewIndex(show),"list",null,data);
        }
    }

    public static void showInfo(boolean show){
        showInfoWith(show,null);
    }
    public static void showInfoWith(boolean show, Object data){
        sendMessage(toViewIndex(show),"info",null,data);
    }

    public static void showLoadingTip(boolean show){
        showLoadingTipWith(show,null);
    }

    /**
     * Suppressed while an exit view shows. Outside controls mode the loading tip is moved to the
     * play rect with a type 5 message; with no holder it is treated as full screen, sending a null
     * rect. The exit view is looked up in the presenters, which the main thread changes, so a call
     * from the play thread (a requester's prePareInfo) is posted to the main thread.
     */
    public static void showLoadingTipWith(final boolean show, final Object data){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DeviceInfo.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showLoadingTipWith(show, data);
                }
            });
            return;
        }
        if(!PlayUtil.viewIsShow("exit")) {
            sendMessage(toViewIndex(show), "tips", "loading", data);
            PlayStateHolder holder = PlayInfoCenter.getPlayParams();
            boolean isFull = true;
            if(holder!=null){
                isFull = holder.isShowControls();
            }
            // The play data rect is used only when controls are not shown; otherwise a null rect
            // is sent.
            showLoadingAt(isFull?null: PlayInfoCenter.getPlayData().getRect());
        }
    }

    /**
     * Always sends type 3 for loading, without the exit check, thread check or rect message that
     * showLoadingTipWith adds.
     */
    public static void showLoadingPlain(Object data) {
        sendMessage(3,"tips", "loading", data);
    }

    public static void showTimeTip(boolean show,Object data){
        sendMessage(toViewIndex(show),"tips","time",data);
    }

    public static void showSingCycleTip(boolean show){
        showSingCycleTipWith(show,null);
    }
    public static void showSingCycleTipWith(boolean show,Object data){
        sendMessage(toViewIndex(show),"tips","singcycle",data);
    }
    public static void showCycleInfoTip(boolean show){
        showCycleInfoTipWith(show,null);
    }
    public static void showCycleInfoTipWith(boolean show,Object data){
        sendMessage(toViewIndex(show),"tips","cycleinfotip",data);
    }

    public static void showExit(boolean show){
        sendMessage(toViewIndex(show),"exit",null,null);
    }

    public static void showUniversalMenu(boolean show){
        showUniversalMenuWith(show,null);
    }
    public static void showUniversalMenuWith(boolean show,Object data){
        sendMessage(toViewIndex(show),"menu","universalmenu",data);
    }
    //直接发送消息
    public static void showUniversalMenuMessage(Object data){
        // Sends type 3 to the universal menu, whereas showUniversalMenuWith sends 0 or 1.
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(3,
                "menu","universalmenu",data));
    }

    /**
     * Type 5 carries only the rect, with no group or key, unlike showLoadingAt's type 5 addressed
     * to the loading tip.
     */
    public static void sendRectMessage(Rect rect){
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(5,rect));
    }

    /**
     * Preload is hidden only on show; a hide request skips the check.
     */
    public static void showReward(boolean show,Object data){
        if(show&&PlayUtil.viewIsShow("preload","vodpreload")){
            showPreload(false);//先隐藏vodpreload
        }
        sendMessage(toViewIndex(show),"tips","reward",data);
    }
    public static void showPractice(boolean show,Object data){
        if(show&&PlayUtil.viewIsShow("preload","vodpreload")){
            showPreload(false);//先隐藏vodpreload
        }
        sendMessage(toViewIndex(show),"tips","practice",data);
    }

    public static void showWatermask(boolean show,Object data){
        sendMessage(toViewIndex(show),"tips","watermask",data);
    }

    public static void showPlayToSee(boolean show){
        sendMessage(toViewIndex(show),"tips","playtosee",null);
    }

    public static void showWaitingLoading(boolean show){
        sendMessage(toViewIndex(show),"tips","waitingloading",null);
    }

    public static void showExceptionTip(boolean show){
        sendMessage(toViewIndex(show),"tips","exceptiontip",null);
    }

    public static void showCycleGuide(boolean show){
        sendMessage(toViewIndex(show),"tips","cycleguide",null);
    }

    /**
     * Uses types 2 and 7 instead of 0 and 1, unlike showCourseExitAfterPreload for the same tip.
     */
    public static void showCourseExit(boolean show){
        sendMessage(show? 2
                :7,"tips","exitcourse",null);
    }
    public static void showCourseExitAfterPreload(boolean show) {
        if(show&&PlayUtil.viewIsShow("preload","vodpreload")){
            showPreload(false);//先隐藏vodpreload
        }
        sendMessage(toViewIndex(show),"tips","exitcourse",null);

    }

    private static void sendMessage(int type,String group,String key,Object data){
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(type,
                group,key, data));
    }

    /**
     * true maps to 0 and false to 1.
     */
    private static int toViewIndex(boolean show){
        return show? 0 : 1;
    }
    /**
     * A null rect, as sent on the full-screen path of showLoadingTipWith, is passed through
     * unchanged as the message data.
     */
    public static void showLoadingAt(Rect rect){
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(5,
                "tips","loading", rect));
    }
}
