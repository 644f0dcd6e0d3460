import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Panel framed by an etched border with a title. Without a layout manager given, the panel uses
 * a BorderLayout.
 */
public class eSwingPanelFrame extends eSwingPanel
{
	/**
	 * Kept so that setInsets can wrap the titled border instead of replacing it.
	 */
	private Border titleBorder;

	/**
	 * Framed panel.
	 * @param sTitle title shown in the frame
	 */
	public eSwingPanelFrame(String sTitle)
	{
		// This constructor and the layout one keep a BorderLayout or the given layout. The sized
		// one gets a FlowLayout.
		super(true);
		setTitle(sTitle);
	}

	/**
	 * Framed panel with a fixed size.
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 * @param sTitle title shown in the frame
	 */
	public eSwingPanelFrame(int iWidth, int iHeight, String sTitle)
	{
		super(iWidth, iHeight, true);
		setTitle(sTitle);
	}

	/**
	 * Framed panel with the given layout manager.
	 * @param layout layout manager of the panel
	 * @param sTitle title shown in the frame
	 */
	public eSwingPanelFrame(LayoutManager layout, String sTitle)
	{
		super(layout, true);
		setTitle(sTitle);
	}

	/**
	 * Private, so it is called only by the constructors, and the title cannot be changed later.
	 */
	private void setTitle(String sTitle)
	{
		titleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sTitle,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, LxPortal.mainFont);
		setBorder(titleBorder);
	}

	/**
	 * Sets the free space between the frame and the content.
	 * @param insets space at the top, left, bottom and right
	 */
	public void setInsets(Insets insets)
	{
		// Starts again from the titled border each time, so a second call replaces the insets
		// rather than adding to them.
		setBorder(BorderFactory.createCompoundBorder(titleBorder,
				BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right)));
	}
}
