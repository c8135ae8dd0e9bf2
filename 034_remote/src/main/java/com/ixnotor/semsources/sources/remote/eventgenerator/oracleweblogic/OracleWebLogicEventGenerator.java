/*
 * Joins the chunks returned by the parent generator into one event per WebLogic record, separating
 * them with newlines. An audit record runs from a chunk starting "#### Audit Record Begin" to one
 * ending "Audit Record End ####". A server record runs from a chunk starting "####<" to one ending
 * in ">" plus whitespace. Chunks before any start marker are kept and joined into the same event.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator.oracleweblogic;

import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.eventgenerator.linebylinetext.LineByLineEventGenerator;

import java.util.regex.Pattern;

public class OracleWebLogicEventGenerator extends LineByLineEventGenerator {
	
	private static final Pattern AUDIT_RECORD_START = Pattern.compile("^#### Audit Record Begin");
	private static final Pattern AUDIT_RECORD_END = Pattern.compile("Audit Record End ####$");
	private static final Pattern SERVER_START = Pattern.compile("^####<");
	/**
	 * The lookbehind means a ">>" followed by trailing whitespace does not close a server record.
	 */
	private static final Pattern SERVER_END = Pattern.compile("(?<!>)>\\s+$");
	
	@Override
	protected byte[] produceNextEventFromStream(RemoteStreamReference reference) throws Exception {
		StringBuilder sb = new StringBuilder();
		
		byte[] ba = null;
		boolean seenAuditEventStart = false;
		boolean seenServerEventStart = false;
		while ((ba = super.produceNextEventFromStream(reference)) != null) {
			String s = new String(ba,"UTF-8");
			if (!seenAuditEventStart && AUDIT_RECORD_START.matcher(s).find()) {
				seenAuditEventStart = true;
			} else if (!seenServerEventStart && SERVER_START.matcher(s).find()) {
				seenServerEventStart = true;
			}
			
			sb.append(s);

			// Immediately return once we see start + end pattern.
			if (seenAuditEventStart && AUDIT_RECORD_END.matcher(s).find()) {
				break;
			} else if (seenServerEventStart && SERVER_END.matcher(s).find()) {
				break;
			}
			// The newline goes only between chunks, so the returned event has no trailing newline.
			sb.append("\n");
		}

		
		// Empty only when the parent returned null on its first call.
		if (sb.length() > 0) {
			return sb.toString().getBytes("UTF-8");
		} else {
			return null;
		}
	}

}
