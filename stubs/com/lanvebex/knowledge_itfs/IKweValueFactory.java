// Stand-in for the knowledge engine's value factory interface (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

/**
 * Creates new, independent values.
 */
public interface IKweValueFactory {

	IKweValue createBoolean(Context context, boolean value);

	IKweValue createString(Context context, String value);

	IKweValue createInteger(Context context, int value);

	IKweValue createReal(Context context, double value);

	/** A value of the magnitude holding valueInMKS, unchanged. */
	IKweValue createDimension(Context context, IKweMagnitude magnitude, double valueInMKS);
}
