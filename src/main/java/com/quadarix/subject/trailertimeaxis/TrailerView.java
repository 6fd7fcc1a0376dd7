/*
 * Wraps a ScalePlayView that plays a trailer inside a fixed frame, with a cover behind it, a
 * one-line title and a focus frame drawn around it. initViews only creates the children;
 * setPosition lays them out, adds them and also creates the player, so setPosition must run once
 * before any method that touches scalePlayView. Player callbacks go through playCallback to
 * whatever listener is set, and release stops playback and drops that listener.
 */
package com.quadarix.subject.trailertimeaxis;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.model.PlayInfo;
import com.quadarix.baseView.ScalePlayCallback;
import com.quadarix.baseView.ScalePlayView;
import com.quadarix.baseView.play.PlayItem;
import com.quadarix.app.AppConfig;
import com.quadarix.helper.DeviceInfoHelper;
import com.quadarix.helper.DimenUtil;
import com.quadarix.kids.R;

public class TrailerView extends AbsoluteLayout {
    private ImageView coverImage;
    TextView titleView;
    private ImageView focusRect;

    private ScalePlayView scalePlayView;
    private PlayItem playRect;

    /**
     * Outside listener; it may be null, and playCallback checks it on every call.
     */
    ScalePlayCallback scalePlayListener;
    /**
     * A fixed relay handed to the player, so the outside listener can be changed or cleared after
     * playback starts.
     */
    private ScalePlayCallback playCallback = new ScalePlayCallback() {

        @Override
        public void onScaleEnd() {
            if (scalePlayListener != null) {
                scalePlayListener.onScaleEnd();
            }
        }
        @Override
        public void onStop() {
            if (scalePlayListener != null) {
                scalePlayListener.onStop();
            }
        }
    };

    public TrailerView(Context context) {
        super(context);
        initViews();
    }

    public TrailerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        coverImage = new ImageView(getContext());
        coverImage.setBackgroundColor(getResources().getColor(R.color.trailer_bg));

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
        titleView.setTextColor(AppConfig.getAppResources().getColor(R.color.exit_page_eixt_focused));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        focusRect = new ImageView(getContext());
        focusRect.setImageDrawable(DeviceInfoHelper.loadDrawable(AppConfig.getAppContext(), R.drawable.focus_rect));
        focusRect.setScaleType(ImageView.ScaleType.FIT_XY);
        // Hidden until setFocus(true).
        focusRect.setVisibility(INVISIBLE);
    }

    /**
     * Lays out every child relative to (xPos, yPos) in raw units: the cover is 488x326 at the
     * point; the title sits 15 right and 282 down, which is 8 below the 274-high play area; the
     * focus frame is 542x385 starting 27 left and 28 up, so it reaches 27 past the cover's right
     * edge and 31 below it. Calling this again would add views that already have a parent, which
     * Android rejects.
     */
    public void setPosition(int xPos, int yPos) {
        // the position relation to the Container
        // the image position and size
        LayoutParams params = new LayoutParams(488, 326, xPos, yPos);
        addView(coverImage, params);
        // the title position and size
        params = new LayoutParams(470, AbsoluteLayout.LayoutParams.WRAP_CONTENT, xPos + 15, yPos + 274 + 8);
        addView(titleView, params);
        // the focusRect position and size
        params = new LayoutParams(542, 385, xPos - 27, yPos - 28);
        addView(focusRect, params);

        // the scale playView
        scalePlayView = new ScalePlayView(getContext());
        // Covers the whole layout; where the video is drawn comes from playRect.
        LayoutParams playParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
        scalePlayView.setLayoutParams(playParams);
        scalePlayView.setCallback(playCallback);
        addView(scalePlayView);
        // the play bound
        playRect = new PlayItem();
        playRect.width = DimenUtil.scale(488);
        playRect.height = DimenUtil.scale(274);
        playRect.x = DimenUtil.scale(xPos);
        playRect.y = DimenUtil.scale(yPos);
    }

    /**
     * Null info is ignored. Otherwise type 7 gives the prefixed title and inChina false, and any
     * other type gives the plain title and true. The passed info object itself is flagged as an
     * embedded trailer before play.
     */
    public void setPlayInfo(PlayInfo info) {
        if (info != null) {
            boolean inChina = true;
            // type 7 is a live program
            if (info.type == 7)
                inChina = false;
            else
                inChina = true;
            if (!inChina)
                titleView.setText("正在直播：" + info.title);
            else
                titleView.setText(info.title);

            info.isTrailer = true;
            info.isEmbedded = true;
            scalePlayView.play(inChina, info, playRect);
        }
    }

    public boolean isLarge() {
        return scalePlayView.getIsLarge();
    }

    /**
     * After this no callback reaches the old listener; a new one must be set before the next play.
     */
    public void release() {
        scalePlayView.stop();
        scalePlayListener = null;
    }

    /**
     * Every key, of any action, goes to the player, and its result is returned unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return scalePlayView.dispatchKeyEvent(event);
    }

    public PlayInfo getPlayInfo() {
        return scalePlayView.getPlayInfo();
    }

    public void setFocus(boolean focus) {
        // Hides with GONE, while initViews starts it INVISIBLE; either way it is not drawn.
        int vis = focus ? View.VISIBLE : View.GONE;
        focusRect.setVisibility(vis);
    }

    public void setScaleMode(boolean scaleMode) {
        scalePlayView.setScaleMode(scaleMode);
    }

    public void setScalePlayListener(ScalePlayCallback playListener) {
        this.scalePlayListener = playListener;
    }

    public void setTitle(String title) {
        if (title != null)
            titleView.setText(title);
    }
}
