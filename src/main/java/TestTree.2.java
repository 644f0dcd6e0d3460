import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  UNDO-enabled LxMainTree
 */
/**
 * TestTree - abstracts all tree-based functionality
 */
public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener, FolderOpenerListener, LxActionListener, MenuListener , Runnable {

	private FolderTree ft;
	private String owner;
	// The entire tree
 	private Folder lxf;
	private Container parentFrame;

	private Folder fldCurrentSelectionChanged;

	private LxUndoManager undoMgr; 
	
	private OutPost opActive;

	/**
	 * Entries used to restore the folder positions in the tree
	 */
	private Vector vRestore = new Vector();

	static private Vector connectionslist, connectionsInTrash;

	protected LxmpConnection lxmpCon;


	public void addToConnectionVector(Object o){ 
		if(connectionsInTrash.contains(o)) 
			connectionsInTrash.removeElement(o);
		// A folder with a previous parent counts as being in the trash; it is first removed from
		// the trash list so that it is never held in both lists.
		if (((LxFolder) o).getPrevParent() == null)
			connectionslist.addElement(o);
		else
			connectionsInTrash.addElement(o);
	}

	private boolean addUNIXDocument(Folder selectedNode) {
	  boolean bDone = false;

	  if (!CommonPermissionTest(selectedNode)) {
		OkMessage("Adding an Unix document to this node is not possible");
		return bDone;
	  }
	  // Even when the permission check passes, nothing is added and the method returns false.
	  OkMessage("Adding a Unix document is not longer supported.");
	  return (bDone);
	}

	private boolean addWebLink(Folder selectedNode) {
	  boolean bDone = false;
	  Web newNode;
	  String sName;

	  if (!CommonPermissionTest(selectedNode)) {
		OkMessage("Adding a Web Link to this node is not possible");
		return bDone;
	  }

	  DocumentDialog dlgWeb = new DocumentDialog((Frame)parentFrame,  "Cache",
			  this,  selectedNode);
	  dlgWeb.setTitle("Add Web Link");
	  dlgWeb.setVisible(true);
	  String[] values = dlgWeb.getValues();

	  // A null value indicates that the dialog was canceled.
	  if (values != null) {
		  sName = values[0];
		  // Adding the new node
		  if (!checkDuplicateName(selectedNode, sName, selectedNode)) {
			// Type 2 gives a web link folder; values[2] holds the link address.
			newNode = (Web) getMeFolder(2, sName, selectedNode);
			newNode.setLinkURL(values[2]);
			newNode.setCache(false);
			addChild(selectedNode, newNode);
			ft.reload(selectedNode);
			ft.expandLxFolder(newNode);
			fldCurrentSelectionChanged = newNode;
			undoMgr.addUndo(0, newNode);
			bDone = true;
		  } else
			duplMesg(sName, selectedNode);
		  dlgWeb.dispose();
	  }
	  return bDone;
	}

	// Tests if a certain folder already exists, within a specific (parent) folder
	public boolean checkDuplicateName(Folder pFolder, String sName, Folder selectedNode) {
	  Folder theNode;
	  boolean bDuplicate  = false;
	  Enumeration e1      = pFolder.children();

	  while ((e1.hasMoreElements()) && (!bDuplicate)) {
		theNode = ((Folder) e1.nextElement());
		// The selected node itself is skipped, so renaming a folder to its own name does not count
		// as a duplicate.
		if ((theNode != selectedNode) &&
			(theNode.lxFolderName.equalsIgnoreCase(sName)))
		  bDuplicate = true;
	  }
	  return (bDuplicate);
	}
	
	// Tests if a certain folder already exists within a specific (parent) folder
	public boolean checkDuplicateName(Folder pFolder, String sName) {
	   Folder theNode;

	   boolean bFound = false;

	   if (pFolder != null) {
		   Enumeration e1 = pFolder.children();

		   while (e1.hasMoreElements()) {
			   theNode = ((Folder) e1.nextElement());
			   if (theNode.lxFolderName.equalsIgnoreCase(sName)) {
				   bFound = true;
				   break;
			   }
		   }
	   }
	   return bFound;
	}

	// Tests if a remote server with the same address and port already exists within a specific (parent) folder
	public boolean checkDuplicateAddress(Folder pFolder, String sAddress, int iPort) {
	  Enumeration e1 = pFolder.children();

	  while (e1.hasMoreElements()) {
		Folder theNode = ((Folder) e1.nextElement());
		// Only remote server folders (type 13) are compared, and both address and port must match.
		if (theNode.getFolderType() == 13 &&
			theNode.getIPAddress().equalsIgnoreCase(sAddress) &&
			theNode.getRemotePort() == iPort)
		  return true;
	  }
	  return false;
	}

	public boolean createNewConnection(boolean createConn, Folder folder) {	   
		 boolean theRet = false;
		 lockFolder(folder);
		 try {
			 lxmpCon.openLxmpConnection();
			 LxPortal.writeLog(this,"Opening Param Dialog ",64);
			 ParamDialog dlg = new ParamDialog((Frame) parentFrame,lxmpCon);
			 dlg.setVisible(true);
			 Profile connection = dlg.getProfile();
			 if (connection != null) {
			 	LxPortal.writeLog(this,"connection = "+connection,64);
				// The connection is added to the enclosing portal or remote server folder
				Folder fldTarget = folder;
				// Walks up to the nearest folder of type 0 or 13; if no ancestor has either type,
				// getParent() eventually returns null and the loop throws a NullPointerException.
				while (fldTarget.getFolderType()!=0 && fldTarget.getFolderType()!=13)
					fldTarget = (Folder)fldTarget.getParent();
				addConnection(connection, fldTarget, lxmpCon);
				theRet = true;   	
			 }
		 } catch (Exception e) {
			// When this fails, the error only goes to the log, no message is shown, and false is
			// returned.
			LxPortal.writeLog(this,e.getMessage(),64);
	    }
		  // The unlock is not in a finally block, so an Error thrown above leaves the folder
		  // locked.
		  unlockFolder(folder);
		  return theRet;
	  }

	private boolean createNewConnection(Folder folder) {
		 boolean theRet = false;
		 lockFolder(folder);
		 try {
			 openLxmpCon(folder);
			 ParamDialog dlg = new ParamDialog((Frame) parentFrame,lxmpCon);
			 dlg.setVisible(true);
			 Profile connection = dlg.getProfile();
			 if (connection != null) {
				addConnection(connection, folder, lxmpCon);
				theRet = true;
			 }
		 } catch (Exception e) {
			OkMessage(LxmpUtils.getExceptionText(e, "Error in createNewConnection()"));
		 }
		 unlockFolder(folder);
		 return theRet;
	}

	private Folder createNewFolder(Folder selectedNode) {
	  if (!CommonPermissionTest(selectedNode)) {
		OkMessage("Adding a folder to this node is not possible");
		return null;
	  }

	  lockFolder(selectedNode);
	  String[] labels = {"Name"};
	  eDialog dlg = new eDialog(parentFrame);
	  dlg.setText(null, "<New Folder>");
	  // Cancelling returns null and leaves the folder locked.
	  String[] values = dlg.show("Create New Folder", labels, labels);

	  // A null value indicates that the dialog was canceled.
	  if (values != null) {
		  if (!checkDuplicateName(selectedNode, values[0], selectedNode)) {
			Folder newNode = getMeFolder(0, values[0], selectedNode);
			addChild(selectedNode, newNode);
			ft.reload(selectedNode);
			ft.expandLxFolder(newNode);
			fldCurrentSelectionChanged = newNode;
			undoMgr.addUndo(0, newNode);
			return newNode;
		  }
		  duplMesg(values[0], selectedNode);
	  }
	  return null;
	}

	private boolean createCustomChannel(Folder folder) throws Exception {
		boolean bDone = false;
		// A custom channel needs at least one connection in the folder.
		if (getConnectionsList(folder).size() > 0) {
			openLxmpCon(folder);
			lockFolder(folder);
			Channel channel = new CustomWizardComp((Frame) parentFrame, folder, "Add Customized Scan Wizard", 550, 420,
					this, lxmpCon).getChannel();
			if (channel != null)
				bDone = addCustomChannel(channel, folder);
		} else
			OkMessage("No (active) connections existing.");
		return bDone;
	}

	public void addUndoAction(int iAction, Object theNode, String sParent) {
	  // A null parent name is stored as an empty string.
	  if (sParent == null)
		sParent = "";
	  undoMgr.addUndo(iAction, theNode, sParent);
	}

	public void delUndoAction(Object o, int iAction, int iLoc) {
	   undoMgr.removeUndo(o, iAction, iLoc);
	}

	private void addVectorToFolder(LxFolder fldParent, Vector v, int iType) {
		Enumeration e = v.elements();
		LxFolder theFolder;
		while (e.hasMoreElements()) {
			theFolder = (LxFolder)e.nextElement();
			// Any non-zero type marks the added folders as question groups.
			if (iType!=0)
				theFolder.setLxToolTip("Question Group");
			theFolder.copyServerInfo(fldParent);
			fldParent.addChild(theFolder);
		}
	}

	private Vector convertArrayToVector(Object[] list) {
		Vector v = new Vector();
		// Null entries are skipped, so the vector can be shorter than the array.
		for (int iX = 0; iX < list.length; iX++) {
			if (list[iX] != null)
				v.addElement(list[iX]);
		}
		return v;
	}

	public boolean checkDeleteNode(DefaultMutableTreeNode node) {
		return true;
	}

	// Cycle through a tree and return true if item is allowed to be deleted
	public boolean checkDeleteNode(LxFolder node) {
		// A re-configured catalog may be deleted, because it was
		// previously located in the trash
		if(node.getPrevParent() != null) return true; 

	    // Travel across a LxFolder
	    Enumeration e = node.breadthFirstEnumeration();
	    while (e.hasMoreElements()) {
		  LxFolder childNode =  (LxFolder) e.nextElement();
		  // A locked folder within the subtree prevents the deletion.
		  if (childNode.isFolderLocked()){
	    	  return false;
		    }
	    }


		int iType = ((Folder)node).getFolderType();
	  	if (iType == 5 ||
			iType == 6 ||
			iType == 11)
		    // These folders are not deleteable by the user
		    return false;
		  else if (iType == 14 && node.lxFolderName.equals("System Documenter"))  
		      // The System Documenter may be deleted
		      return true;
		  else if (((Folder)node).isInNeighborhood()) {
		    // Folders located in the server-neighbourhood 
		    // need the delete permission.
		    if (!((Folder)node).canDelete())
		    	return false;
		  } else {
			  // Checks all the folders located in the portal tree        			
			  String sOwner = ((Folder)node).getFolderOwner();
			  // The owner is compared without regard to case; a folder owned by "default" may be
			  // deleted by anyone.
			  if (!sOwner.equalsIgnoreCase(owner) &&
					  !((Folder)node).canDelete() &&
					  !sOwner.equalsIgnoreCase("default"))
				  return false;
		  }

	      // is planned channel active?
		  if (iType == 3 && ((Channel)node).getChannelType()==4) {
	        String state = checkPlanActive(node);
	    	  if (state !=null) {
				 // Only the states mapped to 1, 2, 3 and 17 allow a planned channel to be deleted;
				 // every other state blocks it.
				 switch (PlanStatus.stateToInt(state)) {
				   case 1:
				   case 2:
				   case 3:
				   case 17: break;
				   default: return false;
				 }
	    	  }
		  }

		return true;
	 }

	// Tests if a tree contains connection monitors or connection services
	public boolean checkForCmsAndCss(LxFolder node) {
		Enumeration e = node.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			LxFolder childNode = (LxFolder) e.nextElement();
			if (childNode instanceof ConnectionMonitor || childNode instanceof ConnectionService)
				return true;
		}
		return false;
	}

	// Returns the state of the active plan belonging to a channel, or null
	private String checkPlanActive(LxFolder node) {
		String sPlanName = ((Channel) node).getChannelPlanName();
		if (sPlanName != null) {
			String[] plans = null;
			try {
				openLxmpCon(node);
				String sFilter = LxPortal.PROFILE + "@" + LxPortal.sHostName + ";" + sPlanName + "-";
				plans = Plan.getActivePlans(lxmpCon, sFilter);
			} catch (Exception e) {}
			if (plans != null) {
				// The list holds pairs of plan name and plan state
				for (int iX = 0; iX < plans.length; iX += 2) {
					// Plans are matched by prefix, so the first active plan whose name starts with
					// the channel's plan name decides the state.
					if (plans[iX] != null && plans[iX].startsWith(sPlanName))
						return plans[iX + 1];
				}
			}
		}
		return null;
	}

	// Takes over the profile of the source folder when both profiles have the same type and template
	private boolean checkProfileCompatibililty(LxFolder node, LxFolder treeNode) {
		if (!(node instanceof ConnectionFolder))
			return false;
		if (!(treeNode instanceof ConnectionFolder))
			return false;
		Profile nodeProfile = ((ConnectionFolder) node).getConnectionProfile();
		Profile treeProfile = ((ConnectionFolder) treeNode).getConnectionProfile();
		// Type and template are joined into one string before comparing; for example type 1 with
		// template 23 gives the same "123" as type 12 with template 3.
		if (!("" + nodeProfile.getProfileType() + nodeProfile.getProfileTemplate())
				.equals("" + treeProfile.getProfileType() + treeProfile.getProfileTemplate()))
			return false;
		((ConnectionFolder) node).setConnectionProfile(treeProfile);
		return true;
	}

	public int checkProfileTypeCompatibililty(LxFolder node, LxFolder treeNode) {
		boolean bNodeIsComponent = node instanceof ConnectionMonitor || node instanceof ConnectionService;
		boolean bTreeNodeIsComponent = treeNode instanceof ConnectionMonitor || treeNode instanceof ConnectionService;
		// Monitors and services only fit into connection folders
		if (bNodeIsComponent && !(treeNode instanceof ConnectionFolder))
			return 1;
		// A component in the tree only accepts web links, documents and folders.
		if (bTreeNodeIsComponent && !(node instanceof Web) && !(node instanceof LxDocument) && !(node instanceof Folder))
			return 1;
		if (node instanceof ConnectionMonitor && treeNode instanceof ConnectionFolder) {
			Profile nodeProfile = ((ConnectionFolder) node).getConnectionProfile();
			Profile treeProfile = ((ConnectionFolder) treeNode).getConnectionProfile();
			// A monitor dropped on a connection folder needs the same type and template; on a
			// match it takes over the target's profile.
			if (!("" + nodeProfile.getProfileType() + nodeProfile.getProfileTemplate())
					.equals("" + treeProfile.getProfileType() + treeProfile.getProfileTemplate()))
				return 1;
			((ConnectionFolder) node).setConnectionProfile(treeProfile);
		}
		// 1 means the drop is rejected, and 3 means it is accepted.
		return 3;
	}

	public void clickedNode(DefaultMutableTreeNode node) {}

	public void closeCachedLxmpConnection() {
		// A cached connection is closed only when it is remote and no remote server is active;
		// local connections stay open.
		if (lxmpCon == null)
			LxmpUtils.DebgMesg("closeLxmpCon: LXMP connection was closed");
		else if (!lxmpCon.isRemote()) {
			if (LsPars.DEBUG_MODE)
				LxmpUtils.DebgMesg("closeLxmpCon: local  -> skipped");
		} else if (opActive != null) {
			if (LsPars.DEBUG_MODE)
				LxmpUtils.DebgMesg("closeLxmpCon: remote -> skipped");
		} else {
			LxmpUtils.DebgMesg("closeLxmpCon: close executed");
			lxmpCon.closeLxmpConnection();
			// Clearing the field makes the next use open a new connection.
			lxmpCon = null;
		}
	}

	private void closeRemoteServers() {
		OutPost[] servers = getTreeRemoteServers();
		if (servers != null) {
			for (int iX = 0; iX < servers.length; iX++) {
				try {
					servers[iX].disconnect();
				} catch (Exception e) {}
			}
		}
	}

	// Shows the new connection name (without host part) as subtitle
	private void connectionRenamed(LxFolder node, String sNewName) {
		if (node.getTargetType() != 1)
			return;
		String sName = sNewName;
		// For example, "conn@host" gives the subtitle "conn"; a name that starts with "@" is left
		// as it is.
		int iAt = sName.indexOf("@");
		if (iAt > 0)
			sName = sName.substring(0, iAt);
		makeSubTitle(node, sName);
	}

	private String deleteConfiguration(LxFolder node, String sTitle) {
		String sError = null;
		Configuration config = (Configuration) node;
		if (config.isOwnerOfServerFile()) {
			sError = config.deleteConfiguration(lxmpCon);
			// With a title the error is shown right away
			if (sError != null && sTitle != null) {
				MessageDialog.okMessage(sTitle, sError);
				sError = null;
			}
		}
		return sError;
	}

	// Renames an "SSA" folder to "Infor" and updates the product name in its applet parameters
	private void changeSSA2Infor(Folder fld) {
		// Assumes the name starts with a three-character prefix, for example "SSA Tools" becomes
		// "Infor Tools".
		fld.setLxFolderName("Infor" + fld.lxFolderName.substring(3));
		String sParams = fld.getAppletParameters();
		StringTokenizer st = new StringTokenizer(sParams, "|");
		int nTokens = st.countTokens();
		// The product name is the fourth '|' field; empty fields are dropped by StringTokenizer,
		// so they shift the positions.
		if (nTokens > 3) {
			String[] parts = new String[nTokens];
			int iX = 0;
			while (st.hasMoreTokens()) {
				parts[iX] = st.nextToken();
				iX++;
			}
			if (parts[3] != null && parts[3].startsWith("SSA ")) {
				parts[3] = "Infor" + parts[3].substring(3);
				String sNew = parts[0];
				for (int iY = 1; iY < parts.length; iY++)
					sNew = sNew + "|" + parts[iY];
				fld.setAppletParameters(sNew);
			}
		}
	}

  public void changeCurrentSelection(LxFolder sBoxText) {
	  setCurrentSelection(sBoxText);
	  ft.expandAndSelect(sBoxText);
	  fldCurrentSelectionChanged = (Folder) sBoxText;
  }
  
  public boolean checkMovement(DefaultMutableTreeNode node, DefaultMutableTreeNode treeNode) {return true;}
  public boolean checkMovement(LxFolder node, LxFolder treeNode) {return false;}
  
  // locked folder analysis (examine lock status of all conf. files)
  public void checkLockedFolders(boolean bMine) {
	  // Unless bMine is set, the scan runs only once for each time the global flag is set.
	  if (!bMine && !LxPortal.bCheckLockedFolders)
		  return;
	  LxPortal.bCheckLockedFolders = false;
	  Enumeration e = lxf.breadthFirstEnumeration();
	  while (e.hasMoreElements()) {
		  Folder fld = (Folder) e.nextElement();
		  if (fld.getFolderType() == 15)
			  ((Configuration) fld).checkLockedState(bMine);
	  }
  }

  private void buildTree(LxmpConnection lxmpCon, String sTree, Folder root) {
	  LxPortal.statusShow("Creating tree from configuration");
	  LxmpUtils utility = new LxmpUtils();
	  if (utility.parseFile(null, sTree, true)) {
		  Element elem = utility.elem;
		  if (elem != null) {
			  NodeList nodes = elem.getChildNodes();
			  if (nodes != null) {
				  for (int iX = 0; iX < nodes.getLength(); iX++) {
					  Node node = nodes.item(iX);
					  if (node.getNodeType() == Node.ELEMENT_NODE)
						  fillParameters(node, root);
				  }
			  }
		  }
	  } else
		  OkMessage(utility.sError);

	  // Restore index, old parent and previous parent of the folders
	  for (int iX = 0; iX < vRestore.size(); iX++) {
		  // Each restore entry pairs a folder with its saved position string, split on '#'
		  // characters; at least four tokens are needed, the first is skipped, then come index,
		  // old parent and previous parent.
		  Object[] entry = (Object[]) vRestore.elementAt(iX);
		  Folder fld = (Folder) entry[0];
		  String sOld = (String) entry[1];
		  StringTokenizer st = new StringTokenizer(sOld, "##");
		  if (st.countTokens() >= 4) {
			  LxmpUtils.DebgMesg("++ iX = " + iX + "; f = " + fld.lxFolderName + "; id = "
					  + fld.getIdNumber() + "; old = " + sOld);
			  st.nextToken();
			  String sIndex = st.nextToken();
			  String sOldParent = st.nextToken();
			  String sPrevParent = st.nextToken();
			  int iIndex = 0;
			  // The token "0" means no saved index or parent; any other index token has to parse
			  // as an integer or parseInt throws.
			  if (!sIndex.equals("0"))
				  iIndex = Integer.parseInt(sIndex);
			  fld.setPrevIndex(iIndex);
			  LxFolder parent = null;
			  if (!sOldParent.equals("0"))
				  parent = getFolderViaRestoreList(sOldParent);
			  fld.setOldParent(parent);
			  // A previous parent that equals the old parent reuses the folder already looked up,
			  // so the restore list is searched only once.
			  if (sPrevParent.equals("0"))
				  parent = null;
			  else if (!sPrevParent.equals(sOldParent))
				  parent = getFolderViaRestoreList(sPrevParent);
			  fld.setPrevParent(parent);
		  }
	  }
  }

