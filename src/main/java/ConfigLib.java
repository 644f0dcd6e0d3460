/*
 * Keeps the connection list of one configuration and the server definitions it runs on. The
 * constructor reads a colon-separated server file into ConnDef rows, numbers their servers, and
 * then resolves each server into a ServDef. The per-row states are then filled in from the
 * connection folders found in the tree. After that, public methods edit rows, build selection
 * tables, create or delete temporary profiles, test connections in one thread per server, build an
 * execution plan and write the file back. All of these share connDefs, remServers (indexed by
 * ConnDef.iSeq), actServers and the bUpdatesPending flag.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * ConnDef and ServDef are inner classes, so each instance reads this object's cfgCur, srvFld,
 * vSrvDefs and bUpdatesPending and uses its DebgMesg and setError helpers.
 */
public class ConfigLib
{
	/**
	 * Count of distinct servers in the configuration. In mode 0, readConnDefs sets it by numbering
	 * servers in order of first appearance; in mode 1 it is taken from remServers.
	 * checkConnections uses it as an array size and testConnections uses it as the thread count.
	 */
	private int iNrServers;

	/**
	 * Set by makePlan when no plan could be built; null after a successful call.
	 */
	public String sPlanError;
	private boolean bDebugMode = false;
	/**
	 * Placeholder profile and folder named "#other". They are appended to tree connection lists,
	 * so a configured row whose connection name equals this profile's name is marked tested
	 * without a real test.
	 */
	private Profile dumPrf;
	private ConnectionFolder dumCon;

	/**
	 * Column counts for getAllConnections; they must match the lengths of viewTitleDbg and
	 * viewTitleStd below.
	 */
	protected final static int iColumnsDbg=6;
	protected final static int iColumnsStd=3;
	static final String [] viewTitleDbg =
			{ "Server", "Connection", "State", "Type", "Template", "Args" };
	static final String [] viewTitleStd =
			{ "Server", "Connection", "State" };

	/**
	 * Row states. refreshData first resets every row to -1. checkServers then sets ABSENT or
	 * SERV_ABSENT. checkServerConnections raises matched rows to IN_TREE, or to TESTED for the
	 * placeholder folder. executeTest moves rows through TESTING to TESTED or ERROR.
	 */
	protected final static int ST_CONN_ABSENT  = 0;
	protected final static int ST_SERV_ABSENT  = 1;
	protected final static int ST_CONN_IN_TREE = 2;
	protected final static int ST_CONN_TESTED  = 3;
	protected final static int ST_CONN_TESTING = 4;
	protected final static int ST_CONN_ERROR   = 5;

	private LxActionListener lxAction;
	/**
	 * Service description tables loaded lazily by getServiceDescription; a null serviceDescr0
	 * means not loaded yet. Each row is passed as sDefs to ServDef.applyGroupDefinitions, where
	 * element 0 is display text and element 1 is a ';'-separated list of name=flag pairs.
	 */
	private String [][] serviceDescr0;
	private String [][] serviceDescr1;
	private ServiceFolder srvFld;			// service folder of config folder
	private LxmpConnection lxmp;			// connection to the parent's host
	private LxFolder lxParent;
	private Configuration cfgCur;
	/**
	 * Each ConnDef.iSeq is an index into this array, so any row with iSeq at or above its length
	 * cannot be resolved.
	 */
	private ServDef [] remServers;			// list of known server definitions

	// Operational data
	private String sLastError;
	/**
	 * Passed with the service file to ServiceDefinition.getDefinition whenever a ServDef loads its
	 * groups.
	 */
	private Vector vSrvDefs;
	/**
	 * Servers used by at least one row, in first-seen order. setServerDetails derives each
	 * server's type from its position here.
	 */
	private Vector actServers = new Vector();
	private Vector connDefs;				// vector of ConnDef instances
	/**
	 * Set by every edit to the rows or their parameters; only a successful saveChanges clears it.
	 */
	public boolean bUpdatesPending;
	/**
	 * Number of test threads still running; the last thread to bring it to zero signals the view.
	 */
	private int iServDone;

	protected String sName;
	/**
	 * Filled by the company matrix builders; buildCompanyMatrixFull reads element 0 as the key
	 * value found by buildCompanyMatrixFromParams.
	 */
	public String [] secKey = new String [2];
	/**
	 * Row index of the current company in the last table built, or 0 or -1 when not found.
	 */
	public int iProfile;
	protected String sServerPathName;
	public String lastSaveError;

