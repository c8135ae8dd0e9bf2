package com.ixnotor.semsources.sources.windowsbase.wmi;

import java.util.HashMap;
import java.util.Map;

/**
 * Field contract for a Win32_NTLogEvent instance. Every getter returns a String, even for numeric
 * WMI properties such as EventType and RecordNumber, so callers parse the values themselves.
 */
public interface IWin32_NTLogEvent
{
    /**
     * The indexes match the EventType codes documented on getEventType: 1 is error, 2 is warning,
     * 3 is information, 4 is audit success and 5 is audit failure.
     */
    enum Severity
    {
    	Error       (1),
        Warning     (2),
        Information (3),
        SecurityAuditSuccess (4),
        SecurityAuditFailure (5);
    	
    	private static Map<Integer,Severity> _lookup;
    	
    	/**
    	 * This is built once when the enum class initialises, mapping each index to its constant.
    	 * Two constants with the same index would make the later one win silently.
    	 */
    	static
    	{
    		_lookup = new HashMap<Integer,Severity>();
    		for( Severity s : Severity.values() )
    		{
    			_lookup.put( s.getIndex(), s );
    		}
    	}
    	
    	private int _index;
    	
    	Severity( int index )
        {
            this._index = index;
        }

        /**
         * This is private, so outside code can only go from a number to a Severity, through
         * valueFor.
         */
        private int getIndex()
        {
            return _index;
        }
        
        /**
         * Accepts only 1 through 5. Any other value, for example 0 or 6, throws
         * IllegalArgumentException rather than returning null.
         */
        public static Severity valueFor( int val )
        {
        	if( _lookup.containsKey( val ) )
        	{
        		return _lookup.get( val );
        	}
        	
        	throw new IllegalArgumentException( "No NT Event Log Severity for: " + val );
        }
    }
    
    /**
     * The WMI class name, for building queries against this event class.
     */
    static final String WMI_EVENT_NAME = "Win32_NTLogEvent";
    
    /**
     * Gets the LogFileName property (CIM_STRING): Name of the Win32 event log used to store the event.
     * @return property value
     */
    String getLogFileName();
    
    
    /**
     * Gets the SourceName property (CIM_STRING): Source of the event.
     * @return property value
     */
    String getEntrySource();
    
    
    /**
     * Gets the ComputerName property (CIM_STRING): Name of the computer on which the event was recorded.
     * @return property value
     */
    String getComputerName();
    
    
   /**
    * Gets the EventType property (CIM_UINT16): Value identifying an information, warning, or error event. This can be one of the following values.
    * Termination
    * Definition
    * 1  - error
    * 2  - warning
    * 3  - information
    * 4  - audit success
    * 5  - audit failure
    */
    String getEventType();
   

    /**
     * Returns a more meaningful name for the value returned by getEventType().
     * @return string
     */
    String getEventTypeAsSeverity();
    
    
    /**
     * Gets the CategoryString property (CIM_STRING): Description of the source-specific category of the event as a string.
     * @return property value
     */
    String getCategory();
    
    
    /**
     * Gets the Category property (CIM_UINT16): Number of the event category specific to the event source. The displayed category name matches the number. The category name is language dependent. Even though the category number is specific to the event source, all or several sources can have identical category numbers. 
     * @return property value
     */
    String getCategoryName();
    
    
    /**
     * Gets the Message property (CIM_STRING): Description of an event in an event log.
     * @return property value
     */
    String getMessage();
    
    
    /**
     * Gets the User property (CIM_STRING): Name of the user on whose account the event occurred.
     * @return property value
     */
    String getUser();
    
    
    /**
     * THIS IS UTC (GMT + 0000).
     * Gets the TimeGenerated property (CIM_DATETIME): Date and time the event was generated. 
     * @return property value
     */
    String getTimeGeneratedUTC();
    
    
    /**
     * THIS IS UTC (GMT + 0000).
     * Gets the TimeWritten property (CIM_DATETIME): Date and time the event was logged.
     * @return property value
     */
    String getTimeWrittenUTC();
    
    
    /**
     * Gets the EventCode property (CIM_UINT16): Event identifier.
     * @return property value
     */
    String getEventCode();
    
    
    /**
     * Gets the EventIdentifier property (CIM_UINT16): Event identifier.
     * @return property value
     */
    String getEventIdentifier();
    
    
    /**
     * Gets the RecordNumber property (CIM_UINT8): Sequential log file record number identifying the event.
     * @return property value
     */
    String getRecordNumber();
    
}
