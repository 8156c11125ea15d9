/*
 * Plain holder of one cell's readings: the constructor copies its six arguments into public fields
 * unchanged, and no range is checked.
 */
package com.tencent.qlink.data;

/**
 * A mobile cell seen by the device.
 */
public class QlinkLbsInfo$cell {
    public int mcc;
    public int mnc;
    public int lac;
    public int cellId;
    public int rssi;
    public boolean isMain;

    public QlinkLbsInfo$cell(int mcc, int mnc, int lac, int cellId, int rssi, boolean isMain) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
        this.rssi = rssi;
        this.isMain = isMain;
    }
}
