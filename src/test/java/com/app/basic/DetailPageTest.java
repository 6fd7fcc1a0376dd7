package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.detail.module.actorStar.ActorStarView;
import com.app.basic.detail.module.detailInfo.baseInfo.BaseInfoView;
import com.app.basic.detail.module.recommend.FilmItemView;
import com.app.basic.detail.module.recommend.RcmdRowView;
import com.app.basic.detail.module.summaryComment.SummaryCommentButtonView;
import com.app.basic.detail.module.summaryComment.SummaryCommentView;
import com.app.basic.star.home.StarActivity;

import com.hm.playsdk.PlayerView;
import com.lib.account.MemberManager;
import com.hm.playsdk.info.PlayInfoCenter;
import com.lib.control.PageManager;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.telvino.lib.uisdk.widget.AdapterView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.server.ContentServer;

/** In native graphics, as on a device and in the start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Link type 1 opens the program detail: the detail request's program fills the info module
     * (title, cast, summary, area, year, tags), the episode module counts its episodes, the page's
     * player is handed the first episode; below come the actors and the recommendations, and an
     * actor opens the star page (link type 69).
     */
    @Test
    public void detailPageShowsTheProgramAndPlaysItsFirstEpisode() throws Exception {
        Activity page = openDetail("p101");
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(DetailPageTest::firstEpisodeHanded));
        assertEquals(false, ((PlayerView) page.findViewById(R.id.detail_player_view)).getPlayStatus(12)); // in its small window, not full screen

        String shown = RouteOpener.texts(root);
        // the title as the info module shows it (setupTitle's replace literals are empty in the first commit)
        for (String text : new String[]{")()L)()i)()t)()t)()l)()e)() )()F)()o)()x)() )()T)()a)()l)()e)()s)()", "Mia Chen / Leo Wang", "A young fox and friends explore the forest.",
                "CN", "2019", "animals friendship", "（4 episodes in all）"}) {
            assertTrue(shown, shown.contains(text));
        }

        // scrolled with no frame between the steps: while the player loads, each layout brings its
        // focused row, the first, back into view
        View rows = page.findViewById(R.id.detail_home_recycler_view);
        for (int i = 0; i < 8 && !RouteOpener.texts(root).contains("|More like this|Panda Bakery|"); i++) {
            rows.scrollBy(0, 150);
        }
        assertTrue(RouteOpener.texts(root), RouteOpener.texts(root).contains("|Stars|Mia Chen|Leo Wang|More like this|Panda Bakery|"));

        AdapterView<?> list = find(find(root, ActorStarView.class), AdapterView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(RouteOpener.waitFor(() -> PageManager.getInstance().getTopRecord().getActivity() instanceof StarActivity
                && RouteOpener.texts(root).contains("Voices animals in many cartoons.")));
    }

    /** A chosen episode plays in the page's player, full screen. */
    @Test
    public void detailPagePlaysAChosenEpisode() throws Exception {
        Activity page = openDetail("p101");
        assertTrue(RouteOpener.waitFor(DetailPageTest::firstEpisodeHanded));

        ((ViewGroup) page.findViewById(R.id.variety_show_program_view_content)).getChildAt(2).performClick();
        assertTrue(RouteOpener.waitFor(() -> "The Big Race".equals(PlayInfoCenter.getPlayInfo().getTitle())));
        assertEquals(true, ((PlayerView) page.findViewById(R.id.detail_player_view)).getPlayStatus(12)); // full screen
    }

    /**
     * The remote on the page's first focus, the Full screen button: ENTER switches the player to
     * full screen, BACK returns it to its small window and the focus to the button.
     */
    @Test
    public void fullScreenButtonSwitchesThePlayerAndBackReturnsToTheSmallWindow() throws Exception {
        Activity page = openDetail("p101");
        assertTrue(RouteOpener.waitFor(() -> firstEpisodeHanded() && page.findViewById(10) != null && page.findViewById(10).isFocused()));
        PlayerView player = page.findViewById(R.id.detail_player_view);

        press(page, KeyEvent.KEYCODE_ENTER);
        assertTrue(RouteOpener.waitFor(() -> Boolean.TRUE.equals(player.getPlayStatus(12))));

        press(page, KeyEvent.KEYCODE_BACK);
        assertTrue(RouteOpener.waitFor(() -> Boolean.FALSE.equals(player.getPlayStatus(12)) && page.findViewById(10).isFocused()));
        assertFalse(page.isFinishing());
    }

    /** The summary view holds its layout once, whichever constructor makes it. */
    @Test
    public void summaryViewInflatesItsLayoutOnce() {
        Activity start = RouteOpener.start();
        assertEquals(1, new SummaryCommentView(start).getChildCount());
        assertEquals(1, new SummaryCommentView(start, null).getChildCount());
    }

    /** The summary button's label shows on its background: drawn with and without it, the pictures differ. */
    @Test
    public void summaryButtonShowsItsLabelOverItsBackground() {
        Activity start = RouteOpener.start();
        assertFalse(drawButton(start, "More").sameAs(drawButton(start, "")));
    }

    private static Bitmap drawButton(Activity context, String text) {
        SummaryCommentButtonView button = new SummaryCommentButtonView(context);
        button.setBtnText(text);
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 200, 64);
        Bitmap picture = Bitmap.createBitmap(200, 64, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(picture));
        return picture;
    }

    /** A rights update that comes before the info view has its program passes it by. */
    @Test
    public void infoViewTakesARightsUpdateBeforeItsProgram() {
        BaseInfoView view = new BaseInfoView(RouteOpener.start());
        MemberManager.getInstance().notifyRightsUpdated(0);
        ShadowLooper.idleMainLooper();
        view.unregisterRights();
    }

    /**
     * The page keeps its focus while another page is over it: the Save button focused, a second
     * program's detail opened over the page and BACK pressed, the focus is on Save again.
     */
    @Test
    public void backToTheDetailPageRestoresTheFocusedButton() throws Exception {
        Activity page = openDetail("p101");
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(() -> firstEpisodeHanded() && page.findViewById(10) != null && page.findViewById(10).isFocused()));
        press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(page.findViewById(3).isFocused());

        assertEquals(0, AppRouterUtil.routerTo(page, new BasicRouterInfo.RouterInfoBuilder().setLinkType(1).setLinkValue("p102").build()));
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|CN|2020|animals food|")));
        press(page, KeyEvent.KEYCODE_BACK);
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|CN|2019|animals friendship|")
                && page.findViewById(3) != null && page.findViewById(3).isFocused()));
    }

    /**
     * A recommended program opened from its card and BACK pressed, the focus is on that card
     * again.
     */
    @Test
    public void backToTheDetailPageRestoresTheFocusedRecommendation() throws Exception {
        Activity page = openDetail("p101");
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(DetailPageTest::firstEpisodeHanded));
        View rows = page.findViewById(R.id.detail_home_recycler_view);
        for (int i = 0; i < 8 && find(root, RcmdRowView.class) == null; i++) {
            rows.scrollBy(0, 150);
        }
        ((FilmItemView) find(root, RcmdRowView.class).getChildAt(0)).requestInnerFocus();
        press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(find(root, RcmdRowView.class).getChildAt(1).findViewById(R.id.focus_long_video_view).isFocused());

        press(page, KeyEvent.KEYCODE_ENTER);
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|US|2021|science friendship|")));
        press(page, KeyEvent.KEYCODE_BACK);
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|CN|2019|animals friendship|")
                && find(root, RcmdRowView.class) != null
                && RouteOpener.texts(find(root, RcmdRowView.class).getChildAt(1)).equals("Robot Garden|")
                && find(root, RcmdRowView.class).getChildAt(1).findViewById(R.id.focus_long_video_view).isFocused()));
    }

    private static void press(Activity page, int keyCode) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static Activity openDetail(String sid) throws Exception {
        // The page's player needs the player's activity. The stand-in refuses the box's licence, and
        // the licence page is routed 3 s later only over a page host: the detail page is opened
        // after that time, so that it stays on top.
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(1).setLinkValue(sid).build()));
        return Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static boolean firstEpisodeHanded() {
        return PlayInfoCenter.getPlayInfo() != null && "The Lost Kite".equals(PlayInfoCenter.getPlayInfo().getTitle());
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
