/*
 * Caches a playlist page by page and maps a flat play index to a 1-based page and a position
 * inside that page. getItemData serves items from cached pages, and when the current item nears a
 * page edge in the direction of travel it asks requestData for the neighbouring page. An uncached
 * page is first offered to the getItemData hook and otherwise requested. mIsOnUpdate allows one
 * request at a time and is cleared by mNotifyCallBack, which forwards success or failure to the
 * DataUpdateListener. The base class never fills mList or sets the counts itself; subclasses do
 * that.
 */
package com.hm.playsdk.helper.vodPlayList;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.SparseArray;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.lib.trans.event.EventParams;

import java.util.List;

@Keep
public abstract class AbstractPlayListHelper implements IPlayListHelper{
    protected String mContentType = "";
    protected String mTagCode;
    protected String mPid = "";
    protected int mTagType;
    protected String mListTitle;
    /**
     * A page size of 0 or a total of -1 (unknown) makes both index conversions treat the list as
     * one unpaged page; mPageCount, the page limit for prefetching, starts at 0.
     */
    protected int mCountPerPage = 0;
    protected int mTotalCount = -1;
    /**
     * 最大页数
     */
    protected int mPageCount = 0;

    // 保存获取到的节目列表数据
    protected SparseArray<List<IPlayInfo>> mList;

    // 请求播放列表的数据的回调接口
    protected DataUpdateListener mDataUpdateListener;

