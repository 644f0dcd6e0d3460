/*
 * Builds the mail-output settings screen: a titled frame holding an instruction banner above the
 * MailDetails editor, with a Close button underneath. The editor shares the Mailer passed in, or a
 * new Mailer(false) that loads the profile's settings itself. Close either hides the hosting
 * dialog or hides and tears down the parent profile window, depending on which constructor built
 * the panel.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class MailCustomPanel extends JPanel implements ActionListener
{
	MailDetails mailDetails;
	MailInfo mailInfo;

	eSwingPanelFrame mainPanel;
	eSwingButton closeBtn;
	JPanel btnPanel;
	JDialog dlgWizard;
	private String title = null;

	/** Mailer instance.*/
	Mailer mailer;
	ProfileMain parent;

	int port;	
	String hostName;
	eDesktopListener edtl;

	/** Constructs mail output setting panel.*/
	public MailCustomPanel(ProfileMain par, JDialog dlgWizard, Mailer mailer)
    {
		int width;
		int height;
		parent = par;
		// Sizes come from the parent window; without one, the panel's own bounds are used, and
		// those are zero until the panel has been laid out.
		if (parent != null)
		{
			width = parent.getSize().width;
			height = parent.getSize().height;
		}
		else
		{
			width = getBounds().width;
			height = getBounds().height;
		}
		this.mailer = mailer;
		this.dlgWizard = dlgWizard;

		// A null mailer arrives through the single-argument constructor; Mailer(false) leaves its
		// mode at -1, so it still reads the setup file.
		if (this.mailer == null)
			this.mailer = new Mailer(false);

		JPanel tempP = new JPanel();
		
		if (parent != null)
			title = par.getTitle();
		mailDetails = new MailDetails(width, 190, this.mailer, title); 
		mailInfo = new MailInfo(width, 40, "Please enter or modify the following details for Mailing:");

		btnPanel = new JPanel();
		tempP.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
		mainPanel = new eSwingPanelFrame(width, height, "Mail Output");
		closeBtn = new eSwingButton("Close");
		closeBtn.setToolTipText("Press here to close customization dialog without including NEW changes");

		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
		btnPanel.add(closeBtn);
		closeBtn.addActionListener(this);

		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(mailDetails,BorderLayout.CENTER);
		mainPanel.add(mailInfo,BorderLayout.NORTH);

		setLayout(new BorderLayout());
		add(mainPanel,BorderLayout.CENTER);
		add(btnPanel,BorderLayout.SOUTH);
	}

	public MailCustomPanel(JDialog dlg, Mailer mailer)
	{
		this(null, dlg, mailer);
	}

	public MailCustomPanel(ProfileMain par)
	{
		this(par, null, null);
	}

	/** Action listener for the close button.*/
	public void actionPerformed(ActionEvent ev)
	{
		if(ev.getSource() == closeBtn)
			jobIsOver();
	}

	/**
	 * A null parent means the dialog constructor was used, so only dlgWizard is hidden; otherwise
	 * the parent is hidden, destroyed, and then its content is unloaded through its desktop
	 * listener.
	 */
	private void jobIsOver()
	{
		if (parent == null)
			dlgWizard.setVisible(false);
		else
		{
			parent.setVisible(false);
			parent.destroy();
			parent.edtl.unloadContent(parent.appletIndex);
		}
	}

}
