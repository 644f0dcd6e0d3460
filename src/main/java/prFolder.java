/*
 * Turns Folder objects into text in two forms: a readable field dump and line-per-element XML.
 * dumpFolder picks a type-specific dumpFields overload by instanceof. Each overload writes its own
 * header and fields, then calls dumpFields(null, folder) for the shared fields, which adds the
 * server list and the LxFolder-level lines. folderToXml walks a folder tree depth-first and
 * appends one string per XML line to a single Vector, indenting three more spaces per level. Both
 * outputs read the ownedProps flags through the PRP_* indices, and dumping servers also prunes the
 * folder's own vAllServers list in place.
 */
import java.util.Enumeration;
import java.util.Vector;

public class prFolder extends Folder{

    /**
     * Indices into a folder's ownedProps flag array, which needs at least six entries. The same
     * order fixes the digit order of <fldperm> in folderToXml, so renumbering changes the XML.
     */
    protected final static int PRP_RENAME = 0;
    protected final static int PRP_MOVE = 1;
    protected final static int PRP_DELETE = 2;
    protected final static int PRP_RELINK = 3;
    protected final static int PRP_READWRITE = 4;
    protected final static int PRP_SHARE = 5;




    /**
     * Depth-first search of fo's descendants, not fo itself, for a folder whose srvRef is the very
     * same object as test; identity decides, not equals. A null test matches any descendant whose
     * srvRef is null. The search stops at the first hit and visits each descendant at most once.
     */
    private boolean checkServerInfo(ServerInfo test, Folder fo){
        boolean bRet = false;
        int nChildCount = fo.getChildCount();
        for(int i=0; i<nChildCount; i++){
            Folder folder = (Folder) fo.getChildAt(i);
            if(folder.srvRef == test){
                bRet = true;
                break;
            }
            // A miss at this child still searches the child's own subtree, and the loop ends as
            // soon as that subtree reports a match.
            bRet = checkServerInfo(test, folder);
            if(bRet){
                break;
            }
        }
        return bRet;
    }


    /**
     * Lists each ServerInfo in folder.vAllServers on one tab-indented line and marks those no
     * descendant references with "[not used]". Returns null when the folder has no list and an
     * empty string in brief mode. vServer is the folder's own Vector, so the rewrite at the end
     * changes the folder: unused and repeated entries are dropped. Example: [A, B, A] with only A
     * referenced gives vKept [A]; 1 < 3, so the list becomes [A].
     */
    public String dumpAllServers(Folder folder, boolean bBrief){
        String sRet = null;
        if(folder.vAllServers != null){
	    Vector vServer = folder.vAllServers;
            Vector vKept = new Vector();
	    sRet = "";
            for(int i=0; i<vServer.size(); i++){
		    ServerInfo si = (ServerInfo) vServer.elementAt(i);
                String sEnd = null;
                if(!checkServerInfo(si, folder)){
                    if(!bBrief){
                        sEnd =" \t[not used]";
                    }
                }else{
                    // contains keeps one entry per server, so a server listed twice also leaves
                    // vKept shorter than the list and is removed below.
                    if(!vKept.contains(si))
                        vKept.addElement(si);
                }
                if(!bBrief){
			sRet += "\tServerInfo: ["+ si +"] "+ si.getHostName() + ":" + si.getHostPort() + "/" + si.getIPAddress();
                    if(sEnd != null){
                        sRet += sEnd;
                    }
			sRet += "\n";
                }
            }
            // The list is rewritten only when something was dropped. Clearing and refilling keeps
            // the same Vector object, so every holder of folder.vAllServers sees the pruned list;
            // the else branch only empties the local vector.
            if(vKept.size() < vServer.size()){
                vServer.removeAllElements();
                for(int i=0; i<vKept.size(); i++){
                    vServer.addElement(vKept.elementAt(i));
                }
            }else{
                vKept.removeAllElements();
            }
        }
        return sRet;
    }




