/*
 * Loads the description of one named question in a question group from the portal server and keeps
 * it as a fixed-order array of 19 strings. The constructor stores the connection and names, then,
 * for any mode other than NEW_QUESTION, calls getQuestion(), which fetches once and caches the
 * array in quesInfo. The two-argument getQuestion asks the connection for the question's XML and
 * parses it with LxmpUtils. It reads root attributes and child element text into the q_ fields,
 * and joins repeated type, template, column and graph entries into semicolon-terminated strings.
 */
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*:ILidCard: Class Quesion ---------------------------------------------
!
!
! Function name: Constructor for Question related stuff
! Parent class  :
!
!-------------------------------------------------------------------
*/
public class LxQuestion {

    /**
     * Values for the constructor's qnrcheck argument: NEW_QUESTION is refused with a JHLException,
     * and any other value, EXISTING_QUESTION included, loads the question from the server.
     */
    final static public int NEW_QUESTION = 0;   // New question
    final static public int EXISTING_QUESTION = 1;  // Existing question

    /**
     * Connection and names are set once in the constructor and reused by the no-argument
     * getQuestion() for the fetch.
     */
    private LxmpConnection lxmp;
    private String groupName;
    private String questionName;

    String hostName;
    int portNumber;
    String dtdString;
    String docString;
    Element childElement2, childElement3;
    Element dataElement;
    Element childElement;
    /**
     * These six buffers are recreated at the start of each two-argument getQuestion call, so
     * repeated calls do not pile up entries; every entry appended to them ends in a semicolon.
     */
    StringBuffer column_namesSB;
    StringBuffer column_formatSB;
    StringBuffer column_descriptionSB;
    StringBuffer graph_infoSB;
    StringBuffer templatesSB;
    StringBuffer typesSB;
    StringBuffer coulmn_mandatorySB;
    StringBuffer column_LengthSB;
    String col_No;
    /**
     * Scratch holder for the text last read in the child-element loop, overwritten for each
     * matched element.
     */
    String val;
    char[] data;
    /**
     * Cache of the 19-entry result; null until the first successful fetch, after which
     * getQuestion() returns the same array without contacting the server.
     */
    String[] quesInfo;
    /**
     * Parsed question values. Root attributes are overwritten on every parse, a missing one
     * becoming the empty string, while child-element values change only when their element is
     * present.
     */
    String q_nr = null;
    String q_version = null;
    String q_graphs;
    String q_s_desc;
    String q_l_desc;
    String q_prog_type = null;
    String q_prog_name;
    String q_prog_arg;
    String q_quest_arg;
    String q_out_name;
    String q_err_name;
    String q_exit_code;
    String q_tree_info = null;
    String q_presentation = null;
    String q_template;
    String q_type;
    String q_col_name;
    String q_col_desc;
    String q_col_format;


    /*:EConstructor: LxQuestion(LxmpConnection, String, String, int) ----
    !
    ! Description of Question
    !
    ! This method is to create LxQuestion object. The
    ! information about the question is extracted
    ! from the LxPortal server XML
    !
    ! Parameters:   LxmpConnection, String, String, int
    ! Return value:
    ! Exceptions:   JHLException
    !
    !------------------------------------------------------------------
    */
    public LxQuestion(LxmpConnection mylxmp, String name, String question, int qnrcheck) throws JHLException {
        lxmp = mylxmp;
        groupName = name;
        questionName = question;
        hostName = lxmp.getIPAddress();
        portNumber = lxmp.getPort();

        try {
            // Only NEW_QUESTION is singled out; quesInfo is still null at this point, so
            // getQuestion() performs the server fetch.
            switch (qnrcheck) {
                case NEW_QUESTION:
                    throw new JHLException("No support for admin functions");
                default:
                    quesInfo = getQuestion();
                    break;
            }
        } catch (JHLException e) {
            // Rethrown unchanged so the caller sees the original message and no object is
            // constructed.
            throw e;
        }
    };

