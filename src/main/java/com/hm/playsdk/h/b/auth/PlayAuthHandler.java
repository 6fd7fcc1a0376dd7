/*
 * Handles member-authorization commands for the player. A "memberAuth" map carries an auth type,
 * plus an auth code for type 5, and these decide whether to open the charge flow, react to a
 * mapped error code, or just recheck rights; a "snmPlayAuth" map is posted as JSON through the
 * SDK's HTTP request. When player controls are hidden, no dialog or charge flow is shown and the
 * rights check runs at once. The authType field is shared state: doMemberAuth sets it, and
 * startPlayIfAllowed and getExitReason read it later, also from async callbacks.
 * startPlayIfAllowed is the common end point: with rights it sends "doStartPlay", otherwise a
 * controller message 5 with an exit reason.
 */
package com.hm.playsdk.h.b.auth;

import android.content.DialogInterface;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.InterlocutionUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.http.AccountHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberDialogs;
import com.lib.control.PageManager;
import com.lib.ota.OtaUpdateManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.dialog.PopupDialog;

import java.util.Map;

public class PlayAuthHandler implements PlayCommand {
    private static final String TAG = "BasePlayAuthImpl";
    /**
     * Type from the most recent memberAuth message; callbacks read it when they fire, so a newer
     * message changes what a pending dialog or charge callback acts on.
     */
    private int authType;

    @Override
    public Object execute(PlayerControl playControl, String action, Object obj) {
        // Returns true for every action; an unknown action or a non-Map payload is ignored.
        PlayUtil.criticalLog(TAG, "doAction : " + action + " - " + obj);
        if ("memberAuth".equals(action)) {
            if (obj != null && obj instanceof Map) {
                doMemberAuth((Map<String, Object>) obj);
            }
        } else if ("snmPlayAuth".equals(action) && obj instanceof Map) {
            // The partner's play-auth record is posted as a JSON object of the given fields.
            PlaySDK.getHttpRequest().requestHistory(new org.json.JSONObject((Map) obj).toString(), null);
        }
        return true;
    }

    @Override
    public void release() {

    }

