import java.util.Vector;

/**
 * Defines an output mailer to be used for mailing output.
 * It retrieves mail settings from remote server file: profiles/{PROFILE}/CustomSetup.txt.
 */
public class Mailer 
{
	/** Default value for mail option mode to always send output. */
	public static final int SEND_ALWAYS = 0;
	/** Value for mode to ask before sending output. */
	public static final int ASK_ALWAYS = 1;
	/** Value for mode to always download to client-local. */
	public static final int NEVER_SEND = 2;
	
	/**
	 * Holds the last result from reading or writing the server file; 0 means success.
	 */
	private int retVal;
	private Vector mailFileVector;
	/** SMTP server to be used for mailing purposes.*/
	String smtpServer = null;
	/** SMTP port number.*/
	int smtpPort = -1;
	/** From mail address, to be used in 'From' field of mail.*/
	String mailFrom = null;
	/** To mail address, to which mail is to be sent.*/
	String mailTo = null;
	/** Subject of the mail.*/
	String mailSubject = null;
	/** Mail body (null if no body defined in CustomSetup.txt).*/
	String mailBody;
	/** Mode of download/mail( send always / ask always / never send).*/
	int mode = -1;
	
	/**
	 * Class-wide copies of the last values read or written, shared by all instances through
	 * updateMailerValues.
	 */
	private static String Glb_smtpServer;
	private static int Glb_smtpPort;
	private static String Glb_mailFrom;
	private static String Glb_mailTo;
	
	/** Constructs default mailer instance.*/
	public Mailer(boolean setup)
	{
		mailSubject = null;
		mailFrom = null;
		mailTo = null;
		smtpPort = -1;
		mode = -1;

		// Without setup the mode starts at -1, so the settings file is always read.
		if (setup == true)
			mode = LxPortal.mailOption;
			
		/* Do not init mail settings if we are not interested */	
		if (mode == NEVER_SEND)
			return;

		mailFileVector = readSetupFile();
		// A failed read leaves the defaults and does not change LxPortal.mailOption.
		if (mailFileVector == null)
			return;

		readMailSettings();
		LxPortal.mailOption = mode;
	}

	/**
	 * Addresses ending in either listed domain get that suffix replaced, for example
	 * "a@vendor-one.example" becomes "a@vendor-three.example"; other addresses and null return
	 * unchanged.
	 */
	public static String adjustMailAddress(String address)
	{
		if (address != null)
		{
			int idx = -1;
			if (address.endsWith("@vendor-one.example"))
				idx = address.lastIndexOf("@vendor-one.example");
			else if (address.endsWith("@vendor-two.example"))
				idx = address.lastIndexOf("@vendor-two.example");
			if (idx >= 0 )
				address = address.substring(0, idx) + "@vendor-three.example";
		}
		return address;
	}
	
	/** Returns true if mail setting is complete i.e. mail can be sent.*/
	public boolean isMailSettingComplete()
	{
		// The subject and body are not required for mail to be sent.
		if (smtpServer == null || mailFrom == null || mailTo == null || smtpPort == -1 ||
			smtpServer.trim().length() <= 0 ||
			mailFrom.trim().length() <= 0 || mailTo.trim().length() <= 0)
			return false;
		return true;
	}

	/** Returns whether mail settings to be done or not.*/
	public boolean isMailSettingsToBeDone()
	{
		if (mode == ASK_ALWAYS)
			return true;
		else if ((mode == SEND_ALWAYS) && (!isMailSettingComplete()))
			return true;
		else
			return false;
	}
	
	/** Returns false if mail option is set to never send output.*/	
	public boolean mail()
	{
		if (mode == NEVER_SEND)
	    	return false;
    	else
			return true;	
	}

