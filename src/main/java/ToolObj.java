import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * ToolObj keeps track of the button, menu items and folder that belong to
 * each of the tool applets of the portal.
 */
public class ToolObj {
  public final static int TOOL_LOAD  		= 0;
  public final static int TOOL_PLANS      = 1;
  public final static int TOOL_CUSERS 	= 2;
  public final static int TOOL_CPORTAL 	= 3;
  public final static int TOOL_CONWIZ 	= 4;
  public final static int TOOL_AUTO_UPDATE = 5;
  public final static int TOOL_MAKE_LICENSE = 6;
  public final static int TOOL_IP_MAINT = 7;
  public final static int TOOL_CONFIGURATOR = 8;
	
  /**
   * Position in this array is the tool number, so entries must stay in the same order as the TOOL_
   * constants above.
   */
  private static final String[] applets = {
    "MasterDownload",
    "PlanProgressStatus",
    "UsersMain",
    "ProfileMain",
    "ConnWizard",
    "AutoUpdate",
    "MakeLicense",
    "IPMaintenance",
    "Configurator"
  };

  public final static int TOOL_SIZE = applets.length;
  private Folder      folder;
  private JButton     toolBtn;
  /**
   * At most three menu items per tool; addMenuItem refuses further ones and returns false.
   */
  private JMenuItem[] aMenuItems = new JMenuItem[3];
  private int         iNrMenuItems = 0;
  private boolean 	bAlwaysDisabled = false;
  
  /**
   * Indexed by the TOOL_ constants; each slot stays null until initToolArray runs, so every static
   * lookup below needs that call first.
   */
  protected static ToolObj[]  toolObjs = new ToolObj[TOOL_SIZE];

  public ToolObj(int appletNR)
  {
  }
  
  /**
   * Adds a button to a toolobject
   * @param applName name of the Applet
   * @param btn the button added
   * @return boolean whether adding was successful
   */
  public static boolean addButton(String applName, JButton btn)
  {
    // Names match case-insensitively. Only the first button is kept: a second add for the same
    // tool returns false and leaves the old one.
    boolean bHasAdded = false;
    for (int i = 0 ; i < applets.length ; i++)
      if (applets[i].equalsIgnoreCase(applName))
      {
        // Throws NullPointerException if initToolArray has not run yet.
        ToolObj toolObj = toolObjs[i];
        if (toolObj.toolBtn == null)
        {
          bHasAdded = true;
          toolObj.toolBtn = btn;
        }
        break;
      }

    return bHasAdded;
  }
  
  /**
   * Adds a folder to a toolobject
   * @param applName name of the Applet
   * @param corres folder to add
   * @return boolean whether adding was successful
   */
  public static boolean addFolder(String applName, Folder corres)
  {
    boolean bHasAdded = false;
    // A null name returns false here, whereas addButton and addMenuItem would throw on a null
    // name.
    if (applName == null) return bHasAdded;
    for (int i = 0 ; i < applets.length ; i++)
      if (applets[i].equalsIgnoreCase(applName))
      {
        ToolObj toolObj = toolObjs[i];
        // Only the first folder is kept; later adds for the same tool return false.
        if (toolObj.folder == null)
        {
          bHasAdded = true;
          toolObj.folder = corres;
        }
        break;
      }

    return bHasAdded;
  }

  /**
   * Adds an JMenuItem to a toolobject
   * @param applName name of the Applet
   * @param menuItem menu item to add
   * @return boolean whether adding was successful
   */
  public static boolean addMenuItem(String applName, JMenuItem menuItem)
  {
    boolean bHasAdded = false;
    for (int i = 0 ; i < applets.length ; i++)
      if (applets[i].equalsIgnoreCase(applName))
      {
    	ToolObj toolObj = toolObjs[i];
        // Items fill the array in order, so slots below iNrMenuItems are always set and the lookup
        // loops can stop at that count.
        if (toolObj.iNrMenuItems < toolObj.aMenuItems.length)
        {
          bHasAdded = true;
          toolObj.aMenuItems[toolObj.iNrMenuItems++] = menuItem;
        }
        break;
      }

    return bHasAdded;
  }

  /**
   * Click a button to activate a toolobject
   * @param toolNR identifier of the applet
   */
  public static void doClick(int toolNR)
  {
    // Out-of-range numbers are ignored, so callers may pass -1 from isSingleExecute without
    // checking.
    if (toolNR < 0 || toolNR >= toolObjs.length)  return;
    ToolObj toolObj = toolObjs[toolNR];
    // A tool marked always disabled can never be started through its button.
    if (toolObj.bAlwaysDisabled) return;
    if (toolObj.toolBtn != null)  toolObj.toolBtn.doClick();
  }

  /**
   * creates the ToolObjs
   */
  public static void initToolArray()
  {
    for (int i = 0; i < toolObjs.length; i++)
      toolObjs[i] = new ToolObj(i);
  }

  /**
   * Return the toolobject a menuitem belongs to
   * @param menuItem menuitem that has been clicked
   * @return int identifier of the toolobject, -1 if none
   */
  public static int isSingleExecute(JMenuItem menuItem)
  {
    // Returns the first tool holding this item; the same item added to two tools is found only
    // under the lower number.
    for (int i = 0; i < toolObjs.length; i++)
    {
      ToolObj toolObj = toolObjs[i];
      for (int j = 0; j < toolObj.iNrMenuItems; j++)
        if (menuItem.equals(toolObj.aMenuItems[j]))
          return i;
    }
    return -1;
  }
  
  /**
   * Return the toolobject a button belongs to
   * @param button button that has been clicked
   * @return int identifier of the toolobject, -1 if none
   */
  public static int isSingleExecute(JButton button)
  {
    // An unregistered button yields -1; a null button throws NullPointerException.
    for (int i = 0; i < toolObjs.length; i++)
      if (button.equals(toolObjs[i].toolBtn))
        return i;

    return -1;
  }

  /**
   * Activates the folder of the applet
   * @param toolNR identifier of the applet
   * @return boolean true if success
   */
  public static boolean setFolderActive(int toolNR)
  {
    boolean bFolderSelected = false;
    // Returns false for an unknown tool or one without a folder.
    if (toolNR < 0 || toolNR >= toolObjs.length)  return bFolderSelected;

    ToolObj toolObj = toolObjs[toolNR];
    if (toolObj.folder != null)
      bFolderSelected = toolObj.folder.setActive(true);

    return bFolderSelected;
  }

  /**
   * Enables/disables the applet
   * @param toolNR identifier of the applet
   * @param bEnable boolean denoting whether the applet should be enabled or disabled
   */
  public static void setToolEnabled(int toolNR, boolean bEnable)
  {
    if (toolNR < 0 || toolNR >= toolObjs.length)  return;
    ToolObj toolObj = toolObjs[toolNR];
    
    // Enabling is ignored for an always-disabled tool, but disabling still goes through.
    if (bEnable && toolObj.bAlwaysDisabled) return;
    	
    if (toolObj.toolBtn != null)
      toolObj.toolBtn.setEnabled(bEnable);
    for (int i = 0; i < toolObj.iNrMenuItems; i++)
      toolObj.aMenuItems[i].setEnabled(bEnable);
    // Only when enabling is the folder set inactive; disabling leaves the folder as it is.
    if (bEnable)
      if (toolObj.folder != null)
        toolObj.folder.setActive(false);
  }

}
