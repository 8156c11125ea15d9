/*
 * Plain holder for one file send: name, type, size, chunk count, timeout, address, offset,
 * progress and flags. It also holds a chunks list of FileInfo that starts empty and is separate
 * from chunkCount.
 */
package com.tencent.qlink.data;

import java.util.ArrayList;
import java.util.List;

public class QlinkSendNbyFileInfo {
	public String fileName;
	
	public short fileType;
	
	public long fileSize = 0;
	
	public int chunkCount;
	
	public int timeout = 0;
	
	public short port = 0;
	
	public int ip = 0;
	
	public long offset = 0;
	
	public int progress = 0;
	
	public int flags = 0;
	
	public List<QlinkMessage$FileInfo> chunks = new ArrayList<QlinkMessage$FileInfo>();
}
