package com.hm.playsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.hm.playsdk.api.CourseApi;
import com.hm.playsdk.callback.AbstractResultHandler;
import com.hm.playsdk.callback.ResultCallback;
import com.hm.playsdk.model.CourseStatus;
import com.hm.playsdk.model.LearningRecord;
import com.hm.playsdk.model.QuestionDetail;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.viewModule.tips.practice.PracticeView;
import com.lib.trans.event.http.EventResult;
import com.quadarix.android.InitHelper;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.server.ContentServer;

/** Course practice as the player runs it: today's task, a lesson's reward and question, the answer in the practice view. */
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
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    }

    /** Runs a request and waits, bounded, for its answer (the parsed data, or null). */
    private static <T> T await(Consumer<ResultCallback<T>> request) throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        request.accept((success, data) -> answer.set(new Object[] {data}));
        for (int i = 0; i < 250 && answer.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("answered", answer.get() != null);
        @SuppressWarnings("unchecked") T data = (T) answer.get()[0];
        return data;
    }

    /** A feedback as CourseApi's requests take it, handing the parsed data to callback. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static AbstractResultHandler feedback(ResultCallback callback) {
        AbstractResultHandler handler = new AbstractResultHandler() {
            @Override
            public void processFeedback(int type, String msg, boolean success, Object info) {
                this.callback.onResult(success, info instanceof EventResult ? ((EventResult) info).data : info);
            }
        };
        handler.setCallback(callback);
        return handler;
    }

    private static LearningRecord todayTask() throws Exception {
        CourseTaskManager.getInstance().reset();
        return await(callback -> CourseTaskManager.getInstance().getTodayTask(0, callback));
    }

    /** The option that the practice view shows at index, chosen with the remote's OK. */
    private static boolean answer(PracticeView view, QuestionDetail question, int index) {
        view.bindData(question);
        int[] options = {R.id.view_practice_qa_option1, R.id.view_practice_qa_option2, R.id.view_practice_qa_option3};
        view.findViewById(options[index]).performClick();
        return question.answerCorrect;
    }

    @Test
    public void aLessonOfTodaysTaskIsRewardedAndAsksItsQuestionWhichTheViewJudges() throws Exception {
        LearningRecord task = todayTask();
        assertEquals("c1", task.courseSid);
        assertEquals(3, task.units.size());
        LearningRecord.UnitItem unit = task.units.get(0);
        LearningRecord.QuestionItem lesson = unit.questions.get(1);
        assertEquals("p301e2", lesson.id);
        assertEquals(0, lesson.score);

        // while the lesson plays: what it earns, and its question
        CourseStatus status = await(c -> CourseApi.submitContentStatus(2, null, task, unit, lesson, feedback(c)));
        assertTrue(status.completed);
        assertTrue(status.hasQuestions);
        // the player hands the lesson's status on; the manager fetches the question, binds it and its pictures
        CourseTaskManager.getInstance().onCourseReward(2, status);
        for (int i = 0; i < 250 && (status.rewardDetail.item == null || !status.rewardDetail.item.ready); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        QuestionDetail question = status.rewardDetail.item;
        assertTrue(question != null && question.ready);
        assertEquals(3, question.body.answers.size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusManagerLayout page = new FocusManagerLayout(activity);
        activity.setContentView(page);
        PracticeView view = new PracticeView(activity);
        page.addView(view, new ViewGroup.LayoutParams(-1, -1));
        int right = 0;
        while (!lesson.hint.equals(question.body.answers.get(right).title)) {
            right++;
        }
        assertFalse(answer(view, question, (right + 1) % 3));
        assertTrue(answer(view, question, right));

        // the lesson watched and the question answered are reported, and today's task shows them
        await(c -> CourseApi.submitContentStatus(0, null, task, unit, lesson, feedback(c)));
        await(c -> CourseApi.submitContentStatus(1, question, task, unit, lesson, feedback(c)));
        LearningRecord after = todayTask();
        assertEquals(1, after.units.get(0).questions.get(1).score);
        assertEquals(1 + 2, after.contentStatus);
    }
}
