import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/*:CLASS: LxToolBar ---------------------------------------------------
!
! I Card for LxToolBar class
!
! Function name: LxToolBar
! Description: This is the lxToolBar class
!              - The tool bar creation and interaction
! Parent class:JToolBar
!---------------------------------------------------------------------
*/
public class LxToolBar extends JToolBar {

    // Action listener to capture the events in the ActionEvents
    private ActionListener deskActionListener;

    // Treepane
    private LxActionListener treePane;

    // Buttons in the toolbar
    // For associating the buttons in the toolbar with the
    // corresponding actions requested when the button is clicked
    public static Hashtable toolhashtable = new Hashtable();

    private int xPos, yPos, Width, Height;
    private Dimension eDimension;


    /*:EConstructor: LxToolBar(LxActionListener) -----------------------
    ! Description for LxToolbar
    !
    ! Parameters: LxActionListener
    !
    !------------------------------------------------------------------
    */
    public LxToolBar(LxActionListener tpane) {
        super();
        treePane = tpane;
    }

    public LxToolBar() {
    }

    /*:EMethod: generateToolBar(OPD_SimpleParser.XMLNode) --------------
    ! Description for generateToolBar
    !
    ! Parameters: OPD_SimpleParser.XMLNode
    ! Exceptions: Exception
    !
    !------------------------------------------------------------------
    */
    public void generateToolBar(OPD_SimpleParser.XMLNode root) throws Exception {
        // One shared listener draws a button's border only while the mouse is over it.
        SymMouse aSymMouse = new SymMouse(this);

        setAlignmentY(0.5F);
        // With a null layout each button is placed by hand: 20-pixel buttons at x = 5, 27, 49 and
        // so on, 22 pixels apart. A separator adds 20.
        this.setLayout(null);
        setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        setBorderPainted(true);
        setFloatable(false);

        // Start position if the component inside the Toolbar
        int xpos = 5;

        /*
        ** Iterate the XML tool tree and extract the button info
        */
        String url = null;
        // These values are declared outside the loop. An item without Name keeps the previous
        // item's name; the image URL, action, clickable flag, applet name and dialog name are
        // reset for each item.
        int nrows = 0;
        boolean clickable = false;
        ImageIcon icon_action = null;
        String name_action = null;
        String key_action = "";
        String applet_name = "";
        String file_name = "";
        String obj_id = "";
        String obj_ClassName = "";
        String obj_function = "";
        String dialog_name = "";
        String property_id = "";
        try {

            // Check that there are items
            int ngrp = root.getChildCount();

            // Go through all the items
            for (int ii = 0; ii < ngrp; ii++) {
                String single_exec = null;
                String tool_tip_text = null;
                Vector r = new Vector();
                url = null;
                clickable = false;
                key_action = "";
                applet_name = "";
                dialog_name = "";

                // This is the current tool item
                OPD_SimpleParser.XMLNode anode = root.getChildAt(ii);

                // Get the name of the action
                OPD_SimpleParser.XMLNode actionName = anode.getChild("Name");
                if (actionName != null)
                    name_action = actionName.getData();

                // Check whether only a single instance may be executed
                OPD_SimpleParser.XMLNode singleExec = anode.getChild("SingleExec");
                if (singleExec != null)
                    single_exec = singleExec.getData();
                // Get the user profile associated for the button action
                int excluded = 0;
                OPD_SimpleParser.XMLNode excludeUser = anode.getChild("ExcludeUser");
                // Check for the exclusive action for this profile
                if (excludeUser != null) {
                    String user = excludeUser.getData();
                    // If the profile is excluded, the user
                    // would be shown a disabled button
                    if ((user != null) && (user.equals(LxPortal.PROFILE))) {
                        excluded = 1;
                    }
                }

                // This is to display the tool bar icons get the bitmap
                // associated with the tool bar button
                // Get the name of the bitmap and use it
                // to access the icon for the bitmap
                OPD_SimpleParser.XMLNode bmp = anode.getChild("Image");
                String icon = null;
                if (bmp != null) {
                    String data = bmp.getData();
                    if (data.length() > 0) {
                        url = LxPortal.makeURLstring(data);
                        // Store the bitmap icon
                        r.addElement("i#" + url);
                        icon = data;

                    }
                }

                // "key_action" has the appropriate action associated with the button
                OPD_SimpleParser.XMLNode action = anode.getChild("Action");
                if (action != null) {
                    key_action = action.getData();
                    if (key_action != null) {
                        clickable = true;
                        r.addElement("a#" + key_action);
                    }
                }

                // Guards the string comparisons below when Action is present but has no data.
                if (key_action == null) {
                    key_action = "<no match>";
                }

                // In case if the button performs the load applet task,
                // get the element tagged "AppletName" from the XML file
                if (key_action.equals("Load Applet")) {
                    OPD_SimpleParser.XMLNode aplet = anode.getChild("AppletName");
                    if (aplet != null) {
                        Class obj = null;
                        applet_name = aplet.getData();
                        if (applet_name.length() > 0) {
                            try {
                                // An applet class that cannot be loaded leaves the button
                                // unclickable.
                                obj = Class.forName(applet_name);
                            } catch (Exception e) {
                                clickable = false;
                            }
                            if (obj != null) {
                                // Store the applet name
                                r.addElement("j#" + applet_name);
                            } else {
                                clickable = false;
                            }
                        }
                    }
                    // Get the applet width associated and add to the list associated
                    // for this applet button
                    OPD_SimpleParser.XMLNode w = anode.getChild("AppletWidth");
                    if (w != null) {
                        String data = w.getData();
                        if (data != null) {
                            // Store the width of the applet
                            r.addElement("w#" + data);
                        }
                    }

                    // Get the applet height associated and add to the list associated
                    // for this applet button
                    OPD_SimpleParser.XMLNode h = anode.getChild("AppletHeight");
                    if (h != null) {
                        String data = h.getData();
                        if (data != null) {
                            // Store the height of the applet
                            r.addElement("h#" + data);
                        }
                    }
                }// end of loading applet tasks handling
                else if (key_action.equals("Open Link")) {
                    // If the tree item represent an URL click item
                    OPD_SimpleParser.XMLNode aurl = anode.getChild("URL");
                    if (aurl != null) {
                        String data = aurl.getData();
                        if (data != null) {
                            r.addElement("u#" + data);
                        }
                    }
                } else if (key_action.equals("Tools URL")) {
                    // If the tree item represent an Tool URL then get the name
                    // for the page item
                    OPD_SimpleParser.XMLNode tbuttonurl = anode.getChild("Page");
                    if (tbuttonurl != null) {
                        String data = tbuttonurl.getData();
                        if (data != null) {
                            r.addElement("u#" + data);
                        }
                    }
                }

                // In case if the tool bar button can show the dialog box,
                else if (key_action.equals("Show Dialog")) {
                    // then get the name of the dialog associted with the button
                    OPD_SimpleParser.XMLNode editNode = anode.getChild("DialogName");
                    if (editNode != null) {
                        dialog_name = editNode.getData();
                        if (dialog_name != null) {
                            r.addElement("d#" + dialog_name);
                        }
                    }
                    OPD_SimpleParser.XMLNode editNodew = anode.getChild("DialogWidth");
                    if (editNodew != null) {
                        String data = editNodew.getData();
                        if (data != null) {
                            // Get the width for the dialog box
                            r.addElement("w#" + data);
                        }
                    }
                    // Get the dialog height associated and add to the list associated
                    // for this dialog button
                    OPD_SimpleParser.XMLNode editNodeh = anode.getChild("DialogHeight");
                    if (editNodeh != null) {
                        String data = editNodeh.getData();
                        if (data != null) {
                            // get the height for the dialog box
                            r.addElement("h#" + data);
                        }
                    }
                    OPD_SimpleParser.XMLNode tooltipText = anode.getChild("ToolTip");
                    if (tooltipText != null)
                        tool_tip_text = tooltipText.getData();
                } // end of show dialog tasks

                // If the button is a separator
                if (name_action != null && name_action.equals("Separator")) {
                    JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
                    add(separator);
                    // Compute the position of the separator
                    xpos = xpos + 20;
                } else {
                    // A button is only built when an image URL, a name and a clickable action are
                    // all known.
                    if (url != null) { // Check the action name and bitmap name
                        if (name_action != null) {// and Check the action name and bitmap name
                            if (clickable == true) {// and Check the action name and bitmap name
                                JButton but;
                                but = new JButton();

                                // Get the icon for the corresponding action
                                LxPortal.statusShow("Reading icon " + icon + "...");
                                icon_action = new ImageIcon(new URL(url));
                                but.setActionCommand(key_action);

                                // The tree pane is used only for Undo, so a toolbar made with the
                                // no-argument constructor fails here on an Undo item.
                                if (key_action.equals("Undo")) {
                                    treePane.toggleUndoButton(but);
                                }

                                // Set the icon for the button
                                but.setIcon(icon_action);
                                // Set the action name
                                but.setName(name_action);
                                // Associate the tooltip with the button
                                if (tool_tip_text == null) {
                                    tool_tip_text = name_action;
                                }
                                but.setToolTipText(tool_tip_text);

                                but.setSize(20, 20);
                                but.setLocation(xpos, 2);
                                // Set border painted for the button
                                but.setBorderPainted(false);

                                // The desk listener must be set before generateToolBar; a null
                                // listener is ignored by addActionListener and the buttons do
                                // nothing.
                                but.addActionListener(getDeskActionListener());
                                but.addMouseListener(aSymMouse);
                                // Disable the button for an excluded user profile
                                if (excluded != 0) {
                                    but.setEnabled(false);
                                }

                                // Associate the button class and the tooltip
                                // if need single exec instance of the applet
                                if (single_exec != null) {
                                    // If there is a link for admin only, then if the user's
                                    // profile is not admin skip this button
                                    if (single_exec.equalsIgnoreCase("admin")) {
                                        single_exec = "true";
                                        if (!LxPortal.PROFILE.equals("admin"))
                                            continue;
                                    }
                                    // Add the button with its corresponding action to the hashtable
                                    if (single_exec.equalsIgnoreCase("true")) {
                                        // The single-exec key falls back from applet name to
                                        // dialog name to action name, whichever is first
                                        // non-empty. Applet and dialog names are reset for
                                        // each item.
                                        String key = applet_name;
                                        // Get the catagory for which the button is belongs to
                                        if (key == null || key.length() <= 0)
                                            key = dialog_name;
                                        if (key == null || key.length() <= 0)
                                            key = name_action;
                                        // Store the created button associated for the action
                                        ToolObj.addButton(key, but);
                                    }
                                }
                                add(but);
                                nrows++;
                                // Store the settings of the button under its name
                                toolhashtable.put(name_action, r);
                                // Initialize the positonality for the button
                                xpos = xpos + 22;
                            }
                        }
                    }
                }
            }
            // Set the position of the panel.
            setBounds(0, 0, xpos + 3, 24);


        } catch (Exception e) {
            throw e;
        }
    }

