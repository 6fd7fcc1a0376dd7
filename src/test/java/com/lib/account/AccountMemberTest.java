package com.lib.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lib.am.account.parser.LoginPollParser;
import com.lib.am.activity.MoreTvPayActivity;
import com.lib.am.member.parser.MemberRightsParser;
import com.lib.am.member.parser.MemberSupportListParser;
import com.lib.control.activity.SingleActivity;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.StorageUtil;
import com.quadarix.android.InitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AccountMemberTest {

    private SingleActivity page;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void setUp() {
        InitHelper.initPlugins();
        page = Robolectric.buildActivity(SingleActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().clearAccountInfo();
        MemberManager.getInstance().clearMemberData();
        StorageUtil.removeMemory(MemberTypes.StorageKeys.memberSupportKey);
    }

    /** An answer of the server, run through the app's own parser as the request chain runs it. */
    private static Object parse(JsonTask parser, String body) {
        HttpTaskResult answer = new HttpTaskResult();
        answer.setCode(200);
        answer.setMessage(body);
        parser.inputs(answer);
        parser.doTask();
        return ((EventResult<?>) parser.outputs()).data;
    }

    private static void logIn() {
        MemberTypes.LoginResult login = (MemberTypes.LoginResult) parse(new LoginPollParser(),
                "{\"status\":200,\"extra\":{\"state\":2,\"accountId\":\"u42\",\"accessToken\":\"at-1\",\"refreshToken\":\"rt-1\","
                        + "\"nickname\":\"Mia%20Chen\",\"loginType\":\"wechat\"}}");
        assertEquals(2, login.resultCode);
        // what the login page does with a logged-in poll
        AccountManager.getInstance().saveAccountInfo(login.accountInfo);
        AccountManager.getInstance().notifyStateChanged(2);
    }

    private static String rights(String isVip, String type) {
        return "{\"status\":200,\"data\":{\"member\":[{\"code\":\"kids_vip\",\"name\":\"Kids VIP\",\"channel\":\"kids\","
                + "\"isVip\":\"" + isVip + "\",\"type\":\"" + type + "\",\"effTime\":4102444800000}]}}";
    }

    @Test
    public void loginIsStoredAndTheListenersHearOfIt() {
        final List<Integer> heard = new ArrayList<>();
        MemberTypes.StateListener listener = heard::add;
        AccountManager.getInstance().addStateListener(listener);

        logIn();
        shadowOf(Looper.getMainLooper()).idle();
        AccountManager.getInstance().removeStateListener(listener);

        assertEquals("[2]", heard.toString());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("u42", AccountManager.getInstance().getAccountId());
        assertEquals("at-1", AccountManager.getInstance().getAccessToken());
        assertEquals("Mia Chen", AccountManager.getInstance().getUserAccount().refreshToken);

        AccountManager.getInstance().clearAccountInfo();
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRightNeedsALogin() {
        parse(new MemberRightsParser(), rights("1", MemberTypes.memberType));

        assertFalse(MemberManager.getInstance().hasRight("kids_vip"));
        assertFalse(MemberManager.getInstance().hasRights());
        assertEquals("", MemberManager.getInstance().getRightCodes());
    }

    @Test
    public void aRightMustBeAMembershipThatTheServerGranted() {
        logIn();

        // the stand-in's answer: a member code that the user does not hold
        parse(new MemberRightsParser(), rights("0", MemberTypes.memberType));
        assertFalse(MemberManager.getInstance().hasRight("kids_vip"));
        // a right of another type
        parse(new MemberRightsParser(), rights("1", "course"));
        assertFalse(MemberManager.getInstance().hasRight("kids_vip"));
    }

    @Test
    public void chargeOpensThePayScreenOnlyForAMembershipTheServerSells() {
        parse(new MemberSupportListParser(), "{\"status\":200,\"data\":[{\"name\":\"Kids VIP\",\"code\":\"kids_vip\",\"channel\":\"kids\","
                + "\"payType\":\"qrcode\",\"copyrightCode\":[\"kids\"]}]}");
        MemberTypes.ChargeParams other = new MemberTypes.ChargeParams();
        other.memberCode = "kids_course";
        assertFalse(MemberManager.getInstance().chargeWithNotice(other, false));
        assertNull(shadowOf(page).getNextStartedActivity());

        MemberTypes.ChargeParams params = new MemberTypes.ChargeParams();
        params.memberCode = "kids_vip";
        assertTrue(MemberManager.getInstance().chargeWithNotice(params, false));

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MoreTvPayActivity.class.getName(), started.getComponent().getClassName());
        // the pay screen takes its order from here
        assertSame(params, StorageUtil.popMemory(MemberTypes.StorageKeys.payParamsKey));
    }
}