    /**
     * Appends the general LxFolder attributes as "\tname = value" lines, writing a field only when
     * it differs from its default of null, zero or false. Open-enabled is the inverse case and
     * shows up as opendisabled only when false. The targettype line and the optional srvRef line
     * carry no trailing newline, so the result does not end in one.
     */
    private String dumpFields(LxFolder folder){
        String sRet = "";
	LxFolder fld = folder.getParentFolder();
        if(fld != null){
		sRet += "\tparentFolder = " + fld.lxFolderName + "\n";
            sRet += "\tparentId     = " + fld.getIdNumber() + "\n";
        }
	int iid = folder.getIdNumber();
        if(iid != 0){
            sRet += "\tidnumber     = " + iid + "\n";
        }
	fld = folder.getOldParent();
        if(fld != null){
            sRet += "\toldParent.id = " + fld.getIdNumber() + "\n";
        }
	fld = folder.getPrevParent();
        if(fld != null){
            sRet += "\tprevparent.id = " + fld.getIdNumber() + "\n";
        }
	String sParams = folder.getAppletParameters();
	if(sParams != null){
		sRet += "\tappletparameters = " + sParams + "\n";
	}
	// Index 1 is printed as the big icon and index 0 as the small one. sIcon keeps the small icon
	// for the comparison with the close icon below.
	String sIcon = folder.getIconURLString(1);
	if(sIcon != null){
		sRet += "\tbigiconurlasstring = " + sIcon + "\n";
	}
	sIcon = folder.getIconURLString(0);
	if(sIcon != null){
		sRet += "\tsmalliconurlasstring = " + sIcon + "\n";
	}
	// The close icon is printed only when it differs from the small icon, so a folder using one
	// image for both shows it once.
	String sIconClose = folder.getIconURLString(2);
	if(sIconClose != null &&
	    !sIconClose.equals(sIcon)){
		sRet += "\ticoncloseurlasstring = " + sIconClose + "\n";
	}
	String sLink = folder.getLinkURLString();
	if(sLink != null){
		sRet += "\tlinkURLasstring = " + sLink + "\n";
	}
	boolean bFixedIcon = folder.hasFixedIcon();
	if(bFixedIcon){
		sRet += "\tfixedIcon = true\n";
	}
	String sToolTip = folder.getLxToolTip();
	if(sToolTip != null){
		sRet += "\tsToolTip = " + sToolTip + "\n";
	}
	String sSubTitle = folder.getSubTitle();
	// The subtitle is skipped when it equals the tooltip, so a shared text appears only once.
	if(sSubTitle != null &&
	    !sSubTitle.equals(sToolTip)){
		sRet += "\tsubTitle = " + sSubTitle + "\n";
	}
	String sApplet = folder.getTargetApplet();
        if(sApplet != null){
		sRet += "\ttargetapplet = " + sApplet + "\n";
        }
	boolean bFolder = folder.bIsRemoteFolder;
        if(bFolder){
            sRet += "\tbIsRemoteFolder = true\n";
        }
	boolean bEnabled = folder.getOpenEnabled();
        if(!bEnabled){
		sRet += "\topendisabled = true\n";
        }
	boolean bShort = folder.hasShortCut();
        if(bShort){
            sRet += "\tshortCut = true\n";
        }
	int iDelSeq = folder.getDeleteSequence();
        if(iDelSeq != 0){
            sRet += "\tiSeqDeleted = " + iDelSeq + "\n";
        }
	boolean bLocked = folder.isFolderLocked();
        if(bLocked){
            sRet += "\tiLocked = true\n";
        }
	iid = folder.getPrevIndex();
        if(iid != 0){
            sRet += "\tprevIndex = " + iid + "\n";
        }
        String sTmp = null;
	iid = folder.getTargetType();
        // Unknown target type codes print "???" and do not throw.
        if(iid == TARGET_URL){
            sTmp = "TARGET_URL";
        }else if(iid == TARGET_APPLET){
            sTmp = "TARGET_APPLET";
        }else if(iid == TARGET_NONE){
            sTmp = "TARGET_NONE";
        }else if(iid == TARGET_FRAME){
            sTmp = "TARGET_FRAME";
        }else{
            sTmp = "???";
        }
        sRet += "\ttargettype = LxFolder." + sTmp;
        if(folder.srvRef != null){
            sRet += "\n\tsrvRef     = "+ folder.srvRef;
        }
        return sRet;
    }




