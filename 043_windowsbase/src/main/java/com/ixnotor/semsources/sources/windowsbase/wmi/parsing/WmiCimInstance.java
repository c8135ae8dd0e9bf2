package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed WMI object: its class name and its property values in the order first added.
 * Adding a name again replaces the earlier value (the byte parser adds the type, then the
 * value table entry, then the heap value under the same name).
 */
public class WmiCimInstance {
	private final String _className;
	private final Map<String, Object> _values = new LinkedHashMap<>();

	public WmiCimInstance(String className) {
		_className = className;
	}

	public void add(String name, Object value) {
		_values.put(name, value);
	}

	public Map<String, Object> getValueMap() {
		return _values;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("instance of ").append(_className).append(" {");
		for (Map.Entry<String, Object> e : _values.entrySet()) {
			Object v = e.getValue();
			sb.append(' ').append(e.getKey()).append(" = ")
					.append(v instanceof Object[] ? Arrays.deepToString((Object[]) v) : v instanceof String ? "\"" + v + "\"" : v).append(';');
		}
		return sb.append(" }").toString();
	}
}
