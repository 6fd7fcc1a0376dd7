/*
 * Shows the course detail header: title, member button and tip, VIP mark, and the overall progress
 * with its star count. It also offers a "set as current" button. setData copies a Course into
 * these views and keeps it, and the click listener later reads it to decide whether "set as
 * current" may proceed. Both buttons share one focus listener that restyles them, and one click
 * listener that forwards to an EventClickListener set by the caller. The visibility setters let
 * the owner hide whole groups of views regardless of the data.
 */
package com.app.basic.myCourse.detail.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants.Course;
import com.app.basic.myCourse.view.ProgressCircleView;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.request.CourseTaskManager;
import com.lib.account.MemberManager;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * setData must run before "set as current" clicks can do anything, because those clicks read
 * courseData.
 */
public class KidsCourseDetailHeader extends FocusFrameLayout {
    /**
     * 课程名称
     */
    private FocusTextView titleText;
    /**
     * 成员状态
     */
    private FocusTextView memberStatusText;
    /**
     * 设为当前课程
     */
    private FocusTextView setCurrentText;
    /**
     * VIP文本内容提示
     */
    private FocusTextView memberTipText;
    /**
     * 整体课程进度文本内容
     */
    private FocusTextView progressText;
    /**
     * 整体课程星星数目
     */
    private FocusTextView starText;
    /**
     * VIP标识
     */
    private NetFocusImageView vipTypeImage;
    /**
     * 课程进度圆形进度条
     */
    private ProgressCircleView progressCircle;
    /**
     * 课程对象
     */
    private Course courseData;
    /**
     * Clicks on either button are ignored while this is null.
     */
    private EventClickListener eventListener;
    /**
     * 设为当前
     */
    private FocusRelativeLayout setLayout;
    /**
     * 课程统计数据
     */
    private FocusRelativeLayout subjectHeadLayout;

    public KidsCourseDetailHeader(Context context) {
        super(context);
        initView(context);
    }

