// Stand-in for the change-event service's event (in memory), written from its callers.
package com.lanvebex.i3dx.lwc;

/**
 * A change event on an object, logged in a user fact with LWCServices.logEvents. The getters let
 * a test read the event back.
 */
public class LWCEvent {

	private final String _objectId;
	private final String _eventType;
	private final String _description;
	private String _ownerId = null;

	/**
	 * @param objectPhysicalId physical id of the object the event is about
	 * @param flag passed as given by the callers (always false in this project)
	 * @param eventType kind of change, e.g. "Create" or "Delete"
	 * @param description text of the event
	 */
	public LWCEvent(String objectPhysicalId, boolean flag, String eventType, String description) {
		_objectId = objectPhysicalId;
		_eventType = eventType;
		_description = description;
	}

	/** Sets the physical id of the object that owns the changed object. */
	public void setOwnerId(String ownerPhysicalId) {
		_ownerId = ownerPhysicalId;
	}

	public String getObjectId() {
		return _objectId;
	}

	public String getEventType() {
		return _eventType;
	}

	public String getDescription() {
		return _description;
	}

	/** The owner's physical id, or null when none was set. */
	public String getOwnerId() {
		return _ownerId;
	}
}
