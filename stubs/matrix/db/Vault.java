// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** A vault, known by its name. */
public class Vault {

	private final String name;

	Vault(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
