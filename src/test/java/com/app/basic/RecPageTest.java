/*
 * A single test gives a carousel card with an empty subCards list to the rec page's
 * RecCarouselPosterWidget and to the row's CarouselPosterView, each built on what
 * RouteOpener.start() returns. The test has no assertion: it passes as long as neither setData
 * throws.
 */
package com.app.basic;

import com.app.basic.rec.widget.RecCarouselPosterWidget;
import com.lib.baseView.rowview.templete.poster.CarouselPosterView;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RecPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** A carousel card without sub-cards binds, showing no image, on the rec page and in a row. */
    @Test
    public void aCarouselWithoutSubCardsBinds() {
        CardViewItem carousel = new CardViewItem();
        carousel.card = new CardItem();
        carousel.card.subCards = new ArrayList<>();
        new RecCarouselPosterWidget(RouteOpener.start()).setData(carousel);
        new CarouselPosterView(RouteOpener.start()).setData(carousel);
    }
}
