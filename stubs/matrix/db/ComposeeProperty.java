// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** Properties of a composee; the callers set none. */
public class ComposeeProperty {

	public ComposeeProperty() {
	}
}
