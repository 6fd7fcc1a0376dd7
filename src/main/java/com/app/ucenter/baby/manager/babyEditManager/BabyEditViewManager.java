/*
 * Drives the baby edit screen: a nickname row, sex and age rows and a boy/girl selector that
 * replaces the rows while it is open. MSG_BABY_LINK finds the baby by userId in AccountManager's
 * list, fills the rows and stores its values in memory storage. Clicks, the right D-pad key on the
 * sex or age row, and back are turned into performAction codes or navigation; picking a sex sends
 * saveBabyLearnInfo and updates the row at once. onSaveBundle and onRevertBundle keep nickname,
 * sex, age and the nickname-click flag, and setData after a revert re-applies them. restFocusView
 * is shared by all these paths and decides where setEditRestFocusView puts focus.
 */
package com.app.ucenter.baby.manager.babyEditManager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;

import com.app.ucenter.R;
import com.app.ucenter.baby.view.UCBabyEditView;
import com.app.ucenter.baby.view.UCBabySexSelectView;
import com.app.ucenter.view.item.UCHorizontalLongItemView;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.account.http.AccountHttpRequests;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.page.bus.BasePage;
import com.lib.account.AccountManager;
import com.plugin.res.ResManager;

import java.util.List;

public class BabyEditViewManager extends BasePage {

    /**
     * Message type the page manager sends with a baby id string to load that baby into the rows.
     */
    public static final int MSG_BABY_LINK = 514;
    /**
     * Bundle keys written by onSaveBundle and read back by onRevertBundle.
     */
    private static final String NICKNAME_KEY = "KEY_CURRENT_NICKNAME";
    private static final String SEX_POSITION_KEY = "KEY_CURRENT_SEX_POSITION";
    private static final String AGE_KEY = "KEY_CURRENT_AGE";
    private static final String HAS_CLICK_NICK_NAME_KEY = "KEY_HAS_CLICK_NICK_NAME";
    private String nickname;

    private UCBabyEditView editView;
    private UCBabySexSelectView sexSelectView;
    /**
     * View that setEditRestFocusView focuses; changed when the selector opens or closes and when
     * state is restored.
     */
    private View restFocusView;
    private FocusRelativeLayout editLayout;
    private FocusRelativeLayout nicknameLayout;
    private FocusTextView nicknameText;
    private FocusTextView nicknameTitle;
    private UCHorizontalLongItemView sexStatusItem;
    private UCHorizontalLongItemView ageSelectItem;

    /**
     * Row that last took focus: 0 nickname, 1 sex, 2 age; setBabyEditRightKeyEvent acts only on 1
     * and 2.
     */
    private int focusedItemIndex = 1;
    /**
     * 1 for boy, 2 for girl; setSexStatus maps any value other than 2 to 1.
     */
    private int mSexPosition = 1;
    private String babyId;
    private String age;
    private String sexTitle;
    private Context mContext;
    /**
     * Set by onRevertBundle and cleared by onSaveBundle or by setData once it has applied the
     * restored values.
     */
    private boolean needsRestore = false;
    /**
     * Set when the nickname row is clicked and kept in the bundle, so a restore returns focus to
     * that row.
     */
    private boolean nicknameClicked = false;

