import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class TestTree extends eSwingApplet
									implements LxTreeListener, LxRightClickListener, ActionListener,
														FolderOpenerListener,
														LxActionListener,
														MenuListener,
														Runnable
{
	private LxFolder lockedFolder;
	private eDesktopListener edl;
	private FolderTree ft;
	private LxUndoManager undoMgr;
	private Folder currentselection;

	private Folder lxf;
	private Folder trash;
	private String owner;

	public JPopupMenu currentpop;
	private static int iCntMenus = 1;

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
	 *  -- returns the parent folder name of a connection with this name and host, or null
	 */
	private String isConnExistsAlready(Folder cmsNode,String name,String host)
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
				// The profile name must start with name@host@. A folder name alone does not make a
				// match.
				if(conPName.startsWith(name+"@"+host+"@"))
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
		lockedFolder=(LxFolder)lxfolder;
	}

	 private void makeSubTitle(LxFolder chn, String text)
	 {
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
		        LxFolder x = getParentOutPost((LxFolder)s);
		        LxFolder y = getParentOutPost((LxFolder)trg);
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
			boolean allowDrop=false;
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
}
