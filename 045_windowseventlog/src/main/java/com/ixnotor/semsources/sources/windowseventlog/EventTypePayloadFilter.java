/*
 * Passes a formatted line only when its tab-bounded EventType field equals one entry of a
 * comma-separated list; until setFilterString is called, every payload fails.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventTypePayloadFilter
	implements IEventLogPayloadFilter {

	private static String EVENT_TYPE_PATTERN_FORMAT = "\\tEventType=(%s)\\t";
	private Pattern eventTypePattern = null;

	public void setFilterString(String commaSepEventTypes) {
		
		String[] types = commaSepEventTypes.split(",");
		
		String filt = "";
		
		if (types.length > 0) {
			for (String s : types) {
				filt += (s + "|");
			}
			
			// For "1,2" the pattern is \tEventType=((1|2))\t, so the trailing tab keeps 1 from
			// matching 16. Entries are neither trimmed nor quoted.
			eventTypePattern = Pattern.compile(String.format(EVENT_TYPE_PATTERN_FORMAT, 
					                                         "(" + filt.substring(0, filt.length() - 1) + ")"));
		}
	}
	
	@Override
	public boolean payloadPasses(String payload) {

		if (eventTypePattern != null) {
			Matcher m = eventTypePattern.matcher(payload);
			return m.find();			
		}
		return false;
	}
}
