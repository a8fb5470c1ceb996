// Stand-in for the knowledge engine's entry point (in memory), written from its callers.
package com.lanvebex.knowledge_itfs;

/**
 * Hands out the process-wide dictionary and value factory. Both are built once and never null;
 * the dictionary does not change after it is built.
 */
public final class KweInterfacesServices {

	private static final KweDictionaryImpl DICTIONARY = new KweDictionaryImpl();
	private static final KweValueFactoryImpl VALUE_FACTORY = new KweValueFactoryImpl(DICTIONARY);

	private KweInterfacesServices() {
	}

	public static IKweDictionary getKweDictionary() {
		return DICTIONARY;
	}

	public static IKweValueFactory getKweValueFactory() {
		return VALUE_FACTORY;
	}
}
