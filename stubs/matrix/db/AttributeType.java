// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** An attribute of the schema, known by its name. */
public class AttributeType {

	private final String name;

	public AttributeType(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}
}
