/*
 * Stores enum fields as readable text for the four names that have lookup tables, and leaves every
 * other enum to the base map. The table is built once at class load and wrapped unmodifiable, so
 * all instances share it read-only.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.enumeration.Operation;
import com.ixnotor.semsources.sources.hptandem.enumeration.Outcome;
import com.ixnotor.semsources.sources.hptandem.enumeration.RecordType;
import com.ixnotor.semsources.sources.hptandem.enumeration.Veracity;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TranslatedParameterMap extends BasicParameterMap {

	private static Map<String, Map<Short,String>> fieldTranslations = null;
	
	//table of translations
	static {
		Map<String, Map<Short,String>> tmpfieldTranslations = new HashMap<String, Map<Short,String>>();
		tmpfieldTranslations.put("operation", Operation.getLookupMap());
		tmpfieldTranslations.put("outcome", Outcome.getLookupMap());
		tmpfieldTranslations.put("recordType", RecordType.getLookupMap());
		tmpfieldTranslations.put("veracity", Veracity.getLookupMap());
		
		fieldTranslations = Collections.unmodifiableMap(tmpfieldTranslations);
	}

	@Override
	public void addEnum(String name, short value) throws NoTranslationAvailableException {
		// A listed field with an unlisted code throws NoTranslationAvailableException instead of
		// falling back; e.g. an "operation" code missing from Operation's map is rejected.
		if(fieldTranslations.containsKey(name)) {
			if(fieldTranslations.get(name).containsKey(value)) {
				super.addString(name, fieldTranslations.get(name).get(value));
			}else {
				throw new NoTranslationAvailableException(name, value);
			}
		} else {
			super.addEnum(name, value);
		}
	}	
}
