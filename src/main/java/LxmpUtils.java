import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides some set of general helper and a number of methods
 * for the communication with the LxMP tool-server.
 *
 */
public class LxmpUtils
{
	private static boolean bReported = false;
    // constant values
    private final static String []defaultFiles = {
        "config.txt",
        "enabled.txt",
        "version.txt"
        };

    /** array with 3 values for login dialog. Comprises (in this order):
     *    width of combobox, width of textfield, number of visible lines */
    private static int[] iArgsLogin = new int[]{394,226,0};

    // details for parsing
	protected Element elem;
	protected String sError;

    // variables
	protected static String sLoginFileName = "html/login.jpg";

	/**
	 * Output message to console
	 */
	public static void ConsMesg (String sMesg)
	{
		System.out.println(sMesg);
	}

	/**
	 * Output message to console in case of DEBUG .
	 */
	public static void DebgMesg (String sMesg)
	{
		if (LsPars.DEBUG_MODE) System.out.println(sMesg);
	}

	/**
	 * Creates a .tar file out of several files (on the server).
	 * @param conn already connected server
	 * @param destTar destination .tar file on the server
	 * @param sourceFiles list of files (incl. path from working directory)
	 * @param resolveSymLinks to be set to TRUE in order to compress linked files also
	 * @return true on success, false on failure without further exceptions
	 * @exception JHLException on command execution failure
	 */
	public static boolean createTar (LxmpConnection conn,
		String destTar, String[] sourceFiles, boolean resolveSymLinks)
		throws JHLException
	{
		// transmit parameters to server and let it create (.tar) file
		boolean bSuccess = false;
		try
		{
			bSuccess = conn.LOC_CreateTar (destTar, getCharArray(sourceFiles),
				resolveSymLinks);
		}
		catch (IOException exIO)
		{
			throw new JHLException (conn.getErrorText());
		}
		catch (JHLException exJHL)
		{
			throw exJHL;
		}

		return bSuccess;
	}

	/**
	 * Dump files from server
	 * @param conn server connection
	 * @param sError error comments
	 * @param sProblem Problem comments
	 * @return file on server to download
	 */
	public static String dumpServerFiles(LxmpConnection conn, Vector sError,
		Vector sProblem)
	{
		String []sLines = null;
		Vector vRes = new Vector();
		// The profile specific list is tried first, then the default list on the server, then the
		// built-in defaultFiles array.
		String sProgPF = "profiles/" + LxPortal.PROFILE + "/dumpfiles.txt",
			sDefPF = "dumpfiles.txt",
			sFile = null,
			sDestFile = null;

		// parameter check
		if (conn == null)
		{
			// no connection to server
			sError.addElement ("Command execution skipped.\nDetails: " +
				"connection to server missing.");
		}
		else
		{
			// build vector with full qualified log files
			try
			{ // read file with list of log files
				// read config file - profile based
				if (conn.isServerFile (sProgPF))
					sLines = LxmpUtils.fileReadintoString (conn, sProgPF);

				// read config file - default
				if (null == sLines)
				{
					// default file
					if (conn.isServerFile(sDefPF))
						sLines = fileReadintoString (conn, sDefPF);
				}

				// create static list of files
				if (null == sLines) sLines = defaultFiles;

				// check files and build full names
				if (null != sLines)
				{
					String [][]sTemp;
					for (int iCnt = 0; iCnt < sLines.length; iCnt++)
					{
						sTemp = conn.getServerFileNames(sLines[iCnt], "*");
						if ((null != sTemp) && (sTemp.length > 0))
						{
							// simple or directory?
							for (int iCnt2 = 0; iCnt2 < sTemp.length; iCnt2++)
							{
								// build directory based filename
								sFile = sTemp[iCnt2][1];
								// A single entry whose name equals the requested name and is a
								// regular file is the name itself; any other case (several
								// entries, a directory, a different name) is treated as a
								// directory listing, so the entry is prefixed with the requested
								// path. Example: "config.txt" returning one entry
								// ("f","config.txt") stays "config.txt", while "logs" returning
								// ("f","a.log") becomes "logs/a.log".
								if ((sTemp.length > 1) || !sTemp[iCnt2][0].equals("f") ||
									!sFile.equals(sLines[iCnt]))
									sFile = sLines[iCnt] + "/" + sFile;

								if (sTemp[iCnt2][0].equals("f"))
									vRes.addElement(sFile);
								else sProblem.addElement("No regular file: " +
									sFile);
							}
						}
						else sProblem.addElement("File not found: " + sLines[iCnt]);
					}
				}
			}
			catch (Exception exLog)
			{
				sError.addElement("Failed to build file list with log files." +
					"\n" + getExceptionText(exLog));
				// A failure part way through discards every name already collected, so no partial
				// .tar is built from an incomplete list.
				vRes.removeAllElements();
			}

			// check number of collected filenames
			if (vRes.size() > 0)
			{
				sLines = new String [vRes.size()];
				for (int iCnt = 0; iCnt < sLines.length; iCnt++)
					sLines[iCnt] = (String) vRes.elementAt(iCnt);

				// build .tar file
				sDestFile = "output/dump-" + LxPortal.PROFILE + "-" +
					conn.getShortHostName() + ".tar";
				try
				{
					// create TAR containing logs
					createTar (conn, sDestFile, sLines, false);
				}
				catch (Exception exLog)
				{
					sError.addElement("Failed to create TAR container " +
						"with log files.\n" + getExceptionText(exLog));
					// A null return signals to the caller that no .tar exists; the error vector
					// carries the reason.
					sDestFile = null;
				}
			}
		}

		// Returns null when the connection is missing, when no file was found, or when the .tar
		// could not be created; the reasons go into sError and sProblem.
		return sDestFile;
	}

