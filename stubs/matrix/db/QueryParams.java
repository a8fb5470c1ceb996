// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** A query on business objects given by id: the values of some selects for each of them. */
public class QueryParams {

	private final List<String> ids = new ArrayList<String>();
	private final List<String> selects = new ArrayList<String>();

	private QueryParams() {
	}

	public static QueryParams getParams() {
		return new QueryParams();
	}

	/** @param ids object ids or physical ids */
	public QueryParams setIds(String[] ids) {
		this.ids.clear();
		for (String id : ids) {
			this.ids.add(id);
		}
		return this;
	}

	/** @param ids object ids or physical ids */
	public QueryParams setIds(StringList ids) {
		this.ids.clear();
		this.ids.addAll(ids);
		return this;
	}

	public QueryParams setSelectStatements(StringList selects) {
		this.selects.clear();
		this.selects.addAll(selects);
		return this;
	}

	/** @param substitute not used (selects are never rewritten) */
	public QueryParams setSubstitute(boolean substitute) {
		return this;
	}

	/**
	 * @return one row per id, in order
	 * @throws MatrixException if an id names no object
	 */
	public QueryIterator exec(Context context) throws MatrixException {
		Store store = Store.get();
		List<BusinessObjectWithSelect> rows = new ArrayList<BusinessObjectWithSelect>();
		synchronized (store) {
			for (String id : ids) {
				Store.Obj o = store.object(id);
				Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
				for (String select : selects) {
					values.put(select, Selects.evaluate(store, o, select));
				}
				rows.add(new BusinessObjectWithSelect(o.id, values));
			}
		}
		return new QueryIterator(rows);
	}
}
