// Stand-in for the PLM server's API (in memory), written from its callers.
package com.matrixone.apps.domain.util;

import matrix.util.StringList;

/** Text helpers. */
public final class FrameworkUtil {

	private FrameworkUtil() {
	}

	/**
	 * Splits the text on the separator, taken literally (not as a regular expression), keeping
	 * the order and the empty pieces between two separators. An empty or null text gives an
	 * empty list.
	 */
	public static StringList split(String text, String separator) {
		StringList result = new StringList();
		if (null == text || text.isEmpty()) {
			return result;
		}
		if (null == separator || separator.isEmpty()) {
			result.add(text);
			return result;
		}
		int start = 0;
		int pos;
		while ((pos = text.indexOf(separator, start)) >= 0) {
			result.add(text.substring(start, pos));
			start = pos + separator.length();
		}
		result.add(text.substring(start));
		return result;
	}
}
