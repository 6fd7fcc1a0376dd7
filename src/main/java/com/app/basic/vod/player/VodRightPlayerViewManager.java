/*
 * Drives the right-hand player area of a page. It inflates the player layout once, works out the
 * player's screen rectangle from where the root view sits, and hands playback to a VodPlayerHelper
 * whose container is the nearest FocusManagerLayout. Messages from VodRightViewManager control it:
 * MSG_SHOW_CONTENT stores an entry and plays it, MSG_PAGE_HIDE stops playback and detaches views,
 * MSG_REATTACH re-adds the layout, and the channel-ad response refreshes the background image.
 * bindView must run first, because the other paths use rootView, focusManager and playerHelper.
 */
package com.app.basic.vod.player;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.app.basic.R;
import com.app.basic.vod.VodRightViewManager;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.ad.define.AdDefine;
import com.lib.ad.util.AdOperationUtil;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.Map;

public class VodRightPlayerViewManager extends BasePage {
    private VodPlayerHelper playerHelper;
    private AppConstants.ChannelRecord.ChannelEntry programData;
    private FocusFrameLayout playerLayout;
    protected FocusFrameLayout rootView;
    /**
     * Set when a saved bundle is restored; the next layoutPlayer passes it to bindFocusView so
     * focus moves to the player frame, then clears it.
     */
    private boolean focusOnShow = false;

