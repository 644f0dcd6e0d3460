/**
 * Information text at the top of the mail settings panel.
 */
public class MailInfo extends ImageMsgPanel
{
	/**
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 * @param sText the information text
	 */
	public MailInfo(int iWidth, int iHeight, String sText)
	{
		// The first argument is left null; only the text and the size are passed on.
		super(null, sText, iWidth, iHeight);
	}
}
