/*
 * Drives a TV membership payment page: it binds the layout's views, fills them from a product
 * group and charge parameters, and shows a QR code for whichever product is current. With exactly
 * one product, a fixed single-item panel replaces the list; otherwise a focusable list is used,
 * and each focus change regenerates the QR code. Clicking the protocol or reminder text opens a
 * URL in an embedded WebView. A product's description image can be shown by scrolling its item to
 * the top, and the fields scrollOffset and detailShowing coordinate that scroll with key handling.
 * bindView must run before setPayData, since every view field is assigned there.
 */
package com.lib.am.activity.viewManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.account.AccountManager;
import com.lib.account.MemberTypes;
import com.lib.account.R;
import com.lib.am.activity.goods.GoodsAdapter;
import com.lib.am.activity.view.GoodsItemView;
import com.lib.am.activity.view.GoodsRecyclerView;
import com.lib.member.util.AccountMemberLog;
import com.lib.member.util.MemberTracker;
import com.lib.app.model.DataConstants;
import com.lib.baseView.widget.ProgressBar;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 会员中心支付界面
 */
public class MoreTvPayViewManager extends BasePage {

    /**
     * Initial focus is set explicitly by setPayData or showSingleGoods, so automatic first-focus
     * lookup is turned off in bindView.
     */
    private FocusManagerLayout pageManagerLayout; //页面焦点管理

    private NetFocusImageView backgroundView; //页面背景图
    private ProgressBar loadingView; //页面加载中

    private View userContentView; //用户信息区
    private NetFocusImageView userHeadImgView; //用户头像
    private FocusTextView userNicknameView; //用户昵称
    private View goodsContentView; //商品信息区

    private GoodsRecyclerView goodsListView; //商品列表
    private NetFocusImageView goodsDescImgView; //商品描述

    private FocusTextView serviceProtocolView; //服务协议
    private FocusTextView kindlyReminderView; //温馨提示
    private View qrcodeContentView; //二维码区域
    private NetFocusImageView qrcodeImgView; //二维码

    private WebView webView; //提示信息显示区域
    private FocusTextView goodsDetailNoticeView;

    private Activity activity; //所属Activity
    private GoodsAdapter goodsAdapter; //商品Adapter
    private MemberTypes.ProductDetail singleGoods; //当商品只有一项时
    private MemberTypes.ChargeParams payInfo; //支付订单参数
    private String protocolUrl; //服务协议地址
    private String reminderUrl; //温馨提示地址

    /**
     * Only one QR bitmap is kept; showQrcode and onDestroy recycle it through recycleQrcodeBitmap.
     */
    private Bitmap qrcodeBitmap;
    /**
     * True while a detail scroll is running; dispatchKeyEvent then swallows every key until the
     * scroll listener sees the scroll stop.
     */
    private boolean detailShowing;

    /**
     * Distance the list was scrolled to bring a detail item to the top; resetGoodsDetail scrolls
     * back by this amount, and a positive value tells the scroll listener to show the description
     * image.
     */
    private int scrollOffset;

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // Every view is looked up here once, so all other methods assume bindView has already run.
        pageManagerLayout = (FocusManagerLayout) view.findViewById(R.id.mpay_page_manager_layout);
        pageManagerLayout.setFindFirstFocusEnable(false);
        backgroundView = (NetFocusImageView) view.findViewById(R.id.mpay_page_background_view);
        backgroundView.setImageDrawable(DefaultValues.createDefaultBackground());
        loadingView = (ProgressBar) view.findViewById(R.id.mpay_page_loading_view);

        userContentView = view.findViewById(R.id.mpay_user_content_view);
        userHeadImgView = (NetFocusImageView) view.findViewById(R.id.mpay_user_headimg_view);
        userNicknameView = (FocusTextView) view.findViewById(R.id.mpay_user_nickname_view);

