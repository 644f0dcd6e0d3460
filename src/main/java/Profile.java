import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * A connection profile on the server (LCM.PRF_*). The name has the form name@owner@host, the
 * template and the type tell what the connection is for, the program types (joined with STX NUL)
 * what runs on it. The parameters are read from the server when first asked for: LCM.PRF_GET
 * answers with the name of a server file holding one "key=value" line per parameter ("#" lines are comments); LCM.PRF_PUT
 * stores the same text.
 */
public class Profile implements Serializable {

	private String sName;
	private String sTemplate;
	private String sType;
	private String sProgTypes;

	/** parameter names and values, loaded from the server */
	private transient String[] sKeys;
	/**
	 * Transient, so a deserialized profile has null keys and reloads them from the server on its
	 * next getParameters or saveProfile.
	 */
	private transient String[] sValues;

	/**
	 * A profile known by its description (saved tree, component list).
	 */
	public Profile(String name, String template, String type, String progTypes) {
		sName = name;
		sTemplate = template;
		sType = type;
		sProgTypes = progTypes;
	}

	/**
	 * A profile on the server, with its parameters read.
	 * @param bExisting true: read the existing profile; false: create it from the template
	 */
	public Profile(String name, boolean bExisting, String template, String type, LxmpConnection con)
			throws JHLException {
		// The program types are unknown for a profile read from the server.
		this(name, template, type, null);
		// The profile is created from the template first, so load then reads the new profile's
		// parameters.
		if (!bExisting) {
			boolean bOk;
			try {
				bOk = con.LCM_CreateProfile(name, template, type);
			} catch (IOException e) {
				throw new JHLException(LxmpUtils.getExceptionText(e, "Connection " + name + " not created."));
			}
			if (!bOk)
				throw new JHLException("Connection " + name + " not created: " + con.getErrorText());
		}
		load(con);
	}

	public String getProfileName() {
		return sName;
	}

	public String getProfileTemplate() {
		return sTemplate;
	}

	public String getProfileType() {
		return sType;
	}

	public String getProgTypes() {
		return sProgTypes;
	}

	public void setProgTypes(String progTypes) {
		sProgTypes = progTypes;
	}

	/**
	 * The name shown for a profile name: name@owner, without the host.
	 */
	public static String getSelectionName(String profileName) {
		if (profileName == null)
			return null;
		int i = profileName.indexOf('@');
		if (i < 0)
			return profileName;
		int j = profileName.indexOf('@', i + 1);
		if (j < 0)
			return profileName;
		// "a@o@h" gives "a@o"; a name with fewer than two '@' is returned whole.
		return profileName.substring(0, j);
	}

	/**
	 * The server's information on a profile (LCM.PRF_INFO): fields separated by SOH, namely
	 * name, template, type and program types.
	 */
	public static String[] getProfileInfo(String profileName, LxmpConnection con) throws JHLException {
		String s;
		try {
			s = con.LCM_GetProfileInfo(profileName);
		} catch (IOException e) {
			throw new JHLException(LxmpUtils.getExceptionText(e, "No information on connection " + profileName + "."));
		}
		if (s == null)
			throw new JHLException("No information on connection " + profileName + ": " + con.getErrorText());
		Vector v = new Vector();
		int i0 = 0;
		int i;
		// Splits on SOH; a trailing SOH gives an empty last field. "n\01t\01y" gives three fields.
		while ((i = s.indexOf('\01', i0)) >= 0) {
			v.addElement(s.substring(i0, i));
			i0 = i + 1;
		}
		v.addElement(s.substring(i0));
		String[] info = new String[v.size()];
		v.copyInto(info);
		return info;
	}

	/**
	 * Deletes the profile on the server.
	 * @return true if it was deleted
	 */
	public boolean deleteProfile(LxmpConnection con) throws IOException {
		return con.LCM_DeleteProfile(sName);
	}

	/**
	 * Renames the profile on the server; the owner and host part of the name stay.
	 * @param newName the new name without owner and host
	 * @return true if it was renamed
	 */
	public boolean renameProfile(String newName, LxmpConnection con) throws JHLException {
		String sNew = newName;
		int i = sName.indexOf('@');
		// Keeps everything from the first '@': renaming "a@o@h" to "b" gives "b@o@h".
		if (i >= 0)
			sNew += sName.substring(i);
		try {
			if (!con.LCM_RenameProfile(sName, sNew))
				return false;
		} catch (IOException e) {
			throw new JHLException(LxmpUtils.getExceptionText(e, "Connection " + sName + " not renamed."));
		}
		// The local name changes only once the server has renamed the profile.
		sName = sNew;
		return true;
	}

