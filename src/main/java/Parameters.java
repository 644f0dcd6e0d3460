/*
 * Holds admin options: optional services with enabled flags, and partners with at most one
 * selected. The committed data sits in static fields shared by all instances and is read once from
 * the server file through LxPortal.lxmpLogin. Each instance copies it into working fields that its
 * edit methods change. dataChanged compares working and committed data. saveData commits the
 * working copy to the statics and writes the file.
 */
import java.util.Vector;

public class Parameters{
  /**
   * Set after a read attempt even if the data was discarded; readData leaves it unset when no
   * login exists, so the next call retries.
   */
  private static boolean bDataRead=false;
  private static String osType;

  private static Vector partners=new Vector();
  /**
   * Index of the committed selected partner, or -1 for none.
   */
  private static int iPartner=-1;
  private Vector pPartners;
  private int pInx;

  private static final String sFile = "profiles/admin/options.txt";
  private static Vector services = new Vector();
  /**
   * Holds its own arrays, so saveServiceData does not touch the committed pairs.
   */
  private Vector pServices = new Vector();

  /**
   * Reads the file once per process, then copies each service pair and the partner list and
   * selection for this instance.
   */
  public Parameters(){
    if(bDataRead==false)
      readData();
    for(int i=0;i<services.size();i++){
      String[] s=(String[])services.elementAt(i);
      String[] cs=new String[2];
      cs[0]=new String(s[0]);
      cs[1]=new String(s[1]);
      pServices.addElement(cs);
    }
    pPartners = new Vector();
    for(int i=0;i<partners.size();i++){
      pPartners.addElement(partners.elementAt(i));
    }
    pInx = iPartner;
  }

  /**
   * Returns false and adds nothing when the exact name is already in the working list.
   */
  public boolean addPartner(String p){
    boolean err=false;
    for(int i=0;i<pPartners.size();i++){
      if(((String)pPartners.elementAt(i)).equals(p)){
        err=true;
        break;
      }
    }
    if(!err)
      pPartners.addElement(p);
    return !err;
  }

  /**
   * Adds to the committed list, not this instance's copy; a new name starts disabled, and an
   * existing one is left unchanged.
   */
  public void addService(String name){
    if(bDataRead==false)
      readData();
    boolean set=false;
    for(int i=0;i<services.size();i++){
      String[] s=(String[])services.elementAt(i);
      if(s[0].equals(name)){
        set=true;
        break;
      }
    }
    if(!set){
      String[] s=new String[2];
      s[0]=name;
      s[1]="0";
      services.addElement(s);
    }
  }

  /**
   * Rows are name and Boolean from the committed list, "1" giving true; null when there are no
   * services.
   */
  public Object[][] buildServiceTable(){
    if(bDataRead==false)
      readData();
    if(services.size()<=0)
      return null;
    Object[][] cells = new Object[services.size()][2];
    for(int i=0;i<services.size();i++){
      String[] s = (String[])services.elementAt(i);
      boolean b=false;
      if(s[1].equals("1"))
        b=true;
      cells[i][0]=s[0];
      cells[i][1]=new Boolean(b);
    }
    return cells;
  }

  /**
   * Compares selection and sizes first, then each pair by position; for example equal names with
   * one flag "0" against "1" report a change.
   */
  public boolean dataChanged(){
    boolean change=false;
    if(iPartner!=pInx || services.size()!=pServices.size() ||
      partners.size()!=pPartners.size())
    return true;

    for(int i=0;i<partners.size();i++){
      String p1=(String)partners.elementAt(i);
      String p2=(String)pPartners.elementAt(i);
      if(!p1.equals(p2)){
        change=true;
        break;
      }
    }
    if(change)
      return change;

    for(int i=0;i<services.size();i++){
      String[] s=(String[])services.elementAt(i);
      String[] v=(String[])pServices.elementAt(i);
      if(!s[0].equals(v[0]) || !s[1].equals(v[1])){
        change=true;
        break;
      }
    }
    return change;
  }

