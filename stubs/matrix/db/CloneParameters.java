// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** New name and revision of a copy made by cloneUnderComposer. */
public class CloneParameters {

	private String newName;
	private String newRev;

	private CloneParameters() {
	}

	public static CloneParameters getParams() {
		return new CloneParameters();
	}

	public CloneParameters setNewName(String newName) {
		this.newName = newName;
		return this;
	}

	public CloneParameters setNewRev(String newRev) {
		this.newRev = newRev;
		return this;
	}

	String getNewName() {
		return newName;
	}

	String getNewRev() {
		return newRev;
	}
}
