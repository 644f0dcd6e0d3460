import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.event.MenuListener;

public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener,
        FolderOpenerListener, LxActionListener, MenuListener, Runnable {
    public String MyIPaddress;
    private ActionEvent actionEvent;
    private AppletContext aplc;
    private static Vector connectionsInTrash;
    private static Vector connectionslist;
    private Folder currentselection;
    public static int cwHeight;
    public static int cwWidth;
    private eDesktopListener edl;
    private Folder fldCurrentSelectionChanged;
    private FolderTree ft;
    private boolean isAnyDialogsOpened;
    private LxFolder lockedFolder;
    private Folder lxf;
    protected LxmpConnection lxmpCon;
    private Neighborhood nHood;
    private Container parentFrame;
    private RemoteServers rmtSrvrs;
    private ShareDetails sharedetails;
    private Folder trash;
    private LxUndoManager undoMgr;

    /**
     * Executes the action held in actionEvent on the current selection.
     * Numeric commands from 9000 on add a predefined folder; lower ones are menu actions.
     */
    private synchronized void dummyActionPerformed() {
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
                        undoMgr.addUndo(0, folderByID);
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
                                parentFrame.setCursor(new Cursor(3));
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
                                    Object releasedOutPost = null;
                                    Object releasedDialog = null;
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
                                    parentFrame.setCursor(new Cursor(3));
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
}
