/*
 * Serves finished-course content to the player as a paged play list built from an in-memory cache.
 * The constructor sizes the list from the stored finished-content count. requestData remembers the
 * page and hands it to CourseRequests along with the base class's callback. onGetResponseData then
 * copies that page from the finished-content data map into mList. getItemData reads the same map
 * directly, so both lookups need the map to be keyed by Integer page numbers and to hold lists of
 * ContentItem.
 */
package com.app.basic.myCourse.detail.helper;

import com.app.basic.myCourse.detail.request.CourseRequests;
import com.app.basic.myCourse.model.CourseConstants;
import com.hm.playsdk.helper.vodPlayList.AbstractPlayListHelper;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.core.CoreInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play list for finished course content. It reads only the finished-content cache keys.
 */
public class FinishedCoursePlayListHelper extends AbstractPlayListHelper {
    private String courseStatus;
    private String courseSid;
    private String courseId;
    private String subjectSid;
    /**
     * Holds only the most recently requested page, which onGetResponseData uses as its cache key.
     * A response handled after a later requestData call therefore reads the later page.
     */
    private int page;

    public FinishedCoursePlayListHelper(String courseStatus,String courseSid,String subjectSid) {
        this.courseStatus = courseStatus;
        this.courseSid = courseSid;
        this.subjectSid = subjectSid;
        // If no Integer count is stored, mTotalCount keeps the value it already had, and the page
        // count below is derived from that value.
        Object totalObject = CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_COUNT");
        if(totalObject instanceof Integer){
            mTotalCount = (int)totalObject;
        }
        mCountPerPage = 50;
        // The page count is rounded up: 100 items give exactly 2 pages, while 101 items give 2 + 1
        // = 3.
        mPageCount = mTotalCount / mCountPerPage;
        if(mTotalCount % mCountPerPage != 0){
            mPageCount += 1;
        }
    }

    @Override
    public void requestData(int page) {
        this.page = page;
        // courseId is never assigned, so the product code passed here is always null.
        CourseRequests.requestFinishedCourseContent(courseId,courseStatus,courseSid,subjectSid,page,50,mNotifyCallBack);
    }

    @Override
    protected void onGetResponseData(Object T) {
        Object loadDataObject = CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA");
        Map loadDatas = null;
        if(loadDataObject instanceof Map){
            loadDatas = (Map) loadDataObject;
        }
        // The int page is autoboxed for the lookup. A missing or empty page leaves mList as it
        // was, but the base class is still notified.
        if(loadDatas != null && loadDatas.containsKey(page)){
            List<IPlayInfo> playInfos = toPlayInfoList((ArrayList) loadDatas.get(page));
            if(playInfos != null && playInfos.size() > 0){
                mList.put(page,playInfos);
            }
        }
        super.onGetResponseData(T);
    }

    @Override
    protected IPlayInfo getItemData(int currentPage, int group, int index) {
        Object loadDataObject = CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA");
        Map loadDatas = null;
        if(loadDataObject instanceof Map){
            loadDatas = (Map) loadDataObject;
        }
        // Each call rebuilds the page's play infos from the cache. The index must lie between 0
        // and size - 1, so index 50 on a 50-item page falls through to the base lookup.
        if(loadDatas != null && loadDatas.containsKey(group)){
            List<IPlayInfo> playInfos = toPlayInfoList((ArrayList) loadDatas.get(group));
            if(playInfos != null && playInfos.size() > 0){
                if(index >= 0 && index < playInfos.size()){
                    mList.put(group,playInfos);
                    return playInfos.get(index);
                }
            }
        }
        return super.getItemData(currentPage,group, index);
    }

    /**
     * Returns null for a null or empty list, and both callers then treat the page the same as a
     * missing one.
     */
    private List<IPlayInfo> toPlayInfoList(List<CourseConstants.ContentItem> items){
        List<IPlayInfo> datas = null;
        if(items != null && items.size() > 0){
            datas = new ArrayList<>();
            for (CourseConstants.ContentItem item : items) {
                BasePlayInfo playInfo = new BasePlayInfo();
                // Here linkValue is set as the sid, whereas the current-content helper sets it as
                // the vid. The status fields are fixed values instead of being taken from the
                // item.
                playInfo.setSid(item.linkValue);
                playInfo.setTitle(item.title);
                playInfo.setImgUrl(item.imgUrl);
                playInfo.setMarkCode(item.markCode);
                Map<String,Object> extra = new HashMap<>();
                extra.put("course_sid",courseSid);
                extra.put("subject_sid",subjectSid);
                extra.put("subject_status","1");
                extra.put("subject_origin_status","");
                playInfo.setExpandData(extra);
                datas.add(playInfo);
            }
        }
        return datas;
    }
}
