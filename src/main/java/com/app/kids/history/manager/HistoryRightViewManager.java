/*
 * Routes the history screen's messages from the parent page to a cached child page and passes
 * child events back up. A MSG_BIND_DATA picks the child from the item's subtitle through
 * applyRecordType and switchManager, sets the title from the item's type, rebinds the child to
 * contentLayout and forwards the item. Later messages such as delete, save position and focus
 * restore go straight to activeManager, as do lifecycle calls, key events and bundle save or
 * revert. currentManager records whose view is attached, so a switch can detach it before the next
 * one is attached.
 */
package com.app.kids.history.manager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.history.model.HistoryItem;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Right pane of the history screen: it shows the menu title and sends messages to one content
 * manager chosen by templateCode, reusing one manager per type.
 */
public class HistoryRightViewManager extends BasePage {

    /**
     * These are the keys of managersByType; switchManager compares against the same literal
     * strings.
     */
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_STUDY_RECORDS = "study_records";
    /**
     * onSaveBundle stores the subtitle that chose the active child under this key, and
     * onRevertBundle reads it back to rebuild the same child.
     */
    public static final String CURRENT_MANAGER_KEY = "KEY_CURRENT_MANAGER";

    /**
     * Codes this page receives from its parent; MSG_BIND_DATA and MSG_PAUSE_LIST are also
     * forwarded unchanged to the active child.
     */
    public static final int MSG_SET_TITLE_VISIBLE = 0x100;
    public static final int MSG_BIND_DATA = 0x101;
    public static final int MSG_FOCUS_LEFT = 0x102;
    public static final int MSG_PAUSE_LIST = 0x103;

    /**
     * Ids given to the two child pages; managerEventListener passes on events only from these two
     * sources.
     */
    public static final int MSG_VIEW_MANAGER_NORMAL = 0x200;
    public static final int MSG_VIEW_MANAGER_STUDY = 0x300;

    /**
     * Codes forwarded to the active child; the poster page handles each of them in its own switch.
     */
    public static final int MSG_ATTACH_VIEW = 0x203;
    public static final int MSG_DETACH_VIEW = 0x202;
    public static final int MSG_DELETE_ITEM = 0x204;
    public static final int MSG_CANCEL_COLLECT = 0x205;
    public static final int MSG_SAVE_POSITION = 0x206;
    public static final int MSG_RESTORE_FOCUS = 0x207;
    public static final int MSG_RESTORE_FOCUS_ALT = 0x208;

    protected FocusFrameLayout rootLayout;
    protected FocusImageView menuIcon;
    protected FocusTextView menuTitle;
    protected FocusFrameLayout contentLayout;
    private HistoryItem currentItem;
    /**
     * activeManager receives messages now, while currentManager is the child whose view was last
     * attached; the two differ only inside switchManager, between the lookup and the detach and
     * attach.
     */
    private BasePage activeManager;
    private BasePage currentManager;
    private String currentManagerKey;
    /**
     * Holds one page per type string, created on first use and kept for the life of this page.
     */
    private Map<String, BasePage> managersByType = new HashMap<>();

