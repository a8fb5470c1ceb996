// Stand-in for the knowledge engine's list interface (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

/**
 * A mutable list of values. Positions start at 1.
 */
public interface IKweList {

	int GetSize();

	/** The live element at pos (1 to GetSize()): changing it changes the list's element. */
	IKweValue GetItem(int pos);

	/**
	 * Inserts the value so that it lands at pos, shifting the items from pos on. A position past
	 * the end appends; a position below 1 inserts first.
	 */
	void InsertItem(int pos, IKweValue value);

	/** The position (from 1) of the first item equal in value to the given one, or 0. */
	int FindItem(IKweValue value);
}
