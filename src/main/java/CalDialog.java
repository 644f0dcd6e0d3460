/*
 * Shows a modal date and time chooser: a calendar panel supplies year, month and day, three combo
 * boxes supply hours, minutes and seconds, and a combo picks an absolute or relative result.
 * Pressing OK builds a "yyyyMMdd HHmmss" string, rejects any time earlier than the current second,
 * and stores either that string or a "now+seconds" offset in relativeDate. showThis blocks until
 * the dialog is hidden and returns selectedDate, which is null after Cancel or closing the window.
 * The static helpers turn Date.toString() text into the "yyyyMMdd HHmmss" form and compare start
 * and end strings written in either absolute or "now" forms.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class CalDialog extends JDialog implements ActionListener
{
	/**
	 * Used both as the dialog title and as the title of the past-date warning.
	 */
	private static final String Title = new String("Date Time Chooser");

   private JComboBox jcHour;
   private JComboBox jcMins;
   private JComboBox jcSecs;
   /**
    * Item 0 is "Absolute" and item 1 is "Relative"; when this combo is hidden, OK always produces
    * a relative result.
    */
   private JComboBox jcDelta;

	private eSwingButton jbCancel;
	private eSwingButton jbOK;

	/**
	 * Alias of this dialog, used so the anonymous window listener can hide it.
	 */
	public JDialog jd;
	private eSwingPanel panelMain;
	private eSwingPanel panelTimeUp;
	private eSwingPanel panelTimeDelta;
	private eSwingPanel panelTimeDown;
	private eSwingPanel panelTime;

	private BorderLayout bl;

	public LxCalPanel calPanel;

	private eSwingLabel lblHour;
	private eSwingLabel lblMins;
	private eSwingLabel lblSecs;

	private Date dStart;
	/**
	 * Set only when OK parses the built string; getSpecifiedDate returns null until then.
	 */
	private Date dateEntered;

   // The date that the user entered as a string in the format of "yyyyMMdd HHmmss"
   String selectedDate;

   // The delta date string in the format of "now+seconds"
   String relativeDate;

   public CalDialog(Container c)
   {
      // The true flag makes the dialog modal, which is what lets showThis wait for the user before
      // returning.
      super(JOptionPane.getFrameForComponent(c), Title, true);
      selectedDate = null;
      relativeDate = null;
      dateEntered = null;

      panelMain = new eSwingPanel();
      bl = new BorderLayout();
      calPanel = new LxCalPanel();

      panelTime = new eSwingPanel();
		panelTimeUp = new eSwingPanel();
		panelTimeDown = new eSwingPanel();
		panelTimeDelta = new eSwingPanel();

      lblHour = new eSwingLabel("Hours");
		lblMins = new eSwingLabel("Minutes");
		lblSecs = new eSwingLabel("Seconds");

      jcHour = new JComboBox();
      jcMins = new JComboBox();
      jcSecs = new JComboBox();
      jcDelta = new JComboBox();

		jbOK = new eSwingButton("OK");
		jbCancel = new eSwingButton("Cancel");

		jd = this;
		jd.setVisible(false);
		jd.setLocationRelativeTo(c);

		panelMain.setLayout(bl);

		jd.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// Closing the window frame clears both results, so it acts the same as Cancel.
		jd.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				selectedDate = null;
				relativeDate = null;
				jd.setVisible(false);
			}
		});

		panelMain.setBounds(0, 0, 200, 240);
		panelMain.setDoubleBuffered(true);

		calPanel.setDoubleBuffered(true);

		panelTime.setMinimumSize(new Dimension(200, 80));
		panelTime.setPreferredSize(new Dimension(200, 80));
		panelTime.setBounds(220, 0, 200, 80);
      panelTime.setLayout(new BorderLayout());

      panelTimeDown.setLayout(new FlowLayout(FlowLayout.RIGHT));
      panelTimeDelta.setLayout(new FlowLayout(FlowLayout.LEFT));
      panelTimeUp.setLayout(new FlowLayout(FlowLayout.LEFT));

      panelTime.add(panelTimeUp, BorderLayout.NORTH);
      panelTime.add(panelTimeDelta, BorderLayout.WEST);
      panelTime.add(panelTimeDown, BorderLayout.EAST);

      panelTimeUp.add(lblHour);

      LxPortal.setMainFont(jcHour);
      // Hour items are unpadded ("0" to "23"), which is why the preset below strips a leading zero
      // from the hour.
      for (int ix = 0; ix < 24; ix++)
      {
         jcHour.addItem("" + ix);
      }
      panelTimeUp.add(jcHour);

		lblHour.setHorizontalAlignment(SwingConstants.CENTER);
		lblMins.setHorizontalAlignment(SwingConstants.CENTER);
		lblSecs.setHorizontalAlignment(SwingConstants.CENTER);

      panelTimeUp.add(lblMins);

      LxPortal.setMainFont(jcSecs);
      LxPortal.setMainFont(jcMins);
      // Minute and second items are two digits ("00" to "59"), matching the mm and ss fields of
      // Date.toString(), so those values can be selected without change.
      for (int ix = 0; ix < 10; ix++)
      {
         jcSecs.addItem("0" + ix);
         jcMins.addItem("0" + ix);
      }
      for (int ix = 10; ix < 60; ix++)
      {
         jcSecs.addItem("" + ix);
         jcMins.addItem("" + ix);
      }

      panelTimeUp.add(jcMins);

      panelTimeUp.add(lblSecs);

      panelTimeUp.add(jcSecs);

      jbOK.addActionListener(this);
      panelTimeDown.add(jbOK);

      LxPortal.setMainFont(jcDelta);
      jcDelta.addItem("Absolute");
      jcDelta.addItem("Relative");
      jcDelta.setSelectedItem("Absolute");
      panelTimeDelta.add(jcDelta);

      jbCancel.addActionListener(this);
      panelTimeDown.add(jbCancel);


		panelMain.add(calPanel, BorderLayout.CENTER);
		panelMain.add(panelTime, BorderLayout.SOUTH);

		jd.getContentPane().setLayout(new BorderLayout());
		jd.getContentPane().add(panelMain, BorderLayout.CENTER);

      // dStart holds the clock time at construction; relative results count from when OK was
      // pressed.
      dStart = getCurrentDate();

      // We are intending to preset the time controls with the current time.
      // This allows the user to change the time as is or use it as a starting place.
      StringTokenizer st = new StringTokenizer(dStart.toString(), " ");

      // Skip first three then get the current time.
      st.nextToken();
      // Date.toString() gives "EEE MMM dd HH:mm:ss zzz yyyy", so the three skipped tokens are
      // weekday, month and day, and the next token is the time.
      st.nextToken();
      st.nextToken();

      // Get the current time
      String strTime = st.nextToken();
      StringTokenizer stTimeTokens = new StringTokenizer(strTime, ":");

      // Strip off any leading 0 in hours.
      String strH = stTimeTokens.nextToken();
      // For example "09" becomes "9" so it matches a hour item; "00" becomes "0".
      if (strH.charAt(0) == '0')
         strH = strH.substring(1);

      // Get minutes and seconds.
      String strM = stTimeTokens.nextToken();
      String strS = stTimeTokens.nextToken();

      // Set values in panel.
      jcHour.setSelectedItem(strH);
      jcMins.setSelectedItem(strM);
      jcSecs.setSelectedItem(strS);

		jd.setResizable(false);
		jd.setBounds(125, 125, 390, 350);
	}


	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource().equals(jbCancel))
		{
			jd.setVisible(false);
         selectedDate = null;
         relativeDate = null;
      }
		else
		{
			// Calendar.MONTH counts from zero, so one is added to give 1 to 12.
			int iMonth = calPanel.gc.get(Calendar.MONTH) + 1;
			int iDay = calPanel.getCurrentDate();

         String strDay = new Integer(iDay).toString();
         if (iDay < 10)
         {
            strDay = "0" + strDay;
         }

         String strMonth = new Integer(iMonth).toString();
         if (iMonth < 10)
         {
            strMonth = "0" + strMonth;
         }

         String strH = getValueOf(jcHour);
         String strM = getValueOf(jcMins);
         String strS = getValueOf(jcSecs);

         // For example year 2030, month 3, day 7 and combos 9, 05, 30 give "20300307 090530".
         selectedDate = new Integer(calPanel.gc.get(Calendar.YEAR)).toString() +
                        strMonth +
                        strDay + " " + strH + strM + strS;

         SimpleDateFormat simpleformat = new SimpleDateFormat();
         simpleformat.applyPattern("yyyyMMdd HHmmss");
         // Strict parsing rejects out-of-range fields instead of rolling them into the next month
         // or day.
         simpleformat.setLenient(false);
         try
         {
            dateEntered = simpleformat.parse(selectedDate);
            Date dCurrent = getCurrentDate();
            // dCurrent is cut to whole seconds, so a time equal to the current second passes and
            // only earlier times are refused.
            if (dateEntered.before(dCurrent) == true)
            {
               MessageDialog.okMessage(Title, "Please enter a date/time equal to or greater than the current date/time.", this);
               // Returning here leaves the dialog visible so the user can pick again.
               return;
            }

            jd.setVisible(false);

            // The result is absolute only when the combo is visible and on index 0; a hidden combo
            // always leads to the relative branch.
            if ((jcDelta.isVisible() == true) && (jcDelta.getSelectedIndex() <= 0))     /// Absolute?
            {
               relativeDate = selectedDate;
            }
            else
            {
               // Get the selectedDate and make into a relative "now" string format (if negative, make "now")
               long l1 = dCurrent.getTime() / 1000;
               long l2 = dateEntered.getTime() / 1000;
               long l3 = l2 - l1;
               if (l3 <= 0)
               {
                  relativeDate = "now";
               }
               else
               {
                  relativeDate = "now+" + l3;
               }
            }
         }
         catch ( java.text.ParseException e )
         {
            // The dialog stays open here, but selectedDate already holds the string built above.
            System.out.println("CalDialog.OK: exception - " + e.getMessage());
         }
      }
	}

   public static void addSecondsToDate(Date date, String strDelta)
   {
      // strDelta must be a decimal integer; the date is changed in place by that many seconds, so
      // "90" adds 90000 milliseconds.
      long lSeconds = new Integer(strDelta).longValue();
      date.setTime(date.getTime() + (lSeconds * 1000));
   }

   /**
    * Expects text in Date.toString() form, reorders it into "yyyyMMdd HHmmss" and parses that
    * back, which drops the milliseconds and ignores the zone token; returns null if parsing fails.
    */
   public static Date getCurrentDate(String strDateToString)
   {
		Date d = null;

		String strNewDate = getCurrentDateString(strDateToString);

      SimpleDateFormat simpleformat = new SimpleDateFormat();
      simpleformat.applyPattern("yyyyMMdd HHmmss");
      simpleformat.setLenient(false);
      try
      {
         d = simpleformat.parse(strNewDate);
      }
      catch ( java.text.ParseException e ){}

      return d;
   }

   private static Date getCurrentDate()
   {
      // The current time, truncated to whole seconds.
      return getCurrentDate(new Date().toString());
   }

	private static String getCurrentDateString(String strDateToString)
	{
      // Entries 0 to 11 are month abbreviations and entries 12 to 23 their two-digit numbers, so a
      // match at iz maps to iz + 12, e.g. "Mar" at 2 gives "03".
      String[] strMonths = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
                              "Aug", "Sep", "Oct", "Nov", "Dec",
                              "01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
                              "11", "12" };

      SimpleDateFormat simpleformat = new SimpleDateFormat();
      simpleformat.applyPattern("yyyyMMdd HHmmss");
      simpleformat.setLenient(false);

		String year = null;
		String month = null;
		String day = null;
		String time = null;

      StringBuffer sbNewDate = new StringBuffer();

		StringTokenizer st = new StringTokenizer(strDateToString, " ");
		int ix = st.countTokens();
		// Token 0 (weekday) and token 4 (zone) are ignored; the input needs at least six tokens
		// with the time at position 3.
		for (int iy = 0; iy < ix; iy++)
		{
			String strTmp = st.nextToken();

			if (iy == 1)
			{
				month = strTmp;
				// A month token matching no abbreviation is kept unchanged.
				for (int iz = 0; iz < 12; iz++)
         	{
            	if (month.equalsIgnoreCase(strMonths[iz]) == true)
               {
                  month = strMonths[iz + 12];
                  break;
               }
            }
			}
         else if (iy == 2)
         {
         	day = strTmp;
         }
         else if (iy == 3)
         {
         	time = strTmp;
         }
         else if (iy == 5)
         {
         	year = strTmp;
         }
      }

      // The time token "HH:mm:ss" is split so the colons are dropped, e.g. "14:07:09" becomes
      // "140709".
      StringTokenizer stTime = new StringTokenizer(time, ":");
      String h = stTime.nextToken();
      String m = stTime.nextToken();
      String s = stTime.nextToken();

      sbNewDate.append(year).append(month).append(day).append(" ").append(h).append(m).append(s);

  		return sbNewDate.toString();
	}

   public String getRelativeDate()
   {
      return relativeDate;
   }

   public String getSpecifiedDate()
   {
      String strRet = null;
      // All three are set only after a successful OK, so before that, or after Cancel, this
      // returns null.
      if ((dateEntered != null) && (selectedDate != null) && (relativeDate != null))
      {
         Date date = dateEntered;
         // A "now+N" result is recomputed from the moment of this call, so repeated calls move
         // forward in time; an absolute result or plain "now" uses the time entered.
         if (relativeDate.startsWith("now+") == true)
         {
            date = getCurrentDate();
            addSecondsToDate(date, relativeDate.substring(4));
         }

         // Converting back through Date.toString() gives "yyyyMMdd HHmmss", whose fixed positions
         // are cut below, skipping the space at index 8.
         String strTmpDate = getCurrentDateString(date.toString());
         StringBuffer sbTmpDate = new StringBuffer();
         // "yyyy-mm-dd hh:mm:ss".
         sbTmpDate.append(strTmpDate.substring(0, 4)).append("-");         // yyyy-
         sbTmpDate.append(strTmpDate.substring(4, 6)).append("-");         // yyyyMM-
         sbTmpDate.append(strTmpDate.substring(6, 8)).append(" ");         // yyyyMMdd_
         sbTmpDate.append(strTmpDate.substring(9, 11)).append(":");        // yyyyMMdd_hh:  (removing the space in between)
         sbTmpDate.append(strTmpDate.substring(11, 13)).append(":");       // yyyyMMdd_hh:mm:
         sbTmpDate.append(strTmpDate.substring(13, 15));                   // yyyyMMdd_hh:mm:ss
         strRet = sbTmpDate.toString();
      }

      return strRet;
   }

   private String getValueOf(JComboBox jcBox)
   {
      // Setup to return "00" upon nulls.
      String strRet = (String)jcBox.getSelectedItem();
      // A missing selection yields "00".
      if (strRet == null)
      {
         strRet = "00";
      }
      else
      {
         // Pads one digit to two, so hour "7" becomes "07"; any other length is replaced by "00".
         switch (strRet.length())
         {
            case 1:
               strRet = "0" + strRet;
               break;

            case 2:
               break;

            default:
               // An error in number of digits? Return "00" instead.
               strRet = "00";
               break;
         }
      }

      return strRet;
   }

   public void makeRelativeAbsoluteInvisible()
   {
      // With the combo hidden, OK always stores a "now" or "now+seconds" result.
      jcDelta.setVisible(false);
   }

	public void setSize(int iWidth, int iHeight)
	{
		// Ignored; the dialog sets its own bounds.
	}

   public String showDialog()
   {
		return showThis();
   }

   public String showThis()
   {
		// Bounds are reset on every show.
		jd.setBounds(125, 125, 390, 350);
		// Because the dialog is modal, this blocks until OK, Cancel or closing hides it.
		jd.setVisible(true);
		return selectedDate;
   }

   /**
    * Returns true when either string is null or the end starts with "+"; false when either starts
    * with "-", when a value fails to parse, or when start is not strictly before end. "now" and
    * "now+N" are resolved against the clock at each use, so start "now" with end "now+60" is true.
    */
   public static boolean startBeforeEnd(String strStart, String strEnd)
   {
      // Note: The time "now" is considered the time when this method is called.  If this method needs to be
      // a time based on a later situation, the condition statements will need to create their own date objects.

      boolean bRet = true;

      if ((strEnd == null) || (strStart == null))
      {
      }
      else if (strEnd.startsWith("+") == true)
      {
         // no need to compare anything (starting date is always ok) as number entered must be positive
      }
      else if ((strStart.startsWith("-") == true) || (strEnd.startsWith("-") == true))
      {
         bRet = false;
      }
      else
      {
         SimpleDateFormat simpleformat = new SimpleDateFormat();
         simpleformat.applyPattern("yyyyMMdd HHmmss");
         simpleformat.setLenient(false);
         try
         {
            Date start = null;
            if (strStart.equalsIgnoreCase("now") == true)
            {
               start = new Date();
            }
            else if (strStart.startsWith("now+") == true)
            {
               start = new Date();
               addSecondsToDate(start, strStart.substring(4));
            }
            else
            {
               start = simpleformat.parse(strStart);
            }

            Date end = null;
            if (strEnd.equalsIgnoreCase("now") == true)
            {
               end = new Date();
            }
            else if (strEnd.startsWith("now+") == true)
            {
               end = new Date();
               addSecondsToDate(end, strEnd.substring(4));
            }
            else
            {
               end = simpleformat.parse(strEnd);
            }

            // Date.toString() has no milliseconds, so two times in the same second count as equal
            // and give false, as for start "now" and end "now".
            if ((start.after(end) == true) || (start.toString().equals(end.toString()) == true))
            {
               bRet = false;
            }
         }
         catch ( java.text.ParseException e )
         {
            bRet = false;
         }
      }

      return bRet;
   }
}
