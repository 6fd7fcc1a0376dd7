/*
 * Shows member and account popups on the activity that PageManager reports as top-most, with texts
 * taken from ResManager. The specific dialogs fill in texts and click handlers and delegate to
 * showSimpleDialog or showTwoButtonDialog, which attach the caller's dismiss listener. The
 * token-invalid dialog instead reports its outcome through LoginResultCallback: it waits for the
 * next AccountManager state change after the login page opens, or reports false on cancel.
 */
package com.lib.member.util;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.lib.account.AccountManager;
import com.lib.account.R;
import com.lib.account.MemberTypes.StateListener;
import com.lib.control.PageManager;
import com.lib.ota.OtaUpdateManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

/**
 * MemberDialogs is responsible for popup dialogs in member processes
 */
public class MemberDialogs {
    /**
     * Receives true only when the first account state change after "go to login" is state 2. It
     * receives false when the dialog is cancelled or when that first change is any other state.
     */
    public interface LoginResultCallback {
        void onResult(boolean success);
    }

    /**
     * 提示Token失效，引导用户登录
     */
    public static void showAccessTokenInvalidDialog(final LoginResultCallback callback){

        PopupDialog.Builder builder = new PopupDialog.Builder(PageManager.getInstance().getTopActivity());
        builder.setMessage(ResManager.getInstance().getString(R.string.access_token_invalid));

        String confirmStr = ResManager.getInstance().getString(R.string.goto_login);
        builder.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the login page, then registers a listener that handles only the next state
                // change. No dismiss listener is set, so pressing this button reports nothing
                // until the account state changes.
                AccountManager.getInstance().openLoginPage();
                AccountManager.getInstance().addStateListener(new StateListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // The listener removes itself before calling back, so later state changes
                        // do not reach the callback a second time.
                        AccountManager.getInstance().removeStateListener(this);
                        if (callback != null) {
                            callback.onResult(2 == state);
                        }
                    }
                });
            }
        });
        // Cancelling the dialog reports failure right away, and no state listener is registered in
        // that case.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        builder.show();
    }

    /**
     * 提示登录失败
     */
    public static void showLoginFailDialog(DialogInterface.OnDismissListener dismissListener ) {
        String loginFailTitle = ResManager.getInstance().getString(R.string.dialog_title_login_fail);
        String loginFailMsg = ResManager.getInstance().getString(R.string.dialog_content_login_fail);
        String retryBtnText = ResManager.getInstance().getString(R.string.dialog_btn_retry);
        String cancelBtnText = ResManager.getInstance().getString(R.string.dialog_btn_cancel);

        // The retry text goes to the positive slot; its handler reopens the login page and
        // dismisses the dialog. The cancel button gets a null listener, so showTwoButtonDialog
        // gives it a handler that only dismisses.
        showTwoButtonDialog(loginFailTitle, loginFailMsg, retryBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AccountManager.getInstance().openLoginPage();
                if(null != dialogInterface){
                    dialogInterface.dismiss();
                }
            }
        }, cancelBtnText, null, dismissListener);
    }

    /**
     * 提示会员功能不支持，有新版本时提供升级按钮
     */
    public static void showMemberNotSupportDialog(DialogInterface.OnDismissListener dismissListener) {
        // When an OTA update is available, shows cancel and update buttons; otherwise shows a
        // single cancel button. Both branches use an empty title and pass the caller's dismiss
        // listener.
        boolean hasNewVersion = OtaUpdateManager.getInstance().hasNewVersion();
        if (hasNewVersion) {
            String title = "";
            String msg = ResManager.getInstance().getString(R.string.dialog_title_member_not_support_with_new_ver);
            String btnText1 = ResManager.getInstance().getString(R.string.dialog_btn_cancel);
            String btnText2 = ResManager.getInstance().getString(R.string.dialog_btn_update);

            // btnText1 (cancel) fills the positive slot and btnText2 (update) fills the negative
            // slot, because showTwoButtonDialog maps its first button to positive and its second
            // to negative.
            showTwoButtonDialog(title, msg, btnText1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(null != dialogInterface){
                        dialogInterface.dismiss();
                    }
                }
            }, btnText2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(null != dialogInterface){
                        dialogInterface.dismiss();
                    }
                    // The dialog is dismissed first, then the router target is built with link
                    // type 76 and link value "upgrade".
                    BasicRouterInfo.RouterInfoBuilder routerInfoBuilder = new BasicRouterInfo.RouterInfoBuilder();
                    routerInfoBuilder.setLinkType(76);
                    routerInfoBuilder.setLinkValue("upgrade");

                    String linkTypeName = AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType");

                    // The "keyFinishAndStart" operate mode is added only when the current page
                    // route's linkType query equals "100033".
                    if(String.valueOf(100033).equalsIgnoreCase(linkTypeName)) {
                        routerInfoBuilder.setOperateMode("keyFinishAndStart");
                    }
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfoBuilder.build());
                }
            }, dismissListener);
        }else {
            String notSupportTitle = "";
            String notSupportMsg = ResManager.getInstance().getString(R.string.dialog_title_member_not_support_without_new_ver);
            String okText = ResManager.getInstance().getString(R.string.dialog_btn_cancel);

            showSimpleDialog(notSupportTitle, notSupportMsg, okText, dismissListener);
        }
    }

    /**
     * 提示账号会员失败
     */
    public static void showAccountMemberFailDialog(DialogInterface.OnDismissListener dismissListener) {
        String title = ResManager.getInstance().getString(R.string.dialog_title_account_member_fail);
        String msg = ResManager.getInstance().getString(R.string.dialog_content_account_member_fail);
        String btnText = ResManager.getInstance().getString(R.string.dialog_btn_confirm);
        showSimpleDialog(title, msg, btnText, dismissListener);
    }

    /**
     * 只有一个按钮的提示对话框
     */
    public static void showSimpleDialog(String title, String msg, String text, DialogInterface.OnDismissListener dismissListener) {
        PopupDialog.Builder builder = new PopupDialog.Builder(PageManager.getInstance().getTopActivity());
        builder.setTitle(title);
        builder.setMessage(msg);

        // The single button is set as the negative button and only dismisses the dialog. The
        // dismiss listener therefore runs after that click as well as on any other dismissal.
        builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(null != dialogInterface){
                    dialogInterface.dismiss();
                }
            }
        });

        builder.setOnDismissListener(dismissListener);

        builder.show();
    }

    /**
     * 两个按钮的提示对话框
     */
    public static void showTwoButtonDialog(String title, 
                                           String msg, 
                                           String btnText1, 
                                           DialogInterface.OnClickListener listener1, 
                                           String btnText2,
                                           DialogInterface.OnClickListener listener2,
                                           DialogInterface.OnDismissListener dismissListener) {

        PopupDialog.Builder builder = new PopupDialog.Builder(PageManager.getInstance().getTopActivity());
        builder.setTitle(title);
        builder.setMessage(msg);

        // A null or empty button text leaves that button out entirely. A null listener is replaced
        // by a handler that only dismisses, so a shown button always closes the dialog.
        if (!TextUtils.isEmpty(btnText1)) {
            builder.setPositiveButton(btnText1, null != listener1 ? listener1 : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(null != dialogInterface){
                        dialogInterface.dismiss();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(btnText2)) {
            builder.setNegativeButton(btnText2, null != listener2 ? listener2 : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(null != dialogInterface){
                        dialogInterface.dismiss();
                    }
                }
            });
        }
        builder.setOnDismissListener(dismissListener);

        builder.show();
    }
}
