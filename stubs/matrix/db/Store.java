// Stand-in for the PLM server's API (in memory), written from its callers: the in-memory
// database itself (one per process), shared by every Context.
package matrix.db;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.util.MatrixException;

/**
 * Business objects and relationships, with the schema loaded from the class path on first use
 * ("standInSchema.json", the server's base schema, then "emxParameterSchema.json", the
 * project's). Object ids look like "1.1.1.n", relationship ids like "1.2.1.n", and physical ids
 * are 32 upper-case hexadecimal characters. Writes made inside a transaction are recorded in the
 * transaction's report, and abort puts back the data as it was at start.
 */
final class Store {

	static final String BASE_SCHEMA = "standInSchema.json";
	static final String PROJECT_SCHEMA = "emxParameterSchema.json";

	private static Store instance;

	static synchronized Store get() {
		if (null == instance) {
			instance = new Store(Schema.load(BASE_SCHEMA, PROJECT_SCHEMA));
		}
		return instance;
	}

	/** A business object. */
	static final class Obj {
		String id;
		String pid;
		String type;
		String name;
		String revision;
		String vault;
		String owner;
		String policy;
		String current;
		long seq;
		long stamp;
		List<String> interfaces = new ArrayList<String>();
		Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();
		List<Access> access = new ArrayList<Access>();

		Obj copy() {
			Obj c = new Obj();
			c.id = id;
			c.pid = pid;
			c.type = type;
			c.name = name;
			c.revision = revision;
			c.vault = vault;
			c.owner = owner;
			c.policy = policy;
			c.current = current;
			c.seq = seq;
			c.stamp = stamp;
			c.interfaces = new ArrayList<String>(interfaces);
			c.attributes = copyValues(attributes);
			c.access = new ArrayList<Access>(access);
			return c;
		}
	}

	/** An access granted on an object through another object. */
	static final class Access {
		final String fromId;
		final List<String> rights;

		Access(String fromId, List<String> rights) {
			this.fromId = fromId;
			this.rights = Collections.unmodifiableList(new ArrayList<String>(rights));
		}
	}

	/** A relationship between two objects. */
	static final class Rel {
		String id;
		String pid;
		String type;
		String fromId;
		String toId;
		long seq;
		Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();

		Rel copy() {
			Rel c = new Rel();
			c.id = id;
			c.pid = pid;
			c.type = type;
			c.fromId = fromId;
			c.toId = toId;
			c.seq = seq;
			c.attributes = copyValues(attributes);
			return c;
		}
	}

	/** Everything a transaction may change, copied whole at start and put back by abort. */
	static final class Data {
		final Map<String, Obj> objects = new LinkedHashMap<String, Obj>();
		final Map<String, String> objectByPid = new HashMap<String, String>();
		final Map<String, Rel> rels = new LinkedHashMap<String, Rel>();
		final Map<String, String> relByPid = new HashMap<String, String>();
		final Map<String, String> adminProperties = new HashMap<String, String>();

		Data copy() {
			Data c = new Data();
			for (Obj o : objects.values()) {
				c.objects.put(o.id, o.copy());
			}
			c.objectByPid.putAll(objectByPid);
			for (Rel r : rels.values()) {
				c.rels.put(r.id, r.copy());
			}
			c.relByPid.putAll(relByPid);
			c.adminProperties.putAll(adminProperties);
			return c;
		}
	}

	final Schema schema;
	private Data data = new Data();
	private final Map<String, Boolean> compositionalOverrides = new HashMap<String, Boolean>();
	private final Map<String, Integer> nameCounters = new HashMap<String, Integer>();
	private long objectCounter = 0;
	private long relCounter = 0;
	private long seqCounter = 0;

	private Store(Schema schema) {
		this.schema = schema;
	}

	// ---------------------------------------------------------------- transactions and admin

	synchronized Data snapshot() {
		return data.copy();
	}

	synchronized void restore(Data saved) {
		data = saved;
	}

	synchronized void reset() {
		data = new Data();
	}

	synchronized void setCompositional(String relationship, boolean compositional) {
		compositionalOverrides.put(relationship, compositional);
	}

	synchronized boolean isCompositional(String relationship) throws MatrixException {
		Schema.RelationshipDef def = schema.relationships.get(relationship);
		if (null == def) {
			throw new MatrixException("Relationship '" + relationship + "' does not exist");
		}
		Boolean override = compositionalOverrides.get(relationship);
		return null != override ? override.booleanValue() : def.compositional;
	}

