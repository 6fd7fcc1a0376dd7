/*
 * Hosts a subject page. It reads the subject code and reporting values from the router URI, and a
 * saved subject code replaces the URI's. initPageManager then looks up cached subject info and
 * builds a page manager through SubjectPageManagerFactory. When info is found, onCreate reports an
 * access event, re-exposes the background ad on restore, and sets up focus animation before the
 * page manager builds its views. onDestroyPage reports the exit and drops the cached entries for
 * the code.
 */
package com.app.sub.home;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.sub.R;
import com.app.sub.content.SubjectHelper;
import com.app.sub.content.SubjectReporter;
import com.telvino.lib.uisdk.focus.AnimParams;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.ad.subject.BgAdItemStruct;
import com.lib.ad.util.AdAccess;
import com.lib.app.model.AppConstants;
import com.lib.baseView.MedusaActivity;
import com.lib.core.CoreInitializer;
import com.plugin.res.ResManager;

public class SubjectHomeActivity extends MedusaActivity {
    /**
     * Bundle key under which onSaveState keeps the subject code, so a recreated activity reloads
     * the same subject.
     */
    private final static String SUBJECT_CODE_KEY = "subject_code_key";
    /**
     * These start empty and are filled from the URI's alg and biz parameters, or from the subject
     * info when the URI gives no alg.
     */
    private String alg = "", biz = "";
    private String subjectCode;
    private AppConstants.ProgramInfo subjectInfo;
    private String selectSid;
    private FocusManagerLayout focusLayout;
    private boolean isRestored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(ResManager.getInstance().inflate(R.layout.activity_subject, null, false));
        Uri uri = getRouterUri();
        if (null != uri) {
            subjectCode = uri.getQueryParameter("linkValue");
            selectSid = uri.getQueryParameter("selectSid");
            alg = uri.getQueryParameter("alg");
            biz = uri.getQueryParameter("biz");
        }
        // A saved subject code replaces the URI's linkValue, so a restored activity keeps the
        // subject it showed before it was recreated.
        if (null != savedInstanceState) {
            subjectCode = savedInstanceState.getString(SUBJECT_CODE_KEY);
        }
        // The fields above are set before super.onCreate so they are in place for whatever the
        // base class runs there; pageManager and subjectInfo, read below, are only set by
        // initPageManager.
        super.onCreate(savedInstanceState);

        // The router URI is shared through memory storage until onDestroyPage deletes the same
        // key.
        CoreInitializer.getStorageManager().saveMemoryData("com.app.main.router.params", uri);
        // Page state is reverted before initFocusManager calls initViews, so sub-managers already
        // know they are restoring when their data arrives.
        if (null != savedInstanceState) {
            isRestored = true;
            if (null != pageManager) {
                pageManager.onRevertBundle(savedInstanceState);
            }
        }

        // Everything below needs subject info; with no cached info for the code, the page gets no
        // access report, no focus setup and no views.
        if (null != subjectInfo) {
            if (TextUtils.isEmpty(alg)) {
                alg = subjectInfo.alg;
                biz = subjectInfo.biz;
            }
            SubjectReporter.reportSubjectEvent(subjectCode, "view_access", "", "");
            // A fresh start sends no background ad exposure here; only a restored activity reports
            // it again.
            if (isRestored) {
                BgAdItemStruct adItem = SubjectHelper.getBgAdInfo(subjectCode);
                if (null != adItem) {
                    AdAccess.ins().actionSubjectBgExpose(adItem);
                }
            }

            initFocusManager();
        }

    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (null != outState) {
            outState.putString(SUBJECT_CODE_KEY, subjectCode);
        }
        if (null != pageManager) {
            pageManager.onSaveBundle(outState);
        }
    }

    @Override
    public void initPageManager() {
        // When no info is cached for the code, neither subjectInfo nor pageManager is set, and
        // onCreate skips its setup.
        AppConstants.ProgramInfo info = SubjectHelper.getSubjectInfo(subjectCode);
        if (null != info) {
            subjectInfo = info;
            subjectInfo.selectSid = selectSid;
            // A null manager for an unsupported mode is allowed; views are then never added.
            pageManager = SubjectPageManagerFactory.createPageManager(subjectInfo.mode, subjectInfo.subModel);
            if (null != pageManager) {
                pageManager.bindActivity(getSingleActivity());
                pageManager.addViewManager();
            }
        }
    }

    @Override
    protected void onResumePage() {
        super.onResumePage();
    }

    @Override
    protected void onPausePage() {
        super.onPausePage();
    }

    @Override
    protected void onStopPage() {
        super.onStopPage();
    }

    @Override
    protected void onDestroyPage() {
        super.onDestroyPage();
        // Uses the same alg/biz fallback as onCreate before reporting the exit, and the cached
        // info and ad entries are removed only after the report.
        if (null != subjectInfo) {
            if (TextUtils.isEmpty(alg)) {
                alg = subjectInfo.alg;
                biz = subjectInfo.biz;
            }
            SubjectReporter.reportSubjectEvent(subjectCode, "view_exit", "", "");
        }
        CoreInitializer.getStorageManager().deleteMemoryData("com.app.main.router.params");
        SubjectHelper.removeSubjectInfo(subjectCode);
        SubjectHelper.removeBgAdInfo(subjectCode);
    }

    private void initFocusManager() {
        focusLayout = (FocusManagerLayout) findViewById(R.id.subject_manager_layout);
        focusLayout.setAnimationSetter(new AnimParams(15,200, 1.03f, 1.03f, 0f, 1f));
        // initViews runs only after the focus layout has its animation settings.
        if (null != pageManager){
            pageManager.initViews();
        }
    }
}