        goodsContentView = view.findViewById(R.id.mpay_goods_content_view);
        goodsListView = (GoodsRecyclerView) view.findViewById(R.id.mpay_goods_list_view);
        goodsListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        goodsListView.setPreloadTopSpace(ScaleUtil.scale(100));
        goodsListView.setPreloadBottomSpace(ScaleUtil.scale(100));
        goodsListView.setPreviewTopLength(ScaleUtil.scale(208));
        goodsListView.setPreviewBottomLength(ScaleUtil.scale(208));
        // Adds a scaled 6-pixel gap below each list item.
        goodsListView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {//列表之间的间距设置
            @Override
            public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = ScaleUtil.scale(6);
            }
        });
        goodsListView.setFocusable(true);

        goodsDescImgView = (NetFocusImageView) view.findViewById(R.id.mpay_goods_descimg_view);

        serviceProtocolView = (FocusTextView) view.findViewById(R.id.mpay_service_protocol_view);
        initFocusText(serviceProtocolView);
        kindlyReminderView = (FocusTextView) view.findViewById(R.id.mpay_kindly_reminder_view);
        initFocusText(kindlyReminderView);
        qrcodeContentView = view.findViewById(R.id.mpay_qrcode_content_view);
        // The QR area gets a white rounded background with a scaled corner radius of 20.
        qrcodeContentView.setBackgroundDrawable(DefaultValues.createRoundRectDrawable(ScaleUtil.scale(20), Color.WHITE));
        qrcodeImgView = (NetFocusImageView) view.findViewById(R.id.mpay_qrcode_img_view);

        webView = (WebView) view.findViewById(R.id.mpay_webview);
        initWebView();
    }

    /**
     * Gives the protocol and reminder texts the shared click and focus listeners and a padded
     * focus background.
     */
    private void initFocusText(FocusTextView textView) {
        textView.setOnClickListener(clickListener);
        textView.setOnFocusChangeListener(focusChangeListener);
        textView.setDrawFocusAboveContent(false);
        DefaultValues.FocusEffectBuilder builder = DefaultValues.FocusEffectBuilder.create();
        builder.setPadding(16, 6, 16, 36);
        builder.setFocusDrawable(R.drawable.mpay_goods_item_focused_bg);
        builder.applyTo(textView);
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A color of 0 makes the WebView background fully transparent.
        webView.setBackgroundColor(0);
        DisplayMetrics dm = webView.getResources().getDisplayMetrics();
        // Scales pages relative to a 1280-pixel-wide layout: a 1920-pixel screen gives 100 * 1920
        // / 1280 = 150 percent, and a 1280-pixel screen gives 100.
        webView.setInitialScale(100 * dm.widthPixels / 1280);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public <T> void setData(T data) {

    }

    /**
     * 显示支付信息
     *
     * @param productGroup 产品组
     * @param chargeParams 支付参数
     * @param position     默认选中产品索引
     */
    public void setPayData(MemberTypes.ProductGroup productGroup, MemberTypes.ChargeParams chargeParams, final int position) {
        // The protocol and reminder addresses are read from groupName and groupType, and the
        // background image from groupId, exactly as the model provides them.
        protocolUrl = productGroup.groupName;
        reminderUrl = productGroup.groupType;
        this.payInfo = chargeParams;

        loadingView.setVisibility(View.GONE);
        backgroundView.displayImageWithPadding(productGroup.groupId, 0, 0, R.drawable.mpay_bg, R.drawable.mpay_bg);
        refreshUserInfo();
        goodsContentView.setVisibility(View.VISIBLE);
        // Only a list of exactly one item switches to single mode and sets singleGoods; any other
        // size builds the adapter, leaving singleGoods null, which later code treats as list mode.
        if (1 == CollectionUtils.size(productGroup.items)) {
            singleGoods = productGroup.items.get(0);
            showSingleGoods();
        } else {
            goodsAdapter = new GoodsAdapter();
            goodsAdapter.setGoodsList(productGroup.items);
            goodsAdapter.setListener(new GoodsAdapter.OnGoodsActionListener() {
                @Override
                public void onItemFocus(int position, MemberTypes.ProductDetail data) {
                    MemberTracker.reportGoodsEvent(payInfo, data.itemName, "focus");
                    showQrcode(data.category);
                    // Counts the items from the focused one to the end. With 10 items, focusing
                    // position 8 gives 2 and a bottom preview length of 0, position 7 gives 3 and
                    // 150, and lower positions give 208.
                    int realCount = goodsAdapter.getRealCount() - position;
                    if (realCount <= 2) {
                        goodsListView.setPreviewBottomLength(ScaleUtil.scale(0));
                    } else if (realCount <= 3) {
                        goodsListView.setPreviewBottomLength(ScaleUtil.scale(150));
                    } else {
                        goodsListView.setPreviewBottomLength(ScaleUtil.scale(208));
                    }
                }

                @Override
                public void onItemClick(int position, MemberTypes.ProductDetail data) {
                    showGoodsDetail(position, data);
                }
            });
            goodsListView.setAdapter(goodsAdapter);
            // Posting waits until the adapter's items are laid out. Positions 0 to 2 are taken as
            // visible children, with child index equal to position because the new list starts at
            // item 0; later positions first scroll and then post again so the view exists before
            // focusing.
            goodsListView.post(new Runnable() {
                @Override
                public void run() {
                    if (position <= 2) {
                        pageManagerLayout.setFocusedView(goodsListView.getChildAt(position), 0);
                    } else {
                        goodsListView.scrollToPosition(position);
                        goodsListView.post(new Runnable() {
                            @Override
                            public void run() {
                                pageManagerLayout.setFocusedView(goodsListView.getViewByPosition(position), 0);
                            }
                        });
                    }
                }
            });
            qrcodeContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示单个商品信息
     */
    private void showSingleGoods() {
        // Single mode hides the list and shows the fixed panel, which is not focusable, so focus
        // goes straight to the protocol text.
        goodsListView.setVisibility(View.GONE);
        qrcodeContentView.setVisibility(View.VISIBLE);
        pageManagerLayout.findViewById(R.id.mpay_goods_single_view_fl).setVisibility(View.VISIBLE);
        GoodsItemView singleInfoView = (GoodsItemView) pageManagerLayout.findViewById(R.id.mpay_goods_single_info_view);
        singleInfoView.setFocusable(false);
        singleInfoView.setData(false, false, singleGoods);
        NetFocusImageView singleDetailView = (NetFocusImageView) pageManagerLayout.findViewById(R.id.mpay_goods_single_detail_view);
        singleDetailView.displayImage(singleGoods.quality);

        // Sets the focus scale of both texts to 1 so that they do not enlarge when focused in this
        // layout.
        serviceProtocolView.getFocusParams().setScaleX(1f);
        serviceProtocolView.getFocusParams().setScaleY(1f);
        kindlyReminderView.getFocusParams().setScaleX(1f);
        kindlyReminderView.getFocusParams().setScaleY(1f);
        pageManagerLayout.setFocusedView(serviceProtocolView, 0);
    }

    /**
     * Regenerates the QR code for the current product: the single product, or else the adapter
     * item at the focused child's position. Nothing happens if no product is found.
     */
    public void refreshQrcodeUrl() {
        MemberTypes.ProductDetail productDetail;
        if (null == singleGoods) {
            int position = goodsListView.getChildPosition(goodsListView.getFocusedChild());
            productDetail = goodsAdapter.getGoods(position);
        } else {
            productDetail = singleGoods;
        }
        if (productDetail != null)
            showQrcode(productDetail.category);
    }

    /**
     * 展示二维码
     *
     * @param qrcodeUrl 二维码内容
     */
    private void showQrcode(String qrcodeUrl) {
        // The old bitmap is detached and recycled before the new one is made, so only one QR bitmap
        // is held at a time. If creation fails, the view stays empty and the error is logged.
        qrcodeImgView.setImageDrawable(null);
        recycleQrcodeBitmap();
        try {
            int size = ScaleUtil.scale(480);
            qrcodeBitmap = DefaultValues.createQrBitmap(qrcodeUrl, size);
            qrcodeImgView.setImageBitmap(qrcodeBitmap);
        } catch (Exception e) {
            AccountMemberLog.logInfo(TAG, "create qrcode error : " + e);
        }
    }

    /**
     * With no account the user area is hidden; otherwise the head image is loaded from the
     * account's expire field with one placeholder for every state, and the nickname shows
     * refreshToken.
     */
    public void refreshUserInfo() {
        DataConstants.UserAccount userAccount = AccountManager.getInstance().getUserAccount();
        if (userAccount != null) {
            userContentView.setVisibility(View.VISIBLE);
            Drawable holder = ResManager.getInstance().getDrawable(R.drawable.mpay_avata_default);
            userHeadImgView.displayImageWithPlaceholders(userAccount.expire, Integer.MAX_VALUE, holder, holder, holder);
            userNicknameView.setText(userAccount.refreshToken);
        } else {
            userContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Items with no description image (empty quality) ignore the click. Otherwise the item's
     * notice text changes to the close hint, and the item is scrolled to the top before its image
     * is shown.
     */
    public void showGoodsDetail(int position, MemberTypes.ProductDetail data) {
        if (TextUtils.isEmpty(data.quality))
            return;
        MemberTracker.reportGoodsEvent(payInfo, data.itemName, "click");
        View view = goodsListView.getViewByPosition(position);
        goodsDetailNoticeView = (FocusTextView) view.findViewById(R.id.item_mpay_goods_detail_notice_view);
        goodsDetailNoticeView.setText(ResManager.getInstance().getString(R.string.mpay_goods_detail_close_notice));
        // The item's offset from the list top, less a scaled 8 pixels, is the scroll distance; an
        // item at y 300 scrolls by 300 minus scale(8). An item already at the top (y of 0 or less)
        // shows the image at once.
        scrollOffset = (int) view.getY();
        if (scrollOffset > 0) {
            scrollOffset -= ScaleUtil.scale(8);
            detailShowing = true;
            // The listener makes the description image visible only after the scroll stops, and
            // clears detailShowing so that keys are accepted again.
            goodsListView.setOnScrollListener(scrollListener);
            goodsListView.smoothScrollBy(0, scrollOffset);
            goodsDescImgView.displayImage(data.quality);
        } else {
            goodsDescImgView.setVisibility(View.VISIBLE);
            goodsDescImgView.displayImage(data.quality);
        }
    }

    /**
     * Closes the detail view, restoring the notice text and hiding and clearing the description
     * image.
     */
    private void resetGoodsDetail() {
        if (scrollOffset > 0) {
            int dy = scrollOffset;
            // scrollOffset is cleared before scrolling back so that the scroll listener, on seeing
            // the scroll stop, does not show the description image again.
            scrollOffset = 0;
            detailShowing = true;
            goodsListView.setOnScrollListener(scrollListener);
            goodsListView.smoothScrollBy(0, -dy);
        }
        scrollOffset = 0;
        goodsDetailNoticeView.setText(ResManager.getInstance().getString(R.string.mpay_goods_detail_notice));
        goodsDescImgView.setVisibility(View.GONE);
        goodsDescImgView.setImageBitmap(null);
    }

    /**
     * 加载网页
     *
     * @param webUrl 网页地址
     */
    private void loadWebUrl(String webUrl) {
        if (TextUtils.isEmpty(webUrl)
                || !(webUrl.startsWith("http") || webUrl.startsWith("www"))) {
            AccountMemberLog.logInfo(TAG, "error webview url : " + webUrl);
            DefaultValues.showToast(activity, ResManager.getInstance().getString(R.string.mpay_url_error));
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(webUrl);
        }
    }

    /**
     * Keys are handled in priority order: all are swallowed during a detail scroll, then by an
     * open WebView, then by an open description image; only when none of these applies does the
     * page's normal handling run.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (detailShowing) {
            return true;
        } else if (webView != null && webView.getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = KeyUtil.getKeyCode(event);
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    webView.setVisibility(View.GONE);
                    // Back hides the WebView, replaces its page with empty content and drops its
                    // history, so the next URL opens fresh.
                    webView.loadData("", "text/html", "utf-8");
                    webView.clearHistory();
                } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                    // Up and down are passed to the page's own JavaScript dispatchKeyEvent
                    // function as 2 for up and 4 for down; all other keys are consumed without
                    // effect.
                    webView.loadUrl("javascript:dispatchKeyEvent(" + ((KeyEvent.KEYCODE_DPAD_UP == keyCode) ? 2 : 4) + ")");
                }
            }
            return true;
        } else if (goodsDescImgView.getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Either Enter or Back closes the description image; every key is consumed while
                // it is open.
                if (CollectionUtils.containsInt(KeyUtil.getKeyCode(event), new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BACK})) {
                    resetGoodsDetail();
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    /**
     * Recycles the bitmap only if it is still live, and clears the field either way.
     */
    private void recycleQrcodeBitmap() {
        if (qrcodeBitmap != null && !qrcodeBitmap.isRecycled())
            qrcodeBitmap.recycle();
        qrcodeBitmap = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        recycleQrcodeBitmap();
    }

    private final String TAG = "MoreTvPayViewManager";

    /**
     * Picks the URL by the clicked view's id: the protocol text opens protocolUrl and the reminder
     * text opens reminderUrl.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.mpay_service_protocol_view == v.getId()) {
                loadWebUrl(protocolUrl);
            } else if (R.id.mpay_kindly_reminder_view == v.getId()) {
                loadWebUrl(reminderUrl);
            }
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // In list mode the QR area is visible only while the list holds focus, so moving to
            // the protocol or reminder text hides it.
            if (null == singleGoods) {
                qrcodeContentView.setVisibility(goodsListView.hasFocus() ? View.VISIBLE : View.GONE);
            }
            FocusTextView textView = (FocusTextView) v;
            // A focused text turns bold in the focus color; an unfocused one returns to the
            // regular typeface in the white_60 color.
            if (hasFocus) {
                textView.setTextColor(ResManager.getInstance().getColor(R.color.mpay_goods_focus_color));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                textView.setTypeface(Typeface.DEFAULT);
            }
        }
    };

    /**
     * Attached only for the duration of a detail scroll by showGoodsDetail or resetGoodsDetail,
     * and removed again once the scroll has stopped.
     */
    private FocusRecyclerView.ScrollStateListener scrollListener = new FocusRecyclerView.ScrollStateListener() {
        @Override
        public void onScrollStateChanged(FocusRecyclerView parent, int newState) {
            super.onScrollStateChanged(parent, newState);
            //滚动停止
            if (newState == 0) {
                if (scrollOffset > 0) {
                    goodsDescImgView.setVisibility(View.VISIBLE);
                }
                detailShowing = false;
                goodsListView.setOnScrollListener(null);
            }
        }

        @Override
        public void onScrolled(FocusRecyclerView parent, int dx, int dy) {
            super.onScrolled(parent, dx, dy);
        }
    };
}
