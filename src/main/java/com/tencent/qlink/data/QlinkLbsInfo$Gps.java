package com.tencent.qlink.data;

/**
 * A GPS fix: type, latitude and longitude in millionths of a degree, altitude.
 */
public class QlinkLbsInfo$Gps {
    public int iGpsType;
    public int iGpsLat;
    public int iGpsLon;
    public int iGpsAlt;

    public QlinkLbsInfo$Gps(int type, int lat, int lon, int alt) {
        this.iGpsType = type;
        this.iGpsLat = lat;
        this.iGpsLon = lon;
        this.iGpsAlt = alt;
    }

    /**
     * Only latitude and longitude: lat 22500000 and lon 114000000 print "22500000,114000000".
     */
    public String toString() {
        return iGpsLat + "," + iGpsLon;
    }
}
