/*
 * Loads component configuration from the parsed ComponentList.xml and keeps the results as typed
 * arrays and filters for callers to query. The constructor walks the top-level sections and sends
 * each one to fillChannels, fillChannelsChild or fillServices. Each of these adds Folder
 * subclasses, built by getFolderBasedonType, to the shared vcomponents buffer, and the constructor
 * then copies the buffer into the array for that section. The inner CommonParam class reads one
 * element's attributes and fills in missing values from the section's "attributes" element before
 * they are applied to each folder.
 */
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//THis class is used to hold the configuration information for Channels, Connections etc.
public class ComponentList
{
/**
 * Scratch buffer shared by the fill methods; the constructor empties it before each section, so it
 * only ever holds the folders of the section being read.
 */
private Vector vcomponents;
	private ServiceFolder[] serviceFolders;
private ChannelFilter channelfilter;
private ConnectionFilter connectionfilter;
private ConnectionFilter monitorfilter;
private Web[] webapplications;
private Folder[] fldAttributes;
/**
 * Rows of {component name, param, type} read from the "services" section; null until such a
 * section has at least one qualifying component.
 */
private String[][] servDefs;
/**
 * Records the names of components marked install="optional" and decides whether each one is
 * enabled.
 */
private Parameters optionalServices = new Parameters();
private ConnectionService[] connections;
private ConnectionService[] monitorgroups;

  /**
   * Leaves every field null, so the getters that check for null return null.
   */
  public ComponentList()
  {}

  /** Uses the given connection, or the portal login connection when it is null. */

