/*
 * Builds and drives an end-of-playback panel with an exit button on top and, beneath it, either a
 * praise and a tread button or a next-episode button. showButtons rebuilds the children on each
 * call, creating each view lazily and reusing it afterward, so it must run before refreshFocus or
 * any key event. Focus is an index shared by the methods: 0 is exit, 1 is praise or next, 2 is
 * tread. refreshFocus restyles the old index as normal and the new one as focused.
 * dispatchKeyEvent moves that index, records a rating in ratingState and reports choices to the
 * ExitActionListener.
 */
package com.quadarix.baseView.play;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

/**
 * 退出视图
 *
 */
public class DetailExitView extends RelativeLayout{

	private TextView exitButton;
    private TextView nextButton;
    private TextView praiseText;
    private ImageView praiseIcon;
    private TextView treadText;
    private ImageView treadIcon;
    private ExitActionListener listener;
    private LinearLayout praiseLayout;
    private LinearLayout treadLayout;
    
    private RelativeLayout.LayoutParams exitParams;
    private RelativeLayout.LayoutParams nextParams;
    private RelativeLayout.LayoutParams praiseParams;
    private RelativeLayout.LayoutParams treadParams;
    
    /**
     * pendingFocus is the index about to be passed to refreshFocus, and focusedIndex is the one
     * currently drawn as focused.
     */
    private int pendingFocus;
    private int focusedIndex;
    private boolean showRating = true;
    private boolean isLastEpisode = false;
    
    /**
     * Fixed view ids that the RelativeLayout rules use to place the lower buttons below the exit
     * button and aligned with it.
     */
    private final int exitButtonId = 16916752;
    private final int praiseLayoutId = 16916753;
    
    //点赞状态，-1，未评价，0，已顶，1，已踩
    private int ratingState = -1;
    
	public DetailExitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DetailExitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DetailExitView(Context context) {
		super(context);
	}
	
