/*
 * Sends one plain-text mail with one base64 attachment as a MIME multipart message over a raw SMTP
 * socket. The constructor builds the message head and opens the socket and its streams. Either
 * sendMail overload then runs the same sequence: sendHeader for the greeting, HELO, MAIL, RCPT and
 * DATA; the attachment part; sendTrailer; and finally closeAll. The last error is kept in sError,
 * and null there means no error. Callers construct the object, optionally check isOpened, then
 * call sendMail once.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

/**
    <PRE>

     This class represents an SMTP connection (socket, streams, etc...)
     and has the semantics necessary to send one mail message, with
     an attachment, through a user-specified SMTP server.

     If the connection cannot be opened, this class reports the error
     to the user by calling MessageDialog.Message() directly.

   </PRE>
 */
public class smtpLib
{
    private String fromAddress;
    private String toAddress;
    /**
     * Parallel to urlconnection: entry i of each array describes the same attachment.
     */
    private URLInfo[] myurlInfo;
    private java.net.URLConnection[] urlconnection;
    private String host;
    /**
     * Message head built once in the constructor and written raw right after the server accepts
     * DATA.
     */
    private String startProtocol;
    Socket smtpSocket;
    DataOutputStream out;
    BufferedReader in;
    String fileName;
    private String attachProtocol;
    String encoding;
    /**
     * Last error text, or null while nothing has failed; isOpened and both sendMail overloads read
     * it.
     */
    private String sError;

    /**
      Open an SMTP connection on the specified server.

      @param shost The name of the server, e.g., "mail.example"

      @param to Recipient of the mail.

      @param cc Carbon copy list of recipients of the mail message.
      Can be null.

      @param subject Subject line for the message.

      @param mailtext Text for a plain-text message.  Can be null.
     */
    public smtpLib (String shost,
                    int port,
                    String to,
                    String from,
                    String cc,
                    String subject,
                    String mailtext) throws UnknownHostException, IOException, Exception
    {
        host = shost;
        toAddress = to;
        fromAddress = from;
        LxPortal.writeLog(this, "SMTP - host: " + shost + ", port: " + port, 2);

        // The head is To, an optional Cc, From, Subject and MIME headers, then a text part, and it
        // ends with an opening boundary so the attachment part can follow directly.
        startProtocol = "To: " + to + "\r\n";
        if (cc != null)
          startProtocol += "Cc: " + cc + "\r\n";
        startProtocol += "From: " + from + "\r\n" + "Subject: " + subject + "\r\n" +
                         "Mime-Version: 1.0\r\n" +
                         "Content-Type: multipart/mixed; boundary=arbitraryBoundaryString\r\n" +
                         "\r\n" + "--arbitraryBoundaryString\r\n" +
                         "Content-Type: text/plain; charset=\"us-ascii\"\r\n" +
                         "Content-Transfer-Encoding: 7bit\r\n" + "\r\n";
        if (mailtext != null)
          startProtocol += mailtext + "\r\n";
        startProtocol += "\r\n" + "--arbitraryBoundaryString\r\n";

        out = null;
        in = null;

        try
        {
             smtpSocket = NetworkUtilities.getRemoteSocket(host, port);

             if (smtpSocket != null)
             {
               out = new DataOutputStream(smtpSocket.getOutputStream());
               in = new BufferedReader(new InputStreamReader(smtpSocket.getInputStream()));
             }

             // Returning here skips the error dialog. If the socket came back null the streams
             // stay null, and the three-argument sendMail checks for that before sending.
             return;
            }
            catch (UnknownHostException e)
            {
              LxPortal.writeLog(this, "Unknown Host Exception: " + host, 8);
            }
            catch (IOException e)
            {
              LxPortal.writeLog(this, "IO Exception: " + e.getMessage(), 8);
            }
            catch (Exception e)
            {
              LxPortal.writeLog(this, "Exception: " + e.getMessage(), 8);
            }

            // Reached only after an exception, so any half-opened socket or stream is released
            // before the user is told.
            closeAll ();
            // A generic connection message is used when no more specific error was recorded.
            if (sError == null)
              sError = "Could not connect to SMTP server on " + host + ".";

            MessageDialog.Message(LxPortal.parentFrame, sError,
                                  LxPortal.sPortalName + " Mailer", JOptionPane.ERROR_MESSAGE, MessageDialog.MB_OK);
    }

