/*
 * Builds a root Folder for remote servers and hangs OutPost nodes under it. getRemoteServers,
 * reached through isAnyRemoteServers, asks for the server list over a connection and drops
 * duplicates and entries already known. It returns the rest as "address;name" strings. The wizard
 * turns the user's choice into OutPosts and passes each one to addOutPost, which registers an undo
 * action. For non-admin profiles, when default connections are allowed, addOutPost also logs in
 * and adds the profile's default connections under the new node. setNotConnectedIcons resets every
 * child to the disconnected state.
 */
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

// Creates and maintains the parent node for OutPost objects
// that represent remote servers.
public class RemoteServers
{
	/**
	 * Parent of every OutPost added here; setRoot replaces it wholesale.
	 */
	private Folder			rootNode;
	/**
	 * Receives the undo actions, selection changes and new connections made while adding servers.
	 */
	private LxActionListener lxAct;

	public RemoteServers(String itemName, LxActionListener lxActionListener)
			throws Exception
	{
		rootNode = new Folder();
		rootNode.setFolderOwner("admin");
		rootNode.setFolderType(12);
		rootNode.setLxFolderName(itemName);
		rootNode.setSmallIcon("/html/network16.gif");
		rootNode.setIconClose("/html/network16.gif");
		rootNode.setBigIcon("/html/network32.gif");
		rootNode.setTargetType(LxFolder.TARGET_NONE);
		rootNode.setShare(false);
		lxAct = lxActionListener;
	}

	//-----------------------------------------------------------------
	//  NAME: addOutPost
	//
	//  OBJECTIVE: This method inserts an outpost object into the list
	//				of outposts.
	//
	//	INPUT:     the OutPost object
	//
	//	OUTPUT:	   None.
	//
	//-----------------------------------------------------------------

	public void addOutPost(OutPost newOutPost)
	{
		newOutPost.newServerReference(); 	// obtain server reference
		// The tree label is the remote host; getRemoteServers compares candidate names against
		// these child labels.
		newOutPost.setLxFolderName(newOutPost.getRemoteHost());
		newOutPost.setFolderOwner("admin");
		newOutPost.setDelete(true);
		newOutPost.setRename(false);
		newOutPost.setFolderType(13);
		newOutPost.setConnectedIcons();
		newOutPost.setTargetType(LxFolder.TARGET_NONE);
		rootNode.addChild(newOutPost);
		LxmpUtils.DebgMesg("++ addOutPost: host = "
				+ newOutPost.srvRef.getHostName() + "; IP addr = "
				+ newOutPost.srvRef.getIPAddress());
		// Undo is registered before the default-connection attempt, so the server stays in the
		// tree even when that attempt fails.
		lxAct.addUndoAction(0, newOutPost, "");

		// Default connections are added only for non-admin profiles and only when the portal
		// allows them.
		if (LxPortal.isDefaultConnectionAllowed == true
				&& !LxPortal.PROFILE.equals("admin"))
		{
			int numEntries = 0;
			newOutPost.cl = null;
			LxmpConnection tn = null;
			ConnectionFolder cfolder;

			try
			{
				boolean isUp = newOutPost.isServerUpAndConnected(false, true);

				if (isUp == true
						&& (tn = newOutPost.getLxmpLoginRemote()) != null)
				{
					ProfileList pList = new ProfileList(tn, 1);
					// Profiles are looked up under "@default@" plus the host; numEntries is how
					// many came back, and zero adds no connection.
					numEntries = pList.getProfiles("@default@"
							+ newOutPost.getRemoteHost(), null);

					// Select Remote newOutPost in frame
					lxAct.changeCurrentSelection(newOutPost);

					for (int k = 0; k < numEntries; k++)
					{
						Profile cp = pList.getProfileObj(k);

						if (cp != null)
						{
							cfolder = lxAct.addNewConnection(cp, newOutPost,
									"default", false, tn);

							if (cfolder != null)
							{
								lxAct.addUndoAction(0, cfolder, "");
								lxAct.changeCurrentSelection(cfolder);
							}
						}
					}

					// Change folder owner
					Enumeration subNodes = newOutPost.depthFirstEnumeration();

					while (subNodes.hasMoreElements())
					{
						Folder node = (Folder) subNodes.nextElement();

						node.setFolderOwner("default");
					}

				}
				else
					MessageDialog.okMessage("Add Remote Server",
							"Failed to add default connection."
									+ "\nError: logon to remote server failed.");
			}
			catch (JHLException je)
			{
				// The login threw, so the node stays in the tree but shows the not-connected
				// icons.
				newOutPost.setNotConnectedIcons();
				MessageDialog.okMessage("Add Remote Server",
						"Failed to add default connection." + "\nError: "
								+ je.getMessage());
			}
		}
	}

