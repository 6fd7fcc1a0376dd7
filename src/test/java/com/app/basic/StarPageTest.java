package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.app.basic.star.home.view.starFollowButtonView.StarFollowButtonView;

import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb;
import com.lib.am.userdata.parser.StarParser;
import com.lib.baseView.widget.FocusImageButtonTest.Marked;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.trans.event.http.HttpTaskResult;
import com.plugin.res.ResManager;
import com.quadarix.android.InitHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StarPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Link type 69 opens the star page with the star's bio; follow adds one follower, unfollow takes it back. */
    @Test
    public void starPageShowsTheStarAndFollows() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(69).setSid("s1").setTitle("Mia Chen").build());
        View root = page.getWindow().getDecorView();
        // the star's details, and the follow state once the page's own lookup answered
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("Mia Chen|") && RouteOpener.texts(root).contains("|关注|")));
        String followers = ResManager.getInstance().getString(R.string.star_follow_num);
        String shown = RouteOpener.texts(root);
        for (String text : new String[]{"voice actor", "Hangzhou", "Voices animals in many cartoons.", "0" + followers,
                "3" + ResManager.getInstance().getString(R.string.star_detail_season)}) {
            assertTrue(shown, shown.contains(text + "|"));
        }

        View follow = page.findViewById(R.id.star_follow);
        follow.performClick();
        assertTrue(RouteOpener.texts(root), RouteOpener.texts(root).contains("1" + followers + "|") && RouteOpener.texts(root).contains("|已关注|"));
        // the follow is stored before the next press, as between two presses of a remote; pressed at once, the
        // page's store and delete may run the other way round and leave the star followed for later tests
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getStarAttention("Mia Chen", null) != null));
        follow.performClick();
        assertTrue(RouteOpener.texts(root), RouteOpener.texts(root).contains("0" + followers + "|") && RouteOpener.texts(root).contains("|关注|"));
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getStarAttention("Mia Chen", null) == null));
    }

    /** The follows fetched from the user centre are kept in the star table, under each star's name. */
    @Test
    public void fetchedFollowsAreKeptUnderTheStarsName() throws Exception {
        RouteOpener.startPastLicence();
        HttpTaskResult reply = new HttpTaskResult();
        // as the star page's follows were sent: the star's sid as "name", its name as "sid"
        reply.setMessage("{\"status\":200,\"data\":[{\"name\":\"s7\",\"sid\":\"Leo Park\",\"icon2\":\"leo.png\"},"
                + "{\"name\":\"s8\",\"sid\":\"Ann Lee\",\"icon2\":\"ann.png\"}]}");
        StarParser parser = new StarParser(3);
        parser.inputs(reply);

        assertTrue(parser.doTask());
        assertTrue(RouteOpener.waitFor(() -> KidsDbManager.getInstance().getStarAttention("Ann Lee", null) != null));
        assertEquals("s7", ((RecordDb.FavoriteItem) KidsDbManager.getInstance().getStarAttention("Leo Park", null)).sid);
    }

    /** The follow button's normal background goes down first and its label is drawn over it. */
    @Test
    public void theFollowButtonsLabelIsDrawnOverItsBackground() throws Exception {
        InitHelper.initPlugins();
        List<String> drawn = new ArrayList<>();
        StarFollowButtonView button = new StarFollowButtonView(RuntimeEnvironment.getApplication());
        Field background = StarFollowButtonView.class.getDeclaredField("normalBackground");
        background.setAccessible(true);
        background.set(button, new Marked("background", drawn));
        button.findViewById(R.id.star_follow_button_btn_text).setBackground(new Marked("label", drawn));
        button.measure(View.MeasureSpec.makeMeasureSpec(174, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(174, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 174, 174);

        button.draw(new Canvas(Bitmap.createBitmap(174, 174, Bitmap.Config.ARGB_8888)));

        assertEquals("[background, label]", drawn.toString());
    }
}
