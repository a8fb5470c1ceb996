// Stand-in for the knowledge engine's lists (in memory), written from their callers.
package com.lanvebex.knowledge_itfs;

import java.util.ArrayList;
import java.util.List;

/**
 * A mutable list of values, positions from 1. It keeps the values themselves, not copies.
 */
class KweListImpl implements IKweList {

	private final List<IKweValue> _items = new ArrayList<IKweValue>();

	@Override
	public int GetSize() {
		return _items.size();
	}

	@Override
	public IKweValue GetItem(int pos) {
		if (pos < 1 || pos > _items.size())
			throw new IndexOutOfBoundsException("Position " + pos + " is outside 1.." + _items.size());
		return _items.get(pos - 1);
	}

	@Override
	public void InsertItem(int pos, IKweValue value) {
		int index = Math.max(0, Math.min(pos - 1, _items.size()));
		_items.add(index, value);
	}

	@Override
	public int FindItem(IKweValue value) {
		for (int i = 0; i < _items.size(); i++) {
			IKweValue item = _items.get(i);
			if (null == item ? null == value : item.compare(value))
				return i + 1;
		}
		return 0;
	}
}
