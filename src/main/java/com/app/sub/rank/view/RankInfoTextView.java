/*
 * Shows a title, subtitle and summary as three shadowed text lines from one inflated layout, and
 * fades the whole block in each time new text is set while it is visible. Each constructor runs
 * initViews, so the three child fields are bound before setData can be called.
 */
package com.app.sub.rank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.sub.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.plugin.res.ResManager;

public class RankInfoTextView extends FocusRelativeLayout {

	private FocusTextView titleView;
	private FocusTextView subtitleView;
	private FocusTextView summaryView;

	public RankInfoTextView(Context context) {
		super(context);
		initViews();
	}

	public RankInfoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public RankInfoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Inflates the layout into this view itself, then looks up the three text views. All three get
	 * the same shadow: a scaled 12 blur radius, no horizontal offset, a scaled 4 downward offset
	 * and the black_10 color.
	 */
	private void initViews() {
		ResManager.getInstance().inflate(R.layout.subject_rank_textinfo_view, this, true);
		titleView = (FocusTextView) findViewById(R.id.subject_vertical_video_movie_content_title);
		subtitleView = (FocusTextView) findViewById(R.id.subject_vertical_video_movie_content_subtitle);
		summaryView = (FocusTextView) findViewById(R.id.subject_vertical_video_movie_content_summary);

		titleView.setShadowLayer(ScaleUtil.scale(12), 0, ScaleUtil.scale(4), ResManager.getInstance().getColor(R.color.black_10));
		subtitleView.setShadowLayer(ScaleUtil.scale(12), 0, ScaleUtil.scale(4), ResManager.getInstance().getColor(R.color.black_10));
		summaryView.setShadowLayer(ScaleUtil.scale(12), 0, ScaleUtil.scale(4), ResManager.getInstance().getColor(R.color.black_10));
	}

	public void setData(String title, String subTitle, String summary) {
		// All three fields are emptied before any new value is written, so the block is reset as a
		// whole before it takes the new text.
		titleView.setText(""); // 第一行添加赋值空字符
		subtitleView.setText("");
		summaryView.setText("");
		titleView.setText(title);
		subtitleView.setText(subTitle);
		summaryView.setText(summary);
		// The fade lasts 1000 ms and runs only when this view is VISIBLE; a hidden or gone view
		// takes the new text without animating.
		if (getVisibility() == View.VISIBLE) {
			FadeInBitmapDisplayer.animate(this, 1000);
		}
	}
}
