/*
 * Pulls the properties of a Win32_NTLogEvent out of the text form with regular expressions instead
 * of a full grammar. Every value is stored as a string on an instance named
 * __InstanceCreationEvent.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WmiRegexParser {
    /**
     * Both patterns need whitespace before the name and "; " after the value, and both use lazy
     * groups. The quoted pattern stops only at `"; `, so it can span a `; ` inside quoted text.
     */
    private static final String QUOTED_EVENT_PATTERN = "\\s+(.*?) = \"(.*?)\"; ";
    private static final String EVENT_PATTERN = "\\s+(.*?) = (.*?); ";
    private static final String START_OF_EVENT = "instance of Win32_NTLogEvent ";
    private static Pattern eventPattern = Pattern.compile(EVENT_PATTERN);
    private static Pattern quotedEventPattern = Pattern.compile(QUOTED_EVENT_PATTERN);

    public static WmiCimInstance parseEvent(String originalText) {

        String payload = flattenMessage(originalText);

        WmiCimInstance evt = new WmiCimInstance("__InstanceCreationEvent");

        // If the start marker is missing, the index becomes -1, the loop is skipped, and an
        // instance with no properties is returned.
        int currentIndex = payload.indexOf(START_OF_EVENT);
        currentIndex = currentIndex < 0 ? -1 : currentIndex + START_OF_EVENT.length();
        int pairStart = 0;
        while (currentIndex > 0) {
            Matcher m = eventPattern.matcher(payload);
            if (!m.find(currentIndex)) {
                break;
            }
            // A value starting with a quote may have been cut short at an inner "; ". For example,
            // `Message = "a; b"; ` first gives `"a`, and the quoted pattern re-run from the pair's
            // start gives `a; b`.
            if (m.group(2).charAt(0) == '"') {
                pairStart = m.start();
                // Set before the quoted match so that, if that match fails, scanning still moves
                // past this pair and the pair is dropped.
                currentIndex = m.end();
                m = quotedEventPattern.matcher(payload);

                if (m.find(pairStart)) {
                    String name = m.group(1).trim();
                    String value = m.group(2).trim();

                    if (name.equals("Message")) {
                        value = processMessage(value);
                    }

                    evt.add(name, value);
                    currentIndex = m.end();
                }
            } else {
                evt.add(m.group(1).trim(), m.group(2).trim());
                currentIndex = m.end();
            }
        }
        return evt;
    }

    private static String flattenMessage(String message) {
        String flattenedMessage = "";
        if(null != message) {
            flattenedMessage = message.replace("\n", " ").replace("\t", " ").replace("\r", " ");
        }

        return flattenedMessage;
    }

    /**
     * Unescapes only the Message value. A doubled backslash becomes one, and a backslash followed
     * by t, n or r is dropped along with that letter. For example, the characters `C:\\x\nY`
     * become `C:\xY`.
     */
    private static String processMessage(String message) {
        char[] temp = message.toCharArray();
        char[] finalTemp = new char[temp.length];
        int finalTempLoop = 0;
        for (int loop = 0; loop < temp.length; loop++) {
            if (temp[loop] == '\\' && loop + 1 < temp.length && temp[loop + 1] == '\\') {
                loop++;
                finalTemp[finalTempLoop++] = temp[loop];
            } else if (temp[loop] == '\\' && loop + 1 < temp.length && (temp[loop + 1] == 't' || temp[loop + 1] == 'n' || temp[loop + 1] == 'r')) {
                if (!(loop + 1 < temp.length)) {
                    break;
                }
                loop++;
            } else {
                finalTemp[finalTempLoop++] = temp[loop];
            }
        }

        message = new String(finalTemp, 0, finalTempLoop);
        return message;
    }


}
