/*
 * Maps each of sixty-six operation codes, numbered 300 through 365, to a short value and a text
 * label that repeats the constant's name, and exposes a read-only table from value to label. The
 * constructor stores both fields for each constant. The static block then walks values() and fills
 * a HashMap keyed by the boxed short, which it wraps as unmodifiable. Callers turn a raw short
 * code into its label with getLookupMap().get(code), and a code outside the table yields null.
 */
package com.ixnotor.semsources.sources.hptandem.enumeration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//ZSFG_VAL_OPER_*
public enum Operation {
  /**
   * Numbers run without gaps from 300 here to 365 on the last constant, so no two constants share
   * a key in the lookup map; reusing a number would let the later constant overwrite the earlier
   * one's label when the static block fills the map.
   */
  ZSFG_VAL_OPER_READ                      ("ZSFG_VAL_OPER_READ",          300),
  ZSFG_VAL_OPER_WRITE                     ("ZSFG_VAL_OPER_WRITE",         301),
  ZSFG_VAL_OPER_EXECUTE                   ("ZSFG_VAL_OPER_EXECUTE",       302),
  ZSFG_VAL_OPER_DELETE                    ("ZSFG_VAL_OPER_DELETE",        303),
  ZSFG_VAL_OPER_CREATE                    ("ZSFG_VAL_OPER_CREATE",        304),
  ZSFG_VAL_OPER_UPDATE                    ("ZSFG_VAL_OPER_UPDATE",        305),
  ZSFG_VAL_OPER_CHANGE                    ("ZSFG_VAL_OPER_CHANGE",        306),
  ZSFG_VAL_OPER_RENAME                    ("ZSFG_VAL_OPER_RENAME",        307),
  ZSFG_VAL_OPER_START                     ("ZSFG_VAL_OPER_START",         308),
  ZSFG_VAL_OPER_STOP                      ("ZSFG_VAL_OPER_STOP",          309),
  ZSFG_VAL_OPER_SUSPEND                   ("ZSFG_VAL_OPER_SUSPEND",       310),
  ZSFG_VAL_OPER_REVIVE                    ("ZSFG_VAL_OPER_REVIVE",        311),
  ZSFG_VAL_OPER_OPEN                      ("ZSFG_VAL_OPER_OPEN",          312),
  ZSFG_VAL_OPER_CLOSE                     ("ZSFG_VAL_OPER_CLOSE",         313),
  ZSFG_VAL_OPER_GRANT                     ("ZSFG_VAL_OPER_GRANT",         314),
  ZSFG_VAL_OPER_REVOKE                    ("ZSFG_VAL_OPER_REVOKE",        315),
  ZSFG_VAL_OPER_PURGE                     ("ZSFG_VAL_OPER_PURGE",         316),
  ZSFG_VAL_OPER_SELECT                    ("ZSFG_VAL_OPER_SELECT",        317),
  ZSFG_VAL_OPER_INSERT                    ("ZSFG_VAL_OPER_INSERT",        318),
  ZSFG_VAL_OPER_REFERENCE                 ("ZSFG_VAL_OPER_REFERENCE",     319),
  ZSFG_VAL_OPER_CHANGE_OWNER              ("ZSFG_VAL_OPER_CHANGE_OWNER",  320),
  ZSFG_VAL_OPER_LOGON                     ("ZSFG_VAL_OPER_LOGON",         321),
  ZSFG_VAL_OPER_LOGOFF                    ("ZSFG_VAL_OPER_LOGOFF",        322),
  ZSFG_VAL_OPER_VERIFYUSER                ("ZSFG_VAL_OPER_VERIFYUSER",    323),
  ZSFG_VAL_OPER_AUTHENTICATE              ("ZSFG_VAL_OPER_AUTHENTICATE",  324),
  ZSFG_VAL_OPER_ROLLFORWARD               ("ZSFG_VAL_OPER_ROLLFORWARD",   325),
  ZSFG_VAL_OPER_BACK_OUT                  ("ZSFG_VAL_OPER_BACK_OUT",      326),
  ZSFG_VAL_OPER_ONLINE_DUMP               ("ZSFG_VAL_OPER_ONLINE_DUMP",   327),
  ZSFG_VAL_OPER_NEXTFILE                  ("ZSFG_VAL_OPER_NEXTFILE",      328),
  ZSFG_VAL_OPER_RELEASE                   ("ZSFG_VAL_OPER_RELEASE",       329),
  ZSFG_VAL_OPER_OTHER                     ("ZSFG_VAL_OPER_OTHER",         330),
  ZSFG_VAL_OPER_ABORT                     ("ZSFG_VAL_OPER_ABORT",         331),
  ZSFG_VAL_OPER_ADD                       ("ZSFG_VAL_OPER_ADD",           332),
  ZSFG_VAL_OPER_ENABLE                    ("ZSFG_VAL_OPER_ENABLE",        333),
  ZSFG_VAL_OPER_EXCLUDE                   ("ZSFG_VAL_OPER_EXCLUDE",       334),
  ZSFG_VAL_OPER_INITIALIZE                ("ZSFG_VAL_OPER_INITIALIZE",    335),
  ZSFG_VAL_OPER_NEXT                      ("ZSFG_VAL_OPER_NEXT",          336),
  ZSFG_VAL_OPER_RESOLVE                   ("ZSFG_VAL_OPER_RESOLVE",       337),
  ZSFG_VAL_OPER_ACCEPT                    ("ZSFG_VAL_OPER_ACCEPT",        338),
  ZSFG_VAL_OPER_NEXTTAPE                  ("ZSFG_VAL_OPER_NEXTTAPE",      339),
  ZSFG_VAL_OPER_REJECT                    ("ZSFG_VAL_OPER_REJECT",        340),
  ZSFG_VAL_OPER_RESET                     ("ZSFG_VAL_OPER_RESET",         341),
  ZSFG_VAL_OPER_SCRATCH                   ("ZSFG_VAL_OPER_SCRATCH",       342),
  ZSFG_VAL_OPER_SET                       ("ZSFG_VAL_OPER_SET",           343),
  ZSFG_VAL_OPER_USETAPE                   ("ZSFG_VAL_OPER_USETAPE",       344),
  ZSFG_VAL_OPER_DEBUG                     ("ZSFG_VAL_OPER_DEBUG",         345),
  ZSFG_VAL_OPER_CHANGEPRIORITY            ("ZSFG_VAL_OPER_CHANGEPRIORITY",346),
  ZSFG_VAL_OPER_CHANGESTEPMOM             ("ZSFG_VAL_OPER_CHANGESTEPMOM", 347),
  ZSFG_VAL_OPER_ALTER                     ("ZSFG_VAL_OPER_ALTER",         348),
  ZSFG_VAL_OPER_GIVE                      ("ZSFG_VAL_OPER_GIVE",          349),
  ZSFG_VAL_OPER_LICENSE                   ("ZSFG_VAL_OPER_LICENSE",       350),
  ZSFG_VAL_OPER_PROGID                    ("ZSFG_VAL_OPER_PROGID",        351),
  ZSFG_VAL_OPER_NEWPROCESS                ("ZSFG_VAL_OPER_NEWPROCESS",    352),
  ZSFG_VAL_OPER_SECURITY                  ("ZSFG_VAL_OPER_SECURITY",      353),
  ZSFG_VAL_OPER_COMPOSITE                 ("ZSFG_VAL_OPER_COMPOSITE",     354),
  ZSFG_VAL_OPER_ACCESS                    ("ZSFG_VAL_OPER_ACCESS",        355),
  ZSFG_VAL_OPER_DIRSEARCH                 ("ZSFG_VAL_OPER_DIRSEARCH",     356),
  ZSFG_VAL_OPER_KILL                      ("ZSFG_VAL_OPER_KILL",          357),
  ZSFG_VAL_OPER_LINK                      ("ZSFG_VAL_OPER_LINK",          358),
  ZSFG_VAL_OPER_OSSRESOLVE                ("ZSFG_VAL_OPER_OSSRESOLVE",    359),
  ZSFG_VAL_OPER_TRUST                     ("ZSFG_VAL_OPER_TRUST",         360),
  ZSFG_VAL_OPER_RESERVED0                 ("ZSFG_VAL_OPER_RESERVED0",     361),
  ZSFG_VAL_OPER_RESERVED1                 ("ZSFG_VAL_OPER_RESERVED1",     362),
  ZSFG_VAL_OPER_RESERVED2                 ("ZSFG_VAL_OPER_RESERVED2",     363),
  ZSFG_VAL_OPER_RESERVED3                 ("ZSFG_VAL_OPER_RESERVED3",     364),
  ZSFG_VAL_OPER_RESERVED4                 ("ZSFG_VAL_OPER_RESERVED4",     365);

