/*
 * Group tab button whose look depends on focus, a selected flag and a highlighted flag that comes
 * with the data. In dispatchDraw a rounded background is painted before the children whenever the
 * tab is selected or highlighted. The focus hook and setSelectedStatus both pick the text colour
 * from the same fields: white, with fake bold, when focused; white_80 when selected or
 * highlighted; white_40 otherwise. setData sets the colour from the highlighted flag alone.
 */
package com.app.basic.detail.module.detailInfo.episodeChoose.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class EpisodeChooseTabItem extends EpisodeChooseItemView {

    private FocusTextView titleView;
    private Drawable background;
    /**
     * All zeros, so the background's draw bounds currently match the view's own size.
     */
    private Rect padding;
    /**
     * Reused on every draw so dispatchDraw allocates nothing.
     */
    private Rect drawBounds = new Rect();

    /**
     * Mirrors the view's selected state through setSelected and decides, together with
     * highlighted, whether the background is drawn.
     */
    private boolean selected;
    private boolean highlighted;

    public EpisodeChooseTabItem(Context context) {
        super(context);
        initViews();
    }

    public EpisodeChooseTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EpisodeChooseTabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls super so the framework's selected state also updates, then restyles the text.
        super.setSelected(selected);
        setSelectedStatus(selected);
    }

    public void setSelectedStatus(boolean selected) {
        this.selected = selected;
        // hasFocus() is also true when a child holds focus, and focus wins over the selected and
        // highlighted colours.
        if (hasFocus()) {
            titleView.setTextColor(getResources().getColor(R.color.white));
        } else if (this.selected || highlighted) {
            titleView.setTextColor(getResources().getColor(R.color.white_80));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.white_40));
        }
    }

    @Override
    public void clearPlayingAnim() {
    }

    private void initViews() {
        ResManager.getInstance().inflate(R.layout.episode_tab_item_view, this, true);
        padding = new Rect(0, 0, 0, 0);
        // Built once here and reused by every dispatchDraw.
        background = getBackgroundDrawable();

        titleView = (FocusTextView) findViewById(R.id.variety_show_tab_item_text_view);
        setFocusPadding(16, 6, 16, 36);
        setDrawFocusAboveContent(false);
        // Uses the same focused drawable as the number item.
        setFocusParams(new FocusParams(1f, 1f, 0, 1, new FocusDrawable(
                ResManager.getInstance().getDrawable(R.drawable.playing_episode_num_btn_focused_kids))));

        setFocusable(true);
    }

    private Drawable getBackgroundDrawable() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] {
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT
        }, new RectF(0, 0, 0, 0), new float[] {
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT
        }));
        shapeDrawable.getPaint().setColor(Color.parseColor("#1fffffff"));
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    public void setData(String title, boolean highlighted) {
        this.highlighted = highlighted;
        titleView.setText(title);
        // Only the highlighted flag decides the colour here; the selected flag is not consulted.
        if (this.highlighted) {
            titleView.setTextColor(getResources().getColor(R.color.white_80));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.white_40));
        }
    }

    @Override
    public void onItemFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            titleView.setTextColor(getResources().getColor(R.color.white));
            // Bold follows focus; setFakeBoldText invalidates because changing the paint alone
            // does not trigger a redraw.
            setFakeBoldText(true);
        } else {
            if (selected || highlighted) {
                titleView.setTextColor(getResources().getColor(R.color.white_80));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.white_40));
            }
            setFakeBoldText(false);
        }
    }

    public void setFakeBoldText(boolean fakeBoldText) {
        // Changes the TextView's own Paint, so the flag stays until set again.
        titleView.getPaint().setFakeBoldText(fakeBoldText);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (selected || highlighted) {//选中或高亮时绘制背景
            // With zero padding a 100 x 40 tab gets bounds (0, 0, 100, 40); nonzero padding would
            // let the fill reach beyond the view's edges.
            drawBounds.left = 0 - padding.left;
            drawBounds.right = getWidth() + padding.right;
            drawBounds.top = 0 - padding.top;
            drawBounds.bottom = getHeight() + padding.bottom;
            background.setBounds(drawBounds);
            background.draw(canvas);
        }
        // Drawn after the background so the title text sits on top of it.
        super.dispatchDraw(canvas);
    }

    @Override
    protected int getRealWidth() {
        // A fixed scaled width of 153, the same as the number item, used for centring the preview
        // area.
        return ScaleUtil.scale(153);
    }
}
