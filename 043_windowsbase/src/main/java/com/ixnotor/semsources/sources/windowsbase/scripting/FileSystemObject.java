/*
 * Resolves a path on the remote machine into a File or Folder wrapper through a remote
 * Scripting.FileSystemObject. Each lookup calls GetFile or GetFolder through the shared dispatch
 * and narrows the first returned variant.
 */
package com.ixnotor.semsources.sources.windowsbase.scripting;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComServerProxy;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;
import com.ixnotor.semsources.sources.windowsbase.dcom.ScriptableComObject;

import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.impls.automation.IJIDispatch;

@ComServerProxy(progid = "Scripting.FileSystemObject")
public class FileSystemObject extends ScriptableComObject
{

    public FileSystemObject( IJIDispatch fsProxy )
    {
        super( fsProxy );
    }

    public File getFile( String remoteServerFileName )
    {
        try
        {
            // The name is a path on the remote server and is sent as a JIString; only the first
            // returned variant is used.
            return new File( toIDispatch( _IDispatch.callMethodA( 
                    "GetFile", new Object[] { new JIString( remoteServerFileName ) } )[0] ) );

        }
        catch( Exception e )
        {
            // Every exception, including a path the server rejects, is rethrown as
            // DComWrapperException carrying the name.
            throw new DComWrapperException( "getFile( '" + remoteServerFileName + "' ) failed.", e );
        }

    }

    public Folder getFolder( String folderPath )
    {

        try
        {
            return new Folder(
                    toIDispatch( _IDispatch.callMethodA(
                            "GetFolder", new Object[] { new JIString( folderPath ) } )[0] ) );
        }
        catch( Exception e )
        {
            throw new DComWrapperException( "getFolder( '" + folderPath + "' ) failed.", e );
        }

    }

}
