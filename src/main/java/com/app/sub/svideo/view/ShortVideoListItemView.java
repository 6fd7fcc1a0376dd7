/*
 * Renders one row of a short-video list, with a rounded thumbnail, a title, a playing icon and two
 * optional badge images, and keeps the title highlight in step with focus and playback. Each
 * constructor inflates the layout and sets up focus visuals, and setData then fills the views from
 * a RouterInfo. The owner supplies an index provider and stores the row position as the view tag.
 * The focus listener compares the two, so a row that loses focus keeps its bold white title while
 * it is the playing one. setPlayingStatus drives both the icon and the highlight.
 */
package com.app.sub.svideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.app.sub.R;
import com.app.sub.content.SubjectCallbacks;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.baseView.rowview.drawable.RoundedBackgroundDrawable;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.PlayingImageView;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

public class ShortVideoListItemView extends FocusRelativeLayout implements SubjectCallbacks.PlayingStatusListener{

    private NetFocusImageView thumbnailView;
    private FocusTextView titleView;
    private PlayingImageView playingIcon;
    private NetFocusImageView vipTagView;
    private NetFocusImageView adTagView;
    /**
     * Supplies the index of the playing row; it is read only when focus leaves, and is compared
     * with the Integer tag the owner sets on this view.
     */
    private SubjectCallbacks.IndexProvider focusListener ;
    public ShortVideoListItemView(Context context) {
        super(context);
        initViews();
    }

    public ShortVideoListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShortVideoListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setOnFocusedChangeListener(SubjectCallbacks.IndexProvider l) {
        focusListener = l;
    }

    @Override
    public void setPlayingStatus(boolean isPlaying) {
        // PlayingImageView takes a boolean here rather than a View visibility constant.
        playingIcon.setVisibility(isPlaying);
        setTitleHighlight(isPlaying);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the layout's children become children of this view;
        // this must run before the findViewById calls below.
        ResManager.getInstance().inflate(R.layout.subject_svideo_listitem_view, this, true);
        // The background corner radius of 20 scaled units matches the thumbnail overlay radius
        // below and the placeholder radius in setData.
        this.setBackgroundDrawable(new RoundedBackgroundDrawable(ResManager.getInstance().getColor(R.color.white_10), ScaleUtil.scale(20)));
        titleView = (FocusTextView) findViewById(R.id.sub_programlist_item_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));


        thumbnailView = (NetFocusImageView) findViewById(R.id.sub_programlist_item_thumbnail);
        thumbnailView.setOverlayRoundedConnerRadius(ScaleUtil.scale(20));
        playingIcon = (PlayingImageView) findViewById(R.id.sub_programlist_item_playing_icon);

        vipTagView = (NetFocusImageView) findViewById(R.id.vip_tag_view);
        adTagView = (NetFocusImageView) findViewById(R.id.sub_ad_tag);
        // The ad drawable is the default badge; setData swaps in the live drawable when the
        // content type needs it.
        adTagView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ad_common_bg));
        initFocusParams();
    }

    private void initFocusParams() {
        this.setFocusable(true);
        // Lets children draw past their own bounds instead of being clipped by this layout.
        setClipChildren(false);
        setDrawFocusAboveContent(false);
        mFocusParams = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.tiles_focused_shadow));
        mFocusParams.setFocusDrawable(focusDrawable);
        setFocusPadding(new Rect(48, 16, 48, 90));
        setOnFocusChangeListener(focusChangeListener);
    }

    public void setNextFocusViewLeftId(int nextId){
        setNextFocusLeftId(nextId);
    }

    // The title stays highlighted after losing focus while this item is the playing one
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus always highlights, whatever the playing index.
            if(hasFocus){
                setTitleHighlight(true);
            }else {
                // With no provider or no tag, the highlight is left as it was on blur. Example:
                // tag 3 with current index 3 keeps the bold white title, while current index 5
                // dims it.
                if(focusListener != null && getTag() != null){
                    if(focusListener == null || focusListener.getCurrentIndex() != ((Integer)getTag())){
                        setTitleHighlight(false);
                    }
                }
            }
        }
    };

    public void setData(RouterInfo routInfo){
        // Null data clears the title and hides both badges, but leaves the thumbnail and the title
        // highlight unchanged.
        if(routInfo == null){
            titleView.setText("");
            vipTagView.setVisibility(INVISIBLE);
            adTagView.setVisibility(INVISIBLE);
            return;
        }

        final int radius = ScaleUtil.scale(20);
        // The same corner pattern is used for the placeholder and for the displayer, so the
        // loading, failed and loaded images share one shape.
        Drawable defaultPlaceholder = PosterLoader.createPlaceholder(new int[]{radius, 0, 0, radius});
        // One placeholder drawable fills all three placeholder slots.
        thumbnailView.displayImageWithPlaceholdersAndDisplayer(routInfo.imgUrl, defaultPlaceholder, defaultPlaceholder, defaultPlaceholder, new CornerAdapterBitmapDisplayer(radius, 0, 0, radius));

        titleView.setText(routInfo.title);
        // The tag key is resolved through the shared config to the badge image source; an empty
        // key hides the badge instead.
        final String tagValue = AppShareManager.getInstance().getConfigValue(routInfo.tagKey);
        if(!TextUtils.isEmpty(routInfo.tagKey)){
            vipTagView.setVisibility(VISIBLE);
            vipTagView.displayImageOrClear(tagValue);
        }else {
            vipTagView.setVisibility(INVISIBLE);
        }

        // The ad_video check runs before the live check, and the drawable is set on every call
        // because the same view may be rebound after it showed the other badge.
        if("ad_video".equals(routInfo.contentType)) {
            adTagView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ad_common_bg));
            adTagView.setVisibility(VISIBLE);
        }else if(SubjectHelper.isLiveContentType(routInfo.contentType)){
            adTagView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.tag_def_live));
            adTagView.setVisibility(VISIBLE);
        }else{
            adTagView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Highlighted means white and bold; otherwise the title uses the white_40 colour at normal
     * weight.
     */
    public void setTitleHighlight(boolean highlight) {
        if(highlight) {
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            titleView.setTypeface(null, Typeface.BOLD);
        } else {
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
            titleView.setTypeface(null, Typeface.NORMAL);
        }
    }

}
