/**
 * This represents a channel object.
*/
public class Channel extends Folder
{
	/**
   * Channel type static variables.
	*/
	public static final int FREE_CHANNEL         = 1;
	public static final int SUBSCRIBED_CHANNEL   = 2;
	public static final int DEMO_CHANNEL         = 3;
	public static final int CUSTOMIZED_CHANNEL   = 4;

	/**
   * The channel plan.
	*/
	private transient Plan channelPlan;

	/**
   * The name of the channel plan.
	*/
	private String sPlanName;

	/**
   * The channel type.
	*/
	private int channelType;

	/**
   * Constructor.
	*/
	public Channel(int ivChannelType)
	{
      // Runs the default constructor first so the folder type is set before the channel fields.
      this();
      channelType = ivChannelType;
		channelPlan = null;
		sPlanName = null;
	}

	/**
   * Default Constructor.
	*/
	public Channel()
	{
		setFolderType(3);
	}

	/**
   * Get the channel plan!
	*/
	public Plan getChannelPlan()
	{
      // channelPlan is transient, so after deserialization only the name survives; a type 1 plan
      // is rebuilt from it on demand, with "-" appended to the unique name.
      if ((channelPlan == null) && (sPlanName != null))
      {
         channelPlan = new Plan();
         channelPlan.setPlanType(1);
         channelPlan.setUniquePlanName(sPlanName + "-");
      }

      return channelPlan;
	}

   /**
	 * Get the name of the channel plan.
	*/
	public String getChannelPlanName()
	{
		return sPlanName;
	}

   /**
	 * Get the channel type.
	*/
	public int getChannelType()
	{
		return channelType;
	}

   /**
	 * Set the channel plan.
	 * @param plan The new Plan reference we want to set our plan to.
	 */
	public void setChannelPlan(Plan plan)
	{
		channelPlan = plan;
		// Passing null clears the plan but keeps the old name, so the next getChannelPlan rebuilds
		// a plan from it.
		if (channelPlan != null)
		{
			sPlanName = plan.getPlanName();
		}
	}

   /**
	 * Set the channel type.
	 * @param ivChannelType The new channel type.
	 */
	public void setChannelType(int ivChannelType)
	{
		channelType = ivChannelType;
	}
}
