/*
 * Hosts the app's only screen: pages are swapped in and out of one anchor layout, and a float
 * layout, background image, shadow and loading view sit around it. Key and touch input is not
 * passed down the normal view path but handed to AppConfig, which owns the current page and its
 * type. Remote-control and bus events choose pages by page type: 8, 16, 21, 24 and 27 decide
 * whether a page is opened, replaced, forwarded to or ignored. onCreate must set up the views
 * before AppConfig.init and the first page (type 0). onStop releases everything unless AppHelper's
 * keep-alive flag was set.
 */
package com.quadarix.kids;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadarix.model.BusEvent;
import com.quadarix.model.EventListener;
import com.quadarix.model.MessageInfo;
import com.quadarix.model.PlayInfo;
import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.manager.AppConfig;
import com.quadarix.helper.AppHelper;
import com.quadarix.helper.FavoriteCallback;
import com.quadarix.helper.LifecycleHelper;
import com.quadarix.helper.LogUtil;
import com.quadarix.helper.SyncHelper;
import com.quadarix.page.PageView;

public class SingleActivity extends Activity {

    // xml定义的RelativeLayout
    private RelativeLayout floatLayout;
    private RelativeLayout floatAlertLayout;
    private LayoutInflater layoutInflater;

    // 本地画视图
    private RelativeLayout anchorLayout;

    private ImageLoadView bgImage;
    private View shadowView;
    private View loadingView;

    private MessageInfo messageInfo = new MessageInfo();
    /**
     * Public handler built around this activity.
     */
    public Handler handler = new MainHandler(this);
    /**
     * Registered with SyncHelper at the end of onCreate.
     */
    private FavoriteCallback messageListener = new ActivityCallback(this);

    public boolean remoteMode;


    public void clearAnchor() {
        anchorLayout.removeAllViews();
    }

    /**
     * The layout is inflated with no parent, so its root's layout_* attributes are dropped and the
     * anchor applies its own default params. Like showView and changeAnchor, this leaves at most
     * one child in the anchor. It then requests focus so the new content can take focus.
     */
    public void showLayout(int viewId) {
        anchorLayout.removeAllViews();
        View view = layoutInflater.inflate(viewId, null);
        anchorLayout.addView(view);
        anchorLayout.requestFocus();
    }

    public void showView(View view, ViewGroup.LayoutParams params) {
        anchorLayout.removeAllViews();
        anchorLayout.addView(view, params);
        anchorLayout.requestFocus();
    }

    /**
     * INVISIBLE, not GONE, so the loading view keeps its place in the layout while hidden.
     */
    public void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On any page type except 8 and 16, only type-3 events with remote code 0 are acted on. For
     * those, a PlayInfo marked fromRemote is built, and contentType "live" opens page 16 while any
     * other value opens page 8. On pages 8 and 16, the whole event goes to the current page
     * instead. Example: type 3, code 0, contentType "vod" while page 21 is showing calls
     * closePage, then openPage(8, ...).
     */
    public void handleRemoteMessage(BusEvent event) {
        if (8 != AppConfig.getPageType() && 16 != AppConfig.getPageType()) {
            if (3 == event.type) {
                LogUtil.debug("tag", "recv remote-----:0");

                if (0 == event.remote.code) {
                    PlayInfo playInfo = new PlayInfo();
                    playInfo.sid = event.remote.sid;
                    playInfo.name = event.remote.name;
                    playInfo.contentType = event.remote.contentType;
                    playInfo.fromRemote = true;

                    // 如果是弹幕模式 播放遥控信息， 退出弹幕模式
                    if (AppConfig.getPageType() == 21) {
                        AppConfig.closePage();
                    }

                    // contentType must be non-null here, since equals is called on it.
                    if (playInfo.contentType.equals("live")) {
                        LogUtil.debug("tag", "recv userInfo.sid-----:" + playInfo.sid);
                        AppConfig.openPage(16, playInfo);
                    } else {
                        AppConfig.openPage(8, playInfo);
                    }
                }
            }
        } else {
            // Assumes the current page of type 8 or 16 is a PageView; otherwise the cast throws.
            PageView view = ((PageView) AppConfig.getCurrentPage());
            view.onRemoteEvent(event);
        }
    }

    public void handleManagerCode(int type) {
        AppConfig.handleCode(type);
    }

