/*
 * Wi-Fi state: an enabled flag, a status code, the SSID and MAC, whether the hotspot was created
 * locally or is a Qlink one, whether it has clients, and the uin of the connected Qlink user.
 * Every flag starts false and ipInfo starts empty. toString prints all the fields, writing
 * ipInfo:null when that part was cleared.
 */
package com.tencent.qlink.data;

public class QlinkNetworkInfo$WifiInfo {
	public boolean selfCreateWifiAp = false;
	
	public String ssid;
	
	public String wifiMac;
	
	public boolean enable = false;
	
	public int status = 0;
	
	public boolean qlinkWifiAp = false;
	
	public boolean haveApClient = false;

    public String connQlinkUserUin;
	
	public QlinkNetworkInfo$IpAddrInfo ipInfo = new QlinkNetworkInfo$IpAddrInfo();

    public String toString(){
        StringBuilder sb = new StringBuilder();

        sb.append("bIsSelfCreateWifiAp:").append(selfCreateWifiAp).append(" ssid:").append(ssid).append(" wifiMac:").append(wifiMac).
                append(" enable:").append(enable).append(" iStatus:").append(status).append(" bIsQlinkWifiAp:").append(qlinkWifiAp).
                append(" bHaveApClient:").append(haveApClient).append(" connQlinkUserUin:").append(connQlinkUserUin).
                append((ipInfo != null)?(" "+ipInfo.toString() + " ") : (" ipInfo:null "));

        return sb.toString();
    }
}
