// Stand-in for the PLM server's API (in memory), written from its callers.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

/** A list of maps (raw, as the callers use it). */
@SuppressWarnings("rawtypes")
public class MapList extends ArrayList<Map> {

	private static final long serialVersionUID = 1L;

	public MapList() {
		super();
	}
}
