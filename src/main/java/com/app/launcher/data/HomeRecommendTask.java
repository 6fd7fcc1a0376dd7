/*
 * Turns the home-recommend response held in requestParams into a LauncherPageInfo wrapped in an
 * EventResult, which outputs then hands back. doTask first checks the response status. When
 * comparison is asked for, it hashes the "data" object and compares it with the one cached under
 * "homeRecommendCms", reusing previousData on a match. Otherwise it parses a new page, passes the
 * raw response and background action to LauncherDataHelper, and walks the old and new modules
 * position by position to set layoutSameToPre. Every return is true, and failure shows only as
 * result.code -1 with a msg.
 */
package com.app.launcher.data;

import android.text.TextUtils;

import com.app.launcher.model.ActionInfo;
import com.app.launcher.model.LauncherPageInfo;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.TableItemInfo;
import com.lib.io.Md5Utils;
import com.lib.request.BaseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.lib.util.CollectionUtils;

import org.json.JSONObject;

public class HomeRecommendTask extends BaseTask {

    /**
     * Page shown before this request, used both as the reused result on an unchanged response and
     * as the reference for the layout check; it may be null.
     */
    private LauncherPageInfo previousData;
    /**
     * When false, the hash shortcut is skipped and the response is always parsed.
     */
    private boolean compareWithPrevious;
    /**
     * Built fresh on each doTask call and returned by outputs, so outputs gives null before doTask
     * runs.
     */
    private EventResult result;

    public HomeRecommendTask(LauncherPageInfo previousData, boolean compareWithPrevious) {
        this.previousData = previousData;
        this.compareWithPrevious = compareWithPrevious;
    }

