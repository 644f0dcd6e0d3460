import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base of the portal's modal dialogs: showing one blocks until it is closed, and closing the
 * window disposes it.
 */
public class BaseClass extends JDialog
{
	/**
	 * @param owner frame that owns the dialog
	 * @param sTitle title of the dialog
	 */
	public BaseClass(Frame owner, String sTitle)
	{
		super(owner, sTitle, true);
		// Closing the window disposes the dialog instead of only hiding it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
