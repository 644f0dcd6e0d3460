import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * Label in the portal font, optionally with a fixed size.
 */
public class eSwingLabel extends JLabel
{
	/**
	 * Label with its natural size.
	 * @param sText text of the label
	 */
	public eSwingLabel(String sText)
	{
		super(sText);
		LxPortal.setMainFont(this);
	}

	/**
	 * Label with a fixed size.
	 * @param sText text of the label
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 */
	public eSwingLabel(String sText, int iWidth, int iHeight)
	{
		this(sText);
		Dimension dim = new Dimension(iWidth, iHeight);
		setSize(dim);
		setMinimumSize(dim);
		setPreferredSize(dim);
	}

	/**
	 * Keeps the keyboard focus away from this label.
	 */
	public void dontWantFocus()
	{
		// Both are needed: one keeps it out of tabbing, the other keeps a click from taking the
		// focus.
		setFocusable(false);
		setRequestFocusEnabled(false);
	}
}
