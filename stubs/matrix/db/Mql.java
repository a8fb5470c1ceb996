// Stand-in for the PLM server's API (in memory), written from its callers: the few server
// commands the code sends, answered from the in-memory database.
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import matrix.util.MatrixException;

/**
 * The command forms understood ("bus" may also be written "businessobject"):
 *
 * <pre>
 * print bus ID select SEL... [dump [SEP]]
 * temp query bus ID|T N R [where CLAUSE] select SEL... [dump [SEP]]
 * mod bus ID add access bus ID2 as RIGHT,RIGHT...
 * list interface PATTERN [where CLAUSE] select SEL... dump [SEP]
 * print interface NAME select SEL... dump [SEP]
 * print relation|relationship NAME select SEL... dump [SEP]
 * print transaction [report] select businessobject json
 * </pre>
 *
 * Each $n of the command is replaced by args[n-1] as one token, whatever it holds. T, N and R
 * are glob patterns (* and ?, comma-separated alternatives), or ids that each name an object; ID is
 * an object id or a physical id.
 * With dump, the values of all selects are joined by SEP (default ","); a temp query row starts
 * with T, N and R. Without dump, an object reads "businessobject T N R" followed by one
 * "    select = value" line per value. Rows are separated by new lines; no trailing new line.
 * Interface selects: name, type, abstract, kindof. Relationship select: compositional. Any other
 * form fails.
 */
final class Mql {

	private Mql() {
	}

	private static final Pattern PARAM = Pattern.compile("\\$(\\d+)");

	static String execute(Context ctx, String command, String[] args) throws MatrixException {
		if (null == command || command.trim().isEmpty()) {
			throw new MatrixException("Empty command");
		}
		List<String> t = tokens(command, null == args ? new String[0] : args);
		String verb = lower(t, 0);
		String noun = lower(t, 1);
		if (verb.equals("print") && isBus(noun)) {
			return printBus(t);
		}
		if (verb.equals("temp") && noun.equals("query") && isBus(lower(t, 2))) {
			return tempQuery(t);
		}
		if ((verb.equals("mod") || verb.equals("modify")) && isBus(noun)) {
			return modBus(ctx, t);
		}
		if (verb.equals("list") && noun.equals("interface")) {
			return listInterface(t);
		}
		if (verb.equals("print") && noun.equals("interface")) {
			return printInterface(t);
		}
		if (verb.equals("print") && (noun.equals("relation") || noun.equals("relationship"))) {
			return printRelationship(t);
		}
		if (verb.equals("print") && noun.equals("transaction")) {
			return printTransaction(ctx, t);
		}
		throw new MatrixException("Command not understood: " + command);
	}

	private static List<String> tokens(String command, String[] args) throws MatrixException {
		List<String> result = new ArrayList<String>();
		for (String raw : command.trim().split("\\s+")) {
			Matcher m = PARAM.matcher(raw);
			StringBuilder sb = new StringBuilder();
			int last = 0;
			while (m.find()) {
				int n = Integer.parseInt(m.group(1));
				if (n < 1 || n > args.length || null == args[n - 1]) {
					throw new MatrixException("No value for $" + n + " in: " + command);
				}
				sb.append(raw, last, m.start()).append(args[n - 1]);
				last = m.end();
			}
			sb.append(raw.substring(last));
			result.add(sb.toString());
		}
		return result;
	}

	private static boolean isBus(String word) {
		return word.equals("bus") || word.equals("businessobject");
	}

	private static String lower(List<String> t, int i) {
		return i < t.size() ? t.get(i).toLowerCase(Locale.ROOT) : "";
	}

	/** The "select SEL... [dump [SEP]]" tail of a command. */
	private static final class Output {
		final List<String> selects = new ArrayList<String>();
		boolean dump = false;
		String separator = ",";
	}

	private static Output output(List<String> t, int from, boolean required) throws MatrixException {
		Output out = new Output();
		int i = from;
		if (i >= t.size()) {
			if (required) {
				throw new MatrixException("select expected");
			}
			return out;
		}
		if (!lower(t, i).equals("select")) {
			throw new MatrixException("'" + t.get(i) + "' not understood, select expected");
		}
		i++;
		while (i < t.size() && !lower(t, i).equals("dump")) {
			out.selects.add(t.get(i));
			i++;
		}
		if (i < t.size()) {
			out.dump = true;
			i++;
			if (i < t.size()) {
				out.separator = t.get(i);
				i++;
			}
		}
		if (i < t.size()) {
			throw new MatrixException("'" + t.get(i) + "' not understood");
		}
		if (required && out.selects.isEmpty()) {
			throw new MatrixException("select expected");
		}
		return out;
	}

