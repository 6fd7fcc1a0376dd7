/*
 * Rebuilds an AdCoreQuality from a Parcel by reading an int, three longs and a string in a fixed
 * order, which must match the order they were written; newArray supplies typed arrays for
 * Parcelable array handling.
 */
package com.tencent.adcore.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Quality对象解析接口
 * 
 */
class AdCoreQualityCreator implements Parcelable.Creator
{

	@Override
	public AdCoreQuality createFromParcel(Parcel in)
	{
		AdCoreQuality quality = new AdCoreQuality();
		int count = in.readInt();
		quality.count = count;

		long costSeconds = in.readLong();
		quality.costSeconds = costSeconds;

		long duration = in.readLong();
		quality.duration = duration;

		long elapsed = in.readLong();
		quality.elapsed = elapsed;

		String label = in.readString();
		quality.label = label;
		return quality;
	}

	@Override
	public AdCoreQuality[] newArray(int size)
	{
		return new AdCoreQuality[size];
	}
}
