/*
 * Holds one page of a member course: its ids, name, introduction and program list, with pageNum
 * and total. The Parcel constructor and writeToParcel must read and write the fields in exactly
 * the same order, and the programs are flattened through MemberSubDetailProgramInfo's own CREATOR.
 */
package com.app.basic.memberSubDetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 会员课程详情，页面重建时经 Bundle 保存与恢复
 */
public class MemberSubDetailInfo implements Parcelable {
    public int pageNum;
    public int total;
    public String courseSid;
    public String name;
    public String productCode;
    public String markCode;
    public String introduction;
    public List<MemberSubDetailProgramInfo> programs;

    public MemberSubDetailInfo() {
    }

    protected MemberSubDetailInfo(Parcel in) {
        pageNum = in.readInt();
        total = in.readInt();
        courseSid = in.readString();
        name = in.readString();
        productCode = in.readString();
        markCode = in.readString();
        introduction = in.readString();
        // createTypedArrayList gives null for a list that was written as null, so a null programs
        // field comes back as null rather than empty.
        programs = in.createTypedArrayList(MemberSubDetailProgramInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageNum);
        dest.writeInt(total);
        dest.writeString(courseSid);
        dest.writeString(name);
        dest.writeString(productCode);
        dest.writeString(markCode);
        dest.writeString(introduction);
        dest.writeTypedList(programs);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public static final Creator<MemberSubDetailInfo> CREATOR = new Creator<MemberSubDetailInfo>() {
        @Override
        public MemberSubDetailInfo createFromParcel(Parcel in) {
            return new MemberSubDetailInfo(in);
        }

        @Override
        public MemberSubDetailInfo[] newArray(int size) {
            return new MemberSubDetailInfo[size];
        }
    };
}
