/*
 * A ScrollView whose single vertical LinearLayout holds the dialog entries, followed by an
 * invisible spacer and a push layout. Adding or removing a view wraps it in an AnimationViewItem
 * and passes it to getManage().startAnimation. That item then edits mLinearLayout,
 * mintLayoutHeight and mFullScrollEnabled and posts follow-up work on mHandler.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogContainer extends ScrollView{
	public static final int ANIMATION_TYPE_ALPHA = 1;
	public static final int ANIMATION_TYPE_MOVE = 2;
	public static final int ANIMATION_TYPE_NO = 3;
	public ArrayList pushList = new ArrayList();
	/**
	 * Stays 0 unless set from outside; the items use it as the push layout's height.
	 */
	public int mPushLayoutHeight = 0;
	public LinearLayout mLinearLayout;
	public LinearLayout mPushLayout;
	TextView mAppendLayout ;
	/**
	 * Current spacer height, recomputed by each AnimationViewItem and used when the spacer is
	 * re-added.
	 */
	int mintLayoutHeight = 0;

	boolean mFullScrollEnabled = true;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the container.
	 */
	Handler mHandler = new Handler();



	public DialogContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setSmoothScrollingEnabled(true);
		// The spacer and push layout are created here but only attached to mLinearLayout by
		// AnimationViewItem.
		mAppendLayout = new TextView(context);
		mAppendLayout.setVisibility(View.INVISIBLE);
		mAppendLayout.setTag("mAppendLayout");
		setVerticalScrollBarEnabled(false);
		mLinearLayout = new LinearLayout(context);
		mPushLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		addView(mLinearLayout, lp);
		this.setFadingEdgeLength(0);
	}

	public DialogContainer(Context context)
	{
		this(context, null);
	}


	public void addMyView(View view, boolean isDown, int type, boolean singleTop, LinearLayout.LayoutParams lp)
	{
		AnimationViewItem item = new AnimationViewItem(this, type, true, view, isDown, lp, singleTop);
		AnimationViewItem.getManage().startAnimation(item);
	}

	public void addUserTextView( View view, LinearLayout.LayoutParams lp)
	{
		// User text is placed as single top, so it starts at the top of the screen with the spacer
		// below it, and old entries may be trimmed.
		addMyView(view, true, DialogContainer.ANIMATION_TYPE_NO, true, lp);
	 }
	public void addResultView(View view,   LinearLayout.LayoutParams lp)
	{
		// A result view shrinks the existing spacer instead of resetting it.
		addMyView(view, false, DialogContainer.ANIMATION_TYPE_NO, false, lp);
	 }

	public void removeMyView(View view)
	{
		// Default removal has no animation; its "down" flag reaches the item as its single-top
		// value.
		removeMyView(view, DialogContainer.ANIMATION_TYPE_NO, true);
	}
	public void removeMyView(View view, int type, boolean down)
	{
		AnimationViewItem item = new AnimationViewItem(this, type, false, view, false, null, down);
		AnimationViewItem.getManage().startAnimation(item);
	}
}
