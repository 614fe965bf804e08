/*
 * Carries one picture from a network feed together with its feed id, creator id, praise count,
 * praised and collected flags and display time. It moves as a Java Serializable or as an Android
 * Parcelable, and writeToParcel must stay in step with the Parcel constructor that CREATOR calls.
 * Equality and hashing use only feedId and picInfo, so the same picture of the same feed matches
 * even when its praise or collected state differs.
 */
package com.obrinor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrinor.app.model.feed.PicInfo;

import java.io.Serializable;

/**
 * 网络图片信息
 */
public class NetPhoto implements Serializable,Parcelable {


	private long feedId;
	private long creatorId;
	private int praisedNum;
	private boolean praised;
	private boolean collected;
	private String showTime;
	private PicInfo picInfo;

	public long getFeedId() {
		return feedId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public int getPraisedNum() {
		return praisedNum;
	}

	public void setPraisedNum(int praisedNum) {
		this.praisedNum = praisedNum;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public PicInfo getPicInfo() {
		return picInfo;
	}

	public void setPicInfo(PicInfo picInfo) {
		this.picInfo = picInfo;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that the Parcel constructor reads back in the same
	 * order. Adding or reordering a field here without doing the same there shifts every later
	 * read. Each boolean goes out as one byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.feedId);
		dest.writeLong(this.creatorId);
		dest.writeInt(this.praisedNum);
		dest.writeByte(this.praised ? (byte) 1 : (byte) 0);
		dest.writeByte((byte) (this.collected ? 1 : 0));
		dest.writeString(this.showTime);
		dest.writeSerializable(this.picInfo);
	}

	public NetPhoto() {
	}

	protected NetPhoto(Parcel in) {
		this.feedId = in.readLong();
		this.creatorId = in.readLong();
		this.praisedNum = in.readInt();
		this.praised = in.readByte() != 0;
		this.collected = in.readByte() != 0;
		this.showTime = in.readString();
		this.picInfo = (PicInfo) in.readSerializable();
	}

	public static final Creator<NetPhoto> CREATOR = new Creator<NetPhoto>() {
		@Override
		public NetPhoto createFromParcel(Parcel source) {
			return new NetPhoto(source);
		}

		@Override
		public NetPhoto[] newArray(int size) {
			return new NetPhoto[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NetPhoto netPhoto = (NetPhoto) o;

		if (feedId != netPhoto.feedId) return false;
		return picInfo != null ? picInfo.equals(netPhoto.picInfo) : netPhoto.picInfo == null;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit feedId into an int by xoring its high and low halves, then mixes in
		// picInfo's hash (0 for null), the same fields that equals compares.
		int result = (int) (feedId ^ (feedId >>> 32));
		result = 31 * result + (picInfo != null ? picInfo.hashCode() : 0);
		return result;
	}
}
