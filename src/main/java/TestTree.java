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

/**
 * Swing applet that edits the portal folder tree. Menu actions are handed to a worker thread
 * through run(), and every structural change is recorded with the undo manager.
 */
public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener,
		FolderOpenerListener, LxActionListener, MenuListener, Runnable {

	/**
	 * Operation codes passed to the undo manager. Only CREATE is used in this class; it records
	 * newly added folders so they can be undone.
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
			final int ix = parent.getChildCount() - 1;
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
			ch.setTargetType(1);
			ch.setTargetApplet("CustomChannelApplet");
			ch.setShareName(ch.lxFolderName);
			ch.setOpenEnabled(true);
			String sql = null;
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
				while ((parent.getFolderType() != 0) && (parent.getFolderType() != 13)) {
					parent = (Folder) parent.getParent();
				}

				final Folder newFolder = addConnection(conPar, parent, lxmpCon);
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
		final String sNewString = "";
		if (oldText == null) {
			oldText = sNewString;
		}
		final String sFullProfileName = cPar.getProfileName();
		// The profile name has the form name@nick@..., for example "sales@jdoe@x" gives "sales"
		// and the owner "jdoe". The owner extraction below assumes a second '@' after the first
		// one; otherwise substring throws.
		final int iNickNameLength = sFullProfileName.indexOf("@");
		// profile name w/o the owner's nickname.
		String sProfileName = sFullProfileName;
		if (iNickNameLength > 0) {
			sProfileName = sProfileName.substring(0, iNickNameLength);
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
		final String sOwnerNickName = sFullProfileName.substring(iNickNameLength + 1,
				sFullProfileName.indexOf("@", iNickNameLength + 1));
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
}
