package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.basic.search.request.SearchRequests;
import com.app.basic.search.statistics.SearchModels;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.view.widget.NetFocusImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.ContentServer;

/** The search page (link type 80), in native graphics as on a device and in the start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchRequestsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * The page opens with its keyboard and the server's hot list; a letter typed on the T9 keyboard
     * (7, then P to the left in the key's pop-up) asks for suggestions and results, which show.
     */
    @Test
    public void searchPageShowsHotWordsAndTheResultsOfATypedLetter() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(80).build());
        View hot = page.findViewById(R.id.search_all_hot);
        assertTrue(RouteOpener.texts(hot), RouteOpener.waitFor(() -> RouteOpener.texts(hot).contains("Letters|Sounds|Colours|")));

        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_LEFT}) {
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            shadowOf(Looper.getMainLooper()).idle();
        }
        View results = page.findViewById(R.id.search_result);
        assertTrue(RouteOpener.texts(results), RouteOpener.waitFor(() -> RouteOpener.texts(results).contains("|Panda Bakery|")));
        assertEquals("P", ((TextView) page.findViewById(R.id.search_keyboard_searchresult)).getText().toString());
        assertTrue(RouteOpener.texts(page.findViewById(R.id.search_associate_word_view)).contains("|Panda Bakery|"));
    }

    /** The hot programs show the VIP mark of Little Fox Tales, the first of them (its markCode in the catalogue). */
    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi") // a 1080p TV, whose list reaches the programs' row
    public void hotProgramsShowTheVipMark() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(80).build());
        View hot = page.findViewById(R.id.search_all_hot);
        assertTrue(RouteOpener.texts(hot), RouteOpener.waitFor(() -> RouteOpener.texts(hot).contains("|Little Fox Tales|")));
        NetFocusImageView vip = hot.findViewById(R.id.search_vertical_hot_poster_item_view1).findViewById(R.id.focus_long_video_view_vip);
        assertEquals(View.VISIBLE, vip.getVisibility());
        assertTrue(vip.getImageUrl(), vip.getImageUrl().endsWith("/img/tag_vip.png"));
        PageManager.getInstance().finishCurrentPage();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A route that names a content type asks for that type's hot list. */
    @Test
    public void theRoutesContentTypeAsksForItsHotList() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(80).setContentType("kids").build());
        View hot = page.findViewById(R.id.search_all_hot);
        assertTrue(RouteOpener.texts(hot), RouteOpener.waitFor(() -> RouteOpener.texts(hot).contains("Letters|Sounds|Colours|")));
        assertEquals("kids", ((SearchModels.HotSearchResult) CoreInitializer.getStorageManager().getMemoryData("KEY_HOT_SEARCH_RECOMMEND")).keyword);
    }

    /** The same word asked for another content type is asked of the server anew, not answered with the other type's kept suggestions. */
    @Test
    public void theSameWordOfAnotherContentTypeIsAskedAnew() throws Exception {
        RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(80).setContentType("kids").build());
        Object[] reply = {null, null};
        SearchRequests.requestAssociate("P", "kids", RouteOpener.feedback(reply, 0));
        assertTrue(RouteOpener.waitFor(() -> reply[0] != null));
        SearchRequests.requestAssociate("P", "launcher", RouteOpener.feedback(reply, 1));
        assertTrue(RouteOpener.waitFor(() -> reply[1] != null));
        Object kids = ((Object[]) reply[0])[0], launcher = ((Object[]) reply[1])[0];
        assertNotNull(kids);
        assertNotNull(launcher);
        assertNotSame(kids, launcher);
    }
}
