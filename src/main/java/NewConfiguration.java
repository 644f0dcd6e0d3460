import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * This class allows the user to define a new "standard" configuration for a service.
 */
public class NewConfiguration extends JDialog implements ActionListener, KeyListener {

	// GUI edit fields;
	private eSwingTextField		estfName;
	private eSwingComboBox[]	esbServSel;

	// GUI layout;
	private JComponent			Screen[]; // Screen[0..1] name and server selection, then Screen[2..] connection pages
	private JPanel				MainPnl;
	private JPanel				Sub1Pnl;
	private CardLayout			cardlayout;

	private int					iWidth, iHeight;
	private eSwingButPanel		btnPnl;
	// data to be cloned / manipulated;
	private String				sNewConf;
	private ServiceFolder		fldCur;
	public ConfigLib		configLib;

	private LxActionListener	lxAction;
	private LxmpConnection		lxmp;

	// available servers;
	private String[]			sServers;

	// window size;
	private int					AppWidth, AppHeight;

	// flags;
	private boolean				DEBUG_MODE;
	private boolean				bJustOneServer;

	// invalid ?
	private boolean				bValid = true;

	// window title included in all msg boxes as well;
	private static final String TITLE = "Add New Configuration";

	/**
	 * NewConfiguration class builder.
	 *
	 * @param frame frame calling (i.e. the parent frame)
	 * @param fldCur ServiceFolder
	 * @param lxAction LxActionListener
	 * @param lxmp LxmpConnection
	 */
	public NewConfiguration(Frame frame, ServiceFolder fldCur, LxActionListener lxAction, LxmpConnection lxmp) {
		super(frame, TITLE, true);
		Screen = new JComponent[6];
		this.lxAction = lxAction;
		this.lxmp = lxmp;

		this.fldCur = fldCur;

		setSize(400, 300);
		setResizable(false);
		// centre the dialog on the screen;
		LxPortal.setDialogLocation(this);

		// decide if we have to print a lot of debug messages;
		DEBUG_MODE = LsPars.DEBUG_MODE;

		// preload data from server
		configLib = new ConfigLib(this.fldCur, lxAction, lxmp);

		String[][] dirFiles = null;
		try {
			dirFiles = lxmp.getServerFileNames("services", "*");
		} catch (Exception exc) {
			// ignore - dirFiles = null, handled below;
		}
		String serDir = this.fldCur.getSubDirectory();
		if (serDir == null || serDir.equals("")) {
			serDir = "general";
		}
		boolean bOk = false;
		if (dirFiles != null) {
			for (int j=0; j<dirFiles.length; j++) {
				// dir. type and name;
				if ((dirFiles[j][0]).equals("d") && (dirFiles[j][1]).equals(serDir)) {
					// the expected directory is here;
					bOk = true;
					break;
				}
			}
		}
		if (!bOk) {
			String fullDir = "services/"+serDir;
			try {
				bOk = lxmp.makeDirectory(fullDir);
			} catch (Exception exc) {
				bOk = false;
			}
			if (!bOk) {
				// just print message if problem;
				LxmpUtils.ConsMesg("Directory "+fullDir+" not created");
			}
		}

		// build all necessary components for full activation next;
		// check again we are useable;
		String msg = configLib.buildServerList(0, this.fldCur.srvRef, this.lxmp.getShortHostName());
		sServers = configLib.getServerList();
		if (msg != null) {
			// must check return;
			bValid = false;
			myMsg(msg);
			return;
		}
		if (sServers == null) {
		    bValid = false;
		    myMsg("Internal error: no server found");
		    return;
		}
		// ok to continue;
		if (DEBUG_MODE) {
			String msg2 = "";
			if (sServers.length > 1) {
				msg2 = "; "+sServers[1];
			}
			LxmpUtils.ConsMesg("NewConfiguration- serverName = "+lxmp.getShortHostName()+": "+sServers[0]+msg2);
			configLib.printConnections();
			configLib.setDebugMode(true);
		}

		bJustOneServer = false;
		if (sServers.length == 1) {
			bJustOneServer = true;
		}

		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(5, 5));

