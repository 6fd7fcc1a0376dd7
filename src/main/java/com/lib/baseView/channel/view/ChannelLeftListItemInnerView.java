/*
 * Inner content of a left-list item: a title and a warning icon that never take focus themselves.
 * The enclosing ChannelLeftListItemView drives them through its two listener interfaces.
 * onFadeProgress scales the whole view between 1.0 and 1.0 + scaleFactor as the focus animation
 * advances. onItemFocusChanged picks the text colour and fake-bold weight from the focus and
 * selection flags. The colours start at 0 until setTextColors is called.
 */
package com.lib.baseView.channel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class ChannelLeftListItemInnerView extends FocusRelativeLayout implements ChannelLeftListItemView.OnDrawAnimationListener, ChannelLeftListItemView.OnItemModeChangeListener {

    private FocusTextView titleView;    //标签名控件
    private int focusedColor;           //焦点状态颜色
    /**
     * Extra scale reached at full progress, so a fully faded-in item is drawn at 1.1.
     */
    private float scaleFactor = 0.1f;
    private int selectedColor;          //选择状态颜色
    private int normalColor;            //一般状态颜色
    private FocusImageView iconView;
    private boolean iconStatus = false;

    public ChannelLeftListItemInnerView(Context context) {
        super(context);
        initView(context);
    }

    public ChannelLeftListItemInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChannelLeftListItemInnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated through ResManager and attached to this view, so the ids below resolve inside
        // it.
        ResManager.getInstance().inflate(R.layout.view_channel_left_item_inner, this, true);
        titleView = findViewById(R.id.vod_menu_title_view);
        iconView = findViewById(R.id.vod_menu_icon_view);
        // Kept unfocusable; its look changes only through the listener callbacks below.
        setFocusable(false);
    }

    public void setIconStatus(boolean warnState) {
        iconStatus = warnState;
        if (iconStatus) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the title does not move when the warning
            // toggles.
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    private void setTextSizeInner(int textSize) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextContent(String text) {
        titleView.setText(text);
    }

    public void setBoldText(boolean isbold) {
        // Fake bold is set on the title's paint instead of swapping the typeface.
        TextPaint tp = titleView.getPaint();
        if (tp != null) {
            if (isbold) {
                tp.setFakeBoldText(true);
            } else {
                tp.setFakeBoldText(false);
            }
        }
    }

    public void setTextColors(int focusedColor, int selectedColor, int normalColor) {
        this.focusedColor = focusedColor;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        // Only the normal colour is applied now; the focused and selected colours are applied
        // later by onItemFocusChanged.
        titleView.setTextColor(this.normalColor);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onFadeProgress(boolean fadeIn, int height, int duration) {
        // Returns early when the scale is already at the target end, 1.1 when fading in or 1.0
        // when fading out; the comparison is an exact float match.
        float cscaleX = getScaleX();
        //选中状态不再改变;失去选择状态，不再改变
        if ((fadeIn && cscaleX == 1.0f + scaleFactor) || (!fadeIn && cscaleX == 1)) {
            return;
        }
        // The height parameter carries the animation step. For example, step 50 of 100 gives 1 +
        // 0.5 * 0.1 = 1.05. setSelectedStatus sends (1, 1) or (0, 1), which jumps straight to 1.1
        // or 1.0.
        float scale = 1.0f + (float) height / duration * scaleFactor;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onItemFocusChanged(View item, boolean focused, boolean selected) {
        // Focused uses the focused colour and bold; otherwise selected gives the selected colour
        // and bold, and neither gives the normal colour and regular weight.
        if (focused) {
            titleView.setTextColor(focusedColor);
            setBoldText(true);
        } else {
            titleView.setTextColor(selected ? selectedColor : normalColor);
            setBoldText(selected);
        }
    }

}
