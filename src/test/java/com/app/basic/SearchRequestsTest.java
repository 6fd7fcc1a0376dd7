package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.basic.search.request.SearchRequests;
import com.app.basic.search.statistics.SearchModels;
import com.lib.app.model.AppConstants;
import com.lib.router.RouteOpener;
import com.lib.trans.event.EventParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.ContentServer;

/**
 * The search page (link type 80) stops while its layout is inflated (KeyBoardView's background
 * colour); these are the requests that its view managers send, as they send them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The hot list, the suggestions for a typed letter and the results for a keyword, each parsed from the server's answer. */
    @Test
    public void searchRequestsGiveHotListSuggestionsAndResults() throws Exception {
        RouteOpener.start();
        List<Object> answers = new ArrayList<>();
        EventParams.Feedback feedback = new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int event, String key, boolean isNetSuccess, T t) {
                answers.add(t);
            }
        };
        // the page asks for the hot list under its content type, which is "launcher"
        SearchRequests.requestHotSearch("launcher", feedback);
        assertTrue(RouteOpener.waitFor(() -> answers.size() == 1));
        SearchRequests.requestAssociate("f", "launcher", feedback);
        assertTrue(RouteOpener.waitFor(() -> answers.size() == 2));
        SearchRequests.requestAssociateResult("fox", "launcher", feedback);
        assertTrue(RouteOpener.waitFor(() -> answers.size() == 3));

        List<String> hot = new ArrayList<>();
        for (AppConstants.RouterInfo item : ((SearchModels.HotSearchResult) answers.get(0)).details) {
            hot.add(item.title);
        }
        assertTrue(hot.toString(), hot.contains("Little Fox Tales"));
        assertEquals("Little Fox Tales", ((SearchModels.AssociateResult) answers.get(1)).results.get(0).title);

        SearchModels.SearchResult result = (SearchModels.SearchResult) answers.get(2);
        SearchModels.SearchResult.SearchResultItem found = result.sections.get(0).items.get(0);
        assertEquals("Little Fox Tales", found.title);
        // a result opens the page of its link type: 1, the program detail of its sid
        assertEquals(1, found.linkType);
        assertEquals("p101", found.linkValue);
    }
}
