/*
 * Drives one root layout that can hold three panels: a welcome screen, a sex selector and a
 * birthday picker. With pageType "default", only the picker is looked up, and it is repositioned.
 * handleMessage takes an entry mode or a show/hide message from the page manager, sets which
 * panels are visible and which view should get focus, and then always moves focus to that view.
 * Picker changes rebuild the birthday string and the age text. A picker item click submits the
 * birthday or goes back, depending on AddBabyPageManager.entryMode. The back key steps back
 * through the panels or exits, and in default mode it needs a second press within three seconds.
 * bindView must run before any message.
 */
package com.app.ucenter.baby.manager.addbabymanager;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.ucenter.R;
import com.app.ucenter.common.StudyEventReporter;
import com.app.ucenter.baby.util.DateUtil;
import com.app.ucenter.baby.view.BirthdayPickerView;
import com.app.ucenter.baby.view.UCBabySexSelectView;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.account.http.AccountHttpRequests;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.Calendar;

/**
 * 宝贝信息ViewManager
 */

public class AddBabyViewManager extends BasePage {

    /**
     * Set in bindView, and used for the default-mode back-key toast.
     */
    private Context context;
    public static final String LOG_TAG = "AddBabyViewManager";
    private FocusRelativeLayout welcomeLayout;
    private FocusTextView startButton;
    private UCBabySexSelectView sexSelectView;

    /**
     * Entry modes and show/hide messages share one value space, because handleMessage switches on
     * both.
     */
    public static final int MODE_DEFAULT = 0x0300;
    public static final int MODE_SEX_SELECT = 0x0301;
    public static final int MODE_WELCOME = 0x0302;
    public static final int MODE_EDIT_BIRTHDAY = 0x0303;
    public static final int MSG_HIDE_BIRTHDAY_PICKER = 0x0304;
    public static final int MSG_SHOW_BIRTHDAY_PICKER = 0x0305;
    /**
     * The pageType value that selects the picker-only layout.
     */
    public static final String DEFAULT_TYPE = "default";

    // 选择宝贝性别时默认为男宝宝(1)
    private int sexStatus = 1;

    private FocusRelativeLayout birthdayLayout;
    private BirthdayPickerView birthdayPicker;
    /**
     * The view that setAddBbyRestFocusView focuses. Every panel switch sets it first, then
     * refocuses.
     */
    private View focusView;
    /**
     * 当前选择的孩子生日信息
     */
    private String birthday;
    /**
     * 当前选择的孩子生日对应的年龄
     */
    private String babyAge;
    private FocusManagerLayout rootLayout;
    /**
     * The birthday that applyBirthday loaded into the picker. In edit mode, a confirm with an
     * unchanged birthday is compared against this value.
     */
    private String originalBirthday;
    /**
     * Empty by default, which builds all three panels.
     */
    private String pageType = "";

    public AddBabyViewManager() {
        super();
    }

    /**
     * Passing "default" gives the picker-only layout built in bindView and initBirthdayViews.
     */
    public AddBabyViewManager(String pageType) {
        super();
        this.pageType = pageType;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        context = rootView.getContext();
        rootLayout = (FocusManagerLayout) rootView;
        // Turns off automatic first-focus, so focus comes only from focusView.
        rootLayout.setFindFirstFocusEnable(false);
        /** 设置默认的出生年份和月份 */
        Calendar calender = Calendar.getInstance();
        // Until applyBirthday or a picker change replaces it, the birthday is January 1 of the
        // current year.
        birthday = calender.get(Calendar.YEAR)+"-1-1";

        // In default type, welcomeLayout, startButton and sexSelectView are never looked up and
        // stay null.
        if (DEFAULT_TYPE.equals(pageType)) {
            initBirthdayViews();
        } else {
            initWelcomeViews();
            initSexSelectViews();
            initBirthdayViews();
        }
    }

