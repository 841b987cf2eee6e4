package dorrezo.carrom.king;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {
	
	static final String NETWORK_APP_VERSION="v1.15";
	static final int DEFAULT_STARTING_PORT=4446;
	/**
	 * Where the devices announce themselves on the starting port: a multicast group, or any
	 * address set in the system property carrom.discovery.group (runs and tests use 127.0.0.1).
	 */
	static final String DISCOVERY_GROUP = System.getProperty("carrom.discovery.group", "239.255.44.46");
	
	/**
	 * Returns the first non-loopback IPv4 address found, or null if there is none or the interface
	 * lookup fails.
	 */
	static String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                	 if(inetAddress instanceof Inet4Address) { 
	                		 return inetAddress.getHostAddress();
	                	 }	                     	                     
	                }
	            }
	        }
	    } catch (SocketException ex) {}
	    return null;
	}
}
