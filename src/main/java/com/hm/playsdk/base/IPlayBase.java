/*
 * Base contract whose only member is release; PlayerController extends it.
 */
package com.hm.playsdk.base;

import android.support.annotation.Keep;

/**
 * 播放基本接口定义
 */
@Keep
public interface IPlayBase {
    void release();

}
