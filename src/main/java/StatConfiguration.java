/*
 * Shows a modal status dialog listing, per involved server, the active scans of one configuration
 * or of every configuration below a folder, and lets the user kill a scan, delete its output, or
 * bundle all servers' output into a tar container to download or mail. The constructor asks
 * ConfigLib for the servers and fills the table through buildPlanMatrix, disposing itself with a
 * message when nothing is running. Selecting a row leads valueChanged to readPlanDetails, which
 * fetches and caches a PlanStatus, fills the Details tab and sets the buttons. Download and Mail
 * collect customer details first, then run collectOutput on a LoadThread while the dialog is
 * disabled; postOutputHandling restores it on the event thread. The parallel arrays planList,
 * planStatObj, sServerRefs and startTimeDt follow the table rows and are rebuilt together with
 * plnMatrix.
 */
import java.awt.BorderLayout;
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
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class StatConfiguration extends JDialog implements ActionListener, ListSelectionListener, ChangeListener, WindowListener, TimerListener
{
  /**
   * Set once windowClosing has disposed the dialog, so a repeated closing event does nothing.
   */
  private boolean bAlreadyClosed;
  /**
   * Set after a successful download; asks before downloading again, and makes closing delete the
   * output on the servers.
   */
  private boolean bAlreadyDownloaded;
  /**
   * True when the dialog was opened on a Configuration; false means every Configuration below the
   * folder is covered, and Download and Mail are hidden.
   */
  private boolean bConfigSpecified;
  private static final boolean bDebugMode = false;

  /**
   * Becomes true only as the last step of a constructor run that got all the way through.
   */
  public boolean bIsValid;

  /**
   * Set after a successful mail; asks before mailing again, and makes closing delete the output on
   * the servers.
   */
  private boolean bMailSendBefore;
  /**
   * True while a mouse button is held inside the plan table; valueChanged ignores selection events
   * during that time.
   */
  boolean bMousePressed  = false;

  private eSwingButton btnClose;
  private eSwingButton btnDelete;
  private eSwingButton btnDownload;
  private eSwingButton btnKill;
  private eSwingButton btnMail;

  /**
   * Configuration folders found below a non-configuration folder; getJustServices matches plan ids
   * against their prefixes.
   */
  private Vector cfgChilds  = new Vector();
  private ConfigLib cfgCur;
  private Configuration cfgFld;
  /**
   * The configuration's folder name, or "srv" for a folder; part of the output file names in
   * collectOutput.
   */
  private String cfgName;

  private CustomerDetailsDialog ctDialog;

  private DefaultListSelectionModel defListModel;

  private eTimer eTmr;

  /**
   * Passed as the horizontal scroll bar policy, where Swing's value 30 means shown only when
   * needed.
   */
  private static final int HSCROLL    = 30;
  /**
   * Component whose cursor switchCursor changes: the parent frame while the constructor runs, this
   * dialog afterwards.
   */
  private Container fCursor;

  /**
   * Passed to setAutoResizeMode, where 0 turns automatic column resizing off.
   */
  private static final int NORESIZE   = 0;
  private static final int ht         = 350;
  private int iNrServers;

  /**
   * Column widths handed to TableView.calcColumnSizes for the details table.
   */
  private static int iDescWidth[]     = new int[] {160,305};
  /**
   * Column widths handed to TableView.calcColumnSizes for the plan table.
   */
  private static int iPlanWidth[]     = new int[] {120,190,140};

  private JTable jTableDesc;
  private JTable jTablePlan;

  /**
   * Folder shown as the caption of the customer details dialog; for a configuration this is its
   * parent folder.
   */
  private Folder lxParent;
  private LxActionListener lxa;
  private LxmpConnection lxmp;

  private Mailer mailer;
  /**
   * Cursor saved by switchCursor(0) and restored by switchCursor(1); null when no wait cursor is
   * active.
   */
  private Cursor myCursor;

  private URLInfo outputUrlInfo;

  /**
   * Plan id per table row, or "-" for a placeholder row; entries become null once their output has
   * been deleted.
   */
  private String planList[] = new String[0];
  /**
   * Status cached per table row, null until it has been fetched.
   */
  private PlanStatus planStatObj[];
  /**
   * Shared slot: getPlanStatus writes the fetched status here and callers read it straight after
   * the call.
   */
  private PlanStatus planStatus;
  /**
   * Table rows of server name, short plan name and status text.
   */
  private String plnMatrix[][];

  /**
   * Per-server messages collected by collectOutput and shown one by one in postOutputHandling.
   */
  private String sErrorList[];
  private String sLoadError;
  /**
   * Server index per table row, stored as text and passed to getLxmpConnectionOfServer.
   */
  private String sServerRefs[] = new String[0];
  private static final String sTitle  = "Service Status";

  private String savedTitle;
  /**
   * Start time remembered per row, so the Details tab still shows it when a later status carries
   * none.
   */
  private String startTimeDt[];

  private StatusTableModel statModDesc;
  private StatusTableModel statModPlan;

  private JTabbedPane tabPane;

  /**
   * Passed as the vertical scroll bar policy, where Swing's value 20 means shown only when needed.
   */
  private static final int VSCROLL    = 20;
  private static final int wt         = 500;

public StatConfiguration(Frame frParent, Folder lxParent, LxActionListener lxa, LxmpConnection lxmp)
{
  super(frParent, "Execution Status of " + lxParent.lxFolderName, true);
  String errText;
  Object folTree;

  // Kept hidden; the caller decides whether to show it, for instance after checking bIsValid.
  setVisible(false);
  this.lxa = lxa;
  this.lxmp = lxmp;

  setSize(wt,ht);
  // While the dialog is not yet built, wait cursors are shown on the parent frame.
  fCursor = frParent;
  LxPortal.setDialogLocation(this);

  // A plain folder: gather every Configuration below it breadth-first; their plans are matched in
  // getJustServices.
  if (!(lxParent instanceof Configuration))
  {
    this.lxParent = lxParent;
    bConfigSpecified = false;
    cfgName = "srv";

    for (Enumeration e = lxParent.breadthFirstEnumeration(); e.hasMoreElements();)
    {
      folTree = e.nextElement();
      if (folTree instanceof Configuration)
        cfgChilds.addElement((Configuration) folTree);
    }
  }
  else
  {
    cfgFld = (Configuration) lxParent;
    cfgName = cfgFld.lxFolderName;
    // The field now holds the configuration's parent, while ConfigLib below still receives the
    // configuration itself through the parameter.
    this.lxParent = (Folder) lxParent.getParentFolder();
    bConfigSpecified = true;
  }

  cfgCur = new ConfigLib(lxParent, this.lxa, this.lxmp);

  // Any initial ConfigLib error ends setup; bIsValid keeps its default false.
  if ((errText = cfgCur.getInitialError()) != null)
  {
    myMsg(errText);
    dispose();

    return;
  }

  bIsValid = false;
  setResizable(false);

  if (!bConfigSpecified)
  {
    // Only a plain folder needs its server list built first; on failure the constructor returns
    // with bIsValid false.
    if ((errText = cfgCur.buildServerList(0, lxParent.srvRef, this.lxmp.getShortHostName())) != null)
    {
      myMsg(errText);

      return;
    }
  }

  // Wait cursor around the server lookup, which can block.
  switchCursor(0);
  iNrServers = cfgCur.getInvolvedServers(bConfigSpecified);
  switchCursor(1);

  if (iNrServers <= 0)
  {
    myMsg("Unable to determine list of involved servers.");
    dispose();

    return;
  }

  // errText is still null here, because both earlier checks returned null.
  if (bConfigSpecified || cfgChilds.size() > 0)
  {
    switchCursor(0);
    plnMatrix = buildPlanMatrix();
    switchCursor(1);
  }
  else
  {
    errText = "No scan active since no configuration is existing";
  }

  // Nothing to show: the configuration is set inactive until it no longer reports itself locked,
  // connections are closed, and the reason is shown.
  if (plnMatrix == null)
  {
    while (bConfigSpecified && cfgFld.isFolderLocked())
      cfgFld.setFolderActive(false);

    if (errText == null)
    {
      errText = "Currently no scans active.";
      if (bConfigSpecified)
        errText = "Currently no scan executing for " + cfgFld.lxFolderName;
    }

    closeLxmpConnections();
    myMsg(errText);
    dispose();

    return;
  }

  // A configuration with more than one row is marked active unless it is already locked.
  if (bConfigSpecified && plnMatrix.length > 1)
    if (!cfgFld.isFolderLocked())
      cfgFld.setFolderActive(true);

  prepareGUI();
  // From here on wait cursors go on this dialog.
  fCursor = this;
  bIsValid = true;
}

public void actionPerformed(ActionEvent e)
{
  int iRow;
  String cmdText = e.getActionCommand();

  // Close is handled before the row check because it does not need a selection.
  if (cmdText.equals("Close"))
  {
    if (closeConditionally())
    {
      switchCursor(1);
      closeLxmpConnections();
      dispose();
    }

    return;
  }

  // All other commands act on the selected plan row and do nothing without one.
  iRow = jTablePlan.getSelectedRow();
  if (iRow < 0)
    return;

  if (cmdText.equals("Kill"))
  {
    switchCursor(0);
    killScan(iRow);
    switchCursor(1);
  }
  else if (cmdText.equals("Delete"))
  {
    // Any answer other than OK cancels the delete.
    if (MessageDialog.okCancelMessage(sTitle, "Prepared output will be permanently deleted on involved server(s).\nDo you want to proceed?",this) != 0)
      return;
    String errorText = deleteOutput(iRow);
    if (errorText == null)
      errorText = "Delete completed succesfully";
    myMsg(errorText);

    // The rows are rebuilt after deleting; when no active scan remains the dialog closes,
    // otherwise the table gets the new rows.
    plnMatrix = buildPlanMatrix();
    if (plnMatrix == null)
    {
      closeLxmpConnections();
      dispose();
    }
    else
    {
      statModPlan.setDataVector(plnMatrix, PlanProgressStatus.planTitle);
      statModPlan.fireTableDataChanged();
    }
  }
  else if (cmdText.equals("Mail"))
  {
    if (bMailSendBefore)
      if (MessageDialog.yesNoMessage(sTitle, "Output has been mailed already.\nDo you want to mail it again?",this) != 0)
        return;

    // When mail settings are still missing the wizard is shown; if the mailer still cannot mail
    // afterwards, the Mail button is disabled.
    if (mailer.isMailSettingsToBeDone())
    {
      MailWizard mailWiz = new MailWizard(JOptionPane.getFrameForComponent(this), mailer);
      if (mailWiz == null)
      {
        btnMail.setEnabled(false);
        myMsg("Failure while retrieving mail settings.");
        return;
      }
      else
      {
        mailWiz.setVisible(true);
        if (!mailer.mail())
        {
          btnMail.setEnabled(false);
          return;
        }
      }
    }
    // Opens the customer details dialog; "eXit" signals that the user cancelled and needs no
    // message.
    String errorText = prepareServiceFile(null);
    if (errorText != null)
    {
      if (!errorText.equals("eXit"))
        myMsg(errorText);

      return;
    }
    else
      startOutputThread(false, iRow);
  }
  else if (cmdText.equals("Download"))
  {
    String errorText;
    if (bAlreadyDownloaded)
      if (MessageDialog.yesNoMessage(sTitle, "Output has been downloaded already.\nDo you want to download again?",this) != 0)
        return;

    // Same customer details step as for mail; only the flag passed to the output thread differs.
    errorText = prepareServiceFile(null);
    if (errorText != null)
    {
      if (!errorText.equals("eXit"))
        myMsg(errorText);
      return;
    }
    else
      startOutputThread(true, iRow);
  }
}

/**
 * Asks every server for its active plans and turns them into rows [server, folder name, status,
 * server index, plan id]. Servers without a connection or without matching plans add a placeholder
 * row and count as not ready. Null comes back when there are no rows or when every row is a
 * placeholder: with two servers, one not logged in and one running two plans, there are three rows
 * and one not ready, so a three-row matrix results; with both not logged in, two rows and two not
 * ready give null.
 */
private String[][] buildPlanMatrix()
{
  Vector vcIntermediate = new Vector();
  LxmpConnection lxmpCon;
  String detail[];
  int iCnt;
  int iRow;
  String plans[];
  // Profile-and-host string passed to getActivePlans for every server.
  String profileService = LxPortal.PROFILE + "@" + LxPortal.sHostName + ";";
  String serverName;
  int serverNotReady = 0;
  String matrix[][];

  for (iRow = 0; iRow < iNrServers; iRow++)      // scan over all servers
  {
    lxmpCon = cfgCur.getLxmpConnectionOfServer(iRow);
    // No connection: a placeholder row whose plan id "-" keeps readPlanDetails from querying the
    // server.
    if (lxmpCon == null)
    {
      detail = new String[5];
      detail[0] = cfgCur.getNameOfServer(iRow);
      detail[1] = "-";
      detail[2] = "Not logged-in";
      detail[3] = "" + iRow;
      detail[4] = "-";
      if (bConfigSpecified)
        detail[2] = "Server unavailable";

      vcIntermediate.addElement(detail);
      serverNotReady++;
      continue;
    }
    plans = null;
    serverName = cfgCur.getNameOfServer(iRow);

    // With no configuration a placeholder is added, but the server is still queried below, so real
    // rows may follow it.
    if (!bConfigSpecified && cfgChilds.size() <= 0)
    {
        detail = new String[5];
        detail[0] = serverName;
        detail[1] = "-";
        detail[2] = "No configuration defined";
        detail[3] = "" + iRow;
        detail[4] = "-";
        vcIntermediate.addElement(detail);
        serverNotReady++;
    }

    try
    {
      // getActivePlans gives a flat array of pairs (plan id, status text); getJustServices keeps
      // only the pairs of this dialog's configurations.
      plans = Plan.getActivePlans(lxmpCon, profileService);
      if (plans != null)
        plans = getJustServices(plans);
    }
    catch (JHLException plEx)
    {
      // A failed query becomes one pair with plan id "-" and the message as its status, so it
      // shows as a normal row rather than a not-ready one.
      plans = new String[2];
      plans[0] = "-";
      plans[1] = plEx.getMessage();
    }

    if (plans != null)
    {
      // Steps through the pairs two at a time; the folder name is looked up from the plan id.
      for (iCnt = 0; iCnt < plans.length; iCnt += 2)           // scan active plans for this server
      {
        detail = new String[5];
        detail[0] = serverName;
        detail[1] = lxa.getFolderNameViaIdnumber(plans[iCnt]);
        detail[2] = plans[iCnt + 1];
        detail[3] = "" + iRow;
        detail[4] = plans[iCnt];
        vcIntermediate.addElement(detail);
      }
    }
    else
    {
        detail = new String[5];
        detail[0] = serverName;
        detail[1] = "-";
        detail[2] = "No multi-server scans";
        detail[3] = "" + iRow;
        detail[4] = "-";
        vcIntermediate.addElement(detail);
        serverNotReady++;
    }

  }       // finished with scanning all servers

  detail = null;
  // planList stays null when null is returned below.
  planList = null;

  if (vcIntermediate.size() <= 0 || serverNotReady >= vcIntermediate.size())
    return null;

  // All per-row arrays are made anew at the row count, so cached statuses and start times are
  // dropped on each rebuild.
  matrix = new String[vcIntermediate.size()][3];
  sServerRefs = new String[vcIntermediate.size()];
  planList = new String[vcIntermediate.size()];
  planStatObj = new PlanStatus[vcIntermediate.size()];
  startTimeDt = new String[vcIntermediate.size()];

  for (iRow = 0; iRow < vcIntermediate.size(); iRow++)
  {
    detail = (String[]) vcIntermediate.elementAt(iRow);
    planList[iRow] = detail[4];
    matrix[iRow][0] = detail[0];
    // Only the part before the first '@' of the folder name is shown.
    matrix[iRow][1] = getShortName(detail[1]);
    matrix[iRow][2] = detail[2];
    sServerRefs[iRow] = detail[3];
  }

  vcIntermediate = null;

  return matrix;
}

/**
 * Drops the main connection and the ConfigLib; cfgCur is null afterwards, so this has to be the
 * last step of shutting down.
 */
public void clearLxmpConnection()
{
  lxmp = null;
  if (cfgFld != null)
    cfgFld.setActiveData(null);
  if (cfgCur != null)
  {
    cfgCur.setLxmpConnection(null);
    cfgCur = null;
  }
}

/**
 * Once output has been mailed or downloaded, closing needs confirmation and deletes the output for
 * all rows; cancelling keeps the dialog open.
 */
private boolean closeConditionally()
{
  if (bMailSendBefore || bAlreadyDownloaded)
  {
    if (MessageDialog.okCancelMessage(sTitle, "Processed scan results on all server(s) will be deleted.",this) != 0)
      return false;

    deleteOutput(-1);
  }

  return true;
}

/**
 * Stops polling, closes every server connection except the main one held in lxmp, then clears the
 * references.
 */
private void closeLxmpConnections()
{
  stopTimer();
  LxmpConnection lxmpCon;
  for (int iIdx = 0; iIdx < iNrServers; iIdx++)
  {
    lxmpCon = cfgCur.getLxmpConnectionOfServer(iIdx);
    if (lxmpCon != null)
    {
      if (!lxmpCon.equals(lxmp))
        cfgCur.closeLxmpConnection(lxmpCon.getHostName(), iIdx);
      lxmpCon = null;
    }
  }

  clearLxmpConnection();
}

/**
 * Runs on the LoadThread. For each server it makes sure a status exists, copies that server's
 * output onto the main connection, records the server's result in ConfigLib and notes a
 * "source;name" entry; then it writes the service description, packs everything into one tar and
 * downloads or mails it. The files are output/<profile>@<host>-<cfgName> with .txt and .tar.
 * Reasons for skipping a server go to sErrorList; the return value is the message to show, or
 * null.
 */
private String collectOutput(boolean bDownload)        // main routine for retrieving scan results from involved server(s)
{
  String errBuf;
  String errText = null;
  int iIdx;
  String lsInput;
  LxmpConnection lxmpCon;
  String outFile = LxPortal.PROFILE + "@" + lxmp.getShortHostName() + "-" + cfgName;
  String outPath = "output/" + outFile + ".txt";
  outFile = "output/" + outFile + ".tar";
  Vector vcContList = new Vector();

  sErrorList = new String[iNrServers];
  errBuf = "";
  for (iIdx = 0; iIdx < iNrServers; iIdx++)
  {
    lxmpCon = cfgCur.getLxmpConnectionOfServer(iIdx);
    if (lxmpCon == null)
    {
      sErrorList[iIdx] = "Output of execution on server " + cfgCur.getNameOfServer(iIdx) + " will be skipped.\n" +
                         "Reason: no connection to server.";
      continue;
    }
    lsInput = lxmpCon.getShortHostName();

    // Status is fetched only when none is cached; getPlanStatus leaves the result in planStatus.
    if (planStatObj[iIdx] == null)
    {
      LxPortal.statusShow("Requesting status details from " + lsInput + "...");
      errText = getPlanStatus(planList[iIdx], lxmpCon);
      planStatObj[iIdx] = planStatus;
      if (errText != null)
        sErrorList[iIdx] = "Output of execution on server " + lxmpCon.getShortHostName() + " will be skipped.\n" +
                           "Reason: failed to get execution status.\nDetails: " + errText;
    }

    // Without a status the server is recorded as "skipped"; errors from recording build up in
    // errBuf, one per line.
    if (planStatObj[iIdx] == null)
    {
      errText = cfgCur.setServerDetails(lsInput, "skipped", null);
      if (errText != null)
      {
        if (errBuf.length() > 0)
          errBuf += "\n";

        errBuf += errText;
      }

      continue;
    }

    planStatus = planStatObj[iIdx];
    lsInput = planStatus.getPlanOutput();
    LxPortal.statusShow("Retrieving output from " + lxmpCon.getShortHostName() + "...");
    String resultExtension;
    try
    {
      // Copies the server's output to the main connection; the returned name is used for the
      // container entry.
      resultExtension = Plan.getOutputRemoteMulti(lsInput, lxmp, lxmpCon);
      errText = null;
    }
    catch (JHLException tarEx)
    {
      errText = "Warning: exception while fetching output from server " + lxmpCon.getShortHostName() +
                "\nDetails: " + tarEx.getMessage();
      resultExtension = null;
    }
    if (errText != null)
    {
      sErrorList[iIdx] = errText;
      errText = cfgCur.setServerDetails(lxmpCon.getShortHostName(), "skipped", null);

      if (errText != null)
      {
        if (errBuf.length() > 0)
          errBuf += "\n";
        errBuf += errText;
      }
    }
    else
    {
      // Renames the container after the server: "abc.tar.gz" from server "srv1" finds ".tar" at 3
      // and becomes "srv1.tar.gz"; a name without ".tar" is kept.
      lsInput = makeContainerName(lxmpCon.getShortHostName(), resultExtension);
      errText = cfgCur.setServerDetails(lxmpCon.getShortHostName(), makeStatus(planStatus.getPlanStat()), lsInput);
      if (errText != null)
      {
        if (errBuf.length() > 0)
          errBuf += "\n";
        errBuf += errText;
      }
      vcContList.addElement(resultExtension + ";" + lsInput);
    }

    lxmpCon = null;
  }                             // finished collection of all requested outputs

  // Any recording error stops the run before anything is packed.
  if (errBuf.length() > 0)
    return errBuf;

  LxPortal.statusShow("Preparing output description...");
  // Writes the service description; "eXit" here means the user declined to go on with missing
  // containers, which needs no message.
  errText = prepareServiceFile(outPath);
  if (errText != null)
  {
    if (errText.equals("eXit"))
      errText = null;

    return errText;
  }

  if (vcContList.size() <= 0)
    return "No output containers determined.";

  // The description file goes into the container as service_info.xml.
  vcContList.addElement(outPath + ";service_info.xml");
  String outCont[] = new String[vcContList.size()];
  for (iIdx = 0; iIdx < outCont.length; iIdx++)
    outCont[iIdx] = (String) vcContList.elementAt(iIdx);

  try
  {
    LxPortal.statusShow("Preparing output container...");
    // A false result from createTar marks the container as failed.
    if (LxmpUtils.createTar(lxmp, outFile, outCont, true) == false)
      outFile = null;
  }
  catch (JHLException tarEx)
  {
    return "Exception while creating output container [" + tarEx.getMessage() + "]";
  }
  if (outFile == null)
    return "Failed to create output container.";

  String ops = "mailing";
  if (bDownload)
    ops = "downloading";

  try               // downloading or mailing
  {
    // URL of the tar file on the main connection's host, used by both download and mail.
    outputUrlInfo = new URLInfo("http", lxmp.getIPAddress(), lxmp.getHostName(), lxmp.getPort(), "/" + outFile, lxmp.isRemote());
    if (bDownload)
    {
      LxPortal.statusShow("");
      errText = NetworkUtilities.downLoad(JOptionPane.getFrameForComponent(this), outputUrlInfo, true, lxmp.getUserID(), lxmp, outFile);
      if (errText != null)
        errText = "Download failed.\nDetails: " + errText;
      else
        bAlreadyDownloaded = true;
    }
    else
    {
      LxPortal.statusShow("Start mail procedure...");
      // "#bad" ends without a message; on success the confirmation text is returned and shown
      // through the same path as errors.
      errText = PlanProgressStatus.sendMail(outputUrlInfo, mailer, lxmp, outFile);
      if (errText == null)
      {
        errText = "Mail sent to SMTP server on " + mailer.smtpServer;
        bMailSendBefore = true;
      }
      else if (errText.equals("#bad"))
        errText = null;
    }
  }
  catch (Exception outEx)
  {
    errText = "Exception while " + ops +" " + outFile + " [" + outEx.getMessage() + "]";
  }

  return errText;
}

/**
 * Deletes output for one row, or for all rows when iRow is negative or a configuration is open.
 * For all rows it first checks that every row has a connection and a plan id. iCnt starts at the
 * row count and drops for rows outside the request, rows without status and successful deletes, so
 * what is left counts failures: with 3 rows and row 1 deleted, rows 0 and 2 bring it to 1 and a
 * success brings it to 0.
 */
private String deleteOutput(int iRow)   // delete scan results
{
  LxmpConnection lxmpCon;
  int iIdx;
  int iCnt          = iRow;
  boolean bAll      = false;
  String errText    = null;

  if (iRow < 0 || bConfigSpecified)
  {
    bAll = true;
    iIdx = 0;

    while (iIdx < planList.length)
    {
      lxmpCon = cfgCur.getLxmpConnectionOfServer(sServerRefs[iIdx]);

      if (lxmpCon == null || planList[iIdx] == null)
      {
        errText = "???";
        if (lxmpCon == null)
          errText = "lxmpConnection";
        else if (planList[iIdx] == null)
          errText = "planList";
        else if (planStatObj[iIdx] == null)
          errText = "planStatObj";

        return "Internal administration is corrupt [" + errText + "]";
      }
      else
        iIdx++;
    }
  }

  // For a plain folder, a plan id such as "#ndcfgA@x" names its configuration between position 3
  // and the first '@' ("cfgA"), which is selected in ConfigLib before deleting.
  if (!bConfigSpecified)
  {
    int iInd;
    String cfgString = planList[iCnt];
    if (cfgString.startsWith("#nd"))
    {
      iInd = cfgString.indexOf("@");
      if (iInd > 0)
      {
        cfgString = cfgString.substring(3, iInd);
        if (cfgString.length() > 0)
          cfgCur.selectConfiguration(cfgString);
      }
    }
  }

  // iCnt counts the entries that could not be deleted
  for (iIdx = 0, iCnt = planList.length; iIdx < planList.length;  iIdx++)
  {
    if (!bAll && iRow != iIdx)
    {
      iCnt--;
      continue;
    }

    lxmpCon = cfgCur.getLxmpConnectionOfServer(sServerRefs[iIdx]);

    // Status is fetched when missing, except for placeholder rows.
    if (planStatObj[iIdx] == null && !"-".equals(planList[iIdx]))
    {
      getPlanStatus(planList[iIdx], lxmpCon);
      planStatObj[iIdx] = planStatus;
    }

    // A row without status is treated as finished and cleared.
    if (planStatObj[iIdx] == null)
    {
      iCnt--;
      planList[iIdx] = null;
      planStatObj[iIdx] = null;

      continue;
    }

    // Deleted rows are cleared so later calls treat them as gone.
    if (deletePlanOutput(planList[iIdx], lxmpCon, planStatObj[iIdx].getPlanOutput()))
    {
      iCnt--;
      planList[iIdx] = null;
      planStatObj[iIdx] = null;
    }
    lxmpCon = null;
  }

  cfgCur.deleteExtraProfiles(true);
  if (iCnt > 0)
    errText = "Warning: delete partially completed [failed on " + iCnt + " server(s)]";

  if (bConfigSpecified)
    cfgFld.setFolderActive(false);

  return errText;
}

/**
 * Deletes the output file when one is known (failure only warns), then resets the plan; only a
 * successful reset counts as deleted. Exceptions are shown and give false.
 */
private boolean deletePlanOutput(String strPlan, LxmpConnection lxmpCon, String strPlanOut)
{
  boolean bDeleted = false;

  try
  {
    if (strPlanOut != null)
    if (!Plan.deleteOutput(lxmpCon, strPlanOut))
      myMsg("Warning: failed to delete on server " + lxmpCon.getShortHostName() + ".");

    if (Plan.resetPlan(strPlan, lxmpCon, 2))
      bDeleted = true;
    else
      myMsg("Warning: failed to delete scan on server " + lxmpCon.getShortHostName() + ".");
  }
  catch (JHLException resetEx)
  {
    myMsg(resetEx.getMessage());
  }

  return bDeleted;
}

/**
 * Sets all four action buttons for a row, and also leaves that row's cached status in planStatus.
 * A running plan enables only Kill, and only when whichActions returns 2. A ready plan, or a row
 * with no status, enables Delete (when a status exists) and, for a configuration, Download and
 * Mail, but only if otherServersReady agrees; Mail also needs a working mailer.
 */
private void disableButtons(int iRow)
{
  btnKill.setEnabled(false);
  btnDelete.setEnabled(false);

  if (iRow < 0)
  {
    btnDownload.setEnabled(false);
    btnMail.setEnabled(false);

    return;
  }

  boolean bServersReady = true;
  if ((planStatus = planStatObj[iRow]) != null)
  {
    bServersReady = false;
    if (!planStatus.isPlanReady())
    {
      if (PlanStatus.whichActions(planStatus.getPlanStat()) == 2)
        btnKill.setEnabled(true);
    }
    else
      bServersReady = true;
  }

  if (bServersReady)
  {
    if (otherServersReady(iRow))
    {
      if (planStatus != null)
        btnDelete.setEnabled(true);

      if (bConfigSpecified)
      {
        btnDownload.setEnabled(true);
        if (mailer.mail())
          btnMail.setEnabled(true);

        return;
      }
    }
  }
  btnDownload.setEnabled(false);
  btnMail.setEnabled(false);
}

/**
 * Builds a label/value table from descTitle and the current planStatus; the fixed indexes up to 10
 * require descTitle to have at least 11 entries. With no status it returns without touching the
 * table or the buttons.
 */
private void fillDetailValues(int iRow)
{
  String detailsOut[][] = new String[PlanProgressStatus.descTitle.length][2];
  for (int iIdx = 0; iIdx < PlanProgressStatus.descTitle.length; iIdx++)
    detailsOut[iIdx][0] = PlanProgressStatus.descTitle[iIdx];

  if (planStatus == null)
  {
    detailsOut[4][1] = "Inactive";
    return;
  }

  detailsOut[0][1] = planStatus.getShortUserProfileName();
  detailsOut[1][1] = planStatus.getShortUserService();
  detailsOut[2][1] = planStatus.getShortPlanName();
  detailsOut[3][1] = planStatus.getPlanSequence();
  detailsOut[4][1] = planStatus.getPlanState();
  detailsOut[5][1] = planStatus.getShortDescription();
  detailsOut[6][1] = planStatus.getQuestion();

  // A start time in the status is stored for the row; when it is missing, the stored one is shown.
  String timings[] = planStatus.getTimeArray();
  if (timings != null)
  {
    detailsOut[7][1] = timings[0];
    detailsOut[8][1] = timings[1];
    detailsOut[9][1] = timings[2];
    if (timings[0] != null)
      startTimeDt[iRow] = timings[0];
    else
      detailsOut[7][1] = startTimeDt[iRow];
  }
  else
  {
    detailsOut[7][1] = startTimeDt[iRow];
    detailsOut[8][1] = "";
    detailsOut[9][1] = "";
  }

  detailsOut[10][1] = planStatus.getPlanOutput();

  if (statModDesc != null)
  {
    statModDesc.setDataVector(detailsOut, PlanProgressStatus.descTableTitle);
    // The structure-changed event resets the columns, so the widths are applied again afterwards.
    statModDesc.fireTableStructureChanged();
    statModDesc.fireTableDataChanged();
    TableView.calcColumnSizes(jTableDesc, iDescWidth);
  }

  disableButtons(iRow);
}

/**
 * Filters the flat (plan id, status) pairs. For a configuration, ids must start with its plan
 * prefix plus "@". For a plain folder, an id must start with some child configuration's prefix
 * plus "@" and also contain "@<profile>@<host>-" after its first character. Gives null when
 * nothing is kept, a shorter copy when some pairs were dropped, and the same array when all were
 * kept.
 */
private String[] getJustServices(String strArray[])
{
  if (strArray == null || strArray.length <= 0)
    return null;

  Vector vcJustServ;
  int iCnt;
  int iIdx;
  String strServName;
  String strPrefix  = null;

  if (bConfigSpecified)
    strPrefix = cfgCur.getPlanPrefixString(cfgFld);
  else
    strPrefix = '@' + LxPortal.PROFILE + '@' + LxPortal.sHostName + '-';

  vcJustServ = new Vector();

  for (iIdx = 0; iIdx < strArray.length; iIdx += 2)
  {
    strServName = strArray[iIdx];
    if (strServName == null || strServName.length() <= 0)
      continue;

    if (!bConfigSpecified)
    {
      int iInd = -1;

      for (iCnt = 0; iCnt < cfgChilds.size(); iCnt++)
      {
        Configuration cfgWrk = (Configuration) cfgChilds.elementAt(iCnt);
        if (!strServName.startsWith(cfgCur.getPlanPrefixString(cfgWrk) + "@"))
          continue;

        if (strServName.indexOf(strPrefix) > 0)
        {
          iInd = 1;
          break;
        }
      }
      if (iInd < 0)
        continue;
    }
    else if (!strServName.startsWith(strPrefix + "@"))
      continue;

    vcJustServ.addElement(strServName);
    vcJustServ.addElement(strArray[iIdx + 1]);
  }

  if (vcJustServ.size() <= 0)
    strArray = null;
  else if (vcJustServ.size() < strArray.length)
  {
    strArray= new String[vcJustServ.size()];
    for (iIdx = 0; iIdx < strArray.length; iIdx += 2)
    {
      strArray[iIdx] = (String) vcJustServ.elementAt(iIdx);
      strArray[iIdx+1] = (String) vcJustServ.elementAt(iIdx+1);
    }
  }

  vcJustServ = null;

  return strArray;
}

/**
 * planStatus is set to null first, so after a failure callers find no stale status; the return
 * value is the error message or null.
 */
private String getPlanStatus(String strPlan, LxmpConnection lxmpCon)
{
  planStatus = null;
  String errText = null;

  try
  {
    planStatus = Plan.getPlanStatus(strPlan, lxmpCon);
  }
  catch(JHLException jex)
  {
    errText = jex.getMessage();
  }

  return errText;
}

/**
 * "scanA@host" becomes "scanA"; a name starting with '@' or containing none is kept.
 */
private String getShortName(String strName)
{
  int iInd = strName.indexOf("@");
  if (iInd > 0)
    strName = strName.substring(0, iInd);

  return strName;
}

/**
 * After confirmation the plan is aborted and the row is shown as being killed. The selection
 * listener is taken off while the table is changed, so setValueAt and setSelectedRow do not start
 * readPlanDetails. The Service tab is selected and Details disabled, the cached status is set to
 * state 18, and a fresh status is stored and shown only if its code is 15 or 16.
 */
private void killScan(int iRow)
{
  if (iRow < 0 || planList[iRow] == null)
    return;
  if (MessageDialog.okCancelMessage(sTitle, "Killing most likely decreases value of scan results.\nDo you want to proceed?",this) != 0)
    return;

  String planName = planList[iRow];
  LxmpConnection lxmpCon = cfgCur.getLxmpConnectionOfServer(sServerRefs[iRow]);

  try
  {
    if (!Plan.abortPlan(planName, lxmpCon))
    {
      myMsg("Kill command failed.");
      return;
    }

    defListModel.removeListSelectionListener(this);
    String statusText = new String("Scan is being killed");
    jTablePlan.setValueAt(statusText, iRow, 2);

    int iNr = tabPane.getTabCount();
    if (iNr > 0)
    {
      tabPane.setSelectedIndex(0);
      setSelectedRow(iRow);

      if (iNr > 1)
        tabPane.setEnabledAt(1,false);
    }
    plnMatrix[iRow][2] = statusText;

    planStatus = planStatObj[iRow];
    if (planStatus != null)
      planStatus.changePlanState(18);


    PlanStatus newStatus = Plan.getPlanStatus(planList[iRow], lxmpCon);
    if (newStatus != null)
    {
      int iStat = newStatus.getPlanStat();
      if (iStat == 16 || iStat == 15)
      {
        planStatObj[iRow] = newStatus;
        statusText = new String("Scan is being killed");
        jTablePlan.setValueAt(newStatus.getPlanState(),iRow,2);
      }
    }

    defListModel.addListSelectionListener(this);
    disableButtons(iRow);
    lxmpCon = null;
  }
  catch (JHLException planEx)
  {
    myMsg(planEx.getMessage());
  }
}

private String makeContainerName(String strServer, String strOutput)
{
  int iInd = strOutput.indexOf(".tar");
  if (iInd < 0)
    return strOutput;

  return strServer + strOutput.substring(iInd);
}

/**
 * Maps code 15 to "normal", 16 to "killed" and everything else to "incomplete"; the text is
 * recorded per server in collectOutput.
 */
private String makeStatus(int iPlanStat)
{
  String strStat = "incomplete";

  switch (iPlanStat)
  {
    case 15:
    {
      strStat = "normal";
      break;
    }

    case 16:
    {
      strStat = "killed";
      break;
    }
  }

  return strStat;
}

/**
 * Shows a modal OK message, then gives the focus back to this dialog.
 */
private void myMsg(String strMess)
{
  MessageDialog.okMessage(sTitle, strMess, this);
  this.requestFocus();
}

private boolean otherServersReady(int iRow)
{
  boolean bReady = true;

  if (!bConfigSpecified)
  {
    if (planList[iRow].indexOf("@multi@") > 0)
      bReady = false;
  }
  else
  {
    String strPlan = planList[iRow];
    int iInd = strPlan.indexOf("-");

    if (strPlan.startsWith("#") && iInd > 0)
    {
      strPlan = strPlan.substring(0, iInd + 1);
      for (int iRun = 0; iRun < plnMatrix.length; iRun++)
      {
        if (iRun == iRow)
          continue;
        if (plnMatrix[iRun][2].startsWith("No "))
          continue;
        if (planList[iRun].startsWith(strPlan))
        {
          bReady = PlanStatus.isPlanReady(plnMatrix[iRun][2]);
          if (!bReady)
            break;
        }
      }
    }
  }

  return bReady;
}

/**
 * Runs on the event thread after the LoadThread finishes: restores the title, the enabled state
 * and the cursor, then shows each server message and the load message.
 */
final void postOutputHandling()
{
  setTitle(savedTitle);
  LxPortal.statusShow("");
  setEnabled(true);
  switchCursor(1);

  if (sErrorList != null)
  {
    for (int iIdx = 0; iIdx < sErrorList.length; iIdx++)
      if (sErrorList[iIdx] != null)
        myMsg(sErrorList[iIdx]);

    sErrorList = null;
  }

  if (sLoadError != null)
    myMsg(sLoadError);

  // Closing is left to windowClosing, which disposes only when the user agrees.
  setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
}

/**
 * Builds the Service tab (plan table) and the Details tab (label/value table), the button row and
 * the mouse handling. It ends by selecting row 0, which through valueChanged loads that row's
 * details.
 */
private void prepareGUI()
{
  TableColumn colNew;
  eSwingPanel content;
  JScrollPane scrPane;

  mailer = new Mailer(true);
  addWindowListener(this);

  getContentPane().setLayout(new BorderLayout());
  DefaultTableColumnModel colModelDesc = new DefaultTableColumnModel();
  colNew = new TableColumn(0,120);
  colNew.setHeaderValue(PlanProgressStatus.descTableTitle[0]);

  TableColumn colValue = new TableColumn(1,330);
  colValue.setHeaderValue(PlanProgressStatus.descTableTitle[1]);

  colModelDesc.addColumn(colNew);
  colModelDesc.addColumn(colValue);

  DefaultTableColumnModel colModelPlan = new DefaultTableColumnModel();
  colNew= new TableColumn(0,120);
  colNew.setHeaderValue(PlanProgressStatus.planTitle[0]);
  TableColumn colNew2= new TableColumn(1,120);
  colNew2.setHeaderValue(PlanProgressStatus.planTitle[1]);
  TableColumn colNew3= new TableColumn(2,200);
  colNew3.setHeaderValue(PlanProgressStatus.planTitle[2]);
  colModelPlan.addColumn(colNew);
  colModelPlan.addColumn(colNew2);
  colModelPlan.addColumn(colNew3);

  tabPane = new JTabbedPane();
  LxPortal.setMainFont(tabPane);
  tabPane.addChangeListener(this);

  eSwingPanelFrame panelCanvas = new eSwingPanelFrame(sTitle);
  panelCanvas.setLayout(new BorderLayout());

  content = new eSwingPanel(true);
  content.setLayout(new BorderLayout());

  String dataPlan[][] = plnMatrix;
  statModPlan = new StatusTableModel(dataPlan, PlanProgressStatus.planTitle);
  // A single-selection model of our own, so the listener can be removed and added back around
  // changes made in code.
  defListModel = new DefaultListSelectionModel();
  defListModel.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
  defListModel.addListSelectionListener(this);
  jTablePlan = new JTable(statModPlan, colModelPlan, defListModel);
  jTablePlan.setAutoResizeMode(NORESIZE);
  jTablePlan.getTableHeader().setReorderingAllowed(false);
  jTablePlan.setPreferredScrollableViewportSize(new Dimension(450, 310));

  scrPane = new JScrollPane(jTablePlan);
  scrPane.setHorizontalScrollBarPolicy(HSCROLL);
  scrPane.setVerticalScrollBarPolicy(VSCROLL);
  TableView.calcColumnSizes(jTablePlan, iPlanWidth);
  content.add(scrPane,BorderLayout.CENTER);

  eSwingPanel content2 = new eSwingPanel(true);
  content2.setLayout(new BorderLayout());
  String dataDesc[][] = new String[0][2];
  statModDesc = new StatusTableModel(dataDesc, PlanProgressStatus.descTableTitle);
  jTableDesc = new JTable(statModDesc, colModelDesc);
  jTableDesc.setPreferredScrollableViewportSize(new Dimension(450, 310));
  scrPane = new JScrollPane(jTableDesc);
  jTableDesc.setAutoResizeMode(NORESIZE);
  jTableDesc.setRowSelectionAllowed(false);
  jTableDesc.getTableHeader().setReorderingAllowed(false);
  scrPane.setHorizontalScrollBarPolicy(HSCROLL);
  scrPane.setVerticalScrollBarPolicy(VSCROLL);
  TableView.calcColumnSizes(jTableDesc, iDescWidth);
  content2.add(scrPane,BorderLayout.CENTER);

  tabPane.add(content, "Service");
  tabPane.add(content2, "Details");
  // Details stays disabled until a status has been loaded for the selected row.
  tabPane.setEnabledAt(1,false);

  panelCanvas.add(tabPane,BorderLayout.CENTER);
  getContentPane().add(panelCanvas, BorderLayout.CENTER);

  eSwingPanel buttonCanvas = new eSwingPanel(wt,40,false);
  buttonCanvas.setMinimumSize(new Dimension(wt,40));
  buttonCanvas.setPreferredSize(new Dimension(wt,40));
  buttonCanvas.setLayout(new FlowLayout(FlowLayout.RIGHT));

  btnDownload = new eSwingButton("Download",85,23);
  btnDownload.setToolTipText("Download the output");
  btnDownload.addActionListener(this);

  btnMail = new eSwingButton("Mail", 85, 23);
  btnMail.setToolTipText("Mail the output");
  btnMail.addActionListener(this);

  btnDelete = new eSwingButton("Delete", 85, 23);
  btnDelete.setToolTipText("Delete generated output and associated temporary scan.");
  btnDelete.addActionListener(this);

  btnKill = new eSwingButton("Kill", 85, 23);
  btnKill.setToolTipText("Kill service");
  btnKill.addActionListener(this);

  btnClose = new eSwingButton("Close", 85, 23);
  btnClose.setToolTipText("Close window");
  btnClose.addActionListener(this);

  buttonCanvas.add(btnDownload);
  buttonCanvas.add(btnMail);
  buttonCanvas.add(btnDelete);
  buttonCanvas.add(btnKill);
  buttonCanvas.add(btnClose);

  if (!bConfigSpecified)        // mail and download operations are only allowed for a known configuration
  {
    btnDownload.setVisible(false);
    btnMail.setVisible(false);
  }
  getContentPane().add(buttonCanvas, BorderLayout.SOUTH);

  jTablePlan.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  jTablePlan.addMouseListener(new MouseAdapter()
                              {
                                public void mousePressed(MouseEvent mpEvent)
                                {
                                  int iX = mpEvent.getX();

                                  // Only presses inside the table's width set the flag; the
                                  // release clears it and reads the row then selected.
                                  if (iX < 0 || iX >= jTablePlan.getWidth())
                                    bMousePressed = false;
                                  else
                                    bMousePressed = true;
                               }
                                // The row picked by the click is read once here, because selection
                                // events were ignored while the button was down.
                                public void mouseReleased(MouseEvent mrEvent)
                                {
                                  bMousePressed = false;
                                  valueChanged(null);
                                }
});

  // All buttons start disabled; selecting the first row then enables what fits.
  disableButtons(-1);
  setSelectedRow(0);
}

/**
 * With a null path it shows the customer details dialog, created once and reused with the current
 * connection; cancelling gives "eXit". With a path it needs the dialog from that earlier call: it
 * asks before going on when server containers are missing, attaches the server details, encodes
 * the description (UTF-8 or the platform default) and writes it as a text file over the main
 * connection. Null means success.
 */
private String prepareServiceFile(String outFile)      // general routine used for download and mail operations
{
  String errText;
  String errOut;

  if (outFile == null)
  {
    if (ctDialog == null)
    {
      ctDialog = new CustomerDetailsDialog(JOptionPane.getFrameForComponent(this), lxmp, "Customer Details", lxParent.lxFolderName, true);
    }
    else
      ctDialog.setLxmpCon(lxmp);

    if (ctDialog.sReadError != null)
    {
      errText = ctDialog.sReadError;
      ctDialog.dispose();
      ctDialog = null;

      return errText;
    }

    ctDialog.setVisible(true);
    if (ctDialog.wasCanceled())
      return "eXit";
    else
      return ctDialog.getError();
  }     // else preparing of download/mail file

  errOut = cfgCur.outputContainerMissing();
  if (errOut != null)
  {
    errOut = "container for server(s) " + errOut + " is missing.";
    LxmpUtils.ConsMesg("Configuration " + cfgName + ": " + errOut);
    if (MessageDialog.okCancelMessage(sTitle, "Output " + errOut + "\nDo you want to proceed?", this) != 0)
      return "eXit";
  }
  ctDialog.customerDetails.setServerDetails( cfgCur.getServerDetails(ctDialog.customerDetails.strVersionInfo) );

  errText = ctDialog.getDetails();
  if (errText == null)
    return "Failed to create service description.";

  ByteArrayOutputStream bsOut = new ByteArrayOutputStream();
  try
  {
    if (LxPortal.bUseUTF8)
      bsOut.write(errText.getBytes("UTF8"));
    else
      bsOut.write(errText.getBytes());
  }
  catch (Exception exc)
  {
    return "Exception while preparing service description.\n" + LxmpUtils.getExceptionText(exc);
  }

  try
  {
    if(lxmp.writeFile(outFile, "text", bsOut))
      return null;
    else
      return "Failed to write service description file.";
  }
  catch (Exception wEx)
  {
    return "Exception while writing service description [" + wEx.getMessage() +"]";
  }
}

/**
 * Synchronized, since both the selection handler and the timer call it. The server is queried when
 * a row has no cached status and is not a placeholder, or when the cached status is not yet ready
 * (it is dropped so a fresh one replaces it). A changed state text is written to the table with
 * the listener removed. The Details tab is enabled only when a status exists.
 */
final synchronized void readPlanDetails(boolean bSilently)
{
  int iRow = jTablePlan.getSelectedRow();
  if ( iRow < 0 || iRow >= planList.length || planList[iRow] == null )
  {
    disableButtons(iRow);
    tabPane.setEnabledAt(1,false);
    // Without a selection the user gets a hint, unless this is a silent timer poll.
    if (iRow < 0 && !bSilently)
      myMsg("Please make a selection first.");

    return;
  }

  String errText;
  boolean bConnect = false;

  planStatus = planStatObj[iRow];
  if (planStatus == null)
  {
    if (!planList[iRow].equals("-"))
      bConnect = true;
  }
  else if (!planStatus.isPlanReady())
  {
    planStatus = null;
    bConnect = true;
  }

  if (bConnect)
  {
    LxmpConnection lxmpCon;
    lxmpCon = cfgCur.getLxmpConnectionOfServer(sServerRefs[iRow]);
    switchCursor(0);
    errText = getPlanStatus(planList[iRow], lxmpCon);
    switchCursor(1);
    if (errText != null && !bSilently)
      myMsg(errText);
    planStatObj[iRow] = planStatus;

    if (planStatus != null)
    {
      String jTabVal = (String) jTablePlan.getValueAt(iRow, 2);
      errText = planStatus.getPlanState();
      if (!jTabVal.equals(errText))
      {
        defListModel.removeListSelectionListener(this);
        jTablePlan.setValueAt(errText, iRow, 2);
        setSelectedRow(iRow);
        defListModel.addListSelectionListener(this);
        plnMatrix[iRow][2] = errText;
      }
      fillDetailValues(iRow);
    }

    lxmpCon = null;
  }

  bConnect = false;
  if (planStatus != null)
  {
    fillDetailValues(iRow);
    bConnect = true;
  }
  else
    disableButtons(iRow);

  tabPane.setEnabledAt(1,bConnect);
}

/**
 * An index outside the table clears the selection instead.
 */
private void setSelectedRow(int iRow)
{
  if (iRow >= 0 && iRow < jTablePlan.getRowCount())
    jTablePlan.setRowSelectionInterval(iRow,iRow);
  else
    jTablePlan.clearSelection();
}

/**
 * The dialog is disabled and cannot be closed from the window frame while output is being
 * collected; postOutputHandling restores the enabled state and leaves closing to windowClosing.
 */
private void startOutputThread(boolean bDownload, int iPlanRow)
{
  // sLoadError is cleared so only this run's message is shown; the thread is not a daemon, so the
  // JVM waits for it to finish.
  setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  savedTitle = getTitle();
  setEnabled(false);
  sLoadError = null;

  switchCursor(0);
  LoadThread outThread = new LoadThread(this, bDownload);
  outThread.setDaemon(false);
  outThread.start();

  // Only mailing changes the title to say the window is blocked.
  if (!bDownload)
    setTitle(savedTitle + " - window is blocked until mail operation is ready");
}

/**
 * stopTimer sets eTmr to null, so every start creates a new eTimer named "statConf" with 10000.
 */
private void startTimer()
{
  stopTimer();

  if (eTmr == null)
  {
    eTmr = new eTimer("statConf", 10000);
    eTmr.addTimerListener(this);
  }
  eTmr.start();
}

/**
 * The Service tab (index 0) stops polling; Details starts it when the selected row has no status
 * or one that is not yet ready.
 */
public void stateChanged(ChangeEvent chgEvent)
{
  if (chgEvent.getSource() == tabPane)
  {
    if (tabPane.getSelectedIndex() <= 0)
      stopTimer();
    else
    {
      int iCurRow = jTablePlan.getSelectedRow();

      if (iCurRow >= 0 && iCurRow < planStatObj.length)
      {
        planStatus = planStatObj[iCurRow];
        if (planStatus == null || !planStatus.isPlanReady())
          startTimer();
      }
    }
  }
}

private void stopTimer()
{
  if (eTmr != null)
  {
    eTmr.stop();
    eTmr = null;
  }
}

/**
 * Type 0 shows the wait cursor, saving the portal cursor only if none is saved yet; type 1
 * restores it only if one was saved, so an extra switchCursor(1) does nothing.
 */
private void switchCursor(int type)
{
  if (type == 0)
  {
    if (myCursor == null)
      myCursor = LxPortal.LxCursor;

    fCursor.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

    return;
  }

  if (myCursor != null)
  {
    fCursor.setCursor(myCursor);
    myCursor = null;
  }
}

/**
 * While the Details tab is showing, each tick rereads the selected row without messages; otherwise
 * polling stops.
 */
public void timerTicked(String strTimer)
{
  if (eTmr != null)
  {
    if (tabPane != null && tabPane.getSelectedIndex() > 0)
      readPlanDetails(true);
    else
      stopTimer();
  }
}

/**
 * Ignored while the mouse is held or before the table exists; evt may be null when called from
 * mouseReleased.
 */
public void valueChanged(ListSelectionEvent evt)
{
  if (bMousePressed || jTablePlan == null)
    return;

  int iCurRow = jTablePlan.getSelectedRow();

  if (iCurRow >= 0 && iCurRow < jTablePlan.getRowCount())
    readPlanDetails(false);
}

public void windowActivated(WindowEvent wEvent)
{
}

public void windowClosed(WindowEvent wEvent)
{
}

/**
 * Polling stops first; if the user cancels the delete prompt the dialog stays open.
 */
public void windowClosing(WindowEvent wEvent)
{
  stopTimer();
  if (closeConditionally() == true)
  {
    if (bAlreadyClosed == true)
      return;

    bAlreadyClosed = true;
    closeLxmpConnections();
    switchCursor(1);
    super.dispose();
  }
  else if (tabPane != null)
    stateChanged(new ChangeEvent(tabPane));  // the window stays: its Details tab polls again
}

public void windowDeactivated(WindowEvent wEvent)
{
}

public void windowDeiconified(WindowEvent wEvent)
{
}

public void windowIconified(WindowEvent wEvent)
{
}

public void windowOpened(WindowEvent wEvent)
{
}

/**
 * Runs collectOutput away from the event thread. Any exception becomes a message, using the class
 * name when there is no text. postOutputHandling is always posted back to the event thread through
 * invokeLater, so the Swing updates happen there.
 */
static class LoadThread extends Thread
{
  final boolean bDownload;
  final StatConfiguration owner;

  public LoadThread(StatConfiguration parent, boolean bDld)
  {
    super("loadSC");
    owner = parent;
    bDownload = bDld;
  }

  public void run()
  {
    String errText;

    try
    {
      errText = owner.collectOutput(bDownload);
    }
    catch (Exception exc)
    {
      errText = exc.getMessage();
      if (errText == null)
        errText = exc.getClass().getName();

      errText = "Unexpected exception during load output.\n" + errText;
    }

    // Only a non-null message is stored; success with nothing to report leaves sLoadError null.
    if (errText != null)
      owner.sLoadError = errText;

    SwingUtilities.invokeLater(new Runnable()
                              {
                                public void run()
                                {
                                  owner.postOutputHandling();
                                }
                              } );
  }
}            // LoadThread
}            // StatConfiguration
