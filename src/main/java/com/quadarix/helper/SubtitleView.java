/*
 * Shows one subtitle line in a TextView inflated from a layout, taking either styled Spanned text
 * or a plain String. setStyle applies size, color, weight and vertical position from a
 * SubtitleStyle, and a null style changes nothing.
 */
package com.quadarix.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.model.SubtitleStyle;
import com.quadarix.kids.R;

public class SubtitleView extends RelativeLayout {

    private TextView textView;

    public SubtitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        // Delegates with a defStyle of 0, so initView runs once through the three-argument
        // constructor.
        this(context, attrs, 0);
    }

    public SubtitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.paul_subtitle_layout, this, true);
        textView = (TextView) layout.findViewById(R.id.subtitle_content);
    }

    public void setData(Spanned spanned) {
        textView.setText(spanned);
    }

    public void setData(String data) {
        textView.setText(data);
    }

    public void setStyle(SubtitleStyle style) {
        if (style != null) {
            // Logs all four style values before any of them is applied.
            LogUtil.debug("subtitleView", "---SubtitleView---setStyle---size:" + style.size
                + "  color:" + style.color + "  thickness:" + style.thickness + "  position:" + style.position);
            //设置字号
            textView.setTextSize(style.size);
            //设置颜色
            textView.setTextColor(style.color);
            //设置字体样式
            Typeface typeface = style.thickness == 0 ? Typeface.defaultFromStyle(Typeface.NORMAL) : Typeface
                .defaultFromStyle(Typeface.BOLD);
            // A thickness of 0 gives the normal face, and any other value gives bold.
            textView.setTypeface(typeface);
            //设置字幕位置
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) textView
                .getLayoutParams();
            // The cast needs the text view's parent in the inflated layout to be an
            // AbsoluteLayout, whose params carry x and y. Only y changes here: the style's
            // position is scaled with DimenUtil.scaleY, and x stays as the layout set it.
            params.y = DimenUtil.scaleY(style.position);
            // Setting the params back is what makes the new y take effect on the next layout pass.
            textView.setLayoutParams(params);
        }

    }

}
