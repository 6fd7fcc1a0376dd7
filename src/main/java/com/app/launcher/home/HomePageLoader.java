/*
 * Builds the home-page request URL and sends it as a GET through RequestUtils. The caller's
 * feedback receives the result. The request also carries a HomeRecommendTask, built from the
 * target LauncherPageInfo and the splash flag, in its task array. The singleton keeps no request
 * state, so each loadHomePage call stands alone.
 */
package com.app.launcher.home;

import android.text.TextUtils;

import com.app.launcher.data.HomeRecommendTask;
import com.app.launcher.data.LauncherInitHelper;
import com.app.launcher.model.LauncherPageInfo;
import com.lib.account.AccountManager;
import com.lib.common.R;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

public class HomePageLoader {

    protected static final int protectedSuccessCode = 200;
    protected static final int defaultInvalidValue = -1;
    private static HomePageLoader instance;

    private HomePageLoader() {
    }

    /**
     * Creates the instance lazily on the first call. The second null check inside the lock stops
     * two threads that both passed the first check from each creating an instance.
     */
    public static HomePageLoader getInstance() {
        if (instance == null) {
            synchronized (HomePageLoader.class) {
                if (instance == null) {
                    instance = new HomePageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 加载home数据
     */
    public void loadHomePage(LauncherPageInfo launcherPage, boolean isFromSplash, EventParams.Feedback feedback, String backgroundUrl) {
        String baseUrl = DomainUtil.getDomain("vodkids");
        baseUrl += ResManager.getInstance().getString(R.string.page_detail);

        // The risk area code goes two places: LauncherInitHelper stores it through
        // setBackgroundUrl, and the request sends it as the desc parameter.
        String ipAddress = AppShareManager.getInstance().getRiskAreaCode();
        LauncherInitHelper.getInstance().setBackgroundUrl(ipAddress);
        UrlBuilder builder;
        // The two builders differ only in the timestamp parameter. That parameter carries
        // backgroundUrl and is added only when it is non-empty; TextUtils.isEmpty counts null as
        // empty.
        if (TextUtils.isEmpty(backgroundUrl)) {
            builder = new UrlBuilder().addParam("code", "homePage2")
                    .addParam("version", 1)
                    .addParam("desc", ipAddress)
                    .addParam("appVersion", DeviceInfo.getAppVersion(App.instance));

        } else {
            builder = new UrlBuilder().addParam("code", "homePage2")
                    .addParam("version", 1)
                    .addParam("desc", ipAddress)
                    .addParam("appVersion", DeviceInfo.getAppVersion(App.instance))
                    .addParam("timestamp", backgroundUrl);
        }

        String url = UrlBuilder.formatUrl(baseUrl, builder);
        EventTask tableItemsTask = new HomeRecommendTask(launcherPage, isFromSplash);
        RequestUtils.getRequest(url, feedback, new EventTask[]{tableItemsTask});
    }


    /**
     * Maps the login state to "account" when logged in and "user" otherwise.
     */
    private String getUserType() {
        return AccountManager.getInstance().isLoggedIn() ? "account" : "user";
    }
}
