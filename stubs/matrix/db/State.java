// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** A lifecycle state of an object's policy. */
public class State {

	private final String name;
	private final boolean current;

	State(String name, boolean current) {
		this.name = name;
		this.current = current;
	}

	public String getName() {
		return name;
	}

	/** @return whether the object is in this state */
	public boolean isCurrent() {
		return current;
	}
}
