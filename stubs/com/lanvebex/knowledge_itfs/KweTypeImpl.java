// Stand-in for the knowledge engine's types (in memory), written from their callers.
package com.lanvebex.knowledge_itfs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.db.Context;

/**
 * A dictionary type with its direct supertypes. A type whose value kind is null is abstract and
 * cannot create values.
 */
class KweTypeImpl implements IKweType {

	private final String _name;
	private final KweValueImpl.Kind _valueKind;
	private final List<IKweType> _parents;

	KweTypeImpl(String name, KweValueImpl.Kind valueKind, IKweType... parents) {
		_name = name;
		_valueKind = valueKind;
		_parents = Collections.unmodifiableList(Arrays.asList(parents));
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public boolean isaKindOf(String typeName) {
		if (null == typeName)
			return false;
		if (_name.equals(typeName))
			return true;
		for (IKweType parent : _parents) {
			if (parent.isaKindOf(typeName))
				return true;
		}
		return false;
	}

	@Override
	public IKweValue createValue(Context context, Object initialValue) {
		if (null == _valueKind)
			throw new IllegalArgumentException("'" + _name + "' is an abstract type: it has no values");
		switch (_valueKind) {
		case LIST: {
			KweListImpl list = new KweListImpl();
			if (initialValue instanceof IKweList) {
				IKweList from = (IKweList) initialValue;
				for (int i = 1; i <= from.GetSize(); i++)
					list.InsertItem(i, from.GetItem(i));
			} else if (null != initialValue) {
				throw new IllegalArgumentException("A '" + _name + "' value cannot be made from " + initialValue.getClass().getName());
			}
			return new KweValueImpl(this, _valueKind, list);
		}
		case BOOLEAN:
			return new KweValueImpl(this, _valueKind, null == initialValue ? Boolean.FALSE : Boolean.valueOf(String.valueOf(initialValue)));
		case STRING:
			return new KweValueImpl(this, _valueKind, null == initialValue ? "" : String.valueOf(initialValue));
		case INTEGER: {
			int i = 0;
			if (initialValue instanceof Number)
				i = ((Number) initialValue).intValue();
			else if (null != initialValue)
				i = Integer.parseInt(String.valueOf(initialValue).trim());
			return new KweValueImpl(this, _valueKind, Integer.valueOf(i));
		}
		default: {
			// REAL and DIMENSION (a dimension's number is in MKS)
			double d = 0;
			if (initialValue instanceof Number)
				d = ((Number) initialValue).doubleValue();
			else if (null != initialValue)
				d = Double.parseDouble(String.valueOf(initialValue).trim());
			return new KweValueImpl(this, _valueKind, Double.valueOf(d));
		}
		}
	}
}
