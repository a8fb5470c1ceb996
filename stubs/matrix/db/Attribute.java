// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import matrix.util.StringList;

/** An attribute with its values, as read by getAttributes or written by setAttributeValues. */
public class Attribute {

	private final AttributeType type;
	private final List<String> values;
	private final boolean multiValued;

	/**
	 * A multi-valued attribute to write.
	 *
	 * @param values the values keyed by their position 1..n (an empty map: no value)
	 */
	@SuppressWarnings("rawtypes")
	public Attribute(AttributeType type, Map values) {
		this.type = type;
		this.values = new ArrayList<String>();
		Map<Integer, String> ordered = new TreeMap<Integer, String>();
		for (Object key : values.keySet()) {
			Object value = values.get(key);
			ordered.put(Integer.valueOf(String.valueOf(key)), null == value ? "" : String.valueOf(value));
		}
		this.values.addAll(ordered.values());
		this.multiValued = true;
	}

	Attribute(AttributeType type, List<String> values, boolean multiValued) {
		this.type = type;
		this.values = new ArrayList<String>(values);
		this.multiValued = multiValued;
	}

	String getName() {
		return type.getName();
	}

	public boolean isMultiVal() {
		return multiValued;
	}

	/** @return the values in order */
	public StringList getValueList() {
		return new StringList(values);
	}

	/** @return the first value, or "" */
	String getValue() {
		return values.isEmpty() ? "" : values.get(0);
	}
}
