/*
 * Loads a launcher page model, either through HomePageLoader or from the local cache, and attaches
 * today's learning record from CourseTaskManager to the page's today-task element. It then queues
 * a DataRequestTask that hands the page and the attached ItemCallback to LauncherDataHelper. The
 * presenter registers with BabyLearnManager, CourseTaskManager and AccountManager. Account or task
 * changes schedule a one-second debounced refresh, which compares the current account with a
 * cloned snapshot and requests today's task again. The shared tableInfo field is written by
 * network callbacks, a background cache thread and onRelease. attachView must run before any path
 * that reaches the view, because most of them call it without a null check.
 */
package com.app.launcher.viewpresenter.widget;

import android.text.TextUtils;

import com.app.launcher.data.LauncherDataHelper;
import com.app.launcher.data.LauncherFeedbackFactory;
import com.app.launcher.data.LauncherTaskFactory;
import com.app.launcher.data.TimeText;
import com.app.launcher.home.HomePageLoader;
import com.app.launcher.model.LauncherConfig;
import com.app.launcher.model.LauncherPageInfo;
import com.app.launcher.viewpresenter.base.BasePresenter;
import com.app.launcher.viewpresenter.base.ItemCallback;
import com.app.tools.AppNetUtil;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.callback.ResultCallback;
import com.hm.playsdk.callback.UpdateListener;
import com.hm.playsdk.model.LearningRecord;
import com.lib.account.AccountManager;
import com.lib.account.BabyLearnManager;
import com.lib.account.MemberTypes.BabyListener;
import com.lib.account.MemberTypes.ReadyListener;
import com.lib.core.CoreInitializer;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.card.model.PageInfo;
import com.lib.card.model.TableDataHelper;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.quadarix.android.App;

public class LauncherWidgetPresenter extends BasePresenter implements UpdateListener, ReadyListener, BabyListener {

    private static String logTag = "LauncherWidgerModel";

    private ItemCallback view;//每日学习任务区域的展示对象
    private LauncherPageInfo tableInfo;//全局使用的
    /**
     * Set true once the refresh has cleared task data while no user is signed in. Later signed-out
     * runs then skip clearing unless CourseTaskManager reports no task. It is set back to false
     * when a signed-in account is handled.
     */
    private boolean dataCleared;
    /**
     * Clone of the last account the refresh acted on. It is compared with equals to detect an
     * account change, and it is null after a signed-out clear.
     */
    private AccountInfo recommendInfo;

    /**
     * With a network, type 0 releases everything and reloads the home page by typeName, while
     * types 2, 3 and 4 reload the current page through fetchCmsData. Other types do nothing.
     * Without a network, type 0 falls back to the cache and every other type reports an error
     * element to the view.
     */
    public void requestCMSData(int type, String typeName) {
        Logger.getInstance().info(logTag, "requestCMSData scenarioType:" + type);
        if (AppNetUtil.isNetworkConnected(App.instance)) {
            switch (type) {
                case 0:
                    // onRelease drops listeners, caches, tableInfo and any pending refresh.
                    // fetchHomeRecommend then registers the listeners again.
                    onRelease();
                    fetchHomeRecommend(typeName);
                    break;
                case 2:
                    fetchCmsData();
                    break;
                case 3:
                    fetchCmsData();
                    break;
                case 4:
                    fetchCmsData();
                    break;
            }
        } else {
            if (type == 0) {
                Logger.getInstance().info(logTag, "requestCMSData network not connect loadCacheData");
                tableInfo = LauncherDataHelper.getInstance().loadHomeRecommendData();//从本地缓存中加载数据
                // The render task reads tableInfo when it runs, not when it is posted.
                postTask(1);
            } else {
                view.onItemClick(LauncherTaskFactory.getInstance().createInfo(-1, 0, "network not connect"));
            }
        }
    }

