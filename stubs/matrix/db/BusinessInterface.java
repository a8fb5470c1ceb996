// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** An interface that can be added to a business object, known by its name. */
public class BusinessInterface {

	private final String name;

	public BusinessInterface(String name, Vault vault) {
		this.name = name;
	}

	String getName() {
		return name;
	}
}
