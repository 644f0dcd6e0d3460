import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Month calendar for picking a day: "&lt;" and "&gt;" change the month, a click on a day selects
 * it. gc holds the year, month and day chosen; it starts at today.
 */
public class LxCalPanel extends JPanel implements ActionListener
{
	/** The chosen date (year, month and day of month). */
	public Calendar gc = new GregorianCalendar();

	private JLabel lblMonth = new JLabel("", SwingConstants.CENTER);
	private JPanel pnlDays = new JPanel(new GridLayout(0, 7));
	private JButton btnPrev = new JButton("<");
	private JButton btnNext = new JButton(">");

	/**
	 * Calendar showing the current month with today selected.
	 */
	public LxCalPanel()
	{
		super(new BorderLayout());
		JPanel pnlHead = new JPanel(new BorderLayout());
		btnPrev.addActionListener(this);
		btnNext.addActionListener(this);
		LxPortal.setMainFont(lblMonth);
		pnlHead.add(btnPrev, BorderLayout.WEST);
		pnlHead.add(lblMonth, BorderLayout.CENTER);
		pnlHead.add(btnNext, BorderLayout.EAST);
		add(pnlHead, BorderLayout.NORTH);
		add(pnlDays, BorderLayout.CENTER);
		fillMonth();
	}

	/**
	 * @return the chosen day of the month
	 */
	public int getCurrentDate()
	{
		return gc.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Month buttons move the month (the day is kept where the month allows); a day button
	 * selects that day.
	 * @param e the button press
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnPrev || e.getSource() == btnNext)
		{
			// Calendar.add clamps the day to the new month's length, so 31 January plus one month
			// gives 28 or 29 February.
			gc.add(Calendar.MONTH, e.getSource() == btnPrev ? -1 : 1);
			fillMonth();
		}
		else
		{
			// A day button's action command is its label, "1" to "31". The grid is not rebuilt,
			// because the ButtonGroup already moved the selection.
			gc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(e.getActionCommand()));
		}
	}

	/**
	 * Rebuilds the title and the day grid for the month of gc.
	 */
	private void fillMonth()
	{
		// Calendar.MONTH is 0-based (0 January to 11 December), which matches the index of the
		// month names array.
		lblMonth.setText(new DateFormatSymbols().getMonths()[gc.get(Calendar.MONTH)] + " " + gc.get(Calendar.YEAR));
		pnlDays.removeAll();
		String[] sDays = new DateFormatSymbols().getShortWeekdays();
		// SUNDAY (1) to SATURDAY (7) index getShortWeekdays, whose entry 0 is unused. Weeks always
		// start on Sunday, whatever the locale.
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++)
		{
			JLabel lbl = new JLabel(sDays[i], SwingConstants.CENTER);
			LxPortal.setMainFont(lbl);
			pnlDays.add(lbl);
		}
		Calendar first = (Calendar) gc.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// One blank cell per weekday before the 1st. A month starting on Wednesday (4) gets 3
		// blanks.
		for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++)
			pnlDays.add(new JLabel(""));
		ButtonGroup group = new ButtonGroup();
		// 28 to 31 buttons, depending on the month and leap year.
		for (int iDay = 1; iDay <= gc.getActualMaximum(Calendar.DAY_OF_MONTH); iDay++)
		{
			JToggleButton btn = new JToggleButton("" + iDay, iDay == getCurrentDate());
			btn.setMargin(new Insets(1, 1, 1, 1));
			LxPortal.setMainFont(btn);
			btn.addActionListener(this);
			group.add(btn);
			pnlDays.add(btn);
		}
		pnlDays.revalidate();
		pnlDays.repaint();
	}
}