    /**
     * Shared dump behind every type-specific overload. A non-null sType writes the header line
     * here; the overloads pass null because they have already written a header naming their own
     * type. Then comes the numeric folder type with its name, one "= 1" line per set permission
     * flag, owner and share name, the server list, and last the LxFolder-level fields.
     */
    public String dumpFields(String sType, Folder folder){
        String sRet = "";
        String sName = folder.lxFolderName;
        if(sType != null)
            sRet += makeFolderTag(sType, sName);
        sRet += "\ttype=\"" + folder.folderType + ":";
        sRet += folder.getFolderTypeAsString(folder.folderType);
        sRet += "\"\n";
        // Only flags that are true are printed; ownedProps is read at the six PRP_* indices.
        if(folder.ownedProps[prFolder.PRP_RENAME])
            sRet += "\trename    = 1\n";
        if(folder.ownedProps[prFolder.PRP_MOVE])
            sRet += "\tmove      = 1\n";
        if(folder.ownedProps[prFolder.PRP_DELETE])
            sRet += "\tdelete    = 1\n";
        if(folder.ownedProps[prFolder.PRP_RELINK])
            sRet += "\trelink    = 1\n";
        if(folder.ownedProps[prFolder.PRP_READWRITE])
            sRet += "\treadwrite = 1\n";
        if(folder.ownedProps[prFolder.PRP_SHARE])
            sRet += "\tshare     = 1\n";

	String sOwner = folder.folderOwner;
        if(sOwner != null){
            sRet += "\tfolderOwner=\"" + sOwner + "\"\n";
        }
	sOwner = folder.sharename;
        if(sOwner != null){
            sRet += "\tsharename= \"" + sOwner + "\"\n";
        }

	// Non-brief mode lists unused servers with a marker. The same call also removes unused and
	// duplicate servers from the folder's list; it returns null when the folder has no server
	// list.
	sOwner = dumpAllServers(folder, false);
        if(sOwner != null){
            sRet += sOwner;
        }
        // With a Folder argument this call goes to the one-argument LxFolder overload, adding the
        // general attribute lines.
        sRet += dumpFields(folder);
	return sRet;
    }