    /**
     * Maps view ids to performAction codes; boy and girl clicks also set mSexPosition before the
     * action runs.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.user_center_baby_sex_status_item) {
                performAction(1);
            } else if (v.getId() == R.id.user_center_baby_age_select_item) {
                performAction(2);
            } else if (v.getId() == R.id.user_center_baby_sex_select_boy_item_image) {
                mSexPosition = 1;
                performAction(3);
            } else if (v.getId() == R.id.user_center_baby_sex_select_girl_item_image) {
                mSexPosition = 2;
                performAction(4);
            }
        }
    };

    /**
     * Focus on the sex or age row records its index; focus on a selector icon brightens its own
     * title and dims the other. Losing focus changes nothing here.
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v.getId() == R.id.user_center_baby_sex_status_item) {
                    focusedItemIndex = 1;
                } else if (v.getId() == R.id.user_center_baby_age_select_item) {
                    focusedItemIndex = 2;
                } else if (v.getId() == R.id.user_center_baby_sex_select_boy_item_image) {
                    sexSelectView.boyTitle.setTextColor(ResManager.getInstance().getColor(R.color.white));
                    sexSelectView.girlTitle.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                } else if (v.getId() == R.id.user_center_baby_sex_select_girl_item_image) {
                    sexSelectView.boyTitle.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                    sexSelectView.girlTitle.setTextColor(ResManager.getInstance().getColor(R.color.white));
                }
            }
        }
    };

    @Override
    public void bindView(View mRootView) {
        super.bindView(mRootView);
        mContext = mRootView.getContext();
        // The root must be a UCBabyEditView, since both init methods look up their children inside
        // it.
        editView = (UCBabyEditView) mRootView;
        initEditItems();
        initSexSelect();
    }

    private void initEditItems() {
        editLayout = (FocusRelativeLayout) editView.findViewById(R.id.user_center_baby_edit_layout);
        nicknameLayout = (FocusRelativeLayout) editView.findViewById(R.id.user_center_baby_nickname_layout);
        nicknameLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_list_bg_normal));

        nicknameText = (FocusTextView) editView.findViewById(R.id.user_center_baby_nickname);
        nicknameTitle = (FocusTextView) editView.findViewById(R.id.user_center_baby_nickname_title);

        sexStatusItem = (UCHorizontalLongItemView) editView.findViewById(R.id.user_center_baby_sex_status_item);
        ageSelectItem = (UCHorizontalLongItemView) editView.findViewById(R.id.user_center_baby_age_select_item);

        sexStatusItem.setOnClickListener(clickListener);
        ageSelectItem.setOnClickListener(clickListener);

        sexStatusItem.setOnFocusChangeListener(focusListener);
        ageSelectItem.setOnFocusChangeListener(focusListener);


        sexStatusItem.setData(ResManager.getInstance().getString(R.string.user_center_baby_edit_sex));
        ageSelectItem.setData(ResManager.getInstance().getString(R.string.user_center_baby_edit_age));

        // Default focus target until a baby is loaded or a restore picks another view.
        restFocusView = sexStatusItem;

        nicknameLayout.setFocusable(true);
        // The nickname layout gets its own scale, focus drawable and padding, with the focus drawn
        // beneath its content.
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0f, 1f, 15, 250);
        focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_list_bg_focused)));
        nicknameLayout.setFocusParams(focusParams);
        nicknameLayout.setFocusPadding(30, 18, 30, 54);
        nicknameLayout.setDrawFocusAboveContent(false);
        nicknameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing away here can lead to a save and restore, after which setData uses this
                // flag to focus the nickname row again.
                nicknameClicked = true;
                BasicRouterInfo info = new BasicRouterInfo();
                info.linkType = 100039;
                AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), info);
            }
        });
        nicknameLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus bolds both texts, makes them white and adds a shadow; losing focus turns
                // them white_60 and gives a zero-radius shadow, which removes it.
                TextPaint textPaint = nicknameText.getPaint();
                TextPaint textPaint1 = nicknameTitle.getPaint();
                if (hasFocus) {
                    focusedItemIndex = 0;
                    textPaint.setFakeBoldText(true);
                    textPaint1.setFakeBoldText(true);
                    nicknameText.setTextColor(ResManager.getInstance().getColor(R.color.white));
                    nicknameText.setShadowLayer(1.0f, 0f, 4.0f, ResManager.getInstance().getColor(R.color.black_10));
                    nicknameTitle.setTextColor(ResManager.getInstance().getColor(R.color.white));
                    nicknameTitle.setShadowLayer(1.0f, 0f, 4.0f, ResManager.getInstance().getColor(R.color.black_10));
                } else {
                    textPaint.setFakeBoldText(false);
                    textPaint1.setFakeBoldText(false);
                    nicknameText.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                    nicknameText.setShadowLayer(0f, 0f, 4f, ResManager.getInstance().getColor(R.color.black_10));
                    nicknameTitle.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                    nicknameTitle.setShadowLayer(0f, 0f, 4f, ResManager.getInstance().getColor(R.color.black_10));
                }
            }
        });
    }

    private void initSexSelect() {
        sexSelectView = (UCBabySexSelectView) editView.findViewById(R.id.user_center_baby_sex_select_view_layout);
        sexSelectView.boyIcon.setOnClickListener(clickListener);
        sexSelectView.girlIcon.setOnClickListener(clickListener);

        sexSelectView.boyIcon.setOnFocusChangeListener(focusListener);
        sexSelectView.girlIcon.setOnFocusChangeListener(focusListener);
    }

    @Override
    public <T> void handleMessage(int type, T t) {
        super.handleMessage(type, t);
        switch (type) {
            case MSG_BABY_LINK:
                // instanceof already rejects null, so any payload that is not a String is ignored.
                if (t != null && t instanceof String) {
                    String userId = (String) t;
                    // Focus is placed before the lookup, so it moves even when no baby matches.
                    setEditRestFocusView();
                    AccountInfo accountInfo = null;
                    List<AccountInfo> list = AccountManager.getInstance().getBabyAccountList();
                    // The list is null until the account's baby list has been answered.
                    for (int i = 0; list != null && i < list.size(); i++) {
                        // The first entry whose userId equals the given id wins; if none matches,
                        // the rows keep what they showed before.
                        if (list.get(i).userId.equals(userId)) {
                            accountInfo = list.get(i);
                            break;
                        }
                    }
                    if (accountInfo != null) {
                        applyBabyInfo(accountInfo);
                    }
                }
                break;
        }
    }

    public void setEditRestFocusView() {
        if (restFocusView == null)
            restFocusView = sexStatusItem;
        // Both the restFocusView fallback and FOCUS_DOWN are applied on every call, so callers
        // only need to set restFocusView first.
        editView.findFocusManagerLayout().setFocusedView(restFocusView, View.FOCUS_DOWN);
    }

    /**
     * Maps account fields to the screen: name is stored under KEY_UC_BABY_BIRTHDAY, accessToken
     * becomes the nickname, mail the age text, userId the baby id, and loginType the sex (2 girl,
     * anything else boy).
     */
    private void applyBabyInfo(AccountInfo accountInfo) {
        CoreInitializer.getStorageManager().saveMemoryData("KEY_UC_BABY_BIRTHDAY", accountInfo.name);
        nickname = accountInfo.accessToken;
        // Concatenation shows a null nickname as the text "null" instead of throwing.
        nicknameText.setText(nickname + "");
        age = accountInfo.mail;
        ageSelectItem.setContentStatusData(age);
        babyId = accountInfo.userId;
        // Stored so setData after a restore can read babyId back; the page manager deletes it on a
        // fresh load and on destroy.
        CoreInitializer.getStorageManager().saveMemoryData("KEY_UC_EDIT_BABY_ID", babyId);
        setSexStatus(accountInfo.loginType);
    }

