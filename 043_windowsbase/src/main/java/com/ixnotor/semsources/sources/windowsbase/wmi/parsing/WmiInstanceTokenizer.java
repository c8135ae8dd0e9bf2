/*
 * Defines the token kinds for the WMI object text format and the definitions that recognise them,
 * then hands the list to the generic Tokenizer base. The keywords and punctuation are fixed
 * strings; numbers, quoted escaped strings and identifiers each use their own definition type.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

import static com.ixnotor.semsources.sources.windowsbase.wmi.parsing.WmiInstanceTokenizer.TokenNames.*;

import java.util.ArrayList;
import java.util.List;

public class WmiInstanceTokenizer extends Tokenizer<WmiInstanceTokenizer.TokenNames> {

    public enum TokenNames {
        INSTANCEOF,
        OPEN_BRACE,
        CLOSE_BRACE,
        EQUALS,
        NUMBER,
        COMMA,
        QUOTED_MOM_STRING,
        BOOLVAL_TRUE,
        BOOLVAL_FALSE,
        SEMICOLON,
        IDENTIFIER
    }

    /**
     * Builds a new list on each call, so each tokenizer instance gets its own definitions. TRUE
     * and FALSE are added before the identifier definition.
     */
    private static List<ITokenDefinition<TokenNames, ?>> makeTokenList() {
        List<ITokenDefinition<TokenNames, ?>> TOKENS = new ArrayList<>();
        TOKENS.add(new ConstStringTokenDefinition(INSTANCEOF,
                "instance of"));
        TOKENS.add(new ConstStringTokenDefinition(OPEN_BRACE,
                "{"));
        TOKENS.add(new ConstStringTokenDefinition(CLOSE_BRACE,
                "}"));
        TOKENS.add(new ConstStringTokenDefinition(EQUALS,
                "="));
        TOKENS.add(new ConstStringTokenDefinition(COMMA,
                ","));
        TOKENS.add(new ConstStringTokenDefinition(SEMICOLON,
                ";"));
        TOKENS.add(new NumberTokenDefinition(NUMBER));
        TOKENS.add(new QuotedEscapedStringTokenDefinition(QUOTED_MOM_STRING));
        TOKENS.add(new ConstStringTokenDefinition(BOOLVAL_TRUE,
                "TRUE"));
        TOKENS.add(new ConstStringTokenDefinition(BOOLVAL_FALSE,
                "FALSE"));
        TOKENS.add(new IdentifierTokenDefinition(IDENTIFIER));

        return TOKENS;
    }

    /**
     * WmiInstanceParser creates one of these per parser and resets its source for each string it
     * parses.
     */
    public WmiInstanceTokenizer() {
        super(makeTokenList());
    }


}
