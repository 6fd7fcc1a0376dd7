/*
 * A text bubble view built entirely in code. An outer padded RelativeLayout holds an inner one
 * containing a hidden error icon, a main white text and an error text, backed by a nine-patch
 * decoded from assets. showText, showSelect and showErrorText fill in content. caculateChangeLine
 * breaks text into lines narrower than 300dp by measuring with the main text's Paint, passing each
 * paragraph to the recursive caculateOneLine, which adds 25dp to mHeight per produced line.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.xiri.utility.NinePatchUtils;
import com.iflytek.xiri.utility.XiriUtil;

import java.util.List;

public class AppItem extends FrameLayout {
	private Context mContext;
	private TextView mTextView;
	private TextView mErrorTextView;
	/**
	 * Running total of line heights added by caculateOneLine; it is only ever increased, so it
	 * keeps growing across calls.
	 */
	private int mHeight = 0;
	private ListView mListResult;
	private ImageView mImageError;

	public AppItem(Context context) {
		this(context, null);
	}

	public AppItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeLayout.setLayoutParams(params);
		relativeLayout.setPadding(XiriUtil.dp2px(context, 22), 0, XiriUtil.dp2px(context, 10), 0);

		RelativeLayout relativeLayout2 = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsChild1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsChild1.topMargin = XiriUtil.dp2px(context, 16);
		paramsChild1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeLayout2.setLayoutParams(paramsChild1);
		relativeLayout2.setPadding(0, 0, 0, 0);
		relativeLayout2.setMinimumHeight(XiriUtil.dp2px(context, 30));
		
		mImageError = new ImageView(context);
		mImageError.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mImageError.setVisibility(View.GONE);
		Bitmap icon = XiriUtil.getImageFromAssetsFile(context,"no3_error.png");
		mImageError.setBackgroundDrawable(new BitmapDrawable(icon));
		relativeLayout2.addView(mImageError);
		

		mTextView = new TextView(context);
		mTextView.setPadding(XiriUtil.dp2px(context, 22), XiriUtil.dp2px(context, 18),
				XiriUtil.dp2px(context, 10), XiriUtil.dp2px(context, 8));
		mTextView.setTextSize(XiriUtil.sp2px(context, 24));
		mTextView.setTextColor(Color.WHITE);
		relativeLayout2.addView(mTextView);

		mErrorTextView = new TextView(context);
		mErrorTextView.setPadding(XiriUtil.dp2px(context, 10), XiriUtil.dp2px(context, 8),
				XiriUtil.dp2px(context, 23), XiriUtil.dp2px(context, 8));
		mErrorTextView.setTextSize(XiriUtil.sp2px(context, 24));
		mErrorTextView.setTextColor(Color.WHITE);
		relativeLayout2.addView(mErrorTextView);

		// If the nine-patch cannot be decoded the stack trace is printed and the inner layout
		// keeps no background.
		try{
			Drawable pic = NinePatchUtils.decodeDrawableFromAsset(
					context, "no5_app_text.9.png");
			relativeLayout2.setBackgroundDrawable(pic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		relativeLayout.addView(relativeLayout2);

		addView(relativeLayout, params);
	}

	public String getText() {
		return mTextView.getText().toString();
	}

	public void showErrorText(String text) {
		// Hides the error icon and sets the error label; the main text is left as it was.
		if (mTextView != null) {
			mImageError.setVisibility(View.GONE);
			mErrorTextView.setText(text);
		}
	}

	public void showSelect(String question, List app) {
		if (mTextView != null) {			
			mTextView.setText(question);

		}
		if (mListResult != null) {
			mListResult.setAdapter(new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_expandable_list_item_1, app));
		}
	}

	public void showText(String text, boolean isEmpty) {
		if (mTextView != null) {
			mTextView.setText(text);
		}
	}

	/**
	 * Returns text with newlines inserted so that each line measures under 300dp; text already
	 * narrower than that is returned unchanged.
	 */
	private String caculateOneLine(String text) {
		TextPaint paint = mTextView.getPaint();
		int viewWidth = XiriUtil.dp2px(mContext, 300);
		int viewHeight = XiriUtil.dp2px(mContext, 25);
		StringBuilder builder = new StringBuilder();

		int width = (int) paint.measureText(text);
		int length = text.length();
		// Integer division: lines is 0 only when the whole text is narrower than viewWidth.
		int lines = width / viewWidth;

		if (lines == 0) {
			mHeight += viewHeight;
		} else {
			lines = lines + 1;
			int subSize = length / lines;

			String subOne = text.substring(0, subSize);
			width = (int) paint.measureText(subOne);
			if (width < viewWidth) {
				// Growing stops at the first prefix at least viewWidth wide, and cannot pass the
				// end because the full text is already that wide; subSize then steps back one and
				// subOne two chars, leaving room to spare.
				while (width < viewWidth) {
					subSize++;
					subOne = text.substring(0, subSize);
					width = (int) paint.measureText(subOne);
				}
				subSize--;
				subOne = subOne.substring(0, subOne.length() - 2);
			} else {
				// Shrinking stops at the first prefix no wider than viewWidth; subOne then drops
				// one more char.
				while (width > viewWidth) {
					subSize--;
					subOne = text.substring(0, subSize);
					width = (int) paint.measureText(subOne);
				}
				subOne = subOne.substring(0, subOne.length() - 1);
			}

			builder.append(subOne);
			mHeight += viewHeight;
			// In both branches subOne ends up with subSize - 1 chars, so the remainder starts
			// right after it with nothing lost or repeated; it is then wrapped recursively.
			String substring = text.substring(subSize -1);// 多减掉一个
			builder.append("\n");
			substring = caculateOneLine(substring);
			builder.append(substring);

			text = builder.toString();
		}

		return text;
	}
	
	public String caculateChangeLine(String text) {
		StringBuilder builder = new StringBuilder();
		// String.split drops trailing empty pieces, so trailing newlines are lost; blank lines
		// inside are kept and each still adds one line height.
		String[] split = text.toString().split("\n");
		for (int i = 0, length = split.length; i < length; i++) {
			String ss = caculateOneLine(split[i]);
			builder.append(ss);
			if (i != length - 1) {
				builder.append("\n");
			}
		}
		
		return builder.toString();
	}

}
