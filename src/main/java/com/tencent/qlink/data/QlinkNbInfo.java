/*
 * Groups the two auto hotspot flags (create and link), the local uin, and optional network and lbs
 * details. QlinkDataCenter.getNbInfo fills uin from the current account. toString writes
 * netInfo:null or lbsInfo:null for a missing part.
 */
package com.tencent.qlink.data;

public class QlinkNbInfo implements Cloneable {
    //自动创建Wifi热点
    public boolean autoCreateWifiAp;

    //自动连接Wifi热点
    public boolean autoLinkWifiAp;

    //自己的QlinkId
    public String uin;

    public QlinkNetworkInfo netInfo;

    //lbs信息
    public QlinkLbsInfo lbsInfo;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("uin:").append(uin).append(" isAutoCreateWifiAp:").append(autoCreateWifiAp).
                append(" isAutoLinkWifiAp:").append(autoLinkWifiAp).
                append((netInfo != null) ? (" " + netInfo.toString() + " ") : (" netInfo:null ")).
                append((lbsInfo != null) ? (" " + lbsInfo.toString() + " ") : (" lbsInfo:null "));

        return sb.toString();
    }
}
