/*
 * Wraps a remote folder object, giving its name and the files it holds. getFiles reads the Files
 * collection property, walks it with ComResultIterator and wraps each element in a new File.
 */
package com.ixnotor.semsources.sources.windowsbase.scripting;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComResultIterator;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;
import com.ixnotor.semsources.sources.windowsbase.dcom.ScriptableComObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class Folder extends ScriptableComObject
{

    Folder( IJIDispatch folderProxy ) 
    {
        super( folderProxy );
    }

    public String getName()
    {
        return getStringProperty( "Name" );
    }

    public Set<File> getFiles()
    {
        
        try
        {
            JIVariant[] queryResults = _IDispatch.get( "Files", new Object[0] );

            // A missing or empty result gives an immutable empty set, but a non-empty one is a
            // mutable HashSet, so callers cannot rely on adding to the result.
            if ( null == queryResults || queryResults.length == 0 )
            {
                return Collections.emptySet();
            }
            
            Set<File> resultList = new HashSet<File>();
            ComResultIterator fileIter = new ComResultIterator( queryResults[0] );

            for ( JIVariant fileAsVariant : fileIter )
            {
                // Each element is narrowed on its own; a single failure aborts the loop and no
                // partial set is returned.
                IJIDispatch asIDispatch = toIDispatch( fileAsVariant );
                resultList.add( new File( asIDispatch ) );
            }

            return resultList;

        }
        catch( Exception e )
        {
            // Failures in the property read, the iteration or the narrowing all become one
            // DComWrapperException.
            throw new DComWrapperException( "getFiles() failed.", e );
        }
        
        
    }
    
}
