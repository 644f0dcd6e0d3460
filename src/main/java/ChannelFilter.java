import java.util.Vector;

/**
 * Picks channels of one kind out of the channels of a component list. The list is cached, so
 * every call hands out fresh copies: the channels returned are added to the tree.
 */
public class ChannelFilter {

	/**
	 * The array is kept, not copied, and must not be null.
	 */
	private Channel[] channels;

	public ChannelFilter(Channel[] aChannels) {
		channels = aChannels;
	}

	/**
	 * @param type the channel type (1 free, 2 subscribed, 3 demo)
	 * @return copies of the channels of that type
	 */
	public Channel[] getChannelOfType(int type) {
		Vector v = new Vector();
		for (int i = 0; i < channels.length; i++)
			if (channels[i].getChannelType() == type)
				v.addElement(channels[i].clone());
		Channel[] result = new Channel[v.size()];
		v.copyInto(result);
		return result;
	}
}
