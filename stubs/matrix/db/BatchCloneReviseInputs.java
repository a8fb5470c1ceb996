// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** The inputs of one cloneUnderComposer call. */
public class BatchCloneReviseInputs {

	private BusinessObject.CloneReviseInput[] inputs;
	private BusinessObject.CloneReviseRelInput[] relInputs;
	private String targetComposer;

	public BatchCloneReviseInputs() {
	}

	public BatchCloneReviseInputs setInputs(BusinessObject.CloneReviseInput[] inputs) {
		this.inputs = inputs;
		return this;
	}

	/** Relationships to copy along: not supported, only an empty array is accepted by cloneUnderComposer. */
	public BatchCloneReviseInputs setRelInputs(BusinessObject.CloneReviseRelInput[] relInputs) {
		this.relInputs = relInputs;
		return this;
	}

	/** @param targetComposer object id or physical id of the object the copies go under */
	public BatchCloneReviseInputs setTargetComposer(String targetComposer) {
		this.targetComposer = targetComposer;
		return this;
	}

	public BatchCloneReviseInputs setRelMode(BusinessObject.CloneReviseRelMode relMode) {
		return this;
	}

	BusinessObject.CloneReviseInput[] getInputs() {
		return inputs;
	}

	BusinessObject.CloneReviseRelInput[] getRelInputs() {
		return relInputs;
	}

	String getTargetComposer() {
		return targetComposer;
	}
}
