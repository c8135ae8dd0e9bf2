/*
 * Flattens a tree of elements into an insertion-ordered map from dotted names to boxed values,
 * with timestamps and byte buffers stored as text from HPTandemUtil. Each add method qualifies its
 * name with the current prefix. addChildElement appends "name." to the prefix, lets the child
 * write its own parameters back into this same map through collectParameters, then restores the
 * prefix, so nesting yields keys such as "outer.inner.field". A repeated qualified name overwrites
 * the earlier value and keeps its original position.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.hptandem.textareaobject.ITextAreaObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BasicParameterMap implements IParameterMap {

	// LinkedHashMap keeps the parameters in insertion order
	private Map<String, Object> parameters = new LinkedHashMap<String, Object> ();
	
	private String currentPrefix = "";
	
	/**
	 * With prefix "a.b." and name "x" this gives "a.b.x". With an empty name it drops the trailing
	 * dot and gives "a.b", so a child can store a value under its own name. With no prefix the
	 * name is returned unchanged.
	 */
	private String buildQualifiedName (String name) {
        if (currentPrefix.length() > 0) {
            if (name.length() > 0) {
                return currentPrefix + name;
            } else {
                return currentPrefix.substring(0, currentPrefix.length()-1);
            }
        } else {
            return name;
        }
    }	

	
    /**
     * Returns the backing map itself, so changes made by callers show up in iterate.
     */
    public Map<String, Object> getParameterMap() {
        return parameters;
    }


	@Override
	public Iterator<Map.Entry<String, Object>> iterate () {
		return parameters.entrySet().iterator();
	}

	
	@Override
	public void addBoolean(String name, boolean value) {
		
		String qualifiedName = buildQualifiedName (name);
		
		parameters.put (qualifiedName, new Boolean (value));
	}	

	
	@Override
	public void addEnum(String name, short value)
			throws NoTranslationAvailableException {

		String qualifiedName = buildQualifiedName (name);
		
		// Stores the raw short exactly as addShort does, so no translation is attempted here.
		parameters.put (qualifiedName, new Short (value));
	}


	@Override
	public void addShort(String name, short value) {
		String qualifiedName = buildQualifiedName (name);
		
		parameters.put (qualifiedName, new Short (value));
	}
	
	@Override
	public void addInteger(String name, int value) {
		
		String qualifiedName = buildQualifiedName (name);
		
		parameters.put (qualifiedName, new Integer (value));
	}

	
	
	@Override
	public void addLong(String name, long value) {
		String qualifiedName = buildQualifiedName (name);
		
		parameters.put (qualifiedName, new Long (value));
	}
	
	

	@Override
	public void addTimestamp(String name, long timestamp) {
		String qualifiedName = buildQualifiedName (name);
		
		parameters.put (qualifiedName, HPTandemUtil.DDL_TIMESTAMP_toString(timestamp));
	}

	

	@Override
	public void addString(String name, String value) {
		String qualifiedName = buildQualifiedName (name);

		parameters.put(qualifiedName, value);
	}
	


	@Override
	public void addStringBuffer(String name, byte[] value) {
		String qualifiedName = buildQualifiedName (name);

		parameters.put (qualifiedName, HPTandemUtil.DDL_BUFFER_toString(value));
	}


	@Override
	public void addChildElement(String name, HPTandemElement value)
			throws NoTranslationAvailableException {

		// backup the old current prefix
		String strOldPrefix = currentPrefix;
		
		// modify the current prefix to append the name of the child
		currentPrefix += name + ".";
		
		value.collectParameters(this);
		
		// revert the current prefix
		currentPrefix = strOldPrefix;
	}
	
	@Override
	public void addChildElement(String name, ITextAreaObject value)
			throws NoTranslationAvailableException {
		// The cast requires the text-area object to be an HPTandemElement at runtime; any other
		// implementation fails with ClassCastException.
		addChildElement (name, (HPTandemElement)value);
	}
}
