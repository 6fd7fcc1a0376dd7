/*
 * Shortens text to fit a pixel width by cutting it before the first character that overflows, and
 * colours the runs of digits in a string. fitText is an alias of truncateToWidth.
 */
package com.lib.util;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字处理工具类
 */
public class TextFitUtil {

	/**
	 * 文本截断至指定宽度
	 *
	 * @param size  字号
	 */
	public static String truncateToWidth(String text, int width, float size) {
		// Empty or null text returns null, not "".
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		Paint paint = new Paint();
		paint.setTextSize(size);

		// 找出累计宽度超出的字符位置
		float[] textEditArr = new float[1];
		int textSize = text.length();
		int textPosition = 0;
		float textWidth = 0;
		// Each character is measured on its own and the widths are summed. With width 25 and 10 px
		// characters, the sum passes 25 at index 2, so "abcd" becomes "ab".
		for (; textPosition < textSize; textPosition++) {
			paint.getTextWidths(
					text.substring(textPosition, textPosition + 1),
					textEditArr);
			textWidth += textEditArr[0];
			if (textWidth > width) {
				break;
			}
		}
		// 全部放得下时不截断
		if (textPosition >= textSize) {
			textPosition = 0;
		}
		// Position 0 also results when the first character alone is wider than width, and then the
		// whole text is returned.
		if (textPosition != 0) {
			text = text.substring(0, textPosition);
		}

		return text;
	}

	/**
	 * 高亮文本中数字
	 */
	public static SpannableString highlightDigits(String text, int color) {
		SpannableString spannableString = new SpannableString(text);
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
			// Each maximal run of digits gets its own span. The inclusive ends mean text inserted
			// later at a run's edge takes the colour too.
			spannableString.setSpan(colorSpan, start, end,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return spannableString;
	}


	public static String fitText(String text, int width, float size) {
		return truncateToWidth(text, width, size);
	}
}
