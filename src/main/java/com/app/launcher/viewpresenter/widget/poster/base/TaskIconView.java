/*
 * Draws one fixed-size task tile: a fitted title above an image that shows either a thin
 * percentage bar or a finished icon. setData chooses between the two by whether progress has
 * reached 100. The mode field tracks which layout the single shared progressParams object
 * currently holds, so the size and margin are rewritten only when the tile switches between bar
 * (mode 0) and finished icon (mode 1).
 */
package com.app.launcher.viewpresenter.widget.poster.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.drawable.PercentWidthDrawable;
import com.lib.entry.R;
import com.lib.util.TextFitUtil;
import com.plugin.res.ResourceManager;

/**
 * 任务的ICON
 *
 */
public class TaskIconView extends RelativeLayout {

    private TextView titleText;
    private ImageView progressImage;
    /**
     * 0 means the 120x8 bar layout and 1 means the 36x36 finished-icon layout, both scaled. The
     * tile starts in mode 0.
     */
    private int mode = 0;
    private RelativeLayout.LayoutParams progressParams;

    public TaskIconView(Context context) {
        super(context);
        init();
    }

    public TaskIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // LinearLayout params are set because the tile is meant to sit in a LinearLayout row,
        // whose code casts getLayoutParams to that type.
        setLayoutParams(new LinearLayout.LayoutParams(ScaleUtil.scale(172), ScaleUtil.scale(118)));
        initTitle();
        initProgressImage();
        setBackgroundResource(R.drawable.launcher_task_lesson_bg_default);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        titleText = new TextView(getContext());
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rp.topMargin = ScaleUtil.scale(32);
        titleText.setTextColor(Color.parseColor("#a8f611"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(32));
        titleText.setIncludeFontPadding(false);
        addView(titleText, rp);
        try {
            titleText.getPaint().setFakeBoldText(true);
        } catch (Exception e) {
        }
    }

    /**
     * progressParams is kept as a field so showFinished and setProgress can resize this same image
     * in place.
     */
    private void initProgressImage() {
        progressImage = new ImageView(getContext());
        progressParams =
                new RelativeLayout.LayoutParams(
                        ScaleUtil.scale(120),
                        ScaleUtil.scale(8));
        progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        progressParams.bottomMargin = ScaleUtil.scale(30);
        addView(progressImage, progressParams);
        mode = 0;
    }

    /**
     * 设置数据
     *
     * @param title    标题
     * @param progress 进度（百分比）
     */
    public void setData(String title, int progress) {
        // The title is fitted to a 150-pixel (scaled) width at the current text size. Progress of
        // 100 or more switches to the finished icon; anything lower draws the bar.
        titleText.setText(TextFitUtil.fitText(title, ScaleUtil.scale(150), titleText.getTextSize()));
        if (progress >= 100) {
            showFinished();
        } else {
            setProgress(progress);
        }
    }

    /**
     * 显示已完成的状态
     */
    private void showFinished() {
        // The layout is only changed on a mode switch, so repeated updates in the same mode skip
        // the relayout.
        if (mode != 1) {
            progressParams.width = ScaleUtil.scale(36);
            progressParams.height = ScaleUtil.scale(36);
            progressParams.bottomMargin = ScaleUtil.scale(16);
            progressImage.setLayoutParams(progressParams);
            mode = 1;
        }
        // Clearing the background removes the faint bar track left over from progress mode.
        progressImage.setBackgroundDrawable(null);
        progressImage.setImageDrawable(ResourceManager.getInstance().getDrawable(R.drawable.launcher_task_btn_finish));
    }

    /**
     * 显示进度
     *
     * @param progress the progress
     */
    private void setProgress(int progress) {
        if (mode != 0) {
            progressParams.width = ScaleUtil.scale(120);
            progressParams.height = ScaleUtil.scale(8);
            progressParams.bottomMargin = ScaleUtil.scale(30);
            progressImage.setLayoutParams(progressParams);
            mode = 0;
        }
        // Values are clamped into 0 to 100 before drawing, so -5 draws an empty bar.
        int clampedProgress = progress > 100 ? 100 : progress;
        clampedProgress = clampedProgress >= 0 ? clampedProgress : 0;
        // A faint track of the same green sits under the stronger fill, whose width follows
        // clampedProgress.
        progressImage.setBackgroundDrawable(new PercentWidthDrawable(Color.parseColor("#33a8f611")));
        progressImage.setImageDrawable(new PercentWidthDrawable(Color.parseColor("#cca8f611"), clampedProgress));
    }
}
