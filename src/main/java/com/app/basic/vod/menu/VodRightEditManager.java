/*
 * A page that slides a two-button edit panel (delete current, clear all) up from the bottom of the
 * host focus layout and back down again. Open and close requests from setData or handleMessage
 * become handler messages: 0 builds the panel on first use, 1 slides an existing panel in, and 2
 * slides it out. While the panel is open, focus search is rooted at the panel and the previous
 * root is kept in savedSearchView so message 2 can restore it. Button clicks close the panel first
 * and then report an action code to the listener.
 */
package com.app.basic.vod.menu;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.app.basic.R;
import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.b.AbstractAnimation;
import com.telvino.lib.uisdk.b.TimeAnimation;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

public class VodRightEditManager<T> extends BasePage {
    private FocusManagerLayout focusLayout;
    private View editView;
    private SlideAnimator slideAnimator;
    /**
     * Codes sent to the listener with this page's view manager id when the delete or clear-all
     * button is clicked.
     */
    public static final int DELETE_ACTION = 1024;
    public static final int DELETE_ALL_ACTION = 1040;

    /**
     * The panel's height, which is also its starting Y translation, so before it slides in the
     * panel sits a full height below the bottom edge.
     */
    private int editHeight = ScaleUtil.scale(540);

    /**
     * The focus-search root that was active before the panel opened; message 2 gives it back and
     * then clears it.
     */
    private View savedSearchView;

    private FocusButtonView deleteButton;
    private FocusButtonView deleteAllButton;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    createEditView();
                    break;
                // Re-opening an existing panel: save the current root, slide the panel in, put
                // focus on the delete button and keep focus search inside the panel.
                case 1:
                    savedSearchView = focusLayout.getRootSearchView();
                    slideAnimator.hide();
                    focusLayout.setFocusedView(deleteButton , View.FOCUS_RIGHT);
                    focusLayout.setRootViewOfFocusSearch(editView);
                    break;
                // Closing: slide the panel out and return focus search to the root that was saved
                // when the panel opened.
                case 2:
                    slideAnimator.show();
                    focusLayout.setRootViewOfFocusSearch(savedSearchView);
                    savedSearchView = null;
                    break;
            }
        }
    };

    @Override
    public void bindView(View topView) {
        super.bindView(topView);
        focusLayout = (FocusManagerLayout) topView;
        slideAnimator = new SlideAnimator();
    }

    @Override
    public <T> void setData(T data) {
        // The data value is ignored; the call only opens the panel, building it if it has not been
        // created yet.
        if(editView == null){
            handler.sendEmptyMessage(0);
        }else{
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public <T> void handleMessage(int action, T t) {
        super.handleMessage(action, t);
        // The payload must be a Boolean. True opens the panel and false closes it, whatever the
        // action code is.
        boolean isShow = (Boolean) t;
        if(isShow){
            if(editView == null){
                handler.sendEmptyMessage(0);
            }else{
                handler.sendEmptyMessage(1);
            }
        }else{
            handler.sendEmptyMessage(2);
        }
    }

    private void createEditView() {
        savedSearchView = focusLayout.getRootSearchView();
        // The panel is inflated without a parent and added to focusLayout below with explicit
        // bottom-gravity params.
        editView = ResManager.getInstance().inflate(R.layout.vod_edit_model_view , null , false);
        deleteButton = (FocusButtonView) editView.findViewById(R.id.vod_edit_delete_view);
        deleteAllButton = (FocusButtonView) editView.findViewById(R.id.vod_edit_delete_all_view);
        deleteButton.setTitle("删除当前收藏");
        deleteAllButton.setTitle("清空全部");

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteAllClick();
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,
                editHeight);
        params.gravity = Gravity.BOTTOM;
        // The panel starts shifted down by its own height, so it is out of view until the
        // animation moves it.
        editView.setTranslationY(editHeight);
        focusLayout.addView(editView , params);
        // The slide-in is delayed by 32 ms after addView.
        editView.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideAnimator.hide();
            }
        } , 32);

        focusLayout.setFocusedView(deleteButton , View.FOCUS_RIGHT);
        focusLayout.setRootViewOfFocusSearch(editView);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        View foucsView = focusLayout.getFocusedView();

        // On key-down, up and down are always consumed, left is consumed only on the delete button
        // and right only on the clear-all button, so these keys cannot move focus out of the
        // panel. Key-ups and other keys go to super.
        if(action == KeyEvent.ACTION_DOWN &&
                (((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && foucsView == deleteButton)
                || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && foucsView == deleteAllButton))
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)){
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void onDeleteClick(){
        // The panel starts closing before the listener is told which action was chosen.
        handler.sendEmptyMessage(2);
        listener.handleViewManager(getViewManagerId() , DELETE_ACTION , null);
    }

    private void onDeleteAllClick(){
        handler.sendEmptyMessage(2);
        listener.handleViewManager(getViewManagerId() , DELETE_ALL_ACTION , null);
    }

    /**
     * A self-reposting Runnable that moves editView on each posted frame until the animation
     * reports it is finished. The hidden flag chooses which value of the animation drives the
     * offset.
     */
    private class SlideAnimator implements Runnable {
        private boolean hidden = false;
        Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        private Interpolator enterInterpolator = new CubicBezierInterpolator(0.48f, 0.46f, 0.59f, 1.0f);

        private Interpolator exitInterpolator = new CubicBezierInterpolator(0.53f,
                0.33f, 0.35f, 0.97f);

        private AbstractAnimation animation = new TimeAnimation(200, exitInterpolator,
                enterInterpolator);

        @Override
        public void run() {
            // With hidden set, the offset is (1 - forward value) × editHeight: a forward value of
            // 0 puts the panel 540 scaled pixels down and a value of 1 puts it at 0. Otherwise the
            // backward value scales the offset directly.
            if (!animation.getFinished()) {
                float factor = 0;
                if (hidden) {
                    factor = (1.0f - animation.getForwardValue());
                } else {
                    factor = animation.getBackwardValue();
                }

                editView.setTranslationY(factor * editHeight);
                // Posting itself again schedules the next step; the loop stops once getFinished
                // returns true.
                editView.post(this);
            }
        }

        public void hide() {
            hidden = true;
            startAnimation();
        }

        public void show() {
            // Cancels any pending hideRunnable so that a delayed hide cannot run after this show.
            editView.removeCallbacks(hideRunnable);
            hidden = false;
            startAnimation();
        }

        private void startAnimation(){
            // A started animation is marked finished and then started again, so each hide or show
            // begins its timeline from the start.
            if(animation.getStarted()){
                animation.setFinished(true);
            }
            animation.start();
            editView.post(this);
        }

        public void hideDelayed(int delay) {
            editView.postDelayed(hideRunnable, delay);
        }
    }


}
