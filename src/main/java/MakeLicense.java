/*
 * Runs a step-by-step license request panel inside the desktop. init builds a card panel with
 * Help, Back, Next and Close buttons, and addCards fills three cards: an intro text and two
 * screens made by SecureWeb. actionPerformed moves between the cards and enables or hides buttons
 * depending on which card is showing; the Create button on the last card starts obtainLicense. One
 * LxmpConnection is opened in init, shared with SecureWeb for the screens and the request, and
 * closed in destroy; tool 6 stays disabled from init until destroy.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * MakeLicense - guides the user through requesting a license
 */

@SuppressWarnings("serial")
public class MakeLicense extends eSwingApplet implements ActionListener {
  // ------------------ PRIVATE DETAILS -----------------------
  private static final String
    sMesgTitle = "Request License";

  private static final int
    BTN_PANEL_H = 35;

  private int
    AppWidth,
    AppHeight;

  private Frame
    frame,
    fr;

  private Container
    conPane,
    cPane;

  private eDesktopListener
    edtl;

  private LxmpConnection
    lxmpObject;

  private SecureWeb
    WebServer;

  /**
   * Holds the cursor to restore after a license request; it is non-null only while a request has
   * the wait cursor set, which destroy checks.
   */
  private Cursor
    myCursor = null;

  private eSwingPanel
    panelMain;

  private JPanel
    btnPanel,
    Sub1Pnl;

  private CardLayout
    cardlayout;

  /**
   * addCards fills slots 0 to 2, and actionPerformed tests slots 0 and 1 to tell which card is
   * showing.
   */
  private JComponent[]
    Screen = new JComponent[4];

  /**
   * btnCreate is created with the object so it exists when addCards passes it to makeSecureScreen;
   * the other buttons are created in init.
   */
  private eSwingButton
    // 1st button panel
    btnCreate = new eSwingButton("Create"),
    btnClose,
    btnHelp,
    btnBack,
    btnNext;

  public MakeLicense() {}

  /**
   * Action on in-panel buttons
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == btnCreate) {
      // Create stops here if SecureWeb rejects the login fields, leaving the buttons and cursor
      // untouched.
      if (!WebServer.checkLoginFields())
        return;
      // Saves the portal cursor so obtainLicense or destroy can put it back after the wait cursor.
      myCursor = LxPortal.LxCursor;
      fr.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      btnCreate.setEnabled(false);
      // Close and Back are disabled while the request runs; obtainLicense re-enables them together
      // with Create.
      btnClose.setEnabled(false);
      btnBack.setEnabled(false);
      // Queues obtainLicense to run after this event returns, so the disabled buttons and wait
      // cursor can be painted before the request occupies the event thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { obtainLicense(); }
      });
    } else if (evt.getSource() == btnNext) {
      // Leaving card 0 shows Help, which stays visible on cards 1 and 2.
      if (Screen[0].isShowing())
        btnHelp.setVisible(true);
      else if (Screen[1].isShowing()) {
        // Leaving card 1 requires SecureWeb to accept the proxy entries; Next is then disabled
        // because card 2 is the last.
        if (!WebServer.validateProxy())
          return;
        btnNext.setEnabled(false);
      }
      btnBack.setEnabled(true);
      cardlayout.next(Sub1Pnl);
    } else if (evt.getSource() == btnBack) {
      // Going back from card 1 lands on card 0, where Back has nothing to return to and Help is
      // hidden again.
      if (Screen[1].isShowing()) {
        btnBack.setEnabled(false);
        btnHelp.setVisible(false);
      }
      btnNext.setEnabled(true);
      cardlayout.previous(Sub1Pnl);
    } else if (evt.getSource() == btnHelp) {
      String msg;
      // Card 1 gets help text (1, 0); any other card, in practice card 2 since Help is hidden on
      // card 0, gets (1, 1).
      if (Screen[1].isShowing())
        msg = SecureWeb.getHelpText(1, 0);
      else
        msg = SecureWeb.getHelpText(1, 1);
      myMsg(msg);
    } else if (evt.getSource() == btnClose) {
      // Close asks the desktop listener to unload this panel by its index.
      edtl.unloadContent(getIndex());
    }
  }

  private void addCards(int w, int h) {
    ImageMsgPanel imPnl = new ImageMsgPanel(null,
      "You will be guided through the process of requesting a license/registration.\n" +
      "Your name is requested and will be used to remember to whom the license belongs.\n" +
      "A server name of one of the secure sites (capable of generating the proper license request) " +
      "is to be entered. " +
      "Your credentials are necessary to perform a login on one of the secure sites.\n\n" +
      "The system automatically adds other information such as the name and identification " +
      "(if any) of the associated server", w, h);

    eSwingPanel p1 = new eSwingPanel(new BorderLayout(), false);
    p1.add(imPnl, BorderLayout.CENTER);
    Screen[0] = p1;
    Sub1Pnl.add("Screen[0]", p1);

    Screen[1] = WebServer.makeProxyScreen(lxmpObject, w, h);
    Sub1Pnl.add("Screen[1]", Screen[1]);

    Screen[2] = WebServer.makeSecureScreen(lxmpObject, w, h, btnCreate);
    Sub1Pnl.add("Screen[2]", Screen[2]);
    // button events
    btnCreate.addActionListener(this);
    // Starts on card 0, matching init's state where Back is disabled and Help hidden.
    cardlayout.first(Sub1Pnl);
  }

  /**
   * Clear resources for current instance.
   */
  public void destroy() {
    // A non-null saved cursor means a request left the wait cursor in place, so it is restored
    // here.
    if (myCursor != null) {
      fr.setCursor(myCursor);
      myCursor = null;
    }
    if (lxmpObject != null) {
      lxmpObject.closeServerEnd();
      lxmpObject.closeLxmpConnection();
      lxmpObject = null;
    }

    ToolObj.setToolEnabled(6, true);
  }

