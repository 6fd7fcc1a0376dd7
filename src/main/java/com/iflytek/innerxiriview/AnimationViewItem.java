/*
 * Carries out one add or remove step for a view in a DialogContainer, as an item passed to
 * getManage().startAnimation. The container's vertical layout keeps an invisible spacer
 * (mAppendLayout) and the push layout as its last two children. Most paths here take both out,
 * change the content, then re-add them at the end, with the spacer sized from
 * container.mintLayoutHeight. onAnimationBefore places the view and sizes the spacer, and
 * getAnimation builds the fade or slide. onAnimationEnd scrolls, recomputes the spacer and posts
 * AddViewRun or RemoveViewRun, which call End().
 */
package com.iflytek.innerxiriview;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

class AnimationViewItem  extends AnimationItem {

	/**
	 * Durations in milliseconds for the slide and the fade animations.
	 */
	private static final long ANIMATION_TIME_MOVE = 800;
	private static final long ANIMATION_TIME_ALPHA = 300;
	private Animation mAnimation = null;
	private View mView = null;
	/**
	 * True for an add step, false for a removal; it picks the branch in every callback.
	 */
	private boolean mIsAdd = false;
	/**
	 * On an add, sizes the spacer so the new view starts at the top of the visible area; a removal
	 * stores the caller's "down" flag here.
	 */
	boolean mIsSingleTop = false;
	boolean mIsDown = false;
	DialogContainer container;
	private int mType;
	/**
	 * The removal path passes a null lp, in which case an added view gets default layout params.
	 */
	public AnimationViewItem(DialogContainer cl, int type, boolean isadd, View v, boolean updatescrollview, LinearLayout.LayoutParams lp, boolean singleTop)
	{
		container = cl;
		mType = type;
		mIsAdd = isadd;
		mIsSingleTop = singleTop;
		mView  = v;
		mLayout = lp;
		mIsDown = updatescrollview;

	}

