/*
 * Drives the right-hand program list and the collect button of the large-window subject page.
 * bindView sets up the inherited list view and wires the button. setData runs afterwards: it
 * starts an asynchronous lookup of the subject's collect record, whose feedback sets the collected
 * flag and redraws the button, and then, unless state was restored, selects the stored index once
 * the list has laid out. A click writes the local record and sends a server request with the
 * inverted flag, shows a toast and swaps the label and icons, and only then flips collected, so
 * every step before the flip reads the old value.
 */
package com.app.sub.bigsvideo.manager;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.app.sub.R;
import com.app.sub.base.BaseListViewManager;
import com.app.sub.bigsvideo.view.LargeProgramItem;
import com.app.sub.content.SubjectHelper;
import com.app.sub.content.SubjectReporter;
import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.baseView.widget.FocusImageButton;
import com.lib.control.PageManager;
import com.lib.trans.event.EventParams;
import com.lib.view.widget.scroll.FocusScrollListener;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

public class LargeWindowRightListViewManager extends BaseListViewManager {
    /**
     * True when the subject is collected; the record lookup feedback sets it, each click inverts
     * it at the very end, and the toast and button refresh read it.
     */
    private boolean collected;
    private FocusImageButton collectButton;

    /**
     * Extra space around the collect button's focus drawable, in left, top, right, bottom order,
     * passed unscaled to setFocusParams.
     */
    private Rect focusPadding = new Rect(30, 18, 30, 54);