	private String sInitError;


//* Start of code ------------------------------------------------------------

public ConfigLib( Folder fld, LxActionListener lxAct, LxmpConnection lxc )
{
	// The placeholder folder is created before anything else, because checkServerConnections and
	// getServerConnections add it to their lists.
	vSrvDefs = new Vector();
	lxAction = lxAct;
	lxmp = lxc;
	dumPrf = new Profile( "Other RDBMS", "NoRDBMS", "-", "-" );
	dumCon = new ConnectionFolder( 0 );
	dumCon.setLxFolderName( "#other" );
	dumCon.setConnectionProfile( dumPrf );

	// A Configuration parent means an existing file is read and checked now. Any other parent must
	// be the service folder, and then the list starts empty for buildServerList and newConnection.
	if (fld instanceof Configuration)
	{
		cfgCur = (Configuration) fld;
		sName = cfgCur.getServerFileName();
		sServerPathName = cfgCur.getServerFilePath();
		lxParent = cfgCur.getParentFolder();
		srvFld = (ServiceFolder) lxParent;

		if (connDefs == null)
		{
			connDefs = new Vector();
			// Mode 0 reads the file and numbers servers by first appearance. If the read fails,
			// sInitError is set and refreshData is skipped, leaving every row state at its initial
			// value.
			readConnDefs( 0 );
			if (sInitError != null) return;
		}

		// refreshData returns an error text or null; either way it becomes what getInitialError
		// reports.
		sInitError = refreshData();
	}
	else
	{
		cfgCur = null;
		lxParent = fld;
		connDefs = new Vector();
		// Only a folder of type 14 is taken as the service folder; any other folder leaves srvFld
		// null and records an error for getInitialError.
		if (((Folder) lxParent).getFolderType() == 14)
		{
			srvFld = (ServiceFolder) lxParent;
		}
		else
		{
			if (sInitError == null)
				sInitError = "Unexpected parent folder " + lxParent.lxFolderName;
		}
	}
} // End ConfigLib()

private void DebgMesg( String sMsg )
{
	if (bDebugMode) LxmpUtils.ConsMesg( sMsg );
}

/**
 * Inserts a new row directly after position iSrv for the same server. It copies server name,
 * sequence, service definition and outpost from that row, and takes the group from the folder's
 * template and type. It returns the new index, or -1 when iSrv is out of range. Example: with
 * three rows, iSrv 1 inserts at 2 and returns 2, while iSrv 2 appends at 3 and returns 3.
 */
public int addConnection( int iSrv, ConnectionFolder conFld )
{
	ConnDef cd, cdNew;
	Profile prf;
	String sProfile, sTemplate, sType;
	int iPos = -1;

	if ((iSrv < 0) || (iSrv >= connDefs.size())) return( iPos );

	cdNew = null;
	cd = (ConnDef) connDefs.elementAt( iSrv );

	prf = conFld.getConnectionProfile();
	sProfile = prf.getProfileName();
	sTemplate = prf.getProfileTemplate();
	sType = prf.getProfileType();

	cdNew = new ConnDef( cd.SrvName, sProfile, sType, sTemplate, null );
	cdNew.iState = ST_CONN_IN_TREE;
	cdNew.iSeq = cd.iSeq;
	cdNew.servDef = cd.servDef;
	cdNew.iGroup = cdNew.servDef.selectGroup( sTemplate, sType, 1 );
	cdNew.op = cd.op;
	// optionalGroup returning 0 is read as a mandatory group here and in checkServers; any other
	// value makes the row optional.
	if ( cdNew.servDef.optionalGroup( cdNew.iGroup ) == 0 )
		cdNew.setMandatory( true );
	else
		cdNew.setMandatory( false );

	cdNew.conFld = conFld;

	iSrv++;
	if (iSrv < connDefs.size())
		connDefs.insertElementAt( cdNew, iSrv );
	else
		connDefs.addElement( cdNew );

	bUpdatesPending = true;

	return( iSrv );
}

/**
 * True only when every row is TESTED; a null or empty list also yields true.
 */
public boolean allConnectionsTested()
{
	boolean bOk;
	int iX;

	bOk = true;

	if (connDefs != null)
	if (connDefs.size() > 0)
	for (iX=0; iX<connDefs.size(); iX++)
	if (((ConnDef) connDefs.elementAt( iX )).iState != ST_CONN_TESTED)
	{
		bOk = false;
		break;
	}

	return( bOk );
}

/**
 * Unlike allConnectionsTested, an empty list yields false; any row whose connection or server is
 * undefined also gives false.
 */
public boolean allConnectionsValid()
{
	boolean bOk;
	int iX;
	int iState;

	bOk = false;

	if (connDefs != null)
	if (connDefs.size() > 0)
	{
		bOk = true;
		for (iX=0; iX<connDefs.size(); iX++)
		{
			iState = ((ConnDef) connDefs.elementAt( iX )).iState;
			if ((iState == ST_CONN_ABSENT) || (iState == ST_SERV_ABSENT))
			{
				bOk = false;
				break;
			}
		}
	}

	return( bOk );
}

/**
 * Finds the server by index when iSrv is in range, otherwise by exact name, and reapplies one
 * service description row to its groups. Row 0 of the first description is the default. When iOff
 * is positive and a second description exists, row 0 or, for positive iSrcDest, row 1 of the
 * second description is used instead.
 */
public void applyGroupDefinition( String serverName, int iOff, int iSrcDest, int iSrv )
{
	ServDef srvSub;
	String [] sDefs;
	int iFnd = -1;

	if ((remServers != null) && (iSrv >= 0) && (iSrv < remServers.length))
	{
		iFnd = iSrv;
	}
	else if ((remServers != null) && (remServers.length > 0))
	{
		if ((iSrv < 0) || (iSrv >= remServers.length))
		{
			for (int iX=0; iX<remServers.length; iX++)
			if (remServers[iX].SrvName.equals( serverName ))
			{
				iFnd = iX;
				break;
			}
		}
		else
		{
			iFnd = iSrv;
		}
	}

	if (iFnd >= 0)
	{
		srvSub = remServers[iFnd];

		DebgMesg( "++ applyGroupDefinition(" + serverName + ", " + iSrv + "): iFnd = " + iFnd +
				"; srv = " + srvSub.SrvName );

		sDefs = serviceDescr0[0];
		if (iOff > 0)
		if (serviceDescr1 != null)
		{
			sDefs = serviceDescr1[0];
			if (iSrcDest > 0) sDefs = serviceDescr1[1];
		}

		srvSub.applyGroupDefinitions( sDefs );
	}
}

/**
 * Builds company selection rows of {Boolean selected, key, description} from the connection's own
 * profile value plus its stored parameter pairs. The first getMaxCompanies rows start selected.
 * Example: value "A", parameters {A,"Alpha"} and {B,"Beta"}, maximum 1 gives {true,A,Alpha} and
 * {false,B,Beta}.
 */
public Object [][] buildCompanyMatrixFromParams( int iSelPos, String [] secKeys )
{
	ConnDef cd;
	Object [][] selTab;
	Profile srcPrf;
	String sParams[], sVals[], sValue, sSecKey;
	int iX, iY;

	// Profile parameters are read through the first server definition, whatever server the row
	// belongs to.
	ServDef srvSub = remServers[0];
	Vector vTabDat = new Vector();
	String sCompList = "companySelection";

	sLastError = null;

	if ((connDefs != null) &&
		(iSelPos >= 0) && (iSelPos < connDefs.size()))
		cd = (ConnDef) connDefs.elementAt( iSelPos );
	else
	{
		sLastError = "Illegal connection argument";
		return( null );
	}

	if ( ! readProfile( srvSub, cd, sCompList )) return( null );
	srcPrf = cd.prof;

	sParams = srcPrf.getParameters( srvSub.lxmp );
	sVals = srcPrf.getValues();

	// secKeys[1] names the parameter holding the key and secKeys[2] the parameter holding the
	// company value; a missing one aborts with sLastError set.
	sSecKey = getProfileParam( sParams, sVals, secKeys[1] );
	if (sSecKey == null)
	{
		sLastError = "Key " + secKeys[1] + " not found in connection " + cd.ConName;
		return( null );
	}

	sValue =  getProfileParam( sParams, sVals, secKeys[2] );
	if (sValue == null)
	{
		sLastError = "Key " + secKeys[2] + " not found in connection " + cd.ConName;
		return( null );
	}

	// Both slots get the same key; buildCompanyMatrixFull later overwrites slot 1 with the matched
	// line's second field.
	secKey[0] = sSecKey;
	secKey[1] = sSecKey;

	// The company value is stored as both key and description, so a matching parameter pair can
	// replace just the description at index 1.
	vTabDat.addElement( sValue );
	vTabDat.addElement( sValue );

	iProfile = 0;
	Vector vParams=cd.vParams;
	if (vParams != null)
	{
		String [] sParamLine;
		for (iX=0; iX<vParams.size(); iX++)
		{
			sParamLine = (String []) vParams.elementAt( iX );
			if (sParamLine[0].equals( sValue ))
			{
				vTabDat.setElementAt( sParamLine[1], 1 );
			}
			else
			{
				vTabDat.addElement( sParamLine[0] );
				vTabDat.addElement( sParamLine[1] );
			}
		}
	}

	// vTabDat always holds key/description pairs, so half its size is the row count.
	iX = vTabDat.size() / 2;
	selTab = new Object [iX][3];
	iY = 0;
	int iMaxCmp = srvFld.getMaxCompanies();
	for (iX=0; iX<selTab.length; iX++)
	{
		if (iX < iMaxCmp)
			selTab[iX][0] = new Boolean( true );
		else
			selTab[iX][0] = new Boolean( false );
		selTab[iX][1] = vTabDat.elementAt( iY++ );
		selTab[iX][2] = vTabDat.elementAt( iY++ );
	}

	return( selTab );
}

/**
 * Builds the full company table by reading the environment details file for the connection's
 * template and key. A scan of that file collects the companies nested under the previously chosen
 * key. cd.prof is used without readProfile, so it must already be loaded, as
 * buildCompanyMatrixFromParams does. All rows start unselected; the current value and each stored
 * parameter value are then ticked.
 */
public Object [][] buildCompanyMatrixFull( int iSelPos, String [] secKeys )
{
	ConnDef cd;
	Object [][] selTab;
	String sParams[], sVals[], sValue, sSecKey, sPrevSecKey;
	int iX, iY;

	ServDef srvSub = remServers[0];
	Vector vTabDat = new Vector();

	sLastError = null;

	if ((connDefs != null) &&
		(iSelPos >= 0) && (iSelPos < connDefs.size()))
		cd = (ConnDef) connDefs.elementAt( iSelPos );
	else
	{
		sLastError = "Illegal connection argument";
		return( null );
	}

	sPrevSecKey = null;
	String [] sContent = null;

	sParams = cd.prof.getParameters( srvSub.lxmp );
	sVals = cd.prof.getValues();

	sSecKey = getProfileParam( sParams, sVals, secKeys[0] );
	if (sSecKey == null)
	{
		sLastError = "Key " + secKeys[0] + " not found in connection " + cd.ConName;
		return( null );
	}

	// Key value stored by the earlier buildCompanyMatrixFromParams call; the scan below only
	// accepts a line whose value equals it.
	sPrevSecKey = secKey[0];
	String sDetails = null, sMsg = null;
	// Any failure here leaves sContent null, and the first message set, or a generic one, is
	// returned through sLastError.
	try
	{
		sDetails = srvSub.lxmp.LCM_GetEnvironmentDetails( cd.ConTempl, sSecKey );
		if (sDetails == null)
			sMsg = "Failed to get connection details";
		else
			sContent = LxmpUtils.fileReadintoString( srvSub.lxmp, sDetails );
	}
	catch (IOException e)
	{
		sMsg = "IO exception while reading connections details";
	}
	catch (JHLException e)
	{
		sMsg = "JHL exception while reading connections details";
	}

	if (sContent == null)
	{
		if (sMsg == null) sMsg = "Failed to collect values for " + secKeys[2];
		sLastError = sMsg;
		return( null );
	}

	sValue =  getProfileParam( sParams, sVals, secKeys[2] );
	vTabDat.addElement( sValue );
	vTabDat.addElement( sValue );	// default display value

	int iLevReq = -1;

	int iStartX = -1;
	// Only the first line whose secKeys[1] value matches exactly is used; lines after it are the
	// candidates.
	for (iX=0; iX<sContent.length; iX++)
	{
		// Search for the security key
		String [] sPartsEqual = matchKey( sContent[iX], secKeys[1] + "=", sPrevSecKey );
		if (sPartsEqual != null)
		{
			secKey[1] = sPartsEqual[1];
			iStartX = iX + 1;
			// Companies are expected one level below the matched line. Example: a key line
			// starting with the character of code 1 requires level 2.
			iLevReq =  determineLevel( sContent[iX].charAt( 0 ) ) + 1;
			break;
		}
	}
	if (iStartX < 0)
	{
		sLastError = "Value " + sPrevSecKey + " not found for key " + secKeys[1];
		return( null );
	}

	// Lines at the required level that carry secKeys[2] become rows; deeper lines are skipped. The
	// scan stops at the first line at a shallower level, including any line starting with a
	// printable character, which counts as level 0.
	for (iX=iStartX; iX<sContent.length; iX++)
	{
		iY = determineLevel( sContent[iX].charAt( 0 ) );

		if (iY == iLevReq)
		{
			String [] sPartsEqual = matchKey( sContent[iX], secKeys[2] + "=", null );
			if (sPartsEqual == null) continue;

			if (sValue.equals( sPartsEqual[0] ))
			{
				vTabDat.setElementAt( sPartsEqual[1], 1 );
			}
			else
			{
				vTabDat.addElement( sPartsEqual[0] );
				vTabDat.addElement( sPartsEqual[1] );
			}
		}
		else if (iY < iLevReq)
		{
			break;
		}
	}

	iX = vTabDat.size() / 2;
	selTab = new Object [iX][3];
	iY = 0;
	for (iX=0; iX<selTab.length; iX++)
	{
		selTab[iX][0] = new Boolean( false );
		selTab[iX][1] = vTabDat.elementAt( iY++ );
		selTab[iX][2] = vTabDat.elementAt( iY++ );
	}

	// iProfile becomes the row of the current value, or -1 if that value was not among the
	// collected lines.
	iProfile = setCompanySelected( selTab, sValue );

	Vector vParams=cd.vParams;
	if (vParams != null)
	{
		String [] sParamLine;
		for (iX=0; iX<vParams.size(); iX++)
		{
			sParamLine = (String []) vParams.elementAt( iX );
			setCompanySelected( selTab, sParamLine[0] );
		}
	}

	return( selTab );
} // End buildCompanyMatrixFull()

/**
 * Builds remServers for a configuration that has no rows yet and returns an error text or null.
 * Entry 0 is the main server: the local host built from description row 0, or the remote outpost
 * matching siMain. In the remote case the local host follows, using description row iDef with the
 * main's groups. Every other outpost is added after that. The method fails if any rows already
 * exist.
 */
public String buildServerList( int iMaxSrv, ServerInfo siMain, String sMainName )
{
	OutPost opx, opMain, opRemote[];
	Vector vSrv;
	String sDet;
	ServDef srvMain, srvSub, srvAim;
	ServiceDefinition sdMain;
	int iX, iDef;

	if (lxAction == null)
	{
		LxmpUtils.ConsMesg( "++ buildServerList: lxAction == null" );
		return( "Internal initialization problem" );
	}

	if ((sDet = getServiceDescription( iMaxSrv )) != null)
		return( sDet );

	opRemote = lxAction.getTreeRemoteServers();

	if (connDefs.size() > 0)
		return( "Internal conflict [new configuration with defined connections]" );

	iDef = 1;
	opMain = null;
	// With only one description row, the secondary servers reuse row 0 instead of row 1.
	if (serviceDescr0.length < 2) iDef = 0;

	vSrv = new Vector();

	if (siMain.equals( LxPortal.localServer ))
	{
		srvMain = new ServDef( sMainName, null, serviceDescr0[0], null, lxmp );
		sdMain = srvMain.sdGroups;
	}
	else
	{
		if (opRemote == null)
		{
			LxmpUtils.ConsMesg( "++ buildServerList: remote servers expected but not found" );
			return( "Internal problem [missing remote servers]" );
		}

		for (iX=0; iX<opRemote.length; iX++)
		{
			opx = opRemote[iX];
			if (siMain.equals( opx.srvRef ))
			{
				opMain = opx;
				break;
			}
		}
		if (opMain == null)
		{
			LxmpUtils.ConsMesg( "++ buildServerList: remote server " +
				siMain.getHostName() + " not found" );
			return( "Internal problem [remote server " + siMain.getHostName() +
				" unknown]" );
		}

		srvSub = new ServDef( sMainName, opMain, serviceDescr0[0], null, lxmp );
		vSrv.addElement( srvSub );
		sdMain = srvSub.sdGroups;

		srvMain = new ServDef( LxPortal.sHostName, null, serviceDescr0[iDef], sdMain, lxmp );
	}

	vSrv.addElement( srvMain );

	if (opRemote != null)
	{
		for (iX=0; iX<opRemote.length; iX++)
		{
			opx = opRemote[iX];
			if (opx != opMain)
			{
				srvSub = new ServDef( opx.getRemoteHost(), opx, serviceDescr0[iDef], sdMain, lxmp );
				vSrv.addElement( srvSub );
			}
		}
	}

	srvSub = (ServDef) vSrv.elementAt( 0 );
	// Entry 0 is marked as the main connection and given this object's connection;
	// setLxmpConnection releases server resources only for that entry.
	srvSub.bMainConnection = true;
	srvSub.lxmp = lxmp;

	remServers = new ServDef [vSrv.size()];
	for (iX=0; iX<remServers.length; iX++)
		remServers[iX] = (ServDef) vSrv.elementAt( iX );

	if (bDebugMode)
	for (iX=0; iX<remServers.length; iX++)
	{
		LxmpUtils.ConsMesg( "++ server " + iX + ": " + remServers[iX].SrvName );
	}

	// bWasOpen records whether an outpost already had a login when the list was built. Only
	// servers found without one are closed later by closeLxmpConnection and setLxmpConnection.
	for (iX=0; iX<remServers.length; iX++)
	{
		srvAim = remServers[iX];
		srvAim.bWasOpen = true;
		if (srvAim.op != null)
		{
			srvAim.lxmp = srvAim.op.getLxmpLoginRemote();
			if (srvAim.lxmp == null) srvAim.bWasOpen = false;
		}
	}

	return( null );
} // End buildServerList()

/**
 * True when findNewConnections finds at least one tree folder for another optional group of the
 * row's server.
 */
public boolean canAddConnections( int iSelPos )
{
	boolean bOk;
	Vector vAlt;

	bOk = false;
	vAlt = findNewConnections( iSelPos, null );
	if (vAlt != null)
	if (vAlt.size() > 0) bOk = true;

	return( bOk );
}

/**
 * Points an existing row at another tree folder and returns null, or an error text for a bad
 * index. Profile and parameter values are cleared so they are reread for the new connection. Group
 * and mandatory flag stay unchanged.
 */
public String changeConnection( int iSelPos, ConnectionFolder conFld )
{
	ConnDef cd;
	Profile prf;

	if ((iSelPos >= 0) && (iSelPos < connDefs.size()))
		cd = (ConnDef) connDefs.elementAt( iSelPos );
	else
		return( "Invalid selection" );

	prf = conFld.getConnectionProfile();
// Use profile to make new connection
	cd.prof = null;
	cd.ConName = prf.getProfileName();
	cd.ConType = prf.getProfileType();
	cd.ConTempl = prf.getProfileTemplate();
	cd.conFld = conFld;
	cd.iState = ST_CONN_IN_TREE;
	cd.vParams = null;

	bUpdatesPending = true;

	return( null );
} // End changeConnection()

public boolean changesPending()
{
	return( bUpdatesPending );
}

/**
 * Runs checkServerConnections once per server, starting at that server's first row. Rows without a
 * sequence and servers marked absent are skipped. Every iSeq must be below iNrServers, since the
 * visited marks are indexed by it.
 */
private void checkConnections()
{
	ConnDef cdAim;
	int iX;
	int [] iServBlanco;

	if (lxAction == null)
	{
		LxmpUtils.ConsMesg( "++ checkConnections: lxAction == null" );
		return;
	}

	iServBlanco = new int [iNrServers];
	for (iX=0; iX<iNrServers; iX++)
		iServBlanco[iX] = 0;

	for (iX=0; iX<connDefs.size(); iX++)
	{
		cdAim = (ConnDef) connDefs.elementAt( iX );
		if (cdAim.iSeq < 0) continue;
		if (iServBlanco[cdAim.iSeq] == 0)
		{
			iServBlanco[cdAim.iSeq] = 1;
			if (cdAim.iState != ST_SERV_ABSENT)
			{
				checkServerConnections( iX );
			}
		}
	}
}

/**
 * Asks the service definition of the first row with this sequence; all rows of a server share one
 * definition, so one row answers for all of them.
 */
public String [] checkMandatoryConnections( int iSeq )
{
	int iX;
	ConnDef cdAim;

	String [] sRet = null;
	for (iX=0; iX<connDefs.size(); iX++)
	{
		cdAim = (ConnDef) connDefs.elementAt( iX );
		if (cdAim.iSeq == iSeq)
		{
			sRet = cdAim.servDef.checkMandatoryConnections( 1 );
			break;
		}
	}

	return( sRet );
}

/**
 * Binds each row of the same server, from cdX0 onward, to the tree folder whose profile name
 * equals the row's connection name. Matched rows become IN_TREE, or TESTED when the match is the
 * placeholder folder. Unmatched rows keep the state checkServers gave them. If several folders
 * match, the last one in the list wins.
 */
private void checkServerConnections( int cdX0 )
{
	int ix, iXX;
	ConnDef cdAim, cdNew;
	ConnectionFolder conFld;
	Vector vConFlds;
	Profile prf;

	cdNew = (ConnDef) connDefs.elementAt( cdX0 );
	vConFlds = getConnectionsList( cdNew );
	if (vConFlds == null) vConFlds = new Vector();
	if (dumCon != null) vConFlds.addElement( dumCon );

	for (ix=cdX0; ix<connDefs.size(); ix++)
	{
		cdAim = (ConnDef) connDefs.elementAt( ix );
		if (cdAim.iSeq != cdNew.iSeq) continue;

		for (iXX=0; iXX<vConFlds.size(); iXX++)
		{
			conFld = (ConnectionFolder) vConFlds.elementAt( iXX );
			prf = conFld.getConnectionProfile();
			if (prf.getProfileName().equals( cdAim.ConName ))
			{
				cdAim.iState = ST_CONN_IN_TREE;
				if (dumCon != null)
				if (conFld.equals( dumCon )) cdAim.iState = ST_CONN_TESTED;
				cdAim.conFld = conFld;
			}
		}
	}
} // End checkServerConnections()

/**
 * Rebuilds remServers from the server names in the rows. Entry 0 is built from description row 0
 * and the other servers copy its groups with row iDef. Each server's outpost, main flag and server
 * reference are then resolved. Finally each row gets its service definition, group and mandatory
 * flag, and is set to ABSENT or, when its server cannot be reached, SERV_ABSENT.
 */
private String checkServers( int iMaxSrv, String sInspServer )
{
	OutPost opExp[];
	String sDet;
	Vector vNoSrv;
	ConnDef cd;
	ServDef srvAim;
	ServiceDefinition sdSub;
	int iX, iDef;
	boolean bIn;
	int [] iServBlanco;

	if (lxAction == null)
	{
		LxmpUtils.ConsMesg( "++ checkServers: lxAction == null" );
		return( "Internal initialization problem" );
	}

	if ((sDet = getServiceDescription( iMaxSrv )) != null)
		return( sDet );

	opExp = lxAction.getTreeRemoteServers();

	if (connDefs.size() <= 0)
		return( "Internal failure [no connections seen]" );

// Collect names of the servers mentioned in configuration.
	String [] sNames = new String [iMaxSrv];
	// Names are placed by sequence, so each iSeq must be below iMaxSrv; later rows of the same
	// server simply write the same name again.
	for (iX=0; iX<connDefs.size(); iX++)
	{
		cd = (ConnDef) connDefs.elementAt( iX );
		sNames[cd.iSeq] = cd.SrvName;
	}

	if (bDebugMode)
	{
		for (iX=0; iX<sNames.length; iX++)
		{
			LxmpUtils.ConsMesg( "++ server " + iX + ": " + sNames[iX] );
		}
	}

	remServers = new ServDef [iMaxSrv];
	remServers[0] = new ServDef( sNames[0], serviceDescr0[0], null, lxmp );

	iDef = 1;
	if (serviceDescr0.length < 2) iDef = 0;
	for (iX=1; iX<iMaxSrv; iX++)
		remServers[iX] = new ServDef( sNames[iX], serviceDescr0[iDef], remServers[0].sdGroups, lxmp );

	sDet = lxmp.getShortHostName();
	for (iX=0; iX<remServers.length; iX++)
	{
		srvAim = remServers[iX];
		srvAim.op = determineOutpost( srvAim.SrvName, opExp );
		srvAim.bWasOpen = true;
		// Only the server whose name equals this connection's short host name reuses that
		// connection and becomes the main one.
		if (srvAim.SrvName.equals( sDet ))
		{
			srvAim.lxmp = lxmp;
			srvAim.bMainConnection = true;
		}
		if (srvAim.op != null)
		{
			if (srvAim.siRef == null) srvAim.siRef = srvAim.op.srvRef;
			srvAim.lxmp = srvAim.op.getLxmpLoginRemote();
			if (srvAim.lxmp == null) srvAim.bWasOpen = false;
		}
		else if (srvAim.siRef == null)
		{
			if (srvAim.SrvName.equals( LxPortal.sHostName ))
			srvAim.siRef = LxPortal.localServer;
		}
	}

	vNoSrv = new Vector();

// Check connections on validity
	iServBlanco = new int [remServers.length];
	for (iX=0; iX<connDefs.size(); iX++)
	{
		bIn = false;

		cd = (ConnDef) connDefs.elementAt( iX );
		srvAim = remServers[cd.iSeq];
		sdSub = srvAim.sdGroups;
		cd.servDef = sdSub;
		// actServers gets each server once, in the order its first row appears.
		if (iServBlanco[cd.iSeq] == 0)
		{
			iServBlanco[cd.iSeq] = 1;
			actServers.addElement( remServers[cd.iSeq] );
		}

		if (cd.iState != ST_SERV_ABSENT)
		{
			cd.op = srvAim.op;
			// A server counts as reachable when an outpost exists for it or its name equals the
			// local host name, compared without regard to case.
			if ((cd.op != null) || (cd.SrvName.equalsIgnoreCase( LxPortal.sHostName )))
				bIn = true;
		}

		cd.iGroup = sdSub.selectGroup( cd.ConTempl, cd.ConType, 1 );
		if ( sdSub.optionalGroup( cd.iGroup ) == 0 )
			cd.setMandatory( true );
		else
			cd.setMandatory( false );

		if (bIn)
		{
			cd.iState = ST_CONN_ABSENT;
		}
		else
		{
			// setState marks all later rows of the same server, so that server's name is recorded
			// only once. Example: three unreachable rows for server X are all marked by row 0, and
			// X appears once in vNoSrv.
			if (cd.iState != ST_SERV_ABSENT)
			{
				cd.iState = ST_SERV_ABSENT;
				setState( cd.iSeq, ST_SERV_ABSENT, iX + 1 );
				vNoSrv.addElement( cd.SrvName );
			}
		}
	}

	if (bDebugMode && (vNoSrv.size() > 0))
	{
		String sHead;
		if (cfgCur != null)
			sHead = "Node " + cfgCur.lxFolderName;
		else
			sHead = "Service " + lxParent.lxFolderName;
		LxmpUtils.ConsMesg( sHead + ": " + vNoSrv.size() + " servers not in tree" );
		for (iX=0; iX<vNoSrv.size(); iX++)
		{
			LxmpUtils.ConsMesg( "Server " + iX + ": " + vNoSrv.elementAt( iX ) );
		}
	}

	return( null );
} // End checkServers()

/**
 * Empties the active server list; details set by setServerDetails are lost with it.
 */
public void clearServerList()
{
	actServers.removeAllElements();
}

/**
 * Finds the server by index when iX is in range, otherwise by exact name. It closes the connection
 * only when the server was not already open at build time, then marks it open so a second call
 * does nothing.
 */
public void closeLxmpConnection( String srvName, int iX )
{
	ServDef srv;
	int iFnd = -1;

	if ((remServers != null) && (remServers.length > 0))
	{
		if ((iX < 0) || (iX >= remServers.length))
		{
			for (int iY=0; iY<remServers.length; iY++)
			if (remServers[iY].SrvName.equals( srvName ))
			{
				iFnd = iY;
				break;
			}
		}
		else
			iFnd = iX;
	}

	if (iFnd >= 0)
	{
		srv = remServers[iFnd];

		if ( ! srv.bWasOpen )
		{
			srv.lxmp.closeLxmpConnection();
			srv.bWasOpen = true;
		}
	}
}

/**
 * Returns the tree folders of the row's server, other than the one already bound, that the service
 * definition accepts for group iGroup. Entries that are not connection folders are skipped. The
 * result is null when the tree list is empty.
 */
public Vector connectionVector( int iGroup, ConnDef cd )
{
	ConnectionFolder conFld;
	Vector vConFlds, vAlt;
	Profile prf;
	int iX;

	vAlt = null;
	vConFlds = getConnectionsList( cd );
	if ((vConFlds != null) && (vConFlds.size() > 0))
	{

		vAlt = new Vector();
		for (iX=0; iX<vConFlds.size(); iX++)
		{
			Object oConn = vConFlds.elementAt( iX );
			if ( ! (oConn instanceof ConnectionFolder) ) continue;
			conFld = (ConnectionFolder) oConn;
			if (conFld.equals( cd.conFld )) continue;
			prf = conFld.getConnectionProfile();
			if (cd.servDef.targetConnection(
				prf.getProfileTemplate(), prf.getProfileType(), iGroup ))
				vAlt.addElement( conFld );
		}
	}

	return( vAlt );
}

/**
 * Collects replacement candidates for a row in three steps: folders with exactly the same template
 * and type, then folders the service definition accepts for the same group, then removal of
 * folders already bound to any row. It returns null for a bad index, an absent server or an empty
 * result, and an empty vector when the tree list is empty.
 */
public Vector connectionsOfType( int iSelPos )
{
	ConnDef cdAim;
	ConnectionFolder conFld;
	Vector vAlt, vConFlds;
	Profile prf;
	Object oConn;
	int iX, iY, iGrpTempl;
	String sTemplate, sType;

	vAlt = null;

	if ((iSelPos < 0) || (iSelPos >= connDefs.size())) return( vAlt );

	cdAim = (ConnDef) connDefs.elementAt( iSelPos );
	if (cdAim.iState == ST_SERV_ABSENT) return( vAlt );
	if (cdAim.servDef == null) return( vAlt );
	vConFlds = getConnectionsList( cdAim );

	vAlt = new Vector();
	if ((vConFlds != null) && (vConFlds.size() > 0))
	{
		for (iX=0; iX<vConFlds.size(); iX++)
		{
			oConn = vConFlds.elementAt( iX );
			if ( ! (oConn instanceof ConnectionFolder) ) continue;
			conFld = (ConnectionFolder) oConn;
			if (conFld.equals( cdAim.conFld )) continue;
			prf = conFld.getConnectionProfile();
			if (cdAim.ConTempl.equals( prf.getProfileTemplate() ))
			if (cdAim.ConType.equals( prf.getProfileType() ))
				vAlt.addElement( conFld );
		}

		iGrpTempl = cdAim.servDef.selectGroup( cdAim.ConTempl, cdAim.ConType, 1 );
		// The group lookup is followed by deselectGroup, the same pairing used in getGroupName and
		// getServerConnections.
		cdAim.servDef.deselectGroup( iGrpTempl );
		if (iGrpTempl >= 0)
		for (iX=0; iX<vConFlds.size(); iX++)
		{
			oConn = vConFlds.elementAt( iX );
			conFld = (ConnectionFolder) oConn;
			prf = conFld.getConnectionProfile();

			sTemplate = prf.getProfileTemplate();
			sType = prf.getProfileType();

			if ( cdAim.servDef.targetConnection( sTemplate, sType, iGrpTempl ) )
			if ( ! vAlt.contains( conFld ) ) vAlt.addElement( conFld );
		}

		if (vAlt.size() > 0)
		{
			// Folders already used by any row are dropped, so one folder is never offered for two
			// rows.
			Vector vAlt1 = new Vector();
			for (iX=0; iX<vAlt.size(); iX++)
			{
				oConn = vAlt.elementAt( iX );
				for (iY=0; iY<connDefs.size(); iY++)
				{
					cdAim = (ConnDef) connDefs.elementAt( iY );
					if (oConn.equals( cdAim.conFld ))
					{
						oConn = null;
						break;
					}
				}

				if (oConn != null) vAlt1.addElement( oConn );
			}

			vAlt = vAlt1;
		}

// Return null in case of no items
		if (vAlt.size() <= 0) vAlt = null;
	}

	return( vAlt );
} // End connectionsOfType()

/**
 * Creates one temporary profile per stored parameter value from index 1 upward. Each is a copy of
 * the row's profile with the sKey parameter set to that value. Index 0 is covered by the
 * connection itself. Successes are counted in iProfilesCreated for deleteExtraProfiles, and error
 * texts are joined by newlines. The method returns null when all succeed or when fewer than two
 * values exist.
 */
public String createExtraProfiles( int iSelPos, String sKey, String sRetryTitle, JDialog oDialog )
{
	ConnDef cd;
	ServDef srv;
	int iProfX, iKeyPos;
	int iRetried;
	String sProfile, sError, sRet, sMsg;
	String [] sParams = null;

	sRet = null;

	if ((connDefs == null) ||
		(iSelPos < 0) || (iSelPos >= connDefs.size())) return( sRet );
	cd = (ConnDef) connDefs.elementAt( iSelPos );
	if ((cd.vParams == null) || (cd.vParams.size() <= 1)) return( sRet );

	srv = remServers[cd.iSeq];
	if ( ! readProfile( srv, cd, "createProfiles" ))
		return( sLastError );

	sParams = cd.prof.getParameters( srv.lxmp );
	iKeyPos = getProfileParam( sParams, sKey );
	if (iKeyPos < 0)
		return( "Parameter " + sKey + " not found in connection " +
			cd.ConName );

	cd.iProfilesCreated = 0;
	iRetried = -1;
	for (iProfX=1; iProfX<cd.vParams.size(); iProfX++)
	{
		sError = null;
		String [] sParamLine = (String []) cd.vParams.elementAt( iProfX );
		// Example: value "A", configuration id 7 and connection "X" give "cA-7#X"; without a
		// current configuration the id part becomes "-unknown".
		sProfile = cd.makeTempConnectionName( sParamLine[0] );
		try
		{
			if (cd.prof.copyProfile( sProfile, iKeyPos, sParamLine[0], srv.lxmp ) != null)
				cd.iProfilesCreated++;
			else
				LxmpUtils.DebgMesg( "ConfigLib.createExtraProfiles: profile " +
					sProfile + " not created." );
		}
		catch (JHLException e)
		{
			LxmpError oErr = srv.lxmp.getErrorInfo();
			// Only for this one error component and code does the method ask the user twice,
			// delete the existing temporary profile and retry; any other exception is just
			// recorded.
			if ((oErr != null) &&
				(oErr.Comp.equals( "LCM" )) && (oErr.Code.equals( "61" )))
			{
				sError = "Temporary connection " + sProfile +
					" already existing on server " + cd.SrvName;
				sMsg = sError + "\n" + "Do you want to proceed?";
				if (MessageDialog.yesNoMessage( sRetryTitle, sMsg, oDialog ) != MessageDialog.YES_OPTION)
					return( sError );
				sMsg =
					"Temporary connection " + sProfile + " on server " + cd.SrvName +
						" will be deleted\n" +
					"possibly interacting with an already existing scan.\n";
				sMsg += "\nDo you want to proceed?";
				if (MessageDialog.yesNoMessage( sRetryTitle, sMsg, oDialog ) != MessageDialog.YES_OPTION)
					return( sError );

// Delete and retry a single time
				LxmpUtils.DebgMesg( sError + " [iRetried = " + iRetried + "]" );
				// Retry works by stepping iProfX back before continue, which skips the reset of
				// iRetried. A second failure on the same index therefore finds iRetried equal to
				// iProfX and is recorded instead of retried.
				if (iRetried != iProfX)
				{
					try
					{
						if (srv.lxmp.LCM_DeleteProfile( sProfile )) iRetried = iProfX;
					}
					catch (Exception e1)
					{
					}
					if (iRetried == iProfX)
					{
						iProfX--;
						continue;
					}
				}
			}
			else
			{
				sError = "JHL exception while creating connection " + sProfile +
					" on server " + cd.SrvName;
				String sExcpt = e.getMessage();
				if (sExcpt != null) sError += " [" + sExcpt + "]";
			}
		}

		if (sError != null)
			if (sRet == null) sRet = sError;
				else sRet += "\n" + sError;
		iRetried = -1;
	}

	return( sRet );
} // End createExtraProfiles()

/**
 * Deselects the row's group before removing the row and returns whether a row was removed.
 */
public boolean deleteConnection( int iSelPos )
{
	ConnDef cd;
	boolean bOk;

	bOk = false;

	if ((iSelPos >= 0) && (iSelPos < connDefs.size()))
	{
		cd = (ConnDef) connDefs.elementAt( iSelPos );
		if (cd.servDef != null)
			cd.servDef.deselectGroup( cd.iGroup );

		connDefs.removeElementAt( iSelPos );
		bOk = true;
		bUpdatesPending = true;
	}

	return( bOk );
}

/**
 * Deletes the temporary profiles made by createExtraProfiles and logs each failure without
 * returning it. With bDrop every derived name is deleted. Otherwise only as many as
 * iProfilesCreated counts are deleted, decrementing it each time. Example: three values with one
 * created deletes only the profile for index 1. Rows whose server has no open connection are
 * skipped.
 */
public void deleteExtraProfiles( boolean bDrop )
{
	ConnDef cd;
	ServDef srv;
	String sProfile, sError;
	int iX, iProfX;

	for (iX=0; iX<connDefs.size(); iX++)
	{
		cd = (ConnDef) connDefs.elementAt( iX );
		if ((cd.vParams != null) && (cd.vParams.size() > 1))
		{
			if (cd.iSeq < 0) continue;
			srv = remServers[cd.iSeq];
			if (srv.lxmp == null) continue;

			for (iProfX=1; iProfX<cd.vParams.size(); iProfX++)
			{
				if ( ! bDrop )
				{
					if (cd.iProfilesCreated <= 0) break;
					cd.iProfilesCreated--;
				}
				String [] sParamLine = (String []) cd.vParams.elementAt( iProfX );
				sProfile = cd.makeTempConnectionName( sParamLine[0] );
				sError = null;
				try
				{
					if ( ! srv.lxmp.LCM_DeleteProfile( sProfile ) )
						sError = "failed to delete connection " + sProfile +
							" on server " + cd.SrvName;
				}
				catch (IOException e)
				{
					sError = "IO exception while deleting connection " + sProfile +
						" on server " + cd.SrvName;
					String sExcpt = e.getMessage();
					if (sExcpt != null) sError += " [" + sExcpt + "]";
				}

				if (sError != null) LxmpUtils.ConsMesg( sError );
			}
		}
	}
} // End deleteExtraProfiles()

/**
 * Characters below a space encode nesting depth directly, and any printable character counts as
 * level 0. Example: a line starting with the character of code 2 is level 2.
 */
private int determineLevel( int iLev )
{
	return( iLev >= ' ' ? 0 : iLev );
}

/**
 * Returns the outpost whose remote host equals the name exactly, or null.
 */
private OutPost determineOutpost( String sName, OutPost [] opExp )
{
	OutPost opSrv;
	int iOp;

	opSrv = null;
	if (opExp != null)
	{
		for (iOp=0; iOp<opExp.length; iOp++)
		{
			opSrv = opExp[iOp];
			if (sName.equals( opSrv.getRemoteHost() )) return( opSrv );
		}
		opSrv = null;
	}

	return( opSrv );
}

/**
 * Runs in a TestThread for one server and tests that server's rows in list order, updating column
 * 2 of the view. Rows of the OS group and rows already tested are marked valid without a test, and
 * rows without a folder are skipped. A failed connection or a failed test ends the run, so the
 * remaining rows of that server stay untested.
 */
public void executeTest( ViewConfiguration vwCfg, int iSrv )
{
	ServDef srv;
	LxmpConnection lxcon;
	ConnDef cdAim;
	String sDet, sMsg, sName;
	int iX;

	sMsg = null;

	for (iX=0; iX<connDefs.size(); iX++)
	{
		cdAim = (ConnDef) connDefs.elementAt( iX );
		if (cdAim.iSeq != iSrv) continue;

// The OS connection and already tested ones are taken as valid
		if (cdAim.servDef.getGroupName(cdAim.iGroup).equals( "OS" ) ||
			(cdAim.iState == ST_CONN_TESTED))
		{
			cdAim.iState = ST_CONN_TESTED;
			vwCfg.rebuildRow( iX, 2, "Valid" );
			continue;
		}
		if (cdAim.conFld == null) continue;

		cdAim.iState = ST_CONN_TESTING;
		vwCfg.rebuildRow( iX, 2, "Validating" );
		sDet = cdAim.ConName;
		srv = remServers[cdAim.iSeq];
		// The server connection is opened on first use; if that fails the row shows "Not
		// Connected" and stays in TESTING.
		lxcon = srv.enableConnection( sDet );
		if (lxcon == null)
		{
			vwCfg.rebuildRow( iX, 2, "Not Connected" );
			return;
		}

		sName = cdAim.ConName;
		// Cleared before each test so getDetailedError only reports details from this run.
		cdAim.sDetails = null;

		try
		{
			if (lxcon.LCM_TestProfile( sName ))
				sMsg = null;
			else
			{
				sMsg = "Failure while testing connection " + sName + ".";
				LxmpError oErr = lxcon.getErrorInfo();
				if (oErr != null)
				{
					sMsg = oErr.Text;
					if (sMsg != null)
					{
						if (sMsg.equals( "Profile not found" )) sMsg = "Connection not existing";
						vwCfg.rebuildRow( iX, 2, sMsg );
					}

					if (oErr.Details != null)
					{
						sMsg += "\n" + oErr.Details.Text;
						cdAim.sDetails = oErr.Details.Text;
					}
				}
			}
		}
		catch (IOException e)
		{
			sMsg = "IOException while testing connection " + sName;
			sDet = e.getMessage();
			if ((sDet != null) && (sDet.length() > 0))
				sMsg += "\nError: " + sDet;
		}

		// On failure the row becomes ERROR, but its view text is only changed when the error info
		// carried a text.
		if (sMsg != null)
		{
			LxmpUtils.ConsMesg( sMsg + " [" + sName + "]" );
			cdAim.iState = ST_CONN_ERROR;
			return;
		}
		else
		{
			cdAim.iState = ST_CONN_TESTED;
			vwCfg.rebuildRow( iX, 2, "Valid" );
		}
	}
} // End executeTest()

/**
 * Matches server and connection names without regard to case; readConnDefs uses it to detect
 * duplicate lines.
 */
private ConnDef findConnection( Vector v, String srvName, String conName )
{
	ConnDef c, ret;
	int i;

	ret = null;
	if (v == null) return( ret );

	for (i=0; i<v.size(); i++)
	{
		c = (ConnDef) v.elementAt( i );
		if (c.SrvName.equalsIgnoreCase( srvName ) &&
			c.ConName.equalsIgnoreCase( conName ))
		{
			ret = c;
			break;
		}
	}

	return( ret );
}

/**
 * With no group name, the service definition picks a group that still accepts more optional
 * connections; otherwise the named group is used. The result lists the matching tree folders, or
 * is null when there are none.
 */
public Vector findNewConnections( int iPos, String sGrpName )
{
	int iGrp;
	Vector vAlt;
	ConnDef cd;

	vAlt = null;

	if ((iPos < 0) || (iPos >= connDefs.size())) return( vAlt );
	cd = (ConnDef) connDefs.elementAt( iPos );

	if (cd.iState == ST_SERV_ABSENT) return( vAlt );
	if (cd.servDef == null) return( vAlt );

	if (sGrpName == null)
		iGrp = cd.servDef.moreOptionalConnections();
	else
		iGrp = cd.servDef.findGroup( sGrpName );

	if (iGrp >= 0)
	{
		vAlt = connectionVector( iGrp, cd );
		if (vAlt != null)
		if (vAlt.size() <= 0) vAlt = null;
	}

	return( vAlt );
} // End findNewConnections()

/**
 * Returns the first row of server 0 whose group name equals sGroup, or -1. A nonzero iOnError also
 * records the miss in sLastError.
 */
public int findSpecificConnection( String sGroup, int iOnError )
{
	ConnDef cdAim;
	ServDef srv;
	String sGrp;
	int iPos, iX;

	srv = remServers[0];
	iPos = -1;

	for (iX=0; iX<connDefs.size(); iX++)
	{
		cdAim = (ConnDef) connDefs.elementAt( iX );
		sGrp = srv.sdGroups.getGroupName( cdAim.iGroup );
		if ((cdAim.iSeq != 0) || ( ! sGrp.equals( sGroup ))) continue;
		iPos = iX;
		break;
	}

	if ((iPos < 0) && (iOnError != 0))
	{
		sLastError = "Connection for group " + sGroup + " not found";
	}

	return( iPos );
}

/**
 * Produces one display row per connection with server, selection name and state text, plus type,
 * template and arguments in detail mode. An empty list gives a zero-row table that still has the
 * right column count.
 */
public String [][] getAllConnections( boolean bDetail )
{
	String [][] sTab;
	String sMsg;
	ConnDef cd;
	int iX;
	int iCols = iColumnsStd;
	if (bDetail) iCols = iColumnsDbg;

	if (connDefs.size() > 0)
	{
		sTab = new String [connDefs.size()][iCols];
		for (iX=0; iX<connDefs.size(); iX++)
		{
			cd = (ConnDef) connDefs.elementAt( iX );
			sTab[iX][0] = cd.SrvName;
			sTab[iX][1] = Profile.getSelectionName( cd.ConName );

			if (cd.iState == ST_SERV_ABSENT)
				sMsg = "Server undefined";
			else if (cd.iState == ST_CONN_IN_TREE)
			{
				sMsg = "Connected";
				// An in-tree row reached through an outpost without a login is shown as not
				// connected.
				if ((cd.op != null) && (cd.op.getLxmpLoginRemote() == null))
					sMsg = "Not Connected";
			}
			else if (cd.iState == ST_CONN_ABSENT)
				sMsg = "Connection undefined";
			else if (cd.iState == ST_CONN_TESTED)
				sMsg = "Valid";
			else if (cd.iState == ST_CONN_TESTING)
				sMsg = "Validating";
			else if (cd.iState == ST_CONN_ERROR)
				sMsg = "Inoperable";
			else
				sMsg = "State " + cd.iState;

			sTab[iX][2] = new String( sMsg );

			if (bDetail)
			{
				sTab[iX][3] = new String( cd.ConType );
				sTab[iX][4] = new String( cd.ConTempl );
				sMsg = cd.ConArgs;
				// Null arguments are shown as an empty cell.
				if (sMsg == null) sMsg = "";
				sTab[iX][5] = new String( sMsg );
			}
		}
	}
	else
		sTab = new String [0][iCols];

	return( sTab );
} // End getAllConnections()

public String [] getColumnHeaders( boolean bDetail )
{
	String [] sRet;
	sRet = viewTitleStd;
	if (bDetail) sRet = viewTitleDbg;
	return( sRet );
}

/**
 * Lists configuration files in a server subdirectory. Only regular files marked "f" are kept, and
 * they must end in the profile and host suffix or the default and host suffix; with iProf 0 any
 * ".txt" file passes. A listing error returns one entry starting with "#error#" followed by the
 * message, and no match returns null.
 */
public static String [] getConfigurations( String sSubDir, int iProf, LxmpConnection lxc )
{
	String sDet, sFile, xDet[][], sNames[];
	Vector vFns;
	int iX;

	sDet = null;
	sNames = null;
	try
	{
		xDet = lxc.getServerFileNames( sSubDir, "*" );
	}
	catch (EpicException eX)
	{
		xDet = new String [1][1];
		xDet[0][0] = "#error#";
		sDet = eX.getMessage();
		if (sDet != null) xDet[0][0] += sDet;
		return( xDet[0] );
	}

	if (xDet == null) return( null );

	vFns = new Vector();
	sDet = "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName + ".txt";
	sFile = "@default@" + LxPortal.sHostName + ".txt";
	if (iProf == 0) sDet = ".txt";

	for (iX=0; iX<xDet.length; iX++)
	{
		sNames = xDet[iX];
		if (sNames[0].equals( "f" ))
		if (sNames[1].endsWith( sDet ) || (sNames[1].endsWith( sFile )))
			vFns.addElement( sNames[1] );
	}

	sNames = null;
	if (vFns.size() > 0)
	{
		sNames = new String [vFns.size()];
		for (iX=0; iX<sNames.length; iX++)
			sNames[iX] = (String) vFns.elementAt( iX );
	}

	return( sNames );
} // End getConfigurations()

/**
 * Returns the profile's matrix data for a row whose connection is in the tree, tested or failed,
 * loading the profile first. It returns null for any other state, a bad index or a profile load
 * failure.
 */
public String [][] getConnectionMatrix( int iSelPos )
{
	ConnDef cd;
	ServDef srvSub;
	String [][] sTab;

	sTab = null;
	sLastError = null;

	if ((connDefs != null) &&
		(iSelPos >= 0) && (iSelPos < connDefs.size()))
		cd = (ConnDef) connDefs.elementAt( iSelPos );
	else
		return( sTab );

	if ((cd.iState != ST_CONN_IN_TREE) && 
		(cd.iState != ST_CONN_TESTED) && (cd.iState != ST_CONN_ERROR)) return( sTab );
	srvSub = remServers[cd.iSeq];
	if ( ! readProfile( srvSub, cd, "getConnectionMatrix" )) return( sTab );

	sTab = cd.prof.getMatrixData( srvSub.lxmp );

	return( sTab );
} // End getConnectionMatrix()

/**
 * Picks the tree list source in order: the server of the row's bound folder, then the server
 * reference of the row's ServDef, then a lookup by server name.
 */
private Vector getConnectionsList( ConnDef c )
{
	Vector vDef;
	int iGet;

	vDef = null;
	iGet = 1;

	if ((c.conFld != null) && (c.conFld.srvRef != null))
	{
		vDef = lxAction.getConnectionsList( c.conFld.srvRef );
	}
	else
	{
		if (c.iSeq >= 0)
		{
			ServDef srv = remServers[c.iSeq];
			if (srv.siRef != null)
			{
				iGet = 0;
				vDef = lxAction.getConnectionsList( srv.siRef );
			}
		}

		if (iGet != 0) vDef = lxAction.getConnectionsList( c.SrvName, -1 );
	}

	return( vDef );
}

public String getDetailedError( int iSelPos )
{
	ConnDef cd;
	String sDet;

	sDet = null;
	if ( (connDefs == null) ||
		(iSelPos < 0) || (iSelPos >= connDefs.size()) ) return( sDet );
	cd = (ConnDef) connDefs.elementAt( iSelPos );

	sDet = cd.sDetails;
	return( sDet );
}

/**
 * Without a folder, returns the group name of the row's current group. With a folder, returns the
 * group that folder would fall into. The result is "?group?" when either is unknown.
 */
public String getGroupName( int iSelPos, ConnectionFolder conFld )
{
	ConnDef cdAim;
	Profile prf;
	String sGrp;
	int iGrp;

	sGrp = null;

	if ((iSelPos >= 0) && (iSelPos < connDefs.size()))
	{
		cdAim = (ConnDef) connDefs.elementAt( iSelPos );
		iGrp = cdAim.iGroup;
		if (conFld != null)
		{
			prf = conFld.getConnectionProfile();
			iGrp = cdAim.servDef.selectGroup(
				prf.getProfileTemplate(), prf.getProfileType(), 1 );
			cdAim.servDef.deselectGroup( iGrp );
		}

		sGrp = cdAim.servDef.getGroupName( iGrp );
	}

	if (sGrp == null) sGrp = "?group?";

	return( sGrp );
}

public String getInitialError()
{
	return( sInitError );
}

/**
 * Opens connections for servers that have none: all of them with bAll, otherwise only local ones
 * without an outpost. It returns the server count, not the number opened.
 */
public int getInvolvedServers( boolean bAll )
{
	ServDef srv;
	int iX;

	for (iX=0; iX<remServers.length; iX++)
	{
		srv = remServers[iX];
		if ( srv.lxmp != null ) continue;
		boolean bTarget = false;
		if ( bAll )
			bTarget = true;
		else if ((srv.op == null) && (srv.siRef.equals( LxPortal.localServer )))
			bTarget = true;
		if ( bTarget ) srv.enableConnection( null );
	}

	return( remServers.length );
}

public String getLastError()
{
	return( sLastError );
}

public LxmpConnection getLxmpConnectionOfServer( int iSeq )
{
	LxmpConnection lxc;

	lxc = null;

	if ((iSeq >= 0) && (iSeq < remServers.length))
		lxc = remServers[iSeq].lxmp;

	return( lxc );
}

/**
 * A sequence that does not parse as an integer yields null, as an out-of-range one does.
 */
public LxmpConnection getLxmpConnectionOfServer( String sSeq )
{
	int iSeq;
	LxmpConnection lxc;

	lxc = null;

	try
	{
		iSeq = new Integer( sSeq ).intValue();
	}
	catch (Exception e)
	{
		return( lxc );
	}

	lxc = getLxmpConnectionOfServer( iSeq );

	return( lxc );
}

/**
 * Prefers the short host name of an open connection, then the outpost's host, then the configured
 * name.
 */
public String getNameOfServer( int iSeq )
{
	ServDef srv;
	String sName;

	sName = null;
	if ((iSeq >= 0) && (iSeq < remServers.length))
	{
		srv = remServers[iSeq];
		if (srv.lxmp != null) sName = srv.lxmp.getShortHostName();
		else if (srv.op != null) sName = srv.op.getRemoteHost();
		else sName = srv.SrvName;
	}

	return( sName );
}

/**
 * Pads the folder id to five digits. Example: id 42 gives "00042" and the prefix "#nd00042".
 */
public String getPlanPrefixString( Folder fld )
{
	String sPfx, sNum;
	int iX;

	sNum = "" + fld.getIdNumber();
	iX = sNum.length();
	sNum = "00000".substring( iX ) + sNum;

	sPfx = "#nd" + sNum;

	return( sPfx );
}

/**
 * Parameter names and values are parallel arrays; null means the key is absent.
 */
private String getProfileParam( String [] sParams, String [] sVals, String sKey )
{
	String sVal;
	int iPos;

	sVal = null;

	iPos = getProfileParam( sParams, sKey );
	if (iPos >= 0)
	{
		sVal = sVals[iPos];
	}

	return( sVal );
}

private int getProfileParam( String [] sParams, String sKey )
{
	int iX, iPos;

	iPos = -1;

	for (iX=0; iX<sParams.length; iX++)
	{
		if (sParams[iX].equals( sKey )) {iPos = iX; break;}
	}

	return( iPos );
}

/**
 * Returns one row per group of the server, as {group name, Vector of matching folders or null, "m"
 * or "o" or "?", Integer group index}. Tree folders are sorted into groups by template and type.
 * It returns null when the server is unknown, the tree has no folders or the server has no groups.
 */
public Object [][] getServerConnections( String srvName, int iX )
{
	Object [][] oArr;
	Object oConn;
	ConnectionFolder conFld;
	Profile prf;
	Vector vConns;
	int iFnd, iGx;
	String sTemplate, sType, sGroup;

	oArr = null;

	iFnd = -1;
	if ((remServers != null) && (remServers.length > 0))
	{
		if ((iX < 0) || (iX >= remServers.length))
		{
			for (int iY=0; iY<remServers.length; iY++)
			{
				DebgMesg( "++ getServerConnections(" + srvName + "): iX = " + iY +
					"; server = " + remServers[iY].SrvName );
				if (remServers[iY].SrvName.equals( srvName ))
				{
					iFnd = iY;
					break;
				}
			}
		}
		else
			iFnd = iX;
	}

	if (iFnd < 0)
		return( oArr );

	ServDef srv = remServers[iFnd];

	DebgMesg( "++ getServerConnections(" + srvName + ", " + iX + "): iFnd = " +
		iFnd + "; srv = " + srv.SrvName );

	if (srv.siRef != null)
		vConns = lxAction.getConnectionsList( srv.siRef );
	else
		vConns = lxAction.getConnectionsList( srv.SrvName, -1 );

	if ((vConns == null) || (vConns.size() <= 0)) return( oArr );

// Add dummy connection entry
	if (dumCon != null) vConns.addElement( dumCon );

	int iG = srv.getNumberOfGroups();
	if (iG <= 0) return( oArr );

	DebgMesg( "++ getServerConnections(" + srvName + "): #groups = " + iG );
	oArr = new Object [iG][4];
	for (iGx=0; iGx<iG; iGx++)
	{
		sGroup = srv.sGrpList[iGx];
		oArr[iGx][0] = sGroup;
		iX = srv.sdGroups.findGroup( sGroup );
		if (iX < 0) continue;
		String sOpt;
		// Group flags: 0 shows as mandatory and 1 as optional, matching how optionalGroup is read
		// elsewhere in this class.
		switch (srv.sdGroups.optionalGroup( iX ))
		{
		case 0:
			sOpt = "m";
			break;
		case 1:
			sOpt = "o";
			break;
		default:
			sOpt = "?";
			break;
		}
		oArr[iGx][2] = sOpt;
		oArr[iGx][3] = new Integer( iX );
	}

	for (iGx=0; iGx<vConns.size(); iGx++)
	{
		oConn = vConns.elementAt( iGx );
		conFld = (ConnectionFolder) oConn;
		prf = conFld.getConnectionProfile();

		sTemplate = prf.getProfileTemplate();
		sType = prf.getProfileType();

		iX = srv.sdGroups.selectGroup( sTemplate, sType, 1 );
		if (iX < 0) continue;

		srv.sdGroups.deselectGroup( iX );	// Clean up

		int iSrtX = -1;
		// Rows of groups not found in the service definition keep a null index here and are
		// skipped.
		for (int iY=0; iY<oArr.length; iY++)
			if ((oArr[iY][3] != null) && (((Integer) oArr[iY][3]).intValue() == iX)) {iSrtX = iY; break;}

		if (iSrtX >= 0)
		{
			if (oArr[iSrtX][1] == null) oArr[iSrtX][1] = new Vector();
			((Vector) oArr[iSrtX][1]).addElement( oConn );
		}
	}

	return( oArr );
} // End getServerConnections()

/**
 * Returns one row per active server, as {name, type, status, version, container}, followed by one
 * final row describing the local host.
 */
public String [][] getServerDetails( String sVersionInfo )
{
	String [][] sTab;
	ServDef srv;
	int iX;

	sTab = new String [actServers.size() + 1][5];

	for (iX=0; iX<actServers.size(); iX++)
	{
		srv = (ServDef) actServers.elementAt( iX );

		sTab[iX][0] = srv.SrvName;
		sTab[iX][1] = srv.sServerType;
		sTab[iX][2] = srv.sExecStatus;
		sTab[iX][3] = srv.sVersionInfo;
		sTab[iX][4] = srv.sContainer;

		if (srv.sContainer == null)
			LxmpUtils.ConsMesg( "No output container created for scan on server " +
				srv.SrvName );
	}

// Add the local host
	iX = sTab.length - 1;
	sTab[iX][0] = lxParent.getRemoteHost();
	sTab[iX][1] = "local";
	sTab[iX][2] = "normal";
	sTab[iX][3] = sVersionInfo;
	sTab[iX][4] = null;

	return( sTab );
}

/**
 * Returns the row's server sequence, or -1 for a bad index.
 */
public int getServerIndex( int iSelPos )
{
	ConnDef cdAim;
	int iX;

	iX = -1;
	if ((iSelPos >= 0) && (iSelPos < connDefs.size()))
	{
		cdAim = (ConnDef) connDefs.elementAt( iSelPos );
		iX = cdAim.iSeq;
	}

	return( iX );
}

/**
 * Returns null, not an empty array, when no server list exists.
 */
public String [] getServerList()
{
	String [] sNames;
	int iX;

	sNames = null;
	if ((remServers == null) || (remServers.length <= 0)) return( sNames );

	sNames = new String [remServers.length];
	for (iX=0; iX<sNames.length; iX++)
		sNames[iX] = remServers[iX].SrvName;

	return( sNames );
}

/**
 * Loads the service descriptions once per instance and returns an error text or null. The service
 * type is split on '|': the first part selects serviceDescr0 and an optional second part
 * serviceDescr1. Example: type "A|B" with two servers and iMaxSrv 2 leaves B's data as
 * serviceDescr0 and serviceDescr1 null. Three servers exceed the two descriptions, so
 * serviceDescr0 is reset and the next call loads again.
 */
private String getServiceDescription( int iMaxSrv )
{
	String sDet, sTypes;
	ComponentList cl;
	StringTokenizer stNext;

	String sError = null;

	if (serviceDescr0 != null) return( sError );

	if ((cl = lxAction.getComponentList( (Folder) lxParent, lxmp )) == null)
	{
		sDet = "Failed to retrieve service description for " + lxParent.lxFolderName;
		return( sDet );
	}

	sTypes = srvFld.getServiceType();
	stNext = new StringTokenizer( sTypes, "|" );
	sDet = stNext.nextToken();
	serviceDescr0 = cl.getServiceData( sDet );
	serviceDescr1 = null;

	int iSrvDescr = 1;
	if (stNext.hasMoreTokens())
	{
		sDet = stNext.nextToken();
		serviceDescr1 = cl.getServiceData( sDet );
		iSrvDescr = 2;
	}

	if (serviceDescr0 == null)
	{
		sDet = "Service definition for " + lxParent.lxFolderName + " not found";
		return( sDet );
	}

	if (iNrServers > iSrvDescr)
	{
		serviceDescr0 = null;
		return( "More servers than expected in configuration data" );
	}

	if ((iMaxSrv > 0) && (iNrServers > 1))
	if (serviceDescr1 != null)
	{
		serviceDescr0 = serviceDescr1;
		serviceDescr1 = null;
	}

	return( sError );
} // End getServiceDescription()

/**
 * Returns the first entries of both second-description rows, or a single empty string when there
 * are fewer than two rows.
 */
public String [] getServiceTypes()
{
	String [] sDefs;

	sDefs = null;
	if ((serviceDescr1 == null) || (serviceDescr1.length < 2))
	{
		sDefs = new String [1];
		sDefs[0] = "";
	}
	else
	{
		sDefs = new String [2];
		sDefs[0] = serviceDescr1[0][0];
		sDefs[1] = serviceDescr1[1][0];
	}

	return( sDefs );
} // End getServiceTypes()

/**
 * The placeholder folder never counts as being in the tree, even when its row is tested.
 */
public boolean isConnectionInTree( int iSelPos )
{
	ConnDef cd;
	boolean bInTree;

	bInTree = false;

	if ((connDefs != null) &&
		(iSelPos >= 0) && (iSelPos < connDefs.size()))
	{
		cd = (ConnDef) connDefs.elementAt( iSelPos );
		if ((dumCon != null) && (dumCon.equals( cd.conFld )))
		{
			bInTree = false;
		}
		else if ((cd.iState == ST_CONN_IN_TREE) ||
				(cd.iState == ST_CONN_TESTED) || (cd.iState == ST_CONN_ERROR))
		{
			bInTree = true;
		}
	}

	return( bInTree );
}

/**
 * Returns true only when the row's server had to be opened by this call. A loaded profile or an
 * already open server gives false, and a failed open copies the server's error into sLastError.
 */
public boolean makeConnectionKnown( int iSelPos )
{
	ConnDef cd;
	ServDef srv;
	LxmpConnection lxcon;
	boolean bOk;

	bOk = false;
	sLastError = null;

	if ((connDefs != null) &&
		(iSelPos >= 0) && (iSelPos < connDefs.size()))
		cd = (ConnDef) connDefs.elementAt( iSelPos );
	else
		return( bOk );

	if (cd.prof != null) return( bOk );
	srv = remServers[cd.iSeq];
	if (srv.lxmp != null) return( bOk );

	lxcon = srv.enableConnection( cd.ConName );
	if (lxcon == null)
	{
		sLastError = srv.sLastError;
		return( bOk );
	}

	bOk = true;

	return( bOk );
} // End makeConnectionKnown()

/**
 * Builds an execution plan from the rows of server sSrv. For each row the service definition names
 * up to three plan entries. Rows whose first name is null or "-" are skipped, and optional groups
 * contribute only the first entry. The plan creator uses the connection of the first contributing
 * row's server.
 */
public Plan makePlan( String sPlName, String sSrv )
{
	ConnDef cd;
	MultiplePlanCreator mplc;
	Plan pl;
	String sName, sMachine, sName2, sName3;
	int iX, iY;

	sPlanError = null;

	mplc = null;
	for (iX=0; iX<connDefs.size(); iX++)
	{
		cd = (ConnDef) connDefs.elementAt( iX );

		if ( ! sSrv.equals( cd.SrvName )) continue;

		sName = cd.servDef.selectWithinGroup( cd.ConTempl, cd.ConType, cd.iGroup, 0 );
		if ((sName == null) || (sName.equals( "-" ))) continue;

		if (mplc == null)
			mplc = new MultiplePlanCreator( sPlName, remServers[cd.iSeq].lxmp );

		mplc.appendData( sName, cd.ConName, "$" );

		if (cd.servDef.optionalGroup( cd.iGroup ) == 1) continue;

		sName2 = cd.servDef.selectWithinGroup( cd.ConTempl, cd.ConType, cd.iGroup, 1 );
		if (sName2 != null)
			mplc.appendData( sName2, cd.ConName, "$" );

		sName3 = cd.servDef.selectWithinGroup( cd.ConTempl, cd.ConType, cd.iGroup, 2 );

		if (sName3 != null)
		{
			String sProf = cd.ConName;
			if (cd.vParams != null)
			{
				for (iY=0; iY<cd.vParams.size(); iY++)
				{
					String [] sParamLine = (String []) cd.vParams.elementAt( iY );
					// Entry 0 uses the connection itself and later entries use the temporary names
					// made by createExtraProfiles, so those profiles must exist before the plan
					// runs.
					if (iY > 0) sProf = cd.makeTempConnectionName( sParamLine[0] );
					mplc.appendData( sName3, sProf, "$" );
				}
			}
			else
			{
				mplc.appendData( sName3, sProf, "$" );
			}
		}
	} // End for (iX=

	pl = null;
	sMachine = lxParent.getRemoteHost();
	// With a single active server the plan gets an empty machine name instead of the parent's
	// host.
	if (actServers.size() == 1) sMachine = "";

	try
	{
		if (mplc == null)
			sPlanError = "ConfigLib.makePlan: unable to create execution plan for configuration " +
				sPlName;
		else
		{
			pl = mplc.getPlan( sMachine );
			mplc.clearLxmpConnection();
		}
	}
	catch (MPCException e)
	{
		pl = null;
		sPlanError = e.getMessage();
	}

	return( pl );
} // End makePlan()

/**
 * Finds sMatch in the line and splits the rest on the single character built from code 25. It
 * returns {first field, second field}, or the first field twice when there is no second. With
 * sValue set, the first field must equal it exactly. Example: "KEY=A" then that character then
 * "Alpha" gives {A, Alpha}.
 */
private String [] matchKey( String sLine, String sMatch, String sValue )
{
	String [] sRet, sParts;
	String sName, sDelim;
	StringTokenizer st;
	int iX;

	sRet = null;

	sDelim = String.valueOf( (char) 25 );

// Search for the key
	iX = sLine.indexOf( sMatch );
	if (iX >= 0)
	{
		sName = sLine.substring( iX + sMatch.length() );
		if ((sValue != null) && ( ! sName.startsWith( sValue ) )) return( sRet );

		st = new StringTokenizer( sName, sDelim );
		if (st.countTokens() > 0)
		{
			sName = st.nextToken().trim();
			if ((sValue != null) && ( ! sName.equals( sValue ) )) return( sRet );

			sParts = new String [2];
			sParts[0] = sName;
			sParts[1] = sParts[0];

			if (st.hasMoreTokens()) sParts[1] = st.nextToken().trim();
			sRet = sParts;
		}
	}

	return( sRet );
}

/**
 * Appends a row for a server found by exact name and adds that server to actServers if it is not
 * there yet. It records sServType on the server and returns null, or an error text when the server
 * is unknown. The new row has no outpost, and its mandatory flag comes from bMand rather than from
 * the group.
 */
public String newConnection( String srvName, ConnectionFolder conFld, boolean bMand, String sServType )
{
	ConnDef cdNew;
	ServDef srvAim;
	Profile prf;
	String sTemplate, sType;
	int iX, iY, iZ;

	iX = -1;

	if ((remServers != null) && (remServers.length > 0))
	{
		for (iZ=0; iZ<remServers.length; iZ++)
		{
			if (remServers[iZ].SrvName.equals( srvName ))
			{
				iX = iZ;
				break;
			}
		}
	}

	if (iX < 0)
		return( "Internal error [server " + srvName + " not found]" );

	srvAim = remServers[iX];

	iY = -1;
	for (iZ=0; iZ<actServers.size(); iZ++)
		if (((ServDef) actServers.elementAt( iZ )).SrvName.equals( srvName ))
		{
			iY = iZ;
			break;
		}
	if (iY < 0)
		actServers.addElement( srvAim );

	srvAim.sServerType = sServType;

	prf = conFld.getConnectionProfile();
	sTemplate = prf.getProfileTemplate();
	sType = prf.getProfileType();

	cdNew = new ConnDef( srvName, prf.getProfileName(), sType, sTemplate, null );
	cdNew.iState = ST_CONN_IN_TREE;
	cdNew.iSeq = iX;
	cdNew.servDef = srvAim.sdGroups;
	cdNew.iGroup = cdNew.servDef.selectGroup( sTemplate, sType, 1 );
	cdNew.op = null;
	cdNew.setMandatory( bMand );
	cdNew.conFld = conFld;

	connDefs.addElement( cdNew );

	bUpdatesPending = true;

	return( null );
}

/**
 * True only for rows that have a service definition and are not mandatory.
 */
public boolean optionalConnection( int iSelPos )
{
	ConnDef cd;
	boolean bRet;

	bRet = false;

	if ((iSelPos >= 0) && (iSelPos < connDefs.size()))
	{
		cd = (ConnDef) connDefs.elementAt( iSelPos );
		if ((cd.servDef != null) && ( ! cd.bMandatory ))
			bRet = true;
	}

	return( bRet );
}

/**
 * Returns the active servers without an output container as a comma-separated list, or null when
 * every server has one.
 */
public String outputContainerMissing()
{
	ServDef srv;
	String sMiss;
	int iX;

	sMiss = "";
	for (iX=0; iX<actServers.size(); iX++)
	{
		srv = (ServDef) actServers.elementAt( iX );
		if (srv.sContainer == null)
		{
			if (sMiss.length() > 0) sMiss += ", ";
			sMiss += srv.SrvName;
		}
	}

	if (sMiss.length() <= 0) sMiss = null;

	return( sMiss );
}

public void printConnections()
{
	ConnDef c;
	int i;

	for (i=0; i<connDefs.size(); i++)
	{
		c = (ConnDef) connDefs.elementAt( i );
		LxmpUtils.ConsMesg( "++ connDef.#" + i + ": " + c );
	}
}

/**
 * Reads "server:connection:template:type:args" lines into rows. Lines starting with '#' are
 * skipped. "%A%:value" and "%D%:description" lines attach to the row above as parameter pairs.
 * Mode 0 numbers servers by first appearance. Mode 1 takes sequences from remServers by name and
 * then rebinds tree folders, so remServers must already exist.
 */
private void readConnDefs( int iMode )
{
	String [] sLines;
	StringTokenizer stNext;
	ConnDef cExist;
	String sToken, sName;
	int iX, iY, iTokens;

	cExist = null;
	try
	{
		sLines = LxmpUtils.fileReadintoString( lxmp, LxPortal.getFullPath( 1, sServerPathName ) );
	}
	catch (JHLException e)
	{
		LxmpUtils.ConsMesg( "Node " + cfgCur.lxFolderName + ": exception while reading details." );
		sName = e.getMessage();
		if (sName != null)
			LxmpUtils.ConsMesg( "Error: " + sName );
		sLines = null;
	}

	if (sLines == null)
	{
		sInitError = "Failed to read configuration details for node " + cfgCur.lxFolderName;
		return;
	}

	for (iY=0; iY<sLines.length; iY++)
	{
		sName = sLines[iY];
		if ((sName == null) || (sName.length() <= 0)) continue;
		stNext = new StringTokenizer( sName, ":" );
		if (stNext == null) continue;
		iTokens = stNext.countTokens();
		if (iTokens <= 0) continue;
		sName = stNext.nextToken();

		if (sName.startsWith( "#" ))
		{
			continue;
		}
		else if (sName.startsWith( "%A%" ))
		{
			if ((cExist != null) && (iTokens > 1))
			{
				sToken = stNext.nextToken().trim();
				cExist.addParamValue( sToken );
			}
		}
		else if (sName.startsWith( "%D%" ))
		{
			if ((cExist != null) && (iTokens > 1))
			{
				sToken = stNext.nextToken().trim();
				cExist.addParamDescr( sToken );
			}
		}
		else
		{
			String sConn = null, sTempl = null, sCType = null, sArg = null;
			// Only tokens one to four are kept; any further colon-separated tokens are ignored.
			for (iX=1; iX<iTokens; iX++)
			{
				sToken = stNext.nextToken();

				switch (iX)
				{
				case 1:
					sConn = sToken;
					break;
				case 2:
					sTempl = sToken;
					break;
				case 3:
					sCType = sToken;
					break;
				case 4:
					sArg = sToken;
					break;
				default:
					break;
				}
			}

			cExist = null;
			// A duplicate line is logged but not added; cExist then points at the existing row, so
			// following %A% and %D% lines attach to that row.
			if ((cExist=findConnection( connDefs, sName, sConn )) != null)
			{
				LxmpUtils.ConsMesg( "Node " + cfgCur.lxFolderName +
					" contains duplicate connection " + sConn + " for server " + sName );
			}
			else
			{
				cExist = new ConnDef( sName, sConn, sCType, sTempl, sArg );
				if (iMode != 0)
				{
					for (iX=0; iX<remServers.length; iX++)
						if (sName.equalsIgnoreCase( remServers[iX].SrvName ))
						{
							cExist.iSeq = iX;
							break;
						}
				}
				connDefs.addElement( cExist );
			}
		}
	} // End for (iY=

	// An empty file is an error only in mode 0; in mode 1 the list is simply left empty.
	if (connDefs.size() <= 0)
	{
		if (iMode == 0)
		{
			LxmpUtils.ConsMesg( "Node " + cfgCur.lxFolderName + " doesn't contain configuration details." );
			sInitError = "File " + sServerPathName + " doesn't contain configuration details.";
		}
		return;
	}

	if (iMode != 0)
	{
		if (iNrServers == 0) iNrServers = remServers.length;
		checkConnections();
	}
	else
	{
		// Example: rows for servers X, Y, X give X sequence 0 for rows 0 and 2 through setSequence
		// and Y sequence 1, so iNrServers becomes 2.
		iNrServers = 0;
		for (iX=0; iX<connDefs.size(); iX++)
		{
			cExist = (ConnDef) connDefs.elementAt( iX );
			if (cExist.iSeq < 0)
			{
				cExist.iSeq = iNrServers++;

				setSequence( cExist.SrvName, cExist.iSeq, iX + 1 );
			}
		}
		DebgMesg( "Node " + cfgCur.lxFolderName + " describes " + iNrServers + " servers" );
	}
} // End readConnDefs()

/**
 * Opens the server connection if needed and loads the row's profile once; later calls reuse
 * cd.prof until changeConnection clears it. On failure sLastError is set and false is returned.
 */
private boolean readProfile( ServDef srv, ConnDef cd, String sFunc )
{
	boolean bOk;

	bOk = false;

	if ((srv.lxmp == null) && (srv.enableConnection( cd.ConName ) == null))
	{
		sLastError = "Connection " + cd.ConName + " not operable";
		return( bOk );
	}

	if (cd.prof == null)
	{
		try
		{
			cd.prof = new Profile( cd.ConName, true, cd.ConTempl, cd.ConType, srv.lxmp );
		}
		catch (JHLException e)
		{
			sLastError = setError( cd.SrvName, sFunc, cd.ConName, "connection profile -> " + e.getMessage() );
		}
	}

	if (cd.prof != null) bOk = true;

	return( bOk );
}

/**
 * Resets every row to state -1 before checkServers, so leftover states cannot survive a refresh.
 * It then rebinds tree folders and returns null or the checkServers error.
 */
private String refreshData()
{
	ConnDef cd;
	String sDet;
	int iX;

	if (connDefs.size() > 0)
	{
		for (iX=0; iX<connDefs.size(); iX++)
		{
			cd = (ConnDef) connDefs.elementAt( iX );
			cd.iState = -1;
		}

		if (vSrvDefs == null)
			vSrvDefs = new Vector();

		sDet = checkServers( iNrServers, null );
		if (sDet != null) return( sDet );

		checkConnections();
	}

	return( null );
} // End refreshData()

/**
 * Rewrites the server file with a header line, then each row followed by its %A% and %D% parameter
 * lines, in the format readConnDefs reads. It returns 0 when nothing was pending, 1 on success and
 * -1 on a write failure, with lastSaveError set and the pending flag kept.
 */
public int saveChanges()
{
	Vector vFile;
	ConnDef cd;
	String sFile, sFmtDat[];

	lastSaveError = null;

	if ( ! bUpdatesPending ) return( 0 );

	int iRet = 1;
	vFile = new Vector();
	vFile.addElement( "#server:connection:template:type:args" );
	for (int iX=0; iX<connDefs.size(); iX++)
	{
		cd = (ConnDef) connDefs.elementAt( iX );

		sFmtDat = cd.fileFormat( -1 );
		vFile.addElement( sFmtDat[0] );

		if (cd.vParams != null)
		for (int iY=0; iY<cd.vParams.size(); iY++)
		{
			sFmtDat = cd.fileFormat( iY );
			if (sFmtDat != null)
			{
				vFile.addElement( sFmtDat[0] );
				vFile.addElement( sFmtDat[1] );
			}
		}
	}

	sFile = LxPortal.getFullPath( 1, sServerPathName );
	if (lxmp.writeFile( vFile, sFile ) != 0)
	{
		iRet = -1;
		lastSaveError = "Failure while writing server file " + sFile;
	}
	else
		bUpdatesPending = false;

	return( iRet );
} // End saveChanges()

/**
 * Replaces the row's parameter list; the row itself marks updates pending only when the content
 * changed.
 */
public void saveParams( int iSelPos, Vector v )
{
	ConnDef cd;

	if ((connDefs != null) &&
		(iSelPos >= 0) && (iSelPos < connDefs.size()))
	{
		cd = (ConnDef) connDefs.elementAt( iSelPos );
		cd.saveParams( v );
	}
}

/**
 * sItem is a configuration id; text that does not parse is ignored. The parent subtree is searched
 * breadth-first, and for the first Configuration with that id the rows are dropped and the file is
 * read in mode 1, keeping the current remServers.
 */
public void selectConfiguration( String sItem )
{
	Enumeration enm;
	Object obj;
	Configuration cf;
	int iID;

	try
	{
		iID = new Integer( sItem ).intValue();
	}
	catch (Exception e)
	{
		return;
	}

	enm = lxParent.breadthFirstEnumeration();
	while (enm.hasMoreElements())
	{
		obj = enm.nextElement();
		if ( ! (obj instanceof Configuration) ) continue;
		cf = (Configuration) obj;
		if (iID == cf.getIdNumber())
		{
// Cleanup previous connection definitions
			connDefs.removeAllElements();

			cfgCur = cf;
			sName = cfgCur.getServerFileName();
			sServerPathName = cfgCur.getServerFilePath();

			readConnDefs( 1 );
			break;
		}
	}
}

/**
 * Ticks the first row whose key equals sValue and returns its index, or -1.
 */
private int setCompanySelected( Object [][] selTab, String sValue )
{
	int iX, iX0;

	iX0 = -1;
	for (iX=0; iX<selTab.length; iX++)
	{
		if (sValue.equals( selTab[iX][1] ))
		{
			selTab[iX][0] = new Boolean( true );
			iX0 = iX;
			break;
		}
	}

	return( iX0 );
}

public void setDebugMode( boolean bDebugModeArg )
{
	bDebugMode = bDebugModeArg;
}

/**
 * Logs the function, server and target with the error, but returns only the bare error text.
 */
private String setError( String sSrvName, String sFunc, String sTrgConn, String sErr )
{
	String sBack;

	sBack = "ConfigLib." + sFunc + ": srv = " + sSrvName;
	if (sTrgConn != null) sBack += "; trg = " + sTrgConn;

	LxmpUtils.ConsMesg( sBack + "; err = " + sErr );

	return( sErr );
}

/**
 * Stores the new connection. Passing null tears down every server: it closes connections that were
 * not open at build time, releases resources on the main connection and disconnects outposts that
 * enableConnection logged into. It also drops the outpost references from servers and rows.
 */
public void setLxmpConnection( LxmpConnection lxc )
{
	ServDef srv;
	ConnDef cd;
	int i;

	lxmp = lxc;

	if (lxmp != null) return;

	if (remServers != null)
	{
		for (i=0; i<remServers.length; i++)
		{
			srv = remServers[i];
			if (srv.lxmp != null)
			{
				DebgMesg( "++ setLxmpConnection: h = " + srv.lxmp.getHostName() +
					"; bMainConnection = " + srv.bMainConnection +
					"; bWasOpen = " + srv.bWasOpen );
				if (srv.bWasOpen == false) srv.lxmp.closeLxmpConnection();
				if (srv.bMainConnection)
					try
					{
						srv.lxmp.closeServerResources();
					}
					catch (Exception e)
					{
					}
				srv.lxmp = null;
				if (srv.op != null)
				{
					if (srv.bDisconnect)
						try
						{
							srv.op.disconnect();
						}
						catch (Exception e)
						{
						}
					srv.op = null;
				}
			}
		}
	}

	if (connDefs != null)
	{
		for (i=0; i<connDefs.size(); i++)
		{
			cd = (ConnDef) connDefs.elementAt( i );
			if (cd.op != null)
			{
				cd.op = null;
			}
		}
	}

	return;
}

/**
 * Gives every row from iStart on whose server name matches, without regard to case, the sequence
 * iSeq; it returns how many rows were changed.
 */
private int setSequence( String sSrv, int iSeq, int iStart )
{
	ConnDef cdAim;
	int iX, iNum;

	iNum = 0;
	for (iX=iStart; iX<connDefs.size(); iX++)
	{
		cdAim = (ConnDef) connDefs.elementAt( iX );
		if (cdAim.SrvName.equalsIgnoreCase( sSrv ))
		{
			cdAim.iSeq = iSeq;
			iNum++;
		}
	}

	return( iNum );
}

/**
 * Records status and container for the active server named sName and sets its type from its
 * position: 0 is "application", or "other" when it is the only one; 1 is "rdbms"; any later
 * position is "other". Version info is fetched only if missing, which needs an open connection. An
 * unknown name is logged and returned as an error text.
 */
public String setServerDetails( String sName, String sStatus, String sCont )
{
	ServDef srv;
	String sDet;
	int iX;

	sDet = null;
	for (iX=0; iX<actServers.size(); iX++)
	{
		srv = (ServDef) actServers.elementAt( iX );
		if (srv.SrvName.equals( sName ))
		{
			srv.sExecStatus = sStatus;
			srv.sContainer = sCont;

			String sType = "other";
			switch (iX)
			{
			case 0:
				sType = "application";
				if (actServers.size() == 1) sType = "other";
				break;
			case 1:
				sType = "rdbms";
				break;
			case 2:
			default:
				break;
			}
			srv.sServerType = sType;

			if (srv.sVersionInfo == null) srv.getVersionInfo();
			return( sDet );
		}
	}

	LxmpUtils.ConsMesg( "Internal error in \"setServerDetails(" + sName + ", " + sStatus + ", " + sCont + ")\"" );
	for (iX=0; iX<actServers.size(); iX++)
	{
		srv = (ServDef) actServers.elementAt( iX );
		LxmpUtils.ConsMesg( "Server " + iX + ": " + srv.SrvName );
	}
	sDet = "Inteneral Error [server " + sName + " not found]";

	return( sDet );
} // End setServerDetails()

/**
 * Takes effect only while no file name is set, so an existing configuration keeps its file.
 */
public void setServerFileName( String sFile )
{
	if (sName == null)
	{
		sName = sFile;
		sServerPathName = srvFld.getSubDirectory() + "/" + sName;
	}
}

/**
 * Sets the state of every row from iStart on that belongs to server iSeq.
 */
private void setState( int iSeq, int iState, int iStart )
{
	ConnDef cdAim;
	int iX;

	for (iX=iStart; iX<connDefs.size(); iX++)
	{
		cdAim = (ConnDef) connDefs.elementAt( iX );
		if (cdAim.iSeq == iSeq)
		{
			cdAim.iState = iState;
		}
	}
}

/**
 * Opens every server connection first and returns the first failure's text without starting any
 * test. It then starts one TestThread per server sequence. The counter is set before the threads
 * start, so the last thread to finish is the one that notifies the view.
 */
public String testConnections( ViewConfiguration vwCfg )
{
	ServDef srv;
	int iX;

	for (iX=0; iX<remServers.length; iX++)
	{
		srv = remServers[iX];
		if ((srv.lxmp == null) && (srv.enableConnection( null ) == null))
		{
			return( srv.sLastError );
		}
	}

	vwCfg.startTimer();

	iServDone = iNrServers;

	for (iX=0; iX<iNrServers; iX++)
	{
		TestThread testThr = new TestThread( this, vwCfg, iX );
		testThr.start();
	}

	return( null );
} // End testConnections()

/**
 * One configured connection line. iSeq indexes remServers and stays -1 until numbered. vParams
 * holds {value, description} pairs whose entry 0 is covered by the connection itself. conFld is
 * the tree folder bound to it, if any.
 */
class ConnDef
{
	ConnectionFolder conFld;

