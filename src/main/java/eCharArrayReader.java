import java.io.CharArrayReader;

/**
 * CharArrayReader that tells how many characters it holds.
 */
public class eCharArrayReader extends CharArrayReader
{
	/**
	 * @param chars the characters to read
	 */
	public eCharArrayReader(char[] chars)
	{
		super(chars);
	}

	/**
	 * @return the number of characters in the buffer
	 */
	public int getCount()
	{
		// count is the end of the buffer, which is the length of chars here. It is not the number
		// of characters still unread.
		return count;
	}
}
