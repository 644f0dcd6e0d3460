import java.util.Vector;

/**
 * The output of one scan, as wrapDom reads it from the service file: its connections.
 */
public class ScanData {
	private Vector<ConnectionData> vConnections;

	/**
	 * @param connections the connections of the scan
	 */
	public ScanData(Vector<ConnectionData> connections) {
		// The vector is kept as given and may be null, which makePanel treats as no output.
		vConnections = connections;
	}

	/** @return the connections of the scan */
	public Vector<ConnectionData> getConnections() {
		return vConnections;
	}
}
