import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

/*
 * This is a replacement of the standard label.<br>
 * Description:<br>
 *   This label wraps the text so that it fits into a predefined
 *   rectangle. The text is always left adjusted. The number of lines
 *   displayed depends on the length of the text and the size of
 *   the rectangle.
 *        Line spacing is set in line heights, single spacing is 1.
 *   If the text is wider than the rectangle width, then it
 *   automatically wraps around.<br>
 * Method:<br>
 *   setLocation() set the location on screen<br>
 *   setSize() set the width and height of screen<br>
 *   setTextValue() set the text<br>
 */

public class WrappingLabel extends JPanel
{
	String label;
  private Dimension dimension;
  private int iWidth;
  private int iHeight;
  private int DEFwidth = 400;
  private int DEFheight = 32;
  private int xPos   = 0;
  private int yPos   = 0;
  private int gapHeight = 1;

	/**************************************************************************

	 WrappingLabel-constructor

	 [ Method 1. constructor for the class, is invoked by 'new'  ]

	 ***********************************************************************/
	public WrappingLabel(String text)
	{

    // Starts at the 400 x 32 defaults; setDefaults sets the same size again through setBounds.
    iWidth = DEFwidth;
    iHeight = DEFheight;
    this.label = text;
    this.setLayout(new FlowLayout());
    setDefaults();
    this.repaint();
    this.validate();

  }

	/**************************************************************************

	 checkWidth

	 [ private Method. Called from writeLabel. Returns the length of the
	   text cut at spaces until it fits the width ]

	 ***********************************************************************/

  private int checkWidth(String aString, FontMetrics fontMetr)
  {
    int iEnd = aString.length();
    int subLen;

    // Drops the last word and tries again until the text fits. A single word wider than the line
    // is returned whole and may draw past the edge.
    if (fontMetr.stringWidth(aString) > iWidth)
    {
      int i = aString.lastIndexOf(' ');
      // A leading space at index 0 counts as no break point as well.
      if (i <= 0)
        subLen = iEnd; // no spaces pos found, use orginal length
      else
				subLen = checkWidth(aString.substring(0, i), fontMetr);
    }
    else
      subLen = iEnd; // no overflow, so use original lenght

    return subLen;
  }




	/**************************************************************************

	 getFont

	 [ Method. Returns font of the label ]

	 ***********************************************************************/
	@Override
	public Font getFont()
	{
		return super.getFont();
	}


	/**************************************************************************

	 getGapHeight

	 [ Method. Returns the space between lines , in nr. of logical lines
	             inbetween. Default = 1, single space ]

	 ***********************************************************************/
	public int getGapHeight()
	{
		return gapHeight;
	}


	/**************************************************************************

	 getMinimumSize()

	 [ Method. Returns the dimension of the label ]

	 ***********************************************************************/
	@Override
	public Dimension getMinimumSize()
	{
		return dimension;
	}


	/**************************************************************************

	 getName

	 [ Method. Returns the name of the label ]

	 ***********************************************************************/
	@Override
	public String getName()
	{
		return super.getName();
	}


	/**************************************************************************

	 getPreferredSize()

	 [ Method. Returns the dimension of the label ]

	 ***********************************************************************/
	@Override
	public Dimension getPreferredSize()
	{
		return dimension;
	}


	/**************************************************************************

	 getTextValue

	 [ Method. Returns the text in the label ]

	 ***********************************************************************/
	public String getTextValue()
	{
		return label;
	}


	/**************************************************************************

	 isEnabled()

	 [ Method. Returns if the label is enabled ]

	 ***********************************************************************/
	@Override
	public boolean isEnabled()
	{
		return super.isEnabled();
	}