  public ComponentList(String filename, LxmpConnection plxmp)
  {//constructor to fill objects from the xml.
	  vcomponents = new Vector();
		try
		{
			// The parse result is read through tlxmp.elem, so the call to parseFile must come
			// first.
			LxmpUtils tlxmp = new LxmpUtils();
			LxmpConnection llxmp =  plxmp;
			if (plxmp == null) llxmp = LxPortal.lxmpLogin;
		if (!tlxmp.parseFile(llxmp, "ComponentList.xml", false))
			{
				LxmpUtils.ConsMesg("Failed to parse file ComponentList.xml");Thread.dumpStack();
				return;
			}
			NodeList topList = tlxmp.elem.getChildNodes();
			int len = topList.getLength();
			for (int j = 0; j < len; j++)
			{
				Node chiNod = topList.item(j);
				// Whitespace and comment nodes between sections are skipped, and vcomponents is
				// cleared only for real section elements.
				if (chiNod.getNodeType() != Node.ELEMENT_NODE)	continue;
				vcomponents.removeAllElements();
				if (chiNod.getNodeName().equalsIgnoreCase("channels"))	{
					fillChannels(chiNod);
					if (vcomponents.size() > 0) {
						// If the section held servchannels, its folders are taken out here, and
						// the channels before and after them stay in vcomponents.
						Vector vfolders = new Vector();
						// Walking backwards keeps the indices of the remaining elements valid
						// while items are removed, and inserting at 0 keeps the folders in
						// document order. For example, [C1, S1, C2, S2] leaves vcomponents as [C1,
						// C2] and vfolders as [S1, S2].
						for (int i = vcomponents.size() - 1; i >= 0; i--) {
							if (vcomponents.elementAt(i) instanceof ServiceFolder) {
								vfolders.insertElementAt(vcomponents.elementAt(i), 0);
								vcomponents.removeElementAt(i);
							}
						}
						if (vfolders.size() > 0) {
							serviceFolders = new ServiceFolder[vfolders.size()];
							for (int i=0; i<serviceFolders.length; i++) {
								serviceFolders[i] = (ServiceFolder)vfolders.elementAt(i);
							}
							// A section that held only service folders builds no channel filter,
							// so the channel getters still return null.
							if (vcomponents.size() == 0) continue;
						}
					}
					// The service folders were taken out above, so every element left is a Channel.
					Channel[] channels = new Channel[vcomponents.size()];
					for (int i = 0; i < channels.length; i++) {
						channels[i] = (Channel)vcomponents.elementAt(i);
					}
					channelfilter = new ChannelFilter(channels);
				} else if (chiNod.getNodeName().equalsIgnoreCase("connection_services")) {
					// These sections have no sub-lists, so their components are read straight from
					// the section element; one folder is added per template of each component.
					fillChannelsChild(chiNod);
					connections = new ConnectionService[vcomponents.size()];
					for (int i = 0; i < connections.length; i++) {
						connections[i] = (ConnectionService)vcomponents.elementAt(i);
					}
					connectionfilter = new ConnectionFilter(connections);
				} else if (chiNod.getNodeName().equalsIgnoreCase("monitor_groups")) {
					fillChannelsChild(chiNod);
					monitorgroups = new ConnectionService[vcomponents.size()];
					for (int i = 0; i < monitorgroups.length; i++) {
						monitorgroups[i] = (ConnectionService)vcomponents.elementAt(i);
					}
					monitorfilter = new ConnectionFilter(monitorgroups);
				} else if (chiNod.getNodeName().equalsIgnoreCase("webapps")) {
					fillChannelsChild(chiNod);
					webapplications = new Web[vcomponents.size()];
					for (int i = 0; i < webapplications.length; i++) {
						webapplications[i] = (Web)vcomponents.elementAt(i);
					}
				} else if (chiNod.getNodeName().equalsIgnoreCase("folders")) {
					fillChannelsChild(chiNod);
					fldAttributes = new Folder[vcomponents.size()];
					for (int i = 0; i < fldAttributes.length; i++) {
						fldAttributes[i] = (Folder)vcomponents.elementAt(i);
					}
				} else if (chiNod.getNodeName().equalsIgnoreCase("services")) {
					fillServices(chiNod);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a non-numeric type attribute, ends the loop, so the sections
			// that follow are not loaded and their fields stay null.
			LxmpUtils.ConsMesg("** Exception " + e.getMessage());e.printStackTrace();
		}
  }

// This function below fills up the list of components.
  private void fillChannels(Node parentNode)
  {
	  // Every child element with content is read as one list, and the list's element name later
	  // picks the folder class, for example freechannels or servchannels.
	  if (!parentNode.hasChildNodes()) return;
	  NodeList childrenOfTop = parentNode.getChildNodes();
	  int len = childrenOfTop.getLength();
	  for (int i = 0; i < len; i++)
		{
			Node chiNod = childrenOfTop.item(i);
			switch (chiNod.getNodeType())
			{
			case Node.ATTRIBUTE_NODE: // no action - should never happen
					break;
			case Node.ELEMENT_NODE: // Parse all the children
				if (false == chiNod.hasChildNodes()) continue;
					fillChannelsChild(chiNod);
					break;
			case Node.TEXT_NODE: //should never happen
					break;
			}// switch end
		} // to end
   }
	
	private void fillChannelsChild(Node parentNode)
	{
	   int len,i;
		if (!parentNode.hasChildNodes())
              return;
		// The name of the list element is passed to getFolderBasedonType for every component, so
		// all components in one list produce the same kind of folder.
		String parent = parentNode.getNodeName();
		NodeList childrenOfTop = parentNode.getChildNodes();
	 	len = childrenOfTop.getLength();
      		CommonParam locParam = null;
		for (i = 0; i < len; i++)
                {
                 Node locNod = childrenOfTop.item(i);
                 switch (locNod.getNodeType())  {
			   case Node.ELEMENT_NODE: 
					if (locNod.getNodeName().equalsIgnoreCase("attributes")) {
               					NamedNodeMap tblAttrs = locNod.getAttributes();
               					// Defaults from an "attributes" element apply only to the
               					// components that follow it in the list; a later "attributes"
               					// element replaces the earlier one.
               					locParam = new CommonParam(tblAttrs);
					} else if (locNod.getNodeName().equalsIgnoreCase("component")) {
               					NamedNodeMap locAtr = locNod.getAttributes();
						CommonParam compParam = new CommonParam(locAtr);
						// The component's text content is its name. An element with no child node
						// makes getFirstChild return null and throws.
						String name = locNod.getFirstChild().getNodeValue().trim();
						// Merging and the skip checks run only when an "attributes" element came
						// earlier in the list; otherwise the component is kept as it is.
						if (locParam != null) {
							compParam.mergeAttributes(locParam);
							boolean bSkip = compParam.bInvalidApplet;
							// A component is skipped when its applet class could not be loaded,
							// when it has install="never", or when it has install="optional" and
							// optionalServices does not report it as enabled.
							if (compParam.iActive >= 0) {
								if (compParam.iActive > 0) {
									bSkip = true;
								} else {
									optionalServices.addService(name);
									if (!optionalServices.serviceEnabled(name)) {
										bSkip = true;
									}
								}
							}
							if (bSkip)
								continue;
						}
						String[] templates = compParam.getTemplateList();
						// Each template yields its own folder, so templatelist="a,b" adds two
						// folders with the same name.
						for (int m = 0; m < templates.length; m++) {
							Folder folder = getFolderBasedonType(parent);
							if (folder != null) {
								boolean value = true;
								// Type-14 folders are created with opening disabled; all others
								// are created with it enabled.
								if (folder.getFolderType()==14) {
									value = false;
								}
								folder.setOpenEnabled(value);
								folder.setFolderOwner("admin");
								folder.setLxFolderName(name);
								folder.setShareName(name);
								compParam.setAttributeValues(folder, templates[m]);
								vcomponents.addElement(folder);
							}
						}
					}
			   }//inner switch 
	        } // for end 
	}

	public ServiceFolder[] getServiceFolders() {
		return serviceFolders;
	}

	public Web[] getWebApplications() {
		return webapplications;
	}

	public Channel[] getFreeChannels() {
		// Returns null until a channels section has been loaded; the numbers 1, 2 and 3 match the
		// values getFolderBasedonType passes to Channel.
		if (channelfilter == null) return null;
		return channelfilter.getChannelOfType(1);
	}

	public Channel[] getSubscribedChannels() {
		if (channelfilter == null) return null;
		return channelfilter.getChannelOfType(2);
	}

	public Channel[] getDemoChannels() {
		if (channelfilter == null) return null;
		return channelfilter.getChannelOfType(3);
	}

	public ConnectionService[] getConnectionServicesByTemplateAndType(String template, String type) {
		if (connectionfilter == null) return null;
		return connectionfilter.getConnectionOfType(template, type);
	}

	public ConnectionService[] getMonitorGroupsByTemplateAndType(String template, String type) {
		if (monitorfilter == null) return null;
		return monitorfilter.getConnectionOfType(template, type);
	}

	/**
	 * Case-insensitive map from a list name to a new, empty folder; an unknown name returns null
	 * and its components are dropped.
	 */
	private Folder getFolderBasedonType(String typeValue)
	{
		if (typeValue.equalsIgnoreCase("freechannels"))
			return new Channel(1);
		else if (typeValue.equalsIgnoreCase("servchannels"))
			return new ServiceFolder();
		else if (typeValue.equalsIgnoreCase("subscribedchannels"))
			return new Channel(2);
		else if (typeValue.equalsIgnoreCase("demochannels"))
			return new Channel(3);
		else if (typeValue.equalsIgnoreCase("connection_services") || typeValue.equalsIgnoreCase("monitor_groups"))
			return new ConnectionService(1);
		else if (typeValue.equalsIgnoreCase("webapps"))
			return new Web(1,null,null);
		else if (typeValue.equalsIgnoreCase("folders"))
			return new Folder();
		else return null;
	} // func END

	/**
	 * Compares case-insensitively against folders from the "folders" section and returns the first
	 * match; name must not be null, because equalsIgnoreCase is called on it.
	 */
	public Folder getNamedFolder(String name) {
		if (fldAttributes == null || fldAttributes.length <= 0) return null;
		for (int i=0; i<fldAttributes.length; i++) {
			if (name.equalsIgnoreCase(fldAttributes[i].lxFolderName)) {
				return fldAttributes[i];
			}
		}
		return null;
	}

	private void fillServices(Node parentNode)
	{
		int len,i;
		// A flat list of triples, so its size is always a multiple of three.
		Vector vecValue = new Vector();
		if (!parentNode.hasChildNodes()) return;
		NodeList childrenOfTop = parentNode.getChildNodes();
		len = childrenOfTop.getLength();
		for (i = 0; i < len; i++)
                {
                 Node locNod = childrenOfTop.item(i);
                 switch (locNod.getNodeType())  {
			   case Node.ELEMENT_NODE: 
				if (locNod.getNodeName().equalsIgnoreCase("component")) {
               					NamedNodeMap locAtr = locNod.getAttributes();
						CommonParam compParam = new CommonParam(locAtr);
						String name = locNod.getFirstChild().getNodeValue().trim();
						// Components without a non-empty param or without a type are not recorded.
						if (compParam.s_param != null && compParam.s_param.length() > 0 && compParam.s_type != null) {
							vecValue.addElement(name);
							vecValue.addElement(compParam.s_param);
							vecValue.addElement(compParam.s_type);
						}
				} else if (locNod.getNodeName().equalsIgnoreCase("servchannels")) {
					fillChannelsChild(locNod);
				}
			   }//inner switch 
	        }//for
		if (vecValue.size() > 0) {
			// For example, two qualifying components give six entries and two rows, and row i
			// reads entries 3i to 3i+2.
			servDefs = new String[vecValue.size()/3][3];
			for (i=0, len=0; i<servDefs.length; i++, len+=3) {
				servDefs[i][0] = (String)vecValue.elementAt(len);
				servDefs[i][1] = (String)vecValue.elementAt(len+1);
				servDefs[i][2] = (String)vecValue.elementAt(len+2);
			}
		}
		// Only servchannels lists add to vcomponents here, so every element is a ServiceFolder. A
		// non-empty result replaces any service folders set by an earlier channels section.
		if (vcomponents.size() > 0) {
			serviceFolders = new ServiceFolder[vcomponents.size()];
			for (int j=0; j<serviceFolders.length; j++) {
				serviceFolders[j] = (ServiceFolder)vcomponents.elementAt(j);
			}
			vcomponents.removeAllElements();
		}
	}

	/**
	 * Looks up a comma-separated template list. For example, "a,b" with rows [a,p1,t1] and
	 * [b,p2,t2] gives {{p1,t1},{p2,t2}}. The result is null when the first name has no row, even
	 * if a later one does.
	 */
	public String[][] getServiceData(String templ) {
		String[][] ret1 = null;
		String[][] ret2 = null;
		if (servDefs == null) return null;
		int idx = templ.indexOf(",");
		// A comma in position 0 is not treated as a separator, so the whole string is looked up as
		// one name.
		if (idx > 0) {
			ret2 = getServiceData(templ.substring(idx+1));
			templ = templ.substring(0, idx);
		}
		for (int i=0; i<servDefs.length; i++) {
			if (servDefs[i][0].equals(templ)) {
				ret1 = new String[1][2];
				ret1[0][0] = servDefs[i][1];
				ret1[0][1] = servDefs[i][2];
				break;
			}
		}
		if (ret1 != null && ret2 != null) {
			String[][] vret = new String[2][2];
			vret[0][0] = ret1[0][0];
			vret[0][1] = ret1[0][1];
			vret[1][0] = ret2[0][0];
			vret[1][1] = ret2[0][1];
			ret1 = vret;
		}
		return ret1;
	}

	/**
	 * Holds one element's attributes as strings; matching of attribute names ignores case, and
	 * unknown attributes are ignored.
	 */
	class CommonParam
	{
			String s_delete;
			String s_linkurl;
			String s_move;
			boolean bInvalidApplet;
			String s_name;
			String s_param = null;
			String s_param0 = null;
			String s_param1 = null;
			String s_param2 = null;
			String s_plan;
			String s_relink;
			String s_rename;
			String s_shortcutIcon;
			String s_template;
			String s_templatetype;
			String[] sTemplateList;
			String s_treeIcon;
			String s_type;
			
			// -1: always installed, 0: optional, 1: never installed
			int iActive = -1;
			/**
			 * These three defaults are not copied by mergeAttributes, so the values must be set on
			 * the component element itself.
			 */
			String s_servType = "";
			String s_maxCompanies = "0";
			String sDirectory = "";

			public CommonParam (NamedNodeMap theAttr)
			{
				bInvalidApplet = false;
				int locAtrLen = theAttr.getLength();
				for (int count = 0; count < locAtrLen; count++)
				{
					Node locTemp = theAttr.item(count);
					String locNodName = locTemp.getNodeName();
					String locValue = locTemp.getNodeValue();
					if (locNodName.equalsIgnoreCase("delete"))
						s_delete = locValue;
					else if (locNodName.equalsIgnoreCase("linkurl"))
						s_linkurl = locValue;
					else if (locNodName.equalsIgnoreCase("move"))
						s_move = locValue;
					else if (locNodName.equalsIgnoreCase("name")) {
						// The name is kept only if Class.forName can load it; otherwise it stays
						// null and the component is marked invalid.
						bInvalidApplet = true;
						s_name = null;
						try {
							if (Class.forName(locValue) != null) {
								s_name = locValue;
								bInvalidApplet = false;
							}
						} catch (Exception e) {
						}
					}
					else if (locNodName.equalsIgnoreCase("param"))
						s_param = locValue;
					else if (locNodName.equalsIgnoreCase("param0"))
						s_param0 = locValue;
					else if (locNodName.equalsIgnoreCase("param1"))
						s_param1 = locValue;
					else if (locNodName.equalsIgnoreCase("param2"))
						s_param2 = locValue;
					else if (locNodName.equalsIgnoreCase("plan"))
						s_plan = locValue;
					else if (locNodName.equalsIgnoreCase("relink"))
						s_relink = locValue;
					else if (locNodName.equalsIgnoreCase("rename"))
						s_rename = locValue;
					else if (locNodName.equalsIgnoreCase("shortcutIcon"))
						s_shortcutIcon = locValue;
					else if (locNodName.equalsIgnoreCase("template"))
						s_template = locValue;
					else if (locNodName.equalsIgnoreCase("templatetype"))
						s_templatetype = locValue;
					else if (locNodName.equalsIgnoreCase("templatelist")) {
						// Tokens are not trimmed. A value that yields no tokens, such as ","
						// alone, leaves the list null, so getTemplateList falls back to the
						// template.
						StringTokenizer st = new StringTokenizer(locValue, ",");
						if (st.countTokens() > 0) {
							sTemplateList = new String[st.countTokens()];
							for (int i=0; i<sTemplateList.length; i++) {
								sTemplateList[i] = (String)st.nextElement();
							}
						}
					}
					else if (locNodName.equalsIgnoreCase("treeIcon"))
						s_treeIcon = locValue;
					else if (locNodName.equalsIgnoreCase("type"))
						s_type = locValue;
					else if (locNodName.equalsIgnoreCase("servType"))
						s_servType = locValue;
					else if (locNodName.equalsIgnoreCase("maxCompanies"))
						s_maxCompanies = locValue;
					else if (locNodName.equalsIgnoreCase("store"))
						sDirectory = locValue;
					else if (locNodName.equalsIgnoreCase("install") && locValue != null) {
						// The first recognised token decides the install mode, either always,
						// never, optional or a token accepted by Parameters.matchOStype;
						// unrecognised tokens are passed over, and if none is recognised the
						// default of -1 stays.
						StringTokenizer st = new StringTokenizer(locValue, ",");
						while (st.hasMoreTokens()) {
							locValue = st.nextToken().trim();
							if (locValue.equalsIgnoreCase("always")) {
								iActive = -1;
								break;
							} else if (locValue.equalsIgnoreCase("never")) {
								iActive = 1;
								break;
							} else if (locValue.equalsIgnoreCase("optional")) {
								iActive = 0;
								break;
							} else if (Parameters.matchOStype(locValue)) {
								iActive = -1;
								break;
							}
						}
					}
				} // for
				// An element with no name attribute is also marked invalid; mergeAttributes can
				// later replace both the name and this flag.
				if (s_name == null) bInvalidApplet = true;
			}

		private String[] getTemplateList() {
			// Without a templatelist, the single template is used, or the literal "<empty>" when
			// no template is set either.
			if (sTemplateList == null) {
				sTemplateList = new String[1];
				if (s_template == null) {
					sTemplateList[0] = "<empty>";
				} else {
					sTemplateList[0] = s_template;
				}
			}
			return sTemplateList;
		}

			/**
			 * Fills only the fields that are still null from the "attributes" defaults;
			 * templatelist, install, servType, maxCompanies and store are not merged.
			 */
			private void mergeAttributes(CommonParam param) {
				if (s_delete == null) s_delete = param.s_delete;
				if (s_linkurl == null) s_linkurl = param.s_linkurl;
				if (s_move == null) s_move = param.s_move;
				if (s_name == null) {
					s_name = param.s_name;
					bInvalidApplet = param.bInvalidApplet;
				}
				if (s_param == null) s_param = param.s_param;
				if (s_param0 == null) s_param0 = param.s_param0;
				if (s_param1 == null) s_param1 = param.s_param1;
				if (s_param2 == null) s_param2 = param.s_param2;
				if (s_plan == null) s_plan = param.s_plan;
				if (s_relink == null) s_relink = param.s_relink;
				if (s_rename == null) s_rename = param.s_rename;
				if (s_shortcutIcon == null) s_shortcutIcon = param.s_shortcutIcon;
				if (s_template == null) s_template = param.s_template;
				if (s_templatetype == null) s_templatetype = param.s_templatetype;
				if (s_treeIcon == null) s_treeIcon = param.s_treeIcon;
				if (s_type == null) s_type = param.s_type;
				// An empty param is rebuilt from param0 to param2 joined by pipes. For example,
				// param0 "|x|", param1 null and param2 "y" give "x||y".
				if (s_param == null || s_param.length() <= 0) {
					s_param = removePipes(s_param0) + "|";
					s_param += removePipes(s_param1) + "|" + removePipes(s_param2);
				}
			}

			// Strips one leading and one trailing pipe; null becomes empty.
			private String removePipes(String sval) {
				if (sval == null) sval = "";
				if (sval.startsWith("|")) {
					sval = sval.substring(1);
				}
				if (sval.endsWith("|")) {
					sval = sval.substring(0, sval.length()-1);
				}
				return sval;
			}

			private void setAttributeValues(Folder folder, String template) {

				if (s_type != null) {
					// The type must be an integer string, or parseInt throws into the
					// constructor's catch.
					folder.setTargetType(Integer.parseInt(s_type));
				}
				if (s_rename != null) {
					// new Boolean(String) is true only for "true" in any case; every other value
					// gives false.
					folder.setRename(new Boolean(s_rename));
				}
				if (s_move != null) {
					folder.setMove(new Boolean(s_move));
				}
				if (s_relink != null) {
					folder.setRelink(new Boolean(s_relink));
				}
				if (s_delete != null) {
					folder.setDelete(new Boolean(s_delete));
				}
				if (s_linkurl != null) {
					folder.setLinkURL(s_linkurl);
				}
				if (s_shortcutIcon != null) {
					folder.setBigIcon(s_shortcutIcon);
				}
				if (s_treeIcon != null) {
					folder.setIconClose(s_treeIcon);
					folder.setSmallIcon(s_treeIcon);
				}
				if (s_name != null) {
					folder.setTargetApplet(s_name);
				}
				if (s_param != null && s_param.length() > 0)
				{
					// Connection monitors never receive applet parameters.
					if (!(folder instanceof ConnectionMonitor)) {
						folder.setAppletParameters(s_param);
					}
				}
				if (folder instanceof ConnectionService) {
					ConnectionService cnts = (ConnectionService)folder;
					cnts.setPlanName(s_plan);
					cnts.setConnectionProfile(new Profile(null, template, s_templatetype, null));
				} else if (folder.getFolderType() == 14) {
					ServiceFolder srvf = (ServiceFolder) folder;
					int iMaxComp = -1;
					try {
						// An empty maxCompanies gives 0 and a non-numeric one leaves -1; for
						// example, "5" gives 5 and "x" gives -1.
						if (s_maxCompanies.length() > 0) {
							iMaxComp = Integer.parseInt(s_maxCompanies);
						} else {
							iMaxComp = 0;
						}
					} catch (NumberFormatException e) {
					}
					srvf.setServiceDetails(s_param2, s_servType, iMaxComp, sDirectory);
				}
			}

			public String toString()
			{
				// Lists the main attributes, each after a bracketed label and ending with ";"; the
				// install mode and the service fields are not included.
				String sep = ";";
				return
					"[0]" + bInvalidApplet + sep + "[1]" + s_delete + sep + "[2]" +
					s_linkurl + sep + "[3]" + s_move + sep + "[4]" + s_name +
					sep + "[5]" + s_param + sep + "[6]" + s_param0 + sep +
					"[7]" + s_param1 + sep + "[8]" + s_param2 + sep + "[9]" +
					s_plan + sep + "[0]" + s_relink + sep + "[A]" + s_rename +
					sep + "[B]" + s_shortcutIcon + sep + "[C]" + s_template +
					sep + "[D]" + s_templatetype + sep + "[E]" + s_treeIcon + sep +
					"[F]" + s_type + sep;
			}
	} // internal class END
}// Top Class END
