/*
 * Parses the text form of a WMI object, such as `instance of Name { Key = value; ... };`, into a
 * WmiCimInstance by recursive descent over tokens from WmiInstanceTokenizer. parse loads the
 * string into the one shared tokenizer, so each call starts a fresh token stream. parseInstance,
 * parseKeyValueList, parseKeyValuePair, parseValue and parseArray call each other to follow the
 * nesting. Values can be quoted strings, numbers, TRUE/FALSE, nested instances, or brace-delimited
 * arrays, which may themselves nest. Any syntax error ends as a WmiInstanceParseException that
 * reports the tokenizer position.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

import static com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiInstanceTokenizer.TokenNames.*;

import com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiInstanceTokenizer.TokenNames;

import java.util.ArrayList;
import java.util.List;

public class WmiInstanceParser {
    /**
     * Each message gets the tokenizer's current position and the text around it appended, so a
     * failure can be found in the input string.
     */
    public static class WmiInstanceParseException extends RuntimeException {
        private static final long serialVersionUID = -2108228378665569617L;

        public WmiInstanceParseException(String msg, WmiInstanceTokenizer tokenizer) {
            super(appendTokenizerData(msg, tokenizer));
        }

        public WmiInstanceParseException(String msg, WmiInstanceTokenizer tokenizer, Throwable cause) {
            super(appendTokenizerData(msg, tokenizer), cause);
        }

        private static String appendTokenizerData(String msg, WmiInstanceTokenizer tokenizer) {
            return msg + " near character " + tokenizer.getPos() + ".  String region =>| " + tokenizer.getSegmentNearPos() + " |<=";
        }

        public WmiInstanceParseException(WmiInstanceTokenizer.TokenNames expectedTokenName, ITokenDefinition<WmiInstanceTokenizer.TokenNames, ?> actualToken, WmiInstanceTokenizer tokenizer) {
            this("Expected token " + expectedTokenName + makeFoundMsg(actualToken), tokenizer);
        }

        private static String makeFoundMsg(ITokenDefinition<WmiInstanceTokenizer.TokenNames, ?> actualToken) {
            return " but found " + actualToken.getIdentifier() + " with value (" + actualToken.getValue() + ")";
        }

        /**
         * Joins the names with " | ", e.g. {NUMBER, COMMA} gives "Expected one of the following
         * tokens: NUMBER | COMMA".
         */
        private static String makeTokenList(WmiInstanceTokenizer.TokenNames[] expectedTokens) {
            StringBuilder sb = new StringBuilder();
            sb.append("Expected one of the following tokens: ");
            boolean first = true;
            for (WmiInstanceTokenizer.TokenNames name : expectedTokens) {
                if (!first) {
                    sb.append(" | ");
                }
                sb.append(name);
                first = false;
            }
            return sb.toString();
        }

        public WmiInstanceParseException(WmiInstanceTokenizer.TokenNames[] expectedTokens, ITokenDefinition<WmiInstanceTokenizer.TokenNames, ?> actualToken, WmiInstanceTokenizer tokenizer) {
            this(makeTokenList(expectedTokens) + makeFoundMsg(actualToken), tokenizer);
        }
    }

    /**
     * Holds the parse position for the current input; it is shared by all the private methods and
     * reset by each parse call.
     */
    WmiInstanceTokenizer _tokenizer = new WmiInstanceTokenizer();

    /**
     * A complete input is one top-level instance followed by a semicolon; anything read before
     * that semicolon must parse without error.
     */
    public WmiCimInstance parse(String wmiObjectAsString) {
        _tokenizer.setSource(wmiObjectAsString);

        try {
            WmiCimInstance instance = parseInstance(null);
            expect(SEMICOLON);

            return instance;
        } catch (WmiInstanceParseException pe) {
            throw pe;
        } catch (Exception e) {
            throw new WmiInstanceParseException("Error parsing string [" + wmiObjectAsString + "]", _tokenizer, e);
        }
    }

    private ITokenDefinition<TokenNames, ?> expect(TokenNames tokenName) {
        return expect(tokenName, Object.class);

    }

    /**
     * The cast is unchecked, so a wrong valueClass does not fail here; it fails only where the
     * caller uses the value as T.
     */
    @SuppressWarnings("unchecked")
    private <T> ITokenDefinition<TokenNames, T> expect(TokenNames tokenName, Class<T> valueClass) {
        ITokenDefinition<TokenNames, ?> token = _tokenizer.next();
        if (token.getIdentifier() != tokenName) {
            throw new WmiInstanceParseException(tokenName, token, _tokenizer);
        }
        return (ITokenDefinition<TokenNames, T>) token;
    }

    /**
     * A null nextToken means the `instance of` token has not been read yet and is pulled here. A
     * non-null one comes from parseValue, which has already consumed it and only needs it checked.
     */
    private WmiCimInstance parseInstance(ITokenDefinition<TokenNames, ?> nextToken) {
        WmiCimInstance instance = null;
        if(null == nextToken) {
            expect(INSTANCEOF);
        }
        else if(nextToken.getIdentifier() != INSTANCEOF){
            throw new WmiInstanceParseException(INSTANCEOF, nextToken, _tokenizer);
        }
        instance = new WmiCimInstance(expect(IDENTIFIER, String.class).getValue());
        parseKeyValueList(instance);

        return instance;
    }

    /**
     * Reads tokens until the closing brace; `{}` gives an instance with no properties. A nested
     * instance's closing brace is followed by the semicolon that parseKeyValuePair expects.
     */
    private void parseKeyValueList(WmiCimInstance instance) {
        expect(OPEN_BRACE);

        for (ITokenDefinition<TokenNames, ?> nextToken = _tokenizer.next(); nextToken.getIdentifier() != CLOSE_BRACE;
             nextToken = _tokenizer.next()) {
            parseKeyValuePair(nextToken, instance);
        }
    }

    /**
     * Each pair must be IDENTIFIER = value ; and the identifier token has already been consumed by
     * the caller's loop.
     */
    private void parseKeyValuePair(ITokenDefinition<TokenNames, ?> nextToken, WmiCimInstance instance) {
        if (nextToken.getIdentifier() == IDENTIFIER) {
            String id = (String) nextToken.getValue();
            expect(EQUALS);
            Object value = parseValue();
            expect(SEMICOLON);
            instance.add(id, value);
        } else {
            throw new WmiInstanceParseException(IDENTIFIER, nextToken, _tokenizer);
        }
    }

    private Object parseValue() {
        ITokenDefinition<TokenNames, ?> nextToken = _tokenizer.next();
        return parseValue(nextToken);
    }

    /**
     * The token is already consumed; only INSTANCEOF and OPEN_BRACE read further tokens, by
     * recursing into a nested instance or array.
     */
    private Object parseValue(ITokenDefinition<TokenNames, ?> nextToken) {
        Object value = null;
        // Used only to build the error message for an unexpected token.
        TokenNames[] EXPECTED_NAMES = {QUOTED_MOM_STRING, NUMBER, INSTANCEOF, OPEN_BRACE, BOOLVAL_FALSE, BOOLVAL_TRUE};

        switch (nextToken.getIdentifier()) {
            case QUOTED_MOM_STRING:
                value = nextToken.getValue();
                break;
            case NUMBER:
                value = nextToken.getValue();
                break;
            case INSTANCEOF:
                value = parseInstance(nextToken);
                break;
            case OPEN_BRACE:
                value = parseArray();
                break;
            case BOOLVAL_TRUE:
                value = true;
                break;
            case BOOLVAL_FALSE:
                value = false;
                break;
            default:
                throw new WmiInstanceParseException(EXPECTED_NAMES, nextToken, _tokenizer);

        }

        return value;
    }

    /**
     * Unlike the one-argument expect, this checks a token the caller already holds and reads
     * nothing more.
     */
    private void expect(TokenNames expectedTokenName, ITokenDefinition<TokenNames, ?> token) {
        if (token.getIdentifier() != expectedTokenName) {
            throw new WmiInstanceParseException(expectedTokenName, token, _tokenizer);
        }
    }

    /**
     * Trace of {1,2}: reads 1, then COMMA, then checks the comma and reads 2, then CLOSE_BRACE
     * ends the loop. A trailing comma, as in {1,}, sends CLOSE_BRACE to parseValue, which throws.
     * A leading comma, as in {,1}, fails the same way.
     */
    private Object[] parseArray() {
        List<Object> l = new ArrayList<>();
        ITokenDefinition<TokenNames, ?> nextToken = _tokenizer.next();

        boolean first = true;
        while (nextToken.getIdentifier() != CLOSE_BRACE) {
            if (!first) {
                expect(COMMA, nextToken);
                nextToken = _tokenizer.next();
            }
            l.add(parseValue(nextToken));
            nextToken = _tokenizer.next();

            first = false;
        }


        // Empty braces give a zero-length array rather than null.
        return l.toArray();

    }

}
