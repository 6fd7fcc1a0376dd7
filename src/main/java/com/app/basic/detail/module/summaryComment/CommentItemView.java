/*
 * Shows one long comment with its text, a provider avatar, a shortened nickname, a row of score
 * stars and a like count, and lets the user toggle a like by clicking. setData fills the views and
 * seeds zanCount through setZanNum. Each click changes zanCount by one, runs the matching
 * animation and writes the new count back through setZanNum, so the count and its label stay in
 * step. zanSelected records whether this view has added a like, which decides what the next click
 * does. Focus swaps the avatar, nickname and stars for the like prompt and brightens the text.
 */
package com.app.basic.detail.module.summaryComment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.app.basic.R;
import com.app.basic.detail.model.CommentInfo;
import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.plugin.res.ResManager;

/**
 * CommentItemView
 * <p/>
 * 详情页第二焦点大屏，长评Item
 */
public class CommentItemView extends FocusRelativeLayout {

    private FocusTextView commentView;
    private FocusImageView avatarView;
    private FocusTextView nicknameView;
    private FocusTextView zanNumView;
    private FocusImageView zanImgView;
    private FocusTextView plusOneView;
    private FocusLinearLayout scoreLayout;
    private FocusTextView clickZanView;

    /**
     * Like count as a full integer, kept apart from the label because the label may be shortened
     * to units of ten thousand; each click adds or removes one.
     */
    private int zanCount;
    /**
     * True after a click has added a like; the next click then removes it.
     */
    private boolean zanSelected = false;
    /**
     * One easing curve shared by every animation in this view.
     */
    private Interpolator interpolator;

