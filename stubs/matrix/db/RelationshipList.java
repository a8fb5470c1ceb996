// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.ArrayList;

/** A list of relationships. */
public class RelationshipList extends ArrayList<Relationship> {

	private static final long serialVersionUID = 1L;

	public RelationshipList() {
		super();
	}
}
