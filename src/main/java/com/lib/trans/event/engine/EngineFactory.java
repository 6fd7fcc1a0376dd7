/*
 * Maps TASKPOOL to a TaskPoolEngine and maps TRANS or any other type to a DispatchEngine; a null
 * type throws NullPointerException from the switch.
 */
package com.lib.trans.event.engine;

public class EngineFactory {
    public static EventEngine create(EngineType engineType){
        EventEngine engine;
        switch (engineType){
            case TASKPOOL:
                engine = new TaskPoolEngine();
                break;
            case TRANS:
                engine = new DispatchEngine();
                break;
            default:
                engine = new DispatchEngine();
                break;
        }

        return engine;
    }
}
