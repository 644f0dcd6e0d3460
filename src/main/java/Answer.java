import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The answer to one question of a scan, as wrapDom reads it from the output file: the column
 * names, descriptions and formats (';' separated), the exit code and times of the run, and the
 * data as a matrix of strings.
 * <p>
 * Raw data (<code>o_result</code>) holds one row per line with the fields separated by the
 * encoding's delimiter: a one-character encoding is the delimiter itself, "TAB" a tab, "CSV" a
 * comma; any other encoding (e.g. "UNL") uses '|'.
 */
public class Answer {
	/** Set when rows and columns are to be shown swapped (q_switch_row_col="y"). */
	public boolean bChangeRowAndColumns = false;

	private String sEncoding, sColNames, sColDesc, sColFormat, sColFormatOrg;
	private String sExitCode, sStartDate, sEndDate;
	private String[][] sMatrix = new String[0][0];
	private int iRows = 0, iCols = 0;
	private boolean bEventIcon = false;

	/**
	 * @param encoding the encoding of raw data
	 * @param colNames column names, ';' separated
	 * @param colDesc column descriptions, ';' separated
	 * @param colFormat column formats, ';' separated
	 * @param colFormatOrg original column formats, ';' separated
	 * @param exitcode exit code of the run
	 * @param startDate start date/time of the run
	 * @param endDate end date/time of the run
	 */
	public Answer(String encoding, String colNames, String colDesc, String colFormat, String colFormatOrg,
			String exitcode, String startDate, String endDate) {
		sEncoding = encoding;
		sColNames = colNames;
		sColDesc = colDesc;
		sColFormat = colFormat;
		sColFormatOrg = colFormatOrg;
		sExitCode = exitcode;
		sStartDate = startDate;
		sEndDate = endDate;
	}

	/**
	 * Splits raw data into the matrix.
	 * @param raw the raw data, may be null (no rows)
	 * @param cols the number of columns; 0 or less takes the widest line
	 */
	public void createMatrix(char[] raw, int cols) {
		Vector vRows = new Vector();
		int iMax = 0;
		if (raw != null) {
			String sDelim = "|";
			if (sEncoding != null) {
				// A one-character encoding is itself the delimiter, so ";" or "," work without a
				// name.
				if (sEncoding.length() == 1)
					sDelim = sEncoding;
				else if (sEncoding.equalsIgnoreCase("TAB"))
					sDelim = "\t";
				else if (sEncoding.equalsIgnoreCase("CSV"))
					sDelim = ",";
			}
			// CR and LF both end a line and runs of them count once, so CRLF and blank lines give
			// no empty rows.
			StringTokenizer stLines = new StringTokenizer(new String(raw), "\r\n");
			while (stLines.hasMoreTokens()) {
				String sLine = stLines.nextToken();
				if (sLine.trim().length() == 0)
					continue;
				Vector vFields = new Vector();
				int iFrom = 0, iPos;
				// Every delimiter splits, so empty inner fields are kept: "a||b" gives "a", "",
				// "b". Quotes get no special meaning.
				while ((iPos = sLine.indexOf(sDelim, iFrom)) >= 0) {
					vFields.addElement(sLine.substring(iFrom, iPos));
					iFrom = iPos + sDelim.length();
				}
				// A trailing delimiter adds no empty last field: "a|b|" gives two fields, like
				// "a|b".
				if (iFrom < sLine.length())
					vFields.addElement(sLine.substring(iFrom));
				iMax = Math.max(iMax, vFields.size());
				vRows.addElement(vFields);
			}
		}
		// With cols given, longer lines are cut to cols fields and shorter ones padded.
		if (cols <= 0)
			cols = iMax;
		// Null raw or no data lines gives a matrix with 0 rows (0 x 0 when cols was 0).
		String[][] sData = new String[vRows.size()][cols];
		for (int r = 0; r < sData.length; r++) {
			Vector vFields = (Vector) vRows.elementAt(r);
			for (int c = 0; c < cols; c++)
				sData[r][c] = (c < vFields.size()) ? ((String) vFields.elementAt(c)).trim() : "";
		}
		storeMatrix(sData, sData.length, cols);
	}

	/**
	 * Takes a ready matrix.
	 * @param data the data
	 * @param rows number of rows
	 * @param cols number of columns
	 */
	public void storeMatrix(String[][] data, int rows, int cols) {
		// The array is kept as given, not copied; rows and cols are not checked against it.
		sMatrix = data;
		iRows = rows;
		iCols = cols;
	}

	/**
	 * Makes the answer a single cell holding a message.
	 * @param sText the message
	 */
	public void setSingleRowAndColumn(String sText) {
		// Empty names make getColumnNames return null, so the message cell gets no header.
		sColNames = "";
		storeMatrix(new String[][] { { sText } }, 1, 1);
	}

	/**
	 * Marks the answer as a warning (e.g. output that was not processed).
	 */
	public void setEventIcon() {
		bEventIcon = true;
	}

	/** @return true when the answer is marked as a warning */
	public boolean hasEventIcon() {
		return bEventIcon;
	}

	/** @return the data, rows by columns */
	public String[][] getMatrix() {
		return sMatrix;
	}

	/** @return the number of rows */
	public int getRowCount() {
		return iRows;
	}

	/** @return the number of columns */
	public int getColumnCount() {
		return iCols;
	}

	/** @return the column names of the output file, null if it has none */
	public String[] getColumnNames() {
		if (sColNames == null || sColNames.length() == 0)
			return null;
		// Empty names are dropped ("a;;b" gives two), so this count can differ from
		// getColumnCount().
		StringTokenizer st = new StringTokenizer(sColNames, ";");
		String[] s = new String[st.countTokens()];
		for (int i = 0; i < s.length; i++)
			s[i] = st.nextToken();
		return s;
	}

	/** @return exit code, start and end date/time of the run, entries may be null */
	public String[] getRunInfo() {
		return new String[] { sExitCode, sStartDate, sEndDate };
	}

	public String toString() {
		return "Answer[" + iRows + "x" + iCols + ", encoding " + sEncoding + ", columns " + sColNames + ", desc "
				+ sColDesc + ", format " + sColFormat + "/" + sColFormatOrg + ", exit " + sExitCode + "]";
	}
}
