import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener, FolderOpenerListener, LxActionListener, MenuListener, Runnable {

	private AppletContext aplc;
	private boolean bSkipXmlApp;
	private ComponentList cl;
	private static Vector connectionsInTrash;
	private static Vector connectionslist;
	private Folder currentselection;
	private Folder lxf;
	protected LxmpConnection lxmpCon;
	private String owner;
	private Container parentFrame;
	private RemoteServers rmtSrvrs;
	private Folder trash;
	private LxUndoManager undoMgr;
	private Vector vRestore = new Vector();

	/**
	 * Collects the folders of the enumeration that lie on the same remote host and
	 * port as the given folder and need a delete request on the server; every
	 * visited folder gets its delete state set.
	 */
	private Vector fetchRemoteActions(Enumeration enumeration, LxFolder folder) {
		Vector vDelete = new Vector();
		String host = folder.getRemoteHost();
		int port = folder.getRemotePort();
		// The loop runs once for the given folder and then for each element of the enumeration; it
		// ends when the enumeration is exhausted, because the folder is reset to null at the end
		// of each pass.
		do {
			// Only folders not yet handled (state 0) on the same host, compared
			// case-insensitively, and the same port are processed; all others keep their state and
			// are skipped.
			if ((folder.iDeleteDone == 0) && (port==folder.getRemotePort() ) && host.equalsIgnoreCase(folder.getRemoteHost())) {
				boolean doDelete = false;
				boolean isOwner = ((Folder)folder).getFolderOwner().equalsIgnoreCase(LxPortal.PROFILE);
				// State 2 marks a folder as handled without a server request; state 1 marks one
				// that is queued in the returned vector for deletion on the server.
				int newStatus = 2;
				
				if (folder instanceof ConnectionFolder) {
					ConnectionFolder tmpWrk2 = (ConnectionFolder) folder;
					if (tmpWrk2.getConnectionType() == 0) {
						if (isOwner) {
							doDelete = true;
						} else {
							// A connection of type 0 owned by another profile gets no server
							// request; it is removed here at once instead.
							deleteConnectionPermanently(tmpWrk2);
						}
					}
				} else if (folder instanceof Channel) {
					Channel tmpWrk2 = (Channel) folder;
					if (tmpWrk2.getChannelType() == 4) {
						if (isOwner) doDelete = true;
					}
				} else if (folder instanceof Configuration) {
					doDelete = ((Configuration) folder).isOwnerOfServerFile();
				} else if (folder instanceof OutPost) {
					// An outpost only drops its server entry and is never added to the delete
					// vector.
					LxPortal.removeServerInfo(folder.srvRef);
				}
				
				if (doDelete) {
					newStatus = 1;
					vDelete.addElement(folder);
				}
				folder.iDeleteDone = newStatus;
			}
			folder = null;
			if (enumeration.hasMoreElements()) {
				folder = (LxFolder) enumeration.nextElement();
			}
		} while (folder != null);
		return vDelete;
	}

	/**
	 * Builds the children of fld from the child elements of a "folder" node, recursing into nested
	 * folders. Returns null when processing must stop, so the caller drops the whole subtree.
	 */
	private Folder fillParameters(Node node, Folder fld) {
		Folder tmpWrk;
		NodeList nl;
		
		fld.setOpener(aplc);
		fld.setOpenerListener(this);
		
		if (node.getNodeName().equals("folder")) {
			if (!node.hasChildNodes()) {
				return fld;
			} else {
				nl = node.getChildNodes();
			}
		}
		else {
			return fld;
		}
		
		for (int i = 0; i < nl.getLength(); i++) {
			Node node2 = nl.item(i);
			String sNode0 = node2.getNodeName();
			
			if (sNode0.equals("folder")) {
				Node ntmp;
				String atrType = null;
				String attrVal = null;
				int iType = -1;
				Folder newfld = null;
				NamedNodeMap nnm = node2.getAttributes();
				if (nnm != null) {
					ntmp = nnm.getNamedItem("type");
					if (ntmp != null) {
						atrType = ntmp.getNodeValue();
						// A non-numeric type throws NumberFormatException out of this method; a
						// missing type leaves -1 and the element is skipped.
						if (atrType != null) iType = Integer.parseInt(atrType);
					}
					ntmp = nnm.getNamedItem("attr");
					if (ntmp != null) attrVal = ntmp.getNodeValue();
					if (attrVal == null) attrVal = "";
				}
				if (iType < 0) {
					continue;
				}
				switch (iType) {
				case 11 :
					continue;
				case 12 :
					newfld = rmtSrvrs.getRoot();
					break;
				case 13 :
					// attr holds name###address###port###owner[###extra]
					StringTokenizer st = new StringTokenizer(attrVal, "###");
					String iAdr = null;
					int iAdrP;
					String fName = null;
					String oName = null;
					String tName = null;
					// Fewer than four tokens leave newfld null, so the entry is skipped.
					// StringTokenizer treats every '#' as a delimiter and merges runs of them, so
					// empty fields between separators are lost and the later tokens move up.
					if (st.countTokens() >= 4) {
						fName = st.nextToken();
						iAdr = st.nextToken();
						String sPort = st.nextToken();
						oName = st.nextToken();
						if (st.hasMoreTokens()) tName = st.nextToken();
						iAdrP = Integer.parseInt(sPort);
						
						newfld = (Folder) new OutPost(oName, iAdr, iAdrP, fName, tName, null);
						
						if (newfld != null) {
							// Default connections are turned off while the outpost is set up and
							// added, then the previous setting is put back; an exception here
							// would leave them turned off.
							boolean oldcd = LxPortal.isDefaultConnectionAllowed;
							LxPortal.isDefaultConnectionAllowed = false;
							
							((OutPost) newfld).initConnectedState(true);
							rmtSrvrs.addOutPost((OutPost) newfld);
							// The undo entry that adding the outpost just created is removed, so
							// loading from XML cannot be undone.
							undoMgr.removeUndo(newfld, -1, -1);
							
							LxPortal.isDefaultConnectionAllowed = oldcd;
						}
					}
					break;
				default :
					newfld = initFolderByType(iType, fld, attrVal);
				}
				if (newfld == null) continue;
				
				// Remote parents always pass their server info on to the child; local parents pass
				// it only when the child has none of its own.
				if (newfld.srvRef == null  ||  fld.bIsRemoteFolder) {
					newfld.copyServerInfo(fld);
				}
				newfld.setFolderOwner(fld.getFolderOwner());
				// A null result from the recursion skips this child but does not stop its
				// siblings.
				tmpWrk = fillParameters(node2, newfld);
				if (tmpWrk != null) {
					fld.addChild(tmpWrk);
					
					if (tmpWrk instanceof OutPost) {
						((OutPost) tmpWrk).setNotConnectedIcons();
					}
				}
			}
			
			// A "folder" element also reaches this check. It calls getFirstChild without a null
			// check, so an element with no children throws NullPointerException.
			if (node2.getNodeType() == Node.ELEMENT_NODE) {
				String nn = node2.getNodeName();
				String nvn = node2.getFirstChild().getNodeValue();
				
				if (bSkipXmlApp) {
					// After a "CompoList" step has failed, an "Xmlapp" value stops loading of
					// every folder from then on, because bSkipXmlApp is never reset here.
					if (nvn.equals( "Xmlapp" )) return null;
				}
				tmpWrk = switchProcess(node2, nn, nvn, fld);
				if (tmpWrk != null) {
					// switchProcess may return another folder, and later children are then added
					// to it instead of the original.
					fld = tmpWrk;
				} else {
					if (nvn.equals( "CompoList" )) bSkipXmlApp = true;
					return null;
				}
			}
		}
		
		return fld;
	}

	private Vector filterBadNodes(Vector vNodes, Profile profile, boolean bWarn, int type) {
		
		Vector vURN = new Vector();
		ConnectionService 	cs;
		
		for (int j = 0; j < vNodes.size(); j++) {
			cs = (ConnectionService) vNodes.elementAt(j);
			if (cs.getOpenEnabled()) {
				vURN.addElement(cs);
			} else {
				if (bWarn) ppAbsentMesg(type, profile, cs.getPlanName());
			}
		}
		// The marker string "error" at index 0 tells callers that at least one service was
		// dropped. Callers must check for it and remove it before casting the elements.
		if (vNodes.size() > vURN.size())  vURN.insertElementAt("error", 0);
		return vURN;
	}

	public void finalize() {
	}

	/**
	 * Walks up from the folder, preferring the previous parent over the tree parent, until an
	 * OutPost is found. The result holds the outpost first, then "login needed" if it is not
	 * connected, then "login failed" if the login attempt returned non-null.
	 */
	private Vector findOutPost(LxFolder fld, boolean doConnect) {
		OutPost outPost = null;
		LxFolder possOPparent = fld.getPrevParent();
		if (possOPparent == null) possOPparent = fld;
		while (possOPparent != null  &&   ! (possOPparent instanceof OutPost)) {
			if (possOPparent.getPrevParent() != null) {
				possOPparent = possOPparent.getPrevParent();
			} else {
				possOPparent = (LxFolder) possOPparent.getParent();
			}
		}
		outPost = (OutPost) possOPparent;
		if (outPost == null) {
			LxmpUtils.DebgMesg("++ findOutPost [op == null]: f = "+fld.lxFolderName);
			return null;
		}
		
		Vector vWrk = new Vector();
		vWrk.addElement(outPost);
		
		if (outPost.isServerUpAndConnected(false, true)) {
			return vWrk;
		}
		vWrk.addElement("login needed");
		if ( ! doConnect) return vWrk;
		
		if (outPost.doJustLogin(false, 1) != null) {
			vWrk.addElement("login failed");
		}
		return vWrk;
	}

	private void folderDump(Folder fld, String path) {
		String fdr = "profiles/"+LxPortal.PROFILE+"/";
		
		Vector doc = LxPortal.prFld.folderToXml(fld);
		if (doc != null) {
			fdr += path;
			LxmpUtils.DebgMesg("Writing XML file "+fdr);
			int rc = LxPortal.lxmpLogin.writeFile(doc, fdr);
			if (rc != 0) {
				LxmpUtils.ConsMesg("++ dump of folders failed ["+rc+" returned]");
			}
		}
	}

	/**
	 * Returns the index of the last child when that child is of type 12, -1 when it is of another
	 * type, and 0 when there are no children.
	 */
	private int getChildNumber(DefaultMutableTreeNode treeNode) {
		int iNewChild = treeNode.getChildCount();
		if (iNewChild > 0) {
			iNewChild--;
			Folder fLast = (Folder) treeNode.getChildAt(iNewChild);
			if (fLast.getFolderType() != 12) {
				LxmpUtils.DebgMesg("++ getChildNumber: child = "+fLast.lxFolderName);
				iNewChild = -1;
			}
		} else {
			iNewChild = 0;
		}
		return iNewChild;
	}

	/**
	 * Returns the component list of the folder's outpost, or the local one,
	 * creating and caching it when missing.
	 */
	public ComponentList getComponentList(Folder lxf, LxmpConnection lc) {
		ComponentList   cl;
		OutPost         outPost = null;
		Vector          vWrk;
		String          msg = "<???>";
		String          uri;
		
		if (lxf != null) {
			msg = lxf.lxFolderName;
			if (lxf instanceof OutPost) {
				outPost = (OutPost) lxf;
			} else if (lxf.isRemoteFolder()) {
				vWrk = findOutPost(lxf, false);
				if (vWrk != null) outPost = (OutPost) vWrk.elementAt(0);
			}
		}
		if (outPost != null) {
			if ((cl = outPost.cl) == null) {
				// The address comes from the given folder when there is one. A new list is cached
				// on the outpost, so later calls for any folder under it reuse the list.
				if (lxf != null)  uri = lxf.getIPAddress()+":"+lxf.getRemotePort();
				else              uri = outPost.getIPAddress()+":"+outPost.getRemotePort();
				cl = new ComponentList("http://"+uri, lc);
				outPost.cl = cl;
			}
		} else if ((cl = this.cl) == null) {
			cl = new ComponentList(LxPortal.sCodeBase, lc);
			this.cl = cl;
		}
		if (cl == null) {
			LxmpUtils.ConsMesg("failed to obtain ComponentList details [folder "+msg+"]");
		}
		return cl;
	}

	private Vector getConnectionMonitors(ConnectionFolder conF) {
		Profile conProfile = conF.getConnectionProfile();
		ConnectionMonitor[] cClientMonitors = null;
		Vector eMonitors = null;
		try {
			openLxmpCon(conF);
			this.parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			cClientMonitors = RepositoryReader.getConnectionMonitors(conF.getConnectionProfile(), this.owner, this.lxmpCon);
			this.parentFrame.setCursor(LxPortal.LxCursor);
			// When an exception is thrown, the wait cursor stays in place and the cached
			// connection is not closed.
			closeCachedLxmpConnection();
		} catch (Exception e) {
			OkMessage(e.getMessage()+"open lxmpconnection");
		}
		if (cClientMonitors == null) return null;
		initialiseConnectionMonitors(cClientMonitors, conProfile);
		eMonitors = convertArrayToVector(cClientMonitors);
		
		Enumeration children = conF.depthFirstEnumeration();
		while (children.hasMoreElements()) {
			LxFolder child = (LxFolder) children.nextElement();
			
			if (child instanceof ConnectionMonitor ) {
				String monitorQuestion = ((ConnectionMonitor)child).getMonitorQuestion();

				for (int z = 0; z < eMonitors.size(); z++) {
					ConnectionMonitor eMon = (ConnectionMonitor) eMonitors.elementAt(z);
					String qWrk = eMon.getMonitorQuestion();
					
					// drop monitors already present under the connection
					if (monitorQuestion.equalsIgnoreCase(qWrk)) {
						// Only the first monitor whose question matches, compared
						// case-insensitively, is removed for each existing child.
						eMonitors.removeElementAt(z);
						break;
					}
				}
			}
		}
		
		if ( ! conF.isRemoteFolder()) {
			return eMonitors;
		} else {
			for (int i = 0; i < eMonitors.size(); i++) {
				LxFolder prm = (LxFolder) eMonitors.elementAt(i);
				prm.copyServerInfo(conF);
			}
			return eMonitors;
		}
	}

	/**
	 * Fetches the question groups (type 1) or the connection services of the
	 * connection's profile, leaving out those already in the recycle bin or in the tree.
	 */
	private Vector getConnectionServices(int serviceType, boolean onlyOne, ComponentList objComponentList, ConnectionFolder conF, LxmpConnection lxmpCon) {
		Vector vWrk		 = null;
		Vector eServices = null;
		ConnectionService[] clientServices = null;
		Profile conProfile = conF.getConnectionProfile();
		Enumeration enum1;
		String planName;
		
		try {
			String msg = "";
			objComponentList = getComponentList(conF, lxmpCon);
			if (serviceType == 1) {
				clientServices = objComponentList.getMonitorGroupsByTemplateAndType(conProfile.getProfileTemplate(), conProfile.getProfileType());
				msg = "question groups";
			} else {
				clientServices = objComponentList.getConnectionServicesByTemplateAndType(conProfile.getProfileTemplate(), conProfile.getProfileType());
				msg = "connection services";
			}
			if (clientServices == null) {
				if (onlyOne) OkMessage("No "+msg+" found for this connection");
				return null;
			}
			
			enum1 = trash.breadthFirstEnumeration();
			// The recycle bin itself comes first in a breadth-first enumeration, so it is skipped.
			if (enum1.hasMoreElements()) enum1.nextElement();  // skip the recycle bin itself
			vWrk = new Vector();
			while (enum1.hasMoreElements()) {
				LxFolder f1 = (LxFolder) enum1.nextElement();
				LxFolder f2 = f1.getPrevParent();
				if (f2 != null  &&  f2.equals(conF)) {
					vWrk.addElement(f1);
				}
			}
			// This check is always true; the loop runs zero times when the recycle bin holds
			// nothing for this connection.
			if (vWrk.size() >= 0) {
				for (int i = 0; i < vWrk.size(); i++) {
					String s = ((ConnectionService) vWrk.elementAt(i)).lxFolderName;
					for (int j = 0;  j < clientServices.length;  j++) {
						ConnectionService c = clientServices[j];
						planName = c.lxFolderName;
						if (planName.equalsIgnoreCase(s)) {
							if (onlyOne) {
								OkMessage((("Entry ")+ s+ " skipped.")+ "\nSimilar object already present in Recycle Bin.");
							}
							
							// When there is only one service in total, a match returns null. With
							// more services the match is nulled out, so
							// initialiseConnectionServices and the later casts receive an array
							// that may contain null entries.
							if (clientServices.length == 1) {
								return null;
							}
							clientServices[j] = null;
						}
					}
				}
			}
			
			initialiseConnectionServices(clientServices, conProfile, serviceType, lxmpCon);
			eServices = convertArrayToVector(clientServices);
			eServices  = filterBadNodes(eServices, conProfile, onlyOne, serviceType);
			// The "error" marker from filterBadNodes is removed here; if it was the only entry, no
			// usable services are left.
			if (eServices.size() > 0) {
				if (eServices.elementAt(0) instanceof String) {
					eServices.removeElementAt(0);
					if (eServices.size() <= 0) return null;
				}
			}
			
			int n1 = eServices.size();
			enum1 = conF.depthFirstEnumeration();
			while (enum1.hasMoreElements()) {
				LxFolder fChild = (LxFolder) enum1.nextElement();
				if (fChild instanceof ConnectionService) {
					planName = fChild.lxFolderName;
					for (int z = 0; z < eServices.size(); z++) {
						ConnectionService eS = (ConnectionService) eServices.elementAt(z);
						String qWrk = eS.lxFolderName;
						
						if (planName.equalsIgnoreCase(qWrk)) {
							eServices.removeElementAt(z);
							break;
						}
					}
				}
			}
			int n2 = eServices.size();
			if (n1 > n2) {
				if (n2 <= 0) {
					if (onlyOne) OkMessage("All defined "+msg+" already present in tree");
					return null;
				}
				// For example, with 5 services fetched and 2 already in the tree, n1 is 5 and n2
				// is 3, so the message reports 2 skipped.
				if (onlyOne) OkMessage("Some "+msg+" already present in tree [" + (n1-n2)+" was/were skipped]");
			}
			
			if ( ! conF.isRemoteFolder()) {
				return eServices;
			} else {
				LxFolder  prm = null;
				for (int i = 0; i < eServices.size(); i++) {
					prm = (LxFolder) eServices.elementAt(i);
					prm.copyServerInfo(conF);
				}
				
			}
			
		} catch (Exception e) {
			eServices = null;
			if (onlyOne) {
				String msg = e.getMessage();
				if (msg == null) msg = e.getClass().getName();
				e.printStackTrace();
				OkMessage("Error during getConnectionServices().\nDetails: "+msg);
			}
		}
		return eServices;
	}

	public Vector getConnectionsList(ServerInfo si) {
		Vector vWrk = null;
		if (si != null) {
			boolean doLog = LsPars.DEBUG_MODE;
			if (doLog) LxPortal.writeLog(si, "getConnectionsList: "+si.getHostAndPort(), 2);
			vWrk = new Vector();
			for (int i = 0; i < connectionslist.size(); i++) {
				ConnectionFolder t = (ConnectionFolder) connectionslist.elementAt(i);
				String flag = "skip ";
				if (si.equals(t.srvRef)) {
					vWrk.addElement(t);
					flag = "match";
				}
				if (doLog) LxPortal.writeLog(t, flag+": srvRef = "+t.srvRef.getHostAndPort()+"; fld = "+t.lxFolderName, 2);
			}
		}
		return vWrk;
	}
	
	public Vector getConnectionsList(String esHttp, int port) {
		Vector vWrk;
		if (esHttp == null) return null;
		boolean doLog = LsPars.DEBUG_MODE;
		if (doLog) LxPortal.writeLog(this, "getConnectionsList: host = "+esHttp+"; port = "+port, 2);
		vWrk = new Vector();
		for (int i = 0; i < connectionslist.size(); i++) {
			ConnectionFolder t = (ConnectionFolder) connectionslist.elementAt(i);
			String flag = "skip ";
			// A negative port matches any port. The host must match case-insensitively or through
			// matchSpecial.
			if (( ! (port >= 0) || port == t.getRemotePort())
			&&   (esHttp.equalsIgnoreCase(t.getRemoteHost()) || LxmpConnection.matchSpecial(esHttp, t))) {
				vWrk.addElement(t);
				flag = "match";
			}
			if (doLog) LxPortal.writeLog(t,  flag+": fld = "+t.lxFolderName+"; host = "+t.getRemoteHost(), 2);
		}
		return vWrk;
	}
	
	public Vector getConnectionsList(int what, Folder tested) {  //  what: testing also the recycle bin ...
		Vector vWrk = getConnectionsList(tested);
		// A non-zero value of what also adds the connections held in the recycle bin.
		if (what != 0  &&  connectionsInTrash.size() > 0) {
			Object ttt;
			for (int i = 0; i < connectionsInTrash.size(); i++) {
				ttt = connectionsInTrash.elementAt(i);
				if (ttt instanceof ConnectionFolder) vWrk.addElement(ttt);
			}
		}
		return vWrk;
	}
	
	public Vector getConnectionsList(Folder tested) {
		return (tested.srvRef == null)? getConnectionsList(tested.getRemoteHost(), tested.getRemotePort()) : getConnectionsList(tested.srvRef);
	}
	
	public Channel getCurrentChannel() {
		if (currentselection instanceof Channel) return (Channel) currentselection;
		return null;
	}
	
	public LxFolder getCurrentSelection() {
		return currentselection;
	}
	
	public ConnectionService getCurrentService(Folder conF) {
		if (conF == null) return null;
		if (conF instanceof ConnectionService) {
			return (ConnectionService) conF;
		}
		return null;
	}
	
	public Vector getExistingConfigurations(String type, ServerInfo si) {
		if (si == null) return null;
		Vector vWrk = new Vector();
		Enumeration enne = this.lxf.breadthFirstEnumeration();
		while (enne.hasMoreElements()) {
			Folder conf = (Folder) enne.nextElement();
			
			if (conf instanceof Configuration  &&  si.equals(conf.srvRef)) {
				Folder srv = (Folder) conf.getParentFolder();
				if (srv instanceof ServiceFolder) {
					if (type.equals(((ServiceFolder) srv).getSubDirectory())) {
						vWrk.addElement(conf);
					}
				}
			}
		}
		return vWrk;
	}

	/**
	 * Takes the folder of the menu item, applies the settings for the given
	 * undo id and copies the server info of the parent to it.
	 */
	private Folder getFolderByID(int id, Object rif, Folder parent) {
		Object g = ((LxMenuItem) rif).getFolder();
		
		switch (id) {
		case 9000 :
			((Folder) g).setRename(false);
			((Folder) g).setRelink(false);
			((Folder) g).setDelete(true);
			break;
		case 9005 :
			((Folder) g).setFolderOwner(owner);
			break;
		}
		((Folder) g).copyServerInfo(parent);
		
		return (Folder) g;
	}

	public String getFolderNameViaIdnumber(String cmd) {
		String extr = "";
		// Accepts "#nd<number>" with an optional "@suffix". For example, "#nd12@x" looks up the
		// folder with id 12 and returns its name followed by "@x". Unparsable or non-positive ids
		// return the input without the suffix.
		if ( ! cmd.startsWith("#nd")) return cmd;
		int iPos = cmd.indexOf("@");
		if (iPos > 0) {
			extr = cmd.substring(iPos);
			cmd = cmd.substring(0, iPos);
		}
		int id_number = -1;
		try {
			id_number = new Integer(cmd.substring(3)).intValue();
		} catch (Exception e) {}
		
		if (id_number <= 0) return cmd;
		Enumeration sIt = lxf.breadthFirstEnumeration();
		while (sIt.hasMoreElements()) {
			Folder s = (Folder) sIt.nextElement();
			if (s.getIdNumber() == id_number) return s.lxFolderName + extr;
		}
		return cmd;
	}

	private LxFolder getFolderViaRestoreList(String pathName) {
		LxFolder matchedFolder = null;
		Object recordToBeRestored[];
		// Matches either the exact path or the path followed by "##" and more text. The first
		// matching record in the restore list wins.
		String name = pathName+"##";
		String nameOfRec;
		for (int y = 0; y < vRestore.size(); y++) {
			recordToBeRestored = (Object[]) vRestore.elementAt(y);
			nameOfRec = (String) recordToBeRestored[1];
			if (nameOfRec.equals(pathName)  ||  nameOfRec.startsWith(name)) {
				matchedFolder = (LxFolder) recordToBeRestored[0];
				break;
			}
		}
		return  matchedFolder;
	}
}
