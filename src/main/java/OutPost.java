/*
 * Models a remote server as a folder node that keeps the host and port, the user name and
 * password, one LxmpConnection and the user ID the server returned at login. doJustLogin and
 * doLogin each call UserManager.remoteLogin on a newly opened connection. On success they store
 * the returned ID on the connection and switch the folder to its connected icons. isServerUp
 * probes the server with a separate connection. iStatus keeps the last connect status, which
 * serverNotResponding reads. Other methods treat a non-null userID as logged in. Every icon switch
 * and every disconnect creates or clears the RepCache.
 */
import java.io.IOException;
import java.net.UnknownHostException;

public class OutPost extends Folder {

   /**
    * Switched by getUserID("#IP.set#...") and reported by getUserID("#IP.get#").
    */
   private transient boolean bUseIPaddr;      // set by on/off switch
   /**
    * Tracks which icon set is shown, so the two icon setters act only on a real change.
    */
   private transient boolean connectedIcons;
   public transient ComponentList cl;
   /**
    * Connect status of the last attempt, reset to 0 when a login or disconnect starts; 1 and 2
    * make serverNotResponding return true.
    */
   private transient int iStatus;
   /**
    * isServerUp falls back to srvRef when this is null.
    */
   private transient ServerInfo siNew;

   private transient LxmpConnection lxmpCon;
   private transient String userID = null;
   private String userName = new String();
   /**
    * Replaced by the server's encrypted form after some successful logins.
    */
   private String passWord = new String();

   public transient RepCache repCached;

   /**
    * Marks the folder as remote and makes a ServerInfo of host, name and port the folder's server
    * reference.
    */
   public OutPost (String name, String remoteHost, int remotePort,
                   String UserName, String PassWord, String UserId){
    this.bIsRemoteFolder=true;
    userName=UserName;
    passWord=PassWord;
    userID=UserId;
    connectedIcons=false;
    cl=null;
    siNew=new ServerInfo(remoteHost,name,remotePort);
    setServerReference(siNew);
   }

  public OutPost(){}

  /**
   * The cache is reset even when no connection was open.
   */
  public void disconnect() throws IOException{
    iStatus=0;
    if(lxmpCon!=null){
      userID=null;
      lxmpCon.closeLxmpConnection();
      setNotConnectedIcons();
      lxmpCon=null;
    }
    initRepCache();
  }

  /**
   * Logs in with the stored credentials and returns null on success, otherwise an error message.
   * The new connection replaces lxmpCon only after remoteLogin returns an ID, so a failed attempt
   * leaves the earlier connection in place. With iClose 1 the cache argument is "1" and the stored
   * password is kept. With iClose 0 it is null and the password is replaced by the encrypted one.
   */
  public String doJustLogin(boolean setIcons,int iClose){
    iStatus=0;
    String msg=null;
    LxmpConnection lc=new LxmpConnection(this);
    lc.setUserID(null);
    try {
      if(lc.openLxmpConnection()==false){
        msg=lc.getConnectErrorMessage();
      }
    } catch (UnknownHostException uhe) {
      msg="Unknown remote host "+this.getRemoteHost();
    }catch (IOException e){
      msg=e.getMessage();
      // Unless the status is 2, the connection's own error text replaces the exception message.
      iStatus=lc.getConnectStatus();
      if(iStatus!=2){
        msg=lc.getConnectErrorMessage();
      }
    }catch (Exception e){
      e.printStackTrace();
      msg="Exception: "+e.getMessage();
    }
    if(msg!=null)
      return msg;
    try {
      UserManager um = new UserManager(lc);
      String cache=null;
      if(iClose>0)cache="1";
      String uid = um.remoteLogin(userName,passWord,cache);
      if(uid==null){
        msg=getErrorMessage(um.getErrorCode());
        // getErrorMessage gives null for code -1, so this text is the fallback.
        if(msg==null)msg="Logon to remote server denied.";
        lc.closeLxmpConnection();
      }else{
        if(iClose<=0){
          String s=um.encryptedPassword();
          if(s==null)
            {
              msg=getErrorMessage(um.getErrorCode());
              if(msg==null)msg="Unable to verify password.";
              lc.closeLxmpConnection();
              return msg;
            }
          else  //this is important: updating password
            {
              passWord=s;
              LxPortal.LxTreeChanged=true;
            }
        }
        userID=uid;
        // Closes the old connection before it is replaced.
        if(lxmpCon!=null)
          lxmpCon.closeLxmpConnection();
        lxmpCon=lc;
        lxmpCon.setUserID(userID);
        if(setIcons){
          setConnectedIcons();
          FolderTree.repaintTree();
        }
        msg=null;
      }
    } catch (Exception ioe) {
      ioe.printStackTrace();
      msg="Exception: "+ioe.getMessage();
    }
    return msg;
  }


