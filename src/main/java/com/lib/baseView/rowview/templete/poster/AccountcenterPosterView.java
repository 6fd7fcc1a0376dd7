/*
 * Account card poster that lays an avatar and a name label over the background poster and styles
 * them by account status. addContentView creates the avatar and label once and puts the view in
 * the login state, then setData moves it to the logged-in or VIP state using the card's account
 * data. loadState is shared by clipToScreen, setData and the avatar load listener, and the
 * listener reads it when a load finishes rather than when it started. In the logged-in state a
 * loaded avatar starts AvatarColorTask, whose result replaces the background with a gradient in
 * the avatar's main hue. recycleImg resets the state so the view can be reused.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.rowview.drawable.CornerGradientDrawable;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.NetShadowFocusImageView;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.plugin.res.ResManager;

import org.syvobex.colorart.library.ColorArt;

/**
 * 个人中心图片view
 */
public class AccountcenterPosterView extends PosterView {
    private FocusTextView nameText;
    private NetShadowFocusImageView avatarView;
    private RelativeLayout.LayoutParams avatarParams;
    private RelativeLayout.LayoutParams nameParams;

    /**
     * setData passes account.status straight to clipToScreen, so these values must match the
     * status codes in the account data.
     */
    private static final int STATE_LOGIN = 0;
    private static final int STATE_LOGGED_IN = 1;
    private static final int STATE_VIP = 2;
    /**
     * -1 matches no state, so the first clipToScreen call always applies its styling.
     */
    private int loadState = -1;
    /**
     * Used for the default avatar load in initUpdateBadge and for the logged-in avatar load. The
     * VIP load passes no listener, so its completion neither tints the background nor turns on the
     * shadow.
     */
    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // In the logged-in state a failed avatar load falls back to the default avatar and
            // background.
            if (loadState == STATE_LOGGED_IN) {
                initUpdateBadge();
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (loadState == STATE_LOGGED_IN) {
                // Only logged-in users get a background tinted from the avatar color; VIP keeps
                // its fixed background.
                new AvatarColorTask().execute(bitmap);
            }
            // The shadow turns on for every load that completes through this listener, whatever
            // the state.
            setAvatarShadow(true);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    public AccountcenterPosterView(Context context) {
        super(context);
    }

    public AccountcenterPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountcenterPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addContentView(CardItem card) {
        // addView appends children after the superclass content, so the avatar and name draw above
        // the poster image.
        super.addContentView(card);
        initBadgeText();

        // Starts in the login state so a card without account data shows the login prompt.
        clipToScreen(STATE_LOGIN);
    }

    private void initBadgeText() {
        // One null check guards creating both children, so they are built together once per view
        // instance and repeated addContentView calls add no duplicates.
        if (avatarView == null) {
            avatarView = new NetShadowFocusImageView(getContext());
            setAvatarShadow(false);
            avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The 142 x 142 scaled avatar starts 40 units from the top. The name's top margin of
            // 192 equals 40 + 142 + 10, which leaves a 10-unit gap under the avatar.
            avatarParams = new RelativeLayout.LayoutParams(
                    ScaleUtil.scale(142),
                    ScaleUtil.scale(142));
            avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            avatarParams.topMargin = ScaleUtil.scale(40);
            avatarView.setLayoutParams(avatarParams);
            addView(avatarView, avatarParams);

            nameText = new FocusTextView(getContext());
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
            nameText.setTextColor(Color.WHITE);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            nameText.setShadowLayer(ScaleUtil.scale(2), 0, ScaleUtil.scale(2), ResManager.getInstance().getColor(R.color.black_10));
            nameParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            nameParams.topMargin = ScaleUtil.scale(192);
            addView(nameText, nameParams);
        }
    }

    private void setAvatarShadow(boolean openShadow) {
        if (avatarView != null) {
            if (openShadow) {
                avatarView.setShadowDrawable(ResManager.getInstance().getDrawable(R.drawable.user_avatar_shadow),
                        new Rect(ScaleUtil.scale(42), ScaleUtil.scale(7), ScaleUtil.scale(42), ScaleUtil.scale(78)));
            } else {
                avatarView.setShadowDrawable(null);
            }
        }
    }

    /**
     * Runs only when the state changes: pending avatar and poster loads are cancelled so a late
     * result from the old state cannot overwrite the new one.
     */
    private void clipToScreen(int stage) {
        // With an unchanged state nothing here runs, so the default avatar, text colors and login
        // text are not reapplied. The avatar loads in setData sit outside this method, so they
        // still run on every bind.
        if (this.loadState != stage) {
            this.loadState = stage;
            ImageLoader.getInstance().cancelDisplayTask(avatarView);
            ImageLoader.getInstance().cancelDisplayTask(posterImage);
            if (stage == STATE_VIP) {
                // VIP uses dark text without a shadow; the other states use white text with a
                // shadow.
                nameText.setShadowLayer(0, 0, 0, 0);
                nameText.setTextColor(Color.parseColor("#532B1E"));
            } else {
                nameText.setShadowLayer(ScaleUtil.scale(2), 0, ScaleUtil.scale(2), ResManager.getInstance().getColor(R.color.black_10));
                nameText.setTextColor(Color.WHITE);
            }

            if (loadState == STATE_LOGIN) {
                // This writes into the bound card model itself, so anything else reading this
                // card's imgUrl sees the default background URL afterwards.
                getData().getCard().imgUrl = "medusa_default:launcher_user_bg_default.jpg";
                nameText.setText("登录");
                initUpdateBadge();
            }
        }
    }

    private void initUpdateBadge() {
        PosterLoader.displayPoster(getConverter(), avatarView, "medusa_default:launcer_login_user_avatar_default.png", getImgRecyleTag(), avatarLoadingListener);
        loadImgUrl("medusa_default:launcher_user_bg_default.png");

        setAvatarShadow(true);
    }

    @Override
    public void setData(CardViewItem data) {
        super.setData(data);
        // Status values other than 0, 1 and 2 still change loadState and the text style, but they
        // load no avatar and leave the previous name text in place.
        if (data.getCard().account != null) {
            String iconUrl = data.getCard().account.accountAvatar;
            String displayName = data.getCard().account.accountName;
            // status is used directly as the state constant, so 0, 1 and 2 map to login,
            // logged in and VIP.
            clipToScreen(data.getCard().account.status);
            // The avatar load starts after clipToScreen so that its cancelDisplayTask calls cannot
            // cancel this new load.
            if (loadState == STATE_LOGGED_IN) {
                PosterLoader.displayPoster(getConverter(), avatarView, iconUrl, this.getImgRecyleTag(), avatarLoadingListener);
                nameText.setText(displayName);
            } else if (loadState == STATE_VIP) { //vip
                PosterLoader.displayPoster(getConverter(), avatarView, iconUrl, this.getImgRecyleTag(), (ImageLoadingListener) null);
                nameText.setText(displayName);
                // VIP also rewrites the card's imgUrl and then loads it as the background; no
                // listener is passed for its avatar, so there is no hue tint.
                getData().getCard().imgUrl = "medusa_default:launcher_user_bg_vip.png";
                loadImgUrl(getData().getCard().imgUrl);
            }
        } else { //没有登录
            clipToScreen(STATE_LOGIN);
        }
    }

    private void loadDefaultBackground() {
        loadImgUrl("medusa_default:launcher_user_bg_default.jpg");
    }

    private class AvatarColorTask extends AsyncTask<Bitmap, Integer, Integer> {
        /**
         * Runs on a background thread and reads only the first bitmap passed to execute.
         */
        protected Integer doInBackground(Bitmap... bitmaps) {
            ColorArt colorArt = new ColorArt(bitmaps[0]);
            return colorArt.getPrimaryColor();
        }

        /**
         * AsyncTask calls this on the main thread, so the background image can be changed here.
         */
        protected void onPostExecute(Integer result) {
            if (result != null) {
                applyColorBackground(result);
            } else {
                loadDefaultBackground();
            }
            super.onPostExecute(result);
        }

        protected void applyColorBackground(Integer color) {
            if (color != null) {
                // Example: a saturated red avatar with hue 0 gives a top color of HSV (0, 0.3,
                // 0.72) and a bottom color of (0, 0.62, 0.48). A white avatar has saturation 0 and
                // value 1, so it takes the default background.
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                float h = hsv[0];
                float s = hsv[1];
                float v = hsv[2];
                // Near-gray colors, with saturation at most 0.2 and value at most 0.2 or at least
                // 0.8, give a poor tint, so the default background is used.
                if (s <= 0.2f && (v <= 0.2f || v >= 0.8f)) {
                    loadDefaultBackground();
                } else {
                    Drawable avatarBg, avatarPlay;
                    // Keeps the avatar hue but fixes saturation and value for a lighter top and
                    // darker bottom gradient.
                    int bgColorT = Color.HSVToColor(new float[]{h, 0.3f, 0.72f});
                    int bgColorB = Color.HSVToColor(new float[]{h, 0.62f, 0.48f});

                    // The converter's round type is passed to the gradient so its corners follow
                    // the card's corner setting.
                    int roundType = getConverter().getRoundType(getData());
                    avatarBg = new CornerGradientDrawable(bgColorT, bgColorB, roundType);
                    avatarPlay = ResManager.getInstance().getDrawable(R.drawable.common_user_avatar_login);
                    // Later layers draw on top, so the login avatar drawable sits over the
                    // gradient.
                    Drawable[] layers = {avatarBg, avatarPlay};
                    LayerDrawable avatarLayerDrawable = new LayerDrawable(layers);
                    posterImage.setImageDrawable(avatarLayerDrawable);
                }
            } else {
                loadDefaultBackground();
            }
        }
    }

    /**
     * No-op override: this view loads its background only through the loadImgUrl calls in its
     * state handling.
     */
    @Override
    protected void loadImg(CardViewItem data) {
    }

    @Override
    public void recycleImg() {
        super.recycleImg();
        recycleView(avatarView, false);
        // The two-argument call clears the avatar's shadow drawable together with its inset
        // rectangle.
        avatarView.setShadowDrawable(null, null);
        // Resetting to -1 makes the next setData re-apply state styling even if the state is the
        // same.
        loadState = -1;
    }
}
