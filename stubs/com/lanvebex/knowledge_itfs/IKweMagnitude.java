// Stand-in for the knowledge engine's magnitude interface (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

/**
 * A physical magnitude (LENGTH, TIME, ...). A magnitude is a type, a kind of "Magnitude" and of
 * "Real"; its values are held in its MKS unit.
 */
public interface IKweMagnitude extends IKweType {

	/** All the units of the magnitude, the MKS one included. Never null. */
	IKweUnit[] getUnits();

	/** The unit the values are stored in. Never null. */
	IKweUnit getMKSUnit();

	/** Comparison tolerance, in MKS: |a - b| <= epsilon counts as equal. */
	double getEpsilon();
}
