package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.commonobject.AuditNumber;
import com.ixnotor.semsources.sources.hptandem.exception.NoRecordAvailableException;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.hptandem.exception.RecordTypeNotSupportedException;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An object model of the HP Tandem file format. Call #open first
 * before calling any other methods.
 */
public class HPTandemFile extends HPTandemElement {

	// Currently operating in one of these modes at a time
	private enum FileMode {
		FILE_MODE_MEMORY,
		FILE_MODE_SCAN,
		FILE_MODE_ITERATE
	}

	private HPTandemFileHeader header = null;

	// shall map the audit number of a primary record to the corresponding object representing that primary record
	private Map<AuditNumber, HPTandemRecord> mapPrimaryRecords = null;
	
	private String filename = null;
	
	private IHPTandemEventSink sink = null;
	
	/**
	 * Accumulates across every file this object reads; close() does not reset it.
	 */
	private int totalBytesDeclaredButUnused = 0;
	
	// whether to collect the output for this session in memory (suggests an open was called)
	private boolean storeRecords = true;

	/**
	 * Null after close(). next() only works after iterateFile() has set FILE_MODE_ITERATE.
	 */
	private FileMode currentFileMode;
	
	/**
	 * Opens the given file specification and reads through each record
	 * sequentially and reports all discovered events to the supplied
	 * handler.
	 * 
	 * @param filename Filename of HP Tandem file you wish to process
	 * @param sink Handler for all the events while scanning the file
	 * @throws Exception When an unrecoverable I/O exception occurs during reading
	 */
	public void scan (String filename, IHPTandemEventSink sink) throws Exception {
		this.sink = sink; // remember the sink so it can be used in "read" too
		this.currentFileMode = FileMode.FILE_MODE_SCAN;
		// No records are kept as children. The close() at the end also clears header and filename,
		// so read results only through the sink.
		storeRecords = false;

		processFile (filename);

		close ();
	}
	
	/**
	 * Opens the given file specification in memory-store mode without
	 * any event-based reporting. Use close or iterateFile afterward.
	 * 
	 * @param filename Filename of HP Tandem file you wish to process
	 * @throws Exception When an unrecoverable I/O exception occurs during reading
	 */
	public void open(String filename) throws Exception {
		this.sink = null;
		this.currentFileMode = FileMode.FILE_MODE_MEMORY;

		storeRecords = true;
		processFile(filename);
	}

	/**
	 * Sequentially loads the given file and makes its contents in memory-store
	 * mode available via standard accessors.
	 * 
	 * @param filename Filename of HP Tandem file you wish to process
	 * @param sink Handler for all the events while processing the file
	 * @throws Exception When an unrecoverable I/O exception occurs during reading
	 */
	public void open (String filename, IHPTandemEventSink sink) throws Exception {
		this.sink = sink; // remember the sink so it can be used in "read" too
		this.currentFileMode = FileMode.FILE_MODE_MEMORY;

		storeRecords = true;
		processFile (filename);
	}
	
	/**
	 * Peeks at the first short. If it is a valid record type, the file has no header and the
	 * stream is reopened at byte 0. Otherwise 18 more bytes are skipped, 20 in all. The cursor's
	 * byte count starts after them.
	 */
	private DataStreamCursor createCursor() throws Exception {
		FileInputStream fStm = new FileInputStream (filename);
		DataInputStream stm = new DataInputStream (fStm);

		// check to see if this is a header-based file. If so, skip its header
		short firstShort;
		try {
			firstShort = stm.readShort();
		} catch (IOException e) {
			stm.close();
			throw e;
		}
		if (!HPTandemRecord.validateRecordType(firstShort))
		{
			//
			// skip rest of required header
			//   (default header version is 2x4-byte ints, 12-byte string)
			stm.skip(18);
		}
		else
		{
			//
			// init new file stream so that it starts at beginning of record
			stm.close();
			fStm = new FileInputStream(filename);
			stm = new DataInputStream (fStm);
		}

		return new DataStreamCursor (stm);
	}

	/**
	 * Clears earlier state first. The caller keeps the returned cursor, passes it to next() until
	 * it returns null, and closes it.
	 */
	public DataStreamCursor iterateFile(String newFilename) throws Exception {
		close();
		filename = newFilename;

		mapPrimaryRecords = new HashMap<AuditNumber, HPTandemRecord> ();
		this.currentFileMode = FileMode.FILE_MODE_ITERATE;
		storeRecords = false;

		DataStreamCursor cursor = createCursor();
		try {
			readHeader(cursor);
		} catch (Exception e) {
			cursor.close();
			throw e;
		}

		return cursor;
	}
	
	private void processFile (String filename) throws Exception {
		close();
		this.filename = filename;
		
		mapPrimaryRecords = new HashMap<AuditNumber, HPTandemRecord> ();

		DataStreamCursor stm = createCursor();

		try {
			readHeader (stm);
			read (stm, header.getRecordVersion());
		} finally {
			stm.close();
		}
	}
	
