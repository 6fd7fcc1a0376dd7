/*
 * Handles watermark commands for the player. It stores the watermark's size and offset in video
 * pixels from a Bundle, and fills in the video size from a fixed lookup when the Bundle gives
 * none. It then converts everything to screen pixels: letterboxed or pillarboxed by the chosen
 * aspect mode, padded by 22 on each side, and optionally scaled into the play data's rectangle.
 * The result goes to ViewMessageSender as a width/height/x/y/rect map, or as a hide request when
 * any check fails.
 */
package com.hm.playsdk.watermark;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;

import java.util.HashMap;

/**
 * 水印
 */
public class BaseWaterMaskImpl implements PlayCommand {

    /**
     * 水印相关数据
     */
    protected PlayDefine.WaterMaskInfo waterMaskInfo;

    public BaseWaterMaskImpl(){
        if(null == waterMaskInfo)
            waterMaskInfo = new PlayDefine.WaterMaskInfo();
    }

    /**
     * Returns false only for an empty command; known and unknown commands both return true.
     */
    @Override
    public Object execute(PlayerControl control, String commond, Object obj) {

        if (TextUtils.isEmpty(commond))
            return false;

        if ("onGetWaterMaskPosition".equals(commond)) {
            updateMaskPosition(control,obj);
        }else if ("makeWaterMaskView".equals(commond)) {
            showWaterMask(control);
        }else if ("resetWaterMaskInfo".equals(commond)) {
            if(null != waterMaskInfo)
                waterMaskInfo.reset();
        }

        return true;
    }

    private void updateMaskPosition(PlayerControl control, Object obj) {

        // Each key group is optional. The mark fields update only when width is present, and the
        // video size only when videoHeight is present, so a partial Bundle keeps the older values.
        if (obj instanceof Bundle) {
            Bundle data = (Bundle) obj;

            PlayUtil.releaseLog("BaseWaterMaskImpl WaterMask onGetWaterMaskPosition param:" + data.toString());

            if (data.containsKey("width")) {
                waterMaskInfo.width  = data.getInt("width");
                waterMaskInfo.height = data.getInt("height");
                waterMaskInfo.x      = data.getInt("Xaxis");
                waterMaskInfo.y      = data.getInt("Yaxis");
                waterMaskInfo.show   = data.getBoolean("isShow");
            }

            if(data.containsKey("videoHeight")){
                waterMaskInfo.videoHeight = data.getInt("videoHeight");
                waterMaskInfo.videoWidth  = data.getInt("videoWidth");

                // 没能获取到宽高信息，根据水印参数反查找
                if(waterMaskInfo.videoHeight <= 0&& waterMaskInfo.videoWidth <= 0) {
                    // The lookup runs only when both sizes are non-positive; a null result leaves
                    // them unchanged.
                    int[] wh = lookupVideoSize(waterMaskInfo.width, waterMaskInfo.height, waterMaskInfo.x, waterMaskInfo.y);
                    if(null != wh && wh.length >= 2){
                        waterMaskInfo.videoWidth  = wh[0];
                        waterMaskInfo.videoHeight = wh[1];
                    }
                }
            }

            PlayUtil.releaseLog("BaseWaterMaskImpl WaterMask onGetWaterMaskPosition water mask:" + waterMaskInfo);
        }


        // Runs even when obj is not a Bundle, redrawing with the stored values while the play
        // params are pending.
        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        if (null != holder && holder.isPending()) {
            showWaterMask(control);
        }
    }

    /**
     * 反查找视频宽高 reverse search video size
     *
     * @param patternWidth
     * @param patternHeight
     * @param patternX
     * @param patternY
     * @return 视频宽高 {width, height}，未匹配时为 null
     */
    private int[] lookupVideoSize(int patternWidth, int patternHeight, int patternX, int patternY) {
        // Matches only four exact width, height, x, y sets; any other combination returns null.
        int[] result = null;

        if (patternWidth == 112 && patternHeight == 36 && patternX == 18 && patternY == 18) {
            result = new int[]{640, 352};
        } else if (patternWidth == 148 && patternHeight == 48 && patternX == 24 && patternY == 24) {
            result = new int[]{640, 480};
        } else if (patternWidth == 224 && patternHeight == 70 && patternX == 36 && patternY == 36) {
            result = new int[]{1280, 720};
        } else if (patternWidth == 320 && patternHeight == 105 && patternX == 10 && patternY == 25) {
            result = new int[]{1280, 720};
        }
        return result;
    }

