import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Named repeating timer. Every period it calls timerTicked(name) of its listeners on the event
 * thread. A listener may stop the timer from inside its tick.
 */
public class eTimer implements ActionListener
{
	private String sName;
	private Timer timer;
	private Vector vListeners = new Vector();

	/**
	 * Timer that is not running yet.
	 * @param sName name passed to the listeners
	 * @param iPeriod time between ticks in milliseconds
	 */
	public eTimer(String sName, int iPeriod)
	{
		this.sName = sName;
		// A Swing timer calls actionPerformed on the event dispatch thread, so listeners may touch
		// components directly.
		timer = new Timer(iPeriod, this);
		timer.setRepeats(true);
	}

	/**
	 * @param tl listener to call at every tick
	 */
	public void addTimerListener(TimerListener tl)
	{
		vListeners.addElement(tl);
	}

	/**
	 * Starts ticking; the first tick comes one period later.
	 */
	public void start()
	{
		timer.start();
	}

	/**
	 * Stops ticking.
	 */
	public void stop()
	{
		timer.stop();
	}

	/**
	 * Tick of the Swing timer: passed on to the listeners.
	 * @param e event of the Swing timer
	 */
	public void actionPerformed(ActionEvent e)
	{
		// A copy, so a listener that adds another listener during a tick does not change this
		// loop.
		Object[] listeners = vListeners.toArray();
		// Checked before each call, so a listener that stops the timer keeps the remaining
		// listeners from this tick.
		for (int i = 0; i < listeners.length && timer.isRunning(); i++)
			((TimerListener) listeners[i]).timerTicked(sName);
	}
}
