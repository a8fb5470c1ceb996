// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** A relationship type, known by its name. */
public class RelationshipType {

	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}
}
