// Stand-in for the PLM server's API (in memory), written from its callers.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/** Runs a server command (see MQLCommand) and gives its output. */
public final class MqlUtil {

	private MqlUtil() {
	}

	/**
	 * @param command the command, where $n stands for args[n-1] taken as one token
	 * @return the output, with no trailing new line
	 * @throws FrameworkException when the command fails
	 */
	public static String mqlCommand(Context context, String command, String[] args) throws FrameworkException {
		MQLCommand mql = new MQLCommand();
		boolean done;
		try {
			done = mql.executeCommand(context, command, args);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
		if (!done) {
			throw new FrameworkException(mql.getError());
		}
		return mql.getResult();
	}
}
