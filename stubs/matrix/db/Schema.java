// Stand-in for the PLM server's API (in memory), written from its callers: the schema of the
// in-memory database, read from JSON files on the class path.
package matrix.db;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

/**
 * The admin objects of the database: attributes, types, interfaces, relationships, policies and
 * persons. Every schema file is a JSON object with any of these members, each an array:
 *
 * <pre>
 * "attributes":    [{"name": "Title", "default": ""}, {"name": "RealMultiValue", "multivalued": true}]
 * "types":         [{"name": "PlmParameter", "attributes": ["Title", ...]}]
 * "interfaces":    [{"name": "RealParameter", "derived": "PlmParameterMagnitude", "abstract": false,
 *                    "types": ["PlmParameter"], "attributes": ["RealParameterValue", ...]}]
 * "relationships": [{"name": "ParameterAggregation", "compositional": false, "attributes": ["TreeOrder"]}]
 * "policies":      [{"name": "Parameter", "states": ["In Work", "Released"],
 *                    "majorSequence": "A,B,C,...", "minorSequence": "1,2,3,...", "delimiter": "."}]
 * "persons":       [{"name": "User Agent"}]
 * </pre>
 *
 * An interface applies to the types listed on it or on one of its ancestors; one that lists no
 * type anywhere in its ancestry applies to every type. A sequence is a comma-separated list; a
 * last item "..." continues it (numbers count up, upper-case letters go A..Z, AA, AB, ...).
 */
final class Schema {

	static final class AttributeDef {
		final String name;
		final String defaultValue;
		final boolean multiValued;

		AttributeDef(String name, String defaultValue, boolean multiValued) {
			this.name = name;
			this.defaultValue = defaultValue;
			this.multiValued = multiValued;
		}
	}

	static final class TypeDef {
		final String name;
		final List<String> attributes;

		TypeDef(String name, List<String> attributes) {
			this.name = name;
			this.attributes = attributes;
		}
	}

	static final class InterfaceDef {
		final String name;
		final String derived;
		final boolean isAbstract;
		final List<String> attributes;
		final List<String> types;

		InterfaceDef(String name, String derived, boolean isAbstract, List<String> attributes, List<String> types) {
			this.name = name;
			this.derived = derived;
			this.isAbstract = isAbstract;
			this.attributes = attributes;
			this.types = types;
		}
	}

	static final class RelationshipDef {
		final String name;
		final List<String> attributes;
		final boolean compositional;

		RelationshipDef(String name, List<String> attributes, boolean compositional) {
			this.name = name;
			this.attributes = attributes;
			this.compositional = compositional;
		}
	}

	static final class PolicyDef {
		final String name;
		final List<String> states;
		final Sequence major;
		final Sequence minor;
		final String delimiter;

		PolicyDef(String name, List<String> states, Sequence major, Sequence minor, String delimiter) {
			this.name = name;
			this.states = states;
			this.major = major;
			this.minor = minor;
			this.delimiter = delimiter;
		}

		/** @return {major token, minor token} of a revision under this policy */
		String[] split(String revision) {
			String rev = null == revision ? "" : revision;
			if (null != major && null != minor) {
				int pos = (null == delimiter || delimiter.isEmpty()) ? -1 : rev.indexOf(delimiter);
				if (pos < 0) {
					return new String[] { rev, "" };
				}
				return new String[] { rev.substring(0, pos), rev.substring(pos + delimiter.length()) };
			}
			if (null != minor) {
				return new String[] { "", rev };
			}
			return new String[] { rev, "" };
		}

		/** @return the first revision: first major, delimiter, first minor (or either alone) */
		String firstRevision() {
			if (null != major && null != minor) {
				return major.first() + (null == delimiter ? "" : delimiter) + minor.first();
			}
			if (null != major) {
				return major.first();
			}
			if (null != minor) {
				return minor.first();
			}
			return "";
		}
	}

	/** A revision sequence such as "A,B,C,..." or "1,2,3,...". */
	static final class Sequence {
		private final List<String> items;
		private final boolean open;

		Sequence(String spec) {
			List<String> list = new ArrayList<String>();
			for (String item : spec.split(",")) {
				if (!item.trim().isEmpty()) {
					list.add(item.trim());
				}
			}
			boolean isOpen = !list.isEmpty() && list.get(list.size() - 1).equals("...");
			if (isOpen) {
				list.remove(list.size() - 1);
			}
			if (list.isEmpty()) {
				throw new IllegalStateException("empty revision sequence: " + spec);
			}
			this.items = list;
			this.open = isOpen;
		}

