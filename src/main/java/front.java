/*
 * Builds the portal's sign-in panel and runs the logon it starts. The constructor sizes the panel
 * and reads the last user name and an optional encoded password from the "profilename" cookie. It
 * then builds one of two layouts and registers this object as listener on the fields. A Sign In
 * click or Enter in the password field captures the fields into enteredProfile and passwordText
 * and calls login. login talks to the server through LxPortal's static objects, writes results
 * back into LxPortal's static fields, rewrites the cookie and loads the portal. For the admin
 * profile it may open a modal upgrade-results dialog whose buttons also go through
 * actionPerformed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** front.java - Display for user logon
 *
 */

public class front extends JPanel implements ActionListener, WindowListener,DocumentListener,KeyListener {

    /**
     * Static, so shared by every instance. The constructor only ever sets it to true, when the
     * login image has a non-zero x position, so once set it stays set for later instances.
     */
    private static boolean USE_OLD_CODE = false;

    private eSwingCheckBox cbRememberMe;
    private Color color;
    /**
     * Password recovered from the cookie, already decoded, or empty when none was saved. It
     * pre-fills the password field and decides whether the remember checkbox starts ticked.
     */
    private String cookiePassword;
    /**
     * User name from the cookie: the part before '$', or the whole cookie value when there is no
     * separator.
     */
    private String cookieUsername;
    /**
     * Width is the login image width plus its x position, and height is the image height.
     * initFormInforStyle replaces it with the icon's own size when an icon was loaded.
     */
    private Dimension dIcon;
    private static final Font eFont = new Font("Arial", Font.PLAIN, 12);
    /**
     * Trimmed user-id text, captured by actionPerformed or keyPressed just before login reads it.
     * passwordChanged also uses it as the cookie name.
     */
    private String enteredProfile;
    private eSwingButton esbClose;
    private eSwingButton esbCloseDet;
    private eSwingButton esbDelete;
    private eSwingButton esbDetails;
    private eSwingButton esbNotes;
    /**
     * Shared by initFormOld and setGbConstraints. initFormInforStyle declares local ones with the
     * same names instead.
     */
    private GridBagConstraints gbc;
    private GridBagLayout gbl;
    private int ht;
    /**
     * Base spacing unit. Fields and buttons in the new layout are 2 * iPixel + 4 = 24 pixels high.
     */
    private static final int iPixel = 10;
    private JLabel imgHlp;
    /**
     * Static, so the image loaded by the most recent constructor is the one every instance's
     * layout uses.
     */
    private static ImageIcon imgIcon;
    /**
     * Upgrade-results dialog created by showUpgradeStatus. Its Close, Delete, Details and Release
     * Notes buttons are handled in actionPerformed.
     */
    private JDialog jUpd;
    /**
     * Detail-log dialog opened from jUpd and disposed by its own Close button, esbCloseDet.
     */
    private JDialog jUpdDet;
    private eSwingButton jbSignIn;
    private eSwingLabel jlPassword;
    private eSwingLabel jlUserId;
    private JPasswordField jpfPassword;
    private eSwingTextField jtUserId;

    /**
     * Off-screen image used by update for double buffering. It is recreated whenever the panel
     * size changes.
     */
    private Image offScreenBuffer;
    private LxPortal parentApplet;
    /**
     * Padding that codedPassword appends to short passwords. The constructor recognises it again,
     * after a "!#" marker, when it decodes the cookie.
     */
    private static final String passwordSuffix = "a1B2c3D4";
    private String passwordText;
    /**
     * True when the cookie held a password. In that case setTextFocus puts focus on the sign-in
     * button instead of a text field.
     */
    private boolean setFocusToLogonButton = false;
    private String title;
    private int wt;
    private static final int yGrid0 = 1;
    private static final int yGrid1 = 1;
    private static final int yGrid2 = 5;
    private static final int yGrid3 = 9;
    private static final int yGrid4 = 13;
    private static final int yWeight1 = 1;
    private static final int yWeight2 = 2;

