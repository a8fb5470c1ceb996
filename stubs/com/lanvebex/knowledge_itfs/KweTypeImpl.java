// Stand-in for the knowledge engine's types (in memory), written from their callers.
package com.lanvebex.knowledge_itfs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.db.Context;

/**
 * A dictionary type with its direct supertypes. Only the List type creates values (createValue).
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
		if (KweValueImpl.Kind.LIST != _valueKind || null != initialValue)
			throw new IllegalArgumentException("Only an empty 'List' value can be created, not a '" + _name + "' one or one with a start value");
		return new KweValueImpl(this, _valueKind, new KweListImpl());
	}
}
