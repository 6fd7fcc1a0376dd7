package com.hm.playsdk.viewModule.exit.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.viewModule.baseview.PlayFocusButton;
import com.hm.playsdk.viewModule.exit.AbstractExitView;

/**
 * Simplest exit panel: the inherited background plus one "退出" button, 360×90 scaled units and
 * centred. Clicking it uses the inherited onClick, so it sets backPressed and leads to the exit
 * path.
 */
public class GeneralExitView extends AbstractExitView {

    public GeneralExitView(Context context) {
        super(context);
    }

    public GeneralExitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralExitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        // super.init must run first so the background and full-screen params are set before the
        // button is added.
        super.init(context);

        this.setGravity(Gravity.CENTER);

        // The default focus view and the click target both come from this button.
        this.focusButton = new PlayFocusButton(context);
        this.focusButton.setOnClickListener(this);
        this.focusButton.setText("退出");
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(360), ScaleUtil.scale(90));
        centerParams.addRule(CENTER_IN_PARENT);
        this.addView(this.focusButton, centerParams);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
