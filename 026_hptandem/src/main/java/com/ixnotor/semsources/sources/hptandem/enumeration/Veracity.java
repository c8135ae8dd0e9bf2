/*
 * Assigns six veracity codes, 1 to 6, a short value and a label equal to the constant name, and
 * exposes an unmodifiable map from value to label filled in the static block. For example,
 * getLookupMap().get((short) 4) returns "ZSFG_VAL_VER_UNTR", while 0 or 7 returns null.
 */
package com.ixnotor.semsources.sources.hptandem.enumeration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//ZSFG_VAL_VER_*
public enum Veracity {
  ZSFG_VAL_VER_TR                         ("ZSFG_VAL_VER_TR",                 1),
  ZSFG_VAL_VER_TR_UNCHECKED               ("ZSFG_VAL_VER_TR_UNCHECKED",       2),
  ZSFG_VAL_VER_TR_IN_ERROR                ("ZSFG_VAL_VER_TR_IN_ERROR",        3),
  ZSFG_VAL_VER_UNTR                       ("ZSFG_VAL_VER_UNTR",               4),
  ZSFG_VAL_VER_UNTR_UNCHECKED             ("ZSFG_VAL_VER_UNTR_UNCHECKED",     5),
  ZSFG_VAL_VER_UNTR_IN_ERROR              ("ZSFG_VAL_VER_UNTR_IN_ERROR",      6);

  static Map<Short, String> lookup = null;
  public short  value;
  public String translation;

  static
  {
    Map<Short, String> tmplookup = new HashMap<Short, String>();
    for (Veracity op : Veracity.values()) tmplookup.put(op.getValue(), op.getTranslation());
    lookup = Collections.unmodifiableMap(tmplookup);
  }

  public static Map<Short, String> getLookupMap()
  {
    return lookup;
  }

  private Veracity(String parameterTranslation, int parameterValue)
  {
    // Values 1 to 6 fit in a short, so the cast changes none of them.
    value       = (short) parameterValue;
    translation = parameterTranslation;
  }

  public short  getValue()       {return (this.value);}
  public String getTranslation() {return (this.translation);}
}
