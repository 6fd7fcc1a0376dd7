/*
 * Renders one product row of a goods list as a focusable frame. initView inflates the row layout,
 * caches its child views and installs the focus background. setData fills those views from a
 * ProductDetail, and onFocusChanged restyles them. The two methods share hasNotice: setData
 * derives it from detail.quality, and only onFocusChanged reads it, to decide whether the notice
 * text and ok icon appear. setData never touches those two views, so bind the product before the
 * row gains focus; a rebind while focused leaves them as they were until the next focus change.
 */
package com.lib.am.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.account.R;
import com.lib.account.MemberTypes.ProductDetail;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class GoodsItemView extends FocusFrameLayout {
    /**
     * Vertical focus padding in scaled units: setData applies it as +7.5 for the first row, -7.5
     * for the last and 0 for every row in between.
     */
    private final float focusOffset = ScaleUtil.scale(7.5f);
    private FocusTextView nameView;
    private NetFocusImageView tagIconView;
    private FocusTextView actInfoView;
    private View okIconView;
    private FocusTextView noticeView;
    private View priceLayout;
    private FocusTextView salePriceView;
    private FocusTextView salePriceUnitView;
    private FocusTextView originalPriceView;

    /**
     * These colors are read once in initView and reused on every focus change; only the unfocused
     * sub-text color is looked up each time.
     */
    private int focusColor;
    private int primaryColor;
    private int primaryColorFaded;
    private boolean hasNotice;

    public GoodsItemView(Context context) {
        this(context, null);
    }

    public GoodsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Children are looked up only after the layout is inflated into this frame. Clipping is off so
     * they may draw past their own bounds. The focus drawable is painted beneath the content, with
     * padding of 16, 6, 16 and 36.
     */
    private void initView(final Context context) {
        setFocusable(true);
        setClipChildren(false);
        setDrawFocusAboveContent(false);
        View.inflate(context, R.layout.item_moretv_pay_goods, this);
        nameView = (FocusTextView) findViewById(R.id.item_mpay_goods_name_view);
        tagIconView = (NetFocusImageView) findViewById(R.id.item_mpay_goods_tag_icon_view);
        actInfoView = (FocusTextView) findViewById(R.id.item_mpay_goods_act_info_view);
        okIconView = findViewById(R.id.item_mpay_goods_detail_okicon_view);
        noticeView = (FocusTextView) findViewById(R.id.item_mpay_goods_detail_notice_view);
        priceLayout = findViewById(R.id.item_mpay_goods_price_layout);
        salePriceView = (FocusTextView) findViewById(R.id.item_mpay_goods_sale_price_view);
        salePriceUnitView = (FocusTextView) findViewById(R.id.item_mpay_goods_sale_price_unit_view);
        originalPriceView = (FocusTextView) findViewById(R.id.item_mpay_goods_original_price_view);
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线

        focusColor = ResManager.getInstance().getColor(R.color.mpay_goods_focus_color);
        primaryColor = ResManager.getInstance().getColor(R.color.mpay_primary_color);
        primaryColorFaded = ResManager.getInstance().getColor(R.color.mpay_primary_color_50);

        DefaultValues.FocusEffectBuilder.create()
                .setPadding(16, 6, 16, 36)
                .setFocusDrawable(R.drawable.mpay_goods_item_focused_bg)
                .applyTo(this);
    }

    /**
     * Binds one product. A null detail leaves every view and hasNotice as they were. Views hidden
     * here are made visible again when a later product has content for them.
     */
    public void setData(boolean isFirst, boolean isLast, ProductDetail detail) {
        if (detail != null) {
            if (isFirst) { //第一行和最后一行offset不同
                getFocusParams().setPaddingY(focusOffset);
            } else if (isLast) {
                getFocusParams().setPaddingY(-focusOffset);
            } else {
                getFocusParams().setPaddingY(0);
            }
            nameView.setText(detail.itemId);
            tagIconView.displayImageOrClear(detail.itemType);
            // An empty coverUrl hides the activity text and drops the ok icon's left margin to 0,
            // so the icon sits at the start; otherwise the text is shown and the icon keeps a
            // scaled gap of 15.
            if (TextUtils.isEmpty(detail.coverUrl)) {
                actInfoView.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp_ok = (LinearLayout.LayoutParams) okIconView.getLayoutParams();
                lp_ok.leftMargin = 0;
            } else {
                LinearLayout.LayoutParams lp_ok = (LinearLayout.LayoutParams) okIconView.getLayoutParams();
                lp_ok.leftMargin = ScaleUtil.scale(15);
                actInfoView.setText(detail.coverUrl);
                actInfoView.setVisibility(View.VISIBLE);
            }

            salePriceView.setText(detail.duration);
            // The struck original price appears only when episodeCount is non-empty and differs
            // from duration. With duration 19.9 and episodeCount 29.9 it shows, and the price
            // block is pulled up a scaled 10 through negative top padding. With both at 19.9, or
            // an empty episodeCount, it is hidden and the padding is reset to 0.
            if (!TextUtils.isEmpty(detail.episodeCount) && !TextUtils.equals(detail.episodeCount, detail.duration)) {
                priceLayout.setPadding(0, ScaleUtil.scale(-10), 0, 0);
                originalPriceView.setVisibility(View.VISIBLE);
                originalPriceView.setText(String.format(ResManager.getInstance().getString(R.string.mpay_origin_price),
                        detail.episodeCount));
            } else {
                originalPriceView.setVisibility(View.GONE);
                priceLayout.setPadding(0, 0, 0, 0);
            }
            hasNotice = !TextUtils.isEmpty(detail.quality);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // hasFocus is also true while a child of this row holds focus, so the row keeps its
        // focused style in that case too.
        if (hasFocus()) {
            nameView.setTextColor(focusColor);
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
            actInfoView.setTextColor(focusColor);
            noticeView.setVisibility(hasNotice ? View.VISIBLE : View.GONE);
            okIconView.setVisibility(hasNotice ? View.VISIBLE : View.GONE);
            salePriceView.setTextColor(focusColor);
            salePriceUnitView.setTextColor(focusColor);
            originalPriceView.setTextColor(focusColor);
        } else {
            nameView.setTextColor(Color.WHITE);
            nameView.setTypeface(Typeface.DEFAULT);
            actInfoView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            noticeView.setVisibility(View.GONE);
            okIconView.setVisibility(View.GONE);
            salePriceView.setTextColor(primaryColor);
            salePriceUnitView.setTextColor(primaryColor);
            // When unfocused, the struck original price uses the half-strength primary color,
            // which sets it apart from the sale price.
            originalPriceView.setTextColor(primaryColorFaded);
        }
    }
}
