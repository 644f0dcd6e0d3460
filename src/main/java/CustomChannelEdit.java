import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Redoes an existing customized scan from the scan progress panel (its Rerun): the
 * customized-scan wizard, opened on the scan, builds a new plan for it and starts it.
 */
public class CustomChannelEdit extends CustomWizardComp
{
	/**
	 * Shows the wizard for the scan and returns when it is closed.
	 * @param ppc the progress panel asking
	 * @param lxmp connection to the scan's server
	 * @param lxal the tree
	 * @param ch the customized scan
	 * @param bRename true when the scan may get another name
	 */
	public CustomChannelEdit(PlanProgressComponent ppc, LxmpConnection lxmp, LxActionListener lxal, Channel ch,
			boolean bRename)
	{
		super(JOptionPane.getFrameForComponent(ppc), "Change Customized Scan", 550, 420, connections(lxal, ch),
				(Folder) ch.getParentFolder(), lxal, lxmp, ch, bRename);
	}

	/**
	 * The connections on the scan's server.
	 */
	private static Vector connections(LxActionListener lxal, Channel ch)
	{
		if (ch.srvRef != null)
			return lxal.getConnectionsList(ch.srvRef);
		return lxal.getConnectionsList(ch.getRemoteHost(), ch.getRemotePort());
	}

	/**
	 * The scan with its new plan, or null when cancelled.
	 */
	public Channel getCustomChannel()
	{
		return getChannel();
	}

	/**
	 * True when the user cancelled the wizard.
	 */
	public boolean isCancelDone()
	{
		return bCancelled;
	}
}
