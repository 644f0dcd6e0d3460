import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads files from the HTTP side of a server given by a URLInfo (its protocol, address and
 * port); the paths are taken from the server's document root.
 */
public class epicNetLib {
	private URLInfo urlInfo;
	/** The session of the user; the HTTP reads of server files do not need it. */
	private String sSession;
	private URLConnection lastConnection = null;

	/**
	 * @param info the server
	 * @param session the user's session, may be null
	 */
	public epicNetLib(URLInfo info, String session) {
		urlInfo = info;
		sSession = session;
	}

	/**
	 * Opens a text file of the server.
	 * @param sPath the path on the server ("/dir/file")
	 * @return a reader of the file, null if it cannot be read
	 */
	public BufferedReader GetFile(String sPath) {
		InputStream is = GetFileBinary(sPath);
		// InputStreamReader without a charset decodes with the platform default charset.
		return (is == null) ? null : new BufferedReader(new InputStreamReader(is));
	}

	/**
	 * Opens a file of the server as bytes.
	 * @param sPath the path on the server ("/dir/file")
	 * @return the stream of the file, null if it cannot be read
	 */
	public InputStream GetFileBinary(String sPath) {
		try {
			URL base = urlInfo.getIPUrl();
			// Only the protocol, host and port of the base URL are kept; its path is dropped. A
			// path without a leading slash gets one, so "dir/file" becomes "/dir/file".
			URL url = new URL(base.getProtocol(), base.getHost(), base.getPort(), sPath.startsWith("/") ? sPath : "/" + sPath);
			// Only the last connection is remembered. Read one file and close it before opening
			// the next, since Close disconnects the one opened last.
			lastConnection = url.openConnection();
			return lastConnection.getInputStream();
		} catch (JHLException | IOException e) {
			// Failures are printed, not thrown. Callers must check for null.
			System.out.println("epicNetLib: cannot read " + sPath + " [" + e.getMessage() + "]");
			return null;
		}
	}

	/**
	 * Closes a reader opened by GetFile.
	 * @param in the reader
	 */
	public void Close(BufferedReader in) {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
		// Runs even when close failed. A second Close finds no connection and does nothing more.
		disconnect();
	}

	/**
	 * Closes a stream opened by GetFileBinary.
	 * @param is the stream
	 */
	public void Close(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
		}
		disconnect();
	}

	/** Releases the last HTTP connection. */
	private void disconnect() {
		if (lastConnection instanceof HttpURLConnection)
			((HttpURLConnection) lastConnection).disconnect();
		lastConnection = null;
	}
}
