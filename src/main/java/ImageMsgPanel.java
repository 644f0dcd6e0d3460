import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Message panel: an optional image on the left and a text wrapped to the rest of the width.
 * Newlines in the text start new lines.
 */
public class ImageMsgPanel extends JPanel
{
	/**
	 * @param img image shown left of the text, or null for text only
	 * @param sText the message
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 */
	public ImageMsgPanel(Image img, String sText, int iWidth, int iHeight)
	{
		super(new BorderLayout(5, 0));
		int iTextWidth = iWidth;
		if (img != null)
		{
			JLabel lblImage = new JLabel(new ImageIcon(img));
			add(lblImage, BorderLayout.WEST);
			// The text gets the width left after the image and the 5-pixel layout gap, e.g. 300
			// wide with a 40-pixel image leaves 255 for the text.
			iTextWidth -= lblImage.getPreferredSize().width + 5;
		}
		WrappingLabel wlText = new WrappingLabel(sText);
		wlText.setSize(new Dimension(iTextWidth, iHeight));
		add(wlText, BorderLayout.CENTER);
		Dimension dim = new Dimension(iWidth, iHeight);
		setSize(dim);
		setPreferredSize(dim);
	}
}
