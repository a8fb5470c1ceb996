// Stand-in for the knowledge engine's value factory (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

/**
 * Creates values of the dictionary's simple types and of its magnitudes. Each call gives a new
 * value.
 */
class KweValueFactoryImpl implements IKweValueFactory {

	private final KweDictionaryImpl _dictionary;

	KweValueFactoryImpl(KweDictionaryImpl dictionary) {
		_dictionary = dictionary;
	}

	@Override
	public IKweValue createBoolean(Context context, boolean value) {
		return new KweValueImpl(_dictionary.type(KweDictionaryImpl.BOOLEAN), KweValueImpl.Kind.BOOLEAN, Boolean.valueOf(value));
	}

	@Override
	public IKweValue createString(Context context, String value) {
		return new KweValueImpl(_dictionary.type(KweDictionaryImpl.STRING), KweValueImpl.Kind.STRING, null == value ? "" : value);
	}

	@Override
	public IKweValue createInteger(Context context, int value) {
		return new KweValueImpl(_dictionary.type(KweDictionaryImpl.INTEGER), KweValueImpl.Kind.INTEGER, Integer.valueOf(value));
	}

	@Override
	public IKweValue createReal(Context context, double value) {
		return new KweValueImpl(_dictionary.type(KweDictionaryImpl.REAL), KweValueImpl.Kind.REAL, Double.valueOf(value));
	}

	@Override
	public IKweValue createDimension(Context context, IKweMagnitude magnitude, double valueInMKS) {
		if (null == magnitude)
			throw new IllegalArgumentException("A dimension needs a magnitude");
		return new KweValueImpl(magnitude, KweValueImpl.Kind.DIMENSION, Double.valueOf(valueInMKS));
	}
}
