/*
 * Builds and sizes the countdown badge of an ad overlay: a rounded container holding the seconds
 * counter and, depending on flags, a full-screen close hint or a VIP hint with a separator, plus
 * an optional marquee panel to its left. Callers set flags with setViewFlags, build children with
 * createUI, call resize once the view sits two levels deep in a parent hierarchy, and push seconds
 * through updateCountDownValue. resize caches the root height, loads the arrow drawable and picks
 * the hint text, and later updates reuse that state. The view consumes every touch it receives.
 */
package com.tencent.ads.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.tads.utility.ImageUtil;

/**
 * Ad countdown view.
 */
public class CountDownView extends RelativeLayout {

    private final int mode = 1;

    /**
     * Defaults to true, but the constructor always overwrites it. Together with isVip it decides
     * whether the VIP hint and separator appear and what hideCountDown hides.
     */
    private boolean canClose = true;

    /**
     * Selects the full-screen hint layout in addCountDownViews and enables hint refresh in
     * updateCountDownValue. It is read at build time, so it must be set before createUI.
     */
    private boolean isTrueView;

    /**
     * Read only by updateTrueView for the seconds shown in the hint. updateCountDownValue does not
     * change it, so the hint follows setRemainingTime rather than the counter value.
     */
    private int remainingTime;

    /** VIP用户. */
    private boolean isVip;

    /** true view变成全屏标识. */
    private boolean isFullScreen;

    private LinearLayout container;

    private TextView countdownText;

    private TextView trueViewHint;

    private TextView vipText;

    private TextView marqueeTitle;

    private TextView separator;

    private Context context;

    private Drawable arrowDrawable;

    /**
     * Length of the number currently at the start of countdownBuilder, so the next replace removes
     * exactly those characters: 2 for values under 100, 3 for 100 to 999.
     */
    private int digitCount = 2;

    /**
     * Cached by the first resize that measures a positive root height; while it is 0 or less, each
     * resize measures again.
     */
    private int rootHeight;

    /**
     * Reused across updates so the colour and bold spans set once over the number stay in place
     * while only the digits change.
     */
    private SpannableStringBuilder countdownBuilder;

    public CountDownView(Context context, boolean canClose) {
        super(context);
        this.context = context;
        this.canClose = canClose;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 消费所有触摸事件，不再向外传递
        super.onTouchEvent(event);
        return true;
    }

    public boolean hasVipText() {
        return vipText != null;
    }

    /**
     * Must be called before createUI, because addCountDownViews reads both flags to decide which
     * children to create, and before resize, which reads isVip to pick the hint text.
     */
    public void setViewFlags(boolean isTrueView, boolean isVip) {
        this.isTrueView = isTrueView;
        this.isVip = isVip;
    }

