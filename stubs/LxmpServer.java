import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the LXMP server (the portal's "server components": LCM, LDF and LOC) that serves
 * the portal page and answers LxmpConnection, written from the client code only.
 *
 * <p>One TCP port carries three dialects, told apart by a connection's first line:
 * <code>LXMP 2.0</code> (LXMP requests), <code>EPIC</code> (file commands) and an HTTP request
 * line (GET/HEAD of files under the data root). One socket carries any number of LXMP and EPIC
 * exchanges; an HTTP connection is answered once and closed.</p>
 *
 * <p>At start the data root is copied to a work directory (a temp directory unless one is given),
 * and every request works on that copy. Files of the work root used here:</p>
 * <ul>
 * <li><code>server.properties</code> settings: <code>hostname</code>, <code>broadcast</code>
 * (<code>ip;name</code> entries separated by <code>,</code>), <code>version.*</code>,
 * <code>plan.stepmillis</code>, <code>plan.limit</code>, <code>sessions.max</code>; a key
 * <code>&lt;key&gt;.&lt;bindAddress&gt;</code> overrides <code>&lt;key&gt;</code>.</li>
 * <li><code>users.txt</code>: <code>user;password;permission</code> (permission 1 = may create,
 * delete and change users).</li>
 * <li><code>templates/&lt;t&gt;.txt</code> (template parameters, <code>progtypes=</code>),
 * <code>types/&lt;type&gt;.txt</code> (one supported template per line),
 * <code>connections/&lt;profile&gt;.txt</code> (LCM profile parameters) and <code>.info</code> (its
 * template, type, progtypes), <code>questions/&lt;template&gt;/&lt;q&gt;.xml</code>,
 * <code>environment/&lt;template&gt;.txt</code>, <code>plans/</code> (stored plans and their runs),
 * <code>output/</code>, <code>display/</code>, <code>upgrade/status-&lt;level&gt;.txt</code>.</li>
 * </ul>
 *
 * <p>Reply conventions: lists answered on one line are joined with char 1; PLN_PROGRESS answers
 * <code>key=value</code> lines; PLN_ACTIVE answers <code>&lt;state text&gt;;&lt;plan&gt;</code> lines,
 * the state text being {@link #STATES}[state]. A NACK's second line is
 * <code>Comp|Code|Text[|ExtraInfo]</code>. No licence file exists and none is made: logon
 * tokens start with <code>!</code> and licence requests are refused.</p>
 *
 * <p>Start: <code>java LxmpServer &lt;dataRoot&gt; &lt;port&gt; [bindAddress] [workDir]</code>.</p>
 */
public class LxmpServer
{
	/** State texts by plan state number (index 0 unused). */
	public static final String[] STATES = { "Undefined", "Inactive", "Created", "Inactive, reset needed",
		"Plan error", "Check error", "Execution error", "Output error", "Waiting", "Starting", "Running",
		"Running step", "Waiting for component", "Collecting output", "Finishing", "Execution finished",
		"Killed", "Ended", "Scan is being killed" };

	private static final String SEP = "\u0001";

	private final Path pRoot;
	private final String sBind;
	private final ServerSocket ssListen;
	private final Properties props = new Properties();
	private final Hashtable<String, String> htSessions = new Hashtable<String, String>();
	private final Vector<Conn> vConns = new Vector<Conn>();
	private final SecureRandom rnd = new SecureRandom();

	private LxmpServer(Path pWork, String sBindAddr, int iPort) throws IOException
	{
		pRoot = pWork.toAbsolutePath().normalize();
		sBind = sBindAddr;
		Path p = pRoot.resolve("server.properties");
		if (Files.exists(p)) {
			try (InputStream is = Files.newInputStream(p)) {
				props.load(is);
			}
		}
		ssListen = new ServerSocket(iPort, 50, InetAddress.getByName(sBindAddr));
		Thread t = new Thread(this::acceptLoop, "LxmpServer-" + sBindAddr + ":" + getPort());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Copies the data root to a work directory and starts serving it.
	 * @param sDataRoot data root to copy (e.g. server/).
	 * @param iPort TCP port, 0 for any free one.
	 * @param sBindAddr address to bind, null for 127.0.0.1.
	 * @param sWorkDir work directory, null for a new temp directory.
	 * @return the running server.
	 */
	public static LxmpServer start(String sDataRoot, int iPort, String sBindAddr, String sWorkDir) throws IOException
	{
		Path pWork = (sWorkDir == null) ? Files.createTempDirectory("lxmp-work") : Paths.get(sWorkDir);
		copyTree(Paths.get(sDataRoot), pWork);
		return new LxmpServer(pWork, sBindAddr == null ? "127.0.0.1" : sBindAddr, iPort);
	}

	/** Stops listening and closes every open connection. */
	public void stop()
	{
		try {
			ssListen.close();
		} catch (IOException e) {
		}
		for (Conn c : new Vector<Conn>(vConns)) {
			c.close();
		}
	}

	/** @return the port the server listens on. */
	public int getPort()
	{
		return ssListen.getLocalPort();
	}

	/** @return the work directory the server serves. */
	public Path getWorkRoot()
	{
		return pRoot;
	}

	/** Command line start: dataRoot port [bindAddress] [workDir]. */
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2) {
			System.err.println("usage: java LxmpServer <dataRoot> <port> [bindAddress] [workDir]");
			System.exit(2);
		}
		LxmpServer srv = start(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : null,
			args.length > 3 ? args[3] : null);
		System.out.println("LxmpServer on " + srv.sBind + ":" + srv.getPort() + " serving " + srv.pRoot);
		Thread.currentThread().join();
	}

	private void acceptLoop()
	{
		while (!ssListen.isClosed()) {
			try {
				Conn c = new Conn(ssListen.accept());
				Thread t = new Thread(c, "LxmpConn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	// ------------------------------------------------------------------ settings and helpers

	private String setting(String sKey, String sDefault)
	{
		String s = props.getProperty(sKey + "." + sBind);
		if (s == null) s = props.getProperty(sKey);
		return s == null ? sDefault : s.trim();
	}

	private String hostName()
	{
		String s = setting("hostname", null);
		if (s != null) return s;
		try {
			s = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			s = "localhost";
		}
		int i = s.indexOf('.');
		return i > 0 ? s.substring(0, i) : s;
	}

	private String versionLine()
	{
		return hostName() + " vrs = " + setting("version.name", "Portal Server") + " "
			+ setting("version.number", "1.0") + ", srv = " + setting("version.srv", "0130")
			+ ", gen = " + setting("version.gen", "1");
	}

	private static void copyTree(Path pFrom, Path pTo) throws IOException
	{
		Files.walk(pFrom).forEach(p -> {
			try {
				Path q = pTo.resolve(pFrom.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(q);
				else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	private static void deleteTree(Path p) throws IOException
	{
		if (!Files.exists(p)) return;
		List<Path> l = new ArrayList<Path>();
		Files.walk(p).forEach(l::add);
		Collections.reverse(l);
		for (Path q : l) Files.delete(q);
	}

	/** Maps a client path (leading '/' allowed) onto the work root. */
	private Path file(String sName) throws Nack
	{
		if (sName == null) throw new Nack("LOC", "11", "missing file name");
		String s = sName.replace('\\', '/');
		while (s.startsWith("/")) s = s.substring(1);
		Path p = pRoot.resolve(s).normalize();
		if (!p.startsWith(pRoot) || p.equals(pRoot.resolve("users.txt"))) throw new Nack("LOC", "2", "access denied to " + sName);
		return p;
	}

	private static String read(Path p) throws IOException
	{
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	private static void write(Path p, String s) throws IOException
	{
		write(p, s.getBytes(StandardCharsets.UTF_8));
	}

	private static void write(Path p, byte[] b) throws IOException
	{
		if (p.getParent() != null) Files.createDirectories(p.getParent());
		Files.write(p, b);
	}

	/** Names in a directory (no hidden files), sorted; empty when the directory is missing. */
	private static List<String> names(Path pDir, String sSuffix) throws IOException
	{
		List<String> l = new ArrayList<String>();
		if (!Files.isDirectory(pDir)) return l;
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(pDir)) {
			for (Path p : ds) {
				String s = p.getFileName().toString();
				if (s.startsWith(".")) continue;
				if (sSuffix != null) {
					if (!s.endsWith(sSuffix)) continue;
					s = s.substring(0, s.length() - sSuffix.length());
				}
				l.add(s);
			}
		}
		Collections.sort(l);
		return l;
	}

	private static String date(long l)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(l));
	}

	/** Value of the first attribute sName="..." in an XML text, "" when absent. */
	private static String attr(String sXml, String sName)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + sName + "=\"([^\"]*)\"").matcher(sXml);
		return m.find() ? m.group(1) : "";
	}

	private static String xml(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ replies

	/** A refused request: becomes NACK + "Comp|Code|Text[|ExtraInfo]". */
	static class Nack extends Exception
	{
		final String sComp, sCode, sExtra;

		Nack(String comp, String code, String text)
		{
			this(comp, code, text, null);
		}

		Nack(String comp, String code, String text, String extra)
		{
			super(text);
			sComp = comp;
			sCode = code;
			sExtra = extra;
		}

		byte[] reply()
		{
			String s = sComp + "|" + sCode + "|" + getMessage().replace('|', '/').replaceAll("[\r\n]+", " ");
			if (sExtra != null) s += "|" + sExtra;
			return lines("NACK", s);
		}
	}

	/** Reply block: the lines and the closing empty line, LF ends. */
	private static byte[] lines(String... sLines)
	{
		StringBuilder sb = new StringBuilder();
		for (String s : sLines) {
			if (s == null || s.length() == 0) continue;
			sb.append(s.replaceAll("[\r\n]+", " ")).append('\n');
		}
		sb.append('\n');
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] ack(List<String> l)
	{
		l.add(0, "ACK");
		return lines(l.toArray(new String[0]));
	}

	private static byte[] ackJoined(List<String> l)
	{
		return l.isEmpty() ? lines("ACK") : lines("ACK", String.join(SEP, l));
	}

	// ------------------------------------------------------------------ users

	/** users.txt as user -> {password, permission}, in file order. */
	private LinkedHashMap<String, String[]> users() throws IOException
	{
		LinkedHashMap<String, String[]> m = new LinkedHashMap<String, String[]>();
		Path p = pRoot.resolve("users.txt");
		if (!Files.exists(p)) return m;
		for (String s : Files.readAllLines(p, StandardCharsets.UTF_8)) {
			if (s.trim().length() == 0 || s.startsWith("#")) continue;
			String[] f = s.split(";", -1);
			m.put(f[0].trim(), new String[] { f.length > 1 ? f[1] : "", f.length > 2 ? f[2].trim() : "0" });
		}
		return m;
	}

	private void saveUsers(LinkedHashMap<String, String[]> m) throws IOException
	{
		StringBuilder sb = new StringBuilder("# user;password;permission (1 = may create, delete and change users)\n");
		for (Map.Entry<String, String[]> e : m.entrySet()) {
			sb.append(e.getKey()).append(';').append(e.getValue()[0]).append(';').append(e.getValue()[1]).append('\n');
		}
		write(pRoot.resolve("users.txt"), sb.toString());
	}

	/** The form USR_PASSWD hands out and a cached remote logon sends back. */
	private static String encrypted(String sUser, String sPw)
	{
		try {
			byte[] b = MessageDigest.getInstance("SHA-256").digest((sUser + ":" + sPw).getBytes(StandardCharsets.UTF_8));
			return "#$" + Base64.getEncoder().encodeToString(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when the sent password (plain, "#!"+base64 or encrypted) is the user's. */
	private static boolean passwordMatches(String sUser, String sStored, String sSent, boolean bAllowEncrypted)
	{
		if (sSent.startsWith("#!")) {
			try {
				sSent = new String(Base64.getMimeDecoder().decode(sSent.substring(2)), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return false;
			}
		} else if (bAllowEncrypted && sSent.equals(encrypted(sUser, sStored))) {
			return true;
		}
		return sSent.equals(sStored);
	}

	// ------------------------------------------------------------------ plans

	private Path planFile(String sPlan, String sExt) throws Nack
	{
		if (sPlan == null || sPlan.length() == 0) throw new Nack("LDF", "41", "no plan given");
		return pRoot.resolve("plans").resolve(enc(sPlan) + sExt);
	}

	/** Names of the runs (sExt ".state") or of the stored plans (sExt ".txt"). */
	private List<String> planNames(String sExt) throws IOException
	{
		List<String> l = new ArrayList<String>();
		for (String s : names(pRoot.resolve("plans"), sExt)) l.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
		return l;
	}

	/** Stored plan of a run ("plan" property), or the name itself when it is no run. */
	private String baseOf(String sName) throws IOException, Nack
	{
		Properties p = plan(sName);
		return p == null ? sName : p.getProperty("plan", sName);
	}

	/** A name without its trailing "-&lt;digits&gt;" or "-". */
	private static String stripSeq(String sName)
	{
		int i = sName.lastIndexOf('-');
		return i >= 0 && sName.substring(i + 1).matches("[0-9]*") ? sName.substring(0, i) : sName;
	}

	/** Steps of a stored plan: one per non-comment line, fields separated by '$' (step, connection, ...). */
	private List<String[]> planSteps(String sPlan) throws IOException, Nack
	{
		List<String[]> l = new ArrayList<String[]>();
		Path p = planFile(sPlan, ".txt");
		if (!Files.exists(p)) return l;
		for (String s : Files.readAllLines(p, StandardCharsets.UTF_8)) {
			s = s.trim();
			if (s.length() == 0 || s.startsWith("#")) continue;
			String[] f = s.split("\\$", -1);
			l.add(new String[] { f[0].trim(), f.length > 1 ? f[1].trim() : "" });
		}
		return l;
	}

	private static int state(Properties p)
	{
		return Integer.parseInt(p.getProperty("state", "1"));
	}

	private static boolean active(int iState)
	{
		return (iState >= 8 && iState <= 14) || iState == 18;
	}

	private void savePlan(String sPlan, Properties p) throws IOException, Nack
	{
		Path f = planFile(sPlan, ".state");
		Files.createDirectories(f.getParent());
		try (OutputStream os = Files.newOutputStream(f)) {
			p.store(os, sPlan);
		}
	}

	/** Loads a plan's state and moves it on by the clock; null when the plan does not exist. */
	private synchronized Properties plan(String sPlan) throws IOException, Nack
	{
		Path f = planFile(sPlan, ".state");
		if (!Files.exists(f)) return null;
		Properties p = new Properties();
		try (InputStream is = Files.newInputStream(f)) {
			p.load(is);
		}
		long lNow = System.currentTimeMillis();
		int iState = state(p);
		long lStart = Long.parseLong(p.getProperty("start", "0"));
		if (iState == 8 && lNow >= lStart) iState = 9;
		if (iState >= 9 && iState <= 14) {
			long lStep = Long.parseLong(setting("plan.stepmillis", "1000"));
			int iTotal = Integer.parseInt(p.getProperty("total", "0"));
			int iDone = (int) Math.min(iTotal, (lNow - lStart) / lStep);
			p.setProperty("done", "" + iDone);
			if (iDone >= iTotal) {
				p.setProperty("end", "" + (lStart + iTotal * lStep));
				finishPlan(sPlan, p, iTotal);
				iState = 15;
			} else {
				iState = 10;
			}
		}
		if (iState != state(p) || iState == 15) {
			p.setProperty("state", "" + iState);
			savePlan(sPlan, p);
		}
		return p;
	}

	/** Writes the output of the first iSteps steps of the plan (service, question, output and log XML) and its tar. */
	private void finishPlan(String sPlan, Properties p, int iSteps) throws IOException, Nack
	{
		if (p.getProperty("output", "").length() > 0 && Files.exists(pRoot.resolve("output").resolve(p.getProperty("output")))) return;
		String sOut = newOutputName();
		p.setProperty("output", sOut);
		List<String[]> vSteps = planSteps(p.getProperty("plan", sPlan));
		long lStep = Long.parseLong(setting("plan.stepmillis", "1000"));
		long lStart = Long.parseLong(p.getProperty("start", "0"));
		writeOutput(sOut, sPlan, p.getProperty("sequence", "1"), vSteps.subList(0, Math.min(iSteps, vSteps.size())), lStart, lStep);
		write(planFile(sPlan, ".log"), "<log>Plan " + xml(sPlan) + " run " + p.getProperty("sequence", "1") + ": "
			+ iSteps + " of " + vSteps.size() + " steps executed, output " + sOut + "</log>\n");
	}

	private synchronized String newOutputName() throws IOException
	{
		Path p = pRoot.resolve("output").resolve(".seq");
		int i = Files.exists(p) ? Integer.parseInt(read(p).trim()) + 1 : 1;
		write(p, "" + i);
		return String.format("out%05d", i);
	}

	/** Output of executed steps: output/&lt;out&gt;/service.xml with one connection per plan connection, then output/&lt;out&gt;.tar. */
	private void writeOutput(String sOut, String sTitle, String sSeq, List<String[]> vSteps, long lStart, long lStep) throws IOException, Nack
	{
		Path d = pRoot.resolve("output").resolve(sOut);
		Files.createDirectories(d);
		LinkedHashMap<String, StringBuilder> conns = new LinkedHashMap<String, StringBuilder>();
		for (int i = 0; i < vSteps.size(); i++) {
			String sStep = vSteps.get(i)[0], sConn = vSteps.get(i)[1];
			String sS = date(lStart + i * lStep), sE = date(lStart + (i + 1) * lStep);
			int n = i + 1;
			write(d.resolve("q" + n + ".xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<question q_nr=\"" + n
				+ "\" q_version=\"1\" q_presentation=\"TABLE\" q_tree_info=\"n\">\n<q_s_desc>" + xml(sStep) + "</q_s_desc>\n<q_l_desc>Step "
				+ xml(sStep) + " on connection " + xml(sConn) + "</q_l_desc>\n"
				+ "<q_column q_col_display=\"y\"><q_col_name>Item</q_col_name><q_col_format>C</q_col_format><q_col_desc>Item</q_col_desc></q_column>\n"
				+ "<q_column q_col_display=\"y\"><q_col_name>Value</q_col_name><q_col_format>C</q_col_format><q_col_desc>Value</q_col_desc></q_column>\n</question>\n");
			String[][] rows = { { "Plan", sTitle }, { "Run", sSeq }, { "Step", sStep }, { "Connection", sConn },
				{ "Server", hostName() }, { "Started", sS }, { "Ended", sE } };
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<output>\n");
			sb.append("<o_column><o_col_name>Item</o_col_name><o_col_format>C</o_col_format><o_col_desc>Item</o_col_desc></o_column>\n");
			sb.append("<o_column><o_col_name>Value</o_col_name><o_col_format>C</o_col_format><o_col_desc>Value</o_col_desc></o_column>\n<o_records>\n");
			for (String[] r : rows) sb.append("<o_r><o_f>").append(xml(r[0])).append("</o_f><o_f>").append(xml(r[1])).append("</o_f></o_r>\n");
			write(d.resolve("o" + n + ".xml"), sb.append("</o_records>\n</output>\n").toString());
			write(d.resolve("l" + n + ".xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<log><entry>Step " + xml(sStep) + " on "
				+ xml(sConn) + " ended with exit code 0</entry></log>\n");
			StringBuilder c = conns.get(sConn);
			if (c == null) {
				String[] t = profileInfo(sConn);
				c = new StringBuilder("<connection>\n<c_info><conndata c_code=\"c" + (conns.size() + 1) + "\">" + "<c_profile_name>"
					+ xml(sConn) + "</c_profile_name><c_profile>" + xml(sConn) + "</c_profile><c_interface>lxmp</c_interface><c_template>"
					+ xml(t[1]) + "</c_template><c_type>" + xml(t[2]) + "</c_type></conndata></c_info>\n<c_questions>\n");
				conns.put(sConn, c);
			}
			c.append("<question q_seqnr=\"" + n + "\"><q_def><q_link href=\"q" + n + ".xml\"/></q_def><data_instance s_dt=\"" + sS
				+ "\" e_dt=\"" + sE + "\" exitcode=\"0\"><data_out href=\"o" + n + ".xml\"/><data_log href=\"l" + n + ".xml\"/></data_instance></question>\n");
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<service name=\"" + xml(sTitle) + "\" host=\""
			+ xml(hostName()) + "\">\n");
		for (StringBuilder c : conns.values()) sb.append(c).append("</c_questions>\n</connection>\n");
		write(d.resolve("service.xml"), sb.append("</service>\n").toString());
		outputTar(sOut);
	}

	private Path outputTar(String sOut) throws IOException, Nack
	{
		Path d = file("output/" + sOut);
		if (!Files.isDirectory(d)) throw new Nack("LCM", "50", "Unable to generate filelist");
		List<String[]> l = new ArrayList<String[]>();
		for (String s : names(d, null)) l.add(new String[] { "output/" + sOut + "/" + s, s });
		Path t = pRoot.resolve("output").resolve(sOut + ".tar");
		writeTar(t, l);
		return t;
	}

	// ------------------------------------------------------------------ profiles, templates, types

	/** {name, template, type, progtypes} of an LCM profile from connections/&lt;p&gt;.info (missing values empty). */
	private String[] profileInfo(String sProfile) throws IOException
	{
		String[] r = { sProfile, "", "", "" };
		Path p = pRoot.resolve("connections").resolve(sProfile + ".info");
		if (sProfile.length() > 0 && !sProfile.contains("/") && Files.exists(p)) {
			for (String s : Files.readAllLines(p, StandardCharsets.UTF_8)) {
				if (s.startsWith("template=")) r[1] = s.substring(9).trim();
				if (s.startsWith("type=")) r[2] = s.substring(5).trim();
				if (s.startsWith("progtypes=")) r[3] = String.join("\u0002", s.substring(10).trim().split("\\s*,\\s*"));
			}
		}
		return r;
	}

	/** Types (types/&lt;type&gt;.txt) that list the template. */
	private List<String> typesOf(String sTemplate) throws IOException
	{
		List<String> l = new ArrayList<String>();
		for (String t : names(pRoot.resolve("types"), ".txt")) {
			if (templatesOf(t).contains(sTemplate)) l.add(t);
		}
		return l;
	}

	private List<String> templatesOf(String sType) throws IOException
	{
		List<String> l = new ArrayList<String>();
		Path p = pRoot.resolve("types").resolve(sType + ".txt");
		if (!sType.contains("/") && Files.exists(p)) {
			for (String s : Files.readAllLines(p, StandardCharsets.UTF_8)) {
				if (s.trim().length() > 0 && !s.startsWith("#")) l.add(s.trim());
			}
		}
		return l;
	}

	private Path named(String sDir, String sName, String sExt) throws Nack
	{
		if (sName == null || sName.length() == 0 || sName.contains("/") || sName.contains("\\") || sName.startsWith("."))
			throw new Nack("LCM", "11", "bad name " + sName);
		return pRoot.resolve(sDir).resolve(sName + sExt);
	}

	// ------------------------------------------------------------------ tar

	private void writeTar(Path pTar, List<String[]> vEntries) throws IOException, Nack
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (String[] e : vEntries) {
			Path src = file(e[0]);
			if (Files.isDirectory(src)) {
				List<String[]> sub = new ArrayList<String[]>();
				for (String s : names(src, null)) sub.add(new String[] { e[0] + "/" + s, e[1] + "/" + s });
				ByteArrayOutputStream b2 = new ByteArrayOutputStream();
				for (String[] x : sub) tarEntry(b2, x[1], Files.isDirectory(file(x[0])) ? null : Files.readAllBytes(file(x[0])));
				bos.write(b2.toByteArray());
				continue;
			}
			if (!Files.exists(src)) throw new Nack("LOC", "2", "LOC.TAR_CREATE file not found [" + e[0] + "]");
			tarEntry(bos, e[1], Files.readAllBytes(src));
		}
		bos.write(new byte[1024]);
		write(pTar, bos.toByteArray());
	}

	private static void tarEntry(ByteArrayOutputStream bos, String sName, byte[] b) throws IOException
	{
		if (b == null) return;
		byte[] h = new byte[512];
		byte[] n = sName.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, h, 0, Math.min(100, n.length));
		octal(h, 100, 8, 0644);
		octal(h, 108, 8, 0);
		octal(h, 116, 8, 0);
		octal(h, 124, 12, b.length);
		octal(h, 136, 12, System.currentTimeMillis() / 1000);
		h[156] = '0';
		System.arraycopy("ustar\00000".getBytes(StandardCharsets.ISO_8859_1), 0, h, 257, 8);
		Arrays.fill(h, 148, 156, (byte) ' ');
		int iSum = 0;
		for (byte x : h) iSum += x & 0xff;
		octal(h, 148, 7, iSum);
		bos.write(h);
		bos.write(b);
		bos.write(new byte[(512 - b.length % 512) % 512]);
	}

	private static void octal(byte[] h, int iOff, int iLen, long lVal)
	{
		String s = Long.toOctalString(lVal);
		while (s.length() < iLen - 1) s = "0" + s;
		System.arraycopy(s.getBytes(StandardCharsets.ISO_8859_1), 0, h, iOff, iLen - 1);
	}

	/** Unpacks a tar into a directory; returns the names written. */
	private List<String> extractTar(byte[] b, Path pDir, boolean bOverwrite) throws IOException, Nack
	{
		List<String> l = new ArrayList<String>();
		for (int i = 0; i + 512 <= b.length; ) {
			if (b[i] == 0) break;
			int iEnd = i;
			while (iEnd < i + 100 && b[iEnd] != 0) iEnd++;
			String sName = new String(b, i, iEnd - i, StandardCharsets.UTF_8);
			long lSize = Long.parseLong(new String(b, i + 124, 12, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim(), 8);
			byte cType = b[i + 156];
			i += 512;
			if (cType == '0' || cType == 0) {
				Path p = pDir.resolve(sName).normalize();
				if (!p.startsWith(pDir)) throw new Nack("LOC", "2", "bad name in tar " + sName);
				if (bOverwrite || !Files.exists(p)) write(p, Arrays.copyOfRange(b, i, (int) (i + lSize)));
				l.add(sName);
			}
			i += (int) ((lSize + 511) / 512 * 512);
		}
		return l;
	}

	// ------------------------------------------------------------------ one connection

	/** One client socket: LXMP/EPIC exchanges until it closes, or one HTTP request. */
	class Conn implements Runnable
	{
		private final Socket sock;
		private final BufferedInputStream in;
		private final OutputStream out;
		private String sUser;		// user of this connection (logon or USR_IDENT)
		private String sToken;		// session this connection logged on, ends with it
		private String sPlan;		// plan opened on this connection
		private String sOutput;		// output opened on this connection

		Conn(Socket s) throws IOException
		{
			sock = s;
			in = new BufferedInputStream(s.getInputStream());
			out = s.getOutputStream();
			vConns.add(this);
		}

		void close()
		{
			try {
				sock.close();
			} catch (IOException e) {
			}
		}

		public void run()
		{
			try {
				String s;
				while ((s = readLine()) != null) {
					if (s.length() == 0) continue;
					if (s.equals("LXMP 2.0")) {
						lxmp();
					} else if (s.equals("EPIC")) {
						epic();
					} else if (s.startsWith("GET ") || s.startsWith("HEAD ")) {
						http(s);
						break;
					} else {
						while ((s = readLine()) != null && s.length() > 0) ;
						send(new Nack("LOC", "10", "unknown request").reply());
					}
				}
			} catch (IOException e) {
			} finally {
				if (sToken != null) htSessions.remove(sToken);
				vConns.remove(this);
				close();
			}
		}

		private String readLine() throws IOException
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0 && c != '\n') b.write(c);
			if (c < 0 && b.size() == 0) return null;
			String s = b.toString(StandardCharsets.UTF_8);
			return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
		}

		private void send(byte[] b) throws IOException
		{
			out.write(b);
			out.flush();
		}

		/** Body of n bytes, or of n UTF-8 characters for character-counted text bodies. */
		private byte[] readBody(String sCmd, long n, boolean bBytes) throws IOException
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (long i = 0; i < n; i++) {
				int c = in.read();
				if (c < 0) break;
				b.write(c);
				if (!bBytes) {
					int iMore = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
					while (iMore-- > 0 && (c = in.read()) >= 0) b.write(c);
				}
			}
			return b.toByteArray();
		}

		private void lxmp() throws IOException
		{
			String sCmd = readLine(), s;
			if (sCmd == null) return;
			List<String> a = new ArrayList<String>();
			long lLen = -1;
			String sType = "text";
			while ((s = readLine()) != null && s.length() > 0) {
				if (s.startsWith("A:")) a.add(s.substring(2));
				else if (s.startsWith("C:")) {
					String[] f = s.substring(2).trim().split(" ");
					lLen = Long.parseLong(f[0]);
					if (f.length > 1) sType = f[1];
				}
			}
			byte[] body = null;
			if (lLen >= 0) {
				boolean bBytes = sType.equals("bin") || sCmd.equals("LOC.WRITEFILE") || sCmd.equals("LCM.LCM_PUTXML");
				body = readBody(sCmd, lLen, bBytes);
			}
			String sComp = sCmd.length() > 3 ? sCmd.substring(0, 3) : "LOC";
			byte[] r;
			try {
				r = command(sCmd, a, body);
			} catch (Nack n) {
				r = n.reply();
			} catch (Exception e) {
				r = new Nack(sComp, "3", sCmd + " failed [" + e + "]").reply();
			}
			if (r != null) send(r);
		}

		private void epic() throws IOException
		{
			String s, sCmd = null;
			while ((s = readLine()) != null && s.length() > 0) {
				if (sCmd == null) sCmd = s;
			}
			String r;
			try {
				r = epicCommand(sCmd == null ? "" : sCmd.replaceFirst("^command\\s+", ""));
			} catch (Exception e) {
				r = "FALSE";
			}
			send((r + "\n").getBytes(StandardCharsets.UTF_8));
		}

		/** EPIC verbs; the answer is one line (DIR: entry lines and an empty line). */
		private String epicCommand(String sLine) throws Exception
		{
			int i = sLine.indexOf(' ');
			String sVerb = i < 0 ? sLine : sLine.substring(0, i);
			String sArg = i < 0 ? "" : sLine.substring(i + 1).trim();
			if (sUser == null) return sVerb.equalsIgnoreCase("DIR") ? "" : "FALSE";
			String[] ab = sArg.split("\\|", 2);
			switch (sVerb.toUpperCase()) {
				case "DIR": {
					Path p = file(sArg);
					if (Files.isRegularFile(p)) return "f " + p.getFileName() + "\n";
					StringBuilder sb = new StringBuilder();
					for (String n : names(p, null)) sb.append(Files.isDirectory(p.resolve(n)) ? "d " : "f ").append(n).append('\n');
					return sb.toString();
				}
				case "MKDIR":
					if (Files.exists(file(sArg))) return "FALSE";
					Files.createDirectories(file(sArg));
					return "TRUE";
				case "DELETE":
					return Files.isRegularFile(file(sArg)) && Files.deleteIfExists(file(sArg)) ? "TRUE" : "FALSE";
				case "RMDIR":
					if (!Files.isDirectory(file(sArg)) || file(sArg).equals(pRoot)) return "FALSE";
					Files.delete(file(sArg));
					return "TRUE";
				case "RENAME":
					if (ab.length < 2 || !Files.exists(file(ab[0])) || Files.exists(file(ab[1]))) return "FALSE";
					Files.createDirectories(file(ab[1]).getParent());
					Files.move(file(ab[0]), file(ab[1]));
					return "TRUE";
				case "COPY":
					if (ab.length < 2 || !Files.isRegularFile(file(ab[0]))) return "FALSE";
					Files.createDirectories(file(ab[1]).getParent());
					Files.copy(file(ab[0]), file(ab[1]), StandardCopyOption.REPLACE_EXISTING);
					return "TRUE";
				case "PWD":
					return pRoot.toString();
				case "HOSTNAME":
					return hostName();
				case "OSYSTEM":
					return System.getProperty("os.name").startsWith("Windows") ? "NT" : "UNIX";
				case "UNAME":
					return System.getProperty("os.name") + " " + hostName() + " " + System.getProperty("os.version") + " "
						+ System.getProperty("os.arch");
				default:
					return "FALSE";
			}
		}

		private void http(String sRequest) throws IOException
		{
			String s;
			while ((s = readLine()) != null && s.length() > 0) ;
			String[] f = sRequest.split(" ");
			String sPath = f.length > 1 ? f[1] : "/";
			int q = sPath.indexOf('?');
			if (q >= 0) sPath = sPath.substring(0, q);
			byte[] b = null;
			String sType = "application/octet-stream";
			try {
				Path p = file(URLDecoder.decode(sPath, StandardCharsets.UTF_8));
				if (Files.isDirectory(p)) p = p.resolve("index.html");
				if (Files.isRegularFile(p)) {
					b = Files.readAllBytes(p);
					String n = p.getFileName().toString().toLowerCase();
					String x = n.substring(n.lastIndexOf('.') + 1);
					sType = x.equals("html") || x.equals("htm") ? "text/html" : x.equals("gif") ? "image/gif"
						: x.equals("jpg") || x.equals("jpeg") ? "image/jpeg" : x.equals("png") ? "image/png"
						: x.equals("xml") || x.equals("dtd") ? "text/xml" : x.equals("txt") ? "text/plain"
						: x.equals("jar") ? "application/java-archive" : sType;
				}
			} catch (Nack n) {
			}
			String sHead = (b == null ? "HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: 0\r\n"
				: "HTTP/1.0 200 OK\r\nContent-Type: " + sType + "\r\nContent-Length: " + b.length + "\r\n")
				+ "Connection: close\r\n\r\n";
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(sHead.getBytes(StandardCharsets.ISO_8859_1));
			if (b != null && !sRequest.startsWith("HEAD")) bos.write(b);
			send(bos.toByteArray());
		}

		private String arg(List<String> a, int i)
		{
			return i < a.size() ? a.get(i) : null;
		}

		private void need(String sComp) throws Nack
		{
			if (sUser == null) throw new Nack(sComp, "12", "not logged on");
		}

		private void mayAdminUsers() throws Nack, IOException
		{
			String[] u = users().get(sUser);
			if (!"admin".equals(sUser) && (u == null || !"1".equals(u[1])))
				throw new Nack("LOC", "74", "no permission to create or delete user");
		}

		/** One LXMP request; null means no reply. */
		private byte[] command(String sCmd, List<String> a, byte[] body) throws Exception
		{
			String a0 = arg(a, 0), a1 = arg(a, 1), a2 = arg(a, 2), a3 = arg(a, 3);
			switch (sCmd) {
				// ---------------------------------------------------------- sessions and users
				case "LOC.USR_LOGON": {
					if (a1 == null || a1.length() == 0 || a2 == null || a2.length() == 0 || a2.equals("#!"))
						throw new Nack("LOC", "68", "user name and password are mandatory");
					String[] u = users().get(a1);
					if (u == null) throw new Nack("LOC", "72", "user " + a1 + " unknown");
					if (!passwordMatches(a1, u[0], a2, false)) throw new Nack("LOC", "73", "incorrect password");
					synchronized (htSessions) {
						if (htSessions.containsValue(a1) && !"1".equals(a0))
							throw new Nack("LOC", "69", "User " + a1 + " is already logged in");
						htSessions.values().removeIf(a1::equals);
						int iMax = Integer.parseInt(setting("sessions.max", "5"));
						if (htSessions.size() >= iMax)
							throw new Nack("LOC", "76", "no valid license: at most " + iMax + " sessions");
						if (sToken != null) htSessions.remove(sToken);
						sToken = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
						htSessions.put(sToken, a1);
					}
					sUser = a1;
					return lines("ACK", "!" + sToken);
				}
				case "LOC.USR_RLOGON": {
					String[] u = a1 == null ? null : users().get(a1);
					if (a1 == null || a2 == null || a1.length() == 0) throw new Nack("LOC", "68", "user name and password are mandatory");
					if (u == null) throw new Nack("LOC", "72", "user " + a1 + " unknown");
					if (!passwordMatches(a1, u[0], a2, true)) throw new Nack("LOC", "73", "incorrect password");
					if (sToken != null) htSessions.remove(sToken);
					sToken = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
					htSessions.put(sToken, a1);
					sUser = a1;
					return lines("ACK", sToken);
				}
				case "LOC.USR_IDENT": {
					String sTok = a2 != null && a2.startsWith("!") ? a2.substring(1) : a2;
					String u = sTok == null ? null : htSessions.get(sTok);
					if (u == null) throw new Nack("LOC", "12", "session has become invalid");
					sUser = u;
					return lines("ACK");
				}
				case "LOC.USR_LOGOUT":
					need("LOC");
					if ("1".equals(a0) && a1 != null && !a1.equals(sUser)) {
						mayAdminUsers();
						htSessions.values().removeIf(a1::equals);
					} else {
						if (sToken != null) htSessions.remove(sToken);
						else htSessions.values().removeIf(sUser::equals);
						sToken = null;
						sUser = null;
					}
					return lines("ACK");
				case "LOC.USR_PASSWD": {
					need("LOC");
					String[] u = users().get(sUser);
					if (u == null) throw new Nack("LOC", "72", "user " + sUser + " unknown");
					return lines("ACK", encrypted(sUser, u[0]));
				}
				case "LOC.USR_CHANGE": {
					need("LOC");
					LinkedHashMap<String, String[]> m = users();
					String[] u = m.get(a1);
					if (u == null) throw new Nack("LOC", "72", "user " + a1 + " unknown");
					if ("1".equals(a0)) {
						mayAdminUsers();
						u[1] = "0".equals(a2) ? "0" : "1";
					} else if (a.size() >= 4) {
						if (!a1.equals(sUser)) mayAdminUsers();
						if (!passwordMatches(a1, u[0], a2, false)) throw new Nack("LOC", "73", "incorrect password");
						u[0] = a3;
					} else {
						if (!a1.equals(sUser)) mayAdminUsers();
						if (a2 == null || a2.length() == 0) throw new Nack("LOC", "68", "password is mandatory");
						u[0] = a2;
					}
					saveUsers(m);
					return lines("ACK");
				}
				case "LOC.USR_CREATE": {
					need("LOC");
					mayAdminUsers();
					LinkedHashMap<String, String[]> m = users();
					if (a1 == null || a1.length() == 0 || a1.contains(";")) throw new Nack("LOC", "68", "user name is mandatory");
					if (m.containsKey(a1)) throw new Nack("LOC", "70", "user " + a1 + " exists");
					m.put(a1, new String[] { a2 == null ? "" : a2, "0" });
					saveUsers(m);
					Files.createDirectories(pRoot.resolve("profiles").resolve(a1));
					return lines("ACK");
				}
				case "LOC.USR_DELETE": {
					need("LOC");
					mayAdminUsers();
					LinkedHashMap<String, String[]> m = users();
					if (!m.containsKey(a1)) throw new Nack("LOC", "72", "user " + a1 + " unknown");
					if ("admin".equals(a1)) throw new Nack("LOC", "74", "user admin cannot be deleted");
					m.remove(a1);
					saveUsers(m);
					htSessions.values().removeIf(a1::equals);
					return lines("ACK");
				}
				case "LOC.USR_LIST": {
					need("LOC");
					List<String> l = new ArrayList<String>();
					for (Map.Entry<String, String[]> e : users().entrySet()) l.add(e.getKey() + ";" + e.getValue()[1]);
					return ack(l);
				}
				case "LOC.USR_PERMIT": {
					need("LOC");
					String[] u = users().get(a1);
					if (u == null) throw new Nack("LOC", "72", "user " + a1 + " unknown");
					return lines("ACK", "admin".equals(a1) ? "1" : u[1]);
				}
				// ---------------------------------------------------------- server information
				case "LOC.VERSION":
					if (a0 == null) return lines("ACK", "version.txt");
					return lines("ACK", versionLine());
				case "LOC.PORT_NMBRS":
					need("LOC");
					return lines("ACK", getPort() + " " + getPort() + " " + getPort());
				case "LOC.PORT_NMBRS_AND_IP":
					need("LOC");
					return lines("ACK", getPort() + " " + getPort() + " " + getPort() + " " + sBind);
				case "LOC.STS_BROADCAST": {
					need("LOC");
					List<String> l = new ArrayList<String>();
					for (String s : setting("broadcast", "").split(",")) if (s.trim().length() > 0) l.add(s.trim());
					return ack(l);
				}
				case "LOC.AUTO_STAT":
					need("LOC");
					return lines("ACK", "no download active");
				case "LOC.AUTO_UPD":
					need("LOC");
					switch (a0 == null ? "" : a0) {
						case "S": {
							Path p = pRoot.resolve("upgrade").resolve("status-" + ("1".equals(a1) ? "1" : "0") + ".txt");
							if (!Files.exists(p)) throw new Nack("LOC", "30", "AUTO_UPD no upgrade results");
							return lines("ACK", pRoot.relativize(p).toString().replace('\\', '/'));
						}
						case "D":
							for (String n : names(pRoot.resolve("upgrade"), null)) Files.deleteIfExists(pRoot.resolve("upgrade").resolve(n));
							return lines("ACK");
						case "LDF":
							return lines("ACK");
						case "l":
						case "O":
						case "L":
							throw new Nack("LOC", "20", "AUTO_UPD licence requests are refused by this server");
						default:
							throw new Nack("LOC", "21", "AUTO_UPD no update source is available to this server");
					}
				case "LOC.MAIL_TEST": {
					need("LOC");
					String[] hp = (a0 == null ? "" : a0).split(":");
					InetAddress ia = InetAddress.getByName(hp[0]);
					if (!ia.isLoopbackAddress()) throw new Nack("LOC", "22", "MAIL_TEST only local mail servers are tried");
					try (Socket s = new Socket()) {
						s.connect(new InetSocketAddress(ia, hp.length > 1 ? Integer.parseInt(hp[1]) : 25), 2000);
					} catch (IOException e) {
						throw new Nack("LOC", "22", "MAIL_TEST no SMTP server on " + a0);
					}
					return lines("ACK");
				}
				case "LOC.GEN_STOP":
					sPlan = null;
					sOutput = null;
					return null;
				case "LCM.GEN_CLOSE":
					sOutput = null;
					return lines("ACK");
				case "LDF.GEN_CLOSE":
					sPlan = null;
					return lines("ACK");
				// ---------------------------------------------------------- files
				case "LOC.READFILE": {
					need("LOC");
					Path p = file(a0);
					if (!Files.isRegularFile(p)) throw new Nack("LOC", "2", "LOC.READFILE cannot open file " + a0);
					long lSize = Files.size(p);
					long lLimit = a1 == null ? 0 : Long.parseLong(a1.trim());
					if (lLimit > 0 && lSize >= lLimit)
						throw new Nack("LOC", "4", "LOC.READFILE limit " + lLimit + " exceeded, file size " + lSize);
					byte[] b = Files.readAllBytes(p);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bos.write(("DATA " + b.length + "\n\n").getBytes(StandardCharsets.ISO_8859_1));
					bos.write(b);
					return bos.toByteArray();
				}
				case "LOC.WRITEFILE":
					need("LOC");
					try {
						write(file(a0), body == null ? new byte[0] : body);
					} catch (IOException e) {
						throw new Nack("LOC", "3", "LOC.WRITEFILE cannot write file " + a0 + " [" + e.getMessage() + "]");
					}
					return lines("ACK");
				case "LOC.IPF_GET":
					need("LOC");
					if (!Files.exists(pRoot.resolve("ipfilters.txt"))) throw new Nack("LOC", "2", "LOC.IPF_GET no IP filters defined");
					return lines("ACK", "ipfilters.txt");
				case "LOC.IPF_PUT":
					need("LOC");
					write(pRoot.resolve("ipfilters.txt"), body == null ? new byte[0] : body);
					return lines("ACK");
				case "LOC.TAR_CREATE": {
					need("LOC");
					List<String[]> l = new ArrayList<String[]>();
					for (String s : new String(body == null ? new byte[0] : body, StandardCharsets.UTF_8).split("\n")) {
						s = s.trim();
						if (s.length() == 0) continue;
						String[] f = s.split(";", 2);
						String sIn = f.length > 1 ? f[1] : f[0].replaceFirst("^/+", "");
						l.add(new String[] { f[0], sIn });
					}
					writeTar(file(a1), l);
					return lines("ACK");
				}
				case "LOC.OUT_IMPORT": {
					need("LOC");
					Path d = file(a0);
					extractTar(body == null ? new byte[0] : body, d, !"0".equals(a1));
					return lines("ACK");
				}
				case "LOC.OUT_DISPLAY": {
					need("LOC");
					Path t = file(a0);
					if (!Files.isRegularFile(t)) throw new Nack("LOC", "2", "LOC.OUT_DISPLAY cannot open file " + a0);
					String sBase = t.getFileName().toString().replaceFirst("\\.tar(\\.gz|\\.Z)?$", "");
					Path d = pRoot.resolve("display").resolve(sBase);
					deleteTree(d);
					List<String> l = extractTar(Files.readAllBytes(t), d, true);
					for (String n : l) {
						if (n.endsWith(".xml") && read(d.resolve(n)).contains("<connection")) {
							return lines("ACK", "/display/" + sBase + "/" + n);
						}
					}
					throw new Nack("LOC", "2", "LOC.OUT_DISPLAY no service file in " + a0);
				}
				case "LOC.OUT_GETEXT":
				case "LCM.OUT_GETEXT": {
					need(sCmd.substring(0, 3));
					if (a1 == null || a1.length() == 0) {
						outputTar(a0);
						return lines("ACK", "/output/" + a0 + "/service.xml");
					}
					String[] ph = a1.split(":", 2);
					String sHost = ph.length > 1 ? ph[1] : ph[0];
					String sLocal = "output/" + sHost + "-" + a0 + ".tar";
					try (InputStream is = new URL("http://" + sHost + ":" + ph[0] + "/output/" + a0 + ".tar").openStream()) {
						write(file(sLocal), is.readAllBytes());
					} catch (IOException e) {
						throw new Nack("LOC", "50", "Unable to generate filelist [" + sHost + ": " + e.getMessage() + "]");
					}
					return lines("ACK", sLocal);
				}
				// ---------------------------------------------------------- LCM outputs
				case "LCM.OUT_UNIQUE": {
					need("LCM");
					String s = newOutputName();
					Files.createDirectories(pRoot.resolve("output").resolve(s));
					return lines("ACK", s);
				}
				case "LCM.OUT_CREATE":
					need("LCM");
					Files.createDirectories(named("output", a0, ""));
					return lines("ACK");
				case "LCM.OUT_OPEN":
					need("LCM");
					if (!Files.isDirectory(named("output", a0, ""))) throw new Nack("LCM", "50", "output " + a0 + " not found");
					sOutput = a0;
					return lines("ACK");
				case "LCM.OUT_CLOSE":
					need("LCM");
					sOutput = null;
					return lines("ACK");
				case "LCM.OUT_DELETE": {
					need("LCM");
					Path d = named("output", a0, "");
					if (!Files.isDirectory(d)) throw new Nack("LCM", "50", "output " + a0 + " not found");
					deleteTree(d);
					Files.deleteIfExists(named("output", a0, ".tar"));
					for (String n : planNames(".state")) {
						Properties p = plan(n);
						if (p != null && a0.equals(p.getProperty("output")) && state(p) >= 15 && state(p) <= 17) {
							p.setProperty("state", "3");
							savePlan(n, p);
						}
					}
					return lines("ACK");
				}
				case "LCM.OUT_GET":
					need("LCM");
					return lines("ACK", "output/" + pRoot.resolve("output").relativize(outputTar(a0)));
				case "LCM.OUT_SAVE": {
					need("LCM");
					Path t = outputTar(a0);
					Path s = file(a1 == null || a1.endsWith(".tar") ? a1 : a1 + ".tar");
					Files.createDirectories(s.getParent());
					Files.copy(t, s, StandardCopyOption.REPLACE_EXISTING);
					return lines("ACK");
				}
				case "LCM.LCM_PUTXML":
					need("LCM");
					if (!Files.isDirectory(named("output", a0, ""))) throw new Nack("LCM", "50", "output " + a0 + " not found");
					write(named("output", a0, "").resolve(named("x", a1, "").getFileName()), body);
					outputTar(a0);
					return lines("ACK");
				case "LCM.LCM_EXEC": {
					need("LCM");
					if (!Files.exists(named("connections", a1, ".txt"))) throw new Nack("LCM", "60", "Profile not found");
					String sOut = a3 != null && a3.length() > 0 ? a3 : newOutputName();
					List<String[]> l = new ArrayList<String[]>();
					l.add(new String[] { a0, a1 });
					writeOutput(named("output", sOut, "").getFileName().toString(), "step " + a0, "1", l, System.currentTimeMillis(), 0);
					return lines("ACK");
				}
				case "LCM.LCM_KILL":
					return null;
				case "LCM.CON_OPEN":
				case "LCM.CON_CLOSE":
					need("LCM");
					if (!Files.exists(named("connections", a0, ".txt"))) throw new Nack("LCM", "60", "Profile not found");
					return lines("ACK");
				// ---------------------------------------------------------- profiles, templates, types
				case "LCM.PRF_EXISTING":
					need("LCM");
					return ackJoined(names(pRoot.resolve("connections"), ".txt"));
				case "LCM.PRF_CREATE": {
					need("LCM");
					Path p = named("connections", a0, ".txt");
					if (Files.exists(p)) throw new Nack("LCM", "61", "profile " + a0 + " exists");
					Path t = named("templates", a1, ".txt");
					if (!Files.exists(t)) throw new Nack("LCM", "62", "template " + a1 + " not found");
					List<String> ty = typesOf(a1);
					String sType = a2 != null && a2.length() > 0 ? a2 : ty.isEmpty() ? "" : ty.get(0);
					StringBuilder sbPar = new StringBuilder(), sbInfo = new StringBuilder("template=" + a1 + "\ntype=" + sType + "\n");
					for (String x : Files.readAllLines(t, StandardCharsets.UTF_8)) {
						if (x.startsWith("#") || x.indexOf('=') <= 0) continue;
						(x.startsWith("progtypes=") ? sbInfo : sbPar).append(x).append('\n');
					}
					write(p, sbPar.toString());
					write(named("connections", a0, ".info"), sbInfo.toString());
					return lines("ACK");
				}
				case "LCM.PRF_DELETE": {
					need("LCM");
					Path p = named("connections", a0, ".txt");
					if (!Files.exists(p)) throw new Nack("LCM", "60", "Profile not found");
					Files.delete(p);
					Files.deleteIfExists(named("connections", a0, ".info"));
					return lines("ACK");
				}
				case "LCM.PRF_GET":
					need("LCM");
					if (!Files.exists(named("connections", a0, ".txt"))) throw new Nack("LCM", "60", "Profile not found");
					return lines("ACK", "connections/" + a0 + ".txt");
				case "LCM.PRF_INFO":
					need("LCM");
					if (!Files.exists(named("connections", a0, ".txt"))) throw new Nack("LCM", "60", "Profile not found");
					return lines("ACK", String.join(SEP, profileInfo(a0)));
				case "LCM.PRF_PUT":
					need("LCM");
					write(named("connections", a0, ".txt"), body == null ? new byte[0] : body);
					return lines("ACK");
				case "LCM.PRF_RENAME": {
					need("LCM");
					Path p = named("connections", a0, ".txt"), q = named("connections", a1, ".txt");
					if (!Files.exists(p)) throw new Nack("LCM", "60", "Profile not found");
					if (Files.exists(q)) throw new Nack("LCM", "61", "profile " + a1 + " exists");
					Files.move(p, q);
					if (Files.exists(named("connections", a0, ".info"))) Files.move(named("connections", a0, ".info"), named("connections", a1, ".info"));
					return lines("ACK");
				}
				case "LCM.PRF_TEST": {
					need("LCM");
					if (!Files.exists(named("connections", a0, ".txt"))) throw new Nack("LCM", "60", "Profile not found");
					String[] inf = profileInfo(a0);
					if (inf[1].length() > 0 && !Files.exists(named("templates", inf[1], ".txt")))
						throw new Nack("LCM", "62", "template " + inf[1] + " not found");
					return lines("ACK");
				}
				case "LCM.TPL_EXISTING":
					need("LCM");
					return ackJoined(names(pRoot.resolve("templates"), ".txt"));
				case "LCM.TPL_GET":
					need("LCM");
					if (!Files.exists(named("templates", a0, ".txt"))) throw new Nack("LCM", "62", "template " + a0 + " not found");
					return lines("ACK", "templates/" + a0 + ".txt");
				case "LCM.TPL_PUT":
					need("LCM");
					write(named("templates", a0, ".txt"), body == null ? new byte[0] : body);
					return lines("ACK");
				case "LCM.TPL_BY_TYP":
					need("LCM");
					return ackJoined(templatesOf(a0 == null ? "" : a0));
				case "LCM.TYP_EXISTING":
					need("LCM");
					return ackJoined(names(pRoot.resolve("types"), ".txt"));
				case "LCM.TYP_SUPPORTED": {
					need("LCM");
					List<String> l = typesOf(a0 == null ? "" : a0);
					if (l.isEmpty()) throw new Nack("LCM", "62", "no type supports template " + a0);
					Path p = pRoot.resolve("tmp").resolve("types-" + named("x", a0, "").getFileName() + ".txt");
					write(p, String.join("\n", l) + "\n");
					return lines("ACK", "tmp/" + p.getFileName());
				}
				case "LCM.SYS_GET1":
				case "LCM.SYS_GET2": {
					need("LCM");
					Path p = named("environment", a0, ".txt");
					if (!Files.exists(p)) return lines("ACK");
					if (sCmd.endsWith("2")) return lines("ACK", "environment/" + a0 + ".txt");
					List<String> l = Files.readAllLines(p, StandardCharsets.UTF_8);
					return lines("ACK", l.isEmpty() ? "" : l.get(0));
				}
				case "LCM.QST_GET": {
					need("LCM");
					Path p = named("questions", a0, "").resolve(named("x", a1, ".xml").getFileName());
					if (!Files.exists(p)) throw new Nack("LCM", "63", "question " + a1 + " of " + a0 + " not found");
					return lines("ACK", "questions/" + a0 + "/" + a1 + ".xml");
				}
				case "LCM.REP_RETRIEVE": {
					need("LCM");
					Path d = named("questions", a0, "");
					if (!Files.isDirectory(d)) throw new Nack("LCM", "63", "repository " + a0 + " not found");
					StringBuilder sb = new StringBuilder();
					for (String n : names(d, ".xml")) {
						String x = read(d.resolve(n + ".xml"));
						String sInfo = attr(x, "q_tree_info"), sProg = attr(x, "q_prog_type");
						sb.append(sInfo.equals("h") ? 2 : sInfo.equals("d") ? 0 : 1).append('#').append(n).append('#').append(a0)
							.append('#').append(sProg.length() == 0 ? " " : sProg).append('\n');
					}
					Path p = pRoot.resolve("tmp").resolve("rep-" + a0 + ".txt");
					write(p, sb.toString());
					return lines("ACK", "tmp/" + p.getFileName());
				}
				// ---------------------------------------------------------- plans and tasks
				default:
					if (sCmd.startsWith("LDF.")) return ldf(sCmd, a, body);
					throw new Nack(sCmd.length() > 3 ? sCmd.substring(0, 3) : "LOC", "10", "unknown command " + sCmd);
			}
		}

		private String current() throws Nack
		{
			if (sPlan == null) throw new Nack("LDF", "42", "no plan open");
			return sPlan;
		}

		private Properties run(String sName) throws Exception
		{
			Properties p = plan(sName);
			if (p == null) throw new Nack("LDF", "43", "scan " + sName + " not found");
			return p;
		}

		private void notActive(Properties p, String sName) throws Nack
		{
			if (active(state(p))) throw new Nack("LDF", "44", "scan " + sName + " is in use", "" + state(p));
		}

		private void removeRun(String sName) throws Exception
		{
			Files.deleteIfExists(planFile(sName, ".state"));
			Files.deleteIfExists(planFile(sName, ".log"));
		}

		/** Removes a run; a plan made with its runs (PLN_OPEN A:1 on a new name) goes with the last of them. */
		private void dropRun(String sName, Properties p) throws Exception
		{
			removeRun(sName);
			String sBase = p.getProperty("plan", sName);
			if ("1".equals(p.getProperty("made")) && runsOf(sBase).isEmpty()) Files.deleteIfExists(planFile(sBase, ".txt"));
		}

		/** Runs of a stored plan. */
		private List<String> runsOf(String sBase) throws Exception
		{
			List<String> l = new ArrayList<String>();
			for (String n : planNames(".state")) if (sBase.equals(baseOf(n))) l.add(n);
			return l;
		}

		/** Start time: "now", "now+&lt;seconds&gt;" or "yyyyMMdd HHmmss". */
		private long startTime(String s) throws Nack
		{
			s = s == null ? "now" : s.trim();
			try {
				if (s.equals("now") || s.length() == 0) return System.currentTimeMillis();
				if (s.startsWith("now+")) return System.currentTimeMillis() + 1000L * Long.parseLong(s.substring(4).trim());
				return new SimpleDateFormat("yyyyMMdd HHmmss").parse(s).getTime();
			} catch (Exception e) {
				throw new Nack("LDF", "45", "bad start time " + s);
			}
		}

		/** Starts a run at lStart; sProfile is user@host, sDetails "title;mode". */
		private void start(String sName, long lStart, String sProfile, String sDetails) throws Exception
		{
			Properties p = run(sName);
			notActive(p, sName);
			int iTotal = planSteps(p.getProperty("plan", sName)).size();
			String[] d = (sDetails == null ? "" : sDetails).split(";", 2);
			p.setProperty("sequence", "" + (Integer.parseInt(p.getProperty("sequence", "0")) + 1));
			p.setProperty("start", "" + lStart);
			p.setProperty("total", "" + iTotal);
			p.setProperty("done", "0");
			p.remove("end");
			p.remove("output");
			p.setProperty("user", sProfile == null ? sUser + "@" + hostName() : sProfile);
			p.setProperty("owner", p.getProperty("user"));
			p.setProperty("service", d[0]);
			p.setProperty("servicetype", d.length > 1 ? d[1] : "");
			p.setProperty("arguments", (sProfile == null ? "" : sProfile) + " " + (sDetails == null ? "" : sDetails));
			if (iTotal == 0) {
				p.setProperty("state", "4");
				p.setProperty("end", "" + System.currentTimeMillis());
			} else {
				p.setProperty("state", lStart > System.currentTimeMillis() ? "8" : "9");
			}
			savePlan(sName, p);
		}

		/**
		 * LDF: a stored plan is plans/&lt;name&gt;.txt; a run of it (&lt;name&gt;-&lt;n&gt;, made by
		 * PLN_OPEN A:&lt;name&gt; A:1) has its state in plans/&lt;run&gt;.state and moves by the clock.
		 */
		private byte[] ldf(String sCmd, List<String> a, byte[] body) throws Exception
		{
			need("LDF");
			String a0 = arg(a, 0), a1 = arg(a, 1);
			switch (sCmd) {
				case "LDF.PLN_OPEN": {
					if ("1".equals(a1)) {
						String sBase = stripSeq(a0);
						int iSeq = 0;
						for (String n : runsOf(sBase)) {
							Properties p = plan(n);
							if (active(state(p))) throw new Nack("LDF", "44", "scan " + sBase + " is in use", "" + state(p));
							String sNr = n.substring(n.lastIndexOf('-') + 1);
							if (sNr.matches("[0-9]+")) iSeq = Math.max(iSeq, Integer.parseInt(sNr));
						}
						String sUnique = sBase + "-" + (iSeq + 1);
						Properties p = new Properties();
						p.setProperty("plan", sBase);
						p.setProperty("owner", sUser + "@" + hostName());
						p.setProperty("state", Files.exists(planFile(sBase, ".txt")) ? "2" : "1");
						if (!Files.exists(planFile(sBase, ".txt"))) p.setProperty("made", "1");
						savePlan(sUnique, p);
						sPlan = sUnique;
						return lines("ACK", sUnique);
					}
					if (plan(a0) == null && !Files.exists(planFile(a0, ".txt"))) throw new Nack("LDF", "43", "scan " + a0 + " not found");
					sPlan = a0;
					return lines("ACK", a0);
				}
				case "LDF.PLN_CLOSE":
					sPlan = null;
					return lines("ACK");
				case "LDF.PLN_PUT":
				case "LDF.PLN_CLEAN": {
					String sBase = baseOf(current());
					for (String n : runsOf(sBase)) notActive(plan(n), n);
					if (sCmd.endsWith("PUT")) write(planFile(sBase, ".txt"), body == null ? new byte[0] : body);
					else Files.deleteIfExists(planFile(sBase, ".txt"));
					boolean bSteps = !planSteps(sBase).isEmpty();
					for (String n : runsOf(sBase)) {
						Properties p = plan(n);
						if (state(p) <= 2) {
							p.setProperty("state", bSteps ? "2" : "1");
							savePlan(n, p);
						}
					}
					return lines("ACK");
				}
				case "LDF.PLN_CHECK": {
					int iErr = 0, iWarn = 0;
					List<String[]> l = planSteps(baseOf(current()));
					for (String[] s : l) {
						if (s[0].length() == 0) iErr++;
						else if (s[1].length() > 0 && !Files.exists(named("connections", s[1], ".txt"))) iWarn++;
					}
					return lines("ACK", (l.isEmpty() ? 1 : iErr) + " " + iWarn + " " + l.size());
				}
				case "LDF.PLN_DELETE": {
					String s = current();
					Properties p = plan(s);
					if (p != null) {
						notActive(p, s);
						dropRun(s, p);
					} else {
						for (String n : runsOf(s)) notActive(plan(n), n);
						for (String n : runsOf(s)) removeRun(n);
						Files.deleteIfExists(planFile(s, ".txt"));
					}
					sPlan = null;
					return lines("ACK");
				}
				case "LDF.PLN_GET": {
					String s = baseOf(a0 == null ? current() : a0);
					if (!Files.exists(planFile(s, ".txt"))) throw new Nack("LDF", "43", "scan " + s + " not found");
					return lines("ACK", "plans/" + planFile(s, ".txt").getFileName());
				}
				case "LDF.PLN_LOGFILE":
					run(a0);
					if (!Files.exists(planFile(a0, ".log"))) throw new Nack("LDF", "43", "scan " + a0 + " has no log file");
					return lines("ACK", "plans/" + planFile(a0, ".log").getFileName());
				case "LDF.PLN_EXISTING":
					if (a.size() == 2) return lines("ACK");
					return ack(planNames(".txt"));
				case "LDF.PLN_ACTIVE": {
					String sOwner = null, sPrefix = "";
					if (a0 != null) {
						String[] f = a0.split(";", 2);
						sOwner = f[0];
						sPrefix = f.length > 1 ? f[1] : "";
					}
					List<String> l = new ArrayList<String>();
					for (String n : planNames(".state")) {
						Properties p = plan(n);
						if (p == null || state(p) < 2 || !n.startsWith(sPrefix)) continue;
						if (sOwner != null && sOwner.length() > 0 && !sOwner.equalsIgnoreCase(p.getProperty("owner"))) continue;
						l.add(STATES[state(p)] + ";" + n);
					}
					return ack(l);
				}
				case "LDF.PLN_PROGRESS": {
					Properties p = run(a0);
					int iState = state(p);
					List<String[]> vSteps = planSteps(p.getProperty("plan", a0));
					int iDone = Integer.parseInt(p.getProperty("done", "0"));
					String[] cur = vSteps.isEmpty() ? new String[] { "", "" } : vSteps.get(Math.min(iDone, vSteps.size() - 1));
					List<String> l = new ArrayList<String>();
					l.add("plan=" + a0);
					l.add("state=" + iState);
					l.add("statetext=" + STATES[iState]);
					l.add("start=" + time(p, "start", iState == 8 || iState < 4));
					l.add("current=" + date(System.currentTimeMillis()));
					l.add("end=" + time(p, "end", false));
					l.add("steps=" + iDone);
					l.add("total=" + p.getProperty("total", "" + vSteps.size()));
					l.add("output=" + p.getProperty("output", ""));
					l.add("sequence=" + p.getProperty("sequence", "0"));
					l.add("component=" + cur[1]);
					l.add("description=" + cur[0]);
					l.add("question=" + cur[0]);
					l.add("profile=" + p.getProperty("user", ""));
					l.add("service=" + p.getProperty("service", ""));
					l.add("servicetype=" + p.getProperty("servicetype", ""));
					l.add("pid=" + (active(iState) ? "" + ProcessHandle.current().pid() : ""));
					l.add("arguments=" + p.getProperty("arguments", ""));
					return ack(l);
				}
				case "LDF.PLN_EXEC":
					start(a0, startTime(a1), arg(a, 2), arg(a, 3));
					return lines("ACK");
				case "LDF.TSK_CREATE": {
					String[] f = (arg(a, 2) == null ? "" : arg(a, 2)).split(";", 2);
					start(a0, startTime(a1), f[0].length() > 0 ? f[0] : null, f.length > 1 ? f[1] : null);
					return lines("ACK");
				}
				case "LDF.PLN_LIMIT": {
					run(a0);
					int iActive = 0;
					for (String n : planNames(".state")) {
						Properties p = plan(n);
						if (p != null && !n.equals(a0) && active(state(p))) iActive++;
					}
					int iLimit = Integer.parseInt(setting("plan.limit", "10"));
					return lines("ACK", iActive >= iLimit ? "1" : "0", iActive >= iLimit - 1 ? "1" : "0");
				}
				case "LDF.PLN_KILL": {
					String s = current();
					Properties p = run(s);
					int iState = state(p);
					if (!active(iState)) throw new Nack("LDF", "46", "scan " + s + " is not active", "" + iState);
					if (iState == 8) {
						p.setProperty("state", "17");
					} else {
						finishPlan(s, p, Integer.parseInt(p.getProperty("done", "0")));
						p.setProperty("state", "16");
					}
					p.setProperty("end", "" + System.currentTimeMillis());
					savePlan(s, p);
					return lines("ACK");
				}
				case "LDF.PLN_RESET": {
					Properties p = run(a0);
					notActive(p, a0);
					if ("2".equals(a1)) {
						dropRun(a0, p);
						if (a0.equals(sPlan)) sPlan = null;
						return lines("ACK");
					}
					for (String k : new String[] { "start", "end", "done", "total" }) p.remove(k);
					if ("1".equals(a1)) p.remove("output");
					p.setProperty("state", "1");
					savePlan(a0, p);
					return lines("ACK");
				}
				case "LDF.PLN_RENAME":
				case "LDF.PLN_MOVE": {
					String sOld = baseOf(a0), sNew = a1;
					if (!Files.exists(planFile(sOld, ".txt"))) throw new Nack("LDF", "43", "scan " + sOld + " not found");
					if (Files.exists(planFile(sNew, ".txt"))) throw new Nack("LDF", "47", "scan " + sNew + " exists");
					List<String> vRuns = runsOf(sOld);
					for (String n : vRuns) notActive(plan(n), n);
					Files.move(planFile(sOld, ".txt"), planFile(sNew, ".txt"));
					for (String n : vRuns) {
						Properties p = plan(n);
						String m = sNew + n.substring(sOld.length());
						p.setProperty("plan", sNew);
						savePlan(m, p);
						if (Files.exists(planFile(n, ".log"))) Files.move(planFile(n, ".log"), planFile(m, ".log"));
						Files.delete(planFile(n, ".state"));
					}
					sPlan = null;
					return lines("ACK");
				}
				case "LDF.TSK_MODIFY": {
					Properties p = run(a0);
					if (state(p) != 8) throw new Nack("LDF", "48", "no waiting task for scan " + a0, "" + state(p));
					p.setProperty("start", "" + startTime(arg(a, 2)));
					savePlan(a0, p);
					return lines("ACK");
				}
				case "LDF.TSK_STATUS": {
					Properties p = run(a0);
					if (state(p) != 8) throw new Nack("LDF", "48", "no waiting task for scan " + a0, "" + state(p));
					return lines("ACK");
				}
				case "LDF.TSK_EXISTING": {
					List<String> l = new ArrayList<String>();
					for (String n : planNames(".state")) {
						Properties p = plan(n);
						if (p != null && state(p) == 8) l.add(n + "@" + time(p, "start", false));
					}
					return ackJoined(l);
				}
				case "LDF.PORT_ENABLE":
					return lines("ACK");
				default:
					throw new Nack("LDF", "10", "unknown command " + sCmd);
			}
		}

		private String time(Properties p, String sKey, boolean bBlank)
		{
			String s = p.getProperty(sKey);
			return bBlank || s == null ? "" : date(Long.parseLong(s));
		}
	}
}
