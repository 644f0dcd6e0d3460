import java.net.MalformedURLException;
import java.net.URL;

/**
 * URLInfo holds the information about the port and local/ip addresses of the server.
 */
public class URLInfo
{

 
  private String  protocol;
  private String  ipAddress;
  private String  hostName;
  private String  filePath;
  private int  port;
  private boolean isRemote;


  /**
   * Construct a URLInfo
   *
   * @param protocol String
   * @param ipAddress String
   * @param hostName String
   * @param port int
   * @param filePath String
   * @param isRemote boolean
   */
  public URLInfo(String protocol, String ipAddress, String hostName, int port, String filePath, boolean isRemote) {
    this.protocol = protocol;
    this.ipAddress = ipAddress;
    this.hostName = hostName;
    this.port = port;
    this.filePath = filePath;
    this.isRemote = isRemote;
  }


  /**
   * Return the filePath without a leading slash
   * @return String The File part of the URL
   */
  public String getFileName()
  {
    // "/docs/a.html" becomes "docs/a.html"; a path without a leading slash is returned unchanged.
    if (filePath.startsWith("/"))
      return filePath.substring(1);
    else
      return filePath;
  }


  /**
   * Return the filePath
   * @return String The filePath part of the URL
   */
  public String getFilePath() {
    return filePath;
  }


  /**
   * Return the hostName and IP separated by a semicolon
   * @return String The hostName and IPaddress
   */
  public String getHostAndIP()
  {
    // A null part prints as "null", e.g. "host;null".
    return hostName + ";" + ipAddress;
  }


  /**
   * Return the hostName
   * @return String The hostName as set in the constructor
   */
  public String getHostName()
  {
    return hostName;
  }


  /**
   * Return the URL built from the hostName
   * @return URL the complete URL (use with caution) for connection to the server
   * @throws JHLException when there is a transformation exception
   */
  public URL getHostNameUrl() throws JHLException
  {
    URL hostNameUrl = null;

    try {
      // Built from the host name even for remote servers; getIPUrl is the one that uses the IP
      // address.
      hostNameUrl = new URL(protocol, hostName, port, filePath);
    }
    catch(MalformedURLException e)
    {
      throw new JHLException(e.getMessage());
    }
    return hostNameUrl;
  }


  /**
   * Return the IP address, or the hostName when no IP address is set
   * @return String hostName or IPaddress
   */
  public String getIPAddress()
  {
    String ipaddress = ipAddress;

    // Falls back to the host name, so this returns null only if both are null.
    if (ipaddress == null)
      ipaddress = hostName;

    return ipaddress;
  }


  /**
   * Return the IP URL when remote; otherwise the local server URL when the
   * hostName is the local host name, else the URL built from the hostName
   * @return URL Description of the Returned Value
   * @throws JHLException When there is a problem with creating the URL
   */
  public URL getIPUrl() throws JHLException
  {
    URL ipAddrUrl = null;

    try {
      // A remote URL uses the IP address directly and is not checked against the local host names.
      if (isRemote)
        ipAddrUrl = new URL(protocol, ipAddress, port, filePath);
      else {
        // A local host matching either portal host name gets a URL from LxPortal.makeURLstring
        // instead of protocol and port.
        if (LxPortal.HOSTNAME.equals(hostName) ||
            LxPortal.sHostName.equals(hostName))
          ipAddrUrl = new URL(LxPortal.makeURLstring(filePath));
        else {
          ipAddrUrl = new URL(protocol, hostName, port, filePath);
        }
      }
    }
    catch(MalformedURLException e)
    {
      throw new JHLException(e.getMessage());
    }
    return ipAddrUrl;
  }


 /**
  * Return the port
  * @return int port the connection is on
  */
  public int getPort() {
    return port;
  }


  /**
   * Return whether the server is remote
   * @return boolean remote or local
   */
  public boolean isRemote()
  {
    return isRemote;
  }


  /**
   * Return this instance of URLInfo as a String
   * @return String fully formatted String of the URLINFO
   */
  public String toString()
  {
    return protocol+"://"+hostName+":"+port+filePath;
  }

}
