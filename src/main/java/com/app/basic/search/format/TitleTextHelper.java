/*
 * Text helpers for search items: applyTitleColors colors a title on a FocusTextView so a matched
 * keyword stands out, with the rest in a focus-dependent color; joinWithSlash joins a list with
 * "/" separators.
 */
package com.app.basic.search.format;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class TitleTextHelper {
    /**
     * index is where keyword starts in title, and -1 means no match. With a match, three spans
     * cover the title: before the keyword, the keyword itself, and after it. The outer parts are
     * white when focused and white_40 otherwise. Example: title "Hello World", keyword "World",
     * index 6 gives ranges 0–6, 6–11 and 11–11.
     */
    public static void applyTitleColors(Context context, String title, String keyword,
                                        int index, boolean hasFocus, FocusTextView textView) {
        if (index == -1) {
            // 不包含关键字的正常显示
            textView.setText(title);
            if (hasFocus) {
                textView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            } else {
                textView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
            }
        } else {
            // keyword must be non-null here, and index plus its length must stay within title, or
            // setSpan throws.
            SpannableString spanText = new SpannableString(title);
            if (hasFocus) {
                spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white)), 0, index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white_40)), 0, index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The keyword keeps its highlight color whatever the focus state.
            spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.search_item_long_poster_title)),
                    index,
                    index + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (hasFocus) {
                spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white)), index + keyword.length(),
                        spanText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white_40)), index + keyword.length(),
                        spanText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spanText);
        }
    }

    /**
     * ["A","B","C"] gives "A/B/C"; a one-item list gives that item alone; an empty list gives "".
     */
    public static String joinWithSlash(ArrayList<String> values) {
        StringBuilder displaySb = new StringBuilder();
        for (int j = 0; j < values.size(); j++) {
            if (j != 0) {
                displaySb.append("/");
            }
            displaySb.append(values.get(j));
        }
        return displaySb.toString();
    }
}
