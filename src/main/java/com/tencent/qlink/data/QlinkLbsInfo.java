package com.tencent.qlink.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the device is, for the server's search: a GPS fix and the cells and Wi-Fi access points
 * seen. cells starts empty; gps and wifis stay null until known.
 */
public class QlinkLbsInfo {
    public QlinkLbsInfo$Gps gps;
    public List cells = new ArrayList();
    public List wifis;

    public String toString() {
        // wifis may be null and then counts as 0. cells is read without a null check, so it must
        // stay non-null.
        return "gps:" + gps + " cells:" + cells.size() + " wifis:" + (wifis == null ? 0 : wifis.size());
    }
}
