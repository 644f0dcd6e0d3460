import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * Message box built from AWT only, for use before it is known that Swing is available.
 */
public class AWTMessageBox
{
	/**
	 * Shows a message with an OK button, one label per line of the message.
	 * @param parent component the box belongs to (its frame owns the box)
	 * @param sMessage the message; newlines start new lines
	 * @param sTitle title of the box
	 * @param iType kind of message as in MessageDialog (0 = error); AWT shows no icon for it
	 * @param bModal true to wait until the box is closed
	 */
	public static void Message(Component parent, String sMessage, String sTitle, int iType, boolean bModal)
	{
		Frame owner = null;
		// Walks up the parent chain so the box is owned by the nearest enclosing frame; a null
		// parent, or one outside any frame, leaves owner null.
		for (Component c = parent; c != null; c = c.getParent())
		{
			if (c instanceof Frame)
			{
				owner = (Frame) c;
				break;
			}
		}
		// Without a frame ancestor a new, never shown Frame becomes the owner.
		final Dialog dlg = new Dialog(owner == null ? new Frame() : owner, sTitle, bModal);
		dlg.setLayout(new BorderLayout(10, 10));

		// One column with as many rows as the message has lines.
		Panel pnlText = new Panel(new GridLayout(0, 1));
		// StringTokenizer skips empty tokens, so "a\n\nb" gives two labels, not three. A null
		// message throws NullPointerException.
		StringTokenizer st = new StringTokenizer(sMessage, "\n");
		while (st.hasMoreTokens())
			pnlText.add(new Label(st.nextToken()));
		dlg.add(pnlText, BorderLayout.CENTER);

		Panel pnlButton = new Panel(new FlowLayout(FlowLayout.CENTER));
		Button btnOK = new Button("OK");
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dlg.dispose();
			}
		});
		pnlButton.add(btnOK);
		dlg.add(pnlButton, BorderLayout.SOUTH);
		dlg.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dlg.dispose();
			}
		});

		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		// With bModal true this call blocks until OK or closing the window disposes the box.
		dlg.setVisible(true);
	}
}
