/*
 * Modal dialog that hosts a CustomerDetails panel in a card layout with OK and Cancel buttons, and
 * records how the user left it. The constructor builds the panels, but if CustomerDetails reports
 * a read error it returns before any button, layout or window listener exists. OK either validates
 * an email address and stores the values (no service) or collects service parameters, stores them
 * and loads a DTD from the server. Cancel and closing the window mark the dialog cancelled. After
 * disposal, callers read the outcome through wasCanceled, getEmailAddr, getDetails and getError.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class CustomerDetailsDialog extends JDialog implements ActionListener
{
  eSwingLabel titleLabel; // label containing the title of the Dialogue
  eSwingPanelFrame mainPanel; // panel containing the customer details cards
  eSwingPanel labelPanel; // panel containing a label
  eSwingPanel buttonPanel; // panel containing buttons
  eSwingButton backButton;
  eSwingButton cancelButton;
  eSwingButton okButton;
  eSwingButton nextButton;
  CustomerDetails customerDetails;
  CardLayout cardLayout;
  String sReadError;

  private boolean bIsCanceled;
  String customerData;
  private String emailAddr = null;
  private LxmpConnection lxmpCon;
  String impService;
  public String[] curData = null;
  String regStrings = "str0";
  String regStrings1 = "str1"; 

  /**
   * The 295 px height is for the card panel only; the dialog itself is made iHbtn (35 px) taller
   * to fit the button strip.
   */
  int DIALOGWIDTH = 460;
  int DIALOGHEIGHT = 295;
  int iHbtn = 35;  // vertical space needed for button panel

  String xmlDtd;
  String xmlCustomerData = null;

  Frame frm;
  Container contentPane;
  Container conPane;