    private View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecordDb.HistoryRecord record = SubjectHelper.toSubjectInfo(subject, true);
            // Passing !collected stores the target state: a subject that is currently collected is
            // removed, otherwise it is added.
            KidsDbManager.getInstance().saveCollectRecord(record, !collected);
            UserDataHttpRequests.requestSubjectCollectOperation(!collected,
                    record.sid, null);
            // Must run before collected is flipped below, because the toast text is chosen from
            // the pre-click value.
            showCollectToast();
            int textId = 0;
            Drawable normalDrawable = null;
            Drawable focusedDrawable = null;
            // Branch on the old state: if it was collected the click cancels, so the button
            // returns to the plain collect label and icons; otherwise it shows the cancel label
            // with the filled icons.
            if (collected) {
                if (subject != null) {
                    SubjectReporter.reportSubjectEvent(subject.code, "click",
                            "button", "cancel_collect");
                }
                textId = R.string.subject_collect;
                normalDrawable = ResManager.getInstance().getDrawable(
                        R.drawable.ic_fav_collection_normal);
                focusedDrawable = ResManager.getInstance().getDrawable(
                        R.drawable.ic_fav_collection_focused);
            } else {
                if (subject != null) {
                    SubjectReporter.reportSubjectEvent(subject.code, "click",
                            "button", "collect");
                }
                textId = R.string.subject_collect_cancel;
                normalDrawable = ResManager.getInstance().getDrawable(
                        R.drawable.ic_faved_collection_normal);
                focusedDrawable = ResManager.getInstance().getDrawable(
                        R.drawable.ic_faved_collection_focused);
            }
            collectButton.setBtnText(ResManager.getInstance().getString(textId));
            collectButton.setBtnIcons(normalDrawable, focusedDrawable);
            // Flipped last; e.g. with collected true on entry, the click reports cancel_collect,
            // shows the removal toast and leaves collected false.
            collected = collected ? false : true;
        }
    };
    private EventParams.Feedback collectFeedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int requestType, String requestAction,
                boolean success, T detailInfo) {
            // Any non-null detail counts as a stored record and the success flag is not read, so a
            // lookup that returns no detail reads as not collected.
            if (detailInfo != null) {
                collected = true;
            } else {
                collected = false;
            }
            updateCollectButton();
        }
    };
    private View.OnFocusChangeListener listFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            // Pins the first or last row 16 scaled pixels from the top when it gains focus; e.g.
            // with 10 items, rows 0 and 9 are re-pinned while middle rows keep their scroll
            // position.
            if (hasFocus) {
                if (listView.getSelectedItemPosition() == 0) {
                    listView.setSelectionFromTop(0, ScaleUtil.scale(16));
                }
                final int count = adapter.getCount();
                if (listView.getSelectedItemPosition() == count - 1) {
                    listView.setSelectionFromTop(count - 1, ScaleUtil.scale(16));
                }
            }
        }
    };

    @Override
    public void bindView(View view) {
        super.bindView(view);
        context = view.getContext();
        focusLayout = (FocusManagerLayout) view;
        // Clipping is off on the layout and the list so that content drawn past a child's bounds,
        // such as item shadows, stays visible.
        focusLayout.setClipChildren(false);

        listView.setClipChildren(false);
        listView.setDisableParentFocusSearch(false);
        listView.setDividerHeight(ScaleUtil.scale(46));
        listView.setIgnoreEdge(true);
        listView.setPreviewTopLength(ScaleUtil.scale(12));
        listView.setPreviewBottomLength(ScaleUtil.scale(12));
        listView.setSmoothScrollOneFrameDelta(80);
        listView.setScrollMode(1);
        listView.setOnScrollListener(new FocusScrollListener(true, true, null));

        collectButton = (FocusImageButton) view
                .findViewById(R.id.subject_large_collect_view);
        collectButton.setFocusable(true);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager
                .getInstance().getDrawable(
                        com.lib.common.R.drawable.btn_fav_collection_focused));
        Drawable normalDrawable = ResManager.getInstance().getDrawable(
                com.lib.common.R.drawable.btn_fav_collection_normal);
        collectButton.setFocusParams(normalDrawable, focusDrawable,
                focusPadding);
        collectButton.setOnClickListener(collectClickListener);
        // Consumes left-pad presses, both down and up events, so focus cannot move left from the
        // button; all other keys fall through to default handling.
        collectButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public <T> void setData(T object) {
        super.setData(object);
        // With no subject items nothing below runs: no collect lookup, no focus listener and no
        // initial selection.
        if (!SubjectHelper.hasSubjectItems(subject)) {
            return;
        }
        KidsDbManager.getInstance().getCollectRecordByObject(subject.code,
                -1, collectFeedbackListener);
        adapter.setFocusChangeListener(listFocusChangeListener);
        // A restored page keeps its restored position, so the initial selection is applied only on
        // a fresh load.
        if (!restoredFromBundle) {
            // Posted so it runs after the list has laid out its rows; before that, getSelectedView
            // would have no attached item to give the focus layout.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(selectedIndex,
                            ScaleUtil.scale(16));
                    LargeProgramItem v = (LargeProgramItem) listView
                            .getSelectedView();
                    focusLayout.setFocusedView(v, 0);
                }
            });
        }
    }

    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
    }

    /**
     * The text comes from the pre-click state: the removal message if it was collected, otherwise
     * the added message, shown on PageManager's top activity.
     */
    private void showCollectToast() {
        int id = collected ? R.string.sub_collect_del_toast_txt
                : R.string.sub_collected_toast_txt;
        ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
                ResManager.getInstance().getString(id), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Redraws the button from the current flag using the same label and icon pairs as the click
     * handler; does nothing if bindView has not yet found the button.
     */
    private void updateCollectButton() {
        if (collectButton != null) {
            int textId = 0;
            Drawable normalDrawable = null;
            Drawable focusedDrawable = null;
            if (collected) {
                textId = R.string.subject_collect_cancel;
                normalDrawable = ResManager.getInstance().getDrawable(
                        R.drawable.ic_faved_collection_normal);
                focusedDrawable = ResManager.getInstance().getDrawable(
                        R.drawable.ic_faved_collection_focused);
            } else {
                textId = R.string.subject_collect;
                normalDrawable = ResManager.getInstance().getDrawable(
                        R.drawable.ic_fav_collection_normal);
                focusedDrawable = ResManager.getInstance().getDrawable(
                        R.drawable.ic_fav_collection_focused);
            }
            collectButton
                    .setBtnText(ResManager.getInstance().getString(textId));
            collectButton.setBtnIcons(normalDrawable, focusedDrawable);
        }
    }
}