    /**
     * Child events are passed up under this page's own id, so the parent sees one source whatever
     * child sent them.
     */
    private BasePageManager.ViewManagerListener managerEventListener = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int manager, int msg, T data) {
            switch (manager) {
                case MSG_VIEW_MANAGER_NORMAL:
                case MSG_VIEW_MANAGER_STUDY:
                    // The child's id is replaced by getViewManagerId(), while msg and data pass
                    // through unchanged to the inherited listener.
                    listener.handleViewManager(getViewManagerId(), msg, data);
                    break;
            }
        }
    };

    @Override
    public void bindView(View rootView) {
        rootLayout = (FocusFrameLayout) rootView;
        // Disabling clipping lets focused children draw outside this layout's bounds.
        rootLayout.setClipChildren(false);
        menuIcon = (FocusImageView) rootView.findViewById(R.id.poster_right_menu_icon_view);
        menuTitle = (FocusTextView) rootView.findViewById(R.id.poster_right_menu_title);
        contentLayout = (FocusFrameLayout) rootView.findViewById(R.id.poster_right_content_view);
        contentLayout.setClipChildren(false);
        // Default title shown until the first bind; updateTitle then replaces it according to the
        // item's type.
        menuTitle.setText(ResManager.getInstance().getString(com.app.kids.R.string.ucenter_tip_menu_info_normal));
    }

    /**
     * The argument is ignored; this page gets its item from MSG_BIND_DATA instead.
     */
    @Override
    public <T> void setData(T data) {
    }

    /**
     * The poster grid's scroll listener calls this, passing true only while the first row sits
     * below the grid's top edge.
     */
    public void setTitleViewState(boolean visible) {
        if (visible) {
            // INVISIBLE keeps the layout space, so the grid does not shift.
            this.menuIcon.setVisibility(View.VISIBLE);
            this.menuTitle.setVisibility(View.VISIBLE);
            return;
        }
        this.menuIcon.setVisibility(View.INVISIBLE);
        this.menuTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks the parent to move focus to the left menu; the poster page calls this when its list
     * becomes empty or no position can be restored.
     */
    public void makeLeftManagerFocused() {
        listener.handleViewManager(getViewManagerId(), MSG_FOCUS_LEFT, null);
    }

    @Override
    public <T> void handleMessage(int msg, T data) {
        super.handleMessage(msg, data);
        switch (msg) {
            case MSG_SET_TITLE_VISIBLE:
                boolean visible = ((Boolean) data).booleanValue();
                this.menuTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                this.menuIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                // contentLayout is hidden whatever the flag is, and it stays hidden until the next
                // MSG_BIND_DATA makes it visible again.
                this.contentLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_BIND_DATA:
                if (data instanceof HistoryItem) {
                    this.currentItem = (HistoryItem) data;
                }
                // Needs currentItem set, either by this message or an earlier one; a
                // non-HistoryItem on the first bind throws here.
                this.currentManagerKey = this.currentItem.subtitle;
                applyRecordType(this.currentManagerKey);
                updateTitle();
                // bindView and the listener registration run on every bind, even when the manager
                // is reused.
                this.activeManager.bindView(this.contentLayout);
                this.activeManager.registerEventListener(this.managerEventListener);
                this.contentLayout.setVisibility(View.VISIBLE);
                // bringToFront moves the content above the title views in rootLayout's drawing
                // order.
                this.contentLayout.bringToFront();
                this.activeManager.handleMessage(MSG_BIND_DATA, this.currentItem);
                break;
            // Pause and detach are null-checked, so they are safe to receive before any bind has
            // created a child.
            case MSG_PAUSE_LIST:
                if (this.activeManager != null) {
                    this.activeManager.handleMessage(MSG_PAUSE_LIST, null);
                    break;
                }
                break;
            case MSG_DETACH_VIEW:
                if (this.activeManager != null) {
                    this.activeManager.handleMessage(MSG_DETACH_VIEW, this.currentItem);
                    break;
                }
                break;
            case MSG_DELETE_ITEM:
                // These cases assume a bind or revert has already created activeManager; there is
                // no null check.
                this.activeManager.handleMessage(MSG_DELETE_ITEM, null);
                // return here and break elsewhere have the same effect, since nothing runs after
                // the switch.
                return;
            case MSG_CANCEL_COLLECT:
                this.activeManager.handleMessage(MSG_CANCEL_COLLECT, null);
                return;
            case MSG_SAVE_POSITION:
                this.activeManager.handleMessage(MSG_SAVE_POSITION, null);
                return;
            case MSG_RESTORE_FOCUS:
                this.activeManager.handleMessage(MSG_RESTORE_FOCUS, null);
                return;
            case MSG_RESTORE_FOCUS_ALT:
                this.activeManager.handleMessage(MSG_RESTORE_FOCUS_ALT, null);
                break;
            case HistoryMenuViewManager.ACTION_DIALOG_CANCEL:
                this.activeManager.handleMessage(HistoryMenuViewManager.ACTION_DIALOG_CANCEL, null);
                break;
            default:
                break;
        }
    }

    /**
     * Only "template_study_records" selects the course page; any other subtitle, null included,
     * selects the poster page. The padding is reset on every call.
     */
    private void applyRecordType(String templateCode) {
        String type;
        if ("template_study_records".equals(templateCode)) {
            type = TYPE_STUDY_RECORDS;
        } else {
            type = TYPE_NORMAL;
        }
        this.contentLayout.setPadding(0, 0, 0, 0);
        switchManager(type);
    }

    private void switchManager(String type) {
        // Managers are cached by type, so grid state and saved focus carry over when switching
        // back.
        if (this.managersByType.get(type) != null) {
            this.activeManager = this.managersByType.get(type);
        } else {
            if ("normal".equals(type)) {
                this.activeManager = new HistoryPosterViewManager();
                // The ids set here are the ones managerEventListener accepts when it relays
                // events.
                this.activeManager.setViewManagerId(MSG_VIEW_MANAGER_NORMAL);
                this.managersByType.put("normal", this.activeManager);
            } else if ("study_records".equals(type)) {
                this.activeManager = new KidsCoursePosterViewManager();
                this.activeManager.setViewManagerId(MSG_VIEW_MANAGER_STUDY);
                this.managersByType.put("study_records", this.activeManager);
            }
            // The poster manager keeps this reference to call setTitleViewState and
            // makeLeftManagerFocused.
            this.activeManager.setData(this);
            if (this.currentManager == null) {
                this.currentManager = this.activeManager;
            }
        }
        // Detaches the previous manager's view and attaches the new one; on first creation both
        // refer to the same manager.
        if (this.currentManager != null) {
            // For example, switching from normal to study records sends MSG_DETACH_VIEW to the
            // poster page, which clears its record and removes its grid, then MSG_ATTACH_VIEW to
            // the course page. Rebinding the same type detaches and re-attaches the same page.
            this.currentManager.handleMessage(MSG_DETACH_VIEW, null);
            this.activeManager.handleMessage(MSG_ATTACH_VIEW, null);
            this.currentManager = this.activeManager;
        }
    }

    /**
     * Types 1, 2 and 3 give the program history, program collect and subject collect titles; any
     * other type sets an empty title.
     */
    private void updateTitle() {
        if (this.currentItem != null) {
            String title = "";
            switch (this.currentItem.type) {
                case 1:
                    title = ResManager.getInstance().getString(com.app.kids.R.string.tip_menu_program_history);
                    break;
                case 2:
                    title = ResManager.getInstance().getString(com.app.kids.R.string.tip_menu_program_collect);
                    break;
                case 3:
                    title = ResManager.getInstance().getString(com.app.kids.R.string.tip_menu_subject_collect);
                    break;
            }
            this.menuTitle.setText(title);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Lifecycle and key events all go to activeManager, which is null until the first bind or
        // revert.
        return this.activeManager != null && this.activeManager.dispatchKeyEvent(event);
    }

    /**
     * Lifecycle calls reach only the active child; other pages cached in managersByType receive
     * none of them.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.activeManager != null) {
            this.activeManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.activeManager != null) {
            this.activeManager.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.activeManager != null) {
            this.activeManager.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.activeManager != null) {
            this.activeManager.onDestroy();
        }
    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        if (data instanceof Bundle) {
            ((Bundle) data).putString(CURRENT_MANAGER_KEY, this.currentManagerKey);
            if (this.activeManager != null) {
                this.activeManager.onSaveBundle(data);
            }
        }
    }

    @Override
    public <T> void onRevertBundle(T data) {
        // applyRecordType attaches the chosen child's view and sets it active before the restore,
        // and a fresh poster page then holds a pending restore that runs on its first
        // MSG_BIND_DATA.
        super.onRevertBundle(data);
        if (data instanceof Bundle) {
            // A missing key yields null, which applyRecordType treats as the normal type.
            this.currentManagerKey = ((Bundle) data).getString(CURRENT_MANAGER_KEY);
            applyRecordType(this.currentManagerKey);
            // Must follow applyRecordType so the child manager being restored exists.
            this.activeManager.onRevertBundle(data);
        }
    }
}
