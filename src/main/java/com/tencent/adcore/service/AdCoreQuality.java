/*
 * Records a labelled count plus timing for one ad-core operation and sends it between processes as
 * a Parcelable. startTiming stamps the start; stopTiming fixes duration once; finishTiming fills
 * duration if no stop happened, or otherwise records the time passed since the stop as elapsed.
 */
package com.tencent.adcore.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AdCoreQuality implements Parcelable {
	public String label;
	public int count;
	long costSeconds;
	long duration;
	private transient long startTime;
	private transient long endTime;
	/**
	 * -1 means elapsed has not been measured yet.
	 */
	long elapsed = -1;

	public static final Parcelable.Creator<AdCoreQuality> CREATOR = new AdCoreQualityCreator();

	public long getDuration() {
		return this.duration;
	}

	public long getElapsed() {
		return this.elapsed;
	}

	public void setCostSeconds(long millis) {
		// Rounds to the nearest second: 1499 ms gives 1, 1500 ms gives 2.
		this.costSeconds = Math.round((float) millis / 1000.0F);
	}

	public void startTiming() {
		this.startTime = System.currentTimeMillis();
	}

	public void stopTiming() {
		// Only the first stop after a start counts; once duration is positive, later calls leave
		// it unchanged.
		if (this.duration <= 0L && this.startTime > 0L) {
			this.endTime = System.currentTimeMillis();
			this.duration = this.endTime - this.startTime;
		}

	}

	public void finishTiming() {
		if (this.endTime != 0L || this.startTime <= 0L || this.duration != 0L) {
			// elapsed is set once, after a stop, as the milliseconds from endTime to now.
			if (this.endTime > 0L && this.elapsed <= 0L) {
				this.elapsed = System.currentTimeMillis() - this.endTime;
			}

		} else {
			this.duration = System.currentTimeMillis() - this.startTime;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The reading side must consume the fields in this order; startTime and endTime are not
		// written.
		parcel.writeInt(this.count);
		parcel.writeLong(this.costSeconds);
		parcel.writeLong(this.duration);
		parcel.writeLong(this.elapsed);
		parcel.writeString(this.label);
	}

}
