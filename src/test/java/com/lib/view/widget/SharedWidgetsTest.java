/*
 * Tests shared widgets on a bare SingleActivity after the library set-up. NetFocusImageView loads
 * a poster over HTTP from ContentServer. The update dialog is added to the page's content view,
 * takes the keys first and closes on back. PopupDialog's buttons answer and dismiss. setUp gives
 * each test a new page and its content view.
 */
package com.lib.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lib.control.activity.SingleActivity;
import com.lib.ota.OtaUpdateDialog;
import com.lib.view.R;
import com.lib.view.widget.dialog.PopupDialog;
import com.quadarix.android.InitHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SharedWidgetsTest {

    private SingleActivity page;
    private ViewGroup content;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The start path's library set-up (image loader, resources), then a page host. */
    @Before
    public void setUp() {
        InitHelper.initPlugins();
        page = Robolectric.buildActivity(SingleActivity.class).setup().get();
        // The content frame is what the update dialog attaches to, and the dialog test checks
        // against it.
        content = page.findViewById(android.R.id.content);
    }

    /**
     * Sends a whole press, down then up, through the activity's key dispatch, so the top window
     * gets both events.
     */
    private static void press(SingleActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void posterComesFromItsUrl() throws Exception {
        NetFocusImageView poster = new NetFocusImageView(page);
        content.addView(poster);

        // The server's host comes from the system property that ContentServer sets.
        poster.displayImage("http://" + System.getProperty(ContentServer.PROPERTY) + "/img/p101.png");
        // Polls up to 500 rounds of a 20 ms sleep and a looper idle, about 10 s, until a bitmap 16
        // pixels wide shows. Any other drawable shown meanwhile does not end the wait.
        for (int i = 0; i < 500 && !(poster.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 16); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the stand-in's poster: 16 by 9 pixels of one colour
        assertTrue(poster.getDrawable() instanceof BitmapDrawable);
        assertEquals(9, ((BitmapDrawable) poster.getDrawable()).getBitmap().getHeight());
        assertEquals(16, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void topWindowTakesTheKeysFirstAndBackClosesIt() {
        final List<String> cancelled = new ArrayList<>();
        OtaUpdateDialog dialog = new OtaUpdateDialog(page);
        // The cancel listener is handed over through the view tag under pop_cancle_listener, and
        // back must call it exactly once.
        dialog.setTag(R.id.pop_cancle_listener, (DialogInterface.OnCancelListener) d -> cancelled.add("back"));
        // After setData the dialog sits in the page's content view, as the next line checks.
        dialog.setData("", false);
        assertSame(content, dialog.getParent());

        // Left moves the dialog's own focus; the page under it never sees the key.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        press(page, KeyEvent.KEYCODE_BACK);

        assertNull(dialog.getParent());
        assertEquals(1, cancelled.size());
        // With the dialog gone, the same key returns false: nothing on the bare page consumes it.
        assertFalse(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
    }

    @Test
    public void dialogButtonAnswersAndCloses() {
        final int[] which = {0};
        new PopupDialog.Builder(page).setTitle("Update").setMessage("A new version is ready")
                .setPositiveButton("OK", (d, w) -> which[0] = w).setNegativeButton("Later", null).show();
        // show made this the latest dialog, so ShadowDialog hands it back.
        PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version is ready", dialog.getRootLayout().messageView.getText().toString());

        // The first child of the button container is the positive button. Its listener gets
        // BUTTON_POSITIVE as which, and the click also dismisses the dialog.
        dialog.getRootLayout().buttonContainer.getChildAt(0).performClick();

        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }
}
