// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * A business object of the in-memory database, known by its object id or physical id, or (before
 * it is created) by type, name and revision. The instance holds no data of its own: every call
 * reads the database, so an instance whose object is gone fails with a MatrixException.
 */
public class BusinessObject {

	/** Separator of the values of a multi-valued attribute read or written as one string. */
	static final String MULTI_VALUE_SEPARATOR = "\u0007";

	private String objectId;
	private String type;
	private String name;
	private String revision;
	private String vault;
	private boolean open = false;

	public BusinessObject() {
	}

	/** @param objectId an object id or a physical id */
	public BusinessObject(String objectId) {
		this.objectId = objectId;
	}

	/** Another handle on the same object. */
	public BusinessObject(BusinessObject other) {
		if (null != other) {
			this.objectId = other.objectId;
			this.type = other.type;
			this.name = other.name;
			this.revision = other.revision;
			this.vault = other.vault;
		}
	}

	/** An object named by type, name and revision; it may not exist yet (see createAsComposee). */
	public BusinessObject(String type, String name, String revision, String vault) {
		this.type = type;
		this.name = name;
		this.revision = revision;
		this.vault = vault;
	}

	// ---------------------------------------------------------------- identity

	/** @return the object's record, or null if it does not exist */
	Store.Obj findObjectRecord() {
		Store store = Store.get();
		if (null != objectId) {
			return store.findObject(objectId);
		}
		if (null != type && null != name && null != revision) {
			return store.findObject(type, name, revision);
		}
		return null;
	}

	Store.Obj objectRecord() throws MatrixException {
		Store.Obj o = findObjectRecord();
		if (null == o) {
			String what = null != objectId ? objectId : "'" + type + "' '" + name + "' '" + revision + "'";
			throw new MatrixException("Business object " + what + " does not exist");
		}
		return o;
	}

	/** Makes this instance stand for that object. */
	void bindObject(Store.Obj o) {
		objectId = o.id;
		type = o.type;
		name = o.name;
		revision = o.revision;
		vault = o.vault;
	}

	boolean isObjectOpen() {
		return open;
	}

	/** @return the object id (also when the instance was made from a physical id) */
	public String getObjectId() {
		Store.Obj o = findObjectRecord();
		return null != o ? o.id : objectId;
	}

	/** @return the object id; a handle made from an id still knows it once the object is deleted */
	public String getObjectId(Context context) throws MatrixException {
		return null != objectId ? getObjectId() : objectRecord().id;
	}

	public String getPhysicalId(Context context) throws MatrixException {
		return objectRecord().pid;
	}

	public String getTypeName() {
		Store.Obj o = findObjectRecord();
		return null != o ? o.type : type;
	}

	public String getName() {
		Store.Obj o = findObjectRecord();
		return null != o ? o.name : name;
	}

	public String getRevision() {
		Store.Obj o = findObjectRecord();
		return null != o ? o.revision : revision;
	}

	/** @return the vault name */
	public String getVault() {
		Store.Obj o = findObjectRecord();
		return null != o ? o.vault : vault;
	}

	public void open(Context context) throws MatrixException {
		objectRecord();
		open = true;
	}

	public void close(Context context) throws MatrixException {
		open = false;
	}

	// ---------------------------------------------------------------- policy and states

	public Policy getPolicy(Context context) throws MatrixException {
		return new Policy(objectRecord().policy);
	}

	/** @return the states of the object's policy, the current one flagged */
	public StateList getStates(Context context) throws MatrixException {
		Store.Obj o = objectRecord();
		StateList states = new StateList();
		for (String state : Store.get().policy(o.policy).states) {
			states.add(new State(state, state.equals(o.current)));
		}
		return states;
	}

	// ---------------------------------------------------------------- interfaces and attributes

	public void addBusinessInterface(Context context, BusinessInterface businessInterface) throws MatrixException {
		Store.get().addInterface(context, objectRecord(), businessInterface.getName());
	}

	public void removeBusinessInterface(Context context, BusinessInterface businessInterface) throws MatrixException {
		Store.get().removeInterface(context, objectRecord(), businessInterface.getName());
	}

	/**
	 * @return the value (the default when unset; the values of a multi-valued attribute joined
	 *         by the BEL character)
	 * @throws MatrixException when the object has no such attribute
	 */
	public String getAttributeValue(Context context, String attributeName) throws MatrixException {
		Store.Obj o = objectRecord();
		List<String> values = Store.get().attributeValues(o, attributeName);
		if (null == values) {
			throw new MatrixException("Attribute '" + attributeName + "' is not an attribute of business object " + Store.describe(o));
		}
		return String.join(MULTI_VALUE_SEPARATOR, values);
	}

