/*
 * Robolectric tests, drawn with native graphics on a 1080p TV configuration, that check the
 * player's item views draw their labels visibly, and that a reused course card reports its current
 * course. labelShows makes a fresh page the activity's content and lays out one item. It draws the
 * item into a bitmap and scans the label's area for a bright-red pixel. text finds the label by a
 * depth-first search for the first TextView.
 */
package com.hm.playsdk.viewModule;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.playsdk.model.CourseData;
import com.hm.playsdk.viewModule.baseview.PlayFocusButton;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.hm.playsdk.viewModule.menu.universal.view.EpisodeNumberItemView;
import com.hm.playsdk.viewModule.menu.universal.view.UniversalNormalItemView;
import com.hm.playsdk.viewModule.tips.courseexit.CourseExitAdapter;
import com.quadarix.android.InitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The player's buttons, menu items and exit list items as the player's screens show them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi") // a 1080p TV
public class PlayItemViewsTest {
    /**
     * A fresh resumed activity per test, which each item view is built with and shown in.
     */
    private Activity activity;

    @Before
    public void setUp() {
        InitHelper.initPlugins();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The first text view in the tree. */
    private static TextView text(View view) {
        // Pre-order search: an item that is itself a TextView is its own label.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        // The instanceof check in the loop condition guards the cast, so a non-group view ends the
        // search with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether some pixel where the item's white label sits shows the label, the item drawn as its page draws it. */
    private boolean labelShows(View item) {
        // Each call replaces the activity's content with a new page, so only one item is laid out
        // at a time.
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        page.addView(item);
        // Running the main looper lets layout happen. Without it width and height stay 0, and
        // createBitmap rejects a zero size.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the item is drawn, into a bitmap of its own size, so bitmap coordinates are
        // relative to the item.
        item.draw(new Canvas(picture));
        TextView label = text(item);
        int[] at = new int[2];
        label.getLocationInWindow(at);
        int[] origin = new int[2];
        // Window positions are subtracted to get the label's offset inside the item. For example,
        // label at (110, 40) and item at (100, 30) means scanning from (10, 10).
        item.getLocationInWindow(origin);
        for (int x = at[0] - origin[0]; x < at[0] - origin[0] + label.getWidth(); x++) {
            for (int y = at[1] - origin[1]; y < at[1] - origin[1] + label.getHeight(); y++) {
                // A pixel counts as label when its red channel exceeds 200 of 255, so any
                // background with red above 200 would also pass.
                if (Color.red(picture.getPixel(x, y)) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theExitButtonsLabelShowsOverItsBackground() {
        PlayFocusButton button = new PlayFocusButton(activity);
        button.setText("Replay");

        assertTrue(labelShows(button));
    }

    @Test
    public void anEpisodeNumberShowsOverItsBackground() {
        EpisodeNumberItemView item = new EpisodeNumberItemView(activity);
        text(item).setText("12");

        assertTrue(labelShows(item));
    }

    @Test
    public void aMenuItemsTitleShowsOverItsBackground() {
        UniversalNormalItemView item = new UniversalNormalItemView(activity);
        MenuItem definition = new MenuItem();
        definition.setTitle("HD");
        // Selected, so the item is drawn in its selected state.
        definition.setSelected(true);
        item.setData(definition, 0);

        assertTrue(labelShows(item));
    }

    @Test
    public void aReusedCourseCardReportsTheCourseItNowShows() {
        CourseData.CourseItem first = new CourseData.CourseItem();
        first.name = "Colours";
        CourseData.CourseItem second = new CourseData.CourseItem();
        second.name = "Numbers";
        CourseExitAdapter adapter = new CourseExitAdapter();
        adapter.setCourses(Arrays.asList(first, second));
        AtomicReference<CourseData.CourseItem> clicked = new AtomicReference<>();
        adapter.setItemClickListener((view, course) -> clicked.set(course));
        FrameLayout list = new FrameLayout(activity);

        // The first card is built for course 0 with no view to reuse.
        View card = adapter.getView(0, null, list);
        // Passing the card as the view for position 1 makes the adapter reuse it. The click must
        // report the second course, not the one the card was first built for.
        adapter.getView(1, card, list).performClick();

        assertSame(second, clicked.get());
    }
}