  /**
   * Returns true only when the selected partner was removed; an out-of-range position changes
   * nothing. Example: pInx 3, deleting 1 leaves pInx 2.
   */
  public boolean deletePartner(int pos){
    boolean removedSelected=false;
    if(pos<0 || pos>=pPartners.size())
      return removedSelected;
    // Deleting the selected partner clears the selection. Deleting an earlier partner shifts pInx
    // down, so it keeps pointing at the same partner.
    if(pInx==pos){
      pInx=-1;
      removedSelected=true;
    }else if(pos<pInx)
      pInx--;
    pPartners.removeElementAt(pos);
    return removedSelected;
  }

  /**
   * Fetched from the login connection on first call and then cached.
   */
  public static String getOStype(){
    if(osType==null)
      osType=LxPortal.lxmpLogin.getOStype();
    return osType;
  }

  /**
   * Reports the committed selection, not this instance's, and null when none.
   */
  public String getPartnerName(){
    String s=null;
    if(bDataRead==false)
      readData();
    if(iPartner<0 || iPartner>=partners.size())
      return s;
    s=(String)partners.elementAt(iPartner);
    return s;
  }

  /**
   * Returns the working vector itself, so changes through it edit this instance; null when empty.
   */
  public Vector getPartners(){
    if(pPartners.size()<=0)
      return null;
    return pPartners;
  }

  /**
   * Needs a selection: with pInx -1 Vector.elementAt throws.
   */
  public String getSelectedPartnerName(){
    return (String)pPartners.elementAt(pInx);
  }

  /**
   * Lines starting with "#!" are Base64-decoded after the prefix; others pass unchanged.
   */
  private static String inputLine(String s){
    String t=s;
    if(s.startsWith("#!")){
      t=new String(MimeEncoder.decodeB64(s.substring(2)));
    }
    return t;
  }

  /**
   * Case-insensitive; false when there is no login connection.
   */
  public static boolean matchOStype(String os){
    if(LxPortal.lxmpLogin==null)
      return false;
    if(osType==null)
      osType=LxPortal.lxmpLogin.getOStype();
    return osType.equalsIgnoreCase(os);
  }

  public int nrOptionalServices(){
    return services.size();
  }

  private void outputLine(Vector v, String s){
    v.addElement("#!"+MimeEncoder.encodeB64(s.getBytes()));
  }

  /**
   * Each line is split on its first two ';' into key, flag or name, and value; lines without them,
   * or with ';' first, are skipped. Count lines set the expected totals, and "1" flags enable a
   * service or select the first flagged partner. Example: "count;services;2" plus two service
   * lines passes. A missing or repeated count, an unknown count name or a total mismatch discards
   * everything.
   */
  private void readData(){
    boolean live=true;
    int nrServ=-1;
    int nrPart=-1;
    LxmpConnection lxmpLogin = LxPortal.lxmpLogin;
    if(lxmpLogin==null){
      iPartner=-1;
      services.removeAllElements();
      partners.removeAllElements();
      return;
    }
    try{
      if(lxmpLogin.isServerFile(sFile)){
        getFilefromServer l = new getFilefromServer(lxmpLogin,sFile);
        if(l.getError()==null){
          String s;
          while((s=l.readLine())!=null){
            if(s.length()<=0)
              continue;
            String t = inputLine(s);
            int pos = t.indexOf(";");
            if(pos<=0)
              continue;
            String key = t.substring(0,pos).trim();
            String val = t.substring(pos+1).trim();
            pos = val.indexOf(";");
            if(pos<=0)
              continue;
            String n = val.substring(0,pos).trim();
            String m = val.substring(pos+1).trim();
            if(key.equalsIgnoreCase("count")){
              // A non-numeric count throws here and ends parsing in the catch below; the count
              // check still runs.
              int nr = new Integer(m).intValue();
              if(n.equals("services")){
                if(nrServ<0)
                  nrServ=nr;
                else
                  live=false;
              }else if(n.equals("partners")){
                if(nrPart<0)
                  nrPart=nr;
                else
                  live=false;
              }else
                live=false;
            }else if(key.equalsIgnoreCase("service")){
              String[] entry=new String[2];
              String sEnabled="0";
              if(n.equals("1"))
                sEnabled="1";
              entry[0]=m;
              entry[1]=sEnabled;
              services.addElement(entry);
            }else if(key.equalsIgnoreCase("partner")){
              partners.addElement(m);
              if(iPartner<0 && n.equals("1"))
                iPartner=partners.size()-1;
            }//end else if partner
          }//end while
        }//end if l.getError
      }//end if isServerFile
    }catch(Exception e){
        e.printStackTrace();
    }//end catch
    if(live){
      if(services.size()!=nrServ)
        live=false;
      if(partners.size()!=nrPart)
        live=false;
    }
    // Set before discarding, so invalid data is not read again.
    bDataRead=true;
    if(!live){
      iPartner=-1;
      services.removeAllElements();
      partners.removeAllElements();
    }
  }

