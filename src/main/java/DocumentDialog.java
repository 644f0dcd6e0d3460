/*
 * Modal Swing dialog that collects a document name, a Yes/No cache choice and a URL, checks them,
 * and hands them back to its caller. The constructor builds one card panel of absolute-positioned
 * rows, wires the button, key and window listeners, then sizes the dialog by the option it was
 * given. A caller may prefill fields with setDocName, setURL and setCache before showing it.
 * Because the dialog is modal, setVisible(true) returns only once OK passes validation or the
 * dialog is cancelled. After that, getValues holds the name, cache choice and normalised URL, or
 * null with isCanceled true.
 */
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class DocumentDialog extends JDialog {
	
	private JPanel CachePanel=new JPanel();
	private JButton ccancelBtn;
	private JLabel cdocLbl=new JLabel();
	private JTextField cnameTF=new JTextField();
	private JButton cokBtn;
	
	private JPanel ccompPnl=new JPanel();
	private JPanel cbtnPnl;
	private JTextField urlTF=new JTextField();
	
	private JLabel urlLbl;
	private JRadioButton noRB;
	private JRadioButton yesRB;	
	private EtchedBorder etchedBorder1;
	
	private ButtonGroup bgrp;	
	/**
	 * Lower-cased option from the constructor; setDocument, setDocName, getDocName, setURL,
	 * setGroup and the activation focus act only when it equals "cache", ignoring case.
	 */
	private String option;
	
	private LxActionListener lxAct;
	private Folder fldCur;
	
	/**
	 * Serves both as the CardLayout card name for CachePanel and as the option value that turns on
	 * the cache fields.
	 */
	private final static String FOR_CACHE="cache";
	
	public DocumentDialog(Frame frm,String opt,LxActionListener act,Folder fld) {
		// The true flag makes the dialog modal, so showing it blocks the caller until the dialog
		// is hidden.
		super(LxPortal.parentFrame,"Document",true);
		
		urlLbl=new JLabel();
		noRB=new JRadioButton();
		yesRB=new JRadioButton();
		cbtnPnl=new JPanel();
		cokBtn=new JButton();
		ccancelBtn=new JButton();		
		etchedBorder1=new EtchedBorder();
		isCanceled=false;
		
		setVisible(false);
		setResizable(false);
		getContentPane().setLayout(new CardLayout(0,0));
		setSize(397,289);
		LxPortal.setDialogLocation(this);
		setVisible(false);
		
		SymAction lSymAction=new SymAction();
		SymKey aSymKey=new SymKey(this);
		
		SymWindow aSymWindow=new SymWindow(this);
		
		CachePanel.setLayout(null);
		getContentPane().add(FOR_CACHE,CachePanel);
		CachePanel.setBounds(0,0,397,289);
		CachePanel.setVisible(false);
		
		// Rows step down 36 pixels inside ccompPnl: the name row sits at y=12, the Yes/No row at
		// 48, and the URL row at 48+36=84.
		int yOffset=12;
		
		ccompPnl.setBorder(etchedBorder1);
		ccompPnl.setLayout(null);
		CachePanel.add(ccompPnl);
		ccompPnl.setBounds(12,12,372,132);
		cdocLbl.setText("Name");
		ccompPnl.add(cdocLbl);		
		cdocLbl.setBounds(24,yOffset,120,24);
		cnameTF.setToolTipText("Name of the Document");
		ccompPnl.add(cnameTF);
		cnameTF.setBounds(168,yOffset,168,24);
		yOffset += 36;
		
		// the URL row sits below the Yes/No row
		urlTF.setToolTipText("Full URL of the document");
		ccompPnl.add(urlTF);
		urlTF.setBounds(168,yOffset+36,168,24);
		urlLbl.setText("URL");
		ccompPnl.add(urlLbl);
		urlLbl.setBounds(24,yOffset+36,120,24);
		
		noRB.setToolTipText("Dont cache this document");
		noRB.setText("No");
		noRB.setActionCommand("No");
		noRB.setBounds(262+2,yOffset,72,15);
		yesRB.setToolTipText("Cache this Document");
		yesRB.setText("Yes");
		yesRB.setActionCommand("Yes");
		yesRB.setBounds(166+2,yOffset,72,15);
		
		cbtnPnl.setLayout(null);
		CachePanel.add(cbtnPnl);
		cbtnPnl.setBounds(12,156,372,36);
		cokBtn.setText("OK");
		cokBtn.setActionCommand("OK");
		cbtnPnl.add(cokBtn);
		cokBtn.setBounds(216,0,73,25);
		ccancelBtn.setText("Cancel");
		ccancelBtn.setActionCommand("Cancel");
		cbtnPnl.add(ccancelBtn);
		ccancelBtn.setBounds(300,0,73,25);
		
		cokBtn.addActionListener(lSymAction);
		ccancelBtn.addActionListener(lSymAction);
		cnameTF.addKeyListener(aSymKey);
		urlTF.addKeyListener(aSymKey);
		addWindowListener(aSymWindow);
		
		// The lowered option is also the card name shown, so an option of "Cache" selects the
		// panel added under "cache".
		String opt1=opt.toLowerCase();
		this.option=opt1;
		this.lxAct=act;
		this.fldCur=fld;
		
		((CardLayout)getContentPane().getLayout()).show(getContentPane(),opt1);
			
		// Must run after option is stored, because setGroup reads it to decide whether to group
		// the radio buttons.
		setGroup();
		int dlgHeight=300;
		
		// The cache layout gets 220 pixels of height and any other option gets 300, replacing the
		// earlier 289.
		if(opt1.equalsIgnoreCase(FOR_CACHE)) dlgHeight=220;
		
		setSize(397,dlgHeight);
		// Re-centred after the resize so the new height is placed correctly.
		LxPortal.setDialogLocation(this);
	}
	
	void DocumentDialog_windowActivated(WindowEvent event) {
		if(option.equalsIgnoreCase(FOR_CACHE)) cnameTF.requestFocus();
	}
	
	private void ccancelBtn_actionPerformed() {
		// Cancel drops any values accepted earlier, so getValues returns null afterwards.
		values=null;
		isCanceled=true;
		this.setVisible(false);
	}
	
	/**
	 * Checks run in order and stop at the first failure: empty name, then empty URL, then a name
	 * clash. The failure is shown as a Validation message and the dialog stays open.
	 */
	private void cokBtn_actionPerformed() {		
		String msg=null;
		
		String sName=cnameTF.getText().trim();
		
		if(isEmpty(sName)) {
			msg="Name field cannot be empty.";
			
		}else if(isEmpty(urlTF.getText())) {
			msg="URL field cannot be empty.";
			
		}else if(!sName.equals(fldCur.lxFolderName) && lxAct.isExists(fldCur,sName)) {
			msg="Folder with this name exists already.";
			
		}else {
			values=new String[3];
			values[0]=sName;
			
			if(yesRB.isSelected())
				values[1]="Yes";
			else
				values[1]="No";
			
			String sURL=urlTF.getText().trim();
			
			if(sURL.startsWith(sHttp) || sURL.startsWith("https://")) {
			}else
				sURL=sHttp+sURL;
			
			values[2]=sURL;
			
			// Hiding the modal dialog returns control to the caller, which then reads getValues.
			this.setVisible(false);
			
			return;
		}
		
		if(msg != null) {
			Message(msg);
			
		}
	}
	
	private boolean isEmpty(String sMsg) {		
		if(sMsg == null)
			return false;
		
		if(sMsg.trim().length() > 0)
			return false;
			
		return true;
	}
	
	/**
	 * Index 0 holds the name, index 1 "Yes" or "No", and index 2 the URL. It is null until OK
	 * succeeds, and again after Cancel.
	 */
	private String[] values;
	
	public String[] getValues() {
		return values;
	}
	
	private void Message(String sMsg) {
		MessageDialog.Message(this,sMsg,"Validation",-1,-1);
	}
	
	class SymAction implements java.awt.event.ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			Object object=event.getSource();
			
			if(object == cokBtn)
				cokBtn_actionPerformed();
			else if(object == ccancelBtn)
				ccancelBtn_actionPerformed();
				
		}
		
	}
	
	void cnameTF_keyTyped(KeyEvent event) {
		// The name field accepts letters, digits, hyphen, underscore and space.
		keyFilter(event,"-_ ");
	}
	
	class SymKey extends java.awt.event.KeyAdapter {
		
		DocumentDialog adaptee;
		
		SymKey(DocumentDialog adaptee) {
			this.adaptee=adaptee;
		}
		
		public void keyTyped(KeyEvent event) {
			Object object=event.getSource();
			
			if(object == cnameTF)
				adaptee.cnameTF_keyTyped(event);
			else if(object == urlTF)
				adaptee.urlTF_keyTyped(event);
			
		}
		
	}

	
	
	private static final String sHttp="http://";

	/**
	 * Has effect only in cache mode, where it fills the name field just as setDocName does.
	 */
	public void setDocument(String sDoc) {
		if(option.equalsIgnoreCase(FOR_CACHE))
			cnameTF.setText(sDoc);
	}
	
	public String getDocument() {
		return null;
	}
	
	public void setDocName(String sDoc) {
		if(option.equalsIgnoreCase(FOR_CACHE))
			cnameTF.setText(sDoc);
	}
	
	public String getDocName() {
		if(option.equalsIgnoreCase(FOR_CACHE))
			return cnameTF.getText().trim();
		else
			return null;
	}

	public void setMachine(String sMach) {
	}
	
	public String getMachine() {
		return null;
	}	

	public void setUser(String sUser) {
	}
	
	public String getUser() {
		return null;
	}

	public void setAccess(String sAcc) {
	}
	
	public String getAccess() {
		return accessType;
	}
		
	private String accessType;
	
	public void setURL(String sURL) {
		if(option.equalsIgnoreCase(FOR_CACHE)) {
			urlTF.setText(sURL);
		}
	}

	public String getURL() {
		String sURL=urlTF.getText().trim();
		
		if(sURL.startsWith(sHttp) || sURL.startsWith("https://")) {
		}else
			sURL=sHttp+sURL;
		
		return sURL;
	}
	
	/**
	 * Any value other than "Yes" (ignoring case) selects No; sOpt must not be null.
	 */
	public void setCache(String sOpt) {
		
		if(sOpt.equalsIgnoreCase("Yes"))
			yesRB.setSelected(true);
		else
			noRB.setSelected(true);
	}	
	
	public String getCache() {
		if(yesRB.isSelected())
			return "Yes";
		else
			return "No";
	}
	
	/**
	 * Only in cache mode are Yes and No grouped, which makes them mutually exclusive, with No
	 * preselected.
	 */
	private void setGroup() {
		bgrp=new ButtonGroup();
		
		if(option.equalsIgnoreCase(FOR_CACHE)) {
			bgrp.add(yesRB);
			bgrp.add(noRB);
			
			noRB.setSelected(true);
		}
		
	}
	
	void urlTF_keyTyped(KeyEvent event) {
		// The URL field accepts letters, digits and common URL punctuation; spaces are rejected.
		keyFilter(event,"-_.!*/?:@#=&%+~,;$'()[]");
	}
	
	/**
	 * Consuming the event stops the text field from inserting the character. Backspace, letters,
	 * digits and any character listed in szValid pass through, and Character.isLetterOrDigit also
	 * admits non-ASCII letters.
	 */
	private void keyFilter(KeyEvent event,String szValid) {
		char c=event.getKeyChar();
		
		// Backspace arrives as key char 8, the same value as VK_BACK_SPACE, so it is never
		// filtered.
		if(c == KeyEvent.VK_BACK_SPACE) return;
		
			if(Character.isLetterOrDigit(c)) return;
			
			if(szValid.indexOf(c) != -1) return;
			
		event.consume();
	}

	private boolean isCanceled;
	
	public boolean isCanceled() {		
		return isCanceled;
	}
	
	/**
	 * Routes activation of this dialog to the name-field focus and treats the close box as Cancel.
	 */
	static class SymWindow extends java.awt.event.WindowAdapter {
		
		DocumentDialog adaptee;
		
		SymWindow(DocumentDialog adaptee) {
			this.adaptee=adaptee;
		}
		
		public void windowActivated(WindowEvent event) {
			Object object=event.getSource();
			
			if(object == adaptee)
				adaptee.DocumentDialog_windowActivated(event);
				
		}
		
		public void windowClosing(WindowEvent event) {
			// The close box cancels, as the Cancel button does.
			adaptee.ccancelBtn_actionPerformed();
		}
		
	}
	
	
}