	String SrvName;
	String ConName;
	String ConType;
	String ConTempl;
	String ConArgs;
	boolean bMandatory;
	int iGroup;

	Profile prof;
	String sDetails;
	ServiceDefinition servDef;
	OutPost op;
	Vector vParams;
	int iState;
	int iSeq;
	int iProfilesCreated;
	boolean bParamState;


	/**
	 * Copies the identity, group and mandatory flag of another row, but starts with state 0 and no
	 * sequence; profile, folder and parameters are not copied.
	 */
	public ConnDef ( ConnDef cdA )
	{
		SrvName = cdA.SrvName;
		iState = 0;
		iSeq = -1;

		ConName = cdA.ConName;
		ConType = cdA.ConType;
		ConTempl = cdA.ConTempl;
		ConArgs = cdA.ConArgs;

		bMandatory = cdA.bMandatory;
		iGroup = cdA.iGroup;
	}

	public ConnDef( String sServer, String sConn, String sType, String sTempl, String sArgs )
	{
		SrvName = sServer;
		iState = 0;
		iSeq = -1;

		ConName = sConn;
		ConType = sType;
		ConTempl = sTempl;
		ConArgs = sArgs;

		prof = null;
		op = null;
		bMandatory = false;
	}

	/**
	 * Fills the description of the latest value only once, right after addParamValue; a %D% line
	 * with no pending value, or a second one, is ignored.
	 */
	public void addParamDescr( String sDesc )
	{
		if ((sDesc != null) && (sDesc.length() > 0))
		if (bParamState)
		{
			String [] sParDes = (String []) vParams.lastElement();
			sParDes[1] = sDesc;
			bParamState = false;
		}
	}

