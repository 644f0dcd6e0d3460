/*
 * A button showing a folder's large icon with its name below, used to open that folder in a
 * FolderTree. A click expands and opens the folder, and a right-button release asks the tree for a
 * popup at converted coordinates. Both first check, for remote folders, that the server of the
 * nearest OutPost ancestor is up. Hovering shows a border and a hand cursor.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
* shortCutImage is a clickable JButton which is displayed in the shortcutbar folderbutton panel.
* Left clicking the button will expand it in the treeview and then open it.
* Right clicking the button brings the desired popup.
*/

public class shortCutImage extends JButton implements MouseListener,ActionListener {
  private FolderTree ft;
  private LxFolder folderSt;
  /**
   * True only while isServerUpAndConnected runs, so events arriving meanwhile return early instead
   * of starting a second check.
   */
  private boolean isMsgDisplayed = false;
  private String toolTipText;

  public shortCutImage() {

  }

  /**
  * shortCutImage
  * @param parent FolderTree
  * @param lf the LxFolder for this object
  */
   public shortCutImage(FolderTree parent,LxFolder lf) {
      super(lf.getBigIcon());
      ft = parent;
      // Calls the superclass directly because this class's setFont ignores every call, which keeps
      // this font fixed.
      super.setFont(new Font("Dialog", Font.PLAIN, 11));
      folderSt = lf;
      // [---
      String s2 = folderSt.getSubTitle();
      // Without a subtitle the tooltip falls back to the folder name, remote host and port in
      // brackets.
      if (s2 != null) toolTipText = s2;
      else  toolTipText = folderSt.lxFolderName+" on "+folderSt.getRemoteHost()+"["+folderSt.getRemotePort()+"]";
      // ---]
      String desc = folderSt.lxFolderName;
      setName(folderSt.lxFolderName);
      setHorizontalTextPosition(SwingConstants.CENTER);
      setVerticalTextPosition(SwingConstants.BOTTOM);
      setText(desc);
      setBorderPainted(false);
      setToolTipText(toolTipText);
      addMouseListener(this);
      addActionListener(this);
   }

  public void actionPerformed(ActionEvent e) {
      Folder f2 = null;

      if (isMsgDisplayed) return; // FIFO ...

      if (((Folder)folderSt).isRemoteFolder()) {
            f2 =(Folder)folderSt;
            // Walks up the parents to the nearest OutPost; if none is found the check fails and
            // the folder is not opened.
            while (f2 != null && !(f2 instanceof OutPost)) {
                f2 = (Folder)f2.getParent();
            }
            isMsgDisplayed = true;
            boolean b = false;
            if (f2 != null) {
                b = ((OutPost)f2).isServerUpAndConnected(false, false);
            }
            isMsgDisplayed = false;
            if (!b) {
                return;
            }
        }

      ft.expandLxFolder(folderSt);
      ft.openFolder(folderSt);
  }

  /**
  *
  * @return LxFolder associated with this object
  */
  public LxFolder getLxFolder() {
      return folderSt;
  }

  public void mouseClicked(MouseEvent e) {  }

   public void mouseEntered(MouseEvent e) {
      Component component = e.getComponent();
      ((JButton)component).setBorderPainted(true);
      component.setCursor(new Cursor(Cursor.HAND_CURSOR));
   }

   public void mouseExited(MouseEvent e) {
      Component component = e.getComponent();
      ((JButton)component).setBorderPainted(false);
      ((JButton)component).setFocusPainted(false);
      component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   }

   public void mousePressed(MouseEvent e) {
      //no Op
   }


   public void mouseReleased(MouseEvent e) {
       Folder f2 = null;

       if (isMsgDisplayed) return; // FIFO ...

       Component component = e.getComponent();
       // Only an exact right-button mask passes, so right clicks with modifier keys held are
       // ignored.
       if (e.getModifiers() != MouseEvent.BUTTON3_MASK) { // only verify the right mouse button 'up' events
	    return;
       }

      if (((Folder)folderSt).isRemoteFolder()) {
            f2 =(Folder)folderSt;
            while (f2 != null && !(f2 instanceof OutPost)) {
                f2 = (Folder)f2.getParent();
            }
            isMsgDisplayed = true;
            boolean b = false;
            if (f2 != null) {
                b = ((OutPost)f2).isServerUpAndConnected(false, false);
            }
            isMsgDisplayed = false;
            if (!b) {
                return;
            }
        }

      ((JButton)component).setBorderPainted(true);
      // Converts the event to the component three levels above the button, the panel's parent's
      // parent, before the position is passed to rightClickButton.
      MouseEvent pe = SwingUtilities.convertMouseEvent(this, e, ((JPanel)((JButton)component).getParent()).getParent().getParent());
      ft.rightClickButton(folderSt,pe.getX(),pe.getY());

   }



  /**
   * Ignoring calls keeps the 11-point Dialog font set in the constructor.
   */
  public void setFont(Font f) {
    //no op intentional
  }

  /**
  *  Updates the ToolTip for this btn
  */
  public void updateToolTip() {
      // Uses the subtitle alone, without the constructor's host and port fallback.
      setToolTipText(folderSt.getSubTitle());
      
  }

}
