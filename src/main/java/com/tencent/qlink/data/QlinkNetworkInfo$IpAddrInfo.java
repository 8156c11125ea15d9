/*
 * Holds the address, subnet mask and gateway as ints, each 0 until set. toString renders all three
 * as text through QlinkNetworkUtil.intToStringIP.
 */
package com.tencent.qlink.data;

import com.tencent.qlink.core.network.QlinkNetworkUtil;

public class QlinkNetworkInfo$IpAddrInfo {

	//ip地址
	public  int ip = 0;
	
	//子网掩码
	public int mask = 0;
	
	//网关地址
	public int gatewayIp = 0;
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		
        sb.append("iIp:").append(QlinkNetworkUtil.intToStringIP(ip)).
        append(" iMask:").append(QlinkNetworkUtil.intToStringIP(mask)).append(" iGatewayIp:").
        append(QlinkNetworkUtil.intToStringIP(gatewayIp));

        return sb.toString();
	}
}
