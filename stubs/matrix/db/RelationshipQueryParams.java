// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** A query on relationships given by id. */
public class RelationshipQueryParams {

	private final List<String> ids = new ArrayList<String>();

	private RelationshipQueryParams() {
	}

	public static RelationshipQueryParams getParams() {
		return new RelationshipQueryParams();
	}

	/** @param ids relationship ids or physical ids */
	public RelationshipQueryParams setIds(String[] ids) {
		this.ids.clear();
		for (String id : ids) {
			this.ids.add(id);
		}
		return this;
	}

	/** @param selects not used: a row gives the relationship's physical id */
	public RelationshipQueryParams setSelectStatements(StringList selects) {
		return this;
	}

	/** @param substitute not used (selects are never rewritten) */
	public RelationshipQueryParams setSubstitute(boolean substitute) {
		return this;
	}

	/**
	 * @return one row per id, in order
	 * @throws MatrixException if an id names no relationship
	 */
	public List<RelationshipWithSelect> exec(Context context) throws MatrixException {
		Store store = Store.get();
		List<RelationshipWithSelect> rows = new ArrayList<RelationshipWithSelect>();
		for (String id : ids) {
			rows.add(new RelationshipWithSelect(store.rel(id).pid));
		}
		return rows;
	}
}