	/**
	 * This method is used to convert a delimited file on the server to
	 * a Java string array.
	 *
	 * @param conn current server-connection
	 * @param sFilePathInfos file pointer for different path information
	 *
	 * @exception JHLException exception indicates that errors occured during
	 *    opening file or reading file-contents
	 */

	public static String[] fileLineintoString(LxmpConnection conn,
        String sFilePathInfos)
        throws JHLException
	{
		String [] sLineReadback=null;
		String sMainReadback,
           sDelim = new String(new char[]{'\01','\0','\n'});
        StringTokenizer stkMain;
        int iPos;

		// open file for reading .
		getFilefromServer f = new getFilefromServer(conn, sFilePathInfos);
        String sError = f.getError();
        if (sError != null)
        {   // check availability and throw exception
            throw new JHLException ("Unable to retrieve file " +
                sFilePathInfos + " [" + sError + "]");
        }

        try
        {
			// Only the first line is read; the delimiters split that one line into the result
			// array.
			sMainReadback = f.readLine ();
            if (sMainReadback != null)
            {
                // file contains data
				stkMain = new StringTokenizer(sMainReadback, sDelim);
                sLineReadback = new String [stkMain.countTokens()];

                iPos = 0;
                while ( stkMain.hasMoreTokens())
                {
                    sLineReadback[iPos] = stkMain.nextToken();
                    iPos++;
                }

                // close file .
                f.closeFileFromServer ();
            }
            else
            {
                // file is empty
                ConsMesg("No data in file " + sFilePathInfos + "; host = " +
                    conn.getHostName());
            }
		}
		catch (NullPointerException t)
		{
            throw new JHLException("NullPointerException in fileLineintoString " +
                t.toString());
		}

		return(sLineReadback);
	}

	/**
	 * This method is used to read a text file on the server and to read the
     * first line.
	 *
	 * @param conn current server-connection
	 * @param sFilePathInfos file pointer for different path information
	 *
	 * @exception JHLException exception indicates that errors occured during
	 *    opening file or reading file-contents
	 */
    public static String fileReadString(LxmpConnection conn,
        String sFilePathInfos) throws JHLException
    {
		String sTemp;

		// open file for reading .
        getFilefromServer f =
            new getFilefromServer(conn, sFilePathInfos);
		// An empty file is an error here, unlike fileReadintoString which returns null for it.
		sTemp = f.readLine ();
		if (sTemp == null)
        {   // throw error if EOF at beginning
            DebgMesg("No data in file " + sFilePathInfos + "; host = " +
                conn.getHostName());
            throw new JHLException ("Unable to retrieve file " +
                sFilePathInfos);
        }
        else
		{
            // close file .
            f.closeFileFromServer ();
		}

		return sTemp;
	}

