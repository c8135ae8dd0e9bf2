/*
 * Reads a remote scripting text stream over DCOM automation, making one remote call per operation.
 * A stream is opened by File.openAsTextStream with an IoMode and a Format, whose indexes are the
 * numeric codes sent to the server. The _closed flag records a successful close, so finalize only
 * issues Close when the caller never did.
 */
package com.ixnotor.semsources.sources.windowsbase.scripting;

import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;
import com.ixnotor.semsources.sources.windowsbase.dcom.ScriptableComObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class TextStream extends ScriptableComObject
{

    public enum IoMode
    {

        /**
         * These indexes are the values sent as the mode argument; Append is 8, not 3.
         */
        ReadOnly( 1 ), Write( 2 ), Append( 8 );

        private int _index;

        IoMode( int modeIndex )
        {
            this._index = modeIndex;
        }

        public int getIndex()
        {
            return _index;
        }
    }

    public enum Format
    {

        /**
         * The format argument is sent unchanged: Default is -2, Unicode -1 and ASCII 0.
         */
        Default( -2 ), Unicode( -1 ), ASCII( 0 );
        private int _index;

        Format( int formatIndex )
        {
            _index = formatIndex;
        }

        public int getIndex()
        {
            return _index;
        }
    }
    private static final Log _log = LogFactory.getLog( TextStream.class );
    /**
     * Set only after a remote Close succeeds, so a failed close leaves it false and finalize tries
     * again.
     */
    private boolean _closed = false;

    @Override
    public void finalize() throws Throwable
    {
        // A close failure during finalization is logged as a warning and not rethrown.
        if ( !_closed )
        {
            try
            {
                close();
            }
            catch( Exception e )
            {
                _log.warn( 
                        "Caught exception trying to close a " + getClass().getName() + " "
                        + "during finalize.  Logging and ignoring.", e );

            }
        }
    }
    
    TextStream( IJIDispatch textStreamDispatch )
    {
        super( textStreamDispatch );
    }

    /**
     * There is no check of _closed here, so a second explicit call sends Close to the server
     * again.
     */
    public void close()
    {
        try
        {
            _IDispatch.callMethodA( "Close" );
            _closed = true;
        }
        catch( Exception e )
        {
            throw new DComWrapperException( "Close() failed.", e );
        }

    }

    public void skip( long charsToSkip )
    {
        try
        {
            // The count is sent as a long variant.
            _IDispatch.callMethodA( "Skip", new Object[] { new JIVariant( charsToSkip ) } );
        }
        catch( Exception e )
        {
            throw new DComWrapperException( "skip() failed.", e );
        }
    }

    public String readAll()
    {
        try
        {
            return _IDispatch.callMethodA( "ReadAll" ).getObjectAsString2();
        }
        catch( Exception e )
        {
            throw new DComWrapperException( "readAll() failed.", e );
        }
    }

    public String read( int charCount )
    {
        try
        {
            // Only the first returned variant is read, and its string value holds the characters
            // read.
            return _IDispatch.callMethodA( "Read", new Object[] { new JIVariant( charCount ) } )[0].getObjectAsString2();
        }
        catch( Exception e )
        {
            throw new DComWrapperException( "read() failed.", e );
        }
    }

    public Boolean isAtEndOfStream()
    {
        return getBooleanProperty( "AtEndOfStream" );
    }

    public String readLine()
    {
        try
        {
            // Takes the single returned variant's string, which holds the line just read.
            return _IDispatch.callMethodA( "ReadLine" ).getObjectAsString2();
        }
        catch( Exception e )
        {
            throw new DComWrapperException( "readLine() failed.", e );
        }
    }
}
