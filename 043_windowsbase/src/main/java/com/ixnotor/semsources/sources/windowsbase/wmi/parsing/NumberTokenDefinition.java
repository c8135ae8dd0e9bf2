/*
 * Reads an optional leading sign, digits and at most one decimal point into raw text, then parses
 * that text in getValue. A point makes the value a Double; otherwise it is a Long. For example,
 * "-3.5," reads '-', '3', '.' and '5' with StillReading, then ',' gives Done and the value -3.5.
 * Text without any digit, such as "-." followed by a space, gives NotMe.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

public class NumberTokenDefinition<IdentifierType> extends TokenDefinitionBase<IdentifierType, Number>
{
	public NumberTokenDefinition(IdentifierType identifier)
	{
		super(identifier);
	}

	/**
	 * These initializers run after the base constructor's reset, and they set the same values that
	 * _reset sets.
	 */
	boolean _hadDecimalPoint = false;
	Number _number = null;
	StringBuilder _tokenRaw = new StringBuilder();

	@Override
	protected void _reset() {
		_number = null;
		_tokenRaw = new StringBuilder();
		_hadDecimalPoint = false;
	}

	@Override
	public ProcessingState onEof()
	{
		if (_state == ProcessingState.StillReading)
		{
			_state = ProcessingState.DoneWithConsume;
		}
		else if (!isDone())
		{
			_state = ProcessingState.NotMe;
		}
		return _state;
	}

	@Override
	public boolean isCandidate(char startChar)
	{
		// This check does not verify the state first, unlike build.
		return Character.isDigit(startChar) || '.' == startChar
				|| '+' == startChar || '-' == startChar;
	}

	@Override
	public ProcessingState build(char c)
	{
		verifyStateValidForBuild();

		if (Character.isDigit(c))
		{
			_state = ProcessingState.StillReading;
			_tokenRaw.append(c);
		}
		else if (_state == ProcessingState.Empty
				&& ('-' == c || '+' == c))
		{
			_state = ProcessingState.StillReading;
			_tokenRaw.append(c);
		}
		else if (!_hadDecimalPoint && c == '.')
		{
			_state = ProcessingState.StillReading;
			_hadDecimalPoint = true;
			_tokenRaw.append(c);
		}
		else
		{
			// _hasDigit stops text made only of a sign or a point from counting as a number.
			if (_state == ProcessingState.StillReading && _hasDigit())
			{
				_state = ProcessingState.Done;
			}
			else
			{
				_state = ProcessingState.NotMe;
			}
		}

		return _state;
	}

	private boolean _hasDigit()
	{
		for (int i = 0; i < _tokenRaw.length(); i++)
		{
			if (Character.isDigit(_tokenRaw.charAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Number getValue()
	{
		verifyStateValidForGetValue();
		if (_hadDecimalPoint) // double
		{
			return Double.valueOf(_tokenRaw.toString());
		}
		else
		{
			// A leading '+' parses, but digits beyond the long range make Long.valueOf throw
			// NumberFormatException.
			return Long.valueOf(_tokenRaw.toString());
		}
	}

}
