/*
 * Parcelable record of block-level progress for a task: block size and count, a downloaded length
 * kept as two ints, speed, and a BitSet of blocks. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, with the BitSet sent as a Serializable.
 */
package com.solletia.player.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

public class TaskBitInfor implements Parcelable{
	
	public int blockSize;// 块的长度
	public int blockNum;//块数
	
	public int hiDownLoadlen;// 高32位，已下载完的块长
	public int loDownLoadLen;
	public int downLoadSpeed;// 下载速度
	public String szReserved;// 保留字段
	/**
	 * Starts empty, so a new object writes a non-null set.
	 */
	public BitSet szBitField = new BitSet();
	
	public TaskBitInfor(){
		
	}
	
	private TaskBitInfor(Parcel source){
		blockSize = source.readInt();
		blockNum = source.readInt();
		hiDownLoadlen = source.readInt();
		loDownLoadLen = source.readInt();
		downLoadSpeed = source.readInt();
		szReserved = source.readString();
		// readSerializable returns a Serializable, so the cast relies on writeToParcel having
		// written a BitSet last.
		szBitField = (BitSet) source.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(blockSize);
		dest.writeInt(blockNum);
		dest.writeInt(hiDownLoadlen);
		dest.writeInt(loDownLoadLen);
		dest.writeInt(downLoadSpeed);
		dest.writeString(szReserved);
		dest.writeSerializable(szBitField);
	}
	
	/**
	 * Parcelable requires this static field to rebuild objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<TaskBitInfor> CREATOR = new Parcelable.Creator<TaskBitInfor>() {

		@Override
		public TaskBitInfor createFromParcel(Parcel source) {
			return new TaskBitInfor(source);
		}

		@Override
		public TaskBitInfor[] newArray(int size) {
			return new TaskBitInfor[size];
		}
	};
}
