/*
 * Builds the time label shown under the seek bar: a small arrow image at the top and a light-blue
 * time text, starting at "00:00:00", held at the bottom with a 30 scaled px margin. PlaySeekBar
 * sets its text and horizontal position as progress changes.
 */
package com.hm.playsdk.viewModule.info.vod.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;

public class PlaySeekText extends FocusRelativeLayout {
  private FocusTextView textView;

  public PlaySeekText(Context context) {
    super(context);
    initViews(context);
  }

  public PlaySeekText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public PlaySeekText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  private void initViews(Context context) {
    // Centring children horizontally gives the arrow and the text one shared centre line, which
    // PlaySeekBar aligns with the end of the filled bar.
    setGravity(Gravity.CENTER_HORIZONTAL);

    FocusImageView iconView = new FocusImageView(context);
    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    DrawableUtil.setImageFromAssets(context, iconView, "playing_icon_arow.png");
    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(18),
        ScaleUtil.scale(12));
    iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    addView(iconView, iconParams);

    textView = DrawableUtil.createTextView(context, ColorPalette.colorLightBlue,
        "00:00:00", ScaleUtil.scale(36));
    textView.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    textParams.bottomMargin = ScaleUtil.scale(30);
    addView(textView, textParams);
  }

  /**
   * Changes only the text; the caller positions the label through its layout params.
   */
  public void setText(String text) {
    if (textView != null) {
      textView.setText(text);
    }
  }
}