    private void initWelcomeViews() {
        welcomeLayout = rootLayout.findViewById(R.id.user_center_add_baby_welcome_page_layout);
        startButton = rootLayout.findViewById(R.id.user_center_set_baby_info_start);
        // The start button grows to 1.10 times its size when focused, with the focus drawable
        // drawn behind its content.
        startButton.setFocusPadding(new Rect(26, 16, 26, 48));
        FocusParams focusParams = new FocusParams(1.10f,1.10f,0.0f,1.0f);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.btn_set_add_account_focused));
        focusParams.setFocusDrawable(focusDrawable);
        startButton.setFocusParams(focusParams);
        startButton.setDrawFocusAboveContent(false);
        startButton.setOnClickListener(clickListener);
    }

    private void initSexSelectViews() {
        sexSelectView = rootLayout.findViewById(R.id.user_center_add_baby_sex_select_view_layout);
        sexSelectView.boyIcon.setOnClickListener(clickListener);
        sexSelectView.girlIcon.setOnClickListener(clickListener);
        sexSelectView.boyIcon.setOnFocusChangeListener(sexFocusListener);
        sexSelectView.girlIcon.setOnFocusChangeListener(sexFocusListener);
    }

    private void initBirthdayViews() {
        birthdayLayout = rootLayout.findViewById(R.id.user_center_add_baby_birthday_picker_view_layout);
        birthdayPicker = rootLayout.findViewById(R.id.user_center_add_baby_birthday_picker_item);
        FocusTextView title = rootLayout.findViewById(R.id.user_center_add_baby_birthday_picker_view_title);
        FocusTextView dayTitle = rootLayout.findViewById(R.id.birthday_picker_view_day_title);
        FocusImageView okButton = rootLayout.findViewById(R.id.birthday_iv_ok);
        // The OK button is hidden unless the default layout below shows it again.
        okButton.setVisibility(View.INVISIBLE);
        if (DEFAULT_TYPE.equals(pageType)) {
            /** 一些定制化的布局 */
            FrameLayout.LayoutParams birthdayLayoutLp = (FrameLayout.LayoutParams) birthdayLayout.getLayoutParams();
            birthdayLayoutLp.topMargin = ScaleUtil.scale(210);
            birthdayLayout.setLayoutParams(birthdayLayoutLp);

            FocusLinearLayout contentLayout = rootLayout.findViewById(R.id.birthday_picker_view_data_layout);
            RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLp.topMargin = ScaleUtil.scale(144);
            contentLayout.setLayoutParams(contentLp);

            birthdayPicker.setType(DEFAULT_TYPE);
            RelativeLayout.LayoutParams pickerLp = (RelativeLayout.LayoutParams) birthdayPicker.getLayoutParams();
            pickerLp.topMargin = ScaleUtil.scale(60);
            pickerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            birthdayPicker.setLayoutParams(pickerLp);

            title.setText(ResManager.getInstance().getString(R.string.default_baby_setting_age_view_title));
            dayTitle.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
        // Picker values are zero-based offsets: the year counts from 2004, and the month and day
        // count from 1. For example, (12, 8, 0) gives "2016-9-1". The age text is worked out from
        // that date against today.
        birthdayPicker.setOnBirthdayTimeChangeListener(new BirthdayPickerView.OnBirthdayTimeChangeListener() {
            @Override
            public void onTimeChanged(int year, int month, int day) {
                birthday = (2004 + year) + "-" + (month + 1) + "-" + (day + 1);
                babyAge = DateUtil.getAgeText(birthday, DateUtil.getToday());
            }
        });
        // A picker item click confirms the birthday, and what happens next depends on the shared
        // entry mode.
        birthdayPicker.setPickerItemClickListener(new DateUtil.ItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                if (AddBabyPageManager.entryMode == AddBabyViewManager.MODE_EDIT_BIRTHDAY) {
                    // In edit mode, an unchanged birthday is not resubmitted. It shows a toast and
                    // asks the page manager to go back.
                    if (!originalBirthday.equals(birthday)) {
                        listener.handleViewManager(getViewManagerId(), AddBabyPageManager.ACTION_SUBMIT_BIRTHDAY, birthday);
                    } else {
                        String failContent = ResManager.getInstance().getString(R.string.user_center_request_course_no_birthday_title);
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
                                "" + failContent, Toast.LENGTH_SHORT).show();
                        listener.handleViewManager(getViewManagerId(), AddBabyPageManager.ACTION_BACK, null);
                    }
                } else if (AddBabyPageManager.entryMode == AddBabyViewManager.MODE_DEFAULT) {
                    // Default mode saves the birthday as the default baby's birthday and refreshes
                    // the account info only if that save succeeds. The submission below does not
                    // wait for this response.
                    AccountHttpRequests.setDefaultBabyAccountInfo(birthday, "", new EventParams.Feedback() {
                        @Override
                        public <T> void processFeedback(int eventId, String msg, boolean isSuccess, T info) {
                            if (isSuccess) {
                                AccountHttpRequests.requestBabyAccountInfo(null);
                            }
                        }
                    });
                    Uri routerUri = AppRouterUtil.getCurrPageRouteUri();
                    if (null != routerUri) {
                        String from = routerUri.getQueryParameter("from");
                        // The study event is reported only when the route's "from" parameter
                        // equals this exact value.
                        if (String.valueOf(100004).equals(from)) {
                            StudyEventReporter.reportDefaultStudy("set_age");
                        }
                    }
                    listener.handleViewManager(getViewManagerId(), AddBabyPageManager.ACTION_SUBMIT_BIRTHDAY, birthday);
                } else {
                    // Welcome and sex-select flows submit the birthday directly.
                    listener.handleViewManager(getViewManagerId(), AddBabyPageManager.ACTION_SUBMIT_BIRTHDAY, birthday);
                }
            }
        });
    }

    /**
     * Does nothing while focusView is null. Otherwise it gives focus to focusView through the
     * nearest FocusManagerLayout.
     */
    public void setAddBbyRestFocusView() {
        if (focusView != null) {
            findFocusManagerLayout().setFocusedView(focusView, View.FOCUS_DOWN);
        }
    }

    public int getBabySexStatus() {
        return sexStatus;
    }

    public String getBabyAge() {
        return babyAge;
    }

    /**
     * The superclass handles the message first. Every case then ends with a refocus, and for the
     * show/hide picker messages focusView stays unchanged.
     */
    @Override
    public <T> void handleMessage(int msgId, T info) {
        super.handleMessage(msgId, info);
        switch (msgId) {
            case MODE_SEX_SELECT:
                // 显示性别选择View
                focusView = sexSelectView.boyIcon;
                sexSelectView.setVisibility(View.VISIBLE);
                break;
            case MODE_EDIT_BIRTHDAY:
                // 编辑宝贝生日
                focusView = birthdayPicker.getFocusView();
                birthdayLayout.setVisibility(View.VISIBLE);
                // The stored birthday is read as a String. If it is empty, applyBirthday falls
                // back to January 1 of the current year.
                String birthdayValue = (String) CoreInitializer.getStorageManager().getMemoryData("KEY_UC_BABY_BIRTHDAY");
                applyBirthday(birthdayValue);
                break;
            case MSG_SHOW_BIRTHDAY_PICKER:
                // 显示birthday picker
                birthdayLayout.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_BIRTHDAY_PICKER:
                // 隐藏birthday picker
                birthdayLayout.setVisibility(View.INVISIBLE);
                break;
            case MODE_WELCOME:
                // 显示初始欢迎页
                focusView = startButton;
                welcomeLayout.setVisibility(View.VISIBLE);
                break;
            case MODE_DEFAULT:
                focusView = birthdayPicker.getFocusView();
                birthdayLayout.setVisibility(View.VISIBLE);
                // Prefers the birthday from the cached personal-center result. Without one, the
                // picker is set to the current year, January 1, and the birthday field keeps the
                // value from bindView until the picker changes.
                PersonalCenterData.PersonalCenterResult personalCenterResult = (PersonalCenterData.PersonalCenterResult) CoreInitializer.getStorageManager().getMemoryData("key_personal_center_result");
                if (null != personalCenterResult && null != personalCenterResult.babyInfo && !TextUtils.isEmpty(personalCenterResult.babyInfo.birthday)) {
                    applyBirthday(personalCenterResult.babyInfo.birthday);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    birthdayPicker.setBirthday(calendar.get(Calendar.YEAR) - 2004, 0, 0);
                }
                break;
            default:
                break;
        }
        setAddBbyRestFocusView();
    }

    /**
     * @param birthdayValue   2016-9-1
     */
    private void applyBirthday(String birthdayValue) {
        // Turns "year-month-day" into picker indices. For example, "2016-9-1" gives 12, 8 and 0.
        // Years before 2004 and months or days of 0 or less are clamped to index 0. On
        // NumberFormatException, any index parsed before the failure is kept, the rest stay 0, and
        // originalBirthday keeps the raw string.
        int selectYear = 0;
        int selectMonth = 0;
        int selectDay = 0;
        try {
            if (!TextUtils.isEmpty(birthdayValue)) {
                originalBirthday = birthdayValue;
                String[] birthdayValues = birthdayValue.split("-");
                int year = Integer.valueOf(birthdayValues[0]);
                selectYear = year >= 2004 ? year - 2004 : 0;
                int month = Integer.valueOf(birthdayValues[1]);
                selectMonth = month > 0 ? month - 1 : 0;
                int day = Integer.valueOf(birthdayValues[2]);
                selectDay = day > 0 ? day - 1 : 0;
            } else {
                Calendar calendar = Calendar.getInstance();
                selectYear = calendar.get(Calendar.YEAR) - 2004;
                originalBirthday = calendar.get(Calendar.YEAR) + "-1-1";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Resets the working birthday to the loaded value, so an immediate confirm in edit mode
        // counts as unchanged.
        birthday = originalBirthday;
        birthdayPicker.setBirthday(selectYear, selectMonth, selectDay);
    }

    @Override
    public <T> void setData(T data) {
    }

    /**
     * Shows the focused sex's title in white and dims the other to 60% white. Losing focus is
     * ignored.
     */
    View.OnFocusChangeListener sexFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            if (v.getId() == R.id.user_center_baby_sex_select_boy_item_image) {
                sexSelectView.boyTitle.setTextColor(ResManager.getInstance().getColor(R.color.white));
                sexSelectView.girlTitle.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            } else if (v.getId() == R.id.user_center_baby_sex_select_girl_item_image) {
                sexSelectView.boyTitle.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                sexSelectView.girlTitle.setTextColor(ResManager.getInstance().getColor(R.color.white));
            }
        }
    };

    /**
     * The start button switches from welcome to the sex panel. A sex icon records 1 for boy or 2
     * for girl, then opens the birthday panel.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.user_center_set_baby_info_start) {
                // 隐藏欢迎页面，显示宝贝性别View
                focusView = sexSelectView.boyIcon;
                welcomeLayout.setVisibility(View.INVISIBLE);
                sexSelectView.setVisibility(View.VISIBLE);
                birthdayLayout.setVisibility(View.INVISIBLE);
                setAddBbyRestFocusView();
            } else {
                // 点击了宝贝性别图标，隐藏性别View，显示出生年月View
                if (v.getId() == R.id.user_center_baby_sex_select_boy_item_image) {
                    sexStatus = 1;
                } else if (v.getId() == R.id.user_center_baby_sex_select_girl_item_image) {
                    sexStatus = 2;
                }
                setAddBabySexViewClickEvent();
            }
        }
    };

    /**
     * Shows only the picker panel, loads the stored birthday and focuses the picker.
     */
    public void setAddBabySexViewClickEvent() {
        welcomeLayout.setVisibility(View.INVISIBLE);
        sexSelectView.setVisibility(View.INVISIBLE);
        birthdayLayout.setVisibility(View.VISIBLE);
        focusView = birthdayPicker.getFocusView();
        String birthdayValue = (String) CoreInitializer.getStorageManager().getMemoryData("KEY_UC_BABY_BIRTHDAY");
        applyBirthday(birthdayValue);
        setAddBbyRestFocusView();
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
     * The time of the last back press in default mode that did not exit, used for the three-second
     * double-press.
     */
    private long lastBackTime = 0;

    /**
     * Handles the back key between the welcome, sex and birthday views.
     *
     * @param event KeyEvent
     * @return true if KeyEvent is consumed
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key type 4 gets custom handling. Every other key goes straight to the superclass.
        switch (KeyUtil.getKeyType(event)) {
            case 4:
                // Default mode consumes both the down and up events but acts only on up. A second
                // press within 3000 ms finishes the page; otherwise a hint is shown and the time
                // is recorded.
                if (AddBabyPageManager.entryMode == AddBabyViewManager.MODE_DEFAULT) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (System.currentTimeMillis() - lastBackTime < 3000) {
                            PageManager.getInstance().finishCurrentPage();
                        } else {
                            Toast.makeText(context, ResManager.getInstance().getString(R.string.default_baby_setting_age_tip), Toast.LENGTH_LONG).show();
                            lastBackTime = System.currentTimeMillis();
                        }
                    }
                    return true;
                }
                // Other modes act only on up. A down event breaks out of the switch and reaches
                // the superclass.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // The welcome screen is the first panel only in welcome mode, so going back
                    // from it leaves the page.
                    if (welcomeLayout.isShown() && AddBabyPageManager.entryMode == AddBabyViewManager.MODE_WELCOME) {
                        listener.handleViewManager(getViewManagerId(), AddBabyPageManager.ACTION_BACK, null);
                        return true;
                    } else if (sexSelectView.isShown()) {
                        if (AddBabyPageManager.entryMode == AddBabyViewManager.MODE_WELCOME) {
                            // 返回欢迎页面
                            focusView = startButton;
                            welcomeLayout.setVisibility(View.VISIBLE);
                            sexSelectView.setVisibility(View.INVISIBLE);
                            birthdayLayout.setVisibility(View.INVISIBLE);
                            setAddBbyRestFocusView();
                            return true;
                        } else if (AddBabyPageManager.entryMode == AddBabyViewManager.MODE_SEX_SELECT) {
                            // 直接退出
                            listener.handleViewManager(getViewManagerId(), AddBabyPageManager.ACTION_BACK, null);
                        }
                        return true;
                    } else if (birthdayLayout.isShown()) {
                        if (AddBabyPageManager.entryMode == AddBabyViewManager.MODE_EDIT_BIRTHDAY) {
                            // 编辑状态，可以返回
                            listener.handleViewManager(getViewManagerId(), AddBabyPageManager.ACTION_BACK, null);
                            return true;
                        } else {
                            // 非编辑状态，之前选择什么性别，回到什么性别界面
                            focusView = sexSelectView.boyIcon;
                            if (sexStatus == 2) {
                                focusView = sexSelectView.girlIcon;
                            }
                            welcomeLayout.setVisibility(View.INVISIBLE);
                            sexSelectView.setVisibility(View.VISIBLE);
                            birthdayLayout.setVisibility(View.INVISIBLE);
                            setAddBbyRestFocusView();
                            return true;
                        }
                    }
                }
                // If no panel is visible, the event goes on to the superclass.
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Walks up the parents from rootLayout. bindView already cast rootLayout to
     * FocusManagerLayout, so the first check usually returns it right away, and the method returns
     * null only when the walk reaches the top.
     */
    FocusManagerLayout findFocusManagerLayout() {
        ViewParent manager = rootLayout;
        while (!(manager instanceof FocusManagerLayout)) {
            if (manager == null) {
                return null;
            }
            manager = manager.getParent();
        }
        return (((manager instanceof FocusManagerLayout)) ? (FocusManagerLayout) manager : null);
    }
}
