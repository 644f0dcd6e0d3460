import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class TestTree extends eSwingApplet implements LxTreeListener,
                                                      LxRightClickListener,
                                                      ActionListener,
                                                      FolderOpenerListener,
                                                      LxActionListener,
                                                      MenuListener,
                                                      Runnable{

    private AppletContext aplc;
    private boolean    bShareReconstruct;
    private boolean    bSharingDataPresent;
    private static Vector connectionsInTrash;
    private static Vector connectionslist;
    private String     lastOpenError;
    public JPopupMenu  currentpop;
    private Folder     currentselection;
    private FolderTree ft;
    private boolean    isAnyDialogsOpened;
    private LxPropDialog lpd;
    private Folder     lxf;
    protected LxmpConnection lxmpCon  = null;
    private LxObjectWriter oLow;
    private ShareDetails oShare;
    private OutPost          opActive = null; // valid for open remote connection only
    private String     owner;
    private Container  parentFrame;
    private ShareDetails sharedetails;
    private Folder     trash;
    private LxUndoManager undoMgr;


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
           }
           else{ // local folder
              isOpen = newServerConnection( null );
           }
           // Whatever the routing step returned, isOpen is reset here, so the method reports true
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
       Vector vclidren = new Vector();
       Enumeration ee = parent.depthFirstEnumeration();
       while (ee.hasMoreElements()) {
         LxFolder lxf = (LxFolder) ee.nextElement();
         Enumeration tre = trash.breadthFirstEnumeration();
         // An empty trash enumeration has no root, so there is nothing to reclaim for this node.
         if (!tre.hasMoreElements()) continue;
         tre.nextElement(); // bypass root
         vclidren.removeAllElements();
         while (tre.hasMoreElements()) {
            LxFolder iff = (LxFolder) tre.nextElement();
            LxFolder prevParent = iff.getPrevParent();
            if (prevParent != null && prevParent.equals(lxf)) vclidren.addElement(iff);
         }
         if (vclidren.size() > 0) {
            sortChildrenByPosition(vclidren);
            for (int i = 0 ; i < vclidren.size(); i++) {
               LxFolder iff = (LxFolder) vclidren.elementAt(i);
               int intnd =  iff.getPrevIndex();
               // The index is accepted only when it is below childCount - 1, so an item whose
               // index points at the last slot or beyond is appended instead.
               if (intnd >= 0 && intnd < lxf.getChildCount() - 1)  lxf.insert(iff, intnd);
               else                                                lxf.addChild(iff);
               iff.setPrevParent(null);
               undoMgr.removeUndo(iff, 0, 3);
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
       boolean eur = false;
       LxFolder lot = lx.getPrevParent();
       if (lot == null) {
          LxmpUtils.DebgMesg("recoverItem "+lx.lxFolderName+" without previous parent");
          return false;
       }
       // An item can be recovered only if its previous parent is still in the tree under lxf and
       // that parent's own parent is not of type 6. A node with no parent counts as valid.
       Enumeration ee = lxf.depthFirstEnumeration();
       while (ee.hasMoreElements()) {
          LxFolder ols = (LxFolder) ee.nextElement();
          if (ols == lot) {
             Folder parent = (Folder) ols.getParent();
             if (parent == null || parent.getFolderType() != 6) eur = true;
             break;
          }
       }
       if (!eur) { OkMessage("Parent node not existing [item cannot be recovered]"); return false; }
       eur = restoreItem(lx, false, bMore);
       if (eur) {
          ft.changedNode(trash);
          ft.reload(lx);
       }
       return eur;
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
             lockFolder((Folder) lx);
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
                   undoMgr.addUndo(3, lx, sName);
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
     * Clears the active connection only when idi is the active out-post. lxmpCon is closed and set
     * to null, so later calls must go through newServerConnection.
     */
    private void resetConnection(OutPost idi) {
        if (idi.equals(opActive)) {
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
      if (!bWithUndo) undoMgr.removeUndo(lx, 0, 3);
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
                      boolean sup = (boolean) (((OutPost) lx).isServerUpAndConnected(false,true));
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
       dummyActionPerformed();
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
          ft.expandLxFolder((Folder)lxf);
       }
       else LxPortal.LxTreeChanged = LxTreeSaved;
       isAnyDialogsOpened = false;
    }

}