    /**
     * Constructor 
     * @param parent LxPortal object 
     */
    public front(LxPortal parent) {

        cookiePassword = "";
        cookieUsername = "";
        color = Color.white;
        offScreenBuffer = null;
        enteredProfile = "";
        title = "Logon";
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();

        // get the login image size and x location
        int[] ia = LxmpUtils.getLoginDetails();
        final int WIDTH = 0;
        final int HEIGHT = 1;
        final int XCOORD = 2;

        int xcoord = ia[XCOORD];

        // E.g. a width of 500, a height of 300 and an x of 40 give a 540 x 300 dimension.
        dIcon = new Dimension(ia[WIDTH] + xcoord, ia[HEIGHT]);

        // always use the old code if the image x location is available
        if (xcoord != 0) USE_OLD_CODE = true;

        // Loaded before the layout choice because the new layout sizes the panel from this icon.
        imgIcon = new ImageIcon(LxPortal.loadImage(LxmpUtils.sLoginFileName));

        // Any exception from here on is shown in a message box and the constructor returns
        // normally. Components created before the failure stay as they are, and later ones remain
        // null.
        try {
            parentApplet = parent;
            color = LxPortal.loginColor;


            if (USE_OLD_CODE)
            {
                // use the old code - take the height and width from the stored login size
                wt = LxPortal.loginWidth;
                ht = LxPortal.loginHeight;

                // A non-positive stored height falls back to the portal size. If that is also
                // non-positive, only a console message is written and the values are kept.
                if (ht <= 0) {
                    ht = LxPortal.portalHeight;
                    wt = LxPortal.portalWidth;
                    if (ht <= 0 || wt <= 0) {
                        LxmpUtils.ConsMesg("++ front: wt = " + wt + "; ht = " + ht);
                    }
                }
            }
            else
            {
                // use the new code
                wt = imgIcon.getIconWidth() + iPixel;
                // In the new layout the panel is the icon plus 10 pixels wide and plus 51 pixels
                // high; e.g. a 600 x 300 icon gives 610 x 351. The result is written back to
                // LxPortal's shared login size.
                ht = imgIcon.getIconHeight() + 51;

                LxPortal.loginWidth = wt;
                LxPortal.loginHeight = ht;
            }

            Dimension d = new Dimension(wt, ht);

            // Size, minimum and preferred size are all the same, so the parent's layout keeps the
            // panel at exactly this size.
            setSize(d);
            setMinimumSize(d);
            setPreferredSize(d);

            // whether to setfocus to the logon button
            setFocusToLogonButton = false;

            // Retrieve last logged-in user name and password.
            String sProfileName = Cookies.getCookies(parent, "profilename");

            // The cookie holds "name" or "name$password", where the password part is plain or "#!"
            // followed by Base64 of the padded password from codedPassword. A '$' at index 0 does
            // not count as a separator, so such a value is taken whole as the user name.
            if (sProfileName != null && sProfileName.trim().length() > 0) {
                // get last saved password, if any
                int iPos = sProfileName.indexOf("$");

                if (iPos > 0) {
                    // password has been saved in a cookie
                    cookiePassword = sProfileName.substring(iPos + 1);
                    
                    if (cookiePassword.startsWith("#!")) {
                        // decode password
                        cookiePassword = new String(MimeEncoder.decodeB64(cookiePassword.substring(2)));
                        // Removes codedPassword's padding, but only when the text after the last
                        // "!#" is a prefix of passwordSuffix. E.g. "abc" was stored as
                        // "abc!#a1B2": the marker is at 3 and "a1B2" starts passwordSuffix,
                        // leaving "abc". A nine-character password was stored unpadded, has no
                        // marker and stays whole. Only a marker after the first character is
                        // removed.
                        int iPos1 = cookiePassword.lastIndexOf("!#");

                        if (iPos1 > 0 && passwordSuffix.startsWith(cookiePassword.substring(iPos1 + 2))) {
                            cookiePassword = cookiePassword.substring(0, iPos1);
                        }
                    }

                    // get last sub-profile name, if any.
                    cookieUsername = sProfileName.substring(0, iPos);
                    // if password was stored then set focus to logon button
                    setFocusToLogonButton = true;
                } else {
                    // No separator means no saved password, so setFocusToLogonButton stays false
                    // and the field gets focus later.
                    cookieUsername = sProfileName;
                }
            }

            // Help icon
            imgHlp = new JLabel(new ImageIcon(LxPortal.loadImage( "/html/help16.gif" )));
            imgHlp.setSize(30,20);
            imgHlp.setOpaque(true);
            imgHlp.setToolTipText("View help pages ");
            // helpListener reacts to clicks on this label by opening the help index.
            imgHlp.addMouseListener(new helpListener(this));


            // Both layout builders create jtUserId, jpfPassword, jbSignIn and cbRememberMe, so the
            // listener wiring below must follow this call.
            if (USE_OLD_CODE)
                initFormOld();
            else
                initFormInforStyle();

            // Set before the document listener is attached, so restoring the name does not reach
            // insertUpdate and wipe the restored password.
            jtUserId.setText(cookieUsername);          // user name
            jtUserId.addActionListener(this);
            // Any later edit of the user name clears the password field through insertUpdate and
            // removeUpdate.
            jtUserId.getDocument().addDocumentListener(this);
            jbSignIn.addActionListener(this);
            jpfPassword.addActionListener(this);
            jpfPassword.addKeyListener(this);
            // In the old layout, color is the light gray set by initFormOld. Otherwise it is
            // LxPortal.loginColor, replacing the white set while the form was built.
            cbRememberMe.setBackground(color);

            // A restored password was saved with the box ticked, so the box starts ticked again
            // and the next login keeps saving it.
            if (cookiePassword.length() > 0) {
                cbRememberMe.setSelected(true);
            }
            // tool tips
            jtUserId.setToolTipText("Enter user name for " + LxPortal.sPortalName + " Portal");
            jpfPassword.setToolTipText("Enter password for user");
            jbSignIn.setToolTipText("Sign-in to " + LxPortal.sPortalName + " Portal");
        } catch (Exception e) {
            String s = LxmpUtils.getExceptionText(e, "Failure initializing portal");
            MessageDialog.okMessage(LxPortal.sPortalName + " Logon", s);
        }
    }

    /**
     * Default Constructor 
     * 
     */
    public front() {
        // Builds no components, so jtUserId, jpfPassword and the other controls stay null. Only
        // the LxPortal constructor prepares the panel for setTextFocus, login and the listeners.
        cookiePassword = "";
        cookieUsername = "";
        color = Color.white;
        offScreenBuffer = null;
        enteredProfile = "";
        title = "Logon";
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
    } 

    /**
     * Puts the panel at the origin with the given size through both the superclass and this class,
     * then repaints.
     */
    public void Disable_setSize(int wt, int ht) {

        super.setSize(wt, ht);
        super.setBounds(0, 0, wt, ht);

        setSize(wt, ht);
        setBounds(0, 0, wt, ht);
        repaint();
    } 