	/**
	 * This method is used to convert a text file on the server to a Java
	 * string array.
	 *
	 * @param conn current server-connection
	 * @param sFilePathInfos file pointer for different path information
	 *
	 * @exception JHLException exception indicates that errors occured during
	 *    opening file or reading file-contents
	 */
	public static String[] fileReadintoString(LxmpConnection conn,
        String sFilePathInfos)
        throws JHLException
	{
		String [] sBuffer=null;
		Vector vStringreadback;

		// open file for reading.
		getFilefromServer f = new getFilefromServer (conn, sFilePathInfos);
  		vStringreadback = f.readFileIntoVector ();
		// Returns null, not an empty array, when the file holds no lines.
		if (!vStringreadback.isEmpty ())
		{
			sBuffer = new String [vStringreadback.size()];
			for (int iCnt = 0; iCnt < sBuffer.length; iCnt++)
				sBuffer[iCnt] = (String)vStringreadback.elementAt(iCnt);
		}
		else
        {
            DebgMesg("No data in file " + sFilePathInfos + "; host = " +
                conn.getHostName());
        }

		return (sBuffer);
	}

	/**
	 * This method is used to read a text file on the server and delete
     * entries based on the field content.
	 *
	 * @param conn current server-connection
	 * @param sFilePathInfos file pointer for different path information
	 *
	 * @exception JHLException exception indicates that errors occured during
	 *    opening file or reading file-contents
	 */
	public static String[] fileReadintoStringFilter(LxmpConnection conn,
        String sFilePathInfos, int iField, String sValue, String sToken)
        throws JHLException
	{
		int iCnt;
		String sResult=null, sError, sMesg;
        String []sLines = null;
        Vector vLines = null;

		// open file for reading.
		getFilefromServer f =
            new getFilefromServer(conn, sFilePathInfos);

        // check for error
        sError = f.getError();

        if (sError == null)
        {   // read all data
			try
            {
                vLines = new Vector();
                while ((sResult = f.readLine()) != null)
                {
                    // add new entry to filtered file
                    String sTok = getToken(sResult, iField, sToken);
                    if ((sTok == null) || !sTok.equals(sValue))
                        vLines.addElement(sResult);
                }
            }
    		catch (Exception exIO)
            {		
                sMesg = "Exception in fileReadintoStringFilter.";
				ConsMesg(sMesg + "\n" + getExceptionText(exIO));
                throw new JHLException (sMesg);
            }
        }
        else
        {  // no connection to server available anymore
            sMesg = "Unable to retrieve file " + sFilePathInfos;
            ConsMesg(sMesg + "\nDetails: " + sError);
            throw new JHLException (sMesg);
        }

        // create field output
        if ((vLines != null) && !vLines.isEmpty())
        {
            sLines = new String[vLines.size()];
            for (iCnt = 0; iCnt < sLines.length; iCnt++)
                sLines[iCnt] = (String) vLines.elementAt(iCnt);
        }
        else
        {   // empty file
            DebgMesg("No data in file " + sFilePathInfos + "; host = " +
                conn.getHostName());
        }

		// Returns null both for an empty file and when every line was filtered out.
		return sLines;
	}

	/**
	 * Convert String array into character array.
	 * @param sRows Fields with rows of content (each terminated by a newline)
	 * @return array of characters
	 * @exception JHLException to indicate any conversion errors
	 */
	static char[] getCharArray (String[] sRows)
		throws JHLException
	{
		CharArrayWriter cawRows = new CharArrayWriter ();
		try
		{
			for (int iCnt = 0; iCnt < sRows.length; iCnt++)
				cawRows.write(sRows[iCnt] + "\n");
		}
		catch (IOException exIO)
		{
			throw new JHLException("IOException occurred in getCharArray " +
				exIO.toString());
		}

		return cawRows.toCharArray();
	}

	/**
	 * This method returns an exception text from an Exception.
	 * @param exInfo exception to create message for.
	 * @param sComment Comment to be added to output.
	 * @return String containing created message.
	 */
	public static String getExceptionText(Exception exInfo, String sComment)
	{
		// Prefers the localized message and falls back to the class-name form only when it is null
		// or blank; the comment and stack trace are always written to the console.
		String sResult = exInfo.getLocalizedMessage();

		// check details
		if ((sResult == null) || (sResult.trim().length() <= 0))
			sResult = getExceptionText(exInfo);
		ConsMesg(sComment + "\n" + sResult);
		exInfo.printStackTrace();

		return sResult;
	}

