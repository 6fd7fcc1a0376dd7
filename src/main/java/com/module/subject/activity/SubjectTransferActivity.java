/*
 * Acts as a loading step between a router link and the subject pages. It shows a loading
 * indicator, parses the link's query parameters and requests the subject's personalized page data.
 * When the response carries a supported mode with items, it routes on with link type 100005, or
 * 100006 when the subject has more than one group, passing linkValue, selectSid, alg and biz
 * along. An empty or failed response opens a dialog whose button or cancel goes back, and an
 * unsupported mode opens the router's not-supported dialog. The stopped flag set in onStopPage
 * keeps late responses from navigating or opening the failure dialog.
 */
package com.module.subject.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.ad.subject.BgAdItemStruct;
import com.lib.ad.subject.SequenceAdItemStruct;
import com.lib.ad.util.RequestCallback;
import com.lib.app.model.AppConstants;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.hostbusiness.R;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.dialog.PopupDialog;
import com.module.subject.common.SubjectCache;
import com.module.subject.common.SubjectUtils;
import com.module.subject.data.SubjectRequestManager;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题数据请求落页
 */
public class SubjectTransferActivity extends MedusaActivity {
    private static final String TAG = "SubjectTransferActivity";
    private static final int DEFAULT_SOURCE_TYPE = 1; // 默认的入口

    private Context context;
    private FocusImageView backgroundView;

    private String linkValue;
    /**
     * Stays 0 when the dataSource parameter is absent or is not an integer.
     */
    private int dataSource = 0;
    private String selectSid = "";
    private String alg = "";
    private String biz = "";
    private AppConstants.ProgramInfo subjectInfo;
    private static final int TRANSFER_CODE = 72;
    private BgAdItemStruct bgAd;
    private ArrayList<SequenceAdItemStruct> sequenceAds;
    private boolean dataReady = false; // 专题+广告数据
    private boolean adsReady = false; // 广告数据
    /**
     * The three loaded flags are set by their callbacks and cleared again by checkAllDataReady
     * once consumed, so each result is merged only once.
     */
    private boolean subjectLoaded;
    private boolean bgAdLoaded;
    private boolean sequenceAdLoaded;
    /**
     * Set once the page stops and reset to false in onCreate. The callbacks check it so that
     * nothing navigates or opens the failure dialog afterwards.
     */
    private boolean stopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopped = false;