    /**
     * Passes true and the current minutes text to the loader. tableInfo is replaced only when the
     * result is a PageInfo with statusCode 0. On any failure the old page and view stay as they
     * were, with no cache fallback.
     */
    private void fetchCmsData() {
        Logger.getInstance().info(logTag, "requestCMSData");
        HomePageLoader.getInstance().loadHomePage(tableInfo, true, new EventParams.Feedback() {

            @Override
            public <T> void processFeedback(int code, String msg, boolean successed, T t) {
                Logger.getInstance().info(logTag, "rrequestCMSData feedback:" + successed);
                if (successed && t != null && t instanceof EventResult) {
                    EventResult getTableInfoResult = ((EventResult) t);
                    if (getTableInfoResult.data != null && getTableInfoResult.data instanceof PageInfo) {
                        tableInfo = (LauncherPageInfo) ((EventResult) t).data;
                        if (tableInfo.statusCode == 0) {
                            attachLearnTask();
                            Logger.getInstance().info(logTag, "requestCMSData success And dealwithData");
                            postTask(1);
                        }
                    }
                }
            }
        }, TimeText.getTimeMinutes());
    }

    /**
     * Unlike fetchCmsData, any failure or non-PageInfo result falls back to the cache. In every
     * case the task is then attached and a render is posted.
     */
    private void fetchHomeRecommend(String typeName) {
        Logger.getInstance().info(logTag, "onStartRequestData");
        HomePageLoader.getInstance().loadHomePage(tableInfo, false, new EventParams.Feedback() {

            @Override
            public <T> void processFeedback(int code, String msg, boolean successed, T t) {
                Logger.getInstance().info(logTag, "onStartRequestData homeRecommendInfo feedback:" + successed);
                if (successed && t != null && t instanceof EventResult) {
                    EventResult getTableInfoResult = ((EventResult) t);
                    if (getTableInfoResult.data != null && getTableInfoResult.data instanceof PageInfo) {
                        Logger.getInstance().info(logTag, "onStartRequestData homerecommendinfo success And dealwithData");
                        tableInfo = (LauncherPageInfo) ((EventResult) t).data;
                    } else {
                        tableInfo = LauncherDataHelper.getInstance().loadHomeRecommendData();//从本地缓存中加载数据
                        Logger.getInstance().info(logTag, "onStartRequestData resourceFromCache");
                    }
                } else {
                    tableInfo = LauncherDataHelper.getInstance().loadHomeRecommendData();//从本地缓存中加载数据
                    Logger.getInstance().info(logTag, "onStartRequestData resourceFromCache");
                }

                attachLearnTask();
                postTask(1);
            }
        }, typeName);

        // Runs as soon as the request starts, before the feedback arrives, so listener callbacks
        // may find tableInfo still null.
        registerListeners();
    }

    @Override
    public void loadData() {
        // The current minutes text is used as the typeName for the loader.
        fetchHomeRecommend(TimeText.getTimeMinutes());
    }

    /**
     * 任务模式卡片：当天信息相关的监听
     */
    public void registerListeners() {
        CourseTaskManager.getInstance().increaseCounts(true, true);
        // Each of these registrations is undone in onRelease.
        BabyLearnManager.getInstance().addListener(this);
        CourseTaskManager.getInstance().addListener(this);
        AccountManager.getInstance().addListener(this);
    }

    /**
     * 任务模式卡片：请求拉取当天信息
     */
    public void requestTodayLearnTask() {
        // If tableInfo is null, only a log line is written. If the result is unavailable, the
        // record is null or applyTodayTask returns false, the old task is wiped from the card.
        CourseTaskManager.getInstance().getTodayTask(0, new ResultCallback<LearningRecord>() {
            @Override
            public void onResult(boolean isAvaiable, LearningRecord task) {
                Logger.getInstance().info(logTag, "requestTodayLearnTask feedback:" + isAvaiable);
                if (tableInfo == null) {
                    Logger.getInstance().info(logTag, "current table info is null");
                } else if (!isAvaiable || null == task || !LauncherWidgetPresenter.this.applyTodayTask(task)) {
                    // 数据不可用，或无当天任务信息，抹去旧信息
                    LauncherWidgetPresenter.this.clearLearnTask();
                }
            }
        });
    }

