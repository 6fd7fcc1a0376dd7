/*
 * Handles the back key. It pops the current page, and once no pages remain it picks one of three
 * outcomes: go to the launcher, exit the app, or do nothing extra. The choice rests on a one-shot
 * in-memory flag and the router's extra return mode. handleExtraReturnMode returns true when it
 * has acted. Otherwise exitAppIfDefault exits the app if the stack is empty. back and goBack only
 * delegate.
 */
package com.lib.router;

import com.lib.control.PageManager;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;

public class ExtraBackRouter {
    /**
     * 处理返回键
     */
    public static void handleBackPressed(){
        //点击返回键时将当前页面弹出栈
        PageManager.getInstance().finishCurrentPage();
        //返回附加处理
        if (!handleExtraReturnMode()) {
            exitAppIfDefault();
        }
    }

    /**
     * 返回附加处理
     */
    public static boolean handleExtraReturnMode() {
        // Acts only on an empty stack. With pages left it returns false, and the default exit also
        // does nothing.
        if (PageManager.getInstance().getPageCount() == 0) {
            try {
                Object mPlayAd = StorageUtil.getMemory("open_screen_jump");
                // The flag counts only as a Boolean true, and it is checked before the return
                // mode, so it wins over either mode.
                if (mPlayAd != null && mPlayAd instanceof Boolean && (Boolean) mPlayAd) {
                    Logger.getInstance().info("MedusaActivity", "adJump routerTo Launcher");
                    AppRouterUtil.routerTo(DeviceInfo.getAppContext(),
                            new BasicRouterInfo.RouterInfoBuilder()
                                    .setLinkType(100004)
                                    .setOperateMode("keyStart")
                                    .build());
                    // Clears the flag so the next empty-stack back press does not route to the
                    // launcher again.
                    StorageUtil.putMemory("open_screen_jump", false);
                    // Resetting the mode to -1 matches neither branch below, so a later
                    // empty-stack back press returns false and the caller exits the app.
                    AppRouterUtil.setExtraReturnMode(-1);
                    return true;
                } else if (AppRouterUtil.getExtraReturnMode() == 0) {
                    //返回退出
                    Logger.getInstance().info("MedusaActivity", "ExtraReturnMode==0&exitApp");
                    AppShareManager.getInstance().exitApp();
                    return true;
                } else if (AppRouterUtil.getExtraReturnMode() == 1) {
                    //返回启动页
                    Logger.getInstance().info("MedusaActivity", "ExtraReturnMode==1&routerTo Launcher");
                    AppRouterUtil.routerTo(DeviceInfo.getAppContext(),
                            new BasicRouterInfo.RouterInfoBuilder()
                                    .setLinkType(100004)
                                    .setOperateMode("keyStart")
                                    .build());
                    AppRouterUtil.setExtraReturnMode(-1);
                    return true;
                }
            } catch (Exception e) {
                // The exception is only logged, and the method then returns false, so the caller's
                // default exit still runs.
                Logger.getInstance().error("MedusaActivity", "extraBackPressed Exception");
            }
        }
        return false;
    }

    /**
     * 默认退出app
     */
    public static void exitAppIfDefault(){
        //无法返回则退出app
        if(PageManager.getInstance().getPageCount()==0){
            AppShareManager.getInstance().exitApp();
        }
    }


    public static void back() {
        handleBackPressed();
    }

    public static void goBack() {
        handleBackPressed();
    }
}
