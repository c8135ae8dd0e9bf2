package com.ixnotor.semsources.sources.remote.eventgenerator.w3c;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.remote.RemoteStreamException;
import com.ixnotor.semsources.sources.remote.RemoteStreamReference;
import com.ixnotor.semsources.sources.remote.eventgenerator.linebylinetext.LineByLineEventGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * W3C event format:<br/>
 * #Fields: lines are parsed to create formatter for remaining lines in the file.<br/>
 * Header is typically at the start of the file but may change
 * throughout the file.<br/>
 * Lines can have quoted fields.<br/>
 * This generator uses the most recent formatter seen in the stream.<br/>
 * The formatter is kept in the session per extracted file.<br/>
 */
public class W3CEventGenerator extends LineByLineEventGenerator {

    private final static ILogger logger =
            FrameworksContext.getInstance().getLogger(W3CEventGenerator.class);
    /**
     * Anchored at the line start. Group 1 is the delimited field list that follows "#Fields: ".
     */
    private final static Pattern HEADER_PATTERN = Pattern.compile("^#Fields: (.*)");
    private static final String FORMATTER_KEY = "FORMATTER_KEY";

    //TODO:make this a config param
    private char delimiter = ' ';
    private String formattingString;

    /**
     * Splits a delimited line into its fields and applies the current
     * formatter, built from the last header by {@link #buildFormatter}
     * (a call to {@link #setNewLineFormatter}).
     *
     * @param line The incoming event before formatting
     * @return the event formatted as a java.util.Formatter format.  Each
     *  field will have a label; null if no formatter is set or formatting fails
     */
    protected String formatLine(String line) {

        // nextEvent only calls this once a formatter exists. A null return makes nextEvent skip
        // the line.
        if( formattingString == null )
        {
            logger.error("formatting string is not yet set - this should not be happening");
            return null;
        }
        PoorlyDelimitedStringTokenizer t = new PoorlyDelimitedStringTokenizer(line, delimiter+"");
        List<String> tokens = new ArrayList<>();

        while (t.hasMoreTokens())
        {
            tokens.add(t.nextToken());
        }

        final String[] parts = tokens.toArray(new String[0]);

        if (logger.isDebugEnabled())
        {
            logger.debug("formatting event: %s :: %s", new Object[]{formattingString, line});
        }

        // put it back together again
        try
        {
            // Too few tokens makes String.format throw, and the line becomes null. Extra tokens
            // are ignored.
            return String.format(formattingString, (Object[]) (parts));
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                String s = String.format("unable to format [%s] from line [%s] split on delim [%s]", formattingString,
                        line, delimiter + "");
                logger.debug(s, e);
            }
            return null;
        }

    }

    /**
     *
     * @param line the string holding the header line.  Actually, this might
     * not be a header.  This function will test the line: is it a header?
     * @return true if it's a header and it was parsed as such.  false if it
     * is not a header.
     */
    private boolean parseHeader(String line)
    {
        /** #Fields: and then a delimited list of fields **/
        Matcher m = HEADER_PATTERN.matcher(line);
        if( !m.find())
        {
            return false;
        }

        String value = m.group(1);

        buildFormatter(value);

        return true;
    }

    /**
     * Replaces the formatter used for the following lines.
     * @param newFormatter the new format string
     */
    protected void setNewLineFormatter(final String newFormatter)
    {
        this.formattingString = newFormatter;
    }

    /**
     * Turns the header field list into a format string. For example, "date time c-ip" becomes
     * "date=%s\ttime=%s\tc-ip=%s". A trailing delimiter leaves a trailing tab and adds no extra
     * field. Consecutive delimiters produce a field with an empty label.
     */
    private void buildFormatter(String fieldsString)
    {
        StringBuilder s = new StringBuilder();

        boolean hasFollowingContent = false;
        for (int i = 0; i < fieldsString.length(); i++) {
            char c = fieldsString.charAt(i);

            if (c == delimiter)
            {
                s.append("=%s\t");
                hasFollowingContent = false;
            }
            else
            {
                hasFollowingContent = true;
                s.append(c);
            }
        }
        if (hasFollowingContent)
            s.append("=%s");

       setNewLineFormatter(s.toString());
        if( logger.isDebugEnabled() )
        {
            logger.debug("built new formatting string: [%s]", new Object[]{formattingString});
        }
    }

    protected char getDelimiter() {
        return delimiter;
    }


    /**
     * Returns the next data line formatted with the current formatter.
     * Header lines update the formatter and are skipped, as are lines read
     * before any formatter is known.
     * {@inheritDoc}
     * @throws RemoteStreamException
     */
    @Override
    public byte[] nextEvent( RemoteStreamReference streamRef) throws RemoteStreamException {
        // Loops until one line formats. Header lines, lines before any header, and lines that fail
        // to format are all skipped.
        String s = null;
        while (s == null)
        {
            byte[] b = super.nextEvent(streamRef);
            if( b == null )
            {
                if( formattingString == null )
                {
                    logger.error("All lines read, but formatting string was not found. No " +
                            "events could be processed.");
                }
                return null;// end of stream
            }

            // Decoded with the platform default charset. getBytes below uses the same charset.
            s = new String(b);
            // A header can appear anywhere in the stream. It replaces the formatter for every line
            // after it.
            if( parseHeader(s)) {
                s = null;
                continue;
            }
            if( formattingString != null )
            {
                s = formatLine(s);
            }
            else
                s = null;
            
        }

        return s.getBytes();

    }

    @Override
    public void startStream(RemoteStreamReference streamRef) throws RemoteStreamException
    {
        super.startStream(streamRef);
        // Restores the formatter saved for the current extracted file, so a resumed file keeps a
        // header read earlier.
        retrieveFormatter(streamRef);
    }
    private void retrieveFormatter( RemoteStreamReference streamRef)
    {
        formattingString = session.getStateAttributes(getFormatterKey(streamRef));
    }


    private void persistLineFormatter(RemoteStreamReference streamRef)
    {
        if( formattingString != null )
        {
            // Only saved when set, so a stored formatter is never replaced by null.
            session.setStateAttribute(getFormatterKey(streamRef),formattingString);
        }
    }
    private String getFormatterKey(RemoteStreamReference streamRef)
    {
        // Key is "FORMATTER_KEY" followed by the index of the current extracted file, giving each
        // extracted file its own formatter.
        return FORMATTER_KEY + streamRef.getCurrentExtractedFile();   
    }


    @Override
    public void stopStream(RemoteStreamReference streamRef)
    {
        super.stopStream(streamRef);
        persistLineFormatter(streamRef);
    }

    /**
     * Splits on the delimiter. A token starting with a quote extends to the next
     * quote-plus-delimiter pair, quotes kept. For example, a "x y" b gives a, "x y", b.
     */
    public static class PoorlyDelimitedStringTokenizer {
        private String delimiter;
        private String line;
        private int index = -1;

        public PoorlyDelimitedStringTokenizer(String line, String delimiter) {
            this.line = line;
            this.delimiter = delimiter;
        }

        public boolean hasMoreTokens() {
            // index is the position of the last delimiter consumed (-1 at the start). An empty
            // line yields one empty token, and a trailing delimiter yields a final empty token.
            return index < line.length();
        }

        /**
         * BEWARE
         * substring(beginindex,endindex) gets substring that starts at beginindex
         * and ends at endindex-1)!!
         *
         * @return the next token from this StringTokenizer
         */
        public String nextToken() {
            int beginIndex = index + 1;
            int endIndex = line.indexOf(delimiter+"", beginIndex);
            if (endIndex == -1)
                endIndex = line.length();

            String token = line.substring(beginIndex, endIndex);
            // special case for quoted strings
            if( token.startsWith("\"") )
            {
                // look for quote delim pair
                int quotedStringEndIndex = line.indexOf("\""+delimiter,beginIndex+1);
                // a closing quote at the end of the line also ends the quoted field
                if( quotedStringEndIndex == -1 && line.endsWith("\"") && line.length() > beginIndex + 1 )
                    quotedStringEndIndex = line.length() - 1;
                if( quotedStringEndIndex != -1)
                {
                    // +1 keeps the closing quote in the token. index then lands on the delimiter
                    // after it.
                    endIndex = quotedStringEndIndex+1;
                    token = line.substring(beginIndex, endIndex);
                }
                // we have a beginning quote, but not end quote
                // will just append from our beginning quote to the next delimiter
            }



            index = endIndex;

            return token;
        }



    }




}
