/*
 * Read-only view of a play message: type, integer id, two strings, object.
 */
package com.hm.playsdk.define.msg;

import android.support.annotation.Keep;

@Keep
public interface IPlayMsg {

    MsgDefine.MsgType getMsgType();

    int getMsgId();

    String getArg1();

    String getArg2();

    Object getObj();
}