    /**
     * 任务模式卡片：有更新的任务就刷新显示
     */
    private boolean applyTodayTask(LearningRecord task) {
        // The passed record is not read here. attachLearnTask fetches the task held by
        // CourseTaskManager, and the method returns true only when that task was attached and a
        // view exists.
        boolean taskattached = attachLearnTask();
        if (null != view && taskattached) {
            CourseTaskManager.getInstance().increaseCounts(true, true);
            //更新“每日学习任务数据” + “每日学习任务”
            view.onItemClick(tableInfo.getTodayTaskElement());
            view.onItemClick(tableInfo.getTodayTaskElement());
            return true;
        }
        return false;
    }

    /**
     * 任务模式卡片：删除旧任务显示
     */
    private void clearLearnTask() {
        // This path calls the view without a null check, so a view must already be attached.
        if (tableInfo != null && tableInfo.getTodayTaskElement() != null) {
            // Clearing the payload makes the next render of the element show no task.
            tableInfo.getTodayTaskElement().card.payload = null;
            CourseTaskManager.getInstance().increaseCounts(true, true);
            //更新“每日学习任务数据” + “每日学习任务”
            view.onItemClick(tableInfo.getTodayTaskElement());
            view.onItemClick(tableInfo.getTodayTaskElement());
        }
    }

    /**
     * 任务模式卡片：附着最新的任务给tableinfo
     */
    private boolean attachLearnTask() {
        // Copies CourseTaskManager's current task into the card payload of the today-task element.
        // If the task, the page or the element is missing, it returns false and leaves the payload
        // unchanged. It is called after every tableInfo replacement so that a freshly loaded page
        // carries the known task.
        LearningRecord task = CourseTaskManager.getInstance().getTask();
        boolean taskattached = false;
        if (task != null && tableInfo != null && tableInfo.getTodayTaskElement() != null) {
            tableInfo.getTodayTaskElement().card.payload = task;
            taskattached = true;
        }
        return taskattached;
    }


    public LauncherWidgetPresenter() {

    }

    @Override
    public void startRequestTaskInfo() {
    }

