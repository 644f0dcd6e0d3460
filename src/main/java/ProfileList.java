import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The connection profiles on a server (LCM.PRF_EXISTING answers with their names separated by
 * SOH), as Profile objects.
 */
public class ProfileList {

	private LxmpConnection con;
	private int iMode;
	private Vector vProfiles = new Vector();

	/**
	 * @param lxmpCon connection to the server
	 * @param mode 1: each profile is filled with its template, type and program types
	 *             (LCM.PRF_INFO); 0: names only
	 */
	public ProfileList(LxmpConnection lxmpCon, int mode) {
		con = lxmpCon;
		iMode = mode;
	}

	/**
	 * Reads the profiles whose names contain a text.
	 * @param sFilter part of the name, e.g. "@default@host"; null for all
	 * @param sTemplate only profiles of this template (mode 1); null for all
	 * @return the number of profiles found
	 */
	public int getProfiles(String sFilter, String sTemplate) throws JHLException {
		// Earlier results are dropped even if the listing below fails.
		vProfiles.removeAllElements();
		String sList;
		try {
			sList = con.LCM_ExistingProfiles();
		} catch (IOException e) {
			throw new JHLException(LxmpUtils.getExceptionText(e, "Connections not listed."));
		}
		if (sList == null)
			return 0;
		// Both SOH and NUL separate names; StringTokenizer drops empty tokens.
		StringTokenizer st = new StringTokenizer(sList, "\01\0");
		while (st.hasMoreTokens()) {
			String sName = st.nextToken();
			// The filter matches anywhere in the name.
			if (sFilter != null && sName.indexOf(sFilter) < 0)
				continue;
			Profile p;
			if (iMode == 1) {
				// Mode 1 makes one server request per name, and a failing request aborts the whole
				// list.
				String[] info = Profile.getProfileInfo(sName, con);
				// info[0] is the name, so the template is at index 1; missing fields become null.
				String sTpl = info.length > 1 ? info[1] : null;
				// The template filter applies only in mode 1.
				if (sTemplate != null && !sTemplate.equals(sTpl))
					continue;
				p = new Profile(sName, sTpl, info.length > 2 ? info[2] : null, info.length > 3 ? info[3] : null);
			} else {
				p = new Profile(sName, null, null, null);
			}
			vProfiles.addElement(p);
		}
		return vProfiles.size();
	}

	/** @return the profile at an index of the last getProfiles, or null */
	public Profile getProfileObj(int index) {
		if (index < 0 || index >= vProfiles.size())
			return null;
		return (Profile) vProfiles.elementAt(index);
	}
}
