/*
 * Keeps tailer state as key/value pairs in a per-session properties file on disk. The constructor
 * builds the file path and makes sure the directory and file exist. It then loads the file and, if
 * the PURGE_ON_LOAD flag was stored as "true", empties it and writes it back. saveState stamps the
 * write time and rewrites the whole file, while restoreState reads the file into the current
 * entries. Both only log IO failures and do not throw them.
 */
package com.ixnotor.semsources.sources.smbtail.core;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class FileTailerProperties extends Properties {
	
    private static final ILogger logger = FrameworksContext.getInstance().getLogger(FileTailerProperties.class);

	private static final long serialVersionUID = -5531867871044839616L;
	private static final String DEFAULT_DIR = "/store/ec/smbtail_properties/";
	private static final String DEFAULT_FILE_EXTENSION = ".properties";

	private static final String PURGE_ON_LOAD = "PURGE_ON_LOAD";
	private static final String LAST_PERSISTED_TIMESTAMP = "LAST_PERSISTED_TIMESTAMP";

	private String filePath = null;
	private long sessionId = 0;
	
	public FileTailerProperties(long sessionId,String fileName) throws IOException{			
		this(sessionId,fileName,"");
	}
	
	public FileTailerProperties(long sessionId,String fileName, String dirName) throws IOException{
		
		this.sessionId = sessionId;
		// With a null or empty fileName, filePath stays null and nothing is loaded.
		if (fileName != null && fileName.length() > 0) {
			
			StringBuilder sb = null;
			if (dirName == null || dirName.length() == 0){
				sb = new StringBuilder(DEFAULT_DIR);		
			} else {
				sb = new StringBuilder(dirName);
			}
			
			// dirName is used as a prefix with no separator added, so it must end with one. For
			// example, session 7, file "tail" and no dirName give
			// /store/ec/smbtail_properties/tail-7.properties.
			sb.append(fileName);
			sb.append("-");
			sb.append(sessionId);
			sb.append(DEFAULT_FILE_EXTENSION);
			filePath = sb.toString();

	        if (logger.isDebugEnabled()) {
	        	logger.debug("FileTailerProperties - sessionId='" + sessionId + "' FileName='" + fileName + "' FilePath='" + filePath + "'");
	        }

			if (validateFilePath()) {
				restoreState();
				purgeOnload();
			}
		}
	}
	

	private void purgeOnload() {
		
		String purgeOnLoad = this.getProperty(PURGE_ON_LOAD);
		// Only the exact value "true" triggers a purge, and clear() also drops the flag itself, so
		// the purge runs once.
		if (purgeOnLoad != null && purgeOnLoad.equals("true")) {
			if (logger.isDebugEnabled()) {
				logger.debug("Purging all file tailer state information for session: " + sessionId);
			}
			clear();
			saveState();
		}
	}
	
	public void setPurgeOnLoad(boolean purgeOnLoad) {
		if (purgeOnLoad) {
			setProperty(PURGE_ON_LOAD, "true");
		} else {
			remove(PURGE_ON_LOAD);
		}
	}


	public void saveState() {
		try {
    		if (logger.isDebugEnabled()) {
    			logger.debug("Persisting properties for session: " + sessionId );
    		}
			// Set before writing so the timestamp is part of the stored file.
			setProperty(LAST_PERSISTED_TIMESTAMP, Long.toString(System.currentTimeMillis()));
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
				store(writer,filePath);
			}
    		if (!isEmpty()) {
	    		if (logger.isDebugEnabled()) {
					Enumeration<Object> keys = keys();
					while (keys.hasMoreElements()) {
						final String key = (String)keys.nextElement();
						logger.debug("Key: %s Value: %s" , key, getProperty(key));
					}
				}
    		}
		} catch (IOException e) {
			logger.error("Unable to save state for session: " + sessionId, e);
		}
	}

	public void restoreState() {
		try {
	        if (logger.isDebugEnabled()) {
	        	logger.debug("Restoring state for session: " + sessionId );
	        }
			try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
				// load adds to the entries already present rather than replacing them.
				load(reader);
			}
    		if (!isEmpty()) {
	    		if (logger.isDebugEnabled()) {
					Enumeration<Object> keys = keys();
					while (keys.hasMoreElements()) {
						final String key = (String)keys.nextElement();
						logger.debug("Key: %s Value: %s" , key, getProperty(key));
					}
				}
    		}
		} catch (IOException e) {
			logger.error("Unable to restore state  for session: " + sessionId, e);
		}
	}

	private boolean validateFilePath() throws IOException {
		boolean bRetVal=false;
		File dir = new File(filePath).getAbsoluteFile().getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(filePath);
		if (!file.exists()) {
			// Returns true only for a file that already existed, or when createNewFile reports
			// false. A file created here is empty, so the caller skips restore and purge.
			bRetVal = file.createNewFile();
			bRetVal = !bRetVal;
		
		} else {
			bRetVal = true;
		}
		return bRetVal;
	}
	
}