	public void close () {
		reset ();
	}
	
	@Override
	protected void reset() {
		filename = null;
		mapPrimaryRecords = null;
		header = null;
		this.currentFileMode = null;

		super.reset ();
	}
	
	public void readHeader(DataStreamCursor stm) throws Exception
	{
		// Removes any leftover fence before reading. The header is read with record version 0 and
		// becomes the first child only when records are stored.
		stm.removeReadFence ();

		header = new HPTandemFileHeader ();
		header.read (stm, (short)0);

		if (storeRecords) {
			addChild (this.header);
		}

		if (sink != null) {
			sink.onReadHeader (this.header);
		}
	}

	/**
	 * Returns the next complete primary record: a standalone one with group count 0, or a grouped
	 * one once the secondary whose sequence count equals its group count arrives. Returns null at
	 * end of data or when an error goes to a sink. Unfinished groups stay in the map.
	 */
	public HPTandemRecord next(DataStreamCursor stm) throws Exception {
		if (!this.currentFileMode.equals(FileMode.FILE_MODE_ITERATE)) {
			throw new IllegalStateException("This file was not opened in a mode compatible with iteration of its elements.");
		}

		int bytesDeclaredButUnused = 0;
		int prevBytesDeclaredButUnused = 0;
		HPTandemRecord prevRecord = null;
		HPTandemRecord currentPrimaryRecord = null;

		try {
			do {
				// while the file hasn't been fully read
				if (stm.available() <= 0) {
					return currentPrimaryRecord;
				}

				// Extract the next record
				HPTandemRecord record = new HPTandemRecord();
				record.read(stm, this.header.getRecordVersion());

				// check to see if we've already read in a primary record with the same audit number
				if (this.mapPrimaryRecords.containsKey(record.getAuditNumber())) {
					// obtain the corresponding primary record
					currentPrimaryRecord = this.mapPrimaryRecords.get(record.getAuditNumber());
					// store the newly read-in record (record) as a child of the primary record
					currentPrimaryRecord.addChild(record);

					// this record completes the group of the primary record
					if (currentPrimaryRecord.getGroupCount() == record.getSequenceCount()) {
						// remove the primary record from our expected list
						this.mapPrimaryRecords.remove(currentPrimaryRecord.getAuditNumber());
					} else {
						// Group still open: keep reading until a group finishes.
						currentPrimaryRecord = null;
					}
				} else {
					if(record.getGroupCount() == 0) {
						// Standalone primaries are returned at once and never enter the map.
						currentPrimaryRecord = record;
					} else {
						this.mapPrimaryRecords.put(record.getAuditNumber(), record);
					}
				}

				prevBytesDeclaredButUnused = bytesDeclaredButUnused;
				// Skips bytes the record declared but did not parse, so the next read starts at
				// the record boundary.
				bytesDeclaredButUnused = stm.consumeToFence();

				// if less bytes were read than were expected for the record
				if (bytesDeclaredButUnused > 0) {
					this.totalBytesDeclaredButUnused += bytesDeclaredButUnused;
					bytesDeclaredButUnused = 0;
				}

				// remove the current fence (if any), allowing reads until EOF is reached
				stm.removeReadFence();

				// skip the enclosure byte
				if (this.header.getRecordVersion() == 6) {
					// Version 6 records are followed by one trailing byte, other versions by two.
					stm.skip(1);
				} else {
					stm.skip(2);
				}

				// keep track of most recent record, for verbose reporting
				prevRecord = record;

			} while (currentPrimaryRecord == null);
		} catch (NoRecordAvailableException e) {
			// ignore this as we've reached the end of the file
			currentPrimaryRecord = null;
		} catch (RecordTypeNotSupportedException rtnse) {
			// Without a sink the error is logged and rethrown. With a sink it is handed over and
			// null is returned.
			if (this.sink == null) {
				getLogger().error("An unsupported record type (%d) error occurred when attempting to read the HP tandem log %s",
						new Object[]{rtnse.getRecordType(), this.filename});
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("Previous record had %d unused bytes at end. Record: %s",
							new Object[]{Integer.valueOf(prevBytesDeclaredButUnused), prevRecord});
				}

				if (getLogger().isDebugEnabled()) {
					getLogger().debug(stm, rtnse);
				}
				throw rtnse;
			} else {
				this.sink.onRecordTypeNotSupportedException(stm, rtnse);
			}
		} catch (Exception e) {
			if (this.sink == null) {
				getLogger().error("An I/O error occurred when attempting to read the HP tandem log %s",
						new Object[]{this.filename});

				if (getLogger().isDebugEnabled()) {
					getLogger().debug("", e);
				}
				throw e;
			} else {
				// send this off to the sink if it is an I/O exception
				if (e instanceof IOException) {
					this.sink.onIOException(stm, (IOException)e);
				} else {
					throw e;
				}
			}
		}

