package com.ixnotor.semsources.sources.remote.eventgenerator.linebylinetext;

import com.ixnotor.semsources.sources.base.status.StatusType;
import com.ixnotor.semsources.sources.remote.IRemoteStreamProviderSystemStatus;
import com.ixnotor.semsources.sources.remote.IRemoteStreamSession;
import com.ixnotor.semsources.sources.remote.ProviderSystemStatusLineItem;
import com.ixnotor.semsources.sources.remote.RemoteStreamConfig;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.eventgenerator.IEventGenerator;
import com.ixnotor.semsources.sources.remote.eventgenerator.utils.BufferedLineAsBytesReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Generates events from lines of text
 */
public class LineByLineEventGenerator implements IEventGenerator {

	/** Reader object to retrieve data from a file */
	private BufferedLineAsBytesReader reader;
	
	/** 
	 * Number of characters to skip to get to position of file to read. Used 
	 * to resume streams that were previously stopped.
	 */
	private long skipChars = 0;

	protected RemoteStreamConfig config = null;
	
	protected IRemoteStreamSession session = null;
	
	/** The proxy for status updates for the runtime */
	private IRemoteStreamProviderSystemStatus systemStatusProxy = null;
	
	/** Number of events generated */
	private int numEvents = 0;
	
	/**
	 * Receives reference to config, session data, file, and status proxy
	 */
	@Override
	public void initialize(RemoteStreamConfig newConfig, 
			IRemoteStreamSession newSession, 
			IRemoteStreamProviderSystemStatus newSystemStatusProxy) {
		this.config = newConfig;
		this.session = newSession;
		this.systemStatusProxy = newSystemStatusProxy;
	}
	
