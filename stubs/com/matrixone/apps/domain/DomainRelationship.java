// Stand-in for the PLM server's API (in memory), written from its callers.
package com.matrixone.apps.domain;

import java.util.Hashtable;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.StandInDomain;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * A relationship with the domain layer's helpers. Relationship selects: type, name, id,
 * physicalid, attribute[A], and from / to followed by an object select (e.g.
 * "to.id[connection]"); "[connection]" only says that the select is read on the relationship.
 */
public class DomainRelationship extends Relationship {

	DomainRelationship(String relationshipId) {
		super(relationshipId);
	}

	/**
	 * @param relationshipId a relationship id or physical id
	 * @throws FrameworkException if no relationship has this id
	 */
	public static DomainRelationship newInstance(Context context, String relationshipId) throws FrameworkException {
		try {
			return new DomainRelationship(StandInDomain.relationshipId(relationshipId));
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	/** Removes the relationship. */
	public static void disconnect(Context context, String relationshipId) throws FrameworkException {
		try {
			StandInDomain.disconnect(context, relationshipId);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	/** @return every value of each select (possibly none), keyed by the select */
	public Hashtable<String, StringList> getRelationshipData(Context context, StringList selects) throws FrameworkException {
		Hashtable<String, StringList> result = new Hashtable<String, StringList>();
		try {
			for (String select : selects) {
				result.put(select, new StringList(StandInDomain.select(this, select)));
			}
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
		return result;
	}
}
