// Stand-in for the change-event service (in memory, kept on the Context), written from its callers.
package com.lanvebex.i3dx.lwc;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Change events are logged inside a user fact: beginUserfact, logEvents (any number of times),
 * endUserfact. At most one user fact is open at a time in a session. The open user fact and the
 * ended ones are kept in the Context's session data, so that they can be read back with
 * getLoggedEvents and getEndedUserfacts.
 */
public final class LWCServices {

	/** Session data key of this service's state (a SessionState), made on first use. */
	static final String SESSION_KEY = "LWCServices.state";

	/** What the service keeps in a session: the open user fact and the ended ones. */
	private static final class SessionState {
		private UserFact _open = null;
		private final List<UserFact> _ended = new ArrayList<UserFact>();
	}

	/**
	 * A user fact: its kind, its label and the events logged in it.
	 */
	public static final class UserFact {
		private final String _kind;
		private final String _label;
		private final List<LWCEvent> _events = new ArrayList<LWCEvent>();

		UserFact(String kind, String label) {
			_kind = kind;
			_label = label;
		}

		public String getKind() {
			return _kind;
		}

		public String getLabel() {
			return _label;
		}

		/** The events logged in this user fact, in order (a copy). */
		public List<LWCEvent> getEvents() {
			return new ArrayList<LWCEvent>(_events);
		}

		@Override
		public String toString() {
			return _kind + " '" + _label + "' " + _events;
		}
	}

	private LWCServices() {
	}

	/** True when a user fact is open in this session. */
	public static boolean isUserFactStarted(Context context) {
		SessionState state = _state(context, false);
		return null != state && null != state._open;
	}

	/**
	 * Opens a user fact.
	 * @param kind the kind of change, e.g. "MODIFY"
	 * @param label a label, may be empty
	 * @throws Exception if a user fact is already open
	 */
	public static void beginUserfact(Context context, String kind, String label) throws Exception {
		SessionState state = _state(context, true);
		if (null != state._open)
			throw new Exception("A user fact is already started");
		state._open = new UserFact(kind, label);
	}

	/**
	 * Logs the events in the open user fact.
	 * @throws Exception if no user fact is open
	 */
	public static void logEvents(Context context, List<LWCEvent> events) throws Exception {
		SessionState state = _state(context, false);
		if (null == state || null == state._open)
			throw new Exception("No user fact is started: events can only be logged inside a user fact");
		if (null != events)
			state._open._events.addAll(events);
	}

	/**
	 * Closes the open user fact; its events become readable with getLoggedEvents.
	 * @throws Exception if no user fact is open
	 */
	public static void endUserfact(Context context) throws Exception {
		SessionState state = _state(context, false);
		if (null == state || null == state._open)
			throw new Exception("No user fact is started");
		state._ended.add(state._open);
		state._open = null;
	}

	/** The user facts ended in this session, in the order they ended (a copy). */
	public static List<UserFact> getEndedUserfacts(Context context) {
		SessionState state = _state(context, false);
		return null == state ? new ArrayList<UserFact>() : new ArrayList<UserFact>(state._ended);
	}

	/** The events of the user facts ended in this session, in the order they were logged (a copy). */
	public static List<LWCEvent> getLoggedEvents(Context context) {
		List<LWCEvent> events = new ArrayList<LWCEvent>();
		for (UserFact userfact : getEndedUserfacts(context))
			events.addAll(userfact._events);
		return events;
	}

	/** The events logged so far in the open user fact, or an empty list when none is open (a copy). */
	public static List<LWCEvent> getOpenUserfactEvents(Context context) {
		SessionState state = _state(context, false);
		return null == state || null == state._open ? new ArrayList<LWCEvent>() : state._open.getEvents();
	}

	/** Forgets the ended user facts of this session (an open one stays open). */
	public static void clearLoggedEvents(Context context) {
		SessionState state = _state(context, false);
		if (null != state)
			state._ended.clear();
	}

	private static SessionState _state(Context context, boolean create) {
		SessionState state = (SessionState) context.getSessionData(SESSION_KEY);
		if (null == state && create) {
			state = new SessionState();
			context.setSessionData(SESSION_KEY, state);
		}
		return state;
	}
}
