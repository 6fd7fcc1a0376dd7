/*
 * Builds a ShowQRCodeView holding a QR bitmap of the url and its caption, sizes it, and shows it
 * centred through TopWindowHelper over the given activity.
 */
package com.lib.baseView.qrView;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.zxing.WriterException;
import com.lib.util.DefaultValues;
import com.lib.view.R;
import com.lib.view.widget.popup.TopWindowHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;

/**
 * Shows a QR code for a url with a caption in a window over the page; the back key closes it.
 */
public class QrCodeHelper {

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static QrCodeHelper instance;

    public static QrCodeHelper getInstance() {
        if (instance == null) {
            instance = new QrCodeHelper();
        }
        return instance;
    }

    public void showQrCode(Activity activity, String url, String text) throws WriterException {
        ShowQRCodeView view = new ShowQRCodeView(activity);
        // The QR bitmap is 400 scaled units square inside a 600-unit view; a url the encoder
        // rejects throws WriterException out of showQrCode before anything is shown.
        view.setData(DefaultValues.createQrBitmap(url, ScaleUtil.scale(400)));
        view.setDataTxt(text);
        // Focusable so the view can take key input while shown.
        view.setFocusable(true);
        view.setTag(R.id.pop_cancle_flag, "1");
        view.setLayoutParams(new FrameLayout.LayoutParams(ScaleUtil.scale(600), ScaleUtil.scale(600), Gravity.CENTER));
        TopWindowHelper.showMiddle(activity, view, Gravity.CENTER);
    }
}
