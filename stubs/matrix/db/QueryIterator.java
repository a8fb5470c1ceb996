// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The rows of a query, in the order of the ids given. */
public class QueryIterator implements Iterable<BusinessObjectWithSelect> {

	private final List<BusinessObjectWithSelect> rows;

	QueryIterator(List<BusinessObjectWithSelect> rows) {
		this.rows = new ArrayList<BusinessObjectWithSelect>(rows);
	}

	@Override
	public Iterator<BusinessObjectWithSelect> iterator() {
		return rows.iterator();
	}

	public void close() {
		rows.clear();
	}
}