  /**
   * Keyed by Short rather than Integer, so a lookup with an int literal such as get(300) boxes to
   * Integer, matches no key and returns null, while get((short) 300) returns "ZSFG_VAL_OPER_READ".
   * The field stays null until the static block below assigns it.
   */
  static Map<Short, String> lookup = null;
  public short  value;
  /**
   * For every constant here the label equals the constant's own name, and it becomes the map value
   * for that constant's code.
   */
  public String translation;

  /**
   * Java runs this block only after all enum constants have been constructed, which is why
   * values() already holds every constant and each getValue() is set when the loop reads it.
   */
  static
  {
    Map<Short, String> tmplookup = new HashMap<Short, String>();
    // Iterates in declaration order, and put autoboxes the short key to Short.
    for (Operation op : Operation.values()) tmplookup.put(op.getValue(), op.getTranslation());
    // The wrapper rejects put, remove and clear with UnsupportedOperationException, so all callers
    // share one table they cannot change through this reference.
    lookup = Collections.unmodifiableMap(tmplookup);
  }

  /**
   * Returns the same map instance on every call, without making a copy.
   */
  public static Map<Short, String> getLookupMap()
  {
    return lookup;
  }

  /**
   * Takes the label first and the code as an int so the constant lines can use plain integer
   * literals.
   */
  private Operation(String parameterTranslation, int parameterValue)
  {
    // The cast leaves values from -32768 to 32767 unchanged, so 300 to 365 survive intact, whereas
    // a number such as 32768 would wrap to -32768.
    value       = (short) parameterValue;
    translation = parameterTranslation;
  }

  /**
   * Returns the same value as the public field, and the static block reads it through this getter.
   */
  public short  getValue()       {return (this.value);}
  public String getTranslation() {return (this.translation);}
}
