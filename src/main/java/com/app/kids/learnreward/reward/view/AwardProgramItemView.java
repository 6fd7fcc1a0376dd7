/*
 * Renders one reward task row: a type tag icon, a scrolling title, a "+N" reward count with a
 * star, and an optional status text and arrow. setData uses the lesson's id to pick one of three
 * kinds (new, review, questions) and builds the title from it. It then calls the matching bind
 * method, which sets the tag icon and, when progress is 0, the status text and arrow for finished
 * or unfinished lessons. On each focus change the row swaps its rounded background color,
 * brightens or dims the star, and starts or stops the title scrolling. It also forwards the event
 * to the enclosing FocusRecyclerView's own focus listener.
 */
package com.app.kids.learnreward.reward.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.hm.playsdk.model.CourseInfo;
import com.plugin.res.ResManager;

public class AwardProgramItemView extends FocusRelativeLayout {


    private FocusImageView subjectTaskIcon;
    private ScrollingTextView subjectNameView;
    private FocusTextView rewardNumberView;
    private FocusImageView starIcon;
    private FocusTextView subjectStatusView;
    private FocusImageView arrowNextIcon;


    /**
     * These constants are compared against lesson.id, not a separate type field, to choose the
     * row's kind.
     */
    public final String typeNew = "new";
    public final String typeReview = "review";
    public final String typeQuestions = "questions";


    public AwardProgramItemView(Context context) {
        super(context);
        initViews();
    }

    public AwardProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AwardProgramItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        ResManager resManager = ResManager.getInstance();
        resManager.inflate(R.layout.view_award_program_item, this, true);

        this.subjectTaskIcon = (FocusImageView) findViewById(R.id.subject_task);
        this.subjectNameView = (ScrollingTextView) findViewById(R.id.subject_name);
        this.rewardNumberView = (FocusTextView) findViewById(R.id.reward_number);
        this.starIcon = (FocusImageView) findViewById(R.id.star_icon);
        // The star starts dimmed to match the unfocused state, and the focus listener switches it
        // between 0.4 and 1.
        this.starIcon.setAlpha(0.4f);
        this.subjectStatusView = (FocusTextView) findViewById(R.id.subject_status);
        this.arrowNextIcon = (FocusImageView) findViewById(R.id.arrow_next);

