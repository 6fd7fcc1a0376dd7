/*
 * Builds the subtitle overlay once and attaches it to the manager's parent view. It creates a root
 * frame holding a bottom-centred container with a vertical pair of outlined single-line text
 * views, and stores them in the manager's shared fields. It then calls layoutSubtitles to scale
 * text and margins to the current view and video size. A non-null subtitleRoot means the overlay
 * already exists, so repeated posts do nothing.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

class SubtitleLayoutTask implements Runnable {
    final SubtitleManager manager;

    SubtitleLayoutTask(SubtitleManager instance) {
        manager = instance;
    }

    @Override
    public void run() {
        Context context = manager.context;
        if (manager.subtitleRoot == null) {
            manager.subtitleRoot = new FrameLayout(context);
            manager.subtitleContainer = new FrameLayout(context);
            LinearLayout lineContainer = new LinearLayout(context);

            // Single line, ellipsized at the end, white on the outline; the second line repeats
            // this setup one sp smaller, as layoutSubtitles does with mainFontScale minus one.
            manager.firstLine = new OutlineTextView(context);
            manager.firstLine.setLines(1);
            manager.firstLine.setEllipsize(TextUtils.TruncateAt.END);
            manager.firstLine.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            manager.firstLine.setTextColor(0xffffffff);
            manager.firstLine.applyLineSpacing(5, 1);
            manager.firstLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, SubtitleManager.baseTextSize);
            // Starts both the line and its outline copy on the same empty text.
            manager.firstLine.setSubtitleText("");

            manager.secondLine = new OutlineTextView(context);
            manager.secondLine.setLines(1);
            manager.secondLine.setEllipsize(TextUtils.TruncateAt.END);
            manager.secondLine.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            manager.secondLine.setTextColor(0xffffffff);
            manager.secondLine.applyLineSpacing(5, 1);
            manager.secondLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, SubtitleManager.baseTextSize - 1.0f);
            manager.secondLine.setSubtitleText("");

            lineContainer.setOrientation(LinearLayout.VERTICAL);
            lineContainer.addView(manager.firstLine);
            lineContainer.addView(manager.secondLine);
            manager.subtitleContainer.addView(lineContainer);

            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Default side margins of 100 and a bottom margin of 19, scaled by getDensity; a
            // factor of 2.0 gives 200 and 38. layoutSubtitles replaces them when the sizes are
            // valid.
            containerParams.setMargins((int) (100.0f * MessageSender.getDensity(context)), 0, (int) (100.0f * MessageSender.getDensity(context)), (int) (19.0f * MessageSender.getDensity(context)));
            containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            manager.subtitleRoot.addView(manager.subtitleContainer, containerParams);

            // parentView must implement IVideoViewBase or the cast throws. Its mid layout, when
            // present, hosts the overlay, and the detach code removes it from the same place.
            if (((IVideoViewBase) manager.parentView).getMidLayout() != null) {
                ((IVideoViewBase) manager.parentView).getMidLayout().addView(manager.subtitleRoot);
            } else {
                manager.parentView.addView(manager.subtitleRoot);
            }

            // If the parent has no size yet or the video size is unknown, layoutSubtitles returns
            // early and the defaults above stay.
            manager.layoutSubtitles(manager.parentView.getWidth(), manager.parentView.getHeight(), 
                    manager.player.getVideoWidth(), manager.player.getVideoHeight());
        }
    }
}
