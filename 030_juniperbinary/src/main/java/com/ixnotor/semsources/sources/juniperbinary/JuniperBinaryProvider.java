/*
 * Receives Juniper security binary log records from a collector thread and turns each one into a
 * LEEF text event posted to the framework. preExecuteConfigure reads the port, compiles the XML
 * message templates into messageTemplates and oidLookup, and starts a JuniperBinaryCollector on
 * its own thread. execute restarts that thread when it has stopped, then drains the collector's
 * queue and hands each buffer to processPacket. processPacket decodes a bit-packed 32-bit header
 * and fixed fields, then walks the template for the header's message ID, reading one value per
 * attribute in template order. lastError and the system status are kept in step through
 * setLastError and updateLastError, and postExecuteCleanup interrupts the collector thread.
 */
package com.ixnotor.semsources.sources.juniperbinary;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.sem.types.SourcePayloadBase;
import com.ixnotor.semsources.sources.base.SourceProvider;
import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.juniperbinary.collector.JuniperBinaryCollector;
import com.ixnotor.semsources.sources.juniperbinary.util.QueueElement;
import com.ixnotor.semsources.sources.juniperbinary.util.TagArg;
import com.ixnotor.semsources.sources.juniperbinary.util.ValueConversion;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JuniperBinaryProvider extends SourceProvider {

	private ILogger logger = FrameworksContext.getInstance().getLogger(this.getClass());
	/**
	 * Written as the cat attribute of every event that processPacket builds.
	 */
	private static final String DEVICE_CATEGORY = "JuniperRouter";
	public static final String DISPLAY_TEXT = "Juniper Security Binary Log Collector";
	/**
	 * Starts as NOT_CONNECTED, so a call to updateLastError(NOT_CONNECTED) made before any other
	 * status change leaves the displayed status untouched; execute re-applies this value whenever
	 * the status entries are empty.
	 */
	protected JuniperBinaryStatusCode lastError = JuniperBinaryStatusCode.NOT_CONNECTED;
	/**
	 * Shared between threads: the collector thread fills its queue and execute polls it on the
	 * provider's thread; each restart wraps this same object.
	 */
	private JuniperBinaryCollector jbCollector;
	/**
	 * Replaced by a fresh Thread on each restart, because a Java thread cannot be started twice.
	 */
	private Thread collectorThread = null;
	private DeviceProtocol devProtocol = null;
	private String logSourceIdentifier = null;
	/**
	 * Keyed by the message ID as a decimal string, matching
	 * Long.toString(processMessageID(header)); each list gives the attributes in the order their
	 * bytes follow the fixed fields.
	 */
	private HashMap<String, List<TagArg>> messageTemplates;
	/**
	 * Uses the same keys as messageTemplates and gives the event name written into the LEEF
	 * header.
	 */
	private HashMap<String, String> oidLookup;
	private static final String DEFAULT_TEMPLATE_FILE = "/opt/qradar/conf/security_log.xml";
	private static final int MAX__RECONNECT_ATTEMPTS = 5;
	/**
	 * Counts consecutive checks in execute that find the collector stopped and is compared against
	 * MAX__RECONNECT_ATTEMPTS.
	 */
	private int reconnectAttempt = 0; 
	
	// Maps the vendor provided attribute names to the names used in QRadar
	private static final Map<String, String> attributeMappings = new HashMap<String, String>();
	
	static {
		// Names not listed here pass through normalizeName unchanged.
		attributeMappings.put("source-address", "src");
		attributeMappings.put("destination-address", "dst");
		attributeMappings.put("source-port", "srcPort");
		attributeMappings.put("destination-port", "dstPort");
		attributeMappings.put("protocol-id", "proto");
		attributeMappings.put("username", "usrName");
		attributeMappings.put("nat-source-address", "srcPostNAT");
		attributeMappings.put("nat-destination-address", "dstPostNAT");
		attributeMappings.put("nat-source-port", "srcPostNATPort");
		attributeMappings.put("nat-destination-port", "dstPostNATPort");
	}
	
	
	public String getDisplayText() {

		return DISPLAY_TEXT;
	}

	@Override
	protected void preExecuteConfigure() throws Exception {

		devProtocol = DeviceProtocol.getByName("Juniper Binary");
		
		// The configured address becomes the source name on every posted payload.
		logSourceIdentifier = getParameter("address");
		
		int bc_port;
		try {
			// A missing or non-numeric port makes parseInt throw NumberFormatException, which ends
			// configuration before any thread exists.
			bc_port = Integer.parseInt(getParameter("binaryCollectorPort"));
 		} catch (NumberFormatException nfe) {
 			// While lastError still holds its initial NOT_CONNECTED, this call changes no status.
 			updateLastError(JuniperBinaryStatusCode.NOT_CONNECTED);
 			logger.error("Invalid Binary Collector Port");
 			throw new Exception(nfe);
 		}
		
		try {
			// Templates are compiled before the collector starts, so a bad template file leaves no
			// listening thread behind.
			processTemplates();
		} catch (Exception e) {
			updateLastError(JuniperBinaryStatusCode.INVALID_XML_TEMPLATE);
			logger.error("Unable to process XML template");
			throw new Exception("Unable to process XML template", e);
		}
		
		// The collector runs on its own thread and queues what it receives for execute to drain.
		jbCollector = new JuniperBinaryCollector(bc_port);
		collectorThread = new Thread(jbCollector);
		
		collectorThread.setName("Juniper Security Binary Log Collector Thread");
		collectorThread.start();
		
		// Reported only after the thread has been started.
		updateLastError(JuniperBinaryStatusCode.LISTENING);

	}

	@Override
	protected void execute() throws Exception {

		// The counter counts consecutive checks that find the collector stopped; one healthy check
		// resets it. The sixth stopped check throws instead of restarting the same runnable. A
		// thread that has not yet set the running flag is not stopped.
		if (!(jbCollector.isRunning()) && !collectorThread.isAlive()) {
			reconnectAttempt++;
			if (reconnectAttempt<=MAX__RECONNECT_ATTEMPTS) {
			logger.info("Restarting Juniper Security Binary Log Collector Thread");
			updateLastError(JuniperBinaryStatusCode.RECONNECTING);
			// The new Thread wraps the same jbCollector object, so execute keeps polling the same
			// queue after a restart.
			collectorThread = new Thread(jbCollector);
			collectorThread.setName("Juniper Security Binary Log Collector Thread");
			collectorThread.start();
			} else {
				updateLastError(JuniperBinaryStatusCode.NOT_CONNECTED);
				throw new Exception("Attempted to reconnect " + MAX__RECONNECT_ATTEMPTS + " times.  Unable to connect.");
			}
		} else {
			reconnectAttempt=0;
		}
		
		// read from incoming connection queue
		QueueElement element = jbCollector.poll();
		
		// With nothing queued, control passes to the base class's execute and this pass skips the
		// status refresh at the end.
		if (element == null) {
			super.execute();
			return;
		}
		
		// Drains the queue until it is empty or the framework asks the provider to stop; anything
		// left stays queued for a later call.
		while ( (element != null) && (!super.shouldStop()) ) {
			try {
				// Each packet is handled on its own: an exception is logged and the loop moves on
				// to the next queued element.
				processPacket(element.getByteBuffer(), element.getIpAddress());
			} catch (Exception e) {
				logger.error("Could not process packet", e);
			}
			
			element = jbCollector.poll();
		}
		
		// If the status entries were cleared, lastError is pushed back through setLastError so the
		// UI shows the current state again; updateLastError would skip it, because the code has
		// not changed.
		if ( getSystemStatus().getEntries().isEmpty() ) {
			setLastError(lastError);
		}
	}

	
	/**
	 * Decodes one record and posts it as a LEEF event. The buffer is flipped first, so it must
	 * arrive with its position at the end of the written bytes. The fixed part is a 4-byte header,
	 * the major version, one skipped byte, the minor version, a product ID byte and a 4-byte
	 * timestamp, twelve bytes in all. After that, the template for the header's message ID drives
	 * the reads.
	 */
	@SuppressWarnings("null")
	private void processPacket(ByteBuffer readyBuffer, InetSocketAddress ipAddress) throws Exception {
		
		readyBuffer.flip();
		// Header bit layout used by the helpers below: bit 0 Ext, bits 1-3 version, bits 4-6
		// severity, bit 7 dynamic flag, bits 8-20 source ID, bits 21-31 message ID. For example,
		// 0x00200035 gives Ext 1, version 2, severity 3 (Error), dynamic 0, source 0 and message
		// ID 1.
		int header = readyBuffer.getInt();
		byte MajorVersion = readyBuffer.get();
		// skip one byte
		readyBuffer.get();
		byte MinorVersion = readyBuffer.get();
		byte productIdByte = readyBuffer.get();
		String ProductID = processProductID(productIdByte);
		
		int TimeStamp = readyBuffer.getInt();
		
		StringBuilder payloadBuilder = new StringBuilder(); 
		StringBuilder attributeBuilder = new StringBuilder();
		
		// The LEEF version field is the 3-bit value from header bits 1-3; the event name is
		// appended only after the attributes are decoded.
		payloadBuilder.append("LEEF:1.4|Juniper|Security Binary Log Collector|");
		payloadBuilder.append(processVersion(header));
		payloadBuilder.append("|");
				attributeBuilder.append("cat=");
				
				attributeBuilder.append(DEVICE_CATEGORY);
				
				attributeBuilder.append("\t");
				attributeBuilder.append("Ext=");
				attributeBuilder.append(processExt(header));
				attributeBuilder.append("\t");
				attributeBuilder.append("Severity=");
				attributeBuilder.append(processSeverity(header));
				attributeBuilder.append("\t");
				attributeBuilder.append("DynamicBit=");
				attributeBuilder.append(processDynamicBit(header));
				attributeBuilder.append("\t");
				attributeBuilder.append("SourceID=");
				attributeBuilder.append(processSourceID(header));
				attributeBuilder.append("\t");
				// The decimal string of the 11-bit message ID selects both the template and the
				// event name.
				String messageLookup = Long.toString(processMessageID(header));
				List<TagArg> messageParser = messageTemplates.get(messageLookup);
				String messageName = oidLookup.get(messageLookup);
				attributeBuilder.append("MessageID=");
				attributeBuilder.append(messageLookup);
				attributeBuilder.append("\t");
				attributeBuilder.append("ObjectID=");
				attributeBuilder.append(ProductID);
				// ObjectID joins the product name with the major and minor bytes, which print as
				// signed numbers; for example, product byte 36 with versions 1 and 2 gives SRX 210
				// 1.2.
				attributeBuilder.append(" ");
				attributeBuilder.append(MajorVersion);
				attributeBuilder.append(".");
				attributeBuilder.append(MinorVersion);
				attributeBuilder.append("\t");
				attributeBuilder.append("Timestamp=");
				// The timestamp is written as the raw signed int read from the buffer.
				attributeBuilder.append(TimeStamp);
				attributeBuilder.append("\t");
				
				Iterator<TagArg> attributeIterator = messageParser.iterator();
				
				// decode each template attribute according to its name or type
				try {		
				while (attributeIterator.hasNext()) {
					TagArg attrib = attributeIterator.next();
					String attribType = attrib.getType();
					
					// A name ending in port takes precedence over the declared type and is read as
					// four bytes, while a type of port with any other name is read as two bytes.
					if (attrib.getName().endsWith("port")) {
						attributeBuilder.append(processPort(readyBuffer, attrib));
					} else if (attribType.equals("ubyte")) {
						attributeBuilder.append(processUbyte(readyBuffer, attrib));
					} else if (attribType.equals("ushort")) {
						attributeBuilder.append(processUshort(readyBuffer, attrib));
					} else if (attribType.equals("short")) {
						attributeBuilder.append(processShort(readyBuffer, attrib));
					} else if (attribType.equals("uint")) {
						attributeBuilder.append(processUint(readyBuffer, attrib));
					} else if (attribType.equals("int")) {
						attributeBuilder.append(processInt(readyBuffer, attrib));
					} else if (attribType.equals("uint64")) {
						attributeBuilder.append(processUint64(readyBuffer, attrib));
					} else if (attribType.equals("string")) {
						attributeBuilder.append(processString(readyBuffer, attrib));
					} else if (attribType.equals("ipaddr")) {
						attributeBuilder.append(processIpaddr(readyBuffer, attrib));
					} else if (attribType.equals("port")) {
						attributeBuilder.append(alternateProcessPort(readyBuffer, attrib));
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("This is a type we have never seen before: " + attribType);
						}
						attributeBuilder.append(processString(readyBuffer, attrib));
					}
				}
				} catch (Exception e) {
					if (logger.isDebugEnabled()) {
						logger.debug("Incomplete processing of binary message:" + attributeBuilder);
					}
				}
				payloadBuilder.append(messageName);
				payloadBuilder.append("|");
				payloadBuilder.append(attributeBuilder);
				
			SourcePayloadBase payload = null;
			
			// The LEEF text is encoded as UTF-8 and tagged with the sender's address from the
			// queued element, not with the configured address.
			payload = new SourcePayloadBase(payloadBuilder.toString().getBytes("UTF-8"), devProtocol, ipAddress.getAddress());
			payload.setSourceName(logSourceIdentifier);
			payload.setSensorProtocolConfigId(getSensorProtocolConfigId());
			super.postEvent(payload);
	}
	
	/**
	 * Only the transient states LISTENING and RECONNECTING are turned into NOT_CONNECTED, so an
	 * error such as INVALID_XML_TEMPLATE stays visible after shutdown; the collector thread is
	 * then interrupted.
	 */
	protected void postExecuteCleanup() throws Exception {
		if ( (getLastError().equals(JuniperBinaryStatusCode.LISTENING)) ||
				 (getLastError().equals(JuniperBinaryStatusCode.RECONNECTING))) {
			updateLastError(JuniperBinaryStatusCode.NOT_CONNECTED);
		} 
		collectorThread.interrupt();
	}
	
	/**
	 * Uses the xmlTemplate parameter when it is set and the fixed default path otherwise;
	 * oidLookup is read from the same compiler after compileResults, so both maps come from one
	 * file.
	 */
	private void processTemplates() throws Exception {
		logger.info("Processing templates");
		JuniperBinaryCompiler compiler = new JuniperBinaryCompiler();
		
		String xmlTemplateLocation = getParameter("xmlTemplate");
		if (xmlTemplateLocation != null) {
			messageTemplates = compiler.compileResults(xmlTemplateLocation);	
		} else {
			messageTemplates = compiler.compileResults(DEFAULT_TEMPLATE_FILE);
		}
		oidLookup = compiler.getOidLookup();
	}
	
	/**
	 * Set the LastError value and the matching status in the QRadar UI
	 * 
	 * @param newErrorCode the new error code
	 */
	protected void setLastError(JuniperBinaryStatusCode newErrorCode) {
		lastError = newErrorCode;
		// The status is reset before the new entry is added, so it holds only the entry for the
		// new code.
		getSystemStatus().reset();

		// LISTENING, RECONNECTING and NOT_CONNECTED show as INFO, and UNKNOWN_ERROR and
		// INVALID_XML_TEMPLATE show as ERROR; any other code leaves the status empty after the
		// reset.
		switch (newErrorCode) {
		case LISTENING:
			getSystemStatus().addStatus(StatusType.INFO, newErrorCode.getText());
			break;
		case RECONNECTING:
			getSystemStatus().addStatus(StatusType.INFO, newErrorCode.getText());
			break;
		case UNKNOWN_ERROR:
			getSystemStatus().addStatus(StatusType.ERROR, newErrorCode.getText());
			break;
		case NOT_CONNECTED:
			getSystemStatus().addStatus(StatusType.INFO, newErrorCode.getText());
			break;
		case INVALID_XML_TEMPLATE:
			getSystemStatus().addStatus(StatusType.ERROR, newErrorCode.getText());
		default:
			break;
		}
	}
	
	/**
	 * Set the LastError value and appropriate warnings in the QRadar UI if the
	 * error state has changed
	 * 
	 * @param newErrorCode the new error code
	 */
	protected void updateLastError(JuniperBinaryStatusCode newErrorCode) {
		// Skips repeated codes, so the status is not reset on every call.
		if (!newErrorCode.equals(lastError)) {
			setLastError(newErrorCode);
		}
	}
	
	/**
	 * Returns the last status code that was set.
	 * 
	 * @return the last status code
	 */
	public JuniperBinaryStatusCode getLastError() {
		return lastError; 
	}
	
	/*
	 * The following methods extract data from the binary packet received
	 * from the device.
	 */
	private int processExt(int flags) {
		// Bit 0 of the header.
		int bitExtFlag = 0x1;
		if ((flags & bitExtFlag) != 0)
			return 1;
		else
			return 0;
	}
	
	private int processVersion(int flags) {
		
		// Bits 1-3 form a value from 0 to 7; for example, header bits 0x6 give 1 + 2 = 3.
		int bitVersionFlag1 = 0x2;
		int bitVersionFlag2 = 0x4;
		int bitVersionFlag3 = 0x8;
		int Version = 0;
		
		if ((flags & bitVersionFlag1) != 0)
			Version = Version + 1;
		if ((flags & bitVersionFlag2) != 0)
			Version = Version + 2;
		if ((flags & bitVersionFlag3) != 0)
			Version = Version + 4;
		
		return Version;
	}
	
	private String processSeverity(int flags) {
		// Bits 4-6 give a value from 0 to 7, mapped to names from Emergency to Debug; for example,
		// 0x50 gives 1 + 4 = 5, which is Notice.
		int bitSeverityFlag1 = 0x10;
		int bitSeverityFlag2 = 0x20;
		int bitSeverityFlag3 = 0x40;
		int Severity = 0;
		
		if ((flags & bitSeverityFlag1) != 0)
			Severity = Severity + 1;
		if ((flags & bitSeverityFlag2) != 0)
			Severity = Severity + 2;
		if ((flags & bitSeverityFlag3) != 0)
			Severity = Severity + 4;
		
		switch(Severity) {
		case 0: return ("Emergency");
		case 1: return ("Alert");
		case 2: return ("Critical");
		case 3: return ("Error");
		case 4: return ("Warning");
		case 5: return ("Notice");
		case 6: return ("Info");
		case 7: return ("Debug"); 
		default: return ("Unknown");
		}
	}
	
	private int processDynamicBit(int flags) {
		// Bit 7 of the header.
		int bitDynamicFlag = 0x80;
		
		if ((flags & bitDynamicFlag) != 0)
			return 1;
		else
			return 0;
	}
	
	private int processSourceID(int flags) {
		// Bits 8-20 form a 13-bit source ID from 0 to 8191, each set bit adding its power of two;
		// for example, 0x300 gives 1 + 2 = 3.
		int bitSourceIDFlag1 = 0x100;
		int bitSourceIDFlag2 = 0x200;
		int bitSourceIDFlag3 = 0x400;
		int bitSourceIDFlag4 = 0x800;
		int bitSourceIDFlag5 = 0x1000;
		int bitSourceIDFlag6 = 0x2000;
		int bitSourceIDFlag7 = 0x4000;
		int bitSourceIDFlag8 = 0x8000;
		int bitSourceIDFlag9 = 0x10000;
		int bitSourceIDFlag10 = 0x20000;
		int bitSourceIDFlag11 = 0x40000;
		int bitSourceIDFlag12 = 0x80000;
		int bitSourceIDFlag13 = 0x100000;
		int Source = 0;
		
		if ((flags & bitSourceIDFlag1) != 0)
			Source = Source + 1;
		if ((flags & bitSourceIDFlag2) != 0)
			Source = Source + 2;
		if ((flags & bitSourceIDFlag3) != 0)
			Source = Source + 4;
		if ((flags & bitSourceIDFlag4) != 0)
			Source = Source + 8;
		if ((flags & bitSourceIDFlag5) != 0)
			Source = Source + 16;
		if ((flags & bitSourceIDFlag6) != 0)
			Source = Source + 32;
		if ((flags & bitSourceIDFlag7) != 0)
			Source = Source + 64;
		if ((flags & bitSourceIDFlag8) != 0)
			Source = Source + 128;
		if ((flags & bitSourceIDFlag9) != 0)
			Source = Source + 256;
		if ((flags & bitSourceIDFlag10) != 0)
			Source = Source + 512;
		if ((flags & bitSourceIDFlag11) != 0)
			Source = Source + 1024;
		if ((flags & bitSourceIDFlag12) != 0)
			Source = Source + 2048;
		if ((flags & bitSourceIDFlag13) != 0)
			Source = Source + 4096;
		
		return Source;
	}
	
	private long processMessageID(int flags) {
		// Bits 21-31 give IDs from 0 to 2047. The long masks reach bit 31, the int's sign bit. A
		// header with only bit 31 set is negative as an int, but after the widening cast it still
		// matches 0x80000000L and yields 0x400, which is 1024.
		long longFlags = (long) flags;
		long Message = 0;
		
		long bitMessageIDFlag1 = 0x200000;
		long bitMessageIDFlag2 = 0x400000;
		long bitMessageIDFlag3 = 0x800000;
		long bitMessageIDFlag4 = 0x1000000;
		long bitMessageIDFlag5 = 0x2000000;
		long bitMessageIDFlag6 = 0x4000000;
		long bitMessageIDFlag7 = 0x8000000;
		long bitMessageIDFlag8 = 0x10000000;
		long bitMessageIDFlag9 = 0x20000000;
		long bitMessageIDFlag10 = 0x40000000;
		long bitMessageIDFlag11 = 0x80000000L;
		
		if ((longFlags & bitMessageIDFlag1) != 0)
			Message = Message + 0x1;
		if ((longFlags & bitMessageIDFlag2) != 0)
			Message = Message + 0x2;
		if ((longFlags & bitMessageIDFlag3) != 0)
			Message = Message + 0x4;
		if ((longFlags & bitMessageIDFlag4) != 0)
			Message = Message + 0x8;
		if ((longFlags & bitMessageIDFlag5) != 0)
			Message = Message + 0x10;
		if ((longFlags & bitMessageIDFlag6) != 0)
			Message = Message + 0x20;
		if ((longFlags & bitMessageIDFlag7) != 0)
			Message = Message + 0x40;
		if ((longFlags & bitMessageIDFlag8) != 0)
			Message = Message + 0x80;
		if ((longFlags & bitMessageIDFlag9) != 0)
			Message = Message + 0x100;
		if ((longFlags & bitMessageIDFlag10) != 0)
			Message = Message + 0x200;
		if ((longFlags & bitMessageIDFlag11) != 0)
			Message = Message + 0x400;
		
		return Message;
	}
	
	private String processProductID(byte productIdByte) {
		// The byte is signed, but every listed code is below 128, so the cast keeps them as
		// written; any other value, including a negative byte, gives the default name.
		int productId = (int) productIdByte;
		
		switch(productId) {
		case 13: return ("J 2300");
		case 14: return ("J 4300");
		case 15: return ("J 6300");
		case 26: return ("SRX 5800");
		case 28: return ("SRX 5600");
		case 34: return ("SRX 3600");
		case 35: return ("SRX 3400");
		case 36: return ("SRX 210");
		case 39: return ("SRX 240");
		case 40: return ("SRX 650");
		case 41: return ("SRX 100");
		case 49: return ("SRX 1400");
		case 58: return ("SRX 220");
		case 86: return ("SRX 550");
		default: return ("Unknown SRX or J Series Device");
		}	
	}
 
	/**
	 * Reads four bytes and is used for any attribute whose name ends in port.
	 */
	private StringBuilder processPort(ByteBuffer buf, TagArg tagArg) {
		byte[] fourBytes = new byte[4];
		StringBuilder portBuilder = new StringBuilder();
		buf.get(fourBytes, 0, 4);
		
		portBuilder.append(normalizeName(tagArg.getName()));
		portBuilder.append("=");
		portBuilder.append(ValueConversion.FourBytesToUnsignedLong(fourBytes));
		portBuilder.append("\t");
		
		return portBuilder;
	}
	
	private StringBuilder processUbyte(ByteBuffer buf, TagArg tagArg) {
		StringBuilder ubyteBuilder = new StringBuilder();
		// Consumes exactly one byte.
		byte tempByte = buf.get();
		
		ubyteBuilder.append(normalizeName(tagArg.getName()));
		ubyteBuilder.append("=");
		ubyteBuilder.append(ValueConversion.OneByteToUnsignedShort(tempByte));
		ubyteBuilder.append("\t");
		
		return ubyteBuilder;
	}
	
	private StringBuilder processUshort(ByteBuffer buf, TagArg tagArg) {
		StringBuilder ushortBuilder = new StringBuilder();
		byte[] twoBytes = new byte[2];
		buf.get(twoBytes, 0, 2);
		
		ushortBuilder.append(normalizeName(tagArg.getName()));
		ushortBuilder.append("=");
		ushortBuilder.append(ValueConversion.TwoBytesToUnsignedInt(twoBytes));
		ushortBuilder.append("\t");
		
		return ushortBuilder;
	}
	
	private StringBuilder processShort(ByteBuffer buf, TagArg tagArg) {
		StringBuilder shortBuilder = new StringBuilder();
		// ByteBuffer.getShort reads two bytes in the buffer's byte order, and the value is printed
		// signed.
		short tempShort = buf.getShort();
		
		shortBuilder.append(normalizeName(tagArg.getName()));
		shortBuilder.append("=");
		shortBuilder.append(tempShort);
		shortBuilder.append("\t");
		
		return shortBuilder;
	}
	
	private StringBuilder processUint(ByteBuffer buf, TagArg tagArg) {
		StringBuilder uintBuilder = new StringBuilder();
		byte[] fourBytes = new byte[4];
		buf.get(fourBytes, 0, 4);
		
		uintBuilder.append(normalizeName(tagArg.getName()));
		uintBuilder.append("=");
		uintBuilder.append(ValueConversion.FourBytesToUnsignedLong(fourBytes));
		uintBuilder.append("\t");
		
		return uintBuilder;
	}
	
	private StringBuilder processInt(ByteBuffer buf, TagArg tagArg) {
		StringBuilder intBuilder = new StringBuilder();
		// ByteBuffer.getInt reads four bytes in the buffer's byte order, and the value is printed
		// signed.
		int tempInt = buf.getInt();
		
		intBuilder.append(normalizeName(tagArg.getName()));
		intBuilder.append("=");
		intBuilder.append(tempInt);
		intBuilder.append("\t");
		
		return intBuilder;
	}
	
	private StringBuilder processUint64(ByteBuffer buf, TagArg tagArg) {
		StringBuilder uint64Builder = new StringBuilder();
		byte[] eightBytes = new byte[8];
		// Consumes eight bytes and prints them through ValueConversion.EightBytesToUnsignedBigInt.
		buf.get(eightBytes, 0, 8);
		
		uint64Builder.append(normalizeName(tagArg.getName()));
		uint64Builder.append("=");
		uint64Builder.append(ValueConversion.EightBytesToUnsignedBigInt(eightBytes));
		uint64Builder.append("\t");
		
		return uint64Builder;
	}
	
	// reads a two-byte length, the string bytes, then skips one trailing byte
	private StringBuilder processString(ByteBuffer buf, TagArg tagArg) {
		StringBuilder stringBuilder = new StringBuilder();
		byte[] twoBytes = new byte[2];
		// A length of 3 consumes 2 + 3 + 1 = 6 bytes; a length of 0 gives an empty value but still
		// consumes the length and the trailing byte.
		buf.get(twoBytes, 0, 2);
		
		stringBuilder.append(normalizeName(tagArg.getName()));
		stringBuilder.append("=");
		int stringSize = ValueConversion.TwoBytesToUnsignedInt(twoBytes);
		byte[] stringBytes = new byte[stringSize];
		buf.get(stringBytes, 0, stringSize);
		// new String without a charset decodes with the platform's default charset.
		String stringValue = new String(stringBytes);
		
		stringBuilder.append(escapeAttributeValue(stringValue));
		stringBuilder.append("\t");
		
		buf.get();
		
		return stringBuilder;
	}
	
	private StringBuilder processIpaddr(ByteBuffer buf, TagArg tagArg) {
		StringBuilder ipaddrBuilder = new StringBuilder();
		// a leading zero byte means a four-byte address follows,
		// otherwise sixteen bytes follow and are skipped
		byte tempByte = buf.get();
		
		// A nonzero flag consumes sixteen bytes and returns an empty builder, so that attribute
		// does not appear in the event at all.
		if (tempByte == 0) {
			// read the next 4 bytes as an IP address
			byte[] fourBytes = new byte[4];
			buf.get(fourBytes, 0, 4);
			ipaddrBuilder.append(normalizeName(tagArg.getName()));
			ipaddrBuilder.append("=");
			ipaddrBuilder.append(convertLongToIp(ValueConversion.FourBytesToUnsignedLong(fourBytes)));
			ipaddrBuilder.append("\t");
			
		} else {
			byte[] sixteenBytes = new byte[16];
			buf.get(sixteenBytes, 0, 16);
		}
		
		return ipaddrBuilder;
	}
	
	
	// reads a two-byte port value
	private StringBuilder alternateProcessPort(ByteBuffer buf, TagArg tagArg) {
		// Used when the type is port and the name does not end in port; it reads two bytes, unlike
		// the four that processPort reads.
		StringBuilder portBuilder = new StringBuilder();
		byte[] twoBytes = new byte[2];
		buf.get(twoBytes, 0, 2);
		
		portBuilder.append(normalizeName(tagArg.getName()));
		portBuilder.append("=");
		portBuilder.append(ValueConversion.TwoBytesToUnsignedInt(twoBytes));
		portBuilder.append("\t");
		
		return portBuilder;
	}

	
	// keeps tab and line break characters inside an attribute value from acting as delimiters
	private String escapeAttributeValue(String value) {
		// For example, a tab inside a username becomes the two characters backslash and t, so it
		// cannot split the tab-separated attribute list.
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\t':
				escaped.append("\\t");
				break;
			case '\r':
				escaped.append("\\r");
				break;
			case '\n':
				escaped.append("\\n");
				break;
			default:
				escaped.append(c);
				break;
			}
		}
		return escaped.toString();
	}
	
	private String normalizeName(String attributeName) {
		// For example, source-address becomes src, while a name with no mapping is returned
		// unchanged.
		if (attributeMappings.containsKey(attributeName)) {
			return attributeMappings.get(attributeName);
		}
		
		return attributeName;
	}
		
	// formats an address held in the low 32 bits as dotted decimal
	private StringBuilder convertLongToIp(long ip) {
        StringBuilder buf = new StringBuilder();
        buf.append((ip >> 24) & 0xFF).append(".")
           .append((ip >> 16) & 0xFF).append(".")
           .append((ip >>  8) & 0xFF).append(".")
           .append( ip        & 0xFF);
        return buf;
    }

}
