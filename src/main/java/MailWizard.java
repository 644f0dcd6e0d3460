import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Modal dialog for entering or checking the mail settings before a scan's output is mailed. It
 * shows a MailCustomPanel on the given Mailer: Apply stores the settings in the Mailer (and on the
 * server), Close hides the dialog.
 */
@SuppressWarnings("serial")
public class MailWizard extends JDialog {
	private static final int WIDTH = 460;
	private static final int HEIGHT = 400;

	/**
	 * @param owner the owner window, may be null
	 * @param mailer the mail settings to edit
	 */
	public MailWizard(Frame owner, Mailer mailer) {
		// Modal: showing the dialog blocks the caller until Close hides it.
		super(owner, "Mail Settings", true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new MailCustomPanel(this, mailer), BorderLayout.CENTER);
		setSize(WIDTH, HEIGHT);
		setLocationRelativeTo(owner);
		// Closing the window hides it rather than disposing it, so the same dialog can be shown
		// again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}
}
