/*
 * Holds the processing state and identifier that every token definition shares, and enforces which
 * calls are allowed in which state. reset sets the state to Empty and then calls the subclass hook
 * _reset. The constructor runs this before subclass field initializers, so _reset must not rely on
 * them. build may be called only until a terminal state; getValue may be called only after Done or
 * DoneWithConsume.
 */
package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

public abstract class TokenDefinitionBase<TokenIdentifierType, TokenValueType> implements ITokenDefinition<TokenIdentifierType, TokenValueType> {

	protected ProcessingState _state = ProcessingState.Empty;
	final TokenIdentifierType _identifier;
	
	public TokenDefinitionBase(TokenIdentifierType identifier)
	{
		_identifier = identifier;
		reset();
	}
	
	public final TokenIdentifierType getIdentifier()
	{
		return _identifier;
	}
	
	protected void verifyStateValidForBuild()
	{
		// Empty and StillReading are the only states that accept more characters.
		if (_state == ProcessingState.Done || _state == ProcessingState.NotMe || _state == ProcessingState.DoneWithConsume)
		{
			throw new IllegalStateException("Cannot build on this token definition any further, try reset() first.  State is: " + _state);
		}
	}
	
	protected void verifyStateValidForGetValue()
	{
		if (!isDone())
		{
			throw new IllegalStateException("Token definition is in state: " + _state + " and cannot return a value.");
		}
	}
	
	public boolean isDone()
	{
		return _state == ProcessingState.Done || _state == ProcessingState.DoneWithConsume;
	}

	@Override
	public ProcessingState onEof()
	{
		// By default, end of input accepts only a token that is already complete; subclasses
		// override this to close a token still being read.
		if (!isDone())
		{
			return ProcessingState.NotMe;
		}
		else
		{
			return ProcessingState.DoneWithConsume;
		}
	}

	@Override
	public final void reset() {
		_state = ProcessingState.Empty;
		_reset();
	}
	
	protected abstract void _reset();
	
	@Override
	public ProcessingState getState()
	{
		return _state;
	}

}
