// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** How createAsComposee makes an object: its policy, its composer and the relationship to it. */
public class ComposeeParameters {

	private String policy;
	private String relType;
	private String composerId;

	public ComposeeParameters() {
	}

	public ComposeeParameters setPolicy(String policy) {
		this.policy = policy;
		return this;
	}

	public ComposeeParameters setRelType(String relType) {
		this.relType = relType;
		return this;
	}

	/** @param composerId object id or physical id of the composer */
	public ComposeeParameters composerId(String composerId) {
		this.composerId = composerId;
		return this;
	}

	String getPolicy() {
		return policy;
	}

	String getRelType() {
		return relType;
	}

	String getComposerId() {
		return composerId;
	}
}
