/*
 * Shows a modal dialog that adds a remote server or, after makeVisible, re-enters the password for
 * an existing connection. Pressing OK validates the fields, starts a timer that drives the
 * progress bar, and launches an AccessServer thread that resolves the server address, derives a
 * short host name, checks the tree for duplicates and logs on through an OutPost. The thread and
 * the event thread share the dialog's fields directly; the thread hands back by posting
 * remoteServerDone, which bCompleted guards so it acts at most once, while Cancel may call it
 * early and closing the window pre-empts it. On success getValues returns the collected values.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class RemoteDialog extends JDialog implements ActionListener,
		WindowListener, TimerListener {
	/**
	 * Worker thread for one OK press; it reads and writes the owning dialog's fields directly and
	 * ends by posting remoteServerDone to the event thread.
	 */
	static class AccessServer extends Thread {
		final RemoteDialog dialog;

		public AccessServer(RemoteDialog dialog) {
			super("AccessServer");
			this.dialog = dialog;
		}

		private void DebgMesg(String message) {
		}

		/**
		 * Asks the server itself for its name over an Lxmp connection; if the connection does not
		 * open, or an exception is caught and logged, the host text passed in is returned
		 * unchanged.
		 */
		private String getHostName(String host, int port) {
			String hostName = host;
			LxmpConnection connection = new LxmpConnection(host, port, null);
			try {
				if (connection.openLxmpConnection()) {
					hostName = connection.getHostName();
					connection.closeLxmpConnection();
				}
			} catch (Exception e) {
				LxmpUtils.ConsMesg("Exception in RemoteDialog.\n"
						+ LxmpUtils.getExceptionText(e));
			}
			connection = null;
			return hostName;
		}

		public void run() {
			this.dialog.IPAddress = NetworkUtilities
					.getAddressByNameRemote(this.dialog.serverText);
			// A result starting with #EXC# carries an error message instead of an address
			if ((this.dialog.IPAddress != null)
					&& (this.dialog.IPAddress.startsWith("#EXC#"))) {
				this.dialog.sServerReport = this.dialog.IPAddress
						.substring("#EXC#".length());
				this.dialog.IPAddress = null;
			}
			LxmpUtils.DebgMesg("RemoteDialog: IPaddress = "
					+ this.dialog.IPAddress);

			if (this.dialog.IPAddress != null) {
				int slash = this.dialog.IPAddress.indexOf("/");
				String hostName;
				// A result like alpha.beta/n.n.n.n splits into the name before the slash and the
				// address after it; a leading slash means no name came back, so the slash is
				// dropped and the server is asked for its name, falling back to the address.
				if (slash > 0) {
					hostName = this.dialog.IPAddress.substring(0, slash);
					this.dialog.IPAddress = this.dialog.IPAddress
							.substring(slash + 1);
				} else {
					this.dialog.IPAddress = this.dialog.IPAddress.substring(1);
					hostName = getHostName(this.dialog.serverText,
							this.dialog.portNo);
					if (hostName == null) {
						hostName = this.dialog.IPAddress;
					}
				}
				// Names are compared in lower case; unless the name looks like an IP address only
				// its first dotted label is kept, so Alpha.Beta gives shortName alpha and fullName
				// alpha.beta.
				String shortName = hostName.toLowerCase();
				String fullName = shortName;
				if (!LxmpUtils.looksLikeIP(shortName)) {
					StringTokenizer tokenizer = new StringTokenizer(
							shortName, ".");
					if (tokenizer.countTokens() > 0) {
						shortName = tokenizer.nextToken();
					}
				}
				// Shows the resolved short name in the server field when it differs from what was
				// typed.
				if (!shortName.equals(this.dialog.serverText)) {
					this.dialog.serverText = shortName;
					this.dialog.serverTextField.setText(shortName);
				}
				if (fullName.equals(shortName)) {
					DebgMesg("Add Remote Server: IP address = "
							+ this.dialog.IPAddress + "; name = " + shortName);
				} else {
					DebgMesg("Add Remote Server: IP address = "
							+ this.dialog.IPAddress + "; name = " + shortName
							+ "; full name = " + fullName);
				}
			}
			// Duplicate and Recycle Bin checks run before logging on, and any report set here or
			// earlier skips the login below.
			if ((this.dialog.IPAddress != null) && (this.dialog.pTree != null)) {
				if (this.dialog.pTree.checkDuplicateAddress(
						this.dialog.fldCur, this.dialog.IPAddress,
						this.dialog.portNo))
					this.dialog.sServerReport = ("Server "
							+ this.dialog.serverText + " [IP address "
							+ this.dialog.IPAddress
							+ "] already existing in folder "
							+ this.dialog.fldCurName + ".");
				else if (this.dialog.pTree.isNamedItemIsInTrash(
						this.dialog.serverText, this.dialog.IPAddress,
						this.dialog.portNo))
					this.dialog.sServerReport = "Server with identical IP address existing in Recycle Bin.";
			}
			// A cancel overrides any earlier report so the final message states the cancellation.
			if (this.dialog.bCancelPressed) {
				this.dialog.sServerReport = "Operation cancelled upon request";
			}
			// A null report means every check passed; a new OutPost is built only when adding a
			// server, an existing instance reuses the one given to makeVisible, and the login
			// result becomes the report.
			if (this.dialog.sServerReport == null) {
				if (!this.dialog.bExistingInstance) {
					this.dialog.outPost = new OutPost(this.dialog.IPAddress,
							this.dialog.serverText, this.dialog.portNo,
							this.dialog.userNameText,
							this.dialog.passwordText, null);
				}
				this.dialog.sServerReport = this.dialog.outPost.doJustLogin(
						this.dialog.bExistingInstance, -1);
			}
			// -1 marks the worker as finished; 1 means running and 0 idle.
			this.dialog.iThreadActive = -1;
			// bCompleted is tested both before posting and again on the event thread, because
			// Cancel or closing the window may finish the dialog in between, and a second
			// completion is then skipped.
			Runnable done = new Runnable() {
				public void run() {
					if (!AccessServer.this.dialog.bCompleted) {
						AccessServer.this.dialog.remoteServerDone();
					}
				}
			};
			if (!this.dialog.bCompleted)
				SwingUtilities.invokeLater(done);
		}
	}
	private static final int AppWidth = 300;
	/**
	 * Starts empty; the worker sets it to the resolved address, or to null when resolution fails.
	 */
	private String IPAddress = "";
	private boolean bCancelPressed;
	private boolean bCompleted;
	private static final boolean bDebugging = false;
	private boolean bExistingInstance;
	private Container bigPanel;
	private eSwingButton cancelButton;
	private eTimer eTmr = null;
	private JPanel centerPanel = new JPanel();
	private eSwingProgressBar epb;
	private Folder fldCur;
	private String fldCurName;
	private int iThreadActive;
	private int iTmrActive;
	private static final int iWdis = 10;
	private static final int iWlbl = 75;
	private static final int iWtxt = 155;
	private JPanel jpWrk;
	/**
	 * Non-null only while the wait cursor is shown, telling remoteServerDone and windowClosing to
	 * restore the normal cursor.
	 */
	private Cursor myCursor = null;
	private eSwingButton okButton;
	private OutPost outPost;
	private TestTree pTree;
	private String passwordText;
	private eSwingLabel portLabel;
	private int portNo;
	private String portText;
	private eSwingTextField portTextField;
	private eSwingLabel pwordLbl;
	private JPasswordField pwordTField;
	private String[] returnVals = null;
	/**
	 * Null means no problem found so far; any text set by the worker or the event thread is shown
	 * to the user and blocks success.
	 */
	private String sServerReport;
	private eSwingLabel serverLabel;
	private String serverText;
	private eSwingTextField serverTextField;
	private String title = "Add Remote Server";
	private eSwingLabel userLbl;
	private String userNameText;
	private eSwingTextField userTField;
	private AccessServer doServer;

	/**
	 * pTree may be null, in which case the folder name is never read and every duplicate and
	 * Recycle Bin check is skipped.
	 */
	public RemoteDialog(Frame frame, TestTree pTree,
			Folder fldCur) {
		super(frame, "Add Remote Server", true);
		this.pTree = pTree;
		this.fldCur = fldCur;
		if (this.pTree != null) {
			this.fldCurName = this.fldCur.lxFolderName;
		}
		setResizable(false);
		addWindowListener(this);
		centerPanel = new JPanel(new BorderLayout(5, 15));
		centerPanel.setBorder(LxPortal.makeTitledBorder("Details"));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		fieldsPanel.setPreferredSize(new Dimension(30, 110));
		this.serverLabel = new eSwingLabel("Server Name", iWlbl, 25);
		this.serverTextField = new eSwingTextField("ServerName", iWtxt, 23);
		this.serverTextField.setToolTipText("Specify name of server");
		this.jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		this.jpWrk.add(this.serverLabel);
		this.jpWrk.add(this.serverTextField);
		fieldsPanel.add(this.jpWrk);

		this.portLabel = new eSwingLabel("Port", iWlbl, 25);
		this.portTextField = new eSwingTextField("" + LxPortal.HOSTPORT, iWtxt,
				23);
		// The tooltip is chosen after setPortEnabled because a fixed port setting can force the
		// field off.
		setPortEnabled(true);
		String tooltip = "Fixed port number for remote server";
		if (this.portTextField.isEnabled()) {
			tooltip = "Specify port number";
		}
		this.portTextField.setToolTipText(tooltip);
		this.jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		this.jpWrk.add(this.portLabel);
		this.jpWrk.add(this.portTextField);
		fieldsPanel.add(this.jpWrk);

		this.userLbl = new eSwingLabel("User ID", iWlbl, 25);
		this.userTField = new eSwingTextField(LxPortal.PROFILE, iWtxt, 23);
		// Starts as LxPortal.PROFILE and is disabled, so a new server uses that user ID.
		this.userTField.setEnabled(false);
		tooltip = "Fixed User ID to logon on remote server";
		this.userTField.setToolTipText(tooltip);
		this.jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		this.jpWrk.add(this.userLbl);
		this.jpWrk.add(this.userTField);
		fieldsPanel.add(this.jpWrk);

		this.pwordLbl = new eSwingLabel("Password", iWlbl, 25);
		this.pwordTField = new JPasswordField("");
		this.pwordTField
				.setToolTipText("Give password for logon on remote server");
		// The password field is a plain JPasswordField, so it is given the same font and size as
		// the custom text fields to line up with them.
		this.pwordTField.setFont(this.userTField.getFont());
		Dimension fieldSize = new Dimension(iWtxt, 23);
		this.pwordTField.setSize(fieldSize);
		this.pwordTField.setMinimumSize(fieldSize);
		this.pwordTField.setPreferredSize(fieldSize);

		this.jpWrk = new JPanel(new FlowLayout(FlowLayout.LEFT, iWdis, 5));
		this.jpWrk.add(this.pwordLbl);
		this.jpWrk.add(this.pwordTField);
		fieldsPanel.add(this.jpWrk);

		this.okButton = new eSwingButton("OK");
		this.okButton.setToolTipText("Include specified server");
		this.okButton.addActionListener(this);
		this.cancelButton = new eSwingButton("Cancel");
		this.cancelButton.setToolTipText("Quit processing");
		this.cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		buttonPanel.setPreferredSize(new Dimension(300, 30));
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);
		JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		this.epb = new eSwingProgressBar(260, 25);
		this.epb.setStepColor(Color.blue);
		// Hidden until OK starts a run, and hidden again by remoteServerDone.
		this.epb.setVisible(false);
		progressPanel.add(this.epb);

		this.centerPanel.add(fieldsPanel, BorderLayout.NORTH);
		this.centerPanel.add(progressPanel, BorderLayout.CENTER);
		this.centerPanel.add(buttonPanel, BorderLayout.SOUTH);
		this.bigPanel = getContentPane();
		this.bigPanel.setLayout(new BorderLayout());
		this.bigPanel.add(this.centerPanel, BorderLayout.CENTER);
		setDialogSize(350, 260);
	}

	/**
	 * OK resets the run state and starts the worker only after validation passes; the timer is
	 * rebuilt whenever remoteServerDone or windowClosing has set it to null.
	 */
	public void actionPerformed(ActionEvent event) {
		String action = event.getActionCommand();
		if (action.equals("OK")) {
			if (isValidated()) {
				this.iTmrActive = 0;
				this.bCancelPressed = false;
				this.bCompleted = false;
				this.iThreadActive = 0;
				this.doServer = null;
				if (this.eTmr == null) {
					this.eTmr = new eTimer("rd1", 1000);
					this.eTmr.addTimerListener(this);
				}
				this.sServerReport = null;
				this.okButton.setEnabled(false);
				this.epb.reset();
				this.epb.setStep(25);
				this.epb.setVisible(true);
				this.eTmr.start();
				this.iThreadActive = 1;
				this.doServer = new AccessServer(this);
				this.doServer.start();
				this.myCursor = LxPortal.LxCursor;
				// myCursor records that the cursor must be restored.
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
			}
		} else if (action.equals("Cancel")) {
			// During a run Cancel finishes at once on the event thread with a cancel report; the
			// worker keeps going, but its own completion is skipped because bCompleted is now
			// true. With no run active, Cancel closes the dialog.
			if ((this.iThreadActive > 0) && (this.doServer != null)) {
				this.bCancelPressed = true;
				if ((this.iThreadActive > 0) && (!this.bCompleted)) {
					this.sServerReport = "Operation cancelled on request";
					remoteServerDone();
				}
			} else
				dispose();
		}
	}

	public OutPost getOutPost() {
		return this.outPost;
	}

	public String[] getValues() {
		return this.returnVals;
	}

	/**
	 * Always copies the field texts first. For an existing connection only a password of at least
	 * 4 characters is required and it is passed to that OutPost; a new server goes through the
	 * full checks.
	 */
	private boolean isValidated() {
		this.serverText = this.serverTextField.getText().trim();
		this.portText = this.portTextField.getText().trim();
		this.userNameText = this.userTField.getText().trim();
		this.passwordText = new String(this.pwordTField.getPassword());
		if (this.bExistingInstance) {
			if (this.passwordText.length() < 4) {
				myMesg("Password should be at least 4 characters.");
				this.pwordTField.requestFocus();
				return false;
			}
			this.outPost.setPassword(this.passwordText);
		} else if (!validateNewInput()) {
			return false;
		}
		return true;
	}

	/**
	 * Fills and locks the fields from an existing OutPost, then blocks in setVisible because the
	 * dialog is modal; once it is disposed, non-null values mean the logon succeeded and the tree
	 * is flagged as changed.
	 */
	public void makeVisible(OutPost outPost, boolean portEnabled) {
		setServerNameEnabled(false);
		setServerNameText(outPost.getRemoteHost());
		setPortEnabled(portEnabled);
		setPortText("" + outPost.getRemotePort());
		setUserNameEnabled(false);
		setUserNameText(outPost.getUserName());
		setPasswordEnabled(true);
		setPasswordText("");
		this.outPost = outPost;
		this.bExistingInstance = true;
		String dialogTitle = "Change Password";
		if (portEnabled) {
			dialogTitle = "Confirm Remote Logon";
		}
		setTitle(dialogTitle);
		setVisible(true);
		if (getValues() != null)
			LxPortal.LxTreeChanged = true;
	}

	private void myMesg(String message) {
		MessageDialog.okMessage(this.title, message, this);
	}

	/**
	 * Acts at most once per OK press thanks to bCompleted, restoring the button, timer, progress
	 * bar and cursor before judging the result.
	 */
	final void remoteServerDone() {
		if (this.bCompleted)
			return;
		this.bCompleted = true;
		this.okButton.setEnabled(true);
		this.eTmr.stop();
		this.eTmr = null;
		this.epb.setVisible(false);
		if (this.myCursor != null) {
			setCursor(LxPortal.LxCursor);
			this.myCursor = null;
		}
		this.doServer = null;
		this.bCancelPressed = false;
		this.iThreadActive = 0;
		// After a successful login the address reported by the login connection is checked against
		// the local server and the tree again; if no connection is returned, the literal ?#? is
		// compared instead.
		if ((this.sServerReport == null) && (this.pTree != null)) {
			LxmpConnection connection = null;
			try {
				connection = this.outPost.getLxmpLoginRemote();
			} catch (Exception e) {
			}
			String serverAddress = "?#?";
			if (connection != null) {
				serverAddress = connection.LOC_getServerAddress();
			}
			if (this.pTree.MyIPaddress.equalsIgnoreCase(serverAddress)) {
				this.sServerReport = ("Server " + this.serverText
						+ " [IP address " + serverAddress + "] is identical to local server.");
			} else if (this.pTree.checkDuplicateAddress(this.fldCur,
					this.IPAddress, this.portNo))
				this.sServerReport = ("Server " + this.serverText
						+ " [IP address " + serverAddress
						+ "] already existing in folder " + this.fldCurName + ".");
			else if (this.pTree.isNamedItemIsInTrash(this.serverText, serverAddress,
					this.portNo)) {
				this.sServerReport = "Server with specified IP address existing in Recycle Bin.";
			}
		}
		if (this.sServerReport == null) {
			// Order of values: address, lower-case name, port text, user name, password as typed
			// (OutPost.doLogin logs on with it and keeps the encrypted one the server gives).
			// getValues returns this array and stays null on failure.
			this.returnVals = new String[5];
			this.returnVals[0] = this.IPAddress;
			this.returnVals[1] = this.serverText.toLowerCase();
			this.returnVals[2] = this.portText;
			this.returnVals[3] = this.userNameText;
			this.returnVals[4] = this.passwordText;
			dispose();
		} else {
			// On failure the message is shown, the session is disconnected, a newly built OutPost
			// is dropped while an existing one is kept, and the dialog stays open for another try.
			myMesg(this.sServerReport);
			if (this.outPost != null) {
				try {
					this.outPost.disconnect();
				} catch (Exception e) {
				}
				if (!this.bExistingInstance)
					this.outPost = null;
			}
			this.serverTextField.requestFocus();
		}
	}

	/**
	 * Centers the dialog: on a 1920x1080 screen a 350x260 dialog lands at x 785, y 410.
	 */
	protected void setDialogSize(int width, int height) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((screenSize.width - width) / 2,
				(screenSize.height - height) / 2, width, height);
	}

	public void setPasswordEnabled(boolean enabled) {
		this.pwordTField.setEnabled(enabled);
	}

	public void setPasswordText(String text) {
		this.pwordTField.setText(text);
	}

	/**
	 * A fixed port setting in LxPortal overrides the argument and disables the field.
	 */
	public void setPortEnabled(boolean enabled) {
		if (LxPortal.portNumberFixed) {
			enabled = false;
		}
		this.portTextField.setEnabled(enabled);
	}

	public void setPortText(String text) {
		this.portTextField.setText(text);
	}

	public void setServerNameEnabled(boolean enabled) {
		this.serverTextField.setEnabled(enabled);
	}

	public void setServerNameText(String text) {
		this.serverTextField.setText(text);
	}

	public void setUserNameEnabled(boolean enabled) {
		this.userTField.setEnabled(enabled);
	}

	public void setUserNameText(String text) {
		this.userTField.setText(text);
	}

	/**
	 * Advances the bar by one step per tick until it reports complete; ticks after the timer is
	 * cleared are ignored.
	 */
	public void timerTicked(String timerName) {
		if ((this.eTmr != null) && (!this.epb.isComplete())) {
			this.iTmrActive += 1;
			this.epb.progress(this.iTmrActive);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, showing a message and focusing the field
	 * concerned; portNo is set here and used later by the worker.
	 */
	private boolean validateNewInput() {
		if (this.serverText.length() == 0) {
			myMesg("Server name cannot be empty.");
			this.serverTextField.requestFocus();
			return false;
		}
		if (this.portText.length() == 0) {
			myMesg("Port cannot be empty.");
			this.portTextField.requestFocus();
			return false;
		}
		if (this.userTField.getText().length() == 0) {
			myMesg("User name cannot be empty.");
			this.userTField.requestFocus();
			return false;
		}
		if (this.passwordText.length() < 4) {
			myMesg("Password should be at least 4 characters.");
			this.pwordTField.requestFocus();
			return false;
		}
		try {
			this.portNo = Integer.parseInt(this.portText);
		} catch (NumberFormatException e) {
			myMesg("Port number should consist of digits.");
			this.portTextField.requestFocus();
			return false;
		}
		// Only the local host and port together are refused: the port must equal LxPortal.HOSTPORT
		// and the name must match either local name, ignoring case; the same name on another port
		// passes.
		if ((this.portNo == LxPortal.HOSTPORT)
				&& ((this.serverText.equalsIgnoreCase(LxPortal.HOSTNAME)) || (this.serverText
						.equalsIgnoreCase(LxPortal.sHostName)))) {
			myMesg("Local server not allowed.");
			this.portTextField.requestFocus();
			return false;
		}
		// Lower-cased before the duplicate checks so names are compared case-insensitively; the
		// Recycle Bin check passes a null address because none is known yet.
		this.serverText = this.serverText.toLowerCase();
		if (this.pTree != null) {
			String message = null;
			if (this.pTree.checkDuplicateName(this.fldCur, this.serverText)) {
				message = "Server already existing in folder " + this.fldCurName + ".";
			} else if (this.pTree.isNamedItemIsInTrash(this.serverText, null,
					this.portNo)) {
				message = "Server existing in Recycle Bin.";
			}
			if (message != null) {
				myMesg(message);
				this.serverTextField.requestFocus();
				return false;
			}
		}
		return true;
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	/**
	 * Closing the window marks the run completed and cancelled so a pending worker result is
	 * discarded, then stops the timer and restores the cursor; returnVals is not set here.
	 */
	public void windowClosing(WindowEvent event) {
		this.bCompleted = true;
		this.bCancelPressed = true;
		if (this.eTmr != null) {
			this.eTmr.stop();
			this.eTmr = null;
		}
		if (this.myCursor != null) {
			setCursor(this.myCursor);
			this.myCursor = null;
		}
		dispose();
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}
}
