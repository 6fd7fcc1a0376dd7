/*
 * Turns page navigation calls into a stack of page records and a queue of lifecycle transitions,
 * then plays those transitions on the handler's thread. Each navigation method updates pageStack
 * at once, so the stack already shows the final page while its transitions are still pending, and
 * then posts this runnable. run() advances only the head transition by one lifecycle step per post
 * and reposts itself while work remains. Freezing or finishing the old page therefore completes
 * before the new page is built.
 */
package com.lib.control;

import android.net.Uri;
import android.os.Handler;

import com.lib.control.activity.SingleActivity;
import com.lib.control.page.PageActivity;
import com.lib.service.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class PageControlImpl implements PageNavigator, Runnable {
    private static final String TAG = "PageControlImpl";
    // UI操作Handler
    private Handler handler = new Handler();

    /**
     * Host that receives each newly built PageActivity; while it is null, run() leaves the queue
     * untouched.
     */
    private SingleActivity singleActivity;

    // 页面栈，最顶部的一项是当前显示的页面
    private Stack<PageRecord> pageStack = new Stack<PageRecord>();

    /**
     * Only the head is ever advanced. A transition is removed after its last step, or as soon as
     * its record has no activity.
     */
    private Queue<Transition> pendingTransitions = new LinkedList<Transition>();

    /**
     * Setting the host does not post run(), so transitions queued while it was null wait for the
     * next navigation call to post.
     */
    public void setSingleActivity(SingleActivity singleActivity) {
        this.singleActivity = singleActivity;
    }

    @Override
    public void startPage(Uri uri, Class<? extends PageActivity> cls) {
        Logger.getInstance().debug(TAG, "startPage");
        // The previous page keeps its record on the stack but is frozen: saveInstanceState, pause,
        // stop, and then its activity is detached.
        if (!pageStack.isEmpty()) {
            // 存在前一个页面，则释放前一个页面的PageActivity对象
            PageRecord record = pageStack.peek();
            Transition freeze = new Transition(
                    Transition.Target.TARGET_FREEZE,
                    Transition.Step.saveInstanceState, record);
            pendingTransitions.add(freeze);
        }
        // 每一次调用该方法，都会产生一个新的PageRecord对象
        PageRecord record = new PageRecord(cls);
        record.setUri(uri);
        Transition jump = new Transition(Transition.Target.TARGET_JUMP,
                Transition.Step.construct, record);
        pendingTransitions.add(jump);

        // Example with stack [A]: the queue becomes [FREEZE A at saveInstanceState, JUMP B at
        // construct] and the stack becomes [A, B]. run() then needs seven posts, three for A and
        // four for B.
        pageStack.push(record);
        handler.post(this);
    }

    @Override
    public void finishAndStartPage(Uri uri, Class<? extends PageActivity> cls) {
        Logger.getInstance().debug(TAG, "finishAndStartPage");
        if (pageStack.isEmpty()) {
            Logger.getInstance().info(TAG,
                    "backToPage --> Page Stack is empty, shouldn't come here !!!");
        } else {
            if (!pageStack.isEmpty()) {
                // The popped page goes through pause, stop and destroy; nothing below it is
                // restored, because the new record takes its place.
                PageRecord record = pageStack.pop();
                Transition finish = new Transition(
                        Transition.Target.TARGET_FINISH, Transition.Step.pause,
                        record);
                pendingTransitions.add(finish);
            }
            // 每一次调用该方法，都会产生一个新的PageRecord对象
            PageRecord record = new PageRecord(cls);
            record.setUri(uri);
            Transition jump = new Transition(Transition.Target.TARGET_JUMP,
                    Transition.Step.construct, record);
            pendingTransitions.add(jump);

            pageStack.push(record);
            handler.post(this);
        }
    }

    @Override
    public void finishPage(Uri uri) {
        Logger.getInstance().info(TAG, "finishPage");
        if (pageStack.isEmpty()) {
            Logger.getInstance().info(TAG,
                    "backToPage --> Page Stack is empty, shouldn't come here !!!");
        } else {
            // 当前页面出栈并销毁
            PageRecord record = pageStack.pop();
            Transition finish = new Transition(Transition.Target.TARGET_FINISH,
                    Transition.Step.pause, record);

            if (pageStack.isEmpty()) {
                // 栈中已无其他页面，只结束当前页面
                pendingTransitions.add(finish);
            } else {
                pendingTransitions.add(finish);

                // The new top stays on the stack. RESTORE starts at construct, so a fresh
                // PageActivity instance is built for the existing record and run through create,
                // start and resume.
                PageRecord restore = pageStack.peek();
                Transition restoreTarget = new Transition(
                        Transition.Target.TARGET_RESTORE,
                        Transition.Step.construct, restore);
                pendingTransitions.add(restoreTarget);
            }

            handler.post(this);
        }
    }

    /**
     * Pops every page above the topmost record of cls. If no record of that class is on the stack,
     * nothing is queued or logged.
     */
    @Override
    public void backToPage(Uri uri, Class<? extends PageActivity> cls) {
        Logger.getInstance().info(TAG, "backToPage");
        boolean exist = false;
        if (!pageStack.isEmpty()) {
            // 首先判断要返回的页面是否存在
            for (int i = 0; i < pageStack.size(); i++) {
                // Only the class is compared and the uri is ignored; this scan is just a presence
                // check.
                if (pageStack.get(i).pageClass.equals(cls)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                // Example with stack [A, B, C] and cls A: C and B are popped with FINISH, then A
                // gets RESTORE because it is not current. With cls C the loop breaks at once and
                // nothing is queued.
                PageRecord current = pageStack.peek();
                while (!pageStack.isEmpty()) {
                    PageRecord top = pageStack.peek();

                    // 在pageStack中，要返回的那个页面之上的所有页面都要被关闭并销毁
                    // 要返回的那个页面不能被销毁，必须将它的状态还原
                    if (top.pageClass.equals(cls)) {
                        // 当前页面为要返回的页面
                        if (top != current) {
                            Transition restoreTarget = new Transition(
                                    Transition.Target.TARGET_RESTORE,
                                    Transition.Step.construct, top);
                            pendingTransitions.add(restoreTarget);
                        }

                        break;
                    } else {
                        // 退出当前页面
                        top = pageStack.pop();
                        // A frozen page has no activity, so its FINISH transition is dropped at
                        // its first step without any lifecycle call.
                        Transition finish = new Transition(
                                Transition.Target.TARGET_FINISH,
                                Transition.Step.pause, top);
                        if (top.getState() == PageRecord.PageState.stopped) {
                            // 该页面已经停止，接下来只需要销毁
                            finish.step = Transition.Step.destroy;
                        }
                        pendingTransitions.add(finish);
                    }
                }
                // Posted even when the target was already on top and nothing was queued; run()
                // then returns at once.
                handler.post(this);
            }
        } else {
            Logger.getInstance().info(TAG,
                    "backToPage --> Page Stack is empty, shouldn't come here !!!");
        }
    }

    /**
     * Performs one lifecycle step of the head transition, then moves it to its next step or
     * removes it. Every step after construct drops the transition without any call when the
     * record's activity is null.
     */
    @Override
    public void run() {
        if (pendingTransitions.isEmpty() || singleActivity == null) {
            return;
        }

        // Uses peek, not poll: the transition stays at the head until its final step, so later
        // transitions wait behind it.
        Transition transition = pendingTransitions.peek();
        switch (transition.step) {
            case construct:
                PageActivity activity;
                try {
                    // Requires an accessible no-argument constructor; any reflection failure is
                    // rethrown from run() as an unchecked RuntimeException.
                    activity = transition.record.pageClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

                singleActivity.setPageActivity(activity);

                activity.setSingleActivity(singleActivity);
                activity.setPageRecord(transition.record);
                transition.record.setActivity(activity);

                transition.step = Transition.Step.create;
                break;
            case create:
                if (transition.record.getActivity() == null) {
                    pendingTransitions.poll();
                } else {
                    transition.record.getActivity().create();
                    transition.step = Transition.Step.start;
                }
                break;
            case start:
                if (transition.record.getActivity() == null) {
                    pendingTransitions.poll();
                } else {
                    transition.record.getActivity().start();
                    transition.step = Transition.Step.resume;
                }
                break;
            case resume:
                if (transition.record.getActivity() == null) {
                    pendingTransitions.poll();
                } else {
                    transition.record.getActivity().resume();
                    pendingTransitions.poll();
                }
                break;
            case saveInstanceState:
                if (transition.record.getActivity() == null) {
                    pendingTransitions.poll();
                } else {
                    transition.record.getActivity().saveInstanceState();
                    transition.step = Transition.Step.pause;
                }
                break;
            case pause:

                if (transition.record.getActivity() == null) {
                    pendingTransitions.poll();
                } else {
                    transition.record.getActivity().pause();
                    transition.step = Transition.Step.stop;
                }
                break;
            case stop:

                if (transition.record.getActivity() == null) {
                    pendingTransitions.poll();
                } else {
                    transition.record.getActivity().stop();
                    // A frozen page ends here: its activity is unlinked from the host and the
                    // record, while the record stays on the stack for a later RESTORE.
                    if (Transition.Target.TARGET_FREEZE == transition.target) {
                        transition.record.getActivity().setSingleActivity(null);
                        transition.record.getActivity().setPageRecord(null);
                        transition.record.setActivity(null);
                        pendingTransitions.poll();
                    } else if (Transition.Target.TARGET_FINISH == transition.target) {
                        transition.step = Transition.Step.destroy;
                    }
                }
                break;
            case destroy:

                if (transition.record.getActivity() == null) {
                    pendingTransitions.poll();
                } else {
                    transition.record.getActivity().destroy();
                    transition.record.setActivity(null);
                    pendingTransitions.poll();
                }
                break;
        }

        if (!pendingTransitions.isEmpty()) {
            handler.post(this);
        }
    }

    /**
     * Returns null on an empty stack.
     */
    public PageRecord getTopRecord() {
        return !pageStack.isEmpty() ? pageStack.peek() : null;
    }

    public int getPageCount() {
        return pageStack.size();
    }

    /**
     * Pairs a page record with a lifecycle cursor. target decides where the sequence ends, and
     * step is the next call to make, updated in place by run().
     */
    public static class Transition {
        /**
         * Order run() follows: construct, create, start, resume for JUMP and RESTORE;
         * saveInstanceState, pause, stop for FREEZE; pause, stop, destroy for FINISH.
         */
        public enum Step {
            // 构造PageActivity对象
            construct,

            create,

            // 调用start
            start,

            // 调用resume
            resume,

            // 调用saveInstanceState
            saveInstanceState,

            // 调用pause
            pause,

            stop,

            // 调用destroy
            destroy,
        }

        public enum Target {
            // 指定页面作为当前页面
            TARGET_JUMP,

            // 指定栈中原有的页面为当前页面
            TARGET_RESTORE,

            // 冻结前一个页面
            TARGET_FREEZE,

            // 结束当前页面
            TARGET_FINISH,
        }

        public Transition(Target target, Step step, PageRecord record) {
            this.target = target;
            this.step = step;
            this.record = record;
        }

        public Target target;

        public Step step;

        public PageRecord record;
    }

}
