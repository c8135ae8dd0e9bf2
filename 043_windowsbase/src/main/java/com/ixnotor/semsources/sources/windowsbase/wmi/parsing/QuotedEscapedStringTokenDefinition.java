package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

/**
 * Reads the same token as the parent, but getValue() turns escape sequences into characters. For
 * example, raw a\"b gives a"b.
 */
public class QuotedEscapedStringTokenDefinition<IdentifierType> extends QuotedStringTokenDefinition<IdentifierType>
{
	public QuotedEscapedStringTokenDefinition(IdentifierType identifier)
	{
		super(identifier);
	}

	private String replaceEscapeSequences(String original)
	{
		if (null == original)
		{
			return "";
		}			
		
		char[] chars = original.toCharArray();
		// Each escape turns two characters into one, so the output is never longer than the input.
		// For example, a\tb (4 chars) gives 3 chars.
		char[] outChars = new char[chars.length];
		int outCharIndex = 0;
		
		for (int i = 0; i < chars.length; i++)
		{
			char outChar = chars[i];
		
			if (chars[i] == '\\')
			{
				// try to get the next character
				i++;
				// A lone backslash at the end is kept as it is.
				if (i >= chars.length)
				{
					// we're at the end of the chars, try to eat this character
					outChar = '\\';
				}
				else
				{					
					switch(chars[i])
					{
					case '\\':
						// Escape using the backslash character
						outChar = '\\';
						break;
					case '\'':
						// Escape using the single quote character
						outChar = '\'';
						break;
					case 't':
						// Escape using the tab character
						outChar = '\t';
						break;
					case 'n':
						// Escape using the newline character
						outChar = '\n';
						break;
					case 'r':
						// Escape using the carriage return character
						outChar =  '\r';
						break;
					case '\"':
						// Escape using the double quote character
						outChar =  '\"';
						break;
					// Unknown escapes are left intact. Stepping i back lets the next pass copy the
					// following character, so \x stays \x.
					default:
						// If we don't handle it, don't touch it
						i--;
					}
				}
			}
			
			outChars[outCharIndex++] = outChar;
		}
	
		return String.valueOf(outChars, 0, outCharIndex);
	}
	
	@Override
	public String getValue()
	{
		String val = super.getValue();
		return null == val ? null : replaceEscapeSequences(val);
	}
	
}
