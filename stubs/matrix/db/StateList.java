// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.ArrayList;

/** The states of a policy, in lifecycle order. */
public class StateList extends ArrayList<State> {

	private static final long serialVersionUID = 1L;

	public StateList() {
		super();
	}
}