	/**
	 * This method returns an exception text from an Exception.
	 * @param exInfo exception to create message for.
	 * @return String containing created message.
	 */
	public static String getExceptionText(Exception exInfo)
	{
		String sResult = "Exception: ", sMesg = exInfo.getMessage();

		// check details
		if ((sMesg != null) && (sMesg.length() > 0))
			sResult = "Exception Details: " + sMesg;
		else
		{
			sMesg = exInfo.getClass().getName();
			sResult = "Exception: " + sMesg;
		}

		return sResult;
	}

	/**
	 * This method reads a file via URL into an array of lines.
	 * @param sFilename URL of the file.
	 * @return array of Strings; on failure an array of size 2 with null as
	 *         first element and the error text as second element
	 */
	public static String[] getFileViaURL (String sFilename)
	{
		String []sResult = null;
		BufferedReader brFile = null;
		URLConnection uc = null;
		String sError = null;

		// build connection
		try
		{
			uc = new URL(sFilename).openConnection();
            if (uc != null)
            {
    			uc.setDefaultUseCaches(true);
    			// Caching is turned off for this connection so a changed file on the server is
    			// always fetched again.
    			uc.setUseCaches (false);
				// A content length of zero or an unknown length (-1) skips reading, which then
				// reports "file not found".
				if (uc.getContentLength() > 0)
                {
                    InputStream is = uc.getInputStream();
    				if (is != null)
    					brFile = new BufferedReader(new InputStreamReader(is));
                }
    			uc = null;
            }
		}
		catch (Exception e)
		{
			sError = e.getMessage();
            if (sError == null)
                sError = e.getClass().getName();
            ConsMesg("Failed to setup URL " + sFilename + " [" + sError + "]");
            e.printStackTrace ();
		}

		// read data
		if (brFile != null)
		{
			try
			{
				String sLine;
				Vector vRes = new Vector();
				while ((sLine = brFile.readLine()) != null)
					vRes.addElement(sLine);
				brFile.close ();

				// re-build result
				if (vRes.size() > 0)
				{
					sResult = new String [vRes.size()];
					for (int iCnt = 0; iCnt < sResult.length; iCnt++)
						sResult[iCnt] = (String) vRes.elementAt(iCnt);

				}
			}
			catch (Exception e)
			{
				sError = e.getMessage();
                if (sError == null)
                    sError = e.getClass().getName();
                ConsMesg("Failed to read via URL " + sFilename + " [" +
                    sError + "]");
                e.printStackTrace ();
			}
		}

		// create error
		if (sResult == null)
		{
			if (sError == null) sError = "file not found";
			sResult = new String[2];
			sResult [0] = null;
			sResult [1] = sError;
		}

		return sResult;
	}

	/**
	 * Get the IP addresses.
	 * @param conn ToolServer connection.
	 * @return String array containing all IP filters
	 * @exception JHLException in case of failure
	 */
	public static String[] getIPAddresses (LxmpConnection conn)
		throws JHLException
	{
		String sFilename, sTemp[] = null;
		try
		{
			// prepare server and do command execution
			sFilename = conn.LOC_GetIPFilters();
			if ((sFilename != null) && (sFilename.trim().length() > 0))
				sTemp = fileReadintoString (conn, sFilename);
		}
		catch (IOException exIO)
		{	// tranform to JHLException
			throw new JHLException (conn.getErrorText());
		}

		return sTemp;
	}

    /**
     * Gets login details, i.e. combobox, textbox and linecount size.
     * @return int Array of size 3 with values for combobox, textbox and linecount.
     */
    public static int[] getLoginDetails()
    {
        return iArgsLogin;
    }

	/**
	 * Tokenize a given string into an array.
	 * @param sTypes String to be tokenized
	 */
	public static String []getProgTypes (String sTypes)
	{
        String []sResult=null;

		if (sTypes != null)
		{
			StringTokenizer stkTypes;
			// The only delimiters are \02 and \0.
			String sDelim = new String(new char[] {'\02','\0'});
			int iTokens = 0, iCnt;

			// count tokens
			stkTypes = new StringTokenizer(sTypes, sDelim);
			if (stkTypes != null) iTokens = stkTypes.countTokens();

			// create string array out of tokens
			if (iTokens > 0)
			{
				sResult = new String[iTokens];
				for (iCnt = 0; iCnt < iTokens; iCnt++)
					sResult[iCnt] = stkTypes.nextToken();
			}
		}
		return sResult;
	}