	/**
	 * Prepares for getting events from this stream
	 */
	@Override
	public void startStream(RemoteStreamReference reference) throws RemoteStreamException {
		
		// Nothing to do if stream already started
		if (reader != null)
			return;
				
		// Start from beginning of stream if stream just initialized, otherwise,
		// resume from last recorded position
		String extractedFiles = session.getStateAttributes("extractedFiles");
		if (extractedFiles != null && extractedFiles.length()>0) {
			// The list is stored in list toString form. Example: "[a.log, b.log]" becomes "a.log,
			// b.log", then ["a.log", "b.log"].
			extractedFiles = extractedFiles.substring(1, extractedFiles.length()-1);
			String[] splitted = extractedFiles.split(", ");
			// When extractedFiles is set, currentExtractedFile must be stored too. Otherwise
			// parseInt throws and the exception leaves this method.
			int currentExtractedFile = Integer.parseInt(session.getStateAttributes("currentExtractedFile"));
			reference.setCurrentExtractedFile(Integer.parseInt(session.getStateAttributes("currentExtractedFile")));
			String skippy = session.getStateAttributes("skipChars");
			// An index at or past the end means every extracted file is done, so no reader is
			// opened.
			if (currentExtractedFile >= splitted.length) {
				return;
			}
			try {
				
				// An unreadable position restarts the file from the top.
				skipChars = skippy != null ? Long.parseLong(skippy) : 0;
			}
			catch (Exception e) {
				skipChars = 0;
			}
		}
		else {
			skipChars = 0;
		}
		
		File localFile = null;
		// open the current extracted file
		if(reference.getExtractedFiles().isEmpty()) {
			// As extracted files is empty, this was the only file to process and was not an archive
			localFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
		} else {
			// Archive had a number of files, process the file that is current
			localFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(reference.getCurrentExtractedFile()));
		}
		if (localFile.exists() && localFile.canRead()) {
			try {
				// Create a reader and seek to position where we stopped last
				this.reader = new BufferedLineAsBytesReader(localFile);
				if (skipChars > 0) {
					reader.skip(skipChars);
				}
				// Written back even when it is 0, so subclasses reading "skipChars" after this
				// call see the position actually used.
				session.setStateAttribute("skipChars", String.valueOf(skipChars));
				session.setStateAttribute("stream", "started");
				session.setStateAttribute("localFile", reference.getLocalFile());
				session.saveState();			
			} catch (FileNotFoundException fnfe) {
				// A missing file leaves reader null without throwing.
				reader = null;
			} catch (IOException ioe) {
				// Couldn't seek position in stream, stop reader to reset state
				stopStream(reference);
				throw new RemoteStreamException("could not seek to position " + skipChars + " in " + localFile.getAbsolutePath(), ioe);
			}
		} else {
			if (!localFile.exists())
				throw new RemoteStreamException("file does not exist: " + localFile.getAbsolutePath());
			if (!localFile.canRead())
				throw new RemoteStreamException("file cannot be read: " + localFile.getAbsolutePath());
		}
	}
	
	/**
	 * Stops current stream and cleans up reader
	 */
	@Override
	public void stopStream(RemoteStreamReference reference) {
		// State is saved before closing, so the "stopped" flag is recorded even if close fails.
		try {
			// Stop reading from stream
			// but save last location if connection recovers
			session.setStateAttribute("stream", "stopped");
			if (reader != null)
				session.setStateAttribute("skipChars", String.valueOf(skipChars));
			session.saveState();
			if (reader != null)
				reader.close();
		} catch (IOException ioe) {
			// Failure to close is ignored
			return;
		} finally {
			// Clearing the reader lets the next startStream reopen and re-seek instead of
			// returning early.
			reader = null;
		}
	}
	
	/**
	 * Closes and deletes the finished file and moves on to the next extracted
	 * file, if any.
	 * @return The first line of the next extracted file, or null if there is none
	 */
	private byte[] nextEventFromNextFile(RemoteStreamReference reference) throws Exception {
		reader.close();
		byte[] line = null;
		File oldFile = null;
		File newFile = null;
		// The next file is read from its start. nextEvent then adds the length of that first line.
		skipChars = 0;
		
		// If there were no extracted files, then there is only the SINGLE file to process ... calling this method means that it has been completed
		if(reference.getExtractedFiles().isEmpty()) {
			// Delete our single previously processed file
			oldFile = new File(config.getLocalDir() + "/" + reference.getLocalFile());
			
			// Log the last file processed
			int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ? 0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
			session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
			numEvents = 0;
		} else {
			// Archive files were extracted, need to go to the next archive file and delete the previous
			int i = reference.getCurrentExtractedFile(); 
			oldFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(i));
			// Attempt to move on to the next file
			i++;
			if (i < reference.getExtractedFiles().size()) {
				// Found another file in the archive, move on to it and and start at the top of this file
				newFile = new File(config.getLocalDir() + "/" + reference.getExtractedFiles().get(i));
				reader = new BufferedLineAsBytesReader(newFile);
				reference.setCurrentExtractedFile(i);
				
				//Get the next event from the new stream
				line = reader.readLine();
			} else {
				// There were no more files to process, update our saved remote file index to the current file being processed and break out
				int remoteFileIndex = session.getStateAttributes("remoteFileIndex") == null ? 0 : Integer.parseInt(session.getStateAttributes("remoteFileIndex"));
				session.setStateAttribute("remoteFileIndex", String.valueOf(++remoteFileIndex));
				
			}
			session.setStateAttribute("skipChars", "0");
			// This can equal the list size after the last file, which startStream treats as
			// finished.
			session.setStateAttribute("currentExtractedFile", String.valueOf(i));
		}
		
		// Everything was processed without issue, can delete this file
		if(oldFile.exists()) {
			// The result of delete is ignored.
			oldFile.delete();
		}

		session.saveState();
		return line;

	}
	
	/**
	 * Receives next event from stream.
	 * @return The text of the next line of the stream
	 * @return Null if there are no more lines (i.e., when end-of-stream is reached)
	 */
	protected byte[] produceNextEventFromStream(RemoteStreamReference reference) throws Exception {
		// Attempt to read the next line from the BufferedLineAsBytesReader.
		// If the value is NULL, then we will attempt to move on to the next
		// file in the archive if it exists
		byte[] line = reader.readLine();
		
		// Current file finished
		if (line == null) {
			line = nextEventFromNextFile(reference);
		} 

		return line;
	}
	
	/**
	 * Receives next event from stream. Also updates flag that tracks position in stream if an event is retrieved 
	 * successfully.
	 * @return The text of the next line of the stream
	 * @return Null if there are no more lines (i.e., when end-of-stream is reached)
	 */
	@Override
	public byte[] nextEvent(RemoteStreamReference reference) throws RemoteStreamException {
		byte[] result = null;
		try {
			byte[] line = produceNextEventFromStream(reference);
			if (line == null) {
				return null;
			}

			result = line;

			// Update flag that tracks current position in stream
			skipChars += reader.getLastLineCharLength();
			numEvents++;
			// Record the current position in the session every 100 events
			if (numEvents % 100 == 0) {
				// The position is stored every 100 events but written out only on saveState. After
				// a restart, up to 10000 lines since the last save may be returned again.
				session.setStateAttribute("skipChars", String.valueOf(skipChars));
			}
			// Update session underlying session state and clear events every 10000 events
			if (numEvents % 10000 == 0) {
				session.saveState();
				// Resetting the counter keeps both modulo checks aligned with the save cycle.
				numEvents=0;
			}
		} catch (Exception e) {			
			throw new RemoteStreamException("reading failed", e);
		}
		
		return result;
	}

	
	/**
	 * Passes state change to the systemStatusProxy
	 * @param item Specific element to update
	 * @param newType The new status for the item
	 * @param newMessage Message describing current activity
	 */
	protected void updateRuntimeProgress(ProviderSystemStatusLineItem item,
			StatusType newType, String newMessage) {

		systemStatusProxy.updateStatusItem(item, newType, newMessage);
	}
}
