/*
 * Holds one program of a member course (its link, title, icon, content type and codes) as a
 * Parcelable, so it can travel inside MemberSubDetailInfo's program list.
 */
package com.app.basic.memberSubDetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员课程下的节目
 */
public class MemberSubDetailProgramInfo implements Parcelable {
    public int linkType;
    public String linkValue;
    public String title;
    public String verticalIcon;
    public String contentType;
    public String markCode;
    public String tagIconCode;

    public MemberSubDetailProgramInfo() {
    }

    /**
     * Reads linkType first and then the six strings in the exact order writeToParcel writes them;
     * changing the order on one side only would shift every later field.
     */
    protected MemberSubDetailProgramInfo(Parcel in) {
        linkType = in.readInt();
        linkValue = in.readString();
        title = in.readString();
        verticalIcon = in.readString();
        contentType = in.readString();
        markCode = in.readString();
        tagIconCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(linkType);
        dest.writeString(linkValue);
        dest.writeString(title);
        dest.writeString(verticalIcon);
        dest.writeString(contentType);
        dest.writeString(markCode);
        dest.writeString(tagIconCode);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<MemberSubDetailProgramInfo> CREATOR = new Creator<MemberSubDetailProgramInfo>() {
        @Override
        public MemberSubDetailProgramInfo createFromParcel(Parcel in) {
            return new MemberSubDetailProgramInfo(in);
        }

        @Override
        public MemberSubDetailProgramInfo[] newArray(int size) {
            return new MemberSubDetailProgramInfo[size];
        }
    };
}