    public CommentItemView(Context context) {
        super(context);
        initViews();
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The layout is inflated straight into this view, so the lookups below must come after it.
        ResManager.getInstance().inflate(R.layout.detail_comment_item_view, this, true);
        commentView = (FocusTextView) findViewById(R.id.detail_comment_item_comment_view);
        avatarView = (FocusImageView) findViewById(R.id.detail_comment_item_avatar_view);
        nicknameView = (FocusTextView) findViewById(R.id.detail_comment_item_nickname_view);
        zanNumView = (FocusTextView) findViewById(R.id.detail_comment_item_zan_num_view);
        zanImgView = (FocusImageView) findViewById(R.id.detail_comment_item_zan_img_view);
        plusOneView = (FocusTextView) findViewById(R.id.detail_comment_item_plus_one_view);
        scoreLayout = (FocusLinearLayout) findViewById(R.id.detail_comment_item_score_layout);
        clickZanView = (FocusTextView) findViewById(R.id.detail_comment_item_click_zan_view);

        setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.btn_tag_bg));
        FocusParams mFocusParams = new FocusParams(1.0f, 1.0f, 0.0f, 1.0f, 0.0f, -10.0f, 12, 200);
        Drawable focus = ResManager.getInstance().getDrawable(R.drawable.def_item_focused_bg);
        FocusDrawable focusDrawable = new FocusDrawable(focus);
        mFocusParams.setFocusDrawable(focusDrawable);
        setFocusParams(mFocusParams);
        //mFocusParams 设置在前面
        setFocusPadding(ScaleUtil.scale(16), ScaleUtil.scale(6), ScaleUtil.scale(16), ScaleUtil.scale(36));
        // The focus drawable is painted beneath the children, so the text and icons stay visible
        // over it.
        setDrawFocusAboveContent(false);
        setClipChildren(false);
        setFocusable(true);

        // These control points give the common ease curve, with a quick start and a slow finish.
        interpolator = new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is chosen from the old value of zanSelected, which is flipped only
                // at the end. For example, the first click raises a count of 41 to 42, plays the
                // add animation and sets zanSelected to true; the second click brings it back to
                // 41.
                if (zanSelected) {
                    zanCount = zanCount - 1;
                    animateZanRemove();
                } else {
                    zanCount = zanCount + 1;
                    animateZanAdd();
                }
                // The count goes back through setZanNum, which parses it again and applies the
                // ten-thousand format, so 9999 plus one is shown as 1万.
                setZanNum(zanCount + "");
                zanSelected = !zanSelected;
            }
        });
    }

    /**
     * A null comment leaves every view as it was. Any provider id other than the one checked,
     * including null, gets the second avatar.
     */
    public void setData(CommentInfo commentInfo) {
        if (commentInfo != null) {
            commentView.setText(commentInfo.content);

            if ("moretv".equals(commentInfo.providerId)) {
                avatarView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_comment_moretv_avatar));
            } else {
                avatarView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_comment_douban_avatar));
            }

            String mUserName = commentInfo.userName;
            // Names longer than seven characters are cut to six plus an ellipsis: an
            // eight-character name becomes its first six characters followed by "...", while a
            // seven-character name is shown whole.
            if (mUserName.length() > 7) {
                mUserName = mUserName.substring(0, 6) + "...";
            }
            nicknameView.setText(mUserName);

            // This also resets zanCount to the comment's vote number, or to 0 when that is missing
            // or not numeric.
            setZanNum(commentInfo.voteNum);

            setScore(commentInfo.score);
        }

    }

    /**
     * Parses vote into zanCount and shows it on the label. Empty, null or unparsable input shows 0
     * and sets the count to 0. The division is integer, so 12345 shows as 1万 and 99999 as 9万,
     * while zanCount keeps the exact value for later clicks.
     */
    private void setZanNum(String vote) {
        if (!TextUtils.isEmpty(vote)) {
            try {
                zanCount = Integer.valueOf(vote);
                // five or more digits are shown in units of ten thousand
                if (vote.length() >= 5) {
                    vote = zanCount / 10000 + "万";
                }
            } catch (Exception e) {
                vote = "0";
                zanCount = 0;
            }
        } else {
            vote = "0";
            zanCount = 0;
        }
        zanNumView.setText(vote);
    }

    /**
     * Adds score full stars, then 5 minus score empty stars, five in total for scores 0 to 5. A
     * score above 5 adds only full stars. Existing stars are removed first, so calling this again
     * replaces the row. A non-numeric string throws NumberFormatException.
     */
    private void setScore(String scoreString) {
        int score = 0;
        if (!TextUtils.isEmpty(scoreString)) {
            score = Integer.valueOf(scoreString);
        }
        scoreLayout.removeAllViews();
        // One layout-params object is shared by every star: 20 by 20 scaled pixels with a 6-pixel
        // right gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScaleUtil.scale(20), ScaleUtil.scale(20));
        params.rightMargin = ScaleUtil.scale(6);
        for (int i = 0; i < score; i++) {
            FocusImageView starView = new FocusImageView(getContext());
            starView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_score_full));
            scoreLayout.addView(starView, params);
        }
        for (int i = 0; i < 5 - score; i++) {
            FocusImageView starView = new FocusImageView(getContext());
            starView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_score_empty));
            scoreLayout.addView(starView, params);
        }
    }

    /**
     * Runs two animation tracks at once. The first, over 300 ms, fades in the plus-one label and
     * grows the zan icon from 1 to 2 times its size with a -5 degree tilt, then hands off to
     * resetPlusOneAnimation. The second fades the prompt out in 150 ms, swaps in the cancel text
     * while it is invisible, and fades it back in over another 150 ms, so the prompt change also
     * takes 300 ms.
     */
    private void animateZanAdd() {
        AnimatorSet set = new AnimatorSet();
        // With only an end value, each animator starts from the property's current value. The
        // reset pass puts alpha and rotation back to 0, so the next add starts from the same
        // state.
        ObjectAnimator an1 = ObjectAnimator.ofFloat(plusOneView, "alpha", 1);
        ObjectAnimator an2 = ObjectAnimator.ofFloat(zanImgView, "scaleX", 1, 2);
        ObjectAnimator an3 = ObjectAnimator.ofFloat(zanImgView, "scaleY", 1, 2);
        ObjectAnimator an4 = ObjectAnimator.ofFloat(zanImgView, "rotation", -5);
        set.playTogether(an1, an2, an3, an4);
        set.setDuration(300).setInterpolator(interpolator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetPlusOneAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();

        ObjectAnimator hideTextAn = ObjectAnimator.ofFloat(clickZanView, "alpha", 0).setDuration(150);
        hideTextAn.setInterpolator(interpolator);
        hideTextAn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickZanView.setText(ResManager.getInstance().getString(R.string.detail_comment_click_cancel_zan_text));
                ObjectAnimator showTextAn = ObjectAnimator.ofFloat(clickZanView, "alpha", 1).setDuration(150);
                showTextAn.setInterpolator(interpolator);
                showTextAn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideTextAn.start();
    }

    /**
     * Second stage of the add animation. Over 300 ms the plus-one label rises by 30 scaled pixels
     * while fading out, the zan icon shrinks from 2 back to 1, and its tilt returns to 0.
     */
    private void resetPlusOneAnimation() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator an1 = ObjectAnimator.ofFloat(plusOneView, "translationY", ScaleUtil.scale(-30.0f));
        ObjectAnimator an2 = ObjectAnimator.ofFloat(plusOneView, "alpha", 0);
        ObjectAnimator an3 = ObjectAnimator.ofFloat(zanImgView, "scaleX", 2, 1);
        ObjectAnimator an4 = ObjectAnimator.ofFloat(zanImgView, "scaleY", 2, 1);
        ObjectAnimator an5 = ObjectAnimator.ofFloat(zanImgView, "rotation", 0);
        set.playTogether(an1, an2, an3, an4, an5);
        set.setDuration(300).setInterpolator(interpolator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the label is invisible it is moved back to its resting place in 10 ms, so
                // the next add shows it at the original position instead of 30 pixels higher.
                ObjectAnimator plusImmediatelyAn = ObjectAnimator.ofFloat(plusOneView, "translationY", 0).setDuration(10);
                plusImmediatelyAn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Removing a like only swaps the prompt back: it fades out in 150 ms, changes to the like text
     * while hidden, and fades back in. The icon and plus-one label are not animated.
     */
    private void animateZanRemove() {
        ObjectAnimator hideTextAn = ObjectAnimator.ofFloat(clickZanView, "alpha", 0);
        hideTextAn.setDuration(150);
        hideTextAn.setInterpolator(interpolator);
        hideTextAn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickZanView.setText(ResManager.getInstance().getString(R.string.detail_comment_click_zan_text));
                ObjectAnimator showTextAn = ObjectAnimator.ofFloat(clickZanView, "alpha", 1);
                showTextAn.setDuration(150);
                showTextAn.setInterpolator(interpolator);
                showTextAn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideTextAn.start();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // With focus, the avatar, nickname and stars are hidden and the click prompt takes their
        // place, with the comment and count in white. Without focus, the details come back and the
        // text returns to the white_60 colour in normal weight.
        if (focused) {
            commentView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            commentView.setTypeface(null, Typeface.BOLD);
            zanNumView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            zanImgView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_comment_zan_focused));
            clickZanView.setVisibility(VISIBLE);
            avatarView.setVisibility(GONE);
            nicknameView.setVisibility(GONE);
            scoreLayout.setVisibility(GONE);
        } else {
            commentView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            commentView.setTypeface(null, Typeface.NORMAL);
            zanNumView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            zanNumView.setTypeface(null, Typeface.NORMAL);
            zanImgView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_comment_zan_normal));
            clickZanView.setVisibility(GONE);
            avatarView.setVisibility(VISIBLE);
            nicknameView.setVisibility(VISIBLE);
            scoreLayout.setVisibility(VISIBLE);
        }
    }
}
