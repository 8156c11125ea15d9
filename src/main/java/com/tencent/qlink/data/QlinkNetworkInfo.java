/*
 * Top-level network snapshot: an int type with its text description, plus optional Wi-Fi and
 * mobile parts that stay null until assigned. toString nests their text or prints a null marker
 * for each.
 */
package com.tencent.qlink.data;

public class QlinkNetworkInfo {
    public int type = 0;

    //type的描述
    public String description;

    public QlinkNetworkInfo$MoblieInfo mobileInfo;

    public QlinkNetworkInfo$WifiInfo wifiInfo;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("iType:").append(type).append(" strDesription:").append(description).
                append((wifiInfo != null) ? (" " + wifiInfo.toString() + " ") : (" wifiInfo:null ")).
                append((mobileInfo != null) ? (" " + mobileInfo.toString() + " ") : (" moblieInfo:null "));

        return sb.toString();
    }
}
