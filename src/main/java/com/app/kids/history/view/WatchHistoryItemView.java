/*
 * Binds one watch-history record to a card: poster, VIP mark, title, update/watch text, the mask,
 * and a movie progress bar. setData clears the previous tips with hideTips, loads the images and
 * title, then setTitleAndUpdateInfo chooses text by record.type ("zongyi"/"jilu",
 * "tv"/"comic"/"kids", "movie"). The container itself takes no focus; focusLayout does, and its
 * focus change starts or stops the title scroll. drawFocusListener fades the title's white alpha
 * during the focus animation. setUseRecord must be called before setData, because the flag is read
 * only while the text is set.
 */
package com.app.kids.history.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.app.kids.PlaceholderProvider;
import com.app.kids.R;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.videoProgressBar.HorizontalProgressBar;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * Describe：追剧的记录列表
 */

public class WatchHistoryItemView extends FocusRelativeLayout {
    private NetFocusImageView poster;
    private NetFocusImageView vipIcon;
    private FocusImageView newTipIcon;
    private FocusTextView updateText;
    private FocusImageView maskImage;
    private ScrollingTextView titleView;
    private FocusTextView infoText;
    private HorizontalProgressBar progressBar;
    /**
     * Public, and the only focusable child, so callers reach the focused card through this field.
     */
    public FocusDrawRelativeLayout focusLayout;
    /**
     * Despite the name, this is the alpha at animation scale 0, and unfocusedAlpha is the alpha at
     * scale 1; drawFocusListener interpolates between them.
     */
    private float focusedAlpha = 0.6f;
    private float unfocusedAlpha = 1.0f;
    /**
     * Read only at the end of setTitleAndUpdateInfo, where false removes the progress bar and info
     * text from layout.
     */
    private boolean useRecord = false;

    public WatchHistoryItemView(Context context) {
        super(context);
        initView();
    }

