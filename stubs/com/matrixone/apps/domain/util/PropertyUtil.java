// Stand-in for the PLM server's API (in memory), written from its callers.
package com.matrixone.apps.domain.util;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.StandInDomain;
import matrix.util.MatrixException;

/**
 * Schema names, admin properties and the session's run-time program environment (RPE)
 * variables. The RPE variables are kept on the Context (in its session data, under the key
 * RPE_SESSION_KEY); the global flag makes no difference.
 */
public final class PropertyUtil {

	/** Session data key under which the RPE variables of a Context are kept. */
	static final String RPE_SESSION_KEY = "PropertyUtil.RPE";

	private PropertyUtil() {
	}

	/**
	 * @param symbolicName "attribute_X" or "person_X" (X: the name without its spaces)
	 * @return the admin name (e.g. "User Agent" for "person_UserAgent"), or "" if there is none
	 */
	public static String getSchemaProperty(Context context, String symbolicName) {
		return StandInDomain.schemaProperty(symbolicName);
	}

	/** @return the property of the admin object (e.g. "person", user name), or null if unset */
	public static String getAdminProperty(Context context, String adminType, String adminName, String propertyName) throws FrameworkException {
		return StandInDomain.getAdminProperty(adminType, adminName, propertyName);
	}

	public static void setAdminProperty(Context context, String adminType, String adminName, String propertyName, String value) throws FrameworkException {
		try {
			StandInDomain.setAdminProperty(context, adminType, adminName, propertyName, value);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	/** @return the RPE variable of the session, or "" when unset */
	public static String getRPEValue(Context context, String name, boolean global) {
		String value = variables(context).get(name);
		return null == value ? "" : value;
	}

	/** Sets (or, with a null value, removes) an RPE variable of the session. */
	public static void setRPEValue(Context context, String name, String value, boolean global) {
		if (null == value) {
			variables(context).remove(name);
		} else {
			variables(context).put(name, value);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> variables(Context context) {
		Map<String, String> variables = (Map<String, String>) context.getSessionData(RPE_SESSION_KEY);
		if (null == variables) {
			variables = new HashMap<String, String>();
			context.setSessionData(RPE_SESSION_KEY, variables);
		}
		return variables;
	}
}