    public void hideCountDown() {
        // For a closable non-VIP ad only the counter and separator disappear, so the hint text
        // stays visible; in every other case the whole container is hidden. Nothing happens if
        // createUI never added the views.
        if (canClose && !isVip) {
            if (countdownText != null
                    && countdownText.getVisibility() == View.VISIBLE) {
                countdownText.setVisibility(View.GONE);
            }
            if (separator != null && separator.getVisibility() == View.VISIBLE) {
                separator.setVisibility(View.GONE);
            }
        } else {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    /**
     * Countdown views are added before the marquee so that addMarqueeTitle finds existing children
     * and anchors its panel left of the container. With showTextView false, the panel gets
     * vertical margins instead.
     */
    public void createUI(boolean showTextView, boolean canSkip) {
        AdLog.verbose("CountDown", "createUI: trueView=" + isTrueView
                + ",isvip=" + isVip);
        if (showTextView) {
            addCountDownViews(canSkip);
        }
        if (canSkip) {
            addMarqueeTitle();
            AdLog.debug("CountDown", "addWannerToast");
        }
    }

    /**
     * 添加countdown文本.
     *
     * @param canSkip 是否可跳过
     */
    private void addCountDownViews(boolean canSkip) {
        container = new LinearLayout(context);
        // Id 2 is the anchor that the LEFT_OF and ALIGN_BOTTOM rules in addMarqueeTitle point at.
        container.setId(2);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        countdownText = new TextView(context);
        countdownText.setTextColor(Color.WHITE);
        // Two spaces give the counter non-empty content until the first updateCountDownValue call.
        countdownText.setText("  ");
        countdownText.setId(1);
        countdownText.setGravity(Gravity.CENTER);
        // The counter is always the last child. A full-screen ad gets hint, separator, counter; a
        // non-skippable ordinary ad gets VIP text, an optional separator, counter; a skippable
        // ordinary ad gets the counter alone.
        if (isTrueView) {
            // 添加全屏下可关闭文案
            trueViewHint = new TextView(context);
            trueViewHint.setTextColor(Color.WHITE);
            trueViewHint.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            vipParams.gravity = Gravity.CENTER_VERTICAL;
            container.addView(trueViewHint, vipParams);

            // add splitter
            separator = new TextView(context);
            separator.setTextColor(0x4CFFFFFF);
            separator.setText("|");
            separator.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            startParams.gravity = Gravity.CENTER_VERTICAL;
            container.addView(separator, startParams);
        } else if (!canSkip) {
            vipText = new TextView(context);
            vipText.setMaxLines(1);
            vipText.setEllipsize(TextUtils.TruncateAt.END);
            vipText.setTextColor(Color.WHITE);
            vipText.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            vipParams.gravity = Gravity.CENTER_VERTICAL;
            container.addView(vipText, vipParams);
            // VIP用户不显示竖线
            if (canClose && !isVip) {
                // add splitter
                separator = new TextView(context);
                separator.setTextColor(0x4CFFFFFF);
                separator.setText("|");
                separator.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                startParams.gravity = Gravity.CENTER_VERTICAL;
                container.addView(separator, startParams);
            }
        }
        LinearLayout.LayoutParams countDownParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        countDownParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(countdownText, countDownParams);

        // add countDown
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Added with wrap-content params; resize later sets the height and adds the right and top
        // alignment rules to this same params object.
        addView(container, params);
    }

    /**
     * 添加跑马灯文本.
     */
    private void addMarqueeTitle() {
        // Sizes are density-scaled pixels: at density 2.0 the panel gets 8 px vertical and 12 px
        // horizontal padding.
        int padding = (int) (4 * AdCoreUtils.density);
        int paddingH = (int) (6 * AdCoreUtils.density);
        LinearLayout panel = new LinearLayout(context);
        panel.setPadding(paddingH, padding, paddingH, padding);
        panel.setId(0);
        panel.setGravity(Gravity.CENTER);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackgroundColor(0x88000000);
        // MarqueeTextView always reports itself as focused, which lets this single-line MARQUEE
        // text scroll without real focus.
        marqueeTitle = new MarqueeTextView(this, context);
        marqueeTitle.setTextColor(Color.WHITE);
        marqueeTitle
                .setText(com.tencent.tads.service.AdConfig.getInstance().getAdToast());
        marqueeTitle.setSingleLine();
        marqueeTitle.setGravity(Gravity.CENTER);
        marqueeTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        panel.addView(marqueeTitle);

        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (getChildCount() > 0) {
            // Uses id 2, which addCountDownViews assigns to container, so the marquee panel sits to
            // the left of the countdown and aligns with its bottom. The rule only applies when
            // children were already added.
            panelParams.addRule(RelativeLayout.LEFT_OF, 2);
            panelParams.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
        } else {
            // With no container to align against, vertical margins equal to the padding keep the
            // panel away from the edges.
            panelParams.bottomMargin = padding;
            panelParams.topMargin = padding;
        }
        panelParams.rightMargin = Math.round(5 * AdCoreUtils.density);
        addView(panel, panelParams);
    }

    /**
     * Calculate and set text label size.
     */
    @SuppressWarnings("deprecation")
    public void resize(boolean isFullMode) {
        // The grandparent's height is the size reference, so until the view sits at least two
        // levels deep the method only logs.
        if (getParent() != null && getParent().getParent() != null) {
            this.isFullScreen = isFullMode;
            View rootView = (View) getParent().getParent();
            int height = rootView.getHeight();
            if (rootHeight <= 0) {
                rootHeight = getRootView().getMeasuredHeight();
            }
            AdLog.debug("CountDown", "resize:" + rootHeight + ",h=" + height);
            int refHeight = 0;
            // A host shorter than 70% of the root is sized against 70% of the root instead. With
            // root 1080 and host 600, refHeight is 756; with host 900 it is 1080. The host height
            // is used directly only while rootHeight is still 0.
            if (height < rootHeight * 0.7f) {
                refHeight = (int) (rootHeight * 0.7f);
            } else {
                refHeight = (rootHeight > 0) ? rootHeight : height;
            }
            // Every size below comes from scaleByWidth applied to refHeight with a fixed constant,
            // so text, radius, paddings and margins scale together.
            float labelSize = AdCoreUtils.scaleByWidth(refHeight, 36);
            int radius = AdCoreUtils.scaleByWidth(refHeight, 40);

            AdLog.debug("CountDown", "resize: " + labelSize + ",round=" + radius);
            if (countdownText != null) {
                // COMPLEX_UNIT_PX takes raw pixels, so the computed size is not scaled by density
                // a second time.
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) labelSize);
            }

            // resize container
            if (container != null
                    && container.getLayoutParams() instanceof
                                        RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams
                        params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                params.height = AdCoreUtils.scaleByWidth(refHeight, 80);
                // The rounded background is rebuilt on every call, using the current radius.
                container.setBackgroundDrawable(
                        ImageUtil.createRoundRectDrawable(
                                0x88000000, radius)); // 圆角
                int paddingH = AdCoreUtils.scaleByWidth(refHeight, 30);
                // Only the horizontal padding is recomputed; the container keeps its current top
                // and bottom padding.
                int paddingT = container.getPaddingTop();
                int paddingB = container.getPaddingBottom();
                container.setPadding(paddingH, paddingT, paddingH, paddingB);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            // 文字中显示的箭头图标
            if (arrowDrawable == null) {
                // Loaded once and reused by the hint spans. Its bounds are a square 1.3 times the
                // label size computed from rootHeight, not from refHeight.
                arrowDrawable = ImageUtil.loadDrawable("images/ad_right_normal.png", 1.0f);
                int width = (int) (AdCoreUtils.scaleByWidth(rootHeight, 36) * 1.3f);
                arrowDrawable.setBounds(0, 0, width, width);
            }
            if (trueViewHint != null) {
                trueViewHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelSize);
                // Runs after the arrow drawable is loaded above, so the arrow span in the
                // full-screen hint receives a drawable with bounds.
                updateTrueView();
            }

            if (vipText != null) {
                vipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelSize);
                // Closable non-VIP ads get a VIP hint, a long one in full mode and a short one
                // otherwise; in every other case the label is only a prefix for the remaining
                // seconds.
                if (canClose && !isVip) {
                    if (isFullMode) {
                        String vipHint = "按右键开通VIP关闭广告";
                        // Offsets count characters: 3 to 8 is 开通VIP in orange, 5 to 8 is VIP in
                        // bold, and 1 to 2 is the single 右 covered by ArrowSpan with the arrow
                        // drawable.
                        SpannableString spannableString = new SpannableString(vipHint);
                        //设置前景色为橙色
                        spannableString.setSpan(
                                new ForegroundColorSpan(
                                    Color.argb(255, 255, 204, 51)),
                                    3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // 箭头
                        spannableString.setSpan(
                                new ArrowSpan(arrowDrawable),
                                1, 2, 1);

                        //VIP加粗
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                                5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        vipText.setText(spannableString);
                    } else {
                        String vipHint = "VIP可关闭广告";
                        // Offsets 0 to 3 cover the leading VIP, which is both coloured and bolded.
                        SpannableString spannableValue = new SpannableString(vipHint);
                        spannableValue.setSpan(
                                new ForegroundColorSpan(
                                    Color.argb(255, 255, 204, 51)),
                                    0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //VIP加粗
                        spannableValue.setSpan(new StyleSpan(Typeface.BOLD),
                                0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        vipText.setText(spannableValue);
                    }
                } else {
                    vipText.setText("广告剩余: ");
                }
            }

            // resize splitter
            if (separator != null && separator.getLayoutParams() instanceof
                                            LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams
                        params = (LinearLayout.LayoutParams) separator.getLayoutParams();
                // Equal left and right margins keep the bar centred between the hint and the
                // counter.
                params.rightMargin = params.leftMargin = AdCoreUtils.scaleByWidth(refHeight, 12);
                separator.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelSize);
            }

            // resize marqueeTitle
            if (marqueeTitle != null) {
                marqueeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) labelSize);
                ViewGroup.LayoutParams params = marqueeTitle.getLayoutParams();
                if (params != null && params instanceof LinearLayout.LayoutParams) {
                    params.height = AdCoreUtils.scaleByWidth(refHeight, 80);
                }
            }

            // resize margin of root
            if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                // Margins apply only when the parent uses FrameLayout params. Full mode uses
                // scale60 and scale90 of refHeight for the top and the sides; otherwise both come
                // from scaleByWidth with 20.
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) this.getLayoutParams();
                float margin = 0;
                float hMargin = 0;
                if (!isFullMode) {
                    margin = AdCoreUtils.scaleByWidth(refHeight, 20);
                    hMargin = AdCoreUtils.scaleByWidth(refHeight, 20);
                } else {
                    margin = AdCoreUtils.scale60(refHeight);
                    hMargin = AdCoreUtils.scale90(refHeight);
                }
                params.topMargin = Math.round(margin);
                params.rightMargin = Math.round(hMargin);
                params.leftMargin = Math.round(hMargin);
            }
        } else {
            AdLog.info("CountDown", "resize: no parent");
        }
    }

    /**
     * Assumes trueViewHint is non-null, and both callers check this first. In full screen the
     * seconds appear while remainingTime is positive, and the first 右 in the text gets the arrow
     * span; otherwise a fixed prompt to go full screen is shown.
     */
    private void updateTrueView() {
        AdLog.debug("CountDown", "updateTrueView: fullScrn="
                + isFullScreen + ",time=" + remainingTime);
        if (isFullScreen) {
            String trueView = null;
            if (remainingTime > 0) {
                trueView = String.format(" %d 秒后可按右键关闭广告",
                        remainingTime);//还剩x秒
            } else {
                trueView = "可按右键关闭广告";
            }
            SpannableString trueViewString = new SpannableString(trueView);

            // indexOf finds the arrow's position in whichever text was chosen; in the timed text
            // that position shifts with the number of digits.
            int idx = trueView.indexOf("右");
            if (idx >= 0) {
                trueViewString.setSpan(new ArrowSpan(arrowDrawable),
                        idx, idx + 1, 1);
            }
            trueViewHint.setText(trueViewString);
        } else {
            trueViewHint.setText("全屏下可关闭广告");
        }
    }

    /**
     * Updates the countdown text.
     *
     * @param remainingTime remaining time
     */
    public void updateCountDownValue(int remainingTime) {
        AdLog.debug("CountDown", "updateCountDownValue: "
                + remainingTime + ",trueView=" + isTrueView);
        // Values above 999 are dropped entirely, hint refresh included, which keeps the counter at
        // no more than three digits.
        if (remainingTime > 999) {
            return;
        }

        if (isTrueView && trueViewHint != null) {
            updateTrueView();
        }

        if (countdownText != null) {
            countdownText.setText(formatCountDownText(remainingTime));
        }
    }

    /**
     * Replaces the leading number in place. With 5, "00 秒" becomes "05 秒". A later 120 replaces
     * those two characters, giving "120 秒" with digitCount 3, and a following 99 then replaces
     * three characters, giving "99 秒".
     */
    private SpannableStringBuilder formatCountDownText(int t) {
        if (countdownBuilder == null) {
            countdownBuilder = new SpannableStringBuilder("00 秒");
            countdownBuilder.setSpan(
                    new ForegroundColorSpan(Color.argb(255, 255, 204, 51)),
                    0,
                    2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            countdownBuilder.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    0,
                    2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            digitCount = 2;
        }

        countdownBuilder.replace(0, digitCount, String.format("%02d", t));
        // Must follow the replace, because digitCount describes the text just written and becomes
        // the end offset of the next replacement.
        digitCount = (t >= 100) ? 3 : 2;
        AdLog.debug("CountDown", "countdownText:" + countdownBuilder.toString());
        return countdownBuilder;
    }
}
