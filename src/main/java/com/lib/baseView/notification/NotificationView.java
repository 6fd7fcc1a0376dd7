/*
 * A notification bar that renders one NotificationItem and is attached to and detached from the
 * current top activity. initView inflates the layout, sizes and places the view with ScaleUtil,
 * and stores a pop-in and a fade-out animator as view tags. setData fills in the background, icon,
 * time and title for one item. show attaches the view to the top activity, and hide removes it
 * from that same activity. show must come before hide, since hide uses the activity that show
 * captured.
 */
package com.lib.baseView.notification;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.view.widget.popup.TopWindowHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.plugin.res.ResManager;

public class NotificationView extends FocusFrameLayout{
    private Activity activity;
    private FocusImageView icon;
    private FocusTextView timeView;
    private FocusTextView titleView;

    public NotificationView(Context context) {
        super(context);
        initView(context);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置显示数据
     * @param item
     */
    public void setData(NotificationStyles.NotificationItem item){
        // The background is looked up per item through ResManager, so each item can have its own
        // style.
        setBackgroundDrawable(ResManager.getInstance().getDrawable(item.backgroundRes));
        // An iconRes of 0 means no icon; INVISIBLE keeps the icon's space in the layout.
        if (item.iconRes == 0){
            icon.setVisibility(INVISIBLE);
        } else {
            icon.setImageDrawable(ResManager.getInstance().getDrawable(item.iconRes));
            icon.setVisibility(VISIBLE);
        }

        // A null or empty time hides the time text the same way.
        if (TextUtils.isEmpty(item.time)){
            timeView.setVisibility(INVISIBLE);
        }else {
            timeView.setText(item.time);
            timeView.setVisibility(VISIBLE);
        }

        titleView.setText(item.title);
    }

    /**
     * 显示到屏幕
     */
    public void show(){
        // Kept so hide detaches from this same activity even if another is on top by then.
        activity = PageManager.getInstance().getTopActivity();
        TopWindowHelper.showBottom(activity, this, 0);
    }

    /**
     * 隐藏此view
     */
    public void hide(){
        TopWindowHelper.hideView(activity,this);
        // Cleared so the view keeps no activity reference once hidden.
        activity = null;
    }

    /**
     * 初始化view
     * @param context
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_notification, this, true);
        icon = (FocusImageView) findViewById(R.id.view_notification_icon);
        timeView= (FocusTextView) findViewById(R.id.view_notification_time);
        titleView= (FocusTextView) findViewById(R.id.view_notification_title);
        // The bar is 799 by 129 scaled units, 560 scaled units from the left edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScaleUtil.scale(799), ScaleUtil.scale(129));
        lp.leftMargin = ScaleUtil.scale(560);
        setLayoutParams(lp);
        AnimatorSet popIn = new AnimatorSet();
        // popIn slides the view on Y from -101 to 15 scaled units while fading it in from fully
        // transparent, both over 500 ms.
        popIn.playTogether(ObjectAnimator.ofFloat(this,"translationY",ScaleUtil.scale(-101), ScaleUtil.scale(15)),
                ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f));
        popIn.setDuration(500);

        Animator feedOut = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        feedOut.setDuration(500);

        // The animators are only stored under pop_in_anim and pop_out_anim here; nothing in this
        // class starts them.
        setTag(R.id.pop_in_anim, popIn);
        setTag(R.id.pop_out_anim, feedOut);
    }
}
