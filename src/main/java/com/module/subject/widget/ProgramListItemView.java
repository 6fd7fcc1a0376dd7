/*
 * One row of the program list, inflated from its own layout. Focus belongs to the inner shadow
 * layout rather than the row itself. Its focus changes recolor the title and are passed on to an
 * OnItemFocusListener, which NavDoubleListView uses to realign its list. setPlayingStatus shows
 * the playing icon, hides the auto tag while playing and highlights the title; setHasAutoTag must
 * be called before it for the tag to appear.
 */
package com.module.subject.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.baseView.widget.PlayingImageView;
import com.lib.hostbusiness.R;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * Description：专题节目列表item
 */
public class ProgramListItemView extends FocusRelativeLayout{

    private FocusTextView titleView;  // 专题节目的标题

    private PlayingImageView playingImageView;  // 这个item正在播放的图标
    private NetFocusImageView autoTagView;  // 自动标签
    private NetFocusImageView vipTagView;    // 会员的标签

    /**
     * The focusable child; it carries the item background shadow and the focus effect.
     */
    private FocusDrawRelativeLayout shadowLayout;

    private NavDoubleListView.OnItemFocusListener itemFocusListener;

    /**
     * Read only by setPlayingStatus, so changing it has no visible effect until that method runs.
     */
    private boolean hasAutoTag;


    public ProgramListItemView(Context context) {
        super(context);
        init();
    }

    public ProgramListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ProgramListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 设置播放中的状态
     *
     * @param playingStatus true是播放中，false不是
     */
    public void setPlayingStatus(boolean playingStatus) {
        playingImageView.setVisibility(playingStatus);

        // A non-playing row shows the auto tag only if hasAutoTag was set; a playing row never
        // shows it.
        if (playingStatus) {
            autoTagView.setVisibility(View.INVISIBLE); // 播放中不显示自动标签
        } else {
            autoTagView.setVisibility(hasAutoTag ? View.VISIBLE : View.INVISIBLE);
        }

        setTitleHighlight(playingStatus);
    }

    public void setHasAutoTag(boolean autoTag){
        hasAutoTag = autoTag;
    }

    public void setTitleHighlight(boolean flag) {
        // Highlighted titles use the white color and bold; all other titles use white_40 and
        // normal weight.
        if (flag) {
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            titleView.setTypeface(null, Typeface.BOLD);
        } else {
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
            titleView.setTypeface(null, Typeface.NORMAL);
        }
    }

    public void setOnItemFocusChangeListener(NavDoubleListView.OnItemFocusListener listener){
        itemFocusListener = listener;
    }

    /**
     * Only the title color changes on focus, so a highlighted playing row keeps its bold face
     * after losing focus while its color drops to white_40.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int color ;
            if (hasFocus) {
                color = ResManager.getInstance().getColor(R.color.white);
            } else {
                color = ResManager.getInstance().getColor(R.color.white_40);
            }
            titleView.setTextColor(color);
            // The listener is optional; the focus styling applies without one.
            if(itemFocusListener != null){
                itemFocusListener.onItemFocusChanged(v, hasFocus);
            }
        }
    };

    private void init() {
        ResManager.getInstance().inflate(R.layout.view_sublist_item, this, true);

        titleView = (FocusTextView) findViewById(R.id.listitem_title);
        titleView.setLineSpacing(0, 1.3f);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
        playingImageView = (PlayingImageView) findViewById(R.id.listitem_play_img);
        autoTagView = (NetFocusImageView) findViewById(R.id.sub_auto_tag);
        vipTagView = (NetFocusImageView) findViewById(R.id.sub_vip_tag);

        shadowLayout = (FocusDrawRelativeLayout) findViewById(R.id.program_item_shadow);

        // Insets around the background drawable, scaled for the screen; they are passed to Rect in
        // left, top, right, bottom order.
        int shadowLeft = ScaleUtil.scale(8);
        int shadowRight = ScaleUtil.scale(8);
        int shadowTop = ScaleUtil.scale(4);
        int shadowBottom = ScaleUtil.scale(12);

        shadowLayout.setShadow(ResManager.getInstance().getDrawable(R.drawable.vod_common_list_item_bg),
                new Rect(shadowLeft, shadowTop, shadowRight, shadowBottom));

        initFocus();
    }

    private void initFocus() {
        // Focus is placed on the shadow layout, not on this row, so the focus listener and focus
        // params attach there.
        shadowLayout.setFocusable(true);

        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0f, 1f);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.vod_tiles_focused_shadow));
        focusParams.setFocusDrawable(focusDrawable);
        setDrawFocusAboveContent(false);
        // Children are not clipped, so the focused shadow layout can draw outside this row.
        setClipChildren(false);
        Rect focusPadding = new Rect(48, 12, 45, 86);
        shadowLayout.setFocusPadding(focusPadding);
        shadowLayout.setFocusParams(focusParams);
        shadowLayout.setOnFocusChangeListener(focusChangeListener);
    }
}
