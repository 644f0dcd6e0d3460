/*
 * Lets the user choose whether a task runs now or later and enter its name. Two grouped radio
 * buttons choose Now or Later. Choosing Later calls the CalDialog; its returned date string is
 * kept in dt, and its specified date is shown beside the name field. While that call runs, the
 * radio buttons, the name field and the button panel's Cancel, Back and Finish are disabled, and
 * all are enabled again when it returns. Typed name characters are filtered key by key, and
 * validateName checks the whole trimmed name again.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NowLater extends JPanel implements ActionListener, KeyListener
{
	public CalDialog		cal; // operating on the calendar

	private eSwingButPanel	btnPnl;
	private ButtonGroup 	cbg;
	/**
	 * Date string returned by the calendar dialog; null until Later is confirmed with a date, and
	 * set back to null when the dialog returns none.
	 */
	private String 			dt;
	private JRadioButton	ch1;
	private JRadioButton	ch2;
	private eSwingLabel		lbl1;
	private eSwingLabel		lbl2;
	/**
	 * Shows the chosen date next to the name field; cleared when Now is picked or a Later choice
	 * starts.
	 */
	private eSwingLabel		lbl3 = new eSwingLabel("", 110,23);

	public JTextField 		planname;
	private String			result;
	/**
	 * Read once when the class is initialised, so every instance's CalDialog gets the frame
	 * LxPortal held at that moment.
	 */
	private static final Frame	myFrame = LxPortal.parentFrame;
	