	public void refreshFocus(int lastIndex, int currentIndex){
		
		// The old index returns to its normal look before the new one is highlighted, so only one
		// button appears focused.
		switch (lastIndex) {
		case 0:
			exitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_exit_btn_normal));
			exitButton.setTextColor(getResources().getColor(R.color.detail_button_normal_70));
			break;
        case 1:
			if(showRating){
				praiseLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_btn_normal));
				praiseIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_normal));
				praiseText.setTextColor(getResources().getColor(R.color.detail_button_normal_70));
	        } else {
	        	// On the last episode without ratings no next button is built, so index 1 has no
	        	// view to restyle.
	        	if(!isLastEpisode){
	        		nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_exit_btn_normal));
	        		nextButton.setTextColor(getResources().getColor(R.color.detail_button_normal_70));
	        	}
	        }
			break;
        case 2:
        	// Index 2 exists only in rating mode.
        	if(showRating){
        		treadLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_btn_normal));
        		treadIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tread_normal));
        		treadText.setTextColor(getResources().getColor(R.color.detail_button_normal_70));
        	}
			break;
		default:
			break;
		}
		
		switch (currentIndex) {
		case 0:
			exitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_exit_btn_focus));
			exitButton.setTextColor(getResources().getColor(R.color.detail_button_focus));
			break;
        case 1:
        	if(showRating){
        		praiseLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_btn_focus));
        		praiseIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_focus));
        		praiseText.setTextColor(getResources().getColor(R.color.detail_button_focus));
        	} else {
        		if(!isLastEpisode){
        			nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_exit_btn_focus));
        			nextButton.setTextColor(getResources().getColor(R.color.detail_button_focus));
        		}
        	}
			break;
        case 2:
        	if(showRating){
        		treadLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_btn_focus));
        		treadIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tread_focus));
        		treadText.setTextColor(getResources().getColor(R.color.detail_button_focus));
        	}
			break;
		default:
			break;
		}
		// focusedIndex is updated last so that dispatchKeyEvent sees the button just highlighted.
		focusedIndex = currentIndex;
	}
	
	public void showButtons(boolean showRating , boolean isLastEpisode,int rating){
		// The caller's rating is taken only while ratingState is still unrated (-1). Once a rating
		// is recorded, here or by a key press, later calls keep it.
		if(ratingState == -1){
			ratingState =rating;
		}
		// Every rebuild puts focus back on the exit button, which is why that button is styled as
		// focused below.
		focusedIndex = 0;
		pendingFocus = 0;
		this.showRating = showRating;
		this.isLastEpisode = isLastEpisode;
		// Children are removed and re-added on each call, while the views and their layout params
		// persist in fields across calls.
		this.removeAllViews();
		//add exit button
		
		if(exitButton == null){
			exitButton = new TextView(getContext());
        	exitButton.setGravity(Gravity.CENTER);
        	exitButton.setText("退出视频");
        	exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(30));
        	exitButton.setTextColor(getResources().getColor(R.color.detail_button_focus));
        	
        	exitParams = new RelativeLayout.LayoutParams(ScreenAdapter.scale(274), ScreenAdapter.scale(112));
		}
		exitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_exit_btn_focus));
		// The id must be set before the lower buttons are added, since their BELOW and ALIGN rules
		// refer to it.
		exitButton.setId(exitButtonId);
    	exitButton.getPaint().setAntiAlias(true);
        this.addView(exitButton, exitParams);
        
        if(showRating){
        	//add praise button
        	if(praiseLayout == null){
        		praiseLayout = new LinearLayout(getContext());
        		praiseParams = new RelativeLayout.LayoutParams(ScreenAdapter.scale(150), ScreenAdapter.scale(112));
        		// The negative top margin pulls the row up so it overlaps the bottom of the exit
        		// button. Praise aligns with the exit button's left edge and tread with its right,
        		// placing two 150-wide buttons under one 274 wide, before scaling.
        		praiseParams.setMargins(0, ScreenAdapter.scale(-19), 0, 0);
        		praiseParams.addRule(RelativeLayout.BELOW, exitButtonId);
        		praiseParams.addRule(RelativeLayout.ALIGN_LEFT, exitButtonId);
        		
        		praiseLayout.setOrientation(LinearLayout.HORIZONTAL);
        		praiseLayout.setGravity(Gravity.CENTER);
        		
        		praiseIcon = new ImageView(getContext());
        		LinearLayout.LayoutParams lp_p = new LinearLayout.LayoutParams(ScreenAdapter.scale(36), ScreenAdapter.scale(36));
        		praiseLayout.addView(praiseIcon, lp_p);
        		praiseText = new TextView(getContext());
        		praiseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(30));
        		praiseText.getPaint().setAntiAlias(true);
        		praiseLayout.addView(praiseText);
        	}
        	// The label follows ratingState: 0 shows the praised text, and any other value shows
        	// the plain text.
        	if(ratingState == 0){
        		praiseText.setText("已顶");
        	} else {
        		praiseText.setText("顶");
        	}
    		
    		praiseText.setTextColor(getResources().getColor(R.color.detail_button_normal_70));
    		praiseLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_btn_normal));
    		praiseIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_normal));
    		
    		praiseLayout.setId(praiseLayoutId);
    		this.addView(praiseLayout, praiseParams);
        	
        	//add tread button
        	if(treadLayout == null){
        		treadLayout = new LinearLayout(getContext());
        		treadParams = new RelativeLayout.LayoutParams(ScreenAdapter.scale(150), ScreenAdapter.scale(112));
        		treadParams.setMargins(0, ScreenAdapter.scale(-19), 0, 0);
        		treadParams.addRule(RelativeLayout.BELOW, exitButtonId);
        		treadParams.addRule(RelativeLayout.ALIGN_RIGHT, exitButtonId);
        		
        		treadLayout.setOrientation(LinearLayout.HORIZONTAL);
        		treadLayout.setGravity(Gravity.CENTER);
        		
        		treadIcon = new ImageView(getContext());
        		LinearLayout.LayoutParams lp_t = new LinearLayout.LayoutParams(ScreenAdapter.scale(36), ScreenAdapter.scale(36));
        		treadLayout.addView(treadIcon, lp_t);
        		treadText = new TextView(getContext());
        		treadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(30));
        		treadText.getPaint().setAntiAlias(true);
        		treadLayout.addView(treadText);
        	}
        	// Tread shows its done text only when ratingState is 1.
        	if(ratingState == 1){
        		treadText.setText("已踩");
        	} else {
        		treadText.setText("踩");
        	}
        	
    		treadText.setTextColor(getResources().getColor(R.color.detail_button_normal_70));
    		treadLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_praise_btn_normal));
    		treadIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tread_normal));
    		
    		this.addView(treadLayout, treadParams);
        } else if(!isLastEpisode){
        	if(nextButton == null){
        		nextButton = new TextView(getContext());
        		nextButton.setText("下一集");
        		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(30));
        		nextButton.setGravity(Gravity.CENTER);
        		
        		nextParams = new RelativeLayout.LayoutParams(ScreenAdapter.scale(274), ScreenAdapter.scale(112));
        		nextParams.setMargins(0, ScreenAdapter.scale(-19), 0, 0);
        		nextParams.addRule(RelativeLayout.BELOW, exitButtonId);
        	}
        	
        	nextButton.setTextColor(getResources().getColor(R.color.detail_button_normal_70));
        	nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_exit_btn_normal));
        	nextButton.getPaint().setAntiAlias(true);
        	this.addView(nextButton, nextParams);
        }
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			int keyCode =  event.getKeyCode();
			Log.i("tag", "keyCode:"+keyCode);
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Enter on index 0 always exits. In rating mode it records praise (0) or tread
				// (1), updates the label and returns focus to exit. Otherwise index 1 triggers
				// onNext.
				if(focusedIndex == 0){
					if(listener != null){
						listener.onExit();
					}
				} else if(showRating){
					//点赞按钮操作
					if(focusedIndex == 1){
						praiseText.setText("已顶");
						ratingState = 0;
						if(listener != null){
							listener.onPraise();
						}
					}
					if(focusedIndex == 2){
						treadText.setText("已踩");
						ratingState = 1;
						if(listener != null){
							listener.onTread();
						}
					}
					// Focus goes back to the exit button after rating, and because ratingState is
					// no longer -1, the down key will not reach the rating row again.
					pendingFocus = 0;
					refreshFocus(focusedIndex,pendingFocus);
				} else {
					if(listener != null){
						listener.onNext();
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if(focusedIndex != 0){
					pendingFocus = 0;
					refreshFocus(focusedIndex,pendingFocus);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Down reaches index 1 in two cases. In next mode it works only from exit, and
				// only when a next button exists. In rating mode it works from any index while
				// nothing is rated yet. With ratingState 0, down does nothing.
				if((!showRating && (focusedIndex == 0 && !isLastEpisode)) ||
						 (showRating && ratingState == -1)){
					pendingFocus = 1;
					refreshFocus(focusedIndex,pendingFocus);
				} 
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				
				// Left moves only from tread to praise, and index 2 can be reached only in rating
				// mode.
				if(focusedIndex == 2){
					pendingFocus = 1;
					refreshFocus(focusedIndex,pendingFocus);
				}
	          	  
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Right moves from praise to tread, and only in rating mode, since index 1 is the
				// next button otherwise.
				if(focusedIndex == 1 && showRating){
					pendingFocus = 2;
					refreshFocus(focusedIndex,pendingFocus);
				}
				break;
			}
		}
		// The key-down handling above does not consume the event; the event still goes to the
		// normal dispatch.
		return super.dispatchKeyEvent(event);
	}
	
	

	
	public void setListener(ExitActionListener listener) {
		this.listener = listener;
	}


}
