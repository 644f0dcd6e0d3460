import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Push button in the portal font, optionally with a fixed size. The action command is the caption,
 * which the listeners compare with.
 */
public class eSwingButton extends JButton
{
	/**
	 * Button with the given caption and its natural size.
	 * @param sText caption, also the action command
	 */
	public eSwingButton(String sText)
	{
		super(sText);
		LxPortal.setMainFont(this);
	}

	/**
	 * Button with the given caption and a fixed size.
	 * @param sText caption, also the action command
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 */
	public eSwingButton(String sText, int iWidth, int iHeight)
	{
		// The font is set first, then the size is fixed independently of it.
		this(sText);
		Dimension dim = new Dimension(iWidth, iHeight);
		// setSize serves containers without a layout. Minimum and preferred hold it under a
		// layout, but a layout that stretches can still enlarge it, since no maximum is set.
		setSize(dim);
		setMinimumSize(dim);
		setPreferredSize(dim);
	}
}
