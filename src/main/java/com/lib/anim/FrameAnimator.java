/*
 * Plays a sequence of drawable ids on an ImageView by reposting one Runnable through the view,
 * each frame waiting its own duration before the next is shown. start resets the loop and posts
 * the runnable. stop and pause only set a flag that the runnable checks, so an already queued post
 * still runs once and then ends the chain.
 */
package com.lib.anim;

import android.widget.ImageView;

import com.plugin.res.ResManager;

public class FrameAnimator {

    private int frameIndex;
    private int lastFrame;
    private int[] frameDurations;//每帧持续时间
    private int loopIteration; //执行动画的次数
    private boolean stopped;
    private int repeatCount;//重复次数

    private ImageView imageView;
    private int[] frameIds;

    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing pending copies first keeps at most one instance of the runnable queued,
            // even if start was called while a frame was waiting.
            imageView.removeCallbacks(frameRunnable);
            if (!stopped) {
                // This delay is how long the frame now being shown stays on screen; frameDurations
                // needs an entry for every index of frameIds.
                long frameDelay = frameDurations[frameIndex];

                imageView.setImageDrawable(ResManager.getInstance().getDrawable(frameIds[frameIndex]));

                if (frameIndex == lastFrame) {
                    // repeatCount 0 or 1 plays one pass, 3 plays three (loopIteration 0 and 1 loop
                    // back), and a negative value loops forever. When no loop remains, nothing is
                    // posted and the last frame stays visible.
                    if (repeatCount < 0 || loopIteration < repeatCount - 1) {
                        loopIteration++;
                        showFrame(0, frameDelay);
                    }
                } else {
                    showFrame(frameIndex + 1, frameDelay);
                }
            }
        }
    };

    /**
     * 根据数据创建动画
     */
    public FrameAnimator(ImageView imageView, int[] frameIds, int[] durations) {
        this.imageView = imageView;
        this.frameIds = frameIds;
        this.frameDurations = durations;
        // Reaching this index is the point where the loop-or-finish decision is made.
        this.lastFrame = frameIds.length - 1;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void start() {
        loopIteration = 0;
        imageView.removeCallbacks(frameRunnable);
        frameIndex = 0;
        stopped = false;
        // The first frame is shown through the view's queue rather than synchronously inside
        // start.
        imageView.post(frameRunnable);
    }

    private void showFrame(int index, long time) {
        frameIndex = index;
        imageView.postDelayed(frameRunnable, time);
    }

    /**
     * Ends playback and shows the given frame at once; index must be within frameIds.
     */
    public void showFrameAndStop(int index){
        stop();
        imageView.removeCallbacks(frameRunnable);
        imageView.setImageDrawable(ResManager.getInstance().getDrawable(frameIds[index]));
    }

    public void pause(){
        stop();
    }

    public void stop(){
        stopped =true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
