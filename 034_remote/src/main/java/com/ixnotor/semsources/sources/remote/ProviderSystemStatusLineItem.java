/*
 * Names the line items of a provider's status table, each with a display label. The MSG_ constants
 * hold the message texts, and their prefixes mirror the three items other than NONE. getType maps
 * a label back to its item and uses NONE as the fallback.
 */
package com.ixnotor.semsources.sources.remote;

/**
 * Each enumeration in this will be a specific line item logged in the provider's
 * system status object. Each line item enumeration will output an attribute message
 * when requested.
 * 
 */
public enum ProviderSystemStatusLineItem 
{
    /**
     * NONE is what getType returns when no label matches, so both "Unknown" and any unlisted text
     * map to it.
     */
    NONE                            ("Unknown"),
    AUTHENTICATION_STATUS           ("Authentication Status"),
    FILE_TRANSFER_STATUS            ("File Transfer Status"),
    EVENT_COLLECTION_STATUS         ("Event Collection Status");

    /**
     * These messages are static fields shared by the whole enum, not attached to a particular
     * item.
     */
    public static final String MSG_AUTH_STATUS_SUCCESS               	    = "Successful";
    public static final String MSG_AUTH_STATUS_FAIL                 	    = "Auth Failed";

    public static final String MSG_FILE_TRANSFER_STATUS_SUCCESS             = "File(s) transferred successfully";
    public static final String MSG_FILE_TRANSFER_STATUS_FAIL            	= "Could not transfer file(s)";
    public static final String MSG_FILE_TRANSFER_STATUS_NO_NEW_FILES_AVAILABLE = "No new files to transfer";
    public static final String MSG_FILE_TRANSFER_STATUS_NO_REMOTE_FILES_MATCH_PATTERN = "No remote files matched FTP File Pattern, no files to transfer";
    public static final String MSG_FILE_TRANSFER_STATUS_UNREADABLE_DIRS    = "While recursively scanning remote directory, encountered unreadable subdirectory. See error log for more details";
    public static final String MSG_FILE_TRANSFER_STATUS_PARTIAL_FAIL		= "One or more files could not be transferred. See error log for more details";

    public static final String MSG_COLLECTION_STATUS_COLLECTING_EVENTS      = "Collecting events";
    public static final String MSG_COLLECTION_STATUS_POST_COLLECTION_ERROR  = "Problem gathering/parsing events";
    public static final String MSG_COLLECTION_STATUS_NO_NEW_EVENTS_AVAILABLE = "No new events to process";
    public static final String MSG_COLLECTION_STATUS_NO_REMOTE_FILES_MATCH_PATTERN = "No remote files matched FTP File Pattern, no events to process";
    public static final String MSG_COLLECTION_STATUS_POSSIBLE_EVENT_DROP  	= "One or more remote directories could not be accessed, some desired events may not be collected";
    public static final String MSG_COLLECTION_STATUS_PARTIAL_EVENT_DROP  	= "One or more files could not be processed, some desired events will not be collected"; 
       

    private String strText;
    
    /**
     * Labels must stay distinct, because getType returns the first item in declaration order whose
     * label matches.
     */
    private ProviderSystemStatusLineItem( String _strText ) {
        this.strText = _strText;
    }
    
    public String getText() {
        return strText;
    }
    
    /**
     * The match uses case-sensitive equals over values(). "File Transfer Status" gives
     * FILE_TRANSFER_STATUS, while "file transfer status" or null gives NONE, since
     * getText().equals(null) is false.
     */
    public static ProviderSystemStatusLineItem getType( String _strText ) {
        for ( ProviderSystemStatusLineItem theItem : ProviderSystemStatusLineItem.values() ) {
            if ( theItem.getText().equals( _strText ) )
                return theItem;
        }
        return NONE;
    }
}