        this.starIcon.setImageResource(R.drawable.stars_list_task_item_icon_star);
        // The field initializer runs before this constructor body, so the listener is already
        // assigned here.
        setOnFocusChangeListener(focusChangeListener);
        setFocusable(true);
        setClipChildren(false);
        // A focused row scales to 1.05 in both directions and uses a shadow drawable as its focus
        // frame.
        setFocusParams(new FocusParams(1.05f, 1.05f, 0, 1f,
                new FocusDrawable(resManager.getDrawable(R.drawable.def_list_focused_shadow))));
        setFocusPadding(30, 18, 30, 54);
        // This is the unfocused background, which the focus listener replaces on every focus
        // change.
        setItemBackground(ResManager.getInstance().getColor(R.color.reward_normal));

    }

    /**
     * 设置圆角背景
     *
     * @param color 背景颜色
     */
    private void setItemBackground(int color) {
        // The eight values are the x and y radii of the four corners, so every corner gets the
        // same scaled radius of 60.
        int r = ScaleUtil.scale(60);
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};  //创建一个半径数组
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);

        // Each call builds a new drawable, so every focus change allocates one.
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color); //设置圆角矩形的背景色
        shapeDrawable.getPaint().setAntiAlias(true);// 设置画笔的抗锯齿效果
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        setBackgroundDrawable(shapeDrawable);
    }


    public void setData(CourseInfo.Lesson lesson) {
        if (lesson != null) {
            // For new and review rows the title is the cover, two spaces, the status and the
            // course string. A cover of "Math" with status "3" starts as "Math  3". Any other id
            // shows the cover alone.
            if (typeNew.equals(lesson.id) || typeReview.equals(lesson.id)) {
                subjectNameView.setText(lesson.cover + "  " + lesson.status + ResManager.getInstance().getString(R.string.course));
            } else if (typeQuestions.equals(lesson.id)) {
                subjectNameView.setText(lesson.cover + "  " + lesson.status + ResManager.getInstance().getString(R.string.question));
            } else {
                subjectNameView.setText(lesson.cover);
            }
            // A duration of 5 shows as "+5".
            rewardNumberView.setText("+" + String.valueOf(lesson.duration));
            // An id that matches none of the three types leaves the tag icon, status text and
            // arrow unchanged. On a recycled row these still show the previous lesson's state.
            if (typeNew.equals(lesson.id)) {
                bindStudyItem(lesson);
            } else if (typeReview.equals(lesson.id)) {
                bindReviewItem(lesson);
            } else if (typeQuestions.equals(lesson.id)) {
                bindQuestionItem(lesson);
            }
        }
    }

    /**
     * "new"
     */
    private void bindStudyItem(CourseInfo.Lesson lesson) {
        subjectTaskIcon.setImageResource(R.drawable.stars_list_task_tag_study);
        // Status text and arrow appear only when progress is 0. Any other value hides both with
        // GONE, so they take no space.
        if (lesson.progress == 0) {
            this.subjectStatusView.setVisibility(View.VISIBLE);
            // A finished lesson gets the done text in a dimmer color and the finish arrow. An
            // unfinished one gets the continue prompt and the right arrow.
            if (lesson.finished) {
                subjectStatusView.setText(R.string.have_done);
                subjectStatusView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
                arrowNextIcon.setImageResource(R.drawable.list_arrow_finish_default);
                arrowNextIcon.setVisibility(View.VISIBLE);
            } else {
                subjectStatusView.setText(R.string.cotinue_study);
                subjectStatusView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                arrowNextIcon.setImageResource(R.drawable.list_arrow_right_normal);
                arrowNextIcon.setVisibility(View.VISIBLE);
            }
        } else {
            subjectStatusView.setVisibility(View.GONE);
            arrowNextIcon.setVisibility(View.GONE);
        }
    }

    /**
     * "review"
     */
    private void bindReviewItem(CourseInfo.Lesson lesson) {
        subjectTaskIcon.setImageResource(R.drawable.stars_list_task_tag_review);
        if (lesson.progress == 0) {
            this.subjectStatusView.setVisibility(View.VISIBLE);
            if (lesson.finished) {
                subjectStatusView.setText(R.string.have_done);
                subjectStatusView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
                arrowNextIcon.setImageResource(R.drawable.list_arrow_finish_default);
                arrowNextIcon.setVisibility(View.VISIBLE);
            } else {
                subjectStatusView.setText(R.string.cotinue_review);
                subjectStatusView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                arrowNextIcon.setImageResource(R.drawable.list_arrow_right_normal);
                arrowNextIcon.setVisibility(View.VISIBLE);
            }
        } else {
            subjectStatusView.setVisibility(View.GONE);
            arrowNextIcon.setVisibility(View.GONE);
        }
    }

    /**
     * "questions"
     */
    private void bindQuestionItem(CourseInfo.Lesson lesson) {
        subjectTaskIcon.setImageResource(R.drawable.stars_list_task_tag_qa);


        if (lesson.progress == 0) {
            this.subjectStatusView.setVisibility(View.VISIBLE);
            if (lesson.finished) {
                // A finished question row shows empty text and hides the arrow with INVISIBLE,
                // which keeps its space, unlike the GONE used when progress is nonzero.
                subjectStatusView.setText("");
                subjectStatusView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
                arrowNextIcon.setVisibility(View.INVISIBLE);
            } else {
                subjectStatusView.setText(R.string.cotinue_qa);
                subjectStatusView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
                arrowNextIcon.setImageResource(R.drawable.list_arrow_right_normal);
                arrowNextIcon.setVisibility(View.VISIBLE);
            }
        } else {
            subjectStatusView.setVisibility(View.GONE);
            arrowNextIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Delegates to the parent and adds no drawing of its own.
        super.dispatchDraw(canvas);
    }

    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // 向上查找所在的 FocusRecyclerView,转发焦点变化
            View p = (View) v.getParent();
            // Climbs the parent chain until it reaches a FocusRecyclerView, a FocusManagerLayout
            // or a null parent. The event is forwarded only in the first case, with this row
            // passed as the view.
            while (true) {
                if (p instanceof FocusRecyclerView || p == null || p instanceof FocusManagerLayout) {
                    break;
                }
                p = (View) p.getParent();
            }
            if (p instanceof FocusRecyclerView) {
                OnFocusChangeListener l = p.getOnFocusChangeListener();
                if (l != null) {
                    l.onFocusChange(v, hasFocus);
                }
            }

            // A focused row gets the highlighted color and a fully opaque star and starts the
            // title scrolling. Losing focus reverses all three.
            if (hasFocus) {
                setItemBackground(ResManager.getInstance().getColor(R.color.reward_highlighted));
                // Finds the same view that starIcon already holds.
                AwardProgramItemView.this.findViewById(R.id.star_icon).setAlpha(1f);
                subjectNameView.startScroll();
            } else {
                setItemBackground(ResManager.getInstance().getColor(R.color.reward_normal));
                AwardProgramItemView.this.findViewById(R.id.star_icon).setAlpha(0.4f);
                subjectNameView.stopScroll();
            }


        }
    };
}
