// Stand-in for the change-event service (in memory, kept on the Context), written from its callers.
package com.lanvebex.i3dx.lwc;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Change events are logged inside a user fact: beginUserfact, logEvents (any number of times),
 * endUserfact. At most one user fact is open at a time in a session. The open user fact and the
 * events of the ended ones are kept in the Context's session data, so that they can be read back
 * with getLoggedEvents.
 */
public final class LWCServices {

	/** Session data key of this service's state (a SessionState), made on first use. */
	static final String SESSION_KEY = "LWCServices.state";

	/** What the service keeps in a session: the events of the open user fact (null when none is open) and of the ended ones. */
	private static final class SessionState {
		private List<LWCEvent> _open = null;
		private final List<LWCEvent> _ended = new ArrayList<LWCEvent>();
	}

	private LWCServices() {
	}

	/** True when a user fact is open in this session. */
	public static boolean isUserFactStarted(Context context) {
		SessionState state = _state(context);
		return null != state._open;
	}

	/**
	 * Opens a user fact.
	 * @param kind the kind of change, e.g. "MODIFY"
	 * @param label a label, may be empty
	 * @throws Exception if a user fact is already open
	 */
	public static void beginUserfact(Context context, String kind, String label) throws Exception {
		SessionState state = _state(context);
		if (null != state._open)
			throw new Exception("A user fact is already started");
		state._open = new ArrayList<LWCEvent>();
	}

	/**
	 * Logs the events in the open user fact.
	 * @throws Exception if no user fact is open
	 */
	public static void logEvents(Context context, List<LWCEvent> events) throws Exception {
		SessionState state = _state(context);
		if (null == state._open)
			throw new Exception("No user fact is started: events can only be logged inside a user fact");
		if (null != events)
			state._open.addAll(events);
	}

	/**
	 * Closes the open user fact; its events become readable with getLoggedEvents.
	 * @throws Exception if no user fact is open
	 */
	public static void endUserfact(Context context) throws Exception {
		SessionState state = _state(context);
		if (null == state._open)
			throw new Exception("No user fact is started");
		state._ended.addAll(state._open);
		state._open = null;
	}

	/** The events of the user facts ended in this session, in the order they were logged (a copy). */
	public static List<LWCEvent> getLoggedEvents(Context context) {
		return new ArrayList<LWCEvent>(_state(context)._ended);
	}

	private static SessionState _state(Context context) {
		SessionState state = (SessionState) context.getSessionData(SESSION_KEY);
		if (null == state) {
			state = new SessionState();
			context.setSessionData(SESSION_KEY, state);
		}
		return state;
	}
}
