/*
 * Controls the basic settings page, a focus layout that holds a time manager view and a more info
 * view, with at most one of them visible. The page manager picks the sub view through
 * handleMessage. setViewVisibility first resets both sub views to invisible, so it must be called
 * before the message. Back presses that the time manager does not handle itself go to the listener
 * as event 256.
 */
package com.app.ucenter.basicFunctionSet.manager;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.app.tools.AppNetUtil;
import com.app.tools.SystemInfo;
import com.app.ucenter.R;
import com.app.ucenter.common.PriceFormatter;
import com.app.ucenter.view.UserCenterTimeManagerView;
import com.app.ucenter.view.item.UCMoreInfo;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.ota.OtaUpdateManager;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DeviceInfo;

/**
 * desc: 用戶中心基本設置頁面
 */
public class UserCenterBasicFunctionSetViewManager extends BasePage {

    /**
     * Message codes the page manager sends to handleMessage to choose a sub view.
     */
    public static final int MSG_SHOW_TIME_MANAGER = 0x101;
    public static final int MSG_SHOW_MORE_INFO = 0x102;

    private Context context;
    private FocusManagerLayout focusManagerLayout; //基本设置页面总布局

    /**
     * Both sub views are looked up in bindView, so every method that touches them requires
     * bindView to have run first.
     */
    public UserCenterTimeManagerView timeManagerView; //观影时长
    public UCMoreInfo moreInfoView; //更多信息页面

    @Override
    public void bindView(View root) {
        super.bindView(root);
        context = root.getContext();
        focusManagerLayout = (FocusManagerLayout) root;
        focusManagerLayout.setFindFirstFocusEnable(false);

        //观影时长
        timeManagerView = (UserCenterTimeManagerView) focusManagerLayout.findViewById(R.id.user_center_time_manager_root_view);
        //更多信息
        moreInfoView = (UCMoreInfo) focusManagerLayout.findViewById(R.id.user_center_more_info_manager_root_view);

    }

    @Override
    public <T> void setData(T data) {

    }

    @Override
    public <T> void handleMessage(int msg, T data) {
        super.handleMessage(msg, data);
        switch (msg) {
            case MSG_SHOW_TIME_MANAGER:
                moreInfoView.setVisibility(View.INVISIBLE);
                timeManagerView.setVisibility(View.VISIBLE);
                timeManagerView.setRestFocusView();
                break;
            case MSG_SHOW_MORE_INFO:
                timeManagerView.setVisibility(View.INVISIBLE);
                moreInfoView.setVisibility(View.VISIBLE);
                // Device data is read again on every display rather than once at bind time.
                refreshMoreInfoData();
                break;
        }
    }

    /**
     * Fills the more info view with the app name, formatted version, IP and MAC address; context
     * must already have been set by bindView.
     */
    private void refreshMoreInfoData() {
        // Version text comes from the OTA manager using version name and version code.
        String versionInfo = OtaUpdateManager.getInstance().formatVersionName(SystemInfo.getVersionName(context), SystemInfo.getVersionCode(context));
        moreInfoView.setData(PriceFormatter.getAppName(context), versionInfo, AppNetUtil.getIpAddress(DeviceInfo.getAppContext()), AppNetUtil.getMacAddress(DeviceInfo.getAppContext()));
    }

    /**
     * Passing false leaves the layout's own visibility unchanged. In both cases the two sub views
     * are made invisible, so a later handleMessage decides which one shows.
     */
    public void setViewVisibility(boolean visibility){
        if(visibility){
            focusManagerLayout.setVisibility(View.VISIBLE);
        }
        moreInfoView.setVisibility(View.INVISIBLE);
        timeManagerView.setVisibility(View.INVISIBLE);
    }

    /**
     * True while the time manager view and all its ancestors are visible; it does not check real
     * input focus.
     */
    public boolean hasFocused(){
        return timeManagerView.isShown();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK){
                // Inside the time manager, once its first layout is no longer shown, back is
                // handed to that view so it can step back within itself. From the first layout or
                // from the more info view, back goes to the listener instead.
                if(timeManagerView.isShown() && !timeManagerView.firstLayout.isShown()){
                    return timeManagerView.dispatchKeyEvent(event);
                }else{
                    listener.handleViewManager(getViewManagerId(), 256, null);
                    return true;
                }
            }else if(KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_RIGHT){
                // The right key on the time manager's first layout is handled by setRightKeyEvent
                // and consumed.
                if(timeManagerView.isShown() && timeManagerView.firstLayout.isShown()){
                    timeManagerView.setRightKeyEvent();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public interface ItemClickListener {
        public void onItemClick(View itemView, int position);
    }

    public interface FocusChangeListener {
        public void onFocusChanged(View itemView, boolean gainFocus, int nextPosition, int prePosition);
    }
}