  /**
   * Always probes the server first, then logs in only if no user ID is held. Stored credentials
   * are reused with cache "1". Without them a RemoteDialog asks for host, port, user and password.
   * Returns false on cancel or a bad number and true otherwise. Connection failures are rethrown.
   */
  public boolean doLogin() throws Exception{
    iStatus=0;
    try{
      String remoteHost = this.getRemoteHost();
      int remotePort = this.getRemotePort();
      String un = userName;
      String pw = passWord;

      String uid=null;
      isServerUp();
      if(userID==null)
      {
      if(lxmpCon!=null){
        lxmpCon.closeLxmpConnection();
      }
      if(un==null || pw==null){
        if(LsPars.DEBUG_MODE)
          LxmpUtils.ConsMesg("++ OutPost: new RemoteDialog called; userName = "+userName);
        RemoteDialog dialog =
          new RemoteDialog(LxPortal.parentFrame, null, null);
        dialog.makeVisible(this,!LxPortal.portNumberFixed);
        String[] vals = dialog.getValues();
        // makeVisible receives this folder, so passWord may be set afterwards while pw, read
        // before, is still null.
        if(vals==null) // User cancelled the dialog
          return false;
       else if(pw==null && passWord!=null)
          return true;

        // Index 1 is the host, 2 the port, 3 the user and 4 the password; a non-numeric port is
        // caught below as NumberFormatException and returns false.
        remoteHost = vals[1];
        remotePort = Integer.parseInt(vals[2]);
        un= vals[3];
        pw= vals[4];

        // Built from the dialog's OutPost, not from this folder.
        lxmpCon=new LxmpConnection(dialog.getOutPost());
        lxmpCon.openLxmpConnection();
        UserManager um = new UserManager(lxmpCon);
        String cache="0";
        uid = um.remoteLogin(un,pw,cache);
        if(uid==null){
          String ecs=""+um.getErrorCode();
          int err = Integer.parseInt(ecs);
          String msg = getErrorMessage(err);
          throw new Exception(msg);
        }

        // The dialog's host and port become a new server reference, and the encrypted password is
        // stored instead of the typed one.
        String enc=lxmpCon.LOC_getEncryptedPassword();
        ServerInfo si=new ServerInfo(remoteHost,null,remotePort);
        setServerReference(si);
        LxPortal.addServerInfo(si);
        userName=un;
        passWord=enc;
        LxPortal.LxTreeChanged=true;
      }
      else
      {
        lxmpCon=new LxmpConnection(this);
        lxmpCon.openLxmpConnection();
        UserManager um = new UserManager(lxmpCon);
        String cache="1";
        uid = um.remoteLogin(un,pw,cache);
        if(uid==null){
          String ecs=""+um.getErrorCode();
          int err = Integer.parseInt(ecs);
          String msg = getErrorMessage(err);
          // Records the connect status before throwing, for serverNotResponding.
          iStatus=lxmpCon.getConnectStatus();
          throw new Exception(msg);
        }
      }
      }
      if(uid!=null){
        userID=uid;
        lxmpCon.setUserID(userID);
        setConnectedIcons();
        FolderTree.repaintTree();
        return true;
      }
    }catch (EpicException e){
      String msg = e.getMessage();
      // isServerUp puts host and port before this phrase, so indexOf is above 0 for its message.
      if(msg.indexOf("check if server is running")>0){
        iStatus=2;
      }
      setNotConnectedIcons();
      throw new JHLException(msg);
    }catch (IOException e){
      setNotConnectedIcons();
      throw new Exception(e.getMessage());
    }catch (NumberFormatException e){
      setNotConnectedIcons();
      MessageDialog.okMessage("Error code from server is not a number");
      return false;
    }
    // Reached when a user ID was already held on entry.
    return true;
  }

   public String fetchUserID(){
   return userID;
  }

  public void finalize(){

    setServerReference(null);
    siNew=null;
  }

  /**
   * Turns a server error code into user text; 76 takes UserManager's text, -1 gives null and any
   * other unlisted code gives a generic portal message.
   */
  private String getErrorMessage(int err){
    String msg=null;
     switch (err){
      case 69:
        msg="Please login into "+LxPortal.sPortalName+" portal.";
        break;
      case 74:
        msg="No permission to create or delete user.";
        break;
      case 76:
        msg=UserManager.getErrorMesg(76);
        break;
      case 73:
        msg="Login to remote server refused.\nReason: incorrect password.";
        break;
      case 72:
        msg="Login to remote server refused.\nReason: user "+userName+" doesn't exist.";
        break;
      case 68:
        msg="Please specify all mandatory fields.";
        break;
      case -1:
        msg=null;
        break;
      default:
        msg="Error in logging into "+LxPortal.sPortalName+" portal.";
        break;
      }
      return msg;
  }


  /**
   * Logs in through doLogin when no open connection exists, turning any failure into a
   * JHLException; after a cancelled dialog the current value, possibly null, is returned.
   */
  private LxmpConnection getLxmpCon()throws JHLException {

    try{
      if(lxmpCon==null || lxmpCon.isClosed()){
        doLogin();
      }
    }catch(Exception e){
      throw new JHLException(e.getMessage());
    }
    return lxmpCon;
  }

