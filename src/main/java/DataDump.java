import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel showing a table of strings as tab-separated text
 * <br>
 */
public class DataDump extends JPanel
{
  /**
   * Variable to hold the Width
   */
  private int Width;
  /**
   * Variable to hold the Height
   */
  private int Height;
  private int xPos, yPos;
  /**
   * Variable to hold flag if border or not
   */
  private boolean Border = false;
  /**
   * Variable to hold a default height
   */
  final int defheight = 5;
  /**
   * Variable to hold a default width
   */
  final int defwidth = 5;

  public DataDump(String[][] iOaRawData, String iOPageTitle,
                  int iOCols, int iORows)
  {
    JTextArea oTA;
    int oC, oR, jC, jR;

    setLayout(new BorderLayout());
    oTA = new JTextArea();
    jC = iOCols - 1;
    jR = iORows - 1;
    for (oR=0; oR < iORows; oR++)
    {
        for (oC=0; oC < iOCols; oC++)
        {
            // Rows and columns are bounded by the counts passed in rather than the array size; a
            // shorter array throws.
            oTA.append(iOaRawData[oR][oC]);
            // A tab goes between columns and a newline between rows, with none after the last of
            // either.
            if (oC < jC)
                oTA.append("\t");
        }
        if (oR < jR)
            oTA.append("\n");
    }
    oTA.setEditable(false);
    JLabel jLabel = new JLabel(iOPageTitle);
    LxPortal.setMainFont(jLabel);
    JScrollPane jSPn = new JScrollPane(oTA, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    add(jLabel, BorderLayout.NORTH);
    add(jSPn, BorderLayout.CENTER);

    // Before layout the panel size is usually still 0x0, so these bounds only matter if the parent
    // keeps them.
    Width=getWidth();
    Height=getHeight();

    setDefaults();
  } // constructor


  /**
   * Set default values
   */
  private void setDefaults()
  {

    xPos=0;
    yPos=0;
    setBounds(xPos,yPos,
              Width,
              Height);

  }

  public void paint(Graphics g)
  {
    super.paint(g);
    if ( Border )
      g.drawRect(0, 0, this.getBounds().width-1, this.getBounds().height-1);
  } // paint
} // DataDump
