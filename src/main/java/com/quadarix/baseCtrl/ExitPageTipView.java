/*
 * Shows a tip icon followed by one centred line of tip text in a fixed-size row. The text stays
 * empty until setTipText is called.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadarix.helper.TipViewLayout;
import com.quadarix.kids.R;

/**
 * 退出页提示信息的视图
 */
public class ExitPageTipView extends LinearLayout {

	private TextView tipText;

	public ExitPageTipView(Context context) {
		super(context);

		initViews();
	}

	public ExitPageTipView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews() {
		Context context = this.getContext();

		ImageView tipImg = new ImageView(context);
		tipImg.setScaleType(ImageView.ScaleType.FIT_XY);
		tipImg.setImageResource(R.drawable.exit_page_tip_icon);

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				TipViewLayout.ICON_WIDTH, TipViewLayout.ICON_HEIGHT);
		// Only a top margin is set, which moves the icon down inside the row.
		imgParams.setMargins(0, TipViewLayout.ICON_TOP_MARGIN, 0,0);
		addView(tipImg, imgParams);

		tipText = new TextView(context);
		// The colour is ARGB: light grey with alpha 0xB2, about 70% opaque.
		tipText.setTextColor(0xB2EFEFEF);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				TipViewLayout.TEXT_SIZE);
		tipText.setGravity(Gravity.CENTER);
		
		// A weight of 1 gives the text the width left over after the icon.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);

		addView(tipText, textParams);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes from TipViewLayout no matter what the parent offered.
		setMeasuredDimension(TipViewLayout.WIDTH,
				TipViewLayout.HEIGHT);
	}

	public void setTipText(String text) {
		tipText.setText(text);
	}

}
