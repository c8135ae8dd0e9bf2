/* Stand-in for the host platform: a JSON-RPC reply object. */
package com.ixnotor.core.shared.jsonrpc;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public JSONObject put(String key, Object value) { values.put(key, value); return this; }
	public boolean has(String key) { return values.containsKey(key); }
	public String getString(String key) { Object v = values.get(key); return v == null ? null : v.toString(); }
	public String toString() { return values.toString(); }
}
