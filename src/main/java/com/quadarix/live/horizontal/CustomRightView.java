/*
 * A fixed-size frame with its own background around one LiveContentView, created once and placed
 * at the frame's origin. Keys, status and refresh calls are all passed on to that content view.
 */
package com.quadarix.live.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;

import com.quadarix.kids.R;

public class CustomRightView extends AbsoluteLayout {
    private AbsoluteLayout contentLayout;

    private LiveContentView contentView;

    public CustomRightView(Context context) {
        super(context);

        initViews();
    }

    public CustomRightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public CustomRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_live_custom_right, this);

        contentLayout = (AbsoluteLayout) findViewById(R.id.view_live_custom_right_content);

        contentView = new LiveContentView(getContext());
        contentLayout.addView(contentView, new LayoutParams(PageDimens.width, PageDimens.height, 0, 0));

        setBackgroundResource(R.drawable.live_custom_right_content_bg);
    }

    public void refreshContent() {
        contentView.refresh();
    }

    /**
     * Both cases refresh the content; false also calls setStatus(true) on it.
     */
    public void setContentFocus(boolean status) {
        if (status) {
            contentView.refresh();
        } else {
            contentView.refresh();
            contentView.setStatus(true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down and up, goes to the content view, and its result is returned as
        // is.
        return contentView.dispatchKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is forced to RightDimens whatever the parent asks for.
        setMeasuredDimension(RightDimens.width, RightDimens.height);
    }

    public void setStatus(boolean status) {
        contentView.setStatus(status);
    }
}