	private String[] getRemoteServers(final TestTree ft,
			LxmpConnection tnFunction, Folder folder)
	{
		// oldMsg is put back once the broadcast returns.
		String oldMsg = "", newMsg = "Broadcasting remote servers...";
		String[] resources = null;

		try
		{
			oldMsg = LxPortal.statusGet();
			LxPortal.statusShow(newMsg);
			resources = LxmpUtils.getRemoteServers("2", tnFunction);
			LxPortal.statusShow(oldMsg);

			// null, not an empty array, tells callers there are no candidates.
			if (resources == null || resources.length <= 0)
				return null;

			// Remove duplicates
			Vector itemVect = new Vector();
			boolean duplicate = false;

			for (int j = 0; j < resources.length; j++)
			{
				// check for duplicates
				duplicate = false;
				resources[j] = resources[j].toLowerCase();

				for (int k = 0; k < j; k++)
				{
					if (resources[j].equals(resources[k]))
					{
						duplicate = true;
						break;
					}
				}

				if (duplicate)
					continue;

				StringTokenizer st = new StringTokenizer(resources[j], ";");
				// Each entry is address;name; one with fewer than two tokens throws
				// NoSuchElementException, which the catch below handles.
				String address = st.nextToken();
				String name = st.nextToken();

				// Kept only if neither the address (with HOSTPORT) nor the name already exists in
				// folder and the item is not in the trash.
				if (!ft.checkDuplicateAddress(folder, address,
						LxPortal.HOSTPORT)
						&& !ft.checkDuplicateName(folder, name)
						&& !ft.isNamedItemIsInTrash(name, address,
								LxPortal.HOSTPORT))
				{
					// Is this already in the tree?
					boolean found = false;

					// Also dropped when a child of rootNode already carries this name, compared
					// ignoring case.
					for (Enumeration e = rootNode.children(); e
							.hasMoreElements();)
					{
						LxFolder eItem = (LxFolder) e.nextElement();

						if (name.equalsIgnoreCase(eItem.lxFolderName) == true)
						{
							found = true;
							break;
						}
					}

					if (found == false)
						itemVect.addElement(resources[j]);
				}
			}

			if (itemVect.size() == 0)
				return null;

			String[] sel = new String[itemVect.size()];

			for (int l = 0; l < itemVect.size(); l++)
				sel[l] = (String) itemVect.elementAt(l);

			return sel;
		}
		catch (Exception e)
		{
			// Any failure shows its message and yields null, the same result as having no
			// candidates.
			e.printStackTrace();
			MessageDialog.okMessage(e.getMessage());
		}

		return null;
	}

	public Folder getRoot()
	{
		return rootNode;
	}

	/**
	 * Returns the filtered "address;name" list, or null when there is nothing to offer.
	 */
	public String[] isAnyRemoteServers(final TestTree ft,
			LxmpConnection tnFunction, Folder folder)
	{
		return getRemoteServers(ft, tnFunction, folder);
	}

	public void setNotConnectedIcons()
	{
		for (Enumeration subNodes = rootNode.children(); subNodes
				.hasMoreElements();)
		{
			// Every child must be an OutPost, or this cast throws ClassCastException.
			OutPost node = (OutPost) subNodes.nextElement();
			node.initConnectedState(true);
			node.setNotConnectedIcons();
		}
	}

	public void setRoot(Folder r)
	{
		rootNode = r;
	}
}
