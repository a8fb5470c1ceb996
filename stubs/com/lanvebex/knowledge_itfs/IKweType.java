// Stand-in for the knowledge engine's type interface (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

/**
 * A type of the knowledge dictionary: a value type, a magnitude, the list type or a parameter
 * interface.
 */
public interface IKweType {

	/** The name the dictionary knows the type by. */
	String getName();

	/**
	 * True when this type is the named type or derives from it, directly or not. Reflexive; an
	 * unknown or null name gives false.
	 */
	boolean isaKindOf(String typeName);

	/**
	 * Creates a value of this type: only the "List" type with a null initial value, whose
	 * instanceValue() is a new, empty, mutable IKweList.
	 */
	IKweValue createValue(Context context, Object initialValue);
}
