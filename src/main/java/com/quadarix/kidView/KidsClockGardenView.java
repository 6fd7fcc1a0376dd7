/*
 * A garden reward card shows one of three flower pictures, open or closed, with a matching message
 * and a thanks image. setType picks the state and a random picture. BACK or center key presses
 * call the CloseListener set with setCallBack.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.kids.R;

import java.util.Random;

public class KidsClockGardenView extends AbsoluteLayout {
    private ImageView flowerImage;
    private ImageView thanksImage;
    private TextView textView;
    private CloseListener callback;

    public KidsClockGardenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public KidsClockGardenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KidsClockGardenView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // When a root is given, inflate attaches the layout and returns that root, so the
        // background below is set on this view itself.
        View layout = inflater.inflate(R.layout.view_kids_clock_garden, this);

        textView = (TextView) findViewById(R.id.view_kids_clock_garden_text);
        flowerImage = (ImageView) findViewById(R.id.view_kids_clock_garden_flower);
        thanksImage = (ImageView) findViewById(R.id.view_kids_clock_garden_thanks);

        ImageHelper.setDrawable(layout,R.drawable.kids_clock_garden_bg);
        ImageHelper.setDrawable(thanksImage, R.drawable.kids_clock_garden_thanks);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Any action other than key down is consumed here and goes no further.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // BACK and D-pad center close through the callback when one is set. Every key-down
                // event, these included, returns false.
                if (callback != null) {
                    callback.onClose();
                }
                break;
            default:
                break;
            }
        }
        return result;
    }


    /**
     *
     * type 为0时显示花苞打开状态，为1时显示花苞未开状态
     */
    public void setType(int type) {
        // nextInt(3) gives 0 to 2, so index is 1, 2 or 3, matching the cases in showOpen and
        // showClose.
        int index = new Random().nextInt(3) + 1;
        // Types other than 0 and 1 change nothing on screen.
        if (type == 0) {
            showOpen(index);
        } else if (1 == type) {
            showClose(index);
        }


    }

    // pos的值范围1-3
    private void showOpen(int pos) {
        // The message is set before the picture; a pos outside 1 to 3 leaves whatever image
        // flowerImage already had.
        textView.setText(getResources().getString(R.string.kids_garden_open));

        switch (pos) {
        case 1:
            ImageHelper.setDrawable(flowerImage,R.drawable.kids_clock_flwoer_open_1);
            break;
        case 2:
            ImageHelper.setDrawable(flowerImage,R.drawable.kids_clock_flwoer_open_2);
            break;
        case 3:
            ImageHelper.setDrawable(flowerImage,R.drawable.kids_clock_flwoer_open_3);
            break;
        default:
            break;
        }
    }

    private void showClose(int pos) {
        // Follows the same pattern as showOpen, using the closed message and the closed-bud
        // pictures.
        textView.setText(getResources().getString(R.string.kids_garden_close));

        switch (pos) {
        case 1:
            ImageHelper.setDrawable(flowerImage,R.drawable.kids_clock_flwoer_not_1);
            break;
        case 2:
            ImageHelper.setDrawable(flowerImage,R.drawable.kids_clock_flwoer_not_2);
            break;
        case 3:
            ImageHelper.setDrawable(flowerImage,R.drawable.kids_clock_flwoer_not_3);
            break;
        default:
            break;
        }
    }

    public void setCallBack(CloseListener call) {
        callback = call;
    }

}
