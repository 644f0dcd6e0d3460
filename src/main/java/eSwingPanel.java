import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel of the portal dialogs, optionally with a fixed size. The boolean of the constructors is
 * the double-buffering flag of JPanel. Without a layout manager or size given, the panel uses a
 * BorderLayout.
 */
public class eSwingPanel extends JPanel
{
	/**
	 * Double-buffered panel with a BorderLayout.
	 */
	public eSwingPanel()
	{
		this(true);
	}

	/**
	 * Panel with a BorderLayout.
	 * @param bDoubleBuffered true to paint through an off-screen buffer
	 */
	public eSwingPanel(boolean bDoubleBuffered)
	{
		this(new BorderLayout(), bDoubleBuffered);
	}

	/**
	 * Panel with the given layout manager.
	 * @param layout layout manager of the panel
	 * @param bDoubleBuffered true to paint through an off-screen buffer
	 */
	public eSwingPanel(LayoutManager layout, boolean bDoubleBuffered)
	{
		super(layout, bDoubleBuffered);
	}

	/**
	 * Panel of a fixed size that lays its components in a row (JPanel's FlowLayout), as a row of
	 * a dialog does. A width or height of 0 or less (a size not known yet) leaves the preferred
	 * size to the layout.
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 * @param bDoubleBuffered true to paint through an off-screen buffer
	 */
	public eSwingPanel(int iWidth, int iHeight, boolean bDoubleBuffered)
	{
		// JPanel(boolean) gives a FlowLayout, unlike the BorderLayout of the other constructors.
		super(bDoubleBuffered);
		// Set even for 0 or less, so getSize reports what was given.
		setSize(iWidth, iHeight);
		// For example, 300 by 0 leaves the whole preferred size to the FlowLayout.
		if (iWidth > 0 && iHeight > 0)
			setPreferredSize(new Dimension(iWidth, iHeight));
	}
}