    /**
     * Dispatches on event.action, which must be non-null, and ignores unknown actions. For
     * "speak_search", pages 8 and 21 are replaced by search page 27, page 27 itself just receives
     * the new keyword, and any other page opens 27 on top.
     */
    public void handleMessage(BusEvent event) {

        if (event.action.equals("danmuPushPLAY")) {
            handleDanmuPush(event);
        } else if (event.action.equals("transfer")) {
            AppConfig.getCurrentPage().mobileSyncEvent(event.sender, event.action, event.data);
        } else if (event.action.equals("speak_search")) {
            PlayInfo playInfo = new PlayInfo();
            // For speak_search the payload must be a String, or this cast throws.
            playInfo.keyword = (String) event.data;
            switch (AppConfig.getPageType()) {
                case 8:
                case 21:
                    AppConfig.replacePage(27, playInfo);
                    break;
                case 27:
                    AppConfig.getCurrentPage().mobileSyncEvent(event.sender, event.action, playInfo.keyword);
                    break;
                default:
                    AppConfig.openPage(27, playInfo);
                    break;
            }

        }

    }

    /**
     * The payload must be a PlayInfo. Page 8 is replaced by page 21, page 21 gets the push
     * forwarded, page 24 drops it, and any other page opens 21 on top.
     */
    private void handleDanmuPush(BusEvent event) {
        PlayInfo info = (PlayInfo) event.data;

        switch (AppConfig.getPageType()) {
            case 8:
                AppConfig.replacePage(21, info);
                break;

            case 21:
                AppConfig.getCurrentPage().mobileSyncEvent(event.sender, event.action, event.data);
                break;

            case 24:
                break;

            default:
                AppConfig.openPage(21, info);
                break;
        }
    }


    public RelativeLayout getFloatLayout() {
        return floatLayout;
    }

    public ImageLoadView getBgImage() {
        return bgImage;
    }

    /*
       遥控器信息
    */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both key-down and key-up events arrive here. Key code 3 only stops the current page, and
        // every other key goes to AppConfig. super is never called, so views only see keys that
        // AppConfig passes on.
        if (3 == event.getKeyCode()) {
            AppConfig.getCurrentPage().onStop();
        } else {
            AppConfig.dispatchKey(event);
        }

        // 所有的上下左右遥控器事件都完全吃掉
        return KeyEvent.KEYCODE_MENU == event.getKeyCode() ||
                KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() ||
                KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode() ||
                KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode() ||
                KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super is not called, so touches reach views only through AppConfig, and its return value
        // alone decides whether a touch is consumed.
        return AppConfig.dispatchTouch(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.getInstance().setActivity(true, this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The application context is used, so views inflated by showLayout do not get this
        // activity's theme.
        layoutInflater = LayoutInflater.from(getApplicationContext());

        setContentView(R.layout.activity_single);

        // All view fields are assigned before AppConfig.init and the first openPage, so calls back
        // into showLayout or setLoadingVisible find them set.
        anchorLayout = (RelativeLayout) findViewById(R.id.activity_single_anchor);
        floatLayout = (RelativeLayout) findViewById(R.id.activity_single_float);
        floatAlertLayout = (RelativeLayout) findViewById(R.id.activity_single_float_alert);
        bgImage = (ImageLoadView) findViewById(R.id.activity_single_bg);

        shadowView = findViewById(R.id.activity_single_shadow);

        loadingView = findViewById(R.id.activity_single_loading);

        AppConfig.init(this);
        AppConfig.openPage(0, null);

        SyncHelper.getInstance().register(AppHelper.getInstance().getSyncTarget(), messageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy also calls LifecycleHelper.onPause, not a separate destroy hook.
        LifecycleHelper.onPause(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();


        LogUtil.debug("test", "activity onStop:" + AppConfig.getPageType());

        // A set keep-alive flag is used up by one stop: it is cleared and the page and helpers
        // stay alive. The next stop without the flag runs the full teardown.
        if (AppHelper.getInstance().isKeepAlive()) {
            AppHelper.getInstance().setKeepAlive(false);
        } else {
            // Unlike dispatchKeyEvent, this path checks for a missing current page first.
            if (AppConfig.getCurrentPage() != null)
                AppConfig.getCurrentPage().onStop();

            AppHelper.getInstance().setActivity(false, this);
            AppHelper.getInstance().release();
        }
    }

    public void hideShadow() {
        shadowView.setVisibility(View.INVISIBLE);
    }

    public void setBackgroundImage(int imageResId) {
        bgImage.setImageResource(imageResId);
    }

    public void notifyManager(boolean isPlay, EventListener listener) {
        AppConfig.setListener(isPlay, listener);
    }

    public void changeAnchor(View view) {

        anchorLayout.removeAllViews();
        anchorLayout.addView(view);
        anchorLayout.requestFocus();
    }

    /**
     * Visibility is set before the colour, and the colour is applied on every call, even when the
     * shadow is already showing.
     */
    public void showShadow(int color) {

        shadowView.setVisibility(View.VISIBLE);
        shadowView.setBackgroundColor(color);
    }
}