	/**
	 * Empty or null values are dropped; each accepted value starts a new pair waiting for its
	 * description.
	 */
	public void addParamValue( String sVal )
	{
		if ((sVal != null) && (sVal.length() > 0))
		{
			if (vParams == null) vParams = new Vector();
			String [] sParDes = new String [2];
			sParDes[0] = sVal;
			vParams.addElement( sParDes );
			bParamState = true;
		}
	}

	/**
	 * An index of -1 gives the main line. Example: server S, connection C, template T, type Y and
	 * no arguments give "S:C:T:Y:". A valid parameter index gives the %A% and %D% pair; any other
	 * index gives null.
	 */
	public String [] fileFormat( int iProf )
	{
		String [] sFormat, sParDat;

		sFormat = null;
		if (iProf < 0)
		{
			sFormat = new String [1];
			sFormat[0] = SrvName + ":" + ConName + ":" + ConTempl + ":" + ConType + ":";
			if (ConArgs != null)
				sFormat[0] += ConArgs;
		}
		else if ((vParams != null) && (iProf >= 0) && (iProf < vParams.size()))
		{
			sFormat = new String [2];

			sParDat = (String []) vParams.elementAt( iProf );
			sFormat[0] = "%A%:" + sParDat[0];
			sFormat[1] = "%D%:" + sParDat[1];
		}

		return( sFormat );
	}