		return currentPrimaryRecord;
	}

	// read from the given input stream and build the objects itemized by this HPTandemFile
	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		int bytesDeclaredButUnused = 0;
		int prevBytesDeclaredButUnused = 0;
		HPTandemRecord prevRecord = null;
		HPTandemRecord currentPrimaryRecord = null;

		//Loop until reached EOF
		try {
			while (stm.available() > 0) {
				// Extract the next record
				HPTandemRecord record = new HPTandemRecord();
				record.read(stm, this.header.getRecordVersion());
				
				// check to see if we've already read in a primary record with the same audit number
				if (this.mapPrimaryRecords.containsKey(record.getAuditNumber())) {
					// obtain the corresponding primary record
					currentPrimaryRecord = this.mapPrimaryRecords.get(record.getAuditNumber());
					// store the newly read-in record (record) as a child of the primary record
					currentPrimaryRecord.addChild(record);

					// report that a new secondary record belonging to currentPrimaryRecord has been built
					if (this.sink != null) {
						this.sink.onNewSecondaryRecord(record);
					}
					
					// this record completes the group of the primary record
					if (currentPrimaryRecord.getGroupCount() == record.getSequenceCount()) {
						// report to the handler that all records associated with this primary record have been parsed
						if (this.sink != null) {
							this.sink.onPrimaryRecordComplete(currentPrimaryRecord);
						}

						// remove the primary record from our expected list
						if (!this.storeRecords) {
							this.mapPrimaryRecords.remove(currentPrimaryRecord.getAuditNumber());
						}
					}
				} else {
					this.mapPrimaryRecords.put(record.getAuditNumber(), record);
					if (this.storeRecords) {
						this.addChild (record);
					}
					
					// report this new primary record event
					if (this.sink != null) {
						this.sink.onNewPrimaryRecord(record);

						// report the primary record as complete if it has no child record groups
						if (record.getGroupCount() == 0) {
							this.sink.onPrimaryRecordComplete(record);

							if (!this.storeRecords) {
								this.mapPrimaryRecords.remove(record.getAuditNumber());
							}
						}
					}
					
				}
				
				prevBytesDeclaredButUnused = bytesDeclaredButUnused;
				// Skips unparsed declared bytes so the next record starts at its boundary. The
				// sink gets the count and the absolute byte total.
				bytesDeclaredButUnused = stm.consumeToFence ();
				
				// if less bytes were read than were expected for the record
				if (bytesDeclaredButUnused > 0) {
					// alert the event-sink of the length discrepancy
					if (this.sink != null) {
						this.sink.onUnusedBytesForRecord (record, bytesDeclaredButUnused, stm.getBytesReadTotal());
					}
					this.totalBytesDeclaredButUnused += bytesDeclaredButUnused;
					bytesDeclaredButUnused = 0;
				}
				
				// remove the current fence (if any), allowing reads until EOF is reached
				stm.removeReadFence ();
				
				// skip the enclosure byte
				if (this.header.getRecordVersion() == 6) { 
					stm.skip(1);
				} else {
		            stm.skip(2);
				}

				// keep track of most recent record, for verbose reporting
				prevRecord = record;
			}
		} catch (NoRecordAvailableException e) {
			// ignore this as we've reached the end of the file
		} catch (RecordTypeNotSupportedException rtnse) {
			if (this.sink == null) {
				getLogger().error ("An unsupported record type (%d) error occurred when attempting to read the HP tandem log %s",
						new Object[]{rtnse.getRecordType(), this.filename});
				if (getLogger().isDebugEnabled()) {
					getLogger().debug ("Previous record had %d unused bytes at end. Record: %s",
							new Object[]{Integer.valueOf(prevBytesDeclaredButUnused), prevRecord});
				}

				if (getLogger().isDebugEnabled()) {
					getLogger().debug (stm, rtnse);
				}
				throw rtnse;
			} else {
				this.sink.onRecordTypeNotSupportedException (stm, rtnse);
			}
		} catch (Exception e) {
			if (this.sink == null) {
				getLogger().error ("An I/O error occurred when attempting to read the HP tandem log %s",
						new Object[]{this.filename});
				if (getLogger().isDebugEnabled()) {
					getLogger().debug("", e);
				}
				throw e;
			} else {
				// send this off to the sink if it is an I/O exception
				if (e instanceof IOException) {
					this.sink.onIOException (stm, (IOException)e);
				} else {
					throw e;
				}
			}
		}
		
		// Called even after an error was handed to the sink.
		if (this.sink != null) {
			this.sink.onComplete(this);
		}
	}

	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		// The filename is null after close().
		parameters.addString("filename", this.filename);		
	}
	
	public int getTotalBytesDeclaredButUnused () {
		return this.totalBytesDeclaredButUnused;
	}
	
	public String getFilename () {
		return this.filename;
	}
	
	public HPTandemFileHeader getHeader () {
		return this.header;
	}

}
