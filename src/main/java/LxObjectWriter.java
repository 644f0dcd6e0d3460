import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * Writes Java objects to files on the server (LOC.WRITEFILE) and reads them back (LOC.READFILE):
 * the saved tree profiles/&lt;user&gt;/config.bin and the global sharing data profiles/share.bin.
 * The sharing data is updated under a lock, the directory profiles/share.lck, made with MKDIR
 * (which fails while it exists) and removed again when the data is written or released.
 */
public class LxObjectWriter {

	/** Mode: read a file. */
	private static final int READ = 0;
	/** Mode: read the sharing data with the lock held, for an update. */
	private static final int READ_LOCKED = 3;
	/** Mode: read the sharing data; when absent, take the lock so it can be created. */
	private static final int READ_OR_CREATE = 4;

	private static final String SHARE_FILE = "profiles/share.bin";
	private static final String LOCK_DIR = "profiles/share.lck";
	private static final int LOCK_TRIES = 10;
	private static final int LOCK_WAIT = 300;

	private LxmpConnection con;
	private int iMode;
	private boolean bFilePresent;
	private boolean bLocked;
	private String sFailure;

	/**
	 * A reader over the portal's login connection.
	 * @param mode READ, READ_LOCKED or READ_OR_CREATE
	 */
	public LxObjectWriter(int mode) {
		iMode = mode;
		con = LxPortal.lxmpLogin;
	}

	/** A writer over the given (open) connection. */
	public LxObjectWriter(LxmpConnection lxmpCon) {
		iMode = READ;
		con = lxmpCon;
	}

	/**
	 * Reads an object from a server file.
	 * @return the object, or null: see isFilePresent, isFileLocked and getFailureReason
	 */
	public Object readObject(String path) {
		sFailure = null;
		bFilePresent = false;
		getFilefromServer in = null;
		try {
			// The lock is taken before reading, so no other user can change the data between this
			// read and the matching write.
			if (iMode == READ_LOCKED && !lock()) {
				sFailure = "The sharing data " + path + " is in use by another user.\nPlease try again later.";
				return null;
			}
			bFilePresent = con.isServerFile(path);
			if (!bFilePresent) {
				// When the file is absent, this mode takes the lock and returns null with no
				// failure reason. The caller uses isFileLocked to see whether it may create the
				// file. If the lock is not taken, bLocked stays false.
				if (iMode == READ_OR_CREATE)
					lock();
				else
					fail("File " + path + " not found.");
				return null;
			}
			in = new getFilefromServer(con, path);
			if (in.getError() != null) {
				fail("Can't read " + path + ".\nDetails: " + in.getError());
				return null;
			}
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(in));
			Object o = ois.readObject();
			// Drains whatever the object stream did not consume, so the connection is ready for
			// the next request.
			in.flush();
			return o;
		} catch (Exception e) {
			// the rest of the data must not stay on the connection
			if (in != null)
				in.flush();
			fail(LxmpUtils.getExceptionText(e, "Can't read " + path + "."));
			return null;
		}
	}

	/** Writes a folder tree to a server file. */
	public void writeObject(Folder fld, String path) throws IOException {
		write(fld, path);
	}

	/** Writes the sharing data and gives up the lock. */
	public void writeObjectShared(ShareDetails sd, String path) throws IOException {
		try {
			write(sd, path);
		} finally {
			// The lock is given up even when the write fails.
			releaseSharedFile();
		}
	}

	/** Gives up the lock of the sharing data without writing it. */
	public void releaseSharedFile() {
		if (!bLocked)
			return;
		// Cleared before the directory is removed, so a lock is released only once, even if
		// removeDirFully throws.
		bLocked = false;
		try {
			con.removeDirFully(LOCK_DIR);
		} catch (Exception e) {
			LxmpUtils.ConsMesg("Failed to release " + LOCK_DIR + ": " + e.getMessage());
		}
	}

	/** @return true if the file read last exists on the server */
	public boolean isFilePresent() {
		return bFilePresent;
	}

	/** @return true if this reader holds the lock of the sharing data */
	public boolean isFileLocked() {
		return bLocked;
	}

	/** @return why the last read returned null, or null */
	public String getFailureReason() {
		return sFailure;
	}

	/**
	 * Adds a shared folder (or a folder below one) to the sharing data.
	 * @return an error text, or null
	 */
	public static String addSharedFolder(Folder f) {
		return rewriteShares(f, "adding folder " + f.lxFolderName);
	}

	/**
	 * Updates the sharing data after a shared folder (or one below it) was moved (mode 2), restored
	 * from the Recycle Bin (4) or put into it (5).
	 * @return an error text, or null
	 */
	public static String updateSharedFolder(Folder f, int mode) {
		String why;
		switch (mode) {
		case 4:
			why = "restoring folder ";
			break;
		case 5:
			why = "deleting folder ";
			break;
		default:
			why = "moving folder ";
			break;
		}
		return rewriteShares(f, why + f.lxFolderName);
	}

	/**
	 * Replaces the user's entries in the sharing data by the shared folders now in his tree (outside
	 * the Recycle Bin), which covers every kind of change.
	 */
	private static String rewriteShares(Folder f, String why) {
		LxObjectWriter w = new LxObjectWriter(READ_LOCKED);
		ShareDetails sd = (ShareDetails) w.readObject(SHARE_FILE);
		if (sd == null)
			return "Sharing data not updated when " + why + ".\n" + w.getFailureReason();
		// All of this user's entries are dropped and rebuilt from the whole tree, so moves,
		// deletes and unshares come out right without tracking each one.
		sd.removeUser(LxPortal.PROFILE, false);
		addShares(sd, (Folder) f.getRoot());
		try {
			w.writeObjectShared(sd, SHARE_FILE);
		} catch (IOException e) {
			return "Sharing data not updated when " + why + ".\n" + LxmpUtils.getExceptionText(e);
		}
		return null;
	}

	private static void addShares(ShareDetails sd, Folder folder) {
		Enumeration e = folder.children();
		while (e.hasMoreElements()) {
			Folder f = (Folder) e.nextElement();
			int type = f.getFolderType();
			// Folders of types 6, 11 and 12 are skipped together with everything below them.
			if (type == 6 || type == 11 || type == 12)
				continue;
			// Only folders owned by the current profile are listed, even inside a shared subtree.
			if (f.isShare() && LxPortal.PROFILE.equals(f.getFolderOwner()))
				sd.addShareFolder(LxPortal.PROFILE, f);
			addShares(sd, f);
		}
	}

	private void write(Object o, String path) throws IOException {
		// The object is serialized in memory first, so a serialization error sends nothing to the
		// server.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		oos.close();
		if (!con.writeFile(path, "bin", bos))
			throw new IOException("Can't write " + path + ": " + con.getErrorText());
	}

	/** Takes the lock of the sharing data, waiting a while for another user to release it. */
	private boolean lock() throws EpicException, InterruptedException {
		// Up to 10 tries, with a 300 ms wait before each retry: about 2.7 s (9 waits) before
		// giving up. If the lock is already held, this returns true at once.
		for (int i = 0; i < LOCK_TRIES && !bLocked; i++) {
			if (i > 0)
				Thread.sleep(LOCK_WAIT);
			bLocked = con.makeDirectory(LOCK_DIR);
		}
		return bLocked;
	}

	/** Records a failed read; a lock taken for it is given up. */
	private void fail(String reason) {
		sFailure = reason;
		releaseSharedFile();
	}
}
