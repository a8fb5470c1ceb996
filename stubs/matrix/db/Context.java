// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import matrix.util.MatrixException;

/**
 * A user's session on the in-memory database: user, vault, language "en", custom data, a
 * generic per-session store (where PropertyUtil keeps the run-time program environment
 * variables), and a transaction.
 * Without a transaction every write applies at once; abort puts back every write made since
 * start (of any session: the database is shared by the whole process).
 */
public class Context {

	private final String user;
	private final Vault vault;
	private final Session session = new Session("en");
	private final Map<String, String> customData = new HashMap<String, String>();
	private final Map<String, Object> sessionData = new HashMap<String, Object>();

	private boolean transactionActive = false;
	private boolean updateTransaction = false;
	private Store.Data savedData = null;
	private final Map<String, Set<String>> transactionReport = new LinkedHashMap<String, Set<String>>();

	public Context(String user, String vault) {
		this.user = user;
		this.vault = new Vault(vault);
	}

	public String getUser() {
		return user;
	}

	public Vault getVault() {
		return vault;
	}

	public Session getSession() {
		return session;
	}

	/** @return the custom data of this key (e.g. "Change Id"), or null */
	public String getCustomData(String key) {
		return customData.get(key);
	}

	/** Sets (or, with a null value, removes) a custom data of the session. */
	public void setCustomData(String key, String value) {
		if (null == value) {
			customData.remove(key);
		} else {
			customData.put(key, value);
		}
	}

	/** @return what another service stored under this key in this session, or null */
	public Object getSessionData(String key) {
		return sessionData.get(key);
	}

	/** Stores (or, with a null value, removes) a value of another service in this session. */
	public void setSessionData(String key, Object value) {
		if (null == value) {
			sessionData.remove(key);
		} else {
			sessionData.put(key, value);
		}
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	/**
	 * Starts a transaction; with update false the transaction may not write.
	 * @throws MatrixException if a transaction is already active
	 */
	public void start(boolean update) throws MatrixException {
		if (transactionActive) {
			throw new MatrixException("A transaction is already active");
		}
		savedData = Store.get().snapshot();
		transactionReport.clear();
		updateTransaction = update;
		transactionActive = true;
	}

	/** Keeps every write made since start. */
	public void commit() throws MatrixException {
		if (!transactionActive) {
			throw new MatrixException("No transaction is active");
		}
		end();
	}

	/** Undoes every write made since start. */
	public void abort() throws MatrixException {
		if (!transactionActive) {
			throw new MatrixException("No transaction is active");
		}
		Store.get().restore(savedData);
		end();
	}

	private void end() {
		savedData = null;
		transactionReport.clear();
		transactionActive = false;
		updateTransaction = false;
	}

	boolean isUpdateTransaction() {
		return updateTransaction;
	}

	/** Records what a write did to an object while a transaction is active. */
	void reportChange(String objectId, String reason) {
		if (transactionActive) {
			transactionReport.computeIfAbsent(objectId, k -> new LinkedHashSet<String>()).add(reason);
		}
	}

	/** @return the current transaction's report: object id to what was done to it, in order */
	Map<String, Set<String>> transactionReport() {
		return transactionReport;
	}
}
