/*
 * Makes a TextView report itself as always focused so its marquee keeps scrolling; the three
 * constructors mirror TextView's so it can be built in code or from layout XML.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollForeverTextView extends TextView {
	 public ScrollForeverTextView(Context context) {
		  super(context);
	 }
	 
	 public ScrollForeverTextView(Context context, AttributeSet attrs) {
		  super(context, attrs);
	 }
	 
	 public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);
	 }
	 
	 //重写isFocused方法，Android系统在一旦测测到某个TextView的isFocused返回true（true表示这个控件获得了焦点），就让TextView的滚动效果开始了 
	 @Override
	 public boolean isFocused() {
		  return true;
	 }
}
