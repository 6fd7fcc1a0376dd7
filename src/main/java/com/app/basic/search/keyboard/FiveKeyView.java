/*
 * Shows a cross-shaped pop-up of up to five keys around a digit key and reports the chosen text
 * through KeySelectedCallback. show fills the left, right, center, down and optionally up keys
 * from the given array, wires D-pad links, fades the view in and gives the center key focus
 * through the enclosing FocusManagerLayout. A key is committed either by a click, or after a short
 * delay once focus moves between keys or the user presses outward from an edge key. The delayed
 * path commits whatever text the focus listener last stored. Back closes without committing, and
 * every close fades out, returns focus to the digit key that opened the pop-up and drops the key
 * array.
 */
package com.app.basic.search.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class FiveKeyView extends FocusFrameLayout implements View.OnClickListener {

    private static final float HIDDEN_SCALE = 0.5f;
    private static final float SHOWN_SCALE = 1.0f;
    private static final float HIDDEN_ALPHA = 0.0f;
    private static final float SHOWN_ALPHA = 1.0f;
    private static final int ANIM_DURATION_MS = 200;
    /**
     * Result code passed to the callback for every key chosen here, whether by click or by the
     * delayed commit.
     */
    private static final int KEY_SELECTED = 1001;
    /**
     * Message code for the delayed commit that scheduleHide posts and hideHandler handles.
     */
    private static final int MSG_HIDE = 111;

    /**
     * Must be set through setKeyBoardRoot before show or hide, since animateVisibility looks up
     * the keyboard_digitkey_fuzzy_bg view inside it.
     */
    private KeyBoardView keyBoardRoot;
    private int[] focusDrawables;
    /**
     * Index order shared by both lists and by focusDrawables: 0 left, 1 up, 2 right, 3 down, 4
     * center; onClick, setupFocusLinks and dispatchKeyEvent all rely on it.
     */
    private List<FocusTextView> keyTextViews;
    private List<FocusRelativeLayout> keyLayouts;
    /**
     * Digit key that opened the pop-up; focus returns to it on hide, after which it is cleared.
     */
    private DigitKeyBoardItemView anchorItem;
    /**
     * Text of the key that last gained focus; the delayed commit sends this value rather than the
     * text of a clicked key.
     */
    private String focusedText = "";
    private String[] keyTexts;
    private KeyBoardView.KeySelectedCallback selectedCallback;
    /**
     * Delay in milliseconds between the last focus move or edge press and the automatic commit.
     */
    private int hideDelayMs = 300;
    /**
     * True from show until the next key-down, so the focus the center key gains on opening does
     * not start the commit timer.
     */
    private boolean justShown = false;

    public FiveKeyView(Context context) {
        super(context);
        initViews(context);
    }

    public FiveKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FiveKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        ResManager.getInstance().inflate(R.layout.search_keyboard_fivekey_view, this, true);
        setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_fivekey_normal_bg));
        setClipChildren(false);
        setFocusable(false);
        // Fixed size of 234 by 234 pixels.
        setLayoutParams(new AbsListView.LayoutParams(234, 234));

        keyTextViews = new ArrayList<FocusTextView>();
        keyTextViews.add((FocusTextView) findViewById(R.id.key_left));
        keyTextViews.add((FocusTextView) findViewById(R.id.key_up));
        keyTextViews.add((FocusTextView) findViewById(R.id.key_right));
        keyTextViews.add((FocusTextView) findViewById(R.id.key_down));
        keyTextViews.add((FocusTextView) findViewById(R.id.key_center));

        keyLayouts = new ArrayList<FocusRelativeLayout>();
        keyLayouts.add((FocusRelativeLayout) findViewById(R.id.search_fivekey_keyleft_layout));
        keyLayouts.add((FocusRelativeLayout) findViewById(R.id.search_fivekey_keyup_layout));
        keyLayouts.add((FocusRelativeLayout) findViewById(R.id.search_fivekey_keyright_layout));
        keyLayouts.add((FocusRelativeLayout) findViewById(R.id.search_fivekey_keydown_layout));
        keyLayouts.add((FocusRelativeLayout) findViewById(R.id.search_fivekey_keycenter_layout));

        focusDrawables = new int[]{R.drawable.search_fivekey_left_focused, R.drawable.search_fivekey_top_focused,
                R.drawable.search_fivekey_right_focused, R.drawable.search_fivekey_bottom_focused,
                R.drawable.search_fivekey_middle_focused};

        // Gives each key layout the focus highlight from focusDrawables at the same index, a
        // shared click handler, and a listener that turns the focused label white and the
        // unfocused one white_60.
        for (int i = 0; i < keyLayouts.size(); i++) {
            FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(focusDrawables[i]));
            FocusParams params = new FocusParams(1.0f, 1.0f, 0.0f, 1.0f);
            params.setFocusDrawable(focusDrawable);
            keyLayouts.get(i).setFocusParams(params);
            keyLayouts.get(i).setFocusPadding(0, 0, 0, 0);
            keyLayouts.get(i).setDrawFocusAboveContent(false);
            keyLayouts.get(i).setOnClickListener(this);
            keyLayouts.get(i).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only acts when the first child is the label; on focus gain the label's text
                    // becomes focusedText.
                    if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof FocusTextView) {
                        if (hasFocus) {
                            FocusTextView textView = (FocusTextView) ((ViewGroup) v).getChildAt(0);
                            focusedText = textView.getText().toString();
                            textView.setTextColor(ResManager.getInstance().getColor(R.color.white));
                            // Focus moved by the user (not by showing the view): restart the commit timer
                            if (!justShown) {
                                scheduleHide();
                            }
                        } else {
                            FocusTextView textView = (FocusTextView) ((ViewGroup) v).getChildAt(0);
                            textView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                        }
                    }
                }
            });
        }

        setHasChildOverlappingRendering(true);
    }

    public void setKeySelectedCallback(KeyBoardView.KeySelectedCallback callback) {
        selectedCallback = callback;
    }

    /**
     * Needs at least four keys, since keys[3] is always read; exactly five keys also enables the
     * up key. justShown is set first so the center focus gained below does not schedule a commit,
     * and pre-focus-first search stays off until hide restores it.
     */
    public void show(String[] keys, DigitKeyBoardItemView item) {
        justShown = true;
        fillKeys(keys, item);
        setFocusable(true);
        requestCenterFocus();
        findFocusManager(this).setFocusSearchPreFocusFirst(false);
    }

    /**
     * With five keys this gives left keys[0], center keys[1], right keys[2], up keys[3] and down
     * keys[4]. With four keys, for example {"a","b","c","d"}, the layout is left a, center b,
     * right c and down d, and the up slot is blanked and made unfocusable. With five keys the loop
     * first writes keys[3] into the down slot, and the branch below replaces it with keys[4].
     */
    private void fillKeys(String[] keys, DigitKeyBoardItemView item) {
        int length = keys.length;
        keyTexts = keys;
        anchorItem = item;

        for (int i = 0; i < length - 1; i++) {
            if (i != 1) {
                keyTextViews.get(i).setText(keys[i]);
                keyLayouts.get(i).setFocusable(true);
            }
        }

        // The center key always shows keys[1].
        keyTextViews.get(keyTextViews.size() - 1).setText(keys[1]);
        keyLayouts.get(keyTextViews.size() - 1).setFocusable(true);

        if (keys.length == keyTextViews.size()) {
            keyTextViews.get(1).setText(keys[3]);
            keyLayouts.get(1).setFocusable(true);
            keyTextViews.get(keyTextViews.size() - 2).setText(keys[4]);
            keyLayouts.get(keyLayouts.size() - 2).setFocusable(true);
        } else {
            keyTextViews.get(1).setText("");
            keyLayouts.get(1).setFocusable(false);
            keyTextViews.get(keyTextViews.size() - 2).setText(keys[3]);
            keyLayouts.get(keyLayouts.size() - 2).setFocusable(true);
        }

        setupFocusLinks();
    }

    /**
     * Sets explicit D-pad targets so focus moves around the cross instead of by geometry. Left and
     * right step inward to the center and down to the down key. Down goes up to the center and
     * sideways to left and right. The center reaches left, right and down. Links to and from the
     * up key are set only when five keys are shown.
     */
    private void setupFocusLinks() {
        keyLayouts.get(0).setNextFocusRightId(R.id.search_fivekey_keycenter_layout);
        keyLayouts.get(0).setNextFocusDownId(R.id.search_fivekey_keydown_layout);
        keyLayouts.get(2).setNextFocusLeftId(R.id.search_fivekey_keycenter_layout);
        keyLayouts.get(2).setNextFocusDownId(R.id.search_fivekey_keydown_layout);
        keyLayouts.get(3).setNextFocusUpId(R.id.search_fivekey_keycenter_layout);
        keyLayouts.get(3).setNextFocusRightId(R.id.search_fivekey_keyright_layout);
        keyLayouts.get(3).setNextFocusLeftId(R.id.search_fivekey_keyleft_layout);
        keyLayouts.get(4).setNextFocusRightId(R.id.search_fivekey_keyright_layout);
        keyLayouts.get(4).setNextFocusLeftId(R.id.search_fivekey_keyleft_layout);
        keyLayouts.get(4).setNextFocusDownId(R.id.search_fivekey_keydown_layout);

        if (keyTexts.length == keyTextViews.size()) {
            keyLayouts.get(0).setNextFocusUpId(R.id.search_fivekey_keyup_layout);
            keyLayouts.get(2).setNextFocusUpId(R.id.search_fivekey_keyup_layout);
            keyLayouts.get(4).setNextFocusUpId(R.id.search_fivekey_keyup_layout);
            keyLayouts.get(1).setNextFocusLeftId(R.id.search_fivekey_keyleft_layout);
            keyLayouts.get(1).setNextFocusRightId(R.id.search_fivekey_keyright_layout);
            keyLayouts.get(1).setNextFocusDownId(R.id.search_fivekey_keycenter_layout);
        }
    }

    /**
     * Fades the pop-up in and gives the center key focus through the focus manager.
     */
    private void requestCenterFocus() {
        animateVisibility(true);
        findFocusManager(this).setFocusedView(keyLayouts.get(4), 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events drive selection; releases pass through unchanged.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        // Any key-down ends the just-shown phase, so later focus moves start the commit timer.
        justShown = false;
        int keyCode = KeyUtil.getKeyCode(event);

        // Back closes without committing: the pending commit is cancelled before hide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideHandler.removeMessages(MSG_HIDE);
            hide();
            return true;
        }

        // Pressing outward from an edge key commits the focused key
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyLayouts.get(0).hasFocus()) {
            scheduleHide();
            return true;
        }

        // Up from the up key commits. Otherwise, with only four keys, up from left, right or
        // center is consumed so focus cannot move to the blank up slot.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (keyLayouts.get(1).hasFocus()) {
                scheduleHide();
                return true;
            }

            try {
                if (keyTextViews == null) {
                    return true;
                }
                if (keyTexts.length != keyTextViews.size() && (keyLayouts.get(0).isFocused()
                        || keyLayouts.get(2).isFocused() || keyLayouts.get(4).isFocused())) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyLayouts.get(2).hasFocus()) {
            scheduleHide();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyLayouts.get(3).hasFocus()) {
            scheduleHide();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void setKeyBoardRoot(KeyBoardView root) {
        keyBoardRoot = root;
    }

    /**
     * Walks up the parent chain recursively until a parent is a FocusManagerLayout, so the view
     * must be attached inside one.
     */
    private FocusManagerLayout findFocusManager(View view) {
        if (view.getParent() instanceof FocusManagerLayout) {
            return (FocusManagerLayout) view.getParent();
        }
        return findFocusManager((View) view.getParent());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_fivekey_keyleft_layout) {
            onKeyChosen(0);
        } else if (v.getId() == R.id.search_fivekey_keyup_layout) {
            onKeyChosen(1);
        } else if (v.getId() == R.id.search_fivekey_keyright_layout) {
            onKeyChosen(2);
        } else if (v.getId() == R.id.search_fivekey_keydown_layout) {
            onKeyChosen(3);
        } else if (v.getId() == R.id.search_fivekey_keycenter_layout) {
            onKeyChosen(4);
        }
    }

    /**
     * Cancels any pending delayed commit first so the callback fires only once, then reports the
     * clicked label and closes; selectedCallback must already be set.
     */
    private void onKeyChosen(int keyIndex) {
        hideHandler.removeMessages(MSG_HIDE);
        selectedCallback.onKeySelected(KEY_SELECTED, keyTextViews.get(keyIndex).getText().toString());
        hide();
    }

    /**
     * Focus is handed back to anchorItem before clearReferences nulls it, so these steps must stay
     * in this order.
     */
    private void hide() {
        setFocusable(false);
        animateVisibility(false);
        findFocusManager(this).setFocusedView(anchorItem, 0);
        findFocusManager(this).setFocusSearchPreFocusFirst(true);
        clearReferences();
    }

    /**
     * The view becomes VISIBLE when a show animation starts and GONE only after a hide animation
     * ends, so the fade-out stays on screen. The background view in keyBoardRoot fades in step
     * with it over the same 200 ms.
     */
    private void animateVisibility(final boolean show) {
        float scale = show ? SHOWN_SCALE : HIDDEN_SCALE;
        float alpha = show ? SHOWN_ALPHA : HIDDEN_ALPHA;

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (show) {
                    setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!show) {
                    setVisibility(View.GONE);
                }
            }
        };

        ViewPropertyAnimator.animate(FiveKeyView.this).alpha(alpha).scaleX(scale).scaleY(scale)
                .setDuration(ANIM_DURATION_MS).setListener(animatorListener).start();
        ViewPropertyAnimator.animate(keyBoardRoot.findViewById(R.id.keyboard_digitkey_fuzzy_bg))
                .alpha(alpha).setDuration(ANIM_DURATION_MS).start();
    }

    private void clearReferences() {
        anchorItem = null;
        keyTexts = null;
    }

    /**
     * Restarts the delay. Removing any queued message first means a burst of focus moves yields
     * one commit, hideDelayMs after the last move.
     */
    private void scheduleHide() {
        hideHandler.removeMessages(MSG_HIDE);
        hideHandler.sendEmptyMessageDelayed(MSG_HIDE, hideDelayMs);
    }

    // Commits the focused key and closes the view once the delay has passed
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    selectedCallback.onKeySelected(KEY_SELECTED, focusedText);
                    hide();
                    break;
            }
        }
    };
}
