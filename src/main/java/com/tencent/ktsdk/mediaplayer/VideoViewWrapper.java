/*
 * Wraps a TVK video view behind the KTTV view interface and adapts KTTV surface callbacks to TVK
 * ones. Each KTTV callback gets a single adapter, kept in callbackMap, so adding the same callback
 * again reuses that adapter and removing it passes the same adapter to the TVK view.
 */
package com.tencent.ktsdk.mediaplayer;

import android.view.View;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.Map;

public class VideoViewWrapper implements KTTV_IVideoViewBase {
    public IVideoViewBase videoView = null;
    /**
     * Maps each KTTV callback to its TVK adapter; an entry stays until removeViewCallBack is
     * called for that callback.
     */
    Map<Object,Object> callbackMap = new HashMap<Object,Object>();
    public VideoViewWrapper(IVideoViewBase view){
        videoView = view;
    }

    @Override
    public void 	addViewCallBack(final KTTV_IVideoViewBase.IVideoViewCallBack callBack){
        if (callbackMap.containsKey(callBack)){
            videoView.addViewCallBack((IVideoViewBase.IVideoViewCallBack)callbackMap.get(callBack));
        }else{
            IVideoViewBase.IVideoViewCallBack tmp = new IVideoViewBase.IVideoViewCallBack() {
                public void onSurfaceDestory(Object surface) {
                    callBack.onSurfaceDestory(surface);
                }

                public void onSurfaceCreated(Object surface) {
                    callBack.onSurfaceCreated(surface);
                }

                public void onSurfaceChanged(Object surface) {
                    callBack.onSurfaceChanged(surface);
                }

                // Size reports are not forwarded to the KTTV callback.
                @Override
                public void onVideoViewSize(int ratio_width, int ratio_height, int real_width, int real_height) {

                }
            };
            callbackMap.put(callBack,tmp);
            videoView.addViewCallBack(tmp);
        }
    }

    @Override
    public void 	removeViewCallBack(final KTTV_IVideoViewBase.IVideoViewCallBack callBack){
        // A callback that was never added, or was already removed, is ignored.
        if (callbackMap.containsKey(callBack)){
            videoView.removeViewCallBack((IVideoViewBase.IVideoViewCallBack)callbackMap.get(callBack));
            callbackMap.remove(callBack);
        }
    }

    @Override
    public View 	translateView(){
        if (videoView != null){
            // The cast requires the TVK view to be an Android View; any other implementation
            // throws ClassCastException.
            return (View)videoView;
        }
        return null;
    }
}
