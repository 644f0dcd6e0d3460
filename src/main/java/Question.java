/*
 * Holds one question's descriptive text, column layout, graph settings and answer, filled once by
 * the constructor and read back through getters. The constructor falls back from the detail to the
 * short description and parses the graph-info string into name/value pairs. Column names and
 * actions are kept as ';'-separated strings and split on demand by one shared tokenizer helper.
 */
import java.util.StringTokenizer;

public class Question {
    public static final int DEFAULT = 0;
    public static final int HIDDEN = 2;
    public static final int NORMAL = 1;
    /**
     * Null until setAction is called, so getColumnActions returns null before that.
     */
    private String col_action = null;
    private String column_description;
    private String column_format;
    private String column_names;
    private static final String delimeter = ";";
    private String detail_description;
    /**
     * Row i holds the name before '(' in [0] and the text inside the parentheses in [1]; stays
     * null when no graph info is given.
     */
    private String[][] graphinfo;
    private String logInfo;
    private String presentation;
    private String question_number;
    private Answer result;
    private String short_description;
    private String version;

    // The extra parameters are ignored; only the last one is kept as log info.
    public Question(String key, String version, String shortDescription, String detailDescription, String columnNames, String columnDescription, String columnFormat, Answer answer, String questionNumber, int mode, String presentation, String graphInfo, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6, String extra7, String extra8, String extra9, String logInfo) {
        this(key, version, shortDescription, detailDescription, columnNames, columnDescription, columnFormat, answer, questionNumber, mode, presentation, graphInfo, logInfo);
    }

    public Question(String key, String version, String shortDescription, String detailDescription, String columnNames, String columnDescription, String columnFormat, Answer answer, String questionNumber, int mode, String presentation, String graphInfo, String logInfo) {
        this.version = version;
        this.short_description = shortDescription;
        this.detail_description = detailDescription;
        // A missing detail description takes the short one; double quotes then become spaces and
        // the ends are trimmed, so a quoted Disk use loses its quotes.
        if (this.detail_description == null) this.detail_description = this.short_description;
        if (this.detail_description != null) this.detail_description = this.detail_description.replace('"', ' ').trim();
        this.column_names = columnNames;
        this.column_description = columnDescription;
        this.column_format = columnFormat;
        this.result = answer;
        this.question_number = questionNumber;
        this.presentation = presentation;
        this.logInfo = logInfo;
        this.graphinfo = null;
        SetGraphInfo(graphInfo);
    }

    public Question() {
    }

    public String GetColumnName() {
        // Drops one trailing ';' and stores the result, so getColumnNames then sees the trimmed
        // list too; A;B; becomes A;B.
        if (this.column_names.endsWith(";")) {
            this.column_names = this.column_names.substring(0, this.column_names.length() - 1);
        }
        return this.column_names;
    }

    public String GetDetailDescription() {
        return this.detail_description;
    }

    public String[][] GetGraphInfo() {
        return this.graphinfo;
    }

    public String GetPresentationType() {
        return this.presentation;
    }

    public String GetQuestionNumber() {
        return this.question_number;
    }

    public String GetShortDescription() {
        return this.short_description;
    }

    public String GetVersion() {
        return this.version;
    }

    // Parses entries of the form name(value) separated by ';'.
    private void SetGraphInfo(String info) {
        if (info != null) {
            StringTokenizer tokenizer = new StringTokenizer(info, ";");
            int tokenCount = tokenizer.countTokens();
            String[] entries = new String[tokenCount];
            // StringTokenizer skips empty pieces, so a(1);;b(2) gives two rows.
            this.graphinfo = new String[tokenCount][2];
            for (int i = 0; tokenizer.hasMoreTokens(); i++) {
                entries[i] = tokenizer.nextToken();
                int open = entries[i].indexOf("(");
                // The value runs from after '(' to the second-last character, so
                // width(40);color(red) gives {width, 40} and {color, red}; each entry is expected
                // to contain '('.
                this.graphinfo[i][0] = entries[i].substring(0, open);
                this.graphinfo[i][1] = entries[i].substring(open + 1, entries[i].length() - 1);
            }
        }
    }

    public Answer getAnswer() {
        return this.result;
    }

    public String[] getColumnActions() {
        return getColumns(this.col_action);
    }

    public String[] getColumnNames() {
        return getColumns(this.column_names);
    }

    /**
     * Null gives null; otherwise the non-empty ';' pieces in order, so A;;B; yields {A, B} and an
     * empty string an empty array.
     */
    private String[] getColumns(String list) {
        String[] columns;
        if (list == null) {
            columns = null;
        } else {
            StringTokenizer tokenizer = new StringTokenizer(list, ";");
            columns = new String[tokenizer.countTokens()];
            for (int i = 0; tokenizer.hasMoreTokens(); i++)
                columns[i] = tokenizer.nextToken();
        }
        return columns;
    }

    public String getLogInfo() {
        return this.logInfo;
    }

    public void setAction(String action) {
        this.col_action = action;
    }

    public String toString() {
        // Fields are joined with no separator, and null fields print as null.
        return this.version + this.short_description + this.detail_description + this.column_names + this.column_description + this.column_format + this.result + this.question_number + this.presentation;
    }
}
