package com.ixnotor.semsources.sources.SDEE.extension.rdep;

import com.ixnotor.semsources.sources.SDEE.SDEEException;
import com.ixnotor.semsources.sources.SDEE.SDEEUtil;
import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension;
import com.ixnotor.semsources.sources.SDEE.extension.common.IEventFilter;
import com.ixnotor.semsources.sources.SDEE.extension.common.ISDEEEvent;
import com.ixnotor.semsources.sources.SDEE.extension.common.ISeverityFilter;
import com.ixnotor.semsources.sources.SDEE.extension.common.SDEEErrorEvent;
import com.ixnotor.semsources.sources.SDEE.extension.common.SDEEStatusEvent;
import com.ixnotor.semsources.sources.SDEE.extension.common.SeverityFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class encapsulates RDEP specific behavior and manages any RDEP specific
 * aspects and differences from the base implementation.
 *
 */
public class RDEPProviderExtension implements ISDEEProviderExtension {
	// Basic RDEP XML elements
	private static final String TAG_FAULT_ELEMENT = "error";
	private static final String TAG_SESSION_ID_ELEMENT = "sessionId";
	private static final String TAG_SUBSCRIPTION_ID_ELEMENT = "subscriptionId";

	// Event type elements
	private static final String TAG_ALERT_ELEMENT = "evAlert";
	private static final String TAG_STATUS_ELEMENT = "evStatus";
	private static final String TAG_ERROR_ELEMENT = "evError";

	// Filter elements
	private static final String ALERT_SEVERITY_IDENTIFIER = "alertSeverities";

	// Important collections
	private static final String[] EVENT_TYPES = { TAG_ALERT_ELEMENT,
			TAG_STATUS_ELEMENT, TAG_ERROR_ELEMENT };

	// We are going to parse these headers to extract the subscription and
	// session ids
	private static final String[] SUBSCRIPTION_HEADER_ELEMENTS = {
		"X-Cisco-Rdep-Parameters", "Set-Cookie"};
	