    // Buttons
    public void actionPerformed(ActionEvent event) {
        // Dialog buttons are checked first and each returns early. The text fields are read only
        // for events from any other source.
        if (event.getSource() == esbClose) {
            jUpd.setVisible(false);
            jUpd.dispose();
            return;     // Close Update Result dialog
        }

        if (event.getSource() == esbCloseDet) {
            jUpdDet.setVisible(false);
            jUpdDet.dispose();
            return;     // Close Update Details dialog
        }

        // A result of 0 is taken as the confirming answer. The button is then disabled so the
        // results file cannot be deleted twice from this dialog.
        if (event.getSource() == esbDelete) {
            // Delete Update Result button
            if (MessageDialog.yesNoMessage("Delete Upgrade Results", "Do you want to delete the results file permanently?") == 0) {
                esbDelete.setEnabled(false);
                LxPortal.lxmpLogin.DeleteUpdateStatus();
            }
            return;
        }

        // Level "1" asks for the detailed log. The wait cursor stays on jUpd until
        // showUpgradeDetails returns, which, since that dialog is modal, is after it closes. With
        // no details, the Details button is disabled for the rest of this dialog's life.
        if (event.getSource() == esbDetails) {
            // get the upgrade details (level2).
            final String LEVEL2 = "1";

            Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);

            jUpd.setCursor(hourglassCursor);

            String[] ssa = LxPortal.lxmpLogin.GetUpdateStatus(LEVEL2);

            if (ssa == null) {
                jUpd.setCursor(LxPortal.LxCursor);
                esbDetails.setEnabled(false);
                MessageDialog.okMessage("Show Upgrade Details", "No details available.");
            } else {
                showUpgradeDetails(ssa);
                jUpd.setCursor(LxPortal.LxCursor);
            }

            return;
        }

        if (event.getSource() == esbNotes) {
            LsTopMenu.doHelp("help/index.html", null, "_blank");
            return;
        }

        // get the values from text fields.
        enteredProfile = jtUserId.getText().trim();      
        passwordText = new String(jpfPassword.getPassword());

