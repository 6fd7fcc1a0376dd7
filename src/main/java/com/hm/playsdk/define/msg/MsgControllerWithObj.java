/*
 * Controller message whose constructors always fill obj when given extra data.
 */
package com.hm.playsdk.define.msg;

public class MsgControllerWithObj extends MsgController {

    public MsgControllerWithObj(int msgId) {
        super(msgId);
    }

    public MsgControllerWithObj(int msgId, String arg1) {
        super(msgId, arg1);
    }

    /**
     * Besides setting both strings, this copies arg2 into obj, so getObj and getArg2 return the
     * same string.
     */
    public MsgControllerWithObj(int msgId, String arg1, String arg2) {
        super(msgId, arg1, arg2);
        setObj(arg2);
    }

    public MsgControllerWithObj(int msgId, Object obj) {
        super(msgId, obj);
    }

    public MsgControllerWithObj(int msgId, String arg1, Object obj) {
        super(msgId, arg1);
        setObj(obj);
    }
}
