import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal message about an unexpected error, with a "Details" button that shows or hides the
 * details. The constructor shows the dialog and returns when it is closed; returnId then tells
 * how it was closed.
 */
public class ExceptionDialog extends JDialog implements ActionListener
{
	/** 1 when OK was pressed, 0 for Cancel or closing the window. */
	public int returnId = 0;

	private JScrollPane spDetails;

	/**
	 * Shows the message and waits until it is closed.
	 * @param sMessage the message
	 * @param sDetails text behind the "Details" button
	 * @param bShowButton true to offer a Cancel button beside OK
	 */
	public ExceptionDialog(String sMessage, String sDetails, boolean bShowButton)
	{
		super(LxPortal.parentFrame, LxPortal.sPortalName + " Portal", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(5, 5));

		getContentPane().add(makeText(sMessage, false), BorderLayout.NORTH);
		spDetails = new JScrollPane(makeText(sDetails, true));
		spDetails.setPreferredSize(new Dimension(420, 150));
		spDetails.setVisible(false);
		getContentPane().add(spDetails, BorderLayout.CENTER);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(makeButton("OK"));
		if (bShowButton)
			pnlButtons.add(makeButton("Cancel"));
		if (sDetails != null && sDetails.length() > 0)
			pnlButtons.add(makeButton("Details"));
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(LxPortal.parentFrame);
		setVisible(true);
	}

	/**
	 * Shows an exception with its stack trace as details and waits until it is closed.
	 * @param exc the exception
	 */
	public ExceptionDialog(Exception exc)
	{
		this(exc.toString(), stackTrace(exc), true);
	}

	private static String stackTrace(Exception exc)
	{
		StringWriter sw = new StringWriter();
		exc.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	private JTextArea makeText(String sText, boolean bDetails)
	{
		JTextArea ta = new JTextArea(sText);
		ta.setEditable(false);
		ta.setLineWrap(!bDetails);
		ta.setWrapStyleWord(true);
		LxPortal.setMainFont(ta);
		if (!bDetails)
		{
			ta.setOpaque(false);
			ta.setColumns(40);
		}
		return ta;
	}

	private eSwingButton makeButton(String sCaption)
	{
		eSwingButton btn = new eSwingButton(sCaption);
		btn.addActionListener(this);
		return btn;
	}

	/**
	 * OK and Cancel close the dialog; Details shows or hides the details.
	 * @param e the button press
	 */
	public void actionPerformed(ActionEvent e)
	{
		String sCmd = e.getActionCommand();
		if (sCmd.equals("Details"))
		{
			spDetails.setVisible(!spDetails.isVisible());
			pack();
			return;
		}
		returnId = sCmd.equals("OK") ? 1 : 0;
		dispose();
	}
}
