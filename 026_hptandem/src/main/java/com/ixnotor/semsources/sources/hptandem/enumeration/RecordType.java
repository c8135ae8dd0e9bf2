/*
 * Assigns the eight record-type codes 50 to 57 a short value and a label equal to the constant
 * name. Once all constants exist, the static block builds an unmodifiable map from value to label.
 * For example, getLookupMap().get((short) 51) returns "ZSFG_VAL_AUD_REC_PRIMARY", and any code
 * outside 50 to 57 returns null.
 */
package com.ixnotor.semsources.sources.hptandem.enumeration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//ZSFG_VAL_AUD_*
public enum RecordType {
  ZSFG_VAL_AUD_REC_HEADER                 ("ZSFG_VAL_AUD_REC_HEADER",     50),
  ZSFG_VAL_AUD_REC_PRIMARY                ("ZSFG_VAL_AUD_REC_PRIMARY",    51),
  ZSFG_VAL_AUD_REC_OTHER                  ("ZSFG_VAL_AUD_REC_OTHER",      52),
  ZSFG_VAL_AUD_REC_NEW                    ("ZSFG_VAL_AUD_REC_NEW",        53),
  ZSFG_VAL_AUD_REC_BEFORE                 ("ZSFG_VAL_AUD_REC_BEFORE",     54),
  ZSFG_VAL_AUD_REC_AFTER                  ("ZSFG_VAL_AUD_REC_AFTER",      55),
  ZSFG_VAL_AUD_REC_DELETE                 ("ZSFG_VAL_AUD_REC_DELETE",     56),
  ZSFG_VAL_AUD_REC_AUTH                   ("ZSFG_VAL_AUD_REC_AUTH",       57);

  /**
   * The key type is Short, so a lookup with an int key boxes to Integer and misses.
   */
  static Map<Short, String> lookup = null;
  public short  value;
  public String translation;

  static
  {
    Map<Short, String> tmplookup = new HashMap<Short, String>();
    for (RecordType op : RecordType.values()) tmplookup.put(op.getValue(), op.getTranslation());
    lookup = Collections.unmodifiableMap(tmplookup);
  }

  public static Map<Short, String> getLookupMap()
  {
    return lookup;
  }

  private RecordType(String parameterTranslation, int parameterValue)
  {
    value       = (short) parameterValue;
    translation = parameterTranslation;
  }

  public short  getValue()       {return (this.value);}
  public String getTranslation() {return (this.translation);}
}