    public WatchHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WatchHistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setClipChildren(false);
        // The container stays unfocusable while focusLayout is made focusable below, so key
        // navigation lands on the inner layout, which draws the focus frame.
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_watch_history_item, this,true);
        focusLayout = (FocusDrawRelativeLayout) findViewById(R.id.watch_history_video_layout_view);
        poster = (NetFocusImageView) findViewById(R.id.watch_history_video_view_poster);
        vipIcon = (NetFocusImageView) findViewById(R.id.watch_history_video_view_vip);
        newTipIcon = (FocusImageView) findViewById(R.id.watch_history_tip_new_img_view);
        updateText = (FocusTextView) findViewById(R.id.watch_history_update_txt_view);
        maskImage = (FocusImageView) findViewById(R.id.watch_history_mask_img_view);
        Drawable drawableBg = ResManager.getInstance().getDrawable(com.lib.common.R.drawable.long_video_mark_bg);
        maskImage.setBackgroundDrawable(drawableBg);

        progressBar = (HorizontalProgressBar) findViewById(R.id.watch_history_video_progress_view);
        progressBar.setColor(ResManager.getInstance().getColor(R.color.color_history_watch_progress),
                ResManager.getInstance().getColor(R.color.white_15));
        // The progress bar starts INVISIBLE and is shown only for movie records with at least one
        // whole minute watched.
        progressBar.setIsNeedSpaceAndRound(false, true);
        progressBar.setVisibility(View.INVISIBLE);
        titleView = (ScrollingTextView) findViewById(R.id.watch_history_video_view_title);
        infoText = (FocusTextView) findViewById(R.id.watch_history_video_view_info);
        focusLayout.setFocusable(true);
        // Scrolling follows focusLayout's focus, not this view's, because focusLayout is the child
        // that actually receives focus.
        focusLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleView.startScroll();
                } else {
                    titleView.stopScroll();
                }
            }
        });
        // The focused title fades from 60% to full white text alpha through drawFocusListener as
        // the focus animation runs.
        FocusParams params = new FocusParams(1.1f, 1.1f, 0, 1,0,-10,12, 200);
        FocusDrawable drawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        params.setFocusDrawable(drawable);
        // The same focus padding as the left navigation tab, so both focus frames extend alike
        // around their content.
        focusLayout.setFocusPadding(new Rect(30, 18, 30, 54));
        focusLayout.setFocusParams(params);
        // The listener is a field initialised at declaration, so it already exists when this
        // constructor-time call runs.
        focusLayout.setOnDrawFocusListener(drawFocusListener);
    }

    /**
     * Returning true lets focus enter this container to reach focusLayout.
     */
    @Override
    public boolean canInside() {
        return true;
    }

    public void setUseRecord(boolean useRecord) {
        this.useRecord = useRecord;
    }

    /**
     * Tips and mask are cleared first, because recycled views otherwise keep the previous record's
     * text.
     */
    public void setData(HistoryRecord record) {
        hideTips();
        // One placeholder drawable serves as the loading, failure and empty image for the poster.
        Drawable placeHolder = PlaceholderProvider.createCornerDrawable();
        poster.displayImageWithPlaceholdersAndListener(record.imgUrl, ScaleUtil.scale(20), placeHolder,
                placeHolder, placeHolder, null);
        // The VIP badge image comes from the app's shared config looked up by record.markCode.
        vipIcon.displayImageOrClear(AppShareManager.getInstance().getConfigValue(record.markCode));
        titleView.setText(record.title);
        setTitleAndUpdateInfo(record);
        if (record.updateFlag) {
        }
        if (!TextUtils.equals("movie", record.type)) {
            if (null != record
                    && isNewer(record.browseEpisode, record.updateEpisode)) {
            }
        }
    }

    /**
     * For variety and documentary records, episode numbers longer than 4 characters keep only
     * their last 4, e.g. "20240115" becomes "0115". An empty value becomes "", so the highlighted
     * span is then empty.
     */
    private void setTitleAndUpdateInfo(HistoryRecord record) {
        if (TextUtils
                .equals("zongyi", record.type) || TextUtils.equals("jilu", record.type))// 综艺
        {
            String updateNumStr = "";
            String watchNumStr = "";
            // A value shorter than 4 characters is kept whole, e.g. "123" stays "123". A value of
            // exactly 4 takes the substring branch, where substring(0) returns it unchanged.
            if (TextUtils.isEmpty(record.updateEpisode) || record.updateEpisode.length() < 4) {
                if (TextUtils.isEmpty(record.updateEpisode)) {
                    updateNumStr = "";
                } else {
                    updateNumStr = record.updateEpisode;
                }
            } else {
                updateNumStr = record.updateEpisode.substring(record.updateEpisode.length() - 4);
            }

            if (TextUtils.isEmpty(record.viewEpisode) || record.viewEpisode.length() < 4) {
                if (TextUtils.isEmpty(record.viewEpisode)) {
                    watchNumStr = "";
                } else {
                    watchNumStr = record.viewEpisode;
                }
            } else {
                watchNumStr = record.viewEpisode.substring(record.viewEpisode.length() - 4);
            }

            // With no viewed episode, only the update text is set and infoText keeps the empty
            // text hideTips left. Both branches build the same highlighted update text and show
            // the mask.
            if (TextUtils.isEmpty(record.viewEpisode)) {//没看过
                updateText.setText(highlightSuffix(String.format(ResManager.getInstance().getString(R.string.text_account_zongyi_new_set),
                        updateNumStr), updateNumStr.length()));
                maskImage.setVisibility(View.VISIBLE);
            } else {
                infoText.setText(String.format(ResManager.getInstance().getString(R.string.text_account_zongyi_view_set),
                        watchNumStr));
                updateText.setText(highlightSuffix(String.format(ResManager.getInstance().getString(R.string.text_account_zongyi_new_set),
                        updateNumStr), updateNumStr.length()));
                maskImage.setVisibility(View.VISIBLE);
            }
        }
        if (TextUtils
                .equals("tv", record.type) || TextUtils.equals("comic", record.type)
                || TextUtils.equals("kids", record.type))
        {// 剧集
            // Series records whose update count equals the episode count show the "all episodes"
            // text without a highlight. Otherwise the newest episode is highlighted. The watched
            // text is set only when updateEpisode is present.
            if (TextUtils.isEmpty(record.viewEpisode) && !TextUtils.isEmpty(record.updateEpisode)) {
                // A plain string comparison: updateEpisode "40" with episodeCount "40" shows the
                // all-episodes text, but "040" against "40" does not match and gets the
                // highlighted new-episode text.
                if (record.updateEpisode.equals(record.episodeCount)) {
                    updateText.setText(String.format(ResManager.getInstance().getString(R.string.text_account_tv_all_set),
                            record.updateEpisode));
                    maskImage.setVisibility(View.VISIBLE);

                } else {
                    // For updateEpisode "12", the span covers characters 4 to 6 of the formatted
                    // string.
                    updateText.setText(highlightSuffix(
                            String.format(ResManager.getInstance().getString(R.string.text_account_tv_new_set), record.updateEpisode),
                            record.updateEpisode.length()));
                    maskImage.setVisibility(View.VISIBLE);
                }
            } else {
                // This branch is reached when viewEpisode is present or updateEpisode is empty. If
                // updateEpisode is empty nothing is set, so the cleared tips stay. Inside the if,
                // viewEpisode is therefore non-empty.
                if (!TextUtils.isEmpty(record.updateEpisode)) {
                    if (record.updateEpisode.equals(record.episodeCount)) {
                        updateText.setText(String.format(ResManager.getInstance().getString(R.string.text_account_tv_all_set),
                                record.updateEpisode));
                        maskImage.setVisibility(View.VISIBLE);
                    } else {
                        updateText.setText(highlightSuffix(
                                String.format(ResManager.getInstance().getString(R.string.text_account_tv_new_set), record.updateEpisode),
                                record.updateEpisode.length()));
                        maskImage.setVisibility(View.VISIBLE);
                    }
                    infoText.setText(String.format(ResManager.getInstance().getString(R.string.text_account_tv_view_set),
                            record.viewEpisode));
                }
            }
        }
        if (TextUtils
                .equals("movie", record.type)) {// 电影
            // leftduration is the whole minutes watched, e.g. 150000 ms becomes 2. Under one
            // minute, no progress or info text is shown. Progress is the ratio viewDuration /
            // duration.
            if (record.duration > 0 && record.viewDuration > 0) {
                // Integer division truncates: 59000 ms gives 0 and shows nothing, 1800000 ms gives
                // 30.
                int leftduration = (record.viewDuration / 1000) / 60;//已看的时间
                if (leftduration > 0) {
                    // For duration 3600000 and viewDuration 1800000 the progress is 0.5. Both
                    // being greater than zero is checked above, so there is no division by zero.
                    float processValue = ((float) record.viewDuration) / record.duration;
                    progressBar.setProgress(processValue);
                    progressBar.setVisibility(View.VISIBLE);
                    infoText.setText(String.format(ResManager.getInstance().getString(R.string.text_account_movie_watch_set),
                            leftduration));
                }
            }
        }
        // Without useRecord, both the progress bar and the info text are removed from layout,
        // whatever was set above.
        if (useRecord) {
            // Only infoText is made visible here; the progress bar keeps whatever visibility the
            // movie branch or hideTips gave it.
            infoText.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights newCount characters starting at index 4. This assumes the formatted string has a
     * 4-character prefix before the number; a shorter string throws an IndexOutOfBoundsException.
     */
    private SpannableString highlightSuffix(String tips, int newCount) {
        // SPAN_EXCLUSIVE_INCLUSIVE lets text later inserted at the span's end join the highlighted
        // range, but text inserted at its start does not.
        SpannableString s = new SpannableString(tips);
        s.setSpan(
                new ForegroundColorSpan(ResManager.getInstance().getColor(
                        R.color.white)), 4, 4 + newCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return s;
    }
    /**
     * Returns false when either value is not an integer, including null.
     */
    private boolean isNewer(String browseEpisode, String browseRemedy) {
        // Numeric comparison, e.g. browse "3" and update "5" gives true, while "5" and "5" gives
        // false; a parse failure falls through to false.
        int browse = 0;
        int update = 0;
        try {
            browse = Integer.valueOf(browseEpisode);
            update = Integer.valueOf(browseRemedy);
            if (update > browse) {
                return true;
            }
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * onFadeIn and onFadeOut use the same formula, so at a given scale both produce the same
     * colour; the direction depends only on how the caller moves scale.
     */
    private FocusDrawRelativeLayout.DrawFocusListener drawFocusListener = new FocusDrawRelativeLayout.DrawFocusListener() {

        // alpha = 0.6 + 0.4 * scale, e.g. scale 0.5 gives 0.8, which is alpha 204.
        @Override
        public void onFadeIn(float scale) {
            float alpha = focusedAlpha + (unfocusedAlpha - focusedAlpha) * scale;

            // Endpoints: scale 0 gives alpha 0.6 and 153 (truncated from 153.0), scale 1 gives 1.0
            // and 255. RGB stays white throughout.
            int color = Color.argb((int) (255 * alpha), 255, 255, 255);

            titleView.setTextColor(color);

            // Invalidating after setTextColor keeps the title redrawing on every animation step.
            titleView.invalidate();
        }

        @Override
        public void onFadeOut(float scale) {
            // Same interpolation as onFadeIn, e.g. scale 0.25 gives 0.7 and alpha 178 after
            // truncation.
            float alpha = focusedAlpha + (unfocusedAlpha - focusedAlpha) * scale;

            int color = Color.argb((int) (255 * alpha), 255, 255, 255);

            titleView.setTextColor(color);

            titleView.invalidate();
        }
    };


    /**
     * Resets every per-record tip so a reused card starts blank. INVISIBLE keeps layout space,
     * unlike the GONE that setTitleAndUpdateInfo applies when useRecord is false.
     */
    private void hideTips() {
        updateText.setText("");
        infoText.setText("");
        progressBar.setVisibility(View.INVISIBLE);
        newTipIcon.setVisibility(View.INVISIBLE);
        maskImage.setVisibility(View.INVISIBLE);
    }
}
