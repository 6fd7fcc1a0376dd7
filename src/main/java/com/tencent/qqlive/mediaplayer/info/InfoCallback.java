package com.tencent.qqlive.mediaplayer.info;

/**
 * 获取 cgi 数据的回调
 *
 */
public abstract class InfoCallback<T>
{
    /**
     * The response handlers check this before delivering; while it is true, a network result is
     * dropped.
     */
    private volatile boolean canceled = false;

    /**
     * @param canceled true 表示取消 cgi 请求
     */
    public void setCanceled(boolean canceled)
    {
        this.canceled = canceled;
    }

    /**
     * @return true 表示 cgi 请求已经取消
     */
    public boolean getCanceled()
    {
        return canceled;
    }

    /**
     * 请求成功后的回调，返回所要的数据
     */
    public abstract void onSuccess(T resp);

    /**
     * 请求失败后的回调，t 中包含失败信息
     */
    public abstract void onFailure(T t);
}
