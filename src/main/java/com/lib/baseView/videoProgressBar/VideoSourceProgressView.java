/*
 * Shows a progress bar made of a stretching image whose width follows a 0–100 value, plus a
 * highlight image. The highlight is hidden only when the value reaches 100. Both images come from
 * an inflated layout and get their backgrounds in initViews().
 */
package com.lib.baseView.videoProgressBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.common.R;

public class VideoSourceProgressView extends RoundLayoutView {

    private ImageView highlightImage;
    private ImageView moveImage;

    public VideoSourceProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    public VideoSourceProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public VideoSourceProgressView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The width is value × 4.82 pixels. For example, 50 gives 241 and 100 gives 482. The result is
     * truncated to an int.
     */
    public void setValue(int value) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveImage.getLayoutParams();
        // If no params exist yet, it falls back to wrap-content width and match-parent height
        // before setting the width.
        if (null == params) {
            params = new RelativeLayout.LayoutParams(-2, -1);
        }

        if (100 == value) {
            highlightImage.setVisibility(View.INVISIBLE);
        } else {
            highlightImage.setVisibility(View.VISIBLE);
        }
        params.width = (int) (value * 4.82);
        moveImage.setLayoutParams(params);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_videosource_progress, this);

        moveImage = (ImageView) findViewById(R.id.progress_image_move);
        highlightImage = (ImageView) findViewById(R.id.progress_image_highlight);

        moveImage.setBackgroundResource(R.drawable.settings_playset_sort_progress);
        highlightImage.setBackgroundResource(R.drawable.settings_playset_sort_progress_highlight);

        // Starts the bar at zero width with the highlight visible.
        setValue(0);
    }
}
