package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

/**
 * 
 *	Defines the WMI double-quoted string token which must start with the double quote character
 * and is terminated by a double quote character not preceded by the backslash. 
 *
 *
 */
public class QuotedStringTokenDefinition<IdentifierType> extends TokenDefinitionBase<IdentifierType, String>
{

	/**
	 * Must have no field initializer: _reset() sets it from the base constructor, and an
	 * initializer would run afterward.
	 */
	private StringBuilder _string;
	
	int _size = 0;
	
	private boolean _inEscape = false;
	
	public QuotedStringTokenDefinition(IdentifierType identifier)
	{
		super(identifier);
	}

	@Override
	public boolean isCandidate(char startChar)
	{
		verifyStateValidForBuild();
		return '"' == startChar;
	}

	/**
	 * The quotes themselves are not stored. A backslash and the character after it are stored raw,
	 * so \" neither ends the string nor loses its backslash.
	 */
	@Override
	public ProcessingState build(char c)
	{
		verifyStateValidForBuild();
		
		if (_state == ProcessingState.Empty)
		{
			if ('"' == c)
			{
				_state = ProcessingState.StillReading;
			}
			else
			{
				// invalid start char
				_state = ProcessingState.NotMe;
			}
		}
		else
		{
			if (_inEscape)
			{
				_string.append(c);
				_inEscape = false;
				_state = ProcessingState.StillReading;
			}
			else if ('\\' == c)
			{
				_string.append(c);
				_inEscape = true;
				_state = ProcessingState.StillReading;
			}
			else if ('"' == c)
			{
				// Only an unescaped quote ends the token. If input ends before one, the base onEof
				// reports NotMe.
				_state = ProcessingState.DoneWithConsume;
			}
			else
			{
				_string.append(c);
				_state = ProcessingState.StillReading;
			}
		}
		
		return _state;
	}
	
	@Override
	public String getValue()
	{
		verifyStateValidForGetValue();
		return null == _string ? null : _string.toString();
	}

	@Override
	protected void _reset() {
		_string = new StringBuilder();
		_inEscape = false;
	}
}
