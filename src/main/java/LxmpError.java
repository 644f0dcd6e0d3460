/**
 * An error reported by an LXMP server in a NACK reply: the component, the code, the text
 * and optional extra information, with further error lines chained as Details.
 * An error line reads <code>Comp|Code|Text</code> or <code>Comp|Code|Text|ExtraInfo</code>.
 */
public class LxmpError {
	/** Component that reported the error ("LOC", "LCM", ...). */
	public String Comp = "";
	/** Error code, a number as text. */
	public String Code = "";
	/** Error text. */
	public String Text = "";
	/** Extra information (e.g. a plan state), null if not given. */
	public String ExtraInfo = null;
	/** The next error line of the reply, null if none. */
	public LxmpError Details = null;

	/**
	 * Makes an error with only a text (a reply that is not an error line, or a client failure).
	 * @param sText the text
	 */
	public LxmpError(String sText) {
		Text = sText;
	}

	/**
	 * Parses an error line <code>Comp|Code|Text</code> or <code>Comp|Code|Text|ExtraInfo</code>.
	 * A line with fewer fields becomes the text of the error.
	 * @param sLine the line
	 * @return the error
	 */
	public static LxmpError stringToObject(String sLine) {
		// A null line gives an error whose text is "".
		if (sLine == null)
			return new LxmpError("");
		// The limit of 4 keeps any further '|' inside ExtraInfo: "LOC|12|Bad|a|b" gives ExtraInfo
		// "a|b".
		String[] asPart = sLine.split("\\|", 4);
		// With fewer than three fields the whole line is the text, and Comp and Code stay "".
		if (asPart.length < 3)
			return new LxmpError(sLine);
		LxmpError err = new LxmpError(asPart[2]);
		err.Comp = asPart[0];
		err.Code = asPart[1];
		if (asPart.length > 3)
			err.ExtraInfo = asPart[3];
		return err;
	}

	/**
	 * @return the error as an error line, followed by its details
	 */
	public String toString() {
		String s = Comp + "|" + Code + "|" + Text;
		if (ExtraInfo != null)
			s += "|" + ExtraInfo;
		if (Details != null)
			s += " / " + Details.toString();
		return s;
	}
}
