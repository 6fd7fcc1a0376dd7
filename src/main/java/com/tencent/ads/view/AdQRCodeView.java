/*
 * Shows a QR code overlay in the bottom-left corner of a player container, with an optional
 * laser-style scan animation over it. The constructor takes the ad key, pulling the code's URL and
 * tracking oids from it when it is JSON, and registers a local broadcast receiver. attachTo stores
 * the anchor and sends a show message to a main-looper handler. showView builds the frame, code
 * and beam views; updatQRCode sizes them from the anchor height, generates the bitmap and starts
 * the animator. showView then schedules a remove message, and close sets a flag that blocks later
 * showing and detaches the view and receiver.
 */
package com.tencent.ads.view;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.adcore.strategy.AdStrategyManager;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.tads.service.AdConfig;
import com.tencent.ads.service.AdMonitorService;
import com.tencent.tads.main.AppAdConfig;
import com.tencent.tads.utility.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdQRCodeView extends FrameLayout {

    private static final String TAG = "AdQRCodeView";
    /**
     * Message codes sent to mHandler.
     */
    private static final int MESSAGE_SHOW = 1001;
    private static final int MESSAGE_REMOVE = 1002;
    /**
     * Player states accepted by informPlayerStatus; only PLAYER_MIDAD_START changes anything.
     */
    public static final int PLAYER_LOADING = 1;
    public static final int PLAYER_START = 2;
    public static final int PLAYER_PAUSE = 3;
    public static final int PLAYER_RESUME = 4;
    public static final int PLAYER_STOP = 5;
    public static final int PLAYER_SEEK = 6;
    public static final int PLAYER_SIZE_CHANGE = 7;
    public static final int PLAYER_MIDAD_START = 8;
    public static final int PLAYER_MIDAD_STOP = 9;
    protected Context mContext;
    private ViewGroup mAnchor;
    private SuperCornerReceiver adSuperCornerReceiver = null;
    /**
     * Anchor height last laid out. Because it starts at 0, an anchor that still has zero height is
     * skipped as unchanged.
     */
    private int oldHeight = 0;
    private ImageView qrCodeContainer;
    private ViewGroup aniContainer;
    ImageView aniImage;
    private ImageView qrCodeView;
    private Bitmap qrCode = null;
    // qrcode frame image height
    private int containerHeight = 0;
    // laser image original height
    private int beamHeight = 0;
    // ad id
    private Object key = "";
    // qrcode url
    private String qrUrl = "";
    // track param oid data
    private String oidList = "";
    // whether the view has been closed
    private boolean isClose = false;
    // scan animation type
    int animType = 1;
    // animator
    ValueAnimator anim = null;
    // Transformable matrix
    Matrix matrix = new Matrix();
    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
     */
    private Handler mHandler = new QRCodeViewHandler(this, Looper.getMainLooper());

    public AdQRCodeView(Context context, Object adId) {
        super(context);
        mContext = context;
        key = adId;
        // A string key is first taken as the URL itself; if it parses as JSON, its url field
        // (defaulting to the whole string) and its oid field replace that. Example:
        // {"url":"u","oid":"o1"} gives URL u and oid o1, while a plain URL fails parsing, is
        // logged and stays as is. A non-string key leaves the URL and oid empty.
        if (adId instanceof String) {
            qrUrl = (String) adId;
            AdLog.debug(TAG, "create with key[" + qrUrl + "]");
            try {
                JSONObject json = new JSONObject(qrUrl);
                qrUrl = json.optString("url", qrUrl);
                oidList = json.optString("oid", "");
            } catch (JSONException e) {
                AdLog.error(TAG, e);
            }
        } else {
            AdLog.debug(TAG, "create with key[" + adId + "]");
        }
        // 0 disables the beam, 1 sizes the beam to its scaled image height, and 2 uses a matrix
        // scale type and the full scan height.
        animType = AdStrategyManager.getInstance().getLevel();
        // Registered at construction, so the receiver stays live until remove runs.
        registerSuperCornerReceiver();
    }

    public void attachTo(ViewGroup parent) {
        AdLog.debug(TAG, "attachTo:[" + parent + "]"
                + "isClose[" + isClose + "]"
                + "url[" + qrUrl + "]"
                + "animType[" + animType + "]"
                + "oid[" + oidList + "]");
        // A null parent or an already closed view is ignored; the views are built later, when the
        // posted message is handled.
        if (parent != null && !isClose) {
            mAnchor = parent;
            mHandler.sendEmptyMessage(MESSAGE_SHOW);
        }
    }

    public void showView() {
        AdLog.debug(TAG, "showView");
        // add qrcode frame image
        qrCodeContainer = new ImageView(mContext);
        Bitmap container = ImageUtil.loadBitmap("images/ad_qrcode.png");
        // This image height is the base that updatQRCode scales for the frame size.
        containerHeight = container.getHeight();
        qrCodeContainer.setImageBitmap(container);
        LayoutParams codeContainerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeContainerLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // Views are added frame, then code, then beam, so each later one draws on top of the
        // earlier ones.
        addView(qrCodeContainer, codeContainerLp);
        // add qrcode image
        qrCodeView = new ImageView(mContext);
        LayoutParams codeViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeViewLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        addView(qrCodeView, codeViewLp);
        // add laser image, framelayout to cut
        if (animType > 0) {
            aniContainer = new FrameLayout(mContext);
            LayoutParams containerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            addView(aniContainer, containerLp);
            Bitmap beam = ImageUtil.loadBitmap("images/ad_scanbeam.png");
            beamHeight = beam.getHeight();
            aniImage = new ImageView(mContext);
            LayoutParams aniLp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            aniLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            aniImage.setImageBitmap(beam);
            aniContainer.addView(aniImage, aniLp);
            if (animType == 2) {
                aniImage.setScaleType(ImageView.ScaleType.MATRIX);
            }
        }
        // the actual two-dimensional code generation, ratio size
        updatQRCode();
        if (isClose) {
            return;
        }
        // Add to the advertising container
        if (getParent() != null) {
            AdLog.debug(TAG, "remove from parent");
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mAnchor != null) {
            mAnchor.addView(this);
        }
        // Exposure is reported once per show, with the oid list taken from the key.
        AdMonitorService.reportQRCodeExposure(oidList);
        // The delayed remove message bounds how long the code stays on screen.
        mHandler.sendEmptyMessageDelayed(MESSAGE_REMOVE, AdConfig.getInstance().getQRCodeDisplayDuration());
    }

    /**
     * Lays out the qrcode views for the anchor height and starts the scan animation
     */
    final void updatQRCode() {
        // All three exist only after showView has run with an anchor; otherwise this only logs an
        // error.
        if (qrCodeContainer != null && qrCodeView != null && mAnchor != null) {
            // sizes below are given for an anchor height of 1080
            int height = mAnchor.getHeight();
            AdLog.debug(TAG, "start update qr code with height[" + height + "]");
            // Repeated size changes at the same height skip regenerating the bitmap and restarting
            // the animator.
            if (height == oldHeight) {
                AdLog.debug(TAG, "same height no update:" + height);
                return;
            }
            oldHeight = height;
            // Example: an anchor 720 high gives a ratio of about 0.667. The ratio is passed only
            // to the animation listener; the sizes below come from scaleByWidth.
            float ratio = 1.0f * height / 1080.0f;
            // qrcode frame scaled from its image height, 60 padding
            int qrCodeContainerHeight = AdCoreUtils.scaleByWidth(height, containerHeight);
            int qrPadding = AdCoreUtils.scaleByWidth(height, 60);
            if (qrCodeContainer.getLayoutParams() != null && qrCodeContainer.getLayoutParams() instanceof LayoutParams) {
                LayoutParams qrCodeContainerLp = (LayoutParams) qrCodeContainer.getLayoutParams();
                qrCodeContainerLp.width = qrCodeContainerHeight;
                qrCodeContainerLp.height = qrCodeContainerHeight;
                qrCodeContainerLp.bottomMargin = qrPadding;
                qrCodeContainerLp.leftMargin = qrPadding;
            }
            // two-dimensional code, 70 * ratio for left margin, 106 * ratio for bottom margin, 240 * ratio for side-length
            int qrCodeLeft = AdCoreUtils.scaleByWidth(height, 70);
            int qrCodeButtom = AdCoreUtils.scaleByWidth(height, 106);
            int qrCodeHeight = AdCoreUtils.scaleByWidth(height, 240);
            if (qrCodeView.getLayoutParams() != null && qrCodeView.getLayoutParams() instanceof LayoutParams) {
                LayoutParams qrCodeViewLp = (LayoutParams) qrCodeView.getLayoutParams();
                qrCodeViewLp.width = qrCodeHeight;
                qrCodeViewLp.height = qrCodeHeight;
                // The code's margins are its offsets inside the frame plus the frame's own
                // padding, which keeps it placed within the frame.
                qrCodeViewLp.bottomMargin = qrCodeButtom + qrPadding;
                qrCodeViewLp.leftMargin = qrCodeLeft + qrPadding;
            }
            // generate the qrcode bitmap, falling back to QRCodeUtils by reflection
            long qrCodestartTime = System.currentTimeMillis();
            try {
                // The host app's handler is asked first, and the reflective call is tried only on
                // a null result. An exception from either is logged and leaves qrCode as it was,
                // possibly the bitmap from an earlier height.
                qrCode = AppAdConfig.getInstance()
                        .getAdServiceHandler()
                        .generateQRCode(qrCodeHeight, qrCodeHeight, 0, qrUrl);
                if (qrCode == null) {
                    qrCode = (Bitmap) Class.forName("com.tencent.qqlive.utils.QRCodeUtils")
                                    .getMethod("createImage", int.class, int.class, int.class, String.class)
                                    .invoke(null, qrCodeHeight, qrCodeHeight, 0, qrUrl);
                }
            } catch (Exception e) {
                AdLog.error(TAG, e);
            }
            // Without a bitmap the overlay closes and layout stops.
            if (qrCode == null) {
                AdLog.error(TAG, "close with no qrcode image: " + qrUrl);
                close();
                return;
            }
            long qrCodeEndTime = System.currentTimeMillis();
            AdLog.debug(TAG, "generate qrcode:height[" + qrCodeHeight + "]time[" + (qrCodeEndTime - qrCodestartTime) + "]");
            qrCodeView.setImageBitmap(qrCode);
            // Set up the scan animation
            if (animType != 0) {
                // 42 left and 94 bottom offset of the scan area, 292 x 252 its size
                int aniLeft = AdCoreUtils.scaleByWidth(height, 42);
                int aniBottom = AdCoreUtils.scaleByWidth(height, 94);
                int aniWidth = AdCoreUtils.scaleByWidth(height, 292);
                int aniHeight = AdCoreUtils.scaleByWidth(height, 252);
                int beamNow = AdCoreUtils.scaleByWidth(height, beamHeight);
                if (aniContainer.getLayoutParams() != null && aniContainer.getLayoutParams() instanceof LayoutParams) {
                    LayoutParams aniContainerLp = (LayoutParams) aniContainer.getLayoutParams();
                    aniContainerLp.width = aniWidth;
                    aniContainerLp.height = aniHeight;
                    // The scan area is placed the same way as the code: its offset relative to the
                    // frame plus the padding.
                    aniContainerLp.bottomMargin = aniBottom + qrPadding;
                    aniContainerLp.leftMargin = aniLeft + qrPadding;
                }
                if (aniImage.getLayoutParams() != null && aniImage.getLayoutParams() instanceof LayoutParams) {
                    LayoutParams aniImageLp = (LayoutParams) aniImage.getLayoutParams();
                    aniImageLp.width = aniWidth;
                    // Type 1 uses a beam strip at its scaled image height; other types fill the
                    // whole scan area.
                    if (animType == 1) {
                        aniImageLp.height = beamNow;
                    } else {
                        aniImageLp.height = aniHeight;
                    }
                }
                // An animator from an earlier height is ended first so only one runs at a time.
                if (anim != null) {
                    anim.end();
                    anim = null;
                }
                // Counts from 0 to the scan height and restarts from 0 forever, each cycle lasting
                // the configured duration; the listener receives each value along with the ratio.
                anim = ValueAnimator.ofInt(0, aniHeight);
                anim.setDuration(AdConfig.getInstance().getQRCodeAnimDuration());
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.setRepeatMode(ValueAnimator.RESTART);
                anim.addUpdateListener(new QRCodeScanAnimListener(this, ratio));
                anim.start();
            }
        } else {
            AdLog.error(TAG, "updatQRCode error");
        }
    }

    /**
     * Close and remove the qrcode code
     */
    public void close() {
        AdLog.debug("close");
        // The flag is set first, so a later attachTo, or a showView that reaches its check after
        // updatQRCode, stops there.
        isClose = true;
        // Views must be changed on the main thread, so from any other thread the removal is sent
        // to the main-looper handler instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            remove();
        } else {
            mHandler.sendEmptyMessage(MESSAGE_REMOVE);
        }
    }

    // Remove qrcode from screen
    protected void remove() {
        AdLog.debug("remove");
        // Ending the infinite animator stops its updates before the view is detached.
        if (anim != null) {
            anim.end();
        }
        anim = null;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        try {
            // Any failure here is swallowed; the field is cleared only after a successful
            // unregister.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(adSuperCornerReceiver);
            adSuperCornerReceiver = null;
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        AdLog.debug(TAG, "onSizeChanged: "
                + ", w: " + w
                + ", h: " + h
                + ", oldw: " + oldw
                + ", oldh: " + oldh);
        // A zero new size is ignored, and updatQRCode skips a height it has already laid out.
        // Resizes are posted so they run after the current layout pass.
        if (w == 0 || h == 0) {
            // ignore
        } else {
            mHandler.post(new QRCodeUpdateRunnable(this));
        }
    }

    /**
     * Closes the qrcode when a super corner broadcast arrives with iswhole false
     */
    private class SuperCornerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as true, so only an explicit false closes the view.
            boolean iswhole = intent.getBooleanExtra("iswhole", true);
            if (!iswhole) {
                close();
            }
        }
    }

    private void registerSuperCornerReceiver() {
        // The null check keeps a second call from registering another receiver.
        if (adSuperCornerReceiver == null) {
            adSuperCornerReceiver = new SuperCornerReceiver();
            try {
                IntentFilter filter = new IntentFilter();
                // Senders must broadcast this exact action string through the same local broadcast
                // manager.
                filter.addAction("superconer_show");
                LocalBroadcastManager.getInstance(mContext).registerReceiver(adSuperCornerReceiver, filter);
                AdLog.debug(TAG, "registerSuperCornerReceiver");
            } catch (Throwable e) {
                // registration failures are ignored
            }
        }
    }

    /**
     * Feedback video player status
     *
     * @param CallBackType can use {@link #PLAYER_LOADING} to {@link #PLAYER_MIDAD_STOP} instead
     */
    public void informPlayerStatus(int CallBackType) {
        AdLog.info(TAG, "informPlayerStatus: " + CallBackType);
        // Every other state, loading included, is ignored; a mid-roll ad starting closes the code.
        switch (CallBackType) {
            case PLAYER_LOADING:
                break;
            case PLAYER_MIDAD_START:
                close();
                break;
        }
    }
}
