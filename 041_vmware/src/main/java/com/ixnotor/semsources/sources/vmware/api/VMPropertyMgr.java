/*
 * Keeps one value, the time of the last read event in milliseconds, in a properties file so that
 * polling can resume from it. Each get and set first makes sure the directory and file exist, then
 * reloads the whole file into defaultProps, so the file rather than memory holds the truth; a set
 * then writes the file back. A brand new file is seeded with the current time, so a first run
 * starts from that moment.
 */
package com.ixnotor.semsources.sources.vmware.api;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class VMPropertyMgr {
	
	private String propsFile;
	private static final String lastReadTimeKey = "lastReadTime";
	private Properties defaultProps = null;
	private static final ILogger logger = FrameworksContext.getInstance().getLogger(VMPropertyMgr.class);
	/**
	 * Returns null when the file holds no lastReadTime entry; a non-numeric entry makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public Long getLastReadTime(){
		checkFileExists();
		readProperties();
		String stime = defaultProps.getProperty(lastReadTimeKey);
		Long time = null;
		if (stime!=null)
			time = Long.parseLong(stime);
		
		return time;
	}
	private void checkFileExists(){
		// Takes the parent directory as everything before the last separator, so propsFile must
		// contain at least one separator or substring throws.
		File dir = new File(propsFile.substring(0,propsFile.lastIndexOf(File.separator)));
		if(!dir.exists()){
			try{
				dir.mkdirs();
			}catch(Exception e){
				if(logger.isDebugEnabled())
				  logger.debug("VMPropertyMgr.checkFileExists Exception: "+e.getLocalizedMessage(), e);
			}
		}
		File f = new File(propsFile);
		if (!f.exists()){
			try {
				// setLastReadTime calls back into checkFileExists, but the file now exists, so the
				// call goes no deeper. If createNewFile fails, the error is only logged, and
				// readProperties then throws a RuntimeException if the file is still missing.
				f.createNewFile();
				setLastReadTime(System.currentTimeMillis());
			} catch (IOException e) {
				if(logger.isDebugEnabled())
				  logger.debug("VMPropertyMgr.checkFileExists IOException: "+e.getLocalizedMessage(), e);
			}
		}
	}
	public VMPropertyMgr(String propsFile){
		this.propsFile=propsFile;
	}
	public void setLastReadTime(Long timeInMillies){
		checkFileExists();
		readProperties();
		//You Don't have to give a date in future, just save last time you ran. next time you call getevents 
		//it will do +1 to the time.
		defaultProps.setProperty(lastReadTimeKey, timeInMillies+"");
		
		
		writeProperties();
	}
	
	/**
	 * Overwrites the whole file with the current defaultProps. Errors opening or writing become
	 * RuntimeExceptions, while a failure closing the stream is only logged.
	 */
	private void writeProperties(){
		
		if(defaultProps==null){//shouldn't happen
			return;
		}
		
		FileOutputStream out = null;
		
		try {
			out = new FileOutputStream(propsFile);
			
			defaultProps.store(out, (String)null);
		} catch (FileNotFoundException e) {
			if(logger.isDebugEnabled())
			  logger.debug("VMPropertyMgr.writeProperties FileNotFoundException: "+e.getLocalizedMessage(), e);
			throw new RuntimeException("Error finding "+propsFile+"",e);
		} catch (IOException e) {
			if(logger.isDebugEnabled())
			  logger.debug("VMPropertyMgr.writeProperties IOException: "+e.getLocalizedMessage(), e);
			throw new RuntimeException("Error writing to "+propsFile+"",e);
		}finally{
			try {
				if (out!=null)out.close();
			} catch (IOException e) {
				if(logger.isDebugEnabled())
				  logger.debug("VMPropertyMgr.writeProperties IOException: "+e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Replaces defaultProps with a fresh copy of the file on every call, dropping whatever was
	 * held before; a missing file or a read error becomes a RuntimeException.
	 */
	private Properties readProperties(){
		
		defaultProps = new Properties();
		
		FileInputStream in = null;
		
		
		
		try {
			in = new FileInputStream(propsFile);
			defaultProps.load(in);
		} catch (FileNotFoundException e) {
			if(logger.isDebugEnabled())
			  logger.debug("VMPropertyMgr.readProperties FileNotFoundException: "+e.getLocalizedMessage(), e);
			throw new RuntimeException("Error finding "+propsFile+"",e);
		} catch (IOException e) {
			if(logger.isDebugEnabled())
			  logger.debug("VMPropertyMgr.readProperties IOException: "+e.getLocalizedMessage(), e);
			throw new RuntimeException("Error writing to "+propsFile+"",e);
		}finally{
			try {
				if (in!=null)in.close();
			} catch (IOException e) {
				if(logger.isDebugEnabled())
				  logger.debug("VMPropertyMgr.readProperties IOException: "+e.getLocalizedMessage());
			}
		}
		
		return defaultProps;
	}
}