        if (event.getSource() == jbSignIn) {
            // clear the flag indicating 'send mail'
            LxPortal.mailOption = -1;
            LxPortal.logFileRenamed = false;

            login();
        } 
    }

    public void changedUpdate(DocumentEvent e) {        
    }

    /**
     * Pad short passwords with a suffix and encode them for storage in a cookie.
     * @param password password string to code
     * @return coded password string
     */
    private String codedPassword(String password ) {
        String s = password;

        // pad passwords shorter than 10 chars with the suffix, cut to 9 chars
        if (s.length() < 10) {
            // E.g. "abc" becomes "abc!#a1B2c3D4" and is cut to "abc!#a1B2". A nine-character
            // password is cut back to itself with no marker, and one of ten or more characters is
            // left unpadded.
            String t = s + "!#" + passwordSuffix;
            s = t.substring(0, 9);
            // An eight-character password such as "abcdefgh" is "abcdefgh!" after the cut. Adding
            // "#" restores the full marker, so the decoder finds "!#" followed by an empty prefix
            // of the suffix and strips it.
            if (s.endsWith("!")) {
                s = s + "#";
            }
        }

        // encode it
        return "#!" + MimeEncoder.encodeB64(s.getBytes()); 
    }
      
    /**
     * Lays a white GridBag form over the logo inside a JLayeredPane. Labels span columns 2 to 9,
     * right-aligned, and inputs sit in column 10, left-aligned, on rows 1, 5, 9, 13 and 14.
     */
    private void initFormInforStyle() {

        JPanel jtp = new JPanel();
        // These local GridBag objects shadow the fields, so setGbConstraints, which registers on
        // the field layout, cannot be used for this panel.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        jtp.setLayout(gbl);
        
        JLayeredPane jlp = new JLayeredPane();
        
        JLabel jlLogo = new JLabel(imgIcon);
        imgHlp.setBackground(color);

        // Add Help Button
        gbc.gridx = 10;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(iPixel, 0, iPixel, iPixel);
        gbl.setConstraints(imgHlp,gbc); 
        jtp.add(imgHlp);

        // Add "User ID" Label
        jlUserId = new eSwingLabel("User ID:");
        jlUserId.setFont(eFont);
        jlUserId.setPreferredSize(new Dimension(45, 2 * iPixel + 4));
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridwidth = 8;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(iPixel, 0, iPixel, iPixel);
        gbl.setConstraints(jlUserId, gbc);
        jtp.add(jlUserId);
        
        // Add User Id TextField
        jtUserId = new eSwingTextField(cookieUsername, 165, 2 * iPixel + 4);
        jtUserId.setMaximumSize(new Dimension(165, 2 * iPixel + 4));
        // The constraint object is reused, so values not reset here carry over. This text field
        // inherits the label's insets of iPixel at top, bottom and right.
        gbc.gridx = 10;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(jtUserId,gbc); 
        jtp.add(jtUserId);

        // Add Password Label
        jlPassword = new eSwingLabel("Password:", 59, 2 * iPixel + 4);
        jlPassword.setFont(eFont);
        gbc.gridx = 2;
        gbc.gridy = 5;
        gbc.gridwidth = 8;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbl.setConstraints(jlPassword, gbc);
        jtp.add(jlPassword);
     
        // Add Password Text Field
        jpfPassword = new JPasswordField(cookiePassword,15);
        jpfPassword.setFont(jtUserId.getFont());
        jpfPassword.setMinimumSize(new Dimension(165, 2 * iPixel + 4));
        gbc.gridx = 10;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(jpfPassword, gbc);
        jtp.add(jpfPassword);              

        // Add Remember Me Checkbox
        cbRememberMe = new eSwingCheckBox("Remember me on this computer");
        cbRememberMe.setFont(new Font("Arial", Font.PLAIN, 10));
        cbRememberMe.setBackground(Color.white);
        cbRememberMe.setOpaque(true);
        gbc.gridx = 10;
        gbc.gridy = 9;
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(cbRememberMe, gbc);
        jtp.add(cbRememberMe);
            
        // Add Blank Label
        jlPassword = new eSwingLabel(" ");
        jlPassword.setFont(eFont);
        gbc.gridx = 2;
        gbc.gridy = 13;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, iPixel);
        gbl.setConstraints(jlPassword, gbc);
        jtp.add(jlPassword);            

        // Add Sign-In Button
        jbSignIn = new eSwingButton("SIGN IN");
        jbSignIn.setFont(eFont);
        jbSignIn.setBackground(Color.white);
        jbSignIn.setToolTipText("Sign-in to " + LxPortal.sPortalName + " Portal");
        Dimension dim = new Dimension(105, 2 * iPixel + 4);
        jbSignIn.setMinimumSize(dim);
        jbSignIn.setMaximumSize(dim);
        jbSignIn.setPreferredSize(dim);
        // Inherits the spacer's insets of iPixel on the right only. REMAINDER and weightx 1 make
        // it end its row and absorb spare width.
        gbc.gridx = 10;
        gbc.gridy = 14;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.weighty = 2;
        gbc.anchor = GridBagConstraints.WEST;

        gbl.setConstraints(jbSignIn, gbc); 
        jtp.add(jbSignIn);

        jtp.setBackground(Color.white);
        jtp.setOpaque(true);

        // Add Logo Label
        if ( imgIcon != null )
            dIcon = new Dimension( imgIcon.getIconWidth(), imgIcon.getIconHeight());
        
        if (dIcon.width < 400) {
            jtp.setBounds(75, 50, 275, 150);
        } else {
            jtp.setBounds(300, 60, 275, 150);
        }

        // A JLayeredPane has no layout manager, so the logo and the form need explicit bounds. The
        // pane's preferred size is exactly the logo's size.
        jlLogo.setBounds( 0, 0, dIcon.width, dIcon.height);
        jlp.setPreferredSize( dIcon );
        jlLogo.setOpaque( true );
        // The logo goes on layer 2 and the form on layer 4, so the form is drawn over the image.
        jlp.add( jlLogo, new Integer( 2 ), 0 );

        jlp.add( jtp, new Integer( 4 ) );

        // bring the panels to front
        jlp.moveToFront( jtp );
        this.add(jlp, BorderLayout.CENTER);
    }

    private void initFormOld() {
        
        // Replaces loginColor for this layout. The constructor later uses this gray for the
        // checkbox as well.
        color = Color.lightGray;

        // jLPInt holds the column of controls. It is nested in jLPExt on the right of jPLLogon,
        // with the logo in jPLContent on the left.
        eSwingPanel jLPInt = new eSwingPanel(wt, ht, false);    // main panel
        setBackground(color);

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        jLPInt.setBackground(color);

        // Buttons
        jbSignIn = new eSwingButton("Logon");
        jbSignIn.setToolTipText("Logon to " + LxPortal.sPortalName + " Portal");

        // Text Fields
        jtUserId = new eSwingTextField("", 105, 23);
        jlUserId = new eSwingLabel("User Name", 75, 23);
        jlPassword = new eSwingLabel("Password", 75, 23);
        jpfPassword = new JPasswordField();
        jpfPassword.setFont(jtUserId.getFont());
        // Pre-filled with the decoded cookie password. The user-id text is set by the constructor
        // after this method returns.
        jpfPassword.setText(cookiePassword);

        // The logo area gets the stored login width minus the width reserved for the controls, so
        // the two panels together span loginWidth.
        eSwingPanel jPLContent = new eSwingPanel( LxPortal.loginWidth - LxPortal.loginExtraWidth, LxPortal.loginHeight, false );

        // logon details panel to the right
        eSwingPanel jLPExt = new eSwingPanel( LxPortal.loginExtraWidth, LxPortal.loginHeight, false );
        // FlowLayout manager for displaying the logon details
        jLPExt.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 10 ) );
        jLPExt.setBackground(color);

        // Set Layout
        jLPInt.setLayout(gbl);

        // Set Sizes
        Dimension d = new Dimension(105, 23);

        jtUserId.setMaximumSize(d);
        jtUserId.setMinimumSize(d);
        jtUserId.setPreferredSize(d);
        jpfPassword.setMaximumSize(d);
        jpfPassword.setMinimumSize(d);
        jpfPassword.setPreferredSize(d);

        d = new Dimension(75, 23);

        jbSignIn.setMaximumSize(d);
        jbSignIn.setMinimumSize(d);
        jbSignIn.setPreferredSize(d);
        jbSignIn.setText("Logon");

        cbRememberMe = new eSwingCheckBox("Save Password", false);
        cbRememberMe.setToolTipText("Password will be remembered");

        // Bottom inset under the help icon that pushes the controls down. E.g. a loginHeight of
        // 400 gives 125 pixels, and heights below 275 give a negative inset.
        int iAdjust = LxPortal.loginHeight - 275;

        // Add Help Button
        imgHlp.setBackground(color);
        // Rows 0 to 6 of column 0 hold, in order, the help icon, user label, user field, password
        // label, password field, checkbox and sign-in button.
        setGbConstraints(imgHlp, gbc, 0, GridBagConstraints.EAST, new Insets(0, 0, iAdjust, 25), 0);
        jLPInt.add(imgHlp);

        // Add "User" Label
        setGbConstraints(jlUserId, gbc, 1, GridBagConstraints.WEST, new Insets(0, iPixel - 4, 0, 0) , 0);
        jLPInt.add(jlUserId);
        
        // Add User Id TextField
        setGbConstraints(jtUserId, gbc, 2, GridBagConstraints.WEST, new Insets(0, iPixel - 4, iPixel - 5, 0), 0);
        jLPInt.add(jtUserId);
        
        // Add Password Label
        setGbConstraints(jlPassword, gbc, 3, GridBagConstraints.WEST, new Insets(0, iPixel - 4, 0, 0), 0);
        jLPInt.add(jlPassword);

        // Add Password Text Field
        setGbConstraints(jpfPassword, gbc, 4, GridBagConstraints.WEST, new Insets(0, iPixel - 4, iPixel - 5, 0), 0);
        jLPInt.add(jpfPassword);
        
        // Add Save Password Checkbox Label
        setGbConstraints(cbRememberMe, gbc, 5, GridBagConstraints.WEST, new Insets(0, iPixel - 4, iPixel * 1 + 5, 0), 30);
        jLPInt.add(cbRememberMe);

        // Add Signin Button
        setGbConstraints(jbSignIn, gbc, 6, GridBagConstraints.WEST, new Insets(iPixel, iPixel - 4, 0, 0), 0);
        jLPInt.add(jbSignIn);
        
        // add panel jLPInt to panel jLPExt
        jLPExt.add( jLPInt );

        JLabel jLabLogo = new JLabel("");
        jLabLogo.setIcon(imgIcon);
        jLabLogo.setBackground(color);
        jLabLogo.setOpaque(true);

        // jPLContent contains the logo on the left; the logon details go on the right
        jPLContent.setLayout( new BorderLayout() );
        jPLContent.add( jLabLogo );

        JPanel jPLLogon = new JPanel( new BorderLayout() );
        jPLLogon.setOpaque( true );
        jPLLogon.add(jPLContent, BorderLayout.WEST );
        jPLLogon.add(jLPExt, BorderLayout.EAST );

        // jPLLogon is the whole content of this applet window
        add(jPLLogon, BorderLayout.CENTER);
    }

    /**
     * Typing into the user-id field clears the password, so a remembered or typed password is not
     * sent under a changed name. The password field's own document has no listener.
     */
    public void insertUpdate(DocumentEvent e) {
        if (e.getDocument() == jtUserId.getDocument()) {
            jpfPassword.setText("");
        }
    }

    /**
     * Values are captured on every key press in the password field, before that key's character is
     * inserted. On Enter the text is already complete, so login sees the whole password.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == jpfPassword) {
            enteredProfile = jtUserId.getText().trim();      
            passwordText = new String(jpfPassword.getPassword());

            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                login();
            }
        }        
    }

    public void keyReleased(KeyEvent e) {       
    }

    public void keyTyped(KeyEvent e) {        
    }

    /**
     * Any exception raised inside the try block is caught and shown in a message box rather than
     * passed to the caller.
     */
    private void login() {
        // set this flag to false, so while logging in, if error comes up,
        // logging will become active.
        LxPortal.ISLOGGEDOUT = false;
        LsPars.setDebug(false);

        // Both fields are checked before any server call. An empty password also clears the field
        // and focuses it.
        if (enteredProfile.length() <= 0) {
            MessageDialog.okMessage("Please specify user name.");
            jtUserId.requestFocus();
            return;
        }

        if (passwordText.length() <= 0) {
            MessageDialog.okMessage("Please specify password.");
            jpfPassword.setText("");
            jpfPassword.requestFocus();
            return;
        }

        try {
            parentApplet.openLoginConnection();

            final String RELOGIN = "0";         // Reload = 0

            // A null result means the login failed and getErrorCode gives the reason. Otherwise
            // result is the user id, possibly prefixed with "!".
            String result = LxPortal.userManagerLogin.login(enteredProfile, passwordText, RELOGIN);      
            String sMesg;

            if (result == null) {
                // Verify logon
                int errorCode = LxPortal.userManagerLogin.getErrorCode();

                switch (errorCode) {
                    case 68:
                        sMesg = "Please specify all mandatory fields.";
                        break;
                    
                    // Code 69 is the only one that offers to continue. The server's error string
                    // is shown with the user name appended, and on a confirming answer login is
                    // retried with flag "1".
                    case 69:
                        {
                        String s = LxPortal.userManagerLogin.getErrorString();
                        sMesg = s + ".\nDo you still want to login ? Doing so can corrupt settings of user ";
                        }
                        break;
                    
                    case 72:
                        sMesg = "Please specify correct user name.";     
                        break;
                    
                    case 73:
                        sMesg = "Please specify correct password.";       
                        break;

                    case 76:
                        // Code 76 also writes the server's error details for the refused user to
                        // the console.
                        sMesg = UserManager.getErrorMesg(76);

                        String errorDetails = LxPortal.userManagerLogin.getErrorDetails();
                        LxmpUtils.ConsMesg("Login for user " + enteredProfile + " refused - " + errorDetails);
                        break;

                    default:
                        sMesg = "Error from login into server components.";
                }

                if (errorCode != 69) {
                    MessageDialog.okMessage(sMesg);
                    return;
                } else {
                    int i = MessageDialog.yesNoMessage(title, sMesg + enteredProfile);

                    if (i != 0) {
                        return;
                    }

                    // forced login
                    result = LxPortal.userManagerLogin.login(enteredProfile, passwordText, "1");                    
                    // A second failure ends the attempt with the server's error string.
                    if (result == null) {
                        MessageDialog.okMessage("Forced login failed [" + LxPortal.userManagerLogin.getErrorString() + "].");
                        return;
                    }
                }
            }

            // a leading "!" marks a login without valid license
            boolean isLicenseError = false;

            // The "!" is removed before result becomes LxPortal.USERID. Other users only get a
            // console message, while admin gets the license dialog further down.
            if (result.startsWith("!")) {
                isLicenseError = true;
                result = result.substring(1);

                if (!enteredProfile.equals("admin")) {
                    LxmpUtils.ConsMesg("Login for user " + enteredProfile + " without valid license");
                }
            }

            // if server name has changed the IP address value will need to be updated
            // first check if the default HOSTNAME value is the name or the 'resolved' address
            boolean isAddress = LxPortal.HOSTNAME.equalsIgnoreCase("localhost") || (LxPortal.HOSTNAME.indexOf(".") > 0);

            isAddress = isAddress || LxmpUtils.looksLikeIP(LxPortal.HOSTNAME);                

            // only proceed if the internal host name is the address and not the name
            if (isAddress) {            
                String hostname = LxPortal.lxmpLogin.getServerName();
        
                if (hostname != null && !hostname.equals(LxPortal.sHostName)) {
                    // hostname is not null and it has different value to sHostName
                    LxmpUtils.ConsMesg("Internal hostname value '" + LxPortal.HOSTNAME + "' changed to '" + hostname + "'");
                    LxPortal.sHostName = hostname;

                    // do not send message if value is same
                    String lh = LxPortal.lxmpLogin.getHostName();
                    
                    // The new name is sent to the server only when it differs from the host name
                    // the server already holds.
                    if (!lh.equals(hostname)) {
                        LxPortal.lxmpLogin.setHostName(hostname);
                    }
                }
            }

            LxPortal.PROFILE = enteredProfile;
            LxPortal.USERID = result;
            LxPortal.initParams();

            String sProfileName = enteredProfile;

            // logon successful, get Save Password setting
            boolean isRemember = cbRememberMe.isSelected();
                        
            // The cookie holds "name$#!..." when the box is ticked and just the name otherwise. So
            // unticking drops a previously saved password on the next successful login.
            if (isRemember) {
                // save the password too
                sProfileName = sProfileName + "$" + codedPassword(passwordText);
                cookieUsername = enteredProfile;
            }
            else {
                // wipe the password from the field if user has not checked 'Remember me'
                jpfPassword.setText("");
            }

            Cookies.setCookies(parentApplet, "profilename", sProfileName, 100);
            parentApplet.loggedOn = true;
            // The portal is loaded right after the applet is marked logged on. If lxmpLogin is
            // null afterwards, the user is told and logged out again.
            parentApplet.loadingFlg = parentApplet.loadPortal();

            if (LxPortal.lxmpLogin == null) {
                MessageDialog.okMessage("Server connection Lost",
                    "Fatal error encountered after login to server.\n" +
                    "Details: connection to server lost.\n" +
                    "Please login again."); 
                parentApplet.logoutFromTree(0);
                return;
            }

            LxPortal.serverDirectory = LxPortal.lxmpLogin.getPWD();
            
            // A null working directory becomes "???" so later readers of serverDirectory get a
            // non-null string.
            if (LxPortal.serverDirectory == null) {
                LxPortal.serverDirectory = "???";
            }

            // check for versions
            final int LX_VERSION = 2;
            String as = LxmpUtils.getVersionInfo(LxPortal.lxmpLogin, LX_VERSION);

            if (as != null) {
                LxPortal.setVersionDetails(as);
            }

            // Update the HTML page Title
            String sPortalTitle = LxPortal.sPortalTitle + " - User: " + enteredProfile + " - Server: " + LxPortal.sHostName;
            
            // display the port depending on the browser type and code base
            boolean showPort = false;

            // The port is added for iBrowser 1 always. For iBrowser 0 it is added when IPADDRESS
            // is absent from the code base or found only at its very start.
            if (LxPortal.iBrowser == 1) {
                showPort = true;
            }
            else if (LxPortal.iBrowser == 0 && LxPortal.sCodeBase.indexOf(LxPortal.IPADDRESS) <= 0) {
                showPort = true;
            }
            
            if (showPort) {
                sPortalTitle = sPortalTitle + " - Port: " + LxPortal.HOSTPORT;
            }

            Cookies.setDocTitle(parentApplet, sPortalTitle);

            // the following is done only for admin
            if (LxPortal.PROFILE.equals("admin")) {
                // check for upgrade results
                final int LEVEL1 = 0;
                // For admin only, a non-null level "0" status opens the modal upgrade dialog. The
                // license notice below appears only after that dialog closes.
                String[] ssa = LxPortal.lxmpLogin.GetUpdateStatus("" + LEVEL1);

                if (ssa != null) {
                    showUpgradeStatus(ssa);
                }

                if (isLicenseError) {
                    MessageDialog.okMessage("License Incorrect", UserManager.getErrorMesg(76) +
                        "\n- Check for updates." +
                        "\n- Load updates and install (when applicable)." +
                        "\n- Finally, generate a new license.");
                }
            }
        } catch (UnknownHostException x) {
            MessageDialog.okMessage("Unable to make socket connection to " + LxPortal.HOSTNAME + ":" + LxPortal.HOSTPORT +
                "\nMake sure that you are working online and verify that server components are running.");
        } catch (JHLException x) {
            String sMesg = x.getMessage();

            // A JHL exception without a message gets a fixed text. The text is logged at level 8
            // and then shown.
            if (sMesg == null) {
                sMesg = "front.login [JHL exception]";
            }

            LxPortal.writeLog(this, sMesg, 8);
            MessageDialog.okMessage(sMesg);
        } catch (Exception x) {
            String sMesg = LxmpUtils.getExceptionText(x, "Failure during logon");
            MessageDialog.okMessage(sMesg);
        }

        return;
    }    

    /**
     * Acts only when the box is ticked. It updates the field and rewrites the cookie under
     * enteredProfile, the name captured at the last sign-in action.
     */
    public void passwordChanged(String s) {
        if (cbRememberMe.isSelected()) {
            // save the password too
            jpfPassword.setText(s);
            Cookies.setCookies(parentApplet, "profilename", enteredProfile + "$" + codedPassword(s), 100);
        }
    }

    public void removeUpdate(DocumentEvent e) {
        if (e.getDocument() == jtUserId.getDocument()) {
            jpfPassword.setText("");  
        }
    }

    /**
     * Puts c in column 0 at row iY with no weight, fill or vertical padding. It writes into the
     * given constraints and registers them on the field layout gbl, so it serves only containers
     * laid out with that field, as jLPInt is in initFormOld.
     */
    private void setGbConstraints(Component c, GridBagConstraints gbc, int iY, int iAnchor, Insets insets, int iIpadx) {
        final int X_COORD = 0;
        final int Y_WEIGHT = 0;
        final int INTERNAL_Y_PADDING = 0;

        gbc.gridx = X_COORD;
        gbc.gridy = iY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;                    // horizontal weight
        gbc.weighty = Y_WEIGHT;             // vertical weight
        gbc.anchor = iAnchor;               // anchor constant
        gbc.fill = GridBagConstraints.NONE; // fill constant
        gbc.insets = insets;
        gbc.ipadx = iIpadx;                 // internal x padding
        gbc.ipady = INTERNAL_Y_PADDING; 
        gbl.setConstraints(c, gbc);
    }

    public void setStatus(String s){
    }

    /**
     * Focus goes to the sign-in button when a saved password was restored. Otherwise it goes to
     * the user-id field when that is empty, and to the password field when it is not.
     */
    public void setTextFocus() 
    {
        // set focus to the logon button
        if (setFocusToLogonButton)
        {
            jbSignIn.requestFocus();
            return;
        }

        // set focus to the password field
        if (jpfPassword == null) 
        {
            // jpfPassword is null when the panel came from the default constructor or setup failed
            // before the form was built.
            return;
        }

        if (jtUserId.getText().trim().length() <= 0) {
            jtUserId.requestFocus();
        } else {
            jpfPassword.requestFocus();
        }
    }

    /**
     * Display dialog box with upgrade Details
     * @param ssa Array of Log file lines
     */
    private void showUpgradeDetails(String[] ssa) {
        String sDetails = "";
        int iWidth = 580; 
        int iHeight = 450; 
        int vsPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;

        int i;
    
        // Lines are joined with "\n" between them. Only a newline at the end of the last line is
        // trimmed, and an empty result shows no dialog.
        for (i = 0; i < ssa.length; i++) {
            if (sDetails.length() > 0) {
                sDetails = sDetails + "\n";
            }
        
            sDetails = sDetails + ssa[i];
        }

        // remove trailing newline
        i = sDetails.length() - 1;

        if (i < 0) {
            return;
        }

        if (sDetails.charAt(i) == '\n') {
            sDetails = sDetails.substring(0,i);

            if (sDetails.length() <= 0) {
                return;
            }
        }

        // adjust window height to the number of lines
        final int YPIXEL = 15;
        // Height is 110 + 15 per line, at least 150 and at most 450. E.g. 10 lines give 260 with
        // an as-needed scrollbar, while 30 lines give 560, so the height stays 450 with a
        // permanent vertical scrollbar.
        int j = iHeight - 340 + (ssa.length * YPIXEL);

        if (j < 150) {
            j = 150;
        }

        if (j < iHeight) {
            iHeight = j;
            vsPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
        }

        // Modal and owned by the frame of jUpd, so this call blocks until esbCloseDet disposes the
        // dialog. The caller restores the cursor afterwards.
        jUpdDet = new JDialog(JOptionPane.getFrameForComponent(this.jUpd), true);
        jUpdDet.setTitle("Upgrade Details");
    
        JTextArea ta = new JTextArea(sDetails);
        ta.setEditable(false);
            
        JScrollPane jsp = new JScrollPane(ta);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setVerticalScrollBarPolicy(vsPolicy);
        // The scroll pane is 20 pixels narrower and 75 pixels shorter than the dialog, leaving
        // room for gaps and the button row.
        jsp.setPreferredSize(new Dimension(iWidth - 20, iHeight - 75));
            
        final int HORZ_GAP = 5;
        final int VERT_GAP = 5;
        JPanel jpButton = new JPanel(new FlowLayout(FlowLayout.RIGHT, HORZ_GAP, VERT_GAP));

        esbCloseDet = new eSwingButton("Close");
        esbCloseDet.setToolTipText("Close window");    
        esbCloseDet.addActionListener(this);
        jpButton.add(esbCloseDet);

        JPanel jPMain = new JPanel(new FlowLayout(FlowLayout.CENTER, HORZ_GAP, VERT_GAP));
        jPMain.add(jsp);

        Container cPane = jUpdDet.getContentPane();        
        cPane.setLayout(new BorderLayout(iPixel, iPixel));  
        jUpdDet.setSize(iWidth, iHeight);
        jUpdDet.setResizable(false);
        cPane.add(jPMain, BorderLayout.CENTER);
        cPane.add(jpButton, BorderLayout.SOUTH);
        jUpdDet.setLocationRelativeTo(jUpd);
        jUpdDet.setVisible(true);       
    }

    /**
     * Display dialog box with logon message.
     * @param ssa Array of Log file lines
     */
    private void showUpgradeStatus(String[] ssa) {
        String sLog = "";
        int iWidth = 580;
        int iHeight = 450;
        int vsPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;

        int i;

        // Joins and trims the lines exactly as showUpgradeDetails does, so an empty log shows
        // nothing.
        for (i = 0; i < ssa.length; i++) {
            if (sLog.length() > 0) {
                sLog = sLog + "\n";
            }

            sLog = sLog + ssa[i];
        }

        // remove trailing newline
        i = sLog.length() - 1;

        if (i < 0) {
            return;
        }

        if (sLog.charAt(i) == '\n') {
            sLog = sLog.substring(0, i);

            if (sLog.length() <= 0) {
                return;
            }
        }

        // adjust window height to the number of lines
        final int YPIXEL = 15;
        // Sized as in showUpgradeDetails; e.g. 4 lines give max(150, 170) = 170 pixels.
        int j = iHeight - 340 + (ssa.length * YPIXEL);

        if (j < 150) {
            j = 150;
        }

        if (j < iHeight) {
            iHeight = j;
            vsPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
        }

        // Modal with LxPortal.parentFrame as owner, so setVisible below blocks login until the
        // dialog is closed.
        jUpd = new JDialog(LxPortal.parentFrame, true);
        jUpd.setTitle("Upgrade Result");

        JTextArea ta = new JTextArea(sLog);
        ta.setEditable(false);

        JScrollPane jsp = new JScrollPane(ta);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setVerticalScrollBarPolicy(vsPolicy);
        jsp.setPreferredSize(new Dimension(iWidth - 20, iHeight - 75));

        final int HORZ_GAP = 5;
        final int VERT_GAP = 5;
        JPanel jpButton = new JPanel(new FlowLayout(FlowLayout.RIGHT, HORZ_GAP, VERT_GAP));

        // The buttons are re-created with every dialog, so the fields actionPerformed compares
        // against always belong to the latest dialog.
        esbClose = new eSwingButton("Close");
        esbClose.setToolTipText("Close window");
        esbClose.addActionListener(this);

        esbDelete = new eSwingButton("Delete");
        esbDelete.setToolTipText("Delete upgrade result file");
        esbDelete.addActionListener(this);

        esbDetails = new eSwingButton("Details");
        esbDetails.setToolTipText("Show detailed log file");
        esbDetails.addActionListener(this);

        esbNotes  = new eSwingButton("Release Notes", 110, 23);
        esbNotes.setToolTipText("Show release notes");
        esbNotes.addActionListener(this);

        jpButton.add(esbNotes);
        jpButton.add(esbDetails);
        jpButton.add(esbDelete);
        jpButton.add(esbClose);

        JPanel jPMain = new JPanel(new FlowLayout(FlowLayout.CENTER, HORZ_GAP, VERT_GAP));
        jPMain.add(jsp);

        Container cPane = jUpd.getContentPane();
        cPane.setLayout(new BorderLayout(iPixel, iPixel));        
        jUpd.setSize(iWidth, iHeight);
        jUpd.setResizable(false);
        cPane.add(jPMain, BorderLayout.CENTER);
        cPane.add(jpButton, BorderLayout.SOUTH);

        LxPortal.setDialogLocation(jUpd);
        jUpd.setVisible(true);
    }

    public void update(Graphics g) {
        // The buffer is rebuilt when it is missing or its size differs from the panel. The panel
        // paints into it, and the result is copied to the screen with one drawImage.
        if ( (offScreenBuffer == null) ||
             (offScreenBuffer.getWidth(this) != getSize().width) ||
             (offScreenBuffer.getHeight(this) != getSize().height)) {
            offScreenBuffer = null;
            offScreenBuffer = createImage(this.getSize().width, this.getSize().height);
        }

        Graphics offScreenGraphics = offScreenBuffer.getGraphics();

        if (offScreenGraphics != null) {
            paint(offScreenGraphics);
        }

        g.drawImage(offScreenBuffer, 0, 0, this);
    }

    public void windowActivated(WindowEvent e) {
    }         

    public void windowClosed(WindowEvent e) {        
    }
      
    public void windowClosing(WindowEvent e) {  
        // This is the only window event with behaviour: focus returns to the user-id field.
        jtUserId.requestFocus();
    }    

    public void windowDeactivated(WindowEvent e) {
    }      

    public void windowDeiconified(WindowEvent e) { 
    }        

    public void windowIconified(WindowEvent e) { 
    }          
     
    public void windowOpened(WindowEvent e) {            
    }

    /** private class to handle Help Button actions. 
     */
    static class helpListener extends JLabel implements MouseListener {
        private final front owner;
    
        helpListener(front parent) {
            owner = parent;
        }

        public void mouseClicked(MouseEvent event) {
            // Help opens only for a single click whose modifier flags are exactly the left button,
            // so clicks with Shift, Ctrl or Alt held are ignored.
            if (( event.getModifiers() == MouseEvent.BUTTON1_MASK ) && (event.getClickCount() == 1 )) {
                // Launch help page
                LsTopMenu.doHelp("help/index.html", null, "_blank");
            }
        }
    
        public void mouseEntered(MouseEvent e) {
        }
    
        public void mouseExited(MouseEvent e) {
        }
    
        public void mousePressed(MouseEvent e) {
        }
    
        public void mouseReleased(MouseEvent e) {
        }
    }
}
