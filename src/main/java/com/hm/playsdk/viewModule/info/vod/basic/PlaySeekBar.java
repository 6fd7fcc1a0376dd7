/*
 * Draws a playback progress bar with a time label that follows its filled end, and turns left and
 * right keys into accelerating seeks. A key-down goes to seekByKey, which lazily builds a
 * SeekScheduler and has it tick. Each tick passes through seekCallback and seekHandler to
 * applySeekDelta, which moves progress and redraws through setProgress; setProgress then reports
 * to the OnSeekListener. A key-up calls finishSeek to save the scheduler's position, so presses
 * within 800 ms continue the curve; after that, resetSeekRunnable starts it over.
 */
package com.hm.playsdk.viewModule.info.vod.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.drawable.SemiTransparentStrokeDrawable;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.baseview.AbstractPlayLinearLayout;
import com.hm.playsdk.viewModule.info.vod.basic.SeekScheduler.SeekTickListener;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class PlaySeekBar extends AbstractPlayLinearLayout {
  private static final int MSG_SEEK = 0;

  public static final int DEFAULT_WIDTH = ScaleUtil.scale(1778);

  private FocusImageView bgView;
  private FocusImageView progressView;
  private FocusImageView trackView;

  private PlaySeekText seekText;

  /**
   * Both progress values share one unit, which the label formats with PlayUtil.secendToTime; the
   * filled width is their ratio applied to barWidth.
   */
  private long totalProgress, progress, secondaryProgress;
  /**
   * The container keeps the width barWidth had during construction, so a later setMaxWidth changes
   * only the progress-to-pixel mapping.
   */
  private int barWidth = DEFAULT_WIDTH;

  private boolean seeking;
  private SeekScheduler seekTimer;
  /**
   * seekCount counts presses in one burst and savedSeekPosition keeps the curve position from the
   * last key-up; both seed the scheduler on the next press and go back to 1 and 0 when
   * resetSeekRunnable runs.
   */
  private int seekCount = 1;
  private long savedSeekPosition;

  private OnSeekListener seekListener;


  private Runnable resetSeekRunnable = new Runnable() {

    @Override
    public void run() {
      seekCount = 1;
      savedSeekPosition = 0;
    }
  };

  /**
   * Hands each tick to seekHandler so progress and views change on the handler's thread; the step
   * is narrowed to int for the message.
   */
  private SeekTickListener seekCallback = new SeekTickListener() {

    @Override
    public void onTick(long seekCount, int forwardType) {
      Message msg = new Message();
      msg.what = MSG_SEEK;
      msg.obj = (int) seekCount;
      msg.arg1 = forwardType;
      seekHandler.sendMessage(msg);
    }
  };

  public PlaySeekBar(Context context) {
    super(context);
    init(context);
  }

  public PlaySeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PlaySeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void setMaxWidth(int maxWidth) {
    barWidth = maxWidth;

  }

  public void setTotalProgress(long total) {
    totalProgress = total;
  }

  /**
   * Applies a new total first so the width uses it; operator false marks a change not made by key
   * seeking, which passes true.
   */
  public void setProgress(long posotion, long total) {
    updateTotalProgress(total);
    setProgress(posotion, false);
  }

  private void updateTotalProgress(long total) {
    if (totalProgress != total) {
      setTotalProgress(total);
    }
  }

  /**
   * Only with a positive total does it set the filled width to barWidth * progress /
   * totalProgress, capped at barWidth, then move the label and notify the listener; otherwise only
   * the stored value changes. Example: barWidth 1778, progress 30, total 120 gives 444 px.
   */
  public void setProgress(long position, boolean operator) {
    progress = position;
    RelativeLayout.LayoutParams progressViewParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();

    if (0 < totalProgress) {
      if (progress < totalProgress) {
        progressViewParams.width = (int) ((barWidth * progress) / (double) totalProgress);
      } else {
        progressViewParams.width = barWidth;
      }
      progressView.setLayoutParams(progressViewParams);
      updateSeekText(progressViewParams.width);

      if (seekListener != null) {
        seekListener.onProgressChanged(this, progress, totalProgress, operator);
      }
    }
  }

  public long getProgress() {
    return progress;
  }

  protected void init(Context context) {
    setOrientation(LinearLayout.VERTICAL);
    clearFocusDrable();
    setFocusable(true);
    initViews(context);
    initSeekText(context);
  }

  private void initViews(Context context) {
    FocusRelativeLayout container = new FocusRelativeLayout(context);

    trackView = createTrackView(container, context);
    progressView = createProgressView(container, context);
    bgView = createProgressView(container, context);

    trackView.setBackgroundDrawable(new SemiTransparentStrokeDrawable());
    progressView.setBackgroundColor(ColorPalette.colorBlue);
    bgView.setBackgroundColor(ColorPalette.colorWhite20);

    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
        barWidth, ScaleUtil.scale(8));
    containerParams.gravity = Gravity.CENTER_HORIZONTAL;
    addView(container, containerParams);
    progress = 0;
    secondaryProgress = 0;
    totalProgress = 100;
    // seekText is not built yet, so this first draw at 0 of 100 skips the label.
    setProgress(progress, totalProgress);
  }

  private FocusImageView createProgressView(
      FocusRelativeLayout container, Context context) {
    // A 1776 by 6 scaled strip, centred and inset by one scaled pixel so it lies inside the 8-high
    // stroked track.
    FocusImageView progressView = new FocusImageView(context);
    progressView.setScaleType(ImageView.ScaleType.FIT_XY);
    RelativeLayout.LayoutParams progressViewParams = new RelativeLayout.LayoutParams(
        ScaleUtil.scale(1776), ScaleUtil.scale(6));
    progressViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
    progressViewParams.leftMargin = ScaleUtil.scale(1);
    container.addView(progressView, progressViewParams);
    return progressView;
  }

  private FocusImageView createTrackView(FocusRelativeLayout container, Context context) {
    FocusImageView trackView = new FocusImageView(context);
    trackView.setScaleType(ImageView.ScaleType.FIT_XY);
    container.addView(trackView, new RelativeLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(8)));
    return trackView;
  }

  private void initSeekText(Context context) {
    seekText = new PlaySeekText(context);
    RelativeLayout.LayoutParams seekTextParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    seekTextParams.setMargins(0, ScaleUtil.scale(-1), 0, 0);
    addView(seekText, seekTextParams);
  }

  @Override
  public boolean onGetKeyDown(int keyCode, KeyEvent event) {
    // While seeking is set, a left key only ends the seek through onSeekEnd and is consumed,
    // provided a listener exists; otherwise it seeks backward. Other keys except menu clear the
    // flag and hide the info view, and back hides it only when no back handler is registered.
    if (PlayInfoCenter.getPlayParams() != null) {
      PlayInfoCenter.getPlayParams().setIdle(false);
    }

    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
      if (seeking) {
        seeking = false;
        if (seekListener != null) {
          seekListener.onSeekEnd();
          return true;
        }
      }
      seekByKey(event.getRepeatCount(), false);
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      if (seeking) {
        seeking = false;
      }
      seekByKey(event.getRepeatCount(), true);
    } else {
      if (keyCode != KeyEvent.KEYCODE_MENU && seeking) {
        seeking = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (PlayInfoCenter.getPlayParams().getBackHandler() == null) {
            ViewMessageSender.showInfo(false);
          }
        } else {
          ViewMessageSender.showInfo(false);
        }
      }
      return super.onGetKeyDown(keyCode, event);
    }
    return true;
  }

  @Override
  public boolean onGetKeyUp(int keyCode, KeyEvent event) {
    // Releasing either arrow ends the current press through finishSeek and is consumed.
    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
      finishSeek();
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      if (seeking) {
        seeking = false;
        ViewMessageSender.showInfo(false);
      }
      return super.onGetKeyUp(keyCode, event);
    } else {
      return super.onGetKeyUp(keyCode, event);
    }
    return true;
  }

  /**
   * Runs on every key-down, repeats included. The scheduler is built once with the total at that
   * moment. On a press's first key-down, it gets the press count and saved position, so each press
   * in a burst starts further along the curve; stop() then posts a tick task. The pending reset is
   * cancelled so the burst goes on.
   */
  public void seekByKey(int repeatCount, boolean forward) {
    if (seekListener != null) {
      seekListener.onSeekActiveChanged(forward);
    }
    if (null == seekTimer) {
      seekTimer = new SeekScheduler(seekCallback, totalProgress);
    }
    // 0: forward, 1: backward
    int forwardNumber = forward ? 0 : 1;
    seekTimer.setForwardType(forwardNumber);
    if (seekTimer.isReady()) {
      if (repeatCount == 0) {
        seekTimer.setState(seekCount, savedSeekPosition);
        seekCount++;
      }
      seekTimer.stop();
    }
    removeCallbacks(resetSeekRunnable);
  }

  private void finishSeek() {
    if (seekTimer != null) {
      // consumeLastPosition also zeroes the scheduler's count and position, so the saved value is
      // their only copy.
      savedSeekPosition = seekTimer.consumeLastPosition();
      seekTimer.resume();
      postDelayed(resetSeekRunnable, 800);
    }
  }

  @SuppressLint("HandlerLeak")
  private Handler seekHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case MSG_SEEK:
        applySeekDelta((Integer) msg.obj, msg.arg1);
        break;
      }
    }
  };

  /**
   * forwardType 0 adds sc and any other value subtracts it; the result is clamped to
   * 0..totalProgress. Example: progress 50, total 100, forward 60 gives 110, clamped to 100.
   */
  private void applySeekDelta(int sc, int forwardType) {
    PlayUtil.debugLog("sc:" + sc + ",forwardType:" + forwardType);
    if (forwardType == 0) {
      progress = progress + sc;
    } else {
      progress = progress - sc;
    }

    if (progress > totalProgress) {
      progress = totalProgress;
    }
    if (progress < 0) {
      progress = 0;
    }
    setProgress(progress, true);

  }

  /**
   * Works only while the label is visible. Its left margin puts its centre at offset plus 73
   * scaled px. If it has no width yet, it is measured with unspecified size. Example: offset 444
   * and width 100 give 394 plus the scaled 73.
   */
  private void updateSeekText(int offset) {
    if (seekText != null && seekText.getVisibility() == View.VISIBLE) {
      String text = PlayUtil.secendToTime(progress);
      seekText.setText(text);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) seekText
          .getLayoutParams();
      double w = seekText.getWidth();
      if (w == 0) {
        seekText.measure(0, 0);
        w = seekText.getMeasuredWidth();
      }
      params.setMargins((int) (offset - w / 2d + ScaleUtil.scale(72 + 1)), ScaleUtil.scale(-1),
          0, 0);
      seekText.setLayoutParams(params);
    }
  }

  public void setOnSeekListener(OnSeekListener l) {
    seekListener = l;
  }

  /**
   * enlarge and enlargeImmediately apply the same lift and stretch; the immediate form skips the
   * animation and is the only method that sets seeking.
   */
  public void enlarge() {
    seeking = false;
    ViewPropertyAnimator.animate(this).translationY(ScaleUtil.scale(89)).scaleX(1.079f)
        .setDuration(300).start();

  }

  public void shrink(long duration) {
    seeking = false;
    ViewPropertyAnimator.animate(this).translationY(0).scaleX(1f)
        .setDuration(duration).start();
  }

  public void enlargeImmediately() {
    seeking = true;
    ViewPropertyAnimator.animate(this).translationY(ScaleUtil.scale(89)).scaleX(1.079f)
        .setDuration(0).start();
  }

  /**
   * Dropping the scheduler makes the next seek build a fresh one from the current total.
   */
  public void release() {
    if (seekTimer != null) {
      seekTimer.release();
      seekTimer = null;
    }
  }

  /**
   * onProgressChanged fires each time setProgress draws, with operator true for key seeks;
   * onSeekEnd fires when a left key ends a seek begun by enlargeImmediately.
   */
  public interface OnSeekListener {
    void onSeekActiveChanged(boolean forward);

    void onProgressChanged(PlaySeekBar seekbar, long progress, long max, boolean operator);

    void onSeekEnd();
  }
}
