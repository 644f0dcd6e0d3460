import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Combo box in the portal font, optionally with a fixed size. Items are added by the caller.
 */
public class eSwingComboBox extends JComboBox
{
	/**
	 * Empty combo box sized by its items.
	 */
	public eSwingComboBox()
	{
		super();
		LxPortal.setMainFont(this);
	}

	/**
	 * Empty combo box with a fixed size.
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 */
	public eSwingComboBox(int iWidth, int iHeight)
	{
		this();
		// As for the buttons: fixed under a layout through minimum and preferred size. A
		// stretching layout can still make it larger.
		Dimension dim = new Dimension(iWidth, iHeight);
		setSize(dim);
		setMinimumSize(dim);
		setPreferredSize(dim);
	}
}
