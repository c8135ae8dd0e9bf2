/*
 * Receives NetFlow version 9 packets from a collector thread and turns each data record into an
 * event. preExecuteConfigure must run before execute, because it builds the status proxy, template
 * cache and collector, and hands the configured port to the collector through a Container. Each
 * execute call starts the collector thread if it is not running, then drains the collector's
 * queue. processPacket walks each packet's flowsets: flowset 0 fills the template cache, and any
 * other flowset is decoded with the cached template whose key matches exporter, source ID and
 * template ID.
 */
package com.ixnotor.semsources.sources.nsel;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.nsel.collector.INSELFlowCollector;
import com.ixnotor.semsources.sources.nsel.collector.NSELFlowCollector;
import com.ixnotor.semsources.sources.nsel.templates.INSELTemplateCache;
import com.ixnotor.semsources.sources.nsel.templates.NSELTemplateCache;
import com.ixnotor.semsources.sources.nsel.templates.Template;
import com.ixnotor.semsources.sources.nsel.util.Container;
import com.ixnotor.semsources.sources.nsel.util.QueueElement;
import com.ixnotor.semsources.sources.nsel.util.StatusProxy;
import com.ixnotor.semsources.sources.nsel.util.ValueConversion;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class NSELProvider extends SourceProvider implements NSELProviderMBean
{
	// Instance variables ======================================================

	private INSELFlowCollector collector;
	
	// Constants ===============================================================

	private static final String DISPLAY_TEXT = "Cisco NSEL NetFlowV9";
	/**
	 * Packets whose first two bytes differ from this value are counted as unrecognized and
	 * dropped.
	 */
	private static final short NETFLOW_VERSION = 9;
	private static final int NUMBER_OF_UNRECOGNIZED_PACKETS_BEFORE_WHINE = 25;
	/**
	 * 43,200,000 ms is 12 hours, the same span as the 720 minutes quoted in the status text, so
	 * the two constants must change together.
	 */
	private static final long NO_EVENTS_IN_N_MILLISECONDS_WHINE = 43200000;
	private static final int NO_EVENTS_IN_N_MINUTES_WHINE = 720;

	// Instance variables ======================================================

	private int numberOfUnrecognizedPackets = 0;
	private Container container = null;
	/**
	 * Lives as long as the provider, so a template learned from one packet is available when later
	 * packets are decoded.
	 */
	private INSELTemplateCache templateCache = null;
	private DeviceProtocol devProtocol = null;
	private Thread collectorThread = null;
	private StatusProxy statusProxy = null;
	/**
	 * Filled from the "address" parameter and set as the source name on every posted payload.
	 */
	private String logSourceIdentifier = null;
	private ILogger logger = FrameworksContext.getInstance().getLogger(getClass());

	// Public interface ========================================================

	protected void preExecuteConfigure() throws Exception
	{
		statusProxy = new StatusProxy(this);
		statusProxy.updateStatus(StatusType.INFO, "Initializing.");
		devProtocol = DeviceProtocol.getByName("Cisco NSEL");
		templateCache = new NSELTemplateCache();
		logSourceIdentifier = getParameter("address");
		// Integer.parseInt throws NumberFormatException if the port parameter is missing or not
		// numeric, so configuration fails before any socket is opened.
		final int collectorPort = Integer.parseInt(getParameter(INSELConfigKeys.COLLECTOR_PORT));
		collector = new NSELFlowCollector();
		container = new Container();
		container.setBindPort(collectorPort);
		collector.setContainer(container);
		collector.setStatusProxy(statusProxy);
	}

	@Override
	protected void execute() throws Exception
	{
		try
		{
			if (!collector.isRunning())
			{
				collectorThread = new Thread((NSELFlowCollector) collector);
				collectorThread.setName("NSEL Collector Thread");
				collectorThread.start();
			}
			// poll returns null when the queue is empty.
			QueueElement element = collector.poll();
			if (element == null)
			{
				// When nothing is queued, an error status is raised if the last event is more than
				// 12 hours old; control then passes to the base class's execute.
				if (System.currentTimeMillis() - (super.getLastEventTime()) > NO_EVENTS_IN_N_MILLISECONDS_WHINE)
				{
					statusProxy.updateStatus(StatusType.ERROR, "Events have not been received from this Log Source in over " + NO_EVENTS_IN_N_MINUTES_WHINE + " minutes.");
				}
				super.execute();
				return;
			}
			// Drains the whole queue in one call and checks shouldStop before each packet, so a
			// stop request takes effect between packets.
			while (element != null)
			{
				if (super.shouldStop()) return;
				processPacket(element.getByteBuffer(), element.getIpAddress());
				element = collector.poll();
			}
		}
		catch (InterruptedException e)
		{
			postExecuteCleanup();
		}
	}

	// NSEL specific ============================================================

	/**
	 * Handles processing of a single NSEL packet, resulting in zero or more NSEL flows being sent back to the Console.
	 * @param buffer ByteBuffer containing NSEL packet
	 * @param ipAddress IP address that produced the packet. This is used to identify information contained within the packet, such as template IDs.
	 * @throws Exception
	 */
	private void processPacket(final ByteBuffer buffer, final InetSocketAddress ipAddress) throws Exception
	{
		// flip sets the limit to where the receive stopped writing and rewinds to 0, so only the
		// datagram's bytes are read.
		buffer.flip();
		if (buffer.getShort() != NETFLOW_VERSION)
		{
			numberOfUnrecognizedPackets++;
			// Warns at the 25th, 50th, 75th and later multiples of 25 consecutive bad packets; the
			// counter resets on the next valid packet.
			if (numberOfUnrecognizedPackets >= NUMBER_OF_UNRECOGNIZED_PACKETS_BEFORE_WHINE && (numberOfUnrecognizedPackets % NUMBER_OF_UNRECOGNIZED_PACKETS_BEFORE_WHINE) == 0)
			{
				logger.warn("Protocol encountered " + numberOfUnrecognizedPackets + " consecutive unrecognized packets.");
				statusProxy.updateStatus(StatusType.WARN, "Protocol encountered " + numberOfUnrecognizedPackets + " consecutive unrecognized packets.");
			}
			return;
		}
		numberOfUnrecognizedPackets = 0;

		// Now we skip a number of header fields we don't care about; the one we do care about is the sourceID.
		buffer.position(buffer.position() + 14);
		final byte[] fourBytes = new byte[4];
		final byte[] twoBytes = new byte[2];
		buffer.get(fourBytes, 0, 4);
		// After the 2-byte version and the 14 skipped bytes, the read sits at offset 16, where the
		// 4-byte source ID lies; flowsets start at offset 20.
		final long sourceID = ValueConversion.FourBytesToUnsignedLong(fourBytes);

		int flowSetID;
		int length;
		// Each flowset begins with a 2-byte ID and a 2-byte length that counts those 4 bytes;
		// fewer than 4 remaining bytes are left unread as padding.
		while (buffer.remaining() >= 4)
		{
			buffer.get(twoBytes, 0, 2);
			flowSetID = ValueConversion.TwoBytesToUnsignedInt(twoBytes);
			buffer.get(twoBytes, 0, 2);
			length = ValueConversion.TwoBytesToUnsignedInt(twoBytes);
			// A bad length abandons the rest of the packet. A length of 4 is accepted and passes a
			// body length of 0.
			if (length < 4 || length - 4 > buffer.remaining())
			{
				logger.warn("Invalid flowset length " + length + " - cannot decode remainder of packet.");
				return;
			}
			if (flowSetID == 0)
			{
				processTemplateFlowSet(buffer, ipAddress, sourceID, length - 4);
			}
			else
			{
				processDataFlowSet(buffer, ipAddress, sourceID, flowSetID, length - 4);
			}
		}
	}

	/**
	 * Reads template records (template ID, field count, then 4 bytes per field) until fewer than 4
	 * body bytes remain, caching each complete one. The buffer is then set to the flowset end,
	 * whatever stopped the loop.
	 */
	private void processTemplateFlowSet(final ByteBuffer buffer, final InetSocketAddress ipAddress, final long sourceID, final int length)
	{
		int processedBytes = 0;
		final int flowSetEnd = buffer.position() + length;
		final byte[] shortBytes = new byte[2];
		int templateID;
		int fieldCount;
		int fieldID;
		int fieldLength;
		Template newTemplate;
		int hashCode;
		while (length - processedBytes >= 4)
		{
			buffer.get(shortBytes, 0, 2);
			templateID = ValueConversion.TwoBytesToUnsignedInt(shortBytes);
			buffer.get(shortBytes, 0, 2);
			fieldCount = ValueConversion.TwoBytesToUnsignedInt(shortBytes);
			processedBytes += 4;
			newTemplate = new Template(templateID);
			// The post-decrement leaves fieldCount at -1 only when every field was read. For
			// example, a count of 2 with 8 bytes left reads both fields and exits at -1, while
			// running out of bytes exits at 0 or more.
			while (fieldCount-- > 0 && length - processedBytes >= 4)
			{
				buffer.get(shortBytes, 0, 2);
				fieldID = ValueConversion.TwoBytesToUnsignedInt(shortBytes);
				buffer.get(shortBytes, 0, 2);
				fieldLength = ValueConversion.TwoBytesToUnsignedInt(shortBytes);
				processedBytes += 4;
				newTemplate.addField(fieldID, fieldLength);
			}
			// A truncated template is not cached, and the rest of the flowset is skipped.
			if (fieldCount >= 0)
			{
				logger.warn("Template " + templateID + " field count exceeds flowset length - cannot decode template.");
				break;
			}
			// The key mixes the exporter's socket address with the source ID and template ID, so
			// equal template IDs from different exporters get separate entries; processDataFlowSet
			// builds the identical key.
			hashCode = Arrays.hashCode(new long[]{ipAddress.hashCode(), sourceID, templateID});
			templateCache.addTemplate(newTemplate, hashCode);
		}
		buffer.position(flowSetEnd);
	}

	/**
	 * Without a matching cached template, the whole flowset is skipped; its records are not kept
	 * for later.
	 */
	private void processDataFlowSet(final ByteBuffer buffer, final InetSocketAddress ipAddress, final long sourceID, final int templateID, final int length) throws Exception
	{
		final int hashCode = Arrays.hashCode(new long[]{ipAddress.hashCode(), sourceID, templateID});
		final Template respective = templateCache.getTemplate(hashCode);
		final int flowSetEnd = buffer.position() + length;
		if (respective == null)
		{
			buffer.position(flowSetEnd);
			logger.warn("Unrecognized template id " + templateID + " - cannot decode flowset.");
			return;
		}
		String payloadString;
		SourcePayloadBase payload;
		// Decodes records while more than 5 bytes remain. With the end at 100, parsing stops once
		// the position reaches 95, so the trailing padding is ignored. The loop relies on
		// parseDataFlow advancing the position.
		while (buffer.position() < flowSetEnd - 5)
		{
			payloadString = respective.parseDataFlow(buffer);
			payload = null;
			// The decoded text is posted as UTF-8 bytes, tagged with the device protocol and the
			// exporter's IP address.
			payload = new SourcePayloadBase(payloadString.getBytes("UTF-8"), devProtocol, ipAddress.getAddress());
			payload.setSourceName(logSourceIdentifier);
			payload.setSensorProtocolConfigId(getSensorProtocolConfigId());
			super.postEvent(payload);
		}
		// Realigns to the flowset end so that the next flowset header is read from the right
		// offset.
		buffer.position(flowSetEnd);
	}

	protected void postExecuteCleanup() throws Exception
	{
		collector.setIsRunning(false);
		// Interrupting the thread ends a blocked receive with ClosedByInterruptException, which
		// makes the collector's loop exit and close the channel.
		collectorThread.interrupt();
	}

	public String getDisplayText()
	{
		return DISPLAY_TEXT;
	}

	// JMX interface ===========================================================

	public boolean getCollectorisRunning()
	{
		// These JMX attributes report the collector's live state; the queue size is the number of
		// packets waiting for execute.
		return collector.isRunning();
	}

	public int getQueueSize()
	{
		return collector.getQueueSize();
	}

	public int getQueueMaxSize()
	{
		return collector.getMaxQueueSize();
	}
}
