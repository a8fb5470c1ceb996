// Stand-in for the knowledge engine's magnitudes (in memory), written from their callers.
package com.lanvebex.knowledge_itfs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A magnitude: a kind of "Magnitude" and "Real" whose values are dimensions held in its MKS unit.
 */
class KweMagnitudeImpl extends KweTypeImpl implements IKweMagnitude {

	private final double _epsilon;
	private final KweUnitImpl _mksUnit;
	private final List<KweUnitImpl> _units = new ArrayList<KweUnitImpl>();

	KweMagnitudeImpl(String name, double epsilon, KweUnitImpl mksUnit, IKweType... parents) {
		super(name, KweValueImpl.Kind.DIMENSION, parents);
		_epsilon = epsilon;
		_mksUnit = mksUnit;
		_units.add(mksUnit);
	}

	/** Adds a unit; its symbol must be new within the magnitude. */
	KweMagnitudeImpl addUnit(KweUnitImpl unit) {
		for (KweUnitImpl u : _units) {
			if (u.getSymbol().equals(unit.getSymbol()))
				throw new IllegalArgumentException("Unit symbol '" + unit.getSymbol() + "' already used in " + getName());
		}
		_units.add(unit);
		return this;
	}

	List<KweUnitImpl> units() {
		return Collections.unmodifiableList(_units);
	}

	@Override
	public IKweUnit[] getUnits() {
		return _units.toArray(new IKweUnit[0]);
	}

	@Override
	public IKweUnit getMKSUnit() {
		return _mksUnit;
	}

	@Override
	public double getEpsilon() {
		return _epsilon;
	}
}
