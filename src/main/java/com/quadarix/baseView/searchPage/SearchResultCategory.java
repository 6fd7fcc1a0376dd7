/*
 * Shows a vertical column of category labels with two markers. A focus frame follows the up and
 * down keys while the column has focus, and a background marks the chosen category when it does
 * not. dispatchKeyEvent moves currentPosition and animates the frame. setFocusPositon stores the
 * chosen index in focusPosition, recolors the labels and moves the background. setFocus switches
 * between the two markers and resets currentPosition to focusPosition.
 */
package com.quadarix.baseView.searchPage;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class SearchResultCategory extends RelativeLayout {

    private ImageView focusView; // 移动的选中框
    ImageView bgView;// 选中后的背景图

    CategoryChangeListener categoryListener;

    /**
     * Label TextViews in layout order. Their indexes are the positions used by setCategoryName,
     * setFocusPositon and the key handling, and an index outside the list makes get throw.
     */
    ArrayList categoryViews = new ArrayList();

    int currentPosition = 0; // 当前选中
    int previousPosition = 0;
    int focusPosition = 0; // 保存最近选中的类别（用于setFocus失去焦点切回时还原）

    Handler handler = new CategoryMessageHandler(this);

    public SearchResultCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.search_result_category, this,
                true);

        focusView = (ImageView) view.findViewById(R.id.search_result_list_category_focus);
        bgView = (ImageView) view.findViewById(R.id.search_result_list_category_bg);

        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            // Children are read from index 1, so the first child is never collected. On the last
            // pass the index equals the child count, getChildAt returns null, and the instanceof
            // check skips it.
            View child = view.getChildAt(i + 1);
            if (child instanceof TextView) {
                categoryViews.add((TextView) child);
            }
        }

    }

    private void moveFocusIndicator() {
        // Removing message 0 before posting it again pushes the 600 ms delay back on each press,
        // so it fires only 600 ms after the last move.
        handler.removeMessages(0);
        handler.sendMessageDelayed(handler.obtainMessage(0), 600);
        if (focusView.getVisibility() != View.VISIBLE) {
            focusView.setVisibility(View.VISIBLE);
        }
        float y = ViewHelper.getY((TextView) categoryViews.get(currentPosition));
        // The frame is animated over 100 ms to 30 scaled units above the label's y.
        ViewPropertyAnimator.animate(focusView).y(y - ScreenAdapter.scale(30)).setDuration(100)
                .setListener(new CategoryAnimatorListener(this));
    }

    /**
     * 设置类别名称
     */
    public void setCategoryName(int position, String categoryName) {
        TextView category = (TextView) categoryViews.get(position);
        category.setText(categoryName);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // Up and down move only while a neighbor exists. At either end, and for other keys, the
        // method returns false so a parent can act. Left is always returned unhandled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && currentPosition + 1 < categoryViews.size()) {
            previousPosition = currentPosition;
            currentPosition++;
            moveFocusIndicator();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && currentPosition - 1 >= 0) {
            previousPosition = currentPosition;
            currentPosition--;
            moveFocusIndicator();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            return false;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * 设置类别切换回调监听
     */
    public void setCategoryChangeListener(CategoryChangeListener listener) {
        categoryListener = listener;
    }

    /**
     * 设置焦点切换效果（焦点移到类别/离开焦点到其他view）
     */
    public void setFocus(boolean val) {
        if (val) {
            float y = ViewHelper.getY((TextView) categoryViews.get(focusPosition));
            ViewHelper.setY(focusView, y - ScreenAdapter.scale(30));
            bgView.setVisibility(View.INVISIBLE);
            focusView.setVisibility(View.VISIBLE);
            ((TextView) categoryViews.get(focusPosition)).setTextColor(getResources().getColor(
                    R.color.color_poster_text_focused));
        } else {
            handler.removeMessages(0);
            bgView.setVisibility(View.VISIBLE);
            focusView.setVisibility(View.INVISIBLE);
        }

        // Whether focus is gained or lost, a position that was moved to but not chosen is dropped
        // in favor of the chosen one.
        currentPosition = focusPosition;

    }

    /**
     * 设置当前选中类别位置
     */
    public void setFocusPositon(int position) {

        previousPosition = focusPosition;

        ((TextView) categoryViews.get(focusPosition)).setTextColor(getResources().getColor(R.color.search_text_30));

        currentPosition = position;
        focusPosition = currentPosition;
        ((TextView) categoryViews.get(focusPosition)).setTextColor(getResources().getColor(
                R.color.color_poster_text_focused));

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) bgView.getLayoutParams();
        // The background sits 65 scaled units per position below a 2 unit offset, so position 3
        // gives scale(197).
        layoutParams.topMargin = ScreenAdapter.scale(currentPosition * 65 + 2);
        bgView.setLayoutParams(layoutParams);

    }
}