	private static String objectBlock(Store store, Store.Obj o, Output out, boolean withTNR) {
		if (out.dump) {
			List<String> values = new ArrayList<String>();
			if (withTNR) {
				values.addAll(Arrays.asList(o.type, o.name, o.revision));
			}
			for (String select : out.selects) {
				values.addAll(Selects.evaluate(store, o, select));
			}
			return String.join(out.separator, values);
		}
		StringBuilder sb = new StringBuilder("businessobject " + o.type + " " + o.name + " " + o.revision);
		for (String select : out.selects) {
			for (String value : Selects.evaluate(store, o, select)) {
				sb.append("\n    ").append(select).append(" = ").append(value);
			}
		}
		return sb.toString();
	}

	private static int headEnd(List<String> t, int from, String... keywords) {
		int i = from;
		while (i < t.size() && !Arrays.asList(keywords).contains(lower(t, i))) {
			i++;
		}
		return i;
	}

	private static String printBus(List<String> t) throws MatrixException {
		Store store = Store.get();
		int end = headEnd(t, 2, "select");
		if (end - 2 != 1) {
			throw new MatrixException("print bus needs an id");
		}
		return objectBlock(store, store.object(t.get(2)), output(t, end, true), false);
	}

	private static String tempQuery(List<String> t) throws MatrixException {
		Store store = Store.get();
		int end = headEnd(t, 3, "where", "select");
		List<String> head = t.subList(3, end);
		if (head.size() != 1 && head.size() != 3) {
			throw new MatrixException("temp query bus needs an id or a type, a name and a revision");
		}
		String where = null;
		int i = end;
		while (i < t.size() && !lower(t, i).equals("select")) {
			if (lower(t, i).equals("where") && i + 1 < t.size()) {
				where = t.get(i + 1);
				i += 2;
			} else {
				throw new MatrixException("'" + t.get(i) + "' not understood");
			}
		}
		Output out = output(t, i, false);
		List<Store.Obj> candidates = new ArrayList<Store.Obj>();
		if (head.size() == 1) {
			Store.Obj o = store.findObject(head.get(0));
			if (null != o) {
				candidates.add(o);
			}
		} else {
			// A position that holds an object's id or physical id names that object
			for (String id : head) {
				Store.Obj o = store.findObject(id);
				if (null != o && !candidates.contains(o)) {
					candidates.add(o);
				}
			}
			// Otherwise the positions are type, name and revision patterns
			if (candidates.isEmpty()) {
				for (Store.Obj o : store.objects()) {
					if (Selects.matchesList(head.get(0), o.type) && Selects.matchesList(head.get(1), o.name) && Selects.matchesList(head.get(2), o.revision)) {
						candidates.add(o);
					}
				}
			}
		}
		List<String> rows = new ArrayList<String>();
		for (Store.Obj o : candidates) {
			if (null != where && !Selects.where(where, select -> Selects.evaluate(store, o, select))) {
				continue;
			}
			rows.add(objectBlock(store, o, out, true));
		}
		return String.join("\n", rows);
	}

	private static String modBus(Context ctx, List<String> t) throws MatrixException {
		// mod bus ID add access bus ID2 as RIGHTS
		if (t.size() < 8 || !lower(t, 3).equals("add") || !lower(t, 4).equals("access") || !isBus(lower(t, 5)) || !lower(t, 7).equals("as")) {
			throw new MatrixException("Only 'mod bus ID add access bus ID as RIGHTS' is understood");
		}
		Store store = Store.get();
		Store.Obj target = store.object(t.get(2));
		Store.Obj from = store.object(t.get(6));
		List<String> rights = new ArrayList<String>();
		for (String right : String.join(",", t.subList(8, t.size())).split(",")) {
			if (!right.trim().isEmpty()) {
				rights.add(right.trim());
			}
		}
		store.addAccess(ctx, target, from, rights);
		return "";
	}