    private void doMemberAuth(Map<String, Object> map) {
        // The map must hold an Integer under "memberAuthType", and for type 5 also under
        // "authCode", because the values are unboxed without a check.
        authType = (int) map.get("memberAuthType");
        if (!PlayInfoCenter.getPlayParams().isShowControls()) {
            PlayUtil.criticalLog(TAG, "doMemberAuth is not in full screen");
            // Outside full screen, the only extra step is a secret-key request when type 5 maps to
            // error 99999; then rights are rechecked with no dialog.
            if (5 == authType) {
                int authCode = (int) map.get("authCode");
                int authError = AccountMemberLog.mapErrorCode(authCode);
                if (99999 == authError) {
                    AccountHttpRequests.requestSecretKey(null);
                }
            }
            startPlayIfAllowed();
            return;
        }

        // Types 1, 2, 3, 4 and 6 open the charge flow, type 5 is decided by its auth code, and any
        // other type sends no message at all.
        switch (authType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                startMemberAuth();
                break;
            case 5:
                int authCode = (int) map.get("authCode");
                handleAuthCode(authCode);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the charge flow when the current product code is supported, with authListener as its
     * result hook so rights are rechecked afterwards; otherwise shows a failure dialog whose
     * dismissal exits with "checkvipbackexit".
     */
    private void startMemberAuth() {
        MemberTypes.SupportItem item = MemberManager.getInstance().findSupport(PlayUtil.getCurrentProductCode(), false);
        if (item != null && item.supported) {
            // Kept true while the charge flow is open; startPlayIfAllowed clears it again.
            PlayInfoCenter.getPlayParams().definitionChanged = true;
            MemberTypes.ChargeParams chargeParams = new MemberTypes.ChargeParams();
            chargeParams.addFlag(1);
            chargeParams.memberCode = PlayUtil.getCurrentProductCode();
            if (PlayInfoCenter.getPlayInfo() != null) {
                chargeParams.sid = PlayInfoCenter.getPlayInfo().getSid();
                chargeParams.sidTitle = PlayInfoCenter.getPlayInfo().getTitle();
            }
            // The status text shown in the charge flow is derived from authType.
            chargeParams.authStatus = InterlocutionUtil.statusText(authType);
            chargeParams.resultListener = authListener;
            MemberManager.getInstance().charge(chargeParams);
        } else {
            // Both dialog variants share this listener, so any way of closing them sends the same
            // exit message.
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    WorkMsgCenter.getInstance().sendMsg(new MsgController(5, "checkvipbackexit"));
                }
            };
            // The upgrade button is offered only when the OTA manager reports a newer version.
            if (OtaUpdateManager.getInstance().hasNewVersion()) {
                MemberDialogs.showTwoButtonDialog("", "播放失败，数据获取异常或当前版本不支持", "取消", null, "去升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) dialog.dismiss();

                                BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                                builder.setLinkType(76);
                                builder.setLinkValue("upgrade");
                                String feedbackLinkType = AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType");
                                // If the current page's "linkType" query parameter equals 100033
                                // as text, the operate mode "keyFinishAndStart" is added to the
                                // upgrade route.
                                if (String.valueOf(100033).equalsIgnoreCase(feedbackLinkType)) {
                                    builder.setOperateMode("keyFinishAndStart");
                                }
                                AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
                            } }, dismissListener);
            } else {
                MemberDialogs.showSimpleDialog("", "播放失败，数据获取异常或当前版本不支持", "取消", dismissListener);
            }
        }
    }

    /**
     * The result code and object are ignored; rights are read again from MemberManager inside
     * startPlayIfAllowed.
     */
    private MemberTypes.ResultListener authListener = new MemberTypes.ResultListener() {
        @Override
        public void onResult(int resultCode, Object obj) {
            startPlayIfAllowed();
        }
    };

    private void startPlayIfAllowed() {
        // Cleared before the null check, so the flag is reset even when play info is missing and
        // nothing else happens.
        PlayInfoCenter.getPlayParams().definitionChanged = false;
        if (PlayInfoCenter.getPlayInfo() == null) {
            PlayUtil.criticalLog(TAG, "play info is null");
            return;
        }

        boolean hasRights = MemberManager.getInstance().hasRight(PlayUtil.getCurrentProductCode());
        PlayUtil.criticalLog(TAG, "hasRights : " + hasRights + ", authType : " + authType);

        if (hasRights) {
            // adFinished and seekPosition are reset before play starts, which also resets the
            // ad/seek test getExitReason uses later.
            PlayInfoCenter.getPlayParams().adFinished = false;
            PlayInfoCenter.getPlayParams().seekPosition = 0L;
            ViewMessageSender.showWaitingLoading(false);
            ViewMessageSender.showPlayToSee(false);
            MsgControllerWithObj msg = new MsgControllerWithObj(0,
                    "doStartPlay", true);
            WorkMsgCenter.getInstance().sendMsg(msg);
        } else if (4 == authType || 1 == authType) {
            ViewMessageSender.showWaitingLoading(false);
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(5, "1", true));
        } else {
            // Types 5, 3 and 2 get a reason from getExitReason, e.g. type 3 sends
            // "playauthfaildexitwithnotosee"; types 6 and unknown send "checkvipbackexit".
            if (CollectionUtils.containsInt(authType, new int[]{5, 3, 2})) {
                WorkMsgCenter.getInstance().sendMsg(new MsgController(5, getExitReason()));
            } else {
                WorkMsgCenter.getInstance().sendMsg(new MsgController(5, "checkvipbackexit"));
            }
        }
    }

    /**
     * Types 3, 2 and 6 map directly; any other type is decided by play state, giving
     * "toseecomplete" only when the ad finished and seekPosition is above 0, e.g. adFinished true
     * with seek 0 gives "notosee".
     */
    private String getExitReason() {
        if (authType == 3) {
            return "playauthfaildexitwithnotosee";
        } else if (authType == 2) {
            return "playauthfaildexitwithtoseecomplete";
        } else if (authType == 6) {
            return "checkvipbackexit";
        } else {
            PlayStateHolder playStateHolder = PlayInfoCenter.getPlayParams();
            if (playStateHolder != null) {
                boolean playAd = playStateHolder.adFinished;
                boolean hasSeekPosition = playStateHolder.seekPosition > 0L;
                if ((playAd && hasSeekPosition)) {
                    return "playauthfaildexitwithtoseecomplete";
                } else {
                    return "playauthfaildexitwithnotosee";
                }
            } else {
                return "playauthfaildexitwithnotosee";
            }
        }
    }

    /**
     * Codes 666 and 888 on a non-VIP video are only logged; any other code, or any code on a VIP
     * video, is mapped through AccountMemberLog.mapErrorCode and branched on.
     */
    private void handleAuthCode(int authCode) {
        boolean isVipVideo = PlayUtil.checkIsVipVideo();
        if (!(666 == authCode || 888 == authCode) || isVipVideo) {
            int errorCode = AccountMemberLog.mapErrorCode(authCode);
            PlayUtil.criticalLog(TAG, "translate auth code to error : " + errorCode + ", is vip program : " + isVipVideo);
            // Token invalid: a non-VIP video plays anyway after a toast, while a VIP video asks
            // for login, reopening the charge flow on success and rechecking rights on failure.
            if (88888 == errorCode) {
                AccountManager.getInstance().onTokenInvalid();
                if (!isVipVideo) {
                    PlayUtil.showToast("帐户信息失效,请重新登录");
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(0, "doStartPlay", null));
                } else {
                    MemberDialogs.showAccessTokenInvalidDialog(new MemberDialogs.LoginResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            PlayUtil.criticalLog(TAG, "login result : " + result);
                            if (result) {
                                startMemberAuth();
                            } else {
                                startPlayIfAllowed();
                            }
                        }
                    });
                }
            } else if (77777 == errorCode) {
                // refresh the access token, then start playing again
                AccountHttpRequests.requestRefreshAccessToken(new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int code, String customCode, boolean isRetCodeOk, T result) {
                        // The refresh reply can arrive after the player is released; then nothing
                        // is sent.
                        if (!PlayInfoCenter.isRelease()) {
                            if (isRetCodeOk) {
                                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(0, "doStartPlay", null));
                            } else {
                                AccountManager.getInstance().onTokenInvalid();
                                // isVipVideo is the value captured when handleAuthCode ran, not
                                // re-read when the reply arrives.
                                if (isVipVideo) {
                                    WorkMsgCenter.getInstance().sendMsg(new MsgController(5, getExitReason()));
                                } else {
                                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(0, "doStartPlay", null));
                                }
                            }
                        }
                    }
                });
            } else {
                if (99999 == errorCode) {
                    AccountHttpRequests.requestSecretKey(null);
                }
                // Negative mapped codes show an error dialog whose dismissal sends the exit reason
                // computed at that moment; non-negative codes, including 99999 after its
                // secret-key request, open the charge flow.
                if (errorCode < 0) {
                    String title = "数据获取失败";
                    String message = ERROR_NETWORK_OR_DATA_ERROR;
                    if (ERROR_ACCORDING_TO_SP_DELAY == errorCode) {
                        title = "操作失败";
                        message = ERROR_DETAIL_SP_DELAY;
                    }
                    new PopupDialog.Builder(PlaySDK.getCurrentActivity()).setTitle(title).setMessage(message).setNegativeButton("确定", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    WorkMsgCenter.getInstance().sendMsg(new MsgController(5, getExitReason()));
                                }
                            }).show();
                } else {
                    startMemberAuth();
                }
            }
        } else {
            PlayUtil.criticalLog(TAG, "free video and authcode:" + authCode);
        }
    }

    /**
     * A mapped error code equal to this value swaps the dialog title and message for the delay
     * text.
     */
    private static final int ERROR_ACCORDING_TO_SP_DELAY = -18;
    private static final String ERROR_DETAIL_SP_DELAY = "服务器开了个小差，请稍后再试";
    private static final String ERROR_NETWORK_OR_DATA_ERROR = "不能获取信息或网络连接有问题";
}