	/**
	 * Builds "c" plus the value, "-" plus the configuration id, "#" and the connection name;
	 * createExtraProfiles, deleteExtraProfiles and makePlan must all derive the same name.
	 */
	public String makeTempConnectionName( String sParam )
	{
		String sProfile, sNo;

		sNo = "-unknown";
		if (cfgCur != null) sNo = "-" + cfgCur.getIdNumber();

		sProfile = "c" + sParam + sNo + "#" + ConName;

		return( sProfile );
	}

	/**
	 * A change is detected when the sizes differ or when some existing pair is absent from v;
	 * order alone is not a change. v always replaces the list, and only a change sets the outer
	 * pending flag.
	 */
	public void saveParams( Vector v )
	{
		boolean bChanged;
		String [] sSet, sGet;
		int iX, iY, iFnd;

		bChanged = false;

		if ((vParams != null) && (v.size() == vParams.size()))
		for (iX=0; iX<vParams.size(); iX++)
		{
			iFnd = -1;
			sSet = (String []) vParams.elementAt( iX );
			for (iY=0; iY<v.size(); iY++)
			{
				sGet = (String []) v.elementAt( iY );
				if (sGet[0].equals( sSet[0] ) && sGet[1].equals( sSet[1] ))
				{
					iFnd = iX;
					break;
				}
			}
			if (iFnd < 0)
			{
				bChanged = true;
				break;
			}
		}
		else
			bChanged = true;

		vParams = v;
		if (bChanged) bUpdatesPending = true;
	}