		addGUI();
		doLayout();
		// the window's close box cancels, as the Cancel button does;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				sNewConf = null;
			}
		});
	}
	/**
	 * Process button push.
	 *
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equalsIgnoreCase("Finish")) {
			// "Finish" pressed;
			// make the new server file;
			configLib.clearServerList();
			for (int j=0; j<selList.size(); j++) {
				// Each element of selList is the objs array built by buildScreen for one chosen
				// server: one row per connection with [server name, combo box, Vector of
				// ConnectionFolder].
				objs = (Object[][])selList.elementAt(j);
				for (int k=0; k<objs.length; k++) {
					// required to build;
					String svName = (String)objs[k][0];
					eSwingComboBox ecb = (eSwingComboBox)objs[k][1];
					Vector connList = (Vector)objs[k][2];
					int selInx = ecb.getSelectedIndex();
					// The combo box lists the connections in connList order, so an index at or
					// past connList.size() can only be the trailing "<skip optional connection>"
					// entry.
					if (selInx >= connList.size()) {
						// "skip" connection selected: ignore anything else;
					} else {
						ConnectionFolder conFld = (ConnectionFolder)connList.elementAt(selInx);
						// True only when the combo box holds no skip entry, i.e. the requirement
						// is mandatory.
						boolean bOnlyOne = connList.size() == ecb.getItemCount();
						// type assoc. with server;
						String type = "other";
						// The type labels are only assigned when a second distinct server was
						// chosen; with a single server every connection is created as "other".
						if (sChosenServers.length > 1 && sChosenServers[1][0] != null) {
							if (svName.equals(sChosenServers[0][0])) {
								type = "application";
							} else if (svName.equals(sChosenServers[1][0])) {
								type = "rdbms";
							}
						}
						// The first error aborts Finish with the dialog still open, but
						// connections already passed to configLib stay added; a later Finish
						// clears the server list first.
						String msg = configLib.newConnection(svName, conFld, bOnlyOne, type);
						if (msg != null) {
							myMsg(msg);
							return;
						}
					}
				}
			}
			// now we have filled the individual parts;
			configLib.setServerFileName(getServerFileName());
			// finish GUI session;
			setVisible(false);
			dispose();
			return;
		}
		if (cmd.equalsIgnoreCase("Cancel")) {
			sNewConf = null;
			// finish GUI session;
			setVisible(false);
			// dereference the lxmp connection too;
			this.lxmp = null;
			dispose();
			return;
		}
		// "<Back" or "Next>"
		int iCur = -1;
		// which panel is visible?
		for (int j=0; j<Screen.length; j++) {
			// isShowing() is false for cards not currently flipped to, so this finds the one
			// visible page.
			if (Screen[j] != null && Screen[j].isShowing()) {
				iCur = j;
				break;
			}
		}
		if (iCur < 0) {
			// no screen visible ?!;
			return;
		}
		if (cmd.equalsIgnoreCase("<Back")) {
			showScreen(iCur, -1);
			return;
		}
		// anything other than "Next>" is ignored;
		if (!cmd.equalsIgnoreCase("Next>")) {
			return;
		}
		// post-processing;
		String msg = null;
		// Screen[1] exists only when there is more than one server, so this branch runs only in
		// that case.
		if (iCur == 1) {
			// must check whether valid now;
			String sSer1 = (String)esbServSel[0].getSelectedItem();
			// The combo box index is kept alongside the name because configLib looks servers up by
			// both.
			iChosenServers[0] = esbServSel[0].getSelectedIndex();
			sChosenServers[0][0] = sSer1;
			// assume [1] stays null;
			int iStage = 0;
			if (esbServSel[1] != null) {
				String sSer2 = (String)esbServSel[1].getSelectedItem();
				// Picking the same server for both roles collapses to one selection; row [1] keeps
				// a null name and checkServerConnections and validateAllServers skip it.
				if (sSer2.equals(sSer1)) {
					// same server selected twice: use just one;
					sChosenServers[0][1] = "";
					sChosenServers[1][0] = null;
					sChosenServers[1][1] = "";
				} else {
					sChosenServers[1][0] = sSer2;
					// iStage is passed as the group to validateAllServers: 0 for one server, 1
					// when two different servers were picked.
					iStage = 1;
					iChosenServers[1] = esbServSel[1].getSelectedIndex();
				}
			}
			msg = validateAllServers(0, iStage);
			if (msg != null) {
				myMsg(msg);
				return;
			}
			// continue ok;
			showScreen(iCur, 1);
			return;
		}
		if (iCur == 0) {
			msg = validateName();
			if (msg == null) {
				// still need to validate it;
				sNewConf = (estfName.getText()).trim();
				// check for duplicates......
				// now at server level;
				if (lxAction.checkDuplicateName(fldCur, sNewConf)) {
					msg = "Configuration with name "+sNewConf+" already existing in folder "+fldCur.lxFolderName;
				} else if (isAlreadyExisting(sNewConf.replace(' ', '_'))) {
					msg = "Configuration with name "+sNewConf+" already existing";
				}
				// With a single server there is no selection page, so connection pages must be
				// validated and built right after the name is accepted.
				if (msg == null && Screen[1] == null) {
					// must do prereq. tests;
					msg = validateAllServers(1, 0);
				}
			}
			if (msg != null) {
				// name really not useable (in this location...)
				myMsg(msg);
				// MUST explicitly ensure focus on text field;
				Screen[0].requestFocus();
				estfName.requestFocus();
				return;
			}
			// continue ok;
			showScreen(iCur, 1);
			return;
		}
		// default: just proceed;
		showScreen(iCur, 1);
	}
	/**
	 * private support function: add card pages to Sub1Pnl component.
	 *
	 * @param iWidth int
	 * @param iHeight int
	 */
	private void addCards(int iWidth, int iHeight) {
		// create a message box;
		ImageMsgPanel imPnl = new ImageMsgPanel(null,
				"This wizard will guide you in creating a configuration to execute a service.\n"+
				"The first step is to enter a name of your choice.\n"+
				"Depending on the service and the number of servers in your tree, you will be able to choose the target servers for the service.\n"+
				"The wizard will assist you in selecting mandatory (and optional) connections per server as appropriate.", iWidth, 120);
		eSwingPanel estFirst = new eSwingPanel(false);
		Screen[0] = estFirst;

		// add a small panel for the message itself (tho this is "Screen[0]")
		estFirst.add(imPnl, "North");

		// now make a small label plus one field;
		eSwingPanel panelName = new eSwingPanel(new FlowLayout(FlowLayout.CENTER, 10, 10), false);
		panelName.setSize(iWidth, 60);
		panelName.add(new eSwingLabel("Configuration Name", 120, 23));
		// now a blank text field;
		estfName = new eSwingTextField("", 120, 23);
		estfName.addKeyListener(this);
		panelName.add(estfName);

		// add page to a super-panel;
		estFirst.add(panelName, BorderLayout.CENTER);

		// At this point only Sub1Pnl is empty, so this call does nothing visible; the call after
		// the pages are added is the one that shows page 0.
		cardlayout.first(Sub1Pnl); // [0];
		// initial button states;
		btnPnl.setBackEnabled(false);
		btnPnl.setNextEnabled(true);
		btnPnl.setFinishEnabled(false);

		Sub1Pnl.add("Screen[0]", estFirst);
		// the (new, level0) cards have been made;
		this.iWidth  = iWidth;
		// Keeps 40 pixels of the card height free, which buildScreen and makeServerSelections
		// subtract from further.
		this.iHeight = iHeight - 40;

		// The server selection page is built only for more than one server; with exactly one,
		// Screen[1] stays null and showScreen skips it.
		if (sServers.length > 1) {
			int iVal = 1;
			String sTypes[] = configLib.getServiceTypes();
			String msg1 = "Select server on which this service has to be executed.";
			// Two service types give two combo boxes and two rows in sChosenServers; only the
			// first two types are ever used.
			if (sTypes.length > 1) {
				msg1 = "Select server(s) on which this service has to be executed. You can select the same server for both purposes.";
				iVal++;
			}
			// add the server selection card (one or two selections);
			Screen[1] = makeServerSelections(msg1, sTypes);
			Sub1Pnl.add("Screen[1]", Screen[1]);
			// Column 0 holds the chosen server name, filled on "Next>" from page 1; column 1 holds
			// the service type.
			sChosenServers = new String[iVal][2];
			sChosenServers[0][1] = sTypes[0];
			if (iVal > 1) {
				sChosenServers[1][1] = sTypes[1];
			}
		} else {
			// we can leave it empty !!;
			Screen[1] = null;
			// the 1 and only server, no service type;
			sChosenServers = new String[1][2];
			sChosenServers[0][0] = sServers[0];
			sChosenServers[0][1] = "";
		}

		// ensure to show first card, so that complete GUI can be displayed;
		cardlayout.first(Sub1Pnl);
	}
	/**
	 * Create a simple GUI with one line for panel name and two buttons;
	 * This will be a card holding sub-panels of different sizes/complexities;
	 */
	private void addGUI() {
		this.setFont( new Font("Dialog", Font.PLAIN, 12) );

		// full size panel;
		int iPnlX = this.getBounds().x;
		int iPnlY = this.getBounds().y;
		// Derived from the 400x300 size set in the constructor, e.g. 390 by 290.
		AppWidth  = this.getBounds().width-10;
		AppHeight = this.getBounds().height-10;

		MainPnl = new eSwingPanel(new BorderLayout(5, 0), false);
		MainPnl.setBounds(iPnlX, iPnlY, AppWidth, AppHeight);

		Sub1Pnl = new eSwingPanel(AppWidth, AppHeight-30, true);
		cardlayout = new CardLayout(5,5);
		Sub1Pnl.setLayout(cardlayout);
		Sub1Pnl.setBorder(BorderFactory.createLineBorder(Color.black));
		MainPnl.add(Sub1Pnl, BorderLayout.CENTER);

		btnPnl = new eSwingButPanel();
		btnPnl.setSize(AppWidth, 25);
		btnPnl.addSwingButPanelListener(this);
		MainPnl.add(btnPnl, BorderLayout.SOUTH);

		// preset content values and layout;
		addCards(AppWidth-30, AppHeight-35);

		contentPane.add(MainPnl);
	}
	/**
	* Generate a panel for an application or RDBMS server.
	*
	* @param sServer String
	* @param sLevel String
	* @param iServerInx int
	* @return JPanel
	*/
	private JPanel buildScreen(String sServer, String sLevel, int iServerInx) {
		// basic screen layout (subpanels added below);
		JPanel mainPnl = new JPanel(new BorderLayout(5, 5));
		String append = "";
		if (sLevel != null && sLevel.length() > 0) {
			append	= "for "+sLevel+" "+sServer+" ";
		}
		String mainmsg = "Select connections "+append+"as appropriate for this service.";
		Vector vAvail = determineConnections(sServer, iServerInx);
		// A server with no connection lists at all yields no page; validateAllServers then reports
		// "Unable to complete GUI".
		if (vAvail == null || vAvail.size() <= 0) {
			return null;
		}
		// decide if an informative msg. to be added about "optional" connections;
		int iLen = vAvail.size();
		// "m" marks a mandatory connection, anything else is optional;
		for (int iL2=0; iL2 < vAvail.size(); iL2++) {
			Object estring[] = (Object[])vAvail.elementAt(iL2);
			if (!(((String)estring[2]).equals("m"))) {
				mainmsg += " The optional connection is included in the scan process only when explicitly selected.";
				break;
			}
		}
		// set the label's size to be smaller than the panel;
		WrappingLabel mstLab = new WrappingLabel(mainmsg);
		mstLab.setSize(iWidth-40, 50);
		// center the label;
		JPanel panelMaster = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		panelMaster.add(mstLab);
		mainPnl.add(panelMaster, BorderLayout.NORTH);
		// "lower area" height = iHeight-40;
		int iBotHeight = (iHeight-40)/iLen;
		Dimension panDim = new Dimension(iWidth-40, iBotHeight);
		// each has [name, Vector connections];
		String secArea = "North";
		JPanel workPnl = mainPnl; // first level;
		int iMax = iLen - 1;
		// private member;
		objs = new Object[iLen][3];
		// nest one panel per connection, the last one fills the center;
		for (int iS = 0; iS <= iMax; iS++) {
			// Every row but the last adds a nested panel in the centre of the current one and puts
			// its own row to the north, so rows stack top to bottom and the last one fills the
			// remaining centre.
			if (iS < iMax) {
				// this leaves defaults of full usage on panel;
				JPanel tmpPnl = new JPanel(new BorderLayout(5, 5));
				tmpPnl.setPreferredSize(panDim);
				workPnl.add(tmpPnl, "Center");
				// next iteration will add to this;
				workPnl = tmpPnl; // nested;
			} else {
				secArea = "Center";
			}
			// each has [name, Vector connections];
			Object estring[] = (Object[])vAvail.elementAt(iS);
			// optional connections are marked with a star;
			String extra = "*";
			if (((String)estring[2]).equals("m")) {
				extra = "";
			}
			// create panel elements for these requirements;
			JPanel compPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
			String reqName = extra+(String)estring[0];
			String sLabPar = reqName+" connection(s)";
			eSwingLabel pmtLab2 = new eSwingLabel(sLabPar, 125, 23);
			eSwingComboBox cbConnections = new eSwingComboBox(175, 23);
			cbConnections.setMaximumRowCount(5);
			cbConnections.setAutoscrolls(true);
			// each has [name, Vector connections];
			Vector vApprop = (Vector)estring[1];
			// save this for later;
			objs[iS][0] = sServer;
			objs[iS][1] = cbConnections;
			objs[iS][2] = vApprop;
			for (int pI=0; pI < vApprop.size(); pI++) {
				cbConnections.addItem(Profile.getSelectionName(((ConnectionFolder)vApprop.elementAt(pI)).getConnectionProfile().getProfileName()));
			}
			// add "skip" if optional, and connections exist;;
			if (!((String)estring[2]).equals("m")) {
				// The skip entry must stay last: actionPerformed treats any index at or past the
				// connection count as "skip".
				cbConnections.addItem("<skip optional connection>");
			}
			// add label and combo box;
			compPnl.add(pmtLab2);
			compPnl.add(cbConnections);
			// end of compPnl;
			workPnl.add(compPnl, secArea);
		}
		// saved now for this level;
		return mainPnl;
	}
	/**
	 * Ensure that MANDATORY connections exist.
	 *
	 * @return String (null means "all connections available")
	 */
	private String checkServerConnections() {
		String retstr = null;
		Vector vNames = new Vector();
		for (int k=0; k < sChosenServers.length; k++) {
			if (sChosenServers[k][0] != null) {
				vNames.addElement(sChosenServers[k][0]);
			}
		}
		if (vNames.size() <= 0) {
			return "Internal error [no server determined]";
		}
		for (int i=0; i<vNames.size(); i++) {
			String sRed = (String)vNames.elementAt(i);
			// vNames skips null names, so index i matches iChosenServers[i] only because a null
			// name can appear in row [1] alone.
			Object newCons[][] = configLib.getServerConnections(sRed, iChosenServers[i]);
			if (newCons == null) {
				return "No connections found for server "+sRed;
			}
			// need to validate any mandatory elements;
			String sMand = null;
			for (int v2=0; v2 < newCons.length; v2++) {
				// Only entries marked "m" are checked; optional entries with no connections pass.
				if ("m".equals(newCons[v2][2])) {
					int cnt = 0;
					Vector v3 = (Vector)newCons[v2][1];
					if (v3 != null) {
						cnt = v3.size();
					}
					if (cnt <= 0) {
						// no connection available for this mandatory entry;
						String s1 = (String)newCons[v2][0];
						if (sMand == null) {
							sMand = s1;
						} else {
							sMand = sMand+", "+s1;
						}
					}
				}
			}
			if (sMand != null) {
				String msg = "Mandatory connections for "+sMand+" are not existing.\n";
				if (bJustOneServer) {
					retstr = msg+"Please define appropriate connection(s) for this service.";
				} else {
					// Only the first server with missing mandatory connections is reported.
					retstr = msg+"Please select another server for "+sRed+" or\n"+"define appropriate connection(s) for this service.";
				}
				break;
			}
		}
		return retstr;
	}
	/**
	 * Evaluate all connections in a defined server and decide which ones are legit.
	 *
	 * @param sSer String
	 * @param iInx int
	 * @return Vector
	 * (each element has [name, Vector<ConnectionFolder> connections])
	 */
	private Vector determineConnections(String sSer, int iInx) {

		Object newCons[][] = configLib.getServerConnections(sSer, iInx);

		if (newCons == null) {
			// cannot handle it at all;
			return null;
		}

		Vector temp = new Vector();
		for (int v2=0; v2 < newCons.length; v2++) {
			int cnt = 0;
			Vector v3 = (Vector)newCons[v2][1];
			if (v3 != null) {
				cnt = v3.size();
			}
			// Requirements with no connection available are dropped, so their pages show only
			// usable choices.
			if (cnt > 0) {
				temp.addElement(newCons[v2]);
			}
		}
		return temp;
	}
	/**
	 * get name of new configuration (Note: with possible blanks, must be replaced);
	 * NB not same name as folder;
	 *
	 * @return String
	 */
	public String getFolderName() {
		return sNewConf;
	}
	/**
	 * Get filename for the new configuration.
	 * @return String
	 */
	public String getServerFileName()
	{
		String retstr = null;
		if (sNewConf != null)
		{
			String cloned = sNewConf.replace(' ', '_');
			// For example "My Conf" becomes "My_Conf@" followed by the profile, "@", the host name
			// and ".txt"; isAlreadyExisting checks the same pattern without ".txt".
			retstr = cloned+"@"+LxPortal.PROFILE+"@"+LxPortal.sHostName+".txt";
		}
		return retstr;
	}
	/**
	 * Determine if key should be consumed.
	 *
	 * @param keyChar char
	 * @param otherAllowedChars String
	 * @return boolean (true= consume now)
	 */
	private boolean invalidKey(char keyChar, String otherAllowedChars)
	{
		boolean bRet = true;
		if (Character.isLetterOrDigit(keyChar)) {
			bRet = false;
		} else if (otherAllowedChars.indexOf(keyChar) >= 0) {
			// allowed, but blank not allowed as first char;
			if (keyChar != ' ' || estfName.getText().length() > 0) {
				bRet = false;
			}
		}
		return bRet;
	}
	/**
	 * private support function: determine if name is existing in other definitions.
	 *
	 * @param sProp String
	 * @return boolean (true means "not useable")
	 */
	private boolean isAlreadyExisting(String sProp) {
		boolean retval = false;
		String sServers[];

		String usePath = LxPortal.getFullPath(1, fldCur.getSubDirectory());

		if ((sServers = ConfigLib.getConfigurations(usePath, 1, lxmp)) == null) {
			// can't really say anything;
			return retval;
		}
		// A single entry starting with "#error#" is treated as a failed listing, and the name is
		// accepted without checking.
		if (sServers.length == 1 && sServers[0].startsWith("#error#")) {
			// cannot cross-check;
			return retval;
		}
		String checkString = sProp+"@"+LxPortal.PROFILE+"@"+LxPortal.sHostName;
		for (int i=0; i<sServers.length; i++) {
			// This is a prefix match, so an existing name that starts with this name, profile and
			// host also counts as a duplicate.
			if (sServers[i].startsWith(checkString)) {
				retval = true;
				break;
			}
		}
		return retval;
	}
	/**
	 * Determine if the dialog fully loaded correctly.
	 *
	 * @return boolean
	 */
	public boolean isValid() {
		return bValid;
	}

	// KeyListener methods;
	/**
	 * unused KeyListener method.
	 *
	 * @param e KeyEvent
	 */
	public void keyPressed(KeyEvent e) {
	}
	/**
	 * unused KeyListener method.
	 *
	 * @param e KeyEvent
	 */
	public void keyReleased(KeyEvent e) {

	}
	/**
	 * KeyTyped listener.
	 *
	 * @param e KeyEvent
	 */
	public void keyTyped(KeyEvent e) {
		char cKey = e.getKeyChar();
		// allow BackSpace;
		if (cKey == KeyEvent.VK_BACK_SPACE) {
			return;
		}
		if (invalidKey(cKey, "-_ ")) {
			e.consume();
		}
	}
	/**
	 * Make up to 2 selection panels depending on number of target servers and applications.
	 * Default message has been checked for # of elements
	 *
	 * @param prompt String
	 * @param sTypes String[]
	 * @return JPanel
	 */
	private JPanel makeServerSelections(String prompt, String[] sTypes) {
		SucPnl = new JPanel[2];
		// server combo boxes, one per service type;
		esbServSel = new eSwingComboBox[2];

		JPanel mainPnl = new JPanel(new BorderLayout(5, 5));

		// set the label's size to be smaller than the panel;
		WrappingLabel mstLab = new WrappingLabel(prompt);
		mstLab.setSize(iWidth-50, 50);

		SucPnl[1] 	 	= null;
		// With two types each row gets (215-70)/2 = 72 pixels, with one type 145.
		int iBotHeight = (iHeight-70)/sTypes.length;
		Dimension panDim = new Dimension(iWidth-40, iBotHeight);
		esbServSel[0] = null;
		esbServSel[1] = null;

		// SucPnl has two slots, so at most two service types get a combo box; any further types
		// are ignored.
		for (int j=0; j<SucPnl.length && j<sTypes.length; j++) {
			SucPnl[j] = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
			SucPnl[j].setPreferredSize(panDim);
			String sLabel = sTypes[j];
			if (sLabel == null || sLabel.length() <= 0) {
				sLabel = "Select Server";
			}
			eSwingLabel pmtLab2 = new eSwingLabel(sLabel, 100, 23);
			eSwingComboBox cbServer = new eSwingComboBox(140, 23);
			cbServer.setMaximumRowCount(4);
			cbServer.setAutoscrolls(true);
			for (int pI=0; pI < sServers.length; pI++) {
				cbServer.addItem(sServers[pI]);
			}
			SucPnl[j].add(pmtLab2);
			SucPnl[j].add(cbServer);
			esbServSel[j] = cbServer;
		}
		// add message to a new panel (which has FlowLayout);
		JPanel pMandatory = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		pMandatory.add(mstLab);

		mainPnl.add(pMandatory, BorderLayout.NORTH);
		mainPnl.add(SucPnl[0], BorderLayout.CENTER);
		if (SucPnl[1] != null) {
			mainPnl.add(SucPnl[1], BorderLayout.SOUTH);
		}
		// return full panel to be added to the card;
		return mainPnl;
	}
	/**
	 * Displays an OK message box.
	 * @param sMessage					 String
	 */
	private void myMsg(String sMessage) {
		MessageDialog.okMessage(TITLE, sMessage, this);
	}
	/**
	 * show the next existing card in the requested direction
	 *
	 * @param iFrom int
	 * @param iVect int
	 */
	private void showScreen(int iFrom, int iVect) {
		int iNew = iFrom + iVect;
		String usePage = "Screen["+iNew+"]";

		// skip empty cards in the requested direction;
		if (iVect > 0) {
			// Starts at iNew, so a null Screen[1] is skipped going forward from page 0.
			for (int j=iNew; j<Screen.length; j++) {
				if (Screen[j] != null) {
					iNew = j;
					usePage = "Screen["+iNew+"]";
					break;
				}
			}
		} else {
			// Going back from page 2 with no selection page lands on page 0; Back then stays
			// enabled, because it is never turned off here.
			for (int j=iNew; j>=0; j--) {
				if (Screen[j] != null) {
					iNew = j;
					usePage = "Screen["+iNew+"]";
					break;
				}
			}
		}
		// Back is only ever turned on here, never turned off.
		if (iNew > 0) {
			btnPnl.setBackEnabled(true);
		}
		// The last page is the final card at index 2 or above, where Next gives way to Finish.
		// Screen[iNew+1] is out of bounds if iNew reaches 5.
		if (iNew >= 2 && Screen[iNew+1] == null) {
			btnPnl.setNextEnabled(false);
			btnPnl.setFinishEnabled(true);
		} else {
			btnPnl.setNextEnabled(true);
			btnPnl.setFinishEnabled(false);
		}
		// flip to the new page;
		cardlayout.show(Sub1Pnl, usePage);
	}
	/**
	 * Validate connections of all servers, AND generate JPanes for all.
	 *
	 * @param iStage int
	 * @param iGroup int
	 * @return String
	 */
	private String validateAllServers(int iStage, int iGroup)
	{
		String msg = null;
		Vector vSub2 = new Vector();

		for (int m=0; m < sChosenServers.length; m++) {
			if (sChosenServers[m][0] != null) {
				// Group definitions are applied before the check, because checkServerConnections
				// reads the connections they produce.
				configLib.applyGroupDefinition(sChosenServers[m][0], iGroup, m, iChosenServers[m]);
			}
		}
		msg = checkServerConnections();
		if (msg != null) {
			// all is NOK;
			return msg;
		}
		// determine what to do: #ofPanels;
		int iVal = 0;
		for (int m=0; m < sChosenServers.length; m++) {
			if (sChosenServers[m][0] != null) {
				// each set separately;
				int rel = 2+iVal;
				JPanel mainPnl = buildScreen(sChosenServers[m][0], sChosenServers[m][1], iChosenServers[m]);
				if (mainPnl == null) {
					return "Unable to complete GUI";
				}
				iVal++;
				Screen[rel] = mainPnl;
				// Re-running this after Back adds another card under the same name; Screen[] and
				// selList hold the newest panels.
				Sub1Pnl.add("Screen["+rel+"]", mainPnl);
				vSub2.addElement(objs);
			}
		}
		// drop connection pages left over from an earlier run;
		for (int j=2+iVal; j<Screen.length; j++) {
			if (Screen[j] != null) {
				Sub1Pnl.remove(Screen[j]);
				Screen[j] = null;
			}
		}
		// transfer local data to the right place;
		selList = vSub2;
		return msg;
	}
	/**
	 * private support function: Validate new configuration's name - for diff. length, character, validity.
	 *
	 * @return String  (null= nice, anything else= rejected -- the error msg -)
	 */
	public String validateName() {
		String msg	  = null;
		String pName = estfName.getText();
		if (pName == null) {
			pName = "";
		}
		pName = pName.trim();
		int iPos = pName.length();
		if (iPos <= 0) {
			msg = "Please enter a name.";

		} else if (iPos > 30) {
			msg = "Name exceeds max. length of 30 characters.\nPlease enter a shorter name.";

		} else {
			int iTarg = 0;
			while (iTarg<iPos) {
				if (invalidKey(pName.charAt(iTarg), "-_ ")) {
					iTarg++;
					// iTarg is raised first, so the reported position counts from 1, e.g. "a$b"
					// reports position 2.
					msg = "Name contains an invalid character at position "+iTarg+".\nPlease change.";
					break;
				}
				iTarg++;
			}
		}
		return msg;
	}

	private String[][]		sChosenServers;	// [server name, service type] per selection, be aware [1][0] may be null;
	private int[]			iChosenServers = new int[2];
	private JPanel			SucPnl[];
	private Object			objs[][];
	private Vector			selList;	// for all servers, each with Object[][]
	private Container		contentPane;
}
