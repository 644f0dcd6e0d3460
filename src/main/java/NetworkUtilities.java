/*
 * Performs privileged client-side work behind one shared permission step: writing, renaming and
 * deleting local files, showing file and directory dialogs, reading system properties, creating
 * print jobs, opening URL connections and sockets, resolving host names and starting external
 * processes. Nearly every public method first calls ValidateAccess, which reads the JVM vendor
 * once, caches it in iVendor and returns a mode. In mode 1 the method asserts the PolicyEngine
 * SYSTEM permission, in mode 2 it usually runs an AccessController check for the specific
 * resource, and in mode 0 it logs through logPermissionFailure and returns an error value.
 * downLoad and setUpClientEnvironment obtain remote streams from epicNetLib or getFilefromServer
 * and pass them to ReadWriteBinary or ReadWriteASCII, which write them to disk. Failures mostly
 * come back as null, 0, false or message strings, each one printed by logPermissionFailure with a
 * prefix chosen by failure type.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.util.Properties;
import java.util.PropertyPermission;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class NetworkUtilities {
   private static final boolean NWU_DEBUG_MODE = false;
   private static void NWUdbg(String message) {
       System.out.println(message); 
   }
 
   // Cache information about this to speed things up
   private static int iVendor = -1; 
   //
   // This private static method is called by most other methods in this
   // utility to discern the JVM vendor and thereby decide what mode
   // to use.
   // Returns 0 if no access is possible, 1 if the Microsoft PolicyEngine
   // is to be used, 2 if the AccessController is to be used.
   //
   private static int ValidateAccess(int i) {
      int iReturnAccess = 0;
      // Vendor detection runs only once. Later calls skip straight to choosing the mode from the
      // cached value.
      if (iVendor < 0) { 
         // Only the first character of java.vendor is compared, ignoring case, so any vendor name
         // starting with m or M selects the PolicyEngine branch.
         if (System.getProperty("java.vendor").substring(0,1).equalsIgnoreCase("m")) {
            iVendor = 1;
         } else {
            iVendor = 0;
         }
      }
      if (iVendor == 0) {
         // For a vendor not starting with m, a nonzero argument yields mode 2 at once. Only
         // argument 0 goes through PrivilegeManager.enablePrivilege.
         if (i != 0) {
            iReturnAccess = 2;
         } else {
            // Both privileges must be enabled. If either call throws ForbiddenTargetException, the
            // result stays 0 even when the first call succeeded.
            try {
                PrivilegeManager.enablePrivilege( "UniversalFileAccess" );
                PrivilegeManager.enablePrivilege( "TerminalEmulator" );
                iReturnAccess = 2;
            }
            catch (ForbiddenTargetException e) {
               // Only ForbiddenTargetException is caught here, so any other exception from
               // enablePrivilege propagates to the calling method.
               System.out.println("Exception in asserting permission (non-MS-JVM)");
            }
         }
      } else {
          try {
             //
             // Microsoft JVM provides the PolicyEngine class that 
             // enables and asserts suitable permissions
             //
             if (Class.forName("com.ms.security.PolicyEngine") != null) {
               iReturnAccess = 1;
             }
          } catch (Throwable t) {
             System.out.println("Exception in asserting permission (MS-JVM)");
          }
      }
      return iReturnAccess;
   }

    /**
     * Copies all characters from inputStream into sFile and returns 1, or returns 0 on a
     * permission or I/O failure. The input reader is not closed here; downLoad closes it
     * afterwards through epicNetLib.Close.
     */
    private static int ReadWriteASCII(BufferedReader inputStream, String sFile) {
      // NetworkUtilities.ReadWriteASCII
      String loc = "ReadWriteASCII";
      char[] cchFile = new char[4096];
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
          case 0: logPermissionFailure(0, loc, null);
                  return 0;
          case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
          // This check runs before the try block, so a denial throws AccessControlException out to
          // the caller instead of returning 0.
          case 2: AccessController.checkPermission (new FilePermission(sFile, "write"));
                   break;
      }
      try {
          File fileBas = new File(sFile);
          // FileWriter(File) creates the file or truncates an existing one, so the previous
          // content is replaced rather than appended to.
          FileWriter fw = new FileWriter(fileBas);
          int cchActual;

          // read returns the number of characters actually filled, which may be under 4096, or -1
          // at end of stream. Only that count is written each round.
          while ((cchActual = inputStream.read(cchFile, 0, cchFile.length)) != -1) {
            fw.write(cchFile, 0, cchActual);
          }
          // Closing flushes the FileWriter's buffered characters to disk before success is
          // reported.
          fw.close();
          return 1;
      }
      catch (Exception e) {
          logPermissionFailure(1, loc, e);
          return 0;
      }
   }

    /**
     * Returns null when the whole stream was written to sFile, otherwise a message naming the
     * file. setUpClientEnvironment counts any non-null result as an error.
     */
    private static String ReadWriteBinary(InputStream is, String sFile) {
         // NetworkUtilities.ReadWriteBinary
      String loc = "ReadWriteBinary";
      int iValidationResult = ValidateAccess(1);
      byte[] buffer = new byte[4096];
      switch (iValidationResult) {
			   case 0: 
			       logPermissionFailure(0, loc, null);
						  return "Permission failure on file "+sFile;
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
		      case 2: 
					    // As in ReadWriteASCII, a denied check here escapes the method as an
					    // exception rather than becoming a message.
					    AccessController.checkPermission (new FilePermission(sFile, "write"));
							 break;
      }
      try {
        // Mode "rw" opens an existing file without truncating it, so writing starts at offset 0
        // over the old bytes.
        RandomAccessFile fos = new RandomAccessFile(sFile, "rw");
        if (fos == null) {
            return "Can't access output file "+sFile;
        }
        int cchActual;

        while ((cchActual = is.read(buffer, 0, buffer.length)) != -1) {
            fos.write(buffer, 0, cchActual);
        }
        // Cuts off whatever old content lies past the bytes just written. For example, writing
        // 6000 bytes over a 10000-byte file leaves the pointer at 6000, and the length is set to
        // 6000.
        fos.setLength(fos.getFilePointer());
        fos.close();
        return null;
      }
      catch (Exception e) {
         logPermissionFailure(1, loc, e);
         return "Exception while writing file "+sFile;
      }
    }

   /**
    * Opens sFile for appending and returns the writer, or null on refusal or error. The caller
    * must write to the writer and close it.
    */
   public static FileWriter WriteASCII (final String sFile) {
      String loc = "WriteASCII";
      FileWriter fos = null;
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
			   case 0: logPermissionFailure(0, loc, null);
				         return fos;
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
		      case 2: AccessController.checkPermission (new FilePermission(sFile, "write"));
							 break;
      }
      try {
         // The second argument true selects append mode, so existing text is kept and new text
         // goes after it.
         fos = new FileWriter(sFile, true);
      }
      catch (Exception e) {
         logPermissionFailure(1, loc, e);
      }
      return fos;
   }

   //
   // Compares an installed file against the server's version data
   // (name suffix, modification time in seconds, size in bytes).
   // Returns null if the file is current, otherwise a message starting
   // with '!' (file must be refreshed) or '#' (no version data).
   //
   public static String checkInstalledFiles(String sFile, String[][] versionInfo) {
      String loc = "checkInstalledFiles";
      int iIndex = -1;
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
			   case 0: logPermissionFailure(0, loc, null);
				         return "!no access permission";
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
		      // Mode 2 only needs read permission, because the file is just tested for existence,
		      // length and modification time.
		      case 2: AccessController.checkPermission(new FilePermission(sFile, "read"));
							 break;			   
      }
      File file = new File(sFile);
      // Existence is checked before the version data, so a missing file reports "!file not found"
      // even when versionInfo is null.
      if (!file.exists()) {
         return "!file not found";
      }
      if (versionInfo == null) { 
          return "#version data absent";
      }
      iIndex = -1;
      // The first entry whose name is a suffix of sFile wins. For example, a suffix "a.jar"
      // matches both "lib/a.jar" and "lib/data.jar", so entry order matters.
      for (int ii = 0; ii < versionInfo.length; ii++) {
		   if (sFile.endsWith(versionInfo[ii][0])) {
                iIndex = ii;
                break;
           }
      }
      if (iIndex < 0) {
          return "#version data missing";
      }
      if (versionInfo[iIndex][1] == null) {
          return "#version data absent";
      }
      String[] aVerInfo = versionInfo[iIndex];
      // The server time is a count of seconds parsed as an int. A non-numeric value throws
      // NumberFormatException, which this method does not catch.
      long lTimeFromServer = Integer.parseInt(aVerInfo[1]);
      // Size is compared first, and any size mismatch forces a refresh whatever the times are.
      // Only for equal sizes is the server time compared with the local lastModified value
      // converted from milliseconds to seconds.
      if (Integer.parseInt(aVerInfo[2]) == file.length()) {
         // Example: server time 1000 and local lastModified 999500 ms give 999 s, so 1000 > 999
         // and the server copy counts as newer.
         if (lTimeFromServer > (file.lastModified() / 1000)) {
             return "!server file more recent";
         } 
      } else return "!server file size difference";
      // null means equal size and a server time no later than the local file's time.
      return null;
   }

  /**
   * Returns true only when File.delete succeeded. Permission refusals, denied checks and
   * exceptions all give false.
   */
  public static boolean deleteFile(final String sFile) {
    String loc = "deleteFile";
    boolean bSuccess = false;
    // The permission switch sits inside the try, so a denied AccessController check is caught,
    // logged and turned into false.
    try {
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
          case 0: logPermissionFailure(0, loc, null);
                  return bSuccess;
          case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                  break;
          case 2: AccessController.checkPermission (new FilePermission(sFile, "delete"));
                  break;

        }
        // File.delete reports failure by returning false rather than throwing, which is why the
        // result is tested separately.
        bSuccess = (new File(sFile)).delete();
        if (!bSuccess)
            System.out.println("deleteFile "+sFile+" - file not deleted");
    } catch (Exception e) {
       logPermissionFailure(1, loc, e);
       bSuccess = false;
       System.out.println("Exception in deleteFile for "+sFile+": "+e.getMessage());
    }
    return bSuccess;
  }

