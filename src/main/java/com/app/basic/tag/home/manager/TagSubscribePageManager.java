/*
 * Runs a tag program-list page. It takes the title, sid and template code from the current route,
 * or from a saved Bundle after a restart, and pushes them to TagSubscribeViewManager. It then
 * requests the program list and the subscription count. Both requests report to one Feedback
 * listener that tells results apart by type code: page one draws the header and the data, and
 * later pages only refresh the adapter. The view manager asks for more pages through an
 * EVENT_REQUEST_PAGE event. addViewManager and onRevertBundle must come before initViews, and
 * onDestroy empties the memory caches the page reads.
 */
package com.app.basic.tag.home.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.tag.request.TagProgramRequest;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.Map;

public class TagSubscribePageManager extends BasePageManager<BasePage> {
    /**
     * Page numbers are 1-based; only a result arriving while pageIndex equals this value draws the
     * header in the normal path.
     */
    public static final int FIRST_PAGE = 1;
    private TagSubscribeViewManager viewManager;
    /**
     * Never assigned in this class, so it stays false for every program-list request.
     */
    private boolean forceRefresh;
    /**
     * Holds the Activity given to bindActivity; showNetErrorDialog casts it back to Activity for
     * the dialog builder.
     */
    private Context activity;
    private String tagTitle;
    private String tagSid;
    private String templateCode;
    private int pageIndex = FIRST_PAGE;

    /**
     * Set by onRevertBundle. It makes initViews skip route parsing and lets the first later-page
     * result redraw the header and the data once before it is cleared.
     */
    boolean isRestored = false;
    /**
     * 节目列表请求结果
     */
    public static final int CODE_TAG_INFO = -1;
    /**
     * 标签订阅次数
     */
    public static final int CODE_SUBSCRIBE_TOTAL = -2;

    /**
     * Not matched in feedbackListener, so a result with this code falls to the default branch.
     */
    public static final int CODE_RESERVED_THREE = -3;

    /**
     * Not matched in feedbackListener either.
     */
    public static final int CODE_RESERVED_FOUR = -4;
    /**
     * 每页显示条数
     */
    public static final int PAGE_SIZE = 50;
    /**
     * TagSubscribeViewManager writes its own values under these same keys into the same Bundle.
     */
    public static final String BUNDLE_TAG_NAME_KEY = "tag_bundle_tag_name_key";
    public static final String BUNDLE_TAG_SID_KEY = "tag_bundle_tag_sid_key";
    public static final String BUNDLE_QUARTER_FLAG_KEY = "tag_bundle_quarte_flag_key";

    @Override
    public void addViewManager(BasePage... pages) {
        // Only the first page is used, and it must be a TagSubscribeViewManager. The listener is
        // registered at once so paging events from the grid reach this manager.
        viewManager = (TagSubscribeViewManager) pages[0];
        registerViewListener();
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity ;
    }

    @Override
    public void initViews() {
        // After a restore these fields were already filled from the Bundle, so the route is not
        // read again.
        if (!isRestored) {
            //restart恢复不读取路由数据
            Uri routerUri = AppRouterUtil.getCurrPageRouteUri();
            if (routerUri != null) {
                tagTitle = routerUri.getQueryParameter("title");
                tagSid = routerUri.getQueryParameter("sid");

                templateCode = routerUri.getQueryParameter("templateCode");
                // 未传模板类型时按标签处理
                if (TextUtils.isEmpty(templateCode)) {
                    templateCode = "tag";
                }
            }
        }
        // Pushed before any request, so the adapter and subscribe handlers built later in setData
        // use the same title and template.
        viewManager.setTagInfo(tagTitle, tagSid, templateCode);

        viewManager.loadingBar.setVisibility(View.VISIBLE);
        // Any other template code, case-insensitive, issues no request and leaves the loading bar
        // visible.
        if ("tag".equalsIgnoreCase(templateCode)) {
            initTagRequestData();
        } else if ("quarter".equalsIgnoreCase(templateCode)) {
            initQuarterRequestData();
        }
    }

