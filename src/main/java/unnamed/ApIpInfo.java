/*
 * Carries one wlan IPv4 address as an int and its colon-separated hex MAC.
 */
package unnamed;

class ApIpInfo
{
   ApIpInfo(final WifiApManager controller){}
   int ipAddress;
   String macAddress;
}
