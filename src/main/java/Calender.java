/**
 * The calendar folder (type 5): opens the calendar tool, one window at a time.
 */
public class Calender extends Folder
{
	/**
	 * A calendar folder; only one window of it may be open.
	 */
	public Calender()
	{
		super();
		setFolderType(5);
		// At most one window of the calendar may be open at a time.
		setSingleExec(true);
	}
}