    // 请求数据回调
    protected EventParams.Feedback mNotifyCallBack = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int errCode, String errMsg, boolean success, T o) {
            // Cleared before forwarding, so a listener reacting to the result can trigger the next
            // request.
            mIsOnUpdate = false;
            if (success) {
                onGetResponseData(o);
            } else {
                onGetResponseFaild();
            }
        }
    };

    // 请求节目列表的余量，当节目列表不够播放，需要拉取更多的节目列表
    private int mRequestProgramNum = 15;
    // 是否处于更新列表状态
    protected boolean mIsOnUpdate;
    // 上次请求页码，用于边界值判断
    private int mPreRequestPageIndex;

    /**
     * Index served by the previous getItemData call; comparing it with the new index tells
     * requestProgramList whether playback moves forward or backward.
     */
    private int mPreItemIndex;

    public AbstractPlayListHelper() {
        mList = new SparseArray<>();
    }

    @Override
    public void setData(PlayData data) {
        // The list-specific content type wins; the item's own type is only a fallback when that
        // one is null or empty.
        this.mContentType = TextUtils.isEmpty(data.getListContentType()) ? data.getContentType() : data.getListContentType();
        this.mTagCode = data.getTagCode();
        this.mTagType = data.getTagType();
        this.mPid = data.getPid();
        this.mListTitle = data.getListTitle();

        // Seeds the direction check so the first getItemData call has a previous index to compare
        // with.
        this.mPreItemIndex = data.getPlayIndex();
    }

    @Override
    public String getListTitle() {
        return mListTitle == null ? "" : mListTitle;
    }

    @Override
    public void setListener(DataUpdateListener dataUpdateListener) {
        this.mDataUpdateListener = dataUpdateListener;
    }

    public DataUpdateListener getListener() {
        return mDataUpdateListener;
    }

    /**
     * 获取当前的每页播放节目数量
     *
     * @return 每页数量
     */
    @Override
    public int getCountPerPage() {
        return mCountPerPage;
    }

    /**
     * 获取当前的播放节目数量
     *
     * @return 节目总数
     */
    @Override
    public int getTotalCount() {
        return mTotalCount;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    /**
     * 获取指定页已缓存的节目列表，未缓存时返回null
     *
     * @return 播放节目列表集合
     */
    public List<IPlayInfo> getPageList(int page) {
        List<IPlayInfo> list = null;
        if (mList != null && mList.get(page) != null) {
            list = mList.get(page);
        }
        return list;
    }

    /**
     * 获取节目列表中的单个节目实体
     *
     * @param index 节目在节目列表中的索引值
     * @return IPlayInfo PlayInfo实体，null表示获取失败
     */
    @Override
    public IPlayInfo getItemData(int index) {
        IPlayInfo info = null;

        // 考虑到播放列表可能有分页，需要将index转换到当前页的索引
        int currentPage = convertIndexToPage(index);
        int itemIndex = convertIndexToItem(index);
        List<IPlayInfo> list = getPageList(currentPage);

        if (list != null) {
            int count = list.size();
            // 判断是否需要提前拉取须要的列表并预存
            requestProgramList(index, itemIndex, currentPage, count);
            mPreItemIndex = index;

            // A cached page may hold fewer items than itemIndex needs, for example the last page;
            // then null is returned and no request is made.
            if (count > itemIndex) {
                info = list.get(itemIndex);
            }
        } else {
            mPreItemIndex = index;
            // Hook for subclasses that can build an item without a cached page; the default
            // returns null.
            info = getItemData(index, currentPage, itemIndex);
            if (info != null) {
                return info;
            }

            // Only one request runs at a time; while it runs, calls for uncached pages just return
            // null and the caller must ask again after the listener fires.
            if (!mIsOnUpdate) {
                mIsOnUpdate = true;
                mPreRequestPageIndex = currentPage;
                requestData(currentPage);
            }
        }

        return info;
    }

    protected IPlayInfo getItemData(int index, int page, int selection) {
        return null;
    }

    /**
     * 获取item在分页中的索引值
     */
    private int convertIndexToItem(int index) {
        int item = index;

        // Unpaged lists (unknown total, zero page size, or one page holding everything) use the
        // index unchanged.
        if(mTotalCount <= 0 || mCountPerPage <= 0 || mTotalCount == mCountPerPage) {
            return item;
        }

        // Clamps past-the-end indexes to the last item. Example: total 45, 20 per page, index 50
        // becomes 44, and 44 % 20 gives position 4, which convertIndexToPage places on page 3.
        if (index >= mTotalCount - 1) {
            index = mTotalCount - 1;
            item = index;
        }

        item = item % mCountPerPage;
        return item;
    }

    /**
     * 获取索引值所在的页索引
     *
     * @param index item索引值
     * @return page
     */
    private int convertIndexToPage(int index) {
        int page = 1;

        // 不分页的playlist，默认初始在第一页
        if(mTotalCount <= 0 || mCountPerPage <= 0 || mTotalCount == mCountPerPage) {
            return page;
        }

        if (index >= mTotalCount) {
            index = mTotalCount;
        }

        // Example: total 45, 20 per page: index 25 gives 25 / 20 = 1, so page 2; index 50 is
        // clamped to 45 and gives 2, so page 3.
        page = index / mCountPerPage;
        page++; // index/page 其实是从第0页开始的
        return page;
    }

    /**
     * 判断是否有提前加载下一页或上一页，如果没有且没有正在执行加载，则进行加载
     *
     * @param index 当前节目索引
     * @param itemIndex 节目在当前页中的索引
     * @param currentPage 当前页码
     * @param pageItemCount 当前页节目总数
     */
    private void requestProgramList(int index, int itemIndex, int currentPage, int pageItemCount) {
        // 余量不超过每页节目数
        if (mRequestProgramNum >= mCountPerPage) {
            // The cap is written back to the field, so it stays for later calls.
            mRequestProgramNum = mCountPerPage;
        }

        int requestPage;

        // >0表示往前选节目，<0表示往后选节目
        if (mPreItemIndex >= index) {
            // Moving backward or staying put: itemIndex already counts the distance from the page
            // start, and the previous page is the candidate.
            requestPage = currentPage - 1;
        } else {
            // Moving forward: itemIndex becomes the distance to the page end. Example: 20 items,
            // position 5 gives 15, which meets the default margin of 15, so page 3 is fetched
            // while on page 2.
            itemIndex = pageItemCount - itemIndex;
            requestPage = currentPage + 1;
        }

        // 判断条件：距当前页边界的节目数不超过余量，且没有正在进行的请求，相邻页未缓存且有效
        if (itemIndex <= mRequestProgramNum && !mIsOnUpdate && getPageList(requestPage) == null
                && mPreRequestPageIndex != requestPage && requestPage <= mPageCount && requestPage > 0) {
            // mPageCount must be above zero for any prefetch to happen; mPreRequestPageIndex keeps
            // the same page from being requested twice in a row, for example after a failed
            // request.
            mIsOnUpdate = true;
            mPreRequestPageIndex = requestPage;
            requestData(requestPage);
        }
    }

    /**
     * Passes the raw response to the listener; this method does not store it in mList.
     */
    protected void onGetResponseData(Object data) {
        PlayUtil.releaseLog("get list data success!!!");
        if (mDataUpdateListener != null) {
            mDataUpdateListener.onDataUpdate(data);
        }
    }

    private void onGetResponseFaild() {
        PlayUtil.releaseLog("get list data falied!!! mDataUpdateListener:" + mDataUpdateListener);
        if (mDataUpdateListener != null) {
            mDataUpdateListener.onGetDataFaild();
        }
    }

    @Override
    public void addPlayListData(List<IPlayInfo> playInfos) {
    }

    /**
     * 清除资源
     */
    @Override
    public void clear() {
        if (mList != null) {
            mList.clear();
        }
        // -1 makes the index conversions unpaged until a new total is set; clearing mIsOnUpdate
        // lets the next getItemData issue a request even if an earlier one never answered.
        mTotalCount = -1;
        mIsOnUpdate = false;
    }

    @Override
    public void release() {
        // After release mList is null, so getPageList returns null for every page.
        mDataUpdateListener = null;
        if (mList != null){
            mList.clear();
            mList = null;
        }
    }
}
