/*
 * Lets the user edit the SMTP server, port, sender, recipient, subject, body and mailing mode held
 * by a shared Mailer. The constructor lays out the fields and then copies the mailer's values into
 * both the fields and a set of cached copies. Pressing Apply runs the emptiness checks, then the
 * number and address checks, and writes only when some field differs from the cache. A successful
 * write through the Mailer refreshes the cache, so later Apply presses compare against what was
 * last saved. Every outcome is reported in a message dialog titled with the profile title.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MailDetails extends JPanel implements ActionListener
{
	private JTextField port_TF;
	private JTextField smtp_srv_TF;
	private JTextField from_TF;
	private JTextField to_TF;
	private eSwingLabel from_Label;
	private eSwingLabel to_Label;
	private eSwingLabel port_Label;
	private eSwingLabel smtp_srv_Label;

	private eSwingLabel subject_Label;
	private JTextField subject_TF;
	private eSwingLabel body_Label;
	private JTextArea jtMailBody;
		
	private eSwingPanel pnlRow, pnlTemp;
	private JPanel tfPanel, bodyPanel;
	private JScrollPane jscrollPane;
	private eSwingLabel optLabel;
	private eSwingButton applyBtn;

	private Mailer mailer;
	/**
	 * Cached copies of the last loaded or written settings, which mailSettingsChanged compares
	 * against the fields; intMailSettings stays -1 until initMailSettings copies the mailer's
	 * mode.
	 */
	private int intMailSettings = -1;
	private String smtpServer, mailFrom, mailTo, mailSubject, mailBody;
	private int smtpPort;
	/**
	 * Item indexes 0, 1 and 2 match Mailer.SEND_ALWAYS, ASK_ALWAYS and NEVER_SEND, so the selected
	 * index is used directly as the mode value.
	 */
	private eSwingComboBox jcMode = new eSwingComboBox(165, 23);
	
	private String title;
	
	/** Panel to provide user the ability to modify mail details of output.*/
	public MailDetails(int panelWidth, int panelHeight, Mailer mailer, String title)
	{
		this.mailer = mailer;
		this.title = title;
		
		smtp_srv_Label = new eSwingLabel("SMTP Server");
		smtp_srv_Label.setBounds(0,0,70,23);
		port_Label = new eSwingLabel("Port");
		port_Label.setBounds(0,0,40,23);
		from_Label = new eSwingLabel("From");
		from_Label.setBounds(0,0,70,23);
		to_Label = new eSwingLabel("To");
		to_Label.setBounds(0,0,40,23);
		subject_Label = new eSwingLabel("Subject");
		subject_Label.setBounds(0,0,70,23);

		optLabel = new eSwingLabel("Mode");
		optLabel.setBounds(0,0,40,23);

		body_Label = new eSwingLabel("Optional body text");
		body_Label.setBounds(0,0,120,23);

		smtp_srv_TF = new JTextField(15);
		port_TF = new JTextField(6);

		from_TF = new JTextField(15);
		to_TF = new JTextField(15);
		subject_TF = new JTextField(15);
		jtMailBody = new JTextArea(6, 50);
		jtMailBody.setLineWrap(true);
		jtMailBody.setWrapStyleWord(true);

		jcMode.addItem("Mail output automatically");
		jcMode.addItem("Prompt before mailing output");
		jcMode.addItem("Always download output");
		jcMode.setSelectedIndex(0);		
		jscrollPane = new JScrollPane(jtMailBody);
		setSize(panelWidth, panelHeight);
		tfPanel = new JPanel();
		bodyPanel = new JPanel();
		bodyPanel.setLayout(new BorderLayout());
		bodyPanel.setSize(panelWidth, panelHeight/2);

		setLayout(new BorderLayout());

		int pnlRowWidth = tfPanel.getBounds().width;
		// Three grid rows, each split into two label-plus-field halves: server and port, from and
		// to, subject and mode.
		tfPanel.setLayout(new GridLayout(3, 1));

		pnlRow = new eSwingPanel(pnlRowWidth, 30, false);
		pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlTemp = new eSwingPanel((pnlRowWidth-20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(smtp_srv_Label);
		pnlTemp.add(smtp_srv_TF);
		pnlRow.add(pnlTemp);
		
		pnlTemp = new eSwingPanel((pnlRowWidth-20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(port_Label);
		pnlTemp.add(port_TF);
		pnlRow.add(pnlTemp);
		tfPanel.add(pnlRow);

		pnlRow = new eSwingPanel(pnlRowWidth, 30, false);
		pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlTemp = new eSwingPanel((pnlRowWidth-20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(from_Label);
		pnlTemp.add(from_TF);
		pnlRow.add(pnlTemp);

		pnlTemp = new eSwingPanel((pnlRowWidth-20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(to_Label);
		pnlTemp.add(to_TF);
		pnlRow.add(pnlTemp);
		tfPanel.add(pnlRow);

		pnlRow = new eSwingPanel(pnlRowWidth, 30, false);
		pnlRow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlTemp = new eSwingPanel((pnlRowWidth-20)/2, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnlTemp.add(subject_Label);
		pnlTemp.add(subject_TF);
		pnlRow.add(pnlTemp);

		pnlTemp = new eSwingPanel((pnlRowWidth-20)/2, 30, false);
		pnlTemp.add(optLabel);
		pnlTemp.add(jcMode);
		pnlRow.add(pnlTemp);
		tfPanel.add(pnlRow);

		bodyPanel.add(jscrollPane, BorderLayout.CENTER);

		pnlTemp = new eSwingPanel(bodyPanel.getBounds().width, 30, false);
		pnlTemp.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlTemp.add(body_Label);
		bodyPanel.add(pnlTemp, BorderLayout.NORTH);

		add(tfPanel, BorderLayout.NORTH);
		add(bodyPanel, BorderLayout.CENTER);
		
		JPanel pnlBtn = new JPanel();
		pnlBtn.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
		applyBtn = new eSwingButton("Apply");
		applyBtn.addActionListener(this);
		pnlBtn.add(applyBtn);
		add(pnlBtn, BorderLayout.SOUTH);
		
		smtp_srv_TF.setToolTipText("Enter SMTP server to be used for sending mail");
		port_TF.setToolTipText("Enter port number of SMTP service");
		to_TF.setToolTipText("Enter the mail address to which the mail should be sent");
		subject_TF.setToolTipText("Enter the subject of the mail");
		from_TF.setToolTipText("Enter the mail address of the sender");
		jcMode.setToolTipText("Select mode of operation when mailing output");
		applyBtn.setToolTipText("Press here to store changed settings");
		// Must come after all fields exist, since it fills them and sets the caches that
		// mailSettingsChanged relies on.
		initMailSettings();
	}

	/** Action Listener for dialog buttons.*/
	public void actionPerformed(ActionEvent evt)
	{
		// Checks stop at the first failure, so the user sees one message at a time; subject and
		// body may be left empty.
		if(evt.getSource() != applyBtn)
			return;
		if(dataInvalid(smtp_srv_TF, "Please specify a SMTP server."))
			return;
		// dataInvalid writes the trimmed text back into the field, so the later parse and
		// setMailSettings read the port without surrounding spaces.
		if(dataInvalid(port_TF, "Please specify the port number."))
			return;
		if(dataInvalid(from_TF, "Please specify 'From' field."))
			return;
		if(dataInvalid(to_TF, "Please specify 'To' field."))
			return;
			
		if(! validateData())
			return;

		String status = "Mail settings were not changed.";

		// When every field matches the cached values nothing is written, and the user only sees
		// the unchanged notice.
		if (mailSettingsChanged())
			status = setMailSettings();
		okMessage(status);
		return;
	}

	/** Check if the given data is valid; display error message if found invalid.*/
	private boolean dataInvalid(JTextField tf, String msg)
	{
    	boolean returnValue = false;
    	String fldText = tf.getText();
    	if(fldText != null)
		{			
    		fldText = fldText.trim();
    		if(! fldText.equals(tf.getText()))	/* Set the trimmed string back in TF */
				tf.setText(fldText);
    		// Whitespace-only text counts as empty: "   " trims to "", becomes null, and triggers
    		// the message and the focus request.
    		if(fldText.length() <= 0)
    			fldText = null;
    	}
    	if(fldText == null)
		{
    		returnValue = true;
    		okMessage(msg);
    		tf.requestFocus();
    	}
    	return returnValue;
	}

	/** Return a trimmed string of the input string (returns an empty string if input represents empty line).*/
	private String getMinimalString(Object src)
	{
    	// Anything other than a text field, text area or String, including null, yields ""; for
    	// example "  host  " gives "host" and "   " gives "".
    	String	retVal = "";
    	String	tempStr = null;
		if (src instanceof JTextField)
			tempStr = ((JTextField)(src)).getText();
		else if (src instanceof JTextArea)
			tempStr = ((JTextArea)(src)).getText();
		else if (src instanceof String)
			tempStr = (String)src;
		else
			return retVal;

		if (tempStr != null)
		{
			tempStr = tempStr.trim();
			if (tempStr.length() <= 0)
				tempStr = null;
		}
		if (tempStr == null)
			tempStr = "";
		else
			retVal = tempStr;
				
		return retVal;
	}

    /** Initialize output mail settings. */
	private void initMailSettings()
	{
		smtpServer = getMinimalString(mailer.smtpServer);
		smtpPort = mailer.smtpPort;
		mailFrom = getMinimalString(mailer.mailFrom);
		mailTo = getMinimalString(mailer.mailTo);
		mailSubject = getMinimalString(mailer.mailSubject);
		// The body is kept untrimmed, unlike the other fields, and mailSettingsChanged compares it
		// untrimmed as well.
		mailBody = mailer.mailBody;
		if (mailBody == null)
			mailBody = "";
		intMailSettings = mailer.mode;

	    smtp_srv_TF.setText(smtpServer);
	    port_TF.setText((new Integer(smtpPort)).toString());
	    from_TF.setText(mailFrom);
	    to_TF.setText(mailTo);
		subject_TF.setText(mailSubject);
		jtMailBody.setText(mailBody);
		// An unrecognised mode such as -1 leaves the combo at index 0 while intMailSettings stays
		// -1, so the first Apply then counts as a change.
		if (mailer.mode == Mailer.SEND_ALWAYS || mailer.mode == Mailer.ASK_ALWAYS || 
		    mailer.mode == Mailer.NEVER_SEND)
			jcMode.setSelectedIndex(mailer.mode);
	}

    /** Check if the output mail settings were changed. Return true if changed else false.*/
	private boolean mailSettingsChanged()
	{
		// The port is compared as text: a field holding "025" differs from "25", the text of a
		// cached 25, and so counts as changed.
		String tempStr = getMinimalString(port_TF);
		if (tempStr.equals((new Integer(smtpPort)).toString()) == false)
			return true;

		tempStr = getMinimalString(smtp_srv_TF);
		if (tempStr.equals(smtpServer) == false)
			return true;
			
		tempStr = getMinimalString(from_TF);
		if (tempStr.equals(mailFrom) == false)
			return true;

		tempStr = getMinimalString(to_TF);
		if (tempStr.equals(mailTo) == false)
			return true;

		tempStr = getMinimalString(subject_TF);
		if (tempStr.equals(mailSubject) == false)
			return true;

		tempStr = jtMailBody.getText();
		if (tempStr == null)
			tempStr = "";
		if (tempStr.equals(mailBody) == false)
			return true;

		int tempMode = jcMode.getSelectedIndex();
		if (tempMode != intMailSettings)
			return true;

		return false;
	}

	/** Displays the message conveying user selected / entered data.*/
	private void okMessage(String msg)
	{
		MessageDialog.okMessage(title, msg, null);
	}	

	/** Updates output mail settings. Write settings to server file and return status message.*/
	private String setMailSettings()
	{
		/* Accept the new mail inputs... */
	    mailer.smtpServer = smtp_srv_TF.getText().trim();
	    // The port text was already trimmed and parsed successfully by the checks in
	    // actionPerformed, so this conversion sees a valid integer.
	    mailer.smtpPort = new Integer(port_TF.getText());
	    mailer.mailFrom = from_TF.getText().trim();
	    mailer.mailTo = to_TF.getText().trim();
	    mailer.mailSubject = subject_TF.getText().trim();
	    mailer.mailBody = jtMailBody.getText();

		/* Update the mode of proceeding based on selection */
		intMailSettings = jcMode.getSelectedIndex();
		// getSelectedIndex returns -1 when nothing is selected; in that case the mailer keeps its
		// previous mode.
		if (intMailSettings >= Mailer.SEND_ALWAYS)
			mailer.mode = intMailSettings;
		// writeMailSettings returns null on success or an error text otherwise; the server, port,
		// address, subject and body caches are refreshed only on success, so after a failed write
		// those fields still differ and the next Apply tries again.
		String status = mailer.writeMailSettings();
		if (status == null)
		{
	    	smtpServer = mailer.smtpServer;
	    	smtpPort = mailer.smtpPort;
	    	mailFrom = mailer.mailFrom;
	    	mailTo = mailer.mailTo;
			mailSubject = mailer.mailSubject;
			mailBody = mailer.mailBody;
			intMailSettings = mailer.mode;
			status = "Mail settings written.";
		}
		return status;
	}

	/** Validates given data in mail details panel.*/
	private boolean validateData()
	{
		try
		{
			// Only whether the trimmed text parses matters here; the value is discarded and
			// converted again in setMailSettings.
			Integer.parseInt(port_TF.getText().trim());
		}
		catch(NumberFormatException nfe)
		{
			okMessage("Please specify a (positive) number for SMTP port.");
			port_TF.requestFocus();
			return false;
		}
		// Only the 'To' address goes through LxmpUtils.validateEmailAddr; 'From' just has to be
		// non-empty.
		boolean validToAddress = LxmpUtils.validateEmailAddr(to_TF.getText().trim());
		if(! validToAddress)
		{
			okMessage("Please enter valid e-mail address in 'To' field.");
			to_TF.requestFocus();
			return false;
		}
		return true;
	}
}
