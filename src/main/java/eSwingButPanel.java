import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The button row of the wizards: "&lt;Back", "Next&gt;", "Finish" and "Cancel". The captions are
 * the action commands the listener receives.
 */
public class eSwingButPanel extends JPanel
{
	/**
	 * The captions are the action commands. Changing a text changes what the wizard listeners must
	 * compare with. The fixed 80 by 23 size keeps the four buttons alike.
	 */
	private eSwingButton btnBack = new eSwingButton("<Back", 80, 23);
	private eSwingButton btnNext = new eSwingButton("Next>", 80, 23);
	private eSwingButton btnFinish = new eSwingButton("Finish", 80, 23);
	private eSwingButton btnCancel = new eSwingButton("Cancel", 80, 23);

	/**
	 * Button row, right aligned, all buttons enabled.
	 */
	public eSwingButPanel()
	{
		super(new FlowLayout(FlowLayout.RIGHT, 5, 1));
		add(btnBack);
		add(btnNext);
		add(btnFinish);
		add(btnCancel);
	}

	/**
	 * Sends the presses of all four buttons to the listener.
	 * @param al listener of the wizard
	 */
	public void addSwingButPanelListener(ActionListener al)
	{
		// One listener gets all four buttons and tells them apart by action command. Adding the
		// same listener twice delivers every press twice.
		btnBack.addActionListener(al);
		btnNext.addActionListener(al);
		btnFinish.addActionListener(al);
		btnCancel.addActionListener(al);
	}

	/**
	 * @param bEnabled true to enable "&lt;Back"
	 */
	public void setBackEnabled(boolean bEnabled)
	{
		btnBack.setEnabled(bEnabled);
	}

	/**
	 * @param bEnabled true to enable "Next&gt;"
	 */
	public void setNextEnabled(boolean bEnabled)
	{
		btnNext.setEnabled(bEnabled);
	}

	/**
	 * @param bEnabled true to enable "Finish"
	 */
	public void setFinishEnabled(boolean bEnabled)
	{
		btnFinish.setEnabled(bEnabled);
	}

	/**
	 * @param bEnabled true to enable "Cancel"
	 */
	public void setCancelEnabled(boolean bEnabled)
	{
		btnCancel.setEnabled(bEnabled);
	}
}