	public void setMandatory( boolean bOn )
	{
		bMandatory = bOn;
	}

	/**
	 * Debug form used by printConnections, showing state, sequence, group and mandatory flag.
	 */
	public String toString()
	{
		String sStr, sAddition;

		sAddition = "";
		if (ConArgs != null) sAddition = ":a=" + ConArgs;

		sStr = SrvName + ":s=" + iState + ":i=" + iSeq + ":p=" + ConName +
				":" + ConTempl + " | " + ConType + ":g=" + iGroup + ":m=" + bMandatory +
				sAddition;

		return( sStr );
	}
} // End class ConnDef


/**
 * One server of the configuration: its name, its group layout from the service description, its
 * connection and outpost, and the status fields shown by getServerDetails.
 */
class ServDef
{
	boolean SrvAppl;
	String SrvName;

	String sDisplay, sDefString;
	String [] sGrpList;
	ServerInfo siRef;
	String servFile;
	ServiceDefinition sdGroups;
	LxmpConnection lxmp;
	OutPost op;
	String sServerType, sExecStatus, sContainer, sLastError;
	String sVersionInfo;
	boolean bDisconnect;
	boolean bMainConnection;
	boolean bWasOpen;

	/**
	 * Has no outpost and no server reference; checkServers fills those in afterwards.
	 */
	public ServDef( String srvName, String [] sDefs, ServiceDefinition sd, LxmpConnection lxc )
	{
		op = null;
		siRef = null;
		SrvName = srvName;

		// The service file always comes from the outer service folder.
		if (servFile == null) servFile = srvFld.getServiceFile();

		// Without a template definition the groups are loaded from the service file; otherwise a
		// new ServiceDefinition is built from the given one.
		if (sd == null)
			sdGroups = ServiceDefinition.getDefinition( servFile, vSrvDefs, lxc );
		else
			sdGroups = new ServiceDefinition( sd );

		applyGroupDefinitions( sDefs );

		sExecStatus = "skipped";
		sServerType = "other";
	}

