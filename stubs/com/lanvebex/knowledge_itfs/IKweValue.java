// Stand-in for the knowledge engine's value interface (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

/**
 * A value: Boolean, Integer, Real, String, dimension (a Real number in the MKS unit of a
 * magnitude) or List.
 */
public interface IKweValue {

	/**
	 * The storage text, with no quotes and no unit: the raw text of a String, "5" for an Integer,
	 * String.valueOf(double) for a Real or a dimension (in MKS), "true"/"false" for a Boolean.
	 */
	String asString();

	/** The raw text of a String value (the storage text for the other kinds). */
	String stringValue();

	int intValue();

	/** The number of a Real, Integer or dimension value (in MKS for a dimension). */
	double realValue();

	boolean booleanValue();

	/** Changes a Real or dimension value in place. */
	void setRealValue(double value);

	/**
	 * Value equality: same text for Strings, same truth for Booleans, same number across Real,
	 * Integer and dimension values, item by item for Lists.
	 */
	boolean compare(IKweValue other);

	/** The Java object behind the value; for a List value, its IKweList. */
	Object instanceValue();
}
