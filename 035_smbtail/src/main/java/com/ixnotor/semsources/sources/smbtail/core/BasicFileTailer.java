/*
 * Tails text files found by a FolderMonitor that this class builds and registers itself with as
 * handler: handle dispatches each FolderEvent, and new or modified files are read from a saved
 * byte offset, decoded with the line processor's charset, split into lines and passed one at a
 * time to the ITextFileLineProcessor. Per-file progress (byte offset and any unfinished last line)
 * lives in a concurrent map keyed by full path and is written to a FileTailerProperties store
 * under path-based keys. start must run first because it creates that store, which every
 * persistence method uses; stop halts the monitor, saves all file state and unregisters the JMX
 * bean.
 */
package com.ixnotor.semsources.sources.smbtail.core;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.smbtail.SmbTailProvider;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.FolderEvent;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.FolderMonitor;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFilesystemObject;
import com.ixnotor.semsources.sources.smbtail.foldermonitor.IFolderEventHandler;
import com.ixnotor.semsources.sources.smbtail.streams.ITextFileStream;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

public class BasicFileTailer implements IStartable, IFolderEventHandler,
                                        BasicFileTailerMBean {

    /**
     * Bytes requested per stream read; a chunk holds at most this much plus any carried-over
     * partial character.
     */
    private static final int READ_BUFFER_SIZE = 64 * 1024;
    /**
     * Suffixes appended to a file's full path to form its property keys, so path p is stored as
     * p_OFFSET and p_LAST_EXTRA.
     */
    private static final String OFFSET_KEY     = "_OFFSET";
    private static final String LAST_EXTRA_KEY = "_LAST_EXTRA";

    private static final ILogger logger = FrameworksContext.getInstance().getLogger(BasicFileTailer.class);

    private String configId;

    private String name;

    private FolderMonitor _folderMon;

    private final ITextFileLineProcessor _lineProcessor;

    /**
     * Keyed by IFilesystemObject full path; handle, the on* hooks and persistFileData all look
     * entries up by that same string.
     */
    private final Map<String, MonitoredFile> _monitoredFileStatus = new ConcurrentHashMap<String, MonitoredFile>();

    private final IFileTailerExceptionHandler _exceptionHandler;

    private ObjectName mbeanName = null;

    /**
     * numEventsPostedLastRead is reset at the start of each processRawContent call and then added
     * into the running total numEventsPosted.
     */
    private long numEventsPosted         = 0;
    private long numEventsPostedLastRead = 0;

    private FileTailerProperties properties;

    //Number of reconnect attempts since the last successful routine check
    
    private int numReconnectsAttempted = 0;
    
    /**
     * Not called in this class; onRoutine resets the count after each routine check.
     */
    public void incrementNumAttempts(){
    	numReconnectsAttempted++;
    }
    
    public int getNumReconnectsAttempted(){
    	return numReconnectsAttempted;
    }
    
    public void resetNumReconnectsAttempted(){
    	this.numReconnectsAttempted = 0;
    }
    
    //Checks if the last connect attempt was successful
    public boolean isLastConnectSuccess() {
		// Delegates to the folder monitor created in the constructor.
		return _folderMon.isLastConnectSuccess();
	}

	/**
	 * register our MBean with SEM
	 * 
	 * @return true unless registration failed
	 */
	private boolean registerMBean() {
		try {

			// Registers at most once, and only when JMX is enabled; with JMX off the method still
			// returns true. The constructor ignores the result.
			if (null == mbeanName
					&& FrameworksContext.getCapabilities().isJmxEnabled()) {
				mbeanName = new ObjectName("com.ixnotor.sem:application="
						+ FrameworksContext.getInstance().getApplicationName()
						+ ",type=sources,name="
						+ "WindowsTailProtocol Source File Tailers," + "id="
						+ name);
				FrameworksContext.getInstance().registerMBean(mbeanName, this);
			}
			return true;
		} catch (Exception e) {
			if (logger.isDebugEnabled())
				logger.debug("unable to register mbean", e);
			return false;
		}
	}

	/**
	 * unregister our MBean
	 */
	private void unregisterMBean() {
		try {
			// Clearing the name afterwards lets a later registerMBean call register again.
			if (mbeanName != null
					&& FrameworksContext.getCapabilities().isJmxEnabled()) {
				FrameworksContext.getInstance().unregisterMBean(mbeanName);
				mbeanName = null;
			}
		} catch (Exception e) {
			if (logger.isDebugEnabled())
				logger.debug("unable to unregister mbean", e);
		}
	}

	public long getNumEventsPostedLastRead() {
		return numEventsPostedLastRead;
	}

	public long getNumEventsPosted() {
		return numEventsPosted;
	}

	/**
	 * Progress for one file: _offset is the number of bytes already decoded, and _lastRunExtra is
	 * decoded text after the last newline that has not yet gone to the line processor.
	 */
	private static class MonitoredFile {
		long _offset = 0;
		final Charset _charset;
		String _lastRunExtra = "";  // any incomplete line
		final IFilesystemObject _file;

		public MonitoredFile(final IFilesystemObject file, final Charset encoding) {
			_charset = encoding;
			_file = file;

			// Fields are assigned before the checks, but a null file or charset still aborts
			// construction with IllegalArgumentException.
			if (null == file) {
				throw new IllegalArgumentException("Cannot create a MonitoredFile against a null 'file' parameter.");
			} else if (null == encoding) {
				throw new IllegalArgumentException("The encoding charset for the file " + file.getFullPath() + " cannot "
						+ "be null.");
			}
			
			if(logger.isDebugEnabled())
				logger.debug("MonitoredFile init'd with file " + file.getFullPath());
		}

		/**
		 * Appears in tailFile's completion debug message; reads the current size from the file
		 * object.
		 */
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Monitored File[");
			sb.append("name=");
			sb.append(_file.getName());
			sb.append(" offset=");
			sb.append(_offset);
			sb.append(" size=");
			sb.append(_file.getSize());
			sb.append(" enc=");
			sb.append(_charset);
			sb.append(" extra=");
			sb.append(_lastRunExtra);
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * Builds the FolderMonitor with this tailer as its event handler and gives the exception
	 * handler a back-reference; the properties store is not created until start.
	 */
	public BasicFileTailer(FileTailerConfig config,
			final IFileTailerExceptionHandler exHandler,SmbTailProvider p) {
		name =  config.getName();
		configId = config.getId();

		int monitorFlags = FolderMonitor.MONITOR_FILES_FLAG;
		// Adds the recursive flag with bitwise OR only when subfolders are configured.
		monitorFlags |= (config.isRecurseSubdirs() ? FolderMonitor.MONITOR_RECURSIVELY_FLAG : 0);

		_folderMon = new FolderMonitor( name, config.getFolder(),
				monitorFlags, config.getRefreshSeconds(), this,
				config.getFileSelector(), config.isForceFileRead(),p );

		_lineProcessor = config.getLineProcessor();
		_exceptionHandler = exHandler;
		if (null != _exceptionHandler ) {
			_exceptionHandler.setTailer(this );
		}

		registerMBean();
	}
	
	
	/**
	 * Replaces any existing entry with a fresh one at offset 0 and empty extra text, so the file
	 * is tailed from its beginning and saved values are not consulted.
	 */
	protected EventResponse onNewFile(IFilesystemObject fileObject) {

		if (logger.isDebugEnabled())
			logger.debug("["+ "%s] handling onNewFile for [%s]", new Object[]{name, fileObject.getFullPath()});

		final MonitoredFile mf = new MonitoredFile(fileObject, _lineProcessor.getExpectedEncoding(fileObject));
		_monitoredFileStatus.put(fileObject.getFullPath(), mf);
		return tailFile(fileObject);
	}

	private EventResponse tailFile(IFilesystemObject fileObject) {

		// The entry must already exist; onNewFile creates it, and handle routes unknown files
		// there before calling onModifiedFile.
		MonitoredFile mf = _monitoredFileStatus.get(fileObject.getFullPath());
		if (null == mf) {
			throw new FileTailerException("Could not locate cached monitoring details for file: "
					+ fileObject.getFullPath());
		}

		if (null == mf._charset) {
			throw new FileTailerException("No character encoding was set by the "
					+ "ITextFileLineProcessor for file [" + fileObject.getFullPath() + "]");
		}

		ITextFileStream stream = null;
		// totalReadCount counts bytes read in this call; pending holds trailing bytes of a
		// character not yet complete, which are not counted in the offset.
		long totalReadCount = 0;
		// bytes of an incomplete trailing character, carried into the next read
		byte[] pending = new byte[0];

		try {
			stream = fileObject.getTextStream();
			// Connects, then skips the bytes consumed on earlier calls so only new data is read.
			stream.connect ();

			//Skip past the data previously read according to the saved offset
			stream.skip(mf._offset);
			
			byte[] readBuffer = new byte[READ_BUFFER_SIZE];
			int readCount = 0;
			// One decoder per call, reset before each chunk; malformed or unmappable bytes become
			// replacement characters instead of failing the read.
			final CharsetDecoder decoder = mf._charset.newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
			//The amount of data read is stored in readCount, keep tailing the file until no more data is returned
			do
			{
				//Read the data that is available from the stream
				readCount = stream.read(readBuffer);
				if(logger.isDebugEnabled())
					logger.debug("tailFile " + fileObject.getName() + " readCount=" + readCount);

				if (readCount > 0)
				{
					// Prepends carried-over bytes to the new data. For example, if a UTF-8 read
					// ends with the first 2 bytes of a 3-byte character, decoding stops before
					// them, in.position() is length minus 2, and those 2 bytes become rest and
					// lead the next chunk.
					final byte[] chunk = new byte[pending.length + readCount];
					System.arraycopy(pending, 0, chunk, 0, pending.length);
					System.arraycopy(readBuffer, 0, chunk, pending.length, readCount);
					final ByteBuffer in = ByteBuffer.wrap(chunk);
					final String fileContents = decodeWholeCharacters(decoder, in);
					final byte[] rest = Arrays.copyOfRange(chunk, in.position(), chunk.length);
					// The saved unfinished line is prepended so a line split across reads is
					// delivered whole; processRawContent then replaces _lastRunExtra with this
					// chunk's own unfinished tail.
					if (EventResponse.Stop == processRawContent( mf._lastRunExtra + fileContents, mf )) {
						if (logger.isDebugEnabled())
							logger.debug("[%s] tailFile - file[%s] Got request to stop file tailing while processing",
									new Object[]{name, fileObject.getFullPath()});
						// This chunk's bytes are added to the saved offset, since its partial
						// line is already kept in _lastRunExtra.
						totalReadCount += readCount;
						// Kept so the finally block subtracts these bytes from the saved offset
						// and they are read again next time.
						pending = rest;
						return EventResponse.Stop;
					}
					pending = rest;
				}
				// a -1 return (end of stream) counts as nothing read
				else if (readCount < 0)
				{
					// End of stream returns -1; treating it as 0 keeps totalReadCount from
					// shrinking and ends the loop.
					readCount = 0;
				}

				// The loop repeats until a read returns no data, so one call drains everything
				// appended since the last offset.
				totalReadCount += readCount;

				//check to see if this monitor is being shut down
				if(_folderMon.shouldStop())
				{
					if(logger.isDebugEnabled())
						logger.debug("exiting folder processing as 'shouldStop()' is now true");
					// Checked after every read, so a stopping monitor interrupts a long file
					// between chunks.
					return EventResponse.Stop;
				}
			} while(readCount > 0);

			return EventResponse.Continue;
		} catch (Exception e) {
			// close the stream before deciding how to continue
			try
			{
				if (null != stream )
                    stream.close();
            }
			catch (Exception re)
			{
				if (logger.isDebugEnabled())
					logger.debug("Warning: Ignoring exception caught while closing stream " + "against file: "
								+ fileObject.getFullPath(), re);
			}

			// Only a cause whose message contains "Access is denied" returns Continue; any other
			// failure, including one with no cause, is logged as unresolvable and returns Stop.
			Throwable cause = e.getCause();
			String causeMessage = (cause != null) ? cause.getMessage() : null;
			if( causeMessage == null || !causeMessage.contains("Access is denied") ) {
				logger.warn("Unable to resolve file: " + fileObject.getFullPath());
				return EventResponse.Stop;
			}
			else {
				logger.warn("Access is denied to file: " + fileObject.getFullPath());
			}

			return EventResponse.Continue;
		} finally {

			// persist the new offset after each tail
			mf._offset += totalReadCount - pending.length;

			// Runs on every exit path after the offset update. Example: offset 100, reads of 50
			// then 0 bytes, last 2 bytes an incomplete character, gives offset 148, so the next
			// skip lands on those 2 bytes. Errors while saving are logged and do not change the
			// returned response.
			try
			{
				persistMonitoredFileInfo( mf,properties );
				properties.saveState();
			} catch (Exception e) {
                logger.error("unable to persist monitored file info", e);
            }

			// Closes the stream on every exit; close failures are logged at debug and ignored.
			if(null != stream)
            {
                try
                {
                    stream.close();
                } 
                catch (Exception e)
                {
                    if (logger.isDebugEnabled())
    					logger.debug("Warning: Ignoring exception caught while closing stream "
    									+ "against file: " + fileObject.getFullPath(), e);
                }
            }
			
			if(logger.isDebugEnabled())
				logger.debug("[%s] tailFile - complete for [%s] [%s] read [%d] bytes", new Object[]{name, fileObject.getFullPath(), mf, totalReadCount});
		}
		
		
	}

	/**
	 * Decodes the whole characters at the start of the buffer; an incomplete sequence at its end is
	 * left unread, so the buffer's position tells how many bytes were used.
	 */
	private static String decodeWholeCharacters(final CharsetDecoder decoder, final ByteBuffer in) {
		// Sized so the whole input fits: remaining bytes times maxCharsPerByte, rounded up, plus
		// one; 10 bytes of UTF-8 (1.0 chars per byte) give 11 chars.
		final CharBuffer out = CharBuffer.allocate((int) Math.ceil(in.remaining() * (double) decoder.maxCharsPerByte()) + 1);
		// Reset because the same decoder is reused for every chunk; endOfInput false makes it
		// leave a truncated final sequence unconsumed instead of replacing it.
		decoder.reset();
		decoder.decode(in, out, false);
		// flip limits the buffer to the characters just written before converting.
		return out.flip().toString();
	}

	private EventResponse processRawContent (final String fileContents, MonitoredFile mf ) {
		// String.split drops trailing empty strings, so "a\nb\n" gives [a, b] and both are
		// processed, while "a\nb" gives [a, b] with "b" kept as the unfinished line; trailing
		// blank lines are never delivered.
		final String[]lines = fileContents.split("\\n");

		int maxLines = lines.length - 1;
		
		// an incomplete last line is kept for the next read
		if (!fileContents.endsWith("\n") ) {
			mf._lastRunExtra = lines[maxLines];
			--maxLines;
		}
		else {
			mf._lastRunExtra = "";
		}

		EventResponse eventResponse = EventResponse.Continue;

		numEventsPostedLastRead = 0;

		// Stops at the first non-Continue response; that line is still counted as posted.
		for (int i = 0; ((EventResponse.Continue == eventResponse) && (i <= maxLines )); i++) {
			
			// Each line loses one trailing carriage return, so CRLF files yield lines without it.
			eventResponse = _lineProcessor.processLine( mf._file, stripCr(lines[i]) );
			++numEventsPostedLastRead;
		}

		if(logger.isDebugEnabled())
			logger.debug("processRawContent complete [%s] posted [%d] events .. [%d] total", new Object[]{name, numEventsPostedLastRead, numEventsPosted});

		numEventsPosted += numEventsPostedLastRead;
		return eventResponse;
	}


	/**
	 * Without a handler the exception is logged at error (and again at debug) and Stop is
	 * returned; otherwise the handler's response is returned unchanged.
	 */
	public EventResponse onMonitoringException ( FolderEvent exceptionEvent ) {

		if (null == _exceptionHandler) {
			logger.error(getClass().getSimpleName() + " caught an exception "
					+ "and has no registered handler. Logging exception and stopping all monitoring; "
					+ exceptionEvent.getException().getLocalizedMessage(),
					exceptionEvent.getException());

			if (logger.isDebugEnabled())
			{
				logger.debug(getClass().getSimpleName()
						+ " caught an exception and has no registered handler. Logging exception and stopping all monitoring; "
						+ exceptionEvent.getException().getLocalizedMessage(),exceptionEvent.getException());
			}

			return EventResponse.Stop;
		}

		return _exceptionHandler.handle( exceptionEvent );
	}

	/**
	 * Reads no data. The size-based offset is then overwritten by retrieveFileData with the saved
	 * offset, or with 0 when none is saved; the size stays only if restoring fails before that
	 * point.
	 */
	protected EventResponse onExistingFile ( IFilesystemObject file ) {

		if (logger.isDebugEnabled())
			logger.debug("[%s] handling onExistingFile for [%s]", new Object[]{name, file.getFullPath()});

		final MonitoredFile mf = new MonitoredFile(file, _lineProcessor.getExpectedEncoding(file));
		mf._offset = file.getSize();   // set offset at end of file
		_monitoredFileStatus.put(file.getFullPath (), mf);
		retrieveFileData(mf);

		return EventResponse.Continue;
	}

	// tails the modified file from its saved offset; extending classes may override
	protected EventResponse onModifiedFile(IFilesystemObject file) {
		if(logger.isDebugEnabled())
			logger.debug("[%s] handling onModifiedFile for [%s]", new Object[]{name, file.getFullPath()});

		// Relies on handle having created or refreshed the map entry beforehand.
		return tailFile(file);
	}
	
	/**
	 * Last file handled as modified; compared with equals so repeated events for the same file
	 * skip reloading its saved state.
	 */
	private IFilesystemObject lastModifiedFileObject;

	/**
	 * Final so subclasses customise behaviour through the on* hooks rather than the dispatch
	 * itself.
	 */
	public final EventResponse handle(FolderEvent event) {

		final IFilesystemObject fileObject = event.getFileObject();

		switch (event.getEventType()) {
			case Routine:        return onRoutine(event);
			case MonitoringException:   return onMonitoringException(event);
			case NewFile:        return onNewFile(fileObject);
			case ExistingFile:   return onExistingFile(fileObject);
			case ModifiedFile:
			
				MonitoredFile mf = _monitoredFileStatus.get(fileObject.getFullPath());
				// No entry yet, or a file now shorter than its offset, is tailed again from the
				// start; e.g. offset 5000 and size 1200 after truncation goes through onNewFile.
				if(mf == null || fileObject.getSize() < mf._offset)
				{
					if(logger.isDebugEnabled())
						logger.debug("handle:ModifiedFile " 
								+ (mf == null? "mf = null " 
										: mf._file.getFullPath() + " offset " + mf._offset + " filesize " + fileObject.getSize()));
					return onNewFile(fileObject);
				}
				
				//Reload the persisted state only when the modified file differs from the previous one
				boolean sameFileAsLastTime = fileObject.equals(lastModifiedFileObject);
				// Switching files reloads the store and overwrites the entry's offset and
				// unfinished line with saved values before tailing.
				if(!sameFileAsLastTime) {
					retrieveFileData(mf);
					lastModifiedFileObject = fileObject;
				}
				
				
				return onModifiedFile(fileObject);
			case DeletedFile:    return onDeletedFile(fileObject);
			default:
				return onUnsupportedEvent(event);
		}
	}

	protected EventResponse onUnsupportedEvent ( FolderEvent event ) {
		if (logger.isDebugEnabled())
			logger.debug("Ignoring unsupported event " + event.getEventType() +" for " + event.getFileObject().getFullPath());
		return EventResponse.Continue;
	}

	/**
	 * Drops the in-memory entry and both saved keys, then saves the store; unknown paths are
	 * ignored.
	 */
	protected EventResponse onDeletedFile(IFilesystemObject fileObject) {

		if (logger.isDebugEnabled())
			logger.debug("[%s] handling onDeletedFile for [%s]", new Object[]{name, fileObject.getFullPath()});

		// Drops the in-memory and the saved state for the file, then saves the properties store.
		if ( _monitoredFileStatus.containsKey(fileObject.getFullPath ()) ) {
			final MonitoredFile mf = _monitoredFileStatus.remove( fileObject.getFullPath () );
			removePersistenceData(mf);
		}
		return EventResponse.Continue;
	}

	/**
	 * Resets the reconnect counter and passes the event to the exception handler, ignoring its
	 * response; always returns Continue.
	 */
	protected EventResponse onRoutine(FolderEvent event) {

		if (logger.isDebugEnabled())
			logger.debug("[%s] handling onRoutine", new Object[]{name});

		resetNumReconnectsAttempted();
		if (null != _exceptionHandler) {
			_exceptionHandler.handle(event);
		}
		return EventResponse.Continue;
	}

	public String getName() {
		return name;
	}

	public void start() throws Exception {

		try {
			// The store must exist before the monitor starts, since events trigger saves; any
			// failure is rethrown wrapped.
			properties = new FileTailerProperties( getSessionId(), configId );
			_folderMon.start ();
		} catch( Exception e ) {
			throw new Exception("unable to start file tailer", e);
		}
	}

	/**
	 * Monitor stop failures are only debug-logged so that file state is still saved and the bean
	 * unregistered.
	 */
	public void stop() {
		if (logger.isDebugEnabled()) {
			logger.debug("[%s] stop called.", new Object[]{name});
		}
		
		try {
			_folderMon.stop();

		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("unable to stop folder monitor", e);
			}
		}
		//persist the file state so tailing resumes from the saved offsets
		persistFileData();
		unregisterMBean();
		
		
	}

	/**
	 * Removes an carriage return entries at the end of a row.
	 *
	 * @param input The input record to be checked.
	 * @return The new input record.
	 */
	private String stripCr(String input) {

		// Removes at most one trailing carriage return.
		return input.endsWith("\r") ? input.substring(0, input.length() - 1) : input;
	}

	/**
	 * Reloads the store from its saved form, then restores this file's offset and unfinished line,
	 * then the line processor's own state; any failure is logged and the current values remain.
	 */
	protected void retrieveFileData ( MonitoredFile mf ) {

		try {

            properties.restoreState();
			retrieveMonitoredFileInfo( mf, properties );
			_lineProcessor.retrievePersistence( mf._file, properties );
		} catch( Exception e ) {
            logger.error("unable to retrieve monitored file(" +
                (mf != null && mf._file != null ? mf._file.getName() : "null") +
                ") data; " + e.getLocalizedMessage(), e );
		}
	}

	protected void retrieveMonitoredFileInfo (MonitoredFile mf, FileTailerProperties properties) {

		String offsetString;
		String lastRunExtraString;
		String filename = mf._file.getFullPath();

		// A missing offset means 0; a non-numeric value throws NumberFormatException, which
		// retrieveFileData catches and logs.
		offsetString = properties.getProperty( filename + OFFSET_KEY );
        if (offsetString != null) 
        {
			mf._offset = Long.parseLong( offsetString );
        } 
        else
        {
			mf._offset = 0;
		}

		// restore any incomplete line saved from the previous run
		lastRunExtraString = properties.getProperty( filename + LAST_EXTRA_KEY );
		// Without a saved value the in-memory unfinished line is left as it is.
		if( lastRunExtraString != null) 
		{
			mf._lastRunExtra = properties.getProperty(filename + LAST_EXTRA_KEY);
		}
		
		if(logger.isDebugEnabled())
			logger.debug("retrieveMonitoredFileInfo persistedData found; filename=" + filename + " mf._offset=" + mf._offset + " mf._lastRunExtra=" + mf._lastRunExtra);
	}

	/**
	 * Writes to the store without saving it; callers invoke saveState. The file's attributes are
	 * copied into the store under their own keys.
	 */
	protected void persistMonitoredFileInfo (MonitoredFile mf,
			FileTailerProperties properties) {

		long offset = mf._offset;
		String filename = mf._file.getFullPath();
		properties.setProperty(filename + OFFSET_KEY, "" + offset);

		String lastExtra = mf._lastRunExtra;
		properties.setProperty(filename + LAST_EXTRA_KEY, lastExtra);

		properties.putAll(mf._file.getAttribs());

		if (logger.isDebugEnabled()) 
		{
			Map<String,String> attribs = mf._file.getAttribs();
			for (String key : attribs.keySet()) 
			{
				logger.debug("[" + name
						+ "] persistMonitoredFileInfo - file=" + mf._file.getName() + " set key="
						+ key + " value=" + attribs.get(key));
			}
		}
	}

	/**
	 * Removes only the offset and unfinished-line keys, then saves.
	 */
	protected void removePersistenceData ( MonitoredFile mf ) {

		try {
			if (logger.isDebugEnabled())
			{
				logger.debug("[%s] removePersistenceData called for " + mf._file.getFullPath(), new Object[]{name});
			}
			properties.remove(mf._file.getFullPath() + OFFSET_KEY);
			properties.remove(mf._file.getFullPath() + LAST_EXTRA_KEY);
			properties.saveState();
		} catch( Exception e ) {
            logger.error("unable to remove persisted data for monitored file (" +
                (mf != null && mf._file != null ? mf._file.getName() : "null") +
                "); " + e.getLocalizedMessage(), e );
		}
	}

	/**
	 * Writes every tracked file, then saves once; any failure aborts the rest and is logged.
	 */
	protected void persistFileData() {

		try {

			MonitoredFile mf;

			for( String key : _monitoredFileStatus.keySet() ) {

				mf = _monitoredFileStatus.get( key );
				persistMonitoredFileInfo( mf, properties );
			}

			properties.saveState();
		} catch( Exception e ) {
            logger.error("unable to persist monitored file data", e );
		}
	}
	
	
	/**
	 * hashes the tailer name and the monitored root folder path into an id
	 * under which this tailer config's persisted state is kept.
	 * @return the session id
	 */
	protected long getSessionId(){

		// String.hashCode gives an int widened to long; the same tailer name and root path give
		// the same id across restarts, so saved state is found again.
		return (name + _folderMon.getRootFolderBeingMonitored().getFullPath()).hashCode();
	}
	
	/**
	 * sets whether or not we should purge on load
	 */
	public void setPurgeOnLoad(boolean purgeOnLoad) { 
	    // Saves at once so the flag outlasts a restart; requires start to have created the store.
	    properties.setPurgeOnLoad(purgeOnLoad);
	    properties.saveState();
	}
}