    public void initTagRequestData() {
        // 请求展示内容列表数据
        if (!TextUtils.isEmpty(tagTitle)) {
            // pageIndex is FIRST_PAGE unless an EVENT_REQUEST_PAGE has changed it.
            TagProgramRequest.requestTagProgramList(tagTitle, pageIndex, PAGE_SIZE, forceRefresh, feedbackListener);
        } else {
            // Without a title nothing can be requested, so the error dialog is shown instead, and
            // its buttons leave the page.
            showNetErrorDialog();
        }

        // The count request is independent of the list request; its result arrives as
        // CODE_SUBSCRIBE_TOTAL.
        if (!TextUtils.isEmpty(tagTitle)) {
            // 请求标签订阅次数
            TagProgramRequest.requestSubTimes(tagTitle, feedbackListener);
        }

    }

    public void initQuarterRequestData() {
        // The quarter template issues no request here and goes straight to the error dialog.
        showNetErrorDialog();
    }

    private void registerViewListener() {
        if (viewManager != null) {
            viewManager.setViewManagerId(TagSubscribeViewManager.VIEW_MANAGER_ID);
            viewManager.registerEventListener(new BasePageManager.ViewManagerListener() {
                @Override
                public void handleViewManager(int viewManagerId, int action, Object obj) {
                    // Events from any other view manager id are ignored.
                    if (viewManagerId != TagSubscribeViewManager.VIEW_MANAGER_ID) {
                        return;
                    }

                    switch (action) {
                        case TagSubscribeViewManager.EVENT_REQUEST_PAGE:
                            // obj is the page number computed by the scroll listener. It is stored
                            // before the request because feedbackListener tests this field, not
                            // the page of the response, so it always reflects the latest request.
                            pageIndex = (Integer) obj;
                            if (!TextUtils.isEmpty(tagTitle)) {
                                TagProgramRequest.requestTagProgramList(tagTitle, pageIndex, PAGE_SIZE, forceRefresh,
                                        feedbackListener);
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public <E> void onSaveBundle(E bundle) {
        super.onSaveBundle(bundle);
        // The view manager saves first. This manager then overwrites the shared title, sid and
        // template keys, so its values are the ones restored.
        if (null != viewManager) {
            viewManager.onSaveBundle(bundle);
            Bundle temp = (Bundle) bundle;
            temp.putString(BUNDLE_TAG_NAME_KEY, tagTitle);
            temp.putString(BUNDLE_TAG_SID_KEY, tagSid);
            temp.putString(BUNDLE_QUARTER_FLAG_KEY, templateCode);
        }
    }

    @Override
    public <E> void onRevertBundle(E saveBundle) {
        super.onRevertBundle(saveBundle);
        // Set even when viewManager is null, so initViews will skip the route either way.
        isRestored = true;
        if (null != viewManager) {
            viewManager.onRevertBundle(saveBundle);
            Bundle temp = (Bundle) saveBundle;
            tagTitle = temp.getString(BUNDLE_TAG_NAME_KEY);
            tagSid = temp.getString(BUNDLE_TAG_SID_KEY);
            templateCode = temp.getString(BUNDLE_QUARTER_FLAG_KEY);
        }
    }

    private void showNetErrorDialog() {
        // Both the OK button and cancelling call ExtraBackRouter.back(), so dismissing the dialog
        // always leaves the page.
        viewManager.loadingBar.setVisibility(View.INVISIBLE);
        PopupDialog.Builder builder = new PopupDialog.Builder((Activity) activity);

        builder.setMessage(ResManager.getInstance().getString(R.string.common_net_error));

        builder.setNeutralButton(ResManager.getInstance().getString(R.string.common_ok_btn),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ExtraBackRouter.back();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        ExtraBackRouter.back();
                    }
                })
                .show();
    }

    /**
     * In tag mode the cached title is always replaced by tagTitle. In other modes it is replaced
     * only when empty; for example a quarter entry titled "S2" keeps "S2". A null result is still
     * passed on, and the header handles it.
     */
    private void showTagHeader() {
        AppConstants.ExtraInfo tagTopInfo = getTagInfoFromMemory();

        if (tagTopInfo != null) {
            // 标签模式或标题为空时，用标签名称作为标题
            if ("tag".equalsIgnoreCase(templateCode) || TextUtils.isEmpty(tagTopInfo.title)) {
                tagTopInfo.title = tagTitle;
            }
            Logger.getInstance().debug("SVM", "tagTopInfo.title = " + tagTopInfo.title);
        }

        viewManager.setHeaderData(tagTopInfo);
    }

    /**
     * Picks the memory cache by template: tag mode looks up KEY_TAGPROG_INFO by title, anything
     * else looks up KEY_TOP_INFO_PROGQUARTER by sid. Returns null when the key is empty or absent.
     */
    private AppConstants.ExtraInfo getTagInfoFromMemory() {
        if ("tag".equalsIgnoreCase(templateCode)) {
            // 按照标签的方式赋值
            if (!TextUtils.isEmpty(tagTitle)) {
                Map<String, AppConstants.ExtraInfo> tagProgInfoMap = (Map<String, AppConstants.ExtraInfo>) CoreInitializer
                        .getStorageManager().getMemoryData("KEY_TAGPROG_INFO");
                if (tagProgInfoMap.containsKey(tagTitle)) {
                    return tagProgInfoMap.get(tagTitle);
                }
            }

        } else {
            // 按照季度的方式赋值

            if (!TextUtils.isEmpty(tagSid)) {
                Map<String, AppConstants.ExtraInfo> quarterTopInfoMap = (Map<String, AppConstants.ExtraInfo>) CoreInitializer
                        .getStorageManager().getMemoryData("KEY_TOP_INFO_PROGQUARTER");

                if (quarterTopInfoMap.containsKey(tagSid)) {
                    return quarterTopInfoMap.get(tagSid);
                }
            }
        }

        return null;

    }

    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int typeCode, String msg, boolean isSuccess, T data) {
            switch (typeCode) {
                case CODE_TAG_INFO:
                    if (isSuccess) {
                        if (data != null) {
                            // Page one draws the header first so setHeaderData sets totalCount
                            // before setData builds the adapter with it.
                            if (pageIndex == FIRST_PAGE) {
                                showTagHeader();
                                viewManager.setData(data);
                            } else {
                                // After a restore the first result may be for a later page. Header
                                // and data are drawn once, then the flag is cleared so later pages
                                // only refresh the adapter.
                                if (isRestored) {
                                    showTagHeader();
                                    viewManager.setData(data);
                                    isRestored = false;
                                }
                                viewManager.updateAdapterData();
                            }
                        }
                    } else {
                        // A failure on any page, not only the first, shows the dialog that leaves
                        // the page.
                        showNetErrorDialog();
                    }

                    break;

                case CODE_SUBSCRIBE_TOTAL:

                    if (isSuccess && data != null) {
                        try {
                            // Expects a map from tag title to count. A missing entry is null and
                            // its unboxing to int throws; that and a wrong value type are caught
                            // and only logged.
                            Map<String, Integer> resultMap = (Map<String, Integer>) data;
                            viewManager.setHeaderSubscribeTotalContent(resultMap.get(tagTitle));
                        } catch (Exception e) {
                            Logger.getInstance().error("TagSubscribePageManager",
                                    "setHeaderSubscribeTotalContent--> " + e);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view manager is torn down first. The five memory caches are then removed so the next
        // page opening starts without stale lists, header info or counts.
        viewManager.onDestroy();
        // 清除内存缓存数据
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_TAGPROG_SUBTIMES");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_TAGPROG_INFO");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_TAGPROG_LIST");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_TOP_INFO_PROGQUARTER");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_DETAIL_PROGQUARTER");

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The view manager gets the first chance, for example to consume DPAD right on the last
        // program.
        if (viewManager.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
