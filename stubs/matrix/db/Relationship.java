// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;

/**
 * A relationship of the in-memory database, known by its id or physical id. The instance holds
 * no data of its own, so it follows the relationship when one of its ends is moved.
 */
public class Relationship {

	private String relationshipId;

	/** @param relationshipId a relationship id or physical id */
	public Relationship(String relationshipId) {
		this.relationshipId = relationshipId;
	}

	Store.Rel findRelationshipRecord() {
		return Store.get().findRel(relationshipId);
	}

	Store.Rel relationshipRecord() throws MatrixException {
		return Store.get().rel(relationshipId);
	}

	/** @return the relationship type, or null if the relationship is gone */
	public String getTypeName() {
		Store.Rel r = findRelationshipRecord();
		return null == r ? null : r.type;
	}

	/** @return the object at the FROM end, or null if the relationship is gone */
	public BusinessObject getFrom() {
		Store.Rel r = findRelationshipRecord();
		return null == r ? null : new BusinessObject(r.fromId);
	}

	/** @return the object at the TO end, or null if the relationship is gone */
	public BusinessObject getTo() {
		Store.Rel r = findRelationshipRecord();
		return null == r ? null : new BusinessObject(r.toId);
	}

	/**
	 * @return the value of an attribute of the relationship (the default when unset)
	 * @throws MatrixException when the relationship type has no such attribute
	 */
	public String getAttributeValue(Context context, String attributeName) throws MatrixException {
		Store.Rel r = relationshipRecord();
		List<String> values = Store.get().attributeValues(r, attributeName);
		if (null == values) {
			throw new MatrixException("Attribute '" + attributeName + "' is not an attribute of relationship " + r.type);
		}
		return String.join(BusinessObject.MULTI_VALUE_SEPARATOR, values);
	}

	/** Writes an attribute of the relationship type. */
	public void setAttributeValue(Context context, String attributeName, String value) throws MatrixException {
		Store store = Store.get();
		store.setAttribute(context, relationshipRecord(), attributeName, BusinessObject.splitValue(store, attributeName, value));
	}
}
