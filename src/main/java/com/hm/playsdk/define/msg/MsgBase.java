/*
 * Holds one play message: type and id are fixed when it is built, while arg1, arg2 and obj can
 * come from a constructor or be set later through the setters.
 */
package com.hm.playsdk.define.msg;

public class MsgBase implements IPlayMsg {

    /**
     * Final, so a message keeps its type and id for its whole life; any field no constructor or
     * setter fills stays null.
     */
    protected final MsgDefine.MsgType msgType;
    protected final int msgId;
    protected String arg1;
    protected String arg2;
    protected Object obj;

    public MsgBase(MsgDefine.MsgType msgType, int msgId) {
        this.msgType = msgType;
        this.msgId = msgId;
    }

    public MsgBase(MsgDefine.MsgType msgType, int msgId, String arg1) {
        this.msgType = msgType;
        this.msgId = msgId;
        this.arg1 = arg1;
    }

    public MsgBase(MsgDefine.MsgType msgType, int msgId, String arg1, String arg2) {
        this.msgType = msgType;
        this.msgId = msgId;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * The object-only form leaves both string arguments null.
     */
    public MsgBase(MsgDefine.MsgType msgType, int msgId, Object obj) {
        this.msgType = msgType;
        this.msgId = msgId;
        this.obj = obj;
    }

    @Override
    public MsgDefine.MsgType getMsgType() {
        return msgType;
    }

    @Override
    public int getMsgId() {
        return msgId;
    }

    @Override
    public String getArg1() {
        return arg1;
    }

    @Override
    public String getArg2() {
        return arg2;
    }

    @Override
    public Object getObj() {
        return obj;
    }

    /**
     * Setters change the message in place, so a receiver reads whatever value was set last before
     * it reads.
     */
    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
