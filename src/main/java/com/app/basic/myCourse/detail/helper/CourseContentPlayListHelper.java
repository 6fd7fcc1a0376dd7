/*
 * Feeds the player's paged playlist with a course's content items. The constructor picks finished
 * or ongoing mode from the course status and derives the page count from a total kept in shared
 * memory data, and requestData starts the matching request with the base class callback. When data
 * arrives, or an item is looked up, the page's items are read from a memory map keyed by page
 * number, turned into play infos and cached in mList, with the base class as fallback.
 */
package com.app.basic.myCourse.detail.helper;

import android.text.TextUtils;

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

public class CourseContentPlayListHelper extends AbstractPlayListHelper {
    private String courseId;
    private String courseSid;
    private String subjectSid;
    private int mainSubject;
    private String courseStatus;
    /**
     * Last page passed to requestData, used by onGetResponseData to find the matching entry in the
     * memory map.
     */
    public int page;

    public CourseContentPlayListHelper(String courseId,String courseSid,String subjectSid,int mainSubject,String courseStatus) {
        this.courseSid = courseSid;
        this.subjectSid = subjectSid;
        this.mainSubject = mainSubject;
        this.courseStatus = courseStatus;
        Object totalObject = null;
        // The statuses finished and completed both select the finished-course keys and request;
        // any other value, including null, uses the ongoing ones.
        if(TextUtils.equals("finished",this.courseStatus) || TextUtils.equals("completed",this.courseStatus)){
            totalObject = CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_COUNT");
        }else{
            totalObject = CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_CONTENT_COUNT");
        }
        // A missing or non-Integer total leaves mTotalCount unchanged.
        if(totalObject instanceof Integer){
            mTotalCount = (int)totalObject;
        }
        mCountPerPage = 50;
        // Rounds up: a total of 120 at 50 per page gives 2 full pages plus 1 for the remaining 20,
        // so 3 pages.
        mPageCount = mTotalCount / mCountPerPage;
        if(mTotalCount % mCountPerPage != 0){
            mPageCount += 1;
        }
        this.courseId = courseId;
    }

    @Override
    public void requestData(int page) {
        this.page = page;
        // Both requests ask for 50 items per page, matching mCountPerPage; only the ongoing
        // request sends mainSubject.
        if(TextUtils.equals("finished",courseStatus) || TextUtils.equals("completed",courseStatus)){
            CourseRequests.requestFinishedCourseContent(courseId,courseStatus,courseSid,subjectSid,page,50,mNotifyCallBack);
        }else {
            CourseRequests.requestCourseContent(courseId,courseSid,subjectSid,mainSubject,page,50,mNotifyCallBack);
        }
    }

    @Override
    protected void onGetResponseData(Object T) {
        Object loadDataObject = null;
        if(TextUtils.equals("finished",courseStatus) || TextUtils.equals("completed",courseStatus)){
            loadDataObject = CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA");
        }else{
            loadDataObject = CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_CONTENT_DATA");
        }
        Map loadDatas = null;
        if(loadDataObject instanceof Map){
            loadDatas = (Map) loadDataObject;
        }
        // The map is looked up with the page number as an Integer key; a missing or empty page
        // leaves mList untouched before the base class is notified.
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
        Object loadDataObject = null;
        if(TextUtils.equals("finished",courseStatus) || TextUtils.equals("completed",courseStatus)){
            loadDataObject = CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA");
        }else{
            loadDataObject = CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_CONTENT_DATA");
        }
        Map loadDatas = null;
        if(loadDataObject instanceof Map){
            loadDatas = (Map) loadDataObject;
        }
        // Here group serves as the page key; an item is returned only if the index lies inside
        // that page's list, and the page is cached in mList on the way.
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
     * Returns null for a null or empty list, so callers check for null before caching.
     */
    private List<IPlayInfo> toPlayInfoList(List<CourseConstants.ContentItem> items){
        List<IPlayInfo> datas = null;
        if(items != null && items.size() > 0){
            datas = new ArrayList<>();
            for (CourseConstants.ContentItem item : items) {
                BasePlayInfo playInfo = new BasePlayInfo();
                playInfo.setVid(item.linkValue);
                playInfo.setTitle(item.title);
                playInfo.setImgUrl(item.imgUrl);
                playInfo.setMarkCode(item.markCode);
                // Each item gets its own extra map holding the helper's course and subject
                // context.
                Map<String,Object> extra = new HashMap<>();
                extra.put("course_sid",courseSid);
                extra.put("subject_sid",subjectSid);
                extra.put("main_subject",mainSubject);
                // The item status is stored as a string, while flagOri is stored as it is.
                extra.put("subject_status",""+item.status);
                extra.put("subject_origin_status",item.flagOri);
                playInfo.setExpandData(extra);
                datas.add(playInfo);
            }
        }
        return datas;
    }
}
