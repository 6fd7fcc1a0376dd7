/*
 * Builds launcher data tasks from a LauncherConfig and defines six LauncherDataTask subclasses
 * that validate, merge, consume and remove the page's card data. createTask picks the subclass by
 * the config's page type (0 to 5), wraps the config in LauncherTaskParams with pageIndex 200 and
 * hands them to the task through inputs. Each subclass does its work only after super.doTask()
 * returns true, then acts on the shared taskConfig, often rewriting its page index as it goes, and
 * on success passes that same config on through output with pageIndex 200. Most failures replace
 * output with params from createParams, carrying -1 and a message as the title.
 */
package com.app.launcher.data;

import com.lib.card.model.ModuleInfo;
import com.lib.card.model.TableDataHelper;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;
import com.lib.util.CollectionUtils;
import com.app.launcher.model.CardExtraInfo;
import com.app.launcher.model.LauncherConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 数据任务工厂
 */
public class LauncherTaskFactory {

    /**
     * Log tag is the one the LauncherDataTask base class logs under, so debug output from both
     * reads as one stream.
     */
    private static final String TAG = "LauncherTaskFactory";

    /**
     * Lazily created singleton; the factory holds no other state, so one instance serves every
     * caller.
     */
    private static LauncherTaskFactory instance;

    /**
     * Private so instances come only through getInstance.
     */
    private LauncherTaskFactory() {
    }

