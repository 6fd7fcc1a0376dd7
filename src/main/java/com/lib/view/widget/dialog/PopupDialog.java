/*
 * Shows a translucent full-screen dialog whose content is a DialogRootLayout, and its constructor
 * builds the panel. The nested Builder collects texts and listeners. In create it applies them in
 * a fixed order: title, message, buttons, initial focus, then the cancel and dismiss settings.
 * Buttons are added left to right as positive, neutral and negative, skipping any without text, so
 * focus indexes count only the buttons shown.
 */
package com.lib.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lib.view.widget.dialog.view.DialogRootLayout;
import com.lib.view.widget.dialog.view.ShadowTextView;
import com.telvino.lib.uisdk.util.ScaleUtil;

/**
 * Full-screen dialog with a title, a message and up to three buttons. A button click calls its
 * listener with BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL and closes the dialog.
 */
public class PopupDialog extends Dialog {

	private final DialogRootLayout rootLayout;

	protected PopupDialog(Activity activity) {
		// The full-screen translucent theme lets the root layout's backdrop cover the whole
		// screen.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		rootLayout = new DialogRootLayout(activity);
		// Must run before any setTitle, setMessage or addButton call, because those use the views
		// it creates.
		rootLayout.buildPanel();
		// Sets the view background, drawn across the whole screen beneath the panel shape that
		// DialogRootLayout paints in dispatchDraw.
		rootLayout.setBackgroundDrawable(new ColorDrawable(0xB3000000));
		setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public DialogRootLayout getRootLayout() {
		return rootLayout;
	}

	/** Replaces the dimmed backdrop behind the panel. */
	public void setBackground(Drawable drawable) {
		rootLayout.setBackgroundDrawable(drawable);
	}

	public void setTitle(CharSequence title) {
		rootLayout.titleView.setText(title);
		// A null or empty title hides the view, so it takes no space.
		rootLayout.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		rootLayout.messageView.setText(message);
		rootLayout.messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Called by the Builder's create, once per shown button, in display order.
	 */
	void addButton(CharSequence text, final int which, final DialogInterface.OnClickListener listener) {
		ShadowTextView button = new ShadowTextView(getContext());
		button.setText(text);
		button.setFocusable(true);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(32));
		button.setPadding(ScaleUtil.scale(40), ScaleUtil.scale(16), ScaleUtil.scale(40), ScaleUtil.scale(16));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener runs before dismiss, so the dialog is still showing when it is
					// called. A click never fires the cancel listener, only the dismiss listener.
					listener.onClick(PopupDialog.this, which);
				}
				dismiss();
			}
		});
		// Every button gets the same scaled fixed width with equal side margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScaleUtil.scale(240), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = params.rightMargin = ScaleUtil.scale(20);
		rootLayout.buttonContainer.addView(button, params);
		// The first button added takes focus, so by default the leftmost shown button is focused.
		if (rootLayout.buttonContainer.getChildCount() == 1) {
			button.requestFocus();
		}
	}

	public static class Builder {
		private final Activity activity;
		private CharSequence title;
		private CharSequence message;
		/**
		 * Slots 0, 1 and 2 hold positive, neutral and negative in display order. Setting the same
		 * button twice overwrites its slot.
		 */
		private CharSequence[] texts = new CharSequence[3];
		private DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
		/**
		 * Passed to Dialog.setCancelable in create; it controls whether back presses and outside
		 * touches cancel the dialog.
		 */
		private boolean cancelable = true;
		private DialogInterface.OnCancelListener cancelListener;
		private DialogInterface.OnDismissListener dismissListener;
		/**
		 * -1 keeps the default focus on the first shown button.
		 */
		private int focusIndex = -1;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			texts[0] = text;
			listeners[0] = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			texts[1] = text;
			listeners[1] = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			texts[2] = text;
			listeners[2] = listener;
			return this;
		}

		/** A single button, reported as the neutral one. */
		public Builder setButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setNeutralButton(text, listener);
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			this.dismissListener = listener;
			return this;
		}

		/** Which of the shown buttons, counted from the left, has the focus first. */
		public Builder setFocusIndex(int index) {
			this.focusIndex = index;
			return this;
		}

		public PopupDialog create() {
			PopupDialog dialog = new PopupDialog(activity);
			dialog.setTitle(title);
			dialog.setMessage(message);
			// Maps each slot index to the DialogInterface constant reported to its listener.
			int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
			for (int i = 0; i < 3; i++) {
				if (texts[i] != null) {
					dialog.addButton(texts[i], which[i], listeners[i]);
				}
			}
			// The index counts shown buttons only. With positive and negative set, index 1 is the
			// negative button. Out-of-range indexes are ignored.
			if (focusIndex >= 0 && focusIndex < dialog.rootLayout.buttonContainer.getChildCount()) {
				dialog.rootLayout.buttonContainer.getChildAt(focusIndex).requestFocus();
			}
			dialog.setCancelable(cancelable);
			// Null listeners are passed on as they are.
			dialog.setOnCancelListener(cancelListener);
			dialog.setOnDismissListener(dismissListener);
			return dialog;
		}

		public PopupDialog show() {
			// Each call creates and shows a new dialog.
			PopupDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