	/**************************************************************************

	 paint

	 [ Method. Handles the wrapping and drawing of text ]

	 ***********************************************************************/
	@Override
	public void paint(Graphics g)
	{
    super.paint(g);	//first draw the label on screen
    // Width and height are read again on every paint so wrapping follows the current size.
    iWidth = this.getBounds().width;
    iHeight = this.getBounds().height;	//get the max dimensions

		int start = 0, y = 0;
    int lineHeight;

    int fontHeight = 10;

    lineHeight = this.getFontMetrics(this.getFont()).getHeight();
    // The first baseline sits one line height down, because drawString places text by its
    // baseline.
    y = lineHeight; //got to fit here.

		// Carriage returns become line breaks, so "\r\n" gives an empty line in between.
		if (this.label.indexOf('\r') != -1)
			this.label = this.label.replace('\r', '\n');

		int end = this.label.indexOf('\n');

		if (end != -1)
		{
			while (end != -1)
			{
				y = writeLabel(g, label.substring(start, end), y);	//substring of the input label
				start = end + 1;

				int loop = label.indexOf("\n", start);
				// Each run of blank lines moves y down by gapHeight lines for every empty line.
				while (loop == start) //empty line
				{
          y = y + gapHeight * lineHeight;
					start++;
					loop = label.indexOf("\n", start);
					if (loop == start)
					{
						start++;
						loop = label.indexOf("\n", start);
					}
				}

				end = label.indexOf("\n", start);
        // Once the next line would pass the bottom, end is set to -1 so the loop stops. The text
        // after the last newline is then drawn only if it still fits.
        if (y + lineHeight * gapHeight > iHeight) //no more visual space
          end = -1;


			}
				// Draws the text after the last newline; this may be an empty string.
				if (start <= label.length() && (y + lineHeight * gapHeight <= iHeight))
						writeLabel(g, label.substring(start, label.length()), y);
		}
		else		//only one line to print
		{
			writeLabel(g, label, y);
		}
		
	}


	/**************************************************************************

	 setBounds

	 [ Method. ]

	 ***********************************************************************/
	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		this.xPos = x;
		this.yPos = y;
		iWidth = width;
		iHeight = height;
		// The same Dimension is returned as both preferred and minimum size, so layout managers
		// keep the label at exactly the size set here.
		dimension = new Dimension(iWidth, iHeight);
    this.setPreferredSize(dimension);
		super.setBounds(xPos, yPos, iWidth, iHeight);
	}


	/**************************************************************************

	 setDefaults

	 [ Method. Set some defaults ]

	 ***********************************************************************/
	public void setDefaults()
	{
		if (LxPortal.mainFont != null)
			this.setFont(LxPortal.mainFont);
    this.setBounds(0, 0, DEFwidth, DEFheight);

	}


	/**************************************************************************

	 setEnabled

	 [ Method. Disables or enables the label ]

	 ***********************************************************************/
	@Override

	public void setEnabled(boolean enabled) //first set the colour and then call super
	{
		if (enabled)
			this.setForeground(SystemColor.controlText);
		else
			this.setForeground(SystemColor.textInactiveText);

		super.setEnabled(enabled);
		this.validate();
	}


	/**************************************************************************

	 setFont

	 [ Method. Sets the font of the component and repaints ]

	 ***********************************************************************/
	@Override

	public void setFont(Font f)
	{
		super.setFont(f);
		this.repaint();
	}


	/**************************************************************************

	 setGapHeight

	 [ Method. Sets the spacing of the label]

	 ***********************************************************************/
	public void setGapHeight(int gap)
	{
		this.gapHeight = gap;
		this.repaint();
	}


	/**************************************************************************

	 setLocation

	 [ Method. Sets the location and calls setBounds]

	 ***********************************************************************/
	public void setLocation(int x, int y)
	{
		this.xPos = x;
		this.yPos = y;
		// Keeps the current size; only the position changes.
		this.setBounds(xPos, yPos, iWidth, iHeight);
	}


	/**************************************************************************

	 setName

	 [ Method. ]

	 ***********************************************************************/
	@Override
	public void setName(String n)
	{
		super.setName(n);
	}


	/**************************************************************************

	 setTextValue

	 [ Method. Sets the label's text]

	 ***********************************************************************/
	public void setTextValue(String labelname)
	{
		label = labelname;
		this.repaint();
	}

	/**************************************************************************

					setSize

	   [ Method. Sets the size of the label and calls setBounds]

	***********************************************************************/
	public void setSize(Dimension d)
	{
		this.setBounds(xPos, yPos, d.width, d.height);
	}

	/**************************************************************************

					setSize

	   [ Method. Sets the size of the label and calls setBounds]

	***********************************************************************/
	public void setSize(int x, int y)
	{
		this.setBounds(xPos, yPos, x, y);
	}

