/*
 * Collects an element's fields as named, typed values; implementations decide how each kind is
 * stored. iterate returns the entries that PayloadBuilder joins into key=value text.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.hptandem.textareaobject.ITextAreaObject;

import java.util.Iterator;
import java.util.Map;

public interface IParameterMap {

	public void addBoolean(String name, boolean value);
	/**
	 * Throws when an implementation has no text for a coded value, as TranslatedParameterMap does
	 * for unlisted codes.
	 */
	public void addEnum(String name, short value) throws NoTranslationAvailableException;
	public void addShort(String name, short value);
	public void addInteger(String name, int value);
	public void addLong(String name, long value);
	public void addTimestamp(String name, long value);
	public void addString(String name, String value);
	public void addStringBuffer(String name, byte[] value);
	public void addChildElement(String name, HPTandemElement element) throws NoTranslationAvailableException;
	public void addChildElement(String name, ITextAreaObject element) throws NoTranslationAvailableException;
	
	public Iterator<Map.Entry<String,Object>> iterate();
	
}