    /**
     * 显示水印
     */
    private void showWaterMask(PlayerControl control) {
        // A null map, from any failed check in getWaterMaskInfo, hides the watermark.
        HashMap<String, Integer> info = getWaterMaskInfo(control, waterMaskInfo);
        if(null != info) {
            ViewMessageSender.showWatermask(true, info);
        }else{
            ViewMessageSender.showWatermask(false, null);
        }
    }


    private HashMap<String, Integer> getWaterMaskInfo(PlayerControl control, PlayDefine.WaterMaskInfo waterMaskInfo) {

        if (!waterMaskInfo.show)
            return null;

        if (null == control)
            return null;

        // Context获取
        Activity activity = null;
        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        if (null != holder)
            activity = (Activity) holder.getContext();

        // 视频宽高
        int mVideoHeight = waterMaskInfo.videoHeight;
        int mVideoWidth  = waterMaskInfo.videoWidth;

        // Nothing can be placed without a positive video size and an Activity to read the screen
        // size from.
        if (mVideoHeight<=0||mVideoWidth<=0||null == activity)
            return null;

        // logo 宽高 Xaxis Yaxis
        if (waterMaskInfo.height <= 0 || waterMaskInfo.width <= 0)
            return null;

        // 屏幕宽高
        int videoViewWidth  = activity.getResources().getDisplayMetrics().widthPixels;
        int videoViewHeight = activity.getResources().getDisplayMetrics().heightPixels;

        // 高度不是整十时按照16:9计算
        if (videoViewHeight%10 != 0) {
            // Example: 1920x1079 becomes 1920 * 9 / 16 = 1080.
            videoViewHeight = videoViewWidth * 9 / 16;
        }

        int logoWidth, logoHeight, logoPosX, logoPosY;
        int width_one, height_one;

        int layoutWidth  = videoViewWidth;
        int layoutHeight = videoViewHeight;

        int videoWidth   = mVideoWidth;
        int videoHeight  = mVideoHeight;

        int markWidth    = waterMaskInfo.width;
        int markHeight   = waterMaskInfo.height;

        int markX        = waterMaskInfo.x;
        int markY        = waterMaskInfo.y;

        int playWidth    = videoWidth;
        int playHeight   = videoHeight;

        PlayUtil.releaseLog("BaseWaterMaskImpl WaterMask getWaterMaskInfo mVideoHeight: " + mVideoHeight + " mVideoWidth: " + mVideoWidth);

        // The value from getVideoWidth is used as the scale mode, with the mapping given below.
        // Play height stays the video height; only the width is stretched.
        int scaleMode = control.getVideoWidth();


        // 3: 4:3  1: 2.35:1  2: 16:9  其他按视频原始宽度
        if (scaleMode == 3) {
            playWidth = playHeight * 4 / 3;
        } else if (scaleMode == 1) {
            playWidth = playHeight * 235 / 100;
        } else if (scaleMode == 2) {
            playWidth = playHeight * 16 / 9;
        }

        // Only width and x are rescaled to the stretched play width; height and y stay in video
        // pixels.
        markWidth = markWidth * playWidth / videoWidth;
        markX     = markX * playWidth / videoWidth;


        if (playHeight > 0 && playWidth > 0) {
            // Cross-multiplying compares aspect ratios without division. Content wider than the
            // screen fits the screen width, with bars top and bottom (height_one); narrower
            // content fits the height, with bars left and right (width_one). Example: 1280x720
            // video in mode 1 plays as 1692x720; on 1920x1080 the picture is 817 high, leaving
            // (1080 - 817) / 2 = 131 above it.
            if (playWidth * videoViewHeight > videoViewWidth * playHeight) {
                height_one = playHeight * videoViewWidth / playWidth;
                logoWidth = markWidth * videoViewWidth / playWidth;
                logoHeight = markHeight * videoViewWidth / playWidth;
                logoPosX = markX * videoViewWidth / playWidth;
                logoPosY = markY * videoViewWidth / playWidth;
                height_one = (videoViewHeight - height_one) / 2;
                width_one = 0;
            } else if (playWidth * videoViewHeight < videoViewWidth * playHeight) {
                width_one  = playWidth * videoViewHeight/playHeight;
                logoWidth  = markWidth * layoutHeight / playHeight;
                logoPosX = markX * layoutHeight / playHeight ;
                logoHeight = markHeight * layoutHeight / playHeight;
                logoPosY   = markY * layoutHeight / playHeight ;
                width_one  = (videoViewWidth - width_one) / 2;
                height_one = 0;
            } else {
                // Equal ratios. Example: 1280x720 on 1920x1080 with a 200x60 mark at 40,30 gives a
                // 300x90 logo at 60,45 before the edge offset.
                logoWidth  = markWidth * layoutHeight / playHeight;
                logoHeight = markHeight * videoViewWidth / playWidth;
                logoPosX   = (markX * layoutHeight / playHeight);
                logoPosY   = (markY * layoutWidth / playWidth);
                height_one = 0;
                width_one = 0;
            }
        } else {
            // The -1 sizes make the later size check return null.
            logoPosY = -1;
            logoPosX = -1;
            width_one = 0;
            height_one = 0;
            logoWidth = -1;
            logoHeight = -1;

        }

        // Xaxis 为距右边的距离，换算成左上角坐标
        logoPosX = videoViewWidth - (logoPosX + width_one + logoWidth) - 22;
        if (logoPosX < 0)
            logoPosX = 0;

        logoPosY += height_one;
        logoPosY -= 22;
        if (logoPosY < 0)
            logoPosY = 0;

        // 水印超过屏幕三分之一时不显示
        if (videoViewHeight / 3 < logoHeight || videoViewWidth / 3 < logoWidth)
            return null;

        //  水印的宽或高为零
        if (logoHeight <= 0 || logoWidth <= 0)
            return null;

        // Adds the 22 margin on both sides, so the example map gets 344 x 134.
        int finalHeight = (int) (logoHeight * 1.0f) + 22 * 2;
        int finalWidth  = (int) (logoWidth * 1.0f) + 22 * 2;

        // 水印位置需要根据不同的控件大小重新计算
        PlayData playData = PlayInfoCenter.getPlayData();
        Rect rect = null;
        if(null != playData)
            rect = playData.getRect();

        Object getModel = WorkMsgCenter.getInstance().dispatchMsg(new MsgControllerWithObj(CommandIds.PLAY_STATUS_ID, "getPlayStatus", PlayDefine.PLAY_STATUS.GET_SCALEMODE));
        // The rect is used only when the status query answers Boolean false for GET_SCALEMODE. The
        // rect entry records whether that scaling was applied.
        boolean sendRect = rect != null && null != getModel && getModel instanceof Boolean && !(Boolean) getModel;

        if(sendRect) {
            int videoRectWidth = rect.right - rect.left;
            int videoRectHeight = rect.bottom - rect.top;

            // Maps proportionally from full-screen pixels into the rect, then shifts by the rect's
            // top-left corner.
            finalHeight = (finalHeight * videoRectHeight) / videoViewHeight;
            finalWidth  = (finalWidth * videoRectWidth) / videoViewWidth;

            logoPosX = (videoRectWidth * logoPosX) / videoViewWidth + rect.left;
            logoPosY = (videoRectHeight * logoPosY) / videoViewHeight + rect.top;
        }

        PlayUtil.releaseLog("BaseWaterMaskImpl WaterMask getWaterMaskInfo videoViewHeight:" + videoViewHeight + " videoViewWidth:" + videoViewWidth + " logoHeight:" + logoHeight + " logoWidth:" + logoWidth);
        PlayUtil.releaseLog("BaseWaterMaskImpl WaterMask getWaterMaskInfo finalWidth:" + finalWidth + " finalHeight:" + finalHeight + " logoPosX: " + logoPosX + ", logoPosY: " + logoPosY);

        HashMap<String, Integer> info = new HashMap<>();
        info.put("width", finalWidth);
        info.put("height", finalHeight);
        info.put("x", logoPosX);
        info.put("y", logoPosY);
        info.put("rect",sendRect?1:0);

        return info;
    }

    @Override
    public void release() {
        // Clears the stored values and drops the object; the resetWaterMaskInfo command checks for
        // this null.
        if(null != waterMaskInfo) {
            waterMaskInfo.reset();
            waterMaskInfo = null;
        }
    }
}
