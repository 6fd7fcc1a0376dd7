/*
 * Header that shows a tag's name and count, plus a subscribe button whose label carries the
 * subscriber total. Callers fill it through setData and setSubscribeTotal, attach a click listener
 * through setSubscribeClickListener, and can hide the button with setQuarterStatus.
 */
package com.app.basic.tag.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.plugin.res.ResManager;

/**
 * 订阅标签头部
 */
public class TagSubscribeHeaderView extends FocusRelativeLayout {
    private FocusTextView nameView;
    private FocusTextView countView;
    private TagSubscribeButton subscribeButton;

    /**
     * Holds the last value accepted by setData. It stays null until an ExtraInfo arrives.
     */
    AppConstants.ExtraInfo tagData;

    public TagSubscribeHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public TagSubscribeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagSubscribeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ResManager.getInstance().inflate(R.layout.tag_subscribe_header_view, this, true);

        nameView = (FocusTextView) findViewById(R.id.tag_subscribe_header_tag_name_text_view);
        countView = (FocusTextView) findViewById(R.id.tag_subscribe_header_tag_num_text_view);
        // The count badge background is set in code from ResManager rather than taken from the
        // layout.
        countView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.tag_numbers_bg_small));

        subscribeButton = (TagSubscribeButton) findViewById(R.id.tag_subscribe_header_tag_subscribe_btn);

        setClipToPadding(false);
    }

    /**
     * 当前订阅总数
     */
    public void setSubscribeTotal(int number) {
        // Negative totals are clamped, so -3 is shown as 0 in the formatted label.
        if (number < 0) {
            number = 0;
        }
        if (subscribeButton != null) {
            // The integer is formatted into the localized template string before it reaches the
            // button's number view.
            subscribeButton.setTagText(
                    String.format(ResManager.getInstance().getString(R.string.tag_subscribe_header_total), number));
        }
    }

    public <T> void setData(T t) {
        // Any other type, null included, is ignored and leaves the previous name, count and
        // tagData in place.
        if (t instanceof AppConstants.ExtraInfo) {
            tagData = (AppConstants.ExtraInfo) t;
            nameView.setText(tagData.name);
            // The %d pattern requires count to be an integral type; a non-integer value would
            // throw at format time.
            countView.setText(String.format("%d", tagData.count));
        }
    }

    public void setSubscribeClickListener(View.OnClickListener listener) {
        if (subscribeButton != null && listener != null) {
            subscribeButton.setSubscribeClickListener(listener);
        }
    }

    public void setQuarterStatus() {
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the header does not
        // shift.
        subscribeButton.setVisibility(INVISIBLE);
    }
}
