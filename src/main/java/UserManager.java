import java.io.IOException;

/**
 * The user session on an LXMP server: log on (also forced and remote), log off, the
 * encrypted password and the permission to create users. Keeps the error of the last
 * failed request (code, text and details) and maps error codes to messages.
 */
public class UserManager {
	private LxmpConnection lxmpCon;
	/** Error of the last failed request, null after a successful one. */
	private LxmpError lastError = null;

	/**
	 * @param con the connection to the server the user works on
	 */
	public UserManager(LxmpConnection con) {
		lxmpCon = con;
	}

	/**
	 * Logs the user on to the server.
	 * @param userId the user
	 * @param password the password as typed
	 * @param relogin "0" for a normal logon, "1" to force it when the user is already logged on
	 * @return the server's answer (a leading "!" marks a logon without valid licence), null on error
	 * @throws JHLException when the server cannot be reached
	 */
	public String login(String userId, String password, String relogin) throws JHLException {
		String sResult;
		// Cleared first so an earlier error is not reported after this request succeeds.
		lastError = null;
		try {
			sResult = lxmpCon.LOC_Login(userId, password, relogin);
		} catch (IOException e) {
			// On an unreachable server lastError stays null and the caller gets the exception.
			throw new JHLException("Logon failed: " + e.getMessage());
		}
		if (sResult == null)
			keepError();
		return sResult;
	}

	/**
	 * Logs the user on to a remote server.
	 * @param userId the user
	 * @param password the password: as typed for "0", else the encrypted one the server gave
	 * @param cache "0" for a typed password, "1" (or null) for the stored encrypted password
	 * @return the server's answer (the session), null on error
	 * @throws JHLException when the server cannot be reached
	 */
	public String remoteLogin(String userId, String password, String cache) throws JHLException {
		String sResult;
		lastError = null;
		// Null means the stored encrypted password.
		if (cache == null)
			cache = "1";
		try {
			sResult = lxmpCon.LOC_remoteLogin(userId, password, cache);
		} catch (IOException e) {
			throw new JHLException("Remote logon failed: " + e.getMessage());
		}
		if (sResult == null)
			keepError();
		return sResult;
	}

	/**
	 * Logs the current user off. A failure is only kept as the last error.
	 */
	public void logout() {
		lastError = null;
		try {
			if (!lxmpCon.LOC_LogOut())
				keepError();
		} catch (IOException e) {
			// Logout never throws. A connection failure is kept as the last error.
			lastError = new LxmpError("Logout failed: " + e.getMessage());
		}
	}

	/**
	 * Returns the encrypted password of the logged-on user, kept instead of the typed one.
	 * @return the encrypted password, null on error
	 * @throws JHLException when the server cannot be reached
	 */
	public String encryptedPassword() throws JHLException {
		String sResult;
		lastError = null;
		try {
			sResult = lxmpCon.LOC_getEncryptedPassword();
		} catch (IOException e) {
			throw new JHLException("Password request failed: " + e.getMessage());
		}
		if (sResult == null)
			keepError();
		return sResult;
	}

	/**
	 * Grants or revokes a user's permission to create and delete users.
	 * @param userName the user
	 * @param iPermit 1 to grant, 0 to revoke
	 * @return true when the server did it
	 * @throws JHLException when the server cannot be reached
	 */
	public boolean createUserPermission(String userName, int iPermit) throws JHLException {
		boolean bDone;
		lastError = null;
		try {
			bDone = lxmpCon.LOC_UserChange(userName, iPermit);
		} catch (IOException e) {
			throw new JHLException("Permission change failed: " + e.getMessage());
		}
		if (!bDone)
			keepError();
		return bDone;
	}

	/**
	 * @return the server's code of the last error (68, 69, 72, 73, 74, 76, ...), -1 if none
	 */
	public int getErrorCode() {
		if (lastError == null || lastError.Code == null)
			return -1;
		try {
			// A non-numeric code also gives -1, the same as no error.
			return Integer.parseInt(lastError.Code.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return the text of the last error, null if none
	 */
	public String getErrorString() {
		return (lastError == null) ? null : lastError.Text;
	}

	/**
	 * @return the texts of the details of the last error, "; " separated ("" if none)
	 */
	public String getErrorDetails() {
		StringBuffer sb = new StringBuffer();
		if (lastError != null) {
			// Starts at the first detail, so the main error text is not included.
			for (LxmpError d = lastError.Details; d != null; d = d.Details) {
				if (sb.length() > 0)
					sb.append("; ");
				sb.append(d.Text);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the message for a logon or user error code.
	 * @param iCode the code
	 * @return the message
	 */
	public static String getErrorMesg(int iCode) {
		switch (iCode) {
			case 68:
				return "Please specify all mandatory fields.";
			case 69:
				return "The user is already logged on.";
			case 72:
				return "The user does not exist.";
			case 73:
				return "The password is not correct.";
			case 74:
				return "No permission to create or delete user.";
			case 76:
				return "The server has no valid license.";
			default:
				// Unknown codes get a generic message with the number.
				return "User request failed (error " + iCode + ").";
		}
	}

	/** Keeps the connection's error of the request that just failed. */
	private void keepError() {
		// Never leaves lastError null, so every failed request is reported through the getters.
		lastError = lxmpCon.getErrorInfo();
		if (lastError == null)
			lastError = new LxmpError("no error details available");
	}
}