        // A recreated instance skips the layout, the loading indicator and the request; only a
        // fresh start fetches data.
        if (savedInstanceState == null) {
            View view = ResManager.getInstance().inflate(R.layout.activity_transfer, null, false);
            this.context = view.getContext();
            backgroundView = (FocusImageView) view.findViewById(R.id.subject_transfer_bg);
            backgroundView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.common_theme_bg));
            this.setContentView(view);

            LoadingUtil.showLoading(getSingleActivity());

            Uri uri = getRouterUri();
            linkValue = uri.getQueryParameter("linkValue");
            selectSid = uri.getQueryParameter("selectSid");
            alg = uri.getQueryParameter("alg");
            biz = uri.getQueryParameter("biz");
            String dataSourceStr = uri.getQueryParameter("dataSource");
            if (!TextUtils.isEmpty(dataSourceStr)) {
                try {
                    // A value such as "abc" throws here; the error is logged and dataSource keeps
                    // 0.
                    dataSource = Integer.parseInt(dataSourceStr);
                } catch (Exception e) {
                    Logger.getLogService().log(TAG, "parse dataSource(String) to int error:" + e);
                }
            }
            requestSubjectData();
        }

    }

    @Override
    public void initPageManager() {
        // Stores the router URI under the shared key that GroupSubjectActivity deletes on destroy.
        CoreInitializer.getStorageManager().saveMemoryData("com.app.main.router.params", getRouterUri());
    }

    @Override
    protected void onStopPage() {
        super.onStopPage();
        stopped = true;
        Logger.getLogService().log(TAG, "SubjectTransferActivity--onSop");
    }

    /**
     * 请求专题数据
     */
    private void requestSubjectData() {
        // The response arrives in subjectCallback.
        SubjectRequestManager.requestSubjectPersonalizedPage(linkValue, dataSource, 1, subjectCallback);
    }

    /**
     * Modes 2, 7 and 8 make checkAllDataReady wait for sequence ads as well as for the subject and
     * the background ad.
     */
    private boolean isSpecialSource(int code) {
        boolean isSpecial = false;
        switch (code) {
            case 2:
            case 7:
            case 8:
                isSpecial = true;
                break;
        }
        return isSpecial;
    }

    /**
     * 跳转到点播页或合集页
     */
    private void jumpToPage(AppConstants.ProgramInfo programInfo) {
        if (programInfo != null) {
            Logger.getLogService().log(TAG, "jumpToPage -- code = " + programInfo.code);
            // Link type 100005 is the default. More than one group switches to 100006, so null
            // groups or a single group keep 100005.
            int linkTye = 100005;
            if (programInfo.groups != null && programInfo.groups.size() > 1) {
                linkTye = 100006;
            }
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
            builder.setLinkType(linkTye);
            // Uses this page's own linkValue rather than a value taken from programInfo.
            builder.setLinkValue(this.linkValue);
            builder.setSelectSid(selectSid);
            builder.setAlg(alg);
            builder.setBiz(biz);
            builder.setOperateMode("keyFinishAndStart");
            AppRouterUtil.routerTo(context, builder.build());
        }
    }

    /**
     * 检查专题数据和轮播广告数据是否都已经就绪
     */
    private boolean checkAllDataReady() {
        // First phase, once the subject and the background ad have both reported. A non-empty ad
        // background image is copied onto the subject, and the subject is stored in the shared map
        // under its code. Then dataReady is set and both loaded flags are cleared.
        if (subjectLoaded && bgAdLoaded) {
            if (subjectInfo != null && bgAd != null && !TextUtils.isEmpty(bgAd.backgroundImage)) {
                subjectInfo.backgroundImage = bgAd.backgroundImage;//设置广告背景图
                //保存专题对象数据
                Map<String, Object> subjectMap = SubjectCache.getSubjectInfoMap();
                if (subjectMap == null) {
                    subjectMap = new HashMap<>();
                }
                subjectMap.put(subjectInfo.code, subjectInfo);
                CoreInitializer.getStorageManager().saveMemoryData("com.app.sub.subjectinfo", subjectMap);
            }
            dataReady = true;
            subjectLoaded = false;
            bgAdLoaded = false;
        }
        // Second phase, only for special modes, after sequence ads have arrived. The ads are
        // merged into the first group's items when both lists are non-empty, and the list is
        // replaced only if the merge returns items. Then adsReady is set.
        if (subjectInfo != null && isSpecialSource(subjectInfo.mode) && sequenceAdLoaded) {
            if (subjectInfo != null && hasEpisodes(subjectInfo) && !CollectionUtils.isEmpty(sequenceAds)) {
                ArrayList<AppConstants.RouterInfo> itemDatas =
                        SubjectUtils.mergeAdItems(sequenceAds, subjectInfo.groups.get(0).items);
                if (itemDatas != null && itemDatas.size() > 0) {
                    subjectInfo.groups.get(0).items.clear();
                    subjectInfo.groups.get(0).items.addAll(itemDatas);
                }
            }
            adsReady = true;
            sequenceAdLoaded = false;
        }

        // Special modes need both phases; other modes need only the first. Example: mode 2 with
        // the subject and background ad done but sequence ads pending gives dataReady true and
        // adsReady false, so the result stays false until the sequence callback runs.
        return subjectInfo != null && isSpecialSource(subjectInfo.mode) ? dataReady && adsReady : dataReady;
    }

    /**
     * 专题是否有合集
     */
    private boolean hasEpisodes(AppConstants.ProgramInfo subjectInfo) {
        // True only when the first group exists and holds at least one item; later groups are not
        // checked.
        if (subjectInfo != null && subjectInfo.groups != null
                && subjectInfo.groups.size() > 0
                && subjectInfo.groups.get(0).items != null
                && subjectInfo.groups.get(0).items.size() > 0) {
            return true;
        }
        return false;
    }

    private void showLoadFailedDialog() {
        String title = ResManager.getInstance().getString(R.string.dialog_title_prompt);
        String content = ResManager.getInstance().getString(R.string.dialog_failed_get_content_try_again);
        String buttonName = ResManager.getInstance().getString(R.string.dialog_back_btn);
        new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button and a cancelled dialog both leave the page the same way.
                        ExtraBackRouter.handleBackPressed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ExtraBackRouter.handleBackPressed();
                    }
                })
                .show();
    }

    private EventParams.Feedback subjectCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int type, String msg, boolean success, T mObj) {
            Logger.getLogService().log(TAG, "subjectData request back-- result -- " + success);
            // Loading is hidden for every outcome, before the result is examined.
            LoadingUtil.hideLoading(PageManager.getInstance().getTopActivity());
            subjectLoaded = true;
            if (success && mObj != null) {
                // This local shadows the field. The field is assigned only below, once the subject
                // is known to have items.
                AppConstants.ProgramInfo subjectInfo = (AppConstants.ProgramInfo) mObj;
                // An unsupported mode goes to the else branch, which opens the router's
                // not-supported dialog even after onStopPage, unlike the failure dialog.
                if (SubjectUtils.isSupportedMode(subjectInfo.mode)) {
                    //先判断数据源不为空
                    if (!SubjectUtils.hasSubjectItems(subjectInfo)) {
                        if (!stopped) {
                            showLoadFailedDialog();
                        }
                    } else {
                        SubjectTransferActivity.this.subjectInfo = (AppConstants.ProgramInfo) mObj;
                        if (!stopped) {
                            jumpToPage(SubjectTransferActivity.this.subjectInfo);
                        }
                    }
                } else {
                    //其他兼容处理
                    AppRouterUtil.showRouterNotSupportDialog(getSingleActivity(), routerErrorCallback);
                }
            } else if (!stopped) {
                showLoadFailedDialog();
            }
        }
    };

    /**
     * 轮播图广告回调
     */
    private RequestCallback<BgAdItemStruct> bgAdCallback = new RequestCallback() {
        Map<String, Object> adMap;

        @Override
        public void onFinish(boolean success, Object result) {
            onBgAdResult(success, (BgAdItemStruct) result);
        }

        public void onBgAdResult(boolean success, BgAdItemStruct result) {
            Logger.getLogService().log(TAG, "BgAd request back-- result -- " + success);
            bgAdLoaded = true;
            if (success && result != null) {
                bgAd = result;
                //轮播图广告数据缓存
                adMap = SubjectCache.getBgAdMap();
                // The ad is put into the shared map under linkValue, creating the map when none is
                // cached yet, and the map is saved back under the background-ad key.
                if (adMap == null) {
                    adMap = new HashMap<>();
                }
                adMap.put(linkValue, bgAd);
                CoreInitializer.getStorageManager().saveMemoryData("com.app.sub.bg.ad", adMap);
            }
            // Routing needs both that all required data is ready and that subjectInfo has items.
            if (checkAllDataReady() && SubjectUtils.hasSubjectItems(subjectInfo)) {  //先判断数据源不为空
                if (!stopped) {
                    jumpToPage(subjectInfo);
                }
            }
        }
    };

    private RequestCallback<List<SequenceAdItemStruct>> sequenceAdCallback = new RequestCallback() {
        @Override
        public void onFinish(boolean success, Object result) {
            onSequenceAdResult(success, (List<SequenceAdItemStruct>) result);
        }

        public void onSequenceAdResult(boolean success, List<SequenceAdItemStruct> result) {
            Logger.getLogService().log(TAG, "SequenceAd request back-- result -- " + success);
            sequenceAdLoaded = true;
            if (success && result != null) {
                // A failed or null result leaves any earlier sequenceAds in place. The loaded flag
                // is still set, so readiness can advance.
                sequenceAds = (ArrayList<SequenceAdItemStruct>) result;
            }
            if (checkAllDataReady() && SubjectUtils.hasSubjectItems(subjectInfo)) {  //先判断数据源不为空
                if (!stopped) {
                    jumpToPage(subjectInfo);
                }
            }
        }
    };

    //其他兼容处理错误提示框回调
    private AppRouterUtil.RouterDialogListener routerErrorCallback = new AppRouterUtil.RouterDialogListener() {
        @Override
        public void onUpdate() {
            // Every dialog outcome, whether update, cancel or back, leaves the page.
            ExtraBackRouter.handleBackPressed();
        }

        @Override
        public void onCancel() {
            ExtraBackRouter.handleBackPressed();
        }

        @Override
        public void onBack() {
            ExtraBackRouter.handleBackPressed();

        }
    };
}
