/*
 * Builds a subject cell whose inner layout takes focus, grows to 1.1 times its size with a shared
 * focus drawable, and scrolls its title while focused. The focus drawing listener reports a fade
 * ratio, and updateTextAlpha turns that ratio into a title colour between 60% and 100% opaque
 * white. getFocusView hands callers the inner layout, because the outer view is not focusable.
 */
package com.app.basic.myCourse.detail.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

public class KidsSubjectDetailItemView extends FocusRelativeLayout {
    /**
     * This is the child that actually receives focus.
     */
    public FocusDrawRelativeLayout itemLayout;
    private ScrollingTextView titleText;
    
    /**
     * These two values set the title opacity range, from 0.6 when unfocused to 1.0 when fully
     * focused.
     */
    private float normalAlpha = 0.6f;  // 默认状态下的透明度
    private float focusedAlpha = 1.0f; // 获得焦点时的透明度

    // 焦点绘制过程中更新文字透明度
    private FocusDrawRelativeLayout.DrawFocusListener drawListener = new FocusDrawRelativeLayout.DrawFocusListener() {
        @Override
        public void onFadeIn(float ratio) {
            // Both fades pass their ratio straight through. For example, a ratio of 0.5 gives 0.6
            // + 0.4 × 0.5 = 0.8, which is alpha 204.
            updateTextAlpha(ratio);
        }

        @Override
        public void onFadeOut(float ratio) {
            updateTextAlpha(ratio);
        }
    };

    public KidsSubjectDetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
	}
	
	
	public KidsSubjectDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	public KidsSubjectDetailItemView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		setClipChildren(false);
		// The outer view is not focusable, so focus goes to itemLayout instead.
		setFocusable(false);
		LayoutInflater.from(context).inflate(R.layout.view_kids_subject_detail_item, this, true);
		itemLayout = (FocusDrawRelativeLayout) findViewById(R.id.kids_subject_item_view);
		titleText = (ScrollingTextView) findViewById(R.id.subject_detail_textview);
		itemLayout.setFocusable(true);
		itemLayout.setOnFocusChangedListener(new FocusDrawRelativeLayout.FocusChangedListener() {
			
			@Override
			public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
                if (focused) {
                    // Long titles scroll only while the item has focus.
                    titleText.startScroll();
                } else {                	
                	titleText.stopScroll();
                }			
			}
		});
		FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1.0f, 0.0f, -10.0f, 12, 200);
		focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(com.lib.common.R.drawable.common_normal_focused)));
	    // The overlay corners are rounded with a radius of 4.
	    setOverlayRoundedConnerRadius(4);
		itemLayout.setFocusPadding(new Rect(30, 18, 30, 54));
		itemLayout.setFocusParams(focusParams);
		
		// 设置焦点绘制监听器
		itemLayout.setOnDrawFocusListener(drawListener);
	}
	@Override
	public boolean canInside() {
		return true;
	}
	 // 当焦点变化时更新文字透明度
    private void updateTextAlpha(float ratio) {
        // 计算当前透明度
        float currentAlpha = normalAlpha + (focusedAlpha - normalAlpha) * ratio;
        // 创建新的带透明度的白色
        int newColor = Color.argb(
                (int)(255 * currentAlpha),
                255,
                255,
                255
        );
        // 设置新颜色
        titleText.setTextColor(newColor);
    }
    
	// 返回实际获取焦点的View
	public FocusDrawRelativeLayout getFocusView() {
		// The same instance as the public itemLayout field.
		return itemLayout;
	}
}
