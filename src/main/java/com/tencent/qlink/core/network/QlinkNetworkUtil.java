/*
 * Converts between int IPv4 addresses that store the first octet in the low byte and their dotted
 * form. It also formats 48-bit MAC values and finds the first broadcast address of a non-loopback
 * interface.
 */
package com.tencent.qlink.core.network;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class QlinkNetworkUtil {
	public static String intToStringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);

	}

  /**
   * Inverse of intToStringIP; null input or input without exactly four parts gives 0, and a
   * non-numeric part throws NumberFormatException.
   */
  public static int stringToIntIP(String ip) {
    int result = 0;
    if (null != ip) {
      String[] parts = ip.split("\\.");
      if (parts.length == 4) {
        result = Integer.parseInt(parts[0]) | (Integer.parseInt(parts[1]) << 8)
            | (Integer.parseInt(parts[2]) << 16) | (Integer.parseInt(parts[3]) << 24);
      }
    }
    return result;
  }

  public static String macToString(long mac) {
    // Only the low 48 bits are printed, most significant byte first, as lowercase two-digit hex.
    return String.format("%1$02x:%2$02x:%3$02x:%4$02x:%5$02x:%6$02x", ((mac >> 40) & 255) , ((mac >> 32) & 255) , ((mac >> 24) & 255) , ((mac >> 16) & 255) , ((mac >> 8) & 255) , (mac & 255));
  }

  public static String getBroadcast() throws SocketException {
    System.setProperty("java.net.preferIPv4Stack", "true");
    for (Enumeration<NetworkInterface> niEnum = NetworkInterface
        .getNetworkInterfaces(); niEnum.hasMoreElements();) {
      NetworkInterface ni = niEnum.nextElement();
      if (!ni.isLoopback()) {
        for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
          if (interfaceAddress.getBroadcast() != null) {
            // InetAddress.toString starts with "/" when there is no host name, and substring(1)
            // removes it; returns null when no interface has a broadcast address.
            return interfaceAddress.getBroadcast().toString().substring(1);
          }
        }
      }
    }
    return null;
  }
}
