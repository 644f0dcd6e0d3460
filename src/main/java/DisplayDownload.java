/*
 * Lists output containers (tar archives) in a server folder and acts on the selected one. For the
 * "download" folder the button downloads the file from the applet's code base host and then
 * deletes it on the server. Any other folder uses view mode, where Display opens the output in a
 * new window on a background thread and a Delete button removes it. refreshList fills the combo
 * box and the fullNames vector, which must stay index-aligned with the combo entries. Entries
 * starting with demo- are shown but never removed. The view thread hands back cursor, status and
 * error messages to the event thread through postProcessing.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DisplayDownload extends JPanel implements ActionListener, ItemListener
{

  private eSwingComboBox downloadlist;
  private eSwingButton clicktodownload;
  private eSwingButton bDelete;
  private String tarfilename;
  private LxmpConnection serverobject;
  private String sFolder;
  private LxmpConnection lxmpTemp;
  /**
   * Full server file names, in the same order as the combo entries, so one index addresses both.
   */
  private Vector fullNames = new Vector();
  private boolean bViewMode = false;
  private String sBtnText;
  String MyMsg;
  /**
   * Status text saved before viewing and restored once the view work ends.
   */
  String sStatusMsg;
  /**
   * Error text produced on the view thread, shown later on the event thread by postProcessing.
   */
  private String sViewMesg;
  /**
   * Frame whose cursor was set to wait; postProcessing restores it and clears this field.
   */
  private Container fCursor;
  private WrappingLabel sop;

  public DisplayDownload(String folder, LxmpConnection servobj, int iWid, int iHei)
  {
    int btnWid, btnHei;
    String sMsg;
    serverobject = servobj;
    setSize(iWid, iHei);
    sFolder = folder;
    downloadlist = new eSwingComboBox();
    // Combo width is clamped to 100..180. For example iWid 250 gives 50 and becomes 100, and iWid
    // 500 gives 300 and becomes 180. The variable is then reused for the button width.
    btnWid = iWid - 200;
    if (btnWid < 100)
        btnWid = 100;
    if (btnWid > 180)
        btnWid = 180;
    downloadlist.setBounds(0, 0, btnWid, 23);
    lxmpTemp = null;
    if (sFolder.equals("download"))
    {
        sBtnText = "Download";
        btnWid = 100;
        sMsg = "Output generated earlier via the Support Portal " +
               "can be downloaded using the Download button.\r" +
               "\r" +
               "After download, the selected output is removed from the server " +
               "freeing up server disk space.";
    }
    else
    {
        bViewMode = true;
        sBtnText = "Display";
        btnWid = 80;
        sMsg = "Output generated earlier (via the System Viewer) " +
               "can be viewed once more using the Display button.\r" +
               "\r" +
               "When existing views are not longer necessary, " +
               "using the Delete button removes the selected output from the server " +
               "freeing up server disk space.";
    }
    btnHei = 23;
    clicktodownload = new eSwingButton(sBtnText, btnWid, btnHei);
    clicktodownload.setToolTipText("Press button to "+ sBtnText + " the output structure");
    bDelete = new eSwingButton("Delete", btnWid, btnHei);

    eSwingPanelFrame outerPanel = new eSwingPanelFrame(new BorderLayout(), sBtnText);

    sop = new WrappingLabel(sMsg);
    // The button height variable is reused here as the message label height.
    btnHei = 123;
    sop.setBounds(15, 15, iWid - 50, btnHei);

    refreshList();

    JPanel highPanel = new JPanel();
    highPanel.setBounds(0, 0, iWid - 75, btnHei + 10);
    highPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    highPanel.add(sop);
    outerPanel.add(highPanel, BorderLayout.NORTH);
    JPanel midPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    midPanel.setSize(iWid, iHei - 250);
    eSwingLabel oOutIL = new eSwingLabel("Select Container");
    oOutIL.setToolTipText("Select container with output structure from the list");
    midPanel.add(oOutIL);
    midPanel.add( downloadlist);
    outerPanel.add(midPanel, BorderLayout.CENTER);
    JPanel btmPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    btmPanel.setSize(iWid, 50);
    btmPanel.add(clicktodownload);
    if (bViewMode)
    {
        bDelete.setToolTipText("Press button to delete the output structure");
        bDelete.addActionListener(this);
        btmPanel.add(bDelete);
    }
    // The placeholder is added after refreshList has attached no listeners, so selecting it does
    // nothing, and the action button is disabled.
    if (downloadlist.getItemCount() <= 0)
    {
        clicktodownload.setEnabled(false);
        downloadlist.addItem("No files available");
    }
    outerPanel.add(btmPanel, BorderLayout.SOUTH);
    add(outerPanel);
  } // DisplayDownload


  private void LxmpClose ()
  {
    if (lxmpTemp != null)
    {
      lxmpTemp.closeLxmpConnection();
      lxmpTemp = null;
    }
  } // LxmpClose

  /**
   * Counts equal entries, for example 2 for "a" in [a, a, b].
   */
  private int countIdenticalStrings(Vector iOV, String sToMatch)
  {
    int jj, oRC;

    oRC = 0;
    for (jj=0; jj < iOV.size(); jj++)
      if (sToMatch.equals(iOV.elementAt(jj)))
          oRC++;
    return oRC;
  }

  public void itemStateChanged(ItemEvent iOIE)
  {
    // Delete is disabled for demo- entries and enabled for all others when one is selected.
    if (iOIE.getStateChange() == ItemEvent.SELECTED)
    {
        if (bDelete.isVisible())
        {
            if (iOIE.getSource() == downloadlist)
            {
                if ( ((String)iOIE.getItem()).startsWith("demo-"))
                    bDelete.setEnabled( false );
                else
                    bDelete.setEnabled( true );
            }
        }
    }
  }

  public void actionPerformed(ActionEvent evt)
  {
    boolean bDel, bRemove;
    Object slave = evt.getSource();
    int iCT;

    if (downloadlist.getSelectedItem() == null)
        return;

    bDel = slave.equals(bDelete);
    bRemove = false;
    // Uses the index alignment to get the real server file name behind the shown label.
    tarfilename = (String)fullNames.elementAt(downloadlist.getSelectedIndex());
    // demo containers are never removed from the server
    if (!tarfilename.startsWith("demo-"))
    {
        bRemove = true;
        if (bViewMode)
            bRemove = bDel;
    }

    try
    {
      String fileName = sFolder + "/" + tarfilename;
      if (!bDel)
      {
          // Viewing saves the status text, shows a wait cursor and starts the view thread. It
          // returns early, so nothing is removed on this path.
          if (bViewMode)
          {
              sViewMesg = null;
              sStatusMsg = LxPortal.statusGet();
              fCursor = LxPortal.parentFrame;
              fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
              startViewThread( sFolder + "/" + tarfilename, 
                               (String)downloadlist.getSelectedItem() );
              return;
          }
          //Now lets download the file
          URL currURL = LxPortal.getAppletCodeBase();
          // The URL reuses the code base protocol, host and port, with the path "/" + folder + "/"
          // + file.
          URLInfo downloadUrl = new URLInfo( currURL.getProtocol(),
                               currURL.getHost(),
                               currURL.getHost(),
                               currURL.getPort(), "/" + fileName, true);

          fCursor = LxPortal.parentFrame;
          fCursor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
          //---- Now pop up the download destination box ----//
          String output = NetworkUtilities.downLoad(LxPortal.parentFrame,
                                             downloadUrl,
                                             true,
                                             LxPortal.USERID,
                                             serverobject,
                                             fileName);
          fCursor.setCursor(LxPortal.LxCursor);
          fCursor = null;
          // A non-null result from downLoad counts as a failure and cancels the removal.
          if( output != null)
          {
            //---- Show error message ----//
            MessageDialog.okMessage("Error during Download",
                     "Failure while reading " + downloadUrl.toString());
            bRemove = false;
          }
      }

      //Delete the item from the in memory copy and the on disk copy of the listing
      if (bRemove && serverobject.deleteFile( fileName ))
      {
          iCT = downloadlist.getSelectedIndex();
          downloadlist.removeItemAt( iCT );
          fullNames.removeElementAt( iCT );
          if (fullNames.size() <= 0)
          {
              clicktodownload.setEnabled( false );
              bDelete.setEnabled( false );
          }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      String sAction = sBtnText;
      String sDoing = "reading";
      // The message wording follows bRemove, naming Delete whenever removal was intended.
      if (bRemove)
      {
          sAction = "Delete";
          sDoing = "deleting";
      }
      //---- Show error message ----//
      MessageDialog.okMessage("Error During " + sAction,
                          "Failure while " + sDoing +
                          " file " + tarfilename + "\n" +
                          "Exception is: " + e.getMessage());
    }
  }// actionPerformed

  public void refreshList()
  {
    boolean bEnabled;
    int dotFind, jj;
    String sFN;
    String[][] filelist;
    Vector oV;

    // Listeners are detached before clearing so removeAllItems fires no events; they are
    // reattached below only if entries remain.
    if (downloadlist.getItemCount() > 0)
    {
      downloadlist.removeItemListener(this);
      clicktodownload.removeActionListener(this);
      downloadlist.removeAllItems();
    }

    try
    {
      filelist = serverobject.getServerFileNames(sFolder, "*");
      fullNames.removeAllElements();
      if (filelist != null)
      {
          oV = new Vector();
          String sSFN, sVFN, sPFN;
          for ( jj = 0; jj < filelist.length; jj++ )
          {
              sVFN = null;
              // Column 1 of each server listing row holds the file name.
              sSFN = filelist[jj][1];
              sPFN = "";
              // The .tar, .tar.gz or .tar.Z suffix is stripped; any other file is skipped.
              if (sSFN.endsWith(".tar"))
                  sFN = sSFN.substring( 0, sSFN.length() - 4 );
              else if (sSFN.endsWith(".tar.gz"))
                  sFN = sSFN.substring( 0, sSFN.length() - 7 );
              else if (sSFN.endsWith(".tar.Z"))
                  sFN = sSFN.substring( 0, sSFN.length() - 6 );
              else
                  continue;

              if (sFN.startsWith("demo-"))
              {
                  sVFN = sFN;
              }
              else
              {
                  dotFind = sFN.indexOf("@");
                  if (dotFind > 0)
                  {
                      if (sFN.substring(dotFind+1).equals(LxPortal.PROFILE))
                          sVFN = filelist[jj][1].substring(0, dotFind);
                  }
              }

              if (sVFN != null)
              {
                  // Repeated labels get a suffix: the first "report" stays plain, the second shows
                  // "report.1" and the third "report.2".
                  dotFind = countIdenticalStrings(oV, sVFN);
                  oV.addElement(sVFN);
                  if (dotFind > 0)
                      sPFN =  "." + dotFind;
                  downloadlist.addItem( sVFN + sPFN );
                  fullNames.addElement( filelist[jj][1] );
              }
          }
      } // entries found
    }
    catch (Exception e)
    {
      e.printStackTrace();
      //---- Show error message ----//
      MessageDialog.okMessage("Error during " + sBtnText,
                          "Failure while reading server directory " + sFolder + "\n" +
                          "Exception is: " + e.getMessage());
    }
    bEnabled = false;
    if (downloadlist.getItemCount() > 0)
    {
        clicktodownload.addActionListener(this);
        downloadlist.addItemListener(this);
        // The first entry is selected by default, so Delete starts enabled only if that entry is
        // not a demo.
        sFN = (String)downloadlist.getItemAt( 0 );
        if (!sFN.startsWith("demo-"))
            bEnabled = true;
    }
    bDelete.setEnabled( bEnabled );
    return;
  }

  /**
   * Runs the slow view preparation off the event thread.
   */
  static class ViewThread extends Thread
  {
      final String sFileName;
      final String sOutName;
      private final DisplayDownload owner;
      public ViewThread( DisplayDownload displayDownload,
                         String fileName, String outputName )
      {
          super( "loadDD" );
          owner = displayDownload;
          sFileName = fileName;
          sOutName = outputName;
      }

      public void run()
      {
        owner.makeOutputWindow( sFileName, sOutName );
      }
  }

  private void startViewThread( String fileName, String outputName )
  {
      new ViewThread( this, fileName, outputName ).start();
  }

  private void makeOutputWindow(String filename,  String outputName)
  {

    try
    {
     viewOutputContainer( filename, outputName );
    }
   catch (Exception e)
   {
    // An exception message is kept only if no earlier message exists, falling back to the class
    // name when the message is null.
    if (sViewMesg == null)
    {
        sViewMesg = e.getMessage();
        if (sViewMesg == null)
            sViewMesg = e.getClass().getName();
        sViewMesg = "Exception while preparing output view.\n" +
                    "Details: " + sViewMesg;
    }
   }
   // postProcessing is always queued on the event thread, whether or not viewing succeeded.
   SwingUtilities.invokeLater(
     new Runnable()
     {
         public void run()
         { postProcessing(); }
     });
  } // makeOutputWindow

  /**
   * Each pending cursor, status or message is applied once and then cleared.
   */
  private void postProcessing()
  {
      if (fCursor != null)
      {
          fCursor.setCursor(LxPortal.LxCursor);
          fCursor = null;
      }
      if (sStatusMsg != null)
      {
          LxPortal.statusShow(sStatusMsg);
          sStatusMsg = null;
      }
      if (sViewMesg != null)
      {
          MessageDialog.okMessage(sViewMesg);
          sViewMesg = null;
      }
  } // postProcessing



  /**
   * Processing of View button from the frame
   * @param fileName output container on the server
   * @param outputName name of the output shown to the user
   */

  private void viewOutputContainer(String fileName, String outputName)
  {
      String xmlin = null;
      PresentationPanel source = null;
      Object padre = null;

      MyMsg = "Unpacking output file " + outputName + "...";
      LxPortal.statusShow(MyMsg);

      lxmpTemp = new LxmpConnection();
      try
      {
          lxmpTemp.openLxmpConnection();
          // Returns the service XML of the container, or null when it has none.
          xmlin = lxmpTemp.LOC_PrepareDisplay(fileName);
      }
      catch( IOException ioe )
        { 
          sViewMesg = "Failed to retrieve output container [" + ioe.getMessage() + "]";
          return;
        }

      if (xmlin == null)
      {
        sViewMesg = "No service file in output container.";
        return;
      }

      MyMsg = "Loading output files from "+ outputName + "...";
      LxPortal.statusShow(MyMsg);

      final JFrame sosa = new JFrame("Output: " + outputName);
      sosa.getContentPane().setLayout(new java.awt.BorderLayout());
      // Placed at screen coordinates equal to half this panel's width and height.
      sosa.setLocation(getWidth()/2, getHeight()/2);
      sosa.setSize(750, 500);
      sosa.addWindowListener(new WindowAdapter()
      {
          public void windowClosing(WindowEvent e)
          { sosa.dispose(); }
      });

    // makePanel yields either a PresentationPanel or a String; the temporary connection is closed
    // right after it.
    padre = PresentationPanel.makePanel(sosa, xmlin, LxPortal.sCodeBase, true,
                                                   lxmpTemp, null);
    LxmpClose();
    // The status is restored here and cleared, so postProcessing does not show it again.
    LxPortal.statusShow(sStatusMsg);
    sStatusMsg = null;

      if (padre instanceof String)
      {
          xmlin = (String)padre;
        sosa.dispose();
          // "#stop#" closes the window silently, and any other string is reported as an error.
          if (!xmlin.equals("#stop#"))
            sViewMesg = xmlin;
      }
      else
      {
        source = (PresentationPanel)padre;
        sosa.getContentPane().add(source);
        sosa.setVisible(true);
        sosa.toFront();
      }
  } // viewOutputContainer  


}// class DisplayDownload