    @Override
    public <T> void setData(T data) {
        // The argument is ignored; this only acts once after onRevertBundle.
        if (needsRestore) {
            needsRestore = false;
            // A non-empty KEY_UC_BABY_AGE value wins over the age from the bundle: a stored "3"
            // shows "3", while a null or empty value shows this.age.
            String age = (String) CoreInitializer.getStorageManager().getMemoryData("KEY_UC_BABY_AGE");
            Logger.getInstance().log("babyViewManager-->", "BabyEditViewManager setData: age: " + age + " / mResumeAge: " + this.age);
            ageSelectItem.setContentStatusData(TextUtils.isEmpty(age) ? this.age : age);
            nicknameText.setText(nickname + "");
            setSexStatus(mSexPosition);
            // babyId comes from memory storage, where applyBabyInfo wrote it, not from the bundle.
            babyId = (String) CoreInitializer.getStorageManager().getMemoryData("KEY_UC_EDIT_BABY_ID");
            // Returning from the nickname route focuses the nickname row; any other restore
            // focuses the age row.
            if (nicknameClicked) {
                nicknameClicked = false;
                restFocusView = nicknameLayout;
            } else {
                restFocusView = ageSelectItem;
            }
            setEditRestFocusView();
        }
    }

    /**
     * Updates both the shown title and mSexPosition, so later saves and selector openings use this
     * value.
     */
    public void setSexStatus(int position) {
        if (position == 2) {
            sexTitle = ResManager.getInstance().getString(R.string.user_center_baby_girl_title);
            mSexPosition = 2;
        } else {
            sexTitle = ResManager.getInstance().getString(R.string.user_center_baby_boy_title);
            mSexPosition = 1;
        }
        sexStatusItem.setContentStatusData(sexTitle);
    }

