/*
 * An image view that animates a four-frame speaking icon with a FrameAnimator created in every
 * constructor, so the animator exists before any public method runs. setVisible ties visibility to
 * playback: showing the view starts the loop, and hiding it stops the loop on the last frame.
 */
package com.hm.playsdk.viewModule.tips.practice.speakIcon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.hm.playsdk.R;
import com.lib.anim.FrameAnimator;

public class SpeakTitleView extends FocusImageView {
    private FrameAnimator animator;

    public SpeakTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimator();
    }

    public SpeakTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public SpeakTitleView(Context context) {
        super(context);
        initAnimator();
    }

    public final void setVisible(boolean visible) {
        if (visible) {
            setVisibility(View.VISIBLE);
            setPlaying(true);
        } else {
            setVisibility(View.INVISIBLE);
            // Frame 3 is the last of the four drawables.
            showStoppedFrame();
        }
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            animator.start();
        } else {
            animator.stop();
        }
    }

    public void showStoppedFrame() {
        animator.showFrameAndStop(3);
    }

    private void initAnimator() {
        int[] res = new int[]{
                R.drawable.study_qa_title_speak_1,
                R.drawable.study_qa_title_speak_2,
                R.drawable.study_qa_title_speak_3,
                R.drawable.study_qa_title_speak_4
        };

        // Each of the four frames lasts 192. With a repeat count of 100, one start plays the loop
        // many times.
        int[] duration = new int[]{
                192, 192, 192, 192
        };

        animator = new FrameAnimator(this, res, duration);
        animator.setRepeatCount(100);
        // Until setPlaying(true) is called, the icon rests on its first frame.
        animator.showFrameAndStop(0);
    }
}
