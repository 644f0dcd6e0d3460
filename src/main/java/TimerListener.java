/**
 * Receives the ticks of an eTimer.
 */
public interface TimerListener
{
	/**
	 * Called on the event thread at every tick.
	 * @param sTimerName name of the timer that ticked
	 */
	void timerTicked(String sTimerName);
}
