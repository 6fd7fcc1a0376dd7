/*
 * Controller message with the same ids, plus one constructor filling every argument.
 */
package com.hm.playsdk.define.msg;

public class MsgControllerData extends MsgController {

    public MsgControllerData(int msgId) {
        super(msgId);
    }

    public MsgControllerData(int msgId, String arg1) {
        super(msgId, arg1);
    }

    public MsgControllerData(int msgId, String arg1, String arg2) {
        super(msgId, arg1, arg2);
    }

    public MsgControllerData(int msgId, Object obj) {
        super(msgId, obj);
    }

    /**
     * No parent constructor takes both strings and an object, so obj is set after the two-string
     * super call.
     */
    public MsgControllerData(int msgId, String arg1, String arg2, Object obj) {
        super(msgId, arg1, arg2);
        setObj(obj);
    }
}
