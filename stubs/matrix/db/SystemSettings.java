// Stand-in for the PLM server's API (in memory), written from its callers: the server's system
// settings, read from "emxSystem.properties" on the class path, which StandInDatabase may change.
package matrix.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class SystemSettings {

	static final String FILE = "emxSystem.properties";

	private static Properties settings;

	private SystemSettings() {
	}

	private static synchronized Properties settings() {
		if (null == settings) {
			Properties loaded = new Properties();
			try (InputStream in = SystemSettings.class.getClassLoader().getResourceAsStream(FILE)) {
				if (null != in) {
					loaded.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException("'" + FILE + "' cannot be read", e);
			}
			settings = loaded;
		}
		return settings;
	}

	static synchronized String get(String key) {
		String value = settings().getProperty(key);
		return null == value ? "" : value;
	}

	static synchronized void set(String key, String value) {
		if (null == value) {
			settings().remove(key);
		} else {
			settings().setProperty(key, value);
		}
	}
}