	synchronized String getAdminProperty(String adminType, String adminName, String property) {
		return data.adminProperties.get(adminType + "\u0000" + adminName + "\u0000" + property);
	}

	synchronized void setAdminProperty(Context ctx, String adminType, String adminName, String property, String value) throws MatrixException {
		checkWrite(ctx);
		data.adminProperties.put(adminType + "\u0000" + adminName + "\u0000" + property, value);
	}

	// ---------------------------------------------------------------- look-ups

	/** @return the object with this object id or physical id, or null */
	synchronized Obj findObject(String id) {
		if (null == id) {
			return null;
		}
		String key = id.trim();
		Obj o = data.objects.get(key);
		if (null == o) {
			String oid = data.objectByPid.get(key);
			o = null == oid ? null : data.objects.get(oid);
		}
		return o;
	}

	synchronized Obj object(String id) throws MatrixException {
		Obj o = findObject(id);
		if (null == o) {
			throw new MatrixException("Business object '" + id + "' does not exist");
		}
		return o;
	}

	synchronized Obj findObject(String type, String name, String revision) {
		for (Obj o : data.objects.values()) {
			if (o.type.equals(type) && o.name.equals(name) && o.revision.equals(revision)) {
				return o;
			}
		}
		return null;
	}

	/** @return the relationship with this id or physical id, or null */
	synchronized Rel findRel(String id) {
		if (null == id) {
			return null;
		}
		String key = id.trim();
		Rel r = data.rels.get(key);
		if (null == r) {
			String rid = data.relByPid.get(key);
			r = null == rid ? null : data.rels.get(rid);
		}
		return r;
	}

	synchronized Rel rel(String id) throws MatrixException {
		Rel r = findRel(id);
		if (null == r) {
			throw new MatrixException("Relationship '" + id + "' does not exist");
		}
		return r;
	}

	synchronized List<Obj> objects() {
		return new ArrayList<Obj>(data.objects.values());
	}

	/** @return the relationships whose FROM end (from == true) or TO end is the object */
	synchronized List<Rel> relationships(Obj o, boolean from) {
		List<Rel> result = new ArrayList<Rel>();
		for (Rel r : data.rels.values()) {
			if ((from ? r.fromId : r.toId).equals(o.id)) {
				result.add(r);
			}
		}
		return result;
	}

	Schema.PolicyDef policy(String name) throws MatrixException {
		Schema.PolicyDef p = schema.policies.get(name);
		if (null == p) {
			throw new MatrixException("Policy '" + name + "' does not exist");
		}
		return p;
	}

	// ---------------------------------------------------------------- attributes

	/** @return the attribute names the object has (type and interfaces) */
	synchronized Set<String> attributeNames(Obj o) {
		return schema.objectAttributes(o.type, o.interfaces);
	}

	/** @return the values of an attribute of the object (default when unset), or null if it has none */
	synchronized List<String> attributeValues(Obj o, String attribute) {
		if (!attributeNames(o).contains(attribute)) {
			return null;
		}
		return valuesOrDefault(o.attributes, attribute);
	}

	/** @return the values of an attribute of the relationship, or null if it has none */
	synchronized List<String> attributeValues(Rel r, String attribute) {
		Schema.RelationshipDef def = schema.relationships.get(r.type);
		if (null == def || !def.attributes.contains(attribute)) {
			return null;
		}
		return valuesOrDefault(r.attributes, attribute);
	}

	private List<String> valuesOrDefault(Map<String, List<String>> stored, String attribute) {
		List<String> values = stored.get(attribute);
		if (null != values) {
			return new ArrayList<String>(values);
		}
		Schema.AttributeDef def = schema.attributes.get(attribute);
		List<String> result = new ArrayList<String>();
		if (!def.multiValued) {
			result.add(def.defaultValue);
		}
		return result;
	}

	synchronized void setAttribute(Context ctx, Obj o, String attribute, List<String> values) throws MatrixException {
		checkWrite(ctx);
		if (!attributeNames(o).contains(attribute)) {
			throw new MatrixException("Attribute '" + attribute + "' is not an attribute of business object " + describe(o));
		}
		o.attributes.put(attribute, checkValues(attribute, values));
		report(ctx, o, "modify");
	}

	synchronized void setAttribute(Context ctx, Rel r, String attribute, List<String> values) throws MatrixException {
		checkWrite(ctx);
		Schema.RelationshipDef def = schema.relationships.get(r.type);
		if (null == def || !def.attributes.contains(attribute)) {
			throw new MatrixException("Attribute '" + attribute + "' is not an attribute of relationship " + r.type + " " + r.id);
		}
		r.attributes.put(attribute, checkValues(attribute, values));
	}