  /**
   * Writes two count lines, a blank, partner lines, a blank, then service lines. Partners [A,B]
   * with pInx 1 give "partner;0;A" and "partner;1;B". The statics take the working data even if
   * the write then fails. True only when the connection opened and the write succeeded.
   */
  public boolean saveData(){
    Vector v = new Vector();
    LxmpConnection lxmpLogin = null;
    boolean b=false;
    outputLine(v,"count;services;"+pServices.size());
    outputLine(v,"count;partners;"+pPartners.size());
    v.addElement("");
    partners.removeAllElements();
    for(int i=0;i<pPartners.size();i++){
      String p = (String)pPartners.elementAt(i);
      partners.addElement(p);
      String sSelected="0";
      if(i==pInx)
        sSelected="1";
      outputLine(v,"partner;"+sSelected+";"+p);
    }
    if(v.size()>0)v.addElement("");
    iPartner=pInx;
    services.removeAllElements();
    for(int i=0;i<pServices.size();i++){
      String[] s = (String[]) pServices.elementAt(i);
      // Copies the pair, so later edits through this instance do not change the committed
      // services.
      services.addElement(new String[]{s[0],s[1]});
      outputLine(v,"service;"+s[1]+";"+s[0]);
    }

    // Uses its own connection, closed afterwards, rather than LxPortal.lxmpLogin.
    lxmpLogin=new LxmpConnection();
    try{
      b=lxmpLogin.openLxmpConnection();
    }catch(Exception e){
    }
    if(b){
      b=false;
      // writeFile returns 0 for a successful write.
      if(lxmpLogin.writeFile(v,sFile)==0)
        b=true;
    }
    lxmpLogin.closeLxmpConnection();
    lxmpLogin=null;
    return b;
  }

  /**
   * Row i of the table must belong to working service i; a cell whose text is "true" in any case
   * sets "1", any other sets "0".
   */
  public void saveServiceData(Object[][] tableData){
  for(int i=0;i<pServices.size();i++){
    String[] s=(String[])pServices.elementAt(i);
    String sEnabled="0";
    if(tableData[i][1].toString().equalsIgnoreCase("true"))
      sEnabled="1";
    s[1]=sEnabled;
    pServices.setElementAt(s,i);
  }
}

  /**
   * Checks the committed list; the first pair with a matching name decides, and unknown names give
   * false.
   */
  public boolean serviceEnabled(String serv){
    boolean t=false;
    if(bDataRead==false)
      readData();
    for(int i=0;i<services.size();i++){
      String[] s=(String[])services.elementAt(i);
      if(!s[0].equals(serv))
        continue;
      if(s[1].equals("1"))
        t=true;
      break;
    }
    return t;
  }

  /**
   * An out-of-range index clears the selection to -1.
   */
  public void setSelectedPartner(int current){
    if(current<0 || current>=pPartners.size())
      current=-1;
    pInx=current;
  }
}
