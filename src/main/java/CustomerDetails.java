/*
 * Reads a customer's contact details from a profile file on the server, shows them in a Swing form
 * of thirteen labelled text fields, checks them as focus moves between fields and as keys are
 * typed, and writes them back when they differ from what was read. Stored data is kept in sixteen
 * slots: the three tagExtra keys first, then the thirteen customer fields in tagNames order. Focus
 * events record the field being left in previousIndex and validate it, putting accepted text into
 * data. getParameters revalidates every field, copies data into dataPos and stops at the first
 * required field that is missing. storeInformation and getCurrentValues read dataPos, which only
 * getParameters fills, and getServiceDetails and getServerDetailsXml build XML fragments for the
 * service and the server list.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.PrintWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class CustomerDetails extends JPanel implements FocusListener, KeyListener  {

    /* Indexes for the data fields */
    private static final int INX_ADDR1 = 4;
    /**
     * Customer field indexes. Each one indexes labelNames, tagNames, text, label, data and
     * dataPos, and the same field sits at that index plus tagExtra.length in the stored arrays, so
     * E-mail (12) is slot 15.
     */
    private static final int INX_ADDR2 = 5;
    private static final int INX_CITY = 6;
    private static final int INX_COMPANY = 3;
    private static final int INX_COUNTRY = 8;
    /**
     * INX_SERVICE, INX_DATE, INX_PARTNER and INX_VERSION index tagsServiceData instead, so their
     * values overlap with customer field indexes such as INX_FIRSTNAME and INX_COMPANY.
     */
    private static final int INX_DATE = 1;
    private static final int INX_EMAIL = 12;
    private static final int INX_FAX = 11;
    private static final int INX_FIRSTNAME = 1;
    private static final int INX_LASTNAME = 0;
    private static final int INX_PARTNER = 2;
    private static final int INX_PHONE = 10;
    private static final int INX_SERVICE = 0;
    private static final int INX_STATE = 7;
    private static final int INX_VERSION = 3;
    /**
     * When true, read and write errors are only logged and not shown in a dialog; the first
     * constructor always sets it.
     */
    private boolean bSilent;
    /**
     * editIndex1 and editIndex2 hold the last (left, entered) field pair handled by focusGained;
     * starting at -2 keeps the first focus event from matching the initial -1 indexes and being
     * skipped.
     */
    int editIndex1;
    int editIndex2;
    /**
     * Index of the text field that has focus, or -1; keyTyped checks characters against this
     * field's rules.
     */
    private int editedIndex;
    public String emailAddr;
    /**
     * Set by the validators when a field is rejected while another field has focus; the next
     * focusGained clears it instead of validating.
     */
    boolean enableFocus;
    /**
     * True while getParameters shows its error dialog and moves focus, so focusGained does not
     * validate during that refocus.
     */
    boolean fromFormCheck;
    eSwingLabel headLabel;
    JPanel headPanel;
    JPanel panel;
    /**
     * Index of the field being left, which validateFields checks; getParameters also sets it to
     * each index in turn.
     */
    private int previousIndex;
    String service;
    String strVersionInfo;
    JPanel detailPanel;
    String profName; // The name of the profile (for getting the data)
    /**
     * Accepted value per customer field. A validator stores the trimmed text only when it passes,
     * so null means empty or rejected.
     */
    String[] data;
    String[] initialDetails; // Initial data - Initialised from the file
                             // Keys (3) followed by the customer fields
    String[] dataPos; // Used for retrieving the data
    /**
     * One row per server with hostname, server type, status, portal version and an optional file
     * name, read in that column order by getServerDetailsXml.
     */
    private String[][] serverDetails;
    /**
     * Keys of the first three stored slots; findKeyWord maps them to slots 0 to 2.
     */
    static private final String[]  tagExtra = {
            "extid", "E-mail", "contractno" }; // extra flags
    static private final String[] tagsServiceData = { "service", "date", "partner", "ellesinfo" };

    /*
     * This array contains the labels for the fields that will displayed to the
     * user
     */

    static private final String[] labelNames = { "Last Name", "First Name",
            "Function", "Company", "Address1", "Address2", "City", "State",
            "Country", "Zip Code", "Phone", "Fax", "E-mail" };
    /* This array contains the keywords for the XML tags */

    static private final String[] tagNames = { "lastname", "firstname",
            "function", "company", "address1", "address2", "city", "state",
            "country", "zipcode", "phone", "fax", "email" };
    String dateString;
    String sError;
    String sVersionInfo; // Version information received from the server
    String tempData; // For storing the data temporarily
    eSwingLabel[] label;
    eSwingTextField[]  text;
    Container parentFrame;
    boolean okPress;
    protected String sReadError;
    PrintWriter pw;
    /**
     * One flag per customer field in labelNames order. A nonzero entry lets getParameters accept a
     * missing value as an empty string, and only index 5 (Address2) is set.
     */
    private static final int[] iOptionalFields = { 0, 0, 0, /* INX_COMPANY */ 0, /* INX_ADDR1 */
            0, /* INX_ADDR2 */ 1, /* INX_CITY */ 0, /* INX_STATE */ 0,
            /* INX_COUNTRY */ 0, 0, /* INX_PHONE */ 0, /* INX_FAX */
            0, /* INX_EMAIL */ 0
    };

    /**
     * Partner name from Parameters, captured in getExistingValues and sent as the partner tag by
     * getServiceDetails.
     */
    private String sPartner;

    /**
     * Builds no form. It only loads the stored details silently, so text, data and dataPos stay
     * unset.
     */
    public CustomerDetails(LxmpConnection conn, Container parent) {
        editedIndex = -1;
        previousIndex = -1;
        service = "";
        sVersionInfo = "";
        strVersionInfo = "";
        fromFormCheck = false;
        okPress = false;
        editIndex1 = -2;
        editIndex2 = -2;
        profName = LxPortal.PROFILE;
        parentFrame = parent;
        bSilent = true;
        initialDetails = getExistingValues(conn);
    }

    /**
     * Builds the form. A null service skips loading the stored details, leaves initialDetails
     * unset and is later replaced by an empty string.
     */
    public CustomerDetails(LxmpConnection conn, String service, JDialog parent, boolean bSilent) {
        editedIndex = -1;
        previousIndex = -1;
        strVersionInfo = "";
        fromFormCheck = false;
        okPress = false;
        editIndex1 = -2;
        editIndex2 = -2;
        parentFrame = parent;

        setLayout(new BorderLayout(10, 5));
        this.bSilent = bSilent;
        detailPanel = new JPanel(new GridLayout(0, 1));
        headPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        profName = LxPortal.PROFILE;
        this.service = service;

        // Generate the initial values based on whether a service was selected

        if (this.service != null) {
            // Loading comes first so that initInitialValues can substitute sixteen empty strings
            // when the file could not be read.
            initialDetails = getExistingValues(conn);
            initInitialValues();
        }

        // Filled only by getParameters.
        dataPos = new String[tagNames.length];

        Date date;
        date = new Date();
        StringBuffer dateBuffer = new StringBuffer();
        SimpleDateFormat sdf;
        // Captures the construction time as a two-digit month/day/year with 24-hour clock time;
        // getServiceDetails sends it as the date tag.
        sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        sdf.setLenient(false);
        FieldPosition fp = new FieldPosition(0);
        dateString = sdf.format(date, dateBuffer, fp).toString();

        headLabel = new eSwingLabel(
                "   Please verify (or enter) your personal details:");

        headPanel.setSize(350, 25);
        headPanel.add(headLabel);
        int i;

        this.label = new eSwingLabel[labelNames.length];
        this.text = new eSwingTextField[labelNames.length];
        this.data = new String[labelNames.length];

        // Every text field reports focus and key events to this panel, which drives validation and
        // character filtering.
        for (i = 0; i < labelNames.length; i++) {
            this.data[i] = null;
            this.label[i] = new eSwingLabel(labelNames[i]);
            this.label[i].setBounds(0, 0, 60, 20);
            this.label[i].setRequestFocusEnabled(false);
            this.text[i] = new eSwingTextField("");
            this.text[i].setBounds(0, 0, 100, 20);
            this.text[i].addFocusListener(this);
            this.text[i].addKeyListener(this);
        }

        // With 13 fields, i is 12. The loop places the pairs (0,1) through (10,11) on six rows,
        // and field 12 (E-mail) gets a row of its own below them.
        i = labelNames.length - 1;

        // By 2 because we are adding two sets of labels/entries each time.

        for (int j = 0; j < i; j += 2) {
            panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
            panel.setBounds(0, 0, 400, 20);
            panel.add(this.label[j]);
            panel.add(this.text[j]);
            panel.add(this.label[j + 1]);
            panel.add(this.text[j + 1]);
            detailPanel.add(panel);
        }

        // This resets the two textfields that would fill the whole line
        // and next adds a last panel.

        this.text[i].setBounds(0, 0, 150, 20);
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
        panel.setBounds(0, 0, 400, 20);
        i = this.text.length - 1;
        panel.add(this.label[i]);
        panel.add(this.text[i]);

        detailPanel.add(panel);
        i = this.text.length - 1;

        add(headLabel, BorderLayout.NORTH);
        add(detailPanel, BorderLayout.CENTER);

        if (this.service != null) {
            this.text[0].requestFocus();

            // Request the version info for the service
            sVersionInfo = LxmpUtils.getVersionInfo(conn, 0);

            // A failed version request replaces any read error in sReadError with the connection's
            // error details.
            if (sVersionInfo == null) {
                sReadError = "Unable to retrieve version information.\nReason: " + errorDetails(conn);
            }
        } else {
            this.service = "";
        }

        // Only the first line of the version text is kept in strVersionInfo; the full text stays
        // in sVersionInfo for getServiceDetails.
        if (sVersionInfo == null) {
            sVersionInfo = "";
        } else {
            StringTokenizer st = new StringTokenizer(sVersionInfo, "\n");

            if (st.hasMoreTokens()) {
                strVersionInfo = st.nextToken();
            }
        }
    }

    public void callMessageDialog(String msg) {
        MessageDialog.okMessage("Customer Details", msg, parentFrame);
    }

    /**
     * Runs the full check and returns the e-mail address only when the status is exactly "OK".
     * With bGenerate the status is whatever GenerateTags returns, and a missing field gives null.
     */
    public String checkValues(boolean bVerbose, boolean bGenerate) {
        String status = getParameters(bVerbose, bGenerate);

        if ((status == null) || (!status.equals("OK"))) {
            return null;
        } else {
            return emailAddr;
        }
    }

    /* Compare the current values with the initial ones */

    private boolean dataUnchanged() {
        // Slots 3 onward of initialDetails line up with dataPos. The first mismatch, including a
        // null dataPos entry, means the details must be written.
        for (int i = 0; i < dataPos.length; i++) {
            if (!initialDetails[i + tagExtra.length].equals(dataPos[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the connection is open and reports no error info.
     */
    private String errorDetails(LxmpConnection conn) {
        String details;
        LxmpError errInfo;
        int inx;

        details = null;

        if (conn.isClosed()) {
            details = "Primary server connection is prematurely closed.";
        } else {
            // check if the connection has error info (if the request failed)
            errInfo = conn.getErrorInfo();

            if (errInfo != null) {
                details = errInfo.Text;

                // Messages with this prefix lose their first word and get their first letter upper
                // cased.
                if (details.startsWith("LOC.WRITEFILE")) {
                    // Lose the first part and upper case the first letter of the rest
                    details = details.substring(details.indexOf(" ") + 1);
                    details = lowerUpper(details, 0);
                }

                // Text from the first '[' (when not at position 0) moves to a Details line, cut at
                // the first ']' and with its first letter lower cased. For example, "LOC.WRITEFILE
                // no space [Disk Full]" ends as "No space " followed by a line "Details: disk
                // Full".
                if ((inx = details.indexOf("[")) > 0) {
                    String subStr = details.substring(inx + 1);
                    details = details.substring(0, inx);

                    if ((inx = subStr.indexOf("]")) > 0)
                        subStr = subStr.substring(0, inx);

                    subStr = lowerUpper(subStr, 1);
                    details += "\nDetails: " + subStr;
                }
            }
        }

        return details;
    }

    /* findKeyWord searches the list of keywords and returns the index */

    private int findKeyWord(String kwRead) {
        int inx;

        // Customer tags are checked first and shifted by tagExtra.length, so "email" gives 12 + 3
        // = 15. Extra keys give 0 to 2, and unknown keys give -1.
        for (inx = 0; inx < tagNames.length; inx++) {
            if (kwRead.equals(tagNames[inx])) {
                inx += tagExtra.length;
                return inx;
            }
        }

        for (inx = 0; inx < tagExtra.length; inx++) {
            if (kwRead.equals(tagExtra[inx])) {
                return inx;
            }
        }

        return -1;
    }

    /**
     * Tracks the field being left (previousIndex) and the field entered (editedIndex), then
     * validates the one left. It does nothing when OK is being pressed, when the same pair was
     * just handled, or when the form check is moving focus, and it skips validation once when
     * enableFocus is set.
     */
    public void focusGained(FocusEvent ev) {
        if (okPress) {
            return;
        }

        if (editedIndex >= 0) {
            previousIndex = editedIndex;

            // When focus moves to another field, the edit ends so that the loop below finds the
            // new field.
            if (!ev.getSource().equals(this.text[editedIndex])) {
                editedIndex = -1;
            }
        }

        if (editedIndex < 0) {
            for (int i = 0; i < labelNames.length; i++) {
                if (ev.getSource().equals(text[i])) {
                    editedIndex = i;
                    break;
                }
            }
        }

        // Moving straight back to the field just left (A to B, then B to A) is ignored: it neither
        // revalidates nor updates the pair.
        if (previousIndex == editIndex2 && (editedIndex == editIndex1)) {
            return;
        }

        editIndex1 = previousIndex;
        editIndex2 = editedIndex;

        if (fromFormCheck) {
            return;
        }

        if (enableFocus) {
            enableFocus = false;
        } else {
            validateFields();
        }
    }

    /**
     * Validation happens in focusGained on the next field instead.
     */
    public void focusLost(FocusEvent ev) {
   }

    /**
     * Returns sixteen values: the three key slots from the loaded details followed by the thirteen
     * customer fields that getParameters last copied into dataPos.
     */
    public String[] getCurrentValues() {
        int j = tagNames.length + tagExtra.length;
        String[] data = new String[j];

        // First copy the initial data from the file and then the new detail
        for (int i = 0; i < tagExtra.length; i++) {
            data[i] = initialDetails[i]; // Extra fields from initial details
        }

        // Output slots 3 and up take dataPos entries 0 and up, so the layout is the three key
        // fields followed by the customer fields.
        for (int i = tagExtra.length; i < j; i++) {
            data[i] = dataPos[i - tagExtra.length]; // Fields from new data
        }

        return data;
    }

    /**
     * Never returns null. An out-of-range index, a missing array or a null entry all give an empty
     * string.
     */
    private String getDataString(int inx) {
        String sRet = null;

        if ((initialDetails != null) && (inx >= 0)
                && (inx < initialDetails.length)) {
            sRet = initialDetails[inx];
        }

        if (sRet == null) {
            sRet = "";
        }

        return sRet;
    }

    public String getDateString() {
        return dateString;
    }

    /**
     * Reads the E-mail field directly rather than data, and returns the trimmed text or null when
     * LxmpUtils rejects it; it also overwrites tempData.
     */
    public String getEmailAddress() {
        tempData = text[INX_EMAIL].getText();

        if (tempData != null) {
            tempData = tempData.trim();

            if (!LxmpUtils.validateEmailAddr(tempData)) {
                tempData = null;
            }
        }

        return tempData;
    }

    public String getError() {
        return sError;
    }

    /**
     * Reads the profile's CustomerDetails.txt through the connection, or through
     * LxPortal.lxmpLogin when none is given, and returns sixteen values, or null if no line was
     * read. Failures leave a message in sReadError, are logged, and are shown in a dialog unless
     * silent.
     */
    private String[] getExistingValues(LxmpConnection conn) {
        LxmpConnection connection = conn;
        Vector vetStrings = new Vector();
        String[] initialData = null;
        sPartner = null;
        sReadError = null;
        String detailsFileName = null;

        if (connection == null) {
            connection = LxPortal.lxmpLogin;
        }

        // Read the existing CustomerDetails.txt file (if it exists).
        
        try {
            detailsFileName = "profiles/" + profName + "/CustomerDetails.txt";

            if (connection.isServerFile(detailsFileName)) {
                // the file exists, read it
                getFilefromServer myInput = new getFilefromServer(connection, detailsFileName);

                if (myInput.getError() == null) {
                    String sLine;

                    // Read in the strings in the array and count them
                    while ((sLine = myInput.readLine()) != null) {
                        vetStrings.addElement(sLine);
                    }

                    // A file that exists but is empty is treated as a read failure.
                    if (vetStrings.size() <= 0) {
                        sReadError = errorDetails(connection);
                    }
                } else {
                    sReadError = myInput.getError();
                }
            } else {
                sReadError = errorDetails(connection);
            }

            if (sReadError != null) {
                LxmpUtils.ConsMesg("CustomerDetails.getExistingValues ("
                        + detailsFileName + ") failed\nDetails: " + sReadError);
            }

            sPartner = new Parameters().getPartnerName();
        } catch (Exception ex) {
            // The connection's own error is preferred. Otherwise the exception message is used,
            // and if that is null too, the full exception text.
            sReadError = errorDetails(connection);

            if (sReadError == null) {
                sReadError = ex.getMessage();
            } else {
                sReadError = "Unable to retrieve Customer Details.\nReason: "
                        + sReadError;
            }

            if (sReadError == null) {
                sReadError = "Exception in CustomerDetails.getExistingValues\n"
                        + LxmpUtils.getExceptionText(ex);
            }

            LxmpUtils.ConsMesg(sReadError);
        }

        if (vetStrings.size() > 0) {
            int iMaxKeys = tagExtra.length + tagNames.length;
            String lineRead;
            int inxEq;
            initialData = new String[iMaxKeys];

            // Every slot starts empty, so keys absent from the file read as empty strings.
            for (int i = 0; i < initialData.length; i++) {
                initialData[i] = "";
            }

            // Check the format. If "key = value" lines are detected, fill in
            // the initial details array by keyword, otherwise by position.

            lineRead = (String) vetStrings.elementAt(0);
            // The first line decides the format for the whole file.
            inxEq = lineRead.indexOf(" = ");

            if (inxEq > 0) {
                int inx;

                for (int i = 0; i < vetStrings.size(); i++) {
                    lineRead = (String) vetStrings.elementAt(i);
                    inxEq = lineRead.indexOf(" = ");
                    if (inxEq > 0) {
                        inx = findKeyWord(lineRead.substring(0, inxEq));
                        if (inx >= 0) {
                            // Adding tagExtra.length (3) skips the three characters of " = ", so
                            // the line city = "Paris" stores Paris after stripQuotes; unknown keys
                            // are ignored.
                            initialData[inx] = stripQuotes(lineRead
                                    .substring(inxEq + tagExtra.length));
                        }
                    }
                }
            } else {
                // Positional format: line n goes to slot n. Lines beyond sixteen are dropped and
                // missing ones stay empty.
                int inxMax;
                inxMax = initialData.length;
                if (inxMax > vetStrings.size()) {
                    inxMax = vetStrings.size();
                }
                for (int i = 0; i < inxMax; i++) {
                    initialData[i] = (String) vetStrings.elementAt(i);
                }
            }

            // Validate the Email address
            String adjEmAddr = Mailer.adjustMailAddress(initialData[INX_EMAIL
                    + tagExtra.length]);
            // The adjusted address is kept in emailAddr and written back into the e-mail slot when
            // it differs.
            boolean bChanged = !adjEmAddr
                    .equals(initialData[INX_EMAIL + tagExtra.length]);
            this.emailAddr = adjEmAddr;

            if (bChanged) {
                initialData[INX_EMAIL + tagExtra.length] = adjEmAddr;
            }
        }

        // Reporting happens after parsing, so a partly read file still yields data.
        if ((sReadError != null) && (!bSilent)) {
            this.callMessageDialog(sReadError);
        }

        return initialData;
    }

    /**
     * Verbose check that also generates the customer details tags.
     */
    public String getParameters() {
        return getParameters(true, true);
    }

    public String getParameters(boolean bVerbose, boolean bGenerate) {
        String status;
        int firstMiss;
        GenerateTags tag;
        int[] tagFlags;
        // Starting from empty data and editedIndex -1, each field is validated in turn as if focus
        // were leaving it, so only accepted text reaches data.
        data = new String[labelNames.length];
        editedIndex = -1;

        // Initialise the default data array.

        for (int i = 0; i < labelNames.length; i++) {
            data[i] = null;
            previousIndex = i;
            validateFields();
        }

        // Record the data and flag the first missing one
        for (int i = 0; i < data.length; i++) {
            // dataPos must already exist; the second constructor creates it with one slot per
            // field.
            dataPos[i] = data[i];
        }

        firstMiss = -1;

        // The scan stops at the first problem, so each check reports only one field. Missing
        // optional fields become empty strings only up to that point.
        for (int i = 0; i < data.length; i++) {
            if (dataPos[i] == null) {
                if (iOptionalFields[i] != 0) {
                    dataPos[i] = "";
                } else {
                    firstMiss = i;
                    break;
                }
            } else {
                // Phone needs to have at least 5 characters in it
                if ((i == INX_PHONE) && (dataPos[i].length() < 5)) {
                    firstMiss = i;
                    break;
                }
            }
        }

        if (firstMiss >= 0) {
            if (bVerbose) {
                String details;
                // fromFormCheck is raised around the dialog and the refocus so that focusGained
                // does not validate, and okPress is cleared so that focus events are handled again
                // afterwards.
                fromFormCheck = true;
                details = makeErrorDetails(firstMiss);
                callMessageDialog("Field " + label[firstMiss].getText()
                        + " is not valid." + details);
                okPress = false; // To allow to correct it
                this.parentFrame.requestFocus();
                text[firstMiss].requestFocus();
                fromFormCheck = false;
            }

            return null;
        }

        status = "OK";

        if (bGenerate) {
            tag = new GenerateTags();
            tagFlags = new int[tagNames.length];
            // The flag is passed to GenerateTags with the field list.
            tagFlags[INX_COMPANY] = 1; // Flag set for the company field
            status = tag.generateTag(tagNames, dataPos, tagFlags, "customerdetails");
        }

        return status;
    }

    /**
     * Returns null when no server list was set. Otherwise each server becomes one element, with an
     * optional filename child.
     */
    public String getServerDetailsXml() {
        if (serverDetails != null) {
            StringBuffer sbXml = new StringBuffer();
            sbXml.append("\t<servers>\n");
            for (int i = 0; i < serverDetails.length; i++) {
                sbXml.append("\t   <server hostname=\"").append(
                        serverDetails[i][0]);
                sbXml.append("\" servertype=\"").append(serverDetails[i][1]);
                sbXml.append("\" status=\"").append(serverDetails[i][2])
                        .append("\"\n");
                sbXml.append("\t\tportalversion=\"").append(serverDetails[i][3])
                        .append("\">\n");
                // A null fifth column leaves out the filename element.
                if (serverDetails[i][4] != null) {
                    sbXml.append("\t\t<filename>").append(serverDetails[i][4])
                            .append("</filename>\n");
                }
                sbXml.append("\t   </server>\n");
            }
            sbXml.append("\t</servers>\n");
            return sbXml.toString();
        } else {
            return null;
        }
    }

    /*
     * GetServiceDetails generate the XML tags containing the service data.
     */

    public String getServiceDetails(String verStr) {
        String tagCheck;
        String[] data = new String[tagsServiceData.length];
        int[] tagFlags = new int[tagsServiceData.length];
        GenerateTags tag = new GenerateTags();

        if (verStr != null) {
            tagCheck = verStr;
        } else {
            tagCheck = sVersionInfo;
        }

        // INX_VERSION is "ellesinfo", which carries the version text. A non-null verStr overrides
        // the version received from the server.
        tagFlags[INX_VERSION] = 1; // Flag set for the version information
        data[INX_VERSION] = tagCheck;
        data[INX_SERVICE] = service;
        data[INX_DATE] = dateString;
        data[INX_PARTNER] = sPartner;
        tagCheck = tag.generateTag(tagsServiceData, data, tagFlags, "service_data");
        return tagCheck;
    }

    /*
     * initInitialValues is called after we have read the existing data - it
     * fills in empty values when nothing could be read
     */

    private void initInitialValues() {
        int i;

        // Existing data is kept; only a null array is replaced by sixteen empty strings.
        if (initialDetails == null) {
            initialDetails = new String[tagExtra.length + tagNames.length];
            for (i = 0; i < initialDetails.length; i++) {
                initialDetails[i] = "";
            }
        }
    }

    /* isValidChar returns true if character is valid, false otherwise */

    private boolean isValidChar(char ch, int field) {
        boolean ok;

        // Letters a-z and A-Z and backspace pass for every field, including editedIndex -1; other
        // characters depend on the field.
        if ((ch >= 'a') && (ch <= 'z')) {
            return true;
        }

        if ((ch >= 'A') && (ch <= 'Z')) {
            return true;
        }

        if (ch == ((char) 8)) {
            return true;
        }

        ok = false;

        if ((ch >= '0') && (ch <= '9')) {
            ok = true;
        }

        // Function (2), Zip Code (9) and any other index fall to the default case.
        switch (field) {
        case INX_LASTNAME:
        case INX_FIRSTNAME:

            if ((ok == true) || (ch == ' ') || (ch == '.')) {
                return true;
            }

            break;

        // Place names take letters and spaces only; digits are refused.
        case INX_COUNTRY:
        case INX_STATE:
        case INX_CITY:

            if (ch == ' ') {
                return true;
            }

            break;

        case INX_ADDR1:
        case INX_ADDR2:

            if ((ok == true) || (ch == '#') || (ch == ' ')) {
                return true;
            }

            break;

        case INX_PHONE:
        case INX_FAX:

            if ((ok == true) || (ch == ' ') || (ch == '(') || (ch == ')')
                    || (ch == '-') || (ch == '+')) {
                return true;
            }

            break;

        // for email addresses allow digits and the symbols . @ - _

        case INX_EMAIL:
            if ((ok == true) || (ch == '.') || (ch == '@') || (ch == '-')
                    || (ch == '_')) {
                return true;
            }
            break;

        // Company accepts any non-control character, limited to values below 127 unless
        // LxPortal.bUseUTF8 is set.
        case INX_COMPANY:
            if ((!Character.isISOControl(ch)) && (LxPortal.bUseUTF8 || (ch < 127))) {
                return true;
            }

            break;

        default: // Allow letters, digits and spaces
            if ((ok == true) || ch == ' ') {
                return true;
            }

            break;
        }

        return false;
    }

    /*
     * ValidateField checks for one field that every character is valid if yes,
     * -1 returned if no, the position in the string returned
     */

    private int isValidField(String data, int idx) {
        // Returns the index of the first rejected character, for example 2 for "ab!" in a name
        // field, or -1 when every character passes.
        char ch;
        int i, length;

        length = data.length();

        for (i = 0; i < length; i++) {
            ch = data.charAt(i);

            if (!isValidChar(ch, idx)) {
                return i;
            }
        }

        return -1;
    }

    public void keyPressed(KeyEvent ev) {
    }

    public void keyReleased(KeyEvent ev) {
    }

    /**
     * Consumed characters never reach the text field. The test uses the field that has focus, so
     * with none focused the default rules apply.
     */
    public void keyTyped(KeyEvent ev) {
        char ch = ev.getKeyChar();

        // This is used to not allow the user to enter invalid inputs.
        if (!isValidChar(ch, editedIndex)) {
            ev.consume();
        }
    }

    /**
     * Validates the field that has focus as if it were being left, then clears the focused index.
     */
    public void lastParameterChanged() {
        previousIndex = editedIndex;
        editedIndex = -1;
        validateFields();
    }

    /* lowerUpper upper cases (0) or lower cases (otherwise) the first string character */

    private String lowerUpper(String strIn, int toLower) {
        // A toLower of 0 upper cases and any other value lower cases; the string is rebuilt only
        // when the first character actually changes.
        String strUse, strOut;

        strUse = strIn.substring(0, 1);

        if (toLower == 0) {
            strOut = strUse.toUpperCase();
        } else {
            strOut = strUse.toLowerCase();
        }

        if (!strUse.equals(strOut)) {
            strOut += strIn.substring(1);
            strIn = strOut;
        }

        return strIn;
    }

    /**
     * Returns a message naming the first rejected character with a 1-based position, for example
     * "Character '!' at position 3" for "ab!" in a name field, or an empty string for blank or
     * fully valid text.
     */
    private String makeErrorDetails(int field) {
        String strRet, lastEntry;
        int inxBad;
        strRet = "";
        lastEntry = text[field].getText();

        if (lastEntry == null || (lastEntry.trim().length() <= 0)) {
            return strRet;
        }

        if ((inxBad = isValidField(lastEntry, field)) >= 0) {
            strRet = "\nCharacter \'" + lastEntry.charAt(inxBad)
                    + "\' at position " + (inxBad + 1) + " is not accepted.";
        }

        return strRet;
    }

    /**
     * Fills the form from initialDetails slots 3 to 15 and copies the same values into data as
     * defaults. It needs the form built by the second constructor and a non-null initialDetails.
     */
    public void setExistingValues() {
        String[] initialData = new String[tagNames.length];
        int i;

        // Get the initial values minus the keys in the first three fields
        for (i = 0; i < initialData.length; i++) {
            initialData[i] = this.initialDetails[i + tagExtra.length];
        }

        // Now update the fields on the form but only for the existing ones here
        for (i = 0; i < labelNames.length; i++) {
            if (initialData[i] != null) {
                this.text[i].setText(initialData[i]);
            }

            this.data[i] = initialData[i]; // Use this as a
                                                            // default value.
        }

        // The Email address has already been fixed in getExistingValues
        // Not need to validate it again.
        this.emailAddr = initialData[INX_EMAIL];
    }

    /*
     * SetInitialData is called when we have a customer details dialog to copy
     * the values from
     */

    public void setInitialData(Object obj, LxmpConnection conn) {
        String[] initialData;

        // Another instance's loaded details are shared when it read them without error. Otherwise
        // this instance re-reads the file, and a second failure leaves the form unchanged.
        if (obj instanceof CustomerDetails) {
            CustomerDetails copyObj = (CustomerDetails) obj;

            if (copyObj.sReadError == null) {
                initialData = copyObj.initialDetails;
            } else {
                // Try this one again - use the analysis of failures
                initialData = getExistingValues(conn);

                if (sReadError != null) {
                    return;
                }
            }

            this.initialDetails = initialData;
            initInitialValues();
            setExistingValues();
        } else if (obj instanceof String[]) {
            initialDetails = (String[]) obj;
        }
    }

    public void setOKPressed(boolean value) {
        this.okPress = value;
    }

    public void setServerDetails(String[][] servers) {
        this.serverDetails = servers;
    }
    /*
     * storeInformation writes the existing values to the server - sError is
     * used to store the errors
     */

    public boolean storeInformation(LxmpConnection conn) {
        boolean bResult;
        Vector detailsString;
        bResult = false;

        String sFileName;

        // Check if something has been changed and nothing will be done
        if (dataUnchanged()) {
            return true;
        }

        // Every value is written as a line key = "value", which getExistingValues reads back by
        // keyword. Unchanged data counts as success without writing.
        sError = null;
        sFileName = "profiles/" + profName + "/CustomerDetails.txt";

        try {
            detailsString = new Vector();
            // The three key lines copy slots 0 to 2 of the loaded details through getDataString,
            // since INX_SERVICE is 0, INX_FIRSTNAME is 1 and INX_PARTNER is 2.
            detailsString.addElement(tagExtra[0] + " = \""
                    + getDataString(INX_SERVICE) + "\"");
            detailsString.addElement(tagExtra[1] + " = \""
                    + getDataString(INX_FIRSTNAME) + "\"");
            detailsString.addElement(tagExtra[2] + " = \""
                    + getDataString(INX_PARTNER) + "\"");

            // Customer lines follow in tagNames order from dataPos, so getParameters must have
            // filled it.
            for (int i = 0; i < tagNames.length; i++) {
                detailsString.addElement(tagNames[i] + " = \"" + dataPos[i]
                        + "\"");
            }

            // A nonzero result from writeFile means failure; the connection's error details are
            // appended when present.
            if (conn.writeFile(detailsString, sFileName) != 0) {
                String errInfo;
                sError = "Failed to write " + sFileName;
                errInfo = this.errorDetails(conn);
                if (errInfo != null) {
                    sError += "\n" + errInfo;
                }
                LxmpUtils.ConsMesg(sError);
            } else {
                bResult = true;
            }
        } catch (Exception ex) {
            sError = "Exception writing " + sFileName + "\n"
                    + LxmpUtils.getExceptionText(ex);
            LxmpUtils.ConsMesg(sError);
            ex.printStackTrace();
        }

        // Errors are always logged but shown only when not silent. The result is true only after a
        // successful write or when the data is unchanged.
        if ((sError != null) && (!bSilent)) {
            callMessageDialog(sError);
        }

        return bResult;
    }

    /**
     * Removes one pair of enclosing double quotes, so "\"Paris\"" becomes Paris. Text without both
     * quotes is returned as it is, and null or empty text gives an empty string.
     */
    private String stripQuotes(String inStr) {
        int length;

        if ((inStr == null) || (inStr.length() == 0)) {
            return "";
        } else {
            length = inStr.length();
        }

        if (inStr.charAt(0) == '\"' && inStr.charAt(length - 1) == '\"') {
            inStr = inStr.substring(1, length - 1);
        }

        return inStr;
    }

    /* validateEmail accepts the e-mail address only if it is valid */

    private void validateEmail() {
        tempData = text[INX_EMAIL].getText();

        if (tempData != null) {
            tempData = tempData.trim();
        }

        // The address must pass LxmpUtils and contain only letters, digits and the symbols . @ -
        // _; otherwise data and emailAddr keep their previous values.
        if (!LxmpUtils.validateEmailAddr(tempData)
                || (isValidField(tempData, INX_EMAIL) >= 0)) {
            // enableFocus is set only when focus is no longer in the E-mail field, so the next
            // focus change skips validation.
            if (editedIndex != INX_EMAIL) {
                enableFocus = true;
            }

            return;
        }

        this.data[INX_EMAIL] = tempData;
        emailAddr = tempData;
    }

    /*
     * ValidateFields is the logic applied when the entry fields changes (i.e.
     * the focus is lost)
     */

    private void validateFields() {
        // Phone and E-mail have their own rules, every other field index goes to validateOthers,
        // and -1 does nothing.
        if (previousIndex == INX_PHONE) {
            validatePhone();
        } else if (previousIndex == INX_EMAIL) {
            validateEmail();
        } else if (previousIndex >= 0) {
            validateOthers();
        }
    }

    /*
     * Other fields can be accepted at first - the check will be done in the
     * getParameters method
     */

    private void validateOthers() {
        int fieldNo;

        fieldNo = previousIndex;

        if (fieldNo < 0) {
            return;
        }

        tempData = text[fieldNo].getText();

        if (tempData != null) {
            tempData = tempData.trim();

            // Empty or rejected text leaves data untouched, so getParameters sees null for that
            // field.
            if ((tempData.length() <= 0) || (isValidField(tempData, fieldNo) >= 0)) {
                return;
            }

            data[fieldNo] = tempData;
        } else if (fieldNo != editedIndex) {
            enableFocus = true;
        }
    }

    private void validatePhone() {
        tempData = text[INX_PHONE].getText();

        if (tempData != null) {
            tempData = tempData.trim();

            // Needs at least five characters, each a letter, digit, space or one of ( ) - +, so
            // "+1 555" passes and "12 3" does not.
            if ((tempData.length() < 5) || (isValidField(tempData, INX_PHONE) >= 0)) {
                return;
            }

            this.data[INX_PHONE] = tempData;
        } else if (this.editedIndex != INX_PHONE) {
            enableFocus = true;
        }
    }
}
