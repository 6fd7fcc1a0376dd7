/*
 * Renders one member recommendation card: a rounded background picture, an optional tag image,
 * bold title and subtitle text, and an optional price and status strip. The card itself takes
 * focus, scales up by 1.1 with a focus frame drawable, and reports clicks and focus changes to
 * listeners with the event code MEMBER_RECOMMEND. setData stores the position and banner so that
 * later callbacks report the latest values. The listener setters can be called in any order,
 * because each listener is read only when an event fires.
 */
package com.app.ucenter.home.view.memberRecommendView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.common.UcenterConstants;
import com.app.ucenter.home.manager.UserCenterViewManager;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

public class MemberberRecommendItemView extends FocusRelativeLayout {
    private FocusRelativeLayout backgroundLayout;
    private NetFocusImageView backgroundImageView;
    private NetFocusImageView tagImageView;
    private FocusTextView titleText;
    private FocusTextView subTitleText;
    private FocusTextView priceText;
    private FocusTextView priceUnitText;
    private FocusTextView payStatusText;
    private FocusRelativeLayout priceOrPayStatusLayout;
    /**
     * Banner last passed to setData, sent as the data argument of each click. It is null until
     * setData runs, or when setData was given null.
     */
    private PersonalCenterData.MemberBanner itemData;
    private UserCenterViewManager.OnItemClickListener itemClickListener;
    private UserCenterViewManager.OnItemFocusListener itemFocusChangeListener;
    /**
     * Position last passed to setData, reported with every focus change.
     */
    private int position;

    public MemberberRecommendItemView(Context context) {
        super(context);
        initView();
    }

    public MemberberRecommendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MemberberRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.view_member_recommend_item, MemberberRecommendItemView.this, true);
        tagImageView = (NetFocusImageView) findViewById(R.id.member_recommend_banner_tag_img);
        backgroundImageView = (NetFocusImageView) findViewById(R.id.recommend_banner_bg_img);
        titleText = (FocusTextView) findViewById(R.id.member_recommend_title);
        // Title, price, unit and status text are drawn with fake bold, and the title also gets a
        // soft shadow offset 4 pixels downward.
        titleText.getPaint().setFakeBoldText(true);
        titleText.setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        subTitleText = (FocusTextView) findViewById(R.id.member_recommend_sub_title);
        backgroundLayout = (FocusRelativeLayout) findViewById(R.id.recommend_banner_layout);
        // This card takes focus itself, so the click and focus listeners below are attached to the
        // card rather than to any child.
        setFocusable(true);
        priceOrPayStatusLayout = (FocusRelativeLayout) findViewById(R.id.member_recommend_price_or_pay_status);
        priceOrPayStatusLayout.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.list_info_mask_bg));
        priceText = (FocusTextView) findViewById(R.id.member_recommend_banner_price);
        priceText.getPaint().setFakeBoldText(true);
        priceUnitText = (FocusTextView) findViewById(R.id.member_recommend_banner_unit);
        priceUnitText.getPaint().setFakeBoldText(true);
        payStatusText = (FocusTextView) findViewById(R.id.member_recommend_banner_pay_status);
        payStatusText.getPaint().setFakeBoldText(true);
        // While focused, the card scales by 1.1 on both axes and shows the frame drawable with the
        // given focus padding. The frame is drawn beneath the content because of the flag set
        // below.
        final FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0, 1.0f);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_focused));
        focusParams.setFocusDrawable(focusDrawable);
        setFocusPadding(new Rect(19, 17, 19, 51));
        setFocusParams(focusParams);
        setDrawFocusAboveContent(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // parentIndex is always 0, and the reported view is the background layout, not the
                // card v that received the click.
                if(itemClickListener != null) {
                    itemClickListener.onItemClicked(v, 0, backgroundLayout, itemData, UcenterConstants.MEMBER_RECOMMEND);
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(itemFocusChangeListener != null) {
                    // The position reported here is whatever the latest setData stored, or 0 if
                    // setData has not run.
                    itemFocusChangeListener.onItemFocused(v, hasFocus, 0, backgroundLayout, position, UcenterConstants.MEMBER_RECOMMEND);
                }
            }
        });
    }

    /**
     * A null banner only replaces the stored reference, and every view keeps whatever an earlier
     * call showed. An empty title is likewise skipped, so the previous title text stays.
     */
    public void setData(int position, PersonalCenterData.MemberBanner itemData) {
        this.position = position;
        this.itemData = itemData;
        if(itemData != null) {
            if(!TextUtils.isEmpty(itemData.title)) {
                titleText.setText(itemData.title);
            }
            // The radius is 20 design units scaled to the screen and is applied to all four
            // corners. The same rounded drawable is passed for all three placeholder arguments.
            int roundPixels = ScaleUtil.scale(20);
            Drawable default_round_drawable = ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_normal);
            backgroundImageView.displayImageWithPlaceholdersAndDisplayer(itemData.pic, default_round_drawable, default_round_drawable, default_round_drawable, new CornerAdapterBitmapDisplayer(roundPixels, roundPixels, roundPixels, roundPixels));
            // With no tag URL the tag image is hidden. Otherwise its visibility follows the load
            // result: shown on completion, hidden on failure, and left unchanged when loading
            // starts or is cancelled.
            if(TextUtils.isEmpty(itemData.tag)) {
                tagImageView.setVisibility(INVISIBLE);
            } else {
                tagImageView.displayImageWithListener(itemData.tag, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        tagImageView.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        tagImageView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            // The alternate subtitle is shown only when its flag is set
            if(TextUtils.isEmpty(itemData.alternateSubTitleFlag)) {
                subTitleText.setText(itemData.subTitle);
            } else {
                subTitleText.setText(itemData.alternateSubTitle);
            }
            //设置价格或者状态
            if(!TextUtils.isEmpty(itemData.statusDesc)) {
                // The strip appears only when a status description exists. In that case price,
                // unit and status are all filled, and unit + "" turns the unit into its string
                // form.
                priceOrPayStatusLayout.setVisibility(VISIBLE);
                priceText.setText(itemData.price);
                priceUnitText.setText(itemData.unit + "");
                payStatusText.setText(itemData.statusDesc);
            } else {
                // INVISIBLE rather than GONE keeps the strip's space in the layout, so the rest of
                // the card does not shift.
                priceOrPayStatusLayout.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Returns the inner background layout, which is also the view passed to click and focus
     * callbacks, while focus itself sits on this card.
     */
    public View getFocusView() {
        return backgroundLayout;
    }

    public void setItemClickListener(UserCenterViewManager.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemFocusChangeListener(UserCenterViewManager.OnItemFocusListener onFocusChangeListener) {
        this.itemFocusChangeListener = onFocusChangeListener;
    }
}
