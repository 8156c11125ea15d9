package com.tencent.qlink.data;

/**
 * A Wi-Fi access point seen by the device: its MAC as a number and its signal strength.
 */
public class QlinkLbsInfo$wifi {
    public long mac;
    public short rssi;

    /**
     * Stored as given; rssi is kept in a short.
     */
    public QlinkLbsInfo$wifi(long mac, short rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }
}
