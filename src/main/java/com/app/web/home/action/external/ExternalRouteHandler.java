/*
 * Decodes a URL-encoded routing string from the page and, for action 4 only, records on the shared
 * WebViewManager whether the target mentions the account home page before routing to it from the
 * top activity. WebViewManager.pushInfoToH5 reads that recorded name after the next page load.
 */
package com.app.web.home.action.external;

import com.app.web.R;
import com.app.web.home.action.ActionHandler;
import com.app.web.home.manager.WebViewManager;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;

import java.net.URLDecoder;

public class ExternalRouteHandler extends ActionHandler {

    private final WebViewManager webViewManager;
    public final static int ACTION_JUMP = 1;
    public final static int ACTION_JUMP_ALT = 2;

    public ExternalRouteHandler(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    @Override
    public void dispatch(int which, String info) {
        info = URLDecoder.decode(info);
        switch (which) {
            case 4:
                String accountHomeName = PageManager.getInstance().getTopActivity().getString(R.string.jump_account_home_page);
                // A substring match is enough: any info that contains the account home name
                // anywhere sets it. Anything else clears it to "", so a name from an earlier jump
                // is not pushed again.
                if (info.contains(accountHomeName)) {
                    webViewManager.setJumpName(accountHomeName);
                } else {
                    webViewManager.setJumpName("");
                }

                AppRouterUtil.externalRouterTo(PageManager.getInstance().getTopActivity(), info);

                break;
        }
    }

    @Override
    public String getPayload(int which) {
        // No payload is exposed; every code returns "".
        return "";
    }
}
