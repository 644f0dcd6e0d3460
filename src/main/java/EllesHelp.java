/*
 * About dialog that shows the portal name and version, licence lines read from the server, and
 * buttons that pop up server or Java details. The constructor only creates components. initDialog
 * must run before showDialog, because it reads lic.txt, lays out every component at a fixed
 * position and fills the text pane.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

public class EllesHelp extends BaseClass implements ActionListener {
	javax.swing.JLabel JLabel1;
	javax.swing.JTextPane JTextPane2;
	eSwingButton button1=new eSwingButton("OK",xBtnwdh,23);
	eSwingButton button2=new eSwingButton("Server Info",xBtnwdh,23);
	eSwingButton button3=new eSwingButton("Java Info",xBtnwdh,23);
	javax.swing.border.EtchedBorder etchedBorder1;

	/**
	 * The dialog is 565x400 and the background label 560x372. The buttons sit at y=372-162=210 and
	 * x=148, 255 and 362, each 95 wide and 107 apart.
	 */
	private static final int xSiz=65+500;
	  private static final int ySiz=200+200;
	private static final int xTxt=85;
	private static final int yTxt=90;
	private static final int xLblSiz=(xSiz-5);
	private static final int yLblSiz=(ySiz-28);
	
	
	private static final int ypos=(yLblSiz-162);
	private static final int xBtnwdh=95;
	private static final int xBtninc=107;
	private static final int x1pos=148;
	private static final int x2pos=(x1pos+xBtninc);
	private static final int x3pos=(x2pos+xBtninc);
	
	Image img;
	
	public EllesHelp() {
		super(LxPortal.parentFrame,"About "+LxPortal.sPortalTitle);
		
		JTextPane2=new javax.swing.JTextPane();
		etchedBorder1=new javax.swing.border.EtchedBorder();
		JLabel1=new javax.swing.JLabel();
		
	}

	/**
	 * OK disposes the dialog; the other two commands build a message, and any other command shows
	 * nothing.
	 */
	public void actionPerformed(ActionEvent e) {	
		String sCmd=e.getActionCommand();
		
		if(sCmd.equalsIgnoreCase("OK")) {
			dispose();
			return;
		}
		
		String sMsg=null;
		
		if(sCmd.equalsIgnoreCase("Server Info")) {
			
			String sOSType=Parameters.getOStype();
			String sServInfo="Server: "+LxPortal.sHostName+"\n";
			sServInfo += ("Port: "+LxPortal.HOSTPORT);
			
			// The directory line appears only when the portal knows a server directory.
			if(LxPortal.serverDirectory != null)
				sServInfo += ("\nDirectory: "+LxPortal.serverDirectory);
			
			sServInfo += ("\nOS: "+sOSType);
			sMsg=sServInfo;
			
		}else if(sCmd.equalsIgnoreCase("Java Info")) {		
			jvm lxjvm=new jvm();
			String[] ssJavaDetails=lxjvm.getJavaDetails();
			sMsg="";
		
			// Index 0 is the JVM version and index 1 a bracketed detail, skipped when it begins
			// with "??". Index 2 is the JRE version, and index 3, the class version, is added only
			// when index 2 is present.
			if(ssJavaDetails[0] != null) {
				sMsg += "JVM Version: "+ssJavaDetails[0];
			
				if(ssJavaDetails[1] != null) {
					if(!ssJavaDetails[1].startsWith("??"))
						sMsg += " ["+ssJavaDetails[1]+"]";
				}
			}
			
			if(ssJavaDetails[2] != null) {
				if(sMsg.length() > 0)
					sMsg += "\n";
				
				sMsg += ("JRE Version: "+ssJavaDetails[2]);
				
				if(ssJavaDetails[3] != null)
					sMsg += ("\nJava Class Version: "+ssJavaDetails[3]);
			}
			
		}
		
		if(sMsg != null) {
			MessageDialog.okMessage(super.getTitle(),sMsg);
			// Focus returns to the OK button once the message call completes.
			getContentPane().requestFocus();
			button1.requestFocus();
		}
		
	}
	
	/**
	 * Returns an empty string for fewer than two entries; otherwise returns the first two entries,
	 * each on its own indented line.
	 */
	private String getLicenceText() {
		int iSize=vLicData.size();
		
		if(iSize < 2) return "";
		String sLicUser=(String)vLicData.elementAt(0);
		String sLicPwd=(String)vLicData.elementAt(1);
		
		sLicUser="\n   "+sLicUser;
		sLicUser += ("\n   "+sLicPwd);
		
		return sLicUser;
	}
	
	Vector vLicData=null;
	
	public void initDialog() {
		Image lxImg=LxPortal.loadImage("/html/Infor-aboutlogo.jpg");
		
		try {
			// A read failure is logged and leaves vLicData null, so the text pane simply omits the
			// licence lines.
			getFilefromServer gffs=new getFilefromServer(LxPortal.lxmpLogin,"lic.txt");
			vLicData=gffs.readFileIntoVector();
			
		}catch(Exception re) {
			LxmpUtils.ConsMesg("Failed to read file 'lic.txt'\n"+LxmpUtils.getExceptionText(re));
			vLicData=null;
		} 
		
		getContentPane().setLayout(null);
	    setSize(xSiz,ySiz);
	    LxPortal.setDialogLocation(this);
	    setResizable(false);

	    button1.addActionListener(this);
		button1.setBounds(x1pos,ypos,xBtnwdh,23);
		getContentPane().add(button1);
	    button2.addActionListener(this);
		button2.setBounds(x2pos,ypos,xBtnwdh,23);
		button2.setToolTipText("Display some "+LxPortal.sPortalName+" server information");
		getContentPane().add(button2);
	    button3.addActionListener(this);
		button3.setBounds(x3pos,ypos,xBtnwdh,23);
		button3.setToolTipText("Display some Java engine details");
		getContentPane().add(button3);
	    String sText="";
		
		sText="\n   "+LxPortal.sPortalName+" v."+LxPortal.sPortalFullVersion+"\n";
		
		if(vLicData != null)
			sText += getLicenceText();
		
		Font newFont=new Font("Dialog",Font.PLAIN,11);
	    JTextPane2.setFont(newFont);
	    JTextPane2.setBorder(etchedBorder1);
	    JTextPane2.setText(sText);
	    JTextPane2.setOpaque(true);
	    JTextPane2.setEditable(false);
		JTextPane2.setBounds(xTxt,yTxt,433,112);
		JTextPane2.setBackground(Color.white);
		getContentPane().add(JTextPane2);
		
		// The image label covers the whole dialog and is added last. Swing paints children added
		// later beneath earlier ones, so the image stays behind the buttons and text.
		JLabel1.setBounds(0,0,xLblSiz,yLblSiz);
		JLabel1.setIcon(new ImageIcon(lxImg));
		getContentPane().add(JLabel1);
	}
	
	public void showDialog() {
		this.setVisible(true);		
	}

}
