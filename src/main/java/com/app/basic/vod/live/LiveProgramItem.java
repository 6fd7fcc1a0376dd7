/*
 * Wraps a routing record as a program row of the reservation list. The copy constructor lifts the
 * record's fields into a fresh object. That lets the row carry its own position and subscription
 * flag while the adapter treats it as a TYPE_TIME item bound by LiveTimeViewHolder.
 */
package com.app.basic.vod.live;

import com.lib.app.model.AppConstants.RouterInfo;

public class LiveProgramItem extends RouterInfo implements LiveItem {
    /**
     * Index of this row as recorded through setPosition.
     */
    public int position;

    public LiveProgramItem() {

    }

    /**
     * Copies field by field, so each field is reassigned on the new item. A later write such as
     * LiveTimeViewHolder setting subscribed changes this row only and leaves the stored record r
     * as it was. Fields of RouterInfo that are not listed here keep their defaults on the new
     * item.
     */
    public LiveProgramItem(RouterInfo r) {
        sid = r.sid;
        linkType = r.linkType;
        linkValue = r.linkValue;
        contentType = r.contentType;
        imgUrl = r.imgUrl;
        subjectId = r.subjectId;
        subjectName = r.subjectName;
        subjectType = r.subjectType;
        subjectImage = r.subjectImage;

        title = r.title;
        columnId = r.columnId;
        columnName = r.columnName;
        columnType = r.columnType;
        columnImage = r.columnImage;
        tagId = r.tagId;
        tagName = r.tagName;
        tagType = r.tagType;
        tagImage = r.tagImage;
        groupId = r.groupId;
        groupName = r.groupName;
        groupType = r.groupType;
        groupImage = r.groupImage;
        seriesId = r.seriesId;
        seriesName = r.seriesName;
        seriesType = r.seriesType;
        seriesImage = r.seriesImage;
        ratingScore = r.ratingScore;

        startTime = r.startTime;
        endTime = r.endTime;
        playCount = r.playCount;
        isVip = r.isVip;
        isFree = r.isFree;
        isNew = r.isNew;
        isHot = r.isHot;
        isLive = r.isLive;
        isReplay = r.isReplay;
        isRecommend = r.isRecommend;
        isTop = r.isTop;
        isHidden = r.isHidden;
        isDeleted = r.isDeleted;

        channelName = r.channelName;
        programName = r.programName;
        rank = r.rank;
        sortOrder = r.sortOrder;

        categoryId = r.categoryId;
        categoryName = r.categoryName;
        categoryType = r.categoryType;
        categoryImage = r.categoryImage;
        regionId = r.regionId;
        regionName = r.regionName;
        languageId = r.languageId;
        languageName = r.languageName;
        yearId = r.yearId;
        yearName = r.yearName;
        areaId = r.areaId;
        areaName = r.areaName;

        typeId = r.typeId;
        typeName = r.typeName;
        typeImage = r.typeImage;
        typeExtra = r.typeExtra;
        // The copied subscription flag decides which reservation icon the row shows first when
        // bound.
        subscribed = r.subscribed;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getItemType() {
        // Sends every program row to the time view holder, so onBindViewHolder can cast it to
        // LiveProgramItem.
        return LiveAdapter.TYPE_TIME;
    }
}
