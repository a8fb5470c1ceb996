// Stand-in for the PLM server's API (in memory), written from its callers: the select
// expressions and where clauses read against the in-memory database.
package matrix.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

/**
 * A select is a chain of tokens separated by dots (dots inside brackets do not count), each a
 * name with an optional bracketed argument, read from a business object or a relationship.
 *
 * <p>On a business object: type, name, revision, id, physicalid, owner, policy, majorrevision,
 * interface[glob] (then .name), attribute[A] (one value per value of a multi-valued attribute;
 * then .inputvalue, .inputunit), from[relPattern] and to[relPattern] (the relationships whose
 * FROM / TO end is the object), majorids[] (one entry per major revision of the family, oldest
 * first; then .bestsofar for its latest revision), access (then .businessobject and .access).
 *
 * <p>On a relationship: type, name, id, physicalid, attribute[A], from[typePattern] and
 * to[typePattern] (its ends, "*" for any type).
 *
 * <p>"[connection]" after a property name only says that it is read from the current item. A
 * select that ends on from[..] or to[..] gives one value, True or False (whether anything is
 * there). A select that does not parse, or reaches nothing, gives no value.
 */
final class Selects {

	private Selects() {
	}

	private static final Pattern TOKEN = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)(?:\\[([^\\]]*)\\])?");

	private static final class Token {
		final String name;
		final String arg;

		Token(String name, String arg) {
			this.name = name;
			this.arg = arg;
		}
	}

	private static final class Value {
		final String text;

		Value(String text) {
			this.text = text;
		}
	}

	private static final class Itf {
		final String name;

		Itf(String name) {
			this.name = name;
		}
	}

	private static final class Major {
		final List<Store.Obj> revisions;

		Major(List<Store.Obj> revisions) {
			this.revisions = revisions;
		}
	}

	private static final class AccessItem {
		final Store.Access access;

		AccessItem(Store.Access access) {
			this.access = access;
		}
	}

	/** @return the values of the select read from root (a Store.Obj or a Store.Rel) */
	static List<String> evaluate(Store store, Object root, String select) {
		synchronized (store) {
			List<Token> tokens = parse(select);
			if (null == tokens || tokens.isEmpty()) {
				return new ArrayList<String>();
			}
			List<Object> items = Collections.singletonList(root);
			for (Token token : tokens) {
				List<Object> next = new ArrayList<Object>();
				for (Object item : items) {
					List<Object> step = step(store, item, token);
					if (null == step) {
						return new ArrayList<String>();
					}
					next.addAll(step);
				}
				items = next;
			}
			List<String> result = new ArrayList<String>();
			if (isNavigation(tokens.get(tokens.size() - 1))) {
				result.add(items.isEmpty() ? "False" : "True");
				return result;
			}
			for (Object item : items) {
				result.add(text(item));
			}
			return result;
		}
	}

	private static boolean isNavigation(Token token) {
		return token.name.equals("from") || token.name.equals("to");
	}

	private static List<Token> parse(String select) {
		if (null == select) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int depth = 0;
		for (char c : select.trim().toCharArray()) {
			if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			}
			if (c == '.' && depth == 0) {
				parts.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		parts.add(current.toString());
		List<Token> tokens = new ArrayList<Token>();
		for (String part : parts) {
			Matcher m = TOKEN.matcher(part);
			if (!m.matches()) {
				return null;
			}
			tokens.add(new Token(m.group(1), m.group(2)));
		}
		return tokens;
	}

	private static String text(Object item) {
		if (item instanceof Value) {
			return ((Value) item).text;
		}
		if (item instanceof Itf) {
			return ((Itf) item).name;
		}
		if (item instanceof Store.Obj) {
			return ((Store.Obj) item).id;
		}
		if (item instanceof Store.Rel) {
			return ((Store.Rel) item).id;
		}
		return "";
	}

	private static boolean plainArg(Token t) {
		return null == t.arg || t.arg.equals("connection");
	}

	private static List<Object> one(String value) {
		List<Object> result = new ArrayList<Object>();
		result.add(new Value(null == value ? "" : value));
		return result;
	}

	private static List<Object> values(List<String> values) {
		List<Object> result = new ArrayList<Object>();
		if (null != values) {
			for (String v : values) {
				result.add(new Value(v));
			}
		}
		return result;
	}

	/** @return the items reached from item through token, or null if the token does not apply */
	private static List<Object> step(Store store, Object item, Token t) {
		if (item instanceof Store.Obj) {
			return stepObject(store, (Store.Obj) item, t);
		}
		if (item instanceof Store.Rel) {
			return stepRel(store, (Store.Rel) item, t);
		}
		if (item instanceof Itf) {
			return t.name.equals("name") && plainArg(t) ? one(((Itf) item).name) : null;
		}
		if (item instanceof Value) {
			return stepValue((Value) item, t);
		}
		if (item instanceof Major) {
			List<Store.Obj> revisions = ((Major) item).revisions;
			if (t.name.equals("bestsofar") && null == t.arg) {
				return new ArrayList<Object>(revisions.subList(revisions.size() - 1, revisions.size()));
			}
			return null;
		}
		if (item instanceof AccessItem) {
			Store.Access access = ((AccessItem) item).access;
			if (t.name.equals("businessobject") && null == t.arg) {
				List<Object> result = new ArrayList<Object>();
				Store.Obj from = store.findObject(access.fromId);
				if (null != from) {
					result.add(from);
				}
				return result;
			}
			if (t.name.equals("access") && null == t.arg) {
				return values(access.rights);
			}
			return null;
		}
		return null;
	}

	private static List<Object> stepObject(Store store, Store.Obj o, Token t) {
		switch (t.name) {
		case "type":
			return plainArg(t) ? one(o.type) : null;
		case "name":
			return plainArg(t) ? one(o.name) : null;
		case "revision":
			return plainArg(t) ? one(o.revision) : null;
		case "id":
			return plainArg(t) ? one(o.id) : null;
		case "physicalid":
			return plainArg(t) ? one(o.pid) : null;
		case "owner":
			return plainArg(t) ? one(o.owner) : null;
		case "policy":
			return plainArg(t) ? one(o.policy) : null;
		case "majorrevision":
			return plainArg(t) ? one(store.majorRevision(o)) : null;
		case "interface": {
			List<Object> result = new ArrayList<Object>();
			for (String itf : o.interfaces) {
				if (null == t.arg || t.arg.isEmpty() || glob(t.arg, itf, false)) {
					result.add(new Itf(itf));
				}
			}
			return result;
		}
		case "attribute":
			if (null == t.arg || t.arg.isEmpty()) {
				return null;
			}
			return values(store.attributeValues(o, t.arg));
		case "from":
		case "to": {
			List<Object> result = new ArrayList<Object>();
			for (Store.Rel r : store.relationships(o, t.name.equals("from"))) {
				if (null == t.arg || t.arg.isEmpty() || matchesList(t.arg, r.type)) {
					result.add(r);
				}
			}
			return result;
		}
		case "majorids": {
			if (null != t.arg && !t.arg.isEmpty()) {
				return null;
			}
			List<Object> result = new ArrayList<Object>();
			for (List<Store.Obj> group : store.majorGroups(o)) {
				result.add(new Major(group));
			}
			return result;
		}
		case "access": {
			if (null != t.arg) {
				return null;
			}
			List<Object> result = new ArrayList<Object>();
			for (Store.Access a : o.access) {
				result.add(new AccessItem(a));
			}
			return result;
		}
		default:
			return null;
		}
	}

	private static List<Object> stepRel(Store store, Store.Rel r, Token t) {
		switch (t.name) {
		case "type":
		case "name":
			return plainArg(t) ? one(r.type) : null;
		case "id":
			return plainArg(t) ? one(r.id) : null;
		case "physicalid":
			return plainArg(t) ? one(r.pid) : null;
		case "attribute":
			if (null == t.arg || t.arg.isEmpty()) {
				return null;
			}
			return values(store.attributeValues(r, t.arg));
		case "from":
		case "to": {
			List<Object> result = new ArrayList<Object>();
			Store.Obj end = store.findObject(t.name.equals("from") ? r.fromId : r.toId);
			if (null != end && (null == t.arg || t.arg.isEmpty() || matchesList(t.arg, end.type))) {
				result.add(end);
			}
			return result;
		}
		default:
			return null;
		}
	}

	private static List<Object> stepValue(Value v, Token t) {
		if (null != t.arg) {
			return null;
		}
		String text = v.text;
		switch (t.name) {
		case "inputvalue": {
			List<Object> result = new ArrayList<Object>();
			String trimmed = text.trim();
			if (!trimmed.isEmpty()) {
				int space = trimmed.indexOf(' ');
				result.add(new Value(space < 0 ? trimmed : trimmed.substring(0, space)));
			}
			return result;
		}
		case "inputunit": {
			List<Object> result = new ArrayList<Object>();
			String trimmed = text.trim();
			int space = trimmed.indexOf(' ');
			if (space > 0 && !trimmed.substring(space + 1).trim().isEmpty()) {
				result.add(new Value(trimmed.substring(space + 1).trim()));
			}
			return result;
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- patterns

	/** @return whether the name matches one of the comma-separated glob patterns ("*" for any) */
	static boolean matchesList(String patterns, String name) {
		for (String p : patterns.split(",")) {
			if (glob(p.trim(), name, false)) {
				return true;
			}
		}
		return false;
	}

	/** Glob match with * and ?, optionally ignoring case. */
	static boolean glob(String pattern, String text, boolean ignoreCase) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		int flags = Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		return Pattern.compile(regex.toString(), flags).matcher(text).matches();
	}

	// ---------------------------------------------------------------- where clauses

	/** Reads the values of a select on one item of a query (an object, or an admin object). */
	interface Reader {
		List<String> read(String select);
	}

	/**
	 * Evaluates a where clause: comparisons joined with && (or AND). A comparison is "select op
	 * literal" with op == or smatchlist (glob, followed by the list and its separator). It holds
	 * when one of the select's values satisfies it (a select with no value is read as ""). A
	 * clause wholly in double quotes is unquoted first.
	 */
	static boolean where(String clause, Reader reader) throws MatrixException {
		String text = clause.trim();
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		WhereParser parser = new WhereParser(tokenize(text), reader);
		boolean result = parser.expression();
		if (parser.pos != parser.tokens.size()) {
			throw new MatrixException("Where clause not understood: " + clause);
		}
		return result;
	}

	private static final class WhereToken {
		final String text;
		final boolean quoted;

		WhereToken(String text, boolean quoted) {
			this.text = text;
			this.quoted = quoted;
		}
	}

	private static List<WhereToken> tokenize(String text) throws MatrixException {
		List<WhereToken> tokens = new ArrayList<WhereToken>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				int end = text.indexOf(c, i + 1);
				if (end < 0) {
					throw new MatrixException("Unclosed quote in where clause: " + text);
				}
				tokens.add(new WhereToken(text.substring(i + 1, end), true));
				i = end + 1;
			} else if (text.startsWith("&&", i) || text.startsWith("==", i)) {
				tokens.add(new WhereToken(text.substring(i, i + 2), false));
				i += 2;
			} else {
				StringBuilder word = new StringBuilder();
				int depth = 0;
				while (i < n) {
					char d = text.charAt(i);
					if (depth == 0 && (Character.isWhitespace(d) || d == '=' || d == '&' || d == '\'' || d == '"')) {
						break;
					}
					if (d == '[') {
						depth++;
					} else if (d == ']') {
						depth--;
					}
					word.append(d);
					i++;
				}
				if (word.length() == 0) {
					throw new MatrixException("Where clause not understood: " + text);
				}
				tokens.add(new WhereToken(word.toString(), false));
			}
		}
		return tokens;
	}

	private static final class WhereParser {
		final List<WhereToken> tokens;
		final Reader reader;
		int pos = 0;

		WhereParser(List<WhereToken> tokens, Reader reader) {
			this.tokens = tokens;
			this.reader = reader;
		}

		private boolean at(String... words) {
			if (pos >= tokens.size() || tokens.get(pos).quoted) {
				return false;
			}
			for (String w : words) {
				if (tokens.get(pos).text.equalsIgnoreCase(w)) {
					return true;
				}
			}
			return false;
		}

		private WhereToken take() throws MatrixException {
			if (pos >= tokens.size()) {
				throw new MatrixException("Where clause ends too early");
			}
			return tokens.get(pos++);
		}

		boolean expression() throws MatrixException {
			boolean result = factor();
			while (at("&&", "AND")) {
				pos++;
				boolean right = factor();
				result = result && right;
			}
			return result;
		}

		private boolean factor() throws MatrixException {
			WhereToken left = take();
			List<String> values = left.quoted ? Collections.singletonList(left.text) : reader.read(left.text);
			if (values.isEmpty()) {
				values = Collections.singletonList("");
			}
			String op = take().text.toLowerCase(Locale.ROOT);
			String literal = take().text;
			String separator = null;
			if (op.equals("smatchlist")) {
				separator = take().text;
			}
			for (String value : values) {
				if (compare(value, op, literal, separator)) {
					return true;
				}
			}
			return false;
		}

		private static boolean compare(String value, String op, String literal, String separator) throws MatrixException {
			switch (op) {
			case "==":
				return isBoolean(literal) ? value.equalsIgnoreCase(literal) : value.equals(literal);
			case "smatchlist":
				for (String item : literal.split(Pattern.quote(separator), -1)) {
					if (glob(item.trim(), value, false)) {
						return true;
					}
				}
				return false;
			default:
				throw new MatrixException("Unknown operator '" + op + "' in where clause");
			}
		}

		private static boolean isBoolean(String literal) {
			return literal.equalsIgnoreCase("TRUE") || literal.equalsIgnoreCase("FALSE");
		}
	}
}
