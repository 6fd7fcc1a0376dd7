/*
 * Tests the event helper's linked chain of tasks. The tests expect the chain to run off the main
 * thread and the starting value, kids, to pass through each task in turn. The feedback must come
 * on the main thread with the final text, and no later task may run after a failing one. Append
 * records its thread and appends a suffix, and fails on an empty suffix. Answer records what the
 * feedback got and on which thread. run posts a chain and pumps the main looper until the feedback
 * comes. Two more tests check an HTTP upload, once as a chain step and once as a direct request.
 */
package com.lib.trans.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.core.CoreInitializer;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpRequestTask;
import com.lib.trans.event.http.HttpSyncTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LinkedEventTest {

    /** Appends its suffix to the text it is given; fails when the suffix is empty. */
    static class Append extends EventTask {
        final String suffix;
        String text;
        /**
         * Stays null until doTask runs, so a null thread shows the task was never run.
         */
        Thread thread;

        Append(String suffix) {
            this.suffix = suffix;
        }

        public <Params> void inputs(Params input) {
            text = (String) input;
        }

        @SuppressWarnings("unchecked")
        public <TResult> TResult outputs() {
            return (TResult) text;
        }

        public boolean doTask() {
            thread = Thread.currentThread();
            // Returning before the append leaves the text as it came in, which the failing-chain
            // test reads back as the result.
            if (suffix.isEmpty()) {
                return false;
            }
            text = text + suffix;
            return true;
        }
    }

    static class Answer implements EventParams.Feedback {
        boolean called;
        boolean success;
        Object result;
        Thread thread;

        public <T> void processFeedback(int type, String message, boolean success, T result) {
            this.called = true;
            this.success = success;
            this.result = result;
            this.thread = Thread.currentThread();
        }
    }

    private static Answer run(EventTask... tasks) throws InterruptedException {
        Answer answer = new Answer();
        CoreInitializer.getEventHelper().executeLinkedEvent(new EventParams("kids", answer, EventParams.Priority.NORMAL, tasks));
        // The chain runs on another thread while the feedback is delivered on the main thread.
        // That feedback only runs when the test idles the main looper, so up to 100 rounds of a 20
        // ms sleep and an idle are tried.
        for (int i = 0; i < 100 && !answer.called; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("feedback came", answer.called);
        return answer;
    }

    @Test
    public void chainRunsOffTheMainThreadAndAnswersOnIt() throws Exception {
        Append first = new Append(" video");
        Append second = new Append("!");

        Answer answer = run(first, second);

        assertTrue(answer.success);
        assertEquals("kids video!", answer.result);
        assertNotSame(Looper.getMainLooper().getThread(), first.thread);
        assertSame(Looper.getMainLooper().getThread(), answer.thread);
    }

    @Test
    public void aFailingStepStopsTheChain() throws Exception {
        Append last = new Append("!");

        // The empty suffix makes the middle task fail, so the last task must not run and its
        // thread must stay null.
        Answer answer = run(new Append(" video"), new Append(""), last);

        assertFalse(answer.success);
        assertEquals("kids video", answer.result);
        assertEquals(null, last.thread);
    }

    @Test
    public void anUploadStepPostsAndAnswersWithTheReply() throws Exception {
        HttpTaskParams params = new HttpTaskParams();
        params.url = "http://" + ContentServer.start() + "/log/kids";
        // UPLOAD sends the request as a post, and the server's 200 code must come back inside the
        // HttpTaskResult given to the feedback.
        params.method = HttpTaskParams.HttpMethod.UPLOAD;

        Answer answer = run(new HttpSyncTask(params));

        assertTrue(answer.success);
        assertEquals(200, ((HttpTaskResult) answer.result).getCode());
    }

    @Test
    public void anUploadRequestTaskPostsAndReturnsTheReply() throws Exception {
        HttpTaskParams params = new HttpTaskParams();
        params.url = "http://" + ContentServer.start() + "/log/kids";
        params.method = HttpTaskParams.HttpMethod.UPLOAD;

        // performRequest returns the reply directly on the test thread, with no chain or feedback
        // involved.
        assertEquals(200, new HttpRequestTask().performRequest(params).getCode());
    }
}
