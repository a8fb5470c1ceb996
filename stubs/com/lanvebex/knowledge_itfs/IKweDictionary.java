// Stand-in for the knowledge engine's dictionary interface (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

import java.util.Map;

import matrix.db.Context;

/**
 * The dictionary of types, magnitudes and units.
 */
public interface IKweDictionary {

	/** The type of that name (a magnitude name gives the magnitude), or null when unknown. */
	IKweType findType(Context context, String name);

	/** The magnitude of that name, or null when unknown or not a magnitude. */
	IKweMagnitude findMagnitude(Context context, String name);

	/** The unit of that name, in any magnitude, or null. */
	IKweUnit findUnit(Context context, String unitName);

	/** The unit of that symbol, in any magnitude, or null. */
	IKweUnit findUnitBySymbol(Context context, String symbol);

	/** All the magnitudes, by name. The map is the caller's own. */
	Map<String, IKweMagnitude> getMagnitudes(Context context);
}