    //处理性别、年龄条目及性别选择的点击
    private void performAction(int actionId) {
        // Codes: 1 opens the selector, 2 routes to another page with link value key_edit_baby, 3
        // picks boy, 4 picks girl.
        switch (actionId) {
            case 1:
                editLayout.setVisibility(View.INVISIBLE);
                sexSelectView.setVisibility(View.VISIBLE);
                // Focus lands on the icon of the current sex, so the selector opens on the
                // existing choice.
                restFocusView = sexSelectView.boyIcon;
                if (mSexPosition == 2)
                    restFocusView = sexSelectView.girlIcon;
                setEditRestFocusView();
                break;
            case 2:
                BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                builder.setLinkType(100009);
                builder.setLinkValue("key_edit_baby");
                AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
                break;
            case 3:
                // The request goes out first, but setSexStatus updates the row at once without
                // waiting for the response.
                submitSexChange(1);
                setSexStatus(1);
                hideSexSelect();
                break;
            case 4:
                submitSexChange(2);
                setSexStatus(2);
                hideSexSelect();
                break;
        }
    }

    /**
     * The right key opens the focused row's action; the nickname row (index 0) gets nothing.
     */
    public void setBabyEditRightKeyEvent() {
        if (focusedItemIndex == 1) {
            performAction(1);
        } else if (focusedItemIndex == 2) {
            performAction(2);
        }
    }

    private void hideSexSelect() {
        // The focus target is reset to the sex row only when the selector was showing; otherwise
        // restFocusView is kept.
        if (sexSelectView.isShown())
            restFocusView = sexStatusItem;
        editLayout.setVisibility(View.VISIBLE);
        sexSelectView.setVisibility(View.INVISIBLE);
        setEditRestFocusView();
    }

    private void submitSexChange(int position) {
        mSexPosition = position;
        // Sends babyId and the position as a string, "1" or "2", with two empty strings; the
        // response is handled asynchronously.
        AccountHttpRequests.saveBabyLearnInfo(true, babyId, position + "", "", "", new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int statusCode, String desc, boolean result, T t) {
                Logger.getInstance().log("babyViewManager-->", "BabyEditViewManager setSubmitModifyInfo: result: " + result + " / mBabyId: " + babyId + " / mCurrentSexPosition: " + mSexPosition);
                // Only the nickname is taken from the response, and only when the data is an
                // AccountInfo with a non-empty accessToken; the sex shown is not re-read.
                if (t != null && t instanceof EventResult && ((EventResult) t).data != null && ((EventResult) t).data instanceof AccountInfo) {
                    AccountInfo info1 = (AccountInfo) ((EventResult) t).data;
                    if (info1 != null && !TextUtils.isEmpty(info1.accessToken)) {
                        nickname = info1.accessToken;
                        nicknameText.setText(info1.accessToken);
                    }
                }
            }
        });
    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        // Cleared so a setData after saving does not re-apply old restored values.
        needsRestore = false;
        ((Bundle) data).putString(NICKNAME_KEY, nickname);
        ((Bundle) data).putInt(SEX_POSITION_KEY, mSexPosition);
        ((Bundle) data).putString(AGE_KEY, age);
        ((Bundle) data).putBoolean(HAS_CLICK_NICK_NAME_KEY, nicknameClicked);
    }

    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        needsRestore = true;
        nickname = ((Bundle) data).getString(NICKNAME_KEY);
        // getInt returns 0 when the key is missing, which setSexStatus shows as boy.
        mSexPosition = ((Bundle) data).getInt(SEX_POSITION_KEY);
        age = ((Bundle) data).getString(AGE_KEY);
        nicknameClicked = ((Bundle) data).getBoolean(HAS_CLICK_NICK_NAME_KEY);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // Back acts on key release and right on key press; every other event goes to the base
        // handling.
        if (event.getAction() == KeyEvent.ACTION_UP && KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            // The first back closes the selector; a back with the rows showing clears the age and
            // birthday memory keys and leaves the page.
            if (sexSelectView.isShown()) {
                hideSexSelect();
            } else {
                CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_BABY_AGE");
                CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_BABY_BIRTHDAY");
                // Reports ACTION_BACK under this manager's id, which the page manager's listener
                // turns into a back navigation.
                listener.handleViewManager(getViewManagerId(), BabyEditPageManager.ACTION_BACK, null);
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_RIGHT && editLayout.isShown()) {
            setBabyEditRightKeyEvent();
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        // true is returned for back releases and right presses even when the right key found no
        // row to act on.
        return handled;
    }
}