    /**
       Closes all streams and sockets that make up an open SMTP session.
     */
    private void closeAll ()
    {
      // Each field is set to null after closing so a later call skips it and the null checks in
      // sendMail see a closed session.
      try
      {
        if (in != null)
        {
            in . close ();
            in = null;
        }

        if (out != null)
        {
            out . close ();
            out = null;
        }

        if (smtpSocket != null)
        {
            smtpSocket . close ();
            smtpSocket = null;
        }
      }
      catch (Exception e)
      {
        LxPortal.writeLog(this, "SMTP - socket or streams could not be closed.", 8);
      }
    }

    /**
      Have we opened this mail connection successfully?  Use this after
      the constructor to determine whether the caller can go ahead with
      sending mail.
     */
    public boolean isOpened ()
    {
        // True as long as no error text has been stored; sendMail overwrites sError, so the result
        // reflects the latest attempt.
        return sError == null;
    }

    private String makeString (String[] sa)
    {
        // Expects at least five entries, as produced by wrongResponse, and joins them with
        // newlines for display.
        return sa[0] + "\n" + sa[1] + "\n" + sa[2] + "\n" + sa[3] + "\n" + sa[4];
    }

    private String readAllBytes (InputStream inputStream, byte[] bData)
    {
        // read may return fewer bytes than asked, so the loop keeps filling from nSoFar. For
        // example, a 10000-byte array may take reads of 4096, 4096 and 1808; a return of 0 or -1
        // ends it early.
        int nBytes, nSoFar = 0;
        try
        {
            while (nSoFar < bData.length)
              if ((nBytes = inputStream.read (bData, nSoFar, bData.length - nSoFar)) > 0)
                nSoFar += nBytes;
              else
                break;
        }
        catch (java.io.IOException e)
        {
            String sMsg = e.getMessage();
            if (sMsg == null)
              sMsg = "IOException";

            String sErr = "Error while reading data for mail message from " + host;
            LxPortal.writeLog(this, sErr + " [" + sMsg + "]", 8);
            return sErr + "\nDetails: " + sMsg;
        }

        // A short read is only logged. The method still returns null, so the caller goes on with
        // the unread tail of the array left at zero.
        if (nSoFar < bData . length)
        {
            String sErr = "Missing data while retrieving mail from " + host;
            LxPortal.writeLog(this, sErr + " [" +  bData . length + " requested; " +
                                      nSoFar + " obtained]", 8);
        }

        return null;
    }

    /**
     * Writes one command line (unless sSent is null, as for the greeting), reads one reply line,
     * and returns null when the reply code matches. A mismatch throws EpicException with a
     * five-line description.
     */
    private String sendAndWait (String sSent, String sMustHave, String sWhere)
        throws EpicException
    {
        try
        {
            // Send message to server
            if (sSent != null)
            {
              LxPortal.writeLog(this, "SMTP send [" + sWhere + "] - " + sSent, 2);
              out . writeBytes (sSent + "\r\n");
            }

            // Wait for reply
            String sReply = in . readLine ();
            LxPortal.writeLog(this, "SMTP recv [" + sWhere + "] - " + sReply, 2);

            // The server closed the stream; an empty string is returned instead of throwing.
            if (sReply == null)
              return "";

            // The code must be followed by a space: "250 OK" matches "250", while "2501" does not.
            boolean bSuccess = sReply . startsWith (sMustHave + " ");
            // For the recipient step, "251" (forwarded) and "250" are both accepted.
            if (!bSuccess && sMustHave.equals ("251"))
              bSuccess = sReply . startsWith ("250 ");

            if (!bSuccess)
            {
              // A 550 reply to RCPT has its code removed, so "550 No such user" is shown as "No
              // such user". Any other reply shows the expectation as "250 or 251".
              if (sMustHave.equals ("251"))
                if (sReply.startsWith ("550 "))
                  sReply = sReply . substring (4);
                else
                  sMustHave = "250 or 251";

              String [] sa = wrongResponse (sSent, sMustHave, sReply, sWhere);

              // Detail lines are logged only when bit 8 of the debug level is set; sa[0] is
              // skipped because the preceding log line serves as the header.
              if ((LxPortal.debugLevel & 8) != 0)
              {
                LxPortal.writeLog(this, "SMTP unexpected reply", 8);
                for (int nLn = 1; nLn < sa . length; nLn++)
                  LxPortal.writeLog(this, sa [nLn], 8);
              }

              throw new EpicException (makeString (sa));
            }

            return null;
      }
      catch (Exception e)
      {
        // Every failure, including stream errors, leaves as an EpicException carrying only the
        // message text.
        throw new EpicException (e.getMessage ());
      }
    }

