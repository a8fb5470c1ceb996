// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** One object of a query, with the values of the query's selects read when it ran. */
public class BusinessObjectWithSelect {

	private final String objectId;
	private final Map<String, List<String>> values;

	BusinessObjectWithSelect(String objectId, Map<String, List<String>> values) {
		this.objectId = objectId;
		this.values = values;
	}

	/** @return the values of a select of the query (possibly none), or null for a select it did not have */
	public StringList getSelectDataList(String select) {
		List<String> v = values.get(select);
		return null == v ? null : new StringList(v);
	}

	/** @return the first value of a select of the query, or "" (never null) */
	public String getSelectData(String select) {
		List<String> v = values.get(select);
		return (null == v || v.isEmpty()) ? "" : v.get(0);
	}

	public String getObjectId(Context context) throws MatrixException {
		return objectId;
	}

	/** @return the first value of a select, read now if the query did not have it, or "" */
	public String select(Context context, String select) throws MatrixException {
		if (values.containsKey(select)) {
			return getSelectData(select);
		}
		Store store = Store.get();
		List<String> v = Selects.evaluate(store, store.object(objectId), select);
		return v.isEmpty() ? "" : v.get(0);
	}
}
