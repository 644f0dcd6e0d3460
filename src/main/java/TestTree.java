import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.util.Enumeration;
import java.util.StringTokenizer;
import javax.swing.JMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.NamedNodeMap;
import java.awt.Component;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import java.io.IOException;
import javax.swing.JButton;

/**
 * Swing applet that edits the portal folder tree. Menu actions are handed to a worker thread
 * through run(), and every structural change is recorded with the undo manager.
 */
public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener,
		FolderOpenerListener, LxActionListener, MenuListener, Runnable {

	/**
	 * Operation codes passed to the undo manager.
	 */
	public static final int MOVE = 1;
	public static final int CREATE = 0;
	public static final int DELETE = 2;
	public static final int RENAME = 3;
	public static final int CREATE_SHORTCUT = 4;
	public static final int RECOVER = 5;

	public String MyIPaddress;
	private ActionEvent actionEvent;
	private static final boolean bDocumentSupport = false;
	private boolean bShareReconstruct;
	private boolean bSharingDataPresent;
	private boolean bSkipXmlApp;
	private ComponentList cl;
	private static Vector connectionsInTrash;
	private static Vector connectionslist;

	public JPopupMenu currentpop;

	// The currently selected folder
	private Folder currentselection;

	public static int cwHeight = 400;
	public static int cwWidth = 440;

	private eDesktopListener edl;
	private Folder fldCurrentSelectionChanged;
	private Folder fldDummyNeighborhood;

	private FolderTree ft;
	private static int iCntMenus = 1;
	public static int iSeqDeleted;
	private Folder initFolder = null;
	private boolean isAnyDialogsOpened;
	private String lastOpenError;
	private LxFolder lockedFolder;

	private LxPropDialog lpd;

	private Folder lxf;
	protected LxmpConnection lxmpCon;
	public static int maxposition;
	private Neighborhood nHood;

	private LxObjectWriter oLow;

	private ShareDetails oShare;
	private OutPost opActive;
	private String owner;
	private Container parentFrame;
	private RemoteServers rmtSrvrs;
	private ShareDetails sharedetails;

	private Folder trash;

	private LxUndoManager undoMgr;

	private Vector vRestore = new Vector();

	private AppletContext aplc;

	public TestTree() {
		bSkipXmlApp = false;
		undoMgr = new LxUndoManager();
		isAnyDialogsOpened = false;
		bSharingDataPresent = false;
		oLow = null;
		oShare = null;
		MyIPaddress = null;
	}

	/**
	 * Only the listed folder type codes count as types that accept new content; any other code,
	 * including negative ones, returns false.
	 */
	private boolean CommonPermissionTest(final int typePlanGroup) {

		boolean worktodo = false;
		switch (typePlanGroup) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
		case 9:
		case 10:
		case 13:
		case 14:
		case 15:
			worktodo = true;
			break;
		}
		return worktodo;
	}

	private boolean CommonPermissionTest(final Folder f0) {

		// A folder that still has a previous parent is treated as in transit and never passes the
		// test, whatever its type.
		if (f0.getPrevParent() != null) {
			return false;
		}
		return CommonPermissionTest(f0.getFolderType());
	}

	private int OkMessage(final String msg) {
		return MessageDialog.Message(LxPortal.parentFrame, msg, LxPortal.sPortalName + " Portal", 1, -1);
	}

	private boolean YesNoMessage(final String msg) {
		boolean rc = false;
		// The dialog returns 0 for the first button, so only that button counts as yes.
		final int i = MessageDialog.Message(parentFrame, msg, LxPortal.sPortalName + " Portal", 1, 0);
		if (i == 0) {
			rc = true;
		}
		return rc;
	}

	public void actionPerformed(final ActionEvent action) {
		actionEvent = action;
		// Each action runs on its own thread so that the modal dialogs it opens do not block the
		// event thread. actionEvent is a single field, so a second action fired before run() reads
		// it replaces the first one.
		final Thread t = new Thread(this, "Action-" + action.getActionCommand());
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	/**
	 * Moves or inserts newChild under parent and then tells the tree model about it. The old index
	 * has to be read before the insert, because the insert detaches the node from its old parent;
	 * nodesWereRemoved needs the old index to update the view.
	 */
	private void addChild(final LxFolder parent, final LxFolder newChild) {
		ft.setTreeChanged(true);
		LxPortal.LxTreeChanged = true;
		final TreePath pPath = new TreePath(parent.getPath());
		final TreePath cPath = new TreePath(newChild.getPath());
		final TreePath pPathPath = pPath.getParentPath();
		final JTree tree = ft.getTree();
		final DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
		final int[] ixOld = new int[1];
		final LxFolder foOldParent = newChild.getParentFolder();
		if (foOldParent != null) {
			ixOld[0] = foOldParent.getIndex(newChild);
		} else {
			ixOld[0] = -1;
		}
		// Under the root, a non-default profile inserts the child one place before the position
		// from getChildNumber. If that number were 0, the index would be -1.
		if ((parent == ft.getRoot()) && (!LxPortal.PROFILE.equalsIgnoreCase("default"))) {
			final int ix = getChildNumber(parent);
			parent.insert(newChild, ix - 1);
		} else {
			parent.addChild(newChild);
		}
		// The row is read before the structure changes so that the parent row can be selected
		// again afterwards.
		final int row = tree.getRowForPath(pPath);
		if (ixOld[0] >= 0) {
			final Object[] obRemove = { newChild };
			dtm.nodesWereRemoved(foOldParent, ixOld, obRemove);
		}
		dtm.nodeStructureChanged(parent);
		ft.expandLxFolder(parent);
		if (parent.getOldParent() == null) {
			ft.changedNode(parent);
		}
		tree.expandPath(pPathPath);
		tree.expandPath(pPath.getParentPath());
		if (newChild.getChildCount() > 0) {
			tree.expandPath(cPath);
			tree.fireTreeExpanded(cPath);
		}
		tree.setSelectionRow(row);
		tree.validate();
		tree.repaint();

		// A folder that is being moved does not update the shared data. Otherwise the nearest
		// shared ancestor is updated, or the folder itself if it is a share. If no shared ancestor
		// exists, nothing is written.
		Folder f = (Folder) newChild;
		if (!f.beingMoved) {
			if (!f.isShare()) {
				// Use the nearest shared ancestor instead
				f = f.getSharedParent();
			}
			if (f != null) {
				LxPortal.statusShow("Update shared data for folder " + f.lxFolderName);
				final String err = LxObjectWriter.addSharedFolder(f);
				if (err != null) {
					OkMessage(err);
				}
			}
		}
		setCurrentSelection(newChild);

	}

	/**
	 * This method adds a configuration file to the folder given. It has a
	 * serverFileName and a tree name.
	 */
	public Configuration addConfiguration(final LxFolder node, final String treeName, final String serverFileName,
			final Folder fldMaster) {
		Configuration rc = null;

		// The same folder is passed as both the target and the context of the duplicate check. On
		// a duplicate the user is told and null is returned, so callers treat null as failure.
		final boolean bDup = checkDuplicateName((Folder) node, treeName, (Folder) node);
		if (bDup) {
			duplMesg(treeName, node);
		} else {
			rc = new Configuration(treeName, serverFileName);
			rc.setBigIcon(fldMaster.getIconURLString(1));
			rc.setSmallIcon(fldMaster.getIconURLString(0));
			rc.setIconClose(fldMaster.getIconURLString(2));
			rc.setOpenEnabled(true);
			rc.setFolderOwner(owner);

			rc.copyServerInfo(node);

			if (LsPars.DEBUG_MODE) {
				LxmpUtils.ConsMesg(rc.getValues());
			}
			addChild(node, rc);

			// Remembered so that the selection change can be processed later. The undo entry is
			// added only after the child is in the tree.
			fldCurrentSelectionChanged = rc;

			undoMgr.addUndo(CREATE, rc);
		}
		return rc;
	}

	/*
	 * Adds a configuration to the given folder. If 'nc' is null, an already
	 * existing configuration is selected in a dialog; otherwise the new
	 * configuration 'nc' is added to the tree and its changes are saved.
	 */
	public boolean addConfiguration(final Folder node, final NewConfiguration nc) {
		boolean rc = false;

		// The folder is locked here, but none of the return paths in this method unlock it.
		lockFolder(node);
		final Folder fldMaster = getComponentList(node, lxmpCon).getNamedFolder("Configuration");
		if (fldMaster == null) {
			OkMessage("Definitions for folder type Configuration missing");
			return rc;
		}

		if (nc == null) {
			/*
			 * An already existing configuration is selected
			 */
			LxPortal.statusShow("Add existing configuration to " + node.lxFolderName);
			final ConfigDialog cf = new ConfigDialog(lxmpCon, this, (ServiceFolder) node);
			final String strError = cf.getError();
			if (strError != null) {
				OkMessage(strError);
				return rc;
			}
			cf.setVisible(true);
			if (cf.isCancelled()) {
				return rc;
			}
			final String serverFileName = cf.getServerFileName();
			if (serverFileName != null) {
				/*
				 * success if addConfiguration() doesn't return null
				 */
				if (addConfiguration(node, cf.getTreeName(), serverFileName, fldMaster) != null) {
					rc = true;
				}
			}
		} else {
			final String serverFileName = nc.getServerFileName();
			if (serverFileName == null) {
				return rc;
			}

			/*
			 * A new configuration is added
			 */
			final Configuration cLast = addConfiguration(node, nc.getFolderName(), serverFileName, fldMaster);
			if (cLast != null) {
				rc = true;

				/*
				 * Save changes
				 */
				final int res = nc.configLib.saveChanges();
				// A save result of 0 keeps the configuration without a message. Only a negative
				// result removes it from the tree and from the undo history.
				if (res > 0) {
					rc = true;
				} else if (res < 0) {
					/*
					 * We were unable to save the new configuration: Remove it
					 * from the tree again
					 */
					cLast.removeFromParent();
					undoMgr.removeUndo(cLast, -1, -1);
					OkMessage(nc.configLib.lastSaveError);
				}
			}
			// The connection is detached from the library on every path that reaches here,
			// including a failed save.
			nc.configLib.setLxmpConnection(null);
		}
		return rc;
	}

	public Folder addConnection(final Profile conPar, final Folder newLxFolder, final LxmpConnection lxmpCon) {
		ConnectionFolder newFolder = null;
		final int folderType = newLxFolder.getFolderType();
		// Connections may only be added to folder type 0 or 13. For any other folder the profile
		// that was just created is deleted again, so it is not left orphaned.
		if ((folderType != 0) && (folderType != 13)) {
			MessageDialog
					.okMessage("Connection can not be added to folder " + newLxFolder.lxFolderName + ".");
			/*
			 * Delete the profile again
			 */
			try {
				conPar.deleteProfile(lxmpCon);
			} catch (final Exception excpt) {
				MessageDialog.okMessage("Add connection", excpt.getMessage());
			}
		} else {
			String owner = newLxFolder.getFolderOwner();
			// The check uses > 0, so a marker at the very start of the name (index 0) does not
			// switch the owner to default.
			if (conPar.getProfileName().indexOf("@default@") > 0) {
				owner = "default";
			}

			newFolder = addNewConnection(conPar, newLxFolder, owner, true, lxmpCon);
			if (newFolder != null) {
				/*
				 * Reload only the parent folder and expand it.
				 */
				ft.reload(newLxFolder);
				ft.expandLxFolder(newLxFolder);
				undoMgr.addUndo(CREATE, newFolder);
				/*
				 * mark the new created folder as a selected one
				 */
				setCurrentSelection(newFolder);
				fldCurrentSelectionChanged = newFolder;
			}
		}
		return newFolder;
	}

	private boolean addConnectionMonitorGroups(final Folder parent) {
		if (!(parent instanceof ConnectionFolder)) {
			return false;
		}
		lockFolder(parent);
		openLxmpCon(parent);
		ConnectionFolder parentConnFolder = (ConnectionFolder) parent;
		final Vector confServ = getConnectionServices(1, true, null, parentConnFolder, lxmpCon);
		if ((confServ != null) && (confServ.size() > 0)) {
			final ConnMonitorDialog cmDia = new ConnMonitorDialog((Frame) parentFrame, confServ, // repository
					// connection
					// monitor
					// groups
					"List of Question Groups", "Select the Question Groups to be added to the connection",
					"Question Groups", "Question Group");
			cmDia.setVisible(true);
			final Vector target = cmDia.getSelectedCM();
			if (target == null) {
				return false;
			}
			addVectorToFolder(parentConnFolder, target, 1);
			ft.reload(parentConnFolder);
			ft.expandLxFolder(parentConnFolder);
			undoMgr.addUndo(CREATE, target);
			return true;
		}
		return false;
	}

	private boolean addConnectionMonitors(final Folder parent) {
		boolean worked = false;
		lockFolder(parent);
		if (!(parent instanceof ConnectionFolder)) {
			return false;
		}
		final ConnectionFolder parentConnFolder = (ConnectionFolder) parent;
		final Vector confServ = getConnectionMonitors(parentConnFolder);
		if ((confServ == null) || (confServ.isEmpty())) {
			OkMessage("No Question available for this connection.");
			return worked;
		}
		final ConnMonitorDialog cmDia = new ConnMonitorDialog((Frame) parentFrame, confServ, // repository
				// connection
				// monitors
				"List of Questions", "Select the Questions to be added to the connection", "Questions",
				"Question");
		cmDia.setVisible(true);
		final Vector target = cmDia.getSelectedCM();
		if (target != null) {
			final String connproftxt = parentConnFolder.getConnectionProfile().getProfileName();
			// The profile name must contain '@'. Without it, mypos is -1 and substring throws an
			// exception.
			int mypos = connproftxt.indexOf("@");
			final String connprof = connproftxt.substring(0, mypos);
			final boolean isRemote = parentConnFolder.isRemoteFolder();
			LxFolder lxfolder;
			for (int i = 0; i < target.size(); i++) {
				lxfolder = (LxFolder) target.elementAt(i);
				if (isRemote) {
					lxfolder.copyServerInfo(parentConnFolder);
				}
				makeSubTitle(lxfolder, connprof);
			}
			sortConnMonVectorByName(target);
			// Questions are sorted by name before insertion, so the order of the user's selection
			// is not kept.
			addVectorToFolder(parentConnFolder, target, 0);
			ft.reload(parentConnFolder);
			ft.expandLxFolder(parentConnFolder);
			undoMgr.addUndo(CREATE, target);
			return true;
		}
		return worked;
	}

	private boolean addConnectionServices(final Folder parent) {
		lockFolder(parent);
		if (!(parent instanceof ConnectionFolder)) {
			return false;
		}
		openLxmpCon(parent);
		final Vector confServ = getConnectionServices(0, true, null, (ConnectionFolder) parent, lxmpCon);
		if ((confServ != null) && (confServ.size() > 0)) {
			final ConnMonitorDialog cmDia = new ConnMonitorDialog((Frame) parentFrame, confServ, // repository
					// connection
					// services
					"List of Connection Services", "Select the Connection Services to be added to the connection",
					"Connection Services", "Connection Service");
			cmDia.setVisible(true);
			final Vector target = cmDia.getSelectedCM();
			if (target == null) {
				return false;
			}
			addVectorToFolder(parent, target, 0);
			ft.reload(parent);
			ft.expandLxFolder(parent);
			undoMgr.addUndo(CREATE, target);
			return true;
		}
		return false;
	}

	/**
	 * Creates a new custom channel and adds it to the tree in folder "parent".
	 */
	private boolean addCustomChannel(final Channel ch, Folder parent) {
		boolean worked = false;
		if (checkDuplicateName(parent, ch.lxFolderName, parent)) {
			duplMesg(ch.lxFolderName, parent);
		} else {
			try {
				ch.setSmallIcon("/html/CustomizedChannels16.gif");
				ch.setIconClose("/html/CustomizedChannels16.gif");
				ch.setBigIcon("/html/CustomizedChannels32.gif");
			} catch (final Exception e) {
			}
			ch.setFolderType(3);
			ch.setOpenerListener(this);
			ch.setOpener(aplc);
			ch.setTargetType(LxFolder.TARGET_APPLET);
			ch.setTargetApplet("CustomChannelApplet");
			ch.setShareName(ch.lxFolderName);
			ch.setOpenEnabled(true);
			ch.setAppletParameters("475|375|");
			ch.setFolderOwner(owner);
			ch.copyServerInfo(parent);
			addChild(parent, ch);
			fldCurrentSelectionChanged = ch;
			undoMgr.addUndo(CREATE, ch);
			worked = true;
		}
		return worked;
	}

	public boolean addExistingConnection(final boolean reposBrowser, Folder parent) {
		boolean worked = false;
		lockFolder(parent);
		try {
			openLxmpCon(parent);
			final ParamDialog pd = new ParamDialog((Frame) parentFrame, lxmpCon, this, parent);

			pd.setVisible(true);
			Profile conPar = pd.getProfile();

			if (conPar != null) {
				// walk up to the enclosing area folder
				Folder fldArea = parent;
				while ((fldArea.getFolderType() != 0) && (fldArea.getFolderType() != 13)) {
					fldArea = (Folder) fldArea.getParent();
				}

				final Folder newFolder = addConnection(conPar, fldArea, lxmpCon);
				if (newFolder != null) {
					worked = true;
				}
			}
			conPar = null;
		} catch (final Exception e) {
			LxPortal.writeLog(this, "Exception " + e.getMessage(), 8);
		} finally {
			// The finally block releases the cached connection and unlocks the folder even when
			// the dialog or the add fails. The overload below does neither on its failure paths.
			closeCachedLxmpConnection();
			unlockFolder(parent);
		}
		return worked;
	}

	private boolean addExistingConnection(final Folder parent) {
		boolean worked = false;

		if ((parent.getFolderType() != 0) && (parent.getFolderType() != 13)) {
			OkMessage("A connection cannot be added to this node!"
					+ "\nPlease choose an appropriate folder.");
			return worked;
		}
		openLxmpCon(parent);
		lockFolder(parent);
		final ParamDialog pd = new ParamDialog((Frame) parentFrame, lxmpCon, this, parent);
		pd.setVisible(true);
		Profile[] conPar = pd.getProfiles();

		if ((conPar != null) && (conPar.length > 0)) {
			// The loop ignores the result of each addConnection, so worked is true even if every
			// profile was rejected.
			for (int i = 0; i < conPar.length; i++) {
				addConnection(conPar[i], parent, lxmpCon);
			}
			worked = true;
		}
		conPar = null;
		unlockFolder(parent);
		return worked;

	}

	private boolean addFolderToGlobalSharingData(final Folder folder) {
		// This only does something while sharing data is being rebuilt. The first call reads the
		// saved share file and removes the current user's entries. If the read fails, rebuilding
		// is switched off for later calls as well.
		if (!bShareReconstruct) {
			return false;
		}
		if (oShare == null) {
			oLow = new LxObjectWriter(3);
			oShare = (ShareDetails) oLow.readObject("profiles/share.bin");
			if (oShare == null) {
				final String err = oLow.getFailureReason();
				if (err != null) {
					OkMessage(err);
				}
				bShareReconstruct = false;
			} else {
				if (LsPars.DEBUG_MODE) {
					oShare.listSharingData("reconstuctSharingData [read]");
				}
				oShare.confirmChanges();

				/*
				 * Remove share data of current user
				 */
				oShare.removeUser(LxPortal.PROFILE, false);
				if (LsPars.DEBUG_MODE) {
					oShare.listSharingData("reconstuctSharingData [remove " + LxPortal.PROFILE
							+ "]");
				}
			}
		}
		if (oShare != null) {
			oShare.addShareFolder(folder.getFolderOwner(), folder);
			if (LsPars.DEBUG_MODE) {
				oShare.listSharingData("reconstuctSharingData [folder added]");
			}
		}
		return bShareReconstruct;
	}

	/*
	 * Adding NT documents is no longer supported; a message informs the user.
	 */
	private boolean addNTDocument(final Folder f1) {
		boolean rc = false;

		if (CommonPermissionTest(f1)) {
			OkMessage("Adding a NT document is not longer supported.");
			return false;
		}
		OkMessage("Adding a NT document to this node is not possible");
		return rc;
	}

	/**
	 * This method takes a profile, creates a connection folder for it in the
	 * given parent folder and adds the questions, connection services and
	 * question groups of the connection to it.
	 */
	public ConnectionFolder addNewConnection(final Profile cPar, final Folder parent, final String owner,
			final boolean dislocateQuGrp, final LxmpConnection lxmpCon) {
		String oldText = LxPortal.statusGet();
		if (oldText == null) {
			oldText = "";
		}
		final String sFullProfileName = cPar.getProfileName();
		// The profile name has the form name@nick@..., for example "sales@jdoe@x" gives "sales"
		// and the owner "jdoe". The owner extraction below assumes a second '@' after the first
		// one; otherwise substring throws.
		final int iProfileNameLength = sFullProfileName.indexOf("@");
		// profile name w/o the owner's nickname.
		String sProfileName = sFullProfileName;
		if (iProfileNameLength > 0) {
			sProfileName = sProfileName.substring(0, iProfileNameLength);
		}

		final boolean bDup = checkDuplicateName(parent, sProfileName, parent);
		if (bDup) {
			duplMesg(sProfileName, parent);
			return null;
		}

		/*
		 * Check, if profile name for this owner already exists in this folder.
		 */
		final String sExistingPath = isConnExistsAlready(parent, sProfileName, owner);
		if (sExistingPath != null) {
			OkMessage("Connection with name " + sProfileName + " already existing in folder " + sExistingPath
					+ ".");
			return null;
		}

		final ComponentList cl = getComponentList(parent, lxmpCon);
		// from full profile name get Nick Name of profile owner
		final String sOwnerNickName = sFullProfileName.substring(iProfileNameLength + 1,
				sFullProfileName.indexOf("@", iProfileNameLength + 1));
		final ConnectionFolder cf = (ConnectionFolder) getMeFolder(4, sProfileName, parent);
		cf.setFolderOwner(sOwnerNickName);
		cf.copyServerInfo(parent);
		cf.setLxToolTip(cf.getLxToolTip());

		if (cPar.getProgTypes() == null) {
			String aff[] = null;
			try {
				aff = Profile.getProfileInfo(sFullProfileName, lxmpCon);
			} catch (final JHLException rsbtExp) {
			}
			// The program types are taken from the fourth element of the profile info. If the
			// lookup fails or returns fewer than four entries, they stay unset.
			if ((aff != null) && (aff.length > 3)) {
				cPar.setProgTypes(aff[3]);
			}
		}
		cf.setConnectionProfile(cPar);
		LxPortal.statusShow("Reading repository...");
		this.parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		final ConnectionMonitor[] cm = RepositoryReader.getConnectionMonitors(cPar, sOwnerNickName, 0, lxmpCon);
		// The cursor is restored only if the read returns normally. An exception leaves the wait
		// cursor in place.
		this.parentFrame.setCursor(LxPortal.LxCursor);

		// The connection folder is placed in the tree before its children are added, so addChild's
		// model events cover only the empty folder. Callers reload the parent afterwards.
		addChild(parent, cf);

		addToConnectionVector(cf);

		if ((cm != null) && (cm.length != 0)) {
			LxPortal.statusShow("Processing Questions...");
			sortConnMonArrayByName(cm);
			for (int i = 0; i < cm.length; i++) {
				cm[i].setOpenerListener(this);
				cm[i].setOpener(aplc);
				cm[i].presetParams(sFullProfileName);
				cm[i].copyServerInfo(parent);

				makeSubTitle(cm[i], sProfileName);
				cf.addChild(cm[i]);

			}
		}

		final ConnectionService cs[] = cl.getConnectionServicesByTemplateAndType(cPar.getProfileTemplate(),
				cPar.getProfileType());
		if (cs != null) {
			LxPortal.statusShow("Processing Connection Services...");

			// Services that are not open-enabled are reported and left out. The skip count
			// compares against the number that were initialised, not against the number actually
			// added here.
			final int addedServices = initialiseConnectionServices(cs, cPar, 0, lxmpCon);

			for (int i = 0; i < cs.length; i += 1) {
				if (!cs[i].getOpenEnabled()) {
					ppAbsentMesg(0, cPar, cs[i].getPlanName());
				} else {
					cs[i].copyServerInfo(parent);
					makeSubTitle(cs[i], sProfileName);
					cf.addChild(cs[i]);
				}
			}
			final int skipped = cs.length - addedServices;
			if (skipped > 0) {
				OkMessage("Not all connection services were added [" + skipped
						+ " were skipped]");
			}
		}

		LxPortal.statusShow("Processing Question Groups...");
		final Vector confServ = getConnectionServices(1, dislocateQuGrp, cl, cf, lxmpCon);
		if ((confServ != null) && (!confServ.isEmpty())) {
			if (dislocateQuGrp) {
				// When dislocating groups, a leading String entry is a placeholder and is dropped
				// before the groups are added.
				if (confServ.elementAt(0) instanceof String) { // dummy entry
					confServ.removeElementAt(0);
				}
			}
			addVectorToFolder(cf, confServ, 1);
		}
		LxPortal.statusShow(oldText);
		return cf;
	}

	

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
			undoMgr.addUndo(CREATE, newNode);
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
			undoMgr.addUndo(CREATE, newNode);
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

  public void changeCurrentSelection(LxFolder folder) {
	  setCurrentSelection(folder);
	  ft.expandAndSelect(folder);
	  fldCurrentSelectionChanged = (Folder) folder;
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

 private void deleteConnectionFolder(ConnectionFolder connfolder, boolean remote) {
   // Only folders of type 4 are handled; anything else returns without touching the connection
   // lists.
   if (connfolder.getFolderType() != 4) {
     return;
   }
   String errMessage;
   int delProfile=0;
   String userID = connfolder.getFolderOwner();

   // The server profile is removed only when the folder belongs to the current profile, or when
   // both are "default"; otherwise only the local list entries are dropped.
   if (userID.equalsIgnoreCase(LxPortal.PROFILE)) {
     delProfile=1;
   }
   else if (LxPortal.PROFILE.equalsIgnoreCase("default") && userID.equalsIgnoreCase("default")) {
     delProfile=1;
   }
   if (delProfile == 1) {
     try {
       deleteConnectionProfile(connfolder);
     } catch (Exception ex) {
       errMessage = LxmpUtils.getExceptionText(ex);
       // A local delete reports the failure in a dialog, a remote one only logs it, so batch
       // remote deletes are not interrupted by popups.
       if (remote == false) {
         OkMessage("Failed to delete connection " + connfolder.lxFolderName + ".\n" + errMessage);
       } else if (remote == true) {
         LxmpUtils.DebgMesg("Failed to delete connection " + connfolder.lxFolderName + " [" + errMessage + "]");
       }
     }
   }
   // Runs even when the profile delete failed, so the connection always leaves both lists.
   deleteConnectionPermanently(connfolder);
 }

 private void deleteConnectionPermanently (ConnectionFolder connfolder) {
   if (connectionslist.contains(connfolder)) {
    connectionslist.removeElement(connfolder);
   }
   if (connectionsInTrash.contains(connfolder)) {
     connectionsInTrash.removeElement(connfolder);
   }
 }

 private void deleteConnectionProfile(ConnectionFolder connfolder) {
   int idx=-1;
   boolean can_delete_on_server=false;
   Profile profile = connfolder.getConnectionProfile();

   if (connectionslist.contains(connfolder)) {
    connectionslist.removeElement(connfolder);
   }
   if (connectionsInTrash.contains(connfolder)) {
     connectionsInTrash.removeElement(connfolder);
   }

   // the profile is deleted on the server only if no other connection still uses it
   Vector vConnections = getConnectionsList(connfolder);
   if (vConnections != null) {
     String profile_name = profile.getProfileName();
     for(int cnt=0;cnt<vConnections.size();cnt++) {
       ConnectionFolder conne = (ConnectionFolder)vConnections.elementAt(cnt);
       if (profile_name.equalsIgnoreCase(conne.getConnectionProfile().getProfileName())) {
         idx=cnt;
         break;
       }
     }
   }
   // idx stays -1 when no other connection uses the profile; only then is the server delete
   // attempted, and any other outcome reports it as not removed.
   if (idx < 0) {
     try {
       can_delete_on_server=true;
       // A closed connection is reopened first; if that fails the server delete is skipped and
       // reported as not removed.
       if (lxmpCon.isClosed())
         can_delete_on_server= this.openLxmpCon(connfolder);
       if (can_delete_on_server)
         can_delete_on_server = profile.deleteProfile(lxmpCon);
     } catch (Exception ex) {
         ex.printStackTrace();
         can_delete_on_server = false; }
   }
   if (can_delete_on_server == false)  {
     MessageDialog.okMessage("Connection " + connfolder.lxFolderName
                             + " not removed from server "
                             + connfolder.getRemoteHost() + ".");
   }
   profile = null;
 } // end deleteConnectionProfile

  private boolean deleteFolder(LxFolder lxfolder) {
     return ft.deleteFolder(lxfolder, false);
  }

  public boolean deleteFolderInTree(LxFolder lxfolder, boolean flag) {
    LxFolder oldParent = null;
    LxFolder selectAfter = null;
    int index = -1;

    // A null previous parent means the folder has not been trashed yet; a non-null one means it
    // already sits in trash and this call deletes it for good.
    if (lxfolder.getPrevParent() == null) {
      // folder is not in trash yet: move it there
      int folderType = ((Folder)lxfolder).getFolderType();
      // Type 13 is disconnected and reset before being trashed; failures are ignored so the move
      // to trash still happens.
      if (folderType == 13) {
        try {
          ((OutPost)lxfolder).disconnect();
          if (lxfolder.hasShortCut()) {
            ft.removeShortcut(lxfolder);
          }
          resetConnection((OutPost)lxfolder);
        } catch (Exception ex) {
        }
      }
      Enumeration enumeration = lxfolder.depthFirstEnumeration();
      while (enumeration.hasMoreElements()) {
        LxFolder child = (LxFolder)enumeration.nextElement();
        // Only connections of type 0 are dropped from the connection vector when moved to trash.
        if (child instanceof ConnectionFolder && ((ConnectionFolder)child).getConnectionType() == 0) {
          removeFromConnectionVector(child);
        }
      }
      // Types up to 15 go to trash with their old parent and index recorded so recovery can put
      // them back in place; other types are removed outright without a trash step.
      if (folderType <= 15) {
        oldParent = (LxFolder)lxfolder.getParent();
        lxfolder.setPrevParent(oldParent);
        lxfolder.setOldParent(oldParent);
        // The index is read before the folder is added to trash, because adding it there detaches
        // it from the old parent.
        index = oldParent.getIndex(lxfolder);
        lxfolder.setPrevIndex(index);
        if (trash != null) {
          trash.addChild(lxfolder);
          reclaimRemovedChildren(lxfolder);
          ft.changedNode(trash);
        }
        ft.changedNode(oldParent);
      } else {
        if (lxfolder.hasShortCut()) {
          ft.removeShortcut(lxfolder);
        }
        lxfolder.removeFromParent();
      }
      undoMgr.addUndo(DELETE, lxfolder);
    } else {
      // folder is already in trash: delete it permanently
      selectAfter = (LxFolder)trash.getChildBefore(lxfolder);
      if (selectAfter == null) {
        selectAfter = trash;
      }
      Enumeration enumeration = lxfolder.depthFirstEnumeration();
      if (enumeration.hasMoreElements()) {
        if (lxfolder.isRemoteFolder()) {
          Vector remoteFolders = fetchRemoteActions(enumeration, lxfolder);
          if (remoteFolders != null && remoteFolders.size() > 0) {
            deleteRemoteFolders(remoteFolders, "Delete Folder", false);
          }
          // The first enumeration was consumed by fetchRemoteActions, so a fresh one is needed
          // before walking the children again.
          enumeration = lxfolder.depthFirstEnumeration();
        }
        while (enumeration.hasMoreElements()) {
          LxFolder child = (LxFolder)enumeration.nextElement();
          ft.removeShortcut(child);
          // reset the delete marker; items marked more than once are skipped
          int deleteDone = child.iDeleteDone;
          if (deleteDone > 0) {
            child.iDeleteDone = 0;
            if (deleteDone > 1) {
              continue;
            }
          }
          if (child instanceof ConnectionFolder) {
            deleteConnectionFolder((ConnectionFolder)child, false);
            continue;
          }
          if (child instanceof Channel) {
            Channel channel = (Channel)child;
            if (channel.getChannelType() != 4
                || !((Folder)child).getFolderOwner().equalsIgnoreCase(LxPortal.PROFILE)) {
              continue;
            }
            boolean deleted = false;
            String planName = channel.getChannelPlanName();
            try {
              openLxmpCon(child);
              deleted = Plan.deletePlan(lxmpCon, planName);
            } catch (Exception ex) {
            }
            if (!deleted) {
              OkMessage("Warning: scan " + planName + " not deleted from server.");
            }
            continue;
          }
          if (child instanceof Configuration) {
            String configName = child.lxFolderName;
            String details;
            try {
              openLxmpCon(child);
              details = deleteConfiguration(child, null);
              if (details != null) {
                details = "Details: " + details;
              }
            } catch (Exception ex) {
              details = LxmpUtils.getExceptionText(ex);
            }
            if (details != null) {
              OkMessage("Warning: configuration " + configName + " not deleted from server.\n" + details);
            }
          }
        }
      }
      if (lxfolder.hasShortCut()) {
        ft.removeShortcut(lxfolder);
      }
      lxfolder.removeFromParent();
      if (((Folder)lxfolder).getFolderType() == 13) {
        LxPortal.removeServerInfo(lxfolder.srvRef);
      }
      undoMgr.removeUndo(lxfolder, -1, -1);
    }
    LxPortal.LxTreeChanged = true;
    if (oldParent != null) {
      // Selects the sibling just before the removed folder; at index 0 (or when it had none) the
      // old parent itself is selected.
      if (index > 0) {
        oldParent = oldParent.getChildByIndex(index - 1);
      }
      ft.expandAndSelect(oldParent);
    } else if (selectAfter != null) {
      boolean wasSelected = lxfolder.equals(currentselection);
      ft.changedNode(trash);
      changeCurrentSelection(selectAfter);
      if (wasSelected) {
        ft.expandAndSelect(selectAfter);
      } else {
        ft.reload(selectAfter);
      }
    }
    if (LsPars.DEBUG_MODE) {
      LxmpUtils.DebgMesg("deleteFolderInTree: #connectionslist    = " + connectionslist.size());
      LxmpUtils.DebgMesg("deleteFolderInTree: #connectionsInTrash = " + connectionsInTrash.size());
    }
    return true;
  }

 private void deleteRemoteFolders(Vector items,
                                  String task,
                                  boolean move) {
   LxFolder first_folder = (LxFolder)items.elementAt(0);
   String errMessage;
   LxFolder folder;
   Vector topBottom;
   OutPost sourceOutPost;

   String remote = first_folder.getRemoteHost();
   String remoteServer_sdisp = new StringBuffer().append(remote).append(":").append(first_folder.getRemotePort()).toString();

   boolean allowed_to_delete_channels = false;

   topBottom = findOutPost(first_folder, true);

   // A result of size 3 or null means no usable route to the remote outpost, so nothing is deleted
   // and the user is told which folders remain.
   if (topBottom == null || topBottom.size() == 3) {
       allowed_to_delete_channels = false;
   }
   else {
       allowed_to_delete_channels = true;
   }
   if (allowed_to_delete_channels) {
     sourceOutPost = (OutPost)topBottom.elementAt(0);
     if (openRemoteConnection(first_folder, sourceOutPost, true)) {
       for (int i = 0; i < items.size(); i++) {
         folder = (LxFolder)items.elementAt(i);

        if (folder instanceof ConnectionFolder) {
         // The move flag is passed as the remote flag, so errors are logged rather than shown when
         // called for a move.
         deleteConnectionFolder((ConnectionFolder)folder,move);
        } else if (folder instanceof Channel) {
          Plan plan;
          if ((plan = ((Channel)folder).getChannelPlan()) != null) {
            plan.setLxmpConnection(lxmpCon);
            if (plan.validateOutPost(sourceOutPost, task)) {
              errMessage = plan.deleteFullPlan(sourceOutPost, null, task);
              if (errMessage != null && errMessage.length() > 0) {
                MessageDialog.okMessage(task,"Error while deleting " + folder.lxFolderName + "\n" + errMessage);
              }
            }
          }
         }else if (folder instanceof Configuration) deleteConfiguration(folder,task);
       }

     } else {

       // on failure show the folders that were not deleted
       showUndeletedFolders(items, remoteServer_sdisp, "login to remote server denied");
     }
    // The connection is reset whether or not login succeeded; the outpost is disconnected only
    // when more than one element was found.
    resetConnection(sourceOutPost);
    if (topBottom.size() > 1) {
     try {
       sourceOutPost.disconnect();
     } catch (Exception ex) {
     }

   }
   // The caller's vector is emptied only when the remote server was reachable; on the other path
   // it is left intact.
   items.removeAllElements();

  } else { // Inform user about the folders that were not deleted
      showUndeletedFolders(items, remoteServer_sdisp, "remote server cannot be accessed");
  }
 }

  public void destroy() {
    if (lxmpCon != null) {
      lxmpCon.closeLxmpConnection();
      lxmpCon = null;
    }
    ft = null;
  }

  public void doAction(String action) {
    boolean changed = false;
    // While any dialog is open every command is ignored, so a second action cannot run over a
    // pending one.
    if (isAnyDialogsOpened) {
      return;
    }
    String cmd = action.toLowerCase();
    if (cmd.equals("save")) {
      saveProfile();
      return;
    }
    if (cmd.equals("exit") || cmd.equals("quit")) {
      if (LxPortal.LxTreeChanged) {
        if (YesNoMessage("Tree state is not saved. Do you want to save it now?")) {
          saveProfile();
        } else {
          LxPortal.LxTreeChanged = false;
          OkMessage("Tree changes not saved.");
        }
      }
      doLogout();
      return;
    }
    if (cmd.equals("save and exit") || cmd.equals("save and quit")) {
      // With no unsaved tree changes the locked folders are checked first, which may itself mark
      // the tree changed and trigger the save.
      if (!LxPortal.LxTreeChanged) {
        checkLockedFolders(false);
      }
      if (LxPortal.LxTreeChanged) {
        saveProfile();
      }
      doLogout();
      return;
    }
    if (cmd.equals("dump server files")) {
      LxmpConnection login = LxPortal.lxmpLogin;
      if (this.currentselection != null && this.currentselection.isRemoteFolder()) {
        OutPost outPost = getOutPost(this.currentselection);
        if (outPost != null) {
          login = outPost.getLxmpLoginRemote();
          // Falls back to the portal login when the remote outpost has no login of its own.
          if (login == null) {
            login = LxPortal.lxmpLogin;
          }
        }
      }
      Vector errors = new Vector();
      Vector messages = new Vector();
      String dumpFile = LxmpUtils.dumpServerFiles(login, errors, messages);
      if (messages.size() > 0) {
        for (int i = 0; i < messages.size(); i++) {
          LxmpUtils.ConsMesg((String)messages.elementAt(i));
        }
        messages.removeAllElements();
      }
      if (dumpFile == null) {
        String errMessage = "Dumping server files failed";
        if (errors.size() > 0) {
          errMessage = (String)errors.elementAt(0);
          errors.removeAllElements();
        }
        OkMessage(errMessage);
      } else if (YesNoMessage("Debug files collected on server " + login.getShortHostName()
                              + ".\nDo you want to download file " + dumpFile + "?")) {
        URLInfo info = new URLInfo("http", login.getIPAddress(), login.getHostName(),
                                   login.getPort(), "/" + dumpFile, login.isRemote());
        String errMessage = NetworkUtilities.downLoad((Frame)parentFrame, info, true, login.getUserID(),
                                                      login, dumpFile);
        if (errMessage != null) {
          OkMessage("Download failed.\nDetails: " + errMessage);
        }
      }
      return;
    }
    if (cmd.equals("empty trash")) {
      emptyTrash();
      return;
    }
    boolean reloadRoot = false;
    Folder selected = this.currentselection;
    if (cmd.equals("recover trash")) {
      changed = recoverTrash();
    } else if (cmd.equals("recover item")) {
      changed = recoverItem(selected, false);
    } else if (cmd.equals("weblink")) {
      changed = addWebLink(selected);
    } else if (cmd.equals("nt")) {
      changed = addNTDocument(selected);
    } else if (cmd.equals("unix")) {
      changed = addUNIXDocument(selected);
    } else if (cmd.equals("delete item")) {
      changed = deleteFolder(selected);
    } else if (cmd.equals("properties") || cmd.equals("show properties")) {
      showProperties(selected);
    } else if (cmd.equals("folder")) {
      lockedFolder = null;
      if (createNewFolder(selected) != null) {
        changed = true;
      }
    } else if (cmd.equals("rename item")) {
      lockedFolder = null;
      changed = renameItem(selected);
    } else if (cmd.equals("delete")) {
      changed = deleteFolder(selected);
    } else if (cmd.equals("undo")) {
      changed = undoMgr.undoAction();
      // A failed undo returns before the locked folder is released or the tree reloaded.
      if (!changed) {
        return;
      }
    } else if (edl.nrWindowsOpened() > 0) {
      if (cmd.equals("cascade windows")) {
        edl.cascadeWins();
      } else if (cmd.equals("minimize all")) {
        edl.minimizeAll();
      } else if (cmd.equals("close all")) {
        edl.unloadAll();
      }
      return;
    }
    if (lockedFolder != null) {
      unlockFolder(lockedFolder);
    }
    if (changed) {
      LxPortal.LxTreeChanged = true;
      ft.reload(selected);
      ft.expandLxFolder(selected);
    }
    if (reloadRoot) {
      ft.reload(ft.getRoot());
    }
  }

  private void doLogout() {
    if (edl != null && edl.nrWindowsOpened() > 0) {
      edl.unloadAll();
    }
    undoMgr.clearUndo();
    closeRemoteServers();
    try {
      getDesktopListener().logoutFromTree(0);
    } catch (Exception ex) {
      OkMessage("Server connection lost.\nForced logout will be started.");
      // The second logout attempt ignores errors so the forced logout always finishes without
      // another message.
      try {
        getDesktopListener().logoutFromTree(0);
      } catch (Exception ex1) {
      }
    }
  }

  private boolean doRename(Folder folder, String newName) {
    // The duplicate check passes the folder itself, so renaming to its own name is not counted as
    // a clash.
    if (checkDuplicateName((Folder)folder.getParent(), newName, folder)) {
      duplMesg(newName, (Folder)folder.getParent());
      return false;
    }
    // Type 4 connections are renamed on the server first; the tree name changes only after the
    // server rename succeeds.
    if (folder.getFolderType() == 4) {
      String existingIn = isConnExistsAlready((Folder)folder.getParentFolder(), newName,
                                              folder.getFolderOwner());
      if (existingIn != null) {
        OkMessage("Cannot rename " + folder.lxFolderName + " to " + newName
                  + ".\nReason: connection with that name already exists in folder "
                  + existingIn + ".");
        return false;
      }
      if (!(folder instanceof ConnectionFolder)) {
        OkMessage("Cannot rename " + newName + ".\nReason: unsupported folder type.");
        return false;
      }
      Profile profile = ((ConnectionFolder)folder).getConnectionProfile();
      boolean connected = false;
      String errMessage = null;
      try {
        connected = openLxmpCon(folder);
        if (connected) {
          if (profile.renameProfile(newName, lxmpCon)) {
            Enumeration enumeration = folder.children();
            while (enumeration.hasMoreElements()) {
              Object child = enumeration.nextElement();
              if (!(child instanceof ConnectionFolder) && !(child instanceof ConnectionMonitor)) {
                continue;
              }
              connectionRenamed((LxFolder)child, profile.getProfileName());
            }
            // Trashed connections whose previous parent is this folder are renamed too, so
            // recovering them restores the new profile name.
            Enumeration trashItems = trash.breadthFirstEnumeration();
            // skip the trash node itself
            if (trashItems.hasMoreElements()) {
              trashItems.nextElement();
            }
            while (trashItems.hasMoreElements()) {
              Object item = trashItems.nextElement();
              if (!(item instanceof ConnectionFolder) && !(item instanceof ConnectionMonitor)) {
                continue;
              }
              LxFolder trashed = (LxFolder)item;
              if (trashed.getPrevParent() == folder) {
                connectionRenamed(trashed, profile.getProfileName());
              }
            }
          } else {
            errMessage = "Connection not renamed.";
          }
        }
      } catch (JHLException ex) {
        errMessage = LxmpUtils.getExceptionText(ex, "Failure during rename of " + folder.lxFolderName);
      } catch (Exception ex) {
        errMessage = LxmpUtils.getExceptionText(ex, "Error during rename of " + folder.lxFolderName);
      } finally {
        // The return inside finally discards any exception still propagating, so a failed
        // connection attempt always ends in a silent false with no message shown and the tree name
        // left unchanged.
        if (!connected) {
          return false;
        }
        closeCachedLxmpConnection();
        if (errMessage != null) {
          OkMessage(errMessage);
          return false;
        }
      }
    } else if (folder.getFolderType() == 3) {
      boolean connected = false;
      String errMessage = null;
      try {
        connected = openLxmpCon(folder);
        // Type 3 items are cast to Channel, and a plan that refuses the rename leaves the tree
        // name unchanged.
        if (connected && !((Channel)folder).getChannelPlan().renameExistingPlan(newName, lxmpCon)) {
          errMessage = "Scan in wrong state to be renamed.";
        }
      } catch (JHLException ex) {
        errMessage = LxmpUtils.getExceptionText(ex, "Failure during rename of " + folder.lxFolderName);
      } catch (Exception ex) {
        errMessage = LxmpUtils.getExceptionText(ex, "Error during rename of " + folder.lxFolderName);
      } finally {
        // The return inside finally swallows any pending exception; when the connection could not
        // be opened the rename is silently abandoned and no error is shown.
        if (!connected) {
          return false;
        }
        closeCachedLxmpConnection();
        if (errMessage != null) {
          OkMessage(errMessage);
          return false;
        }
      }
    }
    folder.setLxFolderName(newName);
    ft.treeModel.nodeChanged(folder);
    ft.reload(folder);
    if (folder.hasShortCut()) {
      ft.setShortCutName(folder);
    }
    if (folder.isInNeighborhood()) {
      OkMessage("Rename actions on items in folder Neighnorhood should be disabled.");
    }
    return true;
  }

    /**
     * Executes the action held in actionEvent on the current selection.
     * Numeric commands from 9000 on add a predefined folder; lower ones are menu actions.
     */
    private synchronized void performAction() {
        boolean changed = false;
        int reloadRoot = 0;
        int repaintOnly = 0;
        // Only "dump server files", "save", "exit" and "save and exit" are accepted as words. Any
        // other non-numeric command makes Integer.parseInt throw, and the catch block below
        // reports that as an error on the current folder.
        String command = actionEvent.getActionCommand().toLowerCase();
        LxFolder fallbackFolder = null;
        // Reset on every call, so the finally block only unlocks a folder that was locked during
        // this call.
        lockedFolder = null;
        // This local copy shadows the field. The finally block may point it at a fallback folder
        // or at a newly added folder before reloading and expanding it in the tree.
        Folder currentselection = this.currentselection;
        try {
            ft.removeMouseListener();
            if (command.equals("dump server files")) {
                doAction(command);
                // Restores the listener before the early return. The finally block restores it
                // again, so that second restore must tolerate being repeated.
                ft.restoreMouseListener();
                return;
            }
            if (!command.equals("save") && !command.equals("exit") && !command.equals("save and exit")) {
                int actionCode = Integer.parseInt(command);
                if (actionCode >= 9000) {
                    Folder folderByID = getFolderByID(actionCode, actionEvent.getSource(), currentselection);
                    if (folderByID == null) {
                        // Returning here still runs the finally block, so the mouse listener,
                        // cursor and status line are restored even when nothing was added.
                        return;
                    }
                    folderByID.setOpenerListener(this);
                    folderByID.setOpener(aplc);
                    // A folder taken from the predefined set is detached from any earlier parent
                    // before it is added under the current selection.
                    if (folderByID.getPrevParent() != null) {
                        folderByID.setPrevParent(null);
                    }
                    // Names must be unique within one parent. A duplicate is only reported, and in
                    // that case nothing is added or recorded for undo.
                    if (!checkDuplicateName(currentselection, folderByID.lxFolderName)) {
                        addChild(currentselection, folderByID);
                        // Picked up in the finally block so that the new folder becomes the node
                        // that is reloaded and expanded.
                        fldCurrentSelectionChanged = folderByID;
                        undoMgr.addUndo(CREATE, folderByID);
                        changed = true;
                    } else {
                        duplMesg(folderByID.lxFolderName, currentselection);
                    }
                } else {
                    // Set for every menu action and cleared in the finally block, whatever the
                    // outcome.
                    isAnyDialogsOpened = true;
                    // The frame is locked by default. Only the open actions on a folder of type 10
                    // unlock it again.
                    edl.setFrameMaximizable(false);
                    edl.setFrameResizable(false);
                    switch (actionCode) {
                        case 0:
                            LxPortal.statusShow("Opening Folder...");
                            if (currentselection.getFolderType() == 10) {
                                edl.setFrameMaximizable(true);
                                edl.setFrameResizable(true);
                            }
                            ft.expandLxFolder(currentselection);
                            currentselection.openFolder(currentselection.getTargetType());
                            break;
                        case 1:
                            LxPortal.statusShow("Opening Folder...");
                            if (currentselection.getFolderType() == 10) {
                                edl.setFrameMaximizable(true);
                                edl.setFrameResizable(true);
                            }
                            ft.expandLxFolder(currentselection);
                            ft.openFolder(currentselection);
                            break;
                        case 2:
                            LxPortal.statusShow("Creating a Shortcut...");
                            changed = ft.createShortcut(currentselection);
                            break;
                        case 3:
                            LxPortal.statusShow("Removing a Shortcut...");
                            changed = ft.removeShortcut(currentselection);
                            currentselection.setShortCut(false);
                            break;
                        case 4:
                            LxPortal.statusShow("Deleting a Folder...");
                            changed = deleteFolder(currentselection);
                            break;
                        case 5:
                            LxPortal.statusShow("Renaming a Folder...");
                            changed = renameItem(currentselection);
                            break;
                        case 6:
                            LxPortal.statusShow("Creating a new Folder...");
                            if (createNewFolder(currentselection) != null) {
                                changed = true;
                            }
                            break;
                        case 7:
                            {
                                LxPortal.statusShow("Recovering " + currentselection.lxFolderName);
                                LxFolder parentFolder = currentselection.getParentFolder();
                                if (parentFolder != null) {
                                    // Remember where to put the selection once the item has left this folder.
                                    fallbackFolder = (LxFolder) parentFolder.getChildBefore(currentselection);
                                    if (fallbackFolder == null) {
                                        fallbackFolder = parentFolder;
                                    }
                                }
                                if (recoverItem(currentselection, false)) {
                                    changed = true;
                                }
                                break;
                            }
                        case 8:
                            LxPortal.statusShow("Recovering Recycle Bin...");
                            changed = recoverTrash();
                            break;
                        case 9:
                            {
                                if (!YesNoMessage("Are you sure you want to delete all items from Recycle Bin?")) {
                                    break;
                                }
                                LxPortal.statusShow("Emptying Recycle Bin...");
                                openLxmpCon(currentselection);
                                emptyTrash();
                                break;
                            }
                        case 10:
                            LxPortal.statusShow("Displaying properties of " + currentselection.lxFolderName);
                            showProperties(currentselection);
                            break;
                        case 11:
                            LxPortal.statusShow("Creating a new Connection...");
                            changed = createNewConnection(currentselection);
                            break;
                        case 12:
                            LxPortal.statusShow("Creating a new WebLink...");
                            changed = addWebLink(currentselection);
                            break;
                        case 13:
                            LxPortal.statusShow("Creating a new NT document...");
                            changed = addNTDocument(currentselection);
                            break;
                        case 14:
                            LxPortal.statusShow("Creating a new UNIX document...");
                            changed = addUNIXDocument(currentselection);
                            break;
                        case 15:
                            {
                                OkMessage("No Expert System view available.");
                                changed = false;
                                break;
                            }
                        case 16:
                        case 17:
                            LxPortal.statusShow("Creating a new Customized Scan...");
                            changed = createCustomChannel(currentselection);
                            break;
                        case 18:
                            LxPortal.statusShow("Adding existing connections...");
                            changed = addExistingConnection(currentselection);
                            break;
                        case 20:
                            LxPortal.statusShow("Adding Connection services to " + currentselection.lxFolderName);
                            changed = addConnectionServices(currentselection);
                            break;
                        case 21:
                            LxPortal.statusShow("Adding Questions to " + currentselection.lxFolderName);
                            changed = addConnectionMonitors(currentselection);
                            break;
                        case 22:
                            LxPortal.statusShow("Adding Question Group to " + currentselection.lxFolderName);
                            changed = addConnectionMonitorGroups(currentselection);
                            break;
                        case 23:
                            {
                                LxPortal.statusShow("Adding existing Remote servers...");
                                parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                String[] anyRemoteServers = rmtSrvrs.isAnyRemoteServers(this, LxPortal.lxmpLogin,
                                        currentselection);
                                parentFrame.setCursor(LxPortal.LxCursor);
                                if (anyRemoteServers != null && anyRemoteServers.length > 0) {
                                    RemoteServersDlg dlg = new RemoteServersDlg(LxPortal.parentFrame, rmtSrvrs,
                                            anyRemoteServers);
                                    dlg.setSize(500, 400);
                                    dlg.setVisible(true);
                                    Vector selectedOutposts = dlg.getSelectedOutposts();
                                    if (selectedOutposts != null) {
                                        OutPost firstConnected = null;
                                        // Every selected server that is up gets connected icons,
                                        // but only the first one becomes the selection. For
                                        // example, with three selected servers where the second
                                        // and third are up, the second is selected and both get
                                        // icons.
                                        for (int index = 0; index < selectedOutposts.size(); index++) {
                                            OutPost outPost = (OutPost) selectedOutposts.elementAt(index);
                                            if (outPost.isServerUpAndConnected(false, true)) {
                                                if (firstConnected == null) {
                                                    firstConnected = outPost;
                                                }
                                                outPost.setConnectedIcons();
                                            }
                                        }
                                        if (firstConnected != null) {
                                            setCurrentSelection(firstConnected);
                                            ft.changedNode(firstConnected.getParentFolder());
                                        }
                                        // Counts as a change whenever the dialog returned a
                                        // selection, even if none of the chosen servers is
                                        // connected.
                                        changed = true;
                                        break;
                                    }
                                    reloadRoot = 0;
                                    break;
                                }
                                OkMessage("No (new) remote servers detected.");
                                break;
                            }
                        case 24:
                            {
                                LxPortal.statusShow("Adding new Remote server to " + currentselection.lxFolderName);
                                // Cleared first, so the dialog sees an empty address when no local
                                // connection could be opened.
                                MyIPaddress = "";
                                if (openLocalConnection()) {
                                    MyIPaddress = lxmpCon.LOC_getServerAddress();
                                }
                                RemoteDialog dialog = new RemoteDialog(LxPortal.parentFrame, this, currentselection);
                                dialog.setVisible(true);
                                OutPost outPost = dialog.getOutPost();
                                if (outPost != null) {
                                    rmtSrvrs.addOutPost(outPost);
                                    if (outPost.isServerUpAndConnected(false, true)) {
                                        outPost.setConnectedIcons();
                                        setCurrentSelection(outPost);
                                    }
                                    ft.changedNode(outPost.getParentFolder());
                                    changed = true;
                                    break;
                                }
                                reloadRoot = 0;
                                break;
                            }
                        case 25:
                            try {
                                openLxmpCon(currentselection);
                                // A failure to open the connection is reported as a message only.
                                // No change is recorded.
                                changed = addConfiguration(currentselection, null);
                                break;
                            } catch (Exception e) {
                                OkMessage("Failed to establish connection with server");
                                break;
                            }
                        case 26:
                            {
                                LxPortal.statusShow("Add new configuration to " + currentselection.lxFolderName);
                                try {
                                    openLxmpCon(currentselection);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    OkMessage("Failed to establish connection with server");
                                }
                                // A failed open is only reported. This check is what stops the
                                // action when no usable connection exists.
                                if (lxmpCon.isClosed()) {
                                    break;
                                }
                                NewConfiguration configuration = new NewConfiguration((Frame) parentFrame,
                                        (ServiceFolder) currentselection, this, lxmpCon);
                                if (configuration.isValid()) {
                                    configuration.setVisible(true);
                                    changed = addConfiguration(currentselection, configuration);
                                }
                                break;
                            }
                        case 27:
                            {
                                OutPost outPost = (OutPost) currentselection;
                                if (!outPost.isServerUpAndConnected(false, true)) {
                                    if (outPost.serverNotResponding() && !YesNoMessage("Server "
                                            + currentselection.lxFolderName
                                            + " was previously not responding.\nDo you want to continue?")) {
                                        break;
                                    }
                                    LxPortal.statusShow("Logon in progress for server " + currentselection.lxFolderName);
                                    parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                    try {
                                        outPost.doLogin();
                                        if (currentselection.hasShortCut()) {
                                            ft.setServerIcon(currentselection);
                                        }
                                    } catch (Exception e) {
                                        OkMessage(LxmpUtils.getExceptionText(e,
                                                "Failure during logon to remote server "
                                                + outPost.getRemoteHost() + ":" + outPost.getRemotePort()));
                                    }
                                    parentFrame.setCursor(LxPortal.LxCursor);
                                    ft.changedNode(currentselection);
                                    break;
                                }
                                OkMessage("Remote server " + currentselection.lxFolderName + " is already connected.");
                                break;
                            }
                        case 29:
                            LxPortal.statusShow("Disconnecting...");
                            ((OutPost) currentselection).disconnect();
                            if (currentselection.hasShortCut()) {
                                ft.setServerIcon(currentselection);
                            }
                            resetConnection((OutPost) currentselection);
                            FolderTree.collapseNode(currentselection);
                            break;
                        case 30:
                            {
                                OutPost outPost = (OutPost) currentselection;
                                outPost.setSingleExec(true);
                                // If setActive returns true, the scheduler applet is not loaded.
                                if (outPost.setActive(true)) {
                                    break;
                                }
                                edl.loadApplet("Tasks on " + outPost.getRemoteHost(), "Scheduler", outPost,
                                        "/html/calendar.gif", 540, 455);
                                // Makes the finally block repaint the tree instead of reloading
                                // the selected node.
                                repaintOnly = 1;
                                break;
                            }
                        case 31:
                            changed = sortQuestionsByName(currentselection);
                            break;
                        case 32:
                        case 33:
                            {
                                // 32 only displays the configuration, 33 allows modifying it.
                                int editMode = 1;
                                String statusText = "Modify configuration " + currentselection.lxFolderName;
                                if (actionCode == 32) {
                                    statusText = "Displaying configuration " + currentselection.lxFolderName;
                                    editMode = 0;
                                }
                                LxPortal.statusShow(statusText);
                                openLxmpCon(currentselection);
                                ViewConfiguration configuration = new ViewConfiguration((Frame) parentFrame,
                                        (Configuration) currentselection, this, lxmpCon, editMode);
                                if (configuration.bIsValid) {
                                    configuration.setVisible(true);
                                }
                                // Called whether or not the dialog was shown, so the view never
                                // keeps holding the connection.
                                configuration.clearLxmpConnection();
                                break;
                            }
                        case 34:
                            {
                                LxPortal.statusShow("Check execution status of " + currentselection.lxFolderName);
                                openLxmpCon(currentselection);
                                StatConfiguration configuration = new StatConfiguration((Frame) parentFrame,
                                        currentselection, this, lxmpCon);
                                if (configuration.bIsValid) {
                                    configuration.setVisible(true);
                                }
                                configuration.clearLxmpConnection();
                                break;
                            }
                        case 35:
                            {
                                ToolObj.setToolEnabled(4, false);
                                String iconUrl = LxmpUtils.makeURLstring(currentselection.getRemoteHost(),
                                        currentselection.getRemotePort(), "/html/Connections_16.gif");
                                if (edl.loadApplet("Connection Wizard on " + currentselection.getRemoteHost(),
                                        "ConnWizard", null, cwWidth, cwHeight, iconUrl) < 0L) {
                                    ToolObj.setToolEnabled(4, true);
                                }
                                break;
                            }
                        case 36:
                            {
                                // The shared-objects folder sits just before the last child of the root.
                                Folder childBefore = (Folder) lxf.getChildBefore(lxf.getLastChild());
                                if (childBefore != null && childBefore.getFolderType() == 11) {
                                    LxPortal.statusShow("Reload shared objects");
                                    // Computed before the old node is removed. For example, with 5
                                    // root children the shared folder sits at index 3, so
                                    // insertIndex is 3. After the old node is removed, inserting
                                    // at 3 puts the new one back just before the last child.
                                    int insertIndex = lxf.getChildCount() - 2;
                                    sharedetails = readShare();
                                    LxFolder rootNeighborhood = nHood.getRootNeighborhood(sharedetails);
                                    // If no neighborhood can be built, the old shared folder is
                                    // left in place untouched.
                                    if (rootNeighborhood != null) {
                                        ((Folder) rootNeighborhood).fillIcons(this, getAppletContext());
                                        childBefore.removeAllChildren();
                                        childBefore.removeFromParent();
                                        lxf.insert(rootNeighborhood, insertIndex);
                                    }
                                }
                                break;
                            }
                        case 37:
                            if (currentselection != null) {
                                LxmpUtils.ConsMesg(LxPortal.prFld.dumpFolder(currentselection));
                            }
                            break;
                        default:
                            break;
                    }
                }
                // LxTreeChanged is set only on the numeric path. Commands passed to doAction do
                // not set it here.
                if (changed) {
                    LxPortal.LxTreeChanged = true;
                }
                return;
            }
            doAction(command);
            return;
        } catch (Exception e) {
            // "???" is shown when there is no current selection.
            String folderName = "???";
            if (currentselection != null) {
                folderName = currentselection.lxFolderName;
            }
            String errorText = "Execute Action: error on folder " + folderName + ".";
            String actionText = "Action: " + actionEvent.getActionCommand() + ".";
            String message = e.getMessage();
            String detailText;
            // Some exceptions carry no message, so the class name is reported instead.
            if (message != null) {
                detailText = "Error: " + message;
            } else {
                detailText = "Class: " + e.getClass().getName();
            }
            LxmpUtils.ConsMesg(errorText + " " + actionText + " " + detailText + ".");
            e.printStackTrace();
            OkMessage(errorText + "\n" + actionText + "\n" + detailText);
            return;
        } finally {
            if (lockedFolder != null) {
                unlockFolder(lockedFolder);
            }
            parentFrame.setCursor(LxPortal.LxCursor);
            try {
                // After an action on a remote folder that is not a server, the selection moves to
                // the fallback folder or to the root when findOutPost returns null or more than
                // one result.
                if (!(currentselection instanceof OutPost) && currentselection != null
                        && currentselection.isRemoteFolder()) {
                    Vector outPosts = findOutPost(currentselection, false);
                    if (outPosts == null || outPosts.size() > 1) {
                        if (fallbackFolder == null) {
                            fallbackFolder = lxf;
                        }
                        setCurrentSelection(fallbackFolder);
                        currentselection = (Folder) fallbackFolder;
                    }
                }
                if (fldCurrentSelectionChanged != null) {
                    currentselection = fldCurrentSelectionChanged;
                    fldCurrentSelectionChanged = null;
                }
                if (ft != null) {
                    ft.restoreMouseListener();
                    if (repaintOnly != 0) {
                        ft.repaint();
                    } else if (!lxf.equals(currentselection)) {
                        ft.reload(currentselection);
                    }
                    if (reloadRoot != 0) {
                        ft.reload(ft.getRoot());
                    }
                    ft.expandLxFolder(currentselection);
                }
            } catch (Exception e) {
                OkMessage(LxmpUtils.getExceptionText(e, "Failure in TestTree.run.finally"));
            }
            // Runs on every path out of the action, so a connection opened by any case is
            // released.
            closeCachedLxmpConnection();
            LxPortal.statusShow("");
            isAnyDialogsOpened = false;
        }
    }

    private void duplMesg(String nodeName, LxFolder folder) {
        OkMessage("Node " + nodeName + " already existing in folder " + folder.lxFolderName + ".");
    }

    /**
     * Deletes everything in the Recycle Bin, remote items first, then the local data
     * behind connections, channels and configurations, and finally the tree nodes.
     */
    public void emptyTrash() {
        // Collects the messages of all failures in the local-deletion pass, so the final report
        // lists all of them.
        String errors = new String();
        int remotePending = 1;
        String title = "Empty Recycle Bin";
        // Repeats until a full pass finds no unprocessed remote folder. This loop ends only if the
        // remote deletion leaves each handled folder with a nonzero iDeleteDone.
        while (remotePending != 0) {
            remotePending = 0;
            Enumeration enumeration = trash.breadthFirstEnumeration();
            // Skip the Recycle Bin node itself.
            if (enumeration.hasMoreElements()) {
                enumeration.nextElement();
            }
            Vector remoteActions = null;
            while (enumeration.hasMoreElements()) {
                LxFolder folder = (LxFolder) enumeration.nextElement();
                // iDeleteDone is a per-pass marker. A value of 0 means not yet handled, 1 means a
                // local item already seen in this loop, and values above 1 are treated differently
                // in the second pass.
                if (folder.iDeleteDone != 0) {
                    continue;
                }
                if (folder.isRemoteFolder()) {
                    remotePending = 1;
                    // Stops at the first unprocessed remote folder. fetchRemoteActions receives
                    // the live enumeration, so it may consume further elements from it.
                    remoteActions = fetchRemoteActions(enumeration, folder);
                    break;
                }
                folder.iDeleteDone = 1;
            }
            if (remoteActions != null && remoteActions.size() > 0) {
                deleteRemoteFolders(remoteActions, title, true);
            }
        }
        // Second pass: clears each marker and deletes the local data behind connections, scan
        // channels and configurations. The tree nodes are removed later.
        Enumeration enumeration = trash.breadthFirstEnumeration();
        if (enumeration.hasMoreElements()) {
            enumeration.nextElement();
        }
        while (enumeration.hasMoreElements()) {
            LxFolder folder = (LxFolder) enumeration.nextElement();
            try {
                // Every item's shortcut is removed, whatever its marker.
                ft.removeShortcut(folder);
                int iDeleteDone = folder.iDeleteDone;
                if (iDeleteDone > 0) {
                    folder.iDeleteDone = 0;
                    // An item marked above 1 only gets its connection folder cleaned up. Channel
                    // and configuration data is skipped for it.
                    if (iDeleteDone > 1) {
                        if (folder instanceof ConnectionFolder) {
                            deleteConnectionFolder((ConnectionFolder) folder, true);
                        }
                        continue;
                    }
                }
                if (folder instanceof ConnectionFolder) {
                    deleteConnectionFolder((ConnectionFolder) folder, true);
                    continue;
                }
                if (folder instanceof Channel) {
                    Channel channel = (Channel) folder;
                    // Only channels of type 4 have a plan to delete. Other channels need no
                    // server-side cleanup here.
                    if (channel.getChannelType() != 4) {
                        continue;
                    }
                    Plan channelPlan = channel.getChannelPlan();
                    if (channelPlan != null) {
                        openLxmpCon(folder);
                        channelPlan.setLxmpConnection(lxmpCon);
                        String deleteError = channelPlan.deleteFullPlan(null, null, title);
                        if (deleteError != null && deleteError.length() > 0) {
                            MessageDialog.okMessage(title,
                                    "Error while deleting " + folder.lxFolderName + "\n" + deleteError);
                        }
                    }
                    continue;
                }
                if (folder instanceof Configuration) {
                    deleteConfiguration(folder, title);
                }
            } catch (Exception e) {
                errors = errors + e.getMessage();
                e.printStackTrace();
                MessageDialog.okMessage("++ emptyTrash: " + errors);
            }
        }
        if (errors.length() != 0) {
            MessageDialog.unhandledExceptionMessage("Unhandled exception occurred.\nClick Details for more information.",
                    errors, false);
        }
        // Third pass, while the nodes still exist: server info is dropped for type 13 items, and
        // every item's undo entries are removed so that undo cannot restore a deleted node.
        Enumeration remaining = trash.breadthFirstEnumeration();
        if (remaining.hasMoreElements()) {
            remaining.nextElement();
        }
        while (remaining.hasMoreElements()) {
            LxFolder folder = (LxFolder) remaining.nextElement();
            if (((Folder) folder).getFolderType() == 13) {
                LxPortal.removeServerInfo(folder.srvRef);
            }
            undoMgr.removeUndo(folder, -1, -1);
        }
        // The nodes are removed only after all three passes, because each pass walks the tree
        // below the Recycle Bin.
        trash.removeAllChildren();
        if (connectionsInTrash.size() > 0) {
            connectionsInTrash.removeAllElements();
        }
        ft.reload(trash);
        // The emptied Recycle Bin is saved to the profile at once.
        saveProfile();
        if (LsPars.DEBUG_MODE) {
            LxmpUtils.DebgMesg("deleteFolderInTree: #connectionslist    = " + connectionslist.size());
        }
    }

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
					ConnectionFolder connFolder = (ConnectionFolder) folder;
					if (connFolder.getConnectionType() == 0) {
						if (isOwner) {
							doDelete = true;
						} else {
							// A connection of type 0 owned by another profile gets no server
							// request; it is removed here at once instead.
							deleteConnectionPermanently(connFolder);
						}
					}
				} else if (folder instanceof Channel) {
					Channel channel = (Channel) folder;
					if (channel.getChannelType() == 4) {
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
						
						newfld = new OutPost(oName, iAdr, iAdrP, fName, tName, null);
						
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
			
			// A "folder" element also reaches this check. Elements with no children are skipped
			// here.
			if (node2.getNodeType() == Node.ELEMENT_NODE && node2.getFirstChild() != null) {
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
			Object o;
			for (int i = 0; i < connectionsInTrash.size(); i++) {
				o = connectionsInTrash.elementAt(i);
				if (o instanceof ConnectionFolder) vWrk.addElement(o);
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

  /**
   * Create a new folder of the given type with its icons and opener settings.
   * @param type Folder type.
   * @param nm Folder name.
   * @param ref Folder whose server information is copied.
   * @return New folder, or null for an unsupported type.
   */
  private Folder getMeFolder(int type, String nm, Folder ref)
  {
    LxFolder newObj = null;
    // Target type 2 keeps the opener listener unset; types 1, 2 and 4 differ below (4 keeps 2).
    int action = 2;
    String icon = null;
    String iconclose = null;
    String bigicon = null;
    try
    {
      switch (type)
      {
        case 0:
          newObj = new Folder(type, nm, aplc);
          icon = "/html/folderopensmall.gif";
          iconclose = "/html/folderclosesmall.gif";
          bigicon = "/html/folder.gif";
          break;
        case 1:
          newObj = new LxDocument(type, nm, aplc);
          icon = "/html/smalldoc.gif";
          iconclose = "/html/smalldoc.gif";
          bigicon = "/html/documentbig.gif";
          action = 0;
          break;
        case 2:
          // Type 2 builds a Web object constructed with type 1.
          newObj = new Web(1, nm, aplc, true);
          icon = "/html/addlinksexec.gif";
          iconclose = "/html/addlinksexec.gif";
          bigicon = "/html/addlinkbexec.gif";
          action = 0;
          break;
        // Connection folders use the given name as both folder name and share name.
        case 4:
          newObj = new ConnectionFolder(0);
          icon = "/html/Connections_16.gif";
          iconclose = "/html/Connections_16.gif";
          bigicon = "/html/Connections_32.gif";
          ((Folder) newObj).setFolderType(type);
          newObj.setLxFolderName(nm);
          ((Folder) newObj).setShareName(nm);
          newObj.setOpener(aplc);
          break;
        default:
          return null;
      }
      newObj.setSmallIcon(icon);                  // small icon to be displayed with folder
      newObj.setIconClose(iconclose);
      newObj.setBigIcon(bigicon);
      newObj.setTargetType(action);
      // Only openable targets (action 0) get this applet as opener listener and open in a new
      // window.
      if (action != 2)
      {
        newObj.setOpenerListener(this);
        newObj.setOpenEnabled(true);
        newObj.setTargetFrame("_blank");
      }
      ((Folder) newObj).setFolderOwner(owner);
      newObj.copyServerInfo(ref);
    }
    catch (Exception ex)
    {
      // On error the partly set object is still returned, so callers may get a folder without
      // icons or owner.
      OkMessage("Error in getting New folder: " + ex.getMessage());
    }
    return (Folder) newObj;
  }

  public int getMovementType(DefaultMutableTreeNode source, DefaultMutableTreeNode target)
  {
    return 0;
  }

  public int getMovementType(LxFolder source, LxFolder target)
  {
    int lxM = moveFolders(source, target);
    // Moves that return 2 or 3 replace any earlier undo entry for the source with a new one.
    if (lxM == 2 || lxM == 3)
    {
      undoMgr.removeUndo(source, 1, MOVE);
      undoMgr.addUndo(MOVE, source);
    }
    return lxM;
  }

  public OutPost getOutPost(LxFolder dtn)
  {
    if (dtn == null)
    {
      dtn = currentselection;
    }

    Vector out = findOutPost(dtn, false);

    // Only the first OutPost found is returned.
    return (out == null) ? null : (OutPost) out.elementAt(0);
  }

  /**
   * Find the parent that holds the ConnectionFolder.
   * This could be the folder itself.
   * @param dtn Potential connection folder.
   * @return Parent connection folder or null if not one exists.
   */
  private LxFolder getParentFolder(LxFolder dtn)
  {
    LxFolder fld = dtn;

    while (fld != null)
    {
      if (fld instanceof ConnectionFolder)
      {
        return fld;
      }
      fld = (LxFolder) fld.getParent();
    }

    return null;
  }

  public LxFolder getParentOutPost(LxFolder role)
  {
    while (role != null)
    {
      if (role instanceof OutPost)
      {
        return role;
      }

      // A folder's earlier parent, when set, is followed before its current parent.
      if (role.getPrevParent() != null)
      {
        role = role.getPrevParent();
      }
      else
      {
        role = role.getParentFolder();
      }
    }

    return null;
  }

  /**
   * Find all the monitor questions in a profile.
   * @param cf Connection folder that identifies the profile.
   * @return List of available questions.
   */
  public static Vector getQuestionsFromProfile(LxFolder cf)
  {
    Vector v = new Vector();

    LxFolder f2 = null;
    // Depth-first walk visits every descendant and the folder itself; monitors without a question
    // are skipped.
    Enumeration e = cf.depthFirstEnumeration();

    while (e.hasMoreElements())
    {
      f2 = (LxFolder) e.nextElement();

      if (f2 instanceof ConnectionMonitor)
      {
        String sQuestion = ((ConnectionMonitor) f2).getMonitorQuestion();
        if (sQuestion != null)
        {
          v.addElement(sQuestion);
        }
      }
    }

    return v;
  }

  /**
   * Find or create the cache of allowable questions for the given connection.
   * @param cFld Connection whose outpost owns the cache; without an outpost the Portal's cache is used.
   * @return Requested/Created question cache.
   */
  public RepCache getRepCache(LxmpConnection cFld)
  {
    RepCache rep;

    /*
     * Find owner of the question cache. Is it the Portal?
     */
    OutPost admin = cFld.getOutPost();

    // A connection without an outpost shares the Portal cache, which is not created here and may
    // be null.
    if (admin == null)
    {
      /*
       * Must be the Portal.
       */
      rep = LxPortal.cachedQuestions;
    }
    else
    {
      /*
       * Use the outpost's own cache.
       */
      rep = admin.repCached;
      // The outpost cache is created lazily on first request and kept on the outpost.
      if (rep == null)
      {
        /*
         * Create a new one for this outpost.
         */
        rep = new RepCache();
        admin.repCached = rep;
      }
    }

    if (rep == null)
    {
      LxmpUtils.DebgMesg("++ TestTree.getRepCache -> null");
    }

    return rep;
  }

  public ShareDetails getShareDetails()
  {
    return sharedetails;
  }

  /**
   * Collect the OutPosts held in the remote servers folder.
   * @return List of OutPosts, or null if there are none.
   */
  public OutPost[] getTreeRemoteServers()
  {
    OutPost[] prNodes = null;

    if (ft == null)
    {
      return prNodes;
    }

    // find index where remote servers are stored
    DefaultMutableTreeNode node = ft.getRoot();
    // An index of 0 or less is treated as no remote servers folder, so the first child is never
    // used.
    int nIndex = getChildNumber(node);
    if (nIndex <= 0)
    {
      return prNodes;
    }
    DefaultMutableTreeNode remoteservers = (DefaultMutableTreeNode) node.getChildAt(nIndex); // we have got the remote servers
    nIndex = remoteservers.getChildCount();
    if (nIndex == 0)
    {
      return prNodes;
    }

    prNodes = new OutPost[nIndex];
    int loop = 0;

    Enumeration e = remoteservers.children(); // get all servers
    LxFolder dtn;

    while (e.hasMoreElements())
    {
      dtn = (LxFolder) e.nextElement();
      // Every child of the remote servers folder is assumed to be an OutPost; any other child
      // throws ClassCastException.
      prNodes[loop++] = (OutPost) dtn;
    }

    return prNodes;
  }

  public void init()
  {
    parentFrame = LxPortal.parentFrame;

    try
    {
      lxmpCon = new LxmpConnection();
      opActive = null;
      lxmpCon.openLxmpConnection();
      connectionslist = new Vector();
      connectionsInTrash = new Vector();

      edl = getDesktopListener();
      aplc = getAppletContext();
      owner = LxPortal.PROFILE;

      boolean useDefault = true;
      String msg = null;
      LxObjectWriter obj = null;
      Folder saved = null;

      LxPortal.statusShow("Reading configuration file...");

      try
      {
        /*
         * Open object reader and read tree layout from disk.
         */
        obj = new LxObjectWriter(0);
        if (obj != null)
        {
          // A null result with the file present records the failure reason, shown later when the
          // default tree is built.
          saved = (Folder) obj.readObject("profiles/" + owner + "/config.bin");
          if (saved == null)
          {
            if (obj.isFilePresent() == true)
            {
              msg = obj.getFailureReason();
            }
          }
          else
          {
            useDefault = false;

            /*
             * Last known tree structure has been loaded.
             */
            lxf = saved;
          }
        }
      }
      catch (Exception ex)
      {
        OkMessage("Error while reading tree layout.\n" + "Your tree will be built using default information.\n" + LxmpUtils.getExceptionText(ex));
      }
      // Reaching this point with useDefault still true means the tree is built from XML below.
      obj = null;

      LxPortal.statusShow("Initializing remote servers...");

      /*
       * Create a new portal servers folder.
       */
      rmtSrvrs = new RemoteServers("Remote Servers", this);

      nHood = new Neighborhood();

      /*
       * Initialize share data from file system.
       */
      bSharingDataPresent = false;
      LxPortal.statusShow("Reading sharing information...");
      // Sharing data is read in both paths because reconstruction and removal below depend on it.
      sharedetails = readShare(); // but always read shared data

      if (!useDefault)
      {
        /*
         * Create the list of servers we support.
         */
        LxPortal.vAllServers = lxf.vAllServers;

        /*
         * Make sure that the first server (our own) contains the
         * current portal host name.
         */
        LxPortal.localServer = (ServerInfo) lxf.vAllServers.elementAt(0);
        LxPortal.localServer.setHostName(LxPortal.sHostName);

        /*
         * Make sure there are no duplicate host names.  Merge if so.
         */
        LxPortal.prFld.dumpAllServers(lxf, true);

        /*
         * The saved server reference of the tree may no longer match
         * the local server.
         */
        ServerInfo si = lxf.srvRef;

        // A saved reference with the same IP as this host is adopted and refreshed; another IP
        // only triggers an error dialog and loading goes on.
        if (si != null && si != LxPortal.localServer)
        {
          if (si.getIPAddress().equals(LxPortal.IPADDRESS))
          {
            String sOldHost = LxPortal.localServer.getHostName();
            String sOldIP = LxPortal.localServer.getIPAddress();

            if (sOldHost.equalsIgnoreCase(si.getHostName()) && sOldIP.equalsIgnoreCase(si.getIPAddress()))
            {
              LxmpUtils.ConsMesg("Adjusted reference to local server.");
            }
            else
            {
              LxmpUtils.ConsMesg("Adjusted reference to local server:");
              LxmpUtils.ConsMesg("Old:\th = " + sOldHost + "; ip = " + sOldIP);
              LxmpUtils.ConsMesg("New:\th = " + si.getHostName() + "; ip = " + si.getIPAddress());
            }

            /*
             * IP addresses are equal, so adjust the saved reference to
             * match the current server information.
             */
            si.setHostName(sOldHost);
            si.setIPAddress(sOldIP);
            si.setHostPort(LxPortal.localServer.getHostPort());

            /*
             * Reset current server.
             */
            LxPortal.localServer = si;

            /*
             * Update portal reference.
             */
            lxf.vAllServers.setElementAt(si, 0);

            /*
             * Mark the tree as changed so that the corrected
             * information is saved.
             */
            LxPortal.LxTreeChanged = true;
          }
          else
          {
            /*
             * IP address differs from the local one; report the
             * corrupt tree data.
             */
            String sProfile = LxPortal.PROFILE;
            String sName = "profiles/" + sProfile + "/config.bin";

            if (LxPortal.serverDirectory != null)
            {
              sName = LxPortal.serverDirectory + "/" + sName;
            }

            msg = "Saved binary tree data is corrupt.\n" + "Remove server file '" + sName + "' and restart portal";
            LxmpUtils.ConsMesg("Current host = " + LxPortal.sHostName + "; ip = " + LxPortal.IPADDRESS);
            LxmpUtils.ConsMesg("Folder  host = " + si.getHostName() + "; ip = " + si.getIPAddress());
            MessageDialog.okMessage("Severe Error", msg);
          }
        }

        /*
         * Before adding in the actual running neighborhood, remove any place-
         * holder that may be present.
         */
        Folder f2;
        Enumeration enu = lxf.children();

        while (enu.hasMoreElements())
        {
          f2 = (Folder) enu.nextElement();
          // Only the first placeholder (type 11) is removed; the loop stops right after removing
          // it.
          if (f2.getFolderType() == 11)
          {
            f2.removeFromParent();
            break;
          }
        }

        LxPortal.statusShow("Loading remote server information...");

        /*
         * If layout has previously been saved, then use its remote servers
         * folder.
         */
        Folder fol = null;

        enu = lxf.children();
        while (enu.hasMoreElements())
        {
          fol = (Folder) enu.nextElement();
          // Type 12 marks the saved remote servers folder, which replaces the freshly created
          // root.
          if (fol.getFolderType() == 12)
          {
            rmtSrvrs.setRoot(fol);
            rmtSrvrs.setNotConnectedIcons();
            break;
          }
        }

        // New folder ids continue from the id number saved with the root.
        maxposition = lxf.getIdNumber();
      }
      else
      {
        /*
         * Save information to list of known servers
         */
        LxPortal.localServer = new ServerInfo();
        LxPortal.localServer.setHostName(LxPortal.sHostName);

        /*
         * Define ROOT folder and populate from  the config file
         */
        lxf = new Folder();

        /*
         * Attach the list of known servers and the local server to the root.
         */
        lxf.vAllServers = LxPortal.vAllServers;
        LxPortal.addServerInfo(LxPortal.localServer);
        lxf.setServerReference(LxPortal.localServer);

        boolean isServer = false;
        String fileData = "profiles/" + owner + "/" + "run-time.xml";
        String sSource = "default";

        try
        {
          // A saved run-time.xml on the server takes priority over config.xml; any error checking
          // it falls back to config.xml.
          if (lxmpCon.isServerFile(fileData) == true)
          {
            isServer = true;
            sSource = "saved";
          }
        }
        catch (Exception ex)
        {
        }

        if (isServer == false)
        {
          fileData = "profiles/" + owner + "/" + "config.xml";
        }

        if (msg != null)
        {
          OkMessage("Unable to load tree view from file 'profiles/" + owner + "/config.bin'.\n" + msg + "\nLoading tree from " + sSource + " file " + fileData);
        }

        LxPortal.statusShow("Build default tree structure using file " + fileData + "...");

        buildTree(lxmpCon, fileData, lxf);

        removeUserFromSharingData(bSharingDataPresent);
      }
      // The local server IP is refreshed on every start, for both saved and default trees.
      LxPortal.localServer.setIPAddress(LxPortal.IPADDRESS);

      // The "default" profile gets neither the remote servers folder nor the neighborhood.
      if (!owner.equalsIgnoreCase("default"))
      {
        /*
         * Remember to add the folder that holds the list of remote servers,
         * if not declared above.
         */
        Folder tmpf;

        if (useDefault == true)
        {
          lxf.addChild(rmtSrvrs.getRoot());
        }
        else
        {
          /*
           * Insuring only one remote server folder has been added
           * to the tree.  (Verify the second to last entry.)
           */
          LxFolder last = (LxFolder) lxf.getLastChild();
          tmpf = (Folder) lxf.getChildBefore(last);
          if (tmpf.getFolderType() == 12)
          {
            rmtSrvrs.setRoot(tmpf);
          }
          else
          {
            lxf.addChild(rmtSrvrs.getRoot());
          }
        }
        LxPortal.statusShow("Loading Neighborhood information...");

        LxFolder neighborhood = nHood.getRootNeighborhood(sharedetails);
        if (neighborhood != null)
        {
          // The neighborhood goes where the remote servers folder is found, or at the end when
          // none is found.
          int nStartPos = getChildNumber(lxf);
          if (nStartPos <= 0)
          {
            lxf.addChild(neighborhood);
          }
          else
          {
            lxf.insert(neighborhood, nStartPos);
          }
        }

        fldDummyNeighborhood = new Folder(11, "PlaceHolder", null);
      }

      /*
       * If layout has previously been saved, then fix everything.
       */
      if (useDefault == false)
      {
        Folder f2;
        // Configuration folders (type 15) have their locked state rechecked only for a tree loaded
        // from disk.
        Enumeration enu = lxf.breadthFirstEnumeration();

        /*
         * Check the locked state of each configuration folder.
         */
        while (enu.hasMoreElements())
        {
          f2 = (Folder) enu.nextElement();
          if (f2.getFolderType() == 15)
          {
            ((Configuration) f2).checkLockedState(true);
          }
        }

        LxPortal.statusShow("Reconstruct sharing data...");

        /*
         * Rebuild the sharing data; if that fails, drop the user from it.
         */
        if (reconstructSharingData() == false)
        {
          removeUserFromSharingData(bSharingDataPresent);
        }
      }
      /*
       * Populate the tree view
       */
      LxPortal.statusShow("Setting icons...");

      /*
       * This will create icons for the full tree
       */
      lxf.fillIcons(this, getAppletContext());

      // The connections of a saved tree (config.bin, run-time.xml) are listed again, those in the
      // Recycle Bin apart; the Neighborhood's are other users'.
      Enumeration enc = lxf.depthFirstEnumeration();
      while (enc.hasMoreElements()) {
        Object o = enc.nextElement();
        if (o instanceof ConnectionFolder && ((ConnectionFolder) o).getConnectionType() == 0 && !((Folder) o).isInNeighborhood())
          addToConnectionVector(o);
      }

      /*
       * Last, but not least, create and display the actual tree on the desktop.
       */
      LxPortal.statusShow("Creating tree");
      // The trash folder is set only if type 6 was built while loading; otherwise it is still null
      // here.
      ft = new FolderTree(this, lxf, this, this, trash);

      /*
       * Convert old "SSA " folders and register calendar folders.
       */
      Folder f2;
      Enumeration enu = lxf.breadthFirstEnumeration();

      while (enu.hasMoreElements())
      {
        f2 = (Folder) enu.nextElement();
        // Any folder whose name starts with "SSA " is converted and the tree marked for saving.
        if (f2.lxFolderName.startsWith("SSA ") == true)
        {
          changeSSA2Infor(f2);
          LxPortal.LxTreeChanged = true;
        }

        /*
         * Add all folders of type calendar to the internal calendar list.
         */
        if (f2.getFolderType() == 5)
        {
          ToolObj.addFolder(f2.getTargetApplet(), f2);
        }
      }

      /*
       * Start with an empty undo history.
       */
      undoMgr.clearUndo();

      /*
       * Register this tree as the action listener of the portal.
       */
      LxPortal.setActionListener(this);

      /*
       * The current tree is to be notified whenever a widget of type Trash
       * (trash can) is adopted.
       */
      lxf.addTrashSetListener(ft);

      iSeqDeleted = lxf.getDeleteSequence();

      currentselection = lxf;

      /*
       * Add list of all possible tree events.
       */
      ft.setLxTreeListener(this);

      /*
       * Add list of all possible mouse (right-click) events.
       */
      ft.addLxRightListener(this);
      ft.setDesktopListener(edl);   // add Desktop Listener to eListener

      getContentPane().add(ft);

      /*
       * Create the default OS connection when an init folder was found.
       */
      if (initFolder != null)
      {
        LxPortal.statusShow("Creating default OS connection");
        initFolder.setServerReference(LxPortal.localServer);
        // The profile is created only if the init folder is still empty and exactly one "os_"
        // template exists.
        Profile prof = initDefaultProfile("os_default@default@" + LxPortal.sHostName, initFolder);
        if (prof != null)
        {
          addNewConnection(prof, initFolder, LxPortal.PROFILE, false, lxmpCon);
          writeObj();
        }
        initFolder = null;
      }

      /*
       * Make sure the tool-tip of each local folder ends with the current
       * host port.
       */
      boolean bChange = false;
      String tipInfo, sHostPort, sSearch;
      LxFolder fld;

      enu = lxf.depthFirstEnumeration();
      while (enu.hasMoreElements())
      {
        fld = (LxFolder) enu.nextElement();
        // Remote folders keep their tool-tips; only local ones are checked against the current
        // port.
        if (fld.isRemoteFolder() == true)
        {
          continue;
        }

        tipInfo = fld.getLxToolTip();

        /*
         * Folder without tip can also be modified.
         */
        if (tipInfo == null || tipInfo.length() <= 0)
        {
          fld.setLxToolTip(fld.getLxToolTip());
          continue;
        }

        // Example: with HOSTPORT 8080 the tip must end in "[8080]".
        sHostPort = "[" + LxPortal.HOSTPORT + "]";

        if (tipInfo.endsWith(sHostPort) == false)
        {
          bChange = true;

          // Only a tip that holds the marker after its first character but not at its end is cut
          // there and given the marker again; other tips only mark the tree as changed.
          sSearch = tipInfo.lastIndexOf(sHostPort) > 0 ? tipInfo.substring(0, tipInfo.lastIndexOf(sHostPort)) : null;
          if (sSearch != null)
          {
            fld.setSubTitle(sSearch + "[" + LxPortal.HOSTPORT + "]");
          }
        }
      }

      if (bChange == true)
      {
        ft.updateToolTips();

        /*
         * Mark the tree as changed so that the corrected
         * information is saved.
         */
        LxPortal.LxTreeChanged = true;
      }
      else if (useDefault == true)
      {
        /*
         * Save the freshly built tree.
         */
        LxPortal.LxTreeChanged = true;
      }

      // Server resources are released before the tree is expanded; later calls with lxmpCon open
      // their own connections.
      lxmpCon.closeServerResources();
      ft.expandLxFolder(ft.getRoot());

    }
    catch (Exception ex)
    {
      OkMessage(LxmpUtils.getExceptionText(ex, "Error in TestTree.initialize()"));
    }
  }

  /**
   * Create a new default OS connection when needed.
   * @param absPath Name of the new profile.
   * @param newF Folder that must still be empty.
   * @return New profile.
   */
  private Profile initDefaultProfile(String absPath, Folder newF)
  {
    String sID = null;
    String sType = null;

    Enumeration e;
    Profile dtPrf = null;
    boolean bErrorFlag = false;

    /*
     * Check for empty folder before continuing.
     */
    e = newF.children();
    // A folder that already has children gets no default profile.
    if (e.hasMoreElements() == true)
    {
      return null;
    }

    char[] speciality = new char[1];

    speciality[0] = (char) 1;

    try
    {
      /*
       * Get available templates.
       */
      String[] listTemp = TemplateList.getTemplates(lxmpCon);
      if (listTemp != null && listTemp.length > 0)
      {
        int i;

        sID = null;

        /*
         * Use the template only if exactly one "os_" template exists.
         */
        for (i = 0; i < listTemp.length; i++)
        {
          if (listTemp[i].startsWith("os_") == true)
          {
            if (sID != null)
            {
              break;
            }
            sID = listTemp[i];
          }
        }

        // The loop breaks early only on a second "os_" template, so i below the length means more
        // than one candidate; a null sID means none was found.
        if (i < listTemp.length || sID == null)
        {
          /*
           * There is more than one default OS connection to choose from
           * or no default to use.
           */
          return dtPrf;
        }

        sType = lxmpCon.LCM_GetTypeByTemplate(sID);
        if (sType == null)
        {
          return dtPrf;
        }

        getFilefromServer tempFile = new getFilefromServer(lxmpCon, sType);
        if (tempFile.getError() != null)
        {
          LxmpUtils.DebgMesg("initDefaultProfile (" + sType + ") failed\n" + "Details: " + tempFile.getError());
          return dtPrf;
        }

        sType = tempFile.readLine();
        // A first line that is missing or holds the character with code 1 is not used as a
        // connection type.
        if (sType == null || sType.indexOf(new String(speciality)) >= 0)
        {
          return dtPrf;
        }

        // Exactly one line is expected; on extra data, up to nine more lines are read before
        // giving up.
        if (tempFile.readLine() != null)
        {
          LxmpUtils.DebgMesg("initDefaultProfile (" + sType + "): more data than expected");
          // Caps the read-ahead so a long stream does not keep the loop running.
          i = 10;
          while (tempFile.readLine() != null && --i > 0);
          return dtPrf;
        }

        /*
         * The flag is set while the profile is created, so that a failure
         * retries with the other Profile form.
         */
        bErrorFlag = true;
        dtPrf = new Profile(absPath, false, sID, sType, lxmpCon);
        bErrorFlag = false;
        // Only a profile built by the first form is saved here; the retried form is returned
        // without saving.
        if (dtPrf != null)
        {
          dtPrf.saveProfile(lxmpCon);
        }
        else
        {
          dtPrf = new Profile(absPath, true, sID, sType, lxmpCon);
        }
      }
    }
    catch (Exception ex)
    {
      /*
       * Creation failed; retry with the other Profile form.
       */
      if (bErrorFlag == true)
      {
        try
        {
          dtPrf = new Profile(absPath, true, sID, sType, lxmpCon);
        }
        catch (Exception ex1)
        {
        }
      }
    }

    return dtPrf;
  }

  /*
   * Just create the actual folder.
   */
  Folder initFolderByType(int type, Folder newF, String imgFile)
  {
    Folder newObj = null;

    switch (type)
    {
      case 0:
        newObj = new Folder();
        newObj.setTargetType(LxFolder.TARGET_NONE);
        break;

      case 1:
        newObj = new LxDocument();
        break;

      case 2:
        newObj = new Web();
        break;

      case 3:
        newObj = new Channel();
        break;

      case 4:
        newObj = new ConnectionFolder(0);
        break;

      case 5:
        newObj = new Calender();
        newObj.setShare(false);
        break;

      case 6:
        newObj = new Trash();
        // The last type 6 folder built becomes the tree's trash.
        trash = newObj;
        trash.setShare(false);
        trash.setTargetType(LxFolder.TARGET_NONE);
        break;

      case 7:
        // Type 7 creates no folder; it only records where the default OS connection goes, so null
        // is returned.
        initFolder = newF;
        break;

      case 9:
        newObj = new ConnectionService(1);
        break;

      case 10:
        newObj = new ConnectionMonitor();
        ((ConnectionMonitor) newObj).setOpenerListener(this);
        ((ConnectionMonitor) newObj).setOpener(aplc);
        ((ConnectionMonitor) newObj).presetParams("");
        break;

      case 14:
        newObj = new ServiceFolder();
        newObj.setTargetType(LxFolder.TARGET_NONE);
        break;

      case 15:
        newObj = new Configuration("", imgFile);
        newObj.setTargetType(LxFolder.TARGET_NONE);
        break;
    }

    /*
     * Enable opening and record the type on the new folder.
     */
    if (newObj != null)
    {
      newObj.setOpenEnabled(true);
      newObj.setFolderType(type);
    }
    else
    {
      // Types 8, 11, 12, 13, 7 and unknown values return null.
      LxmpUtils.ConsMesg("++ fillParameters: folder type " + type + " -> skipped");
    }

    return newObj;
  }

  private void initialiseConnectionMonitors(ConnectionMonitor[] m, Profile prfl)
  {
    // A null array is a no-op; entries themselves must not be null.
    if (m == null)
    {
      return;
    }

    String sProfile = prfl.getProfileName();

    for (int i = 0; i < m.length; i++)
    {
      m[i].setOpenerListener(this);
      m[i].setOpener(aplc);
      m[i].presetParams(sProfile);
    }
  }

  private int initialiseConnectionServices(ConnectionService[] services, Profile prf, int nCount, LxmpConnection testCon)
  {
    int iPredCount = 0;

    if (services == null)
    {
      return iPredCount;
    }

    for (int i = 0; i < services.length; i++)
    {
      /*
       * Entries may be null.
       */
      if (services[i] != null)
      {
        services[i].setFolderOwner(owner);
        services[i].setConnectionProfile(prf);
        services[i].setOpenerListener(this);
        services[i].setOpener(aplc);
        services[i].setTargetType(LxFolder.TARGET_APPLET);

        /*
         * Only services whose "pred" plan exists are enabled and counted.
         */
        boolean isPred = false;

        try
        {
          // A failed plan lookup counts as no plan, leaving the service disabled.
          isPred = Plan.isPlanExisting(testCon, services[i].getPlanName(), "pred");
          if (isPred == true)
          {
            iPredCount++;
          }
        }
        catch (Exception ex)
        {
        }

        services[i].setOpenEnabled(isPred);
      }
    }

    return iPredCount;
  }

	private boolean isAlreadyAdded(Folder child,Folder parent)
	{
		Enumeration enu=parent.children();
		while(enu.hasMoreElements())
		{
			Object obj=enu.nextElement();
			// Only ConnectionMonitor and ConnectionService children count. They are matched by
			// name, ignoring case.
			if ((obj instanceof ConnectionMonitor
			||obj instanceof ConnectionService)
			&&((ConnectionFolder)obj).lxFolderName.equalsIgnoreCase(child.lxFolderName ))
				return true;
		}
		return false;
	}
	/*
	 *  -- returns the parent folder name of a connection with this name and owner, or null
	 */
	private String isConnExistsAlready(Folder cmsNode,String name,String sOwner)
	{
		String conPName;
		ConnectionFolder cfolder;
		Vector conVector=getConnectionsList(1,cmsNode);
		for (int i=0;i<conVector.size();i++)
		{
			cfolder=(ConnectionFolder) conVector.elementAt(i);
			if((cfolder.lxFolderName).equals(name))
			{
				conPName=cfolder.getConnectionProfile().getProfileName();
				// The profile name must start with name@owner@. A folder name alone does not make a
				// match.
				if(conPName.startsWith(name+"@"+sOwner+"@"))
						return cfolder.getParentFolder().lxFolderName;
			}
		}
		return null;
	}
	/*
	 *  -- method checks if the parent of <start> already holds an item named <pname>
	 */
	public boolean isExists (Folder start, String pname)
	{
		// -- for the null case, use ALL of lxf
	    Folder txf = (start == null) ? lxf : (Folder) start.getParentFolder();
	    if (txf == null) txf = start;
		return checkDuplicateName (txf, pname);
	}
	public boolean isNamedItemIsInTrash(String item,String ip,int port)
	{
		Enumeration enu=trash.breadthFirstEnumeration();
		boolean found=false;
		// The first element of the breadth-first walk is the trash root itself, so it is skipped.
		if(enu.hasMoreElements())
			enu.nextElement();
		while(enu.hasMoreElements())
		{
			LxFolder lxfolder=(LxFolder)enu.nextElement();
			// Only type 13 entries can match. A match needs the same port plus either the same
			// name (case ignored) or the same IP address.
			if(((Folder)lxfolder).getFolderType()!=13)continue;
			if(item.equalsIgnoreCase(lxfolder.lxFolderName)
					&& lxfolder.getRemotePort()==port)
			{
				found=true;
				break;
			}
			if(ip!=null
					&& ip.equalsIgnoreCase(((Folder)lxfolder).getIPAddress())
					&& lxfolder.getRemotePort()==port)
			{
				found=true;
				break;
			}
		}
		return found;
	}
	public void loadApplet(Folder currentFolder)
	{
		OutPost op=null;
		try
		{
			if (currentFolder.isRemoteFolder())
			{
				LxFolder pFolder = currentFolder;
				// The parent chain is walked up to the nearest OutPost. A remote folder with none
				// above it is reported and not loaded.
				while (pFolder != null)
				{
					if (pFolder instanceof OutPost)
					{
						op=(OutPost)pFolder;
						break;
					}
					pFolder = (LxFolder) pFolder.getParent();
				}
				if (pFolder == null)
				{
					String remotehost = currentFolder.getRemoteHost();
					String msg = "Inconsistent remote folder '" +currentFolder.lxFolderName +"'.\n";
					if (currentFolder.getRemotePort() != LxPortal.HOSTPORT || !remotehost.equals(LxPortal.HOSTNAME))
						msg += "Running via " + LxPortal.sHostName +":" + LxPortal.HOSTPORT +"\n"
						+ "Created via " + remotehost +":" + currentFolder.getRemotePort();
					OkMessage(msg);
					return;
				}
			}

			// If setActive returns true, no new frame is opened.
			if(currentFolder.setActive(true))
				return;

			boolean maximizab = false;
			// Only a ConnectionMonitor frame can be maximized and resized.
			if (currentFolder instanceof ConnectionMonitor)
				maximizab  = true;
			edl.setFrameMaximizable(maximizab);
			edl.setFrameResizable(maximizab);
			edl.loadApplet(currentFolder,op);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			OkMessage("Can't load applet " +currentFolder.getTargetApplet() +".");
		}
	}
	private void lockFolder(Folder lxfolder)
	{
		lxfolder.setFolderLocked(true);
		lockedFolder=lxfolder;
	}

	 private void makeSubTitle(LxFolder chn, String text)
	 {
		chn.setSubTitle(chn.lxFolderName + ":" + text + " on " + chn.getRemoteHost() + "[" + chn.getRemotePort() + "]");
	 }

	public void menuCanceled(MenuEvent e){}

	public void menuDeselected(MenuEvent e)
	{
		JMenu menu = (JMenu) e.getSource();
		if (menu.getText().equalsIgnoreCase("file"))
		{
			// -- give the borrowed items back to the popup menu
			Component[] items = menu.getMenuComponents();
			// This relies on iCntMenus from the last menuSelected. The borrowed popup items sit at
			// the front of the menu. If the count is larger than the menu now holds, items[i] is
			// out of range.
			for (int i = 0; i < iCntMenus; i++)
				currentpop.add(items[i]);
			return;
		}
		if (menu.getText().equalsIgnoreCase("view"))
		{
			Component[] items = menu.getMenuComponents();
			JPopupMenu shortMenu = ft.getShortMenu();
			// Starts at 1, so the first component of the view menu is not handed back to the short
			// menu.
			for (int i = 1; i < items.length; i++)
				shortMenu.add(items[i]);
			return;
		}
	}

	public void menuSelected(MenuEvent e)
	{
		JMenu menu = (JMenu) e.getSource();
		// sel must not be null in the "file" branch. getFolderOwner and getFolderType are called
		// on it before any null check.
		Folder sel = this.currentselection;
		if (menu.getText().equalsIgnoreCase("file"))
		{
			boolean notOwner = false;
			if (!sel.getFolderOwner().equalsIgnoreCase(owner))
				notOwner = true;
			if (menu.getItemCount() > 0)
				menu.removeAll();
			currentpop = ft.getMenu(sel);
			if (sel.getFolderType() == 4)
				populatePopupMenu(currentpop, sel);
			// -- borrow the items of the popup menu
			Component[] items = currentpop.getComponents();
			for (int i = 0; i < items.length; i++)
			{
				if (!(items[i] instanceof JMenuItem))
				{
					menu.add(items[i]);
				}
				else
				{
					boolean enable = true;
					String text = ((JMenuItem) items[i]).getText();
					if (notOwner)
					{
						if (text.toLowerCase().startsWith("rename"))
						{
							if (!sel.canRename())
								enable = false;
						}
						else if (text.equalsIgnoreCase("delete") && !sel.canDelete())
							enable = false;
					}
					if (enable && sel.hasShortCut() && text.equalsIgnoreCase("Create Shortcut"))
						enable = false;
					((JMenuItem) items[i]).setEnabled(enable);
					menu.add(items[i]);
				}
			}
			if (sel.getFolderType() == 6)
			{
				// On a type 6 folder with no children, items 1 and 2 are disabled. This happens
				// only when the popup has more than three items, so those indexes exist.
				if (sel.getChildCount() <= 0 && items.length > 3)
				{
					items[1].setEnabled(false);
					items[2].setEnabled(false);
				}
			}
			else if (sel.getFolderType() == 13 && sel.getPrevParent() == null)
			{
				boolean connected = ((OutPost) sel).isServerUpAndConnected(false, true);
				((JMenuItem) items[0]).setEnabled(!connected);
				((JMenuItem) items[1]).setEnabled(connected);
				// Indexes 0 and 1 follow the connection state in opposite ways. From index 4 on,
				// items follow the connection, except action command "37", which stays enabled.
				// Indexes 2 and 3 are left unchanged.
				for (int i = 4; i < items.length; i++)
				{
					if (items[i] instanceof JMenuItem)
					{
						if (((JMenuItem) items[i]).getActionCommand().equals("37"))
							((JMenuItem) items[i]).setEnabled(true);
						else
							((JMenuItem) items[i]).setEnabled(connected);
					}
				}
			}
			// Items borrowed from the popup are counted here, before the separator, dump, save and
			// exit items are appended. menuDeselected hands back exactly this many, so the
			// appended items stay in this menu.
			iCntMenus = menu.getMenuComponentCount();
			boolean separated = false;
			// With bSourceDump off, a separator is added after the borrowed items only when the
			// last one is a menu item, which avoids doubling a separator. Adding the dump item
			// clears the flag, so a separator still comes before Save.
			if (!LxPortal.bSourceDump)
			{
				int count = menu.getMenuComponentCount();
				if (count > 0)
				{
					if (menu.getMenuComponents()[count - 1] instanceof JMenuItem)
						menu.addSeparator();
					separated = true;
				}
			}
			boolean canDump = false;
			if (this.currentselection != null)
			{
				if (this.currentselection.getParentFolder() == null)
					canDump = true;
				else if (this.currentselection.isRemoteFolder()
						&& this.currentselection instanceof OutPost
						&& ((OutPost) this.currentselection).isServerUpAndConnected(false, true))
					canDump = true;
			}
			if (canDump)
			{
				JMenuItem dumpItem = new JMenuItem("Dump Server Files");
				LxPortal.setMainFont(dumpItem);
				dumpItem.setMnemonic((int) 'u');
				dumpItem.addActionListener(this);
				menu.add(dumpItem);
				separated = false;
			}
			if (!separated)
				menu.addSeparator();
			JMenuItem saveItem = new JMenuItem("Save");
			LxPortal.setMainFont(saveItem);
			saveItem.setMnemonic((int) 'S');
			saveItem.addActionListener(this);
			menu.add(saveItem);
			JMenuItem saveExitItem = new JMenuItem("Save and Exit");
			LxPortal.setMainFont(saveExitItem);
			saveExitItem.setMnemonic((int) 'E');
			saveExitItem.addActionListener(this);
			menu.add(saveExitItem);
			JMenuItem exitItem = new JMenuItem("Exit");
			LxPortal.setMainFont(exitItem);
			exitItem.setMnemonic((int) 'x');
			exitItem.addActionListener(this);
			menu.add(exitItem);
			return;
		}
		if (menu.getText().equalsIgnoreCase("view"))
		{
			Component[] items = ft.getShortMenu().getComponents();
			for (int i = 0; i < items.length; i++)
				menu.add(items[i]);
			return;
		}
		if (menu.getText().equalsIgnoreCase("tools"))
		{
			boolean trashFilled = trash.getChildCount() > 0;
			for (int i = 0; i < menu.getItemCount(); i++)
			{
				JMenuItem item = menu.getItem(i);
				if (item != null)
				{
					if (item.getActionCommand().equals("Undo"))
						item.setEnabled(undoMgr.isNotEmpty());
					else if (item.getActionCommand().equals("Recover Recycle Bin")
							|| item.getActionCommand().equals("Empty Recycle Bin"))
						item.setEnabled(trashFilled);
				}
			}
			return;
		}
		if (menu.getText().equalsIgnoreCase("windows"))
		{
			boolean several = false;
			boolean any = false;
			int opened = edl.nrWindowsOpened();
			if (opened > 0)
			{
				any = true;
				if (opened > 1)
					several = true;
			}
			for (int i = 0; i < menu.getItemCount(); i++)
			{
				// Only "Previous" and "Next" need two or more open windows; the minimize, cascade
				// and close-all items need one. Items with other commands keep their current
				// state.
				JMenuItem item = menu.getItem(i);
				if (item != null)
				{
					if (!item.getActionCommand().equals("Previous") && !item.getActionCommand().equals("Next"))
					{
						if (item.getActionCommand().equals("Minimize all windows")
								|| item.getActionCommand().equals("Cascade windows")
								|| item.getActionCommand().equals("Close all windows"))
							item.setEnabled(any);
					}
					else
						item.setEnabled(several);
				}
			}
			return;
		}
	}

	public void moveFolder(LxFolder startNode,LxFolder oldNode){}

	private int moveFolders(LxFolder s, LxFolder trg)
	{
		Folder msg_folder = null;

		LxmpUtils.DebgMesg("++ TestTree.moveFolders: s = " +s.lxFolderName +"; trg = " +trg.lxFolderName);
		// check if this is a move to old parent
		Folder oldParent = (Folder) s.getParentFolder();
		// Return codes seen here: 9 is same parent or a drop into its own subtree, 1 is refused,
		// 10 is a duplicate name, 0 is no move or a scan in use, 2 is added to the target, 3 is
		// moved to trash.
		if(oldParent!=null &&
		oldParent.equals(trg))
			return 9;
		// some folder types can't be moved at all
		int sType = ((Folder)s).getFolderType();
		int trgType = ((Folder)trg).getFolderType();
		if (sType == 5
		||sType == 6
		||sType == 7
		||sType == 12)
			return 1;
		if (trgType == 5)
			return 1;

		// nothing is moved into or out of the neighborhood
		if (((Folder)s).isInNeighborhood()
		||((Folder)trg).isInNeighborhood())
			return 1;
		// a folder can't be moved into its own subtree
		Enumeration enu = s.breadthFirstEnumeration();
		while (enu.hasMoreElements())
		{
			LxFolder dest = (LxFolder) enu.nextElement();
			if (dest == trg)
				return 9;
		}
		LxFolder prevParent = s.getPrevParent();
		// A non-null previous parent marks a folder that is in the trash. The target counts as
		// trash when it has one too, or when its type is 6.
		boolean wasInTrash = (prevParent != null);
		boolean toTrash = (trg.getPrevParent() != null);
		if (trgType == 6)
			toTrash = true;
		String msg = null;
		// mode for LxObjectWriter.updateSharedFolder
		int mode = 2;
		Folder oldDupParent = ((Folder)s).getSharedParent();
		Folder newDupParent = ((Folder)trg);
		if (toTrash)
			newDupParent = null;
		else if (!newDupParent.isShare() && newDupParent.getSharedParent() == null)
			newDupParent = null;
		if (toTrash)
		{
			if (((Folder)s).isShare())
				msg = "Folder " +s.lxFolderName +" is shared";
			else if (oldDupParent != null)
				msg = "Folder " +s.lxFolderName +" is shared via parent folder " +oldDupParent.lxFolderName;
			else
			{
				// if we moving a folder with a shared child to the trash, warn!
				Folder df = ((Folder)s).hasSharedChild();
				if (df != null)
					msg = "Child folder " +df.lxFolderName +" is shared via parent folder " +s.lxFolderName;
			}
			if (msg != null)
			{
				msg = msg +".\nIt will not be shared after you delete " +s.lxFolderName +".\nDo you want to continue?";
				mode = 5;
			}
		}
		else
		{
			String nmsg = null;
			if (oldDupParent != null)
				msg = "Sharing of old parent folder " +oldDupParent.lxFolderName +" will be updated.";
			if (newDupParent != null)
				nmsg = "Sharing of new parent folder " +newDupParent.lxFolderName +" will be adjusted.";
			if (msg == null)
				msg = nmsg;
			else if (nmsg != null)
				msg = msg +"\n" +nmsg;
			if (msg != null)
				msg = msg +".\nDo you want to continue?";
		}
		if (msg != null)
		{
			boolean doWarn = true;
			// A folder coming out of the trash, or one already being moved, gets no question. Its
			// sharing is still updated after the add.
			if (wasInTrash)
				doWarn = false;
			if (((Folder)s).beingMoved)
				doWarn = false;
			if (!doWarn || YesNoMessage(msg))
				msg_folder = (Folder) s;
			else
				return 1; // the user declined
		}
		if (sType == 14
		&& trgType != 6
		&& trgType != 0
		&& trgType != 8)
		{
			return 1;
		}
		if(trgType!=6)
		{
			if (((Folder)s).isRemoteFolder()
			|| ((Folder)trg).isRemoteFolder()) // check if either is remote
			{
		        LxFolder x = getParentOutPost(s);
		        LxFolder y = getParentOutPost(trg);
		        // A remote move must stay under the same OutPost. The only exception is a type 13
		        // folder dropped on a type 12 target, which is attached straight away.
		        if (x == null || y == null || (!x.equals(y)))
		        {
					LxPortal.writeLog (this, ((Folder)s).getRemoteHost() +" -- " +((Folder)trg).getRemoteHost(), 64);
					if(((Folder)trg).getFolderType()==12
					&& sType == 13)
                	{
						s.setPrevParent(null);
						addChild(trg, s);
						return 2;
                	}
					return 1;
		        }
			}
			if(checkDuplicateName((Folder)trg, ((Folder) s).lxFolderName,(Folder)s))
			{
	            return 10;
			}
		}
		else
		{
			if (sType == 3)
			{
				if (((Channel) s).getChannelType() == 4)
				{
					String state = checkPlanActive(s);
					if (state != null)
					{
						int iState = PlanStatus.stateToInt(state);
						// A customized scan may go to type 6 only in plan states 1, 2, 3 or 17.
						// Any other state refuses the move and returns 0.
						switch (iState)
						{
							case 1:
							case 2:
							case 3:
							case 17:
								break;
							default:
								OkMessage("Customized scan is currently in use.");
								return 0;
						}
					}
				}
			}
		}
		if (trgType == 12)
			return 1;
		// a folder owned by somebody else goes to folder type 6 only if it may be deleted
		if (!((Folder)s).getFolderOwner().equalsIgnoreCase(owner)
		&&trgType == 6
		&&!((Folder)s).canDelete()
		&&!((Folder)s).getFolderOwner().equalsIgnoreCase("default"))
			return 1;
		// Moving from the trash back into the trash changes nothing.
		if (wasInTrash && toTrash)
			return 0;
		// decide whether this source type may be dropped on the target type
		boolean dm = toTrash;
		if (!toTrash)
		{
			switch (sType)
			{
				case 0:
				case 3:
				case 4:
				case 14:
					if (trgType == 6
					|| trgType == 0
					|| trgType == 13)
						dm = true;
					else if (sType == 0)
					{
						if (trgType == 3)
							dm = true;
						else if (trgType == 15)
							dm = true;
					}
					break;
				case 1:
				case 2:
				case 8:
					dm = true;
					break;
				case 15:
					if (trgType == 6)
						dm = true;
					else if (trgType == 14
					&& trg.getAppletParameters().equals(s.getParentFolder().getAppletParameters()))
						dm = true;
					break;
				default:
					if (sType >= 9
					&&(trgType == 4
					||trgType == 6
					||trgType == 8)
					)
						dm = true;
				break;
			}
		}
		if (!dm)
		{
			return 1;
		}
		if (trgType == 6)
		{
			// For a type 6 target, the old parent is recorded so the folder can go back later. The
			// folder is then added below through the normal path.
			s.setPrevParent((LxFolder)s.getParent());

			if (s instanceof ConnectionFolder
					&&((ConnectionFolder)s).getConnectionType() == 0)
				removeFromConnectionVector(s);
		}
		else if (toTrash)
		{
			s.setPrevParent((LxFolder)s.getParent());
			// A trash drop that is not type 6 goes straight into the trash and returns 3. It skips
			// the connection check, the shared-folder update and addChild.
			trash.addChild(s);
			if (s instanceof ConnectionFolder
					&&((ConnectionFolder)s).getConnectionType() == 0)
				removeFromConnectionVector(s);
			reclaimRemovedChildren(s);
			return 3;
		}
		else if (wasInTrash)
		{
			s.setPrevParent(null);
			if (sType == 4)
				addToConnectionVector(s);
		}
		else if (sType == 8
				|| sType == 1
				|| sType == 2)
		{
			if (checkForCmsAndCss(s))
			{
				LxFolder node = getParentFolder(s);
				LxFolder dstNode = getParentFolder(trg);
				if (trgType == 4
				&&(checkProfileCompatibililty(node,dstNode)==false))
					return 1;
				if(!(dstNode instanceof ConnectionFolder))
					return 1;
				if(!(checkProfileCompatibililty(node,dstNode)))
					return 1;
			}
			else if (trgType == 0
					&& sType == 8)
			{
				((Folder)s).setFolderType(0);
			}
		}
		else if (sType >= 9)
		{
			if (trgType == 8)
			{
				LxFolder node = getParentFolder(trg);
				if (node == null || !checkProfileCompatibililty(s, node))
				{
					return 1;
				}
			}
			else if (trgType == 4
					&&(checkProfileCompatibililty(s,trg)==false))
				return 1;
		}
		if (trgType == 13)
		{
			if (! ((OutPost)trg).isServerUpAndConnected(false, true))
				return 1;
		}
		else if (trgType == 6
			&&sType == 13)
		{
            try
            {
                ((OutPost)s).disconnect();
                if (s.hasShortCut())
                	ft.removeShortcut(s);
                resetConnection((OutPost)s);
            }
            catch (Exception ex){}
        }
		boolean doAdd = true;
		if (wasInTrash && trg.equals(prevParent))
		{
			int idx = s.getPrevIndex();
			// The old index is reused only when it is below childCount - 1. Otherwise the folder
			// is appended at the end.
			if (idx >= 0 && idx < trg.getChildCount() - 1)
			{
				trg.insert(s, idx);
				doAdd = false;
			}
		}
		if (doAdd)
		{
			// mark it is moved, not paste
			 ((Folder)s).beingMoved = true;
			 addChild(trg, s);
			 ((Folder)s).beingMoved = false;
		}
		if (msg_folder != null)
		{
			msg_folder.setOldParent(oldParent);
			String err = LxObjectWriter.updateSharedFolder(msg_folder, mode);
			if (err != null)
				OkMessage(err);
			LxPortal.LxTreeChanged = true;
		}
		return 2;
	}
	public void moveNode(DefaultMutableTreeNode node,DefaultMutableTreeNode trg){}

    /**
     * Reuses the open connection and returns false when nothing changes: op null with a local
     * lxmpCon already set, or op equal to opActive. In every other case it closes any previous
     * lxmpCon, builds a new LxmpConnection for op and returns true.
     */
    private boolean newServerConnection ( OutPost op ) {
       if ( op == null ) {
          if ( lxmpCon != null && !lxmpCon.isRemote() ) {
              if ( LsPars.DEBUG_MODE ) LxmpUtils.ConsMesg("++ newServerConnection: local  -> old");
              return false;
          }
       } else {
          if ( op.equals(opActive) ) {
              if ( LsPars.DEBUG_MODE ) LxmpUtils.ConsMesg("++ newServerConnection: remote -> old");
              return false;
          }
       }
       // The old connection is closed before the field is overwritten, so at most one connection
       // stays open and the previous one is not left unreachable while open.
       if ( lxmpCon != null ) lxmpCon.closeLxmpConnection();
       this.lxmpCon  = new LxmpConnection(op);
       // opActive is recorded only after lxmpCon is replaced, so a later equals check matches the
       // connection that actually exists.
       this.opActive = op;
       if ( LsPars.DEBUG_MODE ) {
          if ( op == null ) {
             LxmpUtils.ConsMesg("++ newServerConnection: local  -> new");
          }
          else {
             LxmpUtils.ConsMesg("++ newServerConnection: remote -> new " +
                                 op.getHostAndIP()+ ":" + op.getRemotePort() );
          }
       }
       return true;
    }

    private boolean openLocalConnection() {
       boolean isOpen = false;
       try {
          boolean newOne = newServerConnection( null );
          if ( newOne ) isOpen=false;
          lxmpCon.openLxmpConnection();
          isOpen = true;
       } catch (Exception ex) {
          OkMessage("openLocalConnection: "+ex.getMessage());
       }
       return isOpen;
    }

    private boolean openLxmpCon( LxFolder lxf ) { // locally or remotely
       boolean isOpen  = false;
       String hostText = null;
       int remPort     = -1; // valid only with out-posts

       try {
           if ( lxf.isRemoteFolder() ) {
              hostText = ((Folder) lxf).getHostAndIP();
              remPort  = lxf.getRemotePort();
              isOpen = openRemoteConnection ( lxf, null, false );
              if ( !isOpen ) return false;
           }
           else{ // local folder
              isOpen = newServerConnection( null );
           }
           // A failed remote routing returns false above; otherwise isOpen is reset here, so the method reports true
           // only if openLxmpConnection below completes without throwing.
           if ( isOpen ) isOpen=false;
           lxmpCon.openLxmpConnection();
           isOpen = true;
       }
       catch (Exception ex) {
          String msg;
          // hostText is set only on the remote branch, so a non-null value means a remote open
          // failed and the connection's own error text is shown.
          if (hostText != null)
              msg = "Can't make connection to "+ hostText +":" + remPort + ".\n"+
                    lxmpCon.getConnectErrorMessage();
          else{
              msg = "TestTree." + "openLxmpCon: "+ex.getMessage();
          }
          OkMessage(msg);
       }
       return isOpen;
    }

    public LxmpConnection openLxmpConnection (Folder node) {
         try{
            openLxmpCon(node);
            return lxmpCon;
         } catch (Exception ex) {
            String msg = LxmpUtils.getExceptionText(ex,"Failure in TestTree.openLxmpConnection()");
            OkMessage(msg);
            return null;
         }
    }

   private boolean openRemoteConnection( LxFolder dbRemote, OutPost op,
                                         boolean openLxmpConnection ) {
       boolean isOpen = true;
       if ( op == null ) {
          Vector vs = findOutPost(dbRemote, true);
          // The out-post lookup is used only when it returns a vector whose size is not 3; its
          // first element is taken as the out-post, otherwise the open is abandoned.
          if (vs != null && vs.size() != 3) op = (OutPost) vs.elementAt(0);
          else return false;
       }
       else{
          // For an explicit out-post the server is checked first, and a login is tried only if it
          // is not up. A non-null login result is kept in lastOpenError and stops the open.
          boolean isUp = op.isServerUpAndConnected(false,true);
          if ( !isUp ) {
             // login to remote host
             lastOpenError = op.doJustLogin(false,1);
             if (lastOpenError != null) return false;
          }
       }
       // all ready to open connection to remote Lx server
       newServerConnection( op );
       // The connection is opened here only when the caller asked for it and the connection is
       // still closed. Otherwise isOpen stays true, leaving the caller to open it.
       if ( openLxmpConnection && lxmpCon.isClosed() ) {
          isOpen=false;
          // A connection status other than 0 skips the attempt, and the connection's own error
          // message is then reported.
          if ( lxmpCon.getConnectStatus() == 0 ) {
             try{
                isOpen = lxmpCon.openLxmpConnection();
             } catch (Exception exConn) {
                lastOpenError = exConn.getMessage();
                if ( lastOpenError == null ) lastOpenError = "Undefined exception";
                else                         lastOpenError = "Exception: "+lastOpenError;
             }
          }
          if (!isOpen){
             lastOpenError = lxmpCon.getConnectErrorMessage();
          }
       }
       return isOpen;
    }

    private void populatePopupMenu( JPopupMenu pm, Folder node ) {
       Component[] jmis = pm.getComponents();
       for (int i = 0; i < jmis.length; i++) if ( jmis[i] instanceof JMenu )
           populatePopupMenu ( (JMenu) jmis[i] , node);
    }

    /**
     * Walks nested menus recursively. Only submenus titled "connection services", "default" or
     * "normal" (any case) are filled, and those are not descended into further.
     */
    private void populatePopupMenu( JMenu rootMenu, Folder node ) {
       Component[] jmis = rootMenu.getMenuComponents();
       for ( int i = 0; i < jmis.length; i++) if ( jmis[i] instanceof JMenu ) {
           String knownMenuName = ((JMenu) jmis[i]).getText();

           if (knownMenuName.equalsIgnoreCase("connection services")||
                    knownMenuName.equalsIgnoreCase("default")||
                    knownMenuName.equalsIgnoreCase("normal")) {
              addStuffToMenu ( (JMenu) jmis[i], knownMenuName, node);
           }
           else populatePopupMenu ( (JMenu) jmis[i] , node);
       }
    }

    private void ppAbsentMesg(int type,Profile pf,String descr) {
       OkMessage( (type==0 ? "Connection Service" : "Question Group")+
                  " for "+pf.getProfileName() + " not available "+
                  "[predefined scan "+descr+" missing]");
    }

    private ShareDetails readShare() {
       ShareDetails ls = null;
       try{
          LxObjectWriter lxobj = new LxObjectWriter(4);
          // A missing share file is created empty only when the writer holds the file lock.
          // bSharingDataPresent is set only when existing data was read.
          if ((ls = (ShareDetails) lxobj.readObject("profiles/share.bin")) == null) {
             if (lxobj.isFileLocked()) {
                ls = new ShareDetails();
                lxobj.writeObjectShared(ls,"profiles/share.bin");
             }
          } else bSharingDataPresent = true;
       } catch (Exception ex) {
         MessageDialog.okMessage("Reading Shares","Error while Reading Shares: "+ex.getMessage());
       }
       // Never returns null. A read failure or a missing file yields an empty ShareDetails.
       if (ls == null) ls = new ShareDetails();
       return ls;
    }

    /**
     * For every node under parent, moves back from the trash each item whose previous parent is
     * that node, in position order, then clears its previous parent and its undo entry.
     */
    private void reclaimRemovedChildren ( LxFolder parent ) {
       Vector vChildren = new Vector();
       Enumeration ee = parent.depthFirstEnumeration();
       while (ee.hasMoreElements()) {
         LxFolder lxf = (LxFolder) ee.nextElement();
         Enumeration tre = trash.breadthFirstEnumeration();
         // An empty trash enumeration has no root, so there is nothing to reclaim for this node.
         if (!tre.hasMoreElements()) continue;
         tre.nextElement(); // bypass root
         vChildren.removeAllElements();
         while (tre.hasMoreElements()) {
            LxFolder trashed = (LxFolder) tre.nextElement();
            LxFolder prevParent = trashed.getPrevParent();
            if (prevParent != null && prevParent.equals(lxf)) vChildren.addElement(trashed);
         }
         if (vChildren.size() > 0) {
            sortChildrenByPosition(vChildren);
            for (int i = 0 ; i < vChildren.size(); i++) {
               LxFolder trashed = (LxFolder) vChildren.elementAt(i);
               int iPrevIndex =  trashed.getPrevIndex();
               // The index is accepted only when it is below childCount - 1, so an item whose
               // index points at the last slot or beyond is appended instead.
               if (iPrevIndex >= 0 && iPrevIndex < lxf.getChildCount() - 1)  lxf.insert(trashed, iPrevIndex);
               else                                                          lxf.addChild(trashed);
               trashed.setPrevParent(null);
               undoMgr.removeUndo(trashed, 0, RENAME);
            }
         }
       }
    }

    private boolean reconstructSharingData() {
       // bShareReconstruct is set before the walk so that the write-back below runs only when it
       // is still true afterwards. oShare and oLow are cleared at the end in every case.
       bShareReconstruct = true;
       reconstructSharingData(lxf);
       if (oShare != null && bShareReconstruct) {
          try{
             // Writes the shared file only when confirmChanges accepts the changes. Otherwise the
             // shared-file lock is released.
             if (oShare.confirmChanges()) {
                 if ( LsPars.DEBUG_MODE )
                     oShare.listSharingData("reconstuctSharingData [write back]");
                 oLow.writeObjectShared(oShare,"profiles/share.bin");
                 sharedetails = oShare;
             }
             else oLow.releaseSharedFile();
          }
          catch(IOException ex) {}
       }
       oShare = null;
       oLow   = null;
       return bShareReconstruct;
    }

    private boolean reconstructSharingData(Folder folder) {
       Enumeration ee = folder.children();
       while (ee.hasMoreElements()) {
          Folder lxf = (Folder) ee.nextElement();
          int type   = lxf.getFolderType();
          // Folders of type 11, 6 and 12 are skipped along with their whole subtrees.
          if (type == 11 || type == 6 || type == 12) continue;
          if (lxf.isShare() && LxPortal.PROFILE.equals(lxf.getFolderOwner())) {
             // Stops at the first folder that cannot be added, and the false result propagates up
             // through every level of recursion.
             if (!addFolderToGlobalSharingData(lxf)) return false;
          }
          if (lxf.getChildCount() > 0) {
             if (!reconstructSharingData(lxf)) return false;
          }
       }
       return true;
    }

    private boolean recoverItem(Folder lx, boolean bMore) {
       boolean bOk = false;
       LxFolder prevParent = lx.getPrevParent();
       if (prevParent == null) {
          LxmpUtils.DebgMesg("recoverItem "+lx.lxFolderName+" without previous parent");
          return false;
       }
       // An item can be recovered only if its previous parent is still in the tree under lxf and
       // that parent's own parent is not of type 6. A node with no parent counts as valid.
       Enumeration ee = lxf.depthFirstEnumeration();
       while (ee.hasMoreElements()) {
          LxFolder node = (LxFolder) ee.nextElement();
          if (node == prevParent) {
             Folder parent = (Folder) node.getParent();
             if (parent == null || parent.getFolderType() != 6) bOk = true;
             break;
          }
       }
       if (!bOk) { OkMessage("Parent node not existing [item cannot be recovered]"); return false; }
       bOk = restoreItem(lx, false, bMore);
       if (bOk) {
          ft.changedNode(trash);
          ft.reload(lx);
       }
       return bOk;
    }

    private boolean recoverTrash() {
       boolean proceed = false;
       Vector cc = new Vector();
       // The children are copied before restoring because restoreItem moves nodes out of trash,
       // which would shift the indexes of a live loop.
       for (int i = 0; i < trash.getChildCount(); i++) cc.addElement((LxFolder) trash.getChildAt(i));
       sortChildrenByPosition(cc);
       for (int i = 0; i < cc.size(); i++) {
          // bBreak is true for every item except the last, so a failed restore warns that the
          // remaining items stay in the trash. The loop stops at the first failure.
          if (!restoreItem((Folder) cc.elementAt(i), i < (cc.size() - 1), false)) break;
          proceed = true;
       }
       if (proceed) ft.reload(trash);
       return proceed;
    }

    public void removeFromConnectionVector(Object o) {
      // An object moves to connectionsInTrash only if it was in connectionslist, and it is never
      // added to the trash list twice.
      if (connectionslist.contains(o)) {
         connectionslist.removeElement(o);
         if (!connectionsInTrash.contains(o)) connectionsInTrash.addElement(o);
      }
    }

    private void removeUserFromSharingData(boolean bIsShare) {
       if (bIsShare && sharedetails != null && sharedetails.isUserExists(LxPortal.PROFILE)) {
          try{
            LxObjectWriter        lxobj = new LxObjectWriter(3);
            ShareDetails sd = (ShareDetails) lxobj.readObject("profiles/share.bin");
            if (sd != null) {
               // confirmChanges is called once before removeUser and again after it. Only the
               // second result decides whether the file is written or its lock released.
               sd.confirmChanges();
               sd.removeUser(LxPortal.PROFILE,false);
               if (sd.confirmChanges()) lxobj.writeObjectShared(sd,"profiles/share.bin");
               else lxobj.releaseSharedFile();
               sharedetails = sd;
            } else {
               String sErrorMessage=lxobj.getFailureReason();
               if(sErrorMessage!=null) OkMessage(sErrorMessage);
            }
            lxobj = null;
            sd    = null;
         } catch (Exception ex) {
            LxmpUtils.getExceptionText(ex,"Failure in removeUserFromSharingData()");
            OkMessage("Failed to remove user "+LxPortal.PROFILE+" from global sharing data.\n"+
                       LxmpUtils.getExceptionText(ex));
         }
       }
    }

    public boolean renameFolder(LxFolder lx,String sString){
       return true;
    }

    private boolean renameItem(Folder lx) {
       int ntyp = lx.getFolderType();
       // Types 6 and 5 can never be renamed. An item that still has a previous parent is refused
       // without a message.
       if (ntyp == 6 || ntyp == 5) {
          OkMessage("You cannot rename the selected item.");
       }
       else if (lx.getPrevParent() != null) return false;
       else{
          if (lx.getFolderOwner().equalsIgnoreCase(owner) || lx.canRename()) {
             lockFolder(lx);
             String sName = lx.lxFolderName;
             String[] sFields = { "Name" };
             eDialog s = new eDialog(parentFrame);
             s.setText(sFields[0],sName);
             sFields = s.show("Rename Item", sFields, sFields);
             if (sFields != null) {
                // A duplicate name in the same parent aborts before doRename, so no undo entry is
                // recorded for it.
                if (checkDuplicateName((Folder) lx.getParentFolder(),sFields[0],lx)) {
                   duplMesg(sFields[0],(Folder) lx.getParentFolder());
                   return false;
                }
                // check if user renamed a connection service
                if ( lx.getFolderType()==4 ) {
                   MessageDialog.okMessage("Customized scans using this connection will become partially invalid.\n"+
                                           "Make sure to adjust these scans.");
                }
                if(!doRename(lx,sFields[0])) return false;
                else {
                   // The undo entry stores the old name so the rename can be reverted.
                   undoMgr.addUndo(RENAME, lx, sName);
                   return true;
                }
             }
          }
          else OkMessage("You cannot rename the selected item.");
       }
       return false;
    }

    public boolean renameNode(DefaultMutableTreeNode dmtn,String sName) { return true; }

    /**
     * Clears the active connection only when op is the active out-post. lxmpCon is closed and set
     * to null, so later calls must go through newServerConnection.
     */
    private void resetConnection(OutPost op) {
        if (op.equals(opActive)) {
           opActive = null;
           lxmpCon.closeLxmpConnection();
           lxmpCon = null;
        }
    }

    private boolean restoreItem(Folder lx, boolean bBreak, boolean bWithUndo) {
      if (checkDuplicateName((Folder)lx.getPrevParent(),lx.lxFolderName)) {
         String sm  = "A node with name "+lx.lxFolderName + " currently exists in folder "+
                       lx.getPrevParent().lxFolderName + ".\n"+
                      "If you want to recover this item, rename the currently existing node with this name.\n";
         if (bBreak) sm += "\nRemaining items are not recovered.";
         OkMessage(sm);
         return false;
      }
      int nd = lx.getPrevIndex();
      LxFolder rt = lx.getPrevParent();
      // Here an index equal to childCount is accepted and inserted at the end. Any other
      // out-of-range index appends.
      if (nd >= 0 && nd <= rt.getChildCount())  rt.insert(lx, nd);
      else                                      rt.addChild(lx);
      ft.reload(rt);
      ft.treeModel.nodeChanged(rt);
      // The previous parent is cleared after reinsertion; renameItem treats a non-null previous
      // parent as an item still in the trash.
      lx.setPrevParent(null);
      Enumeration ee = lx.depthFirstEnumeration();
      while (ee.hasMoreElements()) {
         LxFolder els = (LxFolder) ee.nextElement();
         if (els instanceof ConnectionFolder) {
            ConnectionFolder tmc = (ConnectionFolder) els;
            // Only connection folders of type 0 found anywhere in the restored subtree are
            // registered in the connection vector again.
            if (tmc.getConnectionType() == 0) addToConnectionVector(els);
            tmc = null;
         }
      }
      Folder parent = (Folder) rt;
      if (parent.isShare() || parent.getSharedParent() != null) {
         String sRes = LxObjectWriter.updateSharedFolder(lx,4);
         if (sRes != null) OkMessage(sRes);
      }
      // The undo entry for the item is removed only when the restore is not itself an undo.
      if (!bWithUndo) undoMgr.removeUndo(lx, 0, RENAME);
      return true;
    }

   //method for LxRightClickListener
    public void rightClick(DefaultMutableTreeNode dmn, int x, int y) { }

   //method for LxRightClickListener
    public void rightClick(int flag,JPopupMenu pp,LxFolder lxf,int x, int y) {
        Folder lx = (Folder) lxf;
        String pr;
        try{
            boolean bHasShortcut = lx.hasShortCut();
            currentpop = pp;
            // the sub-menus of a connection list what can still be added to this one
            if (lx.getFolderType() == 4) populatePopupMenu(pp, lx);
            Component[] jmis = pp.getComponents();
            for (int i = 0; i < jmis.length; i++) if ( jmis[i] instanceof JMenuItem ) {
                JMenuItem cmi  = (JMenuItem) jmis[i];
                boolean epflag = true;
                pr   = cmi.getText();
                if (pr.equalsIgnoreCase("open")) {
                    if (lx.isAlreadyActive()) epflag = false;
                }
                else if (pr.equalsIgnoreCase("create shortcut")&& bHasShortcut) epflag=false;
                cmi.setEnabled(epflag);
            }
            pr = null;
            int nls    = 0;
            int nftype = lx.getFolderType();
            if (flag != 3) {
               if (nftype == 6) {
                   // For type 6 the second and third items are disabled only when the folder is
                   // empty and the menu has more than three components.
                   if(lx.getChildCount() == 0 && jmis.length > 3) {
                      jmis[1].setEnabled(false);
                      jmis[2].setEnabled(false);
                   }
               }
               else if(nftype == 13) {
                   if (lx.getPrevParent() == null) {
                      /* for top level boxes only */
                      boolean sup = ((OutPost) lx).isServerUpAndConnected(false,true);
                      ((JMenuItem)jmis[0]).setEnabled(!sup);
                      ((JMenuItem)jmis[1]).setEnabled(sup);
                      for (int i = 4; i < jmis.length; i++) {
                         if (jmis[i] instanceof JMenuItem) {
                            // On a top-level out-post, items from index 4 follow the server state,
                            // except action command "37", which stays enabled.
                            if (((JMenuItem)jmis[i]).getActionCommand().equals("37"))
                                ((JMenuItem)jmis[i]).setEnabled(true);
                            else
                                ((JMenuItem)jmis[i]).setEnabled(sup);
                         }
                      }
                   }
               }
               else {
                   String fo = lx.getFolderOwner();
                   // nls is 1 for the owner, -1 for "default" and 0 otherwise. Delete stays
                   // enabled only for "default" folders, and refresh only for direct children of
                   // lxf.
                   if (fo == null)                   nls = 0;
                   else if (fo.equalsIgnoreCase(owner))   nls = 1;
                   else if (fo.equalsIgnoreCase("default")) nls = -1;
                   if (nls <= 0) {
                      for ( int i = 0; i < jmis.length; i++ ) {
                           if ( jmis[i] instanceof JMenuItem ) {
                               pr = ( ((JMenuItem) jmis[i]).getText() ).toLowerCase();
                               if ( pr.startsWith("rename") )
                                  ((JMenuItem)jmis[i]).setEnabled(lx.canRename());
                               else if (pr.equalsIgnoreCase("delete"))
                                  ((JMenuItem)jmis[i]).setEnabled(nls < 0);
                               else if (pr.equalsIgnoreCase("refresh"))
                                  ((JMenuItem)jmis[i]).setEnabled(lx.getParentFolder() == this.lxf);
                            }
                       }
                   }
                }
            }
            pp.show(ft,x,y);
        } catch (Exception ex) {
            pr = ex.getMessage();
            if (pr == null || pr.length() <= 0) pr = LxmpUtils.getExceptionText(ex);
            LxmpUtils.ConsMesg("Right Click Error: "+pr);
            ex.printStackTrace();
            MessageDialog.okMessage("Right Click Error",pr);
        }
    }

    //Method run for Runnable
    public void run(){
       performAction();
    }

    private String sanitize(String st) {
       if (st != null)  {
          st = st.trim();
          if(st.length()<=0) st=null;
       }
       return st;
    }

    private boolean saveProfile() {
       if (!writeObj()) {
          if (LxPortal.LxTreeChanged) {
             OkMessage("Can't save the tree state.\n"+
                       "Latest tree changes not saved.");
          }
          return false;
       }
       // The status text and the change flag are reset only after a successful write. On failure
       // the tree stays marked as changed.
       aplc.showStatus("");
       LxPortal.LxTreeChanged = false;
       checkLockedFolders(true);
       return true;
    }

   //method for FolderListener in LxTreeListener
    public void setCurrentSelection(LxFolder lxf) {
       currentselection = (Folder) lxf;
       // close opened popup
       if(currentpop!=null) currentpop.setVisible(false);
    }

    public void setInitialFocus(){
       if ( ft != null ) {
          if ( ft.getTree() != null )  ft.getTree().requestFocus();
       }
    }

    public void setTrash(Folder lxf){
       this.trash  = lxf;
    }

   //method for FolderListener in LxTreeListener
    public void showNewFolder(LxFolder lxf){
       ft.changedNode(lxf);
       ft.expandLxFolder(lxf);
    }

    private void showProperties(Folder lxf) {
       // The global change flag is cleared while the dialog is open, so it reflects only this
       // dialog's edits. If there were none, the earlier value is restored.
       boolean LxTreeSaved = LxPortal.LxTreeChanged;
       LxPortal.LxTreeChanged = false;
       boolean allowReadOnly = false;
       isAnyDialogsOpened    = true;
       if (lxf == null) lxf = this.lxf;
       int  nf = lxf.getFolderType();
       // Types 9 and 10 never get allowReadOnly. A channel needs type 4 and the same owner, and
       // other folders need the same owner and a user that is not "admin".
       if (nf != 9 && nf != 10) {
           if (lxf instanceof Channel) {
              int cn = ((Channel) lxf).getChannelType();
              if (cn == 4 && lxf.getFolderOwner().equalsIgnoreCase(owner))
                  allowReadOnly = true;
           }
           else if (!owner.equals("admin") && lxf.getFolderOwner().equalsIgnoreCase(owner))
               allowReadOnly = true;
       }
       lpd = new LxPropDialog((Frame) parentFrame, lxf, allowReadOnly, ft, this);
       ft.treeModel.nodeChanged(lxf);
       lpd.setVisible(true);
       if (LxPortal.LxTreeChanged) {
          ft.reload(lxf);
          ft.expandLxFolder(lxf);
       }
       else LxPortal.LxTreeChanged = LxTreeSaved;
       isAnyDialogsOpened = false;
    }

	private void showUndeletedFolders(Vector fdVec, String msg1, String reason) {
		String msg2 = "";
		LxFolder fld;
		for (int i = 0; i < fdVec.size(); i++) {
			fld = (LxFolder) fdVec.elementAt(i);
			if (fld instanceof ConnectionFolder) {
				if (connectionslist.contains(fld))
					connectionslist.removeElement(fld);
				if (connectionsInTrash.contains(fld))
					connectionsInTrash.removeElement(fld);
			}
			String user;
			boolean show = false;
			user = ((Folder) fld).getFolderOwner();
			if (user.equalsIgnoreCase(LxPortal.PROFILE))
				show = true;
			else if (LxPortal.PROFILE.equalsIgnoreCase("default") && user.equalsIgnoreCase("default"))
				show = true;
			if (show)
				msg2 = msg2 + fld.lxFolderName + "\n";
		}
		fdVec.removeAllElements();

		if (msg2.length() <= 0)
			return;
		MessageDialog.unhandledExceptionMessage("Folder(s) not deleted on "+msg1+".\n"+
			"Reason: "+reason+"\n"+"Click Details for folder list.", msg2, false);
	}
	
	private void sortChildrenByPosition(Vector vFolders) {
		boolean readyToReturn = false;
		LxFolder fld1;
		LxFolder fld2;
		
		while (!readyToReturn) {
			readyToReturn = true;
			for (int i = 0; i < vFolders.size() - 1; i++) {
				fld1 = (LxFolder) vFolders.elementAt(i);
				fld2 = (LxFolder) vFolders.elementAt(i+1);
				boolean swapRequired = false;
				if ((fld1.getDeleteSequence() > 0) && (fld2.getDeleteSequence() > 0)) {
					// We're dealing with folders that were recently deleted so we need to sort
					//	them in the same order as they were deleted.
					if (fld1.getDeleteSequence() < fld2.getDeleteSequence())
						swapRequired = true;
				} else if (fld1.getPrevIndex() > fld2.getPrevIndex())
					swapRequired = true;
				if (swapRequired) {
					vFolders.setElementAt(fld2, i);
	        		vFolders.setElementAt(fld1, i+1);
					readyToReturn = false;
				}
			}
		}
	}

	private void sortConnMonArrayByName(ConnectionMonitor[] ar) {
		boolean readyToReturn = false;
		
		while (!readyToReturn) {
			readyToReturn = true;
			for (int i = 0; i < ar.length - 1; i++) {
				if (ar[i].lxFolderName.toLowerCase().compareTo(ar[i+1].lxFolderName.toLowerCase()) > 0) {
					ConnectionMonitor fstr = ar[i];
					ar[i] = ar[i+1];
					ar[i+1] = fstr;
					readyToReturn = false;
				}
			}
		}
	}

	private void sortConnMonVectorByName(Vector vFold) {
		boolean readyToReturn = false;
		LxFolder fstr1, fstr2;
		
		while (!readyToReturn) {
			readyToReturn = true;
			for (int i = 0; i < vFold.size() - 1; i++) {
				fstr1 = (LxFolder) vFold.elementAt(i);
				fstr2 = (LxFolder) vFold.elementAt(i+1);
				if (fstr1.lxFolderName.toLowerCase().compareTo(fstr2.lxFolderName.toLowerCase()) > 0) {
	        		vFold.setElementAt(fstr2, i);
	        		vFold.setElementAt(fstr1, i+1);
					readyToReturn = false;
				}
			}
		}
	}

	private boolean sortQuestionsByName(Folder fldQuestions) {
	    int i;
	    LxFolder tmpFld;
		Vector vFolders = new Vector();

		for (i = fldQuestions.getChildCount(); --i >= 0;) {
			tmpFld = fldQuestions.getChildByIndex(i);
	    	if (((Folder) tmpFld).getFolderType() == 10) {
    			vFolders.addElement(tmpFld);
   				fldQuestions.remove(i);
   				undoMgr.removeUndo(tmpFld, 0, RENAME);
            }
	    }
	    if (vFolders.size() <= 0)
	    	return false;
		sortConnMonVectorByName(vFolders);
		addVectorToFolder(fldQuestions, vFolders, 0);
		ft.reload(fldQuestions);
		ft.expandLxFolder(fldQuestions);
		return true;
	}

	private Folder switchProcess(Node node, String name, String value, Folder fld) {
		if (name.equalsIgnoreCase("desc")) {
			fld.setLxFolderName(value);
			fld.setShareName(value);
		} else if (name.equalsIgnoreCase("startup")) {
			Node temp1 = node.getAttributes().getNamedItem("type");
			String sttype = temp1.getNodeValue();

			if (sttype.equalsIgnoreCase("url")) {
				value = value.trim();
				if (value.length() <= 0)
					value = null;
				fld.setLinkURL(value);
				fld.setTargetType(LxFolder.TARGET_URL);
			} else {
				if (sttype.equalsIgnoreCase("applet")) {
					// verify that the class exists and has been resolved.
					try {
						Class chkClass = Class.forName(value);
						if (chkClass != null) {
							fld.setTargetApplet(value);
							fld.setTargetType(LxFolder.TARGET_APPLET);
						}
					} catch (Exception e) {
					}
					if (fld.getTargetType() != 1) {
						LxmpUtils.ConsMesg("Warning: class for " + value + " is mssing.");
						return null;
					}
				} else
					fld.setTargetType(LxFolder.TARGET_NONE);
			}

			String sServiceFile = null, sServiceType = null;
			int maxCV = -1;

			Node appTemp = node.getAttributes().getNamedItem("servFile");
			if (appTemp != null)
				sServiceFile = appTemp.getNodeValue();

			appTemp = node.getAttributes().getNamedItem("servType");
			if (appTemp != null)
				sServiceType = appTemp.getNodeValue();

			appTemp = node.getAttributes().getNamedItem("maxCompanies");
			if (appTemp != null) {
				try {
					maxCV = Integer.parseInt(appTemp.getNodeValue());
				} catch (NumberFormatException nfe) {
					maxCV = -2;
				}
			}

			Node appletTemp = node.getAttributes().getNamedItem("parameters");
			int ft1 = fld.getFolderType();

			if (appletTemp != null) {
				String parameters = appletTemp.getNodeValue();
				if (sServiceFile != null)
					parameters += "|" + sServiceFile;
				if (ft1 != 10)
					fld.setAppletParameters(parameters);
			}

			if (ft1 == 14) {
				String store = null;
				appletTemp = node.getAttributes().getNamedItem("store");
				if (appletTemp != null) 
					store = appletTemp.getNodeValue();
				((ServiceFolder) fld).setServiceDetails(sServiceFile, sServiceType, maxCV, store);
			}
		} else if (name.equalsIgnoreCase("bigicon")) {
			try {
				fld.setBigIcon(value);
			} catch (Exception e) {
				LxmpUtils.ConsMesg("Preparing 'bigicon' for folder " + fld.lxFolderName);
				e.printStackTrace();
				return null;
			}
		} else if (name.equalsIgnoreCase("smalliconopen")) {
			try {
				fld.setSmallIcon(value);
			} catch (Exception e) {
				LxmpUtils.ConsMesg("Preparing 'smalliconopen' for folder " + fld.lxFolderName);
				e.printStackTrace();
				return null;
			}
		} else if (name.equalsIgnoreCase("smalliconclose")) {
			try {
				fld.setIconClose(value);
			} catch (Exception e) {
				LxmpUtils.ConsMesg("Preparing 'smalliconclose' for folder " + fld.lxFolderName);
				e.printStackTrace();
				return null;
			}
		} else if (name.equalsIgnoreCase("shortcut")) {
			fld.setShortCut(new Boolean(value));
		} else if (name.equalsIgnoreCase("targetframe")) {
			fld.setTargetFrame(value);
		} else if (name.equalsIgnoreCase("owner")) {
			if (value.equals("$USER$"))
				fld.setFolderOwner(LxPortal.PROFILE);
			else
				fld.setFolderOwner(value);
		} else if (name.equalsIgnoreCase("singleexec")) {
			fld.setSingleExec(new Boolean(value));
		} else if (name.equalsIgnoreCase("channeltype")) {
			if (fld.getFolderType() == 3) {
				Channel channel = (Channel) fld;
				int channelType = -1;
				if (value.equalsIgnoreCase("free"))
					channelType = 1;
				else if (value.equalsIgnoreCase("demo"))
					channelType = 3;
				else if (value.equalsIgnoreCase("subscribed"))
					channelType = 2;
				else if (value.equalsIgnoreCase("customized"))
					channelType = 4;
				if (channelType >= 0)
					channel.setChannelType(channelType);
			}
		} else if (name.equalsIgnoreCase("Qdata")) {
			ConnectionMonitor monitor = (ConnectionMonitor) fld;
			StringTokenizer st1 = new StringTokenizer(value, "#");

			if (st1.countTokens() >= 4) {
				String sTreeInfo = sanitize(st1.nextToken());
				String sQuestion = sanitize(st1.nextToken());
				String qg = sanitize(st1.nextToken());
				String qc = sanitize(st1.nextToken());

				int treeInfo = -1;
				if (sTreeInfo != null) {
					if (sTreeInfo.equals("0"))
						treeInfo = 0;
					else if (sTreeInfo.equals("1"))
						treeInfo = 1;
					else if (sTreeInfo.equals("2"))
						treeInfo = 2;
				}

				monitor.setTreeInfo(treeInfo);
				monitor.setMonitorQuestion(sQuestion);
				monitor.setQuestionGroup(qg);
				monitor.setQuestionComponent(qc);
			}
		} else if (name.startsWith("CHN")) {
			Channel temp = (Channel) fld;
			if (name.equalsIgnoreCase("CHNplan")) {
				Plan plan = new Plan();
				plan.setPlanType(1);
				plan.setUniquePlanName(value + "-");
				temp.setChannelPlan(plan);
				temp.setChannelPlan(null);
			}
		} else if (name.equalsIgnoreCase("CSplan")) {
			((ConnectionService) fld).setPlanName(value);
		} else if (name.startsWith("SHR")) {
			if (name.equalsIgnoreCase("SHRname")) {
				fld.setShareName(value);
			} else if (name.equalsIgnoreCase("SHRdet")) {
				StringTokenizer st1 = new StringTokenizer(value, "|");
				if (st1.countTokens() == 2) {
					String shrUser = sanitize(st1.nextToken());
					String accessLevel = sanitize(st1.nextToken());
					if ((shrUser != null) && (accessLevel != null))
						fld.addShareUser(shrUser, accessLevel);
				}
			}
		} else if (name.equalsIgnoreCase("CFprofile")) {
			StringTokenizer st1 = new StringTokenizer(value, "###");
			if (st1.countTokens() >= 3) {
				String sName = st1.nextToken();
				String sTemplate = st1.nextToken();
				String sType = st1.nextToken();
				String extra = null;
				String delim = new String(new char[] {'\u0002', '\0'});	// STX followed by NUL joins the remaining tokens.
				while (st1.hasMoreTokens()) {
					if (extra == null) {
						extra = st1.nextToken();
						continue;
					}
					extra += delim + st1.nextToken();
				}

				Profile profile = new Profile(sName, sTemplate, sType, extra);
				((ConnectionFolder) fld).setConnectionProfile(profile);
			}
		} else if (name.equalsIgnoreCase("SRVfld")) {
			StringTokenizer st1 = new StringTokenizer(value, "###");
			if (st1.countTokens() >= 3) {
				String sServiceFile = sanitize(st1.nextToken());
				String sServiceType = sanitize(st1.nextToken());
				String sMaxCompanies = sanitize(st1.nextToken());
				String sSubDirectory = sanitize(st1.nextToken());
				int maxCV = 0;
				try {
					if ((sMaxCompanies != null) && (sMaxCompanies.length() > 0))
						maxCV = Integer.parseInt(sMaxCompanies);
				} catch (NumberFormatException nfe) {
				}
				((ServiceFolder) fld).setServiceDetails(sServiceFile, sServiceType, maxCV, sSubDirectory);
			}
		} else if (name.equalsIgnoreCase("fldperm")) {
			if (value.charAt(0) == '1')
				fld.setRename(true);
			if (value.charAt(1) == '1')
				fld.setMove(true);
			if (value.charAt(2) == '1')
				fld.setDelete(true);
			if (value.charAt(3) == '1')
				fld.setRelink(true);
			if (value.charAt(4) == '1')
				fld.setReadWrite(true);
			if (value.charAt(5) == '1')
				fld.setShare(true);
		} else if (name.equalsIgnoreCase("lxfData")) {
			Object[] oTemp = {fld, value};
			vRestore.addElement(oTemp);
		}
		
		if (name.equalsIgnoreCase("lxfOpen"))
			fld.setOpenEnabled(!"false".equalsIgnoreCase(value));
		return fld;
	}

	/**
	 * Hands the undo button to the undo manager and enables or disables it.
	 */
	public void toggleUndoButton(Object button) {
		undoMgr.toggleUndo((JButton) button);
	}

	private void unlockFolder(LxFolder fld) {
		fld.setFolderLocked(false);
		if (fld.equals(lockedFolder))
			lockedFolder = null;
	}

	/**
	 * Updates shareinfo for 'userName' for root folder's sub-folders. It then
	 * recurses on each by handing in the sub-folder which will, in turn,
	 * recurse.
	 */
	public void updateSharingData(String userName) {
		updateSharingData(userName, lxf);
	}

	/**
	 * Called by updateSharingData(String); actually updates shareinfo for
	 * 'userName' for 'fld' sub-folders. It then recurses on each by handing in
	 * the sub-folder which will, in turn, recurse.
	 */
	private void updateSharingData(String userName, Folder fld) {
		Enumeration en = fld.children();
		while (en.hasMoreElements()) {
			Folder tmpFld = (Folder) en.nextElement();
			if (!tmpFld.isShare() || (tmpFld.getFolderType() == 11) || (tmpFld.getFolderType() == 6))
				continue;
			tmpFld.setShareUserByName(userName, null);
			if (tmpFld.getChildCount() != 0)
				updateSharingData(userName, tmpFld);
		}
	}
	
	private boolean writeObj() {
		aplc.showStatus("Saving changes");

		Folder ftemp = (Folder) lxf.getChildBefore(lxf.getLastChild());

		int iNeighbor = -1;
		if (fldDummyNeighborhood != null) {
			if ((ftemp != null) && (ftemp.getFolderType() == 11)) {
				// Put the placeholder in place of this folder while saving and restore it afterwards,
				//	so the tree appears unaffected by the operation.
				iNeighbor = lxf.getChildCount() - 2;
				lxf.insert(fldDummyNeighborhood, iNeighbor);
				ftemp.removeFromParent();
			}
		}

		folderDump(lxf, "run-time.xml");

		try {
			lxf.setIdNumber(maxposition, iSeqDeleted);
			writeObject(lxf, owner);
		} catch (Exception e) {
			MessageDialog.okMessage("Write Object", e.getMessage());
			return false;
		} finally {
			if (iNeighbor >= 0) {
				lxf.insert(ftemp, iNeighbor);
				fldDummyNeighborhood.removeFromParent();
			}
		}

		aplc.showStatus("Changes saved");
		return true;
	}

	/**
	 * Writes a 'fld' folder hierarchy through the local connection to the
	 * 'profiles/owner/config.bin' file.
	 */
	private void writeObject(Folder fld, String owner) throws Exception {
		if (!openLocalConnection())
			throw new Exception("No connection to the server: profiles/" + owner + "/config.bin not written.");
		LxObjectWriter obj = new LxObjectWriter(lxmpCon);
		obj.writeObject(fld, "profiles/" + owner + "/config.bin");
		LxPortal.LxTreeChanged = false;
	}
	
	/**
	 * Keeps the undo actions, the objects they apply to and, for renames, the
	 * old names.
	 */
	class LxUndoManager {

		private JButton jbUndo = null;

		private Vector objs;
		private Vector oldNames;

		private Vector undoActions = new Vector(5);

		public LxUndoManager() {
			objs = new Vector(5);
			oldNames = new Vector(5);
		}

		/**
		 * General method that adds an undo action.
		 * 
		 * @param action
		 *            integer that represents the action
		 * @param obj
		 *            corresponding object upon which the action is to be
		 *            applied (backwards)
		 * @param oldName
		 *            the old name, used by rename actions
		 */
		private void addUndo(int action, Object obj, String oldName) {
			undoActions.addElement(new Integer(action));
			objs.addElement(obj);
			oldNames.addElement(oldName);
			LxPortal.LxTreeChanged = true;
			toggleUndo(null);
		}

		// Adds an undo action without an old name.
		private void addUndo(int action, Object obj) {
			addUndo(action, obj, "");
		}

		/**
		 * Clears the vectors undoActions, objs and oldNames.
		 */
		public void clearUndo() {
			if (undoActions.size() != 0) {
				undoActions.removeAllElements();
				objs.removeAllElements();
				oldNames.removeAllElements();
			}
			toggleUndo(null);
		}

		public boolean isNotEmpty() {
			return undoActions.size() > 0;
		}

		/**
		 * Looks through undo storage for occurrences of the given folder and
		 * removes them. A negative 'action' removes every entry of the folder.
		 */
		public void removeUndo(Object folder, int action, int desiredAction) {
			if (objs.size() <= 0)
				return;
			boolean done;
			do {
				done = false;
				for (int i = 0; i < objs.size(); i++) {
					if (folder.equals(objs.elementAt(i))) {
						if (action >= 0) {
							Integer currAction = (Integer) undoActions.elementAt(i);
							// if action == 0, don't remove desiredAction, otherwise remove only desiredAction
							if (action == 0) {
								if (currAction.intValue() == desiredAction)
									continue;
							} else if (currAction.intValue() != desiredAction)
								continue;
						}
						done = true;
						undoActions.removeElementAt(i);
						objs.removeElementAt(i);
						oldNames.removeElementAt(i);
					}
				}		
			} while (done);
			toggleUndo(null);
		}

		/**
		 * Enables or disables the undo button depending on the state of
		 * undoActions.
		 * 
		 * @param btn
		 *            the undo button to remember, or null to keep the current one
		 */
		public void toggleUndo(JButton btn) {
			if (btn != null)
				jbUndo = btn;
			if (jbUndo == null)
				return;
			boolean enable = true;
			if (undoActions.size() <= 0)
				enable = false;
			jbUndo.setEnabled(enable);
		}

		/**
		 * Performs the last undo operation and removes the corresponding entry
		 * from undoActions, objs and oldNames.
		 * 
		 * @return true if the undo succeeded
		 */
		public boolean undoAction() {
			int iSize = undoActions.size();

			if (iSize <= 0) {
				OkMessage("No actions to undo.");
				return false;
			}

			int i = iSize - 1;

			Integer currAction = (Integer) undoActions.elementAt(i);
			Object obj = objs.elementAt(i);
			Vector objList = null;		// holds folders when there had been multiple folders stashed for undo (as when the delete key is used after folders are marked for a group delete)
			LxFolder tempFolder = null;		// holds a folder when a single folder is stashed for undo operation (typical in most cases)

			if (obj instanceof Vector)
				objList = (Vector) obj;
			else if (obj instanceof LxFolder)
				tempFolder = (LxFolder) obj;

			boolean undoSuccessful = false; // default assumed failure - must be indicated as success
			boolean findFirst = false;
			
			switch (currAction.intValue()) {
				case 0:	// add
					if (objList != null)
						undoSuccessful = ft.deleteAll(objList);
					else if (tempFolder != null)
						undoSuccessful = ft.deleteFolder(tempFolder, true);
					break;

				case 1:	// move

					if (tempFolder == null) {
						LxmpUtils.DebgMesg("TestTree.undoAction: tempFolder == null");
						return false;
					}	
					LxFolder oldParent = tempFolder.getOldParent();
					LxFolder oldNodeParent = tempFolder.getParentFolder();
					Folder folderToReselect = currentselection;
					((Folder) tempFolder).beingMoved = true;
					int result = moveFolders(tempFolder, oldParent);
					((Folder) tempFolder).beingMoved = false;

					if ((result == 2) || (result == 3)) {
						if (oldNodeParent != null)	// only load parent folder if it had a parent orignally (that is if not at first pseudo root).
							ft.changedNode(oldNodeParent);
						ft.reload(oldParent);		// load the destination
						undoSuccessful = true;
					}
					setCurrentSelection(folderToReselect);
					break;

				case 2:	// recover
					undoSuccessful = recoverItem((Folder) tempFolder, true);
					break;

				case 3:	// rename
					undoSuccessful = doRename((Folder) tempFolder, (String) oldNames.elementAt(i));
					findFirst = true;
					if (!undoSuccessful)	// remove action so undoing can continue - no need to worry about folder name anymore.
						OkMessage("Undo last rename failed [undo operation removed]");
					break;

				case 4:	// shortcut
					undoSuccessful = ft.removeShortcut(tempFolder, false);
					break;
					
				case 5:
					undoSuccessful = deleteFolder(tempFolder);
					break;
					
				default: // should never get here.
			}
			if (undoSuccessful || findFirst) {
				oldNames.removeElementAt(i);
				undoActions.removeElementAt(i);
				objs.removeElementAt(i);
				if ((currAction.intValue() == 0) && (objs.size() > 0)) {
					int j = objs.size() - 1;
					Object testObj = objs.elementAt(j);
					if ((tempFolder != null) && tempFolder.equals(testObj)) {
						oldNames.removeElementAt(j);
						undoActions.removeElementAt(j);
						objs.removeElementAt(j);
					}
				}
				LxPortal.LxTreeChanged = true;
			}
			toggleUndo(null);
			return undoSuccessful;
		}
	}
}
