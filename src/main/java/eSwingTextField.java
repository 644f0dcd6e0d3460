import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * Text field in the portal font, optionally with a fixed size.
 */
public class eSwingTextField extends JTextField
{
	/**
	 * Text field of 10 columns (an empty field must still be wide enough to type in).
	 * @param sText initial text
	 */
	public eSwingTextField(String sText)
	{
		super(sText, 10);
		LxPortal.setMainFont(this);
	}

	/**
	 * Text field with a fixed size.
	 * @param sText initial text
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 */
	public eSwingTextField(String sText, int iWidth, int iHeight)
	{
		this(sText);
		// Fixed under a layout through minimum and preferred size. The 10 columns then only matter
		// for the width of an unsized field.
		Dimension dim = new Dimension(iWidth, iHeight);
		setSize(dim);
		setMinimumSize(dim);
		setPreferredSize(dim);
	}
}
