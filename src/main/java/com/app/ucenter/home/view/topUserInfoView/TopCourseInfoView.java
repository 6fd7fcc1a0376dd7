/*
 * Shows the current course title, the completed-content total and the reward total in a card,
 * taking them from the personal-center result kept in in-memory storage under
 * "key_personal_center_result". The layout is inflated once at construction and its three text
 * views are cached. Each setData() call reads storage again and writes all three fields, with
 * fallback values when nothing usable is stored.
 */
package com.app.ucenter.home.view.topUserInfoView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.core.CoreInitializer;
import com.plugin.res.ResManager;

public class TopCourseInfoView extends FocusRelativeLayout {
    /**
     * Last result read from storage; a later setData() that finds nothing stored leaves this
     * holding the previous object, though the texts still fall back to defaults.
     */
    private PersonalCenterData.PersonalCenterResult data;

    private FocusTextView titleView;
    private FocusTextView progressTimeView;
    private FocusTextView starNumView;

    public TopCourseInfoView(Context context) {
        super(context);
        initView();
    }

    public TopCourseInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TopCourseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The card itself is made non-focusable so that focus goes to other views; the title text is
     * drawn fake-bold once, here, rather than on each update.
     */
    private void initView() {
        this.setClipChildren(false);
        this.setFocusable(false);

        ResManager.getInstance().inflate(R.layout.view_uc_top_course_info_view, this, true);
        this.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.personal_center_info_bg2));

        titleView = (FocusTextView) findViewById(R.id.user_center_top_current_course_title);
        titleView.getPaint().setFakeBoldText(true);
        progressTimeView = (FocusTextView) findViewById(R.id.user_center_top_current_course_complete_progress_time);
        starNumView = (FocusTextView) findViewById(R.id.user_center_top_current_course_star_num);
    }

    /**
     * Starts from an empty title and "0" for both counters, so an absent or wrongly typed storage
     * entry shows zeros instead of leaving stale text.
     */
    public void setData() {
        String title = "";
        String progressTime = "0";
        String starNum = "0";

        Object oj = CoreInitializer.getStorageManager().getMemoryData("key_personal_center_result");
        // The instanceof check also rejects null, so the cast below cannot fail on a value of
        // another type.
        if (oj != null && oj instanceof PersonalCenterData.PersonalCenterResult) {
            data = (PersonalCenterData.PersonalCenterResult) oj;

            if (data != null) {
                // String concatenation turns the numbers into text, e.g. 12 finished items becomes
                // "12"; the title is replaced only when a current course exists and its name is
                // non-empty.
                progressTime = data.finishedContentsTotal + "";
                starNum = data.rewardTotal + "";
                if (data.currentCourseInfo != null && !TextUtils.isEmpty(data.currentCourseInfo.name)) {
                    title = data.currentCourseInfo.name;
                }
            }
        }

        titleView.setText(title);
        progressTimeView.setText(progressTime);
        starNumView.setText(starNum);
    }


}
