// Stand-in for the PLM server's API (in memory), written from its callers.
package com.matrixone.apps.domain.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;
import matrix.db.StandInDomain;

/**
 * Translated texts, read from the properties files BUNDLE[_language].properties on the class
 * path, and the server's system settings (emxSystem.properties on the class path). A missing
 * bundle or key reads as "".
 */
public final class EnoviaResourceBundle {

	private EnoviaResourceBundle() {
	}

	/** @return the text of the key in the bundle for that locale, or "" */
	public static String getProperty(Context context, String bundle, Locale locale, String key) {
		ResourceBundle resources = load(bundle, locale);
		if (null == resources || null == key || !resources.containsKey(key)) {
			return "";
		}
		return resources.getString(key);
	}

	/** @return the system setting of the server, or "" */
	public static String getProperty(Context context, String key) throws FrameworkException {
		return StandInDomain.systemProperty(key);
	}

	/** @return the bundle for that language; getString gives "" for a missing key */
	public static ResourceBundle getBundle(Context context, String baseName, String language) {
		final ResourceBundle bundle = load(baseName, new Locale(null == language ? "" : language));
		return new ResourceBundle() {
			@Override
			protected Object handleGetObject(String key) {
				if (null != bundle && bundle.containsKey(key)) {
					return bundle.getObject(key);
				}
				return "";
			}

			@Override
			public Enumeration<String> getKeys() {
				return null == bundle ? Collections.emptyEnumeration() : bundle.getKeys();
			}
		};
	}

	private static ResourceBundle load(String baseName, Locale locale) {
		try {
			return ResourceBundle.getBundle(baseName, locale, EnoviaResourceBundle.class.getClassLoader(),
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