	/**
	 * Writes an attribute of the object's type or of one of its interfaces. For a multi-valued
	 * attribute the value is split on the BEL character, and "" clears it.
	 */
	public void setAttributeValue(Context context, String attributeName, String value) throws MatrixException {
		Store store = Store.get();
		store.setAttribute(context, objectRecord(), attributeName, splitValue(store, attributeName, value));
	}

	static List<String> splitValue(Store store, String attributeName, String value) {
		String v = null == value ? "" : value;
		if (!store.isMultiValued(attributeName)) {
			return new ArrayList<String>(Arrays.asList(v));
		}
		List<String> values = new ArrayList<String>();
		if (!v.isEmpty()) {
			values.addAll(Arrays.asList(v.split(MULTI_VALUE_SEPARATOR, -1)));
		}
		return values;
	}

	/** @return one Attribute per name the object has (a name it does not have is left out) */
	public AttributeList getAttributes(Context context, StringList attributeNames) throws MatrixException {
		Store store = Store.get();
		Store.Obj o = objectRecord();
		AttributeList result = new AttributeList();
		for (String attributeName : attributeNames) {
			List<String> values = store.attributeValues(o, attributeName);
			if (null != values) {
				result.add(new Attribute(new AttributeType(attributeName), values, store.isMultiValued(attributeName)));
			}
		}
		return result;
	}