	/**
	 * Get list of remote servers.
	 * @param sIPAddress IP address of server to be located.
	 * @param conn ToolServer connection.
	 * @return String array containing all found remote servers
	 * @exception JHLException in case of failure
	 */
	public static String[] getRemoteServers (String sIPAddress,
		LxmpConnection conn) throws JHLException
	{
        String sTemp[] = null;

		try
		{
			// prepare server and do command execution
			sTemp=conn.LOC_getRemoteServers (sIPAddress);

			// reformat data
			if (null != sTemp)
			{
				int iPos;
				String sReport;

				// check for host name to be provided; otherwise, the IP address
				// is defined to be the name
				for (int iCnt = 0; iCnt < sTemp.length; iCnt++)
				{
					sReport = sTemp[iCnt];
					iPos = sReport.indexOf(";");
					if (iPos < 0)
					{  // no host name mentioned
						sReport += ";" + sReport;
					}
					else
					{
						if (sReport.substring(iPos + 1).trim ().length() <= 0)
						{
							sReport = sReport.substring(0, iPos);
							sReport += ";" + sReport;
						}
					}
					sTemp[iCnt] = sReport;
				}
			}
		}
		catch (IOException exIO)
		{
			throw new JHLException("IOException in getRemoteServers " +
				exIO.toString());
		}

		return (sTemp);
	}

	/**
	 * This method returns the requested token.
	 * @param stLine line to be interpreted
	 * @param iToken requested token (1 to n)
	 * @param stDelim delimiter string
	 * @return String with requested token or null
	 */
	private static String getToken (String stLine, int iToken,
		String stDelim)
	{
        String sResult = null;
        int iCnt;
		StringTokenizer stkTemp = new StringTokenizer(stLine, stDelim);
        // Tokens are numbered from 1; an iToken of zero or below never matches and yields null.
        if (iToken <= stkTemp.countTokens())
        {
            for (iCnt = 1; stkTemp.hasMoreTokens(); iCnt++)
            {
                String sPart = stkTemp.nextToken();
                if (iCnt == iToken)
                {
                    sResult = sPart;
                    break;
                }
            }
        }

		return sResult;
	}

	/**
	 * This method filters all details out of a string, if availabkle.
	 * @param sVersion Data line
	 * @param sDetail detail to scan for.
	 * @return String Detail or empty
	 */
	private static String getVersionDetail(String sVersion, String sDetail)
	{
        int iPos, iPos2;
		String sFiller = new String(sVersion);

        iPos = sFiller.indexOf(sDetail);
        // A match at position 0 is not taken as found; a missing detail returns the whole line
        // unchanged.
        if (iPos > 0)
        {
            iPos += sDetail.length();

            // get end of value
            iPos2 = sFiller.indexOf(",", iPos);
            // Without a following comma the value runs to the end of the line. Example: "x vrs =
            // 1.2, srv = a" with " vrs = " gives "1.2".
            if (iPos2 < 0) iPos2 = sVersion.length();

            sFiller = sFiller.substring(iPos, iPos2);
        }

		return sFiller;
	}

	/**
	 * This method splits-up a version line in several values and returns the
     * array.
	 * @param sVersion Data line
     * @param iFormat Format as described for getVersionInfo().
	 * @return String array with splitted values based on provided format
	 */
	private static String[] getVersionDetails(String sVersion, int iFormat)
	{
		// Unfilled slots stay null: for iFormat 2 only slot 0 is set, for iFormat below 2 slot 0
		// holds the whole line.
		String sResult[] = new String[3];

        // get details from given version line
        if (iFormat >= 2)
        {    // at least software version formally
            sResult[0] = getVersionDetail (sVersion, " vrs = ");
            // include server and generation information
            if (iFormat > 2)
            {
                sResult[1] = getVersionDetail (sVersion, " srv = ");
                sResult[2] = getVersionDetail (sVersion, " gen = ");
            }
        }
        else
        {   // only full line required
            sResult[0] = sVersion;
        }

        return sResult;
	}

