/**
 * Builds a block of XML elements from tag names and values.
 */
public class GenerateTags
{
	/**
	 * Builds one element per tag inside a root element, one per line and indented as in the
	 * service_info file, e.g. "\t&lt;root&gt;\n\t\t&lt;tag&gt;value&lt;/tag&gt;\n\t&lt;/root&gt;\n".
	 * A null value gives an empty element. Values are escaped; a value flagged 1 (free text) is
	 * put in a CDATA section instead.
	 * @param sTags tag names
	 * @param sValues value per tag
	 * @param iFlags flag per tag: 1 for free text, 0 otherwise
	 * @param sRoot name of the root element
	 * @return the XML text
	 */
	public String generateTag(String[] sTags, String[] sValues, int[] iFlags, String sRoot)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\t<").append(sRoot).append(">\n");
		// sValues and iFlags need at least as many entries as sTags; extra entries are ignored.
		for (int i = 0; i < sTags.length; i++)
		{
			String sValue = (sValues[i] == null) ? "" : sValues[i];
			sb.append("\t\t<").append(sTags[i]).append(">");
			// A value flagged 1 goes into CDATA unescaped. Otherwise & is replaced first, so the &
			// of the &lt; and &gt; added after it is not escaped again.
			if (iFlags[i] == 1)
				sb.append("<![CDATA[").append(sValue).append("]]>");
			else
				sb.append(sValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</").append(sTags[i]).append(">\n");
		}
		sb.append("\t</").append(sRoot).append(">\n");
		return sb.toString();
	}
}
