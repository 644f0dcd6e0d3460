import java.util.Vector;

/**
 * Parses the listing of an EPIC DIR command. Each line holds one entry:
 * <code>&lt;type&gt; &lt;name&gt;</code>, type "f" for a file or "d" for a directory, the name
 * without path (it may contain blanks).
 */
public class ServerFile {
	private ServerFile() {}

	/**
	 * Returns the [type, name] pairs of the entries whose names match a pattern.
	 * @param vLines the DIR lines
	 * @param sWhich the pattern: '*' stands for any characters, '?' for one character
	 * @return the matching entries, [i][0] the type, [i][1] the name
	 */
	public static String[][] serverFileList(Vector vLines, String sWhich) {
		Vector vFound = new Vector();
		for (int i = 0; i < vLines.size(); i++) {
			String sLine = (String) vLines.elementAt(i);
			int iPos = sLine.indexOf(' ');
			// A line with no blank, or one starting with a blank, has no type and is skipped.
			if (iPos <= 0)
				continue;
			// The name is everything after the first blank, so blanks inside a name are kept.
			String sName = sLine.substring(iPos + 1);
			// A null pattern lists every entry.
			if (sWhich == null || matches(sWhich, sName))
				vFound.addElement(new String[] { sLine.substring(0, iPos), sName });
		}
		String[][] asEntries = new String[vFound.size()][];
		vFound.copyInto(asEntries);
		return asEntries;
	}

	/** @return true if sName matches the pattern (with '*' and '?') */
	private static boolean matches(String sPattern, String sName) {
		StringBuffer sbRegex = new StringBuffer();
		for (int i = 0; i < sPattern.length(); i++) {
			char c = sPattern.charAt(i);
			if (c == '*')
				sbRegex.append(".*");
			else if (c == '?')
				sbRegex.append('.');
			else
				sbRegex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		// String.matches needs the whole name to match. Other characters are quoted, so a '.' in
		// the pattern matches only a dot.
		return sName.matches(sbRegex.toString());
	}
}