	/**
	 * Get version information from the ToolServer: based on provided input
     * either the full version information is returned or only specified
     * parameter.
	 * @param conn The ToolServer connection.
     * @param iFormat Specifies detail for version information:
     *                 0 - full version information as text
     *                 2 - return only software information
     *                 other - long version line, server detail is returned
	 * @return String Parameter or null
	 */
	public static String getVersionInfo (LxmpConnection conn, int iFormat)
	{
		String sVersion = null, sResult = null, sAdditional = null;

        // check parameter
        switch (iFormat)
        {
            case 0:
                // no special call parameter
                break;
            case 2:
                // shortest information available
                sAdditional = "s"; // short version via generation
                break;
            default:
                sAdditional = "l"; // long version line
                break;
        }

		try
		{
			sVersion = conn.LOC_VersionDetails(sAdditional);

			if (sVersion != null)
			{
                if (sAdditional != null)
                {   // analyze data
                    String[] sDetails = getVersionDetails (sVersion, iFormat);
                    if (iFormat == 2)
                    {   // short details requested
                        return sDetails[0];
                    }
                    else
                    {   // server information requested
                        // Any format other than 0 and 2 returns the server detail, which is null
                        // when the format is 1 or below 0, because only formats above 2 fill slot
                        // 1.
                        return sDetails[1];
                    }
                }
                else
                {
                    // long line requested as text file
                    getFilefromServer f = new getFilefromServer (conn,
                        sVersion);

                    // read data, if access was possible
                    if (f.getError() == null)
                    {
                        String sLine;
                        StringBuffer sbBuilder = new StringBuffer();
                        char cFrom = (char)169;
						char cTo = (char)99;

                        while ((sLine = f.readLine()) != null)
                        {
							if (sLine.startsWith ("Copyright "))
								sLine = sLine.replace (cFrom,cTo);
                            sbBuilder.append(sLine + "\n");
                        }
                        sResult = sbBuilder.toString();
                    }
                    else
                    {
                        ConsMesg ("getVersionInfo: failed to read file " +
                            sVersion);
                        Thread.dumpStack();
                        sResult = null;
                    }
                }
			}
        }
        catch (Exception e)
        {
            sResult = null;
			ConsMesg ("getVersionInfo: exception reported\n" +  getExceptionText(e));
            e.printStackTrace();
        }

        // create multiline output based on single line
        if ((iFormat != 0) && (sResult != null))
        {
            StringTokenizer st = new StringTokenizer (sResult, "\n");
            if (st.hasMoreTokens()) sResult = st.nextToken();
            sResult = getVersionDetails(sResult, iFormat)[0];
        }

		return sResult;
	}

    /**
     * This true, if input string looks like containing an IP address.
     * @param sInfo String to be verified.
     * @return boolean True if the string looks like IP address.
     */
    public static boolean looksLikeIP(String sInfo)
    {
        boolean bResult = false;
        // A null argument throws NullPointerException. The test needs at least two dot separated
        // parts, each an integer written without sign or leading zeros; the range 0 to 255 is not
        // checked, so "1.2" and "999.1" count as IP addresses.
        StringTokenizer stk = new StringTokenizer(sInfo.trim(), ".");

        if (stk != null)
        {
            int iTokens = stk.countTokens(), iParts = 0, iTest;
            String sPart;

            // check each segement for number of IP address
            for (int iTest2 = 0; iTest2 < iTokens; iTest2++)
            {
                sPart = stk.nextToken().trim();
                try
                {
                    iTest = new Integer(sPart).intValue();
                    // Comparing with the number printed back rejects forms such as "01" or "+1".
                    if (sPart.equals(iTest + ""))
                        iParts++;
                    else
                        iTest2 = iTokens;
                }
                catch (NumberFormatException exNumb)
                {
                    // Setting the counter to iTokens ends the loop; iParts then stays below
                    // iTokens and the result is false.
                    iTest2 = iTokens;
                }
            }
            if ((iParts == iTokens) && (iTokens > 1))
                bResult = true;
        }

        return bResult;
    }

    /**
	 * This method creates a new URL string with full path.
	 *
	 * @param sHost host name or V4 IP for connection.
     * @param iPort Portnumber, usually 80.
	 * @param sFullName full name of file to be included in URL
	 * @return String with new URL or null in case of problems.
	 */
	public static String makeURLstring(String sHost, int iPort, String sFullName)
	{
        String sResult = null;
		if (sFullName != null)
		{
			// sHost is used as given, so an IPv6 literal would need brackets added by the caller.
			String sURL = "http://" + sHost + ":" + iPort;
            if (sFullName.startsWith("/"))
                sResult = sURL + sFullName;
            else
                sResult = sURL + "/" + sFullName;
		}

        return sResult;
	}

