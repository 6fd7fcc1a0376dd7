/*
 * Drives a login page over an already inflated view. bindView looks up the views and, in default
 * mode, moves the content down, prepares a hidden start button and fills the description panel
 * with a title and keyword from the current route. setData with a ProductInfo then swaps the
 * loading indicator for the content, loads the images and draws a QR code from productName.
 * showQrcodeScanSuccess marks the scan, and release frees the QR bitmap. bindView has to run
 * first, because the other methods use the views it finds.
 */
package com.lib.am.activity.viewManager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.google.zxing.WriterException;
import com.lib.account.R;
import com.lib.account.MemberTypes.ProductInfo;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class LoginViewManager extends BasePage {
    private NetFocusImageView backgroundView;

    private FocusImageView qrcodeView;
    private FocusImageView scanStatusView;
    private FocusTextView scanStatusDescView;

    private NetFocusImageView descImageView;

    private View loadingView;
    /**
     * Created in setData and recycled by release.
     */
    private Bitmap qrcodeBitmap;

    private FocusFrameLayout contentView;
    /**
     * Found only in default mode, so it stays null otherwise, which is why styleStartButton checks
     * for null.
     */
    private FocusTextView startButton;//baby用户主动开始按钮
    private FocusFrameLayout descView;//描述性文字view
    /**
     * Only an exact match with DEFAULT_MODE enables the default layout, start button and key
     * routing; the empty string from the no-argument constructor, or a null mode, leaves them all
     * off.
     */
    private String pageType;
    public static final String DEFAULT_MODE = "default"; //默认模式

    public LoginViewManager() {
        pageType = "";
    }

    public LoginViewManager(String mode) {
        pageType = mode;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        backgroundView = (NetFocusImageView) view.findViewById(R.id.login_bg_img);
        qrcodeView = (FocusImageView) view.findViewById(R.id.login_qrcode_iv);
        scanStatusView = (FocusImageView) view.findViewById(R.id.login_qrcode_scan_status_iv);
        scanStatusDescView = (FocusTextView) view.findViewById(R.id.login_qrcode_scan_status_desc_tv);
        descImageView = (NetFocusImageView) view.findViewById(R.id.login_desc_img);
        descImageView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.log_in_info_bg));
        contentView = (FocusFrameLayout) view.findViewById(R.id.login_content_view);
        loadingView = view.findViewById(R.id.login_loading_pb);
        descView = (FocusFrameLayout) view.findViewById(R.id.login_desc_view);
        descView.setVisibility(View.INVISIBLE);//默认设置不可见
        if (DEFAULT_MODE.equals(pageType)) {
            setupDefaultLayout(view);
        }
    }

    /**
     * Pushes the content down a scaled 160 and keeps the start button invisible until setData
     * styles and shows it. It also shows the text panel in place of the description image.
     */
    private void setupDefaultLayout(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.topMargin = ScaleUtil.scale(160);
        contentView.setLayoutParams(layoutParams);
        startButton = (FocusTextView) view.findViewById(R.id.tv_start);
        startButton.setVisibility(View.INVISIBLE);
        startButton.setText(ResManager.getInstance().getString(R.string.default_baby_start_app));
        descView.setVisibility(View.VISIBLE);
        descImageView.setVisibility(View.INVISIBLE);
        addIntroTexts(descView);
    }

    /**
     * Each call appends two new text views to the panel, so it should run only once per panel. The
     * title reads 《title》 followed by a resource suffix, on one centered line at a scaled top of
     * 136. The keyword sits below it at 190, in at most two lines. Both are inset 42 on each side.
     */
    private void addIntroTexts(FocusFrameLayout descView) {
        if (descView != null) {
            Uri routerUri = AppRouterUtil.getCurrPageRouteUri();
            String title = routerUri.getQueryParameter("title");
            String keyWord = routerUri.getQueryParameter("keyword");
            descView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.log_in_info_bg_first));
            FocusTextView titleTv = new FocusTextView(descView.getContext());
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(36));
            titleTv.setTextColor(ResManager.getInstance().getColor(R.color.black));
            titleTv.setSingleLine(true);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setText("《" + title + "》" + ResManager.getInstance().getString(R.string.user_course_introduction_tip));
            FrameLayout.LayoutParams titleTvParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTvParams.topMargin = ScaleUtil.scale(136);
            titleTvParams.leftMargin = ScaleUtil.scale(42);
            titleTvParams.rightMargin = ScaleUtil.scale(42);
            descView.addView(titleTv, titleTvParams);
            FocusTextView keyWordTv = new FocusTextView(descView.getContext());
            keyWordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
            keyWordTv.setTextColor(ResManager.getInstance().getColor(R.color.black_60));
            keyWordTv.setMaxLines(2);
            keyWordTv.setLineSpacing(ScaleUtil.scale(14), 1f);
            keyWordTv.setText(keyWord);
            keyWordTv.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams keyWordTvParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            keyWordTvParams.topMargin = ScaleUtil.scale(190);
            keyWordTvParams.leftMargin = ScaleUtil.scale(42);
            keyWordTvParams.rightMargin = ScaleUtil.scale(42);
            descView.addView(keyWordTv, keyWordTvParams);
        }

    }

    @Override
    public <T> void setData(T data) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In default mode, if the route came from link 100004 or 100044, back and OK key events
        // (OK on the start button) are consumed and the app routes back to that link on key down.
        // Other keys and pages fall through to the base handling.
        int keyCode = event.getKeyCode();
        if (DEFAULT_MODE.equals(pageType) && (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            Uri uri = AppRouterUtil.getCurrPageRouteUri();
            if (uri != null) {
                String from = uri.getQueryParameter("from");
                if (String.valueOf(100004).equals(from)) {
                    // Both down and up events are consumed, but routing happens only on down, so
                    // one press routes once and its up event never reaches the base handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        finishPageWithFrom(100004);
                    }
                    return true;
                } else if (String.valueOf(100044).equals(from)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        finishPageWithFrom(100044);
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds router info whose link type is the given code and whose operate mode is keyBackto,
     * then routes from the activity currently on top.
     */
    public void finishPageWithFrom(int from) {
        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
        builder.setLinkType(from);
        builder.setOperateMode("keyBackto");
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
    }

    /**
     * A null product changes nothing, so the loading indicator stays up.
     */
    public void setData(ProductInfo bm) throws WriterException {
        if (bm != null) {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            if (DEFAULT_MODE.equals(pageType)) {
                styleStartButton();
            }

            // The app background, decoded as RGB_565, is passed as both placeholder arguments
            // while productCode loads; descImageView shows productType or is cleared.
            Drawable placeholder =  ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565);
            backgroundView.displayImageWithPlaceholders(bm.productCode,0, null, placeholder, placeholder);
            descImageView.displayImageOrClear(bm.productType);

            // The QR bitmap is a scaled 482 on each side and is kept in a field so release can
            // recycle it.
            qrcodeBitmap = DefaultValues.createQrBitmap(bm.productName, ScaleUtil.scale(482));
            qrcodeView.setImageBitmap(qrcodeBitmap);
        }
    }

    /**
     * Requesting focus here makes the start button the focused view as soon as data arrives; its
     * focus drawable is drawn under the text, with padding 24, 12, 24 and 48.
     */
    private void styleStartButton() {
        if (startButton != null) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setFocusable(true);//自身处理焦点效果
            startButton.requestFocus();
            FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.btn_set_add_account_focused));
            FocusParams f = new FocusParams(1.0f, 1.0f, 0f, 1.0f, 0f, -4f, 12, 200);
            f.setFocusDrawable(focusDrawable);
            startButton.setFocusPadding(24, 12, 24, 48);
            startButton.setFocusParams(f);
            startButton.setDrawFocusAboveContent(false);
            startButton.getPaint().setFakeBoldText(true);
            startButton.setShadowLayer(2, 0, 4, ResManager.getInstance().getColor(R.color.black_20));
        }
    }

    public void showQrcodeScanSuccess() {
        // The visibility check means only the first call sets the success icon and text; later
        // calls do nothing.
        if (scanStatusView.getVisibility() != View.VISIBLE) {
            scanStatusView.setVisibility(View.VISIBLE);
            scanStatusView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.login_qrcode_scan_success));
            scanStatusDescView.setText(ResManager.getInstance().getString(R.string.mpay_scan_by_wx_success));
        }
    }

    /**
     * Recycles the QR bitmap at most once and clears the field, so a second call does nothing.
     * Call it only once qrcodeView is no longer drawn, because Android throws when asked to draw a
     * recycled bitmap.
     */
    public void release() {
        if (qrcodeBitmap != null && !qrcodeBitmap.isRecycled()) {
            qrcodeBitmap.recycle();
        }
        qrcodeBitmap = null;
    }
}
