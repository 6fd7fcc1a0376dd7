/*
 * Renders text as a black-and-white QR code Bitmap. createQrCode asks ZXing for a UTF-8 QR matrix
 * at the requested size, then addQuietZone cuts that matrix down to its dark modules' bounding box
 * and pads it with exactly margin blank cells on each side. The bitmap is painted from that
 * rebuilt matrix, so its size comes from the content plus margins, not from width and height. Any
 * failure yields null.
 */
package com.tencent.ktsdk.common.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.ktsdk.common.log.TVCommonLog;

import java.util.Hashtable;

public class QrCodeUtils {

    public static Bitmap createQrCode(int width, int height, int margin, String content) {
        TVCommonLog.d("QRCodeUtils", "### createImage:strContent=" + content
                + ",width=" + width
                + ",height=" + height
                + ",margin=" + margin);
        if (null != content) {
            try {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                QRCodeWriter writer = new QRCodeWriter();
                // ZXing scales the code to fit width by height and adds its own border. The next
                // step discards that border.
                BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE,
                        width,
                        height,
                        hints
                );
                // Returns null when the matrix has no dark modules. That skips the bitmap step and
                // ends in the final null.
                bitMatrix = addQuietZone(bitMatrix, margin);
                if (null != bitMatrix) {
                    int w = bitMatrix.getWidth();
                    int h = bitMatrix.getHeight();
                    // Output size is the cropped size plus margins. For example, content spanning
                    // 180 cells with margin 10 gives a 200-pixel-wide bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(w, h,
                            Bitmap.Config.ARGB_8888);
                    for (int x = 0; x < w; x++) {
                        for (int y = 0; y < h; y++) {
                            bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    return bitmap;
                }
            } catch (Throwable ex) {
                TVCommonLog.e("QRCodeUtils", "### createImage:ERR=" + ex.getMessage());
            }
        }
        return null;
    }

    // Crops the matrix to its content and surrounds it with a margin of the given size.
    private static BitMatrix addQuietZone(BitMatrix matrix, int margin) {
        // getEnclosingRectangle gives {left, top, width, height} of the set bits, or null when
        // none are set.
        int[] enclosing = matrix.getEnclosingRectangle();
        if (null != enclosing && enclosing.length > 3) {
            int width = enclosing[2] + 2 * margin;
            int height = enclosing[3] + 2 * margin;
            BitMatrix newMatrix = new BitMatrix(width, height);
            newMatrix.clear();
            // Only the inner area is copied, so the margin-wide frame stays clear. Target (x, y)
            // reads source (x - margin + left, y - margin + top).
            for (int x = margin; x < width - margin; x++) {
                for (int y = margin; y < height - margin; y++) {
                    if (matrix.get(x - margin + enclosing[0], y - margin + enclosing[1])) {
                        newMatrix.set(x, y);
                    }
                }
            }
            return newMatrix;
        }
        return null;
    }

}
