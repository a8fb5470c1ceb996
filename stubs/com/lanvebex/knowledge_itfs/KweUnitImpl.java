// Stand-in for the knowledge engine's units (in memory), written from their callers.
package com.lanvebex.knowledge_itfs;

import java.util.function.DoubleUnaryOperator;

/**
 * A unit: its name, its symbol and its conversions to and from the MKS unit of its magnitude.
 */
class KweUnitImpl implements IKweUnit {

	private final String _name;
	private final String _symbol;
	private final DoubleUnaryOperator _toMKS;
	private final DoubleUnaryOperator _fromMKS;

	private KweUnitImpl(String name, String symbol, DoubleUnaryOperator toMKS, DoubleUnaryOperator fromMKS) {
		_name = name;
		_symbol = symbol;
		_toMKS = toMKS;
		_fromMKS = fromMKS;
	}

	/** The MKS unit of a magnitude: both conversions are the identity. */
	static KweUnitImpl mks(String name, String symbol) {
		return new KweUnitImpl(name, symbol, x -> x, x -> x);
	}

	/**
	 * A unit of which one is worth numerator / denominator MKS units. The factor is kept as a
	 * fraction so that, say, millimetres divide by 1000 exactly instead of multiplying by 0.001.
	 */
	static KweUnitImpl linear(String name, String symbol, double numerator, double denominator) {
		return new KweUnitImpl(name, symbol, x -> x * numerator / denominator, x -> x * denominator / numerator);
	}

	/**
	 * A time written as the digits hhmmss (13045 is 1 h 30 min 45 s), to and from seconds. The
	 * sign applies to the whole; a fraction belongs to the seconds.
	 */
	static KweUnitImpl hhmmss(String name, String symbol) {
		return new KweUnitImpl(name, symbol, x -> {
			double a = Math.abs(x);
			double h = Math.floor(a / 10000);
			double m = Math.floor((a - h * 10000) / 100);
			double s = a - h * 10000 - m * 100;
			return Math.signum(x) * (h * 3600 + m * 60 + s);
		}, x -> {
			double a = Math.abs(x);
			double h = Math.floor(a / 3600);
			double m = Math.floor((a - h * 3600) / 60);
			double s = a - h * 3600 - m * 60;
			return Math.signum(x) * (h * 10000 + m * 100 + s);
		});
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getSymbol() {
		return _symbol;
	}

	@Override
	public double convert(double valueInThisUnit) {
		return _toMKS.applyAsDouble(valueInThisUnit);
	}

	@Override
	public double value(double valueInMKS) {
		return _fromMKS.applyAsDouble(valueInMKS);
	}
}
