/*
 * Page controller that binds a subject page layout, paints a theme-coloured background and drives
 * a collect (favourite) button. bindView must run first, because it caches the context, focus
 * layout, background image and collect button that later calls use. setData then takes a
 * ProgramInfo, asks KidsDbManager for its collect record, and loads the subject's background image
 * over theme-colour placeholders. The collected flag is shared state. The database callback sets
 * it and redraws the button. Each click writes the opposite state to the database and the server,
 * then flips the flag.
 */
package com.app.sub.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Toast;

import com.app.kids.program.RecordDb.HistoryRecord;
import com.app.cache.KidsDbManager;
import com.app.sub.R;
import com.app.sub.content.SubjectHelper;
import com.app.sub.content.SubjectReporter;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.baseView.widget.FocusImageButton;
import com.lib.control.PageManager;
import com.lib.trans.event.EventParams.Feedback;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DefaultValues;
import com.lib.view.widget.toast.ToastWidget;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.plugin.res.ResManager;

/**
 * 视图控制器基类，提供一些公共能力；
 */
public class BaseSubViewManager extends BasePage {
    /**
     * Taken from the bound view; null until bindView runs.
     */
    protected Context context;
    protected FocusManagerLayout focusLayout;

    /**
     * Current subject from setData; null until a ProgramInfo arrives, yet the click handler and
     * setBackgroundByUrl read it.
     */
    protected ProgramInfo subject;

    /**
     * Left, top, right and bottom padding handed to the collect button's focus drawable.
     */
    private Rect focusPadding = new Rect(30, 18, 30, 54);
    // 收藏按钮
    protected FocusImageButton collectButton;
    /**
     * True when the current subject has a collect record; the query callback sets it and each
     * click flips it.
     */
    private boolean collected = false;
    protected com.lib.view.widget.NetFocusImageView bgImage;

