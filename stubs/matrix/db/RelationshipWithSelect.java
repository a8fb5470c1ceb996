// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import matrix.util.MatrixException;

/** One relationship of a relationship query. */
public class RelationshipWithSelect {

	private final String physicalId;

	RelationshipWithSelect(String physicalId) {
		this.physicalId = physicalId;
	}

	public String getPhysicalId(Context context) throws MatrixException {
		return physicalId;
	}
}
