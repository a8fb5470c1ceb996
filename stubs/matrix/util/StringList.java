// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A list of strings. No member throws a checked exception.
 */
public class StringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public StringList() {
		super();
	}

	public StringList(int initialCapacity) {
		super(initialCapacity);
	}

	public StringList(Collection<? extends String> values) {
		super(values);
	}

	public StringList(String[] values) {
		super(Arrays.asList(values));
	}

	public static StringList create(String... values) {
		return new StringList(values);
	}

	public void addElement(String value) {
		add(value);
	}

	/** Sorts the list in ascending natural order. */
	public void sort() {
		Collections.sort(this);
	}

	/** @return a plain copy of the list */
	public List<String> toList() {
		return new ArrayList<String>(this);
	}
}
