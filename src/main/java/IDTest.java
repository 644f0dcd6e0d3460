/*
 * Applet that runs when the page loads to decide whether the browser's Java setup can start the
 * Portal, and reports that decision to JavaScript functions in the page. init reads the CLASSPATH,
 * the login dimensions from jsetup/login.txt and the client file list from jsetup/version.txt,
 * then checks that every listed jar is on the CLASSPATH in a single directory and passes
 * checkInstalledFiles. On success it calls openPortal and on a fatal problem fullStop calls
 * closePortal; otherwise it asks the page to install, or opens an InstallDialog and waits.
 * bInInitialize and badState are the flags that prematureEnd polls to learn how initialisation
 * ended.
 */
import java.awt.Container;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class IDTest extends eApplet
{
	// The list of files to be installed or de-installed as client files.
	private String[]	jarFiles;
	// Indicates if list should be displayed on terminal in case of setup problems.
	private boolean		showClassPath;
	// True: init() thinks it can't load the Portal.
	private boolean		badState;

	/**
	 * Window object of the hosting page; every callback (openPortal, closePortal, installOrRun)
	 * goes through it.
	 */
	private JSObject	jsTmp;
	private URL			redirectURL;
	/**
	 * True while init is still deciding; fullStop, both openPortal paths and the installOrRun path
	 * clear it.
	 */
	public static boolean	bInInitialize = true;
	private URL			url;
	/**
	 * One-element argument array reused for closePortal (the message text) and installOrRun (a
	 * Boolean).
	 */
	private Object[]	obj = new Object[1];
	/**
	 * Width, height and extra width from the login details, in that order, passed to openPortal.
	 */
	private Object[]	argsLogin;
	private String		path;
	private String[]	jarFileNames; 
	private boolean		bJavaInstaller;
	private String		sSwingMesg;
	private boolean		bSwingDetected;
	private String		classString = null;

	
	public IDTest()
	{	jarFiles = new String[]
			{"swingall.jar"
			,"parser.jar"
			,"jaxp.jar"
			};
		bJavaInstaller = false;
		// Starts true so prematureEnd reports failure unless a later path clears it.
		badState = true;
		bSwingDetected = false;
		showClassPath = false;
		argsLogin = new Object[3];
	}
	

	private boolean allFilesReferred(String strClient, String[] clientFile)
	{
		boolean		found = true;
		int				ii;

		jvm				javaVersion = new jvm();
		for (ii = 0; ii < clientFile.length; ii++)
		{
			// A name counts as referenced only when found at an index above zero; any name that is
			// absent or at position 0 makes the result false.
			if ( strClient.indexOf(clientFile[ii]) > 0) continue;
			found = false;
			break;
		}
		if (found == false)
		{	if (javaVersion.testJRE())
			{	// From Java 1.2 onwards we can rely on the builtin JRE
				if (showClassPath) LxmpUtils.ConsMesg("IDTest: 1dot2 = true");
				boolean bInCL = false;
				try		{	if (Class.forName("javax.swing.JButton") != null) bInCL = true; }
				catch	(NoClassDefFoundError eFound) {}
				catch	(ClassNotFoundException eNotFound) {}
				if (bInCL)
				{	LxmpUtils.DebgMesg("swing classes present outside CLASSPATH");
				bSwingDetected = true;
				}
			}
			else if (showClassPath)LxmpUtils.ConsMesg("IDTest: 1dot2 = false");
			return found;
		}
		// The CLASSPATH refers to all client files; check where the swing classes are loaded from.
		for (ii = 0; ii < clientFile.length; ii++)
		{
			if (clientFile[ii].indexOf("swing") < 0) continue;
			// Only the first swing-named jar is examined. An empty answer means Swing was not
			// found; text after a '+' is dropped, "OK" leaves sSwingMesg null, a "#!#" prefix
			// marks text reported as is, and anything else is taken as the load location, so
			// "#!#abc+x" gives the detail "abc".
			strClient = javaVersion.checkLocationFor("/javax/swing/JDialog.class", clientFile[ii]);
			if (strClient.length() == 0)
			{
				LxmpUtils.ConsMesg("++ swing not found in " + clientFile[ii]);
				break;
			}
			int iii = strClient.indexOf('+');
			if (iii > 0) strClient = strClient.substring(0, iii);
			if (strClient.equals("OK"))
			{
			}
			else if (strClient.startsWith("#!#"))
			{
				strClient = strClient.substring(3);
				sSwingMesg = "Details: " + strClient + ".";
			}
			else
			{	sSwingMesg = "Details: loaded from " + strClient + ".";
			}
			// Set for every non-empty answer, including "OK".
			bSwingDetected = true;
			if (showClassPath)
			{	LxmpUtils.ConsMesg("++ swing check in " + clientFile[ii] + ": " + strClient);
			}
			break;
		}
		return found;
	}
	
	
	/**
	 *	Build-up the list of client files from the contents of version.txt,
	 *	with each line containing their file name, size and date & time.
	 *	The old files list is used in case no entries can be found.
	 */
	private String[][] buildFileList(String[] version)
	{
		int				ii;
		Vector<String[]>arrList = new Vector<String[]>();

		StringTokenizer	strTok;
		for (ii = 0; ii < version.length; ii++)
		{
			strTok = new StringTokenizer(version[ii]);
			// Lines without exactly three whitespace-separated tokens, or whose name starts with
			// '#', are skipped; "parser.jar 51200 1200" gives the row {"parser.jar", "51200",
			// "1200"}.
			if (strTok.countTokens() != 3) continue;
			String strName = strTok.nextToken().trim();
			if (strName.startsWith("#")) continue;
		
			String[] strfn = new String[3];
			strfn[0] = strName;
			strfn[1] = strTok.nextToken().trim();
			strfn[2] = strTok.nextToken().trim();

            if (showClassPath) LxmpUtils.ConsMesg("++ client file "+ ii + ": " + strfn[0]);
            arrList.addElement(strfn);
		}
		String[][] retVal;
		if (arrList.size() <= 0)
		{
			// Fallback rows carry only the file name; their size and date entries stay null.
			retVal = new String[jarFiles.length][3];
			for (ii= 0; ii < jarFiles.length; ii++)
			{	retVal[ii][0] = jarFiles[ii];
			}
		}
		else
		{	retVal = new String[arrList.size()][3];
			for (ii = 0; ii < arrList.size(); ii++)
			{
				String[] strfn = arrList.elementAt(ii);
				retVal[ii][0] = strfn[0];
				retVal[ii][1] = strfn[1];
				retVal[ii][2] = strfn[2];
			}
		}
		return retVal;
	}

	
	private void fullStop(String strMesg)
	{	badState = true;
		bInInitialize = false;
		obj[0] = strMesg;
		jsTmp.call("closePortal", obj);
	}
	
	
	/**
	 *	Ensure that the corresponding Portal client is installed, install or update
	 *	it when necessary. Launch the Portal when all is ok.
	 */
	public void init()
	{
		int				ii;
		
		// Most stuff is done via JavaScript, no display here.
		setSize(1, 1);
		
		// Retrieve the JavaScript window object.
		try	{	jsTmp = JSObject.getWindow(this); }
		catch	(JSException jse)
		{	System.out.println("Internal Failure: could not get JS window [" + jse.getMessage() + "]");
		}
		
		url = getCodeBase();
		obj[0] = new String("");

		// This handles loading failures due to digital certificate acceptance.
		String[] strSettings = null;
		// Element 0 holds the CLASSPATH; a second element is treated as an error message below.
		// After the ClassNotFoundException redirect and stop(), control still reaches the null
		// check, so closePortal is also called; other exception types go straight to that check.
		try	{	strSettings = NetworkUtilities.getClassPath(); }
		catch(Exception ex)
		{	if (ex instanceof ClassNotFoundException)
			{	myMsg("Start new instance of browser and accept digital certificate to load successfully");
				try
				{	redirectURL = new URL("http://" + url.getHost() + ":" + url.getPort() + "/html/loadFailed.html");
					getAppletContext().showDocument( redirectURL );
				}
				catch	(MalformedURLException mue)
				{	fullStop("Bad URL while activating html/loadFailed.html");
					return;
				}
				bInInitialize = false;
				stop();
			}
		}
		if (strSettings == null)
		{	fullStop("Unable to get value of CLASSPATH.");
			return;
		}
		if (strSettings.length > 1)
		{	fullStop(strSettings[1]);
			return;
		}
		String strInstallMode = null;

		String strTest = getParameter("TraceTest");
		// TraceTest=yes turns on console tracing; any InstallMode other than "normal" sets
		// bJavaInstaller, which makes installElegant return false.
		if (strTest != null && strTest.equalsIgnoreCase("yes")) showClassPath = true;
		strInstallMode = getParameter("InstallMode");
		if (strInstallMode != null)
		{	if ( !strInstallMode.equalsIgnoreCase( "normal" ) ) bJavaInstaller = true;
			strInstallMode = null;
		}

		// Read the login details from the local server.
		path = "jsetup/login.txt";
		strTest = LxmpUtils.readLoginDetails( "http://" + url.getHost() + ":" + url.getPort() + "/" + path );
		// A non-null result is only logged; the real check is that getLoginDetails yields exactly
		// three values.
		if (strTest != null) System.out.println("File " + path + " with login details not (properly) read: "+ strTest);

		int[] intLogin = LxmpUtils.getLoginDetails();
		if (intLogin == null || intLogin.length != 3)
		{	fullStop("Failed to retrieve login details.\nDetails: check contents of file " + path);
			return;
		}
		argsLogin[0] = new Integer(intLogin[0]);
		argsLogin[1] = new Integer(intLogin[1]);
		argsLogin[2] = new Integer(intLogin[2]);
		strTest = "Login width = " + intLogin[0];
		// For 800, 600 and 20 this prints "Login width = 800 + 20; height = 600"; a zero third
		// value is left out.
		if (intLogin[2] != 0) strTest += " + " + intLogin[2];
		strTest += "; height = " + intLogin[1];
		System.out.println(strTest);

		// Get from the local server a list of files that should be installed
		// as client files.
		String[] fileInfo = LxmpUtils.getFileViaURL("http://" + url.getHost() + ":" + url.getPort() + "/jsetup/version.txt");
		// Failure is signalled as a two-element array with a null first entry and the reason
		// second.
		if (fileInfo.length == 2 && fileInfo[0] == null)
		{	strTest = fileInfo[1];
			fullStop("Failed to retrieve jsetup/version.txt.\nDetails: " + strTest + ".");
			return;
		}
		String[][] fileList = buildFileList(fileInfo);
		
		// From here on jarFiles holds the names from version.txt, or the default list when no line
		// parsed.
		jarFiles = new String[fileList.length];
		for (ii = 0; ii < fileList.length; ii++)
		{	jarFiles[ii] = fileList[ii][0];
		}

		classString = strSettings[0];
		if (showClassPath)
		{	String strDelimChar = ":";
			if ( System.getProperty("os.name").indexOf("Windows") >= 0 ) strDelimChar = ";";
			StringTokenizer strTok = new StringTokenizer(classString, strDelimChar);
			while ( strTok.hasMoreTokens() )
			{	LxmpUtils.ConsMesg("++ CLASSPATH = " + strTok.nextToken());
			}
		}
		
		// Parallel to jarFiles: the full CLASSPATH entry of each jar, or null while unmatched.
		jarFileNames = new String[jarFiles.length];
		path = null;
		if ( allFilesReferred(classString, jarFiles) )
		{
			String strDelimPath = "/";
			String strDelimLine = ":";
			if ( System.getProperty("os.name").indexOf("Windows") >= 0 )
			{	strDelimLine = ";";
				strDelimPath = "\\";
			}
			StringTokenizer strTok = new StringTokenizer(classString, strDelimLine);
			ii = 0;
			while ( strTok.hasMoreTokens() )
			{	String strName = strTok.nextToken();
				for (int iii = 0; iii < jarFiles.length; iii++)
				{	if (jarFileNames[iii] != null) continue;
					// Each entry matches the first still-unmatched jar it ends with after a path
					// separator; ii counts matches. Every match must share the first match's
					// directory, "/opt/x/" for "/opt/x/parser.jar", or init stops.
					if (strName.endsWith(strDelimPath+jarFiles[iii]) == false) continue;
					jarFileNames[iii] = new String(strName);
					ii++;
					strName = strName.substring(0, strName.lastIndexOf(strDelimPath) + 1);
					if (path == null) path = strName;
					else if ( !path.equals(strName) )
					{	fullStop(
						 "Conflicting directories in CLASSPATH: "
							+ path
							+ ", "
							+ strName
							+ "."
							+ "\nPlease adjust CLASSPATH first."
						  );
						return;
					}
					break;
				}	
				if (ii >= jarFiles.length) break;
			}
			// Reached only when every jar was matched; validateResult adds 1 per file whose check
			// is not fatal.
			if (ii >= jarFiles.length)
			{
				int iNrSuccess = 0;
				for (ii = 0; ii < jarFileNames.length; ii++)
				{	String strMesg	= NetworkUtilities.checkInstalledFiles(jarFileNames[ii], fileList);
					iNrSuccess += validateResult(jarFileNames[ii], strMesg);
				}
				if (iNrSuccess >= jarFiles.length)
				{	badState = false;
					bInInitialize = false;
					jsTmp.call("openPortal", argsLogin);
					return;
				}

				// With Swing location details recorded, a partial success means jars disagree,
				// which is fatal; no success at all only warns and falls through to installation.
				if (sSwingMesg != null)
				{	if (iNrSuccess != 0)
					{	fullStop(
						 "Conflicting locations for Swing classes."
						+ "\nCheck client files in CLASSPATH.\n"
						+ sSwingMesg
					  );
						return;
					}
					else myMsg( "Warning: CLASSPATH refers to non-existing client files." );
				}
			}
		}

		badState = false;
		// Swing was found somewhere usable, so the Portal opens without an install step.
		if (bSwingDetected == true)
		{	jsTmp.call("openPortal", argsLogin);
			bInInitialize = false;
			return;
		}

		if ( installElegant() )
		{
			obj[0] = new Boolean(false);
			jsTmp.call("installOrRun", obj);
			bInInitialize = false;
		}
		else
		{	// This plug-in is -by definition- run from within a browser.
			Container	tmp = this;
			while ( !(tmp instanceof Frame) ) tmp = tmp.getParent();
			Frame whereTo = (Frame) tmp;
			// jarFileNames may still contain nulls for unmatched jars; the boolean result is
			// passed on as bSpecial.
			boolean bSpecial = NetworkUtilities.uninstallClient(jarFileNames);
			InstallDialog installer = new InstallDialog(whereTo, url, this, jarFiles, path, bSpecial);
			installer.setVisible(true);
			// Blocks init until initialisation ends; the loop stops when prematureEnd reports
			// failure, and otherwise repeats only while bInInitialize is still true.
			while (bInInitialize)
			{
				if ( prematureEnd() ) break;
			}
		}
	}


	private boolean installElegant()
	{	boolean		retVal = false;
		// True only on Windows, without a Java installer requested, when
		// com.ms.util.SystemVersionManager can be loaded.
		if (bJavaInstaller || System.getProperty("os.name").indexOf("Windows") < 0) return retVal;
		Class<?> libTmp = null;
		try		{	libTmp = Class.forName("com.ms.util.SystemVersionManager"); }
		catch	(Exception eee) {}
		if (libTmp != null) retVal = true;
		return retVal;
	}
	
	
	private void myMsg(String strMesg)
	{	AWTMessageBox.Message(this, strMesg, "Portal Not Loaded", 0, true);
	}
	

	public boolean prematureEnd()
	{
		// Polls every 500 ms until bInInitialize is cleared; an exception from sleep returns the
		// current badState at once.
		while ( bInInitialize )
		{
			try		{	Thread.sleep(500); }
			catch	(Exception ee)
			{	LxmpUtils.ConsMesg("++ prematureEnd: exception = " + ee.getMessage());
				return (badState);
			}
		}
		return (badState);
	}
	
	
	/**
	 *	@return 1 if any sort of success, zero if disaster.
	 */
	private int validateResult( String strFileName, String strMesg)
	{
		// A null message counts as success. A leading '!' is fatal and returns 0, shown in a box
		// unless sSwingMesg is set, in which case it is printed; any other message is printed and
		// still counts 1. The first character is always dropped, so "!text" reports "text".
		int iNrSuccess = 1;
		if (strMesg != null)
		{
			String strDetail = strMesg.substring(1);
			if ( strMesg.startsWith("!") )
			{
				iNrSuccess = 0;
				if (sSwingMesg == null)
				{
					myMsg("File " + strFileName + ": " + strDetail);
				}
				else
				{	System.out.println("File " + strFileName + ": " + strDetail);
				}
			}
			else
			{	System.out.println("IDTest on file " + strFileName + ": " + strDetail);
			}
		}

		return iNrSuccess;
	}
}
