/*
 * Turns one XML scan file and the question, output and log files it links to into a ScanData
 * object, built eagerly by the first constructor. createScanData fetches and parses the main file,
 * then hands each "connection" element to createConnectionData. That method reads events through
 * createEvents and questions through createQuestions, which in turn calls readQuestionXML,
 * readOutXML and readLogXML on files in the same directory as the main file. Many instance fields
 * act as scratch slots that one helper fills and the next consumes and resets, so the order of
 * these calls matters. Definitions are cached in hashtables so that later reference elements can
 * reuse earlier data. Parse failures are collected by storeBadFile and reported in one message at
 * the end.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * One instance parses one scan file. getScanData returns null when the parse failed or when the
 * no-argument constructor was used, because only createScanData assigns scandata.
 */
public class wrapDom {
	/**
	 * Reused for every parse and cleared as soon as the root element has been taken from it.
	 */
	private Document document;  // DOM Document

	/**
	 * Keyed by the c_code attribute of a conndata element. Each value holds five strings in a
	 * fixed order: profile name, interface, profile, template, connection type. Code that reads it
	 * back uses indices 0 to 4 in that order.
	 */
	private Hashtable<String, Vector<String>> connRef;			// Hashtable containing the connection data information
	/**
	 * Keyed by the q_nr of a question file. Each value holds twelve entries in the order filled by
	 * createQuestions, and a q_link_ref element reads them back by index.
	 */
	private Hashtable<String, Vector<Object>> quesRef;			// Hashtable containing the question data information <because they are referenced>
	/**
	 * Holds the same five-string vectors as connRef, but keyed by profile name. Events are looked
	 * up here by their event code.
	 */
	private Hashtable<String, Vector<String>> connRefEvt;		// Hashtable containing the connection data information, referenced by event profile name
	private Vector<ConnectionData> connCollection;					// Vector to contain all of the ConnectionsData information within a file
	private Vector<Events> eventCollection;							// Vector to contain all of the Event information within a file   
	/**
	 * Shallow copy of eventCollection given to each ConnectionData, because eventCollection itself
	 * is emptied after every connection.
	 */
	private Vector<Events> tempEventCollection;						// Vector to contain a temporary list of the Events
	private Vector<Question> quesCollection;						// Vector to contain all of the Question information within a file
	/**
	 * Shallow copy of quesCollection given to each ConnectionData, for the same reason as
	 * tempEventCollection.
	 */
	private Vector<Question> tempQuesCollection;					// Vector to contain a temporary list of the Questions
	/**
	 * Replaced by a new vector before each store, so vectors already put in quesRef are not
	 * changed later.
	 */
	private Vector<Object> quesRefCollection;						// Vector to contain all the questions that are referenced
	/**
	 * Replaced by a new vector before each store, so vectors already put in connRef and connRefEvt
	 * stay separate.
	 */
	private Vector<String> connRefCollection;					// Vector to contain all the connections that are referenced

	private String val;
	private InputSource is;										// Input source needed for the parser
	private InputStreamReader isr;

	private URL url;											// URL needed to retrieve the data file  
	private URLConnection urlconn;  

	private ScanData scandata;									// Initialize the objects
	private ConnectionData connectiondata;
	private Question question;
	private Answer result;
	private Events eventObject;
	/**
	 * Set by createEvents. createConnectionData clears it when the connection also contains
	 * questions, and after using it.
	 */
	private boolean isEvent;									// Variable used to see if a connection data reference is coming from an event

	/**
	 * Reset at the start of each createQuestions call and set by readQuestionXML or readOutXML on
	 * failure. While it is true, no Question or ConnectionData is built, so it reflects the most
	 * recent question handled.
	 */
	private boolean problemInQuestionFile;						// Set when a question or output file could not be processed
	private DocumentBuilderFactory factory; 					// DOM Document Factory
	private DocumentBuilder builder; 							// DOM Parser
	private String xmlfile;
	private String sURLbase;

	// Variables used to hold the data temporarily read from the XML file
	// questions
	private String questionSequenceNo;
	private String version;
	private String short_description;
	private String detail_description;
	/**
	 * col_names through col_format_original are filled by readOutXML from an output file as
	 * ";"-terminated lists and are reset after each Answer is built.
	 */
	private StringBuffer col_names;
	private StringBuffer col_description;
	private StringBuffer col_format;
	private StringBuffer col_format_original;
	StringBuffer templates;
	/**
	 * column_names, col_action, column_description, column_format and graph_info are filled by
	 * readQuestionXML and consumed and reset by createQuestions.
	 */
	StringBuffer column_names;
	StringBuffer col_action;
	StringBuffer column_description;
	StringBuffer column_format;
	StringBuffer graph_info;
	private String presentation;
	private String logInfo;
	/**
	 * 2 for q_tree_info "h", 1 for "n", 0 for "d". Any other value leaves the previous question's
	 * number in place.
	 */
	private int treeinfo;
	private String question_number;
	private String ques_ref_number;

	/**
	 * ifq_data is set when a q_link is read, and ifq_ref when a q_link_ref is read. Each is
	 * cleared once createQuestions has stored or looked up the data.
	 */
	private boolean ifq_data, ifq_ref;					// Control code to check if an question is referenced and the information stored	    

	// connections
	private String template;
	private String connection_type;			// connection type
	private String profile_name;		// profile name 
	private String profile_interface;	// interface 
	private String profile_value;		// profile

	private String cn_code;			// code of the connection data
	private String conn_number;		// referenced connection
	/**
	 * ifconn_data marks a conndata definition and ifconn_ref a connref reference, both within the
	 * connection being processed.
	 */
	private boolean ifconn_data, ifconn_ref;	// check if a connection is referenced and the information stored

	// output
	private String startdate, enddate;
	private String exitcode;
	private String encoding_type;

	/**
	 * Row count handed to Answer.storeMatrix. The o_encoding branch briefly uses it as a loop
	 * bound before the o_records branch sets the real value.
	 */
	private int NrRows;
	/**
	 * Always "y" or "n" after readQuestionXML. "y" makes createQuestions set bChangeRowAndColumns
	 * on the answer.
	 */
	private String sColRows;

	// Data to be used to indicate when a file had a parsing or other error
	private StringBuffer invalidXmlFiles;			// Names of the files that failed to parse

	private String evtDescription, evtType, evtHostName, evtDate;
	private String evtTime, evtOsUser, evtUser, evtQuestion, evtHref;
	private String evtProgram, evtCode, evtNodeName;

	/**
	 * Set when an event's profile could not be matched while its connection was built, which
	 * triggers the retry pass in createScanData.
	 */
	private boolean bUnmatchedEvents;
	
	/**
	 * Number of files passed to storeBadFile. It decides which summary message createScanData
	 * shows.
	 */
	private int nrBadFiles;
	/**
	 * Message of the first parse error only. Later errors do not replace it.
	 */
	private String firstParseError;

	/**
	 * Static, so the "new server logic not available" debug message is written at most once for
	 * all instances.
	 */
	private static boolean bReported;

	// directory information
	private String path, lxServiceFileName;
	private LxmpConnection lxmp;
	/**
	 * "UTF8" is a charset name that InputStreamReader accepts for UTF-8. Every file read here is
	 * decoded with it.
	 */
	private static final String strUTF8 ="UTF8";
	/**
	 * True only when the first constructor received a non-null connection. The readers then try
	 * lxmp before falling back to a URL.
	 */
	boolean lxmpConnAvailable;

	/**
	 * When non-null after parsing, readOutXML stores this matrix in the Answer. Otherwise the raw
	 * characters in outputdata are used.
	 */
	private String[][] matrixData;
	private char[] outputdata;


