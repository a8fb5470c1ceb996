// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

/** The session of a Context: only its language is read. */
public class Session {

	private final String language;

	Session(String language) {
		this.language = language;
	}

	/** @return the session language, "en" */
	public String getLanguage() {
		return language;
	}
}