public CustomerDetailsDialog(Frame frm, LxmpConnection lxmpCon,
                             String sXMLType, String sService, boolean bSilent)
{
  super(frm, sXMLType, true);
  impService = sService;
  customerData = new String();
  setResizable(false);
  this.lxmpCon=lxmpCon;

  // Falls back to the shared login connection when the caller passes none.
  if (this.lxmpCon == null)
      this.lxmpCon = LxPortal.lxmpLogin;

  // set dimensions for dialog and mainPanel to defaults
  setSize(new Dimension(DIALOGWIDTH,DIALOGHEIGHT+iHbtn));
  // Centering uses the card panel size, without the 35 px button strip.
  setDialogLocation(DIALOGWIDTH,DIALOGHEIGHT);
  cardLayout = new CardLayout();
  mainPanel = new eSwingPanelFrame(DIALOGWIDTH, DIALOGHEIGHT, "Customer Details");
  mainPanel.setMinimumSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT));
  mainPanel.setPreferredSize(new Dimension(DIALOGWIDTH, DIALOGHEIGHT));
  mainPanel.setBounds(0, 0, DIALOGWIDTH, DIALOGHEIGHT);
  mainPanel.setInsets(new Insets(10, 5, 5, 10));
  mainPanel.setLayout(cardLayout);

  // Set box for label definition and buttons
  //Text Panel
  labelPanel = new eSwingPanel(DIALOGWIDTH, (DIALOGHEIGHT / 12), false);
  labelPanel.setLayout(new FlowLayout());
  buttonPanel = new eSwingPanel(DIALOGWIDTH, iHbtn, false);
  buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
  buttonPanel.setMinimumSize(new Dimension(DIALOGWIDTH,iHbtn));
  buttonPanel.setPreferredSize(new Dimension(DIALOGWIDTH,iHbtn));
  buttonPanel.setBounds(0, 0, DIALOGWIDTH, iHbtn);

  // Instantialte the customerDetails class.
  customerDetails = new CustomerDetails(this.lxmpCon, sService, this, bSilent);
  // A non-null read error ends construction here, so callers must check getError before showing
  // the dialog.
  sReadError = customerDetails.sReadError;
  if (sReadError != null)
  {
    return;
  }

  // Set buttons etc.
  okButton = new eSwingButton("OK");
  okButton.setToolTipText("Press here to end the editing of customer details");
  nextButton = new eSwingButton("Next>");
  nextButton.setToolTipText("Press here to go to the next screen");
  backButton = new eSwingButton("<Back");
  backButton.setToolTipText("Press here to go to the previous screen");
  cancelButton = new eSwingButton("Cancel");
  cancelButton.setToolTipText("Press here to cancel the edited customer details");
  titleLabel = new eSwingLabel("Please enter values in the textfields");
  buttonPanel.add(backButton);
  buttonPanel.add(nextButton);
  buttonPanel.add(okButton);
  buttonPanel.add(cancelButton);
  contentPane = getContentPane();
  conPane = contentPane;
  // Walks from the content pane up through the root pane and the dialog to the owning Frame, which
  // is kept in frm.
  while (!(conPane instanceof Frame))
    conPane = conPane.getParent();
  this.frm = (Frame)conPane;

  contentPane.setLayout(new BorderLayout());
  contentPane.add(mainPanel, BorderLayout.CENTER );
  contentPane.add(buttonPanel, BorderLayout.SOUTH);
  // The panel is the only card, so the card layout always shows it.
  mainPanel.add(customerDetails, "Please register now");

  okButton.addActionListener(this);
  nextButton.addActionListener(this);
  backButton.addActionListener(this);
  backButton.setVisible(false);
  cancelButton.addActionListener(this);

  addWindowListener(new WEH(this));
  cardLayout.next(mainPanel);
  // Existing values are loaded only when a service is being edited; plain registration starts
  // empty.
  if (sService != null)
    customerDetails.setExistingValues();
  // Back and Next stay hidden and Next disabled, so only OK and Cancel are usable.
  backButton.setVisible(false);
  nextButton.setEnabled(false);
  nextButton.setVisible(false);
  this.doLayout();
}

  /**
   * Handle Button presses defined in this class.<br>
   */
  public void actionPerformed(ActionEvent cae)
  {
    if (cae.getSource() == okButton)
    {
      // The OK-pressed flag is true only while this branch runs and is reset at the end whether or
      // not the dialog closes.
      customerDetails.setOKPressed(true);
      // A dialog shown again after a Cancel is no longer cancelled once OK is pressed.
      bIsCanceled = false;
      if (customerDetails.isShowing())
      {
        // Without a service, checkValues returns the email address or null. With null the dialog
        // stays open for correction, and the same holds for null service parameters below.
        if (impService == null)
        {
          String sEmailAddress = customerDetails.checkValues(true, false);
          if (sEmailAddress != null)
          {
            // The email and current values are kept only if storing succeeds, but the dialog
            // closes either way.
            if (customerDetails.storeInformation(lxmpCon))
            {
              emailAddr = sEmailAddress;
              curData = customerDetails.getCurrentValues();
            }
            // Only the reference is dropped here; the connection is not closed.
            lxmpCon = null;
            dispose();
          }
        }
        else
        {
          customerDetails.lastParameterChanged();
          customerData = customerDetails.getParameters(true, true);
          if (customerData != null)
          {
            if (customerDetails.storeInformation(lxmpCon))
            {
              // The DTD is loaded only after a successful store, and getDetails returns null
              // without it.
              getXmlDtd("service_info.dtd");
            }
            lxmpCon = null;
            dispose();
          }
        }
      }
      customerDetails.setOKPressed(false);
    }
    else if (cae.getSource() == cancelButton)
    {
            bIsCanceled = true;
      customerData = null;
            // In registration mode the email address typed so far is still captured on Cancel.
            if (impService == null) 
          emailAddr = customerDetails.getEmailAddress();
      lxmpCon = null;
      dispose();
    }
    return;
  }

  public String getDetails()
  { 
    // Returns null unless the service OK path produced both customer parameters and a DTD.
    if ((customerData == null) || (xmlDtd == null))
      return (null);
    String serviceDetails = customerDetails.getServiceDetails(null);
    String serverDetailsXml = customerDetails.getServerDetailsXml();
    // A missing server section becomes empty, so the result is the DTD followed by a service_info
    // element holding the server details, customer parameters and service details.
    if (serverDetailsXml == null)
      serverDetailsXml = "";
    xmlCustomerData = xmlDtd +
        "<service_info>\n" +
        serverDetailsXml +
        customerData +
        serviceDetails +
        "</service_info>\n"; 
    return(xmlCustomerData);
  }
  public String getEmailAddr()
  { return (emailAddr); }

  public String getError()
  {
    if (customerDetails == null)
      return (null);
    return (customerDetails.getError());
  }

  private void getXmlDtd (String fName)
  {
      StringBuffer sb = new StringBuffer();
      String pFName = "ChannelsStore/" + fName;
      // Reset first, so any failure below leaves it null.
      xmlDtd = null;

      try
      {
    // Check if this file exists in the sub-directory under this group
    if (lxmpCon.isServerFile(pFName))
    {
        // Create a connection to the server to get the specified
        // file which is in the sub-directory for this group
        getFilefromServer gffs = new getFilefromServer(lxmpCon, pFName);
        if (gffs.getError() == null)
        {
      // The connection is established so read all the lines within
      // this file
      String line;
      int lines = 0;
      while ((line = gffs.readLine()) != null)
      {
          // Every line gets a newline. For a file read as lines "a" and "", the text is "a\n\n",
          // which the trim below turns into "a\n".
          sb.append(line).append("\n"); 
          lines++;
      }
      if (lines > 0)
      {
          xmlDtd = sb.toString();
                if (xmlDtd.endsWith("\n\n"))
                    xmlDtd = xmlDtd.substring(0,xmlDtd.length()-1);
          // Very short results are discarded; for example "x\n" (length 2) becomes null.
          if (xmlDtd.length() < 3)
              xmlDtd = null;
      }
      else
      {
          LxmpUtils.DebgMesg("getXmlDtd (" + pFName + "): no data retrieved");
      }
        }
        else
        {
              // The file could not be read so log the failure
      LxmpUtils.DebgMesg("getXmlDtd (" + pFName + ") failed" + "\n" +
                         "Details: " + gffs.getError());
        }
    }
      }
      catch (Exception e)
      {
          // Print out the exception error message
        e.printStackTrace();
      }
  } // getXmlDtd( )

  public void setDialogLocation(int sizeX, int sizeY)
  {
    java.awt.Toolkit toolKit = java.awt.Toolkit.getDefaultToolkit();

        // Getting dimensions of Screen
     Dimension screenSize = toolKit.getScreenSize();

     double popUpWindowHeight = sizeY; // Desired height
     double popUpWindowWidth  = sizeX;  // Desired width

    // Space left around the dialog, split evenly to center it
        double oDialogWidth = screenSize.width - popUpWindowWidth;
        double oDialogHeight = screenSize.height - popUpWindowHeight;
        // The cast binds before the division, so both halves use integer division. On a 1920x1080
        // screen with 460x295 this gives (1460/2, 785/2) = (730, 392).
        setLocation((int)oDialogWidth/2,(int)oDialogHeight/2);
  }


  public void setInitialValues(CustomerDetails iOCustomerDet,
                               LxmpConnection iOLxmpCon)
  {
    customerDetails.setInitialData(iOCustomerDet, iOLxmpCon);
    // Refreshes the read error after the new data is applied, so getError reflects it.
    sReadError = customerDetails.sReadError;
  }

  public void setLxmpCon(LxmpConnection iOLxmp)
  {
    lxmpCon=iOLxmp;
  }


  /**
   * Closing the window acts like Cancel, except that no email address is captured.
   */
  public static class WEH extends WindowAdapter
  {
    private final CustomerDetailsDialog customerDetailsDialog;

    public WEH(CustomerDetailsDialog customerDetDialog)
    {
        customerDetailsDialog = customerDetDialog;
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        customerDetailsDialog.bIsCanceled = true;
        customerDetailsDialog.customerData=null;
        customerDetailsDialog.lxmpCon=null;
        customerDetailsDialog.dispose();
    }
  }

  /**
   * True after Cancel or a window close; a later OK resets it.
   */
  public boolean wasCanceled ()
  { return(bIsCanceled); }
} // CustomerDetailsDialog