	@Override
	public Animation getAnimation() {
		if(mAnimation == null)
		{
			if(mIsAdd)
			{
				if( mType == DialogContainer.ANIMATION_TYPE_ALPHA)
				{
				mAnimation = new AlphaAnimation(0.0f, 1.0f);
				mAnimation.setDuration(ANIMATION_TIME_ALPHA);}
				else if( mType == DialogContainer.ANIMATION_TYPE_MOVE)
				{
				DisplayMetrics dm = mView.getContext().getResources().getDisplayMetrics();
				 // Slide-in in absolute pixels: with a 1080-pixel display and a 300 spacer, the
				 // view travels from 1080 below its place to 300 above it.
				 mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
						0.0f,Animation.ABSOLUTE, dm.heightPixels , Animation.ABSOLUTE, 0-container.mintLayoutHeight);
				 mAnimation.setDuration(ANIMATION_TIME_MOVE);
				} 
			}
			else
			{
				if( mType  == DialogContainer.ANIMATION_TYPE_ALPHA)
				{
				mAnimation = new AlphaAnimation(1.0f, 0.0f);
				mAnimation.setDuration(ANIMATION_TIME_ALPHA);
				}
				else if( mType  == DialogContainer.ANIMATION_TYPE_MOVE)
				{
				DisplayMetrics dm = mView.getContext().getResources().getDisplayMetrics();
				 // Slide-out moves the view from its place down by one full display height.
				 mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
						0.0f,Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, dm.heightPixels);
				 mAnimation.setDuration(ANIMATION_TIME_MOVE);
				}
			}
			
		}
		return mAnimation;
	}

	@Override
	public long getAnimationTime() {
		if(mType  == DialogContainer.ANIMATION_TYPE_MOVE)
		{
			return ANIMATION_TIME_ALPHA;
		}
		else if(mType  == DialogContainer.ANIMATION_TYPE_ALPHA)
		{
			return ANIMATION_TIME_ALPHA;
		}
		return 5;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void onAnimationBefore() {
		// Reset on every step; only the non-single-top add path clears it, when the spacer runs
		// out.
		container.mFullScrollEnabled = true;
		
		if(mIsAdd)
		{
			
			if(mType == DialogContainer.ANIMATION_TYPE_ALPHA ||
					mType == DialogContainer.ANIMATION_TYPE_NO)
			{
				// Removing first moves a view that is already in the list to the end, since adding
				// a view that still has a parent throws IllegalStateException.
				container.mLinearLayout.removeView(mView);
				
				if(mLayout == null)
				{
				container.mLinearLayout.addView( mView);
				}
				else
				{
					container.mLinearLayout.addView( mView,mLayout);
				}
				if(mIsSingleTop)
				{
					// Width is capped at the container's width and height is unbounded, so the
					// measure gives the view's natural height before layout.
					int childWidthSpec = MeasureSpec.makeMeasureSpec(container.getWidth(),
							MeasureSpec.AT_MOST);
					int childHeightSpec = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
					mView.measure(childWidthSpec, childHeightSpec);
					container.mLinearLayout.removeView(container.mAppendLayout);
					container.mLinearLayout.removeView(container.mPushLayout);
					int height615 = mView.getMeasuredHeight();
					// Example: container 600, view 100, push 50 give a spacer of 450, so view plus
					// spacer plus push fill exactly one screen when scrolled to the bottom.
					container.mintLayoutHeight = container.getHeight()-height615-container.mPushLayoutHeight ;
					container.mLinearLayout.addView( container.mAppendLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mintLayoutHeight));
					container.mLinearLayout.addView( container.mPushLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mPushLayoutHeight));
				}
				else
				{
					container.mLinearLayout.removeView(container.mAppendLayout);
					container.mLinearLayout.removeView(container.mPushLayout);
					
					int childWidthSpec = MeasureSpec.makeMeasureSpec(container.getWidth(),
							MeasureSpec.AT_MOST);
					int childHeightSpec = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
					mView.measure(childWidthSpec, childHeightSpec);
					int height615 = mView.getMeasuredHeight();
					// The child count is taken after the spacer and push are out; when the
					// container has no height yet, a fixed base of 586 stands in for it.
					if(container.mLinearLayout.getChildCount()<5)
					{
						if(container.getHeight()<=0)
						{
							container.mintLayoutHeight = 586 -height615-container.mPushLayoutHeight;
						}
						else
						{
							container.mintLayoutHeight =container.mintLayoutHeight - height615 ;
						}
					}
					else
					{
					
					container.mintLayoutHeight =container.mintLayoutHeight - height615;
					}
					// Example: spacer 400 and a new view of 500 give -100, so the spacer is
					// clamped to 0 and the end step will not scroll fully down.
					if(container.mintLayoutHeight<0)
					{
						container.mintLayoutHeight = 0;
						container.mFullScrollEnabled = false;
					}	
					container.mAppendLayout.measure(0, 0);
					container.mLinearLayout.addView( container.mAppendLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mintLayoutHeight));
					container.mLinearLayout.addView( container.mPushLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mPushLayoutHeight));
				}
				
			}
			else if(mType   == DialogContainer.ANIMATION_TYPE_MOVE)
			{
				// The slide path appends the view after the spacer and push; onAnimationEnd moves
				// those two back behind it.
				container.mLinearLayout.addView( mView,mLayout);
			}
		}
	}

	@Override
	public void onAnimationEnd() {
		// Makes the end work run once even if both the animation end and the timeout arrive.
		if(mIsend)return;
		if(mIsAdd)
		{
		
			if(mType == DialogContainer.ANIMATION_TYPE_ALPHA || mType  == DialogContainer.ANIMATION_TYPE_NO)
			{
				if(container.mFullScrollEnabled)
				{
		            container.fullScroll(ScrollView.FOCUS_DOWN);
				}
				else
				{
					// Index count-3 is the new view, because spacer and push are the last two
					// children. The integer division tests whether its top and bottom fall in the
					// same screen-height band: with height 600, top 700 and bottom 1000 give
					// 1-1=0, so it scrolls fully down.
					View appview= container.mLinearLayout.getChildAt(container.mLinearLayout.getChildCount()-3);
					if(appview.getTop()/container.getHeight()- appview.getBottom()/container.getHeight()== 0)
					{
						  container.fullScroll(ScrollView.FOCUS_DOWN);
					}
					else
					{
						// The new view crosses a screen boundary, so the code scrolls to the top
						// of the entry before it, which keeps that entry in view.
						View UserView= container.mLinearLayout.getChildAt(container.mLinearLayout.getChildCount()-4);
						container.scrollTo(0,UserView.getTop());
					}
				}
				 // Trimming and End() are posted so they run after this callback returns.
				 container.mHandler.post(new AddViewRun(this));
				 getView().requestFocus();
			}
			else if(mType   == DialogContainer.ANIMATION_TYPE_MOVE)
			{
				container.mLinearLayout.removeView(container.mAppendLayout);
				container.mLinearLayout.removeView(container.mPushLayout);
				// With spacer and push taken out, count-2 is the child just before the new view.
				View appview= container.mLinearLayout.getChildAt(container.mLinearLayout.getChildCount()-2);
				 
				if(mView.getBottom()-appview.getTop()>container.getHeight() )
				{
					container.mintLayoutHeight = 0;
				}
				else
				{
				// Example: height 600, span from that child's top to the new view's bottom 350,
				// push 50 give a spacer of 200.
				container.mintLayoutHeight = container.getHeight()
						-(mView.getBottom()-appview.getTop())
						-container.mPushLayoutHeight ;
				}
				if(container.mintLayoutHeight<0)
				{
					// Falls back to sizing the spacer from the new view's own height alone.
					container.mintLayoutHeight = container.getHeight()
							-(mView.getBottom()-mView.getTop())
							-container.mPushLayoutHeight ;
				}
				
				container.mLinearLayout.addView( container.mAppendLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mintLayoutHeight));
				container.mLinearLayout.addView( container.mPushLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mPushLayoutHeight));
				getView().requestFocus();
				End();
			}
		}
		else
		{
			if(mType   == DialogContainer.ANIMATION_TYPE_MOVE || mType   == DialogContainer.ANIMATION_TYPE_NO)
			{
				container.mLinearLayout.removeView(container.mAppendLayout);
                container.mLinearLayout.removeView(container.mPushLayout);
 
                int childheight = 0;
                // With fewer than two children, childheight stays 0 and the spacer takes the whole
                // height less the push layout.
                if(container.mLinearLayout.getChildCount()-2>=0)
                {
                    childheight = container.mLinearLayout.getChildAt(container.mLinearLayout.getChildCount()-2).getHeight();
                }
                // The spacer is sized so the second-to-last child, the spacer and the push layout
                // fill the screen.
                container.mLinearLayout.addView( container.mAppendLayout,new LayoutParams(LayoutParams.MATCH_PARENT,
                        container.getHeight()-childheight-container.mPushLayoutHeight));
               
                container.mintLayoutHeight = container.getHeight()-childheight-container.mPushLayoutHeight ;
                container.mLinearLayout.addView( container.mPushLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mPushLayoutHeight));
                
                container.mLinearLayout.removeView(getView());
                // The view is already detached; End() runs from a RemoveViewRun posted 2 ms later.
                container.mHandler.postDelayed(new RemoveViewRun(this), 2);
			}
			if( mType  == DialogContainer.ANIMATION_TYPE_ALPHA)
			{
				container.mLinearLayout.removeView(container.mAppendLayout);
				container.mLinearLayout.removeView(container.mPushLayout);
	
				// A fade-out returns the removed view's height to the spacer: 200 plus a 150 view
				// gives 350.
				container.mintLayoutHeight =container.mintLayoutHeight + mView.getHeight();
				
				container.mLinearLayout.addView( container.mAppendLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mintLayoutHeight));
				container.mLinearLayout.addView( container.mPushLayout,new LayoutParams(LayoutParams.MATCH_PARENT,container.mPushLayoutHeight));
				container.mLinearLayout.removeView(getView());
				container.mHandler.postDelayed(new RemoveViewRun(this), 2);
			}

		}
		mIsend = true;

	}
	
	/**
	 * Null means the view is added with default params.
	 */
	LinearLayout.LayoutParams mLayout = null;
	private boolean mIsend = false;

	@Override
	public void onAnimationTimeOut() {
		onAnimationEnd(getAnimation());
	}
}
