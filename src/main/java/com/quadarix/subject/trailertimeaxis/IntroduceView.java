/*
 * Shows a heading centred across the top and a description block beneath it, built in code inside
 * a RelativeLayout. setContent fills both texts and clips the description before display.
 */
package com.quadarix.subject.trailertimeaxis;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.app.AppConfig;
import com.quadarix.helper.DeviceInfoHelper;
import com.quadarix.helper.DimenUtil;
import com.quadarix.kids.R;

public class IntroduceView extends RelativeLayout {
    private TextView titleView;
    private TextView introView;

    public IntroduceView(Context context) {
        super(context);
        initViews();
    }

    public IntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        titleView = new TextView(getContext());
        // Fixed id so introView can be placed BELOW it; it must stay unique among this layout's
        // children.
        titleView.setId(100);
        // COMPLEX_UNIT_PX with raw numbers, so text sizes here are not passed through
        // DimenUtil.scale the way the widths and margins are.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
        titleView.setTextColor(Color.WHITE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(titleView, params);

        introView = new TextView(getContext());
        introView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
        introView.setTextColor(AppConfig.getAppResources().getColor(R.color.exit_page_eixt_focused));
        introView.setLineSpacing(DimenUtil.scale(10), 1.0f);
        params = new LayoutParams(DimenUtil.scale(520), LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, 100);
        params.topMargin = DimenUtil.scale(15);
        addView(introView, params);


    }

    /**
     * Empty or null arguments leave the previous text in place rather than clearing it.
     */
    public void setContent(String title, String content) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            // Clipped with 24, matching introView's text size, plus 488 and 5, so long content is
            // shortened before it reaches the view.
            introView.setText(DeviceInfoHelper.clipTextToSize(content, 24, 488, 5));
        }
    }


}