	/**
	 * The server reference comes from the outpost when there is one, otherwise it is the local
	 * server.
	 */
	public ServDef( String srvName, OutPost opr, String [] sDefs, ServiceDefinition sd, LxmpConnection lxc )
	{
		SrvName = srvName;

		op = opr;
		if (op != null)
			siRef = op.srvRef;
		else
			siRef = LxPortal.localServer;

		if (servFile == null) servFile = srvFld.getServiceFile();

		if (sd == null)
			sdGroups = ServiceDefinition.getDefinition( servFile, vSrvDefs, lxc );
		else
			sdGroups = new ServiceDefinition( sd );

		applyGroupDefinitions( sDefs );

		sExecStatus = "skipped";
		sServerType = "other";
	}

	/**
	 * Resets the groups and applies "name=flag" pairs separated by ';'. A flag of 0, or one that
	 * does not parse (marked with -13), leaves the group out. A negative flag makes the group
	 * optional and a positive one makes it mandatory. Example: "OS=1;DB=-1;X=0" lists OS and DB,
	 * with DB optional.
	 */
	public void applyGroupDefinitions( String [] sDefs )
	{
		StringTokenizer stDefs;
		Vector vGroups;
		String sGroup, sGroupName;
		int iA, iX, iY, iFlag;

		sDisplay = sDefs[0];
		sDefString = sDefs[1];

		stDefs = new StringTokenizer( sDefString, ";" );
		iY = stDefs.countTokens();
		if (iY > 0) sGrpList = new String [iY];

		sdGroups.resetGroups();

		vGroups = new Vector();
		for (iA = 0; iA < iY; iA++)
		{
			sGroup = stDefs.nextToken();
			iX = sGroup.indexOf( "=" );
			if (iX <= 0) continue;
			sGroupName = sGroup.substring( 0, iX );
			iFlag = 0;
			try
			{
				iFlag = Integer.parseInt( sGroup.substring( iX+1 ) );
			}
			catch (NumberFormatException e)
			{
				iFlag = -13;
			}

			if (iFlag == -13) continue;

			if (iFlag == 0) continue;

// group optional = true
			boolean bNonMandatory = false;
			if ( iFlag < 0 ) bNonMandatory = true;
			sdGroups.adjustOptional( sGroupName, bNonMandatory );

			vGroups.addElement( sGroupName );
		}

		iY = vGroups.size();
		if (iY > 0)
		{
			sGrpList = new String[iY];
			for (iA = 0; iA < iY; iA++)
				sGrpList[iA] = (String )vGroups.elementAt( iA );
		}

		DebgMesg( "++ applyGroupDefinitions: file = " + servFile + "; sDisplay = " + sDisplay +
			"; details = " + sDefString );
	} // End applyGroupDefinitions()