	/** Stores the parameters of the profile on the server. */
	public void saveProfile(LxmpConnection con) throws JHLException {
		// put writes sValues against sKeys, so both have to be loaded.
		if (sKeys == null)
			load(con);
		put(sName, sValues, con);
	}

	/** @return the names of the parameters (empty if they can't be read) */
	public String[] getParameters(LxmpConnection con) {
		if (sKeys == null) {
			try {
				load(con);
			} catch (JHLException e) {
				LxmpUtils.ConsMesg("Parameters of connection " + sName + ": " + e.getMessage());
				// sKeys stays null, so the next call tries the server again; getMatrixData then
				// returns null.
				return new String[0];
			}
		}
		return sKeys;
	}

	/** @return the values of the parameters read by getParameters */
	public String[] getValues() {
		return sValues;
	}

	/** @return the rows [parameter, value] of the profile, or null if it can't be read */
	public String[][] getMatrixData(LxmpConnection con) {
		String[] keys = getParameters(con);
		if (sValues == null)
			return null;
		String[][] rows = new String[keys.length][2];
		for (int i = 0; i < keys.length; i++) {
			rows[i][0] = keys[i];
			rows[i][1] = sValues[i];
		}
		return rows;
	}

	/**
	 * Creates a copy of the profile on the server with one parameter changed.
	 * @param newName full name of the copy
	 * @param iKeyPos index of the parameter to change
	 * @param newValue its value in the copy
	 * @return the copy
	 */
	public Profile copyProfile(String newName, int iKeyPos, String newValue, LxmpConnection con)
			throws JHLException {
		String[] keys = getParameters(con);
		// The clone leaves this profile's values unchanged. iKeyPos must be a valid index into the
		// parameters.
		String[] values = (String[]) sValues.clone();
		values[iKeyPos] = newValue;
		try {
			if (!con.LCM_CreateProfile(newName, sTemplate, sType))
				throw new JHLException("Connection " + newName + " not created: " + con.getErrorText());
		} catch (IOException e) {
			throw new JHLException(LxmpUtils.getExceptionText(e, "Connection " + newName + " not created."));
		}
		Profile copy = new Profile(newName, sTemplate, sType, sProgTypes);
		// The copy shares this profile's key array.
		copy.sKeys = keys;
		copy.sValues = values;
		// put writes this profile's keys, which are the same keys the copy holds.
		put(newName, values, con);
		return copy;
	}

	/** Reads the parameters from the server. */
	private void load(LxmpConnection con) throws JHLException {
		String sFile;
		try {
			sFile = con.LCM_GetProfile(sName);
		} catch (IOException e) {
			throw new JHLException(LxmpUtils.getExceptionText(e, "Connection " + sName + " not read."));
		}
		if (sFile == null)
			throw new JHLException("Connection " + sName + " not read: " + con.getErrorText());
		String[] lines = LxmpUtils.fileReadintoString(con, sFile);
		Vector vKeys = new Vector();
		Vector vValues = new Vector();
		for (int i = 0; lines != null && i < lines.length; i++) {
			int j = lines[i].indexOf('=');
			// Skips comments, lines without '=' and lines starting with '='. Only the first '='
			// splits, so "a=b=c" gives key "a" and value "b=c"; duplicate keys are kept in file
			// order.
			if (j <= 0 || lines[i].startsWith("#"))
				continue;
			vKeys.addElement(lines[i].substring(0, j));
			vValues.addElement(lines[i].substring(j + 1));
		}
		String[] keys = new String[vKeys.size()];
		String[] values = new String[vValues.size()];
		vKeys.copyInto(keys);
		vValues.copyInto(values);
		// Both arrays are set only after the whole file has been parsed.
		sKeys = keys;
		sValues = values;
	}

	/** Stores parameter values under a profile name (LCM.PRF_PUT). */
	private void put(String name, String[] values, LxmpConnection con) throws JHLException {
		StringBuffer sb = new StringBuffer();
		// values must have at least sKeys.length entries. Every line ends with '\n'.
		for (int i = 0; i < sKeys.length; i++)
			sb.append(sKeys[i]).append('=').append(values[i]).append('\n');
		char[] data = new char[sb.length()];
		sb.getChars(0, data.length, data, 0);
		boolean bOk;
		try {
			bOk = con.LCM_PutProfile(name, data);
		} catch (IOException e) {
			throw new JHLException(LxmpUtils.getExceptionText(e, "Connection " + name + " not saved."));
		}
		if (!bOk)
			throw new JHLException("Connection " + name + " not saved: " + con.getErrorText());
	}
}