	private List<String> checkValues(String attribute, List<String> values) throws MatrixException {
		Schema.AttributeDef def = schema.attributes.get(attribute);
		List<String> result = new ArrayList<String>();
		for (String v : values) {
			result.add(null == v ? "" : v);
		}
		if (!def.multiValued && result.size() != 1) {
			throw new MatrixException("Attribute '" + attribute + "' takes exactly one value");
		}
		return result;
	}

	synchronized boolean isMultiValued(String attribute) {
		Schema.AttributeDef def = schema.attributes.get(attribute);
		return null != def && def.multiValued;
	}

	// ---------------------------------------------------------------- object writes

	synchronized Obj create(Context ctx, String type, String name, String revision, String policy, String vault) throws MatrixException {
		checkWrite(ctx);
		if (null == type || !schema.types.containsKey(type)) {
			throw new MatrixException("Type '" + type + "' does not exist");
		}
		if (null == name || name.trim().isEmpty()) {
			throw new MatrixException("A business object needs a name");
		}
		Schema.PolicyDef p = policy(policy);
		String rev = (null == revision || revision.isEmpty()) ? p.firstRevision() : revision;
		if (null != findObject(type, name, rev)) {
			throw new MatrixException("Business object '" + type + "' '" + name + "' '" + rev + "' already exists");
		}
		Obj o = new Obj();
		objectCounter++;
		o.id = "1.1.1." + objectCounter;
		o.pid = physicalId("object-" + objectCounter);
		o.type = type;
		o.name = name;
		o.revision = rev;
		o.vault = (null == vault || vault.isEmpty()) ? ctx.getVault().getName() : vault;
		o.owner = ctx.getUser();
		o.policy = p.name;
		o.current = p.states.get(0);
		o.seq = ++seqCounter;
		data.objects.put(o.id, o);
		data.objectByPid.put(o.pid, o.id);
		report(ctx, o, "create");
		return o;
	}

	/** Copies type, policy, interfaces and attribute values, not relationships nor accesses. */
	synchronized Obj copy(Context ctx, Obj source, String name, String revision, String vault) throws MatrixException {
		Obj copy = create(ctx, source.type, name, revision, source.policy, null == vault || vault.isEmpty() ? source.vault : vault);
		copy.interfaces = new ArrayList<String>(source.interfaces);
		copy.attributes = copyValues(source.attributes);
		return copy;
	}

	synchronized void delete(Context ctx, Obj o) throws MatrixException {
		checkWrite(ctx);
		for (Rel r : new ArrayList<Rel>(data.rels.values())) {
			if (r.fromId.equals(o.id) || r.toId.equals(o.id)) {
				data.rels.remove(r.id);
				data.relByPid.remove(r.pid);
				report(ctx, data.objects.get(r.fromId.equals(o.id) ? r.toId : r.fromId), "disconnect");
			}
		}
		data.objects.remove(o.id);
		data.objectByPid.remove(o.pid);
		report(ctx, o, "delete");
	}

	synchronized void setOwner(Context ctx, Obj o, String owner) throws MatrixException {
		checkWrite(ctx);
		if (null == owner || owner.trim().isEmpty()) {
			throw new MatrixException("An owner name is needed");
		}
		o.owner = owner;
		report(ctx, o, "modify");
	}

	synchronized void setState(Obj o, String state) throws MatrixException {
		Schema.PolicyDef p = policy(o.policy);
		if (!p.states.contains(state)) {
			throw new MatrixException("Policy '" + p.name + "' has no state '" + state + "'");
		}
		o.current = state;
	}

	synchronized void stamp(Context ctx, Obj o) throws MatrixException {
		checkWrite(ctx);
		o.stamp++;
		report(ctx, o, "modify");
	}

	synchronized void addInterface(Context ctx, Obj o, String itf) throws MatrixException {
		checkWrite(ctx);
		Schema.InterfaceDef def = schema.interfaces.get(itf);
		if (null == def) {
			throw new MatrixException("Interface '" + itf + "' does not exist");
		}
		if (def.isAbstract) {
			throw new MatrixException("Interface '" + itf + "' is abstract");
		}
		if (!schema.interfaceAppliesTo(itf, o.type)) {
			throw new MatrixException("Interface '" + itf + "' does not apply to type '" + o.type + "'");
		}
		if (o.interfaces.contains(itf)) {
			throw new MatrixException("Business object " + describe(o) + " already has interface '" + itf + "'");
		}
		o.interfaces.add(itf);
		report(ctx, o, "modify");
	}

