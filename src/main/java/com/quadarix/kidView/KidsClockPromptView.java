/*
 * Shows a two-choice prompt that is driven by D-pad keys. setup stores the edit mode and the
 * listener, and resets focusIndex. dispatchKeyEvent then moves focusIndex between 0 and 1 and
 * calls setFocus to redraw the two images. Center reports the focused choice to the listener, and
 * back reports a choice picked by the mode, so setup must run before key presses have any effect.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.quadarix.kids.R;

/**
 * Alarm prompt with rest and finish choices; the finish choice can get focus only in edit mode.
 */
public class KidsClockPromptView extends AbsoluteLayout {
    private ImageView restImage;
    private ImageView endImage;
    /**
     * -1 until setup runs, so center does nothing before that.
     */
    private int focusIndex = -1;
    /**
     * Set only by setup; it decides whether down can reach the finish choice and whether back
     * means finish or rest.
     */
    private boolean editMode = false;

    /**
     * Stays null until setup runs, and every call on it is guarded, so keys without a listener are
     * still consumed but report nothing.
     */
    private PromptListener listener;

    public KidsClockPromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public KidsClockPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KidsClockPromptView(Context context) {
        super(context);
        initView();
    }
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the root attaches the layout's children here and returns
        // this view itself, so the background set below covers the whole prompt.
        View layout = inflater.inflate(R.layout.view_kids_clock_prompt, this);

        restImage = (ImageView) findViewById(R.id.view_kids_clock_prompt_rest);
        endImage = (ImageView) findViewById(R.id.view_kids_clock_prompt_end);

        ImageHelper.setDrawable(layout,R.drawable.kids_clock_t_bg);
    }

    public void setup(boolean isEdit, PromptListener callback) {

        editMode = isEdit;
        // Focus always starts on rest.
        focusIndex = 0;
        listener = callback;

        setFocus(focusIndex);
    }

    /**
     * Only index 0 or 1 redraws anything in edit mode; any other index leaves both images as they
     * are.
     */
    private void setFocus(int index) {
        if (editMode) {
            switch (index) {
            case 0:
                ImageHelper.setDrawable(restImage,R.drawable.kids_clock_to_rest_focus);
                ImageHelper.setDrawable(endImage,R.drawable.kids_clock_t_finish);
                break;

            case 1:
                ImageHelper.setDrawable(restImage,R.drawable.kids_clock_to_rest);
                ImageHelper.setDrawable(endImage,R.drawable.kids_clock_t_finish_focus);
                break;

            default:
                break;
            }
        } else {
            // Outside edit mode only the rest image is redrawn, as focus stays on rest.
            ImageHelper.setDrawable(restImage,R.drawable.kids_clock_to_rest_focus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Non-down presses are consumed, and other keys return false.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (focusIndex == 0) {
                    if (listener != null) {
                        listener.onRest();
                    }
                } else if (focusIndex == 1) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                // Up works in any mode, but focusIndex can be 1 only after down in edit mode, so
                // outside edit mode this does nothing.
                if (focusIndex == 1) {
                    focusIndex = 0;
                    setFocus(focusIndex);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // In edit mode with focus 0, down sets focusIndex to 1 and draws the finish image
                // focused; a later up returns it to 0.
                if (editMode && focusIndex == 0) {
                    focusIndex = 1;
                    setFocus(focusIndex);
                }
                break;

            case KeyEvent.KEYCODE_BACK:
                // Back finishes in edit mode and rests otherwise.
                if (editMode) {
                    if (listener != null) {
                        listener.onFinish();
                    }

                } else {
                    if (listener != null) {
                        listener.onRest();
                    }
                }
                break;

            default:
                return false;
            }
        }
        // Every handled key, including center and back with no listener, ends here and is
        // consumed.
        return true;
    }

}
