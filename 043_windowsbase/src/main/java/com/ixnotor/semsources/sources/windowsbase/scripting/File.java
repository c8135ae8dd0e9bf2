/*
 * Wraps a remote scripting file object reached over DCOM automation, exposing its name, size and
 * creation date and opening it as a TextStream. The constructor is package-private, so instances
 * come from FileSystemObject.getFile or Folder.getFiles. openAsTextStream sends the two enums'
 * numeric indexes to the remote OpenAsTextStream method and wraps the dispatch it returns.
 */
package com.ixnotor.semsources.sources.windowsbase.scripting;

import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;
import com.ixnotor.semsources.sources.windowsbase.dcom.ScriptableComObject;

import java.util.Date;

import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class File extends ScriptableComObject
{
    File( IJIDispatch asDispatch )
    {
        super( asDispatch );
    }


    public String getName()
    {
        return getStringProperty( "Name" );
    }


    /**
     * The integer property value is widened to long.
     */
    public long getSize()
    {
        return getIntegerProperty( "Size" );
    }

    public TextStream openAsStreamReadOnly()
    {
        // Sends mode index 1 (ReadOnly) and format index -2 (Default).
        return openAsTextStream( TextStream.IoMode.ReadOnly, TextStream.Format.Default );
    }

    public TextStream openAsTextStream( TextStream.IoMode ioMode, TextStream.Format format ) 
    {
        try
        {
			// Example: Append with ASCII sends the variants 8 and 0, and only the first returned
			// variant is narrowed into the new stream's dispatch.
			return new TextStream( toIDispatch( _IDispatch.callMethodA(
                                          "OpenAsTextStream", 
                                          new Object [] { 
                                              new JIVariant( ioMode.getIndex() ),
                                              new JIVariant( format.getIndex() )
                                          } 
                                                                        )[0] ) );
        }
        catch( Exception e )
        {
             // Any failure, whether remote or in narrowing, surfaces as DComWrapperException
             // naming both the mode and the format.
             throw new DComWrapperException (
                        "openAsTextStream( " + ioMode + ", " + format + " ) failed.", e );
        }
        
    }
    

    public Date getDateCreated()
    {
        return getDateProperty( "DateCreated" );
    }

}
