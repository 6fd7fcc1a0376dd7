/*
 * Composite view for one course: it shows a title with the day number, a star reward area, a ring
 * progress bar with a percentage label, a clickable schedule image, and brief and task text.
 * initViews inflates the layout and wires the children, and clicks on the star area or the image
 * go to the registered listener. setData fills every part and reveals the ring, which stays hidden
 * until then. updateProgress later refreshes the ring and animates a new score. The focus helpers
 * let the host move focus between the star area and the image.
 */
package com.app.kids.learnreward.home.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class LearnIntroduceInfoView extends FocusRelativeLayout {
    /**
     * Set by setIntroduceClickListener; both click handlers check it for null, so clicks made
     * before a listener is set are ignored.
     */
    private IntroduceClickListener clickListener;
    private FocusTextView titleView;
    private FocusTextView briefView;
    private FocusTextView taskView;
    private FocusImageView classScheduleImage;
    private FocusTextView scheduleInfoView;
    private RingProgressBar progressBar;
    private StarLayoutView starLayout;

    public LearnIntroduceInfoView(Context context) {
        super(context);
        initViews();
    }

    public LearnIntroduceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public LearnIntroduceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Called by every constructor: inflates the layout attached to this view, then looks up and
     * configures each child.
     */
    private void initViews() {
        ResManager.getInstance().inflate(R.layout.view_learn_task_introduce, this, true);
        titleView = (FocusTextView)findViewById(R.id.introduce_title_view);

        progressBar = (RingProgressBar)findViewById(R.id.introduce_schedule_progress);
        // The size must be set before setColor, because RingProgressBar copies the stroke width
        // into its paints when the colors are set. The bar measures itself at twice the first
        // value on each side.
        progressBar.setProgressSize(ScaleUtil.scale(19), ScaleUtil.scale(8));
        progressBar.setColor(ResManager.getInstance().getColor(R.color.white_30), ResManager.getInstance().getColor(R.color.white));
        // Hidden until setData supplies a real progress value.
        progressBar.setVisibility(View.INVISIBLE);
        scheduleInfoView = (FocusTextView)findViewById(R.id.introduce_schedule_info_txt_view);

        starLayout = (StarLayoutView)findViewById(R.id.check_star_layout_view);
        starLayout.setFocusable(true);
        starLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onStarClick();
                }
            }
        });

        classScheduleImage = (FocusImageView)findViewById(R.id.introduce_class_schedule_img_view);
        classScheduleImage.setFocusable(true);
        classScheduleImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onImageClick();
                }
            }
        });
        setImageFocusParams(classScheduleImage);

        briefView = (FocusTextView)findViewById(R.id.introduce_course_brief_introduction);
        taskView = (FocusTextView)findViewById(R.id.introduce_course_learning_task);
    }


    public void setIntroduceClickListener(IntroduceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(String courseTitle, int courseDay, int schedule, int score, int learnTime, String brief) {
        // Joins the course title and the day number; for example, title "Math" and day 3 give
        // "Math · 第3天".
        titleView.setText(courseTitle + " · 第" + courseDay + "天");

        // Writes the score into the star layout's first slot as plain text, with no animation;
        // updateProgress animates later scores.
        starLayout.setData("" + score);
        scheduleInfoView.setText(buildProgressText(schedule));
        // schedule is a percentage: 45 becomes 0.45, which the ring draws as a 162-degree arc.
        progressBar.setProgress(schedule / 100f);
        progressBar.setVisibility(View.VISIBLE);

        briefView.setText(brief);
        taskView.setText(String.format(ResManager.getInstance().getString(R.string.today_task_learning_task), learnTime));
    }

    /**
     * Unlike setData, this animates the score into the star layout's other slot. The label
     * truncates progress to an int while the ring keeps the fraction; for example, 67.8 shows 67
     * and the ring gets 0.678.
     */
    public void updateProgress(float progress, int score) {
        starLayout.showReward("" + score);
        scheduleInfoView.setText(buildProgressText((int)progress));
        progressBar.setProgress(progress / 100f);
    }

    public boolean isStarFocused() {
        return starLayout.hasFocus();
    }

    public boolean isImageFocused() {
        return classScheduleImage.hasFocus();
    }

    /**
     * Returns the star layout when the argument is true and the schedule image otherwise, so the
     * host can move focus to either clickable child.
     */
    public View getFocusTarget(boolean starLayout) {
        if(starLayout) {
            return this.starLayout;
        }
        return this.classScheduleImage;
    }

    private void setImageFocusParams(FocusImageView view) {
        // Uses the same focus parameters, shadow drawable and padding as StarLayoutView and
        // SubjectItemView, so focused items look alike.
        view.setFocusParams(new FocusParams(1.1f, 1.1f, 0f, 1f,
                new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.def_item_focused_shadow))));
        view.setFocusPadding(30, 18, 30, 54);
        view.setDrawFocusAboveContent(true);
    }

    /**
     * The whole label gets the white_60 color, scaled size 36 and bold. Characters 4 to 7 are then
     * overridden with white at scaled size 42. The prefix before the number is four characters, so
     * for 45 that range covers exactly "45%".
     */
    private SpannableStringBuilder buildProgressText(int schedule) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text = "已完成 " + schedule + "% 课程";
        builder.append(text);
        ForegroundColorSpan span = new ForegroundColorSpan(
                ResManager.getInstance().getColor(R.color.white_60));
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ScaleUtil.scale(36), false);
        builder.setSpan(sizeSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        span = new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white));
        builder.setSpan(span, 4, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeSpan = new AbsoluteSizeSpan(ScaleUtil.scale(42), false);
        builder.setSpan(sizeSpan, 4, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan, 4, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    public interface IntroduceClickListener {
        void onStarClick();
        void onImageClick();
    }

}