	// Members
	private String alarmTraits = null;
	/**
	 * Both filters stay null until setParameters runs, so their getters return null before then.
	 */
	private ISeverityFilter severityFilter = null;
	private IEventFilter eventFilter = null;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getExtensionName
	 * ()
	 */
	@Override
	public String getExtensionName() {
		return "SDEE/RDEP";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#setParameters
	 * (java.util.Map)
	 */
	@Override
	public void setParameters(Map<String, String> parameters) {
		// Obtain any vendor specific parameters from the argument list
		if (parameters.containsKey("alarmTraits")) {
			// alarmTraits is overwritten only when the key is present, so a later call without it
			// keeps the earlier value. The filters below are rebuilt on every call.
			alarmTraits = parameters.get("alarmTraits");
		}

		// Pass all parameters into the severity and event filters, letting
		// them decide which parameters are applicable
		severityFilter = new SeverityFilter(parameters);
		eventFilter = new EventFilter(parameters);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getEventTypes()
	 */
	@Override
	public String[] getEventTypes() {
		// Callers receive the shared static array, not a copy, so writing into it changes the list
		// for every instance.
		return EVENT_TYPES;
	}

	@Override
	public ISeverityFilter getSeverityFilter() {
		return severityFilter;
	}

	@Override
	public IEventFilter getEventFilter() {
		return eventFilter;
	}

	@Override
	public int getSubscriptionParameters( Map<String,String> parameters ) {
		// This adds into the caller's map. The returned count includes entries the caller put
		// there before, not just the one added here. Null or empty traits add nothing.
		if ( alarmTraits != null && !alarmTraits.isEmpty() ){
			parameters.put("mustHaveAlarmTraits", alarmTraits);
		}
		return parameters.size();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#createNewEvent
	 * (org.w3c.dom.Element)
	 */
	@Override
	public ISDEEEvent createNewEvent(Element _element) throws SDEEException {
		// Basic rule - Look at the tag name and return a new Event instance
		if (_element.getTagName().equals(TAG_ALERT_ELEMENT)) {
			return createNewAlert(_element);
		} else if (_element.getTagName().equals(TAG_STATUS_ELEMENT)) {
			return createNewStatus(_element);
		} else if (_element.getTagName().equals(TAG_ERROR_ELEMENT)) {
			return createNewError(_element);
		} else {
			// Unrecognized tags yield null rather than an exception, so callers must check the
			// result.
			return null;
		}
	}

	/**
	 * @param _element
	 *            Element that contains the SDEE event info.
	 * @return An RDEPAlertEvent instance to observe and process the given alert.
	 */
	public ISDEEEvent createNewAlert(Element _element) {
		return new RDEPAlertEvent(_element);
	}

	/**
	 * @param _element
	 *            Element that contains the RDEP status event info.
	 * @return A SDEEStatusEvent instance to observe and process the given
	 *         status event.
	 */
	public ISDEEEvent createNewStatus(Element _element) {
		return new SDEEStatusEvent(_element);
	}

	/**
	 * @param _element
	 *            Element that contains the RDEP error event info.
	 * @return A SDEEErrorEvent instance that contains the error reported by RDEP.
	 */
	public ISDEEEvent createNewError(Element _element) {
		return new SDEEErrorEvent(_element);
	}

	/**
	 * @param _info
	 *            Element containing the RDEP info.
	 * @return SDEE-compliant exception built from the RDEP error message.
	 */
	@Override
	public SDEEException createExceptionFromInfo(Element _info) {
		// The subcode is never filled for this format and stays "" in the exception.
		String
			strCode = "",
			strSubcode = "",
			strReason = "";
		NodeList lst = null;
		Element elemCode = null;

		lst = _info.getElementsByTagName("errorMessage");
		// Without an errorMessage child, the code and reason also stay "", but an exception is
		// still returned.
		if (lst.getLength() > 0) {
			elemCode = (Element) lst.item(0);
			strCode = elemCode.getAttribute("name");
			strReason = SDEEUtil.getNodeText(elemCode);
		}

		return new SDEEException(strCode, strSubcode, strReason);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getFaultElementTag
	 * ()
	 */
	@Override
	public String getFaultElementTag() {
		return TAG_FAULT_ELEMENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getSessionIdElementTag
	 * ()
	 */
	@Override
	public String getSessionIdElementTag() {
		return TAG_SESSION_ID_ELEMENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getSubscriptionIdElementTag
	 * ()
	 */
	@Override
	public String getSubscriptionIdElementTag() {
		return TAG_SUBSCRIPTION_ID_ELEMENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getAlertElementTag
	 * ()
	 */
	@Override
	public String getAlertElementTag() {
		return TAG_ALERT_ELEMENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getStatusElementTag
	 * ()
	 */
	@Override
	public String getStatusElementTag() {
		return TAG_STATUS_ELEMENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getErrorElementTag
	 * ()
	 */
	@Override
	public String getErrorElementTag() {
		return TAG_ERROR_ELEMENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getAlertSeveritiesIdentifier
	 * ()
	 */
	@Override
	public String getAlertSeveritiesIdentifier() {
		return ALERT_SEVERITY_IDENTIFIER;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension#getSubscriptionHeaderElements( )
	 */
	@Override
	public String[] getSubscriptionHeaderElements() {
		return SUBSCRIPTION_HEADER_ELEMENTS;
	}

	@Override
	public Map<SubscriptionResultFields, String> getSubscriptionResults(
			String _strResponse, Map<String, List<String>> _mapHeaderElements) {
		Map<SubscriptionResultFields, String> mapResults = 
				new HashMap<SubscriptionResultFields, String>();
		// A missing header leaves its id null. Both keys are still put in the result map.
		String strSessionId = null, strSubscriptionId = null;

		// Parse the header for useful information
		if (_mapHeaderElements.containsKey("Set-Cookie")) {
			// Only the first Set-Cookie value is used, and it must have '=' before ';'. For
			// example, "sid=abc123; path=/" gives "abc123". A value with no ';' makes substring
			// throw.
			strSessionId = _mapHeaderElements.get("Set-Cookie").get(0);

			// We only want the sessionID and ignore any other info
			strSessionId = strSessionId.substring(strSessionId.indexOf("=") + 1,
					strSessionId.indexOf(";"));
		}

		// The subscriptionID is almost whole the header;
		// cut it off at the "=" character
		if (_mapHeaderElements.containsKey("X-Cisco-Rdep-Parameters")) {
			strSubscriptionId = _mapHeaderElements.get("X-Cisco-Rdep-Parameters")
					.get(0);
			// Keeps the text between the first and second '='. For example, "subscriptionId=sub42"
			// gives "sub42". A value with no '=' throws ArrayIndexOutOfBoundsException.
			strSubscriptionId = strSubscriptionId.split("=")[1];
		}

		// Add the ids found to the return parameter
		mapResults
				.put(SubscriptionResultFields.SESSION_ID, strSessionId );
		mapResults.put(
				SubscriptionResultFields.SUBSCRIPTION_ID,
				strSubscriptionId);
		return mapResults;
	}
}
