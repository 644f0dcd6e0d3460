import java.applet.AppletContext;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.MenuListener;
import org.w3c.dom.Node;

public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener, FolderOpenerListener, LxActionListener, MenuListener, Runnable {

	private AppletContext aplc;        		// use aplc to communicate w/ AppletContext

	private static Vector connectionsInTrash;
	private static Vector connectionslist;
	private Folder currentselection;	// must be NULL by default.
	private Folder fldDummyNeighborhood;
	private FolderTree ft;
	public static int iSeqDeleted;
	private LxFolder lockedFolder;		// if tree is locked this contains the locked folder otherwise it is null.
	private Folder lxf;	// the top-level Folder of the tree
	protected LxmpConnection lxmpCon;
	public static int maxposition;
	private String owner;
	private LxUndoManager undoMgr;
    private Vector vRestore = new Vector();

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
   				undoMgr.removeUndo(tmpFld, 0, 3);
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
				fld.setTargetType(0);
			} else {
				if (sttype.equalsIgnoreCase("applet")) {
					// verify that the class exists and has been resolved.
					try {
						Class chkClass = Class.forName(value);
						if (chkClass != null) {
							fld.setTargetApplet(value);
							fld.setTargetType(1);
						}
					} catch (Exception e) {
					}
					if (fld.getTargetType() != 1) {
						LxmpUtils.ConsMesg("Warning: class for " + value + " is mssing.");
						return null;
					}
				} else
					fld.setTargetType(2);
			}

			String temp = null, serMessage = null;
			int maxCV = -1;

			Node appTemp = node.getAttributes().getNamedItem("servFile");
			if (appTemp != null)
				temp = appTemp.getNodeValue();

			appTemp = node.getAttributes().getNamedItem("servType");
			if (appTemp != null)
				serMessage = appTemp.getNodeValue();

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
				if (temp != null)
					parameters += "|" + temp;
				if (ft1 != 10)
					fld.setAppletParameters(parameters);
			}

			if (ft1 == 14) {
				String store = null;
				appletTemp = node.getAttributes().getNamedItem("store");
				if (appletTemp != null) 
					store = appletTemp.getNodeValue();
				((ServiceFolder) fld).setServiceDetails(temp, serMessage, maxCV, store);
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
				String ms = sanitize(st1.nextToken());
				String ms1 = sanitize(st1.nextToken());
				String qg = sanitize(st1.nextToken());
				String qc = sanitize(st1.nextToken());

				int treeInfo = -1;
				if (ms != null) {
					if (ms.equals("0"))
						treeInfo = 0;
					else if (ms.equals("1"))
						treeInfo = 1;
					else if (ms.equals("2"))
						treeInfo = 2;
				}

				monitor.setTreeInfo(treeInfo);
				monitor.setMonitorQuestion(ms1);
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
			ConnectionService temp = ((ConnectionService) fld);
			temp.setPlanName(value);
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
				String host = st1.nextToken();
				String host1 = st1.nextToken();
				String user = st1.nextToken();
				String extra = null;
				String delim = new String(new char[] {'\u0002', '\0'});	// STX followed by NUL joins the remaining tokens.
				while (st1.hasMoreTokens()) {
					if (extra == null) {
						extra = st1.nextToken();
						continue;
					}
					extra += delim + st1.nextToken();
				}

				Profile profile = new Profile(host, host1, user, extra);
				((ConnectionFolder) fld).setConnectionProfile(profile);
			}
		} else if (name.equalsIgnoreCase("SRVfld")) {
			StringTokenizer st1 = new StringTokenizer(value, "###");
			if (st1.countTokens() >= 3) {
				String host = sanitize(st1.nextToken());
				String host1 = sanitize(st1.nextToken());
				String temp = sanitize(st1.nextToken());
				String serType = sanitize(st1.nextToken());
				int maxCV = 0;
				try {
					if ((temp != null) && (temp.length() > 0))
						maxCV = Integer.parseInt(temp);
				} catch (NumberFormatException nfe) {
				}
				((ServiceFolder) fld).setServiceDetails(host, host1, maxCV, serType);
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
		
		boolean openState = true;
		if (value != null) {
			if (name.equalsIgnoreCase("lxfOpen") && value.equalsIgnoreCase("false"))
				openState = false;
		}
		fld.setOpenEnabled(openState);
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
		}

		if (iNeighbor >= 0) {
			lxf.insert(ftemp, iNeighbor);
			fldDummyNeighborhood.removeFromParent();
		}

		aplc.showStatus("Changes saved");
		return true;
	}

	/**
	 * Writes a 'fld' folder hierarchy through the local connection to the
	 * 'profiles/owner/config.bin' file.
	 */
	private void writeObject(Folder fld, String owner) throws Exception {
		if (openLocalConnection()) {
			LxObjectWriter obj = new LxObjectWriter(lxmpCon);
			obj.writeObject(fld, "profiles/" + owner + "/config.bin");
			LxPortal.LxTreeChanged = false;
		}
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
					LxFolder movedFolder = tempFolder.getOldParent();
					LxFolder oldNodeParent = tempFolder.getParentFolder();
					Folder folderToReselect = currentselection;
					((Folder) tempFolder).beingMoved = true;
					int result = moveFolders(tempFolder, movedFolder);
					((Folder) tempFolder).beingMoved = false;

					if ((result == 2) || (result == 3)) {
						if (oldNodeParent != null)	// only load parent folder if it had a parent orignally (that is if not at first pseudo root).
							ft.changedNode(oldNodeParent);
						ft.reload(movedFolder);		// load the destination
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