   /**
      Send the initial information necessary for the mail to travel
      from client to server.
    */
    private void sendHeader () throws EpicException
    {
       try
       {
         // The local host name is sent as the HELO identity.
         InetAddress inAddr = InetAddress.getLocalHost();
         String id = inAddr.getHostName();
         // The order follows the SMTP dialogue: read the 220 greeting first, then HELO, MAIL, RCPT
         // and DATA. Each step must succeed before the next is sent.
         sendAndWait (null, "220", "connection set-up");
         sendAndWait ("HELO " + id, "250", "connection start");
         sendAndWait ("MAIL From: " + fromAddress, "250", "send From address");
         sendAndWait ("RCPT To: "   + toAddress,   "251", "send To address");
         sendAndWait ("DATA",  "354", "start data phase");
       }
       catch (Exception e)
       {
         throw new EpicException (e.getMessage ());
       }

       try
       {
         // Written only after the 354 reply, since the server accepts message content only in the
         // data phase.
         out . writeBytes (startProtocol);
       }
       catch (Exception e)
       {
         throw new EpicException ("failed to sent data to SMTP server");
       }
    }

    /**
      Send mail.

      @param urlInfo An instance of <b>URLInfo</b> class specifying what is
      to be attached to this e-mail.

      @return null if the mail was sent, otherwise an error message.
     */
    public String sendMail(URLInfo urlInfo)
    {
        boolean attachment = true;
        // The single URLInfo is wrapped in a one-element array so the multi-attachment loop below
        // can be reused.
        myurlInfo = new URLInfo[1];
        myurlInfo[0] = urlInfo;
        // Opens the URL connections; any entry that fails is left null and skipped by the loop.
        setUrlInfo(myurlInfo);
        try
        {
            LxPortal.statusShow("Contacting SMTP server " + host + "...");
            LxPortal.writeLog(this, "Contacting SMTP server " + host, 2);

            // Before anything is read from the URL, the SMTP exchange has already reached the data
            // phase.
            sendHeader();

            if (attachment)
            {
                byte[] b_array = null;
                int istop = 0;

                // Find the last open URLConnection
                for (int i = 0; i < urlconnection.length; i++ )
                  if (urlconnection[i] != null)
                    istop = i;

                // If not last then print boundary until end
                for (int i = 0; i <= istop; i++)
                {
                    if (urlconnection[i] != null)
                    {

                        // Send file name and its type
                        String fname = myurlInfo[i].getIPUrl().getFile();

                        // Keeps the text after the last slash, for example "/docs/report.pdf"
                        // becomes "report.pdf"; with no slash the whole path is kept.
                        String sFile = fname.substring (fname.lastIndexOf("/") + 1);

                        attachProtocol = "Content-Type: application/octet-stream; name=\"" +
                                         sFile + "\"\r\n" + "Content-Transfer-Encoding: base64\r\n" +
                                         "Content-Disposition: attachment; filename=\"" + sFile +
                                         "\"\r\n" + "\r\n";

                        java.io.InputStream is = null;
                        try
                        {
                            is = NetworkUtilities.getRemoteURLInputStream(urlconnection[i]);
                        }
                        catch (java.net.UnknownHostException e)
                        {
                            // Retry with a connection that is not marked as remote
                            urlconnection[i] = NetworkUtilities.getRemoteURLConnection(myurlInfo[i], false);
                            is =
                               NetworkUtilities.getRemoteURLInputStream(urlconnection[i]);
                        }

                        LxPortal.writeLog(this, "InputStream for URLconnection is : " + is, 2);
                        // The buffer is sized from the reported content length, and readAllBytes
                        // tries to fill it exactly.
                        b_array = new byte[NetworkUtilities.getRemoteContentLength (urlconnection[i])];
                        sError = readAllBytes(is, b_array);
                        // On a read error, i is set to istop so the closing boundary is still
                        // written and the loop ends after this pass.
                        if (sError != null)
                          i = istop;
                        else
                        {
                            LxPortal.statusShow ("Start encoding of " + b_array.length + " bytes...");
                            String st = MimeEncoder.encodeB64 (b_array);

                            LxPortal.writeLog(this, "Encoding object created and data is encoded", 1);
                            LxPortal.statusShow ("Sending data to SMTP server " + host + "...");

                            out.writeBytes(attachProtocol);
                            out.writeBytes(st);
                        }
                        // The final "--" boundary closes the multipart body after the last open
                        // connection; earlier ones get a plain separator.
                        if (i == istop) {   // then print end boundary
                          out.writeBytes("\r\n" + "--arbitraryBoundaryString--" + "\r\n");
                        }
                        else   // print boundary
                          {
                          out.writeBytes("\r\n" + "--arbitraryBoundaryString" + "\r\n");
                        }
                    } // if (urlconnection[i] != null)

                }
            } // if(attachment)

            // Ends the data phase and quits, so the server only accepts the message once the
            // closing boundary has been written.
            sendTrailer ();
        } // try
        catch (UnknownHostException e)
        {
            sError = "Unknown host " + host + ".";
            LxPortal.writeLog(this, "Unknown host exception " + host, 1);
        }
       catch (IOException e)
       {
         if (host == null)
           sError = "SMTP server is unspecified.";
         else
           sError = host + " cannot be used as SMTP server.";

         LxPortal.writeLog(this, "IO Exception occurred [" + sError + "]", 1);
      }
       catch (EpicException e)
       {
         sError = e.getMessage();
         LxPortal.writeLog(this, "Message exception generated.", 1);
       }
       catch (Exception e)
       {
         // Any other exception is reported with the same text as an unknown host.
         sError = "Unknown host " + host + ".";
         LxPortal.writeLog(this, "Exception occurred.", 1);
       }

      // Runs after success or failure, so the socket is closed once sendMail returns.
      closeAll ();

      if (sError == null)
         LxPortal.writeLog(this, "Mail sent successfully...", 2);

      return sError;
    } // sendMail (URLInfo)

