/*
 * A focusable two-state switch. Key-down events change its state: left turns it off, right turns
 * it on, and enter flips it. The thumb slides 72 px, the on/off labels cross-fade, and the
 * SwitchListener is notified. The checked field changes at once, while the animating flag blocks
 * key input until the thumb animation ends and the listener swaps the thumb image.
 * setCheckedImmediately applies the same final visuals without animation or notification.
 */
package com.lib.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SwitchButtonView extends FocusRelativeLayout{
	private Context context;
	private boolean checked;
	/**
	 * True from the start of a thumb slide until onAnimationEnd. While true, keys are ignored and
	 * animateToggle only updates checked.
	 */
	private boolean animating = false;

	private FocusTextView titleOpenView;
	private FocusTextView titleCloseView;
	private FocusImageView thumbView;

	/**
	 * Label of the current state, copied from onText or offText. It stays null until setSwitchText
	 * or setChecked assigns it.
	 */
	private String checkedText;
	private String onText;
	private String offText;

	private SwitchListener switchListener;

	public interface SwitchListener{
		public void onSwitched(boolean status);
	}

	public SwitchButtonView(Context context) {
		super(context);
		this.context = context;
		initView(this.context);
	}

	public SwitchButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(this.context);
	}

	public SwitchButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(this.context);
	}

	/**
	 * dispatchKeyEvent calls this listener without a null check, so set it before the view can
	 * receive key events.
	 */
	public void setOnSwitchSelected(SwitchListener switchListener){
		this.switchListener = switchListener;
	}

	public String getCheckedStr() {
		return checkedText;
	}

	public void setCheckedStr(String checkedStr) {
		this.checkedText = checkedStr;
	}

	public boolean getCheckedStatus(){
		return checked;
	}

	/**
	 * Only texts change here; the thumb and the label alpha keep their current state.
	 */
	public void setSwitchText(String contentOpen, String contentClose) {
		this.onText = contentOpen;
		this.offText = contentClose;
		if(checked){
			this.checkedText = onText;
		}else{
			this.checkedText = offText;
		}
		titleOpenView.setText(onText);
		titleCloseView.setText(offText);
	}

	/**
	 * animateToggle runs first and does nothing if value equals checked. checkedText is refreshed
	 * either way.
	 */
	public void setChecked(boolean value){
		this.animateToggle(value);
		if(value){
			this.checkedText = onText;
		}else{
			this.checkedText = offText;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key is ignored while a thumb animation is running.
		if(!animating){
			int keyCode = KeyUtil.getKeyCode(event);
			boolean currentValue = checked;
			// Left and right act only when they change the state, so the listener fires only on a
			// real change. Enter always flips the state and notifies.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
				if(currentValue){
					this.setChecked(false);
					switchListener.onSwitched(false);
				}
			}else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
				if(!currentValue){
					this.setChecked(true);
					switchListener.onSwitched(true);
				}
			}else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				boolean nextValue = !currentValue;
				this.setChecked(nextValue);
				switchListener.onSwitched(nextValue);
			}
		}
		// Super is never called, so child views get no key events, and every key is reported as
		// unhandled.
		return false;
	}

	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_switch_button, this);

		titleOpenView = (FocusTextView)findViewById(R.id.viewselectedline_commonitem_right_open);
		titleCloseView = (FocusTextView)findViewById(R.id.viewselectedline_commonitem_right_close);
		thumbView = (FocusImageView)findViewById(R.id.viewselectedline_selectedback);

		// Starts in the off state: the off image is shown and the open label is hidden instantly,
		// with a duration of 0.
		thumbView.setImageResource(R.drawable.common_btn_switch_off);
		ViewPropertyAnimator.animate(titleOpenView).alpha(0f).setDuration(0).start();
		checked = false;
	}

	private void animateToggle(boolean value){
		if(checked != value){
			checked = value;
			// If a slide is already running, only checked changes. The thumb image follows it when
			// that slide ends, but no new translation is started.
			if(!animating){
				animating = true;
				ViewPropertyAnimator.animate(thumbView).cancel();
				updateTextAlpha();

				// On moves the thumb relative to where it is, by 72 px, while off returns it to an
				// absolute 0. From rest at 0, on therefore ends at 72.
				float target = 72f;
				if(value){
					ViewPropertyAnimator.animate(thumbView).translationXBy(target)
					.setDuration(200)
					.setInterpolator(new DecelerateInterpolator())
					.setListener(animatorListener);
				}else{
					ViewPropertyAnimator.animate(thumbView).translationX(0)
					.setDuration(200)
					.setInterpolator(new DecelerateInterpolator())
					.setListener(animatorListener);
				}
			}
		}
	}

	private Animator.AnimatorListener  animatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Clearing the flag re-enables keys. The thumb image is swapped only now, after the
			// slide has finished.
			animating = false;
			updateThumb();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};

	private void updateThumb(){
		if(checked){
			thumbView.setImageResource(R.drawable.common_btn_switch_on);
		}else{
			thumbView.setImageResource(R.drawable.common_btn_switch_off);
		}
	}

	private void updateTextAlpha(){
		// Running label fades are cancelled so that the new 200 ms fade starts from the current
		// alpha.
		ViewPropertyAnimator.animate(titleOpenView).cancel();
		ViewPropertyAnimator.animate(titleCloseView).cancel();
		if(checked){
			ViewPropertyAnimator.animate(titleOpenView).alpha(1.0f).setDuration(200).start();
			ViewPropertyAnimator.animate(titleCloseView).alpha(0.0f).setDuration(200).start();
		}else{
			ViewPropertyAnimator.animate(titleOpenView).alpha(0.0f).setDuration(200).start();
			ViewPropertyAnimator.animate(titleCloseView).alpha(1.0f).setDuration(200).start();
		}
	}

	/**
	 * Sets the final visuals with zero-duration animations. It leaves animating and checkedText
	 * untouched and does not call the listener. Here the thumb position is the absolute 72, not a
	 * relative move.
	 */
	public void setCheckedImmediately(boolean value){
		checked = value;
		if(value){
			ViewPropertyAnimator.animate(thumbView).translationX(72f).setDuration(0).start();
			thumbView.setImageResource(R.drawable.common_btn_switch_on);
			ViewPropertyAnimator.animate(titleOpenView).alpha(1.0f).setDuration(0).start();
			ViewPropertyAnimator.animate(titleCloseView).alpha(0.0f).setDuration(0).start();
		}else{
			ViewPropertyAnimator.animate(thumbView).translationX(0).setDuration(0).start();
			thumbView.setImageResource(R.drawable.common_btn_switch_off);
			ViewPropertyAnimator.animate(titleOpenView).alpha(0.0f).setDuration(0).start();
			ViewPropertyAnimator.animate(titleCloseView).alpha(1.0f).setDuration(0).start();
		}
	}
}