    @Override
    public void attachView(ItemCallback view) {
        super.attachView(view);
        // Kept separately because callbacks, the render task and the cache thread all report to
        // this reference.
        this.view = view;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onRelease() {
        super.onRelease();
        //释放任务数据引用
        LauncherDataHelper.getInstance().clearAllCaches();
        BabyLearnManager.getInstance().removeListener(this);
        AccountManager.getInstance().removeListener(this);
        CourseTaskManager.getInstance().removeListener(this);
        // Network callbacks that arrive after this point can set tableInfo again.
        tableInfo = null;
        // Cancels a refresh still waiting in the debounce delay.
        DeviceInfo.getMainHandler().removeCallbacks(refreshRunnable);
    }


    /**
     * Wraps the task at high priority and hands it to the core event helper as a linked event.
     */
    private void postTask(int type) {
        EventParams eventParams = new EventParams(null, null, EventParams.Priority.HIGH,
                new DataRequestTask(type));
        CoreInitializer.getEventHelper().executeLinkedEvent(eventParams);
    }

    private class DataRequestTask extends EventTask {

        private int type;
        /**
         * With the one-argument constructor this stays 0. Only type 3 reads it.
         */
        private int pageIndex;

        public DataRequestTask(int type) {
            this.type = type;
        }

        public DataRequestTask(int type, int pageIndex) {
            this.type = type;
            this.pageIndex = pageIndex;
        }

        @Override
        public <Params> void inputs(Params inputs) {

        }

        @SuppressWarnings("unchecked")
        @Override
        public <TResult> TResult outputs() {
            return null;
        }

        @Override
        public boolean doTask() {
            // Type 1 builds a config with page type 0 and page index 0. Type 3 uses page type 4
            // and passes pageIndex to the feedback. Other types run nothing, and every type still
            // returns true.
            switch (this.type) {
                case 1:
                    LauncherDataHelper.getInstance().runTasks(
                            LauncherFeedbackFactory.getInstance().createFeedback(view, 1,
                                    false),
                            LauncherTaskFactory.getInstance().createTask(new LauncherConfig
                                    .LauncherConfigBuilder()
                                    .withPageType(0)
                                    .withPageIndex(0)
                                    .withLauncherPage(tableInfo)
                                    .build()));
                    break;
                case 3:
                    LauncherDataHelper.getInstance().runTasks(
                            LauncherFeedbackFactory.getInstance().createFeedback(view, 1,
                                    pageIndex, false),
                            LauncherTaskFactory.getInstance().createTask(new LauncherConfig
                                    .LauncherConfigBuilder()
                                    .withPageType(4)
                                    .withLauncherPage(tableInfo)
                                    .build()));
                    break;
            }
            return true;
        }

    }


    /**
     * 清除视频信息集合
     */
    public void clearRecommend() {
        // Empties the list in place, so other holders of the same list see it emptied too.
        if (tableInfo != null && tableInfo.videoList != null) {
            tableInfo.videoList.clear();
        }
    }


    @Override
    public void scheduleRefresh() {
        // Removing the pending run before posting makes it a debounce. For example, three calls at
        // 0, 300 and 600 ms give a single run at about 1600 ms on the main thread.
        DeviceInfo.getMainHandler().removeCallbacks(refreshRunnable);
        DeviceInfo.getMainHandler().postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onTaskChanged() {
        scheduleRefresh();
    }

    /**
     * 当天信息的刷新调用
     */
    public void reloadLearnTask() {
        // Reset first so that the following request does not return the task the manager already
        // holds.
        CourseTaskManager.getInstance().reset();
        requestTodayLearnTask();
    }

    @Override
    public void onUpdate(LearningRecord task) {
        // Null or invalid updates are ignored and do not clear the card.
        if (null != task && task.valid) {
            applyTodayTask(task);
        }
    }

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            AccountInfo info = BabyLearnManager.getInstance().getAccountInfo();
            // The signed-out branch runs when there is no account info or its userId is empty.
            if (null == info || TextUtils.isEmpty(info.userId)) {
                // Example: the first signed-out run sees dataCleared false, clears and sets it
                // true. A second run is skipped unless isNoTask returns true, in which case it
                // clears again.
                if (!dataCleared || CourseTaskManager.getInstance().isNoTask()) {//task dirty
                    dataCleared = true;
                    recommendInfo = null;
                    CourseTaskManager.getInstance().reset();
                    clearLearnTask();
                    requestTodayLearnTask();
                }
                return;
            }
            // A changed account, or no task held, triggers a reset and a new request.
            if (!info.equals(recommendInfo) || CourseTaskManager.getInstance().isNoTask()) {
                try {
                    //记录之前的信息
                    recommendInfo = (AccountInfo) info.clone();
                } catch (CloneNotSupportedException e) {
                    // If cloning fails, recommendInfo keeps its old value, so the next run treats
                    // the account as changed again.
                    e.printStackTrace();
                }
                dataCleared = false;
                CourseTaskManager.getInstance().reset();
                requestTodayLearnTask();
            }
        }
    };


    // 加载缓存信息
    public void loadCacheInBackground() {
        // Runs on a new thread. tableInfo is checked again after the slow cache load and
        // validation, so a page that a network callback set meanwhile is not overwritten by cache
        // data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tableInfo == null) {
                        LauncherPageInfo cacheInfo = LauncherDataHelper.getInstance().loadHomeRecommendData();
                        if (tableInfo == null && cacheInfo != null) {
                            // Validates the cached page before use, with Integer.MAX_VALUE passed
                            // as the limit.
                            TableDataHelper.getInstance().checkPageData(cacheInfo, Integer.MAX_VALUE, false);
                            LauncherConfig config = new LauncherConfig.LauncherConfigBuilder()
                                    .withLauncherPage(cacheInfo).build();
                            if (tableInfo == null) {
                                tableInfo = cacheInfo;
                                attachLearnTask();
                                // This is called from the background thread, not the main thread,
                                // and it needs an attached view.
                                view.onItemRemoved(config);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed and swallowed, which leaves tableInfo as it was.
                    e.printStackTrace();
                }
            }

        }).start();
    }
}