	// constructor 
	public wrapDom(String user_text, String aURLbase, String acurrentFile, LxmpConnection conn) {

		// All scratch buffers start empty, so the first question and output file append to clean
		// buffers.
		col_names = new StringBuffer("");
		col_description = new StringBuffer("");
		col_format = new StringBuffer("");
		col_format_original = new StringBuffer("");

		templates = new StringBuffer("");
		column_names = new StringBuffer("");
		col_action = new StringBuffer("");
		column_description = new StringBuffer("");
		column_format = new StringBuffer("");
		graph_info = new StringBuffer("");

		problemInQuestionFile = false;
		bUnmatchedEvents = false;
		// External entities are switched off on the factory before any builder is created from it,
		// so every builder made here, including those made by storeBadFile, uses that setting.
		factory =  DocumentBuilderFactory.newInstance();
		disableExternalEntities();

		lxmpConnAvailable = false;
		// With a null connection, every file is read through a URL built from aURLbase.
		if (conn != null) {
			lxmp = conn;
			lxmpConnAvailable = true;
		}

		// If this fails, builder stays null. The later parse then throws a NullPointerException,
		// which the generic catch in createScanData reports.
		try {
			builder = factory.newDocumentBuilder();
		} catch (Exception ex) {
			myMsg("Parse initialization error with file " + acurrentFile + "\nError: " + ex.getMessage() +".");
		}

		// extract directory and file name from acurrentFile
		int nPos = acurrentFile.lastIndexOf("/") + 1;
		// Splits at the last "/". For example, "out/scan.xml" gives path "out/" and name
		// "scan.xml". A name with no slash gives an empty path, because lastIndexOf returns -1 and
		// adding 1 gives 0.
		path = acurrentFile.substring(0, nPos);
		lxServiceFileName = acurrentFile.substring(nPos);

		quesCollection = new Vector<Question>();
		tempQuesCollection = new Vector<Question>();
		connCollection = new Vector<ConnectionData>();
		quesRefCollection = new Vector<Object>();
		connRefCollection = new Vector<String>();
		eventCollection = new Vector<Events>();
		quesRef = new Hashtable<String, Vector<Object>>();	  
		connRef = new Hashtable<String, Vector<String>>();	
		connRefEvt = new Hashtable<String, Vector<String>>();

		scandata = null;
		connectiondata = null;
		question = null;
		result = null;
		ifq_data = false;
		ifq_ref = false;
		ifconn_data = false;
		ifconn_ref = false;

		// These must be set before createScanData runs, since it uses xmlfile, sURLbase, path,
		// builder and every collection above.
		sURLbase = aURLbase;
		xmlfile = acurrentFile;
		invalidXmlFiles = new StringBuffer();
		// The whole parse happens inside the constructor. Its result, or null on failure, is
		// available through getScanData afterwards.
		createScanData();

	}

	// constructor 
	public wrapDom() {

		// Builds no builder, collections or scan data, so getScanData on such an instance returns
		// null.
		col_names = new StringBuffer("");
		col_description = new StringBuffer("");
		col_format = new StringBuffer("");
		col_format_original  = new StringBuffer("");

		templates = new StringBuffer("");
		column_names = new StringBuffer("");
		col_action = new StringBuffer("");
		column_description = new StringBuffer("");
		column_format = new StringBuffer("");
		graph_info = new StringBuffer("");

		problemInQuestionFile = false;
		bUnmatchedEvents = false;
		factory =  DocumentBuilderFactory.newInstance();
		disableExternalEntities();

	}

