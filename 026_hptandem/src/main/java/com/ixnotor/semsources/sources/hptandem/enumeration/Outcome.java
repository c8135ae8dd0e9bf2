/*
 * Gives twenty-six outcome codes in three numbered bands, 400 to 406, 450 to 459 and 500 to 508, a
 * short value and a text label, and builds a read-only map from value to label. Constructor,
 * static block and getters work step for step like those in the other code enums of this package.
 * A code falling between the bands simply returns null from the map.
 */
package com.ixnotor.semsources.sources.hptandem.enumeration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//ZSFG_VAL_AUTH_USER_* + ZSFG_VAL_OUTCOME_* and ZSFG_VAL_PASSWORD_*
public enum Outcome {
  /**
   * The bands are not contiguous: 407 to 449 and 460 to 499 hold no constant, so
   * getLookupMap().get((short) 420) returns null.
   */
  ZSFG_VAL_AUTH_USER_VALID              ("ZSFG_VAL_AUTH_USER_VALID",            400),
  ZSFG_VAL_AUTH_USER_PW_EXPIRED         ("ZSFG_VAL_AUTH_USER_PW_EXPIRED",       401),
  ZSFG_VAL_AUTH_USER_EXPIRED            ("ZSFG_VAL_AUTH_USER_EXPIRED",          402),
  ZSFG_VAL_AUTH_USER_FAILED             ("ZSFG_VAL_AUTH_USER_FAILED",           403),
  ZSFG_VAL_AUTH_USER_FROZEN             ("ZSFG_VAL_AUTH_USER_FROZEN",           404),
  ZSFG_VAL_AUTH_USER_PW_INVALID         ("ZSFG_VAL_AUTH_USER_PW_INVALID",       405),
  ZSFG_VAL_AUTH_USER_INVALID            ("ZSFG_VAL_AUTH_USER_INVALID",          406),
  ZSFG_VAL_OUTCOME_GRANTED              ("ZSFG_VAL_OUTCOME_GRANTED",            450),
  ZSFG_VAL_OUTCOME_DENIED               ("ZSFG_VAL_OUTCOME_DENIED",             451),
  ZSFG_VAL_OUTCOME_MAYBE                ("ZSFG_VAL_OUTCOME_MAYBE",              452),
  ZSFG_VAL_OUTCOME_PASSED               ("ZSFG_VAL_OUTCOME_PASSED",             453),
  ZSFG_VAL_OUTCOME_FAILED               ("ZSFG_VAL_OUTCOME_FAILED",             454),
  ZSFG_VAL_OUTCOME_NORECORD             ("ZSFG_VAL_OUTCOME_NORECORD",           455),
  ZSFG_VAL_OUTCOME_OTHER                ("ZSFG_VAL_OUTCOME_OTHER",              456),
  /**
   * Here the constant name is shorter than its label, so name() gives
   * "ZSFG_VAL_OUTCOME_PARTIAL_SUCCE" while getTranslation() and the map give
   * "ZSFG_VAL_OUTCOME_PARTIAL_SUCCESS"; code that matches on one string will not find the other.
   */
  ZSFG_VAL_OUTCOME_PARTIAL_SUCCE        ("ZSFG_VAL_OUTCOME_PARTIAL_SUCCESS",    457),
  ZSFG_VAL_OUTCOME_PENDING              ("ZSFG_VAL_OUTCOME_PENDING",            458),
  ZSFG_VAL_OUTCOME_WARNING              ("ZSFG_VAL_OUTCOME_WARNING",            459),
  ZSFG_VAL_PASSWORD_TOO_SHORT           ("ZSFG_VAL_PASSWORD_TOO_SHORT",         500),
  ZSFG_VAL_PASSWORD_TOO_LONG            ("ZSFG_VAL_PASSWORD_TOO_LONG",          501),
  ZSFG_VAL_PASSWORD_QUAL_DENIED         ("ZSFG_VAL_PASSWORD_QUAL_DENIED",       502),
  ZSFG_VAL_PASSWORD_QUAL_REJECT         ("ZSFG_VAL_PASSWORD_QUAL_REJECT",       503),
  ZSFG_VAL_PASSWORD_INVALID             ("ZSFG_VAL_PASSWORD_INVALID",           504),
  ZSFG_VAL_PASSWORD_EMBEDBLANKS         ("ZSFG_VAL_PASSWORD_EMBEDBLANKS",       505),
  ZSFG_VAL_PASSWORD_CRITERIAFAIL        ("ZSFG_VAL_PASSWORD_CRITERIAFAIL",      506),
  ZSFG_VAL_PASSWORD_TOO_SOON            ("ZSFG_VAL_PASSWORD_TOO_SOON",          507),
  ZSFG_VAL_PASSWORD_DUPLICATE           ("ZSFG_VAL_PASSWORD_DUPLICATE",         508);

  /**
   * Keyed by Short, so get must be given a short such as (short) 451 to return
   * "ZSFG_VAL_OUTCOME_DENIED", because an int argument boxes to Integer and misses.
   */
  static Map<Short, String> lookup = null;
  public short    value;
  public String translation;

  static
  {
    Map<Short, String> tmplookup = new HashMap<Short, String>();
    for (Outcome op : Outcome.values()) tmplookup.put(op.getValue(), op.getTranslation());
    // Wrapping makes any put through the returned map throw UnsupportedOperationException.
    lookup = Collections.unmodifiableMap(tmplookup);
  }

  public static Map<Short, String> getLookupMap()
  {
    return lookup;
  }

  private Outcome(String parameterTranslation, int parameterValue)
  {
    value       = (short) parameterValue;
    translation = parameterTranslation;
  }

  public short  getValue()       {return (this.value);}
  public String getTranslation() {return (this.translation);}
}
