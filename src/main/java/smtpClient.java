import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
*
* Simple SMTP client
*
* smtpClient creates a simple mail client, which is able to send a mail
*/
public class smtpClient {

  private String host;
  private int port;

  private String toAddress;
  private String ccAddress;
  private String fromAddress;
  private String body;
  private String subject;

  private smtpLib smtplib;
  Socket smtpSocket;
  DataOutputStream out;
  DataInputStream in ;
  String fileName;

  /**
  * smtpClient object
  * @param host String
  * @param port int
  * @param toAddress String to line
  * @param fromAddress String from line
  */
  public smtpClient(String host, int port, String toAddress, String fromAddress) {
      this.host = host;
      this.port = port;
      this.toAddress = toAddress;
      this.fromAddress = fromAddress;
  }

  /**
  * Will compose the selected filename's contents into the mail body while verifying the smtpHost and To fields are filled
  * then will attempt to send the mail.
  * @param urlInfo URLInfo for the connection info.
  * @param lxmp LxmpConnection a connection for the remote file retreival.
  * @param filename String full name of the output filename to email.
  * @return String representing status.  A static status of "#bad" or actual errormessages are possible.
  */
  public String send(URLInfo urlInfo, LxmpConnection lxmp, String filename) {
    // Returns a message on missing parameters or setup failure, "#bad" if the connection did not
    // open, else the result of sendMail.
    String Status;
    // A port of -1 is taken as unset.
    if (host == null || port == -1 || toAddress == null)  return "Mail could not be sent [missing parameters].";
    try {
        // Any exception from the smtpLib constructor is reported as an unknown host.
        smtplib = new smtpLib(host, port, toAddress, fromAddress,ccAddress,subject, body);
    }
    catch (Exception e) {
        return "Mail could not be sent [unknown SMTP host "+host+"].";
    }
    Status = "#bad";
    if (smtplib.isOpened()) Status = smtplib.sendMail(urlInfo,lxmp,filename);

    return Status;
  }

  /**
  * set the message body for this mail.
  * @param text String mail message body
  */
  public void setBody(String text) {
      this.body = text;
  }

  /**
  *  set the ccrecipients for this mail.
  * @param text String ccrecipients
  */
  public void setCcAddress(String text) {

      // Blank text is stored as null, so no CC is sent; other text is stored trimmed.
      if (text != null) {
          if (text.trim().length() < 1) {
                text = null;
          } else {
                text = text.trim();
      }
  }
      ccAddress = text;
  }

  /**
  * set the subject for this mail.
  * @param text String subject
  */
  public void setSubject(String text) {
      this.subject = text;
  }

}
