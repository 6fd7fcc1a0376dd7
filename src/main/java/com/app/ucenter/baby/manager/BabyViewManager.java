/*
 * Shows the baby account list with an add button and per-item switch, edit and delete actions, and
 * tracks whether a list item or the add button is selected. bindView must run first: it takes the
 * root layout, finds the list view and installs every click and focus listener. handleMessage with
 * MSG_SHOW_BABY_LIST registers dataChangeListener with BabyLearnManager and fills the view from
 * AccountUtil's baby list, and onPause removes that listener again. selectedIndex and
 * addItemSelected are shared by the focus listeners, the click handlers and each refresh of the
 * view's data.
 */
package com.app.ucenter.baby.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.common.StudyEventReporter;
import com.app.ucenter.baby.view.UserCenterBabyManagerView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.account.BabyLearnManager;
import com.lib.account.MemberTypes;
import com.lib.account.http.AccountHttpRequests;
import com.lib.control.PageManager;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.AccountUtil;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

public class BabyViewManager extends BasePage {
    public static final int MSG_SHOW_BABY_LIST = 0x201;

    /**
     * Only addItemSelected survives a save and restore. selectedIndex starts again from 0.
     */
    private static final String KEY_ADD_ITEM_STATUS_SELECTED = "KEY_CURRENT_SELECT_ADD_ITEM_STATUS";

    public UserCenterBabyManagerView babyManagerView;
    private Context context;
    /**
     * -1 means the add button has focus, not a list item. 0 is reset after a successful delete.
     */
    private int selectedIndex = 0;
    private boolean addItemSelected = false;
    /**
     * Starts as "", which is not "userCenter", so a successful switch routes away unless
     * setFromPage was given exactly "userCenter".
     */
    private String fromPage = "";
    private FocusManagerLayout focusLayout;

    public void setFromPage(String fromPage) {
        // A null or empty value keeps whatever was stored before.
        if (!TextUtils.isEmpty(fromPage)) {
            this.fromPage = fromPage;
        }
    }

    @Override
    public void bindView(View root) {
        super.bindView(root);
        context = root.getContext();
        // The root view must be a FocusManagerLayout, or this cast throws.
        focusLayout = (FocusManagerLayout) root;
        focusLayout.setFindFirstFocusEnable(false);
        babyManagerView = (UserCenterBabyManagerView) focusLayout.findViewById(R.id.user_center_baby_List_manager_page_view);
        initListeners();
    }

