/*
 * Builds the exit overlay for the TV player: a layout that centres one focusable button and offers
 * it as the default focus target. The init override creates the button, makes this view its click
 * listener and adds it centred at a scaled 360 by 90. The focusButton field is inherited from
 * AbstractExitView, which getDefaultFocueView returns.
 */
package com.hm.playsdk.viewModule.exit.tvexit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.viewModule.baseview.PlayFocusButton;
import com.hm.playsdk.viewModule.exit.AbstractExitView;

public class TvExitView extends AbstractExitView {

    public TvExitView(Context context) {
        super(context);
    }

    public TvExitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvExitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        setGravity(Gravity.CENTER);

        focusButton = new PlayFocusButton(context);
        // This view is the listener, so a press goes to the click handling this class inherits
        // rather than to the button itself.
        focusButton.setOnClickListener(this);
        focusButton.setGravity(Gravity.CENTER);
        focusButton.setText("退出");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScaleUtil.scale(360), ScaleUtil.scale(90));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(focusButton, params);
    }

    @Override
    public View getDefaultFocueView() {
        return focusButton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