    public static LauncherTaskFactory getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (LauncherTaskFactory.class) {
                if (instance == null) {
                    instance = new LauncherTaskFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when taskConfig is null or its page type is outside 0 to 5, so callers must
     * check the result. Example: page type 3 yields a ConsumptionDataTask whose input holds this
     * config and pageIndex 200.
     */
    public EventTask createTask(LauncherConfig taskConfig) {
        LauncherDataTask task = null;
        if (taskConfig != null) {
            LauncherTaskParams params = new LauncherTaskParams();
            params.config = taskConfig;
            // 200 is the value ToHeavyDataTask and JoinDataTask require in their input before
            // doing any work, and the value every task writes back into its output on success.
            params.pageIndex = 200;
            Logger.getLogger().debug(TAG, "taskInfo taskType" + taskConfig.getPageType());
            switch (taskConfig.getPageType()) {
                case 0:
                    task = new DataFaultToleranceTask();
                    // Params go in before the task is returned, unlike createTaskByType, whose
                    // tasks get no input from the factory.
                    task.inputs(params);
                    break;
                case 1:
                    task = new JoinDataTask();
                    task.inputs(params);
                    break;
                case 2:
                    task = new ToHeavyDataTask();
                    task.inputs(params);
                    break;
                case 3:
                    task = new ConsumptionDataTask();
                    task.inputs(params);
                    break;
                case 4:
                    task = new ScenarioAllDataTask();
                    task.inputs(params);
                    break;
                case 5:
                    task = new RemoveDataTask();
                    task.inputs(params);
                    break;
            }
        }
        return task;
    }

    /**
     * 创建任务
     */
    public EventTask createTaskByType(int taskType) {
        // Only types 0 to 3 are mapped here; 4, 5 and any other value give null. The returned task
        // has no params set, so whoever runs it must give it input first.
        LauncherDataTask task = null;
        switch (taskType) {
            case 0:
                task = new DataFaultToleranceTask();
                break;
            case 1:
                task = new JoinDataTask();
                break;
            case 2:
                task = new ToHeavyDataTask();
                break;
            case 3:
                task = new ConsumptionDataTask();
                break;
        }
        return task;
    }

    /**
     * 创建参数信息
     */
    public CardExtraInfo createInfo(int pageIndex, int pageSize, String pageTitle) {
        // Plain field copy into a new object with no checks, so a null title stays null.
        CardExtraInfo info = new CardExtraInfo();
        info.pageIndex = pageIndex;
        info.pageSize = pageSize;
        info.pageTitle = pageTitle;
        return info;
    }

    /**
     * 任务参数信息转换
     */
    public CardExtraInfo toInfo(LauncherTaskParams input) {
        // input must not be null; only the three paging fields are copied, and config is not
        // carried over into the info.
        CardExtraInfo info = new CardExtraInfo();
        info.pageIndex = input.pageIndex;
        info.pageSize = input.pageSize;
        info.pageTitle = input.pageTitle;
        return info;
    }

    /**
     * 创建参数
     */
    public LauncherTaskParams createParams(int pageIndex, int pageSize, String pageTitle) {
        // The tasks' failure paths call this with -1 as pageIndex, the current page index as
        // pageSize and a message as pageTitle; config is not assigned here.
        LauncherTaskParams params = new LauncherTaskParams();
        params.pageIndex = pageIndex;
        params.pageSize = pageSize;
        params.pageTitle = pageTitle;
        return params;
    }

    /**
     * Joins big data into the launcher page once per data type involved: the types of the listed
     * card codes when the page index is 0, otherwise the page index itself. Returns true whenever
     * super.doTask() does, even when the guard fails and nothing is joined.
     */
    private class ToHeavyDataTask extends LauncherDataTask {
        @Override
        public boolean doTask() {
            Logger.getLogger().debug(TAG, "ToHeavyDataTask befor");
            if (super.doTask()) {
                Logger.getLogger().debug(TAG, "ToHeavyDataTask enter");
                // Runs only for input built by createTask (pageIndex 200) holding a LauncherConfig
                // whose page reports its data ready; instanceof also rules out a null config.
                if (this.input != null && this.input.pageIndex == 200
                        && this.input.config instanceof LauncherConfig
                        && this.taskConfig.getLauncherPage() != null
                        && this.taskConfig.getLauncherPage().isDataReady()) {
                    Logger.getLogger().debug(TAG, "ToHeavyDataTask dataType:" + this.taskConfig.getPageIndex());
                    // A set, so several codes of one type cause a single join for that type.
                    // Example: codes whose modules have dataType 1, 0 and 1 give {1, 3}; codes
                    // that find no module add nothing, and if none match the loop below does
                    // nothing.
                    Set<Integer> dataType = new HashSet<>();
                    if (this.taskConfig.getPageIndex() == 0
                            && !CollectionUtils.isEmpty(this.taskConfig.getCodes())) {
                        for (String code : this.taskConfig.getCodes()) {
                            ModuleInfo moduleInfo = this.taskConfig.getLauncherPage().findElement(code);
                            if (moduleInfo != null) {
                                // dataType 0 is put in with type 3, which the loop below maps to
                                // the aggregation source.
                                if (moduleInfo.dataType != 0) {
                                    dataType.add(moduleInfo.dataType);
                                    Logger.getLogger().debug(TAG, "ToHeavyDataTask add dataType：" + moduleInfo.dataType);
                                } else {
                                    Logger.getLogger().debug(TAG, "ToHeavyDataTask add dataType AGGREGATION");
                                    dataType.add(3);
                                }
                            }
                        }
                    } else {
                        Logger.getLogger().debug(TAG, "ToHeavyDataTask dataType1:" + this.taskConfig.getPageIndex());
                        dataType.add(this.taskConfig.getPageIndex());
                    }

                    // setPageIndex must come first because each branch reads the type back from
                    // the config; after the loop the config keeps the last type visited, and
                    // HashSet gives no fixed order. Types other than 1, 2 and 3, or a type whose
                    // source is null, are skipped.
                    for (int type : dataType) {
                        this.taskConfig.setPageIndex(type);
                        Logger.getLogger().debug(TAG, "ToHeavyDataTask dataType:" + type);
                        if (this.taskConfig.getPageIndex() == 1 && this.taskConfig.getCacheInfo() != null) {
                            LauncherDataHelper.getInstance().joinBigData(this.taskConfig.getCacheInfo(), this.taskConfig.getLauncherPage());
                        } else if (this.taskConfig.getPageIndex() == 2 && this.taskConfig.getRecommendGroup() != null) {
                            LauncherDataHelper.getInstance().joinBigData(this.taskConfig.getRecommendGroup(), this.taskConfig.getLauncherPage());
                        } else if (this.taskConfig.getPageIndex() == 3 && this.taskConfig.getAggregation() != null) {
                            LauncherDataHelper.getInstance().joinBigData(this.taskConfig.getAggregation(), this.taskConfig.getLauncherPage());
                        }
                    }
                }
                Logger.getLogger().debug(TAG, "ToHeavyDataTask finish");
                // Output carries the same config object this task changed, so the next task sees
                // the rewritten page index.
                this.output.config = this.taskConfig;
                this.output.pageIndex = 200;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Collects types the same way as ToHeavyDataTask but without its input and readiness guard,
     * then asks LauncherDataHelper to consume data for each type and records the type through
     * addSelectedId when that call returns true.
     */
    private class ConsumptionDataTask extends LauncherDataTask {
        @Override
        public boolean doTask() {
            Logger.getLogger().debug(TAG, "ConsumptionDataTask befor");
            if (super.doTask()) {
                Logger.getLogger().debug(TAG, "ConsumptionDataTask enter");
                Set<Integer> dataType = new HashSet<>();
                if (this.taskConfig.getPageIndex() == 0
                        && !CollectionUtils.isEmpty(this.taskConfig.getCodes())) {
                    for (String code : this.taskConfig.getCodes()) {
                        ModuleInfo moduleInfo = this.taskConfig.getLauncherPage().findElement(code);
                        if (moduleInfo != null) {
                            if (moduleInfo.dataType != 0) {
                                dataType.add(moduleInfo.dataType);
                            } else {
                                dataType.add(3);
                            }
                        }
                    }
                } else {
                    dataType.add(this.taskConfig.getPageIndex());
                }

                for (int type : dataType) {
                    // consumeData reads the type back from the config, so it is set before each
                    // call. Example: types {2, 3} where only type 3 is consumed record just 3.
                    this.taskConfig.setPageIndex(type);
                    if (LauncherDataHelper.getInstance().consumeData(this.taskConfig)) {
                        this.taskConfig.addSelectedId(type);
                    }

                }
                Logger.getLogger().debug(TAG, "ConsumptionDataTask finish");
                this.output.config = this.taskConfig;
                this.output.pageIndex = 200;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Applies the cached info to the page while the page is data-ready and not yet loaded; if any
     * condition is missing it is not an error, and the task still passes the config on with
     * success.
     */
    private class JoinDataTask extends LauncherDataTask {
        @Override
        public boolean doTask() {
            Logger.getLogger().debug(TAG, "JoinDataTask befor");
            if (super.doTask()) {
                Logger.getLogger().debug(TAG, "JoinDataTask enter");
                if (this.input != null && this.input.pageIndex == 200
                        && this.taskConfig != null && this.taskConfig.getCacheInfo() != null
                        && this.taskConfig.getLauncherPage() != null
                        && this.taskConfig.getLauncherPage().isDataReady()
                        && !this.taskConfig.getLauncherPage().loaded) {
                    Logger.getLogger().debug(TAG, "JoinDataTask jodata do action");
                    this.taskConfig.getLauncherPage().applyConfig(this.taskConfig.getCacheInfo());
                }
                Logger.getLogger().debug(TAG, "JoinDataTask finish");
                this.output.config = this.taskConfig;
                this.output.pageIndex = 200;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Calls removeByType on the page with the config's page index as the type. A missing page puts
     * error params in output and returns false; a false super.doTask() also returns false, leaving
     * output untouched.
     */
    private class RemoveDataTask extends LauncherDataTask {
        @Override
        public boolean doTask() {
            Logger.getLogger().debug(TAG, "RemoveDataTask befor");
            if (super.doTask()) {
                Logger.getLogger().debug(TAG, "RemoveDataTask enter");
                if (this.taskConfig.getLauncherPage() == null) {
                    this.output = createParams(-1, this.taskConfig.getPageIndex(), "RemoveDataTask tableinfo is null");
                } else {
                    Logger.getLogger().debug(TAG, "RemoveDataTask DataType:" + this.taskConfig.getPageIndex());
                    this.taskConfig.getLauncherPage().removeByType(this.taskConfig.getPageIndex());
                    Logger.getLogger().debug(TAG, "RemoveDataTask finish");
                    this.output.config = this.taskConfig;
                    this.output.pageIndex = 200;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Validates page data, branching on the page index read once at entry: 0 checks the whole
     * page, 1 checks the cached big data template. Any other index runs neither case and returns
     * true without filling output.
     */
    private class DataFaultToleranceTask extends LauncherDataTask {
        @Override
        public boolean doTask() {
            Logger.getLogger().debug(TAG, "datafaulttolerance artificial doTask befor");
            if (super.doTask()) {
                switch (this.taskConfig.getPageIndex()) {
                    case 0:
                        Logger.getLogger().debug(TAG, "datafaulttolerance artificial doTask enter");
                        if (this.taskConfig.getCacheInfo() != null) {
                            // The switch value was already read, so case 1 does not run in this
                            // call; the new index 1 leaves through output.config, or through the
                            // error params' pageSize.
                            this.taskConfig.setPageIndex(1);
                        }
                        if (this.taskConfig.getLauncherPage() == null) {
                            this.output = createParams(-1, this.taskConfig.getPageIndex(), "datafaulttolerance artificial tableinfo is null");
                            return false;
                        }
                        // Types 2 and 1 are removed when their features are off, so they are gone
                        // before checkPageData runs.
                        if (!this.taskConfig.getLauncherPage().interestRecommendEnabled) {
                            this.taskConfig.getLauncherPage().removeByType(2);
                        }
                        if (!this.taskConfig.getLauncherPage().bigDataTemplateEnabled) {
                            this.taskConfig.getLauncherPage().removeByType(1);
                        }
                        // When faultToleranceDone is set the page check is skipped; both branches
                        // give the same success output.
                        if (!this.taskConfig.getLauncherPage().faultToleranceDone) {
                            Logger.getLogger().debug(TAG, "datafaulttolerance artificial do action");
                            if (!TableDataHelper.getInstance().checkPageData(this.taskConfig.getLauncherPage(), Integer.MAX_VALUE, false)) {
                                Logger.getLogger().debug(TAG, "datafaulttolerance artificial error");
                                this.output = createParams(-1, this.taskConfig.getPageIndex(), "datafaulttolerance artificial error");
                                return false;
                            } else {
                                Logger.getLogger().debug(TAG, "datafaulttolerance artificial finish");
                                this.output.config = this.taskConfig;
                                this.output.pageIndex = 200;
                            }
                        } else {
                            this.output.config = this.taskConfig;
                            this.output.pageIndex = 200;
                        }
                        break;
                    case 1:
                        Logger.getLogger().debug(TAG, "datafaulttolerance bigDataTemplate doTask enter");
                        // No cache means nothing to check: success with the config passed through.
                        if (this.taskConfig.getCacheInfo() == null) {
                            this.output.config = this.taskConfig;
                            this.output.pageIndex = 200;
                            return true;
                        }
                        // Cache already marked cached is not checked; a failed check removes type
                        // 1 from the page, yet the task still succeeds.
                        if (this.taskConfig.getCacheInfo() != null && !this.taskConfig.getCacheInfo().cached) {
                            Logger.getLogger().debug(TAG, "datafaulttolerance bigDataTemplate do action");
                            if (!LauncherDataHelper.getInstance().checkBigDataFaultTolerance(this.taskConfig.getCacheInfo())) {
                                Logger.getLogger().debug(TAG, "datafaulttolerance bigDataTemplate error and remove bigDataTemplate");
                                //移除bigdatatemplate
                                if (this.taskConfig.getLauncherPage() != null) {
                                    this.taskConfig.getLauncherPage().removeByType(1);
                                }
                            }
                        }
                        Logger.getLogger().debug(TAG, "datafaulttolerance bigDataTemplate finish");
                        this.output.config = this.taskConfig;
                        this.output.pageIndex = 200;
                        break;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Runs the whole pipeline in one task: drops disabled types 2 and 1, checks the page, then
     * checks, joins and applies the cached template, then joins and consumes the recommend group
     * (type 2) and aggregation (type 3) sources. Steps run in this order and each later one sees
     * the page as earlier ones left it.
     */
    private class ScenarioAllDataTask extends LauncherDataTask {
        @Override
        public boolean doTask() {
            if (super.doTask()) {
                if (this.taskConfig.getLauncherPage() == null) {
                    this.output = createParams(-1, this.taskConfig.getPageIndex(), "ScenarioAllDataTask tableinfo is null");
                } else {
                    if (!this.taskConfig.getLauncherPage().interestRecommendEnabled) {
                        Logger.getLogger().debug(TAG, "ScenarioAllDataTask artificial remove interestrecommend");
                        this.taskConfig.getLauncherPage().removeByType(2);
                    }
                    if (!this.taskConfig.getLauncherPage().bigDataTemplateEnabled) {
                        Logger.getLogger().debug(TAG, "ScenarioAllDataTask artificial remove bigdatatemplate");
                        this.taskConfig.getLauncherPage().removeByType(1);
                    }
                    if (!this.taskConfig.getLauncherPage().faultToleranceDone) {
                        Logger.getLogger().debug(TAG, "ScenarioAllDataTask artificial recommendDataFaulttolerance doaction");
                        if (!TableDataHelper.getInstance().checkPageData(this.taskConfig.getLauncherPage(), Integer.MAX_VALUE, false)) {
                            // Unlike the other failures, output is not replaced: only its
                            // pageIndex becomes -1 and its config is left as it was.
                            this.output.pageIndex = -1;
                            Logger.getLogger().debug(TAG, "ScenarioAllDataTask artificial recommendDataFaulttolerance error");
                            return false;
                        }
                    }

                    // Becomes true when the cache is already cached or passes
                    // checkBigDataFaultTolerance; only then is it joined and applied. A failed
                    // check removes type 1 and skips both.
                    boolean isBigDataTemplateDataFaultTolerance = false;
                    if (this.taskConfig.getCacheInfo() != null) {
                        if (!this.taskConfig.getCacheInfo().cached) {
                            Logger.getLogger().debug(TAG, "ScenarioAllDataTask bugDataTemplate bigDataMudelFaulttolerance");
                            if (!LauncherDataHelper.getInstance().checkBigDataFaultTolerance(this.taskConfig.getCacheInfo())) {
                                Logger.getLogger().debug(TAG, "ScenarioAllDataTask bigDataTemplate error and remove bigDataTemplate");
                                //移除bigdatatemplate
                                this.taskConfig.getLauncherPage().removeByType(1);
                                isBigDataTemplateDataFaultTolerance = false;
                            } else {
                                isBigDataTemplateDataFaultTolerance = true;
                            }
                        } else {
                            isBigDataTemplateDataFaultTolerance = true;
                        }
                        if (isBigDataTemplateDataFaultTolerance) {
                            Logger.getLogger().debug(TAG, "ScenarioAllDataTask BigDataTemplateInfo toHeavyData&joinBigData");
                            LauncherDataHelper.getInstance().joinBigData(this.taskConfig.getCacheInfo(), this.taskConfig.getLauncherPage());
                            this.taskConfig.getLauncherPage().applyConfig(this.taskConfig.getCacheInfo());
                        }
                    }

                    if (this.taskConfig.getRecommendGroup() != null) {
                        Logger.getLogger().debug(TAG, "ScenarioAllDataTask getInterestBigData");
                        // Codes are read from the page as it stands after the earlier removals and
                        // joins; an empty or null list skips the join and consume for this source.
                        ArrayList<String> codes = this.taskConfig.getLauncherPage().getCodesByType(2);
                        if (!CollectionUtils.isEmpty(codes)) {
                            Logger.getLogger().debug(TAG, "ScenarioAllDataTask getInterestBigData enter");
                            LauncherDataHelper.getInstance().joinBigData(this.taskConfig.getRecommendGroup(), this.taskConfig.getLauncherPage());
                            // consumeData reads its type and codes from the config, so both are
                            // overwritten here and stay so if the aggregation step does not run.
                            this.taskConfig.setPageIndex(2);
                            this.taskConfig.setCodes(codes);
                            // The result is ignored here, unlike in ConsumptionDataTask, so no
                            // type is recorded through addSelectedId.
                            LauncherDataHelper.getInstance().consumeData(this.taskConfig);
                        }
                    }

                    if (this.taskConfig.getAggregation() != null) {
                        Logger.getLogger().debug(TAG, "ScenarioAllDataTask getAggregationBigData");
                        ArrayList<String> codes = this.taskConfig.getLauncherPage().getCodesByType(3);
                        if (!CollectionUtils.isEmpty(codes)) {
                            Logger.getLogger().debug(TAG, "ScenarioAllDataTask getAggregationBigData enter");
                            LauncherDataHelper.getInstance().joinBigData(this.taskConfig.getAggregation(), this.taskConfig.getLauncherPage());
                            // Overwrites the index and codes set by the type 2 step, so after a
                            // full run the config holds type 3 and the aggregation codes.
                            this.taskConfig.setPageIndex(3);
                            this.taskConfig.setCodes(codes);
                            LauncherDataHelper.getInstance().consumeData(this.taskConfig);
                        }
                    }
                    Logger.getLogger().debug(TAG, "SerialAllDataTask finish");
                    this.output.config = this.taskConfig;
                    this.output.pageIndex = 200;
                    return true;
                }
            }
            return false;
        }
    }
}
