/*
 * Wraps a poster item view in a RelativeLayout with a scrolling title line below it, and passes
 * the item-view calls on to that poster. It hands the poster two inner objects instead of
 * implementing the callbacks itself. drawListener records the focus fade progress and turns it
 * into the title's alpha. itemListener starts or stops the title scroll on focus changes, then
 * forwards events to the listener from setContentListener. attachPosterView must come before the
 * other proxy calls, which use rowView without a null check.
 */
package com.lib.baseView.rowview.templete.poster.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.rowview.visual.ItemStyle;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.IProxyItemView;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.listener.ContentListener;

/**
 * <p>Description:邮报下方显示可滚动标题的代理控件<p>
 */
public class TitleUnderProxyView implements ConverterHolder, IProxyItemView<CardViewItem> {
    private IRowItemView<CardViewItem> rowView;//代理的底层view
    //根布局
    private RelativeLayout container;
    //底部文字
    protected ScrollingTextView titleText;
    private static final int TITLE_HEIGHT = 66;
    private RelativeLayout.LayoutParams layoutParams;
    private ContentListener listener;

    private static final int MSG_START_SCROLL = 0;
    private static final int MSG_UPDATE_GRAVITY = 1;
    /**
     * Built on the main looper, so the delayed scroll start and the gravity update run on the UI
     * thread whichever thread sent them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SCROLL:
                    titleText.startScroll();
                    break;
                // Handled as a queued message after setData has set the new text, so
                // updateEllipsis judges the current title.
                case MSG_UPDATE_GRAVITY:
                    // 文字超长时左对齐，否则水平居中
                    if (titleText.updateEllipsis()) {
                        titleText.setGravity(Gravity.LEFT);
                    } else {
                        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public TitleUnderProxyView(Context context) {
        container = new RelativeLayout(context);
        container.setClipChildren(false);
        initViews(context);
    }

    protected void initViews(Context context) {
        // init text
        titleText = new ScrollingTextView(context);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(36));
        titleText.setTextColor(Color.parseColor("#90FFFFFF"));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(titleText, layoutParams);
    }

    /**
     * *******邮报图管理其焦点动画**************
     */
    public void attachPosterView(IRowItemView<CardViewItem> rowView) {
        this.rowView = rowView;
        // A PosterView gets this class's draw listener and a negative scaled 10 as its vertical
        // focus padding.
        if (this.rowView instanceof PosterView) {
            ((PosterView) this.rowView).setOnDrawListener(drawListener);
            ((PosterView) this.rowView).getFocusParams().setPaddingY(-ScaleUtil.scale(10));
        }
    }

    @Override
    public void setContentListener(ContentListener listener, int layoutIndex) {
        this.listener = listener;
        rowView.setContentListener(itemListener, layoutIndex);
    }

    @Override
    public void setData(CardViewItem cardViewItem) {
        rowView.setData(cardViewItem);
        // The title is read back through getData after the poster's setData, and a missing item,
        // card or title is shown as an empty string.
        String title = (getData() == null || getData().getCard() == null || getData().getCard().title == null) ? "" : getData().getCard().title;
        titleText.setText(title);
        handler.sendEmptyMessage(MSG_UPDATE_GRAVITY);
    }

    @Override
    public CardViewItem getData() {
        return rowView.getData();
    }

    @Override
    public void initPosition(Rect rect) {
        // TITLE_HEIGHT is subtracted in design units before scaling. A 200x300 rect gives a
        // 200x234 poster at the container's corner, while the container takes the full scaled
        // 200x300.
        Rect r = new Rect(0, 0, rect.width(), rect.height() - TITLE_HEIGHT);
        rowView.initPosition(r);
        int width = ScaleUtil.scale(rect.width());
        int height = ScaleUtil.scale(rect.height());
        int left = ScaleUtil.scale(rect.left);
        int top = ScaleUtil.scale(rect.top);
        layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        container.setLayoutParams(layoutParams);
        View image = null;
        if (rowView instanceof IProxyItemView) {
            image = ((IProxyItemView) rowView).getView();
        } else if (rowView instanceof View) {
            image = (View) rowView;
        }

        // The poster is added only when it has no parent, so repeat calls do not add it twice, and
        // it is appended after the title in child order.
        if (image != null && image.getParent() == null) {
            container.addView(image);
        }
    }

    @Override
    public void recycleImg() {
        rowView.recycleImg();
    }

    @Override
    public String getImgRecyleTag() {
        return rowView.getImgRecyleTag();
    }

    @Override
    public void setImgRecyleTag(String tag) {
        rowView.setImgRecyleTag(tag);
    }

    @Override
    public void onScrollState(int scrolling) {
        rowView.onScrollState(scrolling);
    }

    @Override
    public View getFocusView() {
        return rowView.getFocusView();
    }

    @Override
    public RowData getRowData() {
        return rowView.getRowData();
    }

    @Override
    public void setConverter(ItemStyle converter) {
        // No style is stored here: both accessors go straight to the poster, and getConverter
        // gives null when the poster does not hold one.
        if (rowView instanceof ConverterHolder) {
            ((ConverterHolder) rowView).setConverter(converter);
        }
    }

    @Override
    public ItemStyle getConverter() {
        if (rowView instanceof ConverterHolder) {
            return ((ConverterHolder) rowView).getConverter();
        }
        return null;
    }

    @Override
    public View getView() {
        return container;
    }


    private PosterDrawListener drawListener = new PosterDrawListener() {
        @Override
        public void onDrawFadeInAnimation(int currentTime, int duration) {
            TitleUnderProxyView.this.fadeProgress = (float) currentTime / duration;
        }

        @Override
        public void onDrawFadeOutAnimation(int currentTime, int duration) {
            TitleUnderProxyView.this.fadeProgress = (float) currentTime / duration;
        }

        @Override
        public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
            // Alpha rises from 153 to 255 with fade progress and is written as hex before white.
            // Progress 0 gives #99FFFFFF, 0.5 gives #ccFFFFFF and 1 gives #ffFFFFFF.
            titleText.setTextColor(Color.parseColor("#" + Integer.toHexString(153 + (int) (102 * fadeProgress)) + "FFFFFF"));
        }

        @Override
        public void onPosterCardLoad(CardItem card) {
            // A null card leaves the current title as it is.
            if (card != null) {
                titleText.setText(card.title);
            }
        }
    };
    protected float fadeProgress;


    /**
     * 转发内容回调，获焦时延迟启动文字滚动
     */
    private ContentListener itemListener = new ContentListener() {
        @Override
        public void onClick(View v) {
            if (TitleUnderProxyView.this.listener != null)
                TitleUnderProxyView.this.listener.onClick(v);
        }

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            // A pending scroll start is cancelled first, so a quick focus move does not start
            // scrolling on an item that has already lost focus.
            handler.removeMessages(MSG_START_SCROLL);
            if (hasFocus) {
                // On gaining focus the parent is invalidated, and scrolling starts 500 ms later
                // unless focus is lost first, because losing focus removes the pending message.
                ViewParent viewParent = container.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).postInvalidate();
                }
                handler.sendEmptyMessageDelayed(MSG_START_SCROLL, 500);
            } else {
                titleText.stopScroll();
            }
            if (listener != null) {
                listener.onFocusChange(v, hasFocus);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (listener != null) {
                return listener.onKey(v, keyCode, event);
            }
            return false;
        }
    };

}