		String first() {
			return items.get(0);
		}

		/** @return the position of the token in the sequence, or -1 */
		int indexOf(String token) {
			int pos = items.indexOf(token);
			if (pos >= 0 || !open || null == token || token.isEmpty()) {
				return pos;
			}
			String last = items.get(items.size() - 1);
			long lastValue = value(last);
			long tokenValue = sameKind(last, token) ? value(token) : -1;
			if (lastValue < 0 || tokenValue <= lastValue) {
				return -1;
			}
			return (int) (items.size() - 1 + (tokenValue - lastValue));
		}

		/** @return the token at this position, or null past the end of a closed sequence */
		String at(int index) {
			if (index < 0) {
				return null;
			}
			if (index < items.size()) {
				return items.get(index);
			}
			if (!open) {
				return null;
			}
			String last = items.get(items.size() - 1);
			long target = value(last) + (index - (items.size() - 1));
			return isNumber(last) ? String.valueOf(target) : letters(target);
		}

		private static boolean isNumber(String token) {
			return token.matches("\\d+");
		}

		private static boolean isLetters(String token) {
			return token.matches("[A-Z]+");
		}

		private static boolean sameKind(String a, String b) {
			return (isNumber(a) && isNumber(b)) || (isLetters(a) && isLetters(b));
		}

		private static long value(String token) {
			if (isNumber(token)) {
				return Long.parseLong(token);
			}
			if (isLetters(token)) {
				long result = 0;
				for (char c : token.toCharArray()) {
					result = result * 26 + (c - 'A' + 1);
				}
				return result;
			}
			return -1;
		}

		private static String letters(long value) {
			StringBuilder sb = new StringBuilder();
			long v = value;
			while (v > 0) {
				long rem = (v - 1) % 26;
				sb.insert(0, (char) ('A' + rem));
				v = (v - 1) / 26;
			}
			return sb.toString();
		}
	}

	final Map<String, AttributeDef> attributes = new LinkedHashMap<String, AttributeDef>();
	final Map<String, TypeDef> types = new LinkedHashMap<String, TypeDef>();
	final Map<String, InterfaceDef> interfaces = new LinkedHashMap<String, InterfaceDef>();
	final Map<String, RelationshipDef> relationships = new LinkedHashMap<String, RelationshipDef>();
	final Map<String, PolicyDef> policies = new LinkedHashMap<String, PolicyDef>();
	final List<String> persons = new ArrayList<String>();

