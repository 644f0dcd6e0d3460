import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class Neighborhood {
  //----------------------------------------
  // instance members
  //----------------------------------------
  Folder lxNHood;
  //----------------------------------------

  //recursively build a clone tree for a share
  private Folder buildCloneTree(Folder pFolder, String owner) {
    // The copy's display name is set to its share name. Children are copied recursively, skipping
    // types 5, 6, 11, 12 and 13.
    Folder mFolder = cloneFolder(pFolder, owner);
    mFolder.setLxFolderName(mFolder.getShareName());

    if (pFolder.getChildCount() > 0) {      //analyze the next level
      Enumeration e = pFolder.children();
      while (e.hasMoreElements()) {
        Folder xFolder = (Folder)e.nextElement();
        int  fType = xFolder.getFolderType();
        //exclude these folder types from neighborhood:
        if (fType == 5 || fType == 6 ||
            fType == 11 || fType == 12 ||
            fType == 13 )
          continue;
        Folder clonedFolder;
        if (xFolder.getChildCount() > 0)
          clonedFolder = buildCloneTree(xFolder,owner);
        else
          clonedFolder = cloneFolder(xFolder,owner);
        // Every copied child loses its permissions and is flagged as part of the neighborhood. The
        // top copy is handled by the caller.
        clonedFolder.setFolderPermissions(null, null);
        clonedFolder.setNeighborhood(true);
        mFolder.addChild(clonedFolder);
      }
      return mFolder;
    }
    else {
      return mFolder;
    }
  }

  //clone the given data into a new folder
  private Folder cloneFolder(Folder pFolder, String owner) {
    // Each copy is given the share owner and the local server, is not a shortcut, and has its
    // previous index set to 0.
    Folder nFolder = (Folder) pFolder.clone();
    nFolder.setFolderOwner( owner );
    nFolder.setServerReference(LxPortal.localServer);
    nFolder.setShortCut(false);
    nFolder.setPrevIndex(0);
    nFolder.setIdNumber(nFolder.getIdNumber(), 0);
    return nFolder;
  }
  //------------------------------

  /**
   * Build the root Neighborhood tree, with one child per user
   * (other than PROFILE) that has shared folders.
   *
   * @param sdd The data class holding the global sharing data.
   * @return     The newly built Neighborhood root folder.
   */
  public LxFolder getRootNeighborhood(ShareDetails sdd) {
    // The root is rebuilt on every call, and earlier trees are replaced. With null data it stays
    // an empty root.
    lxNHood = new Folder();

    lxNHood.setFolderOwner("admin");
    lxNHood.setFolderType(11);
    lxNHood.setLxFolderName("Neighborhood");
    lxNHood.setSmallIcon("/html/neighbour16.gif");
    lxNHood.setIconClose("/html/neighbour16.gif");
    lxNHood.setBigIcon("/html/neighbour32.gif");
    lxNHood.setTargetType(LxFolder.TARGET_NONE);
    lxNHood.setShare(false);
    lxNHood.setServerReference(LxPortal.localServer);
    lxNHood.setNeighborhood(true);

    if (sdd == null) {
      LxmpUtils.DebgMesg("++ getRootNeighborhood: no global sharing data");
      return lxNHood;
    }

    if (LsPars.DEBUG_MODE)
        sdd.listSharingData("getRootNeighborhood");

    // Shares of users are appended to the Neighborhood root:
    Enumeration users = sdd.getAllUserNames();
    while (users.hasMoreElements()) {
      String userNameKey = (String) users.nextElement();
      // The PROFILE user never gets a neighborhood entry.
      if (userNameKey.equals(LxPortal.PROFILE))  // exclude PROFILE
        continue;

      Vector treePaths = sdd.getSharedFolders(userNameKey);
      Folder sharedMainFolder = new Folder();
      sharedMainFolder.setLxFolderName(userNameKey);
      sharedMainFolder.setFolderOwner("admin");
      sharedMainFolder.setFolderType( 11 );
      sharedMainFolder.setSmallIcon( "/html/user16.gif" );
      sharedMainFolder.setIconClose( "/html/user16.gif" );
      sharedMainFolder.setBigIcon( "/html/user32.gif" );
      sharedMainFolder.setTargetType(LxFolder.TARGET_NONE);
      sharedMainFolder.setServerReference(LxPortal.localServer);
      sharedMainFolder.setNeighborhood(true);

      //append all sharing folders for one user
      String sn;
      for (int i = 0; i < treePaths.size(); i++ ) {
        TreeNode[] sharedFolder = (TreeNode[]) treePaths.elementAt(i);
        TreePath localRef = new TreePath(sharedFolder);

        Folder mainShareFolder = (Folder) localRef.getLastPathComponent();
        mainShareFolder = this.buildCloneTree(mainShareFolder,userNameKey);
        sn = mainShareFolder.getShareName();
        // maybe there exist same names in a shares tree
        int Count = 0;
        for (int j = 0; j < sharedMainFolder.getChildCount(); j++) {
          if (sn.equals(((Folder) sharedMainFolder.getChildAt(j)).sharename))
            Count++;
        }
        if (Count > 0)
          sn += "#" + Count;
        mainShareFolder.setLxFolderName(sn);
        mainShareFolder.setNeighborhood( true );
        //append a clone of this shared folder
        sharedMainFolder.addChild( mainShareFolder );
      }
      //shared folders of a user will be appended
      // to Neighborhood folder only if not empty
      if (sharedMainFolder.getChildCount() > 0)
        lxNHood.addChild(sharedMainFolder);
    }
    return lxNHood;
  }
}
