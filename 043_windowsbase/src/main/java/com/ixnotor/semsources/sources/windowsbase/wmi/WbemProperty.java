/*
 * Wraps one WMI property and reads its name, CIM type and value from the property's dispatch at
 * the fixed ids 1, 4 and 0. Each typed getter fetches the value again through getValue. It returns
 * null for a null variant and otherwise converts with the matching JIVariant accessor. Every
 * failure becomes a WmiWrapperException.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi;

import java.util.HashMap;
import java.util.Map;

import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class WbemProperty extends WbemObject
{

    public enum WbemPropertyType
    {

        /**
         * Each constant carries the numeric type code a property reports; forId maps a code back
         * to its constant.
         */
        wbemSignedShort( 2 ), wbemSignedInt( 3 ), wbemFloat( 4 ), wbemDouble( 5 ), wbemString( 8 ), wbemBoolean( 
                11 ),
        wbemObject( 13 ), wbemSignedByte( 16 ), wbemUnsignedByte( 17 ), wbemUnsignedShort( 18 ),
        wbemUnsignedInt( 19 ), wbemSignedLong( 20 ), wbemUnsignedLong( 21 ), wbemDateTime( 101 ),
        wbemReference( 102 ), wbemWideChar( 103 );
        private int _typeId;
        /**
         * Filled once in the static block; the sixteen codes are all distinct, so every constant
         * can be reached.
         */
        private static final Map<Integer, WbemPropertyType> _lookupMap;

        static
        {
            _lookupMap = new HashMap<Integer, WbemPropertyType>();
            for( WbemPropertyType p : WbemPropertyType.values() )
            {
                _lookupMap.put( p.getTypeId(), p );
            }
        }

        WbemPropertyType( int typeId )
        {
            _typeId = typeId;
        }

        /**
         * Returns an Integer so the value can key the lookup map directly.
         */
        public Integer getTypeId()
        {
            return _typeId;
        }

        public static WbemPropertyType forId( int typeId )
        {
            // An unlisted code gives null rather than an exception; for example, 7 has no
            // constant, so getWmiType would return null.
            return _lookupMap.get( typeId );
        }
    }

    WbemProperty( IJIDispatch dispatch )
    {
        super( dispatch );
    }

    public String getName()
    {
        try
        {
            JIVariant name = _IDispatch.get( 1 );
            return name.getObjectAsString2();
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getName() failed.", e );
        }

    }

    public WbemPropertyType getWmiType()
    {

        try
        {
            JIVariant typeId = _IDispatch.get( 4 );
            // The integer code is mapped through forId; for example, 8 yields wbemString.
            return WbemPropertyType.forId( typeId.getObjectAsInt() );
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getWmiType() failed.", e );
        }

    }

    public WbemObject getValueAsWmiObject()
    {

        JIVariant value = getValue();
        // A null variant yields null; otherwise the value is narrowed to a dispatch and wrapped in
        // a new WbemObject.
        return value.isNull() ? null : new WbemObject( toIDispatch( value ) );

    }

    public String getValueAsString()
    {
        try
        {
            JIVariant value = getValue();
            // Each call makes its own remote read, so callers that need the value several times
            // should keep the result.
            return value.isNull() ? null : value.getObjectAsString2();
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getValueAsString() failed.", e );
        }

    }

    public Number getValueAsUnsigned()
    {

        try
        {
            JIVariant value = getValue();
            // The unsigned wrapper from JIVariant is unwrapped to its Number value.
            return value.isNull() ? null : value.getObjectAsUnsigned().getValue();
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getValueAsUnsigned() failed.", e );
        }
    }

    public Integer getValueAsInt()
    {
        try
        {
            JIVariant value = getValue();
            // If the variant does not hold the requested type, the JIVariant accessor throws, and
            // that failure is wrapped below like any other.
            return value.isNull() ? null : value.getObjectAsInt();
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getValueAsInt() failed.", e );
        }

    }

    public Long getValueAsLong()
    {

        try
        {
            JIVariant value = getValue();
            return value.isNull() ? null : value.getObjectAsLong();
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getValueAsLong() failed.", e );
        }

    }

    public Double getValueAsDouble()
    {

        try
        {
            JIVariant value = getValue();
            return value.isNull() ? null : value.getObjectAsDouble();
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getValueAsDouble() failed.", e );
        }
    }

    public Float getValueAsFloat()
    {

        try
        {
            JIVariant value = getValue();
            return value.isNull() ? null : value.getObjectAsFloat();
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getValueAsFloat() failed.", e );
        }

    }

    private JIVariant getValue()
    {
        try
        {
            // Dispatch id 0 holds the property value; every typed getter fetches through this
            // single point.
            JIVariant value = _IDispatch.get( 0 );
            return value;
        }
        catch( Exception e )
        {
            throw new WmiWrapperException( "getValue() failed.", e );
        }

    }
}
