import java.applet.AppletContext;
import java.awt.Component;

import javax.swing.JPanel;

import netscape.javascript.JSObject;

/**
 * Base of desktop content that is a plain panel rather than an applet. The desktop creates the
 * subclass by name and hands it the same references it gives an eSwingApplet; subclasses read
 * them from the fields.
 */
public class ePanel extends JPanel
{
	/** Context of the portal applet (documents, images, status line). */
	protected AppletContext appletContext = null;
	/** DOM-Javascript-Java bridge of the portal page. */
	protected JSObject scriptObject = null;
	/** The tree, which carries out the menu commands. */
	protected LxActionListener treeMenuPane = null;
	/** The desktop menu bar. */
	protected Component menuBarPane = null;
	/** Parameters of the content, taken from the folder. */
	protected String[] panelParameters = null;

	/**
	 * @param ac context of the portal applet
	 */
	public void setAppletContext(AppletContext ac)
	{
		// All fields are still null while the subclass constructor runs, because the desktop calls
		// these setters only after it has created the panel.
		appletContext = ac;
	}

	/**
	 * @param jso script object of the portal page
	 */
	public void setScriptObject(JSObject jso)
	{
		scriptObject = jso;
	}

	/**
	 * @param lxal the tree that handles menu actions
	 */
	public void setTreeMenuPane(LxActionListener lxal)
	{
		treeMenuPane = lxal;
	}

	/**
	 * @param menuBar the desktop menu bar
	 */
	public void setMenuBarPane(Component menuBar)
	{
		menuBarPane = menuBar;
	}

	/**
	 * @param sParams parameters of the content
	 */
	public void setParameters(String[] sParams)
	{
		// The array is stored as given, so later changes by the caller show through.
		panelParameters = sParams;
	}
}
