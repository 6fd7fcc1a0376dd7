/*
 * Static helpers for search results: pageCount divides and rounds up, and formatScore turns a
 * numeric string into one-decimal score text, capped at "10".
 */
package com.app.basic.search.format;

import android.text.TextUtils;

public class ScoreFormatter {
    /**
     * A partial last page counts as a page: 25 items at 10 per page give 3. A countPerPage of zero
     * throws ArithmeticException.
     */
    public static int pageCount(int itemCount, int countPerPage) {
        int pageCount;
        if (itemCount % countPerPage != 0) {
            pageCount = itemCount / countPerPage + 1;
        } else {
            pageCount = itemCount / countPerPage;
        }
        return pageCount;
    }

    public static String formatScore(String str) {
        String result = "";
        try {
            if (!TextUtils.isEmpty(str)) {
                float score = Float.valueOf(str);
                if (score > 0 && score < 10f) {
                    // Truncates rather than rounds: "7.86" gives "7.8". Blank, non-positive or
                    // unparsable input leaves the empty result.
                    result = String.format("%s.%s", (int) (score % 10),
                            (int) ((score * 10) % 10));
                } else if (score >= 10f) {
                    result = "10";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
