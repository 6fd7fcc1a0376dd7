/*
 * Checks two rec-page card widgets, each built on a fresh activity from RouteOpener.start(). A
 * carousel card with an empty sub-card list must bind without throwing, both in the page widget
 * and in the row view. A small horizontal card, placed before its data is set, must list its
 * subtitle among its texts.
 */
package com.app.basic;

import android.graphics.Rect;

import com.app.basic.rec.widget.RecCarouselPosterWidget;
import com.app.basic.rec.widget.RecSmallHorizontalWidget;
import com.lib.baseView.rowview.templete.poster.CarouselPosterView;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.router.RouteOpener;

import static org.junit.Assert.assertTrue;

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
        // The list is empty but not null, so binding meets zero sub-cards; the test passes only if
        // neither setData call throws.
        carousel.card.subCards = new ArrayList<>();
        new RecCarouselPosterWidget(RouteOpener.start()).setData(carousel);
        new CarouselPosterView(RouteOpener.start()).setData(carousel);
    }

    /** A small horizontal card shows its title and, under its own view, its subtitle. */
    @Test
    public void smallHorizontalCardShowsItsSubtitle() {
        CardViewItem item = new CardViewItem();
        item.card = new CardItem();
        item.card.title = "Panda Bakery";
        item.card.subTitle = "Episode 3";
        RecSmallHorizontalWidget card = new RecSmallHorizontalWidget(RouteOpener.start());
        // The card gets its 360 by 328 area before its data is bound.
        card.initPosition(new Rect(0, 0, 360, 328));
        card.setData(item);
        // The message argument is the card's full text, so a failure shows what did appear.
        assertTrue(RouteOpener.texts(card), RouteOpener.texts(card).contains("Episode 3|"));
    }
}
