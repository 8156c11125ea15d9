/*
 * Describes one file in a transfer: its name, local path, size, MD5, URL, thumbnail MD5, URL and
 * path, a per-file session id, a timeout and progress, each with a getter and setter. clone and
 * copyInfo produce a field-by-field copy. Because every field is a primitive or an immutable
 * String, the copy can be changed without affecting the original.
 */
package com.tencent.qlink.data;

public class QlinkMessage$FileInfo implements Cloneable {
  //文件名称
	 public String fileName;
	 //文件路径
	 public String filePath;
	 
	//文件大小
	public long fileSize = 0l;
  //文件MD5
	public String fileMd5;
	//文件的URL
	public String url;
	//缩略图md5
	public String thumbMd5;
	//缩略图url
	public String thumbUrl;
	//缩略图本地路径
	public String thumbPath;
  //文件SessionId
	public long fileSessionId = 0l;
	//文件timeout
	public int fileTimeout = 0;
	//进度
	public float progress = 0.0f;
	
	public QlinkMessage$FileInfo(){
		
	}
	/**
	 * Public override so that code outside the package can copy; it delegates to copyInfo and so
	 * may return null.
	 */
	public Object clone(){
		return copyInfo();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public long getFileSessionId() {
		return fileSessionId;
	}

	public void setFileSessionId(long fileSessionId) {
		this.fileSessionId = fileSessionId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbMd5() {
		return thumbMd5;
	}

	public void setThumbMd5(String thumbMd5) {
		this.thumbMd5 = thumbMd5;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public int getFileTimeout() {
		return fileTimeout;
	}

	public void setFileTimeout(int fileTimeout) {
		this.fileTimeout = fileTimeout;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * Uses Object.clone, which succeeds because the class implements Cloneable. Only the catch
	 * branch, which prints the stack trace, leaves fi null.
	 */
	public QlinkMessage$FileInfo copyInfo(){
		QlinkMessage$FileInfo fi = null;
		try {
			fi = (QlinkMessage$FileInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return fi;
		
	}
	@Override
	public String toString() {
		// Prints every field, with progress labelled fProgress.
		return "fileName["+fileName+"],"+"fileSize["+fileSize+"],"+"fileMd5["+fileMd5+"],"
		     +"url["+url+"],"+"thumbMd5["+thumbMd5+"],"+"thumbUrl["+thumbUrl+"],"+"thumbPath["
		     +thumbPath+"],"+"fileSessionId["+fileSessionId+"],"+"fileTimeout["+fileTimeout+"],"
		     +"fProgress["+progress+"],"+"filePath["+filePath+"]";
	}
	
}
