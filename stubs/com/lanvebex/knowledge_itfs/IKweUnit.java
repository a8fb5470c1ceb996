// Stand-in for the knowledge engine's unit interface (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

/**
 * A unit of a magnitude. The symbol is the persistent identifier of the unit; the name is the
 * one the database writes after an attribute value.
 */
public interface IKweUnit {

	String getName();

	String getSymbol();

	/** Converts a number expressed in this unit to MKS: for millimetres, convert(25) = 0.025. */
	double convert(double valueInThisUnit);

	/** Converts an MKS number to this unit: for millimetres, value(0.025) = 25. */
	double value(double valueInMKS);
}
