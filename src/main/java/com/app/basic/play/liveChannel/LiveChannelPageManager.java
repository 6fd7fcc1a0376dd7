/*
 * Runs the live channel page in one of two modes chosen from the route. With no liveType or
 * liveType2 it plays the route's sid in the single-program view. Otherwise it loads a site tree,
 * keeps categories of item type 31 or 33, selects one and loads its programs into the category
 * view. Site trees and program lists are read from in-memory storage first and fetched through
 * VodSiteLoader only when missing, and each callback re-reads storage. Missing data ends in a
 * retry dialog whose dismissal navigates back.
 */
package com.app.basic.play.liveChannel;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.app.basic.R;
import com.app.basic.vod.parser.VodSiteLoader;
import com.lib.baseView.LoadingUtil;
import com.lib.app.model.AppConstants.ChannelRecord;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 直播频道页
 *
 */
public class LiveChannelPageManager extends BasePageManager implements BasePageManager.ViewManagerListener {
    private static final String TAG = "LiveChannelPageManager";
    private Activity activity;
    private String sid;
    private String liveType;
    private String liveType2;
    private String contentType = "webcast";
    private String siteContentType = "site_webcast";
    private LiveChannelViewManager viewManager;
    private BasePage singleProgramViewManager;
    private BasePage currentViewManager;
    private ArrayList<ChannelEntry> categories;
    private Map<String, ArrayList<RouterInfo>> programCache = new HashMap<>();
    /**
     * Index of the selected entry in categories; -1 means none chosen yet.
     */
    private int selectedIndex = -1;
    @Override
    public void addViewManager(BasePage[] viewManagers) {
        // Array order is fixed: index 0 must be a LiveChannelViewManager, index 1 the
        // single-program view manager.
        this.viewManager = (LiveChannelViewManager) viewManagers[0];
        this.singleProgramViewManager = viewManagers[1];
        // Registers this manager so the category view manager's actions reach handleViewManager.
        this.viewManager.registerEventListener(this);
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {
    }

    public void initData(Uri currPageRouteUri) {
        this.sid = currPageRouteUri.getQueryParameter("sid");
        this.liveType = currPageRouteUri.getQueryParameter("liveType");
        this.liveType2 = currPageRouteUri.getQueryParameter("liveType2");
        Logger.getLogService().log(TAG, String.format("sid:%s, liveType:%s, liveType2:%s", this.sid, this.liveType, this.liveType2));
        if (TextUtils.isEmpty(this.liveType) && TextUtils.isEmpty(this.liveType2)) {
            //如果liveType和liveType2都为空，则是单频道
            currentViewManager = singleProgramViewManager;
            singleProgramViewManager.setData(sid);
        } else {
            // liveType或liveType2不为空时，展示分类列表
            currentViewManager = viewManager;
            final String seacotName = contentType + siteContentType;
            LoadingUtil.showLoading(activity);
            Map<String, ChannelRecord> channelRecordMap = (Map<String, ChannelRecord>) StorageUtil.getMemory("KEY_PROGSITE_LIST");
            // A stored site tree is used at once. Otherwise the tree is fetched, and the callback
            // reads the same storage key again, ignoring the success flag and object it receives.
            if (channelRecordMap != null && channelRecordMap.containsKey(seacotName) && channelRecordMap.get(seacotName) != null) {
                onSiteTreeLoaded(channelRecordMap.get(seacotName));
            } else {
                VodSiteLoader.loadSiteTree(contentType, new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int id, String msg, boolean success, T obj) {
                        Map<String, ChannelRecord> channelRecordMap = (Map<String, ChannelRecord>) StorageUtil.getMemory("KEY_PROGSITE_LIST");
                        if (channelRecordMap == null) {
                            onSiteTreeLoaded(null);
                        } else {
                            onSiteTreeLoaded(channelRecordMap.get(seacotName));
                        }
                    }
                }, 0);
            }
        }
    }

    /**
     * 获取到站点树
     * @param record 站点树数据
     */
    private void onSiteTreeLoaded(ChannelRecord record) {
        LoadingUtil.hideLoading(activity);
        // A missing record, or one with no entries, ends in the retry dialog after the loading
        // indicator is hidden.
        if (record == null || CollectionUtils.isEmpty(record.entries)) {
            showRetryDialog();
            Logger.getLogService().log(TAG, "webcast tree sites is empty");
        } else {
            categories = new ArrayList<>();
            // index counts only kept entries, so it matches positions in categories, not in
            // record.entries.
            int index = -1;
            for (ChannelEntry entry : record.entries) {
                //筛选指定类型的分类
                if (CollectionUtils.containsInt(entry.itemType, new int[]{31, 33})) {
                    categories.add(entry);
                    index++;
                    //根据liveType/liveType2获取选中的分类（上次看到哪一个分类）
                    if (selectedIndex < 0 && CollectionUtils.containsString(entry.siteCode, new String[]{this.liveType, this.liveType2})) {
                        selectedIndex = index;
                    }
                }
            }
            if (CollectionUtils.isEmpty(categories)) {
                showRetryDialog();
                Logger.getLogService().log(TAG, "filter webcast tree sites is empty");
            } else {
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                // The chosen category is loaded with findNext true, so if its programs come back
                // empty the following categories are tried in turn.
                selectCategory(false);
            }
        }
    }

    /**
     * 选中分类
     * @param findNext  是否查找非空分类
     */
    private void selectCategory(boolean findNext) {
        // With findNext the index is advanced first, and running past the last category shows the
        // retry dialog instead of loading. Without findNext the current index is used as it is.
        if (findNext && ++selectedIndex >= categories.size()) {
            showRetryDialog();
        } else {
            viewManager.setCategoryData(categories, selectedIndex);
            loadPrograms(categories.get(selectedIndex), true);
        }
    }

    @Override
    public <T> void handleViewManager(int viewManagerId, int action, T data) {
        // Action 100 with a ChannelEntry loads that category without skipping, so an empty
        // category picked from the view stays shown empty.
        if (100 == action && data instanceof ChannelEntry) {
            loadPrograms((ChannelEntry) data, false);
        }
    }
    /**
     * 加载分类下的内容项
     * @param entry  当前分类
     * @param findNext  是否查找非空分类
     */
    private void loadPrograms(final ChannelEntry entry, final boolean findNext) {
        viewManager.showProgramLoading();
        if (!CollectionUtils.isEmpty(getPrograms(entry))) {
            //内容项不为空，则设置内容项
            viewManager.setProgramData(getPrograms(entry), sid);
        } else {
            //拉取某一页的内容
            VodSiteLoader.dispatchSite(activity, contentType, entry, 1, new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int id, String msg, boolean success, T obj) {
                    ArrayList<RouterInfo> programList = getPrograms(entry);
                    // Only automatic selection skips empty categories, and it can step through the
                    // whole list until selectCategory shows the retry dialog.
                    if (findNext && CollectionUtils.isEmpty(programList)) {
                        //如果内容项为空，则加载下一个
                        selectCategory(true);
                    } else {
                        viewManager.setProgramData(programList, sid);
                    }
                }
            }, 0);
        }
    }

    /**
     * 获取站点内容列表
     * @param entry  站点树节点（分类）
     */
    private ArrayList<RouterInfo> getPrograms(ChannelEntry entry) {
        // Cache and storage key: the entry's siteCode followed by its contentType.
        String key = entry.siteCode + entry.contentType;
        ArrayList<RouterInfo> programList = null;
        //查找programCache维护的内容项
        if (programCache.containsKey(key)) {
            programList = programCache.get(key);
            // An empty cached list is not returned, so storage is checked again for that key.
            if (!CollectionUtils.isEmpty(programList)) {
                return programList;
            }
        }

        //查找内存
        Map<String, Map<Integer, ArrayList<RouterInfo>>> progMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) StorageUtil.getMemory("KEY_LIST_PROG");
        if (progMap != null && progMap.containsKey(key)) {
            Map<Integer, ArrayList<RouterInfo>> pageMap = progMap.get(key);
            if (pageMap != null) {
                programList = pageMap.get(1);
            }
        }
        if (!CollectionUtils.isEmpty(programList)) {
            ArrayList<RouterInfo> filterList = new ArrayList<>();
            for (RouterInfo info : programList) {
                if (info != null) {
                    // Link type 27 items are kept only when their startTime is before the current
                    // time: startTime 1000 at time 1500 gives -500 and is kept, while startTime
                    // 2000 gives 500 and is dropped. Link type 1 items are dropped, null items are
                    // skipped, and all other link types are kept.
                    if (info.linkType == 27 && ((info.startTime - Logger.getTimeService().getCurrentTime()) < 0L)) {
                        filterList.add(info);
                    } else if (info.linkType != 27 && info.linkType != 1) {
                        filterList.add(info);
                    }
                }
            }
            // The filtered list, even if empty, replaces the cache entry. When storage has nothing
            // for the key, the result is null or the earlier empty list, and nothing new is
            // cached.
            programCache.put(key, filterList);
            programList = filterList;
        }
        return programList;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go to whichever view manager initData chose, so initData must run before any
        // key event arrives.
        return currentViewManager.dispatchKeyEvent(event);
    }

    /**
     * 提示重新获取数据的弹窗(内容为空或者null时)
     */
    private void showRetryDialog() {
        if (activity != null) {
            new PopupDialog.Builder(activity).setTitle(ResManager.getInstance().getString(R.string.dialog_title_prompt))
                    .setMessage(ResManager.getInstance().getString(R.string.dialog_failed_get_content_try_again))
                    .setNegativeButton(ResManager.getInstance().getString(R.string.dialog_back_btn), null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal of the dialog navigates back from the page.
                            ExtraBackRouter.handleBackPressed();
                        }
                    }).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With activity cleared, later site or program callbacks show no retry dialog.
        activity = null;
    }
}
