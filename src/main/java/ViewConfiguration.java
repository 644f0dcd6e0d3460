/*
 * Shows the connections of a configuration in a modal table dialog and, in edit mode, lets the
 * user delete, add, change, save and test them and then execute scans on the involved servers. The
 * constructor builds a ConfigLib from the Configuration, registers it as the active data and fills
 * the table from it. In edit mode it also records, per server, the mandatory connections that are
 * missing, and this gates Test and Add. Exec checks for existing scans, may ask for companies and
 * a start time, then builds plans on a worker thread. The worker hands back to the Swing event
 * thread through invokeLater, where startExecution limits and starts each plan, or removes them
 * all on failure. bBuildingPlans makes actionPerformed ignore every button while the worker runs.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ViewConfiguration extends JDialog implements ActionListener,
		ListSelectionListener, TimerListener, WindowListener{

	// Constants
	private final static int ht = 350;
	/**
	 * Base dialog width; the constructor adds 200 when more than three column headers are shown,
	 * so 500 becomes 700.
	 */
	private final static int wt = 500;

	/**
	 * Column headers of the two-column parameter table opened by Details.
	 */
	private final static String[] aConnHdrs = { "Parameter", "Value" };
	/**
	 * Column headers of the company choice table in SelectComp; iWidth gives one width per entry.
	 */
	private final static String[] columnNames = { "Select","Company","Description" };
	/**
	 * Keys passed whole to the company-matrix builders; only the third entry is passed to
	 * createExtraProfiles.
	 */
	private final static String[] sKeys = {"BSE","PACKAGE_COMB","BSE_COMPNR"};
	private final static int[] iWidth = { 60, 75, 190 } ;
	/**
	 * Column widths for the two aConnHdrs columns of the details dialog.
	 */
	private static int[] iConnWidth = { 150, 275 };

	// Variables
	private boolean bScanActive;
	private ConfigLib cfgCur;
	private Configuration cfgFld;
	private Cursor myCursor;
	private LxActionListener lxa;
	private LxmpConnection lxmp;
	/**
	 * Table rows as returned by ConfigLib; refetched whenever rebuildTable(true) runs.
	 */
	private String[][] aPar;
	private String[] aHdrs;
	private String[] sServerList;
	/**
	 * One entry per server index: null when the server has no missing mandatory connection, else
	 * the String[] of missing names; findNewConnections nulls names as they are handled.
	 */
	private Object[] oServerList;
	private boolean bStartLater;
	/**
	 * Tick count fed to the progress bar while a test runs.
	 */
	private int iTmrActive;
	private MyTableModel dtmConfig;
	private ListSelectionModel rowSM;
	/**
	 * One slot per server index, same length as sServerList; filled by the worker thread and
	 * cleared by removePlans or after a successful start.
	 */
	private Plan[] plans;

	/**
	 * Start time passed to executePlan: "now" or the relative date from the calendar dialog.
	 */
	private String startTime;
	/**
	 * Date text from the calendar, used only in the final "will be started at" message.
	 */
	private String sFinal;
	private eSwingButton closeBtn;
	private eSwingButton rebBtn;
	private eSwingButton viewBtn;
	private eSwingButton testBtn;
	private eSwingButton execBtn;
	private eSwingProgressBar epbTst;

    private eSwingButton delBtn;
	private eSwingButton appBtn;
	private eSwingButton addBtn;
	private eSwingButton chgBtn;

    private JRadioButton ch1;
    private JRadioButton ch2;
    private ButtonGroup cbg;

	private JDialog detDlg;
	private JTable jtConfig;
	/**
	 * Selected table row, or -1 when valueChanged finds no valid selection.
	 */
	private int iSelected;
	/**
	 * Selection saved when Test starts and restored by rebuildRow when the test ends.
	 */
	private int iSelStart;
	private String sTitle = "View Configuration";
	private eTimer eTmr;
	private Cursor waitCursor;
	/**
	 * 0 gives the read-only layout with Details; any other value gives the edit layout.
	 */
	private int iModifying;
	/**
	 * Message from the constructor, shown once by windowOpened.
	 */
	private String sReportError;
	/**
	 * Read from the parent ServiceFolder in edit mode; a value above 1 enables company selection
	 * on Exec.
	 */
	private int iMaxCompanies = 0;
	/**
	 * -1 when every plan was built; otherwise the server index where building stopped, used as the
	 * upper bound for removal.
	 */
	private int iPlansCreated;
	private String sPlansCreated;
	/**
	 * True from buildPlansThread until startExecution; actionPerformed ignores all commands
	 * meanwhile.
	 */
	private boolean bBuildingPlans;
	/**
	 * Set true only at the end of the constructor, so it stays false when ConfigLib reports an
	 * initial error.
	 */
	public boolean bIsValid;
	/**
	 * True when the last press or release was a popup trigger; valueChanged ignores selection
	 * events while it is set.
	 */
	boolean bMousePressed;
	private boolean bDebugMode;

    /**
     * If ConfigLib reports an initial error, the dialog is hidden, the message shown and the
     * dialog disposed before any table or layout exists.
     */
    public ViewConfiguration(Frame frame, Configuration fc,
            LxActionListener l,	LxmpConnection con, int type) {
        super(frame,"Configuration " + fc.lxFolderName,true);

        bScanActive = false;
        eTmr = null;
        lxmp = con;
        lxa = l;
        cfgFld = fc;
        iModifying = type;
        iPlansCreated = -1;
        bBuildingPlans=false;
        bIsValid=false;
        setResizable(false);
        if(iModifying!=0) sTitle = "Edit Configuration";

        closeBtn = new eSwingButton("Close");
        closeBtn.setToolTipText("Close window");
        closeBtn.addActionListener(this);

        viewBtn = new eSwingButton("Details");
        viewBtn.setToolTipText("View parameters of selected connection");
        viewBtn.setEnabled(false);
        viewBtn.addActionListener(this);

        execBtn = new eSwingButton("Exec");
        execBtn.setToolTipText("Execute scan (on involved servers)");
        execBtn.setEnabled(false);
        execBtn.addActionListener(this);

        testBtn = new eSwingButton("Test");
        testBtn.setToolTipText("Verify all connections (on involved servers)");
        testBtn.addActionListener(this);

        cfgCur = new ConfigLib(cfgFld, lxa, lxmp);
        String sMsg = cfgCur.getInitialError();
        if(sMsg!=null){
            setVisible(false);
            myMsg(sMsg);
            dispose();
            return;
        }
        // Establish active data
        cfgFld.setActiveData(cfgCur);
        bDebugMode = LsPars.DEBUG_MODE;
        aHdrs = cfgCur.getColumnHeaders(bDebugMode);
        // Table area height: the viewport is 315-80=235 pixels in view mode and 215-80=135 in edit
        // mode, leaving room for the info label.
        int ho = 315;
        int wdt= wt;
		if(aHdrs.length > 3) wdt += 200;
        if(iModifying!=0) ho -= 100;

        setSize(wdt,ht);
        LxPortal.setDialogLocation(this);

        dtmConfig = new MyTableModel();
        jtConfig = new JTable(dtmConfig);
        jtConfig.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        jtConfig.setPreferredScrollableViewportSize(new Dimension(wdt-50,ho-80));
        jtConfig.getTableHeader().setReorderingAllowed(false);
        jtConfig.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtConfig.setCellSelectionEnabled(false);
        jtConfig.setRowSelectionAllowed(true);
        jtConfig.setEditingRow(0);
        // Only in edit mode: a click re-syncs the selection and buttons, and press or release
        // track the popup-trigger state for valueChanged.
        if(iModifying!=0) jtConfig.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// Cleared so that the click itself updates the selection and buttons.
				bMousePressed = false;
				if(jtConfig!=null){
					int idx = jtConfig.getSelectedRow();
					if(idx>=0 && idx< jtConfig.getRowCount()){
						jtConfig.setRowSelectionInterval(idx,idx);
						iSelected = idx;
						viewBtn.setEnabled(cfgCur.isConnectionInTree(idx));
						if(iModifying!=0) setModifyButtons();
					}
				}
			}
			public void mousePressed(MouseEvent event) {
				bMousePressed = event.isPopupTrigger();
			}
			public void mouseReleased(MouseEvent event) {
				bMousePressed = event.isPopupTrigger();
			}
		});

        aPar = cfgCur.getAllConnections(bDebugMode);
        dtmConfig.setDataVector(aPar,aHdrs);
        TableView.calcColumnSizes(jtConfig,null);

		JScrollPane scrollPane = new JScrollPane(jtConfig);
		scrollPane.setPreferredSize(new Dimension(wdt-50,ho-92));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel p3 = new JPanel(new BorderLayout(5,3));
		p3.setBorder(new EtchedBorder());
		p3.add(scrollPane,BorderLayout.NORTH);

		rowSM = jtConfig.getSelectionModel();
		rowSM.addListSelectionListener(this);
		// Selecting row 0 after the listener is added fires valueChanged, which sets iSelected and
		// the button states.
		jtConfig.setRowSelectionInterval(0,0);

		JPanel pSouth = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Hidden until startTimer makes it visible for a test.
		epbTst = new eSwingProgressBar(300,25);
		epbTst.setStepColor(Color.blue);
		epbTst.setVisible(false);
		pSouth.add(epbTst);

    	getContentPane().setLayout(new BorderLayout(0, 0));
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p2.add(p3);

		if(iModifying == 0){
	    	getContentPane().add(p2,BorderLayout.CENTER);
		} else {
			// build pane with more info
   	    	JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER));

   	   		WrappingLabel infoLabel = new WrappingLabel(" ");
  		    infoLabel.setSize(wdt-60,65);

  		    String sTmp = "";
  		    // The parent folder must be a ServiceFolder here or the cast fails.
  		    ServiceFolder sf = (ServiceFolder)cfgFld.getParentFolder();
  		    iMaxCompanies = sf.getMaxCompanies();
  		    // The extra sentence about companies is added only when more than one company may be
  		    // chosen.
  		    if(iMaxCompanies>1) sTmp = "\nWhen applicable, additional companies can"+
  		    						   " be selected after pressing the 'Exec' button.";
  			infoLabel.setTextValue("Adjust connections as appropriate."+
  					"\nUse the 'Test' button to verify connections. When completed"+
  					" succesfully, the 'Exec' button will be enabled."+
  					" Choose when to execute the service (either Now or Later)."+ sTmp);
  			p4.add(infoLabel);
  			getContentPane().add(p4,BorderLayout.NORTH);

  			JPanel p5 = new JPanel(new BorderLayout(10,1));
  			p5.setBorder(new EtchedBorder());
  			p3.setPreferredSize(new Dimension(wdt-50,ho-85));
  			p5.add(p2,BorderLayout.NORTH);
  			p5.add(pSouth,BorderLayout.CENTER);
	    	getContentPane().add(p5,BorderLayout.CENTER);

  			delBtn = new eSwingButton("Delete");
  			delBtn.setToolTipText("Delete selected connection");
  			delBtn.setEnabled(false);
  			delBtn.addActionListener(this);
  			addBtn = new eSwingButton("Add");
  			addBtn.setToolTipText("Add connection");
  			addBtn.setEnabled(false);
  			addBtn.addActionListener(this);
  			chgBtn = new eSwingButton("Change");
  			chgBtn.setToolTipText("Change selected connection");
  			chgBtn.setEnabled(false);
  			chgBtn.addActionListener(this);
  			appBtn = new eSwingButton("Apply");
  			appBtn.setToolTipText("Save changed configuration");
  			appBtn.setEnabled(false);
  			appBtn.addActionListener(this);

  			JPanel p6 = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,5));
  			p6.add(delBtn);
  			p6.add(addBtn);
  			p6.add(chgBtn);
  			p6.add(appBtn);
  			p6.add(viewBtn);
   			p5.add(p6,BorderLayout.SOUTH);

  			// Matches row 0, which was selected above.
  			iSelected=0;

  			// add radio buttons
  			cbg = new ButtonGroup();
  			ch1 = new JRadioButton("Now",false);
  			// "Later" is the default; both radio buttons stay hidden until setExecEnabled(true).
  			ch2 = new JRadioButton("Later",true);
  			cbg.add(ch1);
  			cbg.add(ch2);
  			ch2.setVisible(false);
  			ch1.setVisible(false);
  			p1.add(ch1);
  			p1.add(ch2);
		}

		if(iModifying == 0){
        	p1.add(viewBtn);
		} else {
			p1.add(execBtn);
        	p1.add(testBtn);
		}

        p1.add(closeBtn);
    	getContentPane().add(p1,BorderLayout.SOUTH);

        // For each server a non-null array lists its missing mandatory connections; only the
        // message for the last such server survives in sMsg.
        if(iModifying != 0){
        	sServerList = cfgCur.getServerList();
        	if(sServerList!=null){
            	oServerList = new Object[sServerList.length];
            	for(int i=0;i< sServerList.length;i++){
            		String[] aMand = cfgCur.checkMandatoryConnections(i);
            		if(aMand != null){
            			String sSuffix="";
            			if(aMand.length > 1) sSuffix="s";
            			sMsg = "Problem with server "+sServerList[i]+".";
            			sMsg +="\nMissing mandatory connection"+sSuffix+" for "+aMand[0];
            			for(int j=1;j< aMand.length;j++) sMsg += ", "+aMand[j];
            		}
            		// A null entry means the server has all mandatory connections.
            		oServerList[i]=aMand;
            	}
            }
        }

        // Test is enabled only when no server lacks a mandatory connection and ConfigLib reports
        // every connection valid.
        testBtn.setEnabled(checkConnectionsValid());
        setModifyButtons();
    	validate();

        bIsValid=true;
        addWindowListener(this);
        // With a mandatory-connection problem the message is shown on window open and the default
        // close operation is left unchanged; otherwise closing does nothing by default and
        // windowClosing handles it.
        if(sMsg != null){
        	sReportError = sMsg;
        } else {
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }
    }

    /**
     * Dispatches on the button text; while plans are being built every command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if(bBuildingPlans) return;
        if (e.getActionCommand().equals("Close")) {
            completeDialog(true);
        } else if (e.getActionCommand().equals("Details")) {
            // Display parameters of selected connection (either at connection or server level)
            int idx = jtConfig.getSelectedRow();
            if(idx < 0 || idx>= jtConfig.getRowCount()){
                myMsg("Please select a connection first.");
            } else {
				// The name in column 1 is used in the details dialog title.
				String sName = (String) jtConfig.getValueAt(idx,1);
				// Making the connection known may change the data, so the table is refetched when
				// it reports a change.
				boolean bChgd = cfgCur.makeConnectionKnown(idx);
				if(bChgd) rebuildTable(true);
	            // A pending ConfigLib error is shown on its own and no details dialog opens.
	            String sMsg = cfgCur.getLastError();
	            if(sMsg==null){
		            // Errors recorded by the last Test are shown before the parameters.
		            sMsg = cfgCur.getDetailedError(idx);
		            if(sMsg !=null) myMsg("Error details of last Test command:\n" + sMsg);
	            	String objT[][] = cfgCur.getConnectionMatrix(idx);
	            	if(objT==null){
	            		sMsg=cfgCur.getLastError();
	            		if(sMsg!=null && sMsg.length()>0) sMsg="\nDetails: "+sMsg;
	            		MessageDialog.okMessage("View Connection","Unable to fetch connection parameters "+sMsg,this);
	            		// An empty two-column matrix still lets the details dialog open.
	            		objT = new String[0][2];
	            	}
	            	sMsg = "Connection Parameters of " + sName;
	            	// Kept in detDlg so completeDialog can dispose it together with this dialog.
	            	detDlg = new ViewDetails(this, sMsg, aConnHdrs, objT,iConnWidth,wt,ht);
	            	detDlg.setLocation(getLocation().x+100,getLocation().y+50);
	            	detDlg.setVisible(true);
	            } else {
	            	myMsg(sMsg);
	            }
	            requestFocus();
            }
        } else if (e.getActionCommand().equals("Exec")) {
        	// Defaults for an immediate start; the Later branch may replace them.
        	startTime = "now";
        	sFinal = "";
        	bStartLater=false;
        	// build selected plans
        	String sCurAlreadyExisits = checkAlreadyExisting();
        	if(sCurAlreadyExisits!=null){
        		myMsg(sCurAlreadyExisits);
        		return;
        	}
        	// Company selection runs only when more than one company is allowed and a "Baan"
        	// connection is found; otherwise iBaanNr stays negative and is skipped.
        	int iBaanNr = -1;
        	if(iMaxCompanies>1) iBaanNr = cfgCur.findSpecificConnection("Baan",0);
        	if(iBaanNr>=0){
        		// selectCompanies returns -1 when the user cancels, otherwise the same index.
        		iBaanNr = selectCompanies(iMaxCompanies,iBaanNr);
        		if(iBaanNr<0) return; // cancelled
        		// Temporary profiles are made for the chosen companies; on any error they are
        		// deleted again and Exec stops.
        		String sCurCreatedConnections = cfgCur.createExtraProfiles(iBaanNr,sKeys[2],sTitle,this);
        		if(sCurCreatedConnections !=null){
        			myMsg("Error(s) while creating temporary connections:\n" + sCurCreatedConnections);
        			cfgCur.deleteExtraProfiles(false);
        			return;
        		}
        	}
			// With more than one server the relative/absolute choice of the calendar is hidden; a
			// null result means cancel and the extra profiles are removed.
			if(ch2.isSelected()){
	            CalDialog cal = new CalDialog(this);
	            if(sServerList.length>1) cal.makeRelativeAbsoluteInvisible();
	            startTime = cal.showThis();
	            if(startTime==null){ // cancelled
	            	cfgCur.deleteExtraProfiles(false);
	            	return;
	            }
           		// A relative date starting "now+" or not starting with "now" at all means a later
           		// start; a plain "now" stays immediate.
           		startTime = cal.getRelativeDate();
          		if(startTime.startsWith("now+")){
           			bStartLater=true;
          		} else if(!startTime.startsWith("now")){
          			bStartLater=true;
          		}
           		sFinal = cal.getSpecifiedDate();
			}
			// Reached for both "Now" and "Later"; the actual work continues on the worker thread.
			buildPlansThread();
        } else if(e.getActionCommand().equals("Test")){
            // All buttons and the selection listener are disabled for the test; rebuildRow(-1,...)
            // restores them, and the modify buttons exist only in edit mode.
            iSelStart=iSelected;
            setExecEnabled(false);
            testBtn.setEnabled(false);
            viewBtn.setEnabled(false);
            closeBtn.setEnabled(false);
    		if(appBtn!=null){
    			appBtn.setEnabled(false);
    			delBtn.setEnabled(false);
    			chgBtn.setEnabled(false);
    			addBtn.setEnabled(false);
    		}
    		rowSM.removeListSelectionListener(this);
            String sMsg = cfgCur.testConnections(this);
            // A non-null message from testConnections ends the test at once through rebuildRow.
            if(sMsg!=null) rebuildRow(-1,-1,sMsg);
            return;
        } else if(e.getActionCommand().equals("Delete")){
			// The model row is removed only when ConfigLib accepts the delete, and the change is
			// saved immediately.
			if(cfgCur.deleteConnection(iSelected)){
            	dtmConfig.removeRow(iSelected);
				dtmConfig.fireTableDataChanged();
				dtmConfig.fireTableStructureChanged();
 				TableView.calcColumnSizes(jtConfig,null);
				// After a delete the previous row is selected, or row 0 if the first row was
				// removed. If the table is empty, iSelected becomes -1 and nothing is selected.
				if(iSelected>0){
					iSelected--;
				} else if(dtmConfig.getRowCount()>0){
  					iSelected=0;
				} else {
					iSelected=-1;
				}
				// When iSelected is -1 this clears the selection.
				jtConfig.getSelectionModel().setSelectionInterval(iSelected,iSelected);
        		testBtn.setEnabled(checkConnectionsValid());
        		viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
          		int iRespCode = cfgCur.saveChanges();
            	// A negative save response means failure, described by lastSaveError.
            	if(iRespCode<0) myMsg(cfgCur.lastSaveError);
				setModifyButtons();
			}
			return;
        } else if(e.getActionCommand().equals("Add")){
        	// findNewConnections first offers candidates for a missing mandatory connection of
        	// this row's server.
        	Vector theList = findNewConnections(iSelected);
        	ConnectionFolder cf2 = determineConnectionFolder("Add",theList);
        	if(cf2 != null){
        		// A result above 0 is the new row index; the mandatory state is refreshed for the
        		// old row before the selection moves there.
        		int iC = cfgCur.addConnection(iSelected, cf2);
	       		if(iC>0){
	       			updateMandatoryConnections(iSelected);
	       			iSelected=iC;
	       			rebuildTable(true);
	       			setExecEnabled(false);
	       			return;
	       		}
        	}
       		// Reached when nothing was chosen or the add failed; the mandatory state is refreshed
       		// anyway.
       		updateMandatoryConnections(iSelected);
    	} else if(e.getActionCommand().equals("Change")){
			// Change offers only connections of the same type as the selected one.
			Vector theList = cfgCur.connectionsOfType(iSelected);
			ConnectionFolder cf = determineConnectionFolder("Change",theList);
			if(cf==null) return;
    		String sError = cfgCur.changeConnection(iSelected, cf);
    		if(sError!=null){
    			myMsg(sError);
    		} else {
    			// connection changed; data reloaded
    			rebuildTable(true);
    			setExecEnabled(false);
    		}
			return;
        } else if(e.getActionCommand().equals("Apply")){
        	// 0 means nothing to save and shows no message; a positive value shows the success
        	// text and a negative value the save error.
        	int iRespCode = cfgCur.saveChanges();
            if(iRespCode!=0){
            	String sMsg2 = "Changed configuration data was saved succesfully";
            	if(iRespCode<0) sMsg2 = cfgCur.lastSaveError;
    			myMsg(sMsg2);
            }
    		appBtn.setEnabled(cfgCur.changesPending());
    	} // end of action commands
    }

	/**
	 * Runs on the worker thread and builds one Plan per non-null server. A null plan or an
	 * exception records the failing index and its message; either way startExecution is queued on
	 * the Swing event thread.
	 */
	private void buildPlans(){
		String sTmp = cfgCur.getPlanPrefixString(cfgFld);
		int i=0;
		try {
			for(i=0;i< sServerList.length;i++){
				if(sServerList[i]==null) continue;
				plans[i] = cfgCur.makePlan(sTmp,cfgCur.getNameOfServer(i));
				if(plans[i]==null) {
					// Removal later covers only the plans 0..i-1 built before this one.
					iPlansCreated=i;
					sPlansCreated=cfgCur.sPlanError;
					break;
				}
			}
		} catch (Exception e) {
			iPlansCreated=i;
			sPlansCreated = e.getMessage();
			// An exception without a message gets a fixed text so the report is never null.
			if(sPlansCreated==null) sPlansCreated = "Unspecified exception while building plan";
		}
		Runnable doExecutePlans = new Runnable() {
			public void run() {
				startExecution();
			}
		};
		SwingUtilities.invokeLater(doExecutePlans);
	}

	/**
	 * Saves the normal cursor, shows the wait cursor, resets the result and allocates one plan
	 * slot per server before the worker starts.
	 */
	private void buildPlansThread(){
		myCursor = LxPortal.LxCursor;
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		setCursor(waitCursor);
		iPlansCreated=-1;
		plans = new Plan[sServerList.length];
        bBuildingPlans=true;
		// run plan creation in own thread
		Thread T1 = new buildPlanThread(this);
		T1.start();
	}

	/**
	 * Returns a message for the first server already holding a plan whose name starts with this
	 * configuration's plan prefix plus "@", or null. A server without a connection is only logged,
	 * and a failure while listing plans counts as no plans.
	 */
	private String checkAlreadyExisting(){
		for(int i=0;i< sServerList.length;i++){
	        LxmpConnection lxCur = cfgCur.getLxmpConnectionOfServer(i);
	        if(lxCur == null){
	        	LxmpUtils.ConsMesg("++ ViewConfiguration: server "+sServerList[i]+" - no connection");
	        } else {
	        	String[] aPlans=null;
	  	 		try{
	        		aPlans = Plan.getExistingPlans(lxCur);
				} catch(Exception ex){
				}
		        if(aPlans!=null){
		        	String sTmp1 = cfgCur.getPlanPrefixString(cfgFld)+"@";
		        	for(int j=0;j< aPlans.length;j++){
		        		if(aPlans[j].startsWith(sTmp1)){
						   return("Scan for configuration "+cfgFld.lxFolderName+
								" already existing on server "+sServerList[i]);
		        		}
		        	}
		        }
	        }
		}
		return(null);
	}

    /**
     * An out-of-range row goes straight to ConfigLib; a row whose server still lacks mandatory
     * connections always allows Add.
     */
    private boolean checkConnectionsPresent(int idx){
    	// This one is called for a specified connection;
    	// it tells whether this connection can be added (on server and/or connection level)
    	if(idx >= 0 && idx<dtmConfig.getRowCount()){
    		if(oServerList!=null){
	    		int iS = cfgCur.getServerIndex(idx);
	    		if(iS>=0 && iS<oServerList.length){
	    			if(oServerList[iS]!=null) return(true);
	    		}
    		}
    	}
    	return(cfgCur.canAddConnections(idx));
    }

    /**
     * Any server still lacking a mandatory connection makes the whole configuration invalid before
     * ConfigLib is asked.
     */
    private boolean checkConnectionsValid(){
    	// Whether all required connections are present and tested (in the correct order)
    	if(oServerList!=null){
    		// this one is called at overall level;
    		// it tells whether all connection on schedule / tree level are present on all servers
    		for(int i=0;i< oServerList.length;i++) if(oServerList[i]!=null)return(false);
    	}
    	return(cfgCur.allConnectionsValid());
    }

    /**
     * Drops the connection references held by this dialog, the Configuration and the ConfigLib.
     */
    public void clearLxmpConnection(){
    	lxmp=null;
    	if(cfgFld!=null) cfgFld.setActiveData(null);
    	if(cfgCur!=null) cfgCur.setLxmpConnection(null);
    }

    /**
     * bEnd is true for Close and after a started execution, and only then asks about saving and
     * disposes; windowClosing passes false and disposes itself.
     */
    private void completeDialog(boolean bEnd){
    	if(cfgCur!=null){
    		// Temporary company profiles are removed unless a scan was started with them.
    		if(!bScanActive) cfgCur.deleteExtraProfiles(false);
	    	if(bEnd && cfgCur.changesPending()){
	            int iResp = MessageDialog.yesNoMessage(sTitle,"Do you want to save changes?",this);
	            // An answer of 0 saves the pending changes.
	            if(iResp == 0){
	            	iResp = cfgCur.saveChanges();
	            	if(iResp<0) myMsg(cfgCur.lastSaveError);
	            }
	    	}
    		cfgCur.setLxmpConnection(null);
    	}
        // The cursor is restored only when a saved one exists, and the saved one is then
        // forgotten.
        if(myCursor != null){
        	waitCursor = null;
            setCursor(myCursor); // restore cursor
            if(jtConfig!=null) jtConfig.setCursor(myCursor); // restore cursor
            myCursor = null;
        }
        setVisible(false); // close dialog
        if(detDlg != null){ // close child dialog
            detDlg.dispose();
            detDlg=null;
        }
        if(bEnd) dispose();
    }

    /**
     * With one candidate it is returned directly; with several, SelectConn asks and a cancel or
     * out-of-range choice gives null. A null or empty list shows a message and gives null.
     */
    private ConnectionFolder determineConnectionFolder(String sAction, Vector theList){
    	if(theList!=null && theList.size()>0){
    		int iNew=0;
        	if(theList.size()>1){
    			// ask user to select one
    			String sServer = (String) dtmConfig.getValueAt(iSelected,0);
    			ConnectionFolder cf = null;
    			// For Add the first candidate is passed to getGroupName to label the type; for
    			// Change null is passed.
    			if(sAction.equals("Add")) cf = (ConnectionFolder) theList.elementAt(0);
    			String sConnName = cfgCur.getGroupName(iSelected,cf);
            	SelectConn dlg = new SelectConn(this,this,theList,sServer,sConnName,sAction);
            	dlg.setVisible(true);
            	iNew = dlg.getNewConnection();
            	if(iNew<0 || iNew>= theList.size()){
            		return(null);
            	}
        	}
        	return (ConnectionFolder) theList.elementAt(iNew);
    	}
    	if(sAction.equals("Add")){
    		myMsg("No connections can be added currently.");
    	} else {
    		myMsg("No connections of the same type currently existing.");
    	}
    	return(null);
    }

	/**
	 * Walks the missing mandatory names of the row's server; the first name with candidates is
	 * marked handled (set to null) and its list returned. Example: with {null,null} the count
	 * reaches 2, equal to the length, so the entry is cleared and the general search runs.
	 */
	private Vector findNewConnections(int idx){
	   	if(idx >= 0 && idx<dtmConfig.getRowCount()){
    		if(oServerList!=null){
    			int iS = cfgCur.getServerIndex(idx);
    			if(iS>=0 && iS<oServerList.length){
		   			if(oServerList[iS]!=null){
           				String[] aMand = (String[]) oServerList[iS];
           				int iT=0;
           				for(int i=0;i<aMand.length;i++){
           					if(aMand[i]==null){
           						iT++;
           					} else {
               					Vector theList = cfgCur.findNewConnections(idx,aMand[i]);
               					if(theList!=null){ // this one can be added
               						aMand[i]=null;
	               					return(theList);
               					}
           					}
           				}
           				// A name with no candidates is not counted, so the entry is cleared only
           				// once every name is handled.
           				if(iT>= aMand.length) oServerList[iS]=null;
           			}
    			}
    		}
		}
		return(cfgCur.findNewConnections(idx,null));
	}

    private void myMsg(String sTxt){
    	MessageDialog.okMessage(sTitle,sTxt,this);
        requestFocus();
   }

    /**
     * With idx >= 0 one cell (idx, sOffset) is updated only if its value differs, and the wait
     * cursor is reapplied. With idx < 0 the test ends: cursor, timer and progress bar are reset,
     * the message shown, the saved selection restored and Exec enabled only if every connection
     * was tested.
     */
    public void rebuildRow(int idx, int sOffset, String sNewVal){
    	if(idx>=0){
            Object objVal = dtmConfig.getValueAt(idx,sOffset);
            if(objVal==null||!objVal.equals(sNewVal)){
    			dtmConfig.setValueAt(sNewVal,idx,sOffset);
    			dtmConfig.fireTableCellUpdated(idx,sOffset);
	    		jtConfig.setRowSelectionInterval(idx,idx);
	    		validate();
            }
            if(waitCursor != null){
                setCursor(waitCursor); // restore cursor
                if(jtConfig!=null) jtConfig.setCursor(waitCursor);
            }
    	} else {
    		waitCursor = null;
            if(myCursor != null){
	            setCursor(myCursor); // restore cursor
	            if(jtConfig!=null) jtConfig.setCursor(myCursor);
	            myCursor = null;
            }
            if(eTmr != null){
            	eTmr.stop();
    			eTmr=null;
    			epbTst.setVisible(false);
            }
			if(sNewVal!=null) myMsg(sNewVal);
          	iSelected = iSelStart;
    		rebuildTable(false);
    		setExecEnabled(cfgCur.allConnectionsTested());
    		testBtn.setEnabled(checkConnectionsValid());
    		viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
    		closeBtn.setEnabled(true);
    	}
	}

    /**
     * With repop the data is refetched with the selection listener removed, so resetting the model
     * does not change iSelected. The listener is added back in both cases, which undoes its
     * removal by Test, and the changes are saved each time.
     */
    private void rebuildTable(boolean repop){
    	if(repop){
			aPar = cfgCur.getAllConnections(bDebugMode);
			rowSM.removeListSelectionListener(this);
			dtmConfig.setDataVector(aPar,aHdrs);
    		dtmConfig.fireTableDataChanged();
			TableView.calcColumnSizes(jtConfig,null);
			jtConfig.setRowSelectionInterval(iSelected,iSelected);
		}
		rowSM.addListSelectionListener(this);
		testBtn.setEnabled(checkConnectionsValid());
		viewBtn.setEnabled(cfgCur.isConnectionInTree(iSelected));
   		int iResp = cfgCur.saveChanges();
     	if(iResp<0) myMsg(cfgCur.lastSaveError);
    	setModifyButtons();
    }

	/**
	 * Deletes the extra profiles and then, for the first iUpTo plans or all when negative, aborts
	 * each plan after a failed start or deletes it otherwise. Each failure is reported per plan,
	 * and every handled slot is released and nulled.
	 */
	private void removePlans(Plan[] aPlans, int iUpTo, boolean bOnAbort){
		cfgCur.deleteExtraProfiles(false);
		if(iUpTo<0) iUpTo = aPlans.length;
		for(int i=0;i<iUpTo;i++){
			Plan cp = aPlans[i];
			if(cp!=null){
				try{
					if(bOnAbort){
						Plan.abortPlan(cp.getUniquePlanName(),cp.getLxmpConnection());
					} else {
						cp.getLxmpConnection().LDF_DeletePlan();
					}
				} catch(Exception ex){
					String sErr="Failed to delete scan "+cp.getPlanName() +
					" on server "+cp.getLxmpConnection().getShortHostName()+"."+
					"\nReason: "+ex.getMessage();
					myMsg(sErr);
				}
				cp.setLxmpConnection(null);
				aPlans[i]=null;
			}
		}
		setExecEnabled(false);
	}

	/**
	 * A negative index shows the last ConfigLib error and is passed through. An empty or null
	 * company matrix shows the error but returns the index, so Exec continues; only a cancelled
	 * SelectComp returns -1.
	 */
	private int selectCompanies(int iNrOfComp, int iConNr){
		if(iConNr<0){
			String sMsg = cfgCur.getLastError();
        	if(sMsg!=null) myMsg(sMsg);
			return(iConNr);
		}
		myCursor = LxPortal.LxCursor;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Object[][] objComp = cfgCur.buildCompanyMatrixFromParams(iConNr,sKeys);
        if(myCursor != null){
            setCursor(myCursor); // restore cursor
            myCursor = null;
        }
        if(objComp!=null && objComp.length>0){
        	SelectComp dlg = new SelectComp(this,this,objComp,cfgCur.secKey[1],iNrOfComp,iConNr);
        	dlg.setVisible(true);
        	if(dlg.bCancelled) iConNr=-1;
        } else {
        	myMsg(cfgCur.getLastError());
        }
		return(iConNr);
	}

    /**
     * The Now/Later buttons are visible only while Exec is enabled; rebBtn exists only once
     * SelectComp has been created.
     */
    private void setExecEnabled(boolean bSet){
        ch1.setVisible(bSet);
        ch2.setVisible(bSet);
        execBtn.setEnabled(bSet);
        if(rebBtn != null) rebBtn.setEnabled(bSet);
    }

    private void setModifyButtons(){
    	// No-op in view mode, where the modify buttons were never created.
    	if(appBtn==null) return;
		appBtn.setEnabled(cfgCur.changesPending());
    	delBtn.setEnabled(cfgCur.optionalConnection(iSelected));
   		chgBtn.setEnabled(cfgCur.connectionsOfType(iSelected) != null);
		addBtn.setEnabled(checkConnectionsPresent(iSelected));
    }

    /**
     * Runs on the Swing event thread after the worker finishes. A build failure removes the plans
     * created before it; otherwise every plan is limited, then started, and any refusal or failure
     * removes all plans.
     */
    private void startExecution(){
		bBuildingPlans=false;
		if(myCursor != null){
			waitCursor=null;
			setCursor(myCursor);
		}
		if(iPlansCreated>=0){
			myMsg(sPlansCreated);
			removePlans(plans,iPlansCreated,false);
			return;
		}
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		setCursor(waitCursor);
		String sPrefix=cfgFld.getParentFolder().lxFolderName;

		for(int i=0;i< plans.length;i++){
			if(sServerList[i]==null || plans[i]==null) continue;
			String[] sRespLim = plans[i].limitExecution(sPrefix,bStartLater);
			if(sRespLim!=null){
				boolean doExit = true;
				String sMsg=sRespLim[1];
				// A first element of "0" turns the message into a yes/no question where yes
				// continues; any other code is shown and aborts.
				if(sRespLim[0].equals("0")){
  		            int iYN = MessageDialog.yesNoMessage(sTitle,sMsg,this);
  		            if(iYN == 0) doExit=false;
				} else {
					myMsg(sMsg);
				}
				if(doExit){
					removePlans(plans,-1,false);
					return;
				}
			}
		}

		// Example: configuration "Cfg" under folder "Svc" gives the prefix "Cfg- Svc".
		sPrefix = cfgFld.lxFolderName+"- "+sPrefix;
		for(int i=0;i< plans.length;i++){
			if(sServerList[i]==null || plans[i]==null) continue;
			Plan cp = plans[i];
			try{
				boolean bExecResp = cp.executePlan(LxPortal.PROFILE, sPrefix,"Download", startTime);
				// A false return from executePlan aborts every plan; so does an exception, after
				// it is reported.
				if(bExecResp) continue;
			} catch(JHLException ex){
				String sServ = cp.getLxmpConnection().getShortHostName();
				String sWarn="Failed to start task on server "+sServ+".\nReason: "+ex.getMessage();
				myMsg(sWarn);
			}
			removePlans(plans,-1,true);
			return;
		}
		// All plans started, so their connections are released here.
		for(int i=0;i< plans.length;i++){
			if(plans[i]!=null){
				plans[i].setLxmpConnection(null);
				plans[i]=null;
			}
		}
		String sReq = "Service execution is initiated as requested.";
		if(bStartLater) sReq="Service execution will be started at "+sFinal+".";
		// The folder is marked active only when more than one server is involved.
		if(sServerList.length>1) cfgFld.setFolderActive(true);
		myMsg(sReq);
		// Set before completeDialog so the temporary profiles are kept for the running scan.
		bScanActive = true;
		completeDialog(true);
	}

    /**
     * Starts a one-second timer that drives the progress bar and saves the normal cursor for
     * rebuildRow to restore.
     */
    public void startTimer(){
		myCursor = LxPortal.LxCursor;
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		eTmr = new eTimer("valcon", 1000);
		eTmr.addTimerListener(this);
		epbTst.reset();
		epbTst.setStep(60);
		iTmrActive=0;
		eTmr.start();
		epbTst.setVisible(true);
		doLayout();
        if(jtConfig!=null) jtConfig.setCursor(waitCursor);
        setCursor(waitCursor);
    }

    /**
     * Each tick advances the bar by one until it reports completion, then the timer stops.
     */
    public void timerTicked(String sKeyRef){
		if(eTmr!=null&&epbTst!=null){
			if(epbTst.isComplete()){
				eTmr.stop();
			} else {
		    	iTmrActive++;
		    	epbTst.progress(iTmrActive);
			}
		}
    }

    /**
     * Recomputes the missing mandatory connections for the server of the given row.
     */
    private void updateMandatoryConnections(int idx){
		if(oServerList!=null){
    		int iS = cfgCur.getServerIndex(idx);
    		if(iS>=0 && iS<oServerList.length){
    			oServerList[iS]=cfgCur.checkMandatoryConnections(iS);
    		}
		}
    }

    // Implement ListSelectionListener
    public void valueChanged(ListSelectionEvent e) {
    	// Cleared first, so an event without a valid row leaves iSelected at -1.
    	if(bMousePressed) return;

        iSelected=-1;
        if(jtConfig!=null && viewBtn!=null){
	        int idx = jtConfig.getSelectedRow();
	        if(idx >= 0 && idx< jtConfig.getRowCount()){
	        	jtConfig.setRowSelectionInterval(idx,idx);
	    		iSelected = idx;
	    		viewBtn.setEnabled(cfgCur.isConnectionInTree(idx));
	    		if(iModifying!=0) setModifyButtons();
	        }
        }
    }

    // Implementation of Window listener
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    /**
     * The save question is skipped on this path, and the dialog is disposed directly.
     */
    public void windowClosing(WindowEvent e) {
    	completeDialog(false);
    	super.dispose();
    }
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {
    	// Removing the listener means a later window close no longer runs completeDialog.
    	if(sReportError !=null){
    		removeWindowListener(this);
   			myMsg(sReportError);
   			sReportError=null;
    	}
    }

    /**
     * Worker thread named "BuildPlans" whose only work is owner.buildPlans.
     */
    static class buildPlanThread extends Thread{
		private final ViewConfiguration owner;
    	public buildPlanThread(ViewConfiguration vc){
        	super("BuildPlans");
        	owner = vc;
    	}
    	public void run(){
    		owner.buildPlans();
    	}
    }

    /**
     * Modal chooser over theList: bCancelled starts true and only Finish clears it.
     */
    static class SelectConn extends JDialog implements ActionListener{

		eSwingComboBox esbConns;
		boolean bCancelled;
		private final ViewConfiguration owner;

    	public SelectConn(ViewConfiguration vc, Container parent, Vector theList,
    				String sServer, String sType, String sAction){
    		super(JOptionPane.getFrameForComponent(parent),
    				sAction+" Connection on Server "+sServer,true);
    		owner = vc;
    		bCancelled = true;

    		setResizable(false);
    		setSize(400, 200);
    		setLocationRelativeTo(parent);

    		Container cp = getContentPane();
    		cp.setLayout(new BorderLayout(10, 5));

    		JPanel tPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
       	    WrappingLabel infoLabel = new WrappingLabel(" ");
 		    infoLabel.setSize(350,50);
			String sTxt = "Please select one of the "+sType+"-type"+
			" connections available in the tree and presented in the list below.";
			infoLabel.setTextValue(sTxt);
			tPnl.add(infoLabel);
			cp.add(tPnl, BorderLayout.NORTH);

			eSwingButton ok = new eSwingButton("Finish");
			ok.setToolTipText("Selection completed");
			ok.addActionListener(this);
			eSwingButton cn = new eSwingButton("Cancel");
			cn.setToolTipText("Cancel selection");
			cn.addActionListener(this);

            esbConns = new eSwingComboBox(150,24);
        	// Items are added in list order, so the selected index maps back to theList.
        	for(int i=0;i<theList.size();i++){
    			ConnectionFolder cf = (ConnectionFolder) theList.elementAt(i);
    			String sTemp = cf.getConnectionProfile().getProfileName();
    			sTemp = Profile.getSelectionName(sTemp);
    			esbConns.addItem(sTemp);
    		}

			JPanel aPnl = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
			aPnl.add(esbConns);
			cp.add(aPnl, BorderLayout.CENTER);

			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
			pnlButtons.add(cn);
			pnlButtons.add(ok);
			cp.add(pnlButtons, BorderLayout.SOUTH);
    	}

		public void actionPerformed(ActionEvent ae) {
		  if(ae.getActionCommand().equals("Finish")){
			  bCancelled = false;
		  }
		  setVisible(false); // close dialog
		  dispose();
		}

		/**
		 * -1 after a cancel, otherwise the combo box index.
		 */
		public int getNewConnection(){
			if(bCancelled) return(-1);
			return(esbConns.getSelectedIndex());
		}
    }

    /**
     * Modal company chooser; it creates the owner's Rebuild button, which setExecEnabled then also
     * toggles.
     */
    static class SelectComp extends JDialog implements ActionListener{

		eChoiceTable tabl;
		JPanel tPnl;
		boolean bCancelled;
		int iMaxComp;
		int iConNr;
		private final ViewConfiguration owner;

    	public SelectComp(ViewConfiguration vc, Container parent, Object[][] objDt,
    			String sPackageCombination, int iMax, int iNr){
    		super(JOptionPane.getFrameForComponent(parent),"Company Selection",true);
    		owner = vc;
    		bCancelled = true;

    		setResizable(false);
    		setSize(400, 250);
    		setLocationRelativeTo(parent);

    		Container cp = getContentPane();
    		cp.setLayout(new BorderLayout(10, 5));

    		iMaxComp = iMax;
    		iConNr = iNr;
       		JPanel lPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
       	    WrappingLabel infoLabel = new WrappingLabel(" ");
 		    infoLabel.setSize(340,55);
			String sTxt = "You can select at most "+iMaxComp+" companies for this service.\n"+
				"Either use/adjust a previous selection, or use the 'Rebuild' button to "+
				"obtain a full list of companies for package combination "+sPackageCombination+".";
			infoLabel.setTextValue(sTxt);
			lPnl.add(infoLabel);
			cp.add(lPnl, BorderLayout.NORTH);

			owner.rebBtn = new eSwingButton("Rebuild");
			owner.rebBtn.setToolTipText("Fetch all possible companies");
			owner.rebBtn.addActionListener(this);
			eSwingButton ok = new eSwingButton("Finish");
			ok.setToolTipText("Selection completed");
			ok.addActionListener(this);
			eSwingButton cn = new eSwingButton("Cancel");
			cn.setToolTipText("Cancel selection");
			cn.addActionListener(this);

			tPnl = new JPanel(new BorderLayout(5,5));
			makeParamsDialog(objDt);
			cp.add(tPnl, BorderLayout.CENTER);

			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
			pnlButtons.add(owner.rebBtn);
			pnlButtons.add(cn);
			pnlButtons.add(ok);
			cp.add(pnlButtons, BorderLayout.SOUTH);
    	}

		public void actionPerformed(ActionEvent ae) {
		  // Rebuild replaces the table with the full company list; when none is returned the
		  // button is disabled and the error shown.
		  if(ae.getActionCommand().equals("Rebuild")){
			  // rebuild company selection table
			  owner.myCursor = LxPortal.LxCursor;
			  setCursor(new Cursor(Cursor.WAIT_CURSOR));
			  Object[][] objNewComp = owner.cfgCur.buildCompanyMatrixFull(iConNr,sKeys);
		      if(owner.myCursor != null){
		          setCursor(owner.myCursor); // restore cursor
		          owner.myCursor = null;
		      }
			  if(objNewComp!=null){
				makeParamsDialog(objNewComp);
				doLayout();
			  } else {
				owner.rebBtn.setEnabled(false);
				String sMsg = owner.cfgCur.getLastError();
				if(sMsg!=null) myMesg(sMsg);
			  }
			  return;
		  }
		  // Finish requires between one and iMaxComp selected companies, then stores them for the
		  // connection and saves; Cancel falls through and closes with bCancelled still true.
		  if(ae.getActionCommand().equals("Finish")){
			  Vector theVec = getSelectedCompanies();
			  if(theVec==null||theVec.size()<=0){
				  myMesg("Please select at least one company.");
				  return;
			  }
			  if(theVec.size()>iMaxComp){
				  myMesg("At most "+iMaxComp+" companies can be selected.");
				  return;
			  }
			  bCancelled = false;
			  owner.cfgCur.saveParams(iConNr, theVec);
			  owner.cfgCur.saveChanges();
		  }
		  if(owner.myCursor != null){
			  setCursor(owner.myCursor); // restore cursor
			  owner.myCursor=null;
		  }
		  setVisible(false); // close dialog
		  dispose();
		}

		/**
		 * Rows whose first column reads "true", ignoring case, give pairs of columns 1 and 2; the
		 * result is null when no row is selected.
		 */
		private Vector getSelectedCompanies(){
			Object[][] objT = tabl.getData();
			if(objT!=null && objT.length>0){
				Vector theVec = new Vector();
				for(int i=0;i<objT.length;i++) {
					if(objT[i][0].toString().equalsIgnoreCase("true")){
						String[] sVals = new String[2];
						sVals[0]=(String)objT[i][1];
						sVals[1]=(String)objT[i][2];
						theVec.addElement(sVals);
					}
				}
				if(theVec.size()<=0) theVec=null;
				return(theVec);
			}
			return(null);
		}

		/**
		 * Replaces any existing table with one built from objT, hiding the panel while it is
		 * rebuilt.
		 */
		private void makeParamsDialog(Object[][] objT){
			tPnl.setVisible(false);
			if(tabl!=null) tPnl.removeAll();
		    tabl = new eChoiceTable(objT,columnNames);
		    tabl.fixedRow(owner.cfgCur.iProfile,iMaxComp);
		    tabl.scrollPane.setPreferredSize(new Dimension(350,110));
		    tabl.table1.setPreferredScrollableViewportSize(new Dimension(300,90));
		    tabl.table1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableView.calcColumnSizes(tabl.table1,iWidth);
		    JPanel aPnl1 = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			aPnl1.add(tabl);
			tPnl.add(aPnl1,BorderLayout.CENTER);
			tPnl.setVisible(true);
			tPnl.doLayout();
		}

	    private void myMesg(String sTxt){
	    	MessageDialog.okMessage("Company Selection",sTxt,this);
	        requestFocus();
	   }
    }
}