    /*:EMethod: getQuestion (questionGroup, questionName) -------------
    !
    ! Get all the informatin about the question
    ! This function serves to get information about
    ! a question. The return value is a string
    ! array where each element is a section in the question
    !
    ! Parameters:   String, String
    ! Return value: String[]
    ! Exceptions:   JHLException
    !
    !------------------------------------------------------------------
    */
    public String[] getQuestion(String questionGroup, String questionName) throws JHLException {
        String sQuestionFile = "";
        // The size of 19 matches the slot assignments made just before returning.
        String[] quest = new String[19];

        // StringBuffers for Column data
        templatesSB = new StringBuffer("");
        typesSB = new StringBuffer("");
        column_namesSB = new StringBuffer("");
        column_descriptionSB = new StringBuffer("");
        column_formatSB = new StringBuffer("");
        graph_infoSB = new StringBuffer("");

        try {
            /*
            ** Make a call to the portal and ask for the question data
            ** from the question group with named question
            */
            sQuestionFile = lxmp.LCM_GetQuestion(questionGroup, questionName);
            // A null reply signals a failed request; the connection's own error text becomes the
            // exception message.
            if (sQuestionFile == null) {
                throw new JHLException(lxmp.getErrorText());
            }

            // Parse the XML returned by the server
            LxmpUtils lpu = new LxmpUtils();
            if (!lpu.parseFile(lxmp, sQuestionFile, false)) {
                throw new JHLException(lpu.sError);
            }
            // Root element produced by parseFile; everything below is read from it.
            Element root = lpu.elem;

            /* Setup the attributes that belong to the document root */
            q_nr = root.getAttribute("q_nr");
            q_version = root.getAttribute("q_version");
            q_prog_type = root.getAttribute("q_prog_type");
            q_tree_info = root.getAttribute("q_tree_info");
            q_presentation = root.getAttribute("q_presentation");

            // Loop through all child nodes of the root
            NodeList ChildNodes = root.getChildNodes();
            // Only direct children of the root are examined here; elements of the same names
            // nested deeper are not seen by this loop.
            for (int ii = 0; ii < ChildNodes.getLength(); ii++) {
                Node child = ChildNodes.item(ii);
                String key = child.getNodeName();

                // Steps from an element to its first child, normally its text node, so
                // getNodeValue yields the element text. An empty element stays an element, whose
                // node value is null, so an empty q_err_name sets q_err_name to null. Whitespace
                // text nodes between elements are named #text and match no key.
                if (child.hasChildNodes()) {
                    child = child.getFirstChild();
                }
                // Assign the value to specific data
                if (key.equalsIgnoreCase("q_s_desc")) {
                    val = child.getNodeValue();
                    q_s_desc = val;
                }
                if (key.equalsIgnoreCase("q_l_desc")) {
                    val = child.getNodeValue();
                    q_l_desc = val;
                }
                if (key.equalsIgnoreCase("q_prog_name")) {
                    val = child.getNodeValue();
                    q_prog_name = val;
                }
                if (key.equalsIgnoreCase("q_prog_arg")) {
                    val = child.getNodeValue();
                    q_prog_arg = val;
                }
                if (key.equalsIgnoreCase("q_quest_arg")) {
                    val = child.getNodeValue();
                    q_quest_arg = val;
                }
                if (key.equalsIgnoreCase("q_out_name")) {
                    val = child.getNodeValue();
                    // Unlike the other keys, an empty q_out_name leaves the earlier value in place
                    // instead of storing null.
                    if (val != null) {
                        q_out_name = val;
                    }
                }
                if (key.equalsIgnoreCase("q_err_name")) {
                    val = child.getNodeValue();
                    q_err_name = val;
                }
                if (key.equalsIgnoreCase("q_exit_code")) {
                    val = child.getNodeValue();
                    q_exit_code = val;
                }
            }

            // Extracts the Column data, templates and the graph info
            NodeList gQTypes = root.getElementsByTagName("q_types");
            // getElementsByTagName matches q_types at any depth. Each direct child that has
            // content adds its first child's text plus a semicolon, so two children holding int
            // and date give int;date;. Children without content, including whitespace text nodes,
            // are skipped.
            for (int ii = 0; ii < gQTypes.getLength(); ii++) {
                // This local childElement shadows the field of the same name, which the loop
                // leaves untouched.
                Element childElement = (Element) gQTypes.item(ii);
                NodeList list = childElement.getChildNodes();
                for (int j = 0; j < list.getLength(); j++) {
                    Node child = list.item(j);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        typesSB.append(t.getNodeValue());
                        typesSB.append(";");
                    }
                }
            }
            q_type = typesSB.toString();

            NodeList gQTemplates = root.getElementsByTagName("q_templates");
            // Templates are joined the same way as types; whatever is assigned to q_template
            // inside the loop is replaced by the complete joined string once the loop ends.
            for (int ii = 0; ii < gQTemplates.getLength(); ii++) {
                Element childElement = (Element) gQTemplates.item(ii);
                NodeList list = childElement.getChildNodes();
                for (int j = 0; j < list.getLength(); j++) {
                    Node child = list.item(j);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        q_template = templatesSB.toString();
                        templatesSB.append(t.getNodeValue());
                        templatesSB.append(";");
                    }
                }
            }
            q_template = templatesSB.toString();

