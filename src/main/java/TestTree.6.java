import java.applet.AppletContext;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class TestTree extends eSwingApplet implements LxTreeListener, LxRightClickListener, ActionListener,
    FolderOpenerListener, LxActionListener, MenuListener, Runnable
{
  public static int iSeqDeleted, maxposition;
  private Folder lxf, currentselection, trash;
  private Folder initFolder = null;
  private boolean bSharingDataPresent;
  private static Vector connectionslist, connectionsInTrash;
  private String owner;
  private FolderTree ft;
  private eDesktopListener edl;
  private AppletContext aplc;
  private RemoteServers rmtSrvrs;
  private Neighborhood nHood;
  private Folder fldDummyNeighborhood;
  protected LxmpConnection lxmpCon;
  private LxUndoManager undoMgr;
  private ShareDetails sharedetails;
  private OutPost opActive;
  private Container parentFrame;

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
      undoMgr.removeUndo(source, 1, 1);
      undoMgr.addUndo(1, source);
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
    LxFolder fld = (LxFolder) dtn;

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
      ft.expandLxFolder((DefaultMutableTreeNode) ft.getRoot());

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
        ((Folder) newObj).setTargetType(2);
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
        ((Folder) newObj).setShare(false);
        break;

      case 6:
        newObj = new Trash();
        // The last type 6 folder built becomes the tree's trash.
        trash = (Folder) newObj;
        trash.setShare(false);
        trash.setTargetType(2);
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
        ((Folder) newObj).setTargetType(2);
        break;

      case 15:
        newObj = new Configuration("", imgFile);
        ((Folder) newObj).setTargetType(2);
        break;
    }

    /*
     * Enable opening and record the type on the new folder.
     */
    if (newObj != null)
    {
      ((LxFolder) newObj).setOpenEnabled(true);
      ((Folder) newObj).setFolderType(type);
    }
    else
    {
      // Types 8, 11, 12, 13, 7 and unknown values return null.
      LxmpUtils.ConsMesg("++ fillParameters: folder type " + type + " -> skipped");
    }

    return (Folder) newObj;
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
        services[i].setTargetType(1);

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

}
/* eof */
