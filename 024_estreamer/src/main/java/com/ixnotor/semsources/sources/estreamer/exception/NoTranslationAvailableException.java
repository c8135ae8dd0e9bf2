package com.ixnotor.semsources.sources.estreamer.exception;

/**
 * Checked exception indicating that there was no way to translate a value
 * for a named parameter.
 */
public class NoTranslationAvailableException extends Exception
{
    private static final long  serialVersionUID = 3662466482970043338L;
    /**
     * Neither name nor value reaches the superclass, so getMessage returns null. The pairing is
     * only available through the getters.
     */
    private String name;
    /**
     * Kept as the raw short given, with no range check.
     */
    private short value;


    /**
     * Constructor.
     * @param name the name of the array or parameter name that can't be translated
     * @param value the value of the element that triggered the exception
     */
    public NoTranslationAvailableException(String name, short value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Retrieves the name of the array that was triggered for this exception.
     * @return the name, if known
     */
    public String getName()
    {
        return name;
    }

    /**
     * Retrieves the value triggered for the name.
     * @return the value, if known
     */
    public short getValue()
    {
        return value;
    }
}
