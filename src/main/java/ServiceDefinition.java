import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The connection groups of a service (the service file of a ServiceFolder, read from the
 * configuration directory LxPortal.getFullPath(1, file)). Each line of the file is
 * group:template:type[:name0[:name1[:name2]]]: a connection of that template and type belongs to
 * the group, and name0..name2 are the scan components run on it ("-" for none). Lines starting
 * with "#" are comments. A definition also keeps, per group, whether it is optional and how many
 * connections are selected for it.
 */
public class ServiceDefinition {

	private String sFile;
	private Vector vGroups = new Vector();

	/**
	 * Only getDefinition makes originals; callers get copies.
	 */
	private ServiceDefinition(String file) {
		sFile = file;
	}

	/** A copy with its own selection state. */
	public ServiceDefinition(ServiceDefinition sd) {
		sFile = sd.sFile;
		for (int i = 0; i < sd.vGroups.size(); i++) {
			Group g = (Group) sd.vGroups.elementAt(i);
			Group c = new Group(g.sName);
			c.vEntries = g.vEntries;
			c.bOptional = g.bOptional;
			c.iUsed = g.iUsed;
			vGroups.addElement(c);
		}
	}

	/**
	 * The definition of a service file, read once per cache.
	 * @param servFile the service file
	 * @param cache definitions read before
	 * @return a fresh copy (with nothing selected); without groups if the file can't be read
	 */
	public static ServiceDefinition getDefinition(String servFile, Vector cache, LxmpConnection con) {
		// The cache is searched by exact file name. A copy is returned so a caller's selection
		// never changes the cached definition.
		for (int i = 0; i < cache.size(); i++) {
			ServiceDefinition sd = (ServiceDefinition) cache.elementAt(i);
			if (sd.sFile.equals(servFile))
				return new ServiceDefinition(sd);
		}
		ServiceDefinition sd = new ServiceDefinition(servFile);
		String[] lines = null;
		try {
			lines = LxmpUtils.fileReadintoString(con, LxPortal.getFullPath(1, servFile));
		} catch (JHLException e) {
			LxmpUtils.ConsMesg("Service definition " + servFile + " not read: " + e.getMessage());
			// On a read failure the empty definition is not cached, so the next call reads the
			// file again.
			return sd;
		}
		for (int i = 0; lines != null && i < lines.length; i++) {
			if (lines[i] == null || lines[i].startsWith("#"))
				continue;
			// StringTokenizer skips empty fields, so "a::b" gives two tokens. Lines with fewer
			// than three fields are ignored.
			StringTokenizer st = new StringTokenizer(lines[i], ":");
			if (st.countTokens() < 3)
				continue;
			String sGroup = st.nextToken().trim();
			// Holds template, type and name0..name2. Names missing from the line stay null, and
			// fields after the fifth are dropped.
			String[] entry = new String[5];
			for (int j = 0; j < entry.length && st.hasMoreTokens(); j++)
				entry[j] = st.nextToken().trim();
			// Groups keep the order in which they first appear. Lines of the same group add to its
			// entries.
			int iGroup = sd.findGroup(sGroup);
			if (iGroup < 0) {
				sd.vGroups.addElement(new Group(sGroup));
				iGroup = sd.vGroups.size() - 1;
			}
			sd.group(iGroup).vEntries.addElement(entry);
		}
		// The cache keeps the original; the caller gets a copy.
		cache.addElement(sd);
		return new ServiceDefinition(sd);
	}

	/** Unselects everything and makes all groups optional. */
	public void resetGroups() {
		for (int i = 0; i < vGroups.size(); i++) {
			group(i).iUsed = 0;
			group(i).bOptional = true;
		}
	}

	/** Makes a group optional or mandatory. */
	public void adjustOptional(String sGroup, boolean bOptional) {
		int i = findGroup(sGroup);
		if (i >= 0)
			group(i).bOptional = bOptional;
	}

	/** @return the index of a group, or -1 */
	public int findGroup(String sGroup) {
		for (int i = 0; i < vGroups.size(); i++)
			if (group(i).sName.equals(sGroup))
				return i;
		return -1;
	}

	/** @return the name of a group, or null */
	public String getGroupName(int iGroup) {
		if (iGroup < 0 || iGroup >= vGroups.size())
			return null;
		return group(iGroup).sName;
	}

	/**
	 * Finds the group of a connection.
	 * @param iSelect 1: count the connection as selected for the group
	 * @return the group's index, or -1
	 */
	public int selectGroup(String template, String type, int iSelect) {
		// The first group holding the template and type wins, even if later groups hold it too.
		for (int i = 0; i < vGroups.size(); i++) {
			if (findEntry(template, type, i) != null) {
				if (iSelect == 1)
					group(i).iUsed++;
				return i;
			}
		}
		return -1;
	}

	/** Counts one connection less as selected for a group. */
	public void deselectGroup(int iGroup) {
		if (iGroup < 0 || iGroup >= vGroups.size())
			return;
		// iUsed never goes below zero.
		if (group(iGroup).iUsed > 0)
			group(iGroup).iUsed--;
	}

	/** @return 1 if the group is optional, 0 if mandatory, -1 for no group */
	public int optionalGroup(int iGroup) {
		if (iGroup < 0 || iGroup >= vGroups.size())
			return -1;
		return group(iGroup).bOptional ? 1 : 0;
	}

	/** @return the first optional group (more connections can be added there), or -1 */
	public int moreOptionalConnections() {
		for (int i = 0; i < vGroups.size(); i++)
			if (group(i).bOptional)
				return i;
		return -1;
	}

	/**
	 * @param iMin connections a mandatory group needs
	 * @return the mandatory groups with fewer connections selected, or null if none
	 */
	public String[] checkMandatoryConnections(int iMin) {
		// For example, with iMin 1 a mandatory group with iUsed 0 is reported.
		Vector v = new Vector();
		for (int i = 0; i < vGroups.size(); i++)
			if (!group(i).bOptional && group(i).iUsed < iMin)
				v.addElement(group(i).sName);
		if (v.size() == 0)
			return null;
		String[] names = new String[v.size()];
		v.copyInto(names);
		return names;
	}

	/** @return true if a connection of this template and type belongs to the group */
	public boolean targetConnection(String template, String type, int iGroup) {
		return findEntry(template, type, iGroup) != null;
	}

	/**
	 * @param which 0, 1 or 2
	 * @return the scan component name0..name2 for a connection in a group, or null
	 */
	public String selectWithinGroup(String template, String type, int iGroup, int which) {
		String[] entry = findEntry(template, type, iGroup);
		if (entry == null || which < 0 || which > 2)
			return null;
		// which 0 maps to entry[2], name0. The result may be "-" or null if the line gave fewer
		// names.
		return entry[2 + which];
	}

	private String[] findEntry(String template, String type, int iGroup) {
		if (iGroup < 0 || iGroup >= vGroups.size())
			return null;
		Vector v = group(iGroup).vEntries;
		for (int i = 0; i < v.size(); i++) {
			String[] entry = (String[]) v.elementAt(i);
			// entry[0] and entry[1] are always set, since a line needs at least three fields.
			if (entry[0].equals(template) && entry[1].equals(type))
				return entry;
		}
		return null;
	}

	private Group group(int i) {
		return (Group) vGroups.elementAt(i);
	}

	/** A group: its connections (template, type, name0..name2) and selection state. */
	private static class Group {
		String sName;
		Vector vEntries = new Vector();
		/**
		 * A new group is mandatory until resetGroups or adjustOptional changes it.
		 */
		boolean bOptional;
		int iUsed;

		Group(String name) {
			sName = name;
		}
	}
}
