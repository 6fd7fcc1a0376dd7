/*
 * Draws the good-night screen and turns remote-key presses into screen changes or action requests
 * for the page manager. The screen has four modes held in viewModel: mode 0 shows a single text
 * line and three buttons, modes 1 and 2 show two text lines, and mode 3 shows one line. Modes 1 to
 * 3 also collapse the buttons to the middle one. Button focus is tracked by hand in focusIndex and
 * shown through setFocusChangedState, not through system focus. Mode and focus are saved to a
 * bundle. After a restore the next handleMessage applies the saved values instead of the defaults.
 * bindView must run first, since it looks up every view the other methods use.
 */
package com.app.basic.goodnight.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.KidsGoodNightButtonView;
import com.lib.share.ForbiddenTimeManager;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class KidsGoodNightViewManager extends BasePage {
    /**
     * Bundle keys under which onSaveBundle stores the mode and the highlighted button.
     */
    private static final String MODEL_BUNDLE_KEY = "kids_good_night_view_model";
    private static final String BUTTON_INDEX_BUNDLE_KEY = "kids_good_night_view_button_index";

    private Context context;
    private FocusManagerLayout rootLayout;

    private FocusTextView singleWordsView;
    private FocusTextView firstWordsView;
    private FocusTextView secondWordsView;

    private FocusImageView lineImage;

    private ArrayList<String> buttonTexts;
    /**
     * Three fixed slots, filled by index in bindViews, so slot i gets buttonTexts entry i.
     */
    private KidsGoodNightButtonView[] buttons = new KidsGoodNightButtonView[3];
    /**
     * Index of the highlighted button, kept within 0 to 2 by moveFocus; only mode 0 reads it for
     * key handling.
     */
    private int focusIndex = 0;

    private int viewModel = 0;

    /**
     * Set by onRevertBundle and cleared by the first handleMessage after it, so the saved state is
     * applied exactly once.
     */
    private boolean restoring = false;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        this.context = view.getContext();
        rootLayout = (FocusManagerLayout) view;
        rootLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_goodnight_bg));

        bindViews();
    }

    private void bindViews() {
        singleWordsView = (FocusTextView) rootLayout.findViewById(R.id.view_kids_goodnight_words_single);
        firstWordsView = (FocusTextView) rootLayout.findViewById(R.id.view_kids_goodnight_words_two_first);
        secondWordsView = (FocusTextView) rootLayout.findViewById(R.id.view_kids_goodnight_words_two_second);

        lineImage = (FocusImageView) rootLayout.findViewById(R.id.view_kids_goodnight_line);
        lineImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_goodnight_line));

        buttonTexts = new ArrayList<String>();
        buttonTexts.add(ResManager.getInstance().getString(R.string.kids_goodnight_gotosleep));
        buttonTexts.add(ResManager.getInstance().getString(R.string.kids_goodnight_listentomusic));
        buttonTexts.add(ResManager.getInstance().getString(R.string.kids_goodnight_seeawhile));
        buttons[0] = (KidsGoodNightButtonView) rootLayout.findViewById(R.id.view_kids_goodnight_button_first);
        buttons[1] = (KidsGoodNightButtonView) rootLayout.findViewById(R.id.view_kids_goodnight_button_second);
        buttons[2] = (KidsGoodNightButtonView) rootLayout.findViewById(R.id.view_kids_goodnight_button_third);
        // Every button starts unhighlighted; refreshModelViews or updateButtonLayout then
        // highlights one.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setButtonText(buttonTexts.get(i));
            buttons[i].setFocusChangedState(false);
        }
    }

    @Override
    public <T> void setData(T data) {

    }

    @Override
    public <T> void handleMessage(int what, T params) {
        // Restored values win once; any later call falls through to the default mode 0 with the
        // first button highlighted.
        if (restoring) {
            restoring = false;
            setModel(viewModel, focusIndex);
            return;
        }
        setModel(0, 0);
    }

    /**
     * focusIndex is used only by mode 0 and must then be 0 to 2, or the button lookup throws; any
     * value outside 0 to 3 for model changes no views.
     */
    public void setModel(int model, int focusIndex) {
        viewModel = model;
        refreshModelViews(focusIndex);
    }

    private void refreshModelViews(int focusIndex) {
        // Mode 0 uses one text line and records the index as the highlighted button, so arrow keys
        // move on from there.
        if (viewModel == 0) {
            singleWordsView.setText(ResManager.getInstance().getString(R.string.kids_goodnight_words_homepage));
            singleWordsView.setVisibility(View.VISIBLE);
            firstWordsView.setVisibility(View.GONE);
            secondWordsView.setVisibility(View.GONE);

            this.focusIndex = focusIndex;
            buttons[focusIndex].setFocusChangedState(true);
        } else if (viewModel == 1) {
            firstWordsView.setText(ResManager.getInstance().getString(R.string.kids_goodnight_words_playend1));
            secondWordsView.setText(ResManager.getInstance().getString(R.string.kids_goodnight_words_playend2));
            firstWordsView.setVisibility(View.VISIBLE);
            secondWordsView.setVisibility(View.VISIBLE);
            singleWordsView.setVisibility(View.GONE);

            // In modes 1 to 3 focusIndex keeps its old value; only the middle button stays visible
            // and highlighted.
            updateButtonLayout(true);
        } else if (viewModel == 2) {
            firstWordsView.setText(ResManager.getInstance().getString(R.string.kids_goodnight_words_playerror1));
            secondWordsView.setText(ResManager.getInstance().getString(R.string.kids_goodnight_words_playerror2));
            firstWordsView.setVisibility(View.VISIBLE);
            secondWordsView.setVisibility(View.VISIBLE);
            singleWordsView.setVisibility(View.GONE);

            updateButtonLayout(true);
        } else if (viewModel == 3) {
            singleWordsView.setText(ResManager.getInstance().getString(R.string.kids_goodnight_words_playend2));
            singleWordsView.setVisibility(View.VISIBLE);
            firstWordsView.setVisibility(View.GONE);
            secondWordsView.setVisibility(View.GONE);

            updateButtonLayout(true);
        }
    }

    /**
     * Clamped at both ends: left at 0 or right at 2 leaves the index unchanged, and the two calls
     * below then hit the same button, which ends highlighted.
     */
    private void moveFocus(boolean left) {
        int lastIndex = focusIndex;
        if (left) {
            if (focusIndex > 0) {
                focusIndex -= 1;
            }
        } else {
            if (focusIndex < 2) {
                focusIndex += 1;
            }
        }
        // The old button is cleared before the new one is set, so moving from 0 to 1 leaves only
        // button 1 highlighted.
        buttons[lastIndex].setFocusChangedState(false);
        buttons[focusIndex].setFocusChangedState(true);
    }

    private void updateButtonLayout(boolean limit) {
        // With limit true the outer buttons are hidden and the middle one is relabelled and
        // highlighted; false restores the three-button row with the middle button unhighlighted.
        if (limit) {
            buttons[0].setVisibility(View.GONE);
            buttons[2].setVisibility(View.GONE);
            buttons[1].setButtonText(ResManager.getInstance().getString(R.string.kids_goodnight_wanan));
            buttons[1].setFocusChangedState(true);
        } else {
            buttons[0].setVisibility(View.VISIBLE);
            buttons[2].setVisibility(View.VISIBLE);
            buttons[1].setButtonText(ResManager.getInstance().getString(R.string.kids_goodnight_listentomusic));
            buttons[1].setFocusChangedState(false);
        }
    }

    public void setGoodNight() {
        // Mode 3 is the same state that choosing the first button on the home mode leads to.
        setModel(3, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are handled; key-down events and keys not matched below return false,
        // so the page manager passes them on.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = KeyUtil.getKeyCode(event);
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Arrow keys move focus only in mode 0; in other modes they are not consumed.
                if (viewModel == 0) {
                    moveFocus(true);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (viewModel == 0) {
                    moveFocus(false);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // In every mode other than 0, Enter asks the page manager to route back to home.
                if (viewModel != 0) {
                    listener.handleViewManager(KidsGoodNightPageManager.VIEW_MANAGER_ID_VIEW_KIDS_GOOD_NIGHT, KidsGoodNightPageManager.ACTION_BACK_TO_HOME, null);
                    return true;
                } else {
                    if (focusIndex == 0) {
                        // The first button switches this view to mode 3 locally, without telling
                        // the page manager.
                        setModel(3, 0);
                        return true;
                    } else if (focusIndex == 1) {
                        listener.handleViewManager(KidsGoodNightPageManager.VIEW_MANAGER_ID_VIEW_KIDS_GOOD_NIGHT, KidsGoodNightPageManager.ACTION_PLAY_SONGS, null);
                        return true;
                    } else if (focusIndex == 2) {
                        // The flag is cleared on ForbiddenTimeManager before asking the page
                        // manager to exit.
                        ForbiddenTimeManager.getInstance().setSeeAgain(false);
                        listener.handleViewManager(KidsGoodNightPageManager.VIEW_MANAGER_ID_VIEW_KIDS_GOOD_NIGHT, KidsGoodNightPageManager.ACTION_EXIT_APP, null);
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is always consumed: it asks to exit in mode 0 and to play songs in any
                // other mode.
                if (viewModel == 0) {
                    listener.handleViewManager(KidsGoodNightPageManager.VIEW_MANAGER_ID_VIEW_KIDS_GOOD_NIGHT, KidsGoodNightPageManager.ACTION_EXIT_APP, null);
                } else {
                    listener.handleViewManager(KidsGoodNightPageManager.VIEW_MANAGER_ID_VIEW_KIDS_GOOD_NIGHT, KidsGoodNightPageManager.ACTION_PLAY_SONGS, null);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public <T> void onSaveBundle(T outputs) {
        super.onSaveBundle(outputs);
        // The caller must pass a Bundle; any other type throws ClassCastException here.
        Bundle bundle = (Bundle) outputs;
        bundle.putInt(MODEL_BUNDLE_KEY, viewModel);
        bundle.putInt(BUTTON_INDEX_BUNDLE_KEY, focusIndex);
    }

    @Override
    public <T> void onRevertBundle(T inputs) {
        super.onRevertBundle(inputs);
        restoring = true;
        Bundle bundle = (Bundle) inputs;
        // Values are only stored here; refreshModelViews runs on the next handleMessage.
        // Bundle.getInt returns 0 for a missing key, which gives mode 0 with the first button
        // highlighted.
        viewModel = bundle.getInt(MODEL_BUNDLE_KEY);
        focusIndex = bundle.getInt(BUTTON_INDEX_BUNDLE_KEY);
    }
}
