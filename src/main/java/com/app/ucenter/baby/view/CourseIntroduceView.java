/*
 * Shows the introduction of one course chosen from a course recommendation result: its title,
 * brief text, subject list, a study-time line and an action button. setData picks the course at
 * the given position and fills the subject list through an adapter that is created once. It also
 * decides whether the button offers to set the course as current or to buy it. The button is the
 * only clickable part, and setData moves focus to it through the focus manager layout. That layout
 * must be supplied with setFocusManagerLayout before setData is called.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.baby.adapter.CourseSubjectListAdapter;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.account.MemberManager;
import com.lib.util.CollectionUtils;
import com.plugin.res.ResManager;

import java.util.ArrayList;

/**
 * 课程简介页面
 */
public class CourseIntroduceView extends FocusRelativeLayout {

    private FocusTextView titleText;//当前课程标题
    private FocusTextView briefText;//课程简介
    private FocusTextView tipText;//课程简介说明
    private FocusListView subjectList;
    private FocusTextView studyTimeText;
    private FocusTextView completeButton;
    private FocusManagerLayout focusManagerLayout;
    private OnClickListener clickListener;
    private CourseSubjectListAdapter subjectAdapter;

    public CourseIntroduceView(Context context) {
        super(context);
        initView();
    }

    public CourseIntroduceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CourseIntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Overridden so the listener goes to the completion button instead of this layout;
     * completeButton exists by then because every constructor runs initView right after super.
     */
    @Override
    public void setOnClickListener(OnClickListener listener){
        clickListener = listener;
        completeButton.setOnClickListener(clickListener);
    }

    public void setFocusManagerLayout(FocusManagerLayout layout){
        focusManagerLayout = layout;
    }

    private void initView(){
        ResManager.getInstance().inflate(R.layout.view_course_introduction, this, true);

        titleText = (FocusTextView)findViewById(R.id.course_introduction_title);
        briefText = (FocusTextView)findViewById(R.id.course_brief_txt);
        subjectList = (FocusListView)findViewById(R.id.view_subject_listview);
        subjectList.setOrientation(1);
        subjectList.setDisableParentFocusSearch(true);
        studyTimeText = (FocusTextView)findViewById(R.id.course_study_time_txt);
        completeButton = (FocusTextView)findViewById(R.id.view_complete_btn);
        completeButton.setFocusPadding(new Rect(26, 16, 26, 48));
        FocusParams params = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        FocusDrawable drawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.btn_set_add_account_focused));
        params.setFocusDrawable(drawable);
        completeButton.setFocusParams(params);
        completeButton.setDrawFocusAboveContent(false);
    }


    /**
     * Ignores any data that is not a CourseRecommendResult and any selectedPos at or past the end
     * of the course list. Only the upper bound is checked, so selectedPos must not be negative.
     */
    public void setData(Object data, int selectedPos){
        if(data instanceof PersonalCenterData.CourseRecommendResult){
            PersonalCenterData.CourseRecommendResult result = (PersonalCenterData.CourseRecommendResult)data;
            if(!CollectionUtils.isEmpty(result.courseList) && selectedPos < result.courseList.size()){
                ArrayList<PersonalCenterData.CourseSubject> subjects = result.courseList.get(selectedPos).subjects;
                if(!CollectionUtils.isEmpty(subjects)){
                    // The adapter is created on the first call and refilled in place after that;
                    // when the selected course has no subjects, the list keeps showing the
                    // previous subjects.
                    if(subjectAdapter == null){
                        subjectAdapter = new CourseSubjectListAdapter(getContext(), subjects);
                        subjectList.setAdapter(subjectAdapter);
                    }else {
                        subjectAdapter.setItems(subjects);
                        subjectAdapter.notifyDataSetChanged();
                    }
                }
                String subTitle = ResManager.getInstance().getString(R.string.user_course_introduction_tip);
                titleText.setText("《" + result.courseList.get(selectedPos).name + "》" + subTitle);
                briefText.setText(result.courseList.get(selectedPos).briefIntroduction);

                String studyTimeTip = ResManager.getInstance().getString(R.string.user_subject_study_time_tip);
                String hour = ResManager.getInstance().getString(R.string.user_subject_study_time_value);
                String unit = ResManager.getInstance().getString(R.string.user_subject_study_time_min);
                // The highlight covers only the middle value: with a 5-character tip and a
                // 2-character value, characters 5 and 6 are colored and the unit stays plain.
                SpannableString tip = new SpannableString(studyTimeTip + hour + unit);
                tip.setSpan(new ForegroundColorSpan(Color.parseColor("#fff45c")),
                        studyTimeTip.length(), studyTimeTip.length()+hour.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//时间高亮
                studyTimeText.setText(tip);

                // focusManagerLayout must already be set, or this call throws a
                // NullPointerException.
                focusManagerLayout.setFocusedView(completeButton, View.FOCUS_DOWN);

                PersonalCenterData.CourseInfo courseInfo = result.courseList.get(selectedPos);

                final String courseId = courseInfo.courseSid;
                int buyType = courseInfo.vipType;
                // vipType 0 and 1 skip the purchase check; for any other type the button shows the
                // buy label unless MemberManager reports the course as purchased.
                if(buyType == 0 || 1 == buyType){
                    completeButton.setText(R.string.member_set_current_course);
                }else {

                    boolean isBuy = true;
                    // A course without an id counts as bought, so it never shows the buy label.
                    if(!TextUtils.isEmpty(courseId)){
                        if(!MemberManager.getInstance().isPurchased(courseId)){
                            isBuy = false;
                        }
                    }

                    if(isBuy){
                        completeButton.setText(R.string.member_set_current_course);
                    }else {
                        completeButton.setText(R.string.member_buy);
                    }

                }
            }
        }
    }

    /**
     * Fixed integer codes 0, 1 and 2 for the first, second and third item types.
     */
    public interface ItemType{

        int TYPE_FIRST = 0;
        int TYPE_SECOND = 1;
        int TYPE_THIRD = 2;
    }
}