//
// Downloads a file via HTTP
//
   public static String downLoad(Frame fr, URLInfo UrlInfo, boolean bBinary, String sSession, LxmpConnection LxmpCon, String epicServer) {
      // NetworkUtilities.downLoad
      boolean busy = false;
      // Stays null when the download succeeded or when the user cancelled the save dialog, so
      // callers cannot tell those two cases apart.
      String error = null;
      String url = null;
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
			   case 0: logPermissionFailure(0, "downLoad", null);
				         return "No permission to download file "+UrlInfo.getFileName();
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
		      // Mode 2 checks read permission on all files, because the target path is unknown
		      // until the user picks it in the dialog.
		      case 2: AccessController.checkPermission(new FilePermission("<<ALL FILES>>", "read"));
							 break;
   		}

      try {
         BufferedReader in;
         FileDialog fd;
         Frame pf = fr;
         Point p = null;
			   // Without a caller frame, a new Frame becomes the dialog owner, fr is switched to
			   // LxPortal.parentFrame and p stays null. The dialog is then placed by
			   // LxPortal.setDialogLocation instead of 50 pixels right of and below fr.
			   if (fr == null) {
                pf = new Frame();
                fr = LxPortal.parentFrame;
         } else {
            p = fr.getLocation();
         }
         fd = new FileDialog(pf, "Download File", FileDialog.SAVE);
   	  	 if (p == null) {
            LxPortal.setDialogLocation(fd);
         } else {
            fd.setLocation(p.x + 50, p.y + 50);
         }
         URL URLObj = UrlInfo.getIPUrl();
         url = URLObj.toString();
         // The suggested name is whatever follows the last slash of the IP URL. For example,
         // ".../dir/report.txt" gives "report.txt", and a URL ending in "/" gives an empty name.
         int lastSlashIndex = url.lastIndexOf('/');
         int lastIndex = url.length();
         String fileName = url.substring(lastSlashIndex + 1, lastIndex);
         fd.setFile(fileName);
         // The FileDialog is modal, so execution waits here until the user confirms or cancels.
         fd.show();

         String dir = fd.getDirectory();
         String outpath = fd.getFile();

         // A cancelled dialog leaves the directory or file null, and the method then returns
         // without reading anything from the server.
         if (outpath != null && dir != null) {
            outpath = dir + outpath;
            if (bBinary) {

               getFilefromServer getStream;
               // The getFilefromServer instance decides the route. When bOldLogic is set, the
               // bytes come from epicNetLib.GetFileBinary using the path part of the URL;
               // otherwise the getFilefromServer object is itself read as the stream.
               getStream = new getFilefromServer(LxmpCon,epicServer,0);
               InputStream inputStream;
               epicNetLib epicLib = null;
               
               if (getStream.bOldLogic){
                  epicLib = new epicNetLib(UrlInfo, sSession);
                  inputStream = epicLib.GetFileBinary(URLObj.getFile());
               } else {
                  inputStream = getStream;
               }
               if (inputStream == null) {
                  error = "Failed to read via URL "+url;
               }
               else {
                  error = ReadWriteBinary(inputStream, outpath);
                  // Close is called only for streams that epicLib produced, not for the
                  // getFilefromServer stream.
                  if(epicLib != null)
 	                   epicLib.Close(inputStream);
               }
            }

            else {
               // Text downloads always go through epicNetLib.GetFile, whatever bBinary mode the
               // server stream logic would choose.
               epicNetLib epicLib = new epicNetLib(UrlInfo, sSession);
               in = epicLib.GetFile(URLObj.getFile());
               if (in == null) { 
                  error = "Failed to read via URL "+url; 
               }
               else {
                  if (ReadWriteASCII(in, outpath) == 0) {
                     error = "Failed to write file "+outpath;
                  }
                  epicLib.Close(in);
               }
            }
         }
      } catch (JHLException e) {
         // JHLException is reported with its own message and stack trace and is not passed to
         // logPermissionFailure, unlike the general Exception case below.
         error = "JHL exception during download via URL "+url;
         System.out.println(error+"\nDetails: "+e.getMessage());
         e.printStackTrace();
      } catch (Exception e) {
         error = "Exception during download via URL "+url;
         logPermissionFailure(1, "downLoad", e);
         System.out.println(error+"\nDetails: "+e.getMessage());
         e.printStackTrace();
      }
      if (busy) {
         fr.setCursor(LxPortal.LxCursor);
      }
      return error;
   }

   //
   // Prompts the user for a .gif file to save to and returns an output
   // stream on it, or null if no file was chosen.
   //
   public static FileOutputStream getFileOutStream(final Frame frame, String baseName) {
      // NetworkUtilities.getFileOutStream
      String loc = "getFileOutStream";
      // Returns an open stream on the chosen file, or null on refusal, cancellation or error. The
      // caller owns the stream and must close it.
      FileOutputStream fop = null;
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
			   case 0: logPermissionFailure(0, loc, null);
				         return fop;
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
		      case 2: AccessController.checkPermission(new FilePermission("<<ALL FILES>>", "read"));
							 break;
      }
      try {
         FileDialog filedialog = new FileDialog(frame, "Save File", FileDialog.SAVE);
         // The filter offers only names ending in ".gif" in the dialog's listing.
         filedialog.setFilenameFilter(new FilenameFilter() {
            public boolean accept(File file, String name) {
                return name.endsWith(".gif");
         }
         });
         // A null base name makes the suggested file "*.gif".
         if (baseName == null) baseName = "*";
         filedialog.setFile(baseName + ".gif");
         filedialog.show();
   
         String dir = filedialog.getDirectory();
         String path = filedialog.getFile();
         if (dir != null && path != null) {
            File file  = new File(dir + path);
            // FileOutputStream creates the file or truncates an existing one as soon as it is
            // opened.
            fop = new FileOutputStream(file);
         }
      } catch(Exception e) {
        logPermissionFailure(1, loc, e);
        System.out.println(e);
      }
      return fop;
  	}
   
   public static String[] getClassPath () {
      // NetworkUtilities.getClassPath();
      String[] results;
      // On success the result has one element, the class path. On failure it has two, "error" and
      // a message, so callers can tell the cases apart by length or by the first element.
      int iValidationResult = ValidateAccess(1);
      // Because the switch is inside the try, a denied PropertyPermission check is caught and
      // logged as failure type 2, a security exception.
      try {
         switch (iValidationResult) {
			   case 0: logPermissionFailure(0, "getClassPath", null);
				         results = new String[2];
				         results[0] = "error";
						 results[1] = "Permission not granted to read system property java.class.path";
				        return results;
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
		      case 2: AccessController.checkPermission(new PropertyPermission("java.class.path", "read"));
							 break;
         }
         results = new String[1];
         results[0] = System.getProperty("java.class.path");
      }
      catch (Exception e) {
		   logPermissionFailure(2, "getClassPath", e);
         results = new String[2];
         results[0] = "error";
			results[1] = "Failure while reading system property java.class.path";
      }
	  return results;

   }

  /**
   * Returns the property value, or null when access is refused, an exception occurs or the
   * property is not set. These three cases cannot be told apart.
   */
  public static String readProperty(String sKey) {
      // NetworkUtilities.readProperty
      String loc = "readProperty";
      String value = null;	
      try {
         int iValidationResult = ValidateAccess(1);
		 switch (iValidationResult) {
			   case 0: logPermissionFailure(0, loc, null);
				         return null;
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
				    // Mode 2 checks read permission for exactly the requested key, not for all
				    // properties.
				    case 2: AccessController.checkPermission(new PropertyPermission(sKey, "read"));
							 break;
         }	
	     value = System.getProperty(sKey);
      } catch (Exception e) {
		 logPermissionFailure(1, "readProperty", e);
	     e.printStackTrace();
      }
      return value;
   }

   public static PrintJob getPrintJob(String printJobName, Frame fr) {
      // NetworkUtilities.getPrintJob
      PrintJob pj = null;
      String loc = "getPrintJob";
      Frame myFrame = fr;
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, loc, null);
                   return pj;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
           case 2: AccessController.checkPermission(new RuntimePermission ("queuePrintJob"));
                   break;
      }

    try {
      // Toolkit.getPrintJob requires a non-null frame, so a new Frame stands in when none is
      // given.
      if (myFrame == null) {
         myFrame = new Frame();
      }
      Toolkit k = myFrame.getToolkit();
      Properties p = new Properties();
      // getPrintJob shows the platform print dialog and returns null if the user cancels it. An
      // empty Properties object supplies no preset print options.
      pj = k.getPrintJob(myFrame, printJobName, p);
    } catch (Exception e) {
            logPermissionFailure(1, loc, e);
    }
      return pj;
   }

   //
   // This method corresponds to the pure use of java.net.URLConnection
   //
   public static  URLConnection getRemoteURLConnection( URLInfo URLInf, boolean wanIPAddress) {
      // NetworkUtilities.getRemoteURLConnection;
      URLConnection uc = null;
      String loc = "getRemoteURLConnection";
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, loc, null);
                   return uc;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
           // The check targets the host name and port. Depending on wanIPAddress, the connection
           // may actually use the IP-address form of the URL.
           case 2: AccessController.checkPermission (new SocketPermission(URLInf.getHostName()+":"+URLInf.getPort(),
					"connect"));
                   break;
      }
      try {
         URL url;
	   	 if (wanIPAddress) {
            url = URLInf.getIPUrl();
         } else {
            url = URLInf.getHostNameUrl();
         }
         // openConnection only creates the connection object. The network connection is made
         // later, for example by getRemoteContentLength or getRemoteURLInputStream.
         uc = url.openConnection();
      } catch (Exception e) {
         logPermissionFailure(1, loc, e);
      }
      return uc;
   }

   /**
    * A result of 0 or more is the length the server reported. -1 means permission was refused or
    * the length is unknown even though headers arrived, -2 means an exception and -3 means no
    * response headers at all.
    */
   public static int getRemoteContentLength(java.net.URLConnection connection) {
      // NetworkUtilities.getRemoteContentLength;
      int contentLen = -1;
      String loc = "getRemoteContentLength";
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, loc, null);
                   return contentLen;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
           case 2: AccessController.checkPermission (new SocketPermission(connection.getURL().getHost()+":"+
                        connection.getURL().getPort(),
                        "connect"));
                   break;
      }
      try {
			  // getContentLength connects first if the connection is not yet open, so network
			  // errors surface here and are caught.
			  int iNewLen = connection.getContentLength();
			  if (iNewLen < 0) {
			    // A negative length without any header field means that
			    // no response was received at all.
			    if (connection.getHeaderField(0) == null) {
				    iNewLen = -3;
				}
			  }
              contentLen = iNewLen;
      } catch (Exception nhe) {
            contentLen = -2;
            logPermissionFailure(1, loc, nhe);
      } 
      return contentLen;
   }

   public static Socket getRemoteSocket(String sHostName, int iPort) throws UnknownHostException, IOException {
      // NetworkUtilities.getRemoteSocket;
      Socket socket = null;
      String loc = "getRemoteSocket";
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, loc, null);
                   return socket;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
           case 2: AccessController.checkPermission (new SocketPermission(sHostName+":"+iPort,
					"connect"));
                   break;
      }
      // UnknownHostException and IOException are thrown on to the caller as the signature
      // declares. Any other exception, such as a SecurityException, is logged and null is
      // returned.
      try {
         socket = new Socket(sHostName, iPort);
      }
      catch (UnknownHostException e) {
         throw e;
      }
      catch (IOException e) {
        throw e;
      }
      catch (Exception e) {
         logPermissionFailure(1, loc, e);
      }
      return socket;
   }
   //
   // Opens the input stream of the given connection; returns null on
   // failure, except for an unknown host which is passed to the caller.
   //
   public static InputStream getRemoteURLInputStream(URLConnection uc) throws UnknownHostException {
      // NetworkUtilities.getRemoteURLInputStream;
      InputStream inStream = null;
      String loc = "getRemoteURLInputStream";
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, loc, null);
                   return inStream;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
           case 2: AccessController.checkPermission (new SocketPermission(uc.getURL().getHost()+":"+
                        uc.getURL().getPort(),
                        "connect"));
                   break;
      }
 	  try {
          // getInputStream connects if needed. Errors other than an unknown host are logged and
          // give a null stream.
          inStream = uc.getInputStream();
      } catch (java.net.UnknownHostException e) {
         throw e;
      } catch (Exception e) {
         logPermissionFailure(1, loc, e);
         e.printStackTrace();
       }
       return inStream;
  }

   /**
    * Prints one line whose prefix depends on the type: 0 means no permission, 1 an exception, 2 a
    * security exception, and any other value a generic failure. For example, type 1 from
    * deleteFile with an IOException gives "Exception while executing function deleteFile; class =
    * java.io.IOException; exception: " followed by the message.
    */
   private static void logPermissionFailure(int iFailureType, String sFunction, Exception e) {
      String sPrefix;
      if (iFailureType == 0) {
         sPrefix = "No permission for function ";
      } else if (iFailureType == 1) {
         sPrefix = "Exception while executing function ";
      } else if (iFailureType == 2) {
         sPrefix = "Security exception while executing function ";
      } else {
         sPrefix = "Failure during function ";
      }
      String sMessage = sPrefix + sFunction;
      if (e != null) {
         String excMessage = e.getMessage();
         String excClass = e.getClass().getName();
         sMessage = sMessage + "; class = " + excClass + "; exception: " + excMessage;
      }
      System.out.println(sMessage);
   }

   //
   // getFilePath - prompts the user for a directory
   //
   public static String getFilePath() {
      // Uses no owner frame and no starting directory, with the dialog title "Install Portal".
      return getFilePath(null, "Install Portal", null);
   }

   //
   // getFilePath: the returned String is the directory chosen in the
   // file dialog; the file name is dropped.
   //
   public static String getFilePath(Frame frame, String dialTitle, String currentPath) {
      // NetworkUtilities.getFilePath
      String dir = null;
      String loc = "getFilePath";
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, loc, null);
                   return null;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
           case 2: AccessController.checkPermission(new FilePermission("<<ALL FILES>>", "read"));
                   break;
   	  }
      try {
         Frame pf = frame;
         if (pf == null) pf = new Frame();
         FileDialog fd = new FileDialog(pf, dialTitle, FileDialog.SAVE);
         // A SAVE dialog needs a file name before the user can confirm, so a placeholder is set.
         // Only getDirectory is used afterwards, and the file name is discarded.
         fd.setFile("Directory chooser- file name will be dropped");
         if (currentPath != null) fd.setDirectory(currentPath);
         fd.show();
         // getDirectory returns null when the user cancels, and that null is passed back to the
         // caller.
         dir = fd.getDirectory();
      }
      catch (SecurityException e) {
         logPermissionFailure(2, loc, e);
         dir = null;
      }
      return dir;
   }
   //
   // getDirectoryPath - lets the user choose a directory and returns its
   // path with a trailing separator, or null if nothing was chosen
   //
   public static String getDirectoryPath(Frame frame, String title, String sAbsPrefix) {
      // NetworkUtilities.getDirectoryPath
      String returnValue = null;
      String operation = "getDirectoryPath";
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, operation, null);
                   return returnValue;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
           case 2: AccessController.checkPermission(new FilePermission("<<ALL FILES>>", "read"));
                   break;
      }
      try {
         String fileSeparator = System.getProperty("file.separator");

         // This modal JDialog is only the parent of the file chooser and is never shown by this
         // method. Placing it at the frame's position puts the chooser near the caller's window.
         JDialog fd = new JDialog(frame, "???", true);
         if (frame != null) {
            fd.setLocation(frame.getLocation().x, frame.getLocation().y);
         }
         JFileChooser jfc = new JFileChooser();
         // With no prefix, the current directory "." is preselected in the chooser.
         if (sAbsPrefix == null) sAbsPrefix = ".";
         File fh = new File(sAbsPrefix);
         jfc.setSelectedFile(fh);
         if (title != null) jfc.setDialogTitle(title);
         jfc.setDialogType(JFileChooser.OPEN_DIALOG);
         jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         int result = jfc.showDialog(fd, "Choose");
         // Any result other than APPROVE_OPTION, such as cancel or error, leaves returnValue null.
         if (result == JFileChooser.APPROVE_OPTION) {
             returnValue = jfc.getSelectedFile().getPath();
             if (returnValue != null) {
                 // Example: "C:\data" becomes "C:\data\", while "C:\" already ends in the
                 // separator and is left as it is.
                 if (!returnValue.endsWith(fileSeparator)) {
                     returnValue =  returnValue + fileSeparator; // add trailing separator
                 }
             }
         }
      } catch (Exception e) {
         logPermissionFailure(1, operation, e);
         e.printStackTrace();
      }
      return returnValue;
   }

   //
   // executeProc:  this method can be used to execute arbitrary programs
   // outside the Java VM.
   // Returns 1 if the process was started, otherwise 0.
   //
   public static int executeProc(String[] arrAndOptions) {
      String operation = "executeProc";
      int iOK = 0;
      // Argument 0 makes ValidateAccess enable the Netscape privileges for a vendor not starting
      // with m. Mode 2 therefore needs no extra check before exec.
      int iValidationResult = ValidateAccess(0);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, operation, null);
                   return iOK;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
   	  }
      try {
         Runtime run = Runtime.getRuntime();
         // The first array element is the program and the rest are its arguments. The process is
         // not waited for, so 1 means it was started, not that it succeeded.
         Process proc = run.exec(arrAndOptions);
         if (proc != null) iOK = 1;
      } catch (Exception e) {
         logPermissionFailure(1, operation, e);
      } 
      return iOK;
   }

   //
   // setUpClientEnvironment copies the given files from the /jsetup/
   // directory of the server into the file path of the URLInfo.
   // Returns 1 if all files were copied, otherwise 0.
   //
   public static int setUpClientEnvironment(URLInfo UrlInfo, String[] auxFiles) {
     int iOK = 0;
     String operation = "setUpClientEnvironment";
     int iValidationResult = ValidateAccess(1);
     switch (iValidationResult) {
           case 0: logPermissionFailure(0, operation, null);
                   return iOK;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
      }
      // A null file path skips every entry in the loop, so numErr stays 0 and 1 is returned with
      // no files copied.
      String filePath = UrlInfo.getFilePath();
      int numErr = 0;
      try {
         epicNetLib epLx = new epicNetLib(UrlInfo, null);
         // Each failure is counted and the loop goes on with the next file. A null auxFiles throws
         // inside the try and yields 0.
         for (int ii=0; ii< auxFiles.length; ii++) {
           if (filePath != null) {
	        String outFile = null;
            outFile = filePath + auxFiles[ii];
            // A name that resolves outside filePath, such as "../x.dll", is rejected and counted
            // as an error before any download.
            if (!isWithinDirectory(filePath, outFile)) {
               System.out.println(operation + ": file name " + auxFiles[ii] + " not accepted");
               numErr++;
               continue;
            }
 	        InputStream is = epLx.GetFileBinary("/jsetup/" + auxFiles[ii]);
            // ReadWriteBinary returns null only on success, so any message counts as one error.
            if (ReadWriteBinary(is, outFile) != null) numErr++;
            epLx.Close(is);
           }
         }
         if (numErr == 0) {
            iOK = 1;
         }
      } catch (Exception e) {
         logPermissionFailure(1, operation, e);
         e.printStackTrace();
      }
      return iOK;
   }

   /**
    * Returns true only if sFile, after canonicalization (which resolves "." and ".." and, where
    * the file system supports it, symbolic links), lies inside the directory that sBasePath
    * denotes when names are appended to it directly.
    */
   private static boolean isWithinDirectory(String sBasePath, String sFile) throws IOException {
      // Adding "x" and taking the parent yields the directory that concatenated names land in. For
      // example, "/opt/app/" becomes "/opt/app/x" with parent "/opt/app", while "/opt/app" becomes
      // "/opt/appx" with parent "/opt".
      String base = new File(sBasePath + "x").getCanonicalFile().getParent();
      String target = new File(sFile).getCanonicalPath();
      if (base == null) return false;
      // The trailing separator stops a sibling such as "/opt/app2/f" from matching the base
      // "/opt/app" by plain prefix.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.startsWith(prefix);
   }

   public static boolean existsFile(final String baseName) {
      // NetworkUtilities.existsFile;
      String loc = "existsFile";
      boolean exists = false;
      // The permission switch is inside the try, so a denied check is logged and gives false
      // instead of being thrown.
      try {
         int iValidationResult = ValidateAccess(1);
		 switch (iValidationResult) {
			   case 0: logPermissionFailure(0, loc, null);
				         return exists;
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
		      case 2: AccessController.checkPermission (new FilePermission(baseName, "read"));
								 break;
         }
	     exists = new File(baseName).exists();
      }
      catch (Exception e) {
         logPermissionFailure(1, loc, e);
      }
      return exists;
   }

   public static String getAddressByNameRemote(String sAddr) {
      // NetworkUtilities.getAddressByNameRemote;
      String address = null;
      String loc = "getAddressByNameRemote";
      int iValidationResult = ValidateAccess(1);
      switch (iValidationResult) {
           case 0: logPermissionFailure(0, loc, null);
                   return address;
           case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;
           // This check is outside the try, so a denied resolve permission propagates to the
           // caller.
           case 2: AccessController.checkPermission (new SocketPermission(sAddr,
					"resolve"));
                   break;
      }
      try {
         InetAddress inetAddress = InetAddress.getByName(sAddr);
         // InetAddress.toString gives "hostname/literal-address", with an empty host part when the
         // input was already a literal address.
         address = inetAddress.toString();
      } catch (java.net.UnknownHostException e) {
         // Unknown hosts are reported in-band with the "#EXC#" prefix, while other exceptions
         // leave the result null.
         address = "#EXC#Unknown server " + sAddr;
      } catch (Exception e) {
         logPermissionFailure(1, loc, e);
      }  
      return address;
   }
   
   /**
    * Returns true when some file could not be deleted or a SecurityException stopped the loop. A
    * permission refusal in mode 0 returns false.
    */
   public static boolean uninstallClient (String[] sFiles) {
      // NetworkUtilities.uninstallClient;
      String currentName = "???";
      int iValidationResult = ValidateAccess(1);
      boolean foundError = false;
      String operation = "uninstallClient";
      switch (iValidationResult) {
			   case 0: logPermissionFailure(0, operation, null);
				         return foundError;
				    case 1:
			        PolicyEngine.assertPermission(PermissionID.SYSTEM);
							   break;
      }
      try {

         for (int jj = 0; jj < sFiles.length; jj++) {
            currentName = sFiles[jj];
			// Null entries are skipped. Missing files are printed but not counted as errors, so
			// only failed deletions and security exceptions set the result to true.
			if (currentName != null) {
               File fMyFile = new File(currentName);
               String error = null;
               if (fMyFile == null) {
                  error = "bad path name";
               } else {
                  // The absolute path is used both in messages and as the target of the delete
                  // permission check.
                  currentName = fMyFile.getAbsolutePath();
                  if (!fMyFile.exists()) {
                     error = "file not existing";
                  } else {
                     // The delete check runs for each file even in mode 1. A denial throws out of
                     // the loop, so the remaining files are not processed.
                     AccessController.checkPermission (new FilePermission(currentName, "delete"));
                     if (!fMyFile.delete()) {
                        error = "file not deleted";
                        foundError = true;
                     }
                  }
               }
               if (error != null)
                  System.out.println("uninstallClient file "+currentName+" - "+error);
            }
         }
      } catch (SecurityException e) {
		 logPermissionFailure(2, operation, e);
         System.out.println("SecurityException in uninstallClient for "+currentName+": "+e.getMessage());
		 foundError = true; 
      }
      return foundError;
   }

   //
   // Renames a file; the permission check is made on sAccessibilityTest.
   //
   public static boolean renameFile(final String sFile, final String sNewName, final String sAccessibilityTest) {
      // NetworkUtilities.renameFile
      boolean returnFlag = false;
      String loc = "renameFile";
      String error = null;
      int iValidationResult = ValidateAccess(1);
		  switch (iValidationResult) {
			    case 0: logPermissionFailure(0, loc, null);
				          return returnFlag;
				    case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
							    break;
		      // The permission check uses sAccessibilityTest rather than sFile or sNewName, and
		      // requires read, write and delete together.
		      case 2: AccessController.checkPermission (new FilePermission(sAccessibilityTest, 
                                                                  "read,write,delete"));
							 break;      	
      }
      try {
         File f = new File(sFile);
         File dest = new File(sNewName);
         // renameTo reports failure by returning false without an exception. In that case nothing
         // is printed and false is returned.
         returnFlag = f.renameTo(dest);
      }
      catch (Exception e) {
         logPermissionFailure(1, loc, e);
         error = e.getMessage();
	     if (error == null) error = "Exception during rename file";
      } 
      // A non-null error exists only after an exception. It forces false and prints both names
      // together with the message.
      if (error != null) {
	     returnFlag = false;
         System.out.println("Rename file "+sFile+" -> "+sNewName+" failed.");
         System.out.println("Error: "+error);
      }
      return returnFlag;
   }
 
   //
   // Switches to the system look and feel; only possible on the MS JVM
   //
   public static void setLookAndFeel(LxPortal Portal) {
        // Only mode 1 switches to the system look and feel and refreshes the component tree of
        // Portal. Modes 0 and 2 both log a permission failure and change nothing.
        switch (ValidateAccess(0)) {
	       case 1: PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   try {
                       UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                       SwingUtilities.updateComponentTreeUI(Portal);
                   } catch (Exception e) {
                        logPermissionFailure(1, "setLookAndFeel", e);
                        e.printStackTrace();
                   } 
            break;
           default: logPermissionFailure(0, "setLookAndFeel", null);
	    } 
   }
}