	private static List<String> interfaceValues(Store store, String itf, String select) {
		Schema.InterfaceDef def = store.schema.interfaces.get(itf);
		switch (select) {
		case "name":
			return Arrays.asList(def.name);
		case "type":
			return store.schema.interfaceTypes(itf);
		case "abstract":
			return Arrays.asList(def.isAbstract ? "TRUE" : "FALSE");
		case "kindof":
			return store.schema.interfaceAncestry(itf);
		default:
			return new ArrayList<String>();
		}
	}

	private static String adminBlock(Output out, List<List<String>> values) throws MatrixException {
		if (!out.dump) {
			throw new MatrixException("dump expected");
		}
		List<String> all = new ArrayList<String>();
		for (List<String> v : values) {
			all.addAll(v);
		}
		return String.join(out.separator, all);
	}

	private static String listInterface(List<String> t) throws MatrixException {
		Store store = Store.get();
		if (t.size() < 3) {
			throw new MatrixException("list interface needs a pattern");
		}
		String pattern = t.get(2);
		String where = null;
		int i = 3;
		if (lower(t, i).equals("where")) {
			if (i + 1 >= t.size()) {
				throw new MatrixException("where needs a clause");
			}
			where = t.get(i + 1);
			i += 2;
		}
		Output out = output(t, i, true);
		List<String> rows = new ArrayList<String>();
		for (String itf : new TreeSet<String>(store.schema.interfaces.keySet())) {
			if (!Selects.matchesList(pattern, itf)) {
				continue;
			}
			if (null != where) {
				if (!Selects.where(where, select -> interfaceValues(store, itf, select))) {
					continue;
				}
			}
			rows.add(interfaceBlock(store, itf, out));
		}
		return String.join("\n", rows);
	}

	private static String printInterface(List<String> t) throws MatrixException {
		Store store = Store.get();
		if (t.size() < 3 || !store.schema.interfaces.containsKey(t.get(2))) {
			throw new MatrixException("Interface '" + (t.size() < 3 ? "" : t.get(2)) + "' does not exist");
		}
		String itf = t.get(2);
		return interfaceBlock(store, itf, output(t, 3, true));
	}

	private static String interfaceBlock(Store store, String itf, Output out) throws MatrixException {
		List<List<String>> values = new ArrayList<List<String>>();
		for (String select : out.selects) {
			values.add(interfaceValues(store, itf, select));
		}
		return adminBlock(out, values);
	}

	private static String printRelationship(List<String> t) throws MatrixException {
		Store store = Store.get();
		if (t.size() < 3 || !store.schema.relationships.containsKey(t.get(2))) {
			throw new MatrixException("Relationship '" + (t.size() < 3 ? "" : t.get(2)) + "' does not exist");
		}
		String rel = t.get(2);
		Output out = output(t, 3, true);
		List<List<String>> values = new ArrayList<List<String>>();
		for (String select : out.selects) {
			switch (select) {
			case "compositional":
				values.add(Arrays.asList(store.isCompositional(rel) ? "TRUE" : "FALSE"));
				break;
			default:
				values.add(new ArrayList<String>());
			}
		}
		return adminBlock(out, values);
	}

	private static String printTransaction(Context ctx, List<String> t) throws MatrixException {
		int i = 2;
		if (lower(t, i).equals("report")) {
			i++;
		}
		if (!lower(t, i).equals("select") || !lower(t, i + 1).equals("businessobject") || !lower(t, i + 2).equals("json")) {
			throw new MatrixException("Only 'print transaction report select businessobject json' is understood");
		}
		i += 3;
		if (i < t.size()) {
			throw new MatrixException("'" + t.get(i) + "' not understood");
		}
		if (null == ctx || !ctx.isTransactionActive()) {
			return "";
		}
		Map<String, Set<String>> report = ctx.transactionReport();
		JsonArrayBuilder entries = Json.createArrayBuilder();
		for (Map.Entry<String, Set<String>> e : report.entrySet()) {
			JsonArrayBuilder reasons = Json.createArrayBuilder();
			for (String reason : e.getValue()) {
				reasons.add(reason);
			}
			JsonObjectBuilder entry = Json.createObjectBuilder().add("businessobject", e.getKey()).add("modreasons", reasons);
			entries.add(entry);
		}
		return Json.createObjectBuilder().add("report", entries).build().toString();
	}
}
