/*
 * A preset alarm tile shows either a number of minutes or the off label, with a background, a
 * focus border and a check icon. setData only stores the label and adds the unit line for numbers.
 * Nothing is drawn until setFocusAndSelected, which applies the text styling, border visibility
 * and check icon visibility from its two flags.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.helper.DimenUtil;
import com.quadarix.kids.R;

public class KidsAlarmClockItemView extends AbsoluteLayout {
    private ImageView focusBorder;
    private ImageView bgImage;
    private ImageView selectedIcon;
    private TextView textView;
    private String text;
    private View itemView;
    private SpannableString spanText;

    private Context context;
    public KidsAlarmClockItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    public KidsAlarmClockItemView(Context context){
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent and then added, so this view holds the inflated root as its
        // single child.
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_kids_alarm_clock_item, null);
        addView(itemView);
        bgImage = (ImageView)itemView.findViewById(R.id.iv_kids_alarm_clcok_item_bg);
        textView = (TextView)itemView.findViewById(R.id.tv_kids_alarm_clcok_item_first_line);
        focusBorder = (ImageView)itemView.findViewById(R.id.iv_view_kids_alarm_clock_item_focused);
        // Looked up from this view rather than from itemView; it still resolves because itemView
        // is a descendant.
        selectedIcon = (ImageView)findViewById(R.id.iv_kids_alarm_clcok_selected_icon);
    }

    public void setFocusAndSelected(boolean hasFocus,boolean hasSelected){
        applyFocus(hasFocus,hasSelected);
    }

    public void setData(String item){
        this.text = item;
        // The off label is kept as given, and any other value gets the unit line, so "30" becomes
        // "30\n分钟". A null item throws here.
        if (!this.text.equals("关闭")) {
            this.text = new StringBuilder(String.valueOf(text)).append("\n分钟").toString();
        }
    }

    private void applyFocus(boolean hasFocus, boolean hasSelected){
        // The focused background is applied whether or not hasFocus is set; only the text, border
        // and check icon follow the flags.
        ImageHelper.setDrawable(bgImage, R.drawable.kids_alarm_clock_item_bg_focus);
        setTextState(hasFocus);
        setFocusedState(hasFocus);
        setSelectedState(hasSelected);
    }

    private void setTextState(boolean hasFocus) {
        if (text != null && !text.equals("")) {
            // The span is built once per text and kept, so later calls add spans over the old ones
            // on the same text, and changing text with setData builds a new span.
            if (spanText == null || !spanText.toString().equals(text)) {
                spanText = new SpannableString(text);
            }

            if (hasFocus) {
                // The off label gets one color and one size over its whole length: 26 when focused
                // and 24 when not.
                if (text.equals("关闭")) {
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.kids_alarm_clock_focus)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(26)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                } else {
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.kids_alarm_clock_focus)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    // For "30\n分钟" (length 5), the number span runs 0 to 2 and the unit span runs
                    // 3 to 5, skipping the newline. Sizes are 39 and 22 when focused, and 36 and
                    // 20 otherwise.
                    spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(39)), 0, text.length() - 3,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(22)), text.length() - 2, text.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

            } else {
                if (text.equals("关闭")) {
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.kids_alarm_clock_normal)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(24)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                } else {
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.kids_alarm_clock_normal)), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(36)), 0, text.length() - 3,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(20)), text.length() - 2, text.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

            }
            textView.setText(spanText);
        }
    }
    private void setFocusedState(boolean type){
        if (type) {
            // The border drawable is set each time the border is shown; hiding it only changes
            // visibility.
            ImageHelper.setDrawable(focusBorder,R.drawable.kids_alarm_clock_item_bg_focus_border);
            focusBorder.setVisibility(VISIBLE);
        } else {
            focusBorder.setVisibility(INVISIBLE);
        }
    }
    private void setSelectedState(boolean type){

        if (type) {
            ImageHelper.setDrawable(selectedIcon,R.drawable.kids_alarm_clock_selected_icon);
            selectedIcon.setVisibility(VISIBLE);
            // Brought to front so the check icon draws over the inflated tile.
            selectedIcon.bringToFront();
        } else {
            selectedIcon.setVisibility(INVISIBLE);
        }
    }
}
