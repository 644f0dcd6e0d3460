import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import netscape.javascript.JSObject;

/************************************************************************
 * LxPortal is the aplication extending the Applet class
 * to set a connection with a server
 * and to take care of applet operation
 ************************************************************************/

public class LxPortal extends JApplet implements 
	AppletStub, Runnable {

// Parameters for the Login Connection
// --------------------------------------------------
    public static String USERID;     // User ID for this Lxmp connection
    public static String PROFILE;    // profile of the logged user
    public static boolean ISLOGGEDOUT=false;

// Parameters for the Host
// --------------------------------------------------
    public static String IPADDRESS;  // IP Address of this host

    public static String HOSTNAME;   // Name as defined in the document
    public static String HOSTPROTOCOL; // Name of the protocol for this host
    public static int HOSTPORT;      // port number of this host

// Code base as HOSTPROTOCOL://HOSTNAME:HOSTPORT
// --------------------------------------------------
    public static String sCodeBase;


// Host name (lower case)
// --------------------------------------------------
    public static String sHostName;

// some general defines
// --------------------------------------------------
    public static final int    CFG_INSTANCE=1;
    public static final int    CFG_DEFINITIONS=2;

    public static boolean  bDownloadTest=false;
    public static boolean  bSourceDump=true;  // Flag to dump folders
    public static boolean bLxPortalDbg=false;
    public static final boolean bDeleteOutputAfterRead=false;
    
	public static int iBrowser=-4;	// value to discover kind of browser:
									// -1 if cannot find java.library.path
									// -2 if cannot tokenize java.library.path
									// -3 or < -3 if cannot recognize browser
									// 0 for Internet Explorer
									// 1 for Netscape
									// 2 for Firefox

// Flow levels:

	public static final int TRACE_FLOW = 1; // 000001
	public static final int TRACE_INFORMATION = 2; // 000010
	public static final int TRACE_WARNING = 4; // 000100
	public static final int TRACE_ERROR_LOW = 8; // 001000
	public static final int TRACE_ERROR_MEDIUM = 16; // 010000
	public static final int TRACE_ERROR_HIGH = 32; // 100000
	public static final int TRACE_ERROR_CRITICAL = 64; // 1000000

// Thread loader parameters
// --------------------------------------------------
    private static URL docBase, codeBase;
    private static AppletContext stAContxt;
    private static String statusMsg;
    JLabel loadLabel;
    static front logonPanel;
    private CardLayout wizardLayout = new CardLayout();
	private JPanel wizardPanel = new JPanel(wizardLayout);
    boolean  loadingFlg = true;
    boolean  loggedOn=false;
    private Container cont;
    private static int initialState;
    Thread loadThread;
    private eDeskTop deskTop;

// Tree Functionalities parameters
// --------------------------------------------------
	public static boolean bUseUTF8 = true; // Flag to indicate whether the portal uses UTF-8 coding (default is affermative)
	public static final boolean bOnlyStatusConnectedServers = true;
	public static LxMenuItem lmiConfig;

// Connected users functionalities
// --------------------------------------------------
    public static int       mailOption=-1;
    public static LxmpConnection lxmpLogin=null;
    static UserManager userManagerLogin=null;
    private static LxActionListener lxal=null;

// Menu Functionalities
// --------------------------------------------------
	private String treeMenuName; // name of the menu tree loaded in this portal
	private String[] treeMenuParameters; // set of parameters eventually to be given
										// to the menu tree
	private String menuBarName; // name of the menu bar loaded in this portal
	private String[] menuBarParameters; // set of parameters eventually to be given
										// to the menu bar

// Desktop Functionalities
// --------------------------------------------------
	public static Frame parentFrame=null;
    public static Vector vAllServers=new Vector();
    public static ServerInfo localServer=null;
    public static String serverDirectory=null;
	public static int debugMode=0;  // So application does not attempt to do special stuff
											// unless explicitly asked to.
	public static int debugLevel=0; // no reporting unless explicitly asked to.
										// this modality is activated in the CustomParams.txt file
	public static String debugPath="";
	private static final boolean bDebugLevel=false;
    public static boolean SetupChanged=false;
    public static boolean isDefaultConnectionAllowed=false; // default = no default connection allowed
															// this modality is activated in the CustomParams.txt file
    public static boolean useTaskExecutor=true;  // whether tasks should be executed by TaskExecutor or not
												 // default value = task executor is used
	public static boolean portNumberFixed = true; // the local server is assigned a predefined fixed port number
												 // - default value
	public static final Font mainFont = new java.awt.Font("Dialog", 0, 11);

    public static int portalWidth;
    public static int portalHeight;
    private static int initPortalWidth=810;    // operator input could modify this
    private static int initPortalHeight=560;
    public static String sPortalName = "OnePoint Diagnostics";
    public static String sPortalTitle = "OnePoint Diagnostics";
    public static String sPortalFullVersion = "3.2.*.*";
    public static String sPortalMajVersion = "3.2";
    public static String sPortalMinVersion = "*.*";

    // flag to indicate that the tree has been changed, and flag to indicate whether we want to check for locked folders
	public static boolean LxTreeChanged = false, bCheckLockedFolders = false;

// Login setup parameters
// --------------------------------------------------
    private static final Color loginDefaultColor = Color.white;
    public static Color loginColor = loginDefaultColor;
    private static final int loginDefaultWidth = 394;
    private static final int loginDefaultHeight = 226;
    public  static int loginWidth = loginDefaultWidth;
    public  static int loginHeight = loginDefaultHeight;
    public static int loginExtraWidth = 0;

// Browser file limit in bytes
// --------------------------------------------------
    static protected int iFileLimit=5242880;

// set default cursor for the application
    public static final Cursor LxCursor = new Cursor(Cursor.DEFAULT_CURSOR);

// Constants for configuration files
// --------------------------------------------------
    private static final String sCfgTop = "services";  // top directory for configuration files

// constants for icon file names
// --------------------------------------------------
    public static final String sIconAbout = "/html/Infor-aboutlogo.jpg";
    public static final String sIconConnectedBig = "/html/OutpostConnected_32.gif";
    public static final String sIconConnectedSmall = "/html/OutpostConnected_16.gif";
    public static final String sIconConnectionBig = "/html/Connections_32.gif";
    public static final String sIconConnectionSmall = "/html/Connections_16.gif";
    public static final String sIconDocBig = "/html/documentbig.gif";
    public static final String sIconDocSmall = "/html/smalldoc.gif";
    public static final String sIconEvtCritSmall = "/html/critical16.gif";
    public static final String sIconEvtWarnSmall = "/html/warning16.gif";
    public static final String sIconFld = "/html/folder.gif";
    public static final String sIconFldClose = "/html/folderclosesmall.gif";
    public static final String sIconFldOpen = "/html/folderopensmall.gif";
    public static final String sIconHelp = "/html/help16.gif";
    public static final String sIconLinkBig = "/html/addlinkbexec.gif";
    public static final String sIconLinkSmall = "/html/addlinksexec.gif";
    public static final String sIconQuestionBig = "/html/ConnectionMonitors_32.gif";
    public static final String sIconQuestionSmall = "/html/ConnectionMonitors_16.gif";
    public static final String sIconUserBig = "/html/user32.gif";
    public static final String sIconUserSmall = "/html/user16.gif";
    public static final String sIconNetworkBig = "/html/network32.gif";
    public static final String sIconNetworkSmall = "/html/network16.gif";
    public static final String sIconNotConnectedBig = "/html/OutpostNotConnected_32.gif";
    public static final String sIconNotConnectedSmall = "/html/OutpostNotConnected_16.gif";
    public static final String sIconScheduler = "/html/calendar.gif";
    public static final String sIconScanBig = "/html/CustomizedChannels32.gif";
    public static final String sIconScanSmall = "/html/CustomizedChannels16.gif";
    public static final String sIconShareBig = "/html/neighbour32.gif";
    public static final String sIconShareSmall = "/html/neighbour16.gif";
    public static final String sIconSplash = "/html/splashscreen.jpg";
    public static final String sIconWelcome = "/html/WizardWelcome.jpg";
    public static String imgBackground;
    public static final String imgOpdBackground  = "html/OPD-background.jpg";
    
    public static final boolean bXmlDump=true;

// Log file facilities
// --------------------------------------------------
	static boolean logFileRenamed=false;
	static FileWriter logFileWriter;
	static PrintWriter pr=null;

	// Hashtable with log levels and integer values
	private static Hashtable logInformation = new Hashtable();

	// previous values returned when entering the flow levels
	Object prevFlow;
	Object prevInformation;
	Object prevWarning;
	Object prevErrorLow;
	Object prevErrorMedium;
	Object prevErrorHigh;
	Object prevErrorCritical;

/************************************************************************
 * Constructor
 ************************************************************************/
    {
	    // Enter info on all flow levels
	    prevFlow = logInformation.put(new Integer(TRACE_FLOW), "TRACE_FLOW");
	    prevInformation = logInformation.put(new Integer(TRACE_INFORMATION),
    												"TRACE_INFORMATION");
	    prevWarning = logInformation.put(new Integer(TRACE_WARNING),
    												"TRACE_WARNING");
	    prevErrorLow = logInformation.put(new Integer(TRACE_ERROR_LOW),
    												"TRACE_ERROR_LOW");
	    prevErrorMedium = logInformation.put(new Integer(TRACE_ERROR_MEDIUM),
    												"TRACE_ERROR_MEDIUM");
	    prevErrorHigh = logInformation.put(new Integer(TRACE_ERROR_HIGH),
    												"TRACE_ERROR_HIGH");
	    prevErrorCritical = logInformation.put(new Integer(TRACE_ERROR_CRITICAL),
    												"TRACE_ERROR_CRITICAL");
		
	    loadLabel = new JLabel("Loading...");
		// Only the first three characters of java.vendor are compared, ignoring case, so any
		// vendor string starting with "sun" selects Sun styling; a vendor string shorter than
		// three characters would make substring throw.
		String sJavaVendor=System.getProperty("java.vendor");
		if (sJavaVendor.substring(0,3).equalsIgnoreCase("sun")) {
		  bSunStyle=true;   // Sun Java
		}
		
		// Only the first ";"-separated entry of java.library.path is inspected, and the match
		// needs the product name at an index above 0, so a path that begins exactly with the name
		// is not recognised and gives -3.
		String sBrowser = System.getProperty("java.library.path");	//could be null
		if (sBrowser != null) {
			java.util.StringTokenizer strTokenizer =
				new java.util.StringTokenizer(sBrowser, ";");
			if (strTokenizer.hasMoreTokens()) {
				String tag = strTokenizer.nextToken();
				if (tag.indexOf("Netscape") > 0)
					iBrowser = 1;
				else if (tag.indexOf("Internet Explorer") > 0)
					iBrowser = 0;
				else if (tag.indexOf("Firefox") > 0)
					iBrowser = 2;
				else 
					iBrowser = -3;
			}
			else {
				iBrowser = -2;
			}
		}
		else {
			iBrowser = -1;
		}
		// Read once per instance; the static field is overwritten by whichever portal instance was
		// constructed last.
		extUserName=System.getProperty("user.name");  // External user name
		LxPortal.cachedQuestions = new RepCache();
	}

	private boolean bWindowsStyle=true;

    public static boolean bSunStyle=false;
    private JSObject window = null;   // Reference to this window
    public static String extUserName;
	
    protected static prFolder prFld = new prFolder();

	public static RepCache cachedQuestions = null;

/************************************************************************
 * Additional Methods
 ************************************************************************/

	/**
	 * addServerInfo
	 * add a server defined by a ServerInfo instance to the
	 * collection vAllServers
	 *
	 * @param serverInfo
	 */

	public static void addServerInfo(ServerInfo serverInfo) {
		vAllServers.addElement(serverInfo);
	}

	/**
	 * appletResize
	 * do nothing here
	 *
	 * @param width
	 * @param height
	 */
	public void appletResize(int width, int height) {

	}

	/**
	 * booleanValue
	 * converts a string to a boolean
	 * @param s - the input string
	 * @return boolean value
	 */
	public static boolean booleanValue(String s) {
		// Exact "true" and "false" are checked first; anything else counts as true only when it
		// starts with a lowercase "t" or "1", so "True", "yes" and the empty string all give
		// false, while "tomato" gives true.
		if (s.equals("true")) return true;
		if (s.equals("false")) return false;
		if (s.startsWith("t") || s.startsWith("1")) return true;
		return false;
	}

	/**
	 * With explicitClose false and a login connection still open, nothing is closed at all: the
	 * method returns before the global close and the logger shutdown, leaving the connection for
	 * destroy or a logout to release.
	 */
	private void closeMyConnections(boolean explicitClose) {
		if (lxmpLogin!=null) {
			if (explicitClose) {
				lxmpLogin.closeLxmpConnection();
				lxmpLogin=null;
			}
			else {   // Java Engine occasionally destroys this instance prematurely
				LxmpUtils.ConsMesg("LxPortal.finalize() prematurely called [ignored]");
				return;
			}
		}
		// Runs whenever lxmpLogin was already null or was just closed explicitly, and closes every
		// connection in the shared list, not only this instance's.
		LxmpConnection.closeAllOpenConnections();  // always close all connection!
		USERID=null;

		closePortalLogger();

		LxmpUtils.DebgMesg( "++ LxPortal.closeMyConnections: open LXMPs = "
			+ LxmpConnection.vOpenCons.size());
		// Finalization and collection are requested after the connections and logger are gone, so
		// any finalize reached from here finds lxmpLogin null and goes straight to the global
		// close.
		System.runFinalization();
		System.gc();
	}

	/**
	 *  closePortalLogger - closes the stream to log file
	 */
	public static void closePortalLogger() {

		// Only a logger that was open resets logFileRenamed, so the next openPortalLogger renames
		// the old log again; debugMode drops to 0 in either case.
		if (pr != null) {
			pr.close();
			pr = null;
			logFileRenamed=false;
		}
		debugMode = 0;
	}

	/**
	 * destroy - this entry method is called by the Java engine
	 * when the Portal is no more needed. It closes my connections,
	 * then the resources allocated to the Desktop (if any)
	 */
	public void destroy() {
		// Explicit close, so the login connection is released even when finalize would have
		// ignored it.
		closeMyConnections(true);
		if (deskTop != null) deskTop.destroy();
	}

	/**
	 * finalize - last method called at the end of the Portal's life
	 * close my connections
	 */
	public void finalize() {
		// Passes false so a premature finalize cannot tear down a connection that is still open.
		closeMyConnections(false);
	}

	/**
	 * forcedLogout - special logout mechanism
	 * @throws Exception 
	 */

	private void forcedLogout() throws Exception {
		// A logout already done through the tree sets ISLOGGEDOUT, so stop does not unlock, save
		// or log out a second time.
		if (ISLOGGEDOUT) return;
		if (lxal!=null) {
			// Folders are unlocked before the optional save and before the user logout, while the
			// login connection is still open for both.
			lxal.checkLockedFolders(false);  // unlock all possibly
											 // locked folders
			if (LxTreeChanged) { // save the tree if this is the case
				lxal.doAction("save");
			}
		}
		if (userManagerLogin!=null) userManagerLogin.logout();
		closeMyConnections(true);  // close all connections, when forced
	}

	/**
	 *   getAppletCodeBase
	 *
	 * @return
	 */
	public static URL getAppletCodeBase() { return codeBase;}

	/**
	 *   getAppletDocBase
	 *
	 * @return
	 */
	public static URL getAppletDocBase() { return docBase;}
	
	/**
	 *   getDocumentSetting
	 *   
	 * @return false
	 */
	public static boolean  getDocumentSetting() {return false;}

	/**
	 * configLevel is not used; the result depends only on tail, e.g. tail "a/b" gives
	 * "services/a/b" and a null tail gives "services".
	 */
	public static String getFullPath(int configLevel, String tail) {
		String buf = sCfgTop;		  // top directory for configuration info
		if (tail != null)
			buf += ("/" + tail);
		return buf;
	}
	/**
	 *   getMainFont
	 *
	 * @return main font
	 */
	public static Font getMainFont() {return mainFont;}

	/**
	 *  getTraceLevel
	 *  return 'true' if the flow level is one of those selected by a specific selection
	 *  (e.g. (0b) 100110 and (0b) 111111 => true; but (0b) 000100 and (0b) 111011 => false)
	 *  @param flowLevel
	 *  @return
	 */
	public static boolean getTraceLevel(int flowLevel)
	{
		boolean boolVal = false;
		// Any shared bit counts: debugLevel 6 (TRACE_INFORMATION|TRACE_WARNING) with flowLevel 4
		// gives true, with flowLevel 1 gives false; debugLevel 0 always gives false.
		if((debugLevel & flowLevel) != 0)
			boolVal = true;
		return boolVal;
	}

	/**
	 * getWelcomeMsg
	 * if the first line of the welcome message contains
	 * "file:" a file is assumed to contain the welcome message to be
	 * shown: in this case the file is read on-line and pasted in a string
	 *
	 * @param Message - the welcome message (or a "file:" string
	 * @param lxCon   - the open server connection
	 */
	public static String getWelcomeMsg(String Message, LxmpConnection lxCon) {
		// Message must not be null; only text starting with "file:" is read from the server,
		// everything after those five characters being the file name.
		if (!Message.startsWith("file:")) return Message;
		String fileName=Message.substring(5);
		String[] lines;
		String returnMessage="";
		try {
			lines=LxmpUtils.fileReadintoString(lxCon, fileName);
		}
		catch(JHLException e) {
			// A read failure and a null result from the reader are treated the same and produce
			// the error text instead of throwing.
			lines=null;
		}
		if (lines==null) {
			return "Failed to get introduction text from file "+fileName;
		}
		for(int m=0;m<lines.length;m++) {
			String line=lines[m];
			// Each line is followed by CRLF; a null entry is treated as an empty line.
			if (line==null) line="";
			line+="\r\n";
			returnMessage+=line;
		}
		return returnMessage;
	}

	/**
	 * init - called at the beginning of the application's life
	 * original Java entry method
	 */
	public void init() {
		String str;
		setBackground(Color.lightGray);

		int[] loginDetails;

		// Applet parameters are read in order; SIZELOGIN below depends on bSunStyle and iBrowser
		// already set by the initializer.
		str = getParameter("DEBUGPORTAL");
		if (str!= null && str.equalsIgnoreCase("yes"))
				bLxPortalDbg=true;

		str = getParameter("LIKEWINDOWS");
		if (str!=null && str.equalsIgnoreCase("no")) bWindowsStyle=false;

		str = getParameter("FILELIMIT");
		if (str != null) {
			int iLimit=-1;
			try {
				iLimit=(new Integer(str)).intValue();
				// Limits under 0x100000 bytes (1 MiB), non-numbers and negatives all leave the
				// 5242880-byte (5 MiB) default in place.
				if (iLimit < (0x100000)) iLimit = -1;
			}
			catch (Exception e) {
				iLimit = -1;
			}
			if (iLimit > 0) iFileLimit=iLimit;
		}
		
		loginDetails = LxmpUtils.getLoginDetails();
		// A non-zero auto-detected width switches to detected sizes, which SIZELOGIN may override;
		// entry 2 is extra width added to entry 0.
		if (loginDetails[0] != 0) {		//auto-detected values should be on
			loginExtraWidth = loginDetails[2];
			loginWidth = loginDetails[0] + loginExtraWidth;
			loginHeight = loginDetails[1];
		}
		// Format is "width|height|color|heightTune", e.g. "400|250|0xFFFFFF"; each field is
		// optional from the right, width and height apply only when both are positive, and
		// non-numeric width or height throws out of init.
		str = getParameter("SIZELOGIN");
		if (str != null) {
			int bufWidth = 0, bufHeight = 0;
			java.util.StringTokenizer strTokenizer =
		 			 new java.util.StringTokenizer(str, "|");
			int iCount = strTokenizer.countTokens();
			String buf;

			for (int index = 0; index < iCount; index++) {
				switch (index) {
				case 0:
					//login window width
					bufWidth = Integer.parseInt((strTokenizer.nextToken()));
					break;
				case 1:
					//login window height
					bufHeight = Integer.parseInt(strTokenizer.nextToken());
					if ((bufWidth > 0) && (bufHeight > 0)) {
						//use only if positive
						loginWidth = bufWidth;
						loginHeight = bufHeight;
					}
					break;
				case 2:
					buf = strTokenizer.nextToken();
					try {
						// Integer.decode accepts decimal, "0x"/"#" hexadecimal and leading-zero
						// octal, so "0xFFFFFF" and "#FFFFFF" both give white; a bad value falls
						// back to white.
						int val = Integer.decode(buf).intValue();
						loginColor = new Color(val);
					}
					catch (NumberFormatException e) {
						loginColor = loginDefaultColor;
					}
					break;
				case 3:
					//tune login window height (Swing clients only)
					if (bSunStyle && (iBrowser > 0)) {
					  int bufHeightTune =
					    Integer.parseInt(strTokenizer.nextToken());
					  if (bufHeightTune > 0) loginHeight = bufHeightTune;
					}
					break;
				default:
					break;
				}
			}
		}


		// set the Look And Feel based on the operating system
		if(System.getProperty("os.name").indexOf("Windows") >= 0) {
			if (bSunStyle&&bWindowsStyle) {  // Use Windows style for Sun/MS/Swing clients only
			  setLookAndFeel(this, UIManager.getSystemLookAndFeelClassName()); // required by Sun/JRE
			}
			else {
				NetworkUtilities.setLookAndFeel(this);  // required by IE Swing
			}
		}
		else {
			setLookAndFeel(this, UIManager.getCrossPlatformLookAndFeelClassName());
		}
		// Format is "width|height"; zero or negative values keep the 810 by 560 defaults, and a
		// non-numeric value throws out of init.
		str = getParameter("SIZEDESKTOP");
		if (str!= null) {
			int bufWidth = 0, bufHeight = 0;
			java.util.StringTokenizer strTokenizer =
		 			 new java.util.StringTokenizer(str, "|");
			int iCount = strTokenizer.countTokens();

			if (iCount > 0) {
				//desktop window width
				bufWidth = Integer.parseInt((strTokenizer.nextToken()));
				if (bufWidth > 0)
					//use only if positive
					initPortalWidth = bufWidth;

				if (iCount > 1) {
					//desktop window height
					bufHeight = Integer.parseInt((strTokenizer.nextToken()));
					if (bufHeight > 0)
						//use only if positive
						initPortalHeight = bufHeight;
				}
			}
		}

		portalWidth = initPortalWidth;
		portalHeight = initPortalHeight;

		LxmpUtils.DebgMesg("++ desktop: " +
			initPortalWidth + " * " + initPortalHeight);
		LxmpUtils.DebgMesg("++ login  : " + loginWidth+ " * " + loginHeight);

		cont = getContentPane();
		cont.setLayout(new BorderLayout());
		cont.setBackground(Color.lightGray);
		loadLabel.setHorizontalAlignment(SwingConstants.CENTER);
		loadLabel.setBackground(Color.lightGray);
		cont.add(loadLabel,BorderLayout.CENTER);
		// initialize opens the server connection and builds the logon panel on this thread so init
		// returns quickly while the "Loading..." label is shown.
		loadThread = new Thread(this,"LxPortal");
		loadThread.start();

	}

	/**
	 *   initParams
	 *   get the appplet initialisation parameters
	 *
	 */
	public static void initParams() {
		// Every option is reset to its default before the file is read, so a key missing from
		// CustomParams.txt never keeps a value from an earlier login.
		debugMode = 0;
		debugLevel = 0;
		debugPath = "";
		isDefaultConnectionAllowed = false;
		useTaskExecutor = true;
		portNumberFixed = true;
		bUseUTF8 =true;
		// The field starts true but is reset to false here, so folder dumping stays off unless the
		// profile file asks for it.
		bSourceDump=false;
		imgBackground  = imgOpdBackground;
		String fName="profiles/"+PROFILE+"/CustomParams.txt";
		String[] lines=null;
		try {
		    lines=LxmpUtils.fileReadintoString(lxmpLogin, fName);
		}
		catch(JHLException e) {};
		String errMsg=null;
		if (lines==null) errMsg="failed to read file "+fName;
		else if (lines.length==2 && lines[0]==null)
			errMsg=lines[1];
		if(errMsg==null && lines!=null) {
			for (int m=0;m<lines.length;m++) {
				String strBuff=lines[m];
				int n=strBuff.indexOf("=");
				// Lines without "=" or starting with it are skipped; keys are matched trimmed and
				// lowercase, values only trimmed.
				if (n>0){      // Enabled line found
					// get the value name
					String valName=
						strBuff.substring(0,n).trim().toLowerCase();
					// get the value
					String value = strBuff.substring(n+1).trim();
					if (valName.equals("defaultconnection")) {
						isDefaultConnectionAllowed=booleanValue(value);
					}
					else if (valName.equals("taskexecutor")) {
						useTaskExecutor=booleanValue(value);
						}
					else if (valName.equals("portfixed")) {
							portNumberFixed=booleanValue(value);
							}
					else if (valName.equals("utf8")) {
						bUseUTF8=booleanValue(value);
						}
					else if (valName.equals("folderdump")) {
						bSourceDump=booleanValue(value);
						}
					else {
						if (valName.equals("background")) {
							imgBackground = value;
						}
						if (valName.equals("debug")) {
							// Expected value is "mode, level, path", e.g. "1, 6, C:\logs"; with
							// one comma only the mode is set, and a non-numeric mode or level
							// throws out of initParams.
							n = value.indexOf(",");
							if (n >=0) {
							  valName = value.substring(0,n).trim().toLowerCase();
							  debugMode = (new Integer(valName)).intValue();
							  value = value.substring(n+1).trim();
							  n = value.indexOf(",");
							  if (n >=0) {
								valName = value.substring(0,n).trim().toLowerCase();
								debugLevel = (new Integer(valName)).intValue();
								debugPath = value.substring(n+1).trim();
								}
							}
						}
					}
				}
			}
		}
		else {
			MessageDialog.okMessage("Failed to process configuration file "+fName
				+".\nError: "+errMsg);
		}
		// "off" in any case disables the background image by setting it to null.
		if (imgBackground.equalsIgnoreCase("off")) imgBackground = null;
		// The file is opened only when both mode and level are non-zero and a path is given;
		// debugMode ends as 1 on success and otherwise stays at the value read from the file.
		if (debugMode != 0 && debugLevel != 0) {
			if (debugPath == null || debugPath.length() <= 0) {
				debugMode = 0;
				MessageDialog.okMessage(
					"Please select a path for log file "
						+ "via Customize/Log Information tab.");
			}
			else {
				if (openPortalLogger(debugPath, debugLevel)) {
					debugMode = 1;
				}
			}
		}
		else
			debugMode = 0;

	}

	/**
	 * initialize - initialises the application's characteristics
	 */
	private void initialize() {
		try {
		  loadLabel.setText("Initializing settings...");
		  parentFrame=JOptionPane.getFrameForComponent(this);
		  docBase = getDocumentBase();
		  codeBase = getCodeBase();
		  stAContxt = getAppletContext();
	  // Get characteristics about HOST
		  HOSTPROTOCOL = docBase.getProtocol();
		  HOSTNAME  = docBase.getHost().toLowerCase();
		  sHostName=HOSTNAME;
		  HOSTPORT  = docBase.getPort();
		  sCodeBase=HOSTPROTOCOL+"://"+HOSTNAME+":"+HOSTPORT;
	  // Open the login connection ...
	  loadLabel.setText("Opening connection...");
	  // The connection object must exist before front is built, since the logon panel and later
	  // loadPortal rely on lxmpLogin.
	  makeLoginConnection();
	  loadLabel.setText("Preparing logon screen...");
	  logonPanel = new front(this);
	  wizardPanel.add(logonPanel,"logonMainPanel");
	  wizardLayout.show(wizardPanel,"logonMainPanel");
		}
		catch (Exception e) {
			MessageDialog.okMessage(
				"LxPortal: Exception\nError: "+e.getMessage());
			}
	}

	/**
	 *  loadImage - load an image
	 *
	 * @param imgPath - path of the image
	 * @return - the image or null if the image cannot be loaded
	 */
	public static Image loadImage(String imgPath) {
		Image img = null;
		if (imgPath==null) {
			return null;
		}
		try {
			URL imgURL = new URL(makeURLstring(imgPath));
			// Needs initialize to have set stAContxt and sCodeBase; getImage may return before the
			// image is loaded, so a later drawing failure is not caught here.
			img = stAContxt.getImage(imgURL);
		}
		catch (Exception exc) {
			MessageDialog.okMessage(LxmpUtils.getExceptionText(exc,
				"Failed to load image "+imgPath));
		}
		return img;
	}

	/**
	 *  loadPortal - load the main window
	 *
	 * @return - true if no login connection exists, false otherwise
	 */
	public boolean loadPortal() {

		// Returns true only when there is no login connection, and false in every other case,
		// including when desktop loading failed.
		if (lxmpLogin == null)
			return true;
		ToolObj.initToolArray(); // initialize array of tools at once

		try {
		  parentFrame.setCursor(
			new Cursor(Cursor.WAIT_CURSOR)); // wait cursor while the desktop is loaded

		  // get a reference to the browser window
		  window = JSObject.getWindow(this);

		  // retrieve the appName member from the navigator object
		  if (iBrowser < 0)
		  {
			  JSObject navigator = (JSObject)window.getMember("navigator"); // get navigator object
			  String str = (String) navigator.getMember("appName"); // get appName member

			  if(str.indexOf("Internet Explorer") > 0)
				iBrowser = 0;			// if appName contains "Internet Explorer"
		  }

		  logonPanel.setVisible(false); // switch off login window
		  // start deskTop desktop
		  deskTop = new eDeskTop(this);
		  deskTop.setParentApplet(this);
		  deskTop.setScriptObject(window); // segnala la pagina Html da cui si invocano gli script!

		  Dimension tempDimension = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
		  // Keeps 30 pixels of the screen height free, e.g. a 768-pixel screen limits the desktop
		  // to 738.
		  tempDimension.height -= 30;	//leaves 30 pixels free at bottom
		  deskTop.setMaximumSize(tempDimension); // avoid desktop exceeding size of real screen
		  wizardPanel.add(deskTop,"deskTop");

			treeMenuName = getParameter("TREEMENU");
			menuBarName = getParameter("MENUBAR");
			int iCount;
			int index = 0;
			String buf;
			// The tree menu always receives just the user profile as its single parameter.
			treeMenuParameters=new String[1];
			treeMenuParameters[0]=PROFILE;

			buf = getParameter("MENUBARPARAMS");
			if (buf != null) {
				java.util.StringTokenizer strTokenizer =
			 			 new java.util.StringTokenizer(buf, "|");
				// get count, then parameters returned

				iCount = strTokenizer.countTokens();
				// Tokens are split on "|"; without MENUBARPARAMS the bar parameters keep whatever
				// an earlier login left, or null.
				menuBarParameters = new String[iCount];

				index = 0;

				while (strTokenizer.hasMoreTokens()) {
					menuBarParameters[index] = strTokenizer.nextToken();
					index++;
				}
			}
		  try {
			  // Navigation loads only when both TREEMENU and MENUBAR are given; an exception here
			  // is only logged so the desktop is still shown.
			  if (menuBarName != null && treeMenuName != null)
				  deskTop.loadNavigation(treeMenuName, treeMenuParameters,
				  			menuBarName, menuBarParameters);
		  }
		  catch (Exception e) {
			LxmpUtils.ConsMesg("Exception while loading portal");
			e.printStackTrace();
		  }

		  LxTreeChanged=false;
		  statusShow("Done");
		  wizardLayout.show(wizardPanel,"deskTop");
		  // initialState 1 makes setSize stop resizing the logon panel and desktop directly from
		  // now on.
		  initialState=1;
		  selfResize(initPortalWidth, initPortalHeight);

		  wizardPanel.doLayout();
	   	  wizardPanel.validate();

		  loadingFlg=false;

		}
		catch (netscape.javascript.JSException ex) {
			LxmpUtils.ConsMesg("Internal Failure: could not get JS window [" +
			  ex.getMessage() + "]");
		}
		catch(Exception e) {
				LxmpUtils.ConsMesg("LxPortal.loadPortal() failed.\n"+
				LxmpUtils.getExceptionText(e));
			e.printStackTrace();
		}
		if (lxal!=null) lxal.setInitialFocus();
		parentFrame.setCursor(LxCursor);
		doLayout();
		validate();
		LxmpUtils.DebgMesg("++ LxPortal.loadPortal ready");
		return false;
	}

  /**
   *	Logout for operations asked from the navigation tree only.
   *
   * @param termAction - termination action to be executed
   *		(0 = logout, 2 = quit the application, other = save changed tree)
   * @throws Exception 
   */
  public void logoutFromTree(int termAction) throws Exception {

     // 2 quits, any other non-zero value only unlocks folders and saves a changed tree and keeps
     // the session open; 0 is a real logout.
     if (termAction!=0) {
       if (lxal!=null) lxal.checkLockedFolders(false);
       if (termAction==2) {
         userManagerLogin.logout();
         closeMyConnections(true);
         if (deskTop!=null) {
           deskTop.unloadOthers();
           deskTop.setVisible(false);
           deskTop.doLayout();
         }
         // Ends the whole JVM, including any other applets sharing it.
         System.exit(0);
       }
       else if (LxTreeChanged && lxal!=null) {
         lxal.doAction("save");
       }
       return;
     }

      lmiConfig=null;
      parentFrame.setCursor(LxCursor);
      if (lxal!=null) lxal.checkLockedFolders(false);
	  // On logout, unsaved tree changes are discarded after a warning rather than saved.
	  if(LxPortal.LxTreeChanged) {
		  MessageDialog.okMessage("Termination while tree changes are NOT saved!");
		  LxPortal.LxTreeChanged = false;
	  }
      userManagerLogin.logout();
      // Set before connections close so a later stop does not run forcedLogout against a session
      // already ended.
      ISLOGGEDOUT=true;
      //switch panels: show "sign on" panel
	  wizardLayout.show(wizardPanel,"logonMainPanel");
	  // the next logon builds a new desktop under the same card name
	  if (deskTop!=null) {
		wizardPanel.remove(deskTop);
		deskTop.destroy();
		deskTop=null;
	  }
	  setLoginSize();
	  Cookies.setDocTitle(this, sPortalTitle);
      closeMyConnections(true);  // close all connections now
	  logonPanel.setTextFocus();

	}

    /**
     * Create the login Lxmp connection (without user id) if not yet there
     * @throws IOException if an exception happens while creating the Lxmp connection
     */
    private void makeLoginConnection() throws JHLException, UnknownHostException, IOException {
      // Only one login connection exists at a time; it carries no user id until login.
      if (lxmpLogin==null) {
		lxmpLogin=new LxmpConnection();
		lxmpLogin.setUserID(null);
		userManagerLogin=new UserManager(lxmpLogin);
        }
	}

	/**
	 * makeTitledBorder - creates a titled border with scontent str and default font
	 *
	 * @param str - string to set as content of the border
	 */
	public static TitledBorder makeTitledBorder(String str) {
		TitledBorder tb = new TitledBorder(str);
		if (mainFont != null)
			tb.setTitleFont(mainFont);
		return tb;
	}

	/**
	 *  makeURLstring - make URL string out of path
	 *
	 * @param path - icon path
	 * @return - URL string
	 */
	public static String makeURLstring(String path) {
		String buf=null;
		if (path!=null) {
		  // A leading "/" is not doubled: "/html/a.gif" and "html/a.gif" both give sCodeBase +
		  // "/html/a.gif"; null gives null.
		  if (path.startsWith("/")) buf=sCodeBase+path;
		  else buf=sCodeBase+"/"+path;
		}
		return buf;
	}

	/**
	 * openLoginConnection - open Lxmp connection
	 *
	 * @throws IOException if login connection not extablished
	 */
	public void openLoginConnection() throws JHLException, UnknownHostException, IOException {
	    makeLoginConnection();
	    if (lxmpLogin!=null) {
	    	// Opening happens only here, not in makeLoginConnection, so initialize creates the
	    	// object without contacting the server.
	    	lxmpLogin.openFirstLxmpConnection();
		    IPADDRESS=lxmpLogin.getIPAddress();
	    }
    }

	/**
	 *  openPortalLogger - open the file writer for logging
	 *
	 * @return - true if the logger is opened, false otherwise
	 */

	public static boolean openPortalLogger(String strDebugPath, int debugLevel) {

		// The log is named after PROFILE, e.g. "Portal-admin.log"; the previous one is kept once
		// per logger session as "Portal-admin.olg".
		if(!strDebugPath.endsWith(File.separator)) strDebugPath+=File.separator;
		try {
			String fullDebugPath= strDebugPath+"Portal-"+PROFILE+".log";
			boolean bRename=true;
		    // closePortalLogger also sets debugMode to 0, and logFileRenamed is cleared so
		    // reopening renames the existing log again.
		    if (pr!=null) {
		    	closePortalLogger();
		    	logFileRenamed=false;
		    }
			if (!NetworkUtilities.existsFile(strDebugPath))
			{
				MessageDialog.okMessage("Logging facility not enabled.\nError: "
				+"directory "+strDebugPath+ " doesn't exist");
				return false;
			}
			else {
			  // Renaming happens only for the first open after a close, so a second open in the
			  // same session overwrites nothing already renamed.
			  if (!logFileRenamed) {
				String sOldLogFile=strDebugPath+"Portal-"+PROFILE+".olg";
				if (NetworkUtilities.existsFile(fullDebugPath)) {
				  NetworkUtilities.deleteFile(sOldLogFile);
				  bRename=NetworkUtilities.renameFile(fullDebugPath,sOldLogFile
					,strDebugPath+"Portal-"+PROFILE+".*");
				}
				logFileRenamed=true;
			  }

			  logFileWriter = NetworkUtilities.WriteASCII(fullDebugPath);
			  // If the writer cannot be created pr stays null, writeLog then does nothing, and
			  // true is still returned.
			  if (logFileWriter != null)
			  {
				  pr = new PrintWriter(logFileWriter);
			  }
			  writeLog(pr,
					"logging for user "+PROFILE+" started",LxPortal.TRACE_INFORMATION);
			  if (!bRename)
				writeLog(pr,
				 "could not rename log file "+fullDebugPath+" [user "+PROFILE+"]"
				 ,LxPortal.TRACE_INFORMATION);
			}
		}
		catch (Exception exception) {
		   	MessageDialog.okMessage("error occurred while opening/writing log data ["
					+ exception.getMessage() + "]");
		   	return false;
		}

		// The level is stored only after a successful open; before that writeLog below filters
		// with the previous global level.
		LxPortal.debugLevel = debugLevel;
		LxPortal.debugPath = strDebugPath;

		return true;
	}

	/**
	 *  passwordChanged - forward a changed password to the logon panel
	 */
	public void passwordChanged(String password) {
			logonPanel.passwordChanged(password);
	}

	/**
	 *  Test method: to be called whenever we want to analyze the JSobject "sRes"
	 */
	private void printJSobj(String sIdent, int iLine) {
		// Runs only with DEBUGPORTAL=yes; it reads the page's JavaScript variable sRes and prints
		// its value, the number passed in being only a label for the output.
		if (!bLxPortalDbg) return;
		try {
			  window = JSObject.getWindow(this);
			  String strVal=null;
			  String sDebg="No jsObj";
			  JSObject jsObj=(JSObject) window.getMember("sRes");
			  if (jsObj!=null) {
				  strVal = (String)jsObj.getMember("value");
				  if (strVal==null || strVal.trim().length()<=0) {
					  strVal=null;
					  sDebg="no sRes data";
				  }
			  }
			  else sDebg="null jsObj";
			  if (strVal!=null) {
				  System.out.println(sIdent+"\tLxPortal line "+iLine+"\n\t"+strVal);
			  }
			  else {
				  System.out.println("++ printJSobj["+iLine+"]: "+sDebg);
			  }
			  }
			  catch (Exception e) {
				  System.out.println("++ printJSobj["+iLine+"]: exception = "+e.getMessage());
				  e.printStackTrace();
			  }
	}

	/**
	 * removeServerInfo
	 * remove the server defined by a ServerInfo instance from the
	 * collection vAllServers
	 *
	 * @param serverInfo
	 */

	public static void removeServerInfo(ServerInfo serverInfo) {
		if (vAllServers.contains(serverInfo)) {
			vAllServers.removeElement(serverInfo);
		}
	}

	/**
	 * run - from Runnable. In the load thread it initializes the
	 * application and shows the login panel; in any other thread
	 * it only repaints.
	 */
	public void run() {
  		// The load thread does initialization and builds the logon screen; any other thread
  		// running this object only repaints.
  		if (Thread.currentThread().equals(loadThread)) {
	        initialize();
            // Swapping the label for the wizard panel is done under the same lock that other
            // threads hold to repaint, so a repaint never sees the half-changed container.
            synchronized(this) {
	            cont.remove(loadLabel);
	            cont.add(wizardPanel,BorderLayout.CENTER);
				try {
			    	setLoginSize();
			  	}
				catch (Exception e) {
   					  MessageDialog.okMessage(
						"LxPortal.run: Exception\nError: "+e.getMessage());
				  }
	            this.setVisible(true);
	            this.requestFocus();
	            cont.requestFocus();
	            cont.validate();
	            logonPanel.requestFocus();
	            logonPanel.setTextFocus();
	            this.repaint();
            }
        }
        else {
            synchronized(this) {
                this.repaint();
            }
        }
	}

	/**
	 * selfResize - resizes the applet screen area.
	 *
	 * @param w - new screen width
	 * @param h - new screen height
	 */
	private void selfResize(int w, int h) {
		Object[] loginSizeArgs = new Object[2];
	    loginSizeArgs[0] = new Integer(w);
	    loginSizeArgs[1] = new Integer(h);
	    if (window==null) {
		  try {
			  window = JSObject.getWindow(this);
		  }
		  catch (Exception ex) {}
		}
        if (window==null) LxmpUtils.DebgMesg("++ window == null");
	    else {
		  // Calls the page's JavaScript function loginSize with width and height; without a
		  // reachable window nothing is resized.
		  window.call("loginSize", loginSizeArgs);
		  printJSobj("Java.selfResize\t\t\t"+w+" * "+h,416);
		}
	}

	/**
	 *   setActionListener
	 *
	 * @param lxActionListener - reference to LxActionListener
	 */
	public static void  setActionListener(LxActionListener lxActionListener) {
		lxal=lxActionListener;
	}

	/**
	 *  setDialogLocation - set the location of the dialogue in the middle of the screen
	 *
	 * @param dialog - Dialog object
	 */

	public static void setDialogLocation(Dialog dialog) {

		java.awt.Dimension screenSize =
			java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Centres using the dialog's current bounds, so the dialog must already be sized or
		// packed.
		dialog.setLocation(
			(screenSize.width - dialog.getBounds().width) / 2,
			(screenSize.height - dialog.getBounds().height) / 2);
	}

	/**
	 *  setLoginSize - set the installation size of the login window
	 */

	private void setLoginSize() {

		selfResize(loginWidth, loginHeight);
		// initialState 0 makes later setSize calls also resize the logon panel and desktop.
		initialState = 0;

	}

	/**
	 *  setLookAndFeel - set the look and feel for the application
	 *
	 * @param o - object which look and feel is to be set
	 * @param h - look and feel name
	 */
	public static void setLookAndFeel(Component o, String h){
	   if (o!=null) 
		   LxmpUtils.DebgMesg("++ LxPortal.setLookAndFeel: o = "+o.getName()+
	       	"; h = "+h);
	   try {
		   // A null name means the system look and feel; failures are only printed and leave the
		   // previous one active.
		   if (h == null) {
          		UIManager.setLookAndFeel(
            		UIManager.getSystemLookAndFeelClassName());
		   }
		   else {
          		UIManager.setLookAndFeel(h);
		   }
          if (o!=null) SwingUtilities.updateComponentTreeUI(o);
      }
      catch (Exception exc) {
        exc.printStackTrace();
      }
	}

	/**
	 *  setMainFont - set the main font of the application
	 *
	 * @param comp - component which has the font set
	 */
	public static void setMainFont(Component comp) {
		comp.setFont(mainFont);
	}

	/**
	 *  setSize - set the size of the Portal window
	 *
	 * @param width - new width of Portal window
	 * @param high - new height of Portal window
	 */
	public void setSize(int width, int high) {
		portalWidth = width;
		portalHeight = high;
		String msg="Java.setSize\t\t\t"+width+" * "+high;
		// In login state the logon panel, root pane and desktop are all resized; in desktop state
		// only the applet bounds change.
		if (initialState == 0) {
		  if (logonPanel!=null) {
		    logonPanel.setBounds(0, 0, width, high);
		    logonPanel.doLayout();
		    logonPanel.validate();
		  }
		  super.setBounds(0,0,width,high);
		  super.getRootPane().setSize(width,high);
	 	  if (deskTop!=null) deskTop.setBounds(0, 0, width, high);
		  doLayout();
		  validate();
		  printJSobj(msg,750);
		} else {
		  super.setBounds(0, 0, width, high);
		  doLayout();
		  validate();
		  printJSobj(msg,771);
		}
	}

	/**
	 *   setVersionDetails
	 *		initialize variables sPortalName, sPortalTitle etc for the version
	 *		indicated
	 *
	 * @param version - full version desired
	 */
	public static void  setVersionDetails(String version) {
		if (version==null) return;	// Invalid version passed to this method
		String Version=version.trim();
		if (Version!=null && Version.length()>0) {
			int n=Version.lastIndexOf(" ");
			if (n<=0) return;
			sPortalName=Version.substring(0,n);
			Version=Version.substring(n+1);
			if (Version==null) return;
			Version=Version.trim();
			if (Version!=null && Version.length()>0) {
				n=Version.lastIndexOf(".");
				if (n<=0) return;
				sPortalMajVersion=Version.substring(0,n);
				sPortalMinVersion=Version.substring(n+1);
				sPortalFullVersion=sPortalMajVersion+"."+sPortalMinVersion;
				sPortalTitle=sPortalName;
			}
		}
		return;
	}
	/**
	 *   setupParams
	 *   sets the variable of the Setup menu in the init. params table
	 *
	 * @param lReWrite - (1=true) write this to a setup.dat file on the
	 *                             server
	 * @param nValueName - name of the setup parameter
	 * @param sValue - value of the setup parameter (String, which could
	 *			represent a bollean as "true" or "false"
	 */
	public static void setupParams(int lReWrite, String nValueName, String sValue) {
	  String sVal="";
	  if (sValue!=null) sVal=sValue;
	  // dbgMode and dbgLevel need a numeric sValue and throw otherwise; flag settings count as
	  // true only for exactly "1". SetupChanged is set only when a value really changes.
	  if (nValueName.equals("dbgMode")) {
		int m=(new Integer(sValue)).intValue();
		if (m!=debugMode) {
		  SetupChanged=true;
		  debugMode=m;
		}
	  }
	  else if (nValueName.equals("dbgPath")) {
	    if (!sVal.equals(debugPath)) {
	      SetupChanged=true;
	      debugPath=sVal;
	    }
	  }
	  else if (nValueName.equals("dbgLevel")) {
		int m=(new Integer(sValue)).intValue();
		if (m!=debugLevel) {
		  SetupChanged=true;
		  debugLevel=m;
		}
	  }
	  else if (nValueName.equals("defConnection")) {
	    boolean bBool=true;
	    if (!sVal.equals("1")) bBool=false;
	    if (bBool!=isDefaultConnectionAllowed) {
		  SetupChanged=true;
	      isDefaultConnectionAllowed=bBool;
	    }
	  }
	  else if (nValueName.equals("tskExecution")) {
	    boolean bBool = true;
	    if (!sVal.equals("1")) bBool = false;
	    if (bBool != useTaskExecutor) {
		  SetupChanged=true;
	      useTaskExecutor=bBool;
	    }
	  }
	  else if (nValueName.equals("portFixed")) {
	    boolean bBool = true;
	    if (!sVal.equals("1")) bBool = false;
	    if (bBool != portNumberFixed) {
		  SetupChanged=true;
	      portNumberFixed=bBool;
	    }
	  }
	  else if (nValueName.equals("utf8")) {
	    boolean bBool = true;
	    if (!sVal.equals("1")) bBool = false;
	    if (bBool != bUseUTF8) {
		  SetupChanged=true;
	      bUseUTF8=bBool;
	    }
	  }
	  // The file is rewritten only when some value changed since the last write.
	  if (lReWrite!=0) { //  will write this to the setup file on the server
		  updateParams();
	  }
	  return;
	}

	/**
	 *   showDocument - shows an Html document
	 *
	 * @param url - URL of the document to be shown
	 * @param target - destination of the document
	 */
	public static void showDocument(URL url, String target) {
		stAContxt.showDocument(url, target);
	}

	/**
	 *   showDocument - shows an Html document
	 *
	 * @param url - URL of the document to be shown
	 */
	public static void showDocument(URL url) {
		stAContxt.showDocument(url);
	}

	/**
	 *   statusGet
	 *
	 * @return last status message
	 */
	public static String statusGet() {return statusMsg;}

	/**
	 *   statusShow
	 *
	 * @param s - status message to be shown in the applet area
	 *			then in login window
	 */
	public static void statusShow(String s) {
		statusMsg=s;
		 stAContxt.showStatus(s);
		 // Assumes initialize built logonPanel; called earlier it throws.
		 logonPanel.setStatus(s);
		 if (LsPars.DEBUG_MODE) {
			 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
			 String timeStr = sdf.format(new Date());
			 LxmpUtils.ConsMesg("++ statusShow: "+timeStr+" - "+s);
		 }
		return;
	}

	/**
	 * stop - this entry method is called by the Java engine
	 * when leaving the portal window. It forces a logout,
	 * then stops the Desktop.
	 */
	public void stop() {
	    try {
	    	// A failed forced logout still closes every connection before the desktop is stopped.
	    	forcedLogout();
	    }
	    catch(Exception e) {
	    	closeMyConnections(true);
	    	e.printStackTrace();
	        MessageDialog.okMessage(
	    	   "Failure during forced logout [tree state not properly saved]");
	    }
		if (deskTop != null)
			deskTop.stop();
	}

	/**
	 * update - paint without clearing the background first
	 */
	public void update(Graphics g) {
	  // Painting directly without the default clear avoids flicker; the background is not erased
	  // first.
	  super.paint(g);
	}

	/**
	 *   updateParams
	 *	 will write this to a setup file on the host server
	 */
	private static void updateParams() {
	  if (SetupChanged) {
		SetupChanged=false;
		String fName="profiles/"+PROFILE+"/CustomParams.txt";
		Vector vsLines=new Vector();
	    // Written in the format initParams reads back: "debug = mode, level, path" and "key =
	    // value".
	    vsLines.addElement("debug = "+debugMode+", "+debugLevel+", "+debugPath);
		vsLines.addElement("defaultconnection = "+isDefaultConnectionAllowed);
		vsLines.addElement("taskexecutor = "+ useTaskExecutor);
		vsLines.addElement("portfixed = "+ portNumberFixed);
		if (!bUseUTF8) vsLines.addElement("utf8 = false");
		if (bSourceDump) vsLines.addElement("folderdump = true");
		// The check is by reference, so a background read from the file equal in text to the
		// default is still written out; a null background (wallpaper off) is written as "off".
		if (imgBackground!= imgOpdBackground) {
			vsLines.addElement("background = "+(imgBackground==null ? "off" : imgBackground));
		}
		if (lxmpLogin.writeFile(vsLines, fName)!=0)
			MessageDialog.okMessage("Failed to write "+fName);
	  }
	}

	/**
	 *  writeLog - write a log message to a file opened by openPortalLogger
	 *
	 * @param obj - object reference
	 * @param strMessage - message to be written in the file
	 * @param level - level of this log data: should be one of the DataLevels defined above
	 * 		(e.g. LxPortal.TRACE_ERROR_HIGH)
	 */
	public static void writeLog(Object obj, String strMessage, int level) {

		if (pr == null)
			return;
		
		int debugLevel = LxPortal.debugLevel;

		try {
			// Only levels sharing a bit with the current debugLevel are written; the line format
			// is "date;time|class|hash|LEVEL|message".
			if ((debugLevel & level) > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss.SSS");
				String dateStr = sdf.format(new Date());
				String levelString = (String) logInformation.get(new Integer(level));
				if (pr!=null)
				{
					pr.println(dateStr+"|"+obj.getClass().getName()+"|"+obj.hashCode()+"|"+levelString+"|"+strMessage);
					pr.flush();
				}
				} // end test whether the flow level matches one of the selected flow levels
				
		} // end try to write
		catch (Exception exception) {} // fail silently
	}

}