    /**
    Send mail, taking the attachment from the server.

    @param ui An instance of <b>URLInfo</b> class specifying what is
    to be attached to this e-mail.

    @return null if the mail was sent, otherwise an error message.
 */
    public String sendMail(URLInfo ui, LxmpConnection lxmp, String sn)
    {
        String s;

        // The constructor may have failed to open the socket; without streams no SMTP command can
        // be sent.
        if ((smtpSocket == null) || (out == null) || (in == null))
        {
            s = sError;
            if (s == null)
              s = "Invalid parameters when sending mail.";

            return s;
        }

        // Query the file before the SMTP exchange is set up
        getFilefromServer getFile = new getFilefromServer (lxmp, sn, 1);

        if (getFile.bOldLogic)
        {
          // fall back to the URL-based method
          return sendMail (ui);
        }

        // The file query failed before any SMTP command was sent, so only the connection needs
        // closing.
        if (getFile.getError () != null)
        {
          closeAll ();
          return "Error while reading " + sn + " for mail message\nDetails: " + getFile.getError ();
        }

        try
        {
            LxPortal.statusShow ("Contacting SMTP server " + host + "...");
            LxPortal.writeLog (this, "Contacting SMTP server " + host, 2);

            sendHeader();

            // Cuts at the first slash only when it is not at index 0. For example "dir/sub/a.txt"
            // becomes "sub/a.txt", while "/a.txt" is kept whole.
            int scanIdx = sn.indexOf ("/");
            String sFile = sn;
            if (scanIdx > 0)
              sFile = sFile . substring (scanIdx + 1);

            attachProtocol = "Content-Type: application/octet-stream; name=\"" +
                             sFile + "\"\r\n" + "Content-Transfer-Encoding: base64\r\n" +
                             "Content-Disposition: attachment; filename=\"" + sFile +
                             "\"\r\n" + "\r\n";

            // The size comes from the earlier query object, before getFile is replaced by a second
            // instance that supplies the data.
            byte[] b_array = new byte [getFile.fileSize];

            getFile = new getFilefromServer (lxmp, sn);
            // readAllBytes takes an InputStream, so the data-fetching getFilefromServer instance
            // is read here like any stream.
            sError = readAllBytes (getFile, b_array);
            if (sError == null)
            {
                LxPortal.statusShow ("Start encoding of " + b_array . length + " bytes...");
                String st = MimeEncoder . encodeB64 (b_array);
                LxPortal.writeLog (this, "Encoding object created and data is encoded", 1);
                LxPortal.statusShow ("Sending data to SMTP server " + host + "...");
                out.writeBytes(attachProtocol);
                out.writeBytes(st);
            }

            // The closing boundary is written even when reading failed, so the multipart body is
            // terminated before the trailer.
            out.writeBytes("\r\n" + "--arbitraryBoundaryString--" + "\r\n");

            sendTrailer();
        } // try

        catch (IOException e)
        {
          if (host == null)
            sError = "SMTP server is unspecified.";
          else
            sError = host + " cannot be used as SMTP server.";
          LxPortal.writeLog(this, "IO Exception occurred [" + sError + "]", 1);
        }
        catch (EpicException e)
        {
          sError = e.getMessage();
          LxPortal.writeLog(this, "Message exception generated.", 1);
        }
        catch (Exception e)
        {
          sError = "Unknown host " + host + ".";
          LxPortal.writeLog(this, "Exception occurred.", 1);
        }

        // Called once the exchange has finished or failed, before the socket is closed.
        getFile . flush();
        closeAll ();

        if (sError == null)
          LxPortal.writeLog(this, "Mail sent successfully...", 2);

        return sError;
    } // sendMail (URLInfo, LxmpConnection, String)


