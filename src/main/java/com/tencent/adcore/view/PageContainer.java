/*
 * Dark grey frame whose only child made here is a light grey, horizontally centred label pinned to
 * the top edge; views added later draw above it.
 */
package com.tencent.adcore.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 广告页网页容器：网页下面一行文字说明网页由哪个网站提供，网页拉过顶部时露出。
 */
class PageContainer extends FrameLayout {

    private final TextView sourceText;

    PageContainer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        sourceText = new TextView(context);
        sourceText.setTextColor(Color.LTGRAY);
        sourceText.setGravity(Gravity.CENTER_HORIZONTAL);
        // 12 dp in pixels: with density 2.0 the padding is 24 px on each side, and the cast drops
        // any fraction.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        sourceText.setPadding(pad, pad, pad, pad);
        addView(sourceText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    void setSourceText(CharSequence text) {
        sourceText.setText(text);
    }
}