	// keep the parser from resolving external entities
	private void disableExternalEntities() {
		// setFeature throws when the parser does not know a feature. The exception is swallowed,
		// so the factory keeps its defaults and construction continues.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ex) {
			// parser does not support these features
		}
	}


	/**
	 * Export enumerator fields.
	 *
	 * Used to retrieve the fields from a binary enumeration structure, where
	 * there is a combination of other tags: 'o_col_kl2', 'o_col_kl3' and 'o_col_kl4'.
	 * A binary enumeration starts with 'o_col_kl2' (field name) that has a
	 * 'o_col_kl2_value' (at the moment 'DB.ENUM' or 'DB.BITSET'). Under the field
	 * name, one or more 'o_col_kl4' (inline value list entry) are available.
	 *
	 *  @param  pColElement  Parent element, if available.
	 *  @return  String[][] with inline value information.
	 */
	private String[][] buildEnumData(final Element pColElement)
	{
		// Collects one three-element row per o_col_kl2 that has a value: [0] the o_col_kl2_value
		// text, [1] the value of the o_col_kl4 entry named "2", and [2] the value of another entry
		// or, failing that, the "2" value. readOutXML matches cell tokens against [0] and replaces
		// them with [2].
		Vector	oValues = new Vector();

		// getElementsByTagName searches every descendant of the column element, not only its
		// direct children.
		NodeList nlKL2 = pColElement.getElementsByTagName("o_col_kl2");

		for (int r = 0; r < nlKL2.getLength(); r++)
		{
			String	sType = null;

			Node kl2Node = nlKL2.item(r);
			NodeList cKL2Children = kl2Node.getChildNodes();
			Element eColChild = (Element)kl2Node;
			// Only direct children are checked for o_col_kl2_value, and the first one found wins.
			// Its first child is read as the text.
			for (int k = 0; k < cKL2Children.getLength(); k++)
			{
				Node n = cKL2Children.item(k);
				if (n.getNodeName().equals("o_col_kl2_value"))
				{
					sType = n.getFirstChild().getNodeValue();
					break;
				}
			}

			if (sType != null)
			{
				// Finds the o_col_kl4 entries anywhere below this o_col_kl2 element.
				NodeList nlKL4 = eColChild.getElementsByTagName("o_col_kl4");

				// An empty list still passes this test. In that case a row is added with [1] and
				// [2] left null.
				if(nlKL4 != null)
				{
					String[] oColKL2Entry = new String[3];
					oColKL2Entry[0] = sType;
					for (int c = 0; c < nlKL4.getLength(); c++)
					{
						String sCId   = null;
						String sCName = null;

						Node kl4Node = nlKL4.item(c);
						// getAttribute returns an empty string, not null, when the attribute is
						// absent, so sCName can be compared directly.
						sCName = ((Element) kl4Node).getAttribute("o_col_kl4_name");
						NodeList cKL4Children = kl4Node.getChildNodes();
						if (cKL4Children != null)
						{
							// Only the first direct o_col_kl4_value child of each entry is used.
							for (int c_i = 0; c_i < cKL4Children.getLength(); c_i++)
							{
								Node n = cKL4Children.item(c_i);
								if (n.getNodeName().equals("o_col_kl4_value"))
								{
									sCId = n.getFirstChild().getNodeValue();
									break;
								}
							}
						}

						// For example, entries name="1" value "A" followed by name="2" value "B"
						// give [1]="B" and [2]="A". A lone name="2" entry with value "B" gives
						// [1]=[2]="B".
						if (sCId != null)   // ignore incomplete entries
						{
							if (sCName.equals("2"))	// 'result' value
							{
								oColKL2Entry[1] = sCId;

								// The "2" value fills [2] only when no other entry has filled it
								// yet. A later non-"2" entry still overwrites it.
								if (oColKL2Entry[2] == null)
									oColKL2Entry[2] = sCId;
							}
							else  // value
							{
								oColKL2Entry[2] = sCId;
							}
						}
					}

					oValues.addElement(oColKL2Entry);
				}
			}
		}

		// Returns null rather than an empty array when no o_col_kl2 had a value. readOutXML checks
		// for null before using the result.
		if (oValues.size() > 0)
		{
			String[][] oColEnumValues = new String[oValues.size()][3];
			for (int v = 0; v < oColEnumValues.length; v++)
			{
				String[] oColKL2Entry = (String[])oValues.elementAt(v);

				oColEnumValues[v][0] = oColKL2Entry[0];
				oColEnumValues[v][1] = oColKL2Entry[1];
				oColEnumValues[v][2] = oColKL2Entry[2];
			}

			return (oColEnumValues);
		}
		else
		{
			return (null);
		}
	}



	// createConnectionData() createScanData helper method
	private void createConnectionData(Node c) {

		// Walks the direct children of one connection element. Each child with child nodes is
		// treated as an element, which holds because text and comment nodes have no children.
		NodeList cl = c.getChildNodes();
		for (int i = 0; i < cl.getLength(); i++) {

			if (cl.item(i).hasChildNodes()) {

				Element e = (Element)cl.item(i);

				// check if c_i is an event
				if (e.getNodeName().equalsIgnoreCase("event")) {
					// createEvents adds the event to eventCollection and sets isEvent. The
					// returned object is only checked for null.
					Events eventobj = createEvents(e);
					if (eventobj == null) {
						LxmpUtils.ConsMesg("wrapDom.createConnectionData: eventobj == null");
					}
				}

				// These searches cover all descendants of the child. When several conndata or
				// connref elements appear, the last c_code read wins.
				NodeList ci = e.getElementsByTagName("conndata");
				for (int j = 0; j < ci.getLength(); j++) {
					Element eChild = (Element)ci.item(j);
					cn_code = eChild.getAttribute("c_code"); 
					ifconn_data = true; 

				}

				NodeList ri = e.getElementsByTagName("connref");
				for (int j = 0; j < ri.getLength(); j++) {
					Element eChild = (Element)ri.item(j);
					conn_number = eChild.getAttribute("c_code"); 
					ifconn_ref = true; 
				}

				// c_profile_name
				ci = e.getElementsByTagName("c_profile_name");
				for (int j = 0; j < ci.getLength(); j++) {
					Node n1 = ci.item(j);
					if (n1.hasChildNodes()) {
						profile_name = n1.getFirstChild().getNodeValue();
					}
				}

				// c_profile 
				ci = e.getElementsByTagName("c_profile");
				for (int j = 0; j < ci.getLength(); j++) {
					Node n1 = ci.item(j);
					if (n1.hasChildNodes()) {
						profile_value = n1.getFirstChild().getNodeValue();
					}
				}

				// c_interface
				ci = e.getElementsByTagName("c_interface");
				for (int j = 0; j < ci.getLength(); j++) {

					Node n1 = ci.item(j);
					if (n1.hasChildNodes()) {
						profile_interface = n1.getFirstChild().getNodeValue();
					}
				}

				// c_template (not always some value)
				ci = e.getElementsByTagName("c_template");
				for (int j = 0; j < ci.getLength(); j++) {
					Node n1 = ci.item(j);

					if (n1.hasChildNodes()) {
						template = n1.getFirstChild().getNodeValue();

					}
				}

				// c_type
				ci = e.getElementsByTagName("c_type");
				for (int j = 0; j < ci.getLength(); j++) {
					Node n1 = ci.item(j);

					if (n1.hasChildNodes()) {
						connection_type = n1.getFirstChild().getNodeValue();
					}
				}

				// question code
				ci = e.getElementsByTagName("question");
				// Each question element is parsed by createQuestions, which adds a Question to
				// quesCollection on success. A null result is only logged.
				for (int j = 0; j < ci.getLength(); j++) {  
					Question questionobj = createQuestions(ci.item(j));
					if (questionobj == null) {
						LxmpUtils.ConsMesg("wrapDom.createConnectionData: questionobj == null");
					}
				}
			}
		} // for loop ends

		// The flag reflects the last question processed. If that question failed, no
		// ConnectionData is built for this connection.
		if (!problemInQuestionFile) {
			if (ifconn_data) {
				// A new vector per definition, so each entry in connRef and connRefEvt keeps its
				// own values. The same vector is stored under both keys.
				connRefCollection = new Vector<String>();
				connRefCollection.addElement(profile_name);
				connRefCollection.addElement(profile_interface);
				connRefCollection.addElement(profile_value);
				connRefCollection.addElement(template);
				connRefCollection.addElement(connection_type);

				connRef.put(cn_code, connRefCollection);
				connRefEvt.put(profile_name, connRefCollection);	// store data by profile name
			}

			if (ifconn_ref) {
				// A connref copies the five values of an earlier conndata by index. An unknown
				// code leaves the values read from this connection's own elements.
				Vector vTmp = connRef.get(conn_number);

				if (vTmp != null) {
					profile_name = connRef.get(conn_number).elementAt(0);
					profile_interface = connRef.get(conn_number).elementAt(1);
					profile_value = connRef.get(conn_number).elementAt(2);
					template = connRef.get(conn_number).elementAt(3);
					connection_type = connRef.get(conn_number).elementAt(4);
				}
				ifconn_ref = false;
			}

			// clone the questions to avoid changes the array
			tempQuesCollection = (Vector) quesCollection.clone();
			tempEventCollection = (Vector) eventCollection.clone();
			// A connection that contains questions is not resolved through its event's profile.
			if ((quesCollection.size()) > 0)	isEvent = false;

			if (isEvent) {
				// evtCode is left by the most recent createEvents call. It is looked up as a
				// profile name in connRefEvt.
				Vector vTmp = connRefEvt.get(evtCode);

				if (vTmp != null) {
					profile_name = connRefEvt.get(evtCode).elementAt(0);
					profile_interface = connRefEvt.get(evtCode).elementAt(1);
					profile_value = connRefEvt.get(evtCode).elementAt(2);
					template = connRefEvt.get(evtCode).elementAt(3);
					connection_type = connRefEvt.get(evtCode).elementAt(4);
				}
				else {
					// resolved later in createScanData, once all connections are known
					profile_name = "#retry#" + profile_name;
					bUnmatchedEvents = true;
				}

				isEvent = false;
			}

			// ifconn_data tells ConnectionData whether this connection defined its own profile or
			// took it from a reference.
			connectiondata = new ConnectionData(profile_name, profile_interface, profile_value, template, connection_type, tempQuesCollection, tempEventCollection, ifconn_data);

			LxPortal.writeLog(this,"ConnectionData is " + connectiondata, 2);

			connCollection.addElement(connectiondata);
		}

		// initialize variables
		ifconn_data = false;
		// Reset so the next connection starts from nothing. cn_code and conn_number are not
		// cleared, but they are only read when their flags are set again.
		profile_name = null;
		profile_interface = null;
		profile_value = null;
		template = null;
		connection_type = null;
		// Emptied only after the clones were handed to ConnectionData above.
		quesCollection.removeAllElements();
		eventCollection.removeAllElements();

	}

	// createEvents() createConnectionData helper method
	private Events createEvents(Node c) {

		// getAttribute returns an empty string when an attribute is absent, so the length test
		// below also catches a missing profile name.
		evtProgram = ((Element)c).getAttribute("e_program");
		evtCode = ((Element)c).getAttribute("e_c_profile_name");

		// Falls back to e_c_code when the profile name is empty or "na", compared without case.
		if ((evtCode == null) || (evtCode.length() <= 0) || evtCode.equalsIgnoreCase("na")) {
			evtCode = ((Element)c).getAttribute("e_c_code");
		}
		evtType = ((Element)c).getAttribute("e_type");
	
		// Only direct children that have content are read. The first child of each supplies the
		// text, and unknown tag names are ignored.
		NodeList cl = ((Element)c).getChildNodes();
		for (int j = 0; j < cl.getLength(); j++) {

			Node n1 = cl.item(j);
			if (n1.hasChildNodes()) {
		
				// getNodeName get the name of the tag
				String strTagName = n1.getNodeName();

				// getNodeValue to get the value (actual text)
				String strTagValue = n1.getFirstChild().getNodeValue();

				if (strTagName.equals("e_hostname")) {
					evtHostName = strTagValue;
				} else {
					if (strTagName.equals("e_date")) {
						evtDate = strTagValue;
					} else {
						if (strTagName.equals("e_time")) {
							evtTime = strTagValue;
						} else {
							// Text after the first ";" is moved into brackets. For example,
							// "root;admin" becomes "root [admin]", while "root;" becomes "root",
							// because the remaining ";" has length 1.
							if (strTagName.equals("e_os_user")) {
								evtOsUser = strTagValue.trim();
								int nPos = evtOsUser.indexOf(";");
								if (nPos != -1) {
									String strTmp = evtOsUser.substring(nPos).trim();
									evtOsUser = evtOsUser.substring(0,nPos);
									if (strTmp != null && strTmp.length() > 1) {
										evtOsUser = evtOsUser + " [" + strTmp.substring(1) + "]";
									}
								}
							} else {

								if (strTagName.equals("e_user")) {		     	    	
									evtUser = strTagValue;
								} else {
									if (strTagName.equals("e_quest")) {
										evtQuestion = strTagValue;
									} else {
										if (strTagName.equals("e_edesc")) {
											evtDescription = strTagValue;
										} else {
											if (strTagName.equals("e_href")) {
												evtHref = strTagValue;
											} else {
												if (strTagName.equals("e_qdesc")) {
													evtNodeName = strTagValue;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} 

		// evtCode is not reset after this object is built, because createConnectionData reads it
		// once the connection's children are done.
		eventObject = new Events(evtProgram, evtCode, evtType, evtHostName, evtDate, evtTime, evtOsUser, evtUser, evtQuestion, evtDescription, evtHref);    
		// The e_qdesc value is set separately and cleared at once, so it never reaches a later
		// event.
		if (evtNodeName != null) {
			eventObject.setQuestionDescription(evtNodeName);
			evtNodeName = null;
		}

		LxPortal.writeLog(this,"Events object is " + eventObject, 2);

		eventCollection.addElement(eventObject);
		// Tells createConnectionData that this connection carries an event whose profile must be
		// resolved.
		isEvent = true;		// for connections tag

		// initialize variables
		evtHostName = null;
		// The fields are cleared so that a tag missing from the next event yields null instead of
		// this event's value.
		evtDate = null;
		evtTime = null;
		evtOsUser = null;
		evtUser = null;
		evtQuestion = null;
		evtDescription = null;
		evtHref = null;
		evtProgram = null;
		evtType = null;

		return eventObject;
	}


	// createQuestions() createConnectionData helper method
	private Question createQuestions(Node c) {

		// nTmp stays -1 when no q_link precedes data_out. readOutXML then falls back to at least
		// one column.
		String question_file = "";
		int nTmp = -1;
		// Resets the failure flag so that an earlier question's failure does not block this one.
		problemInQuestionFile = false;
		Answer answer = null;

		questionSequenceNo = ((Element)c).getAttribute("q_seqnr");

		// get questions data
		NodeList cl = ((Element)c).getChildNodes();

		for (int i = 0; i < cl.getLength(); i++) {
			if (cl.item(i).hasChildNodes()) {

				Element e = (Element)cl.item(i);

				boolean hasDataInstance = false;

				// check if c_i is a question link
				NodeList qr = e.getElementsByTagName("q_link");
				for (int j = 0; j < qr.getLength(); j++) {
					// get the attribute 
					question_file = ((Element)qr.item(j)).getAttribute("href");
					// readQuestionXML
					ifq_data = true; 
					nTmp = readQuestionXML(question_file);
				}

				// check if c_i is question ref
				qr = e.getElementsByTagName("q_link_ref");
				for (int j = 0; j < qr.getLength(); j++) {
					Element eChild = (Element)qr.item(j);
					ques_ref_number = eChild.getAttribute("q_nr_idref");
					ifq_ref = true; 
				}

				// check if c_i is a data_instance
				if (e.getNodeName().equalsIgnoreCase("data_instance")) {
					hasDataInstance = true;
				}

				if (hasDataInstance) 	{
					Element eChild = (Element)cl.item(i);
				
					startdate = eChild.getAttribute("s_dt");
					// Double quotes become spaces and are then trimmed. For example, "\"0\""
					// becomes "0".
					startdate = startdate.replace('"',' ');
					startdate = startdate.trim();
			
					enddate = eChild.getAttribute("e_dt");
					enddate = enddate.replace('"',' ');
					enddate = enddate.trim();
			
					exitcode = eChild.getAttribute("exitcode");
					exitcode = exitcode.replace('"',' ');
					exitcode = exitcode.trim();
				} 

				// check if c_i is a data out
				NodeList or = e.getElementsByTagName("data_out");
				// An empty href yields a one-cell placeholder answer in RAW presentation. A
				// non-empty href is parsed by readOutXML, unless the question file already failed.
				for (int j = 0; j < or.getLength(); j++) {
					Element eChild = (Element)or.item(j);
					String link = eChild.getAttribute("href");
					// check if the file is empty
					if (link != null && link.trim().length() >= 1) {
						if (!problemInQuestionFile) {
							answer = readOutXML(link, nTmp);
						}
					} else {
						// file is empty
						answer = new Answer("", "", "", "", "", exitcode, startdate, enddate);
						answer.setSingleRowAndColumn("<No output data generated by server components>");
						presentation = "RAW";
					} // end check empty
				} // end data_out

				// data_log
				or = e.getElementsByTagName("data_log");
				// The log is read only when the href is non-empty and no earlier step failed. Its
				// text ends up in logInfo.
				for (int j = 0; j < or.getLength(); j++) {
					Element eChild = (Element)or.item(j);
					String strTmp = eChild.getAttribute("href");
					// check if the file is empty
					if (strTmp != null && strTmp.trim().length() >= 1)  {
						if (!problemInQuestionFile) {
							readLogXML(strTmp);
						}
					}
				} // end data_log 

			} //  if childNodes?

		} // for loop ends

		// A Question is built only when parsing succeeded and an Answer exists. A question without
		// data_out is therefore dropped.
		if (!problemInQuestionFile && answer != null) {

			// Caches the twelve values under question_number so that a later q_link_ref can reuse
			// them. The buffers themselves are stored, not copies.
			if (ifq_data) { 	
				quesRefCollection = new Vector<Object>();
				quesRefCollection.addElement(version);
				quesRefCollection.addElement(short_description);
				quesRefCollection.addElement(detail_description);
				quesRefCollection.addElement(column_names);
				quesRefCollection.addElement(column_description);
				quesRefCollection.addElement(column_format);
				quesRefCollection.addElement(question_number);
				quesRefCollection.addElement(presentation);
				quesRefCollection.addElement(graph_info);
				quesRefCollection.addElement(logInfo);
				quesRefCollection.addElement(sColRows);
				quesRefCollection.addElement(col_action);
				quesRef.put(question_number, quesRefCollection);
				ifq_data = false;
			}

			// The first character of q_nr_idref is dropped before the lookup. For example, "x12"
			// looks up "12".
			if (ifq_ref) {
				String strTmp = ques_ref_number.substring(1, ques_ref_number.length());
				Vector<Object> v = quesRef.get(strTmp);
				if (v != null) {
					version= (String) v.elementAt(0);
					short_description = (String) v.elementAt(1);
					detail_description = (String) v.elementAt(2);
					// Appends the cached buffers to the buffers that the previous question's reset
					// emptied.
					column_names.append((StringBuffer) v.elementAt(3));
					column_description.append((StringBuffer) v.elementAt(4));
					column_format.append((StringBuffer) v.elementAt(5));
					question_number = (String) (v.elementAt(6));
					presentation = (String) v.elementAt(7);
					graph_info.append((StringBuffer) v.elementAt(8));
					logInfo = (String) v.elementAt(9); 
					// sColRows and col_action are copied only when the cached vector holds those
					// extra entries.
					if (v.size() > 9) {
						sColRows = (String) v.elementAt(10); 
						if (v.size() > 10) col_action.append((StringBuffer) v.elementAt(11));
					}
				}
				ifq_ref = false;
			}

			// The "y" setting from the question file tells the answer to swap rows and columns.
			if ("y".equals(sColRows)) {
				answer.bChangeRowAndColumns = true;
			}

			question = new Question(questionSequenceNo, version, short_description, detail_description, column_names.toString(), column_description.toString(), column_format.toString(), answer, question_number, treeinfo, presentation, graph_info.toString(), logInfo);
			question.setAction(col_action.toString());

			LxPortal.writeLog(this,"Question object is " + question, 2);
			quesCollection.addElement(question);
		} else {
			question = null;
		}

		// Reset storage items
		column_names = new StringBuffer("");
		// Each buffer is replaced rather than cleared, so the buffers cached in quesRef keep their
		// contents. Plain string fields such as version are not reset here.
		col_action = new StringBuffer("");
		column_description = new StringBuffer("");
		column_format = new StringBuffer("");
		result = null;
		graph_info = new StringBuffer("");

		return question;

	}

	// createScanData() class constructor helper method
	private void createScanData() {

		// host is filled from whichever source supplies the stream. It only appears in the generic
		// error message.
		Element docElement;
		String host = "";
		getFilefromServer server = null;
		InputStream stream = null;

		try {
			// A limit of 0 means no size check. A non-null server is itself an InputStream and is
			// used as the stream.
			server = getLxmpServerReader(xmlfile, 0);
			if (server != null) {
				stream = server;
				host = lxmp.getShortHostName();
			}
			else
				if (lxmpConnAvailable) {
					// When the server reader is unavailable, the stream is requested directly from
					// the connection.
					stream = lxmp.getFileStream(xmlfile);
				}

			// The last fallback is a URL made from the base, a "/", and the file name given to the
			// constructor.
			if (stream == null)	{

				url = new URL(sURLbase + "/" + xmlfile);
				host = url.getHost();

				urlconn = url.openConnection();
				urlconn.setUseCaches(false);
				stream = urlconn.getInputStream();
			}

			isr = new InputStreamReader(stream, strUTF8);
			is = new InputSource(new BufferedReader(isr));

			document = builder.parse(is);
			// close the stream after parsing
			if (stream != null && lxmp != null) lxmp.closeFile(stream);
			// The reader is closed after parsing. The stream was already passed to lxmp.closeFile
			// when an lxmp connection exists.
			isr.close();


			// get the root element
			docElement = document.getDocumentElement();

			// Only the field is cleared. docElement keeps the tree reachable until it is nulled
			// after the ScanData is built.
			document = null;
			// The server reader is flushed and dropped once the main file has been parsed.
			if (server != null) {
				server.flush();
				server = null;	// done with parsing, so remove the server here
			}

			// get the connection data
			NodeList cl = docElement.getElementsByTagName("connection");

			// Connections are handled in document order, so a connref or event can only use a
			// definition that appears before it in the file. The retry pass below covers events.
			for (int i = 0; i < cl.getLength(); i++) {
				if (cl.item(i).hasChildNodes()) {
					createConnectionData(cl.item(i));
				}
			} 

			// Second pass over the stored connections. For example, "#retry#db1" whose first event
			// code has since been defined as a profile takes all five values from connRefEvt.
			if (bUnmatchedEvents) {
				// If there are events that don't have an associated connection, try retrieving
				// from connRefEvt (events by code)

				for (int nConn = 0; nConn < connCollection.size(); nConn++) {
					ConnectionData cDataObj = connCollection.elementAt(nConn);
					Vector vTmp = cDataObj.getEventVector();
					// Only connections that have events and still carry the "#retry#" prefix are
					// touched, and only the first event's code is used.
					if (vTmp.size() > 0 && cDataObj.getProfileName().startsWith("#retry#")) {

						// get code from first element in vector
						String strEvCode = ((Events) vTmp.elementAt(0)).getCode();

						Vector<String> v = connRefEvt.get(strEvCode);

						// An unknown code replaces the marked profile name with the event code
						// itself, which removes the "#retry#" prefix.
						if (v == null) {
							// unknown event
							cDataObj.setProfileName(strEvCode);
						} else {
							cDataObj.setProfileName(v.elementAt(0));
							cDataObj.setProfilevalue(v.elementAt(2));
							cDataObj.setInterface(v.elementAt(1));
							cDataObj.setTemplate(v.elementAt(3));
							cDataObj.setConnection(v.elementAt(4));
						}
					}
				}
			}

			// ScanData is created only when the whole parse succeeded. Every catch below leaves
			// scandata null.
			scandata = new ScanData(connCollection);

			docElement = null;

		} catch (SAXParseException ex) {
			storeBadFile(lxServiceFileName, ex);
			problemInQuestionFile = true;
			myMsg("Parse error in file " + lxServiceFileName + ".\nUnable to show information.");
			// Resetting the count here keeps the summary block below from showing a second message
			// for the same file.
			nrBadFiles = 0;
		} catch (SAXException ex) {
			myMsg(lxServiceFileName + " is not a valid file.\nUnable to show information.");
			LxPortal.writeLog(this, "createScanData (" + lxServiceFileName + "): " + ex.getMessage(), 255);
		} catch (IOException ex) {
			myMsg("wrapDom: " + ex.getMessage() + ".");
		} catch (Exception ex) {
			// For a generic exception the message, or the class name when there is no message, is
			// shown with the host the file came from.
			ex.printStackTrace();

			String strErr = ex.getMessage();
			if (strErr != null) {
				strErr = "Error: " + strErr;
			} else {
				strErr = "Class: " + ex.getClass().getName();
			}
			myMsg("Failed to process XML output file on server " + host + "\n" + strErr);
		}

		LxPortal.writeLog(this,"Output data is " + scandata, 2);

		// One bad file shows its name and error. Two to four show the list of names and the first
		// error. Five or more show only the count and the first error.
		if (nrBadFiles > 0) {
			if (nrBadFiles == 1) {
				myMsg("Parse error in " + invalidXmlFiles + ".\nError: " + firstParseError);
			} else if (nrBadFiles < 5) {
				myMsg("Parse errors in " + invalidXmlFiles + ".\nFirst error: " + firstParseError);
			} else {
				myMsg("Parse errors in " + nrBadFiles + " files.\nFirst error: " + firstParseError);
			}
		}

	}

	/**
	 * Get SAX parsing error.
	 *
	 * 
	 * @param   ex  Thrown exception.
	 * @return  String with parsing error.
	 */
	private String getLineInfo(SAXParseException ex)
	{
		String sLine;
	
		sLine = "Line " + ex.getLineNumber();
		if (ex.getColumnNumber() >= 0) {
			sLine = sLine + "." + ex.getColumnNumber();
		}
		sLine = sLine + ": " + ex.getMessage();

		return (sLine);
	}


	/**
	 * Get next LXMP file reader from the access server.
	 *
	 *	1. Check if LXMP is allowed to be used. Skip if not (return 'null')
	 *  2. Remove leading '/' from file name (if present)
	 *	3. Get file reader from access server
	 *	4. Check for processing error. If failed, set getFilefromServer to 'null'
	 *  5. If server will not handle this request yet, also return 'null'
	 *
	 *	@param   fileName Name of file to be processed
	 *  @param   limit    Maximum size of file to obtain (0 is 'unlimited' and
	 *                    always uses LXMP)
	 *	@return  getFilefromServer with requested file (null if failed)
	 */
	private getFilefromServer getLxmpServerReader(final String fileName, int limit) {
		// Returns null when there is no lxmp connection, when the reader reports an error, or when
		// it reports old logic. The caller then falls back to another source.
		getFilefromServer server = null;

		if (lxmpConnAvailable)
		{
			String xmlfile = fileName;
			// For example, "/out/a.xml" becomes "out/a.xml" before it is passed to the server
			// reader.
			if (xmlfile.startsWith("/"))
				xmlfile = xmlfile.substring(1);

			// set up server for readying file one character at a time
			server = new getFilefromServer(lxmp, xmlfile, limit);

			// When a file reaches the limit, the reader is returned without the error checks, so
			// the caller can read fileSize and skip the file.
			if ((limit != 0) && (server.fileSize >= limit))
			{
				return (server);
			}

			String sErr = server.getError();
			if (sErr != null)
			{
				LxmpUtils.DebgMesg("readXML (" + xmlfile + ") failed: " + sErr);
				server = null;
			}
			else
			{
				// A reader with bOldLogic set is discarded, which makes callers use
				// lxmp.getFileStream or a URL instead.
				if (server.bOldLogic)
				{
					if (!bReported)
					{
						bReported = true;
						LxmpUtils.DebgMesg("new server logic not available");
					}

					server = null;
				}
			}
		}
		return (server);
	}


	/**
	 * Downloads the file again through the URL and returns its lines as text. It returns null only
	 * when url is null; otherwise the result has at least one line.
	 */
	private String[] getPlainData(final String xmlfile, URL url) {
	
		String[] sList = null;
		String sLine;
		BufferedReader br;
		Vector vList = new Vector();

		if (url == null) {
			return (sList);
		}
	
		try {
			urlconn = url.openConnection();
			urlconn.setUseCaches(false);

			// A content length of 0 skips reading. An unknown length (-1) still reads.
			if (urlconn.getContentLength() != 0) {
				br = new BufferedReader(new InputStreamReader(urlconn.getInputStream(), strUTF8));
				if (br != null) {
					while ((sLine = br.readLine()) != null) {
						vList.addElement(sLine);
					}

					br.close();
				}
			}
		}
		catch (Exception e) {
			System.out.println("++ getPlainData: " + e.getMessage());
			// When lines were already read before the failure, a blank line and a note are
			// appended, so the caller shows the partial text.
			if (vList.size() > 0) {
				vList.addElement("");
				vList.addElement("Data partially retrieved.");
			}
		}

		// A fetch that produced nothing still returns one placeholder line, which readOutXML and
		// readLogXML display.
		if (vList.size() <= 0) {
			vList.addElement("<No data obtained>");
		}

		
		sList = new String[vList.size()];
		for (int nLine = 0; nLine < vList.size(); nLine++) {
			sList[nLine] = (String) vList.elementAt(nLine);
		}

		return (sList);
	}

	/**
	 * Null after a failed parse, or when the no-argument constructor was used.
	 */
	public ScanData getScanData() {
		return scandata;
	}

	/**
	 * All user-facing messages in this class go through this method to MessageDialog.okMessage.
	 */
	private void myMsg(String this_msg) {
		MessageDialog.okMessage(this_msg);
	}

	private void readLogXML(String aFile) {
		// Cleared first, so a failed read leaves no log text from the previous question.
		logInfo = null;
		URL url = null;
		getFilefromServer server;
		// The log file name is resolved against the directory of the main file.
		String sFilePathName = path + aFile;

		try {
			LxPortal.writeLog(this,"Reading Log file...", 2);
	
			InputStream stream = null;
	
			// The URL is built before any stream is opened, so getPlainData can use it if parsing
			// fails.
			url = new URL(sURLbase + sFilePathName);

			server = getLxmpServerReader(sFilePathName, 0);
			if (server != null) {
				stream = server;
			}
			else {
				if (lxmpConnAvailable) {
					stream = lxmp.getFileStream(sFilePathName);
				}
			}
			if (stream == null)	{
				urlconn = url.openConnection();
				urlconn.setUseCaches(false);
				stream = urlconn.getInputStream();
			}

			isr = new InputStreamReader(stream, strUTF8);
			is = new InputSource(new BufferedReader(isr));		

			// The reader is closed whether or not the parse succeeds.
			try {
				document = builder.parse(is);
			} finally {
				isr.close();
			}
	
			Element docElement = document.getDocumentElement();
			document = null;
	
			// Only the last direct child's value survives the loop. For a text node that is its
			// text; for an element child it is null.
			NodeList cl = docElement.getChildNodes();
			for (int i = 0; i < cl.getLength(); i++)
				logInfo = (cl.item(i).getNodeValue());
	
		} catch (SAXParseException ex) {
			// On a parse error the log text becomes the error message, the line info and the raw
			// file contents.
			storeBadFile(aFile, ex);
	
			logInfo = "Parse error in file " + aFile + 
			"[see data below].\n" +
			getLineInfo(ex) + "\n\n";

			String[] sList = getPlainData(aFile, url);

			String sOut ="<No data obtained>";
			if (sList != null && sList.length > 0) {
				sOut = "";
				for (int nLine = 0; nLine < sList.length; nLine++) {
					sOut = sOut + sList[nLine] + "\n";
				}
			}

			logInfo = logInfo + sOut;
		} catch (Exception ex) {
			System.out.println("readLogXML: " + ex);
		}

		// A log that is only whitespace is turned into null, so no empty log is attached to the
		// question.
		if (logInfo != null) {
			if (logInfo.trim().length() > 0) {
				LxPortal.writeLog(this, "Log information is : " + logInfo, 2);
			} else {
				logInfo = null;
			}
		}
	}


	private Answer readOutXML(final String xmlfile, int columns) {
		// nCols counts the named columns found in the output file, and columns is the count from
		// the question file used as a fallback.
		int nCols = 0;
		URL url = null;
		getFilefromServer server = null;
		String sFilePathName = path + xmlfile;

		LxPortal.statusShow("Processing XML output file " + xmlfile + " [" + short_description + "]");

		//Set up server for readying file one character at a time		
		try
		{
			int length = 0;
			InputStream stream = null;
	
			url = new URL(sURLbase + sFilePathName);

			// The reader is requested with the size limit, so an oversized file comes back with
			// its size instead of being rejected.
			server = getLxmpServerReader(sFilePathName, LxPortal.iFileLimit);
			if (server != null)
			{
				length = server.fileSize;
				stream = server;
			}
			else
			{
				if (lxmpConnAvailable)
				{
					stream = lxmp.getFileStream(sFilePathName);
					// lxmp.getContentLength is read after getFileStream and is taken as the size
					// of that file.
					length = lxmp.getContentLength();
				}
			}

			if (stream == null)	{
				urlconn = url.openConnection();
				urlconn.setUseCaches(false);
				stream = urlconn.getInputStream();
				// getContentLength returns -1 when the size is unknown, so such a file passes the
				// size check.
				length = urlconn.getContentLength();
			}


			// For example, with a limit of 1000 bytes a 1500-byte file yields a one-cell RAW
			// answer and a message, and is never parsed.
			if (length > LxPortal.iFileLimit)
			{
				if (server != null)
				{
					server.flush();
					server = null;
				}

				// The stream is closed here because the parse that would close it does not take
				// place.
				stream.close();

				url = null; 
				urlconn = null;

				Answer result = new Answer("", "", "", "", "", exitcode, startdate, enddate);
				result.setSingleRowAndColumn("Output file was too big [" + length + " bytes].  "
					                         + "Processing skipped.");
				result.setEventIcon();

				myMsg("Skipped processing for output file " + xmlfile + ".\nQuestion: " +
					  detail_description + "\nReason: output file too big [" + length + " bytes].");
			
				presentation = "RAW";
				return (result);
			}

			isr = new InputStreamReader(stream, strUTF8);
			is = new InputSource(new BufferedReader(isr));	

			try {
				document = builder.parse( is );
			} finally {
				isr.close();
			}

			Element docElement = document.getDocumentElement();
			document = null;

			// Find columns that use enumerators
			nCols = 0;
			// One vStore entry is added per o_column. The index lines up with the column position
			// when each o_column holds one o_col_name.
			NodeList cols  = docElement.getElementsByTagName("o_column");
			Vector vStore = new Vector();
			for (int j = 0; j < cols.getLength(); j++) 
			{
				Element eColChild = (Element)cols.item(j);
			

				// Get Columns and their name
				NodeList n1 = eColChild.getElementsByTagName("o_col_name");

				for (int i = 0; i < n1.getLength(); i++) 
				{
					Node colElement = n1.item(i);
				
					if (colElement.hasChildNodes())
					{
						// Only names with text count. A blank name becomes "Col #n", as in "Col
						// #3" for the third.
						nCols++;
						Node e1 = colElement.getFirstChild();
						String sCol = e1.getNodeValue();
						if (sCol.trim().length() <= 0) {
							sCol = "Col #" + nCols;
						}
						// The names build up as a ";"-terminated list, for example "id;name;".
						col_names.append(sCol);
						col_names.append(";");
					}
				}

				// Get Column formats
				n1 = eColChild.getElementsByTagName("o_col_format");
				for (int i = 0; i < n1.getLength(); i++) 
				{
					Node colElement = n1.item(i);
					if (colElement.hasChildNodes()) 
					{
						Node e1 = colElement.getFirstChild();
						col_format.append(e1.getNodeValue());
						col_format.append(";");
					}
				}

				// Get Columns descriptions

				n1 = eColChild.getElementsByTagName("o_col_desc");
				for (int i = 0; i < n1.getLength(); i++) 
				{
					Node colElement = n1.item(i);
					if (colElement.hasChildNodes()) 
					{
						Node e1 = colElement.getFirstChild();
						col_description.append(e1.getNodeValue());
						col_description.append(";");
					}
				}

				// Get original column formats
				n1 = eColChild.getElementsByTagName("o_col_format_org");
				for (int i = 0; i < n1.getLength(); i++) 
				{
					Node colElement = n1.item(i);
					if (colElement.hasChildNodes()) 
					{
						Node e1 = colElement.getFirstChild();
						col_format_original.append(e1.getNodeValue());
						col_format_original.append(";");
					}
				}

				// Search for enumeration structure ...
				String[][] oColEnumValues = new String[0][3];

				// The first DB.ENUM or DB.BITSET type found decides. Other columns keep an empty
				// array, which marks them as not using an enumeration.
				n1 = eColChild.getElementsByTagName("o_col_kl1_value");
				for (int i = 0; i < n1.getLength(); i++)
				{
					Node colElement = n1.item(i);
					if (colElement.hasChildNodes())
					{
						Node e1 = colElement.getFirstChild();
						String sType = e1.getNodeValue();
						if ((sType.equals("DB.ENUM")) || (sType.equals("DB.BITSET")))
						{
							oColEnumValues = buildEnumData(eColChild);
							break;
						}
					}
				}
				vStore.addElement(oColEnumValues);
			} // end Get column ids

			// Use the column count of the output file; fall back to the
			// count from the question file if the output file has none
			if (nCols == 0) {
				// For example, an output file with no names and columns 4 gives 4. If both are 0,
				// or columns is -1, the check below raises the count to 1.
				nCols = columns;
			} else {
				if (nCols != columns && LsPars.DEBUG_MODE) {
					// debug only
					System.out.println("readOutXML (" + xmlfile + ") #cols conflict - o = " + nCols + "; q = " + columns);
				}
			}

			if (nCols <= 0) {
				nCols = 1;
			}
		

			// Get the reference strings for each column
			int nSize = vStore.size();
			// The flag array covers both vStore and nCols, so indexing it by any processed column
			// stays within bounds.
			if (nSize < nCols) {
				nSize = nCols;
			}

			// Prepare storage array
			boolean[] bOldUnlUseEnum = new boolean[nSize];
			// A column uses enum mapping only when its first row has a non-empty type string.
			for (int nColId = 0; nColId < bOldUnlUseEnum.length; nColId++) {
				bOldUnlUseEnum[nColId] = false;
		
				if (nColId < vStore.size()) {
					String[][] oColEnumValues = (String[][]) vStore.elementAt(nColId);

					// If there are enumerator columns, look at the referenced fields.
					if ((oColEnumValues != null) && (oColEnumValues.length > 0)
						&& (oColEnumValues[0].length > 0) && (oColEnumValues[0][0].length() > 0))
					{
						bOldUnlUseEnum[nColId] = true;
					}
				}
			}

			// Check data encoding
			NodeList children = docElement.getChildNodes();

			// There should only be one of these DOM tags
			for (int k = 0; k < children.getLength(); k++) 
			{
				// Walks the direct children of the root. For each, the tag name is kept and, when
				// it has children, its first child is used for the text.
				Node child = children.item(k);

				String keyName = child.getNodeName();
				if (child.hasChildNodes()) 
				{
					child = child.getFirstChild();
				}

				// 	Determine the encoding scheme for this output data
				if (keyName.equalsIgnoreCase("o_encoding"))
				{
					// Searches the whole document. val is reset for each entry, so the last
					// o_enc_value's text, or an empty string, becomes the encoding.
					NodeList n1 = docElement.getElementsByTagName("o_enc_value");

					if (n1!=null)
					{
						NrRows= n1.getLength();
						for (int i = 0; i < NrRows; i++) 
						{
							val = "";

							Node n2 = n1.item(i);
							if (n2.hasChildNodes()) 
							{
								Node e2 = n2.getFirstChild();
								val = e2.getNodeValue();
							}
						}
						encoding_type=val;
					}

				} else {
					// The raw text of o_result is kept as characters. It is used only when no
					// o_records produced a matrix.
					if (keyName.equalsIgnoreCase("o_result")) {
						// read output data to char array
						val=child.getNodeValue();			
						outputdata = val.toCharArray();
					}
					else

						// 	actually read the output values
						if (keyName.equalsIgnoreCase("o_records")) 
						{
							// Each o_r is one row and each o_f one field. Rows are collected from
							// the whole document.
							NodeList rows = docElement.getElementsByTagName("o_r");
							NrRows = rows.getLength();

							if (NrRows > 0)
							{
								matrixData = new String[NrRows][nCols];
			
								for (int nRow = 0; nRow < NrRows; nRow++) 
								{
									// get a row
									Element rowElement = (Element) rows.item(nRow);
									NodeList n1 = rowElement.getElementsByTagName("o_f");
			
									// Extra fields beyond nCols are dropped and logged.
									int nToProcess = n1.getLength();
									if (nToProcess > 0) {
										// nFinalPos is the last field in the file. When a row is
										// truncated, that field is never processed, so no line
										// break is stripped.
										int nFinalPos = nToProcess-1;
										if (nToProcess > nCols) {
											LxPortal.writeLog(this, "#cols limited from " + nToProcess + " to " + nCols, 2);
											nToProcess = nCols;
										}	
			
										for (int nCol=0; nCol < nToProcess; nCol++) 
										{
											Node cellElement = n1.item(nCol);
											String sVal;
											if (cellElement.hasChildNodes()) {
												sVal=cellElement.getFirstChild().getNodeValue();
												// strip the trailing line break of the last field
												if (nCol == nFinalPos) {
													// For example, "abc\r\n" or "abc\n" as the last
													// field becomes "abc".
													if (sVal.endsWith("\r\n")) {
														sVal = sVal.substring(0, sVal.length()-2);
													} else {
														if (sVal.endsWith("\n")) {
															sVal = sVal.substring(0, sVal.length()-1);
														}
													}
												}
											}
											else {
												sVal = "";
											}
			
											// Enum cells are split on "/" and each matching token
											// is replaced by its [2] value. For example, "1/3"
											// with a row ["1", _, "Red"] becomes "Red/3".
											// StringTokenizer skips empty tokens, and unmatched
											// tokens stay as they are.
											if (sVal.length() > 0 && bOldUnlUseEnum[nCol])
											{
												String[][] oColEnumValues = (String[][]) vStore.elementAt(nCol);
												StringTokenizer st = new StringTokenizer(sVal, "/");
												matrixData[nRow][nCol] = "";
												while (st.hasMoreTokens()) {
													String sStr = st.nextToken();
													for (int nId = 0; nId < oColEnumValues.length; nId++)
													{
														if (oColEnumValues[nId][0].equals(sStr))
														{
															sStr = oColEnumValues[nId][2];
															break;
														}
													}
													if (matrixData[nRow][nCol].length() > 0) {
														matrixData[nRow][nCol] += "/";
													}
													matrixData[nRow][nCol] += sStr;
												}
											}
											else {
												matrixData[nRow][nCol] = sVal;
											}
										}	
									}
									else {
										nToProcess = 0;
									}
			
									// Before going to the next vector Pad with blanks 
									// the rest of the columns
									if (nToProcess < nCols)
									{
										// Rows with fewer fields than nCols are padded with empty
										// strings, so every cell is non-null.
										for (int nCol = nToProcess; nCol < nCols; nCol++) 
										{
											matrixData[nRow][nCol] = "";
										}			
									}
								} // all rows sent to answer to the question
							} // end not empty file
							else {
								// An o_records element with no rows gives a zero-row matrix rather
								// than null, so storeMatrix is still used.
								NrRows = 0;
								matrixData = new String[NrRows][nCols];
							}
						}
				}
			}

		} catch (SAXParseException ex) {
			if (server != null) {
				server.flush();
				server = null;	// done with parsing, so remove the server here
			}

			storeBadFile(xmlfile, ex);

			// Will show details
			String[] sList = getPlainData(xmlfile, url);

			if (sList != null && sList.length > 0) {
				presentation = "RAW";

				col_names = new StringBuffer("");
				nCols = 1;
				NrRows = sList.length + 3;
				outputdata = null;

				matrixData = new String[sList.length+3][1];
				matrixData[0][0] = "Parse error in file " + xmlfile + " [see data below].";
				matrixData[1][0] = getLineInfo(ex);
				matrixData[2][0] = "";
				for (int nLine = 0; nLine < sList.length; nLine++) {
					matrixData[nLine + 3][0] = sList[nLine];
				}
			} else {
				// getPlainData returns null only when url is null. The question is then dropped.
				problemInQuestionFile = true;
			}
		}

		catch (Exception ex)
		{
			// Any other failure drops the question and shows the exception text.
			String strErr = LxmpUtils.getExceptionText(ex);

			if (server != null)
			{
				server.flush();
				server = null;

			}

			problemInQuestionFile = true;

			LxmpUtils.ConsMesg(strErr);
			ex.printStackTrace();

			myMsg("readOutXML (" + xmlfile + ") failed.\n" + strErr);
		}

		// Returning null makes createQuestions skip the question.
		if (problemInQuestionFile) {
			// do not show this question if parse was in the question file and not in the
			// output file
			return null;
		}

		// This also assigns the result field, which createQuestions clears after building the
		// Question.
		result = new Answer(encoding_type, col_names.toString(), col_description.toString(), col_format.toString(), col_format_original.toString(), exitcode, startdate, enddate);
		if (matrixData != null) {
			result.storeMatrix(matrixData, NrRows, nCols);
		} else {
			result.createMatrix(outputdata,  nCols);
		}

		LxPortal.writeLog(this,"Answer object is " + result, 2);

		// The output-file fields are reset so that the next output file starts from empty buffers
		// and null dates.
		encoding_type = null;
		col_names = new StringBuffer("");
		col_description = new StringBuffer("");
		col_format = new StringBuffer("");
		col_format_original = new StringBuffer("");
		exitcode = null;
		startdate = null;
		enddate = null;
		outputdata = null;
		matrixData = null;

		return result;
	}

	// readQuestionXML() helper method
	private int readQuestionXML(final String xmlfile) {
		// Returns the number of q_col_name entries with text. readOutXML uses it when the output
		// file names no columns.
		int columns = 0;
		if (LsPars.DEBUG_MODE) {
			LxPortal.statusShow("Processing XML question file " + xmlfile);
		}

		// The question file name is resolved against the directory of the main file.
		String sFilePathName = path + xmlfile;

		try {
			InputStream stream = null;
			getFilefromServer server = getLxmpServerReader(sFilePathName, 0);

			if (server != null) {
				stream = server;
			}
			else if (lxmpConnAvailable) {
				stream = lxmp.getFileStream(sFilePathName);
			}

			if (stream == null)	{

				url = new URL(sURLbase + sFilePathName);
				urlconn = url.openConnection();
				urlconn.setUseCaches(false);
				stream = urlconn.getInputStream();
			}

			isr = new InputStreamReader(stream, strUTF8);
			is = new InputSource(new BufferedReader(isr));		

			try {
				document = builder.parse(is);
			} finally {
				isr.close();
			}

			// get the root element
			Element docElement = document.getDocumentElement();
			document = null;

			// Question Reference information
			question_number = (docElement.getAttribute("q_nr"));
			version=(docElement.getAttribute("q_version"));
			presentation=(docElement.getAttribute("q_presentation"));
			String sTmp = (docElement.getAttribute("q_tree_info"));
			if (sTmp.equals("h")) {
				treeinfo = 2;
			} else {
				if (sTmp.equals("n")) {
					treeinfo = 1;
				}
				else {
					if (sTmp.equals("d")) {
						treeinfo = 0;
					}
				}
			}
			// Anything but "y", including a missing attribute, is stored as "n".
			sColRows = (docElement.getAttribute("q_switch_row_col"));
			if (sColRows == null || !sColRows.equals("y")) {
				sColRows = "n";
			}

			// get the question data
			NodeList children = docElement.getChildNodes();
			// Only direct children named q_s_desc or q_l_desc are used, compared without case.
			for (int k = 0; k < children.getLength(); k++) {
				Node child = children.item(k);
				String keyName = child.getNodeName();
				if (child.hasChildNodes()) {
					val = child.getFirstChild().getNodeValue();

					// 	Figuring out what the key from the tag
					if (keyName.equalsIgnoreCase("q_s_desc")) {
						short_description = val;
					} else {
						if (keyName.equalsIgnoreCase("q_l_desc")) {
							detail_description = val;
						}
					} // end question key process
				} // end child has children
			} // END get the question data

			NodeList hasTemplate = docElement.getElementsByTagName("q_templates");

			for (int x = 0; x < hasTemplate.getLength(); x++) {	

				Element ElementTemplate = (Element)hasTemplate.item(x);

				NodeList c = ElementTemplate.getChildNodes();

				for (int n = 0; n < c.getLength(); n++) {
					Node template_node = c.item(n);
					if (template_node.hasChildNodes()) {
						Node e1 = template_node.getFirstChild();
						templates.append(e1.getNodeValue());
						templates.append(";");
					}
				}
			} // END question templates

			// Get Columns data
			NodeList col  = docElement.getElementsByTagName("q_column");

			// Each q_column adds one entry to col_action, even when it is empty. For example, two
			// columns with q_col_display "y" and none give "y;;".
			for (int j = 0; j < col.getLength(); j++) {

				Element eColChild = (Element)col.item(j);

				String q_col_display = eColChild.getAttribute("q_col_display");

				if(q_col_display != null){
					col_action.append(q_col_display);
				}
				col_action.append(";");

				// Get column ids
				NodeList n1 = eColChild.getElementsByTagName("q_col_name");
				// columns counts names across all q_column elements. A blank name becomes "Col
				// #n", numbered by that count.
				for (int l = 0; l < n1.getLength(); l++) {

					Node column_names2 = n1.item(l);
					if (column_names2.hasChildNodes()) {
						// Accumulating the column names
						columns++;

						Node e1 = column_names2.getFirstChild();
						String sColName = e1.getNodeValue();
						if (sColName.trim().length() <= 0) {
							sColName = "Col #" + columns;
						}
						column_names.append(sColName);
						column_names.append(";");
					}
				}

				// Get Columns format
				n1 = eColChild.getElementsByTagName("q_col_format");
				for (int i = 0; i <n1.getLength(); i++) {

					Node column_format2 = n1.item(i);
					if (column_format2.hasChildNodes()) {
						Node e1 = column_format2.getFirstChild();
						column_format.append(e1.getNodeValue());
						column_format.append(";");
					}
				}

				// Get Columns description
				n1 = eColChild.getElementsByTagName("q_col_desc");
				for (int i = 0; i <n1.getLength(); i++) {

					Node column_description2 = n1.item(i);
					if (column_description2.hasChildNodes()) {
						Node e1 = column_description2.getFirstChild();
						column_description.append(e1.getNodeValue());
						column_description.append(";");
					}
				}

			} // END questions

			// Each graph spec is wrapped in its kind. For example, a q_bar with text "1,2" appends
			// "BAR(1,2);". Kinds are grouped in the order bar, line, pie, chart, plot, not in
			// document order.
			NodeList g  = docElement.getElementsByTagName("q_graphs");

			for (int j = 0; j < g.getLength(); j++) {

				Element eColChild = (Element)g.item(j);

				// q_bar

				NodeList n1 = eColChild.getElementsByTagName("q_bar");

				for (int i = 0; i < n1.getLength(); i++) {
					Node graphNode = n1.item(i);
					if (graphNode.hasChildNodes()) {
						Node e1 = graphNode.getFirstChild();
						graph_info.append("BAR(");
						graph_info.append(e1.getNodeValue());
						graph_info.append(")");
						graph_info.append(";");
					}
				}	// q_bar

				// q_line

				n1 = eColChild.getElementsByTagName("q_line");

				for (int i = 0; i < n1.getLength(); i++) {
					Node graphNode = n1.item(i);
					if (graphNode.hasChildNodes()) {
						Node e1 = graphNode.getFirstChild();
						graph_info.append("LINE(");
						graph_info.append(e1.getNodeValue());
						graph_info.append(")");
						graph_info.append(";");
					}
				}	// q_line


				// q_pie

				n1 = eColChild.getElementsByTagName("q_pie");

				for (int i = 0; i < n1.getLength(); i++) {
					Node graphNode = n1.item(i);
					if (graphNode.hasChildNodes()) {
						Node e1 = graphNode.getFirstChild();
						graph_info.append("PIE(");
						graph_info.append(e1.getNodeValue());
						graph_info.append(")");
						graph_info.append(";");
					}
				}	// q_pie

				// q_chart

				n1 = eColChild.getElementsByTagName("q_chart");

				for (int i = 0; i < n1.getLength(); i++) {
					Node graphNode = n1.item(i);
					if (graphNode.hasChildNodes()) {
						Node e1 = graphNode.getFirstChild();
						graph_info.append("CHART(");
						graph_info.append(e1.getNodeValue());
						graph_info.append(")");
						graph_info.append(";");
					}
				}	// q_chart

				// q_plot

				n1 = eColChild.getElementsByTagName("q_plot");

				for (int i = 0; i <n1.getLength(); i++) {
					Node graphNode = n1.item(i);
					if (graphNode.hasChildNodes()) {
						Node e1 = graphNode.getFirstChild();
						graph_info.append("PLOT(");
						graph_info.append(e1.getNodeValue());
						graph_info.append(")");
						graph_info.append(";");	 
					}
				}	// q_plot

			}

		} catch (SAXParseException ex) {
			// The flag makes createQuestions drop the question, although the column count is still
			// returned.
			problemInQuestionFile = true;
			storeBadFile(xmlfile, ex);
		} catch (Exception ex) {
			// Other failures show a message but leave the flag unset, so a data_out element can
			// still be read.
			ex.printStackTrace();
			myMsg("readQuestionXML (" + xmlfile + "): " + ex.getMessage() + ".");
		}

		return columns;
	}

	private void storeBadFile(final String xmlfile, SAXParseException ex) {
	
		// Only the first bad file's message is kept for the summary.
		if (nrBadFiles == 0) {
			firstParseError = ex.getMessage();
		}

		// Stack traces are printed for the first two bad files only.
		if (nrBadFiles <= 1) {
			ex.printStackTrace();
		}
	
		LxPortal.writeLog(this, "parse error in " + xmlfile + ": " + ex.getMessage(), 255);

		// The names form a comma-separated list, for example "a.xml, b.xml".
		if (nrBadFiles > 0) {
			invalidXmlFiles.append(", ");
		}
		invalidXmlFiles.append(xmlfile);

		nrBadFiles++;

		// initialize parser again
		builder = null;
		// A fresh builder is made from the same factory after each parse error, so the next file
		// is parsed by a new builder.
		try {
			builder = factory.newDocumentBuilder();
		} catch (Exception ee) {
			myMsg("Initialization failure after parse error in " + xmlfile + "\nError: " + ee.getMessage() + ".");
		}
	}
}
