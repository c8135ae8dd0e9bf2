package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.PartialElementReadException;
import com.ixnotor.semsources.sources.estreamer.message.EstreamerEntity;

/**
 * Base class for DataMessage records, which contain the actual data.
 */
public abstract class DataMessageRecordBase extends EstreamerEntity implements IDataMessageRecord {
	/**
	 * Default is the current Unix time in whole seconds (5500 ms gives 5). Subclasses may
	 * overwrite it from the stream.
	 */
	protected long timestamp = System.currentTimeMillis() / 1000;

	/**
	 * @return the time at which event was generated as Unix time value
	 */
	@Override
	public long getTimestamp() {
		return timestamp;
	}

	protected String readRawString(DataStreamCursor cursor) throws Exception {
		long len = 0;
		// The length prefix is a four-byte unsigned value.
		len = cursor.readUnsignedInt();

		return (this.readRawString(cursor, len));
	}

	protected String readRawString(DataStreamCursor cursor, long length) throws Exception {
		byte[] buf = null;
		String result = "";

		// reject lengths read from the data that are too large to allocate
		if (length > 32768) {
			throw new PartialElementReadException("String length passed to readRawString is invalid: "
					+ length);
		}

		// A zero length returns "" without touching the cursor. Bytes are decoded with the
		// platform default charset.
		if (length > 0) {
			buf = new byte[(int) length];
			cursor.read(buf);
			result = new String(buf);
		}

		return result;
	}

	public String readMACAsString(DataStreamCursor cursor) throws Exception {
		StringBuffer mac = new StringBuffer();

		// Consumes exactly six bytes. The first five get a trailing colon, giving a form like
		// "00:1A:2B:3C:4D:5E".
		for (int i = 0; i < 5; i++) {
			mac.append(String.format("%02X:", cursor.readUnsignedByte()));
		}

		mac.append(String.format("%02X", cursor.readUnsignedByte()));
		return mac.toString();
	}
}
