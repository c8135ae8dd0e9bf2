/*
 * Links each formatter choice to a lookup name, a fully qualified implementation class and display
 * text. It can turn a configured name into a constant and build a new formatter from that constant
 * by reflection. Adding a formatter means adding a constant whose class name resolves at run time.
 */
package com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter;

/**
 * Types of event formatters. This class returns an instance of the formatter for creating an event.
 *
 */
public enum EventFormatterType
{

    NO_FORMATTING ("No Formatting", "com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter.NoFormattingEventFormatter", "No Formatting"),
    WINDOWS_SPLUNK ("Windows Multiline", "com.ixnotor.semsources.sources.tcpmultilinesyslog.eventformatter.WindowsSplunkEventFormatter", "Windows Multiline");

    private String name;
    private String className;
    private String displayText;

    private EventFormatterType(String name, String className, String displayName)
    {
        this.name = name;
        this.className = className;
        this.displayText = displayName;
    }

    public String getName() { return this.name; }

    public String getClassName() { return  this.className; }

    public String getDisplayText() { return this.displayText; }

    /*
     * Converts the property rule name to an enumeration value.
     */
    public static EventFormatterType getByName(String name)
    {
        // Compares the name field, not the constant identifier, so "Windows Multiline" gives
        // WINDOWS_SPLUNK; null or any unknown name falls through to NO_FORMATTING.
        for (EventFormatterType type : EventFormatterType.values())
        {
            if (type.name.equals(name))
            {
                return type;
            }
        }

        return NO_FORMATTING;
    }

    public IEventFormatter createInstance() throws Exception
    {
        // Each call loads the class and builds a new object with its no-argument constructor; a
        // missing class, or one that does not implement IEventFormatter, ends in an exception to
        // the caller.
        Class<?> clazz = Class.forName(className);
        IEventFormatter proc = (IEventFormatter)clazz.newInstance();

        return proc;
    }
}
