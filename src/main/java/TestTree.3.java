import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.event.MenuListener;

public class TestTree extends eSwingApplet
                      implements LxTreeListener,
                                 LxRightClickListener,
                                 ActionListener,
                                 FolderOpenerListener,
                                 LxActionListener,
                                 MenuListener,
                                 Runnable

{
  protected LxmpConnection lxmpCon;

  private static Vector connectionslist;
  private static Vector connectionsInTrash;

  private FolderTree ft;

  private eDesktopListener edl;
  private Folder trash;

  private Folder currentselection;

  private Container parentFrame;

  private boolean isAnyDialogsOpened = false;

  private LxUndoManager undoMgr;
  private LxFolder lockedFolder;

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
   Vector can_delete_profile = getConnectionsList(connfolder);
   if (can_delete_profile != null) {
     String profile_name = profile.getProfileName();
     for(int cnt=0;cnt<can_delete_profile.size();cnt++) {
       ConnectionFolder conne = (ConnectionFolder)can_delete_profile.elementAt(cnt);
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
      undoMgr.addUndo(2, lxfolder);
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


}
