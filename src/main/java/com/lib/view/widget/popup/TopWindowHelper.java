/*
 * Adds views as direct children of an activity's android.R.id.content frame and keeps them in one
 * static list, in show order and shared by every activity. The last entry in that list is the
 * current view. show fixes up the FrameLayout params, moves the view to the top of the content and
 * starts its in animator. hideView first takes the view off the list and detaches it only after
 * its out animator ends. dispatchBackKey walks the same list from the newest entry to decide which
 * view gets a key.
 */
package com.lib.view.widget.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lib.view.R;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows views above an activity's content (toasts, notifications, dialogs). A view tagged with
 * pop_cancle_flag takes the keys before the page: "1" closes it on back and calls the
 * OnCancelListener tagged as pop_cancle_listener, "2" hands back to the view as well. Animators
 * tagged as pop_in_anim and pop_out_anim run on show and hide.
 */
public class TopWindowHelper {

	/**
	 * Views shown and not yet hidden, oldest first. hideView returns early for a view that is not
	 * in it, and detach checks it so that a view shown again during its out animation stays
	 * attached.
	 */
	private static final List<View> views = new ArrayList<View>();

	public static void showTop(Activity activity, View view, int topMargin) {
		show(activity, view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, topMargin, 0);
	}

	public static void showBottom(Activity activity, View view, int bottomMargin) {
		show(activity, view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomMargin);
	}

	/** Gravity.NO_GRAVITY keeps the gravity of the view's own FrameLayout params. */
	public static void showMiddle(Activity activity, View view, int gravity) {
		show(activity, view, gravity, 0, 0);
	}

	private static void show(Activity activity, View view, int gravity, int topMargin, int bottomMargin) {
		if (activity == null || view == null) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		// FrameLayout params are reused as they are, so their gravity and margins carry over.
		// Other params keep only their width and height.
		ViewGroup.LayoutParams old = view.getLayoutParams();
		FrameLayout.LayoutParams lp;
		if (old instanceof FrameLayout.LayoutParams) {
			lp = (FrameLayout.LayoutParams) old;
		} else if (old != null) {
			lp = new FrameLayout.LayoutParams(old.width, old.height);
		} else {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With an explicit gravity the margins are always overwritten. With NO_GRAVITY, a gravity
		// of -1 (the FrameLayout params default) becomes CENTER, and the margins stay as they were
		// set.
		if (gravity != Gravity.NO_GRAVITY) {
			lp.gravity = gravity;
			lp.topMargin = topMargin;
			lp.bottomMargin = bottomMargin;
		} else if (lp.gravity == -1) {
			lp.gravity = Gravity.CENTER;
		}
		// Removing the view from any current parent, and from the list, lets show be called again
		// on a view that is already up. It then moves to the end of the list and to the top of the
		// content's children.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		views.remove(view);
		content.addView(view, lp);
		views.add(view);
		// A view that takes keys asks for focus, so that its key events reach it.
		if (hasFlag(view)) {
			view.requestFocus();
		}
		Object in = view.getTag(R.id.pop_in_anim);
		if (in instanceof Animator) {
			((Animator) in).start();
		}
	}

	public static void hideView(Activity activity, final View view) {
		// remove returns false for a view that is not listed, so a second hide of the same view
		// does nothing.
		if (view == null || !views.remove(view)) {
			return;
		}
		Object out = view.getTag(R.id.pop_out_anim);
		if (out instanceof Animator) {
			Animator animator = (Animator) out;
			// The listener removes itself when the animation ends, so a reused animator does not
			// detach the view again on a later run.
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animation.removeListener(this);
					detach(view);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animator.start();
		} else {
			detach(view);
		}
	}

	/**
	 * Removes the view from its parent only when it has not been listed again. For example, show,
	 * hide, then show before the out animation ends leaves the view attached.
	 */
	private static void detach(View view) {
		if (!views.contains(view) && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** The last shown view that is still up, or null. */
	public static View getCurrentView() {
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	/** Gives the key to the top view over this activity that takes keys; true when it was taken. */
	public static boolean dispatchBackKey(Activity activity, KeyEvent event) {
		View view = null;
		// Searches from newest to oldest for a view that takes keys and whose root is this
		// activity's decor view, so views over other activities are passed over.
		for (int i = views.size() - 1; i >= 0; i--) {
			if (hasFlag(views.get(i)) && activity != null && views.get(i).getRootView() == activity.getWindow().getDecorView()) {
				view = views.get(i);
				break;
			}
		}
		if (view == null || event == null) {
			return false;
		}
		// Back on a "1" view is consumed on both the down and the up event. Only the up hides the
		// view and calls the listener, so one press cancels once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && "1".equals(view.getTag(R.id.pop_cancle_flag))) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				hideView(activity, view);
				Object listener = view.getTag(R.id.pop_cancle_listener);
				if (listener instanceof DialogInterface.OnCancelListener) {
					((DialogInterface.OnCancelListener) listener).onCancel(null);
				}
			}
			return true;
		}
		// Any other key, or back on a view flagged otherwise, goes to the view and is reported as
		// taken, whatever the view returns.
		view.dispatchKeyEvent(event);
		return true;
	}

	private static boolean hasFlag(View view) {
		return view.getTag(R.id.pop_cancle_flag) != null;
	}
}
