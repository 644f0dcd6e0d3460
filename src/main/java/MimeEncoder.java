import java.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) without line breaks.
 */
public class MimeEncoder
{
	/**
	 * @param bytes data to encode
	 * @return the data as one line of Base64
	 */
	public static String encodeB64(byte[] bytes)
	{
		// The basic encoder never inserts line breaks: 5 bytes give 8 characters ending in one
		// '='.
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * @param sText Base64 text, as made by encodeB64
	 * @return the decoded data
	 * @throws IllegalArgumentException if the text is not valid Base64
	 */
	public static byte[] decodeB64(String sText)
	{
		// The basic decoder rejects line breaks and characters outside the alphabet.
		return Base64.getDecoder().decode(sText);
	}
}
