/*
 * A full-screen overlay with a cancel button and a commit button, driven by remote-control keys.
 * Each constructor inflates the layout, fills the background image or description text and the
 * button labels from the shared settings, and marks commit as the highlighted button.
 * dispatchKeyEvent moves the highlight with left and right and turns an Enter release into a click
 * on the highlighted view. onClick then forwards that click to the registered
 * DialogInterface.OnClickListener as index 0 or 1. focusedView is the state that key handling and
 * clicking share, and release drops every view reference and the listener.
 */
package com.app.launcher.membertry;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.data.model.settings.SettingsInfo;
import com.lib.common.R;
import com.lib.share.AppShareManager;
import com.lib.control.PageManager;
import com.lib.service.Logger;
import com.lib.view.widget.dialog.view.DialogRootLayout;
import com.plugin.res.DrawableUtil;
import com.plugin.res.ResManager;

public class MemberTryDialog extends DialogRootLayout implements View.OnClickListener {
    private static final String TAG = "MemberTryDialog";
    private FocusImageView backgroundView;
    private FocusTextView descriptionView;
    private FocusTextView cancelView;
    private FocusTextView commitView;
    private DialogInterface.OnClickListener clickListener;
    /**
     * These indexes reach the listener as its "which" argument; the dialog argument is always
     * null.
     */
    private static final int BUTTON_CANCEL = 0;
    private static final int BUTTON_COMMIT = 1;
    private View focusedView;

    public MemberTryDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MemberTryDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public MemberTryDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // -1 is MATCH_PARENT, so the overlay fills its parent in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setBackgroundColor(ResManager.getInstance().getColor(R.color.black_75));
        setTag(com.lib.view.R.id.pop_cancle_flag, "1");
        // Inflation uses the top activity as its context rather than the constructor's context,
        // and attaches the layout to this view.
        LayoutInflater.from(PageManager.getInstance().getTopActivity()).inflate(R.layout.message_dialog_member_try, this, true);

        backgroundView = (FocusImageView) findViewById(R.id.dialog_member_try_bg);
        descriptionView = (FocusTextView) findViewById(R.id.dialog_member_try_description);
        cancelView = (FocusTextView) findViewById(R.id.dialog_member_try_cancel);
        commitView = (FocusTextView) findViewById(R.id.dialog_member_try_commit);

        cancelView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        // focusedView starts out null, so this call always runs the styling branch and commit is
        // highlighted first.
        setFocusedButton(commitView);
        initDecorLayout();
    }

    public void setMemberTryClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void initDecorLayout() {
        SettingsInfo settings = AppShareManager.getInstance().getSettings();
        if (settings != null) {
            // The background image and the description text exclude each other: the text is set
            // only when there is no path, or when the file at that path decodes to null.
            String backgroundPath = VipActivityHelper.getInstance().getBackgroundPath();
            if (TextUtils.isEmpty(backgroundPath)) {
                descriptionView.setText(settings.description);
            } else {
                if (DrawableUtil.decodeFileDrawable(backgroundPath) != null) {
                    backgroundView.setImageDrawable(DrawableUtil.decodeFileDrawable(backgroundPath));
                } else {
                    descriptionView.setText(settings.description);
                }
            }
            // An empty or null label in the settings falls back to the built-in string resource.
            // The commit label below works the same way.
            if (TextUtils.isEmpty(settings.cancelText)) {
                cancelView.setText(R.string.dialog_member_try_text_cancel);
            } else {
                cancelView.setText(settings.cancelText);
            }
            if (TextUtils.isEmpty(settings.commitText)) {
                commitView.setText(R.string.dialog_member_try_text_commit);
            } else {
                commitView.setText(settings.commitText);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left and right are consumed on key down only. Enter is checked only on events that are
        // not key down, so a single press clicks once, on release, while Enter's key-down goes on
        // to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                setFocusedButton(cancelView);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                setFocusedButton(commitView);
                return true;
            }
        } else if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_ENTER) {
            if (focusedView != null) {
                focusedView.performClick();
            }
            // An Enter release is consumed even when no button is highlighted.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is registered.
        if (clickListener != null) {
            if (v.getId() == R.id.dialog_member_try_cancel) {//关闭按钮
                clickListener.onClick(null, BUTTON_CANCEL);
            } else if (v.getId() == R.id.dialog_member_try_commit) {//试用按钮
                clickListener.onClick(null, BUTTON_COMMIT);
            }
        }
    }

    /**
     * Restyles only when the highlight changes. The chosen button gets white text and the focused
     * drawable, the other gets white_50 text and the normal drawable. Any view other than
     * cancelView is styled as the commit button.
     */
    private void setFocusedButton(View view) {
        if (focusedView != view) {
            focusedView = view;
            if (view == cancelView) {
                commitView.setTextColor(ResManager.getInstance().getColor(R.color.white_50));
                commitView.setBackgroundResource(R.drawable.vip_pop_btn_normal);

                cancelView.setTextColor(ResManager.getInstance().getColor(R.color.white));
                cancelView.setBackgroundResource(R.drawable.vip_pop_btn_focused);
            } else {
                cancelView.setTextColor(ResManager.getInstance().getColor(R.color.white_50));
                cancelView.setBackgroundResource(R.drawable.vip_pop_btn_normal);

                commitView.setTextColor(ResManager.getInstance().getColor(R.color.white));
                commitView.setBackgroundResource(R.drawable.vip_pop_btn_focused);
            }
        }
    }

    /**
     * Sets the views' backgrounds to transparent and nulls every reference. After this, arrow
     * keys, Enter and clicks do nothing, because setFocusedButton sees null equal to null and
     * onClick finds no listener. Any exception is caught and printed.
     */
    public void release() {
        try {
            Logger.getInstance().debug(TAG, "onRelease");

            if (backgroundView != null) {
                backgroundView.setBackgroundColor(ResManager.getInstance().getColor(com.lib.entry.R.color.transparent));
                backgroundView = null;
            }
            if (commitView != null) {
                commitView.setBackgroundColor(ResManager.getInstance().getColor(com.lib.entry.R.color.transparent));
                commitView = null;
            }
            if (cancelView != null) {
                cancelView.setBackgroundColor(ResManager.getInstance().getColor(com.lib.entry.R.color.transparent));
                cancelView = null;
            }
            descriptionView = null;
            clickListener = null;
            focusedView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
