/*
 * Groups three single-method callbacks for the subject content area: playing status, selected page
 * and current index.
 */
package com.app.sub.content;

/**
 * 专题内容区相关回调接口
 */
public class SubjectCallbacks {

    public interface PlayingStatusListener {
        void setPlayingStatus(boolean media);
    }

    public interface PageIndexListener {
        void onPageSelected(int position);
    }


    public interface IndexProvider {
        int getCurrentIndex();
    }
}
