/*
 * Hosts the grouped-subject page. It reads linkValue, selectSid, alg and biz from the router URI,
 * looks up the cached ProgramInfo for linkValue and, when one is found, builds a
 * GroupSubjectPageManager and its views. Level values parsed from selectSid are copied onto the
 * subject and into PlayNavState. A view_access event is reported on a fresh start and a view_exit
 * event on destroy; both fall back to the subject's own alg and biz. Destroying the page releases
 * PlayNavState and drops the cached router params, subject info and background ad for linkValue.
 */
package com.module.subject.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telvino.lib.uisdk.focus.AnimParams;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.app.model.AppConstants;
import com.lib.baseView.MedusaActivity;
import com.lib.core.CoreInitializer;
import com.lib.hostbusiness.R;
import com.lib.router.AppRouterUtil;
import com.module.subject.common.SubjectCache;
import com.module.subject.common.SubjectStatistics;
import com.module.subject.manager.GroupSubjectPageManager;
import com.module.subject.manager.PlayNavState;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 合集专题界面
 */
public class GroupSubjectActivity extends MedusaActivity {

    private FocusManagerLayout rootLayout;
    private String linkValue;
    private String selectSid;
    private String alg = "";
    private String biz = "";
    protected Map<String, String> speAttributes = new HashMap<String, String>();  // 参数组集合
    private AppConstants.ProgramInfo subjectInfo;

    private boolean stateRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = ResManager.getInstance().inflate(R.layout.activity_group_subject, null, false);
        setContentView(view);

        // The router parameters are read before super.onCreate, because pageManager is expected to
        // exist right after that call and initPageManager builds it from linkValue and
        // speAttributes.
        Uri uri = getRouterUri();
        if (uri != null) {
            linkValue = uri.getQueryParameter("linkValue");
            selectSid = uri.getQueryParameter("selectSid");
            alg = uri.getQueryParameter("alg");
            biz = uri.getQueryParameter("biz");
            speAttributes.clear();
            // The parsed map replaces the field. firstLevel and secondLevel are the keys that
            // initPageManager reads from it.
            speAttributes = AppRouterUtil.speAttributeConveToMap(selectSid);
        }
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && pageManager != null) {
            stateRestored = true;
            pageManager.onRevertBundle(savedInstanceState);
        }

        // subjectInfo stays null when the cache has no entry for linkValue. The page then stays
        // blank, and pageManager is never created, so the restore call above is skipped.
        if (this.subjectInfo != null) {
            // 首次进入时上报view_access，从保存的状态恢复时不再上报
            if (!stateRestored) {
                // Router-supplied values win. Only an empty alg switches both alg and biz to the
                // subject's values, so a router biz is dropped whenever alg is missing.
                if (TextUtils.isEmpty(alg)) {
                    alg = subjectInfo.alg;
                    biz = subjectInfo.biz;
                }
                SubjectStatistics.reportSubjectEvent(linkValue, "true", subjectInfo.mode, "view_access", alg, biz);
            }

            setupRootLayout();
        }

    }

    protected void handleBundle(Bundle savedInstanceState) {

    }

    @Override
    public void initPageManager() {
        // Reads the ProgramInfo that the cache holds for linkValue. On a miss nothing is created
        // and the page stays empty.
        AppConstants.ProgramInfo programInfo = SubjectCache.getSubjectInfo(linkValue);
        if (programInfo != null) {
            this.subjectInfo = programInfo;
            String firstLevel = speAttributes.get("firstLevel");
            String secondLevel = speAttributes.get("secondLevel");
            this.subjectInfo.firstLevel = firstLevel;
            this.subjectInfo.secondLevel = secondLevel;

            PlayNavState.getInstance().setCurrentPage(programInfo);
            PlayNavState.getInstance().putNavValue(firstLevel, secondLevel);

            // Setup order is bind, then addViewManager here; initViews follows later from
            // setupRootLayout, once the root layout has been found.
            pageManager = new GroupSubjectPageManager();
            pageManager.bindActivity(getSingleActivity());
            pageManager.addViewManager();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onStopPage() {
        super.onStopPage();

    }

    @Override
    protected void onDestroyPage() {
        super.onDestroyPage();
        if (this.subjectInfo != null) {
            if (TextUtils.isEmpty(alg)) {
                alg = subjectInfo.alg;
                biz = subjectInfo.biz;
            }
            SubjectStatistics.reportSubjectEvent(linkValue, "true", subjectInfo.mode, "view_exit", alg, biz);
        }

        // The router params key is the one SubjectTransferActivity.initPageManager saves. The
        // subject and background ad entries below are removed by linkValue.
        PlayNavState.release();
        //缓存栈的参数统一移除
        CoreInitializer.getStorageManager().deleteMemoryData("com.app.main.router.params");
        SubjectCache.removeSubjectInfo(linkValue);
        SubjectCache.removeBgAdItem(linkValue);

    }

    private void setupRootLayout() {
        rootLayout = (FocusManagerLayout) findViewById(R.id.group_subject_root_layout);
        rootLayout.setAnimationSetter(new AnimParams(15, 200, 1.03F, 1.03F, 0.0F, 1.0F));

        // Only reached when subjectInfo is set, which is also exactly when initPageManager created
        // pageManager.
        pageManager.initViews();
    }

}
