// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import matrix.util.MatrixException;

/** A lifecycle policy of the schema: its revision sequences. */
public class Policy {

	private final String name;
	private boolean open = false;

	public Policy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOpen() {
		return open;
	}

	public void open(Context context) throws MatrixException {
		Store.get().policy(name);
		open = true;
	}

	public void close(Context context) throws MatrixException {
		open = false;
	}

	public boolean hasMajorSequence(Context context) throws MatrixException {
		return null != Store.get().policy(name).major;
	}

	public boolean hasMinorSequence(Context context) throws MatrixException {
		return null != Store.get().policy(name).minor;
	}

	/** @return the text between the major and the minor part of a revision, e.g. "." */
	public String delimiter(Context context) throws MatrixException {
		return Store.get().policy(name).delimiter;
	}

	/** @return the first major token, e.g. "A" */
	public String getFirstInMajorSequence(Context context) throws MatrixException {
		Schema.PolicyDef p = Store.get().policy(name);
		if (null == p.major) {
			throw new MatrixException("Policy '" + name + "' has no major sequence");
		}
		return p.major.first();
	}

	/** @return the first minor token, e.g. "1" */
	public String getFirstInMinorSequence(Context context) throws MatrixException {
		Schema.PolicyDef p = Store.get().policy(name);
		if (null == p.minor) {
			throw new MatrixException("Policy '" + name + "' has no minor sequence");
		}
		return p.minor.first();
	}
}
