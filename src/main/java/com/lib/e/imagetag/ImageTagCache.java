/*
 * Supplies the image-tag configuration to AppShareManager, taking it from the KeyValueCache entry
 * "ImageTagInfo" when one exists and otherwise from a network request. Both paths run ImageTagTask
 * on the JSON text and deliver its EventResult to ImageTagCallback. On success the callback hands
 * the parsed ImageTagResponse to AppShareManager and writes the raw text back into the cache in a
 * separate event. The static requested flag limits requestImageTags to one network request per
 * process.
 */
package com.lib.e.imagetag;

import android.content.Context;
import android.text.TextUtils;

import com.app.tools.SystemInfo;
import com.lib.account2.KeyValueCache;
import com.lib.common.R;
import com.lib.share.AppShareManager;
import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.UrlBuilder;
import com.lib.util.DomainUtil;

/**
 * 图片标签 本地存/取
 */
public class ImageTagCache {
    private static String CACHE_KEY = "ImageTagInfo";
    private static boolean requested = false; // 联网请求后就不再站用异步任务,避免重复请求

    /**
     * The cache entry's date is not checked here, so any non-empty cached text is replayed instead
     * of requesting.
     */
    public static void loadImageTags(Context context) {
        // 加载异步任务之前,读缓存如果没有再访问联网请求
        String cache = ImageTagCache.readCache(CACHE_KEY);
        if (TextUtils.isEmpty(cache)) {
            ImageTagCache.requestImageTags(context);
        } else {
            // The cached text is wrapped as the message of an HttpTaskResult, so it passes through
            // the same task and callback as a network response. A successful replay therefore also
            // re-saves the same text with a new date.
            ImageTagTask task = new ImageTagTask();
            HttpTaskResult httpTaskResult = new HttpTaskResult();
            httpTaskResult.setMessage(cache);
            EventParams eventParams = new EventParams(httpTaskResult, new ImageTagCache.ImageTagCallback(), EventParams.Priority.HIGH, task);
            CoreInitializer.getEventHelper().executeLinkedEvent(eventParams);
        }
    }

    public static void requestImageTags(Context context) {
        if (!requested) {// 请求过一次不再请求
            String strURL = DomainUtil.getDomain("vodkids") + context.getString(R.string.unified_image_tag);
            UrlBuilder builder = new UrlBuilder();
            builder.addParam("appVersion", SystemInfo.getAppVersionName(context));
            strURL = UrlBuilder.formatUrl(strURL, builder);
            RequestUtils.getRequest(strURL, new ImageTagCallback(), -1, new EventTask[]{new ImageTagTask()});
            // The flag is set right after sending, whatever the outcome, so later calls never send
            // again.
            requested = true;
        }
    }

    /**
     * Returns null when no entry exists, and loadImageTags treats that the same as an empty value.
     */
    private static String readCache(String cacheKey) {
        String value = null;
        KeyValueCache.KeyValueEntry entry = KeyValueCache.getInstance().getByKey(cacheKey);
        if (entry != null) {
            value = entry.value;
        }
        return value;
    }

    private static void saveCache(String cacheKey, String cacheValue) {// 保存cache
        KeyValueCache.KeyValueEntry entry = new KeyValueCache.KeyValueEntry();
        entry.key = cacheKey;
        entry.value = cacheValue;
        // The date is stamped from Logger's time service at save time.
        entry.date = Logger.getTimeService().getDate();
        KeyValueCache.getInstance().save(entry);
    }

    private static class ImageTagCallback implements EventParams.Feedback {
        @Override
        public <T> void processFeedback(int requestCode, final String strURL, boolean success, final T result) {
            // Feedback is accepted only for an EventResult with non-empty content and
            // ImageTagResponse data, which ImageTagTask sets only for status 200. Any other result
            // is dropped without effect.
            if (success && result != null && result instanceof EventResult && !TextUtils.isEmpty(((EventResult) result).content)
                    && ((EventResult) result).data != null && ((EventResult) result).data instanceof ImageTagResponse) {
                // save to memory
                ImageTagResponse response = (ImageTagResponse) ((EventResult) result).data;
                AppShareManager.getInstance().setConfigData(response);

                // save to cache
                EventParams eventParams = new EventParams(null, null, EventParams.Priority.HIGH, new EventTask() {
                    @Override
                    public <Params> void inputs(Params params) {
                    }

                    @Override
                    public <TResult> TResult outputs() {
                        return null;
                    }

                    @Override
                    public boolean doTask() {
                        saveCache(CACHE_KEY, ((EventResult) result).content);
                        return false;
                    }
                });
                CoreInitializer.getEventHelper().executeLinkedEvent(eventParams);
            }
        }
    }
}
