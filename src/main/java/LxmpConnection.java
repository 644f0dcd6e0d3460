import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Creates an LXMP connection to the portal server.
 *
 * <p>This class is used for all communication (in the form of LXMP messages) between client and server. <br>
 * It is basically a big collection of methods, each of which correspond to one of the LXMP commands.</p>
 *
 * <p>The list below is then a rough tree of command methods contained in this class: <br>
 * <ul><li>LCM commands
 * <ul><li>LCM Output commands</li>
 *     <li>LCM Profile commands</li>
 *     <li>LCM Type commands</li>
 *     <li>LCM Template commands</li>
 *     <li>LCM Step commands</li></ul>
 * </li>
 * <li>LDF commands
 * <ul><li>LDF Plan commands</li>
 *     <li>LDF Task commands</li>
 *     <li>LDF Misc commands</li></ul>
 * </li>
 * <li>LOC commands
 * <ul><li>LOC AUTO_UPD commands</li>
 *     <li>LOC User commands</li>
 *     <li>LOC Output commands</li>
 *     <li>LOC Misc commands</li></ul>
 * </li>
 * <li>Misc commands
 * <ul><li>getFile(), getServerName(), execCmd()</li>
 * </ul></li></ul>
 **/
 
public class LxmpConnection {

   /**
    * LXMP version.
    **/
	private static final String magicStr = "LXMP 2.0";

	/**
	 * Every request and response line ends with CR LF, and an empty line ends both a request
	 * header and a response.
	 */
	private static final String TERMINATOR = "\r\n";
	
	/**
	 * Size of the shared headers array. A request can carry at most 15 header lines, counting the
	 * command line; filling a higher slot throws ArrayIndexOutOfBoundsException.
	 */
	private static final int ARGNUM = 15;

   /**
    * Indicates that no connection problem has been detected.
    **/
	public static final int STS_NORMAL = 0;

   /**
    * Indicates that a connection attempt has timed out.
    **/
	public static final int STS_TIMEDOUT = 1;

   /**
    * Indicates that the server is not responding to a connection attempt.
    **/
	public static final int STS_NOTRESPONDING = 2;

   /**
    * Indicates that the server session has become invalid.
    **/
	public static final int STS_SESSIONINVALID = 3;

   /**
    * Indicates that a connection attempt failed due to an unknown host.
    **/
	public static final int STS_UNKNOWN_HOST = 4;

   /**
    * Trace type used for the LXMP connection tracing.
    *
    * <p>Trace type <code>TRACE_ALL</code> is equivalent to all four types (Net, Err, Inp and Flw) combined.</p>
    *
    * @see #TRACE_NET
    * @see #TRACE_ERR
    * @see #TRACE_FLW
    * @see #TRACE_INP
    **/
	public static final int TRACE_ALL = 15;

   /**
    * Trace type used for the LXMP connection tracing.
    *
    * <p>Trace type <code>TRACE_ERR</code> is used for tracing the messages exchanged with the server,
    * such as NACK error responses from the server.</p>
    *
    * @see #TRACE_NET
    * @see #TRACE_ALL
    * @see #TRACE_FLW
    * @see #TRACE_INP
    **/
	public static final int TRACE_ERR = 2;

   /**
    * Trace type used for the LXMP connection tracing.
    *
    * <p>Trace type <code>TRACE_FLW</code> is used for tracing failed requests.</p>
    *
    * @see #TRACE_NET
    * @see #TRACE_ERR
    * @see #TRACE_ALL
    * @see #TRACE_INP
    **/
	public static final int TRACE_FLW = 8;

   /**
    * Trace type used for the LXMP connection tracing.
    *
    * <p>Trace type <code>TRACE_INP</code> is used for input being sent to the server for processing.</p> 
    *
    * @see #TRACE_NET
    * @see #TRACE_ERR
    * @see #TRACE_FLW
    * @see #TRACE_ALL
    **/
	public static final int TRACE_INP = 4;

   /**
    * Trace type used for the LXMP connection tracing.
    *
    * <p>Trace type <code>TRACE_NET</code> is used for general connection-level tracing, such as
    * opening and closing connections and successful requests.</p> 
    *
    * @see #TRACE_ALL
    * @see #TRACE_ERR
    * @see #TRACE_FLW
    * @see #TRACE_INP
    **/
	public static final int TRACE_NET = 1;

   /**
    * Holds the name of the server operating system.
    **/
	protected static String OS = null;

   /**
    * Holds the short name of the server, once determined.
    **/
	protected static String serverName = null;

	/**
	 * Results of checkError, all read from the first response line. "ACK" is RSP_ACK, a line
	 * starting with "DATA " is RSP_DATA, any other line is RSP_NACK, and no line at all is
	 * RSP_UNDEF.
	 */
	private static final int RSP_NACK = 0;
	private static final int RSP_ACK = 1;
	private static final int RSP_DATA = 2;
	private static final int RSP_UNDEF = -1;

   /**
    * Holds the base codeBase URL string.
    **/
	private static String sCodeBase = null;

   /**
    * Holds all open LXMP connection objects.
    **/
	protected static Vector vOpenCons = new Vector();

	/**
	 * Raw socket input. inBuffer reads through it, and getFileStream returns it directly after
	 * readResponseBytes has read a DATA response.
	 */
	private BufferedInputStream bisObj;
	private BufferedReader inBuffer;
	private PrintWriter outBuffer;
	private Vector responseData;
	private String ipAddress;
	private String hostName;
	private String sHostName;
	private int hostPort;
	private String[] headers;
	private Socket lxmpSocket;
	private OutPost op;
	private String userID;
	private boolean connected;
	private char[] inputData;
	private LxmpError errorInfo;
	private int responseStatus;
	private boolean remoteServer;
	private int conStatus = STS_NORMAL; // connection status
	private boolean bFirstConnection;
	private boolean bUseIPaddr;
	/**
	 * Stays -1 until the first LOC_Login answer. It becomes 1 after an encoded password was
	 * accepted and 0 after one was rejected with code 73; from then on this object only sends the
	 * plain password.
	 */
	private int iCryptLogin = -1; // undef
	private int inputStreamSize;

	// DATA result size for getSpecialResponse
	protected int iFileSize;

   /**
    * Sets up the LXMP connection.
    *
    * @param op an OutPost server object.
    * @param trying indication of whether to initialise the connection from the OutPost object.
    *      <p><code>true</code> if the connection should be initialised.</p>
    *      <p><code>false</code> if the connection should not be initialised.</p>
    **/
	public LxmpConnection(OutPost op, boolean trying) {

		lxmpSocket = null;
		inBuffer = null;
		outBuffer = null;
		connected = false;
		bFirstConnection = false;

		// With no OutPost, or with trying false, initConnection is not called. headers and
		// responseData then stay null, so no command method may be used on this object.
		if ((op == null) || !trying) {
			return;
		}

		this.initConnection(op.getRemoteHost(), op.getIPAddress(),
		                    op.getRemotePort(), true, null);
		// Assigned after initConnection, which sets op to null.
		this.op = op;
	}

   /**
    * Sets up the LXMP connection.
    *
    * @param op an OutPost server object, or <code>null</code> for the portal server.
    **/
	public LxmpConnection(OutPost op) {

		lxmpSocket = null;
		inBuffer = null;
		outBuffer = null;
		connected = false;
		bFirstConnection = false;

		if (op == null) {
			this.initConnection(LxPortal.HOSTNAME, null, LxPortal.HOSTPORT,
			                    false, LxPortal.USERID);
		} else {
			this.initConnection(op.getRemoteHost(), op.getIPAddress(),
			                    op.getRemotePort(), true, op.fetchUserID());
		}
		this.op = op;
		// Must follow initConnection, which resets bUseIPaddr to false.
		if ((this.op != null) && (this.op.getUserID("#IP.get#") != null)) {
			bUseIPaddr = true;
		}
	}

   /**
    * Sets up the LXMP connection.
    *
    * @param host name of the host.
    * @param port number of the port.
    * @param userID user id for the connection (may be null).
    **/
	public LxmpConnection(String host, int port, String userID) {

		lxmpSocket = null;
		inBuffer = null;
		outBuffer = null;
		connected = false;
		bFirstConnection = false;

		this.initConnection(host, null, port, false, userID);
	}

   /**
    * Sets up the LXMP connection to the portal server.
    *
    * @see LxPortal
    **/
	public LxmpConnection() {

		// No socket is opened here; openLxmpConnection does that.
		this.initConnection(LxPortal.HOSTNAME, null, LxPortal.HOSTPORT, false,
		                    LxPortal.USERID);
	}

   /**
    * Delete the automatic update status.
    *
    * @see #GetUpdateStatus
    **/
	public void DeleteUpdateStatus() {

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("D");

		try {
			processRequest("DeleteUpdateStatus", 2);
		} catch (IOException e) {
		}
	}

