/*
 * Contract for code that takes one message and returns any result.
 */
package com.hm.playsdk.define.msg;

public interface MsgHandler<T extends IPlayMsg> {
    Object handle(T pojo);
}
