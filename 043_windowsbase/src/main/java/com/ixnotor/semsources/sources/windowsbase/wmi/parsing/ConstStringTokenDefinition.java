/*
 * Recognises one fixed, non-empty string by comparing each character fed to build against the next
 * expected position. The token ends with DoneWithConsume on the last matching character, and any
 * mismatch gives NotMe.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

public class ConstStringTokenDefinition<IdentifierType> extends TokenDefinitionBase<IdentifierType, String>
{

	final char[] _tokenString;
	int _pos;
	
	public ConstStringTokenDefinition(IdentifierType identifier, String constString)
	{
		super(identifier);
		
		if (null == constString || constString.length() == 0)
		{
			throw new IllegalArgumentException("constString must be non-null and non-empty");
		}
		
		_tokenString = constString.toCharArray();
		// _pos starts at -1 so that the first build call advances it to index 0.
		reset();		
	}

	@Override
	protected void _reset() {
		_pos = -1;
	}

	@Override
	public String getValue()
	{
		verifyStateValidForGetValue();
		return String.valueOf(_tokenString);
	}

	@Override
	public boolean isCandidate(char startChar)
	{
		verifyStateValidForBuild();
		return _tokenString[0] == startChar;
	}

	@Override
	public ProcessingState build(char c)
	{		
		verifyStateValidForBuild();
		
		_pos++;
		if (_pos < _tokenString.length && _tokenString[_pos] == c)
		{
			// For "==", the first '=' gives StillReading and the second gives DoneWithConsume.
			if (_pos == _tokenString.length -1) //we're on last char, it matches, we're done
			{
				_state = ProcessingState.DoneWithConsume;
			}
			else
			{
				_state = ProcessingState.StillReading;
			}
		}
		else
		{
			_state = ProcessingState.NotMe;
		}

		return _state;
	}
}