    /**
     * Writes the "Web" header, the web type and the cache flag only when it is set, then the
     * shared fields with no second header.
     */
    private String dumpFields(Web folder){
        String sRet = "";

        String sName = folder.lxFolderName;
        sRet += makeFolderTag("Web", sName);

        int iType = Web.LINK;
        String sDef = null;
	// iType is fixed at Web.LINK, so the web type always prints LINK.
	if(iType == Web.LINK){
            sDef = "LINK";
        }else if(iType == Web.APPLICATION){
            sDef = "APPLICATION";
        }else{
            sDef = "???";
        }
        sRet += "\twebType = Web." + sDef + "\n";

        if(folder.getCache()){
            sRet += "\tcache = true\n";
        }
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * The serverFile line is always written; string concatenation prints "null" when sName is
     * null.
     */
    private String dumpFields(Configuration folder){
         String sRet = "";
	String sName = folder.lxFolderName;
	sRet += makeFolderTag("Configuration", sName);
        String sDat = folder.sName;
        sRet += "\tserverFile = " + sDat + "\n";
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * Each ServiceFolder line is optional. A maximum company count of zero is treated as unset and
     * left out.
     */
    private String dumpFields(ServiceFolder folder){
        String sRet = "";
	String sName = folder.lxFolderName;
        sRet += makeFolderTag("ServiceFolder", sName);
        String sDat = folder.getServiceFile();
	if(sDat != null){
            sRet += "\tserviceFile = "+sDat+"\n";
        }
        sDat = folder.getServiceType();
	if(sDat != null){
            sRet += "\tserviceType = "+sDat+"\n";
        }
        sDat = folder.getSubDirectory();
	if(sDat != null){
            sRet += "\tsubDirectory = "+sDat+"\n";
        }
	int iDat = folder.getMaxCompanies();
        if(iDat != 0){
            sRet += "\tmaxNumberOfCompanies = " + iDat + "\n";
        }
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * A Calender adds nothing beyond its header line and the shared fields.
     */
    private String dumpFields(Calender folder){
        String sRet = "";
	String sName = folder.lxFolderName;
        sRet += makeFolderTag("Calender", sName);
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * A Trash folder likewise adds only its header line to the shared fields.
     */
    private String dumpFields(Trash folder){
        String sRet = "";
	String sName = folder.lxFolderName;
        sRet += makeFolderTag("Trash", sName);
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * Writes profile lines indented under connProfile. The profile name is always printed, as
     * "null" when absent. Program types come from LxmpUtils.getProgTypes and are joined with " |
     * ", e.g. ["a", "b"] gives "a | b"; the line is skipped when that call returns null.
     */
    private String dumpFields(Profile prof){
        String sRet = "";
        String sDat = prof.getProfileName();
        sRet += "\tconnProfile = " + sDat + "\n";
        sDat = prof.getProfileType();
        if(sDat != null){
            sRet += "\t   profileType = " + sDat + "\n";
        }
        sDat = prof.getProfileTemplate();
        if(sDat != null){
            sRet += "\t   profileTemplate = " + sDat + "\n";
        }
	sDat = prof.getProgTypes();
        String[] aTypes = LxmpUtils.getProgTypes(sDat);
        if(aTypes != null){
            sRet += "\t   profileProgType = " + aTypes[0];
            for(int i=1; i<aTypes.length; i++){
               sRet += " | "+ aTypes[i];
            }
            sRet += "\n";
        }
        return sRet;
    }

    /**
     * Maps access type 0 to FTP and 1 to SHARED, and doc type 0 to UNIX, 1 to NT and 2 to
     * EXPERTSYSTEM; any other code prints "???". The four link and machine fields are written only
     * when set.
     */
    public String dumpFields(LxDocument folder){
	String sRet = "";
	String sName = folder.lxFolderName;
        sRet += makeFolderTag("LxDocument", sName);

        String sDef = null;
	int iSrc = folder.getAccessType();
	if(iSrc == 0){
           sDef = "FTP";
        }else if(iSrc == 1){
           sDef = "SHARED";
        }else{
           sDef = "???";
        }
        sRet += "\tsharetype = LxDocument." + sDef + "\n";

        iSrc = folder.getDocType();
	if(iSrc == 1){
           sDef = "NT\n";
	}else if(iSrc == 0){
           sDef = "UNIX\n";
	}else if(iSrc == 2){
           sDef = "EXPERTSYSTEM\n";
        }else{
           sDef = "???\n";
        }
        sRet += "\tdocType = LxDocument." + sDef + "\n";

	String sDat = folder.getLinkOS();
        if(sDat != null){
           sRet += "\tlinkOS = "+ sDat + "\n";
        }
	sDat = folder.getLinkUser();
        if(sDat != null){
           sRet += "\tlinkUser = "+ sDat + "\n";
        }
	sDat = folder.getLinkFolder();
        if(sDat != null){
           sRet += "\tlinkFolder = "+ sDat + "\n";
        }
	sDat = folder.getMachine();
        if(sDat != null){
           sRet += "\tmachine = "+ sDat + "\n";
        }
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * Writes the OutPost header and the user name when it is set, then the shared fields.
     */
    public String dumpFields(OutPost folder){
	String sRet = "";
	String sName = folder.lxFolderName;
	sRet += makeFolderTag("OutPost", sName);
	String sDat = folder.getUserName();
        if(sDat != null){
            sRet += "\tuserName = " + sDat + "\n";
        }




	sDat = null;
        if(sDat != null){
            sRet += "\tpassWord = " + sDat + "\n";
        }
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * The four known channel types print as lowercase words and any other code as "???". The plan
     * name stored on the folder comes first; when a Plan object is attached, its name, type and
     * unique name follow on lines marked "* channelPlan.".
     */
    public String dumpFields(Channel folder){
	String sRet = "";
	String sName = folder.lxFolderName;
	sRet += makeFolderTag("Channel", sName);

        String sDef = null;
	int iSrc = folder.getChannelType();
	if(iSrc == Channel.FREE_CHANNEL){
            sDef = "free";
        }else if(iSrc == Channel.SUBSCRIBED_CHANNEL){
            sDef = "subscribed";
        }else if(iSrc == Channel.DEMO_CHANNEL){
            sDef = "demo";
        }else if(iSrc == Channel.CUSTOMIZED_CHANNEL){
            sDef = "customized";
        }else{
            sDef = "???";
        }
	sRet += "\tchannelType = Channel." + sDef + "\n";

	String sDat = folder.getChannelPlanName();
        if(sDat != null){
            sRet += "\tsPlanName = " + sDat + "\n";
        }

        Plan plan = folder.getChannelPlan();
        if(plan != null){
		sDat = plan.getPlanName();
		if(sDat != null){
		    sRet += "\t* channelPlan.name = " + sDat + "\n";
		}
		sDat = plan.getPlanTypeAsString();
		if(sDat != null){
		    sRet += "\t* channelPlan.type = " + sDat + "\n";
		}
		sDat = plan.getUniquePlanName();
		if(sDat != null){
		    sRet += "\t* channelPlan.uniq = " + sDat + "\n";
		}
        }
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * Adds the plan name, when set, between the header and the shared fields.
     */
    public String dumpFields(ConnectionService folder){
	String sRet = "";
	String sName = folder.lxFolderName;
	sRet += makeFolderTag("Channel", sName);
	String sDat = folder.getPlanName();
        if(sDat != null){
            sRet += "\tplanname = " + sDat + "\n";
        }
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * Tree info 0, 1 and 2 print as DEFAULT, NORMAL and HIDDEN, others as "???". Question, group
     * and component are each written only when non-null.
     */
    public String dumpFields(ConnectionMonitor folder){
	String sRet = "";
	String sName = folder.lxFolderName;
	sRet += makeFolderTag("ConnectionMonitor", sName);

        String sDef = null;
	int iSrc = folder.getTreeInfo();
	if(iSrc == 0){
            sDef = "TREEINFO_DEFAULT";
        }else if(iSrc == 1){
            sDef = "TREEINFO_NORMAL";
        }else if(iSrc == 2){
            sDef = "TREEINFO_HIDDEN";
        }else{
            sDef = "???";
        }
	sRet += "\ttreeinfo = ConnectionMonitor." + sDef + "\n";

	String sDat = folder.question;
        if(sDat != null){
            sRet += "\tquestion = " + sDat + "\n";
        }
	sDat = folder.group;
        if(sDat != null){
            sRet += "\tgroup = " + sDat + "\n";
        }
	sDat = folder.component;
        if(sDat != null){
            sRet += "\tcomponent = " + sDat + "\n";
        }
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * Connection type 0, 1 and 2 print as SIMPLE, SERVICE and MONITOR. When a profile is attached,
     * its nested lines come before the shared fields.
     */
    public String dumpFields(ConnectionFolder folder){
	String sRet = "";
	String sName = folder.lxFolderName;
	sRet += makeFolderTag("ConnectionFolder", sName);

        String sDef = null;
	int iSrc = folder.connectionType;
	if(iSrc == 0){
            sDef = "SIMPLE";
        }else if(iSrc == 1){
            sDef = "SERVICE";
        }else if(iSrc == 2){
            sDef = "MONITOR";
        }else{
            sDef = "???";
        }
	sRet += "\tconnectionType = ConnectionFolder." + sDef + "\n";

	Profile prof = folder.connectionProfile;
        if(prof != null){
            sRet += dumpFields(prof);
        }
        sRet += dumpFields(null, folder);
	return sRet;
    }

    /**
     * Dumps this one folder, not its children. The first matching instanceof test wins, so a
     * folder that is an instance of several listed types is dumped only by the earliest;
     * reordering the tests changes the output. Anything unmatched gets a plain "Folder" header and
     * the shared fields.
     */
    public String dumpFolder(Folder folder){
	String sRet = "";
        if(folder instanceof ConnectionMonitor){
            ConnectionMonitor fo = (ConnectionMonitor) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof ConnectionService){
            ConnectionService fo = (ConnectionService) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof ConnectionFolder){
            ConnectionFolder fo = (ConnectionFolder) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof Calender){
            Calender fo = (Calender) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof Channel){
            Channel fo = (Channel) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof Configuration){
            Configuration fo = (Configuration) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof LxDocument){
            LxDocument fo = (LxDocument) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof OutPost){
            OutPost fo = (OutPost) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof ServiceFolder){
            ServiceFolder fo = (ServiceFolder) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof Trash){
            Trash fo = (Trash) folder;
            sRet += dumpFields(fo);
        }else if(folder instanceof Web){
            Web fo = (Web) folder;
            sRet += dumpFields(fo);
        }else{
            sRet += dumpFields("Folder", folder);
        }
	return sRet;
    }


    /**
     * Replaces every occurrence of ch in sText with sbs and returns the result. Each search
     * starts after the last replacement, so sbs may contain ch. Example:
     * escapeChar("a\"b", '"', "&quot;") gives "a&quot;b".
     */
    private String escapeChar(String sText, int ch, String sbs){
        // sText must not be null, since indexOf is called on it at once.
        int i = sText.indexOf(ch);
        while(i >= 0){
            if(i == 0){
                sText = sbs + sText.substring(1);

            }else{
                String sTmp = sText.substring(0, i);
                sTmp += sbs;
                sTmp += sText.substring(i + 1);
                sText = sTmp;
            }
            // Skipping sbs.length() positions jumps past the inserted text. Replacing '&' in "a&b"
            // with "&amp;" gives "a&amp;b", and the search resumes at index 1 + 5 = 6, so the new
            // '&' is not replaced again.
            i = sText.indexOf(ch, i + sbs.length());
        }
        return sText;
    }

    /** The text with &amp;, &lt; and " escaped for XML text and attribute values. */
    private String escapeXml(String sText){
        // '&' must be escaped first. Done last, it would also hit the '&' inside already inserted
        // entities: "<" would become "&lt;" and then "&amp;lt;".
        return escapeChar(escapeChar(escapeChar(sText, '&', "&amp;"), '<', "&lt;"), '"', "&quot;");
    }


    /**
     * Appends the lines for folder and its whole subtree to vRet: an opening <folder type="N">
     * tag, child elements indented three more spaces, each child's subtree in children() order,
     * then </folder>. Lines are only appended, never removed, so the caller's vector keeps
     * everything written before.
     */
    private void folderToXml(Folder folder, Vector vRet, String sIndent){
        String sChildIndent = null;
        String sType = null;
        int iType = folder.folderType;

        //Folder types 11 and 12 are skipped for the admin profile
        boolean bIsAdminRoot =
                ((iType == 11) ||
                (iType == 12)) &&
                LxPortal.PROFILE.equals("admin");
        // Returning before the recursion drops this folder's entire subtree, and no tag pair is
        // written for it.
        if(bIsAdminRoot) return; //skip the folder


        sChildIndent = sIndent + "   ";
        // Only Configuration and OutPost folders get an attr value; for all others sType stays
        // null and the attribute is omitted.
        if(folder instanceof Configuration){
            Configuration fo = (Configuration) folder;
            String sData = fo.getServerFileName();
            sType = sanitize(sData);
        }else if(folder instanceof OutPost){
            // Requires srvRef to be set. sanitize keeps each of the four "###"-joined fields
            // non-empty, so positions survive blank values: user "bob", host "h", port 80 and a
            // blank IP give "bob###h###80### ".
            OutPost fo = (OutPost) folder;
            String userName = sanitize(fo.getUserName());
            String hostName = sanitize(fo.srvRef.getHostName());
            String hostPort = sanitize(""+ fo.srvRef.getHostPort());
            String ipAddress= sanitize(fo.srvRef.getIPAddress());
            sType = userName +"###"+ hostName +"###"+ hostPort +"###"+ ipAddress;
        }
        String sLine = null;
        if(sType == null) sLine = sIndent +"<folder type=\"";
        else              sLine = sIndent +"<folder type=\"";
        sLine += iType + "\"";
        if(sType != null) sLine += " attr=\""+ sType +"\"";
        sLine += ">";
        vRet.addElement(sLine);

        String folderOwner = folder.folderOwner;
        if(folderOwner != null){
            Folder parent = (Folder) folder.getParentFolder();
            // The owner is written only when it differs from the parent's. A root folder with no
            // parent writes it whenever it is set.
            if((parent != null) && (folderOwner.equals(parent.folderOwner))){
                //Owner is inherited from the parent, not written again
            }else{
                sLine = sChildIndent +"<owner>"+ folderOwner +"</owner>";
                vRet.addElement(sLine);
            }
        }

        // lxFolderName must be non-null, because escapeXml calls indexOf on it.
        sType = escapeXml(folder.lxFolderName);
        sLine = sChildIndent +"<desc>"+ sType +"</desc>";
        vRet.addElement(sLine);


        //write startup parameters
        boolean bEnabled = folder.getOpenEnabled();
        if(!bEnabled){
            sLine = sChildIndent +"<lxfOpen>false</lxfOpen>";
            vRet.addElement(sLine);
        }

        // A null sLine below means no <startup> element.
        sLine = null;
        // An applet target writes name, parameters and target applet, except for a
        // ConnectionMonitor, which gets no <startup> at all. A URL target writes the link.
        iType = folder.getTargetType();
        if(iType == TARGET_APPLET){
            boolean bMonitor = folder instanceof ConnectionMonitor;
            if(bMonitor){
                sLine = null;
            }else{
                sType = escapeXml(folder.lxFolderName);
                sLine = "<startup ";
                sLine += "type=\"applet\" name=\""+ sType +"\"";
                sType = folder.getAppletParameters();
                if(sType == null) sType = "";
                sLine += " parameters=\""+ escapeXml(sType) +"\">";
                sType = folder.getTargetApplet();
                // A missing applet or link becomes a single space, so the element body is never
                // empty; missing parameters become an empty attribute.
                if(sType == null) sType = " ";
                sLine += escapeXml(sType) +"</startup>";
            }
        }else if(iType == TARGET_URL){
            sType = folder.getLinkURLString();
            if(sType == null) sType = " ";
            sLine = "<startup type=\"url\">"+ escapeXml(sType) +"</startup>";
        }else{
            // Every other target type gets the same fixed blank startup page.
            sLine = "<startup type=\"none\">about:blank</startup>";
        }
        if(sLine != null){
            sLine = sChildIndent + sLine;
            vRet.addElement(sLine);
        }

        // Each icon element appears only when its URL is set; the closed icon is also left out
        // when it equals the small open one.
        sType = makeIconString(folder, 1, "bigicon");
        if(sType != null){
            sLine = sChildIndent + sType;
            vRet.addElement(sLine);
        }
        sType = makeIconString(folder, 0, "smalliconopen");
        if(sType != null){
            sLine = sChildIndent + sType;
            vRet.addElement(sLine);
        }
        sType = makeIconString(folder, 2, "smalliconclose");
        if(sType != null){
            sLine = sChildIndent + sType;
            vRet.addElement(sLine);
        }

        if(folder.hasShortCut()){
            sLine = sChildIndent +"<shortcut>true</shortcut>";
            vRet.addElement(sLine);
        }

        // Six digits in PRP_* order: rename, move, delete, relink, readwrite, share. Rename and
        // delete alone give "101000"; "000000" means no flags, and then no element is written.
        sType = ""+ makeSingleValue(folder.ownedProps[prFolder.PRP_RENAME]);
        sType += ""+ makeSingleValue(folder.ownedProps[prFolder.PRP_MOVE]);
        sType += ""+ makeSingleValue(folder.ownedProps[prFolder.PRP_DELETE]);
        sType += ""+ makeSingleValue(folder.ownedProps[prFolder.PRP_RELINK]);
        sType += ""+ makeSingleValue(folder.ownedProps[prFolder.PRP_READWRITE]);
        sType += ""+ makeSingleValue(folder.ownedProps[prFolder.PRP_SHARE]);
        if(!sType.equals("000000")){
            sLine = sChildIndent +"<fldperm>"+ sType +"</fldperm>";
            vRet.addElement(sLine);
        }

        // <lxfData> holds the id alone, or id##prevIndex##oldParentId##prevParentId when any of
        // the last three is non-zero. Id 7, prevIndex 2, no old parent and previous parent id 4
        // give "7##2##0##4".
        int iPrevIndex = folder.getPrevIndex();
        int iPrevOldParent = 0;
        if(folder.getOldParent() != null){
            iPrevOldParent = folder.getOldParent().getIdNumber();
        }
        int iPrevParent = 0;
        if(folder.getPrevParent() != null){
            iPrevParent = folder.getPrevParent().getIdNumber();
        }
        sType = "" + folder.getIdNumber();
        if((iPrevIndex != 0) ||
           (iPrevOldParent != 0) ||
           (iPrevParent != 0)){
            sType += "##"+ iPrevIndex +"##"+ iPrevOldParent +"##"+ iPrevParent;
        }
        sLine = sChildIndent +"<lxfData>"+ sType +"</lxfData>";
        vRet.addElement(sLine);

        sType = folder.sharename;
        if(sType != null){
            sLine = sChildIndent +"<SHRname>"+ escapeXml(sType) +"</SHRname>";
            vRet.addElement(sLine);
        }

        // Each permission entry is cast to String and written as it is, without escaping.
        Vector vRights = folder.getFolderPermissions();
        if((vRights != null) && (vRights.size() > 0)){
            for(int i=0; i<vRights.size(); i++){
                sType = (String) vRights.elementAt(i);
                sLine = sChildIndent +"<SHRdet>"+ sType +"</SHRdet>";
                vRet.addElement(sLine);
            }
        }

        // Folder type 5 alone is marked SingleExec.
        boolean bSingleExec = folder.folderType == 5;
        if(bSingleExec){
            sLine = sChildIndent +"<SingleExec>true</SingleExec>";
            vRet.addElement(sLine);
        }



        // At most one type-specific element follows, chosen by the same instanceof order as
        // dumpFolder: monitor, service, connection folder, channel, service folder.
        boolean bMonitor = folder instanceof ConnectionMonitor;
        if(bMonitor){
            ConnectionMonitor fo = (ConnectionMonitor) folder;
            int iDat = fo.getTreeInfo();
            // <Qdata> is treeinfo#question#group#component, with sanitize turning a missing text
            // into a space so all four fields keep their place.
            sType = iDat + "#";
            String sDat = sanitize(fo.question);
            sType += sDat +"#";
            sDat = sanitize(fo.group);
            sType += sDat +"#";
            sDat = sanitize(fo.component);
            sType += sDat;
            sLine = sChildIndent +"<Qdata>"+ sType +"</Qdata>";
            vRet.addElement(sLine);

        }else{

            boolean bService = folder instanceof ConnectionService;
            if(bService){
                ConnectionService fo = (ConnectionService) folder;
                String sDat = fo.getPlanName();
                if(sDat != null){
                    sLine = sChildIndent + "<CSplan>"+ sDat +"</CSplan>";
                    vRet.addElement(sLine);
                }


            }else{

                boolean bBasic = folder instanceof ConnectionFolder;
                if(bBasic){
                    ConnectionFolder fo = (ConnectionFolder) folder;
                    Profile prof = fo.getConnectionProfile();
                    if(prof != null){
                        String sDat = prof.getProfileName();
                        if(sDat != null){
                            // <CFprofile> is name###template###type followed by one field per
                            // program type. It is written only when the profile name is set; the
                            // name itself is not sanitized, the other fields are.
                            Vector vData = new Vector();
                            vData.addElement(sDat);
                            sDat = sanitize(prof.getProfileTemplate());
                            vData.addElement(sDat);
                            sDat = sanitize(prof.getProfileType());
                            vData.addElement(sDat);
                            sDat = prof.getProgTypes();
                            if(sDat != null){
                                String[] aTypes = LxmpUtils.getProgTypes(sDat);
                                if(aTypes != null){
                                    for(int i=0; i<aTypes.length; i++){
                                        sDat = sanitize(aTypes[i]);
                                        vData.addElement(sDat);
                                    }
                                }
                            }
                            sDat = (String) vData.elementAt(0);
                            for(int i=1; i<vData.size(); i++){
                                sDat += "###"+ vData.elementAt(i);
                            }
                            sLine = sChildIndent + "<CFprofile>"+ sDat +"</CFprofile>";
                            vRet.addElement(sLine);
                        }
                    }



                }else{

                    boolean bChannel = folder instanceof Channel;
                    if(bChannel){
                        Channel fo = (Channel) folder;
                        sType = null;
                        iType = fo.getChannelType();
                        // An unknown channel type writes no <channeltype> element, unlike the
                        // "???" in the text dump.
                        if(iType == Channel.FREE_CHANNEL){
                            sType = "free";
                        }else if(iType == Channel.SUBSCRIBED_CHANNEL){
                            sType = "subscribed";
                        }else if(iType == Channel.DEMO_CHANNEL){
                            sType = "demo";
                        }else if(iType == Channel.CUSTOMIZED_CHANNEL){
                            sType = "customized";
                        }
                        if(sType != null){
                            sLine = sChildIndent + "<channeltype>"+ sType +"</channeltype>";
                            vRet.addElement(sLine);
                        }


                        sType = fo.getChannelPlanName();
                        if(sType != null){
                            sLine = sChildIndent + "<CHNplan>"+ sType +"</CHNplan>";
                            vRet.addElement(sLine);
                        }


                    }else{

                        boolean bSrvFolder = folder instanceof ServiceFolder;
                        // <SRVfld> is file###type###maxCompanies###subDirectory; the company count
                        // is written even when 0, and missing texts become a space.
                        if(bSrvFolder){ //Handle ServiceFolder()
                            ServiceFolder fo = (ServiceFolder) folder;
                            String sDat = sanitize(fo.getServiceFile());
                            sType = sDat;
                            sDat = sanitize(fo.getServiceType());
                            sType += "###"+ sDat;
                            sDat = ""+ fo.getMaxCompanies();
                            sType += "###"+ sDat;
                            sDat = sanitize(fo.getSubDirectory());
                            sType += "###"+ sDat;
                            sLine = sChildIndent +"<SRVfld>"+ sType +"</SRVfld>";
                            vRet.addElement(sLine);
                        }
                    }
                }
            }
        }

        // Children are written after all of this folder's own elements and before its closing tag,
        // one indent level deeper.
        Enumeration itt = folder.children();
        while(itt.hasMoreElements()){
            Folder child = (Folder) itt.nextElement();
            folderToXml(child, vRet, sChildIndent);
        }
        sLine = sIndent +"</folder>";
        vRet.addElement(sLine);
    }


    /**
     * Returns the XML as one string per line: doctype, <config>, the folder tree, </config>. Text
     * values are XML-escaped only in some elements and attributes.
     */
    public Vector folderToXml(Folder folder){
	Vector vRet = new Vector();

	String doctypetag = "<!"+"DOCTYPE config SYSTEM \"../run-time.dtd\">";
	vRet.addElement(doctypetag);
	vRet.addElement("<config>");
	// The root folder starts at a three-space indent inside <config>.
	folderToXml(folder, vRet, "   ");
	vRet.addElement("</config>");

	return vRet;
    }



    /**
     * Header line for the text dump, e.g. "   Trash: name\n"; a null name prints as "???".
     */
    private String makeFolderTag(String sTag, String sName){
        if(sName == null)
            sName = "???";
        return "   "+ sTag +": "+ sName +"\n";
    }
    /**
     * Returns the icon element for the given index, or null when no URL is set. The closed icon
     * (index 2) also yields null when its URL equals the small icon (index 0).
     */
    private String makeIconString(Folder folder, int iType, String sTag){
        String sRet = folder.getIconURLString(iType);
        if(sRet != null){
            if((iType == 2) &&
               (sRet.equals(folder.getIconURLString(0)))){
                sRet = null;
            }else{
                sRet = "<"+ sTag +">"+ sRet +"</"+ sTag +">";
            }
        }
        return sRet;
    }
    /**
     * Gives one permission digit: "1" for true, "0" for false.
     */
    private String makeSingleValue(boolean bActive){
        String sRet = "0";
        if(bActive) sRet = "1";
        return sRet;
    }
    /**
     * Trims sData; null or all-blank input becomes a single space, so "###"- and "#"-joined fields
     * never collapse to nothing. "  x " gives "x", and null gives " ".
     */
    private String sanitize(String sData){
        String sRet = " ";
        if(sData != null){
            sData = sData.trim( );
            if(sData.length() > 0)
                sRet = sData;
        }
        return sRet;
    }
}
