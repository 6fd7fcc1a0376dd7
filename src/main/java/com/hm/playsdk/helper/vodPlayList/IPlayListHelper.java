/*
 * Defines a paged play list: callers supply play data and a listener, read items by overall index,
 * and page loads report back through DataUpdateListener instead of return values.
 */
package com.hm.playsdk.helper.vodPlayList;

import android.support.annotation.Keep;

import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.info.base.IPlayInfo;

import java.util.List;

@Keep
public interface IPlayListHelper extends IPlayBase {
    String getListTitle();

    void setListener(DataUpdateListener listener);

    int getCountPerPage();

    int getTotalCount();

    /**
     * In the shown base class, null means the item's page is not cached yet and may have just been
     * requested.
     */
    IPlayInfo getItemData(int index);

    /**
     * Results arrive through DataUpdateListener, not as a return value.
     */
    void requestData(int page);

    void addPlayListData(List<IPlayInfo> playInfos);

    void clear();

    String getContentType();

    void setData(PlayData data);

    @Keep
    public interface DataUpdateListener {
        /**
         * 更新数据列表数据
         *
         * @param o 列表数据
         */
        void onDataUpdate(Object o);

        /**
         * 获取数据失败
         */
        void onGetDataFaild();
    }

}
