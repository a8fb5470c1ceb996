// Stand-in for the PLM server's API (in memory), written from its callers: what the domain
// stand-ins (com.matrixone.apps.domain and its util package) need from the in-memory database.
// Not part of the server API: project code should not call it.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

/** Access of the domain stand-ins to the in-memory database. */
public final class StandInDomain {

	private StandInDomain() {
	}

	/** @return the object id of an existing object given by object id or physical id */
	public static String objectId(String id) throws MatrixException {
		return Store.get().object(id).id;
	}

	/** @return the id of an existing relationship given by id or physical id */
	public static String relationshipId(String id) throws MatrixException {
		return Store.get().rel(id).id;
	}

	/** @return the values of a select read on the object (none if it does not parse or reaches nothing) */
	public static List<String> select(BusinessObject object, String select) throws MatrixException {
		return Selects.evaluate(Store.get(), object.objectRecord(), select);
	}

	/** @return the values of a select read on the relationship */
	public static List<String> select(Relationship relationship, String select) throws MatrixException {
		return Selects.evaluate(Store.get(), relationship.relationshipRecord(), select);
	}

	/** @return the physicalid of the object, the only detail callers read */
	public static Map<String, String> details(String id) throws MatrixException {
		Store.Obj o = Store.get().object(id);
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("physicalid", o.pid);
		return result;
	}

	/** Creates the object and makes the given instance stand for it. */
	public static void create(Context context, BusinessObject target, String type, String name, String revision, String policy, String vault) throws MatrixException {
		target.bindObject(Store.get().create(context, type, name, revision, policy, vault));
	}

	public static void delete(Context context, BusinessObject object) throws MatrixException {
		Store.get().delete(context, object.objectRecord());
	}

	public static void setOwner(Context context, BusinessObject object, String owner) throws MatrixException {
		Store.get().setOwner(context, object.objectRecord(), owner);
	}

	/** @return the id of the new relationship from one object to the other */
	public static String connect(Context context, RelationshipType type, BusinessObject from, BusinessObject to) throws MatrixException {
		return Store.get().connect(context, null == type ? null : type.getName(), from.objectRecord(), to.objectRecord()).id;
	}

	public static void disconnect(Context context, String relationshipId) throws MatrixException {
		Store store = Store.get();
		store.disconnect(context, store.rel(relationshipId));
	}

	/** @return whether the instance is open (BusinessObject.open / close) */
	public static boolean isOpen(BusinessObject object) {
		return object.isObjectOpen();
	}

	/** @return a new object name for a symbolic type name "type_X", or "" */
	public static String autoName(String symbolicType) {
		return Store.get().autoName(symbolicType);
	}

	/** @return the admin name of a symbolic name ("attribute_X", "person_X"), or "" */
	public static String schemaProperty(String symbolicName) {
		return Store.get().schema.symbolicName(symbolicName);
	}

	/** @return a property of an admin object, or null */
	public static String getAdminProperty(String adminType, String adminName, String property) {
		return Store.get().getAdminProperty(adminType, adminName, property);
	}

	public static void setAdminProperty(Context context, String adminType, String adminName, String property, String value) throws MatrixException {
		Store.get().setAdminProperty(context, adminType, adminName, property, value);
	}

	/** @return the system setting ("" when unset) */
	public static String systemProperty(String key) {
		return SystemSettings.get(key);
	}
}