    private void sendTrailer () throws EpicException
    {
      try
      {
        // A line holding only "." ends the data phase; the server must answer 250 before QUIT is
        // sent.
        sendAndWait (".",    "250", "end data phase");
        sendAndWait ("QUIT", "221", "connection end");
      }
      catch (Exception e)
      {
        // Any failure in either step is reported with this fixed text instead of the server's
        // reply.
        throw new EpicException ("failed to terminate data transfer with SMTP server");
      }
    }

    //----SetUrlInfo----
    private void setUrlInfo(URLInfo[] ui)
    {
        LxPortal.writeLog(this, "Setting URLs..", 1);
        myurlInfo = ui;
        // One connection slot per URLInfo, created with that entry's remote flag.
        urlconnection = new java.net.URLConnection[myurlInfo.length];
        for (int i = 0; i < myurlInfo.length; i++)
        {
            try
            {
                urlconnection[i] = NetworkUtilities.getRemoteURLConnection(myurlInfo[i], myurlInfo[i].isRemote());
                LxPortal.writeLog(this, "urlconnection created. ", 1);
            }
            catch (Exception e)
            {
                LxPortal.writeLog(this, "Exception while creating URLConnection.", 8);
                // A null slot marks a failed connection; sendMail skips such entries when writing
                // attachments.
                urlconnection[i] = null;
            }
        }
    }

    private String[] wrongResponse (String sSent, String sExpect, String sRecv, String sWhere)
    {
        String[] sa = new String[5];

        // A null command, as for the greeting step, is shown as empty text.
        if (sSent == null)
          sSent = "";

        // Exactly five entries, matching what makeString expects.
        sa[0] = "Error during SMTP message exchange";
        sa[1] = "State:    " + sWhere;
        sa[2] = "Message:  " + sSent;
        sa[3] = "Expected: " + sExpect;
        sa[4] = "Response: " + sRecv;

        return sa;
    }
}