	/**
	 * Opens the connection on first use and returns it, or null with sLastError set. The local
	 * host gets a direct connection and a connected outpost gets one through it. Otherwise the
	 * method logs in through the outpost, takes its login connection and sets bDisconnect so
	 * setLxmpConnection(null) disconnects later. Version info is read once, after the first
	 * successful open.
	 */
	public LxmpConnection enableConnection( String sTarget )
	{
		sLastError = null;

		if (lxmp == null)
		{
			if (SrvName.equalsIgnoreCase( LxPortal.sHostName ))
			{
				lxmp = new LxmpConnection();
				lxmp = openConnection( lxmp );
			}
			else if (op == null)
			{
				sLastError = setError( SrvName, "enableConnection", sTarget, "OutPost undefined" );
				return( lxmp );
			}
			else if (op.isServerUpAndConnected( false, true ))
			{
				lxmp = new LxmpConnection( op );
				lxmp = openConnection( lxmp );
			}
			else
			{
				String sErr;
				sErr = op.doJustLogin( false, 1 );
				if (sErr != null)
				{
					sLastError = setError( SrvName, "enableConnection", sTarget, sErr );
					return( lxmp );
				}
				lxmp = op.getLxmpLoginRemote();
				if (lxmp != null) bDisconnect = true;
			}

			if (lxmp == null)
			{
				sLastError = setError( SrvName, "enableConnection", sTarget, "can't open server connection" );
				return( lxmp );
			}

			if (sVersionInfo == null)
				getVersionInfo();
		}

		return( lxmp );
	}

	/**
	 * Number of groups kept by applyGroupDefinitions; zero before any definition applies.
	 */
	public int getNumberOfGroups()
	{
		int iRet = 0;
		if (sGrpList != null)
			iRet = sGrpList.length;
		return( iRet );
	}

	/**
	 * Requires an open connection: a remote server is asked for its version, and the local one
	 * reports the portal's name and version.
	 */
	public void getVersionInfo()
	{
		if (lxmp.isRemote())
			sVersionInfo = LxmpUtils.getVersionInfo( lxmp, 0x02 );
		else
			sVersionInfo = LxPortal.sPortalName + " " + LxPortal.sPortalFullVersion;
	}

	/**
	 * Returns the opened connection, or null with the error logged and stored in sLastError.
	 */
	private LxmpConnection openConnection( LxmpConnection lxmArg )
	{
		try
		{
			lxmArg.openLxmpConnection();
		}
		catch ( Exception e )
		{
			sLastError = setError( lxmArg.getShortHostName(), "openConnection", lxmArg.getHostAndIP(),
				e.getMessage());
			lxmArg = null;
		}
		return( lxmArg );
	}
} // End class ServDef


/**
 * Tests one server's rows off the calling thread. It is static, so it reaches the owning ConfigLib
 * through the outer field.
 */
static class TestThread extends Thread
{
	private final ConfigLib outer;
	ViewConfiguration vwCfg;
	int iSeq;

	public TestThread( ConfigLib cl, ViewConfiguration vw, int iS )
	{
		super( "TestThread-" + iS );

		outer = cl;
		vwCfg = vw;
		iSeq = iS;
	}

	/**
	 * Exceptions from executeTest become the message text. Each thread decrements the shared
	 * counter, and the thread that brings it to zero calls rebuildRow(-1, -1, message) with its
	 * own message only.
	 */
	public void run()
	{
		String sMsg;

		sMsg = null;
		try
		{
			outer.executeTest( vwCfg, iSeq );
		}
		catch (Exception e)
		{
			sMsg = "Unexpected exception [" + e.getMessage() + "]";
			e.printStackTrace();
		}

		outer.iServDone--;

		if (outer.iServDone <= 0)
			vwCfg.rebuildRow( -1, -1, sMsg );
	}
} // End class TestThread


} // End class ConfigLib

/************************ End of ConfigLib *******************************/