/**************************************************************************

 writeLabel

 [ Method. Writes the labeltext with graphics g, returns the next y ]

****************************************************************************/
  public int writeLabel(Graphics g, String text, int y)
  {

		int start = 0;
		int subLen;					//the end position of substring 'text'
		int printWidth = 0;
    int labelWidth = 0;	//how many pixels will the text take?
		int hasPrinted = 0;
    FontMetrics fm = this.getFontMetrics(this.getFont());
    int length = text.length();

		// Adds 20 px of slack to the measured width, so the row estimate leans towards more rows.
		if (length > 1)
		{
			labelWidth = fm.stringWidth(text);
      labelWidth += 20;
    }
		else
			labelWidth = fm.charWidth(' ');

    int charHeight = fm.getHeight();

    // Ceiling division: with a width of 400 and 850 px of text this gives (850+399)/400 = 3 rows.
    int appRows = (((labelWidth + iWidth) - 1) / iWidth);	//how many lines are needed to print the width of the label
		if (appRows > 0)	//we need at least one row to print
		{
			int expectedChars = (length + appRows - 1) / appRows;
			// Estimates the characters per line, e.g. 100 chars * 400 / 850 = 47, then adds 5 to
			// allow a little extra.
			int multi = (length * iWidth) / labelWidth;

			multi += 5;					//exceed still a bit

			while (start < length)
			{
				String subText;
				// Every row but the last is cut at a space; the last row takes whatever text
				// remains.
				if (--appRows > 0)		//still room for at least one line
				{
					int remaining = length - start;
					if (remaining < multi)	//set multiplier to max
						multi = remaining;

					int iSpace = 0;
					subText = text.substring(start, start + multi);
					subLen = multi;

					if (subText.startsWith(" "))
					{
						subText = subText.substring(1);
						iSpace = 1;
					}

					int iEnd;
					if (multi < remaining)
					{
						iEnd = subText.lastIndexOf(" ");
						if (iEnd > 0)
						{
							subText = subText.substring(0, iEnd);
							// The +1 also steps over the space the line was broken at, so the next
							// line does not begin with it.
							subLen = subText.length() + 1;
						}
					}
					else
					{
						subLen = multi;
						iEnd = subLen;
					}	//this has been all to prevent "split" words
					int fitLen = this.checkWidth(subText, fm);
					if (iEnd > fitLen)	// check length (overflow) of subString
					{
						subText = subText.substring(0, fitLen);
						// Covers the trimmed text, the space after it and any leading space that
						// was dropped.
						subLen = fitLen + 1 + iSpace;	//reset subLen for linestart
					}
				}
				else		// only room for one more line
				{
					subText = text.substring(start);
					subLen = subText.length();	//just write to the end
					if (subText.startsWith(" "))
						subText = subText.substring(1);
					if (subText.length() <= 0)
						return y;
				}
        g.drawString(subText, 0, y); //write it on Wrapping Label
				y += gapHeight * charHeight;
				// Stops once y reaches the bottom; the caller compares this returned y against the
				// height too.
				if (y >= iHeight)
					return y;                 //no more visual space
				start += subLen;
			}
			return y;
    }
    else
    {
      String endString = text;
      if (endString.startsWith(" "))
        endString = endString.substring(1);
      g.drawString(endString, 0, y);
    }

    return y;
  }

}
