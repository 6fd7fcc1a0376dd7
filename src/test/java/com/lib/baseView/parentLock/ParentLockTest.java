package com.lib.baseView.parentLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.baseView.parentLock.manager.ParentLockViewManager;
import com.lib.baseView.parentLock.view.ParentLockView;
import com.lib.common.R;
import com.lib.control.activity.SingleActivity;
import com.lib.trans.page.bus.BasePageManager;
import com.quadarix.android.InitHelper;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The child lock of the settings page: a times table question that a parent answers in five minutes. */
@RunWith(RobolectricTestRunner.class)
public class ParentLockTest {

    private final List<Integer> outcomes = new ArrayList<>();
    private ParentLockViewManager lock;
    private ParentLockView view;

    @Before
    public void setUp() {
        InitHelper.initPlugins();
        SingleActivity page = Robolectric.buildActivity(SingleActivity.class).setup().get();
        // the settings page's frame: the lock view inside the page's focus manager
        FocusManagerLayout root = new FocusManagerLayout(page);
        view = new ParentLockView(page);
        view.setId(R.id.parent_lock_manager_view);
        root.addView(view);
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(root);
        lock = new ParentLockViewManager();
        lock.bindView(root);
        lock.registerEventListener(new BasePageManager.ViewManagerListener() {
            public <T> void handleViewManager(int id, int event, T data) {
                outcomes.add(event);
            }
        });
        lock.setViewVisibility(true);
    }

    private void type(int digit) {
        ViewGroup keyboard = view.findViewById(R.id.parent_lock_keyboard_view);
        keyboard.getChildAt(digit == 0 ? 9 : digit - 1).performClick();
    }

    private int answer() {
        String[] question = ((TextView) view.findViewById(R.id.parent_lock_keyboard_questions)).getText().toString().split(" x | = ?");
        return Integer.parseInt(question[0].trim()) * Integer.parseInt(question[1].trim());
    }

    @Test
    public void theRightAnswerUnlocks() {
        int answer = answer();
        assertTrue(answer >= 10);
        assertEquals(View.VISIBLE, view.getVisibility());

        type(answer / 10);
        type((answer % 10 + 1) % 10);
        assertEquals("a wrong answer does not unlock", 0, outcomes.size());

        type(answer / 10);
        type(answer % 10);
        assertEquals("[256]", outcomes.toString());
    }

    @Test
    public void backOrFiveMinutesKeepItLocked() {
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[512]", outcomes.toString());

        lock.setViewVisibility(false);
        lock.setViewVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        assertEquals("[512, 512]", outcomes.toString());
    }
}
