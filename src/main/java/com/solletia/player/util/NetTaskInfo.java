/*
 * Plain holder whose public fields native qnet queries fill and DownloadTaskManager's converter
 * reads. The no-argument constructor leaves the arrays and the file name null, and a null hash is
 * how an unfilled query slot is recognised.
 */
package com.solletia.player.util;

public class NetTaskInfo {
	

	/**
	 * Task hash bytes; null marks a slot that native code did not fill.
	 */
	public byte[] hash;
	/**
	 * Mapped by the converter to totalSize, with totaldownload mapped to currentSize.
	 */
	public long filelen;
	public long totaldownload;
	public int uploadlen;
	public int downloadlen;
	public int uploadrate;
	public int downloadrate; 
	public byte uploadlimit; // 上传限速
	public byte status;// 0新建，1下载中，2暂停，3完成，4删除
	public byte npeers;
	public byte tasktype;
	public long createTime;// 创建任务时的系统时间
	public short files;// 文件编号
	public byte bCheckKey;// 是否检查密钥
	public byte[] szReserved; // 保留
	/**
	 * The converter keeps the part after the last backslash and before the first '|'.
	 */
	public String szFileName;

	public NetTaskInfo() {
		
	}
	
	public NetTaskInfo(byte[] hash,
			long filelen,
			long totaldownload,
			int uploadlen,
			int downloadlen,
			int uploadrate,
			int downloadrate,
			byte uploadlimit,
			byte status,
			byte npeers,
			byte tasktype,
			long createTime,
			short files,
			byte bCheckKey,
			byte[] szReserved,
			String szFileName) {

		this.hash = hash;
		this.filelen = filelen;
		this.totaldownload = totaldownload;
		this.uploadlen = uploadlen;
		this.downloadlen = downloadlen;
		this.uploadrate = uploadrate;
		this.downloadrate = downloadrate;
		this.uploadlimit = uploadlimit;
		this.status = status;
		this.npeers = npeers;
		this.tasktype = tasktype;
		this.createTime = createTime;
		this.files = files;
		this.bCheckKey = bCheckKey;
		this.szReserved = szReserved;
		this.szFileName = szFileName;
		

	}
	
	@Override
	public String toString() {
		// Needs hash and szReserved to be non-null, because both are passed to new String.
		return "hash="+new String(hash)+" filelen="+filelen+" totaldownload="+totaldownload
				+" uploadlen="+uploadlen+" downloadlen="+downloadlen+" uploadrate="+uploadrate
				+" downloadrate="+downloadrate+" uploadlimit="+uploadlimit+" status="+status+" npeers="+npeers+" tasktype="+tasktype
				+" createTime="+createTime+" files="+files+" bCheckKey="+bCheckKey+" szReserved="+new String(szReserved)
				+" szfileName="+szFileName;

	}
}