    @Override
    @SuppressWarnings("unused")
    public void bindView(View view) {
        // A null view returns at once and leaves every view field null.
        if (view == null) {
            return;
        }
        context = view.getContext();
        // The root view passed in must itself be a FocusManagerLayout, or this cast throws
        // ClassCastException.
        focusLayout = (FocusManagerLayout) view;
        focusLayout.setFindFirstFocusEnable(false);
        bgImage = (com.lib.view.widget.NetFocusImageView) view.findViewById(R.id.subject_bg_img);
        // Both gradient stops use the same theme colour, so the default background is a flat theme
        // fill.
        int[] bgColors = new int[]{ResManager.getInstance().getColor(R.color.color_theme), ResManager.getInstance().getColor(R.color
                .color_theme)};
        GradientDrawable gdH = DefaultValues.createGradientDrawable(bgColors[0], bgColors[1]);
        bgImage.setImageDrawable(gdH);

        // collect view
        collectButton = (FocusImageButton) view.findViewById(R.id.subject_collect_view);
        FocusDrawable fd = new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.btn_fav_collection_focused));
        Drawable normalDrawable = ResManager.getInstance().getDrawable(com.lib.common.R.drawable.btn_fav_collection_normal);
        // The normal icon, the focused drawable and the padding above decide how the button looks
        // unfocused and focused.
        collectButton.setFocusParams(normalDrawable, fd, focusPadding);
        collectButton.setOnClickListener(collectClickListener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void setData(T data) {
        // Any other data type is ignored and leaves subject unchanged.
        if (data instanceof ProgramInfo) {
            subject = (ProgramInfo) data;
            // The query result comes back through eventListener, which sets collected and redraws
            // the button.
            KidsDbManager.getInstance().getCollectRecord(subject.sid, -1, eventListener);
            // Writes into bgImage, so bindView must already have run.
            setBackgroundByUrl();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public FocusManagerLayout getFocusManagerLayout() {
        return focusLayout;
    }

    /**
     * Shows subject.backgroundImage and passes the same theme fill for all three drawable
     * arguments; needs both subject and bgImage set.
     */
    public void setBackgroundByUrl() {
        int[] bgColors = new int[]{ResManager.getInstance().getColor(R.color.color_theme), ResManager.getInstance().getColor
                (R.color.color_theme)};
        GradientDrawable gdH = DefaultValues.createGradientDrawable(bgColors[0], bgColors[1]);
        bgImage.displayImageWithPlaceholdersAndListener(subject.backgroundImage, 0, gdH, gdH, gdH, imageLoadingListener);
    }

    /**
     * collect record query callback; a non-null result means the subject is collected.
     */
    private Feedback eventListener = new Feedback() {

        @Override
        public <T> void processFeedback(int action, String status, boolean success, T data) {
            // Only whether data is null matters here; any non-null record counts as collected.
            if (data != null) {
                collected = true;
            } else {
                collected = false;
            }
            refreshCollectButton();
        }
    };

    private HistoryRecord cachedItem;

    private View.OnClickListener collectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The database write and the server request both use !collected, the state after this
            // click: with collected false, both save and request a collect.
            HistoryRecord item = SubjectHelper.toSubjectInfo(subject, true);
            KidsDbManager.getInstance().saveCollectRecord(item, !collected);
            UserDataHttpRequests.requestSubjectCollectOperation(!collected, item.sid, null);

            // The toast must come before collected flips, because showCollectToast reads the
            // pre-click value to pick its text.
            showCollectToast();
            // Keeps the old state; the branches below draw the button for the new, opposite state.
            boolean isCollected = collected;
            int btnStrId;
            Drawable icon;
            Drawable focusIcon;
            // If the subject was collected, report cancel_collect and show the plain collect label
            // and icons; otherwise report collect and show the cancel label with the faved icons.
            if (collected) {
                if (subject != null) {
                    SubjectReporter.reportSubjectEvent(subject.sid, "click", "button", "cancel_collect");
                }
                btnStrId = R.string.subject_collect;
                icon = ResManager.getInstance().getDrawable(R.drawable.ic_fav_collection_normal);
                focusIcon = ResManager.getInstance().getDrawable(R.drawable.ic_fav_collection_focused);
            } else {
                if (subject != null) {
                    SubjectReporter.reportSubjectEvent(subject.sid, "click", "button", "collect");
                }
                btnStrId = R.string.subject_collect_cancel;
                icon = ResManager.getInstance().getDrawable(R.drawable.ic_faved_collection_normal);
                focusIcon = ResManager.getInstance().getDrawable(R.drawable.ic_faved_collection_focused);
            }
            collectButton.setBtnText(ResManager.getInstance().getString(btnStrId));
            collectButton.setBtnIcons(icon, focusIcon);
            // Flipped last, so every step above saw the pre-click state.
            collected = !isCollected;
        }
    };

    /**
     * Draws the button for the current collected value, with the same label and icons as the click
     * handler's branches for that state; does nothing if bindView has not set the button.
     */
    private void refreshCollectButton() {
        if (collectButton != null) {
            int btnStrId;
            Drawable icon;
            Drawable focusIcon;
            if (collected) {
                btnStrId = R.string.subject_collect_cancel;
                icon = ResManager.getInstance().getDrawable(R.drawable.ic_faved_collection_normal);
                focusIcon = ResManager.getInstance().getDrawable(R.drawable.ic_faved_collection_focused);
            } else {
                btnStrId = R.string.subject_collect;
                icon = ResManager.getInstance().getDrawable(R.drawable.ic_fav_collection_normal);
                focusIcon = ResManager.getInstance().getDrawable(R.drawable.ic_fav_collection_focused);
            }
            collectButton.setBtnText(ResManager.getInstance().getString(btnStrId));
            collectButton.setBtnIcons(icon, focusIcon);
        }
    }

    private void showCollectToast() {
        int strId;
        // With the pre-click value, true picks the removed-toast text and false picks the
        // collected-toast text.
        strId = collected ? R.string.sub_collect_del_toast_txt : R.string.sub_collected_toast_txt;
        // Shown on the top activity from PageManager rather than on this page's context.
        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(strId), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Passed to the background image load; each callback is empty, so load events take no action
     * here.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
