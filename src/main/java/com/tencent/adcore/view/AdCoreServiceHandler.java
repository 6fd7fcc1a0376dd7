/*
 * Defines what a host app must supply so the ad page can use platform features: loading UI,
 * navigation, login, sharing, dialogs, QR codes, permissions and device identifiers. Operations
 * that finish later (login, sharing, permission requests, scanning) report back through the
 * AdServiceListener passed in. That listener's callbackCommonResponse wraps a CallbackType and
 * payload into JSON, and its parser routes the result to per-type hooks. Status changes arrive as
 * plain type strings through onTadStatusUpdate.
 */
package com.tencent.adcore.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 广告页回调handler, 由业务方实现广告页所需的各项能力.
 */
public interface AdCoreServiceHandler {

    /**
     * 获取loading view 交由用户实现。
     */
    interface LoadingService {
        /**
         * 开始loading
         */
        void startLoading();

        /**
         * 停止loading
         */
        void stopLoading();

        /**
         * 获取loading view
         *
         * @param context 上下文
         * @return View
         */
        View getLoadingView(Context context);
    }

    /**
     * 状态广播类型, 与STATUS_TYPE 一起使用.
     */
    String STATUS_TYPE_VIP_TIPS_EXPOSURE = "status_type_vip_tips_exposure";
    /**
     * Per the doc above, this is used together with the value constants such as
     * STATUS_TYPE_VIP_TIPS_EXPOSURE. onTadStatusUpdate receives the type value itself, not this
     * name.
     */
    String STATUS_TYPE = "status_type";

    /**
     * 生成广告页的loading服务
     */
    LoadingService generateAdLoadingService();

    /**
     * 处理广播状态
     */
    void onTadStatusUpdate(String statusType);
    /**
     * 根据传入的字符串创建Uri
     */
    String createUriFromVid(String object);

    /**
     * 当广告页要求处理一个跳转时，使用该方法
     */
    boolean handleIntentUri(Context context, String uri);

    /**
     * 直接跳转到Google Play
     */
    void gotoGooglePlay(Activity context, String url);

    /**
     * 获取额外的数据
     */
    Object getExtendInfo(String key);

    /**
     * 从业务中获取登陆状态
     */
    String getLoginStatus();

    /**
     * 业务实现登录功能
     * @see AdServiceListener.LoginType
     */
    void showLoginPanel(Activity activity, String param, String type);

    /**
     * 注册登陆状态监听
     */
    void registerLoginStatusListener(AdServiceListener serviceListener);

    /**
     * 取消登陆状态监听
     */
    void unregisterLoginStatusListener(AdServiceListener serviceListener);

    /**
     * 显示分享面板
     */
    void showSharePanel(Activity activity, String s, String s1, String s2,
                        String s3, boolean enableRefresh, AdServiceListener callback);
    /**
     * Shares to one fixed target, with an image URL in place of the panel's fourth text. The
     * outcome goes to the listener, whose parser reads Share callbacks as a ShareAction plus an
     * optional ShareItem.
     */
    void shareToWXFriend(Activity activity, String s, String s1, String s2, String imgUrl, AdServiceListener callback);
    /**
     * Same shape as shareToWXFriend but for the timeline target. Results come back the same way
     * through the listener.
     */
    void shareToWXTimeLine(Activity activity, String s, String s1, String s2, String imgUrl, AdServiceListener serviceListener);

    /**
     * 显示一个自定义的dialog
     * @return 是否拦截该dialog
     */
    boolean showCustomDialog(Activity context, String title, String content,
                             DialogInterface.OnClickListener confirmListener,String abandonTitle,
                             DialogInterface.OnClickListener abandonListener, DialogInterface.OnCancelListener cancelListener);

    /**
     * 生成二维码
     */
    Bitmap generateQRCode(int width, int height, int code, String content);

    /**
     * 检查权限
     */
    boolean checkPermission(Context context, String permissionType);

    /**
     * 请求权限
     */
    void requestPermission(Activity context, String permissionType, AdServiceListener serviceListener);

    /**
     * 扫码获取结果
     */
    void scanQRCode(Activity activity, AdServiceListener serviceListener);

    /**
     * 获取mid码
     */
    String fetchMid(Context context);
}
