// Stand-in for the knowledge engine's values (in memory), written from their callers.
package com.lanvebex.knowledge_itfs;

/**
 * A value of a dictionary type. Real and dimension values are mutable (setRealValue); the others
 * never change.
 */
class KweValueImpl implements IKweValue {

	/** What a value holds, and so how it reads and compares. */
	enum Kind {
		BOOLEAN, INTEGER, REAL, STRING, DIMENSION, LIST
	}

	private final IKweType _type;
	private final Kind _kind;
	/** Boolean, Integer, Double (MKS for a dimension), String or KweListImpl. */
	private Object _value;

	KweValueImpl(IKweType type, Kind kind, Object value) {
		_type = type;
		_kind = kind;
		_value = value;
	}

	private boolean isNumeric() {
		return Kind.INTEGER == _kind || Kind.REAL == _kind || Kind.DIMENSION == _kind;
	}

	private UnsupportedOperationException notFor(String what) {
		return new UnsupportedOperationException(what + " is not available on a " + _type.getName() + " value");
	}

	@Override
	public String asString() {
		switch (_kind) {
		case LIST: {
			KweListImpl list = (KweListImpl) _value;
			StringBuilder sb = new StringBuilder("[");
			for (int i = 1; i <= list.GetSize(); i++) {
				if (i > 1)
					sb.append(", ");
				IKweValue item = list.GetItem(i);
				sb.append(null == item ? "null" : item.asString());
			}
			return sb.append(']').toString();
		}
		case REAL:
		case DIMENSION:
			return String.valueOf(((Double) _value).doubleValue());
		default:
			// String: the raw text; Integer: plain decimal; Boolean: "true" or "false"
			return String.valueOf(_value);
		}
	}

	@Override
	public String stringValue() {
		return asString();
	}

	@Override
	public int intValue() {
		switch (_kind) {
		case INTEGER:
			return ((Integer) _value).intValue();
		case REAL:
		case DIMENSION:
			return ((Double) _value).intValue();
		case BOOLEAN:
			return ((Boolean) _value).booleanValue() ? 1 : 0;
		case STRING:
			return Integer.parseInt(((String) _value).trim());
		default:
			throw notFor("intValue");
		}
	}

	@Override
	public double realValue() {
		switch (_kind) {
		case INTEGER:
			return ((Integer) _value).doubleValue();
		case REAL:
		case DIMENSION:
			return ((Double) _value).doubleValue();
		case BOOLEAN:
			return ((Boolean) _value).booleanValue() ? 1 : 0;
		case STRING:
			return Double.parseDouble(((String) _value).trim());
		default:
			throw notFor("realValue");
		}
	}

	@Override
	public boolean booleanValue() {
		switch (_kind) {
		case BOOLEAN:
			return ((Boolean) _value).booleanValue();
		case STRING:
			return Boolean.parseBoolean(((String) _value).trim());
		case INTEGER:
		case REAL:
		case DIMENSION:
			return 0 != realValue();
		default:
			throw notFor("booleanValue");
		}
	}

	@Override
	public void setRealValue(double value) {
		if (Kind.REAL != _kind && Kind.DIMENSION != _kind)
			throw notFor("setRealValue");
		_value = Double.valueOf(value);
	}

	@Override
	public boolean compare(IKweValue other) {
		if (null == other)
			return false;
		if (!(other instanceof KweValueImpl))
			return asString().equals(other.asString());
		KweValueImpl o = (KweValueImpl) other;
		if (isNumeric() && o.isNumeric()) {
			// Two dimensions of different magnitudes (1 m, 1 kg) are not equal.
			if (Kind.DIMENSION == _kind && Kind.DIMENSION == o._kind && !_type.getName().equals(o._type.getName()))
				return false;
			return realValue() == o.realValue();
		}
		if (_kind != o._kind)
			return false;
		if (Kind.LIST == _kind) {
			KweListImpl list = (KweListImpl) _value;
			KweListImpl otherList = (KweListImpl) o._value;
			if (list.GetSize() != otherList.GetSize())
				return false;
			for (int i = 1; i <= list.GetSize(); i++) {
				IKweValue a = list.GetItem(i);
				IKweValue b = otherList.GetItem(i);
				if (null == a ? null != b : !a.compare(b))
					return false;
			}
			return true;
		}
		return _value.equals(o._value);
	}

	@Override
	public Object instanceValue() {
		return _value;
	}
}
