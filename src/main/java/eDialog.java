import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Small modal input dialog of the tree: one labelled text field per value, with OK and Cancel.
 */
public class eDialog
{
	private Container parent;
	private Hashtable htTexts = new Hashtable();
	/**
	 * Used only for the first field, and only when no text was set under that field's name.
	 */
	private String sFirstText = null;

	/**
	 * @param parent component the dialog is shown over
	 */
	public eDialog(Container parent)
	{
		this.parent = parent;
	}

	/**
	 * Presets the text of a field for the next show.
	 * @param sField name of the field, or null for the first field
	 * @param sValue text to show in the field
	 */
	public void setText(String sField, String sValue)
	{
		if (sField == null)
			sFirstText = sValue;
		else
			htTexts.put(sField, sValue);
	}

	/**
	 * Shows the dialog and waits for OK or Cancel.
	 * @param sTitle title of the dialog
	 * @param sLabels label shown before each field
	 * @param sFields name of each field, as used by setText
	 * @return the texts of the fields, or null when cancelled
	 */
	public String[] show(String sTitle, String[] sLabels, String[] sFields)
	{
		final JTextField[] tfValues = new JTextField[sFields.length];
		JPanel pnl = new JPanel(new GridLayout(0, 2, 5, 5));
		for (int i = 0; i < sFields.length; i++)
		{
			String sText = (String) htTexts.get(sFields[i]);
			if (sText == null && i == 0)
				sText = sFirstText;
			tfValues[i] = new JTextField(sText, 20);
			LxPortal.setMainFont(tfValues[i]);
			JLabel lbl = new JLabel(sLabels[i]);
			LxPortal.setMainFont(lbl);
			pnl.add(lbl);
			pnl.add(tfValues[i]);
		}

		JOptionPane pane = new JOptionPane(pnl, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dlg = pane.createDialog(parent, sTitle);
		// Typing goes to the first field, with its text selected so that it can be replaced. This
		// runs after the option pane has put the focus on OK (and made OK the Enter button).
		dlg.addWindowFocusListener(new WindowAdapter()
		{
			// Acts on the first focus gain only. Regaining focus later, for example after
			// switching windows, leaves the fields as the user left them.
			private boolean bDone = false;

			public void windowGainedFocus(WindowEvent e)
			{
				if (!bDone && tfValues.length > 0)
				{
					bDone = true;
					tfValues[0].selectAll();
					tfValues[0].requestFocusInWindow();
				}
			}
		});
		// The dialog is modal, so this blocks until OK, Cancel or a close of the window.
		dlg.setVisible(true);
		dlg.dispose();

		Object oValue = pane.getValue();
		// Anything but OK, closing the window included, counts as cancel.
		if (!(oValue instanceof Integer) || ((Integer) oValue).intValue() != JOptionPane.OK_OPTION)
			return null;
		// Read after dispose; the text fields still hold what was typed.
		String[] sValues = new String[sFields.length];
		for (int i = 0; i < sFields.length; i++)
			sValues[i] = tfValues[i].getText();
		return sValues;
	}
}
