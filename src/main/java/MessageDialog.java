/*
 * Shows modal option-pane dialogs and returns the user's choice as an int. Message does the work:
 * it creates a JOptionPane, applies the portal font, positions and shows the dialog, reads the
 * chosen value and disposes the dialog. The okMessage, okCancelMessage and yesNoMessage helpers
 * fill in a default title and parent and pick the icon and buttons. The unhandledExceptionMessage
 * methods instead create an ExceptionDialog and map its returnId to YES_OPTION or CANCEL_OPTION.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class MessageDialog {
  /**
   * These values equal JOptionPane's message-type constants, so they are passed straight to its
   * constructor.
   */
  public static final int ERROR_MESSAGE       = 0;
  public static final int INFORMATION_MESSAGE = 1;
  public static final int WARNING_MESSAGE     = 2;
  public static final int QUESTION_MESSAGE    = 3;
  public static final int PLAIN_MESSAGE       = -1;

  /**
   * Button sets equal JOptionPane's option types; MB_OK is its default option type, which shows a
   * single OK button.
   */
  public static final int MB_OK     = -1;
  public static final int MB_YES_NO = 0;
  public static final int MB_YES_NO_CANCEL = 1;
  public static final int MB_OKCANCEL = 2;

  /**
   * Return codes equal JOptionPane's option results, so the Integer read from the pane needs no
   * mapping.
   */
  public static final int  CLOSED_OPTION = -1;
  public static final int  OK_OPTION     = 0;
  public static final int  YES_OPTION    = OK_OPTION;
  public static final int  NO_OPTION     = 1;
  public static final int  CANCEL_OPTION = 2;

  public static final boolean MODAL = true;
  public static final boolean NON_MODAL = false;

  /**
   * An assumed dialog size, used only to center the dialog on screen; the real dialog size is not
   * measured.
   */
  private static final int defheight = 180;
  private static final int defwidth = 200;
  private static final int mBoxHeight = defheight;
  private static final int mBoxWidth = defwidth;

  //Message box framework
  public static int Message(Container c, final String theMessage,
    final String theTitle, final int theMessageType, final int theindicator
  ) {
    JOptionPane pane = null;
    JDialog dialog = null;
    int Reply = CLOSED_OPTION;

    try {
      pane = new JOptionPane(theMessage, theMessageType, theindicator);
      LxPortal.setMainFont(pane);
      dialog = pane.createDialog(c, theTitle);
      // A dialog over another JDialog is placed relative to it. Any other parent, including null,
      // is centered on the screen from the assumed size: on a 1920 by 1080 screen the corner goes
      // to (860, 450).
      if (c instanceof JDialog) {
        dialog.setLocationRelativeTo(c);
      } else {  // parent is the main frame.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screen.width - mBoxWidth) / 2;
        int y = (screen.height - mBoxHeight) / 2;
        dialog.setLocation(x, y);
      }
      dialog.setModal(MODAL);
      dialog.setResizable(false);
      // The dialog is modal, so this call blocks until the user picks a button or closes the
      // window.
      dialog.setVisible(true);
      Object selectedValue = pane.getValue();
      // Closing the window leaves no Integer value, so Reply stays CLOSED_OPTION; an exception on
      // the way also returns CLOSED_OPTION.
      if (selectedValue!=null && selectedValue instanceof Integer)
        Reply = (Integer)selectedValue;
    } catch (Exception exc) {
    }
    // Runs after both success and exception, so any dialog that was created is hidden and
    // disposed.
    if (dialog != null) {
      dialog.setVisible(false);
      dialog.dispose();
      if (pane != null)
        pane.removeAll();
    }

    return Reply;
  }

  // ======================================================================
  // Messagebox with an OK button and the INFORMATION symbol
  public static int okMessage(String theTitle, String theMessage, Container c) {
    // A null title becomes the portal name followed by " Portal". A null parent becomes the portal
    // frame, which Message centers on the screen.
    if (theTitle == null)
      theTitle = LxPortal.sPortalName + " Portal";
    if (c == null) c = LxPortal.parentFrame;

    return Message(c, theMessage, theTitle, INFORMATION_MESSAGE, MB_OK);
  }

  public static int okMessage(String theTitle, String theMessage) {
    return okMessage(theTitle, theMessage, null);
  }

  public static int okMessage(String theMessage) {
    return okMessage(null, theMessage, null);
  }

  public static int okCancelMessage(String theTitle, String theMessage, Container c) {
    if (theTitle == null)
      theTitle = LxPortal.sPortalName + " Portal";
    if (c == null) c = LxPortal.parentFrame;
    return Message(c, theMessage, theTitle, QUESTION_MESSAGE, MB_OKCANCEL);
  }

  // Messagebox with Yes and No buttons and the QUESTION symbol
  public static int yesNoMessage(String theTitle, String theMessage, Container c) {
    if (theTitle == null)
      theTitle = LxPortal.sPortalName + " Portal";
    if (c == null) c = LxPortal.parentFrame;

    return Message(c, theMessage, theTitle, QUESTION_MESSAGE, MB_YES_NO);
  }

  public static int yesNoMessage(String theTitle, String theMessage) {
    return yesNoMessage(theTitle, theMessage, null);
  }

  //Shows an ExceptionDialog; YES_OPTION is returned when the dialog
  //reports id 1, otherwise CANCEL_OPTION.
  public static int unhandledExceptionMessage(final String theTitle, final String theMessage,
    final boolean showButton
  ) {
    int Reply = CANCEL_OPTION;  // preset return data
    ExceptionDialog dialog = new ExceptionDialog(theTitle, theMessage, showButton);
    if (dialog.returnId == 1)
      Reply = YES_OPTION;
    return Reply;
  }

  public static int unhandledExceptionMessage(final String theTitle, final String theMessage) {
    return unhandledExceptionMessage(theTitle, theMessage, true);
  }

  public static int unhandledExceptionMessage(Exception exc) {
    ExceptionDialog dialog = new ExceptionDialog(exc);
    if (dialog.returnId == 1)
      return YES_OPTION;
    return CANCEL_OPTION;
  }
}