	/** Reads mail settings from CustomSetup.txt file.*/
	private void readMailSettings()
	{
		String name = null;
		String value = null;
		boolean mailFound = false;
		boolean multipleLine = false;
		boolean fixingAddress = false;
		
		// Lines look like Name ="#value#"; and a section starts with a line like :Mail:. Only the
		// first Mail section is read.
		for (int i=0; i<mailFileVector.size(); i++)
		{
			String text = ((String)mailFileVector.elementAt(i)).trim();

			if (text != null && text.length() > 0)
			{
				if(text.startsWith("//"))
					continue;
			}
			else
			{
				// Blank lines are skipped unless they fall inside a multi-line value, where they
				// are kept as empty lines.
				if (multipleLine == false)
					continue;
				text = "";	/* an empty line inside a multi-line value */
			}

			int ei1 = text.indexOf(":");
			if (ei1 == 0)
			{
				if (mailFound == true)
					break;	/* If this is the second mail section - stop reading */
				if (text.substring(ei1+1, text.lastIndexOf(":")).equalsIgnoreCase("Mail") == true)
				{
					mailFound = true;
					continue;
				}
			}

			/* Ignore all other lines if the section being processed is not mail */
			if (mailFound == false)
				continue;

			ei1 = text.indexOf("=\"#");
			    
			// Outside a multi-line value each line must contain both markers, or substring throws.
			if (multipleLine == false)
			{
				int lastI = text.lastIndexOf("#\";");
				// The character just before the =" marker is dropped, so a name written as "Port
				// =" gives "Port".
				name = text.substring(0, ei1 - 1).trim();
				value = text.substring(ei1 + 3, lastI).trim();
			}
			else if (ei1 > 0)
			{
				name = text.substring(0, ei1 - 1).trim();
				value = text.substring(ei1 + 3);
			
				int lastI = text.lastIndexOf("#\";");
				if (lastI > ei1)
				{
					value = text.substring(ei1 + 3, lastI);
					multipleLine = false;
				}
			}
			else
			{
				int lastI = text.lastIndexOf("#\";");
				if (lastI < 0)
				{
					// A continuation line without the closing marker is appended and the next line
					// read.
					value += "\n" + text;
					continue;
				}
				value += "\n" + text.substring(0, lastI);
				multipleLine = false;
			}

			if (name == null)
				continue;

			// A blank value becomes null, so the field reads as unset.
			if (value != null && value.trim().length() <= 0)
				value = null;
			else if (name.equalsIgnoreCase("From") || name.equalsIgnoreCase("To"))
			{
				String adjusted = adjustMailAddress(value);
				if (adjusted != null && !adjusted.equals(value))
				{
					value = adjusted;
					fixingAddress = true;
				}
			}

			if (name.equalsIgnoreCase("SMTP Server"))
			{
				smtpServer = value;
				Glb_smtpServer = smtpServer;
		    }
		    else if (name.equalsIgnoreCase("Port"))
		    {
				if (value != null && value.length() > 0)
				{
					smtpPort = Integer.parseInt(value);
					Glb_smtpPort = smtpPort;
				}
		    }
		    else if (name.equalsIgnoreCase("From"))
		    {
		    	mailFrom = value;
				Glb_mailFrom = mailFrom;
		    }
			else if (name.equalsIgnoreCase("To"))
			{
				mailTo = value;
				Glb_mailTo = mailTo;
			}
		    else if (name.equalsIgnoreCase("Subject"))
		    {
				mailSubject = value;				
			    // Only the line after a Subject is treated as a possible multi-line value, which
			    // lets a Body span several lines.
			    multipleLine = true;
		    }
			else if (name.equalsIgnoreCase("Body"))
				mailBody = value;
		   	else if (name.equalsIgnoreCase("MailSetting") && value != null)
		   	{
				int tempMode = Integer.parseInt(value);
				if (tempMode == SEND_ALWAYS || tempMode == ASK_ALWAYS ||
					tempMode == NEVER_SEND)
					mode = tempMode;
		    }
		}
		// When an address was rewritten, the settings are saved back to the server so the change
		// persists.
		if(fixingAddress == true)
			writeMailSettings();
	}
	