    FocusTextView errorView;
    private FocusRelativeLayout focusLayout;
    NetFocusImageView adviseBgView;
    private FocusManagerLayout focusManager;
    private Rect bounds;

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        this.rootView = (FocusFrameLayout) rootView;
        findFocusManager();
    }

    /**
     * The manager found here also serves as the player's container, and playerHelper is created
     * only once and only when such an ancestor exists.
     */
    private void findFocusManager() {
        ViewParent parent = rootView.getParent();
        if (parent instanceof FocusManagerLayout) {
            focusManager = (FocusManagerLayout) parent;
        } else {
            while (parent != null) {
                parent = parent.getParent();
                if (parent instanceof FocusManagerLayout) {
                    focusManager = (FocusManagerLayout) parent;
                    break;
                }
            }
        }
        if (playerHelper == null && focusManager != null) {
            playerHelper = new VodPlayerHelper();
        }
    }

    @Override
    public <T> void setData(T data) {
        // Inflates and attaches the layout only on the first call; the data argument is not read,
        // and handleMessage passes null.
        if (playerLayout == null) {
            playerLayout = (FocusFrameLayout) ResManager.getInstance().inflate(R.layout.vod_player_view, null, false);
            focusLayout = (FocusRelativeLayout) playerLayout.findViewById(R.id.vod_player_view_focus);
            focusLayout.setFocusable(false);
            adviseBgView = (NetFocusImageView) playerLayout.findViewById(R.id.vod_home_advise_bg);
            errorView = (FocusTextView) playerLayout.findViewById(R.id.vod_home_player_err_view);
            // 通过参数设置布局大小和焦点空白位置
            layoutPlayer();

            // 设置运营位图片
            String bgPic = AdOperationUtil.getTVBBgPic(programData);
            // With no picture available, the image view keeps whatever visibility the layout gave
            // it.
            if (!TextUtils.isEmpty(bgPic)) {
                adviseBgView.displayImageOrClear(bgPic);
                adviseBgView.setVisibility(View.VISIBLE);
            }
            rootView.addView(playerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 布局播放器及其焦点空白
     */
    private void layoutPlayer() {
        // Bounds are the player's on-screen rectangle, scale(960) by scale(540). If rootView sits
        // directly in the manager at (100, 50) with padding 10 and 20, and scale(n) returns n, the
        // rectangle is (110, 70, 1070, 610). Otherwise the parent's position is used, plus both
        // paddings and offsets of scale(272) and scale(220).
        int x = 0;
        int y = 0;
        int w = ScaleUtil.scale(960);
        int h = ScaleUtil.scale(540);
        int pleft = 0;
        int ptop = 0;
        if (rootView.getParent() instanceof FocusManagerLayout) {
            x = (int) rootView.getX();
            y = (int) rootView.getY();
            pleft = rootView.getPaddingLeft();
            ptop = rootView.getPaddingTop();
        } else {
            View view = (View) rootView.getParent();
            x = (int) view.getX();
            y = (int) view.getY();
            pleft = view.getPaddingLeft() + rootView.getPaddingLeft()+ ScaleUtil.scale(272);
            ptop = view.getPaddingTop() + rootView.getPaddingTop()+ ScaleUtil.scale(220);
        }
        bounds = new Rect();
        bounds.set(x + pleft, y + ptop, x + pleft + w, y + ptop + h);
        // 设置播放器焦点布局大小和空白
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScaleUtil.scale(1056), ScaleUtil.scale(646));
        focusLayout.setPadding(ScaleUtil.scale(48), ScaleUtil.scale(16), ScaleUtil.scale(48), ScaleUtil.scale(90));
        layoutParams.setMargins(ScaleUtil.scale(224), ScaleUtil.scale(204), 0, 0);
        focusLayout.setLayoutParams(layoutParams);

        playerHelper.bindFocusView(playerLayout, focusOnShow);
        playerHelper.show(focusManager, bounds, programData);
        // Clearing the flag means only the first show after a restore moves focus to the frame.
        focusOnShow = false;
    }

    @Override
    public <T> void handleMessage(int requestCode, T message) {
        super.handleMessage(requestCode, message);
        switch (requestCode) {
            // 设置节目数据并播放
            case VodRightViewManager.MSG_SHOW_CONTENT:
                programData = (AppConstants.ChannelRecord.ChannelEntry) message;
                if (playerLayout == null) {
                    setData(null);
                } else {
                    // Replays in the bounds computed on first layout; layoutPlayer does not run
                    // again on this path.
                    playerHelper.bindFocusView(playerLayout, focusOnShow);
                    playerHelper.show(focusManager, bounds, programData);
                    // The layout is missing only after MSG_PAGE_HIDE removed all children, so this
                    // check avoids adding it a second time.
                    if (rootView.getChildCount() == 0) {
                        rootView.addView(playerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                }
                break;
            // 隐藏播放器
            case VodRightViewManager.MSG_PAGE_HIDE:
                // The player instance survives; the removed layout comes back through
                // MSG_SHOW_CONTENT or MSG_REATTACH.
                if (playerHelper != null) {
                    playerHelper.hide();
                    AdOperationUtil.unRegiesterPosterCreater();
                    rootView.removeAllViews();
                }
                break;
            // 重新显示播放器布局
            case VodRightViewManager.MSG_REATTACH:
                if (playerLayout != null) {
                    rootView.addView(playerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                break;
            case AdDefine.KEY_RESPONSE_CHANNEL_AD:
                // 设置运营位图片
                if (adviseBgView != null) {
                    // Uses the entry last stored by MSG_SHOW_CONTENT, so the picture follows the
                    // current program.
                    String bgPic = AdOperationUtil.getTVBBgPic(programData);
                    if (!TextUtils.isEmpty(bgPic)) {
                        adviseBgView.displayImageOrClear(bgPic);
                        adviseBgView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        View view = rootView.getFocusedChild();
        // While a child of rootView holds focus, up and down presses are swallowed so focus cannot
        // leave the player area vertically; other keys and key releases go to the superclass.
        if (action == KeyEvent.ACTION_DOWN && view != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
    }

    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        focusOnShow = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // After release the helper has no player, so the next show builds a new one.
        if (playerHelper != null) {
            playerHelper.release();
        }
        AdOperationUtil.unRegiesterPosterCreater();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdOperationUtil.unRegiesterPosterCreater();
        Map recData = (Map) CoreInitializer.getStorageManager().getMemoryData("rec");
        if(recData!=null && programData!=null && programData.siteCode!=null){
            // The key removed from the "rec" memory map is the part of siteCode before the first
            // '^'; the caret is escaped because split takes a regex, so "abc^def" removes "abc".
            String [] split = programData.siteCode.split("\\^");
            if(split!=null&&!TextUtils.isEmpty(split[0])){
                recData.remove(split[0]);
            }
        }
    }
}
