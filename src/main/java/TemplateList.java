import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The connection templates of a server (LCM.TPL_EXISTING answers with their names separated by
 * SOH).
 */
public class TemplateList {

	/** @return the template names, or null if the server gave none */
	public static String[] getTemplates(LxmpConnection con) throws IOException {
		String sList = con.LCM_ExistingTemplates();
		if (sList == null)
			return null;
		// SOH and NUL both separate names. Repeated separators give no empty names, and an empty
		// list gives an empty array, not null.
		StringTokenizer st = new StringTokenizer(sList, "\01\0");
		String[] names = new String[st.countTokens()];
		for (int i = 0; i < names.length; i++)
			names[i] = st.nextToken();
		return names;
	}
}
