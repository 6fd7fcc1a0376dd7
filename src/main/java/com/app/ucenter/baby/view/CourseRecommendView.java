/*
 * Shows a row of recommended courses with a title and details above it that follow the selected
 * course. setData stores the result and fills the list through an adapter that is created once and
 * then reused. It then updates the texts for the chosen position and, if the view does not already
 * hold focus, scrolls to that item and focuses the list. Each later selection change runs
 * updateDetail again against the stored result, so the texts follow the focused item. Item clicks
 * go to the listener set with setOnListClickListener, and focusing needs the layout passed to
 * setFocusManageLayout first.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.baby.adapter.CourseRecListAdapter;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.util.CollectionUtils;
import com.plugin.res.ResManager;

/**
 * 课程推荐
 */
public class CourseRecommendView extends FocusRelativeLayout {

    private CourseRecListAdapter adapter;
    private PersonalCenterData.CourseRecommendResult data;//课程推荐原始数据
    private FocusTextView titleText;//推荐标题
    private FocusTextView titleTipText;//标题副标题
    private FocusTextView tipText;
    private FocusTextView courseNameText;//课程名称
    private FocusTextView courseInfoText;//课程简介
    private FocusListView recommendList;
    private FocusManagerLayout focusManagerLayout;
    private FocusImageView okImage;
    private final int edgeLength = ScaleUtil.scale(132);//当中选中居中则，左右各留132长度
    private final int itemWidth = ScaleUtil.scale(434);//推荐item宽度
    private final int itemSpacing = ScaleUtil.scale(36);//推荐item间距
    /**
     * Keeps the title and course texts in step with the list's selection, always reading the last
     * result passed to setData.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateDetail(data, position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener;

    public CourseRecommendView(Context context) {
        super(context);
        initView();
    }

    public CourseRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CourseRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setHasChildOverlappingRendering(true);
        setClipChildren(false);
        setChildrenDrawingOrderEnabled(true);
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_course_recommend, this, true);

        titleText = (FocusTextView) findViewById(R.id.course_recommend_title);
        titleTipText = (FocusTextView) findViewById(R.id.course_recommend_title_tip);
        tipText = (FocusTextView) findViewById(R.id.course_recommend_tip_txt);
        courseNameText = (FocusTextView) findViewById(R.id.course_name_txt);
        courseInfoText = (FocusTextView) findViewById(R.id.course_info_txt);
        okImage = (FocusImageView) findViewById(R.id.course_recommend_iv_ok);
        okImage.setVisibility(INVISIBLE);

        recommendList = (FocusListView) findViewById(R.id.course_recommend_listview);
        // The divider, the ignored edges and the preview lengths use the same scaled spacing and
        // edge length that getItemOffset adds up.
        recommendList.setDividerWidth(itemSpacing);
        recommendList.setOrientation(0);
        recommendList.setDisableParentFocusSearch(true);
        recommendList.setClipChildren(false);
        recommendList.setIgnoreEdge(true);
        recommendList.setIgnoreEdgeLeftLength(edgeLength);
        recommendList.setIgnoreEdgeRightLength(edgeLength);
        recommendList.setOffsetPreViewLength(true, edgeLength);
        recommendList.setPreviewLeftLength(edgeLength);
        recommendList.setPreviewRightLength(edgeLength);
        recommendList.setHasChildOverlappingRendering(true);
        recommendList.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * selectedItem chooses the detail that is shown and, when hasFocus is false, the item that is
     * scrolled to and focused. Data of any other type is ignored and leaves the view unchanged.
     */
    public void setData(Object data, boolean hasFocus, int selectedItem){
        if(data instanceof PersonalCenterData.CourseRecommendResult){
            this.data = (PersonalCenterData.CourseRecommendResult)data;
            if(adapter == null)
            {
                adapter = new CourseRecListAdapter(getContext(), this.data.courseList);
                recommendList.setAdapter(adapter);
            }else {
                adapter.setItems(this.data.courseList);
                adapter.notifyDataSetChanged();
            }
            updateDetail(this.data, selectedItem);

            if(!hasFocus)
                setFocusOnList(selectedItem);
        }
    }

    public void showOkImage(){
        okImage.setVisibility(VISIBLE);
    }

    public void setFocusManageLayout(FocusManagerLayout layout){
        focusManagerLayout = layout;
    }

    /**
     * 给列表设置焦点
     */
    public void setFocusOnList(final int selectedItem){
        // Posted so the selection and focus run in a later pass of the UI thread, once the list
        // has had a chance to take the new items.
        recommendList.post(new Runnable() {
            @Override
            public void run() {
                recommendList.setSelectionFromLeft(selectedItem, getItemOffset(selectedItem));
                focusManagerLayout.setFocusedView(recommendList, 0);
            }
        });
    }