    public KidsCourseDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public KidsCourseDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Children are not clipped, so the enlarged focus effect can draw past the bounds of the
        // header.
        setClipChildren(false);
        LayoutInflater.from(context).inflate(R.layout.kids_course_detail_header, this, true);
        subjectHeadLayout = (FocusRelativeLayout) findViewById(R.id.kids_subject_head_layout);
        setLayout = (FocusRelativeLayout) findViewById(R.id.rl_set_layout);
        setLayout.setTag(R.id.find_focus_view, 1);
        titleText = (FocusTextView) findViewById(R.id.course_detail_title);
        // The title is capped at a scaled 480 so that long names cannot push out the buttons
        // beside it.
        titleText.setMaxWidth(ScaleUtil.scale(480));
        memberStatusText = (FocusTextView) findViewById(R.id.kids_member_status);
        memberTipText = (FocusTextView) findViewById(R.id.kids_member_tip);
        setCurrentText = (FocusTextView) findViewById(R.id.kids_set_current);
        progressText = (FocusTextView) findViewById(R.id.kids_subject_head_progress_text);
        starText = (FocusTextView) findViewById(R.id.kids_subject_head_star_text);
        vipTypeImage = (NetFocusImageView) findViewById(R.id.course_vip_type);
        progressCircle = (ProgressCircleView) findViewById(R.id.kids_subject_head_progress);
        progressCircle.setProgressSize(ScaleUtil.scale(19), ScaleUtil.scale(8));
        progressCircle.setColor(ResManager.getInstance().getColor(R.color.white_30), ResManager.getInstance().getColor(R.color.white));
        memberStatusText.setOnFocusChangeListener(focusChangeListener);
        setCurrentText.setOnFocusChangeListener(focusChangeListener);
        // Pointing the right focus target at the button itself keeps a right key press from moving
        // focus off it.
        setCurrentText.setNextFocusRightId(R.id.kids_set_current);
        memberStatusText.setOnClickListener(clickListener);
        setCurrentText.setOnClickListener(clickListener);
        // Both buttons start with the default background; the focus listener puts it back whenever
        // one of them loses focus.
        memberStatusText.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.vip_btn_bg_default));
        setCurrentText.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.vip_btn_bg_default));
        initFocusStyle(memberStatusText);
        initFocusStyle(setCurrentText);
    }


    /**
     * 初始化 headerView上的button的焦点效果
     *
     * @param txt 需要一焦点效果的TextViw
     */
    private void initFocusStyle(FocusTextView txt) {
        FocusDrawable drawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.vip_btn_bg_focused));

        // The focused button grows to 1.1 times its size and draws the focused background through
        // the focus drawable.
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1.0f);
        focusParams.setFocusDrawable(drawable);

        txt.setFocusParams(focusParams);
        txt.setFocusPadding(30, 18, 30, 54);
        txt.setDrawFocusAboveContent(false);
    }

    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus gives white bold text with a shadow; losing focus gives 80% white normal text
            // and resets the background, but the shadow is left in place.
            if (hasFocus) {
                ((FocusTextView) v).setTextColor(ResManager.getInstance().getColor(R.color.white));
                ((FocusTextView) v).setTypeface(null, Typeface.BOLD);
                ((FocusTextView) v).setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_20));
            } else {
                ((FocusTextView) v).setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                ((FocusTextView) v).setTypeface(null, Typeface.NORMAL);
                v.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.vip_btn_bg_default));
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (eventListener != null) {
                // The two buttons are told apart by their view ids from the inflated layout.
                if (v.getId() == R.id.kids_member_status) {
                    eventListener.onVipChargeClicked();
                } else if (v.getId() == R.id.kids_set_current) {
                    // No stored course or no member info means the click does nothing.
                    if (courseData == null || courseData.memberInfo == null) {
                        return;
                    }
                    // A vipType of 0 or 1 goes straight through; any other type needs the user to
                    // hold the right named by memberInfo.code, and otherwise a toast is shown.
                    if (courseData.vipType == 0 || 1 == courseData.vipType) {
                        eventListener.onCourseSetCurrentClicked();
                    } else {
                        boolean canWatch = MemberManager.getInstance().hasRight(courseData.memberInfo.code);
                        if (canWatch) {
                            eventListener.onCourseSetCurrentClicked();
                        } else {
                            DefaultValues.showToast(R.string.member_subject_detail_changed_course_check_error);
                        }
                    }

                }
            }
        }
    };

    public void setOnEventClickListener(EventClickListener listener) {
        this.eventListener = listener;
    }

    /**
     * 设置头部view的数据信息
     *
     * @param courseInfo 课程信息
     */
    public void setData(Course courseInfo) {
        // A null course is ignored; a course without memberInfo is stored, but no view is updated.
        if (courseInfo != null) {
            this.courseData = courseInfo;
            if (courseInfo.memberInfo != null) {
                // Status -1 with vipType 2 shows the buy text, and status 1 or 0 shows the member
                // text. Any other case, for example status -1 with vipType 1, hides both the
                // button and the tip.
                if (-1 == courseInfo.memberInfo.memberStatus && courseInfo.vipType == 2) {
                    memberStatusText.setText(ResManager.getInstance().getString(R.string.kids_course_buy));
                } else if (1 == courseInfo.memberInfo.memberStatus || 0 == courseInfo.memberInfo.memberStatus) {
                    memberStatusText.setText(ResManager.getInstance().getString(R.string.kids_member_status));
                } else {
                    memberStatusText.setVisibility(View.GONE);
                    memberTipText.setVisibility(View.GONE);
                }
                // The button is hidden when the running course task already has this courseSid.
                // setData never shows it again, so a later call with another course keeps it
                // hidden.
                if (null != CourseTaskManager.getInstance().getTask() && CourseTaskManager.getInstance().getTask().courseSid.equals(courseInfo.courseSid)) {
                    setCurrentText.setVisibility(View.GONE);
                }
                titleText.setText(courseInfo.name);
                if (!TextUtils.isEmpty(courseInfo.memberInfo.tip)) {
                    // A non-empty tip is shown in parentheses, for example "(tip)"; an empty tip
                    // hides the tip view.
                    memberTipText.setText("(" + courseInfo.memberInfo.tip + ")");
                } else {
                    memberTipText.setVisibility(View.GONE);
                }
                // totalProcess is a percentage: 45 shows as "完成45%" and sets the circle to 0.45.
                progressText.setText("完成" + courseInfo.totalProcess + "%");
                starText.setText(String.valueOf(courseInfo.totalRewardsByNow));
                vipTypeImage.displayImage(AppShareManager.getInstance().getConfigValue(courseInfo.markCode));
                progressCircle.setProgress(courseInfo.totalProcess / 100f);
            }
        }
    }

    /**
     * Sets only the title; member, progress and stored course data are left unchanged.
     */
    public void setData(String title) {
        titleText.setText(title);
    }

    /**
     * Shows or hides the VIP mark, the tip, the "set as current" row and the progress block
     * together.
     */
    public void setVipVisible(boolean visibility) {
        if (visibility) {
            vipTypeImage.setVisibility(View.VISIBLE);
            memberTipText.setVisibility(View.VISIBLE);
            setLayout.setVisibility(View.VISIBLE);
            subjectHeadLayout.setVisibility(View.VISIBLE);
        } else {
            vipTypeImage.setVisibility(View.GONE);
            memberTipText.setVisibility(View.GONE);
            setLayout.setVisibility(View.GONE);
            subjectHeadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Can show the button and tip again even after setData has hidden them.
     */
    public void setMemberStatusVisible(boolean visibility) {
        if (visibility) {
            memberStatusText.setVisibility(View.VISIBLE);
            memberTipText.setVisibility(View.VISIBLE);
        } else {
            memberStatusText.setVisibility(View.GONE);
            memberTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the owner to act on the two header buttons.
     */
    public interface EventClickListener {
        /**
         * 设为当前课程
         */
        void onCourseSetCurrentClicked();

        /**
         * VIP充值操作
         */
        void onVipChargeClicked();
    }


}
