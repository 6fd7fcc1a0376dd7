package com.lib.am.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.R;
import com.lib.app.model.DataConstants;
import com.lib.control.activity.SingleActivity;
import com.lib.router.RouteOpener;
import com.lib.util.StorageUtil;
import com.quadarix.android.InitHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTvPayActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().clearAccountInfo();
        MemberManager.getInstance().clearMemberData();
    }

    @Test
    public void chargeShowsTheServersGoodsAndPayQrCodeAndGrantsNothingWhileUnpaid() throws Exception {
        InitHelper.initPlugins();
        Activity page = Robolectric.buildActivity(SingleActivity.class).setup().get();
        // logged in, as the login page leaves it
        DataConstants.UserAccount account = new DataConstants.UserAccount();
        account.accessToken = "payer-1";
        account.name = "at-1";
        account.refreshToken = "Mia";
        AccountManager.getInstance().saveAccountInfo(account);
        // the memberships sold here come from the server (https)
        MemberManager.getInstance().findSupport("kids_vip", false);
        assertTrue("support list", RouteOpener.waitFor(() -> StorageUtil.getMemory(MemberTypes.StorageKeys.memberSupportKey) != null));

        MemberTypes.ChargeParams params = new MemberTypes.ChargeParams();
        params.memberCode = "kids_vip";
        List<Integer> results = new ArrayList<>();
        params.resultListener = (type, data) -> results.add(type);
        assertTrue(MemberManager.getInstance().chargeWithNotice(params, false));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MoreTvPayActivity.class.getName(), started.getComponent().getClassName());

        MoreTvPayActivity pay = Robolectric.buildActivity(MoreTvPayActivity.class, started).setup().get();
        View root = pay.getWindow().getDecorView();
        ImageView qrcode = root.findViewById(R.id.mpay_qrcode_img_view);
        assertTrue("pay QR code shown", RouteOpener.waitFor(() -> qrcode.getDrawable() instanceof BitmapDrawable));
        // the goods of the stand-in's member packages, with their sale prices, and the user
        String texts = RouteOpener.texts(root);
        assertTrue(texts, texts.contains("One month|") && texts.contains("One year|") && texts.contains("15") && texts.contains("128"));
        assertTrue(texts, texts.contains("Mia|"));
        // the stand-in's pay case of the focused goods, as the phone would open it
        assertTrue(LoginActivityTest.decode(((BitmapDrawable) qrcode.getDrawable()).getBitmap())
                .matches("http://.*/case/page\\?connectid=pay-.*"));

        // the page polls the cases every 2 s: nobody pays, so it stays, with no result and no right
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isFinishing());
        assertTrue(results.isEmpty());
        assertFalse(MemberManager.getInstance().hasRight("kids_vip"));
        assertNull("no error dialog", ShadowDialog.getLatestDialog());
    }
}
