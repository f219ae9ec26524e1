/*
 * A mutable record of one file in the upload queue, holding its identity (uploadId and user), file
 * facts (name, path, size) and state flags. UploadDBUtil stores it, and UploadManager moves its
 * progress forward.
 */
package com.talvitra.qiao.client.sign;

import java.io.Serializable;

/**
 * 上传队列中的文件（放在 Intent 里传递，所以 Serializable）
 */
public class FileBean implements Serializable {
	/**
	 * uploadId is the key for both the database table and UploadManager's running map, so it must
	 * be unique across the queue.
	 */
	private String name, path, uploadId, userId;
	private long size;
	/**
	 * progress is an int that UploadManager fills from a long offset through a cast. position is
	 * not one of the columns that UploadDBUtil stores.
	 */
	private int progress, position;
	private boolean startOK, uploading, complete;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getUploadId() { return uploadId; }
	public void setUploadId(String uploadId) { this.uploadId = uploadId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	// 已上传的字节数
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }
	public boolean isStartOK() { return startOK; }
	public void setStartOK(boolean startOK) { this.startOK = startOK; }
	public boolean isUploading() { return uploading; }
	public void setUploading(boolean uploading) { this.uploading = uploading; }
	public boolean isComplete() { return complete; }
	public void setComplete(boolean complete) { this.complete = complete; }
}
