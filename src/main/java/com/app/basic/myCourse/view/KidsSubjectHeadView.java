/*
 * Builds the header of a kids subject page: it inflates a layout showing the subject name, a
 * completion ring with a percentage, a star count, an optional mark image and a member entry
 * button with a tip. Every constructor calls initView, so all child fields are bound before any
 * setter runs. setData(Course) passes name, progress and stars to setData(String, int, int), then
 * shows or hides the mark image and the member entry from the course's fields. Clicks on the
 * member button reach the VipChargeListener set through setHeaderEventListener; if none is set,
 * the click does nothing.
 */
package com.app.basic.myCourse.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 儿童学科页面头部view
 */
public class KidsSubjectHeadView extends FocusRelativeLayout {

    private FocusRelativeLayout progressLayout;
    private ProgressCircleView progressCircle;
    private FocusTextView titleView;
    private FocusTextView progressText;
    private FocusImageView starIcon;
    private FocusTextView starText;
    private FocusTextView memberStatus;
    private FocusTextView memberTip;
    private NetFocusImageView markCodeView;

    /**
     * Stays null until setHeaderEventListener is called; the click handler checks for null before
     * using it.
     */
    private VipChargeListener listener;

    public KidsSubjectHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public KidsSubjectHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KidsSubjectHeadView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 设置头部事件监听
     */
    public void setHeaderEventListener(VipChargeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置学科名称，进度，星星数量
     */
    public void setData(String name, int progress, int starCount) {
        // A null or empty name only hides the progress block. INVISIBLE keeps its space in the
        // layout, and the title, ring and star text keep whatever they showed before.
        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
            // progress is a whole percentage, and the ring takes a fraction. For example, 45
            // becomes 0.45, which the ring draws as a 162 degree arc, and the text reads "完成45%".
            progressCircle.setProgress(progress / 100f);
            progressText.setText("完成" + progress + "%");
            // Concatenating with an empty string makes the count a CharSequence, so the int is not
            // passed to setText as an int argument.
            starText.setText(starCount + "");
            progressLayout.setVisibility(VISIBLE);
            progressLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_edu_course_progress_bg));

        } else {
            progressLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置学科名称，进度，星星数量
     */
    public void setData(CourseConstants.Course course) {
        // A null course leaves every child view exactly as it was.
        if (course == null) {
            return;
        }
        setData(course.name, course.totalProcess, course.totalRewardsByNow);
        if (!TextUtils.isEmpty(course.markCode)) {
            // markCode is used as a key into the shared app config, and the value found there is
            // what the image view displays or clears.
            markCodeView.displayImageOrClear(AppShareManager.getInstance().getConfigValue(course.markCode));
            markCodeView.setVisibility(VISIBLE);
        } else {
            markCodeView.setVisibility(GONE);
        }
        // With no member info, the member button and its tip are both hidden.
        if (course.memberInfo == null) {
            setMemberVisible(false);
        } else {
            // 状态为0或1时显示会员入口
            if (1 == course.memberInfo.memberStatus || 0 == course.memberInfo.memberStatus) {
                setMemberVisible(true);
                // An empty tip leaves memberTip with the text from the previous call, while the
                // tip view is still shown.
                if (!TextUtils.isEmpty(course.memberInfo.tip)) {
                    memberTip.setText("(" + course.memberInfo.tip + ")");
                }
            } else {
                setMemberVisible(false);
            }
        }
    }

    /**
     * Lets a caller override the visibility that setData chose for the progress block.
     */
    public void setProgressLayoutVisibility(int visibility) {
        progressLayout.setVisibility(visibility);
    }

    private void initView(Context context) {
        setFocusable(false);
        // Attaching to this view makes the inflated children its own children, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_kids_subject_head, this, true);

        titleView = (FocusTextView) findViewById(R.id.kids_subject_head_title);
        progressLayout = (FocusRelativeLayout) findViewById(R.id.kids_subject_head_layout);
        progressCircle = (ProgressCircleView) findViewById(R.id.kids_subject_head_progress);
        progressText = (FocusTextView) findViewById(R.id.kids_subject_head_progress_text);
        starIcon = (FocusImageView) findViewById(R.id.kids_subject_head_star_icon);
        starText = (FocusTextView) findViewById(R.id.kids_subject_head_star_text);
        // The size must be set before setColor, because setColor copies strokeWidth into the
        // paints it creates at that moment.
        progressCircle.setProgressSize(ScaleUtil.scale(19), ScaleUtil.scale(8));
        progressCircle.setColor(ResManager.getInstance().getColor(R.color.white_30),ResManager.getInstance().getColor(R.color.white));

        starIcon.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_mylessons_star));

        memberStatus = (FocusTextView) findViewById(R.id.kids_member_status);
        memberTip = (FocusTextView) findViewById(R.id.kids_member_tip);
        markCodeView = (NetFocusImageView) findViewById(R.id.mark_code);

        // Restyles the member button on focus: bold white text with a shadow while focused, and
        // normal white_80 text with the default background restored when focus leaves.
        memberStatus.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    memberStatus.setTextColor(ResManager.getInstance().getColor(R.color.white));
                    memberStatus.setTypeface(null, Typeface.BOLD);
                    memberStatus.setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_20));

                } else {
                    memberStatus.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                    memberStatus.setTypeface(null, Typeface.NORMAL);
                    memberStatus.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.vip_btn_bg_default));
                }
            }
        });

        // The focused background comes from this FocusParams drawable. The default background set
        // below gives the button its look before it is first focused.
        FocusParams vipChargeFocusPrams = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        vipChargeFocusPrams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.vip_btn_bg_focused)));
        memberStatus.setFocusParams(vipChargeFocusPrams);
        memberStatus.setFocusPadding(30, 18, 30, 54);
        memberStatus.setDrawFocusAboveContent(false);
        memberStatus.setFocusable(true);
        memberStatus.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.vip_btn_bg_default));
        // Forwards the click with the clicked view to the listener, if one is set.
        memberStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVipChargeClicked(v);
                }

            }
        });
    }

    /**
     * 设置会员状态及提示是否可见
     */
    public void setMemberVisible(boolean isShowed) {
        // The button and the tip always change visibility together.
        if (isShowed) {
            memberStatus.setVisibility(VISIBLE);
            memberTip.setVisibility(VISIBLE);
        } else {
            memberStatus.setVisibility(GONE);
            memberTip.setVisibility(GONE);
        }
    }

    /**
     * Exposes the member button itself, so callers can work on the view directly.
     */
    public FocusTextView getMemberStatus() {
        return memberStatus;
    }

    /**
     * Callback for clicks on the member entry button.
     */
    public interface VipChargeListener {
        public void onVipChargeClicked(View v);
    }
}
