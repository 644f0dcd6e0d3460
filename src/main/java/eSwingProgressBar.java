import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JProgressBar;

/**
 * Horizontal progress bar counting steps: setStep sets the number of steps, progress the number
 * done. The bar is complete when all steps are done or after setComplete.
 */
public class eSwingProgressBar extends JProgressBar
{
	/**
	 * Only setComplete sets this, and only reset clears it.
	 */
	private boolean bComplete = false;

	/**
	 * Progress bar with a fixed size.
	 * @param iWidth width in pixels
	 * @param iHeight height in pixels
	 */
	public eSwingProgressBar(int iWidth, int iHeight)
	{
		super(JProgressBar.HORIZONTAL);
		Dimension dim = new Dimension(iWidth, iHeight);
		setSize(dim);
		setMinimumSize(dim);
		setPreferredSize(dim);
	}

	/**
	 * Sets the colour of the done part.
	 * @param color colour of the bar
	 */
	public void setStepColor(Color color)
	{
		setForeground(color);
	}

	/**
	 * Sets the number of steps of a full bar.
	 * @param iSteps number of steps
	 */
	public void setStep(int iSteps)
	{
		// JProgressBar keeps its value within the range, so lowering the steps below the steps
		// done lowers the value too.
		setMaximum(iSteps);
	}

	/**
	 * Shows the number of steps done.
	 * @param iDone steps done so far
	 */
	public void progress(int iDone)
	{
		setValue(iDone);
	}

	/**
	 * Fills the bar and marks it complete.
	 */
	public void setComplete()
	{
		bComplete = true;
		// Fills the bar with the current number of steps. A later setStep with a larger number
		// leaves the bar part full but still marked complete.
		setValue(getMaximum());
	}

	/**
	 * Empties the bar and clears the complete mark; the number of steps is kept.
	 */
	public void reset()
	{
		bComplete = false;
		setValue(0);
	}

	/**
	 * @return true when all steps are done or setComplete was called since the last reset
	 */
	public boolean isComplete()
	{
		// With 0 steps the bar counts as complete even right after reset, since 0 >= 0.
		return bComplete || getValue() >= getMaximum();
	}
}
