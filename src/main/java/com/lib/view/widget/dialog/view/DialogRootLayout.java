/*
 * A FrameLayout that paints backgroundDrawable itself in dispatchDraw, before its children. After
 * buildPanel, that drawable is a rounded panel shape whose bounds are reset to the content panel's
 * position on every draw, so the shape follows the centred panel whatever its size. The fields are
 * public so PopupDialog and subclasses can fill the title, message and button row directly. They
 * stay null until buildPanel runs.
 */
package com.lib.view.widget.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvino.lib.uisdk.util.ScaleUtil;

/**
 * Root of a popup: draws backgroundDrawable under its children. PopupDialog fills it with a
 * centred panel of title, message and a row of buttons; subclasses put their own views in it.
 */
public class DialogRootLayout extends FrameLayout {

	/**
	 * Drawn with whatever bounds the caller gave it; only the built-in panel shape has its bounds
	 * updated automatically.
	 */
	public Drawable backgroundDrawable;
	public LinearLayout contentLayout;
	public TextView titleView;
	public TextView messageView;
	/**
	 * Horizontal row into which PopupDialog adds one button per shown option.
	 */
	public LinearLayout buttonContainer;
	private GradientDrawable panelDrawable;

	public DialogRootLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public DialogRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public DialogRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/** Builds the title, message and button panel; called once by PopupDialog. */
	public void buildPanel() {
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setPadding(ScaleUtil.scale(60), ScaleUtil.scale(50), ScaleUtil.scale(60), ScaleUtil.scale(50));
		titleView = new TextView(getContext());
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(40));
		titleView.setGravity(Gravity.CENTER);
		messageView = new TextView(getContext());
		messageView.setTextColor(0xCCFFFFFF);
		messageView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
		messageView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The top margin applies to the message only, separating it from the title.
		textParams.topMargin = ScaleUtil.scale(20);
		contentLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentLayout.addView(messageView, textParams);
		buttonContainer = new LinearLayout(getContext());
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonContainer.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Separates the button row from the text above.
		buttonParams.topMargin = ScaleUtil.scale(50);
		contentLayout.addView(buttonContainer, buttonParams);
		// Centred in the full-screen root; wrapping its content lets the panel size follow its
		// text and buttons.
		addView(contentLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		panelDrawable = new GradientDrawable();
		panelDrawable.setColor(0xFF2B3346);
		panelDrawable.setCornerRadius(ScaleUtil.scale(20));
		// The public field points at the panel shape. Assigning another drawable replaces the
		// panel's look, and that drawable keeps whatever bounds it was given.
		backgroundDrawable = panelDrawable;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (backgroundDrawable != null) {
			// An identity check, so bounds track the content panel only for the built-in shape.
			// For example, a panel laid out from (500, 300) to (1400, 780) gets its rounded
			// rectangle drawn exactly there.
			if (backgroundDrawable == panelDrawable && contentLayout != null) {
				panelDrawable.setBounds(contentLayout.getLeft(), contentLayout.getTop(), contentLayout.getRight(), contentLayout.getBottom());
			}
			backgroundDrawable.draw(canvas);
		}
		// Children are drawn afterwards, on top of the panel shape.
		super.dispatchDraw(canvas);
	}
}