            NodeList gQColumns = root.getElementsByTagName("q_column");
            // For each q_column, names, formats and descriptions go to three separate buffers. The
            // nth entry of each string belongs to the same column only when every column supplies
            // all three elements with content.
            for (int ii = 0; ii < gQColumns.getLength(); ii++) {
                Element childElement = (Element) gQColumns.item(ii);
                NodeList list = childElement.getElementsByTagName("q_col_name");
                for (int j = 0; j < list.getLength(); j++) {
                    Node child = list.item(j);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        column_namesSB.append(t.getNodeValue());
                        column_namesSB.append(";");
                    }
                }
                NodeList listForm = childElement.getElementsByTagName("q_col_format");
                for (int k = 0; k < listForm.getLength(); k++) {
                    Node child = listForm.item(k);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        column_formatSB.append(t.getNodeValue());
                        column_formatSB.append(";");
                    }
                }
                NodeList listDesc = childElement.getElementsByTagName("q_col_desc");
                for (int l = 0; l < listDesc.getLength(); l++) {
                    Node child = listDesc.item(l);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        column_descriptionSB.append(t.getNodeValue());
                        column_descriptionSB.append(";");
                    }
                }
            }
            q_col_name = column_namesSB.toString();
            q_col_format = column_formatSB.toString();
            q_col_desc = column_descriptionSB.toString();

            // Within each q_graphs element the entries are grouped by kind, all bars first, then
            // lines, pies and plots, whatever their document order. For example, a q_pie holding 3
            // placed before a q_bar holding 1,2 gives BAR(1,2);PIE(3);.
            NodeList gQGraphs = root.getElementsByTagName("q_graphs");
            for (int ii = 0; ii < gQGraphs.getLength(); ii++) {
                Element childElement = (Element) gQGraphs.item(ii);
                NodeList list = childElement.getElementsByTagName("q_bar");
                for (int j = 0; j < list.getLength(); j++) {
                    Node child = list.item(j);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        graph_infoSB.append("BAR(");
                        graph_infoSB.append(t.getNodeValue());
                        graph_infoSB.append(")");
                        graph_infoSB.append(";");
                    }
                }
                NodeList listLine = childElement.getElementsByTagName("q_line");
                for (int k = 0; k < listLine.getLength(); k++) {
                    Node child = listLine.item(k);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        graph_infoSB.append("LINE(");
                        graph_infoSB.append(t.getNodeValue());
                        graph_infoSB.append(")");
                        graph_infoSB.append(";");
                    }
                }
                NodeList listPie = childElement.getElementsByTagName("q_pie");
                for (int l = 0; l < listPie.getLength(); l++) {
                    Node child = listPie.item(l);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        graph_infoSB.append("PIE(");
                        graph_infoSB.append(t.getNodeValue());
                        graph_infoSB.append(")");
                        graph_infoSB.append(";");
                    }
                }
                NodeList listPlot = childElement.getElementsByTagName("q_plot");
                for (int m = 0; m < listPlot.getLength(); m++) {
                    Node child = listPlot.item(m);
                    if (child.hasChildNodes()) {
                        Node t = child.getFirstChild();
                        graph_infoSB.append("PLOT(");
                        graph_infoSB.append(t.getNodeValue());
                        graph_infoSB.append(")");
                        graph_infoSB.append(";");
                    }
                }
            }
            q_graphs = graph_infoSB.toString();

            // Slot positions are fixed, so moving or adding an entry changes what each index means
            // to every caller of getQuestion and requires resizing the array.
            quest[0] = q_nr;
            quest[1] = q_s_desc;
            quest[2] = q_prog_name;
            quest[3] = q_version;
            quest[4] = q_out_name;
            quest[5] = q_err_name;
            quest[6] = q_exit_code;
            quest[7] = q_prog_arg;
            quest[8] = q_quest_arg;
            quest[9] = q_tree_info;
            quest[10] = q_presentation;
            quest[11] = q_graphs;
            quest[12] = q_template;
            quest[13] = q_type;
            quest[14] = q_col_name;
            quest[15] = q_col_desc;
            quest[16] = q_col_format;
            quest[17] = q_l_desc;
            quest[18] = q_prog_type;
            return quest;
        } catch (IOException e) {
            // IOExceptions from the fetch or the parse are wrapped with a {GetQuestion} prefix;
            // JHLExceptions thrown above pass through unwrapped.
            throw new JHLException("{GetQuestion} " + e.getMessage());
        }
    };

    /*:EMethod: getQuestion() -------------------------------------------
    !
    ! Get question
    ! If quesInfo is null, extract the question from the server
    !
    ! Parameters:
    ! Return value: String[]
    ! Exceptions:   JHLException
    !
    !------------------------------------------------------------------
    */
    public String[] getQuestion() throws JHLException {
        // Fetches only on the first call; later calls return the cached array even if the question
        // on the server has changed. A failed fetch leaves quesInfo null, so the next call tries
        // again.
        if (quesInfo == null) {
            try {
                quesInfo = getQuestion(groupName, questionName);
            } catch (JHLException e) {
                throw e;
            }
        }
        // Return the question info in String[]
        return quesInfo;
    }

    }
