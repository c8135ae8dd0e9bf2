package com.ixnotor.semsources.sources.windowsbase.dcom;

import java.util.Date;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.JIObjectFactory;
import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * <p>Convenience class that allows generated COM server interfaces
 * which are derived from the IDispatch COM interface to have a COM object
 * already initialized and available for convenience.  Tools that generate
 * java DCOM proxies are expected to derive from this class when the source
 * COM interface (IDL) is made up of an IDispatch object.</p>
 * <p/>
 * <p>ScriptableComObject exposes the following protected member:</p>
 * <p>
 *   <ul>
 *     <li> <i>IJIDispatch _IDispatch;</i> # A pre-initialized IDispatch COM object which
 *          a tool generated java interface can use for COM object calls to underlying COM
 *          interface methods which are not explicitly defined in the java abstraction.</li>
 *   </ul>
 * </p>
 */
public class ScriptableComObject extends ComObject {

    /**
     * COM reference to dispatch interface.
     */
    protected IJIDispatch _IDispatch = null;


    /**
     * Constructor that the automation tool uses to wrap a user-specified
     * COM interface implementation.
     * @param rawComObject Pre-initialized COM object created generically by jinterop.
     */
	protected ScriptableComObject(IJIComObject rawComObject) {
        // The raw object goes to the base class unchanged. The dispatch reference is derived from
        // it afterwards, and construction fails if the object does not support dispatch.
        super(rawComObject);
        _IDispatch = toIDispatch(rawComObject);
	}

    /**
     * Constructor that the automation tool uses to wrap a user-specified
     * COM dispatch implementation.
     * @param iDispatch Pre-initialized COM object which implements
     * the IDispatch interface
     */
    protected ScriptableComObject(IJIDispatch iDispatch) {
        // The base class and _IDispatch both refer to the same object.
        super(iDispatch);
        _IDispatch = iDispatch;
    }


    /**
     * Converts a COM object to an IDispatch reference.
     * @param comObject COM object which must support IDispatch
     * @return jinterop IDispatch reference
     * @throws DComWrapperException If the object does not support IDispatch
     * or the conversion fails
     */
	protected static IJIDispatch toIDispatch(IJIComObject comObject){
		IJIDispatch jiDispatch = null;
        try {
			// Only objects that support IDispatch can be narrowed
        	if (!comObject.isDispatchSupported()){
        		// Thrown inside the try and rethrown by the first catch, so it is not rewrapped
        		// with the generic message below.
        		throw new DComWrapperException(
        				"Cannot acquire IDispatch reference from a COM object: the object does not support IDispatch (i.e. is not scriptable).");
           	} else {
            	jiDispatch = (IJIDispatch) JIObjectFactory.narrowObject(comObject
					.queryInterface("00020400-0000-0000-c000-000000000046"));
        	}
        } catch (DComWrapperException dcwe){
        	throw dcwe;
        } catch (Exception e){
            throw new DComWrapperException("Could not retrieve an IDispatch object from an underlying COM object", e);
        }
        return jiDispatch;
	}

    /**
     * Unlike the IJIComObject overload, this makes no isDispatchSupported check. Any failure in
     * conversion or narrowing is wrapped in DComWrapperException.
     */
    protected static IJIDispatch toIDispatch(JIVariant comObject){
        IJIDispatch jiDispatch = null;
        try {
           jiDispatch = (IJIDispatch)JIObjectFactory.narrowObject(comObject.getObjectAsComObject());
        } catch (Exception e){
            throw new DComWrapperException("Could not convert a Variant to a COM IDispatch reference.", e);
        }
        return jiDispatch;
    }

    /**
     * This function translates an underlying jinterop BOOL type into a
     * Boolean.  You can call:
     *
     * <pre>if ( getBooleanProperty("someProp" ) ) { }</pre>
     *
     * This method will return null if the underlying VARIANT pointer is null
     * @param propertyName property name to retrieve from the underlying COM
     * dispatch object as a Boolean
     * @return Boolean representation of the requested property, or null if the
     * property pointer is null.
     * @see Boolean
     */
    public Boolean getBooleanProperty(String propertyName){
        // Returns null for a null VARIANT. Using the result directly as an if condition, as shown
        // above, unboxes it and throws NullPointerException in that case.
        try {
            JIVariant propVal = _IDispatch.get(propertyName);
            if (propVal.isNull()) {
                return null;
            }
            return propVal.getObjectAsBoolean();
        } catch (Exception e) {
            throw new DComWrapperException("getBooleanProperty( '" + propertyName + "' ) failed.", e);
        }
       }

    /**
     * <p> This function retrieves an integer out of a jinterop JIVariant.
     *
     * <p> If the underlying jinterop pointer is null, this method returns 0.</p>
     * @param propertyName property name to retrieve from the underlying COM
     * dispatch object as an integer
     * @return signed integer identical to the VARIANT integer value
     */
    public int getIntegerProperty( String propertyName ){
        try {
            JIVariant propVal = _IDispatch.get(propertyName);
            // A null VARIANT returns 0, which cannot be told apart from a real zero.
            if (propVal.isNull()) {
                return 0;
            }
            return propVal.getObjectAsInt();
        } catch (Exception e) {
            throw new DComWrapperException("getIntegerProperty( '" + propertyName + "' ) failed.", e);
        }
       }


    /**
     * Return a string representation of the  COM variant property referenced
     * by the specified name.
     * @param propertyName Property name to retrieve from COM object
     * @return A string representation of the field contents, or null if the
     * property is null
     * @throws DComWrapperException If the requested property could not
     * be converted
     */
    public String getStringProperty(String propertyName) {
        try {
            JIVariant propVal = _IDispatch.get(propertyName);
            // A null VARIANT gives null, which is distinct from an empty string.
            if ( propVal.isNull() ){
                return null;
            }
            return propVal.getObjectAsString2();
        } catch (Exception e) {
            throw new DComWrapperException("getStringProperty( '" + propertyName + "' ) failed.", e);
        }
    }

    /**
     * Return the property from the underling COM server that matches the specified ID
     * @param propDISPID Property ID number
     * @return JIVariant referencing the requested property
     * @throws DComWrapperException If the property could not be retrieved
      */
    public JIVariant getPropertyById ( int propDISPID ){
        try {
            // The variant is returned as is, including a null VARIANT, so callers must check
            // isNull themselves.
            return _IDispatch.get( propDISPID );
        } catch (Exception e) {
            throw new DComWrapperException("getPropertyById( "+propDISPID+" ) failed.", e);
        }
    }

    public JIVariant getPropertyByName ( String propName ){
        try {
            // Same as getPropertyById, but looked up by name; a null VARIANT is not filtered out.
            return _IDispatch.get( propName );
        } catch (Exception e) {
            throw new DComWrapperException("getPropertyByName( '"+propName+"' ) failed.", e);
        }
    }

       /**
     * Convenience method for retrieving dates from COM Variant format and
     * converting to the internal date format.
     * @param propName Property name (i.e. key) of field holding data in
     * COM Variant format
     * @return Java Date instance representing the value held by the requested field,
     * or null if the field is null
     * @throws DComWrapperException If some problem arises during conversion
     */
    public Date getDateProperty(String propName) {
        try {
            JIVariant propVal = _IDispatch.get(propName);
            // A null VARIANT gives null. Any conversion failure is wrapped with the property name.
            return propVal.isNull() ? null : propVal.getObjectAsDate();

        } catch (Exception e) {
            throw new DComWrapperException("getDateProperty( '" + propName + "' ) failed.", e);
        }
    }

}
