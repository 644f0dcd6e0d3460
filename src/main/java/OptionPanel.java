/*
 * Builds an options form in which each setting is a row of a label, a checkbox and a read-only
 * wrapped description in a scroll pane. bOptionsOld holds the values loaded from LxPortal and
 * LsPars or last applied, and bOptions holds the current checkbox states. Each checkbox change
 * updates bOptions and leaves Apply enabled only while the two arrays differ. Apply writes the
 * settings back as "1" or "0" through LxPortal.setupParams or into static flags, then copies
 * bOptions into bOptionsOld. initArrays must run before makeSubPanel, since it creates the
 * checkboxes and the label width iWth that the rows use.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

public class OptionPanel extends JPanel implements ActionListener, ItemListener
{
	/**
	 * Current checkbox states, indexed by the OPT_ constants.
	 */
	private boolean[] 	bOptions;
	/**
	 * Values at load or at the last Apply; compared with bOptions to decide whether Apply is
	 * enabled.
	 */
	private boolean[] 	bOptionsOld;
	private eSwingButton jbtApply;
	private eSwingButton jbtClose;
	/**
	 * Shared by all instances: once setFocusable is found missing, no later panel tries it again.
	 */
	private static boolean bFocus = true;
	/**
	 * One checkbox per label; the constructor builds rows only for OPT_CONN to OPT_UTF8.
	 */
	private eSwingCheckBox jcbArr[]    = new eSwingCheckBox[labels.length];
	private int  iWth;
	private ProfileMain parent;
	private int	 tpWidth;
	
	private static final int OPT_CONN = 0;
	private static final int OPT_PORT = 1;
	private static final int OPT_TASK = 2;
	private static final int OPT_DEBG = 3;
	private static final int OPT_UTF8 = 4;
	/**
	 * Index 5, the last entry of labels and texts; both arrays follow this index order.
	 */
	private static final int OPT_LOAD = OPT_UTF8+1;
	
	private static final String[] labels = {
											 "Import Connection(s)",
											 "Fixed Port Number",
											 "Use Task Executor",
											 "Java Debug Mode",
											 "UTF8 Encoding",
											 "Download Test"
										   };
	private static final String[] texts = {
		 "When selected, connections of user Default (if any) are added automatically to a remote server that is added to the tree.",
		 "When selected, all remote servers are accessed using the same (fixed) port number.",
		 "When selected, services that need to execute at a later date are handed over to the task executor. Tasks are executed at the requested time, but only one after each other.",
		 "When selected, Java debug code can be triggered during this session. Only relevant in combination with Java logging and/or console."+         
		 " To be selected only on specific request.",
		 "Accept all printable characters in Company Name of Personal Details.",
		 "When selected, Display button is acting like Download."
		};
	private static final Font eFont = new Font("Dialog",Font.PLAIN,11);

	public OptionPanel(	ProfileMain parent,
						int tpWidth,
						Container optWin )
	{
		super();		

		bOptions = new boolean[labels.length];
		bOptionsOld = new boolean[labels.length];
		
 		this.parent = parent;
 		this.tpWidth = tpWidth;
		int iWidth, iHeight;
		if(parent != null)
		{
			iWidth = parent.getSize().width;
			iHeight = parent.getSize().height; 
		}
		else
		{
			iWidth = getBounds().width;
			iHeight = getBounds().height;
		}
		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 2));
		jbtApply = new eSwingButton("Apply");
		jbtApply.setToolTipText("Press here to store changed settings");
		jbtApply.addActionListener(this);
		controlPanel.add(jbtApply);
		jbtClose = new eSwingButton("Close");
		jbtClose.setToolTipText("Press here to quit without including new changes");

		jbtClose.addActionListener(this);
		JPanel clp = new JPanel();
		clp.setLayout(new FlowLayout(FlowLayout.RIGHT,10,2));
		clp.add(jbtClose);
		final JPanel mainPanel = new JPanel(new GridLayout(0, 1, 15, 5));
		// Must come before the makeSubPanel calls, which read jcbArr and iWth.
		iWth = initArrays();
		mainPanel.add(makeSubPanel(OPT_CONN));
		mainPanel.add(makeSubPanel(OPT_PORT));
		mainPanel.add(makeSubPanel(OPT_TASK));
		mainPanel.add(makeSubPanel(OPT_DEBG));
		mainPanel.add(makeSubPanel(OPT_UTF8));

		// Leaves 45 px of the parent's width and 130 px of its height for the borders and the
		// button row.
		mainPanel.setPreferredSize(new Dimension(iWidth-45,iHeight-130));
		eSwingPanelFrame dialog = new eSwingPanelFrame(iWidth,iHeight,"Set/reset options");
		JPanel rltPanel = new JPanel(new BorderLayout(15,0));
		rltPanel.add(mainPanel, BorderLayout.CENTER);
		rltPanel.add(controlPanel, BorderLayout.SOUTH);
		dialog.add(rltPanel);		
		
		// Filled before the checkboxes are set, so the itemStateChanged calls that those setters
		// trigger compare against the loaded values rather than all-false defaults.
		bOptionsOld[OPT_CONN] = LxPortal.isDefaultConnectionAllowed;
		bOptionsOld[OPT_TASK] = LxPortal.useTaskExecutor;
		bOptionsOld[OPT_DEBG] = LsPars.DEBUG_MODE;
		bOptionsOld[OPT_PORT] = LxPortal.portNumberFixed;
		bOptionsOld[OPT_UTF8] = LxPortal.bUseUTF8;
		// makeSubPanel has already attached this panel as item listener, so these calls fire
		// itemStateChanged (for options that are true) before bOptions is filled; the final loop
		// then copies the old values into bOptions.
		jcbArr[OPT_CONN].setSelected(LxPortal.isDefaultConnectionAllowed);
		jcbArr[OPT_TASK].setSelected(LxPortal.useTaskExecutor);
		jcbArr[OPT_DEBG].setSelected(LsPars.DEBUG_MODE);
		jcbArr[OPT_PORT].setSelected(LxPortal.portNumberFixed);
		jcbArr[OPT_UTF8].setSelected(LxPortal.bUseUTF8);
		setLayout(new BorderLayout());
		add(dialog, BorderLayout.CENTER);
		add(clp, BorderLayout.SOUTH);
		// Makes both arrays equal, so no option starts out counted as changed; OPT_LOAD stays
		// false in both.
		for(int i = 0; i < bOptionsOld.length; i++)
			bOptions[i] = bOptionsOld[i];
	}
	public void actionPerformed(ActionEvent e)
	{
		String sValue;
		if(e.getSource() == jbtClose)
		{
			// Close writes no setting; the parent is destroyed first and then unloaded from edtl
			// at its appletIndex.
			parent.destroy();
			parent.edtl.unloadContent(parent.appletIndex);
		}
		else
		{	
			sValue = "0";
			if(jcbArr[OPT_CONN].isSelected()) sValue = "1";
			LxPortal.setupParams(0, "defConnection", sValue);
			sValue = "0";
			if(jcbArr[OPT_TASK].isSelected()) sValue = "1";
			LxPortal.setupParams(0, "tskExecution", sValue);
			sValue = "0";
			if(jcbArr[OPT_UTF8].isSelected()) sValue = "1";
			LxPortal.setupParams(0, "utf8", sValue);
			sValue = "0";
			if(jcbArr[OPT_PORT].isSelected()) sValue = "1";
			LxPortal.setupParams(1, "portFixed", sValue);
			// Debug mode and the download test take effect at once through LsPars and a static
			// LxPortal flag.
			LsPars.setDebug(jcbArr[OPT_DEBG].isSelected());
			LxPortal.bDownloadTest = jcbArr[OPT_LOAD].isSelected();
			LxPortal.bUseUTF8 = jcbArr[OPT_UTF8].isSelected();
			// Apply turns itself off, and the loop below makes the applied values the new baseline
			// for later changes.
			jbtApply.setEnabled(false);
			
			for(int i = 0; i < bOptionsOld.length; i++)
				bOptionsOld[i] = bOptions[i];
		}
	}
	private void dontWantFocus(JTextArea x)
	{
		if(bFocus)
		{
			try
			{
				x.setFocusable(false);
			}
			catch(NoSuchMethodError nsme)
			{
				// runtime without setFocusable: stop trying
				bFocus = false;
			}
		}
	}
	/**
	 * Enabled if any entry differs. For example, bOptions {t,f,f,f,f,f} against bOptionsOld
	 * {f,f,f,f,f,f} enables Apply, and unticking that box again disables it.
	 */
	private void enableApplyButton()
	{
		boolean bEnable = false;
		for(int i = 0; i < bOptions.length; i++)
		{
			if(bOptions[i] != bOptionsOld[i])
			{
				bEnable = true; break;
			}
		}
		jbtApply.setEnabled(bEnable);
	}
	/**
	 * Returns the widest label in eFont plus 5 px (widest 120 px gives 125), which becomes every
	 * row's label width; it also creates every checkbox unselected.
	 */
	private int initArrays()
	{
		FontMetrics fm = getFontMetrics(eFont);
		int iWidth = 0;
		int j;
		for(int i = 0; i < labels.length; i++)
		{
			j = fm.stringWidth(labels[i]);
			if(j > iWidth) iWidth = j;
			jcbArr[i] = new eSwingCheckBox("",false); 
		}
		return iWidth+5;
	}
	public void itemStateChanged(ItemEvent e)
	{
		boolean bSelected = (e.getStateChange() == ItemEvent.SELECTED);
		Object source = e.getSource();
		// Stays -1 for a source that matches no checkbox; the Apply state is still recomputed.
		int idx = -1;
		if(source.equals(jcbArr[OPT_CONN]))
			idx = OPT_CONN;
		else if(source.equals(jcbArr[OPT_PORT]))
			idx = OPT_PORT;
		else if(source.equals(jcbArr[OPT_TASK]))
			idx = OPT_TASK;
		else if(source.equals(jcbArr[OPT_DEBG]))
			idx = OPT_DEBG;
		else if(source.equals(jcbArr[OPT_LOAD]))
			idx = OPT_LOAD;
		else if(source.equals(jcbArr[OPT_UTF8]))
			idx = OPT_UTF8;
		if(idx >= 0) bOptions[idx] = bSelected;
		enableApplyButton();
	}
	private JPanel makeSubPanel(int idx)
	{
		final eSwingCheckBox jcb = jcbArr [idx];
		final String sText = texts[idx];
		final String sLabel = labels[idx];
		final int heightMin = 50;
		final eSwingLabel jlLabel = new eSwingLabel(sLabel, iWth, heightMin);
		jlLabel.setMinimumSize(new Dimension(iWth,heightMin));
		jlLabel.setPreferredSize(new Dimension(iWth,heightMin));
		jlLabel.dontWantFocus();
		final JTextArea jltx = new JTextArea(sText,0,0);
		// Text width is what tpWidth leaves after the label, the checkbox and 105 px. For example,
		// tpWidth 600, iWth 125 and a 20 px checkbox give 350, or 355 with bSunStyle.
		int iWidthx = tpWidth - iWth - jcb.getPreferredSize().width - 105;
		if(LxPortal.bSunStyle)
			iWidthx += 5;
		jltx.setSize(new Dimension(iWidthx,(heightMin-5)));
		jltx.setEditable(false);
		jltx.setEnabled(true);
		jltx.setLineWrap(true);
		jltx.setWrapStyleWord(true);
		jltx.setOpaque(false);
		dontWantFocus(jltx);
		jltx.setBackground(SystemColor.window);
		jltx.setFont(eFont);
		// From here on, every setSelected on this box reaches itemStateChanged, including the
		// calls in the constructor.
		jcb.addItemListener(this);
		jcb.setFont(eFont);
		jcb.focusWanted();
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
		mainPanel.setPreferredSize(new Dimension(tpWidth-50, heightMin+5));
		mainPanel.setMaximumSize(new Dimension(tpWidth-50, heightMin+5));
		mainPanel.add(jlLabel);
		mainPanel.add(jcb);
		JScrollPane jsp = new JScrollPane(jltx, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		// The scroll pane is 20 px wider and 5 px taller than the text area.
		Dimension dm = new Dimension(iWidthx+20, heightMin);
		jsp.setPreferredSize(dm);
		jsp.setMaximumSize(dm);
		mainPanel.add(jsp);
		return mainPanel;
	}
}
