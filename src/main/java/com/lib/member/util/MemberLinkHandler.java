/*
 * Intercepts router links by their linkType query parameter: 61 checks login, and 58, 92 and 93
 * start a member charge through MemberManager. intercept returns 0 or -1, and every linkType other
 * than the three charge types yields -1.
 */
package com.lib.member.util;

import android.net.Uri;
import android.text.TextUtils;

import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes.ChargeParams;
import com.lib.router.AppRouterUtil;

/**
 * MemberLinkHandler is responsible for member related link handling
 */
public class MemberLinkHandler implements AppRouterUtil.RouterInterrupter {

    /**
     * Returns 0 only for a charge link that either shows the agreement or finds the operator
     * available. Every other path returns -1. For example, linkType 58 from "ad_open_screen" with
     * chargeWithNotice returning false gives -1, while the same link from anywhere else gives 0.
     * For linkType 61, a logged-out user also gets a login click event reported, but the result is
     * -1 either way.
     */
    @Override
    public int intercept(Uri uri) {
        int interrupterFlag = 0;

        String type = uri.getQueryParameter("linkType");
        if (TextUtils.equals(String.valueOf(61), type)) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                MemberTracker.reportAccountEvent("login", "click_login_button", "");
                return -1;
            }
        }else if (TextUtils.equals(String.valueOf(58), type)
                || TextUtils.equals(String.valueOf(92), type)
                || TextUtils.equals(String.valueOf(93), type)) {
            ChargeParams chargeParams = new ChargeParams();
            chargeParams.memberCode = uri.getQueryParameter("linkValue");
            boolean needShowAgreement = !"ad_open_screen".equals(uri.getQueryParameter("from"));
            boolean isOperatorAval = MemberManager.getInstance().chargeWithNotice(chargeParams, needShowAgreement);
            if(!needShowAgreement && !isOperatorAval){
                interrupterFlag = -1;
            }
            return interrupterFlag;
        }

        return -1;
    }

}