    /**
     * 初始化ui和数据监听器
     */
    private void initListeners() {
        //添加按钮点击监听
        babyManagerView.addItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before routing away, so the add item can be shown as selected when the
                // list is shown again.
                addItemSelected = true;
                // Tells the listener registered by the page manager about the add click, with null
                // data, before routing away.
                listener.handleViewManager(getViewManagerId(), BabyPageManager.EVENT_ADD_BABY, null);
                StudyEventReporter.reportStudyManage("click",
                            "button", "添加宝贝", babyManagerView.getBabyListSize());
                BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                // Only the link type is set here. No link value goes with it, unlike the edit
                // route.
                builder.setLinkType(100009);
                AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
            }
        });

        //添加按钮焦点监听
        babyManagerView.addItemLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //标志位已置位时只重置标志，不更新状态
                if (babyManagerView.isEnable) {
                    babyManagerView.isEnable = false;
                } else {
                    babyManagerView.setAddItemTitleStatus(hasFocus);
                    if (hasFocus) {
                        if (babyManagerView.babyListView.isShown()) {
                            // Hides the edit controls of the item that was selected before focus
                            // moved to the add button.
                            babyManagerView.babyListView.setBabyItemEditStatus(selectedIndex, false);
                        }
                        // Moving focus to the add button drops the list selection. The next list
                        // item that gains focus is then always treated as new.
                        selectedIndex = -1;
                    }
                }
            }
        });

        //宝贝信息列表监听器
        babyManagerView.babyListView.setBabyListItemClickListener(new UserCenterBabyManagerView.BabyClickListener() {
            @Override
            public void onItemClick(View v, int position, AccountInfo info, String operateType) {
                addItemSelected = false;
                // operateType picks one of three actions: "layout", "edit" or "delete". Any other
                // value only clears addItemSelected.
                if ("layout".equals(operateType)) {

                    //选择的不是切换前已选中宝贝再切换
                    String currentBabyId = AccountUtil.getInstance().getCurrentBabyId();
                    // Does nothing when there is no current baby or the chosen baby is already
                    // current. No request is sent.
                    if (TextUtils.isEmpty(currentBabyId) || currentBabyId.equals(info.userId)) {
                        return;
                    }

                    StudyEventReporter.reportStudyManage("click",
                            "button", "切换宝贝", babyManagerView.getBabyListSize());
                    // Only a successful reply is acted on. A failed switch leaves the list and
                    // fromPage untouched.
                    AccountHttpRequests.requestSwitchBabyAccount(info.userId, new EventParams.Feedback() {
                        @Override
                        public <T> void processFeedback(int result, String msg, boolean success, T data) {
                            if (success) {
                                //不是从userCenter进入时，路由跳转
                                if (!"userCenter".equals(fromPage)) {
                                    // Example: with fromPage "userCenter" the list is refreshed in
                                    // place. With any other value, including the default "", this
                                    // routes with link type 100004 and mode "keyBackto". This
                                    // local info hides the clicked item's info.
                                    BasicRouterInfo info = new BasicRouterInfo.RouterInfoBuilder().setLinkType(100004)
                                            .setOperateMode("keyBackto").build();
                                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), info);
                                } else {
                                    //从userCenter进入时，在当前页刷新宝贝列表并提示
                                    babyManagerView.setBabyData(AccountUtil.getInstance().getBabyList(), selectedIndex, addItemSelected);
                                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(), "设为当前宝贝", ToastWidget.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                } else if ("edit".equals(operateType)) {
                    StudyEventReporter.reportStudyManage("click",
                            "button", "编辑", babyManagerView.getBabyListSize());
                    BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                    builder.setLinkType(100010);
                    // The baby's userId is the link value. BabyPageManager clears
                    // KEY_UC_EDIT_BABY_ID each time the list is set up again.
                    builder.setLinkValue(info.userId);
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());

                } else if ("delete".equals(operateType)) {
                    StudyEventReporter.reportStudyManage("click",
                            "button", "删除", babyManagerView.getBabyListSize());
                    // Deletion always goes through the confirmation dialog, never straight to the
                    // request.
                    showDeleteDialog(info.userId);
                }
            }
        });

        //宝贝信息列表焦点监听器
        babyManagerView.babyListView.setBabyListItemOnFocusListener(new UserCenterBabyManagerView.BabyFocusListener() {
            @Override
            public void onItemFocusChanged(boolean hasFocus, int position, View v, int size) {
                if (hasFocus) {
                    // Clearing the flag here means the next focus change on the add button is
                    // handled normally.
                    babyManagerView.isEnable = false;
                    // Only a change of position switches the edit controls. The focused item is
                    // shown and every other item is hidden.
                    if (position != selectedIndex) {
                        babyManagerView.babyListView.setBabyItemEditStatus(position, true);
                        for (int i = 0; i < size; i++) {
                            if (i != position) {
                                babyManagerView.babyListView.setBabyItemEditStatus(i, false);
                            }
                        }
                    }
                    // Stored even when unchanged, so later refreshes and the add button's focus
                    // handler use the last focused position.
                    selectedIndex = position;
                }
            }
        });
    }

    @Override
    public <T> void handleMessage(int msgWhat, T param) {
        // The base class sees every message first. Codes other than MSG_SHOW_BABY_LIST get no
        // handling here.
        super.handleMessage(msgWhat, param);
        switch (msgWhat) {
            case MSG_SHOW_BABY_LIST:
                //注册宝贝数据变化监听
                BabyLearnManager.getInstance().addBabyListener(dataChangeListener);
                //显示宝贝列表数据
                babyManagerView.setBabyData(AccountUtil.getInstance().getBabyList(), selectedIndex, addItemSelected);
                babyManagerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Ignores its argument. The list data comes from AccountUtil in handleMessage and in the
     * change listener.
     */
    @Override
    public <T> void setData(T data) {

    }

    /**
     * BabyPageManager uses this to decide whether key events are sent to this view manager or to
     * its own base class.
     */
    public boolean hasFocused(){
        // The list counts as focused whenever its view is shown, whether or not it holds focus.
        return babyManagerView.isShown();
    }

    /**
     * 显示删除学习宝贝的弹框
     */
    private void showDeleteDialog(final String userId) {
        // The dialog is built on the top activity, and the userId is captured for the confirm
        // handler.
        PopupDialog.Builder builder = new PopupDialog.Builder(PageManager.getInstance().getTopActivity());
        builder.setMessage(ResManager.getInstance().getString(R.string.user_center_delete_baby_id_title));
        builder.setPositiveButton(ResManager.getInstance().getString(R.string.user_center_baby_item_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete request is sent only after the positive button is pressed. Cancel
                // just closes the dialog.
                deleteBaby(userId);
            }
        });
        builder.setNegativeButton(ResManager.getInstance().getString(R.string.user_center_cancel_title), null);
        PopupDialog popupDialog = builder.create();
        // Being cancelable also lets the back key close the dialog without deleting.
        popupDialog.setCancelable(true);
        popupDialog.show();
    }

    /**
     * 删除宝贝账户
     */
    private void deleteBaby(String userId) {
        AccountHttpRequests.requestDeleteBabyAccount(userId, new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int result, String msg, boolean success, T data) {
                // Only the index and a toast change here. Redrawing the list is left to
                // dataChangeListener.
                if (success) {
                    //删除成功后选中位置重置为第一个
                    selectedIndex = 0;
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.user_center_delete_baby_id_success_title), ToastWidget.LENGTH_SHORT).show();
                } else {
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.user_center_delete_baby_id_fail_title), ToastWidget.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 数据改变监听器
     */
    MemberTypes.BabyListener dataChangeListener = new MemberTypes.BabyListener() {
        @Override
        public void onBabyChanged() {
            //数据刷新正在显示时
            if (babyManagerView.isShown()) {
                // Always resets the selection to the first item, so the list refreshed after a
                // delete starts at index 0.
                babyManagerView.setBabyData(AccountUtil.getInstance().getBabyList(), 0, addItemSelected);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The field is set at construction and never reassigned, so this branch always removes the
        // listener registered by handleMessage.
        if (dataChangeListener != null) {
            BabyLearnManager.getInstance().removeBabyListener(dataChangeListener);
        }
    }

    @Override
    public <T> void onSaveBundle(T outBundle) {
        // The caller must pass an android.os.Bundle, or the cast below throws.
        super.onSaveBundle(outBundle);
        ((Bundle)outBundle).putBoolean(KEY_ADD_ITEM_STATUS_SELECTED,addItemSelected);
    }

    @Override
    public <T> void onRevertBundle(T savedInstanceState) {
        super.onRevertBundle(savedInstanceState);
        // The bundle must be an android.os.Bundle. A missing key restores false.
        addItemSelected = ((Bundle)savedInstanceState).getBoolean(KEY_ADD_ITEM_STATUS_SELECTED);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Adds nothing to the base behaviour. Keys reach this method from BabyPageManager only
        // while the list view is shown.
        return super.dispatchKeyEvent(event);
    }
}