    @Override
    public boolean doTask() {
        Logger.getInstance().log("HomeRecommendTask", "HomeRecommendTask doTask");
        result = new EventResult();
        try {
            // A response that is not valid JSON lands in the outer catch and yields code -1.
            JSONObject json = new JSONObject(requestParams.getResponse());
            // optInt gives 0 for a missing status, so a response without one is treated as a
            // failure.
            int status = json.optInt("status");
            if (status == 200) {
                boolean isSameToPre = false;
                if (compareWithPrevious ) {
                    Logger.getInstance().log("HomeRecommendTask", "HomeRecommendTask compare");
                    try {
                        // Only the "data" objects are hashed, so a response whose other fields
                        // differ but whose data is identical still counts as unchanged.
                        String preRequestJsonStr = LauncherDataHelper.getInstance().getCacheData("homeRecommendCms");
                        if (!TextUtils.isEmpty(preRequestJsonStr)) {
                            JSONObject preObj = new JSONObject(preRequestJsonStr).getJSONObject("data");
                            JSONObject nowObj = json.getJSONObject("data");
                            String preMd5 = Md5Utils.md5(preObj.toString());
                            String nowMd5 = Md5Utils.md5(nowObj.toString());
                            if (TextUtils.equals(preMd5, nowMd5)) {
                                result.code = 200;
                                result.data = previousData;
                                // Marks the reused page as unchanged, and the early return skips
                                // parsing, saving and the layout walk.
                                previousData.sameToPre = true;
                                isSameToPre = true;
                                Logger.getInstance().log("HomeRecommendTask", "doTaskis sameToPre");
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure here, such as no "data" key or unparsable cached text, falls
                        // through to a full parse.
                        ex.printStackTrace();
                    }
                }
                Logger.getInstance().log("HomeRecommendTask", "parser start");
                // The page is parsed again from the raw response string, not from the json object
                // above.
                LauncherPageInfo launcherPageInfo = new LauncherPageInfo(requestParams.getResponse());
                Logger.getInstance().log("HomeRecommendTask", "parser finish");
                result.code = 200;
                result.data = launcherPageInfo;

                // The title carries the same "homeRecommendCms" key that the comparison step reads
                // through getCacheData, and imageUrl carries the raw response text.
                ActionInfo actionInfo = new ActionInfo();
                actionInfo.title = "homeRecommendCms";
                actionInfo.imageUrl = requestParams.getResponse();
                // actionUrl is set only when the new page has a background with a non-empty
                // actionUrl.
                if(launcherPageInfo.backgroundInfo != null && !TextUtils.isEmpty(launcherPageInfo.backgroundInfo.actionUrl))
                    actionInfo.actionUrl = launcherPageInfo.backgroundInfo.actionUrl;
                LauncherDataHelper.getInstance().saveBackgroundData(actionInfo);

                //比较布局是否一致
                try {
                    // 如果没传之前数据进来，就设置不同
                    if (previousData == null) {
                        // With no earlier page to compare against, the layout counts as changed.
                        launcherPageInfo.layoutSameToPre = false;
                    }
                    // If the earlier page has no modules, layoutSameToPre is left as the parser
                    // set it. Example: 5 earlier tables against 6 new ones sets it to false before
                    // any table is looked at.
                    if (!isSameToPre && previousData != null && !CollectionUtils.isEmpty(previousData.modules)) {
                        if (previousData.modules.size() != launcherPageInfo.modules.size()) {
                            launcherPageInfo.layoutSameToPre = false;
                            Logger.getInstance().log("HomeRecommendTask", "layoutSameToPre false tables size");
                        } else {
                            // Tables are paired by index, and the check at the next step stops
                            // further work once a mismatch has cleared layoutSameToPre.
                            for (int i = 0; i < previousData.modules.size(); i++) {
                                TableItemInfo previousTableItemInfo = previousData.modules.get(i);
                                TableItemInfo table = launcherPageInfo.modules.get(i);
                                if(launcherPageInfo.layoutSameToPre) {
                                    //如果recommendContentInfos数量不一致，肯定不匹配
                                    if(previousTableItemInfo.modules.size() != table.modules.size()) {
                                        launcherPageInfo.layoutSameToPre = false;
                                        Logger.getInstance().log("HomeRecommendTask", "layoutSameToPre false recommendContentInfos size");
                                        // A module count mismatch in any table ends doTask at
                                        // once, and result already holds the new page.
                                        return true;
                                    } else {
                                        // Modules are paired by index and compared by remark.
                                        // Example: "A" against "A" matches and two empty remarks
                                        // match, but "" against "B", "A" against "" or "A" against
                                        // "B" each clear the flag.
                                        for(int j = 0; j < previousTableItemInfo.modules.size(); j++){
                                            ModuleInfo previousModuleInfo = previousTableItemInfo.modules.get(j);
                                            ModuleInfo moduleInfo = table.modules.get(j);
                                            //同一位置 如果mLayoutStr不同，layoutSameToPre为false
                                            if (TextUtils.isEmpty(previousModuleInfo.remark)
                                                    && !TextUtils.isEmpty(moduleInfo.remark)) {
                                                launcherPageInfo.layoutSameToPre = false;
                                                Logger.getInstance().log("HomeRecommendTask", "layoutSameToPre false mLayoutStr");
                                                // break leaves only the module loop, and later
                                                // tables are then skipped by the layoutSameToPre
                                                // check.
                                                break;
                                            } else if (!TextUtils.isEmpty(previousModuleInfo.remark)
                                                    && TextUtils.isEmpty(moduleInfo.remark)) {
                                                launcherPageInfo.layoutSameToPre = false;
                                                Logger.getInstance().log("HomeRecommendTask", "layoutSameToPre false mLayoutStr");
                                                break;
                                            } else if (!TextUtils.isEmpty(previousModuleInfo.remark)
                                                    && !previousModuleInfo.remark.equals(moduleInfo.remark)) {
                                                launcherPageInfo.layoutSameToPre = false;
                                                Logger.getInstance().log("HomeRecommendTask", "layoutSameToPre false mLayoutStr");
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    //比较出现异常，本次只能认为不一样
                    launcherPageInfo.layoutSameToPre = false;
                }
            } else {
                // previousData is left untouched and result.data stays unset.
                result.code = -1;
                result.msg = "homeRecommendCmsstatus = -1";
            }
        } catch (Exception e) {
            result.code = -1;
            result.msg = "homeRecommendCmsJSON Paraser error";
        }
        return true;
    }

    @Override
    public <TResult> TResult outputs() {
        // Unchecked cast, so the caller must ask for an EventResult.
        return (TResult) result;
    }

    @Override
    public <Params> void inputs(Params params) {
        super.inputs(params);
    }
}