// Constructor //
	public NowLater(Image icon, eSwingButPanel btnPl)
	{
		super();
		lbl1 = new eSwingLabel("When do you want to run the task?", 185,23);
		lbl2 = new eSwingLabel("Task Name");

		btnPnl = btnPl;
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		eSwingPanel pnl = new eSwingPanel(false);
		eSwingPanel pan2 = new eSwingPanel(false);
		eSwingPanel pan3 = new eSwingPanel(false);
		eSwingPanel pan4 = new eSwingPanel(false);
		pan3.setLayout(new FlowLayout(FlowLayout.LEFT));
		pan4.setLayout(new FlowLayout(FlowLayout.LEFT));
		pan2.setLayout(new FlowLayout(FlowLayout.LEFT));
		cbg = new ButtonGroup();
		ch1 = new JRadioButton("Now", true);
		ch2 = new JRadioButton("Later", false);
		LxPortal.setMainFont(ch1);
		LxPortal.setMainFont(ch2);
		cbg.add(ch1);
		cbg.add(ch2);

		ch1.addActionListener(this);
		ch2.addActionListener(this);

		planname = new eSwingTextField("NewTask",150,20);
		planname.addKeyListener(this);
		
		pan3.add(lbl2);
		pan3.add(planname);
		pan3.add(lbl3);

		pan4.add(lbl1);
		pan4.add(ch1);
		pan4.add(ch2);

		if(icon != null)
		{
			ImageIcon ico = new ImageIcon(icon);
			pan2.add(new JLabel(ico));
		}

		pnl.setLayout(null);
		pnl.setSize(450,300);
		
		Dimension dm = new Dimension(400,70);
		pan2.setMinimumSize(dm);
		pan2.setPreferredSize(dm);
		pan2.setBounds(0,0,400,70);

		pan4.setMinimumSize(dm);
		pan4.setPreferredSize(dm);
		pan4.setBounds(40,80,400,60);
		
		pan3.setMinimumSize(dm);
		pan3.setPreferredSize(dm);
		pan3.setBounds(40,120,400,60);
		
		pnl.add(pan2);
		pnl.add(pan3);
		pnl.add(pan4);
		
		this.setSize(450,300);
		this.setLayout(null);
		pnl.setBounds(0,0,450,300);
		this.add(pnl);
		cal = new CalDialog(myFrame);
		
		lbl1.setRequestFocusEnabled(false);
		lbl2.setRequestFocusEnabled(false);
		lbl3.setRequestFocusEnabled(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Picking Now only clears the label; dt and the dialog's state are kept, so getPlanDate
		// still returns an earlier Later date.
		if(e.getSource() == ch1)
			setLabel(" ");
		else if(e.getSource() == ch2)
		{
			if(btnPnl != null)
			{
				btnPnl.setCancelEnabled(false);
				btnPnl.setBackEnabled(false);
				btnPnl.setFinishEnabled(false);
			}
			ch1.setEnabled(false);
			ch2.setEnabled(false);
			setLabel("");
			planname.setEnabled(false);
			cal.setSize(390,350);
			dt = cal.showDialog();	// can be null

			ch1.setEnabled(true);
			ch2.setEnabled(true);
			planname.setEnabled(true);

			if(dt == null)
			{
				ch1.setSelected(true); // no date chosen
			}
			else
			{
				result = cal.getSpecifiedDate();
				setLabel(result);
			}
			if(btnPnl != null)
			{
				btnPnl.setCancelEnabled(true);
				btnPnl.setBackEnabled(true);
				btnPnl.setFinishEnabled(true);
			}			
		}
	}

	/**
	 * Gives the dialog's relative date when bRelative is true and one exists, otherwise dt, which
	 * is null if no Later date was chosen.
	 */
	public String getPlanDate(boolean bRelative)
	{
		String tmpRlt = null;
		if(bRelative) tmpRlt = cal.getRelativeDate();
		return (tmpRlt == null)?dt:tmpRlt;
	}
	public String getPlanDateString()
	{
		// Re-reads the dialog on each call, so the value follows the calendar's current state
		// rather than only the last Later choice.
		if(cal != null) result = cal.getSpecifiedDate();
		return result;
	}
	public String getPlanName()
	{
		return planname.getText().trim();
	}
	public String getRadioValue()
	{
		return (ch1.isSelected())? ch1.getText() : ch2.getText();
	}
	/**
	 * Any key is rejected once the field already holds 30 characters. Below that, letters and
	 * digits pass, and so does a character from s, except a space into an empty field. Example
	 * with s "-_ ": an empty field and ' ' gives invalid, "ab" and ' ' gives valid.
	 */
	private boolean invalidKey(char keych, String s)
	{
		boolean invalid = true;
		int chars = planname.getText().length();
		if(chars < 30)
		{
			if(Character.isLetterOrDigit(keych)) invalid = false;
			else if(s.indexOf(keych) >= 0 && (keych != ' ' || chars > 0)) invalid = false;
		}
		return invalid;
	}
	public void keyPressed(KeyEvent e)
	{
	}
	public void keyReleased(KeyEvent e)
	{
	}
	public void keyTyped(KeyEvent e)
	{
		char keych = e.getKeyChar();
		if(keych == '\b') return;	// backspace is always allowed

		if(invalidKey(keych,"-_ ")) e.consume();
	}
	public void requestFocus(int index)
	{
		if(index == 0) planname.requestFocus();
	}
	private void setLabel(String s)
	{
		lbl3.setText(s);
	}
	public String validateName()
	{
		// Null means the name passed; otherwise this holds the message to show the user.
		String rlt = null;
		String s = planname.getText();
		if(s == null) s = "";
		s = s.trim();
		int chars = s.length();
		if(chars <= 0)
			rlt = "Please enter a task name.";
		else if(chars > 30)
			rlt = "Task name exceeds max. length of 30 characters.\nPlease enter a shorter name.";
		else
		{
			boolean valid = true;
			char charAt;
			int i;
			// on exit after an invalid character, i is its 1-based position
			for(i = 0; valid && i < chars; i++)
			{
				charAt = s.charAt(i);
				// s is trimmed, so a space can never be its first character.
				valid = Character.isLetterOrDigit(charAt) || "-_ ".indexOf(charAt) >= 0;
			}
			// Example: "ab#c" fails at index 2, the loop increment makes i 3, and the message
			// reports position 3.
			if(!valid) rlt = "Name contains an invalid character at position "+i+".\nPlease change.";
		}
		return rlt;
	}
}
