import javax.swing.JMenuItem;

/**
 * A menu item that carries the folder it adds or acts on.
 */
public class LxMenuItem extends JMenuItem
{
	private LxFolder folder;

	/**
	 * @param text the item text
	 * @param folder the folder carried by the item
	 */
	public LxMenuItem(String text, LxFolder folder)
	{
		super(text);
		// The folder is stored as given; the item itself never reads it.
		this.folder = folder;
	}

	/**
	 * The folder carried by the item.
	 */
	public LxFolder getFolder()
	{
		return folder;
	}
}
