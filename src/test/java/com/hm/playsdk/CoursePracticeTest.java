/*
 * Plays a lesson of today's course task through PlayerView on the shadow media player, answers its
 * practice question with a remote key, and checks the task's reward count and the lesson's score
 * afterwards. The steps are chained asynchronously: taking the main course, then fetching today's
 * task, then its play data, then playing, then the question, the answer, and the reports. Each
 * step is awaited through runUntil. find locates the question view. drawInvalidated replays the
 * frames a device would draw, so the answer animation can finish. The second test feeds a JSON
 * response straight to CourseRecommendParser.
 */
package com.hm.playsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.hm.playsdk.api.CourseApi;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.model.CourseData;
import com.hm.playsdk.model.LearningRecord;
import com.hm.playsdk.parser.CourseRecommendParser;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.viewModule.tips.practice.PracticeView;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.quadarix.android.InitHelper;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.ContentServer;

/**
 * Course practice as the player runs it: the user takes a free course as main course, a lesson of its
 * today's task plays in the player, which asks for the lesson's reward and question, shows the question
 * when the lesson ends, and reports the watched lesson and the answer, which today's task then shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the options' nine-patch shadow as a device does
public class CoursePracticeTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void startSdk() {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        // 400 ms of looper time, so work posted during the play SDK's start runs before the test.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    }

    /** Lets the app's threads and the main looper run until the condition holds (bounded). */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of a 20 ms sleep plus 100 ms of looper time, about 6 s wall and 30 s
        // looper.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /** The first shown view of the type in the tree, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // isShown also requires every ancestor to be visible and attached, so hidden instances are
        // skipped. The search is depth-first in child order, and a matching parent wins over its
        // children.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A frame as the device draws it: each view that asked to be redrawn since the last frame (not its groups) draws again. */
    private static void drawInvalidated(View view, Canvas screen) {
        if (!(view instanceof ViewGroup)) {
            // Groups are never drawn themselves, only their leaves. Drawing clears a view's dirty
            // flag, so the next frame draws only views invalidated since.
            if (view.isDirty()) {
                view.draw(screen);
            }
            return;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            drawInvalidated(((ViewGroup) view).getChildAt(i), screen);
        }
    }

    /** The score that today's task gives the lesson, or -1 if the task does not list it. */
    private static int score(LearningRecord task, String lessonId) {
        // Searches every unit of the task, not only the current one, and returns the first item
        // whose id matches.
        for (LearningRecord.UnitItem unit : task.units) {
            for (LearningRecord.QuestionItem item : unit.questions) {
                if (item.id.equals(lessonId)) {
                    return item.score;
                }
            }
        }
        return -1;
    }

    @Test
    public void aLessonPlayedToItsEndAsksItsQuestionAndTodaysTaskShowsTheLessonAndTheAnswer() throws Exception {
        // the user takes the free course c2 as main course (the catalogue's first, c1, is for members only)
        AtomicBoolean taken = new AtomicBoolean();
        CourseApi.fetchMainCourse("c2", "0", new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int taskType, String resultInfo, boolean success, T data) {
                // On failure taken stays false, so runUntil times out and the assertion fails.
                taken.set(success);
            }
        });
        assertTrue("main course taken", runUntil(taken::get));
        // today's task and the play data of its lessons, as the learn-task page asks for them
        CourseTaskManager tasks = CourseTaskManager.getInstance();
        // The manager is a process-wide instance, so it is reset before the requests.
        tasks.reset();
        AtomicReference<PlayData> playData = new AtomicReference<>();
        // The play data is requested only after today's task has answered.
        tasks.getTodayTask(0, (ok, task) -> tasks.requestPlayData(1, (ok2, data) -> playData.set(data)));
        assertTrue(runUntil(() -> playData.get() != null));
        LearningRecord task = tasks.getTask();
        // The reward count before the lesson. The final check adds the lesson's 1 and the
        // question's 2 to it.
        int contentStatus = task.contentStatus;
        // The lesson that will play is picked from the current unit by the play data's index.
        LearningRecord.QuestionItem lesson = task.currentUnit.questions.get(playData.get().getPlayIndex());
        assertEquals(0, lesson.score);

        // Every data source gets 5 s of media with a 100 ms prepare delay, so the lesson ends well
        // within runUntil's 30 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusManagerLayout page = new FocusManagerLayout(activity);
        activity.setContentView(page);
        PlayerView view = new PlayerView(activity);
        page.addView(view, new ViewGroup.LayoutParams(-1, -1));
        view.startPlay(playData.get());
        // the device makes the player's surface
        assertTrue(runUntil(() -> ((ViewGroup) view.getChildAt(0)).getChildCount() > 0));
        SurfaceView surface = (SurfaceView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }

        // the lesson plays to its end, and the player shows the lesson's question
        assertTrue("practice shown", runUntil(() -> find(page, PracticeView.class) != null));
        // The first option holds the focus, so the OK press answers it.
        assertTrue(find(page, PracticeView.class).findViewById(R.id.view_practice_qa_option1).hasFocus());
        // the child answers with the remote's OK on the option that has the focus
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // the device draws the option's answer animation frame by frame
        Canvas screen = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        // One full draw first, so later frames redraw only invalidated views.
        page.draw(screen);
        // the watched lesson and the answered question are reported: today's task shows the lesson
        // watched and holds both rewards (the catalogue's 1 for a lesson and 2 for a question)
        runUntil(() -> {
            // A frame is drawn in every round, so the animation advances while the reports are
            // awaited.
            drawInvalidated(page, screen);
            // For example, a baseline of 5 must reach 8.
            return tasks.getTask().contentStatus == contentStatus + 1 + 2;
        });
        assertEquals(contentStatus + 1 + 2, tasks.getTask().contentStatus);
        // The lesson that was 0 before playing now has score 1.
        assertEquals(1, score(tasks.getTask(), lesson.id));
    }

    @Test
    public void theCoursesToGoOnWithAreReadWhenACourseHasNoMemberInfo() throws Exception {
        // Only the second course has a memberInfo, with member_status 1. The first has none at
        // all.
        EventResult<?> result = new CourseRecommendParser().handResponse(new JSONObject("{\"title\":\"Go on learning\","
                + "\"course_list\":[{\"courseSid\":\"c2\",\"vipType\":0},{\"courseSid\":\"c3\",\"memberInfo\":{\"member_status\":1}}]}"));

        // Code 200 means the response was parsed despite the missing member info.
        assertEquals(200, result.code);
        CourseData data = (CourseData) result.data;
        assertEquals(2, data.courseList.size());
        assertEquals("c2", data.courseList.get(0).courseSid);
        // The course whose member_status is 1 is the one read as joined.
        assertTrue(data.courseList.get(1).joined);
    }
}