   /**
    * Get the automatic update status.
    *
    * <p>The server returns the name of a status file which is then read.</p>
    *
    * @return the lines of the status file, or <code>null</code>.
    *
    * @see #DeleteUpdateStatus
    **/
	public String[] GetUpdateStatus(String level) {

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("S");
		headers[2] = makeArg(level);

		try {
			if (!processRequest("GetUpdateStatus", 3)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}

		String fileName = getFirstAnswer();
		String[] s = null;

		if (fileName != null) {
			try {
				s = LxmpUtils.fileReadintoString(this, fileName);
				// An empty status file is returned as null, the same as a failure.
				if (s.length <= 0) {
					s = null;
				}
			} catch (JHLException e) {
			}
		}
		return s;
	}

   /**
    * Close an output destination on the server.
    *
    * @param output name of the output destination to close.
    *
    * @return true if the output destination closed successfully.
    * @return false if the output destination did not close successfully.
    *
    * @see #LCM_GetOutput
    * @see #LCM_OpenOutput
    **/
	public boolean LCM_CloseOutput(String output) throws IOException {

		headers[0] = makeCommand("LCM", "OUT_CLOSE");
		headers[1] = makeArg(output);

		return processRequest("LCM_CloseOutput", 2);
	}

   /**
    * Create a virtual connection.
    *
    * @param connection name of the virtual connection.
    *
    * @return true if the virtual connection was created successfully.
    * @return false if the virtual connection was not created successfully.
    *
    * @see #LCM_ExecuteStep
    * @see #LCM_DeleteConnection
    **/
	public boolean LCM_CreateConnection(String connection) throws IOException {

		headers[0] = makeCommand("LCM", "CON_OPEN");
		headers[1] = makeArg(connection);

		return processRequest("LCM_CreateConnection", 2);
	}

   /**
    * Create an output destination on the server.
    *
    * @param nOutput name of the output destination to create.
    *
    * @return true if the output destination was created successfully.
    * @return false if the output destination was not created successfully.
    *
    * @see #LCM_GetOutput
    * @see #LCM_CloseOutput
    **/
	public boolean LCM_CreateOutput(String nOutput) throws IOException {

		headers[0] = makeCommand("LCM", "OUT_CREATE");
		headers[1] = makeArg(nOutput);

		return processRequest("LCM_CreateOutput", 2);
	}

   /**
    * Create a new LCM profile.
    *
    * @param profile profile name to create.
    * @param templateName template name to use.
    * @param tag third argument of the command.
    *
    * @return true if the profile was created successfully.
    * @return false if the profile was not created successfully.
    **/
	public boolean LCM_CreateProfile(String profile, String templateName,
	                                 String tag) throws IOException {

		headers[0] = makeCommand("LCM", "PRF_CREATE");
		headers[1] = makeArg(profile);
		headers[2] = makeArg(templateName);
		headers[3] = makeArg(tag);

		return processRequest("LCM_CreateProfile", 4);
	}

   /**
    * Create a new unique LCM output.
    *
    * @return String containing the name of the newly created unique output.
    *
    * @see #LCM_OpenOutput
    **/
	public String LCM_CreateUniqueOutput() throws IOException {

		headers[0] = makeCommand("LCM", "OUT_UNIQUE");

		if (!processRequest("LCM_CreateUniqueOutput", 1)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Delete a virtual connection.
    *
    * @param connection name of the virtual connection to delete.
    *
    * @return true if the connection was deleted successfully.
    * @return false if the connection was not deleted successfully.
    *
    * @see #LCM_ExecuteStep
    * @see #LCM_CreateConnection
    **/
	public boolean LCM_DeleteConnection(String connection) throws IOException {

		headers[0] = makeCommand("LCM", "CON_CLOSE");
		headers[1] = makeArg(connection);

		return processRequest("LCM_DeleteConnection", 2);
	}

   /**
    * Delete an output on the server.
    *
    * @param nOutput name of the output destination to delete.
    *
    * @return true if the output destination was deleted successfully.
    * @return false if the output destination did not delete successfully.
    *
    * @see #LCM_GetOutput
    * @see #LCM_OpenOutput
    **/
	public boolean LCM_DeleteOutput(String nOutput) throws IOException {

		headers[0] = makeCommand("LCM", "OUT_DELETE");
		headers[1] = makeArg(nOutput);

		return processRequest("LCM_DeleteOutput", 2);
	}

   /**
    * Delete an LCM profile.
    *
    * @param profile to delete.
    *
    * @return true if the profile was deleted successfully.
    * @return false if the profile was not deleted successfully.
    *
    * @see #LCM_PutProfile
    **/
	public boolean LCM_DeleteProfile(String profile) throws IOException {

		headers[0] = makeCommand("LCM", "PRF_DELETE");
		headers[1] = makeArg(profile);

		return processRequest("LCM_DeleteProfile", 2);
	}

   /**
    * Execute an LCM step.
    *
    * @param stepNumber 
    * @param profileName 
    * @param input 
    * @param localOutput 
    * @param localConnection 
    * @param localInput optional, may be null.
    *
    * @return true if the step executed successfully.
    * @return false if the step did not execute successfully.
    *
    * @see #LCM_KillStep
    * @see #LCM_DeleteConnection
    * @see #LCM_CreateConnection
    **/
	public boolean LCM_ExecuteStep(int stepNumber, String profileName,
	                               String input, String localOutput,
	                               String localConnection, String localInput) throws IOException {

		int args = 6;
		String step = String.valueOf(stepNumber);

		headers[0] = makeCommand("LCM", "LCM_EXEC");
		headers[1] = makeArg(step);
		headers[2] = makeArg(profileName);
		headers[3] = makeArg(input);
		headers[4] = makeArg(localOutput);
		headers[5] = makeArg(localConnection);

		if (localInput != null) {
			headers[6] = makeArg(localInput);
			args = 7;
		}
		return processRequest("LCM_ExecuteStep", args);
	}

   /**
    * List the existing LCM profiles.
    *
    * @return String containing the LCM profiles, or <code>null</code> if there are none.
    **/
	public String LCM_ExistingProfiles() throws IOException {

		headers[0] = makeCommand("LCM", "PRF_EXISTING");

		if (!processRequest("LCM_ExistingProfiles", 1)) {
			return null;
		}
		// A response with only the status line means there are no profiles, and gives null.
		if (responseData.size() <= 1) {
			return null;
		}
		return getFirstAnswer();
	}

   /**
    * List the existing LCM templates.
    *
    * @return String containing the templates, or <code>null</code> on failure.
    *
    * @see #LCM_GetTemplate
    * @see #LCM_PutTemplate
    * @see #LCM_GetTypeByTemplate
    * @see #LCM_GetTemplatesByType
    * @see #LCM_GetExistingTypes
    **/
	public String LCM_ExistingTemplates() throws IOException {

		headers[0] = makeCommand("LCM", "TPL_EXISTING");

		if (!processRequest("LCM_ExistingTemplates", 1)) {
			return null;
		}
		return getFirstAnswer();
	}

   /**
    * Get configured values from local or remote host.
    *
    * @param host name of the host (local or remote) to get values from.
    * @param methodLevel 
    *
    * @return the details, <code>"#empty#"</code> if the server returned no data,
    * or <code>null</code> on failure.
    *
    * @see #LCM_GetEnvironmentValues
    **/
	public String LCM_GetEnvironmentDetails(String host, String methodLevel) throws IOException {

		headers[0] = makeCommand("LCM", "SYS_GET2");
		headers[1] = makeArg(host);
		headers[2] = makeArg(methodLevel);

		if (!processRequest("LCM_GetEnvironmentDetails", 3)) {
			return null;
		}
		// A response with only the status line gives "#empty#", so callers can tell it apart from
		// a failure.
		if (responseData.size() == 1) {
			return "#empty#";
		}
		return getFirstAnswer();
	}

   /**
    * Get configured values from local or remote host.
    *
    * @param host header contents. Can be local or remote host.
    *
    * @see #LCM_GetEnvironmentDetails
    **/
	public String LCM_GetEnvironmentValues(String host) throws IOException {

		headers[0] = makeCommand("LCM", "SYS_GET1");
		headers[1] = makeArg(host);
		if (!processRequest("LCM_GetEnvironmentValues", 2)) {
			return null;
		}
		return getFirstAnswer();
	}

   /**
    * List the existing LCM types.
    *
    * @return String containing the types, or <code>null</code> on failure.
    **/
	public String LCM_GetExistingTypes() throws IOException {

		headers[0] = makeCommand("LCM", "TYP_EXISTING");

		if (!processRequest("LCM_GetExistingTypes", 1)) {
			return null;
		}
		return getFirstAnswer();
	}

   /**
    * Get an output from the server.
    *
    * @param output name of the output destination to retrieve.
    *
    * @return String containing the answer, or <code>null</code> on failure.
    *
    * @see #LCM_OpenOutput
    * @see #LCM_CloseOutput
    * @see #LCM_DeleteOutput
    * @see #LOC_PrepareDisplay
    **/
	public String LCM_GetOutput(String output) throws IOException {

		headers[0] = makeCommand("LCM", "OUT_GET");
		headers[1] = makeArg(output);
		headers[2] = makeArg("1");
		if (!processRequest("LCM_GetOutput", 3)) {
			return null;
		}
		return getFirstAnswer();
	}

   /**
    * Get extended details of an output. 
    *
    * @param outputName name of the output destination to list.
    *
    * @return String array containing the response lines after the status line, 
    * or <code>null</code> on failure.
    *
    * @see #LCM_OpenOutput
    * @see #LCM_CloseOutput
    * @see #LCM_DeleteOutput
    **/
	public String[] LCM_GetOutputExtended(String outputName)
	throws IOException {

		String[] output;

		headers[0] = makeCommand("LCM", "OUT_GETEXT");
		headers[1] = makeArg(outputName);

		if (!processRequest("LCM_GetOutputExtended", 2)) {
			return null;
		}
		output = new String[responseData.size()];
		for (int j = 0; j < responseData.size() - 1; j++) {
			output[j] = new String((String) responseData.elementAt(j + 1));
		}
		return output;
	}

   /**
    * Get an LCM profile.
    *
    * @param profile name of the profile.
    *
    * @return String containing the profile, or <code>null</code> on failure.
    *
    * @see #LCM_PutProfile
    * @see #LCM_CreateProfile
    * @see #LCM_ExistingProfiles
    * @see #LCM_TestProfile
    **/
	public String LCM_GetProfile(String profile) throws IOException {

		headers[0] = makeCommand("LCM", "PRF_GET");
		headers[1] = makeArg(profile);

		if (!processRequest("LCM_GetProfile", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get LCM profile information.
    *
    * @param profile name to use.
    *
    * @return String containing the LCM profile information, 
    * or <code>null</code> on failure.
    *
    * @see #LCM_CreateProfile
    * @see #LCM_ExistingProfiles
    * @see #LCM_GetProfile
    * @see #LCM_PutProfile
    * @see #LCM_TestProfile
    **/
	public String LCM_GetProfileInfo(String profile) throws IOException {

		headers[0] = makeCommand("LCM", "PRF_INFO");
		headers[1] = makeArg(profile);

		if (!processRequest("LCM_GetProfileInfo", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get the questions of a profile.
    *
    * @param profile name of the profile.
    * @param type second argument of the command.
    *
    * @return String containing the answer, or <code>null</code> on failure.
    *
    * @see #LCM_DeleteProfile
    * @see #LCM_PutProfile
    **/
	public String LCM_GetQuestion(String profile, String type)
	throws IOException {

		headers[0] = makeCommand("LCM", "QST_GET");
		headers[1] = makeArg(profile);
		headers[2] = makeArg(type);
		if (!processRequest("LCM_GetQuestion", 3)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Retrieve an entry from the repository. 
    *
    * @param name 
    * @param type 
    *
    * @return the answer, or <code>null</code> on failure or if no data was returned.
    **/
	public String LCM_GetRepository(String name, String type)
	throws IOException {

		headers[0] = makeCommand("LCM", "REP_RETRIEVE");
		headers[1] = makeArg(name);
		headers[2] = makeArg(type);
		if (!processRequest("LCM_GetRepository", 3)) {
			return null;
		} else if (responseData.size() <= 1) {
			errorInfo = new LxmpError("no data from request");
			return null;
		} else {
			return getFirstAnswer();
		}

	}

   /**
    * Get an LCM template.
    *
    * @param templateName name of the template.
    *
    * @return the template, or <code>null</code> on failure.
    *
    * @see #LCM_PutTemplate
    * @see #LCM_GetExistingTypes
    * @see #LCM_ExistingTemplates
    * @see #LCM_GetTypeByTemplate
    * @see #LCM_GetTemplatesByType
    **/
	public String LCM_GetTemplate(String templateName) throws IOException {

		headers[0] = makeCommand("LCM", "TPL_GET");
		headers[1] = makeArg(templateName);
		if (!processRequest("LCM_GetTemplate", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * List the templates that service the supplied type. 
    *
    * @param type name of the type.
    *
    * @return String of the response.
    *
    * @see #LCM_GetTemplate
    * @see #LCM_PutTemplate
    * @see #LCM_GetExistingTypes
    * @see #LCM_ExistingTemplates
    * @see #LCM_GetTypeByTemplate
    **/
	public String LCM_GetTemplatesByType(String type) throws IOException {

		headers[0] = makeCommand("LCM", "TPL_BY_TYP");
		headers[1] = makeArg(type);

		if (!processRequest("LCM_GetTemplatesByType", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get the types supported by a template.
    *
    * @param templateName name of the template whose type is required.
    *
    * @see #LCM_PutTemplate
    * @see #LCM_GetTemplate
    * @see #LCM_GetExistingTypes
    **/
	public String LCM_GetTypeByTemplate(String templateName)
	throws IOException {

		headers[0] = makeCommand("LCM", "TYP_SUPPORTED");
		headers[1] = makeArg(templateName);

		if (!processRequest("LCM_GetTypeByTemplate", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Stop the LCM step. Only the request is sent, no response is read.
    *
    * @see #LCM_ExecuteStep
    **/
	public boolean LCM_KillStep() {
		boolean b = false;

		headers[0] = makeCommand("LCM", "LCM_KILL");

		try {
			// Only the request is sent and no response is read here. A send exception is logged
			// and counts as failure.
			b = sendHeader(1);
		} catch (Exception ex) {
			System.out.println("++ LCM_KillStep - error: " + ex.getMessage());
		}

		if (b) {
			LxPortal.writeLog(this, "LCM_KillStep successful",	LxmpConnection.TRACE_NET);
		} else {
			LxPortal.writeLog(this, "LCM_KillStep failed", LxmpConnection.TRACE_FLW);
		}
		return b;
	}

   /**
    * Open an output on the server.
    *
    * @param output name of the output to open.
    *
    * @return true if the output opened successfully.
    * @return false if the output did not open successfully.
    *
    * @see #LCM_GetOutput
    * @see #LCM_CloseOutput
    * @see #LCM_DeleteOutput
    **/
	public boolean LCM_OpenOutput(String output) throws IOException {

		headers[0] = makeCommand("LCM", "OUT_OPEN");
		headers[1] = makeArg(output);

		return processRequest("LCM_OpenOutput", 2);
	}

   /**
    * Replace the contents of an LCM profile.
    *
    * @param profileName of the profile to store.
    * @param inputData contents of the profile.
    *
    * @return true if the profile was stored correctly.
    * @return false if the profile was not stored correctly.
    *
    * @see #LCM_GetProfile
    **/
	public boolean LCM_PutProfile(String profileName, char[] inputData)
	throws IOException {

		String contentType = "text";
		// The content-length header carries this count, which comes from eCharArrayReader rather
		// than from inputData.length.
		long dataLength = getDataLength(inputData);

		headers[0] = makeCommand("LCM", "PRF_PUT");
		headers[1] = makeContentLength(dataLength, contentType);
		headers[2] = makeArg(profileName);

		clearInputData();
		this.inputData = new char[(int) dataLength];
		// Sends a copy, so the caller may change its array after this call returns.
		this.inputData = inputData.clone();
		return processRequest("LCM_PutProfile", 3, dataLength);
	}

   /**
    * Replace the contents of an LCM template.
    *
    * @param templateName of the template to store.
    * @param inputData contents of the template.
    *
    * @see #LCM_GetTemplate
    **/
	public boolean LCM_PutTemplate(String templateName, char[] inputData)
	throws IOException {

		String contentType = "text";
		long dataLength = getDataLength(inputData);

		headers[0] = makeCommand("LCM", "TPL_PUT");
		headers[1] = makeContentLength(dataLength, contentType);
		headers[2] = makeArg(templateName);

		clearInputData();
		this.inputData = new char[(int) dataLength];
		this.inputData = inputData.clone();
		return processRequest("LCM_PutTemplate", 3, dataLength);
	}

   /**
    * Send an XML document to the server.
    *
    * @param methodName first argument of the command.
    * @param connection second argument of the command.
    * @param xml the XML text to send.
    * @param utf8 <code>true</code> to send the text UTF-8 encoded, otherwise in the platform encoding.
    **/
	public boolean LCM_PutXML(String methodName, String connection, String xml, boolean utf8) throws IOException {
		
		String contentType = "text";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
		headers[0] = makeCommand("LCM", "LCM_PUTXML");

		headers[2] = makeArg(methodName);
		headers[3] = makeArg(connection);
		
		// With utf8 false, getBytes uses the platform charset, so the byte count can differ
		// between machines.
		if (utf8)	{			
			bos.write(xml.getBytes("UTF8"));		
		} else {
			bos.write((xml).getBytes());	
		}
		byte b[] = bos.toByteArray();
		// Filled last because the length is known only after encoding. It is still sent as the
		// second line, since lines go out by index. One "é" counts as 2 bytes in UTF-8.
		headers[1] = makeContentLength(b.length, contentType);
		return processRequest("LCM_PutXML", 4, b);
	}

   /**
    * Rename an LCM profile.
    *
    * @param oldName name to be renamed.
    * @param newName new name.
    *
    * @return true if renaming was successful.
    * @return false if renaming was not successful.
    *
    * @see #LCM_PutProfile
    * @see #LCM_GetProfile
    * @see #LCM_CreateProfile
    * @see #LCM_TestProfile
    * @see #LCM_ExistingProfiles
    * @see #LCM_DeleteProfile
    **/
	public boolean LCM_RenameProfile(String oldName, String newName) throws IOException {

		headers[0] = makeCommand("LCM", "PRF_RENAME");
		headers[1] = makeArg(oldName);
		headers[2] = makeArg(newName);

		return processRequest("LCM_RenameProfile", 3);
	}

   /**
    * Save an output to a file.
    *
    * @param outputName name of local output.
    * @param fileName fully qualified name of file.
    * @param mode optional save mode, may be null.
    *
    * @return the status line of the response, or <code>null</code> on failure.
    **/
	public String LCM_SaveLocalOutput(String outputName, String fileName,
	                                  String mode) throws IOException {

		int args = 3;

		headers[0] = makeCommand("LCM", "OUT_SAVE");
		headers[1] = makeArg(outputName);
		headers[2] = makeArg(fileName);

		if (mode != null) {
			headers[3] = makeArg(mode);
			args = 4;
		}
		if (!processRequest("LCM_SaveLocalOutput", args)) {
			return null;
		} else {
			return new String((String) responseData.elementAt(0));
		}
	}

   /**
    * Test an LCM profile.
    *
    * @param profile name.
    *
    * @return true if the LCM profile tested correct.
    * @return false if the LCM profile did not test correct.
    *
    * @see #LCM_PutProfile
    * @see #LCM_GetProfile
    * @see #LCM_CreateProfile
    * @see #LCM_RenameProfile
    * @see #LCM_ExistingProfiles
    * @see #LCM_DeleteProfile
    **/
	public boolean LCM_TestProfile(String profile) throws IOException {

		headers[0] = makeCommand("LCM", "PRF_TEST");
		headers[1] = makeArg(profile);

		return processRequest("LCM_TestProfile", 2);
	}

   /**
    * Check the plan. 
    *
    * @return the space separated numbers of the answer, or <code>null</code> on failure.
    *
    * @see #LDF_GetPlan
    * @see #LDF_PutPlan
    * @see #LDF_ExecutePlan
    * @see #LDF_PlanProgress
    **/
	public int[] LDF_CheckPlan() throws IOException {

		StringTokenizer st;
		String s;
		// Room for exactly three numbers. Fewer tokens leave zeros; a fourth token throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		int[] iCheck = new int[3];
		int j = 0;

		headers[0] = makeCommand("LDF", "PLN_CHECK");

		if (!processRequest("LDF_CheckPlan", 1)) {
			return null;
		}
		s = getFirstAnswer();
		if (s == null) {
			return null;
		}
		st = new StringTokenizer(s, " ");
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			iCheck[j++] = Integer.parseInt(s);
		}
		return iCheck;
	}

   /**
    * Clean the plan.
    *
    * @return true if the plan was cleaned successfully.
    * @return false if the plan was not cleaned successfully.
    *
    * @see #LDF_ClosePlan
    * @see #LDF_GetPlan
    * @see #LDF_PutPlan
    * @see #LDF_DeletePlan
    **/
	public boolean LDF_CleanPlan() throws IOException {

		headers[0] = makeCommand("LDF", "PLN_CLEAN");

		return processRequest("LDF_CleanPlan", 1);
	}

   /**
    * Close the plan. 
    *
    * @return true if the plan was closed successfully.
    * @return false if the plan was not closed successfully.
    *
    * @see #LDF_OpenPlan
    * @see #LDF_CleanPlan
    **/
	public boolean LDF_ClosePlan() throws IOException {

		headers[0] = makeCommand("LDF", "PLN_CLOSE");

		return processRequest("LDF_ClosePlan", 1);
	}

   /**
    * Create a task.
    *
    * @param id identifier of the task.
    * @param type second argument of the command.
    * @param msg optional third argument, may be null.
    *
    * @return true if task creation was successful.
    * @return false if task creation was not successful.
    *
    * @see #LDF_ModifyTask
    * @see #LDF_GetTasks
    **/
	public boolean LDF_CreateTask(String id, String type, String msg)
	throws IOException {

		int args = 3;

		headers[0] = makeCommand("LDF", "TSK_CREATE");
		headers[1] = makeArg(id);
		headers[2] = makeArg(type);

		if (msg != null) {
			headers[3] = makeArg(msg);
			args = 4;
		}
		return processRequest("LDF_CreateTask", args);
	}

   /**
    * Delete the plan.
    *
    * @return true if success.
    * @return false if not success.
    *
    * @see #LDF_ExistingPlans()
    * @see #LDF_PutPlan
    **/
	public boolean LDF_DeletePlan() throws IOException {

		headers[0] = makeCommand("LDF", "PLN_DELETE");

		return processRequest("LDF_DeletePlan", 1);
	}

   /**
    * Execute a plan.
    *
    * @param plan name of plan to execute.
    * @param port second argument of the command.
    * @param section third argument of the command.
    * @param install fourth argument of the command.
    * @return true if success.
    * @return false if not success.
    *
    * @see #LDF_PlanProgress
    **/
	
	public boolean LDF_ExecutePlan(String plan, String port, String section, String install) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_EXEC");
		headers[1] = makeArg(plan);
		headers[2] = makeArg(port);
		headers[3] = makeArg(section);
		headers[4] = makeArg(install);
		return processRequest("LDF_ExecutePlan", 5);
	}

   /**
    * List the existing plans with two arguments.  
    *
    * @param progress
    * @param xml
    * @return true if the request succeeded.
    **/
	public boolean LDF_ExistingPlans(String progress, String xml) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_EXISTING");
		headers[1] = makeArg(progress);
		headers[2] = makeArg(xml);
		
		return processRequest("LDF_ExistingPlans2", 3);
	}

   /**
    * List the existing plans.  
    *
    * @param filter argument of the command.
    * @return String array of the plans' names.
    **/
	public String[] LDF_ExistingPlans(String filter) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_EXISTING");
		headers[1] = makeArg(filter);
		
		if (!processRequest("LDF_ExistingPlans1", 2)) {
			return null;
		}
		// Only reached after an ACK, so the status line exists and the array size cannot go
		// negative.
		String[] plans = new String[responseData.size() - 1];
		responseData.removeElementAt(0);
		responseData.copyInto(plans);

		return plans;
	}

   /**
    * List the existing plans.  
    *
    * @return String array of the plans' names.
    **/
	public String[] LDF_ExistingPlans() throws IOException {

		headers[0] = makeCommand("LDF", "PLN_EXISTING");

		if (!processRequest("LDF_ExistingPlans0", 1)) {
			return null;
		}
		String[] plans = new String[responseData.size() - 1];
		responseData.removeElementAt(0);
		responseData.copyInto(plans);

		return plans;
	}

   /**
    * List the active plans.  
    *
    * @param state optional filter, may be null.
    *
    * @return String array of pairs: the second and then the first field of each response line.
    *
    * @see #LDF_PlanProgress
    **/
	public String[] LDF_GetAllActivePlans(String state) throws IOException {

		String[] status;
		int args = 1;

		headers[0] = makeCommand("LDF", "PLN_ACTIVE");

		if (state != null) {
			headers[1] = makeArg(state);
			// A state filter is always followed by a ";" argument.
			headers[2] = makeArg(";");
			args = 3;
		}
		if (!processRequest("LDF_GetAllActivePlans", args)) {
			return null;
		}
		// After an ACK at least the status line exists, so dropping it leaves one entry per plan.
		responseData.removeElementAt(0);
		status = new String[responseData.size() * 2];
		for (int j = 0; j < responseData.size(); j++) {
			// Each line must hold "msg;plan". A line without ';' throws NoSuchElementException.
			StringTokenizer Str = new StringTokenizer((String) responseData.elementAt(j), ";");
			String Msg = Str.nextToken();
			String PlanName = Str.nextToken();
			if ((PlanName != null) && (Msg != null)) {
				// The order is swapped: "running;P1" is stored as {"P1", "running"}.
				status[j * 2] = PlanName;
				status[j * 2 + 1] = Msg;
			}
		}
		return status;
	}

   /**
    * Get the log file of the supplied plan.
    *
    * @param planName name of the plan.
    *
    * @return String containing the answer.
    *
    * @see #LDF_PlanProgress
    **/
	public String LDF_GetLogPlan(String planName) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_LOGFILE");
		headers[1] = makeArg(planName);
		if (!processRequest("LDF_GetLogPlan", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get a plan.
    *
    * @param planName of plan to retrieve.
    *
    * @return String containing the answer, or <code>null</code> on failure.
    *
    * @see #LDF_PutPlan
    * @see #LDF_ExecutePlan
    **/
	public String LDF_GetPlan(String planName) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_GET");
		headers[1] = makeArg(planName);
		if (!processRequest("LDF_GetPlanPredefined1", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get the current plan.
    *
    * @return String containing the answer, or <code>null</code> on failure.
    *
    * @see #LDF_PutPlan
    * @see #LDF_ExecutePlan
    **/
	public String LDF_GetPlan() throws IOException {

		headers[0] = makeCommand("LDF", "PLN_GET");
		if (!processRequest("LDF_GetPlan0", 1)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * List the existing tasks.  
    *
    * @return String containing the details of the tasks.
    *
    * @see #LDF_ExistingPlans()
    **/
	public String LDF_GetTasks() throws IOException {

		headers[0] = makeCommand("LDF", "TSK_EXISTING");
		if (!processRequest("LDF_GetTasks", 1)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Stop a plan.  
    *
    * @param type first argument of the command; the second argument is always <code>plan</code>.
    *
    * @return true if the plan was killed correctly.
    * @return false if the plan was not killed correctly.
    *
    * @see #LDF_ExecutePlan
    * @see #LDF_PlanProgress
    **/
	public boolean LDF_KillPlan(String type) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_KILL");
		headers[1] = makeArg(type);
		
		headers[2]=makeArg("plan");
		return processRequest("LDF_KillPlan", 3);
	}

   /**
    * Check the limits of a plan.  
    *
    * @return -1 on failure, 0 if no limit applies, 1 if the second response line is not "0",
    * 2 if the second line is "0" but the third is not.
    *
    * @see #LDF_ExecutePlan
    **/
	public int LDF_LimitPlan(String planName) throws IOException {

		int r = -1;
		headers[0] = makeCommand("LDF", "PLN_LIMIT");
		headers[1] = makeArg(planName);
		
		// Fewer than three response lines give -1, just like a failed request.
		if (processRequest("LDF_LimitPlan", 2) && responseData.size() >= 3) {
			r = 0; // limit undef

			if (((String) responseData.elementAt(1)).equals("0")) {
				if (!((String) responseData.elementAt(2)).equals("0")) {
					r = 2;
				}
			} else {
				r = 1;
			}
		}
		return r;
	}

   /**
    * Modify an existing task. 
    *
    * @param taskId identifier of the task.
    * @param nature second argument of the command.
    * @param settings third argument of the command.
    *
    * @return true if the task was modified successfully.
    * @return false if the task was not modified successfully.
    *
    * @see #LDF_CreateTask
    **/
	public boolean LDF_ModifyTask(String taskId, String nature, String settings) throws IOException {

		headers[0] = makeCommand("LDF", "TSK_MODIFY");
		headers[1] = makeArg(taskId);
		headers[2] = makeArg(nature);
		headers[3] = makeArg(settings);
		return processRequest("LDF_ModifyTask", 4);
	}

   /**
    * Move a plan. 
    *
    * @param sourcePlan the plan to use as the source.
    * @param targetPlan the plan to use as the target.
    * @param spare third argument of the command.
    *
    * @return true if the plan was moved successfully.
    * @return false if the plan was not moved successfully.
    *
    * @see #LDF_RenamePlan
    **/
	public boolean LDF_MovePlan(String sourcePlan, String targetPlan, String spare) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_MOVE");
		headers[1] = makeArg(sourcePlan);
		headers[2] = makeArg(targetPlan);
		headers[3] = makeArg(spare);
		return processRequest("LDF_MovePlan", 4);
	}

   /**
    * Open a plan.
    *
    * <p>On failure the plan state reported by the server is appended to the error text.</p>
    *
    * @param planName name of the plan.
    * @param tag second argument of the command.
    *
    * @return String containing the answer, or <code>null</code> on failure.
    *
    * @see #LDF_ClosePlan
    **/
	public String LDF_OpenPlan(String planName, String tag)
	throws IOException {

		headers[0] = makeCommand("LDF", "PLN_OPEN");
		headers[1] = makeArg(planName);
		headers[2] = makeArg(tag);
		if (!processRequest("LDF_OpenPlan", 3)) {
			// ExtraInfo holds a plan state number, which is turned into text and appended to the
			// error message.
			if ((errorInfo != null) && (errorInfo.ExtraInfo != null)) {

				// display extra info about why open failed

				errorInfo.Text += " - " + getPlanStateString(errorInfo.ExtraInfo);
			}
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get progress details of a plan.
    *
    * @param where argument of the command.
    *
    * @return the response lines after the status line, or <code>null</code>.
    *
    * @see #LDF_ExecutePlan
    **/
	public String[] LDF_PlanProgress(String where)
	throws IOException {

		String[] sProgress = null;

		headers[0] = makeCommand("LDF", "PLN_PROGRESS");
		headers[1] = makeArg(where);
		if (processRequest("LDF_PlanProgress", 2)) {
			int n = responseData.size() - 1;
			if (n > 0) {
				sProgress = new String[n];
				for (int i = 0; i < n; i++) {
					sProgress[i] = new String((String) responseData.elementAt(i + 1));
				}
			}
		}
		return sProgress;
	}

   /**
    * Transfer a plan to the server. 
    *
    * @param inputData contents of the plan.
    *
    * @see #LDF_GetPlan
    **/
	public boolean LDF_PutPlan(char[] inputData) throws IOException {

		String contentType = "text";
		long dataLength = getDataLength(inputData);

		headers[0] = makeCommand("LDF", "PLN_PUT");
		headers[1] = makeContentLength(dataLength, contentType);

		clearInputData();
		this.inputData = new char[(int) dataLength];
		this.inputData = inputData.clone();
		return processRequest("LDF_PutPlan", 2, dataLength);
	}

   /**
    * Rename a plan.
    *
    * @param oldName name to be renamed.
    * @param newName new name.
    *
    * @return true if renaming was successful.
    * @return false if renaming was not successful.
    *
    * @see #LDF_MovePlan
    **/
	public boolean LDF_RenamePlan(String oldName, String newName) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_RENAME");
		headers[1] = makeArg(oldName);
		headers[2] = makeArg(newName);
		return processRequest("LDF_RenamePlan", 3);
	}

   /**
    * Reset a plan. 
    *
    * @param planName name of the plan.
    * @param type reset type; 1 and 2 are sent as is, any other value is sent as 0.
    *
    * @see #LDF_ExecutePlan
    **/
	public boolean LDF_ResetPlan(String planName, int type) throws IOException {

		headers[0] = makeCommand("LDF", "PLN_RESET");
		headers[1] = makeArg(planName);
		// Defaults to "0". Only types 1 and 2 replace it.
		headers[2] = makeArg("0");
		if (type == 1) {
			headers[2] = makeArg("1");
		} else if (type == 2) {
			headers[2] = makeArg("2");
		}

		return processRequest("LDF_ResetPlan", 3);
	}

   /**
    * Set the status of a task.
    *
    * @param taskId identifier of the task.
    * @param nature second argument of the command.
    * @param settings third argument of the command.
    *
    * @return true if the request succeeded.
    * @return false if the request did not succeed.
    *
    * @see #LDF_ModifyTask
    **/
	public boolean LDF_StatusTask(String taskId, String nature, String settings) throws IOException {

		headers[0] = makeCommand("LDF", "TSK_STATUS");
		headers[1] = makeArg(taskId);
		headers[2] = makeArg(nature);
		headers[3] = makeArg(settings);
		return processRequest("LDF_StatusTask", 4);
	}

   /**
    * Check whether updates are available.
    *
    * @param version version to check.
    * @param isodate date argument.
    * @return <code>true</code> if the request succeeded.
    **/
	public boolean LOC_CheckUpdates(String version, String isodate) throws IOException {
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("5");
		headers[2] = makeArg(version);
		headers[3] = makeArg(isodate);
		return processRequest("LOC_CheckUpdates", 4);
	}

   /**
    * Send the AUTO_UPD LDF request.
    *
    * @return <code>true</code> if the request succeeded.
    **/
	public boolean LOC_ConnectToLDF() {
		boolean r = false;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("LDF");

		try {
			r = processRequest("LOC_ConnectToLDF", 2);
		} catch (IOException e) {
		}
		return r;
	}

   /**
    * Send the contents of a tar file to the server.
    *
    * @param destTar destination .tar file on the server.
    * @param inputData contents of the tar file.
    * @param decompress whether the server should unpack the tar file.
    **/
	public boolean LOC_CreateTar(String destTar, char[] inputData, boolean decompress)
	throws IOException {

		String contentType = "text";
		long dataLength = getDataLength(inputData);

		headers[0] = makeCommand("LOC", "TAR_CREATE");
		headers[1] = makeContentLength(dataLength, contentType);
		if (decompress) { // unpack the tarfile
			headers[2] = makeArg("1");
		} else { // do not unpack tarfile
			headers[2] = makeArg("0");
		}
		headers[3] = makeArg(destTar);

		clearInputData();
		this.inputData = new char[(int) dataLength];
		this.inputData = inputData.clone();
		return processRequest("LOC_CreateTar", 4, dataLength);
	}

   /**
    * Create a user on the server.
    *
    * @param userName to supply.
    * @param token to use.
    *
    * @return true if the user was created.
    *
    * @see #LOC_Delete
    * @see #LOC_LocalUserId
    **/
	public boolean LOC_CreateUser(String userName, String token) throws IOException {

		headers[0] = makeCommand("LOC", "USR_CREATE");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userName);
		headers[3] = makeArg(token);
		return processRequest("LOC_CreateUser", 4);
	}

   /**
    * Delete a user. 
    *
    * @param userName to supply.
    * @param domain to supply, if any.
    *
    * @return true if the user was deleted.
    * @return false if the user was not deleted.
    *
    * @see #LOC_CreateUser
    **/
	public boolean LOC_Delete(String userName, String domain)
	throws IOException {
		int args = 3;

		headers[0] = makeCommand("LOC", "USR_DELETE");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userName);
		// A null or empty domain leaves out the fourth argument altogether.
		if ((domain != null) && (domain.length() > 0)) {
			headers[3] = makeArg(domain);
			args = 4;
		}
		return processRequest("LOC_Delete", args);
	}

   /**
    * Get the domain name from the server.
    *
    * @return the domain name (lowercase), or <code>null</code>.
    **/
	public String LOC_DomainName() {
		String s = null;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("O");

		try {
			if (processRequest("LOC_DomainName", 2)) {
				s = getFirstAnswer();
			}
			if (s != null) {
				s = s.toLowerCase();
			}
		} catch (IOException e) {
		}
		return s;
	}

   /**
    * Get the status of the automatic download.
    *
    * @return String of the response, or <code>null</code> on failure.
    *
    * @see #LOC_GetLicense
    **/
	public String LOC_DownLoadStatus() throws IOException {

		headers[0] = makeCommand("LOC", "AUTO_STAT");
		if (!processRequest("LOC_DownLoadStatus", 1)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get the IP filters of the server.
    *
    * @return String containing the response to the <code>IPF_GET</code> command.
    *
    * @see #LOC_PutIPFilters
    **/
	public String LOC_GetIPFilters() throws IOException {

		headers[0] = makeCommand("LOC", "IPF_GET");
		if (!processRequest("LOC_GetIPFilters", 1)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Request a license download from the server.
    *
    * <p>In debug mode an additional <code>force</code> argument is sent.</p>
    *
    * @param outPostVersion version argument.
    * @param live second argument of the command.
    * @param key optional key, null is sent as an empty string.
    *
    * @return <code>true</code> if the request succeeded.
    *
    * @see #LOC_DownLoadStatus
    */
	public boolean LOC_GetLicense(String outPostVersion, String live, String key)
	throws IOException {
		
		String debug = null;
		int iCnt = 5;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("L");
		headers[2] = makeArg(live);
		headers[3] = makeArg(outPostVersion);
		if (key == null) {
			key = "";
		}
		headers[4] = makeArg(key);
		// In debug mode one more argument is appended, taking the header count from 5 to 6.
		if (LsPars.DEBUG_MODE) {
			debug = "force";
			headers[iCnt++] = makeArg(debug);
		} 
		return processRequest("LOC_GetLicense", iCnt);
	}

   /**
    * Get extended details of an output.
    *
    * @param outputName name of the output.
    *
    * @return String array containing the response lines after the status line,
    * or <code>null</code> on failure.
    **/
	public String[] LOC_GetOutputExtended(String outputName)
	throws IOException {

		String[] output;

		headers[0] = makeCommand("LOC", "OUT_GETEXT");
		headers[1] = makeArg(outputName);

		if (!processRequest("LOC_GetOutputExtended1", 2)) {
			return null;
		}
		output = new String[responseData.size()];
		for (int j = 0; j < responseData.size() - 1; j++) {
			output[j] = new String((String) responseData.elementAt(j + 1));
		}
		return output;
	}

   /**
    * Get extended details of an output on another host.
    *
    * @param localOutputName name of the output.
    * @param hostName name of the host.
    * @param port number to be used.
    * @param multi whether to add the <code>multi</code> argument.
    *
    * @return String array containing the response lines after the status line, 
    * or <code>null</code> on failure.
    **/
	public String[] LOC_GetOutputExtended(String localOutputName, String hostName, int port, boolean multi)
	throws IOException {

		String[] output;
		String mTxt = "multi";
		int args = -1;
		String s = Integer.toString(port);
		String chosenHost = null;

		if (hostName == null) {
			LxPortal
			.writeLog(this, "LOC_GetOutputExtended failed: hostName is null",
			          LxmpConnection.TRACE_FLW);
			return null;
		}
		// Port comes first: 8080 and "srv" give "8080:srv".
		chosenHost = s + ":" + hostName;
		headers[0] = makeCommand("LOC", "OUT_GETEXT");
		headers[1] = makeArg(localOutputName);
		headers[2] = makeArg(chosenHost);
		args = 3;
		if (multi) {
			headers[3] = makeArg(mTxt);
			args = 4;
		}
		if (!processRequest("LOC_GetOutputExtendedM", args)) {
			return null;
		}
		output = new String[responseData.size()];
		for (int j = 0; j < responseData.size() - 1; j++) {
			output[j] = new String((String) responseData.elementAt(j + 1));
		}
		return output;
	}

   /**
    * Get the port numbers from the server.
    *
    * @return the first three space separated tokens of the answer.
    *
    * @see #LOC_PrepareDisplay
    **/
	public String[] LOC_GetPortNumbers() throws IOException {
		StringTokenizer st;
		String s;
		String[] ports = null;

		headers[0] = makeCommand("LOC", "PORT_NMBRS");
		if (!processRequest("LOC_GetPortNumbers", 1)) {
			return null;
		}
		ports = new String[3];
		s = getFirstAnswer();
		if (s == null) {
			return null;
		}
		st = new StringTokenizer(s, " ");
		// The answer needs at least three tokens; fewer throw NoSuchElementException.
		ports[0] = st.nextToken();
		ports[1] = st.nextToken();
		ports[2] = st.nextToken();

		return ports;
	}

   /**
    * Get information regarding automatic updates.
    *
    * @param version to use.
    * @param date to supply.
    * @param updateType optional type, null is sent as an empty string.
    *
    * @return four ':' separated fields of the answer, or <code>null</code> on failure.
    *
    * @see #LOC_LoadUpdates
    * @see #LOC_CheckUpdates
    **/
	public String[] LOC_GetUpdates(String version, String date, String updateType)
	throws IOException {

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("3");
		headers[2] = makeArg(date);
		headers[3] = makeArg(version);
		if (updateType == null) {
			updateType = "";
		}
		headers[4] = makeArg(updateType);
		if (!processRequest("LOC_GetUpdates", 5)) {
			return null;
		}

		// Returned unchanged when there is no answer line. Otherwise all four slots are
		// overwritten.
		String[] result = {"OK", "", "", ""};
		String sMessage = getFirstAnswer();
		if (sMessage != null) {
			StringTokenizer st = new StringTokenizer(sMessage, ":");
			// "a:b" gives {"a", "b", "", ""}. Fields after the fourth are ignored.
			for (int i = 0; i < result.length; i++) {
				String sToken = "";
				if (st.hasMoreTokens()) {
					sToken = st.nextToken();
				}
				result[i] = sToken;
			}
		}
		return result;
	}

   /**
    * Send a local file to the server for import. 
    *
    * @param localFileName file to send.
    * @param repositoryFolder second argument of the command.
    * @param overWrite third argument of the command.
    *
    * @return <code>true</code> if transfer was successful.
    * @return <code>false</code> if transfer was not successful.
    **/
	public boolean LOC_ImportTar(String localFileName, String repositoryFolder, String overWrite)
	throws IOException {

		File f = new File(localFileName);
		headers[0] = makeCommand("LOC", "OUT_IMPORT");
		headers[1] = makeContentLength(f.length(), "bin");
		headers[2] = makeArg(repositoryFolder);
		headers[3] = makeArg(overWrite);
		
		return processRequest("LOC_ImportTar", 4, f);
	}

   /**
    * Get the list of license servers.
    *
    * @return the ';' separated entries of the answer, or <code>null</code>.
    *
    * @see #LOC_GetLicense
    **/
	public String[] LOC_LicenseServers() {

		String[] result = null;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("l");

		try {
			if (processRequest("LOC_LicenseServers", 2)) {
				String sServers = getFirstAnswer();
				if (sServers != null) {
					// "s1;s2" gives two entries; an empty answer gives an empty array.
					StringTokenizer st = new StringTokenizer(sServers, ";");
					result = new String[st.countTokens()];
					for (int i = 0; i < result.length; i++) {
						result[i] = st.nextToken();
					}
				}
			}
		} catch (IOException e) {
		}
		return result;
	}

   /**
    * Request the server to load updates.
    *
    * @param version to use.
    * @param date to supply.
    * @param updateType optional type, null is sent as an empty string.
    *
    * @see #LOC_GetUpdates
    **/
	public boolean LOC_LoadUpdates(String version, String date, String updateType)
	throws IOException {

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("4");
		headers[2] = makeArg(date);
		headers[3] = makeArg(version);

		if (updateType == null) {
			updateType = "";
		}
		headers[4] = makeArg(updateType);

		return processRequest("LOC_LoadUpdates", 5);
	}

   /**
    * Identify the user to the server. 
    *
    * @param userName to use.
    * @param token to use.
    *
    * @see #LOC_UserChange(String, String)
    * @see #LOC_UserPermit
    * @see #LOC_LogOut()
    **/
	public boolean LOC_LocalUserId(String userName, String token) throws IOException {

		headers[0] = makeCommand("LOC", "USR_IDENT");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userName);
		headers[3] = makeArg(token);
		
		return processRequest("LOC_LocalUserId", 4);
	}

   /**
    * Log out the given user.
    *
    * @param userName user to log out.
    *
    * @see #LOC_LogOut()
    **/
	public boolean LOC_LogOut(String userName) throws IOException {

		headers[0] = makeCommand("LOC", "USR_LOGOUT");
		headers[1] = makeArg("1");
		headers[2] = makeArg(userName);
		return processRequest("LOC_LogOut1", 3);
	}

   /**
    * Log out the current user.
    *
    * @see #LOC_Login
    * @see #LOC_LocalUserId
    **/
	public boolean LOC_LogOut() throws IOException {

		headers[0] = makeCommand("LOC", "USR_LOGOUT");
		headers[1] = makeArg("0");
		return processRequest("LOC_LogOut0", 2);
	}

   /**
    * Log on to the server.
    *
    * <p>The password is sent encoded unless the server has rejected an encoded password before,
    * in which case the request is repeated once with the plain password.</p>
    *
    * @param userId user id.
    * @param password password.
    * @param type first argument of the command.
    *
    * @return the answer, or <code>null</code> on failure.
    *
    * @see #LOC_remoteLogin
    * @see #LOC_LocalUserId
    **/
	public String LOC_Login(String userId, String password, String type)
	throws IOException {

		headers[0] = makeCommand("LOC", "USR_LOGON");
		headers[1] = makeArg(type);
		headers[2] = makeArg(userId);
		
		// Unless the plain form has already been forced, the password is sent as "#!" followed by
		// its Base64 form.
		if (iCryptLogin != 0)
			headers[3]= makeArg("#!" + MimeEncoder.encodeB64(password.getBytes()));
		else
			headers[3] = makeArg(password);

		// Only a NACK with code 73 against an encoded password is retried, and only while the mode
		// is still undecided. Once iCryptLogin is 0 the recursive call sends plain text and cannot
		// recurse again.
		if (!processRequest("LOC_Login", 4)) {
			// encoded password rejected (code 73): retry with the plain one
			if ((responseStatus == RSP_NACK) && (iCryptLogin < 0) 
				&& (errorInfo != null) && errorInfo.Code.equals("73")) {
				iCryptLogin = 0;
				// The recursion rebuilds all four header lines, which sendHeader cleared during
				// the first attempt.
				return LOC_Login(userId, password, type);
				}
			return null;
		} else {
			// Remembers the outcome, so later logins on this object skip the first encoded attempt
			// when it is known to be rejected.
			iCryptLogin = 1;
			return getFirstAnswer();
		}
	}

   /**
    * Prepare an output for display.
    *
    * @param outputName to display.
    *
    * @see #LCM_GetOutput
    * @see #LOC_GetPortNumbers
    **/
	public String LOC_PrepareDisplay(String outputName) throws IOException {

		headers[0] = makeCommand("LOC", "OUT_DISPLAY");
		headers[1] = makeArg(outputName);
		if (!processRequest("LOC_PrepareDisplay", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Store the IP filters on the server.
    *
    * @param chr contents of the IP filters.
    *
    * @see #LOC_GetIPFilters
    **/
	public boolean LOC_PutIPFilters(char[] chr) throws IOException {

		String contentType = "text";
		long dataLength = getDataLength(chr);

		headers[0] = makeCommand("LOC", "IPF_PUT");
		headers[1] = makeContentLength(dataLength, contentType);

		clearInputData();
		this.inputData = new char[(int) dataLength];
		this.inputData = chr.clone();
		return processRequest("LOC_PutIPFilters", 2, dataLength);
	}

   /**
    * Change the permission of a user.
    *
    * @param username user name.
    * @param iPermit 0 sends "0", any other value sends "1".
    *
    * @see #LOC_UserPermit
    **/
	public boolean LOC_UserChange(String username, int iPermit)
	throws IOException {

		String sPermit = null;

		sPermit = (iPermit == 0) ? "0" : "1";
		headers[0] = makeCommand("LOC", "USR_CHANGE");
		headers[1] = makeArg("1");
		headers[2] = makeArg(username);
		headers[3] = makeArg(sPermit);
		return processRequest("LOC_UserPermission", 4);
	}

   /**
    * Change user data.
    *
    * @param userId user id.
    * @param password 
    *
    * @see #LOC_UserPermit
    * @see #LOC_LocalUserId
    **/
	public boolean LOC_UserChange(String userId, String password)
	throws IOException {

		headers[0] = makeCommand("LOC", "USR_CHANGE");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userId);
		headers[3] = makeArg(password);
		return processRequest("LOC_UserChange2", 4);
	}

   /**
    * Change the password of a user.
    *
    * @param userId user id.
    * @param old old password.
    * @param New new password.
    *
    * @see #LOC_UserPermit
    **/
	public boolean LOC_UserChange(String userId, String old, String New)
	throws IOException {

		headers[0] = makeCommand("LOC", "USR_CHANGE");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userId);
		headers[3] = makeArg(old);
		headers[4] = makeArg(New);
		return processRequest("LOC_UserChange3", 5);
	}

   /**
    * List the users.
    *
    * @param access first argument of the command.
    *
    * @see #LOC_LocalUserId
    * @see #LOC_UserPermit
    **/
	public String[] LOC_UserList(int access) throws IOException {

		headers[0] = makeCommand("LOC", "USR_LIST");
		headers[1] = makeArg((new Integer(access)).toString());
		headers[2] = makeArg("1"); // client type list

		if (!processRequest("LOC_UserList", 3)) {
			return null;
		}
		String[] users = new String[responseData.size() - 1];
		responseData.removeElementAt(0);
		responseData.copyInto(users);
		return users;
	}

   /**
    * Get the permissions of a user.
    *
    * @param userName
    *
    * @see #LOC_UserChange(String, int)
    **/
	public String LOC_UserPermit(String userName)
	throws IOException {

		headers[0] = makeCommand("LOC", "USR_PERMIT");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userName);
		if (!processRequest("LOC_UserPermit", 3)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get version details from the server.
    *
    * @param s optional argument, may be null.
    *
    * @return the answer, or <code>null</code> on failure.
    *
    * @see OutPost
    **/
	public String LOC_VersionDetails(String s) throws IOException {

		int args = 1;

		headers[0] = makeCommand("LOC", "VERSION");
		if (s != null) {
			headers[1] = makeArg(s);
			args = 2;
		}
		try {
			if (!processRequest("LOC_VersionDetails", args)) {
				return null;
			} else {
				return getFirstAnswer();
			}
		} catch (IOException ex) {
			// This message is turned into an error text and null. Any other I/O failure is
			// rethrown.
			if ("Socket read failed".equals(ex.getMessage())) {
				errorInfo = new LxmpError("server connection prematurely closed");
				return null;
			}
			throw ex;
		}
	}

   /**
    * Get the encrypted password of the current user.
    **/
	public String LOC_getEncryptedPassword() throws IOException {

		headers[0] = makeCommand("LOC", "USR_PASSWD");
		headers[1] = makeArg("0");

		if (!processRequest("LOC_getEncryptedPassword", 2)) {
			return null;
		} else {
			return getFirstAnswer();
		}
	}

   /**
    * Get the list of remote servers.
    *
    * @param depth argument of the command.
    *
    * @return the response lines after the status line.
    **/
	public String[] LOC_getRemoteServers(String depth) throws IOException {

		headers[0] = makeCommand("LOC", "STS_BROADCAST");
		headers[1] = makeArg(depth);
		if (!processRequest("LOC_getRemoteServers", 2)) {
			return null;
		}
		String[] servers = new String[responseData.size() - 1];
		responseData.removeElementAt(0);
		responseData.copyInto(servers);
		return servers;
	}


   /**
    * Get the network address of the server.
    *
    * @return the last space separated token of the answer, or an empty string.
    *
    * @see #LOC_GetPortNumbers
    **/
	public String LOC_getServerAddress() {
		
		String s = "";
		headers[0] = makeCommand("LOC", "PORT_NMBRS_AND_IP");

		try {
			if (!processRequest("LOC_getServerAddress", 1)) {
				return s;
			}
		} catch(Exception e ) {
			return s;
		}	
		String sMessage = getFirstAnswer();
		if (sMessage != null) {

			StringTokenizer st = new StringTokenizer(sMessage, " ");
			// Only the last token is kept: "1 2 3 addr" gives "addr". Every failure, exceptions
			// included, gives "".
			while (st.hasMoreTokens()) {
				s = (String) st.nextElement();
			}
		}
		return s;
	}

   /**
    * Log on to a remote server.
    *
    * <p>For type "0" the password is sent encoded; if the server rejects it with code 73 the request
    * is repeated once with the plain password.</p>
    *
    * @param userId access user id.
    * @param password password.
    * @param type type of login.
    *
    * @see #LOC_LogOut()
    * @see #LOC_Login
    **/
	public String LOC_remoteLogin(String userId, String password, String type) throws IOException {
		
		headers[0] = makeCommand("LOC", "USR_RLOGON");
		headers[1] = makeArg(type);
		headers[2] = makeArg(userId);
		boolean plainSent = false;
	
		// Only type "0" with a non-null password is sent encoded. Unlike LOC_Login, nothing is
		// remembered between calls.
		if (type.equals("0") && password != null) {
			headers[3] = makeArg("#!"+MimeEncoder.encodeB64(password.getBytes()));				
		} else {
			headers[3] = makeArg(password);
			plainSent = true;
		}
		// Runs at most twice: the second pass always sends the plain password, and plainSent then
		// stops any further retry.
		for (;;) {
			if (processRequest("LOC_remoteLogin", 4)) {
				return getFirstAnswer();
			}
			// only an encoded password rejected with code 73 is retried
			if (plainSent || responseStatus != RSP_NACK ||	errorInfo == null || !errorInfo.Code.equals("73")) {
				return null;
			}

			// The headers must be rebuilt because sendHeader cleared them on the previous attempt.
			headers[0] = makeCommand( "LOC", "USR_RLOGON");
			headers[1] = makeArg(type);
			headers[2] = makeArg(userId);
			headers[3] = makeArg(password);
			plainSent = true;
		}
	}

   /**
    * Start the installation of downloaded updates.
    *
    * @param InstallPath argument of the command.
    *
    * @return <code>true</code> if the request succeeded.
    *
    * @see #LOC_GetLicense
    * @see #LOC_DownLoadStatus
    **/
	public boolean StartInstallation(String InstallPath) {

		boolean r = false;
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("I");
		headers[2] = makeArg(InstallPath);
		try {
			r = processRequest("StartInstallation", 3);
		} catch (IOException e) {
		}
		return r;
	}

   /**
    * Analyse the first element (if any) in the response vector.
    *
    * <p>For a NACK the error details are stored in errorInfo.</p>
    *
    * @return One of the constants <code>RSP_xxx</code>
    **/
	private int checkError() {
		int r;
		String s;

		// On an empty vector elementAt throws ArrayIndexOutOfBoundsException, which ends up as
		// RSP_UNDEF.
		try {
			s = (String) responseData.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			s = null;
		}
		if (s != null) {
			r = RSP_ACK;
			if (!s.equals("ACK")) {
				// The "DATA " prefix includes the space; getSpecialResponse takes the size from
				// character 5 on.
				if (s.startsWith("DATA ")) {
					r = RSP_DATA;
				} else {
					r = RSP_NACK;
					if (responseData.size() > 1) {
						errorInfo = LxmpError.stringToObject((String) responseData.elementAt(1));
						LxmpError innerError = errorInfo;
						int i = responseData.size();
						// chain at most 10 response lines as error details
						if (i > 10) {
							i = 10;
						}
						for (int error = 2; error < i; error++) {
							innerError.Details = LxmpError.stringToObject((String) responseData.elementAt(error));
							innerError = innerError.Details;
						}
					} else {

						// single-line NACK: use the status line itself
						errorInfo = new LxmpError((String) responseData.elementAt(0));
					}
					LxPortal.writeLog(this, "NACK Response = " + errorInfo, LxmpConnection.TRACE_ERR);
				}
			}
		} else {
			r = RSP_UNDEF;
		}
		// Stored so that callers such as LOC_Login can tell a NACK apart from a request that got
		// no answer.
		responseStatus = r;
		return r;
	}

   /**
    * Clears the input data.
    **/
	private void clearInputData() {
		this.inputData = null;
	}

   /**
    * Clear the response data and error state.
    **/
	private void clearResponse() {
		responseData.removeAllElements();
		responseStatus = RSP_UNDEF;
		errorInfo = null;
	}

   /**
    * Close all open connections.
    *
    * @see LxPortal
    **/
	public static void closeAllOpenConnections() {
		// This loop ends only because closeLxmpConnection removes the closed object from
		// vOpenCons, which it does whenever that object still holds a socket.
		while (vOpenCons.size() > 0) {
			((LxmpConnection) vOpenCons.lastElement()).closeLxmpConnection();
		}
	}

   /**
    * Closes the given buffered reader.
    *
    * @param bFile buffered reader object.
    *
    * @return <code>true</code> if the buffered reader was closed.<br>
    *         <code>false</code> if it was null or could not be closed.
    *
    * @see #closeFile(InputStream)
    **/
	public boolean closeFile(BufferedReader bFile) {
		boolean r = false;

		if (bFile != null) {
			try {
				bFile.close();
				r = true;
			} catch (IOException e) {
			}
		}
		return r;
	}

   /**
    * Closes the given input stream.
    *
    * @param ObjFis input stream object to close.
    *
    * @see #closeFile(BufferedReader)
    **/
	public boolean closeFile(InputStream ObjFis) {
		boolean r = false;

		if (ObjFis != null) {
			try {
				ObjFis.close();
				r = true;
			} catch (IOException e) {
			}
		}
		return r;
	}

   /**
    * Close the streams and the socket of this connection.
    **/
	public void closeLxmpConnection() {

		// An object without a socket is skipped entirely. It stays out of vOpenCons because it is
		// only added there after a successful open.
		if (lxmpSocket != null) {
			conStatus = STS_NORMAL;
			try {

			   // Streams are closed before the socket and each reference is cleared, so a second
			   // close does nothing.
			   if (bisObj != null) {
			   	bisObj.close();
			   	bisObj = null;
			   }

			   if (inBuffer != null) {
			   	inBuffer.close();
			   	inBuffer = null;
			   }

			   if (outBuffer != null) {
			   	outBuffer.close();
			   	outBuffer = null;
			   }

				lxmpSocket.close();
				lxmpSocket = null;
				if (LxPortal.getTraceLevel(LxmpConnection.TRACE_NET)) {
					LxPortal.writeLog(this, "close Lxmp: " + this, LxmpConnection.TRACE_NET);
				}
				connected = false;
			} catch (IOException ex) {
				LxPortal.writeLog(this, "IOException in closeLxmpConnection()", LxmpConnection.TRACE_FLW);
			}
			// Removal happens even when closing threw. The object then drops out of vOpenCons
			// while connected is still true.
			if (vOpenCons.contains(this)) {
				vOpenCons.removeElement(this);
			}
			LxmpUtils.DebgMesg("-- open LXMPs = " + vOpenCons.size());
		}
	}


   /**
    * Send the stop request to the server, without reading a response.
    **/
	public void closeServerEnd() {

		headers[0] = makeCommand("LOC", "GEN_STOP");

		// No response is read. The cleared response data stays empty.
		clearResponse();
		try {
			sendHeader(1);
		} catch (IOException e) {
		}
	}

   /**
    * Release the LCM and LDF resources on the server.
    **/
	public void closeServerResources() throws IOException {

		headers[0] = makeCommand("LCM", "GEN_CLOSE");
		processRequest("closeServerResources", 1);
		// Sent even if the LCM request failed; both results are ignored.
		headers[0] = makeCommand("LDF", "GEN_CLOSE");
		processRequest("closeServerResources", 1);
	}

   /** 
    * Copy the given file to a second location on the same server.
    *
    * @param s1 name of file to copy.
    * @param s2 Name of destination file.
    *
    * @return true on success, otherwise false.
    *
    * @see #renameFileDir
    * @see #deleteFile
    **/
	public boolean copyFile(String s1, String s2) throws EpicException {
		boolean flag = false;

		String s = execCmd("COPY " + s1 + "|" + s2);
		if ((s != null) && s.equalsIgnoreCase("TRUE")) {
			flag = true;
		}
		return flag;
	}

   /**
    * Delete the file whose name is given.
    *
    * @param fName name of file to delete
    *
    * @return true on success, otherwise false
    *
    * @see #renameFileDir
    * @see #copyFile
    **/
	public boolean deleteFile(String fName) throws EpicException {
		boolean flag = false;

		String s = execCmd("DELETE " + fName);
		if ((s != null) && s.equalsIgnoreCase("TRUE")) {
			flag = true;
		}
		return flag;
	}

   /**
    * Enable a port on the server.
    *
    * @param portNumber port number.
    **/
	public boolean enableLcmPort(String portNumber) throws IOException {

		headers[0] = makeCommand("LDF", "PORT_ENABLE");
		headers[1] = makeArg(portNumber);
		return processRequest("enableLcmPort", 2);
	}

   /** 
    * Execute the given EPIC command on the server.
    *
    * <p><b><em>NOTE:</em></b> This method does not use LXMP processing.</p>
    *
    * @param body EPIC command.
    *
    * @return The first response line, or NULL if the response line is empty
    *
    * @see #getOStype
    * @see #getServerOS
    * @see #getServerName
    * @see #getPWD
    * @see #isServerFile
    **/
	private String execCmd(String body) throws EpicException {
		// An EPIC request is a command line, a body line and an empty line. Unlike sendHeader it
		// carries no version line and uses no headers slot.
		String use[] = {"EPIC", "command " + body, "", ""};
		clearResponse();
		try {
			outBuffer.print(use[0] + TERMINATOR + use[1] + TERMINATOR + TERMINATOR);
			outBuffer.flush();
			// Only the first answer line is read here. Commands answering with more lines (DIR)
			// have to drain the rest themselves, or the next request reads them as its own answer.
			String s = inBuffer.readLine();
			// An empty first line gives null. A non-empty line, or the end of the stream, is also
			// kept in errorInfo so getErrorText can show it.
			if ((s != null) && (s.length() <= 0)) {
				s = null;
			} else {
				errorInfo = new LxmpError(s);
			}
			return s;
		} catch (Exception e) {
			String dMsg = "IO Exception Error";
			// Every failure becomes an EpicException. The message "Socket read failed" is mapped
			// to a text saying the server closed the connection.
			if ("Socket read failed".equals(e.getMessage())) {
				dMsg = "server connection prematurely closed.";
			} else {
				System.out.println("execCmd " + body + " failed");
				e.printStackTrace();
				if (e.getMessage() != null) {
					dMsg += ": " + e.getMessage();
				}
			}
			throw new EpicException(dMsg);
		}
	}

   /**
    * Close the connection and release the OutPost object.
    **/
	public void finalize() {
		closeLxmpConnection();
		if (op != null)
			op = null;
	}

   /**
    * Reads the reader up to the next empty line.
    *
    * @see #isServerFile
    **/
	private void flushBuffer(BufferedReader inBuf) {
		if (inBuf == null) {
			return;
		}
		try {
			String s;
			while (((s = inBuf.readLine()) != null) && (s.length() > 0)) {
			}
		} catch (Exception e) {
		}
		return;
	}

   /**
    * Provide a connection error message
    *
    * @return The message
    **/
	public String getConnectErrorMessage() {
		String eMsgStrRC = null;

		switch (conStatus) {
			case STS_TIMEDOUT:
				eMsgStrRC = "Connection request timed-out";
				break;
			case STS_NOTRESPONDING:
				eMsgStrRC = "Server is not responding";
				break;
			case STS_SESSIONINVALID:
				eMsgStrRC = "Session has become invalid";
				break;
			default:
				if (remoteServer) {
					eMsgStrRC = "Unable to connect to remote server";
				} else {
					eMsgStrRC = "Unable to connect to server";
				}
				break;
		}

		return eMsgStrRC; 
	}

   /**
    * Returns the connection status of this lxmp connection
    *
    * @return one of the <code>STS_xxx</code> constants
    **/
	public int getConnectStatus() {
		return conStatus;
	}

   /**
    * Return the content length of the last retrieved stream and reset it
    *
    * @return Length of data
    **/
	public int getContentLength() {
		int len = inputStreamSize;
		
		// Each length can be read only once; later calls return 0 until a stream is opened again.
		inputStreamSize = 0;
		return len;
	}

   /**
    * Return the input data length
    *
    * @return Length of data
    * 
    * @see #sendInputData
    **/
	private long getDataLength(char[] chr) {
		long dataLength;
		eCharArrayReader eCAR = new eCharArrayReader(chr);
		dataLength = eCAR.getCount();
		return dataLength;
	}

   /**
    * Provide details of the last error that occurred on this connection
    * 
    * @see LxmpError
    **/
	public LxmpError getErrorInfo() {
		return errorInfo ;
	}

   /**
    * Provide details of the last error that occurred on this connection
    *
    * @return Error text
    * 
    * @see LxmpError
    **/
	public String getErrorText() {
		String eMsg ;

		if (errorInfo != null)
			eMsg = errorInfo.Text;
		else
			eMsg = "no error details available";
		return eMsg;
	}

   /**
    * Retrieve the given file from the server.
    *
    * @param fName name of the server file to retrieve.
    *
    * @return A buffered reader, or NULL
    *
    * @see #getFileStream
    **/
	public BufferedReader getFile(String fName) throws IOException {
		BufferedReader bfReader = null;
		LxPortal.writeLog(this, "getFile " + fName, LxmpConnection.TRACE_ERR);

			try {
				InputStream inS = null;
				if (remoteServer) {
					inS = getRemoteInputStream(fName);
				} else {
					inS = getLocalInputStream(fName);
				}

				if (inS != null) {
					bfReader = new BufferedReader(new InputStreamReader(inS));
				}
			} catch (java.net.MalformedURLException e) {
				e.printStackTrace();
				LxPortal.writeLog(this, "MalformedURLException: " + e.getMessage(), 16);
				throw new IOException(e.getMessage());
			}
		return bfReader;
	}

   /**
    * Retrieve the given file from the server as an InputStream,
    * after resetting the pending DATA size.
    *
    * @param fName Fully qualified name of the the server file to retrieve
    * @param isSpecial not used
    *
    * @return An input stream, or NULL
    *
    * @see #getFile
    **/
	public InputStream getFileStream(String fName, boolean isSpecial) throws IOException {
		
		// Clearing iFileSize makes the overload below fetch the file through a URL, even when a
		// DATA response has just been read.
		this.iFileSize = 0;
		return getFileStream(fName);
	}

   /**
    * Retrieve the given file from the server as an InputStream.
    * If a DATA response is pending, the connection's buffered input stream is returned;
    * otherwise the file is read via URL.
    *
    * @param fName Fully qualified name of the the server file to retrieve
    *
    * @return An input stream, or NULL
    *
    * @see #getFile
    * @see #getSpecialResponse
    **/
	public InputStream getFileStream(String fName) throws IOException {
		InputStream inS = null;
		try {
			// After a DATA response the file content follows the header on the socket, so the
			// socket stream is returned rather than opening a URL. The caller has to read exactly
			// iFileSize bytes from it before sending another request.
			if ((lxmpSocket != null) && (this.iFileSize > 0)) {
				inS = bisObj;
			}
			else if (remoteServer) {
				inS = getRemoteInputStream(fName);
			} else {
				inS = getLocalInputStream(fName);
			}
		} catch (MalformedURLException mURLEx) {
			LxPortal.writeLog(this, "MalformedURLException", 16);
		}
		return inS;
	}

   /**
    * Return the second line of the response.
    *
    * @return String containing the first line after the status line, 
    * or <code>null</code> 
    **/
	private String getFirstAnswer() {
		if (responseData.size() < 2) {
			return null;
		}
		return (String) responseData.elementAt(1);
	}

   /**
    * Provide HostName AND IP for connection (with semicolon)
    *
    * @return hostName and ipAddress
    **/
	public String getHostAndIP() {
		return hostName  + ";" + ipAddress;
	}

   /**
    * Provide HostName of connection
    *
    * @return hostName
    **/
	public String getHostName() {
		return hostName;
	}

   /**
    * Provide IP address of connection
    *
    * @return ipAddress, or the host name if no address is known
    **/
	public String getIPAddress() {
		if (ipAddress != null)
			return ipAddress;
		return hostName;
	}

   /**
    * Open a URL stream for the given path on the local server.
    *
    * @param URLpath
    *
    * @return An input stream, or null if the content is empty
    *
    * @see #getFileStream
    **/
	private InputStream getLocalInputStream(String URLpath) throws MalformedURLException, IOException {
		String URLstring;
		InputStream inS = null;
		// sCodeBase is static and is set by the first initConnection of the process. Local URLs
		// are therefore built from that first connection's address and port.
		if (sCodeBase == null) {
			URLstring = LxmpUtils.makeURLstring(ipAddress, hostPort, URLpath);
		} else {
			URLstring = sCodeBase + URLpath;
		}

		URL locURL = new URL(URLstring);

		URLConnection urlConn = locURL.openConnection();
		if (urlConn != null) {
			// setDefaultUseCaches changes the default for URL connections opened later.
			// setUseCaches(false) turns caching off for this one.
			urlConn.setDefaultUseCaches(true);
			urlConn.setUseCaches(false);
			this.inputStreamSize = urlConn.getContentLength();

			// An unknown length (-1) or a length of 0 gives null, and the stored size is reset to
			// 0.
			if (this.inputStreamSize > 0) {
				inS = urlConn.getInputStream();
			} else {
				this.inputStreamSize = 0;
			}
		}
		return inS;
	}

   /**
    * Determine the Operating System of the server.
    *
    * <p>Returns the first word of the UNAME answer, or "???" if it is unknown.</p>
    **/
	public String getOStype() {
		String ost = null;
		try {
			ost = execCmd("UNAME");
		} catch (EpicException exEx) {
			// leave it null, handled below
		}
		if ((ost != null) && (ost.length() > 0)) {
			// this trims off extra info such as free text
			int spCharInd = ost.indexOf(" ");
			// Only the first word is kept: "X 1.2 extra" gives "X". A failed or empty answer gives
			// "???".
			if (spCharInd > 0) {
				ost = ost.substring(0, spCharInd);
			}
		} else {
			ost = "???";
		}
		return ost;
	}

   /**
    * Provide OutPost record for connection
    *
    * @return OutPost
    **/
	 public OutPost getOutPost(){ return op; }

   /**
    * Get the present working directory from the server.
    **/
	public String getPWD() throws EpicException {
		return execCmd("PWD");
	}

   /**
    * Returns the given plan state as a string.
    *
    * @param epicState state to be translated.
    *
    * @return String of the state.
    **/
	private String getPlanStateString(String epicState) {
		int i;
		try {
			i = Integer.parseInt(epicState);
		} catch (NumberFormatException ex) {
			// A state that is not a number is passed on as -33 instead of throwing.
			i = -33;
		}
		return PlanStatus.stateToString(i);
	}

   /**
    * Provide the port number for this server
    *
    * @return Port number
    **/
	public int getPort() {
		return hostPort;
	}

   /**
    * Get a file that resides on a remote server.
    *
    * <p>If the host name cannot be used, the IP address is tried and remembered.</p>
    *
    * @param fName fully qualified URI path.
    *
    * @return Input stream.
    **/
	private InputStream getRemoteInputStream(String fName)
		throws MalformedURLException, UnknownHostException {
		InputStream inS = null;
		// Built from both the address and the host name. bUseIPaddr decides which one
		// NetworkUtilities uses.
		URLInfo URLinfo = new URLInfo("http", ipAddress, hostName, hostPort, fName, true);
		URLConnection urlConn = NetworkUtilities.getRemoteURLConnection(URLinfo,bUseIPaddr);
		if (urlConn != null) {
			urlConn.setUseCaches(false);
			// Content lengths -2 and -3 are treated as distinct failures below. Any other
			// non-positive value just returns null.
			int iContLen = NetworkUtilities.getRemoteContentLength(urlConn); 
			if (iContLen > 0) {
				inS = NetworkUtilities.getRemoteURLInputStream(urlConn);
			} else {
				if (iContLen == -2) {
					throw new java.net.MalformedURLException("IO exception while retrieving data via URL " + URLinfo.toString());
				} else if (iContLen == -3) {
					// When the address was already in use, there is no second form left to try.
					if (bUseIPaddr) {
						throw new java.net.MalformedURLException("Unable to read data via URL " + URLinfo.toString());
					} else {
						/* try again with IP address */
						urlConn = NetworkUtilities.getRemoteURLConnection(URLinfo, true);
						iContLen = NetworkUtilities.getRemoteContentLength(urlConn); 
						// Retry through the IP address. Once it succeeds, the address is used for
						// the rest of this object's life.
						if (iContLen > 0) {
							this.inputStreamSize = iContLen;
							inS = NetworkUtilities.getRemoteURLInputStream(urlConn);
							if (inS != null) {
								bUseIPaddr = true;
								// The constructor taking an OutPost sets bUseIPaddr again whenever
								// op.getUserID("#IP.get#") is non-null.
								if (op != null) op.getUserID("#IP.set#1");
							}
							LxmpUtils.ConsMesg("Using IP address "+ipAddress+" instead of host name "+hostName);
						} else
							throw new java.net.MalformedURLException("Unable to read data via URL " + URLinfo.toString());
					}
				}
			}
		}
		return inS;
	}

   /**
    * Retrieve details of all files (and/or directories) in the given directory matching the given pattern.
    *
    * @param dfo directory path.
    * @param which pattern of the names to select.
    *
    * @return Array of name/type of each matching file
    **/
	public String[][] getServerFileNames(String dfo, String which)
	throws EpicException {

		return getServerFileNamesAndType(dfo, which);
	}

   /**
    * Retrieve details of all files matching the given pattern.
    *
    * @param dfo directory to list.
    * @param which describes which files (and/or directories) are to be selected
    *
    * @return Array of name/type of each matching file, or null
    *
    * @see #getServerFileNames
    **/
	private String[][] getServerFileNamesAndType(String dfo, String which)
	throws EpicException {
		String s;
		String[][] nmArray = null;
		Vector nms = new Vector();

		s = execCmd("DIR " + dfo);
		if (s != null) {
			nms.addElement(s);
			try {
				// further DIR lines follow up to an empty line
				String vs;
				// The first DIR line was already read by execCmd. The rest are read up to the
				// empty line so the next request starts on a fresh response.
				while ((vs = inBuffer.readLine()) != null && vs.length() > 0) {
					nms.addElement(vs);
				}
			} catch (Exception e) {
			}
			nmArray = ServerFile.serverFileList(nms, which);
		}

		return nmArray;
	}

   /**
    * Retrieve name of server.
    *
    * @return Short name of the server on which this object is based
    *
    * @see #getShortHostName
    * @see #getPort
    **/
	public String getServerName() throws EpicException {
		String serverBaseName;
		// The name is static and shared by all connections, including those to other servers. The
		// first successful answer is kept for the life of the process.
		if (serverName == null) {
			/* Get just the host name of the server */
			serverBaseName = execCmd("HOSTNAME");
			// An answer of "FALSE" counts as a failure and is not cached, so the next call asks
			// again.
			if ((serverBaseName != null) &&
			        (!serverBaseName.equalsIgnoreCase("FALSE"))) {
				serverName = serverBaseName;

				/* strip the domain name from this result - if present */
				int iDotLoc = serverName.indexOf('.');
				// The index must be above 0, so a name starting with a dot is kept whole.
				// "host.domain" becomes "host".
				if (iDotLoc > 0)
					serverName = serverName.substring(0, iDotLoc);
			}
		}

		return serverName;
	}

   /**
    * Retrieve name of server OS.
    *
    * @return The OS name (UNIX, otherwise NT)
    **/
	public String getServerOS() throws EpicException {
		// OS is static and shared like serverName. A null answer is not cached and is asked for
		// again on the next call.
		if (OS == null) {
			OS = execCmd("OSystem");
			// Any answer other than exactly "UNIX" is stored as "NT".
			if ((OS != null) && (!OS.equals("UNIX"))) {
				OS = "NT";
			}
		}
		return OS;
	}

   /**
    * Provide short host name for connection
    *
    * @return short host name
    **/
	public String getShortHostName() {
		return sHostName;
	}

   /**
    * Provide the connection socket
    *
    * @return Socket
    **/
	public Socket getSocket() {
		return lxmpSocket;
	}

   /**
    * Read the response to a file request.
    *
    * @param fName file name
    * @return 1 for a DATA response (size stored in iFileSize), 0 for a NACK, otherwise -1
   */
	public int getSpecialResponse(String fName) {
		int status = -1;
		try {
			// The bytes are read one at a time so that the file data following the DATA line stays
			// unread in bisObj. inBuffer would read ahead and take those bytes with it.
			if (readResponseBytes()) {
				switch (checkError()) {
				case RSP_NACK:
					LxPortal.writeLog(this, "NACK response from server when reading file " + fName, LxmpConnection.TRACE_ERR);
					status = 0;
					break;
				case RSP_ACK:
					LxPortal.writeLog(this, "unexpected ACK response from server when reading file " + fName, LxmpConnection.TRACE_ERR);
					break;
				case RSP_DATA:
					String s = (String) responseData.elementAt(0);
					// "DATA 2048" gives an iFileSize of 2048. Text after the prefix that is not a
					// number throws NumberFormatException, and that is not caught here.
					this.iFileSize = (new Integer(s.substring(5))).intValue();
					status = 1;
					break;
					
				default:
					LxPortal.writeLog( this, "unexpected response from server when reading file " + fName, LxmpConnection.TRACE_ERR);
				}
			} else	{
				LxPortal.writeLog(this, "bad response after requesting file " + fName, LxmpConnection.TRACE_ERR);
			}
		} catch (IOException ioEx) {
			LxPortal.writeLog(this, "exception after requesting file " + fName, LxmpConnection.TRACE_ERR);
		}
		return status;
	}

   /**
    * Return the URL base.
    * @return URL base
    */
	public String getURLbase() {
		// A remote server always uses its own address and port. A local one uses the portal's
		// codebase when it is set.
		if (remoteServer || (LxPortal.sCodeBase == null)) {
			return "http://" + ipAddress + ":" + hostPort;  //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return LxPortal.sCodeBase;
		}
	}

   /**
    * Provide the userid for this server conection.
    *
    * @return userID
    **/
	public String getUserID() {
		return userID;
	}

   /**
    * Initialise the LXMP connection object.
    **/
	private void initConnection(String host, String IPaddress, int port, boolean remote, String userID) {

		remoteServer = remote;
		hostName = host;
		sHostName = host.toLowerCase();
		ipAddress = IPaddress;

		// op is cleared here, so each constructor has to assign this.op after calling
		// initConnection.
		op = null;
		// With no separate address, the host name stands in for it. openLxmpConnection detects
		// this case by comparing the two.
		if (ipAddress == null) {
			ipAddress = hostName;
		}
		hostPort = port;
		this.userID = userID;
		// headers and responseData are only created here. An object built without calling
		// initConnection cannot send any command.
		headers = new String [ARGNUM];
		responseData = new Vector();
		if (sCodeBase == null) {
			sCodeBase = "http://" + ipAddress + ":" + hostPort;
		}
		// Reset on every init. The OutPost constructor sets it again afterwards when needed.
		bUseIPaddr = false;
	}

   /**
    * A value of true indicates that the lxmp connection is not active.
    *
    * @return lxmp connection status
    **/
	public boolean isClosed() {
		return (!connected);
	}

   /**
    * A value of true indicates that the lxmp connection is for a remote server.
    *
    * @return whether the server is remote
    **/
	public boolean isRemote() {
		return remoteServer;
	}

   /**
    * Determine if the given file or directory exists on the server.
    *
    * @param fName name of file to check
    *
    * @return true if the file exists, otherwise false
    *
    * @see #renameFileDir
    * @see #copyFile
    **/
	public boolean isServerFile(String fName) throws EpicException {
		boolean bExists = false;

		String s = execCmd("DIR " + fName);
		if ((s != null) && (s.length() > 0)) {
			char c = s.charAt(0);
			// A first character of F/f or D/d counts as an existing file or directory; any other
			// answer means it does not exist.
			if ((c == 'F') || (c == 'f') || (c == 'D') || (c == 'd')) {
				// The other DIR lines are drained here, for the same reason as in
				// getServerFileNamesAndType.
				bExists = true;
			}

			// discard the remaining DIR lines
			flushBuffer(inBuffer);
		}
		return bExists;
	}

   /**
    * Make a correctly formated LXMP header arg.
    *
    * @param s Header content
    *
    * @return arg constructed from the content.
    **/
	private String makeArg(String s) {
		// "name" becomes "A:name".
		return "A:" + s;
	}

   /**
    * Make a correctly formated LXMP header command.
    *
    * @return the command, or null for an unknown component.
    **/
	private String makeCommand(String sComponent, String sCommand) {
		String r = null;
		// Only LCM, LDF and LOC are accepted. Any other component gives null.
		if (sComponent.equals("LCM") || sComponent.equals("LDF") || sComponent.equals("LOC")) {
			r = sComponent + "." + sCommand;
		}
		return r;
	}

   /**
    * Makes a correctly formated LXMP content length argument.
    *
    * @return arg constructed from the content.
    **/
	private String makeContentLength(long dataLength, String contentType) {
		// 12 and "text" give "C:12 text".
		return "C:" + dataLength + " " + contentType;
	}

   /**
    * Create the given directory on the server.
    *
    * @param nName name of directory to create
    *
    * @return true on success, otherwise false
    *
    * @see #renameFileDir
    * @see #copyFile
    **/
	public boolean makeDirectory(String nName) throws EpicException {
		boolean flag = false;

		String s = execCmd("MKDIR " + nName);
		if ((s != null) && s.equalsIgnoreCase("TRUE")) {
			flag = true;
		}
		return flag;
	}

   /**
    * Determine if an lxmp connection to the folder's host with the given short host name is open.
    *
    * @param host short host name to check
    * @param folder connection folder
    *
    * @return true if such a connection exists, otherwise false
    *
    * @see ConnectionFolder
    **/
	public static boolean matchSpecial(String host, ConnectionFolder folder) {
		LxmpConnection conObj;
		boolean same;
		Vector vObjs = vOpenCons;

		same = false;
		for (int i = 0; i < vObjs.size(); i++) {
			conObj = (LxmpConnection) vObjs.elementAt(i);
			// A folder matches by host name or by IP address, ignoring case; the short host name
			// must then match as well.
			if (conObj.hostName.equalsIgnoreCase(folder.getRemoteHost()) ||
			        conObj.ipAddress.equalsIgnoreCase(folder.getIPAddress())) {
				if (conObj.sHostName.equalsIgnoreCase(host) ) {
					same = true;
					break;
				}
			}
		}
		return same;
	}

   /**
    * Open the first LXMP connection; an unknown host is always reported.
    *
    * @see #openLxmpConnection
    */
	public boolean openFirstLxmpConnection() throws UnknownHostException, IOException {
		boolean ok;
		bFirstConnection = true;
		try {
			ok = openLxmpConnection();
		}
		catch ( UnknownHostException e) {
			bFirstConnection = false;  // clear the flag before rethrowing
			throw e;
		}
		bFirstConnection = false;
		return ok;
	} 

   /**
    * Open an LXMP connection.
    *
    * @return <code>true</code> if lxmp connected.
    * @return <code>false</code> if lxmp not connected.
    *
    * @see ConnectionFolder
    **/
	public boolean openLxmpConnection() throws UnknownHostException, IOException {
		boolean good = false;

		// An object that already holds a socket is never reopened; false is returned and the
		// current socket is left as it is.
		if (lxmpSocket != null) {
			return good;
		}

		conStatus = STS_NORMAL;

		boolean oseErr = false;    // selects the "session invalid" message on IO errors
		// The first-connection flag applies to this one call only, so it is read and cleared
		// before anything can throw.
		boolean firstOne = bFirstConnection;   // an unknown host is rethrown for the first connection
		bFirstConnection = false;
		good = false;
		connected = false;
		try {
			if (remoteServer) {
				lxmpSocket = NetworkUtilities.getRemoteSocket(ipAddress, hostPort);

			} else {
				lxmpSocket = new java.net.Socket(hostName, hostPort);
			}

			if (lxmpSocket == null) {
				return good;
			}

			InetAddress aDotNet = lxmpSocket.getInetAddress();
			String dotnetAddress = aDotNet.getHostAddress().trim();
			String resolvedHostName = aDotNet.getHostName().trim();


			// ipAddress equals hostName only when no separate address was given, in which case
			// initConnection copied the host name into it. It is then replaced by the numeric
			// address the socket reached.
			if (ipAddress.equals(hostName))
				ipAddress = dotnetAddress;

			// Now see what host name resolved to.
			if ((resolvedHostName != null) && !resolvedHostName.equals(dotnetAddress)) {
				hostName = resolvedHostName;

				int dotLoc = resolvedHostName.indexOf(".");
				if ((dotLoc > 0) && (!LxmpUtils.looksLikeIP(resolvedHostName))) {
					sHostName = resolvedHostName.substring(0, dotLoc);
				} else {
					sHostName = resolvedHostName;
				}
				sHostName = sHostName.toLowerCase();
			}

			// Check if host name is pointing to local host (a remote server named by an address that does not resolve is not)
			if (!remoteServer && (ipAddress.equals(sHostName) || sHostName.equals("localhost"))) {
				// A local server addressed by its own IP or as "localhost" takes the server name
				// read by getServerName once that static value is known. Until then the short name
				// stays as resolved.
				if (serverName == null) {
					LxmpUtils.ConsMesg("openLxmpConnection: Host = " + sHostName + " [server name not yet determined]");
				} else {
					sHostName = serverName;
				}
			}

			// With autoflush on, PrintWriter only flushes on println, and this class writes with
			// print. That is why every send ends with an explicit flush.
			outBuffer = new PrintWriter(lxmpSocket.getOutputStream(), true);
			
			bisObj = new BufferedInputStream(lxmpSocket.getInputStream(), 4*1024);
			
			// inBuffer and readSingleLine share bisObj. Any bytes inBuffer has read ahead are no
			// longer visible to readSingleLine.
			inBuffer = new java.io.BufferedReader(new InputStreamReader(bisObj));

			good = true;
			connected = true;

			// Remember the connection for closing.
			vOpenCons.addElement(this);

		} catch (java.net.UnknownHostException uhEx) {
			connected = false;
			lxmpSocket = null;
			good = false;
			conStatus = STS_UNKNOWN_HOST;

			/*
			 * The first connection, remote servers and connections without a separate
			 * IP address fail here; otherwise retry via the host name.
			 */
			if (firstOne || remoteServer || ipAddress.equals(hostName)) {
				throw uhEx;
			}
			// Second attempt through the host name. It is made only for a local server, after the
			// first connection, and when a separate IP address was configured.
			try {
				lxmpSocket = NetworkUtilities.getRemoteSocket(hostName, hostPort);

				if (lxmpSocket != null) {
					outBuffer = new PrintWriter(lxmpSocket.getOutputStream(), true);

					bisObj = new BufferedInputStream(lxmpSocket.getInputStream(), 4*1024);
					
					inBuffer = new java.io.BufferedReader(new InputStreamReader(bisObj));
	
					good = true;
					connected = true;
					conStatus = STS_NORMAL;
				}
			} catch (java.net.UnknownHostException uhEx2) {
				System.out.println("openLxmpConnection failed for "+hostName);
				uhEx2.printStackTrace();
				LxPortal.writeLog(this, "UnknownHostException: " + uhEx.getMessage(), 64);
				throw uhEx2;
			} catch (java.io.IOException ioEx2) {
				throw ioEx2;
			}
		} catch (java.io.IOException ioEx) {
			connected = false;
			lxmpSocket = null;
			good = false;
			String eMsg = ioEx.getMessage();
			
			// A timeout is kept as STS_TIMEDOUT. Any other I/O failure below becomes
			// STS_NOTRESPONDING.
			if (eMsg.indexOf("Operation timed out") >= 0)
				conStatus = STS_TIMEDOUT; 
			
			LxPortal.writeLog(this, "IOException: " + eMsg, 64);

			if (oseErr) {
				eMsg = sHostName + ":" + hostPort + " - session has become invalid.\nPlease 'Login' again to portal.";
				if (remoteServer) {
					eMsg = sHostName + ":" + hostPort + " - session has become invalid.\nPlease 'Connect' again.";
				}

				if (conStatus == STS_NORMAL)
					conStatus = STS_SESSIONINVALID;
			} else {
				eMsg = sHostName + ":" + hostPort + " - check if server is running and " + LxPortal.sPortalName + " components are started/active.";

				if (conStatus == STS_NORMAL)
					conStatus = STS_NOTRESPONDING;
			}

			// The original exception is replaced by a message naming the short host and port,
			// ready to show to the user.
			throw new java.io.IOException(eMsg);
		}

		if (good) {

			// A connection carrying a user id identifies that user at once. If the server refuses,
			// the id is dropped, the status becomes STS_SESSIONINVALID, and the call throws even
			// though the socket is open.
			if (userID != null) {
				oseErr = true;
				if (!LOC_LocalUserId(LxPortal.PROFILE, userID)) {
					good = false;
					userID = null;

					conStatus = STS_SESSIONINVALID;
					oseErr = false;

					String eMsg = sHostName + ":" + hostPort + " - session has become invalid.\nPlease 'Login' again to portal.";

					throw new java.io.IOException(eMsg);
				}
			}
			
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_NET)) {
				LxPortal.writeLog(this, "open Lxmp [r = " + remoteServer + "] " + hostName + ":" + hostPort + " - sHostName = " + sHostName + " - IP = " + ipAddress + " - obj = " + this, LxmpConnection.TRACE_NET);
			}
		}
		LxmpUtils.DebgMesg("++ open LXMPs = " + LxmpConnection.vOpenCons.size());
		return good;
	}

   /**
    * Send the header and the binary data, then read and check the response.
    *
    * @return true if the server answered with ACK.
    *
    * @see #makeContentLength
    **/

	// overloaded processRequest methods
	private boolean processRequest(String request, int headerCount, byte[] bytes) throws IOException {
		boolean good = true;

		// Clears the previous response and errorInfo first, so after a failure getErrorInfo only
		// describes this request.
		clearResponse();

		// The steps short-circuit in order. If sending fails, nothing more is sent or read; if the
		// body fails, the response is not read.
		if (!sendHeader(headerCount) ||
		    !sendInputBytes(bytes) ||
		    !readResponse() ||
		    (checkError() != RSP_ACK)) {
			good = false;
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_FLW)) {
				LxPortal.writeLog(this, request + " failed", LxmpConnection.TRACE_FLW);
				}
		} else {
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_NET)) {
				LxPortal.writeLog(this, request + " successful", LxmpConnection.TRACE_NET);
				}
		}
		return good;
	}

   /**
    * Send the header and the file contents, then read and check the response.
    *
    * @return true if the server answered with ACK.
    **/
	private boolean processRequest(String request, int headerCount, File file) throws IOException {
		boolean good = true;

		clearResponse();
		long dataLength = file.length();

		if (!sendHeader(headerCount) ||
		    !sendInputFile(file, dataLength) ||
		    !readResponse() ||
		    (checkError() != RSP_ACK)) {
			good = false;
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_FLW)) {
				LxPortal.writeLog(this, request + " failed", LxmpConnection.TRACE_FLW);
				}
		} else {
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_NET)) {
				LxPortal.writeLog(this, request + " successful", LxmpConnection.TRACE_NET);
				}
		}
		return good;
	}
	
   /**
    * Send the header and the input data, then read and check the response.
    *
    * @param request name of the request for the log
    * @param headerCount Number of headers
    * @return true if the server answered with ACK.
    **/
	private boolean processRequest(String request, int headerCount, long dataLength) throws IOException {
		boolean good = true;

		clearResponse();

		// Send Input Data
		if (!sendHeader(headerCount) ||
		    !sendInputData(dataLength) ||
		    !readResponse() ||
		    (checkError() != RSP_ACK)) {
			good = false;
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_FLW)) {
				LxPortal.writeLog(this, request + " failed", LxmpConnection.TRACE_FLW);
				}
		} else {
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_NET)) {
				LxPortal.writeLog(this, request + " successful", LxmpConnection.TRACE_NET);
				}
		}
		return good;
	}
	
   /**
    * Send the header, then read and check the response.
    *
    * @param request name of the request for the log.
    * @param headerCount Number of headers to include.
    * @return true if the server answered with ACK.
    **/
	private boolean processRequest(String request, int headerCount) throws IOException {
		boolean good = true;

		clearResponse();

		if (!sendHeader(headerCount) ||
		    !readResponse() ||
		    (checkError() != RSP_ACK)) {
			good = false;
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_FLW)) {
				LxPortal.writeLog(this, request + " failed", LxmpConnection.TRACE_FLW);
				}
		} else {
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_NET)) {
				LxPortal.writeLog(this, request + " successful", LxmpConnection.TRACE_NET);
				}
		}
		return good;
	}

	// Reads raw bytes from the connection's input stream
	public int readIntoBuffer(byte buffer[], int off, int len) throws IOException {
		return bisObj.read(buffer, off, len);
	}

	/**
	* Read a response from the server and place all lines of the response
	* in the responseData vector, up to the first empty line.
	**/
	private boolean readResponse() throws IOException {
		boolean r = false;
		// Stops at the first empty line or at end of stream. It returns false when not a single
		// line arrived, and processRequest counts that as a failure.
		if (connected) {
			String s;
			for (;;) {
				s = inBuffer.readLine();
				if (s == null || s.length() <= 0) {
					break;
				}
				responseData.addElement(s);
				r = true;
				if (LxPortal.getTraceLevel(LxmpConnection.TRACE_ERR)) {
					LxPortal.writeLog(this, "Response = " + s, LxmpConnection.TRACE_ERR);
					}
			}
		}
		return r;
	}

	/**
	 * Read a response from the server and place all lines of the response
	 * in the responseData vector, up to the first empty line.
	 * 
	 * Same as readResponse but reads byte by byte from the raw stream, so no
	 * data following the response is buffered by a reader.
	 *
	 * @see #getSpecialResponse
	 */
	private boolean readResponseBytes() throws IOException {
		boolean r = false;
		if (connected) {
			String s;
			for (;;) {
				s = readSingleLine();
				if (s == null || s.length() <= 0) {
					break;
				}
				responseData.addElement(s);
				r = true;
				if (LxPortal.getTraceLevel(LxmpConnection.TRACE_ERR)) {
					LxPortal.writeLog(this, "Response = " + s, LxmpConnection.TRACE_ERR);
					}
			}
		}
		return r;
	}

	/**
	 * Read a single line of input byte by byte.
	 */
	private String readSingleLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream(1024);
		int c;
		// read until end of stream or newline
		while ((c = bisObj.read()) != -1 && c != '\n') {
			line.write(c);
		}
		byte inbuf[] = line.toByteArray();
		int len = inbuf.length;
		// A trailing CR is dropped, so "DATA 12\r\n" gives "DATA 12". The bytes are decoded with
		// the platform charset.
		if (len > 0 && inbuf[len-1] == '\r')
			len--;   // remove the carriage return if present
		return new String(inbuf, 0, len);
	}


	/**
	 * Delete the given directory AND everything that it contains.
	 *
	 * @param dirName path of the directory to delete
	 *
	 * @see #makeDirectory
	 **/
	public void removeDirFully(String dirName) throws EpicException {
		removeDirContent(dirName, 1); // 1 means "also remove the top-dir"
	}

	/**
	 * Delete everything contained in the given directory.
	 *
	 * @param dirName path of the directory
	 * @param removeTopDir non-zero to also remove the directory itself.
	 *
	 * @see #removeDirFully
	 **/
	private void removeDirContent(String dirName, int removeTopDir) throws EpicException {
		try {
			String dfo = dirName;
			String dtn[][] = getServerFileNamesAndType(dfo, "*");
			if (dtn != null) {
				int nFiles = dtn.length;
				for (int i = 0; i < nFiles; i++) {
					// Type "f" means file; anything else is treated as a directory and removed
					// recursively, directory included. The results of single deletes are ignored.
					if (dtn[i][0].equals("f")) {
						deleteFile(dfo + "/" + dtn[i][1]);
					} else {
						// a directory: remove it recursively
						removeDirFully(dfo + "/" + dtn[i][1]);
					}
				}
			}
			// The directory itself is removed last, once its contents are gone.
			if (removeTopDir != 0) {
				removeDirectory(dfo);
			}
		} catch (EpicException ee) {
			ee.printStackTrace();
			throw new EpicException(ee.getMessage());
		}

	}

	/**
	 * Delete the named directory on the server.
	 *
	 * @param nName file system path to directory
	 *
	 * @return true on successful deletion, otherwise false
	 *
	 * @see #makeDirectory
	 * @see #deleteFile
	 * @see #removeDirContent
	 **/
	private boolean removeDirectory(String nName) throws EpicException {
		boolean flag = false;

		String s = execCmd("RMDIR " + nName);

		if ((s != null) && s.equalsIgnoreCase("TRUE")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Rename a file or directory on the server.
	 *
	 * @return true on success, otherwise false
	 **/
	public boolean renameFileDir(String nNameB, String nName) throws EpicException {
		boolean flag = false;

		String s = execCmd("RENAME " + nNameB + "|" + nName); 
		if ((s != null) && s.equalsIgnoreCase("TRUE")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Send the given command with one argument and read the response.
	 *
	 * @return true on success
	 **/
	public boolean sendCommand(String header, String arg1) throws IOException {
		return sendCommand(header, arg1, null, true);
	}

	/**
	 * Send the given command to the server, and (if requested) place
	 * every line of the response in the responseData vector.
	 *
	 * @param header command line.
	 * @param arg1 argument 1 (null is sent as an empty string).
	 * @param arg2 optional argument 2.
	 * @param waitForResponse whether the response should be read.
	 *
	 * @return true on success, otherwise false
	 **/
	public boolean sendCommand(String header, String arg1, String arg2, boolean waitForResponse)
	throws IOException {
		boolean r;
		int args = 2;

		r = true;
		clearResponse();

		if (arg1 == null) { // just in case
			arg1 = "";
		}
		// The command line is sent exactly as given, without makeCommand's check.
		headers[0] = header;
		headers[1] = makeArg(arg1);

		if (arg2 != null) {
			headers[2] = makeArg(arg2);
			args++;
		}

		r = sendHeader(args);
		if (r && waitForResponse) {
			r = readResponse();
		}
		return (r);
	}

	/**
	 * Send the given number of header lines to the server.
	 *
	 * @param argnum Number of header lines to send
	 *
	 * @return true on success, otherwise false
	 *
	 * @see #sendInputData
	 * @see #sendCommand
	 **/
	private boolean sendHeader(int argnum) throws IOException {
		boolean r = false;

		// A request is the version line, then argnum header lines, then one empty line. Without a
		// connection nothing is written and false is returned, and every processRequest treats
		// that as a failed request.
		if (connected) {
			/* Send the LXMP version to show which standard is being used. */
			outBuffer.print(magicStr + TERMINATOR);
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_ERR)) {
				LxPortal.writeLog(this, magicStr, LxmpConnection.TRACE_ERR);
			}

			/* Send each header line in turn. */
			for (int i = 0; i < argnum; i++) {
				// Each slot is cleared once it has been sent, so every request must refill
				// headers[0] through headers[argnum-1] before the next send. A slot that is not
				// refilled is sent as the text "null".
				String arg = headers[i] + TERMINATOR;
				outBuffer.print(arg);
				
				if (LxPortal.getTraceLevel(LxmpConnection.TRACE_ERR)) {
					LxPortal.writeLog(this, headers[i], LxmpConnection.TRACE_ERR);
				}

				/* Assign null value for next command */
				headers[i] = null;
			}

			/* An empty line ends the header. */
			outBuffer.print(TERMINATOR);

			/* Flush the stream. */
			outBuffer.flush();
			r = true;
		}
		return r;
	}

	/**
	 * Send the given bytes to the server.
	 *
	 * @param inputBytes data to send
	 *
	 * @return true on success, otherwise false
	 *
	 * @see #sendHeader
	 * @see #makeContentLength
	 **/
	private boolean sendInputBytes(byte inputBytes[]) throws IOException {
		boolean r = false;

		if (connected) {
			OutputStream oStream = lxmpSocket.getOutputStream();

			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_ERR)) {
				LxPortal.writeLog(this, "Sending Input Data, " + inputBytes.length + " bytes", LxmpConnection.TRACE_ERR);
				}
				
			oStream.write(inputBytes, 0, inputBytes.length);
			oStream.flush();
			r = true;
		}
		return r;
	}

	/**
	 * Send the input data to the server.
	 *
	 * @param dataLength length of the data, used for the log
	 *
	 * @return true on success, otherwise false
	 *
	 * @see #sendHeader
	 * @see #makeContentLength
	 * @see #clearInputData
	 **/
	private boolean sendInputData(long dataLength) throws IOException {
		boolean r = false;

		if (connected) {
			// inputData is printed through the PrintWriter, so its chars are encoded with the
			// writer's charset.
			outBuffer.print(inputData);
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_ERR)) {
				LxPortal.writeLog(this, "Sending Input Data, " + dataLength + " chars", LxmpConnection.TRACE_ERR);
				LxPortal.writeLog(this, new String(inputData), LxmpConnection.TRACE_ERR);
				}
			outBuffer.flush();
			r = true;
			// The buffer is dropped after each send. Every put command sets inputData again just
			// before its request.
			clearInputData();
		}
		return r;
	}

	/**
	 * Send the contents of the given file to the server.
	 *
	 * @return true if all bytes were sent, otherwise false
	 **/
	private boolean sendInputFile(File ifile, long dataLength) throws IOException {

		boolean r = false;
		int addr;

		if (connected) {

			addr = 0;
			if (LxPortal.getTraceLevel(LxmpConnection.TRACE_ERR)) {
				LxPortal.writeLog(this, "Sending Input File " + ifile.getName() + ": size = "
				                  + dataLength, LxmpConnection.TRACE_ERR);
			}

			OutputStream oStream = lxmpSocket.getOutputStream();

			// The file is read fresh here. Its length was taken in processRequest and already
			// announced in the content-length header.
			try (BufferedInputStream bufISObj = new BufferedInputStream (new FileInputStream (ifile))) {
			
				int size;
				byte[] inputBytes = new byte [4*1024]; // 4K buffer

				addr = 0;
				// At most dataLength bytes are sent, in 4 KB chunks: 10000 bytes go out as 4096,
				// 4096 and 1808.
				while (dataLength > 0) {

					size = inputBytes.length;
					if (size > dataLength) {
						size = (int) dataLength;
					}
					if (size <= 0)
						break;

					int read = bufISObj.read(inputBytes, 0, size);
					// A file shorter than announced stops the loop early. The header has already
					// gone out, and the call returns false.
					if (read <= 0)
						break;

					oStream.write(inputBytes, 0, read);

					dataLength -= read;
					addr += read;

				}
				oStream.flush();

				// True only when every announced byte was written. Exceptions from reading or
				// writing also give false.
				if (dataLength <= 0) {
					r = true;
				}

			} catch (Exception ex) {

				LxmpUtils.ConsMesg("Exception while sending input file "+ifile.getName()+": "+ex.getMessage());
				// report the failure by returning false
			}
		}
		return r;
	}

	/**
	* Set the short host name (stored in lowercase).
	*
	* @param s
	**/
	public void setHostName(String s) {
		sHostName = s;
		// A null name is kept as null instead of being lowercased.
		if (sHostName != null) {
			sHostName = sHostName.toLowerCase();
		}
		LxPortal.writeLog(this, "sHostName: " + hostName, LxmpConnection.TRACE_NET);
	}

	/**
	 * Set host port
	 * @param port host port
	 */
	public void setHostPort(int port) {
		hostPort = port;
		LxPortal.writeLog(this, "Hostport: " + hostPort, LxmpConnection.TRACE_NET);
	}

	/**
	 * Accessor for userID.
	 *
	 * @param s ID string
	 **/
	public void setUserID(String s) {
		userID = s;
	}

	/**
	 * Send a mail test request.
	 *
	 * @return null on success, otherwise an error description
	 **/
	public String testMail(String host) {
		String s = null;
		headers[0] = makeCommand("LOC", "MAIL_TEST");
		headers[1] = makeArg(host);

		try {
			if (!processRequest("testMail", 2)) {
				// A failed request with no error details still returns non-null, so null means
				// success only.
				s = "no error reported";
				if (errorInfo != null)
					s = errorInfo.Text;
			}
		} catch (IOException ex) {
			String eMsg = ex.getMessage();
			if (eMsg == null)
				s = "IO exception reported";
			else
				s = "IO exception reported [" + eMsg + "]";
		}
		return s;
	}
	
	/**
	 * Write the contents of the given stream to the named remote file.
	 *
	 * @param fName Name of file to write
	 * @param contentType content type of the data
	 * @param os a ByteArrayOutputStream holding the data; it is closed afterwards
	 * @return true if the server answered with ACK
	 */
	public boolean writeFile(String fName, String contentType, OutputStream os) throws IOException {
		boolean r = true;
		
		// The stream must be a ByteArrayOutputStream; any other kind throws ClassCastException.
		ByteArrayOutputStream bos = (ByteArrayOutputStream) os;
		byte[] b = bos.toByteArray();
		long dataLength = b.length;
		
		// The header is built here instead of in headers, so the shared slots are left untouched.
		// The same version line, content length, argument and empty line are sent.
		StringBuffer header = new StringBuffer();
		header.append(magicStr + TERMINATOR);
		header.append("LOC.WRITEFILE" + TERMINATOR);
		header.append(makeContentLength(dataLength, contentType) + TERMINATOR); //$NON-NLS-1$
		header.append(makeArg(fName) + TERMINATOR);
		header.append(TERMINATOR);
		// Header and body go out as raw bytes on the socket stream, separately from outBuffer.
		byte[] hb = header.toString().getBytes();
			
		OutputStream oStream = lxmpSocket.getOutputStream();
		oStream.write(hb, 0 , hb.length);
		oStream.write(b, 0 , b.length);
		oStream.flush();
		
		clearResponse();
		
		// Only an ACK counts as success. A DATA or NACK answer gives false.
		if (!readResponse() || (checkError() != RSP_ACK)) {
			r = false;
		}
		// Closed after the response has been read, whatever the result.
		os.close();
		return r;
	}		

	/**
	 * Write the strings of a vector as lines into a remote file.
	 *
	 * @param v vector of strings
	 * @param outfile name of the remote file
	 * @return 0 success, 1 exception while writing, 3 bad string, 4 error response
	 */

	public int writeFile(Vector v, String outfile) {
		String s;
		int  r=2;

        ByteArrayOutputStream bos;
        bos = new ByteArrayOutputStream();
		
		for (int i = 0; i < v.size(); i++) {
			s = (String) v.elementAt(i);
			try {
				// A null element makes getBytes throw, which gives 3. A non-String element throws
				// ClassCastException outside the try.
				bos.write(s.getBytes());
			} catch (Exception e) {
				return 3;
			}
			// Each string ends with a single LF: {"a", "b"} is written as "a\nb\n".
			bos.write('\n');
		}
		
		try {
			r=0;
			if (writeFile(outfile, "text", bos) == false) {
				r=4; // no ACK from the server
				}
		} catch (Exception ex){
			r=1; //write exception
			}
		return r;
	}
}
