/*
 * Shows a media score as text next to a bar whose width grows with the score, reaching 102 px at
 * 10. setScore normalises the string, sets the text, sizes the bar and shows the widget. The
 * widget starts hidden and is hidden again for null or unparseable input.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

/**
 * 退出页媒体评分的视图
 */
public class ExitPagePosterScoreView extends AbsoluteLayout {

	private View scoreImage;
	private TextView scoreText;
	private View rootView;
	protected ScreenAdapter imageOptions = ScreenAdapter.getInstance(getContext());

	// 评分条的最大宽度
	private static int maxBarWidth = 102;

	public ExitPagePosterScoreView(Context context) {
		super(context);
		initViews();
	}

	public ExitPagePosterScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {

		Context context = this.getContext();
		// With attachToRoot true, inflate returns this view itself, so changing rootView's
		// visibility shows or hides the whole widget.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_exit_page_poster_score, this, true);

		scoreText = (TextView) rootView
				.findViewById(R.id.view_exit_page_poster_score_text);
		scoreImage = rootView.findViewById(R.id.view_exit_page_poster_score_img);
		rootView.setVisibility(View.INVISIBLE);
	}

	/*
	 * 按照评分的比例计算评分白数的宽度，乘以最大宽度
	 */
	private void setScoreValue(float value) {
		AbsoluteLayout.LayoutParams scoreParams = (LayoutParams) scoreImage.getLayoutParams();
		// The width is truncated to whole pixels: "7.5" gives 102×7.5/10 = 76.5, so 76 px. Scores
		// above 10 make the bar wider than 102.
		scoreParams.width = (int) (maxBarWidth * value / 10f);
		scoreImage.setLayoutParams(scoreParams);
	}

	public void setScore(String scoreStr) {
		if (scoreStr == null) {
			rootView.setVisibility(View.INVISIBLE);
		} else {
			// A one-character score such as "8" becomes "8.0", which is shown and gives an 81 px
			// bar.
			if (scoreStr.length() == 1) {
				scoreStr += ".0";
			}
			// Both "0.0" and the empty string are shown as "6.0", which gives a 61 px bar.
			if (scoreStr.equals("0.0") || TextUtils.isEmpty(scoreStr)) {
				scoreStr = "6.0";
			}
			try {
				// The text is set before parsing, so an unparseable string stays in scoreText even
				// though the widget is then hidden.
				scoreText.setText(scoreStr);
				setScoreValue(Float.parseFloat(scoreStr));
				rootView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				rootView.setVisibility(View.INVISIBLE);
			}

		}
	}
}