	/** Writes each attribute: all its values in order for a multi-valued one, else its value. */
	public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
		Store store = Store.get();
		Store.Obj o = objectRecord();
		for (Attribute attribute : attributes) {
			String attributeName = attribute.getName();
			List<String> values = store.isMultiValued(attributeName) ? attribute.getValueList() : Arrays.asList(attribute.getValue());
			store.setAttribute(context, o, attributeName, values);
		}
	}

	// ---------------------------------------------------------------- copies and revisions

	/**
	 * Copies the object (type, policy, interfaces, attributes; not its relationships) with a new
	 * name and revision ("" or null: the first revision of the policy).
	 */
	public BusinessObject cloneObject(Context context, String newName, String newRevision, String vaultName) throws MatrixException {
		Store store = Store.get();
		BusinessObject clone = new BusinessObject();
		clone.bindObject(store.copy(context, objectRecord(), newName, newRevision, vaultName));
		return clone;
	}

	/**
	 * Makes the next revision of the object, a copy of it (type, name, policy, interfaces,
	 * attributes; not its relationships), in the same revision family (same type and name).
	 *
	 * @param newType null or "" (the type cannot change)
	 * @param sequence with minor false, a major token ("B" gives "B.1" under a major.minor policy;
	 *            a token holding the delimiter is the whole revision); with minor true, a minor
	 *            token put after the object's major revision ("2" on "A.1" gives "A.2"); "" or
	 *            null takes the next one
	 * @param vaultName vault of the new revision ("" or null: the object's)
	 * @param newPolicy null or "" (the policy cannot change)
	 * @param copyFiles not used
	 * @param minor whether the sequence is a minor token
	 * @return the new revision
	 */
	public BusinessObject revise(Context context, String newType, String sequence, String vaultName, String newPolicy, boolean copyFiles, boolean minor) throws MatrixException {
		Store store = Store.get();
		Store.Obj o = objectRecord();
		if (null != newType && !newType.isEmpty() && !newType.equals(o.type)) {
			throw new MatrixException("A revision keeps the type of the object");
		}
		if (null != newPolicy && !newPolicy.isEmpty() && !newPolicy.equals(o.policy)) {
			throw new MatrixException("A revision keeps the policy of the object");
		}
		BusinessObject result = new BusinessObject();
		result.bindObject(store.revise(context, o, sequence, vaultName, minor));
		return result;
	}

	/** @return the next minor token in the object's major revision (e.g. "2" for "A.1") */
	public String getNextSequence(Context context) throws MatrixException {
		return Store.get().nextSequence(objectRecord());
	}

	/** @return the next major token of the object's revision family (e.g. "B" for "A.1") */
	public String getNextMajorSequence(Context context) throws MatrixException {
		return Store.get().nextMajorSequence(objectRecord());
	}

	// ---------------------------------------------------------------- relationships

	/**
	 * @param limit the most relationships returned (0: all)
	 * @param unused not used
	 * @return the relationships whose FROM end is this object, oldest first
	 */
	public RelationshipList getFromRelationship(Context context, short limit, boolean unused) throws MatrixException {
		return relationshipList(true, limit);
	}

	/**
	 * @param limit the most relationships returned (0: all)
	 * @param unused not used
	 * @return the relationships whose TO end is this object, oldest first
	 */
	public RelationshipList getToRelationship(Context context, short limit, boolean unused) throws MatrixException {
		return relationshipList(false, limit);
	}

	private RelationshipList relationshipList(boolean from, short limit) throws MatrixException {
		RelationshipList result = new RelationshipList();
		for (Store.Rel r : Store.get().relationships(objectRecord(), from)) {
			if (limit > 0 && result.size() >= limit) {
				break;
			}
			result.add(new Relationship(r.id));
		}
		return result;
	}

	/**
	 * Moves one end of the relationship onto newEnd, keeping the relationship itself (its id and
	 * attributes).
	 *
	 * @param newType null, or the relationship's own type
	 * @param moveFrom true to move the FROM end, false to move the TO end
	 */
	public void dropConnect(Context context, RelationshipType newType, boolean moveFrom, BusinessObject newEnd, Relationship relationship) throws MatrixException {
		Store store = Store.get();
		Store.Rel r = relationship.relationshipRecord();
		if (null != newType && !newType.getName().equals(r.type)) {
			throw new MatrixException("A reconnected relationship keeps its type");
		}
		store.moveEnd(context, r, moveFrom, newEnd.objectRecord());
	}

	/**
	 * Creates this object (named by type, name and revision; "" or null revision: the first of the
	 * policy) under the policy of the parameters, and connects it from the composer with the
	 * parameters' relationship type. This instance then stands for the new object.
	 */
	public void createAsComposee(Context context, ComposeeParameters parameters) throws MatrixException {
		Store store = Store.get();
		if (null == parameters.getComposerId() || null == parameters.getRelType()) {
			throw new MatrixException("A composee needs a composer and a relationship type");
		}
		Store.Obj composer = store.object(parameters.getComposerId());
		Store.Data saved = store.snapshot();
		try {
			Store.Obj o = store.create(context, type, name, revision, parameters.getPolicy(), vault);
			store.connect(context, parameters.getRelType(), composer, o);
			bindObject(o);
		} catch (MatrixException e) {
			store.restore(saved);
			throw e;
		}
	}

	/** Where cloneUnderComposer gets its inputs. */
	public static class CloneReviseInput {
		private final String sourceId;
		private final CloneParameters parameters;
		private final String relType;

		/**
		 * @param sourceId object id or physical id of the object to copy
		 * @param parameters new name and revision of the copy
		 * @param relType relationship from the target composer to the copy
		 */
		public CloneReviseInput(String sourceId, CloneParameters parameters, ComposeeProperty property, String relType) {
			this.sourceId = sourceId;
			this.parameters = parameters;
			this.relType = relType;
		}

		String getSourceId() {
			return sourceId;
		}

		CloneParameters getParameters() {
			return parameters;
		}

		String getRelType() {
			return relType;
		}
	}

	/** A relationship to copy along (none is ever given). */
	public static class CloneReviseRelInput {
	}

	public enum CloneReviseRelMode {
		DEFAULT
	}

	/**
	 * Copies each input's source (type, policy, interfaces, attributes) with the input's new name
	 * ("" or null: the source's) and new revision ("" or null: the first of the policy), and
	 * connects the target composer to the copy with the input's relationship type. All or
	 * nothing: a failure undoes every copy.
	 *
	 * @return the new objects' ids, keyed by the source ids as given in the inputs
	 * @deprecated as the callers see it
	 */
	@Deprecated
	public static Map<String, String> cloneUnderComposer(Context context, BatchCloneReviseInputs inputs) throws MatrixException {
		Store store = Store.get();
		if (null == inputs.getTargetComposer()) {
			throw new MatrixException("cloneUnderComposer needs a target composer");
		}
		if (null != inputs.getRelInputs() && inputs.getRelInputs().length > 0) {
			throw new MatrixException("cloneUnderComposer: relationship inputs are not supported");
		}
		Store.Obj composer = store.object(inputs.getTargetComposer());
		Map<String, String> result = new HashMap<String, String>();
		Store.Data saved = store.snapshot();
		try {
			for (CloneReviseInput input : null == inputs.getInputs() ? new CloneReviseInput[0] : inputs.getInputs()) {
				Store.Obj source = store.object(input.getSourceId());
				CloneParameters p = null == input.getParameters() ? CloneParameters.getParams() : input.getParameters();
				String newName = (null == p.getNewName() || p.getNewName().isEmpty()) ? source.name : p.getNewName();
				Store.Obj copy = store.copy(context, source, newName, p.getNewRev(), null);
				store.connect(context, input.getRelType(), composer, copy);
				result.put(input.getSourceId(), copy.id);
			}
		} catch (MatrixException e) {
			store.restore(saved);
			throw e;
		}
		return result;
	}
}
