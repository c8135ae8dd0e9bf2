package com.ixnotor.semsources.sources.SDEE.commands;

import com.ixnotor.semsources.sources.SDEE.SDEEException;
import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension;
import com.ixnotor.semsources.sources.SDEE.extension.common.ISDEEEvent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Gets the events waiting on the subscription (at most maxNbrOfEvents); each event of a type the
 * extension knows becomes one payload, in document order.
 */
public class RetrieveSubscriptionData extends SubscriptionCommand
{
	private final List<String> payloads = new ArrayList<>();
	private long lastEventTime;
	private short maxEventsPerQuery;

	/** @param lastEventTime the time of the latest event collected so far */
	public RetrieveSubscriptionData(final long lastEventTime)
	{
		this.lastEventTime = lastEventTime;
	}

	public void setMaxEventsPerQuery(final short max)
	{
		maxEventsPerQuery = max;
	}

	@Override
	protected String action()
	{
		return "get";
	}

	@Override
	public String buildCommand(final ISDEEProviderExtension ext)
	{
		return super.buildCommand(ext) + "&maxNbrOfEvents=" + maxEventsPerQuery;
	}

	/** @throws SDEEException if the response or one of its events cannot be read */
	@Override
	public boolean processResult(final String body, final Map<String, List<String>> headers) throws SDEEException
	{
		List<String> types = Arrays.asList(extension.getEventTypes());
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList all = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)))
				.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++)
			{
				Element element = (Element) all.item(i);
				ISDEEEvent event = types.contains(element.getTagName()) ? extension.createNewEvent(element) : null;
				if (event != null)
				{
					payloads.add(event.createPayloadString());
					lastEventTime = Math.max(lastEventTime, event.getEventTime());
				}
			}
		}
		catch (SDEEException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SDEEException("", "", providerName + " : unreadable events: " + e, e);
		}
		return super.processResult(body, headers);
	}

	public List<String> getPayloadsCreated()
	{
		return payloads;
	}

	/** @return the latest event time seen, or the one given if no event was later */
	public long getLastEventTime()
	{
		return lastEventTime;
	}
}
