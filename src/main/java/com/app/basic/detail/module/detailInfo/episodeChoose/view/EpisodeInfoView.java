/*
 * Shows one line of text over a background drawable that reaches beyond the view's own bounds.
 * initViews inflates the layout and loads the text view and the drawable once. dispatchDraw then
 * paints that drawable on every frame before the children, so the text always appears over it.
 */
package com.app.basic.detail.module.detailInfo.episodeChoose.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.app.basic.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

/**
 * 文本展示类
 */
public class EpisodeInfoView extends FocusRelativeLayout {

    /**
     * 文本view
     */
    private FocusTextView infoText;
    /**
     * 背景Drawable
     */
    private Drawable background;

    public EpisodeInfoView(Context context) {
        super(context);
        initViews();
    }

    public EpisodeInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public EpisodeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 设置文本信息
     */
    public void setData(String s) {
        infoText.setText(s);
    }

    /**
     * view 初始化操作
     */
    private void initViews() {
        ResManager.getInstance().inflate(R.layout.episode_info_view, this, true);
        infoText = (FocusTextView) findViewById(R.id.variety_episode_info);
        background = ResManager.getInstance().getDrawable(R.drawable.bg_detail_episode_info);
    }

    /**
     * 绘制背景
     */

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Rect rect = new Rect();
        // The bounds extend scaled 15 past each side and 24 past the top and bottom. The extra
        // area is visible only because EpisodeChooseView, this view's parent, turns off child
        // clipping.
        rect.left = 0 - ScaleUtil.scale(15);
        rect.right = getWidth() + ScaleUtil.scale(15);
        rect.top = 0 - ScaleUtil.scale(24);
        rect.bottom = getHeight() + ScaleUtil.scale(24);
        background.setBounds(rect);
        background.draw(canvas);
        // The background is drawn before super.dispatchDraw so that the child views are painted
        // over it.
        super.dispatchDraw(canvas);
    }

}
