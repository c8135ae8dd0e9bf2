/* Stand-in for the host platform: the console's JSON-RPC service. It keeps every call it gets (method and
   parameters, see getCalls) and answers each with a new record id as "result". */
package com.ixnotor.core.shared.jsonrpc;

import com.ixnotor.frameworks.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RPC {
	private static final RPC INSTANCE = new RPC();
	private final List<String> calls = new ArrayList<String>();
	private long nextId = 1;

	public static RPC getInstance() { return INSTANCE; }

	public synchronized JSONObject executeMethod(String method, Object[] params) throws Exception {
		String call = method + Arrays.deepToString(params);
		calls.add(call);
		LoggerFactory.getLogger(RPC.class).info("console RPC " + call);
		return new JSONObject().put("result", String.valueOf(nextId++));
	}

	public synchronized List<String> getCalls() { return new ArrayList<String>(calls); }
}
