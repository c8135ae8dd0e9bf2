/*
 * Collects a run of Java identifier-part characters, which includes letters, digits, '_' and '$'
 * but excludes ignorable ones. The first other character ends the token with Done, so that
 * character is not consumed. End of input ends it with DoneWithConsume.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

public class IdentifierTokenDefinition<TokenIdentifierType> extends TokenDefinitionBase<TokenIdentifierType, String>
{

	private StringBuilder _identifierValue;	
	
	public IdentifierTokenDefinition(TokenIdentifierType identifier)
	{
		super(identifier);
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
	public boolean isCandidate(char startChar) {
		verifyStateValidForBuild();
		// Digits also pass this check, so a leading digit can start an identifier.
		return Character.isJavaIdentifierPart(startChar) && !Character.isIdentifierIgnorable(startChar);
	}
	
	@Override
	public ProcessingState build(char c) {
		
		verifyStateValidForBuild();
				
		if (Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c))
		{
			_identifierValue.append(c);
			_state = ProcessingState.StillReading;
		}
		else
		{
			if (_state == ProcessingState.StillReading)
			{
				_state = ProcessingState.Done;
			}
			else
			{
				// A non-identifier first character means nothing was read, so the definition
				// rejects the input.
				_state = ProcessingState.NotMe;
			}
		}

		return _state;
	}

	@Override
	public String getValue() {
		verifyStateValidForGetValue();
		return _identifierValue.toString();
	}

	@Override
	protected void _reset() {
		// The base constructor calls this before this class's constructor body runs; the field has
		// no initializer, so the builder is kept.
		_identifierValue = new StringBuilder();
	}
}
