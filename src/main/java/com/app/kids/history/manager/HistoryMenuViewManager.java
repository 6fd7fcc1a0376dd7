/*
 * Shows and hides a bottom delete menu for the history screen plus a confirmation dialog,
 * reporting the user's choice to the listener through the ACTION_ codes. handleMessage receives a
 * Boolean visibility and turns it into Handler messages: the menu is built on the first show,
 * refreshed and shown again later, and hidden otherwise. The tab given to setData picks the dialog
 * tip, so setData should run before a show for the text to match the tab.
 */
package com.app.kids.history.manager;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.kids.R;
import com.app.kids.history.model.HistoryItem;
import com.app.kids.history.view.DeleteMenuView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.control.PageManager;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

public class HistoryMenuViewManager extends BasePage {

    /**
     * Action ids passed to listener.handleViewManager: the menu's delete-all and cancel choices
     * and the dialog's delete and cancel outcomes.
     */
    public static final int ACTION_MENU_DELETE_ALL = 0x400;
    public static final int ACTION_DIALOG_DELETE = 0x410;
    public static final int ACTION_DIALOG_CANCEL = 0x411;
    public static final int ACTION_MENU_CANCEL = 0x412;

    private FocusManagerLayout focusLayout;
    private DeleteMenuView deleteMenuView;
    private HistoryItem tabInfo;

    @Override
    public void bindView(View dataView) {
        super.bindView(dataView);

        // dataView must be a FocusManagerLayout, since the delete menu is later added to it as a
        // child.
        focusLayout = (FocusManagerLayout) dataView;
    }

    @Override
    public <T> void setData(T t) {
        // Data that is not a HistoryItem is ignored and the previous tab is kept.
        if (t instanceof HistoryItem) {
            tabInfo = (HistoryItem) t;
        }
    }

    @Override
    public <T> void handleMessage(int action, T obj) {
        super.handleMessage(action, obj);
        // obj is cast and unboxed as the visibility flag; every action code is treated alike.
        Boolean visible = (Boolean) obj;
        if (visible) {
            // The null check decides between building the menu (what 0) and only refreshing and
            // showing the existing one (what 1).
            if (deleteMenuView == null) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showDeleteMenu();
                    break;
                case 1:
                    // Text is set again on every show because tabInfo may have changed since the
                    // menu was built.
                    deleteMenuView.setData(getDeleteButtonText(), ResManager.getInstance().getString(R.string.btn_delete_all));
                    deleteMenuView.setVisibility(View.VISIBLE);
                    deleteMenuView.focusLeftButton();
                    break;
                case 2:
                    if (deleteMenuView != null) {
                        // INVISIBLE keeps the menu in the layout, so the same instance is reused
                        // on the next show.
                        deleteMenuView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        };
    };

    private final DeleteMenuView.MenuClickListener menuClickListener = new DeleteMenuView.MenuClickListener() {

        @Override
        public void onLeftClick() {
            // Both buttons hide the menu first; the left one reports ACTION_MENU_DELETE_ALL
            // directly.
            deleteMenuView.setVisibility(View.INVISIBLE);
            listener.handleViewManager(getViewManagerId(), ACTION_MENU_DELETE_ALL, null);
        }

        @Override
        public void onRightClick() {
            deleteMenuView.setVisibility(View.INVISIBLE);
            // The right button reports ACTION_MENU_CANCEL before opening the confirmation dialog.
            listener.handleViewManager(getViewManagerId(), ACTION_MENU_CANCEL, null);
            showDeleteDialog();
        }
    };

    /**
     * Only tab types 1 to 3 have a tip; type 4 or no tab gives an empty message.
     */
    private String getDialogTip() {
        String dialogTip = "";
        if (tabInfo != null) {
            switch (tabInfo.type) {
                case 1:
                    dialogTip = ResManager.getInstance().getString(R.string.dialog_tip_program_history);
                    break;
                case 2:
                    dialogTip = ResManager.getInstance().getString(R.string.dialog_tip_program_collect);
                    break;
                case 3:
                    dialogTip = ResManager.getInstance().getString(R.string.dialog_tip_subject_collect);
                    break;
            }
        }
        return dialogTip;
    }

    private void showDeleteMenu() {
        if (deleteMenuView == null) {
            deleteMenuView = new DeleteMenuView(focusLayout.getContext());
            deleteMenuView.setMenuClickListener(menuClickListener);
            deleteMenuView.setData(getDeleteButtonText(), ResManager.getInstance().getString(R.string.btn_delete_all));
            // Full width with a scaled height of 540, pinned to the bottom of the focus layout;
            // the menu is created only once and then reused.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScaleUtil.scale(540));
            lp.gravity = Gravity.BOTTOM;
            focusLayout.addView(deleteMenuView, lp);
        }
        // The left button takes focus on every show, not only on creation.
        deleteMenuView.focusLeftButton();
    }

    private void showDeleteDialog() {
        // The dialog is hosted by the top activity. The positive button carries the cancel label
        // and reports ACTION_DIALOG_CANCEL, the negative carries the delete label and reports
        // ACTION_DIALOG_DELETE, and a dismissal reports ACTION_DIALOG_CANCEL as well.
        new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                .setMessage(getDialogTip())
                .setPositiveButton(ResManager.getInstance().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.handleViewManager(getViewManagerId(), ACTION_DIALOG_CANCEL, null);
                    }
                })
                .setNegativeButton(ResManager.getInstance().getString(R.string.dialog_btn_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.handleViewManager(getViewManagerId(), ACTION_DIALOG_DELETE, null);
                    }
                })

                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.handleViewManager(getViewManagerId(), ACTION_DIALOG_CANCEL, null);
                    }
                })
                .show();
    }

    /**
     * Every tab type, and no tab at all, yields the same delete_btn_record text.
     */
    private String getDeleteButtonText() {
        String tip = ResManager.getInstance().getString(R.string.delete_btn_record);
        if (tabInfo != null) {
            switch (tabInfo.type) {
                case 1:
                case 2:
                    tip = ResManager.getInstance().getString(R.string.delete_btn_record);
                    break;
                case 3:
                    tip = ResManager.getInstance().getString(R.string.delete_btn_record);
                    break;
            }
        }
        return tip;
    }
}
