/*
 * Mobile link status code with its address details. ipInfo starts as an empty IpAddrInfo, so
 * ipInfo:null prints only after it is cleared.
 */
package com.tencent.qlink.data;

public class QlinkNetworkInfo$MoblieInfo {
	public int status = 0;
	public QlinkNetworkInfo$IpAddrInfo ipInfo = new QlinkNetworkInfo$IpAddrInfo();
	
	
	
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("iStatus:").append(status).append((ipInfo != null)?(" "+ipInfo.toString() + " ") : ("ipInfo:null "));
        return sb.toString();
    }
}