    static class SymMouse extends MouseAdapter {
        private final LxToolBar toolBar;

        SymMouse(LxToolBar adaptee) {
            toolBar = adaptee;
        }

        public void mouseEntered(MouseEvent event) {
            ((JButton) event.getSource()).setBorderPainted(true);
        }

        public void mouseExited(MouseEvent event) {
            ((JButton) event.getSource()).setBorderPainted(false);
        }
    }


    /**
     * Both sizes come from the last setBounds and are null until one has happened.
     */
    public Dimension getMinimumSize() {
        return eDimension;
    }

    public Dimension getPreferredSize() {
        return eDimension;
    }

    /**
     * Every size or location change goes through here, so eDimension always matches the current
     * bounds.
     */
    public void setBounds(int x, int y, int width, int height) {
        xPos = x;
        yPos = y;
        Width = width;
        Height = height;
        eDimension = new Dimension(Width, Height);
        super.setBounds(xPos, yPos, Width, Height);
    }

    public void setDeskActionListener(ActionListener deskActionListener) {
        this.deskActionListener = deskActionListener;
    }

    /**
     * Uses the last stored width and height, which are zero before any setBounds.
     */
    public void setLocation(int x, int y) {
        xPos = x;
        yPos = y;
        setBounds(xPos, yPos, Width, Height);
    }

    public void setSize(int width, int height) {
        setBounds(xPos, yPos, width, height);
    }

    /*:Public: LxToolBar.getDeskActionListener ------------------------------
    ! Description for getDeskActionListener
    !
    ! Return value: ActionListener
    !
    !------------------------------------------------------------------
    */
    public ActionListener getDeskActionListener() {
        return deskActionListener;
    }// getDeskActionListener()

}