	/**
	 * Parse a specified xml file, determined by filename.
	 *
	 * @param conn current connection data
	 * @param sFilename name of the XML file to parse
	 * @param bValidating set true to do syntax and schema check
	 * @return boolean true - parsing OK, false - problems in parsing
	 */
	public boolean parseFile (LxmpConnection conn, String sFilename,
        boolean bValidating)
	{
		boolean bStatus = false;
		Document root = null;

		// Resets the results of a previous call so elem and sError describe only this parse.
		elem = null;
		sError=null;
        Exception exTemp = null;

		// build factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
        if (bValidating) dbf.setValidating(true);

		// parse file
        if (sFilename.startsWith("/"))
            sFilename = sFilename.substring(1);
		try
		{
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);

			DocumentBuilder db = dbf.newDocumentBuilder();
            if (bValidating) db.setErrorHandler(new myErrorHandler(this));

            InputStream isRead = null;
            if (conn != null)
            {   // use getFilefromServer or the file stream of the connection
                getFilefromServer f = new getFilefromServer(conn, sFilename);
                if (f.getError() != null)
                {
                    DebgMesg ("parseFile (" + sFilename + ") failed: " +
                        f.getError());
                } else
				{
					// The server stream is used only for the newer server logic; otherwise the
					// connection stream is tried, and last the URL.
					if (f.bOldLogic == false) isRead = f;
					else
					{
						if (bReported == false)
						{
							// The missing new logic is reported only once per run, since bReported
							// is static.
							bReported = true;
							DebgMesg("new server logic not available");
						}
					}
				}

                if (isRead == null)
                {   // try standard logic via connection with / as prefix
					isRead = conn.getFileStream ("/" + sFilename);
                }
				else DebgMesg("parse file " + sFilename + " via new method");
            }

            if (isRead == null)
            {   // use conventional method: try to read via URL
                root = db.parse(new URL(LxPortal.makeURLstring("/" +
                    sFilename)).toString());
            }
            else
            {
			    root = db.parse(new InputSource(new BufferedReader(new
                    InputStreamReader(isRead, "UTF8"))));
            }
		}
		catch (SAXParseException spe)
		{
			// build error message
            exTemp = spe;
			if (spe.getException() != null) exTemp = spe.getException();

			sError = "Parse error in file " + sFilename +
				" at line " + spe.getLineNumber();
		}
		catch (SAXException sxe)
		{
            exTemp = sxe;
			// build message
			if (sxe.getException() != null) exTemp = sxe.getException();
			sError = "parseFile: " + sxe.getMessage();
		}
		catch (ParserConfigurationException pce)
		{
            exTemp = pce;
			// build message
			sError = "parseFile: " + pce.getMessage();
		}
		catch (IOException ioe)
		{
            exTemp = ioe;
			sError = "parseFile: " + ioe.getMessage();
		}

		// return parser result
		if (sError == null)
		{
			// parsing successful
			if (root != null)
			{ // get document element
				elem = root.getDocumentElement();
				// Success needs both no error and a document; elem stays null otherwise.
				bStatus = true;
			}
		}
		else
		{
			ConsMesg(sError);
            if (exTemp != null) exTemp.printStackTrace();
		}
		root = null;