	synchronized void removeInterface(Context ctx, Obj o, String itf) throws MatrixException {
		checkWrite(ctx);
		if (!o.interfaces.contains(itf)) {
			throw new MatrixException("Business object " + describe(o) + " does not have interface '" + itf + "'");
		}
		o.interfaces.remove(itf);
		o.attributes.keySet().retainAll(attributeNames(o));
		report(ctx, o, "modify");
	}

	synchronized void addAccess(Context ctx, Obj o, Obj from, List<String> rights) throws MatrixException {
		checkWrite(ctx);
		if (rights.isEmpty()) {
			throw new MatrixException("No access right given");
		}
		o.access.removeIf(a -> a.fromId.equals(from.id));
		o.access.add(new Access(from.id, rights));
		report(ctx, o, "modify");
	}

	// ---------------------------------------------------------------- relationships

	synchronized Rel connect(Context ctx, String type, Obj from, Obj to) throws MatrixException {
		checkWrite(ctx);
		if (null == type || !schema.relationships.containsKey(type)) {
			throw new MatrixException("Relationship '" + type + "' does not exist");
		}
		Rel r = new Rel();
		relCounter++;
		r.id = "1.2.1." + relCounter;
		r.pid = physicalId("relationship-" + relCounter);
		r.type = type;
		r.fromId = from.id;
		r.toId = to.id;
		r.seq = ++seqCounter;
		data.rels.put(r.id, r);
		data.relByPid.put(r.pid, r.id);
		report(ctx, from, "connect");
		report(ctx, to, "connect");
		return r;
	}

	synchronized void disconnect(Context ctx, Rel r) throws MatrixException {
		checkWrite(ctx);
		data.rels.remove(r.id);
		data.relByPid.remove(r.pid);
		report(ctx, data.objects.get(r.fromId), "disconnect");
		report(ctx, data.objects.get(r.toId), "disconnect");
	}

	/** Moves one end of the relationship (the FROM end when moveFrom) onto another object. */
	synchronized void moveEnd(Context ctx, Rel r, boolean moveFrom, Obj newEnd) throws MatrixException {
		checkWrite(ctx);
		String old = moveFrom ? r.fromId : r.toId;
		if (moveFrom) {
			r.fromId = newEnd.id;
		} else {
			r.toId = newEnd.id;
		}
		report(ctx, data.objects.get(old), "disconnect");
		report(ctx, newEnd, "connect");
	}

	// ---------------------------------------------------------------- revisions

	/** @return the revisions of the object's family (same type and name), oldest first */
	synchronized List<Obj> family(Obj o) {
		List<Obj> result = new ArrayList<Obj>();
		for (Obj each : data.objects.values()) {
			if (each.type.equals(o.type) && each.name.equals(o.name)) {
				result.add(each);
			}
		}
		result.sort(Comparator.comparingInt((Obj x) -> majorIndex(x)).thenComparingInt(x -> minorIndex(x)).thenComparingLong(x -> x.seq));
		return result;
	}

	/** @return the family grouped by major revision, oldest first */
	synchronized List<List<Obj>> majorGroups(Obj o) {
		Map<String, List<Obj>> groups = new LinkedHashMap<String, List<Obj>>();
		for (Obj each : family(o)) {
			groups.computeIfAbsent(majorToken(each), k -> new ArrayList<Obj>()).add(each);
		}
		return new ArrayList<List<Obj>>(groups.values());
	}

	/** @return the major part of the object's revision, or "" when its policy has no major sequence */
	synchronized String majorRevision(Obj o) {
		Schema.PolicyDef p = schema.policies.get(o.policy);
		return (null == p || null == p.major) ? "" : majorToken(o);
	}

	private String majorToken(Obj o) {
		Schema.PolicyDef p = schema.policies.get(o.policy);
		return null == p ? o.revision : p.split(o.revision)[0];
	}

	private int majorIndex(Obj o) {
		Schema.PolicyDef p = schema.policies.get(o.policy);
		return (null == p || null == p.major) ? -1 : p.major.indexOf(p.split(o.revision)[0]);
	}

	private int minorIndex(Obj o) {
		Schema.PolicyDef p = schema.policies.get(o.policy);
		return (null == p || null == p.minor) ? -1 : p.minor.indexOf(p.split(o.revision)[1]);
	}