	/**
	 * Get class static variables into instance
	 */
	public void updateMailerValues()
	{
		smtpServer = Glb_smtpServer;
		smtpPort = Glb_smtpPort;
		mailFrom = Glb_mailFrom;
		mailTo = Glb_mailTo;
	}
	
	/** @return the lines of the profile's CustomSetup.txt, or null when it can't be read */
	private Vector readSetupFile()
	{
		getFilefromServer getmail =
		new getFilefromServer(LxPortal.lxmpLogin, "profiles/" + LxPortal.PROFILE + "/CustomSetup.txt");
		if (getmail.getFileData() != 0)
			return null;
		return getmail.getfileLines();
	}

	/** Write mail settings to CustomSetup.txt file on server.*/
	public String writeMailSettings()
	{
		// The first Mail section of the file read is replaced; the file's other lines are kept.
		Vector mailFileVector = new Vector();
		// a profile without the file yet (a new user) gets one with the Mail section alone
		if (this.mailFileVector == null)
			this.mailFileVector = readSetupFile();
		int iAt = -1;
		boolean bInMail = false;
		for (int i = 0; this.mailFileVector != null && i < this.mailFileVector.size(); i++)
		{
			String text = ((String)this.mailFileVector.elementAt(i)).trim();
			if (text.startsWith(":"))
				bInMail = (iAt < 0) && text.equalsIgnoreCase(":Mail:");
			if (bInMail && iAt < 0)
				iAt = mailFileVector.size();
			if (!bInMail)
				mailFileVector.addElement(this.mailFileVector.elementAt(i));
		}
		if (iAt < 0)
			iAt = mailFileVector.size();
		
	    String punch = "#\";";
		String curValue = (new Integer(smtpPort)).toString();
	    mailFileVector.insertElementAt(":Mail:", iAt++);
		mailFileVector.insertElementAt("SMTP Server =\"#"+ (smtpServer == null ? "" : smtpServer) + punch, iAt++);
	    mailFileVector.insertElementAt("Port        =\"#"+ curValue + punch, iAt++);
	    mailFileVector.insertElementAt("From        =\"#"+ (mailFrom == null ? "" : mailFrom) + punch, iAt++);
		mailFileVector.insertElementAt("To          =\"#"+ (mailTo == null ? "" : mailTo) + punch, iAt++);
		mailFileVector.insertElementAt("Subject     =\"#"+ (mailSubject == null ? "" : mailSubject) + punch, iAt++);
		mailFileVector.insertElementAt("Body        =\"#"+ (mailBody == null ? "" : mailBody) + punch, iAt++);
		// The mode line is written only for a mode of 0, 1 or 2, and only then is it copied to
		// LxPortal.mailOption.
		if(mode >= SEND_ALWAYS && mode <= NEVER_SEND)
		{
			curValue = (new Integer(mode)).toString();
			mailFileVector.insertElementAt("MailSetting =\"#"+ curValue + punch, iAt);
		    LxPortal.mailOption = mode;
		}
	    String customizeFile = "profiles/" + LxPortal.PROFILE + "/CustomSetup.txt";
	
	    String status = null;
	    try {
	        retVal = LxPortal.lxmpLogin.writeFile(mailFileVector, customizeFile);
	        // The shared values are updated only after a successful write. Returns null on
	        // success, otherwise a message to show the user.
	        if(retVal != 0)
	        	status = "Failed to write " + customizeFile;
	        else
			{
		    	Glb_smtpServer = smtpServer;
		    	Glb_smtpPort = smtpPort;
		    	Glb_mailFrom = mailFrom;
		    	Glb_mailTo = mailTo;
			}
	    } catch(Exception e) {
			String msg = e.getMessage();
			if(msg == null)
				status = "Undefined exception while writing "+ customizeFile;
			else
				status = "Exception while writing " + customizeFile + ".\nError: " + msg;
		}	    
		return status;
	}	
}
