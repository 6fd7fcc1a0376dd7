/*
 * Carries one request through the engines: its tasks, priority, caller inputs, HTTP parameters,
 * parser and the Feedback callback that receives the outcome. Each instance gets a random UUID as
 * its event id, which the task pool uses both as the serialization key and as the cancel key. The
 * status moves from 0 to 1 to 2 as a WorkTask runs and reports.
 */
package com.lib.trans.event;

import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.ParserTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class EventParams {
    private List<EventTask> tasks = new ArrayList<EventTask>();
    private Priority priority = Priority.IMMEDIATE;
    /**
     * There is no setter, so only this object carries the id, and cancelling by id reaches only
     * work built from an object with this same value.
     */
    private String eventId = UUID.randomUUID().toString();    // 唯一标识一个请求
    /**
     * The -1 start value is overwritten with 0 by every constructor, so a constructed instance
     * begins at 0.
     */
    private int eventStatus = -1;       // 等待中：0    进行中：1   完成/异常/取消：2
    /**
     * 结果通知
     */
    private Feedback feedback;
    private int type;

    private HttpTaskParams httpTaskParams;
    private ParserTask parserTask;
    private Object inputs;  // 输入参数


    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE,
    }

    /**
     * Callers receive the params' type as taskType, a message ("success" or the error text), a
     * success flag and the result data, which is null when a linked task reports an error.
     */
    public interface Feedback {
        int STATUS_RUNNING = 1;     // 进行中
        int STATUS_FINISHED = 2;    // 已结束,情况会比较多,譬如成功...失败...异常...

        <T> void processFeedback(int taskType, String resultInfo, boolean success, T data);
    }

    /**
     * Leaves the tasks empty and the inputs null; the HTTP parameters and the parser must be set
     * through the setters before a WorkTask runs these params.
     */
    public EventParams(Feedback feedback, Priority priority) {
        this.feedback = feedback;
        this.priority = priority;
        this.eventStatus = 0;
    }

    /**
     * Copies the varargs into this object's own list, whereas the list constructor below stores
     * the caller's list itself, so later changes to that list show here.
     */
    public EventParams(Object inputs, Feedback feedback, Priority priority, EventTask ...tasks) {
        for (EventTask task : tasks) {
            this.tasks.add(task);
        }
        this.inputs = inputs;
        this.feedback = feedback;
        this.priority = priority;
        this.eventStatus = 0;
    }

    public EventParams(List<EventTask> tasks, Object inputs, Feedback feedback, Priority priority) {
        this.tasks = tasks;
        this.inputs = inputs;
        this.feedback = feedback;
        this.priority = priority;
        this.eventStatus = 0;
    }

    public List<EventTask> getTasks() {
        return tasks;
    }

    public Priority getPriority() {
        return priority;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public HttpTaskParams getHttpTaskParams() {
        return httpTaskParams;
    }

    public void setHttpTaskParams(HttpTaskParams httpTaskParams) {
        this.httpTaskParams = httpTaskParams;
    }

    public ParserTask getParserTask() {
        return parserTask;
    }

    public void setParserTask(ParserTask parserTask) {
        this.parserTask = parserTask;
    }

    public String getEventId() {
        return eventId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public Object getInputs() {
        return inputs;
    }
}
