// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.ArrayList;

/** A list of attributes. */
public class AttributeList extends ArrayList<Attribute> {

	private static final long serialVersionUID = 1L;

	public AttributeList() {
		super();
	}
}
