// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.util;

/**
 * Checked exception of the server API: every failure of the in-memory database is reported with
 * it (or with its subclass FrameworkException).
 */
public class MatrixException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}

	public MatrixException(String message, Throwable cause) {
		super(message, cause);
	}
}
