/*
 * Record kept per peer IP in QlinkNetwork's nbyAddrs map.
 */
package com.tencent.qlink.core.network;

public class QlinkNetwork$NbyAddr {
  public short port;
  public long timestamp;
  public long lastSendTime;
}
