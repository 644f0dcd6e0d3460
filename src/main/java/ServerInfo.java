import java.io.Serializable;

/**
 * A server known to the portal: host name, IP address and LXMP port. Saved with the tree
 * (the root folder's list of servers and each folder's server reference).
 */
@SuppressWarnings("serial")
public class ServerInfo implements Serializable {
	/**
	 * These fields are written with the tree by default serialization, so renaming them stops
	 * saved trees from loading.
	 */
	private String sHostName;
	private String sIPAddress;
	private int iHostPort;

	/**
	 * Makes the entry of the local server: the portal's host, IP address and port.
	 */
	public ServerInfo() {
		// Takes the portal's values at construction; later changes to them are not followed.
		this(LxPortal.sHostName, LxPortal.IPADDRESS, LxPortal.HOSTPORT);
	}

	/**
	 * @param host the host name
	 * @param ip the IP address, null if not known
	 * @param port the LXMP port
	 */
	public ServerInfo(String host, String ip, int port) {
		sHostName = host;
		sIPAddress = ip;
		iHostPort = port;
	}

	/** @return the host name */
	public String getHostName() {
		return sHostName;
	}

	/** @param host the host name */
	public void setHostName(String host) {
		sHostName = host;
	}

	/** @return the IP address, null if not known */
	public String getIPAddress() {
		return sIPAddress;
	}

	/** @param ip the IP address */
	public void setIPAddress(String ip) {
		sIPAddress = ip;
	}

	/** @return the LXMP port */
	public int getHostPort() {
		return iHostPort;
	}

	/** @param port the LXMP port */
	public void setHostPort(int port) {
		iHostPort = port;
	}

	/**
	 * @return "host:port " for messages (a trailing space separates what follows)
	 */
	public String getHostAndPort() {
		// The trailing space is part of the result, for example "host:4000 ", so callers append
		// text directly.
		return sHostName + ":" + iHostPort + " ";
	}
}
