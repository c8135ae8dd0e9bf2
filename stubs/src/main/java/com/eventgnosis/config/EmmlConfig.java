/* Stand-in for the host platform: a component's configuration block; the runner fills it from source.param.* settings. */
package com.eventgnosis.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmmlConfig {
	private final Map<String, List<Object>> parms = new HashMap<String, List<Object>>();

	public void addParm(String name, Object value) {
		List<Object> values = parms.get(name);
		if (values == null)
			parms.put(name, values = new ArrayList<Object>());
		values.add(value);
	}

	/** @return the index-th value of the named parameter, or null. */
	public Object getParmObject(String name, int index) {
		List<Object> values = parms.get(name);
		return values == null || index >= values.size() ? null : values.get(index);
	}
}