		return bStatus;
	}

	/**
	 * Set the IP addresses.
	 * @param conn ToolServer connection.
	 * @param sIPaddr Fields with rows of content (each terminated by a newline)
	 * @exception JHLException in case of failure
	 */
	public static boolean putIPAddresses (LxmpConnection conn, String[] sIPaddr)
		throws JHLException
	{
		boolean bSuccess = false;
		try
		{
			// prepare server and do command execution
			bSuccess = conn.LOC_PutIPFilters (getCharArray(sIPaddr));
		}
		catch (IOException exIO)
		{	// tranform to JHLException
			throw new JHLException (conn.getErrorText());
		}

		return bSuccess;
	}

    /**
     * Reads the <emphasised>default</emphasised> login information.
     * @param sURLPrefix URL of the file with the login details.
     * @return String - 'null' on success and error text otherwise.
     */
    public static String readLoginDetails(String sURLPrefix)
    {
		 String sResult = "no details found";
        String[] sLoginData = getFileViaURL (sURLPrefix);

        // check response
        if ((sLoginData.length == 2) && (sLoginData[0] == null))
        {
            sResult = sLoginData [1];
        }
        else
        {   // read default values
            int iCnt, iHits = 0;

            // browse through lines and search for definition like:
            //    jpg - 394 - 226 - 0
            // where 1st value is filename of background image
            // combo-box width (394), edit field width (226) and edit
            // field linecount (0) may be considered as defaults
            for (iCnt = 0; iCnt < sLoginData.length; iCnt++)
            {
                String sTemp = sLoginData[iCnt].trim();
                if (!sTemp.startsWith("#"))
                {
                    StringTokenizer stk = new StringTokenizer(sTemp);
                    // The first non-comment line with exactly four whitespace separated tokens
                    // wins; a non-numeric width throws NumberFormatException to the caller.
                    if (stk.countTokens() == 4)
                    {
                        // pick-up details
                        iHits = 1;
                        sLoginFileName = stk.nextToken().trim();
                        iArgsLogin = new int[3];
                        iArgsLogin [0] = new Integer(stk.nextToken().
                            trim()).intValue();
                        iArgsLogin [1] = new Integer(stk.nextToken().
                            trim()).intValue();
                        iArgsLogin [2] = new Integer(stk.nextToken().
                            trim()).intValue();
                        // Setting the counter past the end stops the loop after the first match.
                        iCnt = sLoginData.length;
                    }
                }
            } // end for
            if (iHits == 1) sResult = null;
        }

        return sResult;
    }

	/**
	 * Enters an XML file into a standard output XML file.
	 * @param conn ToolServer connection [in].
	 * @param sFilename Name of file to be stuffed  [in].
	 * @param sNamespace Name of namespace to be used  [in].
	 * @param sOutputfilename Name of output file to produce [in].
	 * @param bTruncate Set TRUE to use truncate instead of replace [in].
	 * @return false on errors or not successful, true otherwise.
	 * @exception JHLException in case of failure
	 */
	static public boolean stuffDataWithOutput (LxmpConnection conn,
        String sFilename, String sNamespace, String sOutputfilename,
        boolean bTruncate)
		throws JHLException
	{
		boolean bSuccess = false;

        // check parameter first
        if ((sFilename != null) && (sFilename.length() > 0) &&
            (sNamespace != null) && (sNamespace.length() > 0) &&
            (sOutputfilename != null) && (sOutputfilename.length() > 0))
        {
		    try
		    {   // prepare server and do command execution
			    bSuccess = conn.LCM_PutXML (sFilename, sNamespace,
                    sOutputfilename, bTruncate);
		    }
		    catch (IOException exIO)
		    {	// tranform to JHLException
			    throw new JHLException (conn.getErrorText());
			}
		}

		return bSuccess;
	}

    /**
     * This true, if input string looks like an EMail address.
     * @param sAddress String to be checked as EMail address.
     * @return boolean True if the string looks like valid EMail address.
     */
    public static boolean validateEmailAddr(String sAddress)
    {
        boolean bResult = false;
		// check plausibility
		if (sAddress == null) return bResult;
		int iEnd =  sAddress.length() - 1;
		// Strings shorter than four characters are rejected.
		if (iEnd < 3) return bResult;
		int iPos1 = sAddress.indexOf("@"), iPos2 = sAddress.lastIndexOf("@");
		int iPos3 = sAddress.indexOf(".");

		if ((iPos1 > 0) && (iPos3 > 0) && (iPos1 == iPos2) && (iPos1 != iEnd) &&
			(iPos3 != iEnd) && (iPos3 != iPos1 + 1))
		{   // format looks plausible
			// When the first dot lies before the '@', the last dot must come after the '@' with at
			// least one character between them.
			if (iPos3 > iPos1) bResult = true;
			else
			{   // check lastIndexOf
				iPos2 = sAddress.lastIndexOf(".");
				if ((iPos2 > iPos3) && (iPos2 > iPos1 + 1) && (iPos2 != iEnd))
					bResult = true;
			}
		}

        return bResult;
    }

	/**
	 * Serves as helper class in order to output errors generated during parsing.
	 */
	static class myErrorHandler extends DefaultHandler
	{
		myErrorHandler(LxmpUtils parser)
		{
			owner = parser;
		}

		public void error(SAXParseException spe) throws SAXException
		{
			String sPath = spe.getSystemId();
			if (sPath == null) sPath = "null";
			ConsMesg("Error: URI=" +
				sPath + " (line " +
				spe.getLineNumber() + "): " +
				spe.getMessage());
			if (owner.sError == null)
				owner.sError = "Parse error in file " + sPath +
					" at line " + spe.getLineNumber();
		}

		private final LxmpUtils owner;
	}
}