  /**
   * Returns the connection only when open and logged in, and never starts a login.
   */
  public LxmpConnection getLxmpLoginRemote(){
    if(lxmpCon!=null && !lxmpCon.isClosed() && userID!=null)
      return lxmpCon;
      else
    return null;
  }

  /**
   * Arguments starting with "#IP." control bUseIPaddr and return null, except "#IP.get#" while the
   * switch is on, which returns a single space. "#IP.set#1" turns it on, and any other "#IP.set#"
   * value turns it off. Any other argument returns the user ID, logging in first if none is held
   * and swallowing login errors.
   */
  public String getUserID(String error){
    if(error!=null && error.startsWith("#IP.")){
      if(error.equals("#IP.get#")){

          if (bUseIPaddr)
      	 	return(" ");

      }
      else if(error.startsWith("#IP.set#"))
	{
	  if (error.equals("#IP.set#1"))
	    bUseIPaddr = true;
	  else
	    bUseIPaddr = false;
	}
      return null;
    }
    if(userID==null)
      getUserID();
    if(userID==null){
      try{
        getLxmpCon();
      }catch(Exception e){
      }
    }
    return userID;
  }

  /**
   * Returns the held ID, clearing it first when the server cannot be reached.
   */
  public String getUserID(){
    try{
      isServerUp();
    }catch(Exception e){
      userID=null;
      return userID;
    }
    return userID;
  }

  public String getUserName(){
    return userName;
  }

  /**
   * Sets the flag without changing icons; true also clears the user ID.
   */
  public void initConnectedState(boolean b){
    connectedIcons=b;
    if(b)
      userID=null;
  }

  /**
   * Created on first use and cleared after that.
   */
  private void initRepCache(){
    if(repCached==null)
      repCached=new RepCache();
    else
      repCached.clearCache();
  }

  /**
   * Opens and closes a separate connection (second argument true). An unknown host passes on its
   * own message. Other I/O errors report host and port with a hint that doLogin matches.
   */
  public void isServerUp() throws EpicException{
    LxmpConnection lxm = new LxmpConnection(this,true);
    try{
      lxm.openLxmpConnection();
      lxm.closeLxmpConnection();
    }catch(UnknownHostException e){
      throw new EpicException(e.getMessage());
    }catch(IOException e){
      ServerInfo x=siNew;
      if(siNew==null)
        x=srvRef;
      String msg=x.getHostAndPort()+
                 "- check if server is running and "+
                 LxPortal.sPortalName+" components are started/active.";
      throw new EpicException(msg);
    }
  }

  /**
   * The probe runs only while logged in; a failure shows a dialog and returns false. When not
   * logged in, a message is shown unless quiet: status 1 gives the time-out text, other statuses
   * the connection's error text, and no connection a hint to connect.
   */
  public boolean isServerUpAndConnected(boolean checkServerUp, boolean quiet){

    if(checkServerUp && userID!=null){
      try{
        isServerUp();
      }catch(EpicException e){
        MessageDialog.okMessage("Checking Remote Server",
          "EPIC exception: "+e.getMessage());
        setNotConnectedIcons();
        return false;
      }
    }
    if(userID==null){
      if(quiet==false){
        String msg="Please connect to the server using rightclick 'Connect'.";
        if(lxmpCon!=null){
          if(lxmpCon.getConnectStatus()==1)
            msg="Server timed-out during last connect procedure.";
          else
            msg=lxmpCon.getConnectErrorMessage();
        }
        MessageDialog.okMessage(msg);
      }
      setNotConnectedIcons();
      return false;
    }
    setConnectedIcons();
    return true;
  }

  /**
   * Re-applies the constructor's ServerInfo and registers it with LxPortal.
   */
  public void newServerReference(){
    setServerReference(siNew);
    LxPortal.addServerInfo(siNew);
  }

  public boolean serverNotResponding(){
    boolean result=false;
    switch(iStatus){
      case 1:        //time out
      case 2:        //connect failed
        result=true;
        break;
      default:
        result=false;
        break;
    }
    return result;
  }

  /**
   * Switches the icons only when they currently show not-connected, and resets the cache.
   */
  public void setConnectedIcons(){
    if(!connectedIcons){
      this.setSmallIcon("/html/OutpostConnected_16.gif");
      this.setIconClose("/html/OutpostConnected_16.gif");
      this.setBigIcon("/html/OutpostConnected_32.gif");
      connectedIcons=true;
      initRepCache();
    }
  }

  /**
   * Also collapses this node in the tree.
   */
  public void setNotConnectedIcons(){
    if(connectedIcons){
      this.setSmallIcon("/html/OutpostNotConnected_16.gif");
      this.setIconClose("/html/OutpostNotConnected_16.gif");
      this.setBigIcon("/html/OutpostNotConnected_32.gif");
      connectedIcons=false;
      FolderTree.collapseNode(this);
      initRepCache();
    }
  }

  /**
   * Stored as given; doJustLogin with iClose 0 later swaps it for the encrypted form.
   */
  public void setPassword(String pw){
    passWord=pw;
  }
}
