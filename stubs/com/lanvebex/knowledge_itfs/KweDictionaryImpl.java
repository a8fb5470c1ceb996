// Stand-in for the knowledge engine's dictionary (in memory, built in code), written from its callers.
package com.lanvebex.knowledge_itfs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import matrix.db.Context;

/**
 * A small, fixed dictionary:
 * <ul>
 * <li>the value types Boolean, Integer, Real and String (disjoint: Integer is not a Real), the
 * type List, and the abstract type Magnitude;</li>
 * <li>the magnitudes LENGTH, MASS, TIME, ANGLE and Ratio, each a kind of Magnitude and of Real,
 * with their units (the MKS one first);</li>
 * <li>the abstract interfaces PlmParameterMagnitude and FormattedStringParameter;</li>
 * <li>the parameter interfaces &lt;D&gt;Parameter for every value type and magnitude D (a kind
 * of PlmParameterMagnitude and of D), SubjectivityParameter (a kind of StringParameter) and
 * RGB/CMYK/HEXFormattedStringParameter (kinds of FormattedStringParameter and
 * StringParameter);</li>
 * <li>the other interfaces of the schema, ParameterObjective and CharacteristicAggregation.</li>
 * </ul>
 * Names and symbols are matched exactly. Unit symbols are unique across the whole dictionary.
 */
class KweDictionaryImpl implements IKweDictionary {

	static final String BOOLEAN = "Boolean";
	static final String INTEGER = "Integer";
	static final String REAL = "Real";
	static final String STRING = "String";
	static final String LIST = "List";
	static final String MAGNITUDE = "Magnitude";
	static final String PARAMETER_ANCESTOR = "PlmParameterMagnitude";
	static final String FORMATTED_STRING = "FormattedStringParameter";
	static final String PARAMETER_SUFFIX = "Parameter";

	/** Comparison tolerance of every magnitude, in its MKS unit. */
	static final double EPSILON = 1.0E-9;

	private final Map<String, IKweType> _types = new LinkedHashMap<String, IKweType>();
	private final Map<String, KweMagnitudeImpl> _magnitudes = new LinkedHashMap<String, KweMagnitudeImpl>();

	KweDictionaryImpl() {
		// Value types, List and the abstract Magnitude
		IKweType tBoolean = add(new KweTypeImpl(BOOLEAN, KweValueImpl.Kind.BOOLEAN));
		IKweType tInteger = add(new KweTypeImpl(INTEGER, KweValueImpl.Kind.INTEGER));
		IKweType tReal = add(new KweTypeImpl(REAL, KweValueImpl.Kind.REAL));
		IKweType tString = add(new KweTypeImpl(STRING, KweValueImpl.Kind.STRING));
		add(new KweTypeImpl(LIST, KweValueImpl.Kind.LIST));
		IKweType tMagnitude = add(new KweTypeImpl(MAGNITUDE, null));

		// Magnitudes and their units; a linear unit is worth numerator / denominator MKS units
		addMagnitude(new KweMagnitudeImpl("LENGTH", EPSILON, KweUnitImpl.mks("METER", "m"), tMagnitude, tReal)
				.addUnit(KweUnitImpl.linear("MILLIMETER", "mm", 1, 1000))
				.addUnit(KweUnitImpl.linear("CENTIMETER", "cm", 1, 100))
				.addUnit(KweUnitImpl.linear("INCH", "in", 0.0254, 1)));
		addMagnitude(new KweMagnitudeImpl("MASS", EPSILON, KweUnitImpl.mks("KILOGRAM", "kg"), tMagnitude, tReal)
				.addUnit(KweUnitImpl.linear("GRAM", "g", 1, 1000)));
		addMagnitude(new KweMagnitudeImpl("TIME", EPSILON, KweUnitImpl.mks("SECOND", "s"), tMagnitude, tReal)
				.addUnit(KweUnitImpl.linear("MINUTE", "min", 60, 1))
				.addUnit(KweUnitImpl.linear("HOUR", "h", 3600, 1))
				.addUnit(KweUnitImpl.hhmmss("hhmmss", "hhmmss")));
		addMagnitude(new KweMagnitudeImpl("ANGLE", EPSILON, KweUnitImpl.mks("RADIAN", "rad"), tMagnitude, tReal)
				.addUnit(KweUnitImpl.linear("DEGREE", "deg", Math.PI, 180)));
		addMagnitude(new KweMagnitudeImpl("Ratio", EPSILON, KweUnitImpl.mks("RATIO", "ratio"), tMagnitude, tReal)
				.addUnit(KweUnitImpl.linear("PERCENTAGE", "%", 1, 100)));

		// Parameter interfaces
		IKweType tAncestor = add(new KweTypeImpl(PARAMETER_ANCESTOR, null));
		IKweType tFormatted = add(new KweTypeImpl(FORMATTED_STRING, null));
		IKweType[] valueTypes = { tBoolean, tInteger, tReal, tString };
		for (IKweType t : valueTypes)
			add(new KweTypeImpl(t.getName() + PARAMETER_SUFFIX, null, tAncestor, t));
		for (IKweType t : _magnitudes.values())
			add(new KweTypeImpl(t.getName() + PARAMETER_SUFFIX, null, tAncestor, t));
		IKweType tStringParameter = _types.get(STRING + PARAMETER_SUFFIX);
		add(new KweTypeImpl("SubjectivityParameter", null, tStringParameter));
		for (String format : new String[] { "RGB", "CMYK", "HEX" })
			add(new KweTypeImpl(format + FORMATTED_STRING, null, tFormatted, tStringParameter));

		// The other interfaces of the schema, which are no parameter dimensions
		add(new KweTypeImpl("ParameterObjective", null));
		add(new KweTypeImpl("CharacteristicAggregation", null));
	}

	private IKweType add(IKweType type) {
		if (null != _types.put(type.getName(), type))
			throw new IllegalStateException("Type '" + type.getName() + "' defined twice");
		return type;
	}

	private void addMagnitude(KweMagnitudeImpl magnitude) {
		for (KweUnitImpl unit : magnitude.units()) {
			if (null != findUnitBySymbol(null, unit.getSymbol()))
				throw new IllegalStateException("Unit symbol '" + unit.getSymbol() + "' defined twice");
		}
		add(magnitude);
		_magnitudes.put(magnitude.getName(), magnitude);
	}

	/** A type the dictionary is known to have. */
	IKweType type(String name) {
		return _types.get(name);
	}

	@Override
	public IKweType findType(Context context, String name) {
		return null == name ? null : _types.get(name);
	}

	@Override
	public IKweMagnitude findMagnitude(Context context, String name) {
		return null == name ? null : _magnitudes.get(name);
	}

	@Override
	public IKweUnit findUnit(Context context, String unitName) {
		return _findUnit(unit -> unit.getName().equals(unitName));
	}

	@Override
	public IKweUnit findUnitBySymbol(Context context, String symbol) {
		return _findUnit(unit -> unit.getSymbol().equals(symbol));
	}

	/** The first unit of any magnitude that matches, or null */
	private IKweUnit _findUnit(Predicate<KweUnitImpl> matches) {
		for (KweMagnitudeImpl magnitude : _magnitudes.values()) {
			for (KweUnitImpl unit : magnitude.units()) {
				if (matches.test(unit))
					return unit;
			}
		}
		return null;
	}

	@Override
	public Map<String, IKweMagnitude> getMagnitudes(Context context) {
		return new LinkedHashMap<String, IKweMagnitude>(_magnitudes);
	}
}
