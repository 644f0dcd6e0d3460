import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a small XML file (such as the toolbar file) into a tree of XMLNode: each element
 * with its child elements and its text.
 */
public class OPD_SimpleParser {
	/**
	 * Only the static parse is used; no instances are made.
	 */
	private OPD_SimpleParser() {}

	/**
	 * Parses an XML document.
	 * @param is the document
	 * @return the root element
	 * @throws Exception when the document cannot be read or is not well-formed XML
	 */
	public static XMLNode parse(InputStream is) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Entity references are not expanded into their text.
		dbf.setExpandEntityReferences(false);
		// Any document with a DOCTYPE is refused with an exception, so no DTD or external entity
		// is read.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(is);
		return new XMLNode(doc.getDocumentElement());
	}

	/**
	 * An element of the document: its tag, its text and its child elements.
	 */
	public static class XMLNode {
		private String sTag;
		private String sData;
		private Vector vChildren = new Vector();

		/** Builds the node and its children from a DOM element. */
		XMLNode(Element elem) {
			sTag = elem.getTagName();
			StringBuffer sb = new StringBuffer();
			NodeList nl = elem.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				// Only elements, text and CDATA are kept; comments and processing instructions are
				// dropped.
				if (n.getNodeType() == Node.ELEMENT_NODE)
					vChildren.addElement(new XMLNode((Element) n));
				else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
					sb.append(n.getNodeValue());
			}
			// Text pieces around child elements are joined before trimming: <a> x<b/>y </a> gives
			// "xy".
			sData = sb.toString().trim();
		}

		/** @return the number of child elements */
		public int getChildCount() {
			return vChildren.size();
		}

		/**
		 * @param index position of the child element
		 * @return the child element
		 */
		public XMLNode getChildAt(int index) {
			// An index out of range throws ArrayIndexOutOfBoundsException.
			return (XMLNode) vChildren.elementAt(index);
		}

		/**
		 * @param tag the tag of a child element
		 * @return the first child element with that tag, null if there is none
		 */
		public XMLNode getChild(String tag) {
			for (int i = 0; i < vChildren.size(); i++) {
				XMLNode child = (XMLNode) vChildren.elementAt(i);
				// Tags are compared exactly, case included, and the first match in document order
				// wins.
				if (child.sTag.equals(tag))
					return child;
			}
			return null;
		}

		/** @return the element's text, trimmed ("" if it has none) */
		public String getData() {
			return sData;
		}
	}
}
