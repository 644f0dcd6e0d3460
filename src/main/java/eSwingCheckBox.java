import javax.swing.JCheckBox;

/**
 * Check box in the portal font.
 */
public class eSwingCheckBox extends JCheckBox
{
	/**
	 * Unchecked check box.
	 * @param sText text beside the box
	 */
	public eSwingCheckBox(String sText)
	{
		this(sText, false);
	}

	/**
	 * Check box with an initial state.
	 * @param sText text beside the box
	 * @param bSelected true for checked
	 */
	public eSwingCheckBox(String sText, boolean bSelected)
	{
		super(sText, bSelected);
		LxPortal.setMainFont(this);
	}

	/**
	 * Lets the check box take the keyboard focus (by tabbing and by clicking).
	 */
	public void focusWanted()
	{
		// setFocusable covers tabbing. setRequestFocusEnabled covers taking the focus by a mouse
		// click.
		setFocusable(true);
		setRequestFocusEnabled(true);
	}
}
