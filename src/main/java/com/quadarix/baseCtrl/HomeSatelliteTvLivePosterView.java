/*
 * A home-screen tile for a live satellite-TV channel. Inside a frame that scales up on focus it
 * shows a preview image, a channel icon, the programme title, the channel name and a time period.
 * setData turns a LiveChannelData, or null, into a bindData call. bindData replaces {time} in the
 * image address with a tag built from the current time, rounded down to five minutes. setFocus
 * brings the tile to the front and grows the frame by 12% with focusListener attached. To unfocus,
 * it hides the extra views and shrinks the frame back with no listener attached.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.quadarix.data.LiveChannelData;
import com.quadarix.helper.ChannelIconLoader;
import com.quadarix.helper.SystemUtil;
import com.quadarix.helper.TimeFormatUtil;
import com.quadarix.kids.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeSatelliteTvLivePosterView extends AbsoluteLayout {

    /**
     * Only this inner frame is scaled, so the tile's own layout bounds never change.
     */
    private AbsoluteLayout scaleFrame;

    private ImageLoadView posterImage;
    private ImageLoadView iconImage;

    private View normalImage;
    View focusedImage;

    TextView titleView;
    TextView periodView;
    TextView channelTitleView;
    /**
     * Attached only to the zoom-in animation in setFocus.
     */
    Animator.AnimatorListener focusListener = new LiveAnimatorListener(this);
    boolean focused = false;

    public HomeSatelliteTvLivePosterView(Context context) {
        super(context);

        initViews();
    }

    public HomeSatelliteTvLivePosterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view itself, so the findViewById call on
        // this for channelTitleView searches the same tree as the rootView lookups.
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.view_home_satellite_tv_live_poster, this, true);

        scaleFrame = (AbsoluteLayout) rootView
                .findViewById(R.id.view_home_satellite_tv_scale_frame);

        posterImage = (ImageLoadView) rootView
                .findViewById(R.id.view_home_satellite_tv_live_poster_img);

        iconImage = (ImageLoadView) rootView.findViewById(R.id.home_satellite_tv_icon);

        normalImage = rootView
                .findViewById(R.id.view_home_satellite_tv_live_normal_img);

        focusedImage = rootView
                .findViewById(R.id.view_home_satellite_tv_live_focused_img);

        titleView = (TextView) rootView
                .findViewById(R.id.view_home_satellite_tv_live_poster_title);

        periodView = (TextView) rootView
                .findViewById(R.id.view_home_satellite_tv_live_poster_period);
        channelTitleView = (TextView) findViewById(R.id.home_satellite_channel_title);
    }

    /**
     * Uses the default time zone. Example: at 14:37 the minutes round down to 35, so the tag ends
     * in "1435". Minutes 0–9 round to 0 or 5 and get a leading zero, giving "00" or "05".
     */
    private String getCurrentTimeTag() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        Date d = new Date(TimeFormatUtil.getCurrentMillis());
        String hourTag = sdf.format(d);
        // 分钟向下取整到5的倍数
        int m = ((d.getMinutes()) / 5) * 5;
        String miniteTag;
        if (m < 10)
            miniteTag = "0" + m;
        else
            miniteTag = m + "";
        Log.d("timetag", hourTag + miniteTag);
        return hourTag + miniteTag;
    }

    public void bindData(String imgUrl, String videoName, String channelName,
                         String iconUrl, String iconTag, String period) {
        // imgUrl must not be null, because contains is called on it directly.
        if (imgUrl.contains("{time}"))
            imgUrl = imgUrl.replace("{time}", getCurrentTimeTag());
        Log.d("HOME_LIVE_URL", imgUrl);
        posterImage.loadImage(imgUrl, R.drawable.home_live);
        titleView.setText(SystemUtil.wrapText(videoName, 24f, 230f, 2));
        channelTitleView.setText(channelName);
        periodView.setText(period);
        // A non-null icon URL is lower-cased before loading; null is passed through unchanged.
        ChannelIconLoader.load(iconImage, iconUrl != null ? iconUrl.toLowerCase() : null, iconTag);
    }

    /**
     * For null input, empty strings and a null icon URL are passed on. Otherwise the fields are
     * copied, and the image URL is also passed on as the icon tag.
     */
    public void setData(LiveChannelData live) {
        String title = "";
        String localcn = "";
        String iconUrl = "";
        String iconTag = "";
        String period = "";
        String img = "";

        if (live != null) {
            img = live.imageUrl;
            title = live.title;
            localcn = live.channelName;
            iconUrl = live.iconUrl;
            iconTag = live.imageUrl;
            period = live.period;
            bindData(img, title, localcn, iconUrl, iconTag, period);
        } else {
            img = "";
            title = "";
            localcn = "";
            iconUrl = null;
            iconTag = "";
            period = "";
            bindData(img, title, localcn, iconUrl, iconTag, period);
        }

    }


    public void setFocus(boolean focus) {
        focused = focus;
        if (focused) {

            // Moves the tile to the top of its parent's drawing order, so the enlarged frame draws
            // over its neighbours.
            bringToFront();

            ViewPropertyAnimator.animate(scaleFrame)
                    .scaleX(1.12f)
                    .scaleY(1.12f)
                    .setDuration(50)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(focusListener);

        } else {

            // Each view's running view animation is cancelled before the view is hidden.
            channelTitleView.clearAnimation();
            channelTitleView.setVisibility(View.INVISIBLE);
            titleView.setSingleLine();

            focusedImage.clearAnimation();
            focusedImage.setVisibility(View.INVISIBLE);

            periodView.clearAnimation();
            periodView.setVisibility(View.INVISIBLE);

            // The scale animation back to 1 over 50 ms runs with no listener, so focusListener
            // does not fire for it.
            ViewPropertyAnimator.animate(scaleFrame).scaleX(1.0f)
                    .scaleY(1.0f)
                    .setListener(null) // 去除之前设置的listener
                    .setDuration(50)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

}
