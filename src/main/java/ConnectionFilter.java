import java.util.Vector;

/**
 * Picks the connection services (or question groups) of a component list that fit a connection,
 * by the template and type of their profile. The list is cached, so every call hands out fresh
 * copies: the services returned are added to the tree.
 */
public class ConnectionFilter {

	private ConnectionService[] services;

	public ConnectionFilter(ConnectionService[] aServices) {
		services = aServices;
	}

	/**
	 * @param template template of the connection
	 * @param type type of the connection; a service without a type fits every type
	 * @return copies of the fitting services
	 */
	public ConnectionService[] getConnectionOfType(String template, String type) {
		Vector v = new Vector();
		for (int i = 0; i < services.length; i++) {
			Profile p = services[i].getConnectionProfile();
			// A service needs a profile whose template equals the given one; a null template
			// matches no service.
			if (p == null || template == null || !template.equals(p.getProfileTemplate()))
				continue;
			// A typed service must match the type exactly; an untyped one passes for any type,
			// null included.
			if (p.getProfileType() != null && !p.getProfileType().equals(type))
				continue;
			// Clones go out because the returned services are added to the tree.
			v.addElement(services[i].clone());
		}
		ConnectionService[] result = new ConnectionService[v.size()];
		v.copyInto(result);
		return result;
	}
}
