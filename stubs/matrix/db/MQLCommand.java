// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import matrix.util.MatrixException;

/**
 * Runs one server command against the in-memory database; see the forms understood in Mql.
 * A command that fails makes executeCommand return false, with the reason in getError.
 */
public class MQLCommand {

	private String result = "";
	private String error = "";

	public MQLCommand() {
	}

	/**
	 * @param command the command, where $n stands for args[n-1] taken as one token
	 * @return true when the command succeeded
	 */
	public boolean executeCommand(Context context, String command, String[] args) throws MatrixException {
		result = "";
		error = "";
		try {
			result = Mql.execute(context, command, args);
			return true;
		} catch (MatrixException | RuntimeException e) {
			error = null == e.getMessage() ? e.toString() : e.getMessage();
			return false;
		}
	}

	/** @return the output of the last command ("" after a failure) */
	public String getResult() {
		return result;
	}

	/** @return why the last command failed ("" after a success) */
	public String getError() {
		return error;
	}
}
