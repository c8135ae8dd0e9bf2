/*
 * Turns each Windows event log entry into one tab-separated key=value line and passes it to the
 * subclass through onLogReceived. processEntry splits the user into domain and name, flattens the
 * category and message so they hold no tabs or line breaks, turns the numeric event type into a
 * single-bit value, and fills the fourteen-field template.
 */
package com.ixnotor.semsources.sources.windowseventlog;

import com.ixnotor.semsources.sources.windowsbase.wmi.IWin32_NTLogEvent;

import java.text.MessageFormat;

public abstract class AleLogFormatter
	implements IWindowsLogEntryProcessor
{

    /**
     * Tab is the field separator, so every value placed here must be free of tabs; numbers go in
     * as strings, so MessageFormat applies no locale grouping.
     */
    private final static String ALE_FORMAT = 
    	"AgentDevice={0}\t" +
    	"AgentLogFile={1}\t" +
    	"Source={2}\t" +
    	"Computer={3}\t" +
    	"User={4}\t" +
    	"Domain={5}\t" +
    	"EventID={6}\t" +
    	"EventIDCode={7}\t" +
    	"EventType={8}\t" +
    	"EventCategory={9}\t" +
    	"RecordNumber={10}\t" +
    	"TimeGenerated={11}\t" +
    	"TimeWritten={12}\t" +
    	"Message={13}";

	/**
	 * Splits on backslashes: CORP\alice gives domain CORP and name alice, and plain alice gives an
	 * empty domain. CORP\\bob leaves an empty middle part, so the third part, bob, is used. Null
	 * or empty input gives two empty strings.
	 */
	private static class UserInfo {
	 	
		String _domain;
		String _userName;
		
		public UserInfo(String user) {
			
			if (null != user && user.length() != 0) {
				String[] userDataSplit = user.split("\\\\");
				_domain   = userDataSplit.length > 1 ? userDataSplit[0] : "";
				_userName = userDataSplit.length > 1 ? userDataSplit[1] : 
															(null != user ? user : ""); 
				if (_userName.isEmpty()) {
					_userName = userDataSplit.length > 2 ? userDataSplit[2] : 
						(null != user ? user : ""); 
				}
			} else {
				_userName = "";
				_domain   = "";
			}
		}
		
		public String getDomain() {
			return _domain;
		}
		
		public String getUserName() {
			return _userName;
		}
	};

	/**
	 * Null gives an empty string, and a CRLF pair becomes two spaces.
	 */
	private String flattenMessage(String message) {
		
		String flattenedMessage = "";
		
		if (null != message) {
			flattenedMessage = message.replace("\n", " ")
									  .replace("\t", " ")
									  .replace("\r", " ");
		}
		
		return flattenedMessage;
	}
	
	@Override
	public void processEntry(IWin32_NTLogEvent entry) {

		UserInfo uinfo = new UserInfo(entry.getUser());
				
		// EventType becomes 1 << (type - 1), so types 1, 2, 3, 4 and 5 give 1, 2, 4, 8 and 16; a
		// non-numeric type throws NumberFormatException out of processEntry.
		String s = MessageFormat.format( ALE_FORMAT                            , 
				                           "WindowsLog"                        , 
				                           entry.getLogFileName()              , 
				                           entry.getEntrySource()              , 
				                           entry.getComputerName()             , 
				                           uinfo.getUserName()                 , 
				                           uinfo.getDomain()                   , 
				                           String.valueOf(entry.getEventIdentifier()  ), 
				                           String.valueOf(entry.getEventCode()        ), 
				                           String.valueOf(1 << (Integer.parseInt(entry.getEventType()) - 1)),
				                           String.valueOf(flattenMessage(entry.getCategoryName()    )), 
				                           String.valueOf(entry.getRecordNumber()     ), 
				                           entry.getTimeGeneratedUTC()         , 
				                           entry.getTimeWrittenUTC()           , 
				                           flattenMessage(entry.getMessage())) ;
		
		onLogReceived(s);
	}
	
	protected abstract void onLogReceived(String logText);

}