	/** Reads the given class-path resources, in order, and checks every reference. */
	static Schema load(String... resources) {
		Schema schema = new Schema();
		for (String resource : resources) {
			ClassLoader loader = Schema.class.getClassLoader();
			try (InputStream in = loader.getResourceAsStream(resource)) {
				if (null == in) {
					throw new IllegalStateException("Schema file '" + resource + "' is not on the class path");
				}
				try (JsonReader reader = Json.createReader(in)) {
					schema.read(reader.readObject(), resource);
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException("Schema file '" + resource + "' cannot be read", e);
			}
		}
		schema.check();
		return schema;
	}

	private void read(JsonObject root, String source) {
		for (JsonObject o : objects(root, "attributes")) {
			String name = o.getString("name");
			unique(attributes, name, source);
			attributes.put(name, new AttributeDef(name, o.getString("default", ""), o.getBoolean("multivalued", false)));
		}
		for (JsonObject o : objects(root, "types")) {
			String name = o.getString("name");
			unique(types, name, source);
			types.put(name, new TypeDef(name, strings(o, "attributes")));
		}
		for (JsonObject o : objects(root, "interfaces")) {
			String name = o.getString("name");
			unique(interfaces, name, source);
			String derived = o.containsKey("derived") && !o.isNull("derived") ? o.getString("derived") : null;
			interfaces.put(name, new InterfaceDef(name, derived, o.getBoolean("abstract", false), strings(o, "attributes"), strings(o, "types")));
		}
		for (JsonObject o : objects(root, "relationships")) {
			String name = o.getString("name");
			unique(relationships, name, source);
			relationships.put(name, new RelationshipDef(name, strings(o, "attributes"), o.getBoolean("compositional", false)));
		}
		for (JsonObject o : objects(root, "policies")) {
			String name = o.getString("name");
			unique(policies, name, source);
			Sequence major = o.containsKey("majorSequence") ? new Sequence(o.getString("majorSequence")) : null;
			Sequence minor = o.containsKey("minorSequence") ? new Sequence(o.getString("minorSequence")) : null;
			List<String> states = strings(o, "states");
			if (states.isEmpty()) {
				throw new IllegalStateException(source + ": policy '" + name + "' has no state");
			}
			policies.put(name, new PolicyDef(name, states, major, minor, o.getString("delimiter", "")));
		}
		for (JsonObject o : objects(root, "persons")) {
			persons.add(o.getString("name"));
		}
	}

	private void check() {
		for (TypeDef t : types.values()) {
			checkAttributes("type " + t.name, t.attributes);
		}
		for (RelationshipDef r : relationships.values()) {
			checkAttributes("relationship " + r.name, r.attributes);
		}
		for (InterfaceDef i : interfaces.values()) {
			checkAttributes("interface " + i.name, i.attributes);
			if (null != i.derived && !interfaces.containsKey(i.derived)) {
				throw new IllegalStateException("interface " + i.name + " derives from unknown interface " + i.derived);
			}
			for (String type : i.types) {
				if (!types.containsKey(type)) {
					throw new IllegalStateException("interface " + i.name + " applies to unknown type " + type);
				}
			}
			interfaceAncestry(i.name);
		}
	}

	private void checkAttributes(String owner, List<String> names) {
		for (String name : names) {
			if (!attributes.containsKey(name)) {
				throw new IllegalStateException(owner + " uses unknown attribute " + name);
			}
		}
	}

	/** @return the interface and its ancestors, the interface first */
	List<String> interfaceAncestry(String name) {
		List<String> result = new ArrayList<String>();
		String current = name;
		while (null != current && interfaces.containsKey(current)) {
			if (result.contains(current)) {
				throw new IllegalStateException("interface " + name + " derives from itself");
			}
			result.add(current);
			current = interfaces.get(current).derived;
		}
		return result;
	}

	/** @return the types an interface applies to (empty: every type) */
	List<String> interfaceTypes(String name) {
		Set<String> result = new LinkedHashSet<String>();
		for (String itf : interfaceAncestry(name)) {
			result.addAll(interfaces.get(itf).types);
		}
		return new ArrayList<String>(result);
	}

	boolean interfaceAppliesTo(String itf, String type) {
		List<String> allowed = interfaceTypes(itf);
		return allowed.isEmpty() || allowed.contains(type);
	}

	/** @return the attributes of an interface, its own and its ancestors' */
	List<String> interfaceAttributes(String name) {
		Set<String> result = new LinkedHashSet<String>();
		for (String itf : interfaceAncestry(name)) {
			result.addAll(interfaces.get(itf).attributes);
		}
		return new ArrayList<String>(result);
	}

	/** @return the attributes an object of that type with those interfaces has */
	Set<String> objectAttributes(String type, Collection<String> objectInterfaces) {
		Set<String> result = new LinkedHashSet<String>();
		TypeDef t = types.get(type);
		if (null != t) {
			result.addAll(t.attributes);
		}
		for (String itf : objectInterfaces) {
			result.addAll(interfaceAttributes(itf));
		}
		return result;
	}

	/** @return the admin name for a symbolic name "attribute_X" or "person_X", or "" */
	String symbolicName(String symbolic) {
		if (null == symbolic) {
			return "";
		}
		if (symbolic.startsWith("attribute_")) {
			String name = symbolic.substring("attribute_".length());
			return attributes.containsKey(name) ? name : "";
		}
		if (symbolic.startsWith("person_")) {
			String name = symbolic.substring("person_".length());
			for (String person : persons) {
				if (person.replace(" ", "").equals(name)) {
					return person;
				}
			}
		}
		return "";
	}

	private static void unique(Map<String, ?> map, String name, String source) {
		if (map.containsKey(name)) {
			throw new IllegalStateException(source + ": '" + name + "' is defined twice");
		}
	}

	private static List<JsonObject> objects(JsonObject root, String member) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		if (root.containsKey(member)) {
			for (JsonValue v : root.getJsonArray(member)) {
				result.add(v.asJsonObject());
			}
		}
		return result;
	}

	private static List<String> strings(JsonObject o, String member) {
		List<String> result = new ArrayList<String>();
		if (o.containsKey(member)) {
			JsonArray array = o.getJsonArray(member);
			for (JsonValue v : array) {
				result.add(((JsonString) v).getString());
			}
		}
		return result;
	}
}
