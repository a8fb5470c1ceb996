// Stand-in for the PLM server's API (in memory), written from its callers: the administration
// entry points of the in-memory database, for the example, the tests and the other stand-ins.
package matrix.db;

import matrix.util.MatrixException;

/**
 * Administration of the process-wide in-memory database (made, with its schemas, on first use).
 */
public final class StandInDatabase {

	private StandInDatabase() {
	}

	/**
	 * Overrides the schema's compositional flag of a relationship, as read by
	 * "print relation NAME select compositional dump".
	 */
	public static void setCompositional(String relationshipName, boolean compositional) {
		Store.get().setCompositional(relationshipName, compositional);
	}

	/** Sets the current state of an object (a state of its policy), e.g. "Released". */
	public static void setCurrentState(String objectId, String state) throws MatrixException {
		Store store = Store.get();
		store.setState(store.object(objectId), state);
	}

	/** Stamps an object as updated: its update stamp goes up by one. */
	public static void setUpdateStamp(Context context, String objectId) throws MatrixException {
		Store store = Store.get();
		store.stamp(context, store.object(objectId));
	}

	/** @return how many times the object was stamped as updated (0 if never) */
	public static long getUpdateStamp(String objectId) throws MatrixException {
		return Store.get().object(objectId).stamp;
	}

	/** @return whether an object or a relationship with this id (or physical id) exists */
	public static boolean exists(String id) {
		Store store = Store.get();
		return null != store.findObject(id) || null != store.findRel(id);
	}

	/** Sets a system setting of the server, read by EnoviaResourceBundle.getProperty(context, key). */
	public static void setSystemProperty(String key, String value) {
		SystemSettings.set(key, value);
	}

	/**
	 * Removes every object, relationship and admin property. The schemas, the compositional
	 * overrides and the system settings stay.
	 */
	public static void reset() {
		Store.get().reset();
	}
}