  /**
   * Initialize, initial layout.
   */
  @Override
  public void init() {
    setStyle(sMesgTitle);
    fr = LxPortal.parentFrame;
    edtl = getDesktopListener();
    ToolObj.setToolEnabled(6, false);

    try {   // Open a connection to an LXMP server
      lxmpObject = new LxmpConnection();
      lxmpObject.openLxmpConnection();
    } catch(Exception e) {}

    //add the content pane
    cPane = getContentPane();
    conPane = cPane;
    // Climbs the parent chain to the enclosing Frame, which owns SecureWeb and the message
    // dialogs; the cursor is changed on fr, the portal frame, instead.
    while (!(conPane instanceof Frame))
      conPane = conPane.getParent();
    frame = (Frame) conPane; // --- Parent frame ---
    cPane.setLayout(new BorderLayout());

    int xx = getBounds().x;
    int yy = getBounds().y;

    // Leaves a 10 pixel margin in each dimension; addCards later takes another 40 from the width
    // and 35 from the height for the cards.
    AppWidth = getBounds().width - 10;
    AppHeight = getBounds().height - 10;

    WebServer = new SecureWeb(frame, sMesgTitle, AppWidth, 35);

    panelMain = new eSwingPanel(new BorderLayout(5, 10), false);
    panelMain.setBounds(xx, yy, AppWidth, AppHeight-0);
    Sub1Pnl = new eSwingPanel(AppWidth, AppHeight - 30, true);
    cardlayout = new CardLayout(10, 10);
    Sub1Pnl.setLayout(cardlayout);
    Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
    panelMain.add(Sub1Pnl, BorderLayout.CENTER);

    // buttons
    btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    btnPanel.setPreferredSize(new Dimension(AppWidth, 30));
    btnClose = new eSwingButton("Close");
    btnClose.setToolTipText("Click here to quit");
    btnClose.addActionListener(this);
    btnNext = new eSwingButton("Next");
    btnNext.setToolTipText("Activate next step");
    btnNext.addActionListener(this);
    btnBack = new eSwingButton("Back");
    btnBack.setEnabled(false);
    btnBack.setToolTipText("Back to previous step");
    btnBack.addActionListener(this);
    btnHelp = new eSwingButton("Help");
    btnHelp.setToolTipText("Execution help");
    btnHelp.addActionListener(this);
    btnHelp.setVisible(false);
    btnPanel.add(btnHelp);
    btnPanel.add(btnBack);
    btnPanel.add(btnNext);
    btnPanel.add(btnClose);
    panelMain.add(btnPanel, BorderLayout.SOUTH);

    // Screens
    addCards(AppWidth - 40, AppHeight - 35);

    cPane.add(panelMain, BorderLayout.CENTER);
    WebServer.setInitialFocus();
  }

  /**
   * Displays a plain message to the user.
   *
   * @return int the value chosen in the dialog, or -1 if the dialog was closed
   */
  public int myMsg(String mesg) {
    return MessageDialog.Message(frame, mesg, sMesgTitle, -1, -1);
  }

  /**
   * Regular license generator
   */
  private void obtainLicense() {
    // Runs on the event thread; afterwards buttons and cursor are restored whether or not the
    // request succeeded.
    boolean result = WebServer.getLicense(lxmpObject);
    btnCreate.setEnabled(true);
    btnClose.setEnabled(true);
    btnBack.setEnabled(true);
    fr.setCursor(myCursor);
    myCursor = null;

    if (result) {
      myMsg("License file has been created and validated.\n" +
       "Other server components are started and available."
      );
      return;
    }

    // The generic text is shown only when the connection reports no error.
    StringBuffer sbMessage = new StringBuffer("Unexpected error while creating license file.");
    LxmpError errPort = lxmpObject.getErrorInfo();   // Get error from connection object
    String s;
    if (errPort != null) {        // An error did occur
      sbMessage.replace(0, sbMessage.length(), errPort.Text);
      // For error code 16, drop the text up to and including the first period
      if (errPort.Code.equals("16")) {
        s = sbMessage.toString();
        // If the text has no period, indexOf returns -1 and the substring starts at 0, so nothing
        // is dropped; "Denied. Bad key" becomes " Bad key".
        sbMessage.replace(0, s.length(), s.substring(s.indexOf('.')+1));
      }
      if (sbMessage.toString().startsWith("AUTO_UPD ")) {
        // For "AUTO_UPD new server components ready" the 9-character prefix is cut and the first
        // letter upper-cased, giving "New server components ready", which then gets the Automatic
        // Update request appended.
        s = sbMessage.toString().substring(9);
        s = s.substring(0, 1).toUpperCase() + s.substring(1);
        sbMessage.replace(0, sbMessage.length(), s);
        if (sbMessage.toString().startsWith("New server components "))
          sbMessage.append("\nPlease execute Automatic Update first.");
      }
    }
    myMsg(sbMessage.toString());
  }
}
