package com.lib.am.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.account.AccountManager;
import com.lib.account.R;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The text that a QR bitmap holds. */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void loginShowsTheServersQrCodeAndStoresNoAccountWhileNobodyScansIt() throws Exception {
        AccountManager.getInstance().clearAccountInfo();
        Activity host = RouteOpener.open(new BasicRouterInfo.RouterInfoBuilder().setLinkType(61).build());
        View root = host.getWindow().getDecorView();
        ImageView qrcode = root.findViewById(R.id.login_qrcode_iv);
        View scanned = root.findViewById(R.id.login_qrcode_scan_status_iv);

        assertTrue("QR code shown", RouteOpener.waitFor(() -> qrcode.getDrawable() instanceof BitmapDrawable));
        assertEquals(View.GONE, root.findViewById(R.id.login_loading_pb).getVisibility());
        // the stand-in's login case, as the phone would open it
        assertTrue(decode(((BitmapDrawable) qrcode.getDrawable()).getBitmap()).matches("http://.*/case/page\\?connectid=login-.*"));

        // the page polls the case every 1.5 s: state 0, nobody scanned it, nobody logged in
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", AccountManager.getInstance().getAccountId());
        assertTrue(scanned.getVisibility() != View.VISIBLE);
        assertNull("no error dialog", ShadowDialog.getLatestDialog());
    }
}
