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
	 * Creates a value of this type. For the "List" type the value's instanceValue() is a new,
	 * empty, mutable IKweList. The initial value may be null (the type's zero value).
	 */
	IKweValue createValue(Context context, Object initialValue);
}
