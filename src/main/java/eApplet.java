import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import netscape.javascript.JSObject;

/**
 * It is the version of Applet extended with the required
 * features for Desktop functionality.
 *
 */
public class eApplet
    extends Applet
    implements MouseListener, MouseMotionListener {
  //////////////////////   MemberVars      //////////////////////////////////////
  //

  public static final int TITLE_STYLE = 0;
  public static final int BLUNT_STYLE = 1;
  public static final int PLAIN_STYLE = 2;
  /**
   * buttheight stays 0 until a title-style paint sets it, so hovering and clicks do nothing before
   * that.
   */
  int buttY = 6, buttwidth = 16, buttheight, minButtX, clsButtX;
  Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
  Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
  private String Title = "Untitled";
  private int Width, Height;
  private int titleLen;
  private int style = PLAIN_STYLE;
  private int xPos;
  private int yPos;
  private Dimension eDimension;
  private Image offScreenPaint;
  private byte[] titleBytes = new byte[0];
  private Component menuBarPane;
  private LxActionListener treeMenuPane;
  private eDesktopListener desktopListener = null;
  // scriptObject is the DOM-Javascript-Java bridge
  private JSObject scriptObject = null;
  /**
   * Set through setIndex and passed to unloadContent when the close button is clicked.
   */
  private long appleID = 0;
  private String[] appleParameters = null;
  //
  ////////////////////// End MemberVars //////////////////////////////////////

  /**
   * Default Constructor.
   */
  public eApplet() {}

  /////////////////////////////////////////////////////////////////////////////////////
  ///////////////////          * Standard Applet Methods *         ////////////////////
  /////////////////////////////////////////////////////////////////////////////////////
  //
  //
  /**
   * Return the extended Listener object to overide methods from
   * @return Returns the extended Listener OBJECT, null if there is no listener set.
   */
  public eDesktopListener getDesktopListener() {
    return desktopListener;
  }

  /**
   * Gets the Applet's identifier,
   * used for administration of complex Applet hierarchies.
   * @return the Applet's identifier
   */
  public long getIndex() {
    return this.appleID;
  }

  /**
   * Get the offsets to lay out the content in.
   * @return the insets of the Applet
   */
  public Insets getInsets() {
    Insets insets = null;

    if (style == TITLE_STYLE) {
      // The 25 px top inset leaves room for the 20 px title bar drawn at y=3.
      insets = new Insets(25, 4, 4, 4);
    }
    else if (style == BLUNT_STYLE) {
      insets = new Insets(4, 4, 4, 4);
    }
    else {
      insets = new Insets(0, 0, 0, 0);
    }
    return insets;
  }

  /**
   * Retrieves the Applet's reference to its parent MenuBarPane
   * @return the reference to Applet's MenuBarPane object
   */
  public Component getMenuBarPane() {
    return this.menuBarPane;
  }

  /**
   * Returns the minimal size the Applet requires to complete properly
   * @return the minimal Dimension (size) the Applet needs
   */
  public Dimension getMinimumSize() {
    return eDimension;
  }

  /**
   * Returns a parameter from the list set with setParameters().
   * @param index position of the parameter in the list
   * @return the trimmed parameter, null if missing or empty
   */
  public String getParameter(int index) {
    String label = null;

    // Negative indexes are not checked and throw ArrayIndexOutOfBoundsException.
    if (appleParameters != null && index < appleParameters.length) {
      label = appleParameters[index];
      if (label != null) {
        label = label.trim();
        // A blank or all-space parameter is returned as null, the same as a missing one.
        if (label.length() < 1) {
          label = null;

        }
      }
    }
    return label;

  }

  /**
   * Returns the preferred size of the Applet
   * @return the preferred Dimension of the Applet
   */
  public Dimension getPreferredSize() {
    return eDimension;
  }

  /**
   * Retrieves the Applet's reference to the DOM-Javascript-Java bridge
   * @return the DOM-Javascript-Java bridge
   */
  public JSObject getScriptObject() {
    return this.scriptObject;
  }

  /**
   * Retrieves the Applet's reference to its parent TreeMenuPane
   * @return the Applet's TreeMenuPane
   */
  public LxActionListener getTreeMenuPane() {
    return this.treeMenuPane;
  }

  /////////////////////////////////////////////////////////////////////////////////////
  ///////////////////         *   Layout Methods      *        ////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////
  //
  //
  /**
   * Invalidates the Applet so that is can be layed out
   */
  public void invalidate() {
    super.invalidate();
    // The off-screen image is dropped here; paint creates a new one every time in any case.
    offScreenPaint = null;
  }

  /////////////////////////////////////////////////////////////////////////////////////
  ///////////////////         *   MouseListener Methods*        /////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////

  public void mouseClicked(MouseEvent e) {}

  public void mouseDragged(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {
    this.setCursor(cursorDefault);
  }

  /**
   * Displays a hand on a particular spot if hovering over it
   * @param e the MouseEvent
   */
  public void mouseMoved(MouseEvent e) {
    int x = e.getX(), y = e.getY();

    // These bounds are exclusive and match the areas drawn in paint: minimize at Width-45 and
    // close at Width-25, each 16 px wide.
    if (x > minButtX && x < minButtX + buttwidth &&
        y > buttY && y < buttY + buttheight) {
      this.setCursor(cursorHand);
    }
    else if (x > clsButtX && x < clsButtX + buttwidth &&
             y > buttY && y < buttY + buttheight) {
      this.setCursor(cursorHand);
    }
    else {
      this.setCursor(cursorDefault);
    }
  }

  public void mousePressed(MouseEvent e) {}

  /**
   * Reacts to clicks on the minimize and close buttons
   * @param e the MouseEvent
   */
  public void mouseReleased(MouseEvent e) {
    // Popup-trigger releases are ignored so a context menu does not also minimize or close.
    if (desktopListener != null && !e.isPopupTrigger()) {
      int x = e.getX(), y = e.getY();

      if (x > minButtX && x < minButtX + buttwidth &&
          y > buttY && y < buttY + buttheight) {
        desktopListener.minimizeCurrentContent();
      }
      else if (x > clsButtX && x < clsButtX + buttwidth &&
               y > buttY && y < buttY + buttheight) {
        // tell desktop to unload Applet
        desktopListener.unloadContent(this.getIndex());
      }
    }

  }

  /////////////////////////////////////////////////////////////////////////////////////
  ///////////////////             *  Miscellaneous Methods      *    ///////////////////
  /////////////////////////////////////////////////////////////////////////////////////
  //
  //

  public void paint(Graphics g) {
    super.paint(g);

    Dimension d = getBounds().getSize();
    int width = d.width;
    int height = d.height;

    offScreenPaint = null;
    // Width and height come from the current bounds, but the frame is drawn with the Width and
    // Height fields, which change only in setBounds and setStyle.
    offScreenPaint = createImage(width, height);

    /* construct a graphics context for the off-screen paint buffers */
    Graphics ofg = offScreenPaint.getGraphics();
    if (ofg != null) {
      ofg.setClip(0, 0, width, height); /* set clipping to width&height */
      ofg.setColor(getBackground());
      ofg.fillRect(0, 0, width, height);

      Color oldColor = ofg.getColor();
      if (style == BLUNT_STYLE || style == TITLE_STYLE) {
        ofg.setColor(SystemColor.control);
        ofg.fill3DRect(2, 2, Width - 3, Height - 3, true);
        ofg.fill3DRect(1, 1, Width - 2, Height - 2, true);
        ofg.setColor(SystemColor.windowBorder);
        ofg.drawRect(0, 0, Width - 1, Height - 1);

      }
      if (style == TITLE_STYLE) {
        ofg.setColor(SystemColor.activeCaption);
        ofg.fillRect(3, 3, Width - 8, 20);
        ofg.setColor(SystemColor.activeCaptionBorder);
        ofg.drawRect(3, 3, Width - 8, 20);
        ofg.setColor(SystemColor.activeCaptionText);
        ofg.setFont(new Font("Dialog", Font.BOLD, 11));
        // titleLen is counted in characters but titleBytes in bytes from the default charset; the
        // two differ for non-ASCII titles.
        int length = titleLen;
        FontMetrics fontM = ofg.getFontMetrics();
        // Keeps room for "..." plus one widest character, besides 60 px for the buttons and their
        // margins.
        int len = fontM.stringWidth("...") + fontM.getMaxAdvance();
        /* get the title length: */
        while (fontM.bytesWidth(titleBytes, 0, length) > Width - len - 45 - 15 &&
               length > 0) { //-45 = pixels buttons, -15 = pixels button margins
          length--;
        }
        // Adds "..." only when more than three characters were cut; shorter cuts are drawn without
        // it.
        if (length < titleLen - 3) {
          String titleString = new String(titleBytes, 0, length);
          ofg.drawString(titleString + "...", 6, 17);
        }
        else {
          ofg.drawBytes(titleBytes, 0, length, 6, 17);
        }
        //draw min and close buttons
        minButtX = Width - 45;
        clsButtX = Width - 25;
        buttheight = 14;
        //minimize button
        ofg.setColor(SystemColor.control);
        ofg.fill3DRect(minButtX, buttY, buttwidth, buttheight, true);
        ofg.fill3DRect(clsButtX, buttY, buttwidth, buttheight, true);
        ofg.setColor(SystemColor.controlDkShadow);
        ofg.drawLine(minButtX, buttheight + buttY, minButtX + buttwidth,
                     buttheight + buttY);
        ofg.drawLine(minButtX + buttwidth, buttY, minButtX + buttwidth,
                     buttheight + buttY);
        ofg.drawLine(clsButtX, buttheight + buttY, clsButtX + buttwidth,
                     buttheight + buttY);
        ofg.drawLine(clsButtX + buttwidth, buttY, clsButtX + buttwidth,
                     buttheight + buttY);
        ofg.setColor(SystemColor.controlDkShadow);
        ofg.fillRect(minButtX + 4, buttY + buttheight - 4, buttwidth - 8, 2);
        //close button
        ofg.drawString("X", clsButtX + 4, buttY + 11);
      }
      ofg.setColor(oldColor);
    }

    if (offScreenPaint != null) {
      g.drawImage(offScreenPaint, 0, 0, null);
    }

    if (ofg != null) {
      ofg.dispose();
    }
    // The children are painted after the buffered frame so they appear on top of it.
    super.paintComponents(g);

  }

//////////////////// BEGIN PUBLIC SET METHODS //////////////////////////////

////////////////////    public setStyle      //////////////////////////////

  /**
   * Sets the Applet's style.
   * @param newStyle ( eApplet.BLUNT_STYLE, eApplet.TITLE_STYLE, eApplet.PLAIN_STYLE)
   */
  public void setStyle(int newStyle) {
    // Stores the current bounds so paint draws the frame at this size.
    this.Height = getBounds().height;
    this.Width = getBounds().width;
    setBackground(SystemColor.control);

    this.style = newStyle;
  }

////////////////////    public setBounds       //////////////////////////////

  /**
   * Set the Applet's bounds (location and size)
   * @param x the horizontal position to set (int)
   * @param y the vertical position to set (int)
   * @param width the width to set the Applet to (int)
   * @param height the height to set the Applet to (int)
   */
  public void setBounds(int x, int y, int width, int height) {
    this.xPos = x;
    this.yPos = y;
    this.Width = width;
    this.Height = height;
    this.eDimension = new Dimension(width, height);
    super.setBounds(this.xPos, this.yPos, this.Width, this.Height);
    this.validate();
  }

////////////////////    public setListener   //////////////////////////////

  /**
   * Set the DesktopListener
   * @param eAWTListener
   */
  public void setDesktopListener(eDesktopListener eAWTListener) {
    desktopListener = eAWTListener;
  }

////////////////////    public setEnabled      ////////////////////////

  /**
   * Set if the Applet should be enabled (accessible, default)
   * or disabled (not accessible, i.e. out of focus)
   * @param enabled (boolean)
   */
  public void setEnabled(boolean enabled) //first set the colour and then call super
  {
    if (enabled) {
      this.setForeground(SystemColor.controlText);
    }
    else {
      this.setForeground(SystemColor.textInactiveText);
    }
    super.setEnabled(enabled);
  }

////////////////////    public setIndex      ////////////////////////

  /**
   * Sets the Applet's identifier,
   * used for administration of complex Applet hierarchies.
   * @param timeStamp the Applet's identifier
   */
  public void setIndex(long timeStamp) {
    this.appleID = timeStamp;
  }

////////////////////    public setLocation       //////////////////////////

  /**
   * Set the Applet's location.
   * @param x the horizontal position to set (int)
   * @param y the vertical position to set (int)
   */
  public void setLocation(int x, int y) {
    this.xPos = x;
    this.yPos = y;
    // Keeps the stored size; setBounds already validates, so this is a second validate call.
    this.setBounds(this.xPos, this.yPos, this.Width, this.Height);
    this.validate();
  }

////////////////////    public setMenuBarPane      ////////////////////////

  /**
   * Sets the reference to its parent MenuBarPane.
   * @param menuBar
   */
  public void setMenuBarPane(Component menuBar) {
    this.menuBarPane = menuBar;
  }

////////////////////    public setParameters       ////////////////////////

  /**
   * Sets the String array of parameters read by getParameter(int).
   * @param parameterList String Array of the Applet's parameters
   */
  public void setParameters(String[] parameterList) {
    this.appleParameters = parameterList;

  }

////////////////////    public setScriptObj        ////////////////////////

  /**
   * Sets the DOM-Javascript-Java bridge.
   * @param scriptObj
   */
  public void setScriptObject(JSObject scriptObj) {
    this.scriptObject = scriptObj;
  }

////////////////////    public setSize          ////////////////////////

  /**
   * Sets the Applet's dimensions.
   * @param width the new width
   * @param height the new height
   */
  public void setSize(int width, int height) {
    // setBounds builds eDimension again from the same values.
    this.eDimension = new Dimension(width, height);
    this.setBounds(xPos, yPos, width, height);
  }

////////////////////    public setStyleTitle    //////////////////////////////

  /**
   * Sets the Applet's title and starts listening for clicks on the title bar buttons.
   * @param title the Title to be set
   */
  public void setStyle(String title) {
    this.Title = title;
    // Bytes come from the platform default charset; paint measures and draws them.
    this.titleBytes = Title.getBytes();
    this.titleLen = Title.length();
    this.Height = getBounds().height;
    this.Width = getBounds().width;

    setBackground(SystemColor.control);

    // Listeners are added on every call, so calling this twice means every mouse event is handled
    // twice.
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
  }

////////////////////    public setTreeMenuPane     ////////////////////////

  /**
   * Sets the Applet's reference to its parent TreeMenuPane
   * @param treeMenu
   */
  public void setTreeMenuPane(LxActionListener treeMenu) {
    this.treeMenuPane = treeMenu;
  }

////////////////////    public update           ////////////////////////

  /**
   * Paints the Applet without clearing it first.
   * @param g the updated Graphics object
   */
  public void update(Graphics g) {
    // Skips the background clear that the default update does, since paint already fills the whole
    // area itself.
    paint(g);
  }

}
