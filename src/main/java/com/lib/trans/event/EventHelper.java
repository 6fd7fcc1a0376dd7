/*
 * Routes event requests to two engines: a task-pool engine built when the singleton is first
 * obtained, and a dispatch engine created on the first work call. The "Linked" methods ask an
 * engine for serial execution and the others for concurrent execution. Cancellation fans out by
 * event id to both engines and to the registered pending events.
 */
package com.lib.trans.event;

import com.lib.trans.event.engine.DispatchEngine;
import com.lib.trans.event.engine.EngineFactory;
import com.lib.trans.event.engine.EngineType;
import com.lib.trans.event.engine.EventEngine;

import java.util.List;

/**
 * 事件分发
 */
public class EventHelper {
    static final String TAG = "EventHelper";

    private static volatile EventHelper instance;

    EventEngine workEngine;
    EventEngine taskPoolEngine;

    private EventHelper(){
       taskPoolEngine = EngineFactory.create(EngineType.TASKPOOL);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static EventHelper getInstance() {
        if (instance == null) {
            synchronized (EventHelper.class) {
                if (instance == null) {
                    instance = new EventHelper();
                }
            }
        }
        return instance;
    }


    public synchronized void executeLinkedEvent(EventParams params){
        taskPoolEngine.executeLinked(params);
    }

    public synchronized void executeEvent(EventParams params){
        taskPoolEngine.execute(params);
    }

    public synchronized void executeLinkedWork(EventParams params){
        // Creation happens under the method's lock, so two threads making their first call at once
        // still build only one DispatchEngine.
        if(workEngine == null){
            workEngine = new DispatchEngine();
        }

        workEngine.executeLinked(params);
    }

    public synchronized void executeWork(EventParams params){
        if(workEngine == null){
            workEngine = new DispatchEngine();
        }

        workEngine.execute(params);
    }

    public void cancelEvent(EventParams params){
        taskPoolEngine.cancel(params);

        if(workEngine != null)
            workEngine.cancel(params);

        // Pending events are matched by string equality of the event id, so a PendingEvent holding
        // a different EventParams object with the same id is cancelled as well.
        List<PendingEvent> list = PendingEventRegistry.getInstance().getEvents();
        for(PendingEvent task : list){
            if(task.getParams().getEventId().equals(params.getEventId())){
                task.cancel();
            }
        }
    }

    public void cancelAllEvent(){
    }

    /**
     * 关闭引擎
     */
    public void stop(){
        taskPoolEngine.stop();

        cancelAllEvent();
    }
}
