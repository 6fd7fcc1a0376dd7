/*
 * Reads the routing parameters of a subject page. bindActivity stores the activity and its focus
 * manager layout; initViews then takes the routing Uri from memory storage, reads linkValue and
 * selectSid, turns selectSid into an attribute map and looks up the ProgramInfo for linkValue,
 * copying firstLevel and secondLevel onto it.
 */
package com.app.sub.base;

import android.app.Activity;
import android.net.Uri;

import com.app.sub.R;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.router.AppRouterUtil;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base manager of subject pages
 *
 */
public class BaseSubPageManager extends BasePageManager {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    // MSG const
    public static final int MSG_CODE_256 = 0x0100;
    /**
     * 512 is the code BasePlayerViewManager sends to its listener when the episode changes.
     */
    public static final int MSG_CODE_512 = 0x0200;
    public static final int MSG_CODE_768 = 0x0300;
    public static final Integer DEFAULT_INDEX = 1;


    protected Activity activity;
    protected FocusManagerLayout focusManagerLayout;
    protected String linkValue;
    protected ProgramInfo subjectInfo;

    private String selectSid;
    protected Map<String, String> speAttributes = new HashMap<String, String>();

    @Override
    public void addViewManager(BasePage[] viewPages) {
    }

    @Override
    public void bindActivity(Activity acty) {
        this.activity = acty;
        this.focusManagerLayout = (FocusManagerLayout) activity
                .findViewById(R.id.subject_manager_layout);
    }

    @Override
    public void initViews() {
        Uri uri = (Uri) CoreInitializer.getStorageManager().getMemoryData(
                "com.app.main.router.params");
        // Without a stored Uri, linkValue, selectSid and subjectInfo keep their previous values.
        if (null != uri) {
            linkValue = uri.getQueryParameter("linkValue");
            selectSid = uri.getQueryParameter("selectSid");

            speAttributes.clear();
            speAttributes = AppRouterUtil.speAttributeConveToMap(selectSid);

            ProgramInfo program = SubjectHelper.getSubjectInfo(linkValue);
            // subjectInfo is replaced only when a program is found for linkValue.
            if (program != null) {
                this.subjectInfo = program;
                subjectInfo.firstLevel = speAttributes.get("firstLevel");
                subjectInfo.secondLevel = speAttributes.get("secondLevel");
            }
        }
    }
}