	/** @return the next minor token in the object's major revision (the next major one for a major-only policy) */
	synchronized String nextSequence(Obj o) throws MatrixException {
		Schema.PolicyDef p = policy(o.policy);
		if (null == p.minor) {
			return nextMajorSequence(o);
		}
		String major = majorToken(o);
		int max = -1;
		for (Obj each : family(o)) {
			if (null == p.major || majorToken(each).equals(major)) {
				max = Math.max(max, minorIndex(each));
			}
		}
		if (max < 0) {
			throw new MatrixException("Revision '" + o.revision + "' is not in the minor sequence of policy '" + p.name + "'");
		}
		String next = p.minor.at(max + 1);
		if (null == next) {
			throw new MatrixException("The minor sequence of policy '" + p.name + "' is exhausted");
		}
		return next;
	}

	synchronized String nextMajorSequence(Obj o) throws MatrixException {
		Schema.PolicyDef p = policy(o.policy);
		if (null == p.major) {
			throw new MatrixException("Policy '" + p.name + "' has no major sequence");
		}
		int max = -1;
		for (Obj each : family(o)) {
			max = Math.max(max, majorIndex(each));
		}
		if (max < 0) {
			throw new MatrixException("Revision '" + o.revision + "' is not in the major sequence of policy '" + p.name + "'");
		}
		String next = p.major.at(max + 1);
		if (null == next) {
			throw new MatrixException("The major sequence of policy '" + p.name + "' is exhausted");
		}
		return next;
	}

	/**
	 * Makes a new revision of the object. A minor token is put after the object's major revision
	 * and the delimiter; a major token is followed by the delimiter and the first minor token
	 * (unless it already holds the delimiter). An empty token takes the next one in the sequence.
	 */
	synchronized Obj revise(Context ctx, Obj o, String token, String vault, boolean minor) throws MatrixException {
		Schema.PolicyDef p = policy(o.policy);
		String delimiter = null == p.delimiter ? "" : p.delimiter;
		String rev;
		if (minor) {
			if (null == p.minor) {
				throw new MatrixException("Policy '" + p.name + "' has no minor sequence");
			}
			String t = (null == token || token.isEmpty()) ? nextSequence(o) : token;
			rev = null == p.major ? t : majorToken(o) + delimiter + t;
		} else {
			String t = (null == token || token.isEmpty()) ? nextMajorSequence(o) : token;
			boolean complete = null == p.minor || null == p.major || (!delimiter.isEmpty() && t.contains(delimiter));
			rev = complete ? t : t + delimiter + p.minor.first();
		}
		return copy(ctx, o, o.name, rev, vault);
	}

	// ---------------------------------------------------------------- names and ids

	/** @return a new name for a symbolic type name "type_X" (X: a type name without its spaces), or "" */
	synchronized String autoName(String symbolicType) {
		if (null == symbolicType || !symbolicType.startsWith("type_")) {
			return "";
		}
		String wanted = symbolicType.substring("type_".length());
		String type = null;
		for (String t : schema.types.keySet()) {
			if (t.replace(" ", "").equals(wanted)) {
				type = t;
			}
		}
		if (null == type) {
			return "";
		}
		while (true) {
			int n = nameCounters.merge(wanted, 1, Integer::sum);
			String name = wanted + "-" + String.format("%07d", n);
			boolean used = false;
			for (Obj o : data.objects.values()) {
				used = used || (o.type.equals(type) && o.name.equals(name));
			}
			if (!used) {
				return name;
			}
		}
	}

	static String describe(Obj o) {
		return "'" + o.type + "' '" + o.name + "' '" + o.revision + "'";
	}

	private static String physicalId(String seed) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(("stand-in " + seed).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, List<String>> copyValues(Map<String, List<String>> values) {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, List<String>> e : values.entrySet()) {
			result.put(e.getKey(), new ArrayList<String>(e.getValue()));
		}
		return result;
	}

	private static void checkWrite(Context ctx) throws MatrixException {
		if (null == ctx) {
			throw new MatrixException("A context is needed to write");
		}
		if (ctx.isTransactionActive() && !ctx.isUpdateTransaction()) {
			throw new MatrixException("The transaction is read-only");
		}
	}

	private static void report(Context ctx, Obj o, String reason) {
		if (null != ctx && null != o) {
			ctx.reportChange(o.id, reason);
		}
	}
}
