/*
 * Shows a full-screen error background when set-top box authentication fails, and turns the back
 * key into a two-press exit. Every back key event is consumed. A key-down arms the exit and starts
 * a reset timer, and the following key-up shows the exit toast and marks the press as confirmed. A
 * second key-down inside the window calls AppShareManager.exitApp. The armed flag is static, while
 * the confirmed flag and the timer belong to the instance.
 */
package com.module.snmAuthentication;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.hostbusiness.R;
import com.lib.ota.OtaUpdateManager;
import com.lib.share.AppShareManager;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

/**
 * 机顶盒鉴权失败界面
 */
public class SNMAuthenticationActivity extends MedusaActivity {
    private final static String TAG = "SNMAuthenticationActivity";

    /**
     * Static, so its value is shared by every instance of this page; only the first back press or
     * resetExitTask changes it.
     */
    private static boolean exitArmed = false;//退出标志（是否点过返回）
    private boolean exitConfirmed = false;
    /**
     * Exit window in milliseconds. A first press at t=0 keeps the exit armed until about t=2000,
     * when resetExitTask clears both flags.
     */
    private int exitTimeoutMs = 2000;
    //点返回多少秒内取消，则取消退出标志
    private Runnable resetExitTask = new Runnable() {
        @Override
        public void run() {
            exitArmed = false;
            exitConfirmed = false;
        }
    };
    /**
     * Bound to the main looper, so resetExitTask runs on the UI thread that also delivers key
     * events, and the flags are not changed from two threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void initPageManager() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps OTA update dialogs from appearing over this error page.
        OtaUpdateManager.getInstance().setShowDialog(false);
        setContentView(R.layout.activity_snm_authentication);
        RelativeLayout snmAuthenticationRelativeLayout = (RelativeLayout) findViewById(R.id.root_snm_authentication);
        snmAuthenticationRelativeLayout.setBackgroundDrawable(
                ResManager.getInstance().getDrawable(R.drawable.guide_error));


    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isProc = false;
        int key = KeyUtil.getKeyCode(event);
        if (KeyEvent.KEYCODE_BACK == key) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    handleBackPress();
                    break;
                // Handles the key-up of a back press. Only when a key-down has armed the exit does
                // it show the toast and set exitConfirmed, which the next key-down needs in order
                // to exit.
                default:
                    if (exitArmed) {
                        BaseActivity topActivity = PageManager.getInstance().getTopActivity();
                        if (topActivity != null) {
                            ToastWidget.makeText(topActivity, com.lib.common.R.string.launcher_exit, Toast.LENGTH_SHORT).show();
                        }
                        exitConfirmed = true;
                    }
                    break;
            }
            isProc = true;
        }
        return isProc;

    }

    private void handleBackPress() {
        if (!exitArmed) {
            exitArmed = true;
            exitConfirmed = false;
            // Removing any earlier task first leaves at most one pending reset.
            handler.removeCallbacks(resetExitTask);
            handler.postDelayed(resetExitTask, exitTimeoutMs);
        } else if (exitConfirmed) {
            AppShareManager.getInstance().exitApp();
        }
    }

}