// Fills a menu with the connection services or connection monitors available for a connection folder
private void addStuffToMenu(JMenu serverMenu, String selection, Folder f) {
	if (serverMenu.getItemCount() > 0) {
		try {
			serverMenu.removeAll();
		} catch (Exception e) {
			MessageDialog.okMessage("Adding to Menu", e.getMessage());
		}
	}
	Profile connection = ((ConnectionFolder) f).getConnectionProfile();
	try {
		lxmpCon.openLxmpConnection();
	} catch (Exception e) {
		OkMessage("Error: adding to Menu\n" + LxmpUtils.getExceptionText(e));
	}
	if (selection.equalsIgnoreCase("connection services")) {
		LxmpConnection lxmpLogin = LxPortal.lxmpLogin;
		if (f.isRemoteFolder()) {
			Vector vOutPosts = findOutPost(f, false);
			// The remote login is used only when exactly one OutPost is found; otherwise it is
			// null and the stack is dumped.
			if (vOutPosts.size() != 1)
				lxmpLogin = null;
			else
				lxmpLogin = ((OutPost) vOutPosts.elementAt(0)).getLxmpLoginRemote();
			if (lxmpLogin == null) {
				LxmpUtils.DebgMesg("Function addStuffToMenu: folder " + f.lxFolderName
						+ "\n\tReference to OutPost instance without LXMP connection");
				Thread.dumpStack();
			}
		}
		ConnectionService[] services = getComponentList(f, lxmpLogin)
				.getConnectionServicesByTemplateAndType(connection.getProfileTemplate(),
				connection.getProfileType());
		boolean bAdded = false;
		if (services != null) {
			initialiseConnectionServices(services, connection, 0, lxmpCon);
			for (int iX = 0; iX < services.length; iX++) {
				if (!isAlreadyAdded(services[iX], f) && services[iX].getOpenEnabled()) {
					bAdded = true;
					LxMenuItem item = new LxMenuItem(services[iX].lxFolderName, services[iX]);
					item.addActionListener(this);
					item.setActionCommand("9004");
					serverMenu.add(item);
				}
			}
		}
		// The submenu stays disabled when no service was added.
		serverMenu.setEnabled(bAdded);
		return;
	}
	// Option 0 is used for the "default" selection and 1 for every other selection.
	int iOption = 1;
	if (selection.equalsIgnoreCase("default"))
		iOption = 0;
	parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	ConnectionMonitor[] monitors = RepositoryReader.getConnectionMonitors(((ConnectionFolder) f)
			.getConnectionProfile(), owner, iOption, lxmpCon);
	// The cursor is not reset if reading the monitors throws.
	parentFrame.setCursor(LxPortal.LxCursor);
	boolean bAdded = false;
	if (monitors != null) {
		initialiseConnectionMonitors(monitors, connection);
		for (int iX = 0; iX < monitors.length; iX++) {
			if (!isAlreadyAdded(monitors[iX], f)) {
				bAdded = true;
				LxMenuItem item = new LxMenuItem(monitors[iX].lxFolderName, monitors[iX]);
				item.addActionListener(this);
				item.setActionCommand("9003");
				serverMenu.add(item);
			}
		}
		serverMenu.setEnabled(bAdded);
	}
}
}