    public int getSelectedItemPosition(){
        return recommendList.getSelectedItemPosition();
    }

    /**
     * Left offset for an item: the edge length plus the item slots before it, capped at two slots.
     * In design units, position 1 gives 132 + (434 + 36) × 1 = 602, and any position from 2 up
     * gives 132 + 470 × 2 = 1072.
     */
    private int getItemOffset(int position){
        if(position >= 3){
            position = 2;//4个以上的item，焦点默认在第3个
        }
        return edgeLength + (itemWidth + itemSpacing) * position;
    }

    public void setOnListClickListener(AdapterView.OnItemClickListener listener){
        onItemClickListener = listener;
        recommendList.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 根据焦点位置，更新推荐课程标题
     */
    private void updateDetail(PersonalCenterData.CourseRecommendResult data, int position){
        // Null data or an out-of-range position clears only the name and introduction, and the two
        // title lines keep their previous text. The checks use the argument, but the baby name
        // comes from the stored field; both callers pass the stored result, so these are the same
        // object.
        if(data != null && !CollectionUtils.isEmpty(data.courseList) && position < data.courseList.size())
        {
            PersonalCenterData.CourseInfo course = data.courseList.get(position);

            String mainTitleFront = ResManager.getInstance().getString(R.string.user_center_your_baby);
            String mainTitleMiddle = "" + this.data.babyName;
            // A value of 1 builds the longer title with the recommended course name. Any other
            // value uses the no-course text and highlights only the baby's name.
            if(data.hasSuitableCourses == 1) {
                //有课程推荐
                String mainTitleEnd = ResManager.getInstance().getString(R.string.user_center_rec_tip);
                String courseName = "《" + course.name + "》";
                String mainTitleBack = ResManager.getInstance().getString(R.string.user_center_rec_course);
                String otherTip = ResManager.getInstance().getString(R.string.user_center_rec_other);

                SpannableString tip = new SpannableString(mainTitleFront + mainTitleMiddle + mainTitleEnd + courseName  + mainTitleBack);
                // Span offsets follow the order of concatenation. For example, with a 3-character
                // front part, a 2-character name and a 4-character end tip, the name covers 3 to
                // 5, and a 6-character bracketed course name covers 9 to 15.
                tip.setSpan(new ForegroundColorSpan(Color.parseColor("#fff45c")),
                        mainTitleFront.length(), mainTitleFront.length()+mainTitleMiddle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//名称高亮
                tip.setSpan(new ForegroundColorSpan(Color.parseColor("#fff45c")),
                        mainTitleFront.length() + mainTitleMiddle.length() + mainTitleEnd.length(),
                        mainTitleFront.length() + mainTitleMiddle.length() + mainTitleEnd.length() + courseName.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//课程名称高亮

                tip.setSpan(new StyleSpan(Typeface.BOLD), mainTitleFront.length(),
                        mainTitleFront.length()+mainTitleMiddle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//名称加粗
                tip.setSpan(new StyleSpan(Typeface.BOLD), mainTitleFront.length() + mainTitleMiddle.length() + mainTitleEnd.length(),
                        mainTitleFront.length() + mainTitleMiddle.length() + mainTitleEnd.length() + courseName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//课程加粗

                //设置课程标题内容
                titleText.setText(tip);
                //设置课程标题副标题
                titleTipText.setText(otherTip);
            }else{
                //无课程推荐
                String noCourseTip = ResManager.getInstance().getString(R.string.user_center_no_course);
                String otherTip = ResManager.getInstance().getString(R.string.user_center_no_advice);

                SpannableString tip = new SpannableString(mainTitleFront + mainTitleMiddle + noCourseTip);
                tip.setSpan(new ForegroundColorSpan(Color.parseColor("#fff45c")),
                        mainTitleFront.length(), mainTitleFront.length()+mainTitleMiddle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//名称高亮
                tip.setSpan(new StyleSpan(Typeface.BOLD), mainTitleFront.length(),
                        mainTitleFront.length()+mainTitleMiddle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//名称加粗

                //设置课程标题内容
                titleText.setText(tip);
                //设置课程标题副标题
                titleTipText.setText(otherTip);
            }

            // An entry without a course id blanks the name and introduction, even though the title
            // above was still built from it.
            if (TextUtils.isEmpty(course.courseSid)) {
                this.courseNameText.setText("");
                courseInfoText.setText("");
            }else{
                this.courseNameText.setText("【" + course.name + "】");
                courseInfoText.setText(course.briefIntroduction);
            }

        }else {
            //无数据
            this.courseNameText.setText("");
            courseInfoText.setText("");
        }
    }
}
