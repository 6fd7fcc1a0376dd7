package com.tencent.ads.view.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * 跑马灯控件.
 *
 */
class MarqueeTextView extends TextView {

    final CountDownView owner;

    MarqueeTextView(CountDownView countDownView, Context context) {
        super(context);
        owner = countDownView;
    }

    /**
     * Always reports focus, because the MARQUEE ellipsize only scrolls while the view is focused.
     */
    @Override
    public boolean isFocused() {
        // Forcing view to get focus in order to have running effect
        return true;
    }

}
