/*
 * Binds one search result to a focusable row with a poster, an optional column header, a mark
 * icon, a title with a highlighted part, a score and intro, director and cast rows. setData fills
 * the views and stores the item, position, title, highlight and highlight index. The focus
 * listener on posterLayout later reads these stored values when it recolours the row through
 * setDataColor. The focus and click listeners read the listener fields when an event fires, so the
 * setters may be called before or after setData. Focus, the focus frame and both listeners sit on
 * posterLayout, which getFocusView returns.
 */
package com.app.basic.search.view.resultView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.format.ScoreFormatter;
import com.app.basic.search.format.TitleTextHelper;
import com.app.basic.search.manager.SearchResultViewManager;
import com.app.basic.search.statistics.SearchModels;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.baseView.widget.NetShadowFocusImageView;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class SearchItemLongView extends FocusRelativeLayout {

    /**
     * posterLayout is the only child made focusable here, and it carries the focus frame, the
     * focus listener and the click listener.
     */
    private FocusDrawRelativeLayout posterLayout;
    private FocusTextView columnTitle;
    private NetFocusImageView posterImage, vipIcon, operateIcon;
    private ScrollingTextView posterTitle;
    private FocusTextView episodesText, timeText, directorText, actorText, doubanScore;
    private FocusImageView doubanIcon;
    private NetShadowFocusImageView shadowImage;

    /** 间距 */
    public static final int PADDING_LEFT = 24;
    public static final int PADDING_TOP = 13;
    public static final int PADDING_RIGHT = 24;
    public static final int PADDING_BOTTOM = 51;

    /**
     * Both listeners may stay null, and a null listener just skips its notification.
     */
    private SearchResultViewManager.OnItemKeyListener itemFocusChangeListener;
    private SearchResultViewManager.OnItemClickListener itemClickListener;
    /**
     * item and position are stored by setData and read by the listeners when an event fires, so an
     * event always reports the item bound most recently, which may be null.
     */
    private SearchModels.SearchResult.SearchResultItem item;
    private int position;
    /**
     * Taken from posterLayout during initView and passed to TitleTextHelper for every title
     * recolour.
     */
    private Context context;

    /**
     * These start as empty strings rather than null, so setDataColor can run before any setData
     * without passing null title state to TitleTextHelper.
     */
    private String title = "";
    private String highlight = "";
    private int highlightIndex = -1;

    public SearchItemLongView(Context context) {
        super(context);
        initView(context);
    }

    public SearchItemLongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchItemLongView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        // The returned view is used for every lookup below and is also passed to the key listener
        // as its last argument.
        View view = ResManager.getInstance().inflate(R.layout.search_item_long_view, this, true);
        posterLayout = (FocusDrawRelativeLayout) view.findViewById(R.id.search_item_long_focus_poster_layout);
        posterLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_item_bg_default));
        posterLayout.setClipChildren(false);
        posterLayout.setFocusable(true);
        columnTitle = (FocusTextView) view.findViewById(R.id.search_item_long_column_title);
        posterImage = (NetFocusImageView) view.findViewById(R.id.search_item_long_poster_img);
        vipIcon = (NetFocusImageView) view.findViewById(R.id.search_item_long_vip_icon);
        operateIcon = (NetFocusImageView) view.findViewById(R.id.search_item_long_operate_icon);
        posterTitle = (ScrollingTextView) view.findViewById(R.id.search_item_long_poster_title);
        episodesText = (FocusTextView) view.findViewById(R.id.search_item_long_poster_episodes);
        timeText = (FocusTextView) view.findViewById(R.id.search_item_long_poster_time);
        directorText = (FocusTextView) view.findViewById(R.id.search_item_long_poster_director);
        actorText = (FocusTextView) view.findViewById(R.id.search_item_long_poster_actor);
        doubanIcon = (FocusImageView) view.findViewById(R.id.search_item_long_douban_icon);
        doubanIcon.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.search_list_tag_score));
        doubanScore = (FocusTextView) view.findViewById(R.id.search_item_long_douban_score);
        this.context = posterLayout.getContext();

        FocusParams fp = new FocusParams(1.1f, 1.1f, 0, 1f);
        fp.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_item_focused_shadow)));
        // Focus padding of 24, 13, 24 and 51 pixels on the left, top, right and bottom, from the
        // constants above.
        posterLayout.setFocusPadding(new Rect(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM));
        posterLayout.setFocusParams(fp);
        posterLayout.setDrawFocusAboveContent(false);
        // The key listener is notified before the texts are recoloured, so it sees the old
        // colours, and anything it sets on these texts is then overwritten.
        posterLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (itemFocusChangeListener != null) {
                    itemFocusChangeListener.onItemKey(v, hasFocus, item, position, view);
                }
                setDataColor(hasFocus);
            }
        });
        // Forwards the stored item, so a click after setData(null, ...) reports a null item.
        posterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(v, item, position);
                }
            }
        });
    }

    /**
     * Re-runs highlightTitle with the focus flag so the highlight colour follows the focus state.
     */
    public void setDataColor(boolean hasFocus) {
        if (hasFocus) {
            // Scrolling starts at once here, with no delay, and stops as soon as focus is lost.
            posterTitle.startScroll();
            // Reuses the title, highlight and index stored by the last setData, so only the
            // colours change and the text stays the same.
            TitleTextHelper.applyTitleColors(context, title, highlight, highlightIndex, true, posterTitle);
            timeText.setTextColor(ResManager.getInstance().getColor(R.color.white));
            directorText.setTextColor(ResManager.getInstance().getColor(R.color.white));
            actorText.setTextColor(ResManager.getInstance().getColor(R.color.white));
            episodesText.setTextColor(ResManager.getInstance().getColor(R.color.white));
        } else {
            posterTitle.stopScroll();
            TitleTextHelper.applyTitleColors(context, title, highlight, highlightIndex, false, posterTitle);
            timeText.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
            directorText.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
            actorText.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
            episodesText.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
        }
    }

    /**
     * showColumnTitle is a boxed Boolean and is unboxed at the first if, so it must not be null. A
     * null item hides vipIcon and clears the poster to the placeholder, but it leaves the title,
     * score, intro, director and cast views as they were.
     */
    public void setData(SearchModels.SearchResult.SearchResultItem item, Boolean showColumnTitle, String columnTitleText, int position) {
        this.item = item;
        this.position = position;

        if (showColumnTitle) {
            columnTitle.setText(columnTitleText);
            columnTitle.setVisibility(View.VISIBLE);
        } else {
            columnTitle.setVisibility(View.GONE);
        }
        Drawable defaultDrawable = VodTemplateHelper.createDefaultBackground();
        // A null item loads an empty URL, so only the placeholder drawable shows.
        posterImage.displayImageWithPlaceholders((item == null ? "" : item.image), ScaleUtil.scale(20), defaultDrawable, defaultDrawable, defaultDrawable);
        // markCode is looked up as a config key, and the value is used as the icon URL. A null
        // item or an empty value hides vipIcon.
        String iconUrl = item == null ? null : AppShareManager.getInstance().getConfigValue(item.markCode);
        if (!TextUtils.isEmpty(iconUrl)) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.displayImage(iconUrl);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        // operateIcon is hidden for every item, and nothing in this view shows it again.
        operateIcon.setVisibility(View.GONE);
        // title and highlight keep their old values when the new item's fields are empty, so a
        // reused view can show a stale title or highlight.
        if (item != null) {
            if (!TextUtils.isEmpty(item.title)) {
                title = item.title;
            }
            if (!TextUtils.isEmpty(item.highLight)) {
                highlight = item.highLight;
            }
            try {
                // highlightIndex is -1 when highlight does not occur in title.
                highlightIndex = title.indexOf(highlight);
            } catch (Exception e) {
            }
            // The row is painted with unfocused colours, so binding data while posterLayout holds
            // focus shows unfocused text until focus changes. If no highlight has ever been set,
            // highlight is empty and indexOf returns 0.
            TitleTextHelper.applyTitleColors(context, title, highlight, highlightIndex, false, posterTitle);
            // A non-numeric score counts as 0. Scores of 0 or below hide the score icon and text.
            if (!TextUtils.isEmpty(ScoreFormatter.formatScore(item.doubanScore))) {
                doubanIcon.setVisibility(View.VISIBLE);
                doubanScore.setVisibility(View.VISIBLE);
                // The raw score string is shown, and the formatter only decides whether the score
                // is visible.
                doubanScore.setText(item.doubanScore);
            } else {
                doubanIcon.setVisibility(View.GONE);
                doubanScore.setVisibility(View.GONE);
            }
            // Builds the intro line from the same item before the director and cast rows are set.
            setIntro(item);
            // Empty rows are hidden here and rows with data are shown again.
            if (item.directors == null || item.directors.isEmpty() || "".equals(item.directors)) {
                directorText.setVisibility(View.GONE);
            } else {
                directorText.setText("导演：" + TitleTextHelper.joinWithSlash(item.directors));
                directorText.setVisibility(View.VISIBLE);
            }
            if (item.cast == null || item.cast.isEmpty() || "".equals(item.cast)) {
                actorText.setVisibility(View.GONE);
            } else {
                actorText.setText("主演：" + TitleTextHelper.joinWithSlash(item.cast));
                actorText.setVisibility(View.VISIBLE);
            }
            // The episodes row is cleared and shown for every item, so for content types other
            // than comic and kids it stays visible with empty text.
            episodesText.setText("");
            episodesText.setVisibility(View.VISIBLE);
            // comic and kids items show programInfo in the episodes row and always hide actors.
            if ("comic".equalsIgnoreCase(item.contentType) || "kids".equalsIgnoreCase(item.contentType)) {
                if (!TextUtils.isEmpty(item.programInfo)) {
                    episodesText.setText("" + item.programInfo);
                } else {
                    episodesText.setVisibility(View.GONE);
                }
                // This runs after the cast block, so it overrides the VISIBLE set there for comic
                // and kids items.
                actorText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored and read at click time, and null turns clicks into no-ops.
     */
    public void setItemClickListener(SearchResultViewManager.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stored and read on each focus change of posterLayout, and null only skips the notification.
     */
    public void setItemFocusChangeListener(SearchResultViewManager.OnItemKeyListener itemFocusChangeListener) {
        this.itemFocusChangeListener = itemFocusChangeListener;
    }

    /**
     * 简介
     * <p/>
     * 规则：时长 | 年份 | 地区
     *
     * @param item 数据
     */
    private void setIntro(SearchModels.SearchResult.SearchResultItem item) {
        // Joins the parts with " | ". For a movie with duration "90", an empty year and area "A"
        // the text is "90分钟 | A", and a non-movie with only area "A" gets just "A".
        StringBuilder builder = new StringBuilder();
        // 时长（只有电影才显示）
        if ("movie".equalsIgnoreCase(item.contentType)) {
            try {
                // 时间
                if (!TextUtils.isEmpty(item.duration) && Integer.valueOf(item.duration) > 0) {
                    builder.append(item.duration);
                }
            } catch (Exception e) {
            }
            // Only a movie duration can be in the builder at this point, so the unit never follows
            // an empty value.
            if (!TextUtils.isEmpty(builder)) {
                builder.append("分钟");
            }
        }
        // 年份
        try {
            // The same parse rule applies to the year, and the separator goes in only when
            // something is already in the builder, so the text never starts with " | ".
            if (!TextUtils.isEmpty(item.year) && Integer.valueOf(item.year) > 0) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(" | ");
                }
                builder.append(item.year);
            }
        } catch (Exception e) {
        }
        // 地区
        if (!TextUtils.isEmpty(item.area)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(" | ");
            }
            builder.append(item.area);
        }
        // 简介内容显示
        if (!TextUtils.isEmpty(builder)) {
            timeText.setText(builder);
            timeText.setVisibility(View.VISIBLE);
        } else {
            // 数据占位使用
            timeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The owner moves focus to this view, which is the one holding the focus frame and the
     * listeners, rather than to the outer container.
     */
    public View getFocusView() {
        return posterLayout;
    }
}
