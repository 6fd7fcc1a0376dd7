/*
 * A live-stream card whose focus is handled by an inner FocusDrawRelativeLayout, while the outer
 * view itself is not focusable. setupFocus gives that inner layout its focus drawable, padding and
 * two listeners. The focus listener restyles the host avatar, host name, scrolling title and,
 * optionally, the update time, then calls any outer listener. The draw listener's fade frames set
 * the title's white alpha. Click and focus listeners set on this view are also routed through the
 * inner layout.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class FocusLiveView extends FocusRelativeLayout {

    private NetFocusImageView posterView;
    private FocusTextView headNameView;
    private NetFocusImageView headView;
    private FocusDrawRelativeLayout focusLayout;
    private ScrollingTextView titleView;
    private FocusTextView updateTimeView;

    private boolean updateTimeVisible;

    private OnFocusChangeListener outerFocusListener;
    
    private float fadeStartAlpha = 0.6f;
    private float fadeEndAlpha = 1.0f;
    
    public FocusLiveView(Context context) {
        super(context);
        initView(context);
    }

    public FocusLiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusLiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setFocusable(false);
        setClipChildren(false);

        LayoutInflater.from(context).inflate(R.layout.focus_live_view, this, true);

        focusLayout = (FocusDrawRelativeLayout) findViewById(R.id.focus_live_item_focus_view);
        posterView = (NetFocusImageView) findViewById(R.id.focus_live_item_view_poster);
        titleView = (ScrollingTextView) findViewById(R.id.focus_live_item_view_title);
        updateTimeView = (FocusTextView) findViewById(R.id.focus_live_item_view_update_time_view);
        headView = (NetFocusImageView) findViewById(R.id.focus_live_item_head_view);
        headNameView = (FocusTextView) findViewById(R.id.focus_live_item_head_name_view);

        // The inner layout, not this view, takes focus; setupFocus relies on focusLayout having
        // been found in the inflated layout.
        focusLayout.setFocusable(true);
        
        setupFocus();
    }


    private void setupFocus() {
        FocusParams param = new FocusParams(1.1f, 1.1f, 0f, 1.0f, 0f, 0f, 12, 200);
        param.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused)));
        focusLayout.setFocusableInTouchMode(true);
        focusLayout.setFocusParams(param);
        // Padding is given in raw values here, not passed through ScaleUtil.scale.
        focusLayout.setFocusPadding(new Rect(30, 18, 30, 54));

        // focusDrawListener comes from an instance field initializer, which runs before the
        // constructor body, so it is already set when initView reaches this call.
        focusLayout.setOnDrawFocusListener(focusDrawListener);
        focusLayout.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus) {
                    headView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.live_host_focused));
                    headNameView.setTextColor(Color.parseColor("#ffffff"));
                    titleView.startScroll();
                }
                else {
                    titleView.stopScroll();
                    headNameView.setTextColor(Color.parseColor("#99ffffff"));
                    headView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.live_host_normal));
                }

                // The update time is shown or hidden only while updateTimeVisible is true; when it
                // is false, this listener leaves that view's visibility unchanged.
                if(updateTimeVisible) {
                    if(hasFocus) {
                        updateTimeView.setVisibility(VISIBLE);
                    }
                    else {
                        updateTimeView.setVisibility(INVISIBLE);
                    }
                }
                if (outerFocusListener != null) {
                    // The view passed on is focusLayout, since that is where focus actually
                    // changes.
                    outerFocusListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        // Registered on both views, so a click reaches the same listener when the focusable inner
        // layout handles it.
        focusLayout.setOnClickListener(l);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        // A listener given from outside is called from the internal one set in setupFocus, so the
        // host, title and update-time styling keep updating on focus.
        outerFocusListener = l;
    }
    
    private FocusDrawRelativeLayout.DrawFocusListener focusDrawListener = 
            new FocusDrawRelativeLayout.DrawFocusListener() {

        @Override
        public void onFadeIn(float dis) {
            applyFadeAlpha(dis);
            
        }
        
        @Override
        public void onFadeOut(float dis) {
            applyFadeAlpha(dis);
        }
    };
    
    /**
     * 根据一定比例决定透明度
     */
    private void applyFadeAlpha(float dis) {
        // Same straight-line mapping as BaseVerticalView: a fade ratio of 0.25 gives alpha 0.7,
        // which is an ARGB alpha of 178.
        float alpha = fadeStartAlpha + (fadeEndAlpha - fadeStartAlpha) * dis;
        int color = Color.argb((int) (255 * alpha), 255, 255, 255);
        titleView.setTextColor(color);
        titleView.invalidate();
    }

    public void setWidthHeight(int width, int height) {
        // The cast assumes focusLayout sits in a RelativeLayout in the inflated layout. Only the
        // inner layout is resized, not this view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        focusLayout.setLayoutParams(layoutParams);
    }

    public void setUpdateTimeVisible(boolean updateTimeVisible) {
        // Stores the flag only; it takes effect at the inner layout's next focus change.
        this.updateTimeVisible = updateTimeVisible;
    }
}
