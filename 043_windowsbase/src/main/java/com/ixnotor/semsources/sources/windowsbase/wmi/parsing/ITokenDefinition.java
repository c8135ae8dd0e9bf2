package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

/**
 * A fixed token definition.
 * 
 * 
 *
 */
public interface ITokenDefinition<TokenIdentifierType, TokenValueType> {

	/**
	 * Feed a single character into the token reader.  This may
	 * change the state of the definition, which will affect the next call to build or getValue.
	 * 
	 * Note the token definition must be @ Empty or StillReading/NOT Done for valid use.
	 * 
	 * @param c - the next character to pass into the token definition.
	 * @return the ProcessingState the definition is after the build call
	 */
	ProcessingState build(char c);
	
	/**
	 * 
	 * Call at end-of-file.  Normal processing is characters are fed into build until the 
	 * source returns -1 or we get Done/DoneWithConsume from build()
	 * 
	 * Implementers should ensure that a call to isDone() returns the appropriate state.
	 * 
	 * @return ProcessingState.DoneWithConsume if a valid token has been constructed, 
	 * ProcessingState.NotMe otherwise.
	 */
	ProcessingState onEof();
	
	/**
	 * Put the definition back into an Empty state for reuse.
	 */
	void reset();

	/**
	 * Return the value of the token that the character
	 * stream passed into build() was understood to contain.  This
	 * value may be mapped to another value in the case of custom processing.
	 * 
	 * @return the value of the token, or null if none exists
	 * @throws IllegalStateException - if state is not Done or DoneWithConsume
	 */
	TokenValueType getValue();
	
	/**
	 * Get a value identifying this token definition.
	 * 
	 * 
	 * @return a non-null identifying name
	 */
	TokenIdentifierType getIdentifier();
	
	/**
	 * Get the current processing state
	 * @return ProcessingState
	 */
	ProcessingState getState();
	
	/**
	 * Is the definition processing done or not
	 * @return true if done
	 */
	boolean isDone();
	
	/**
	 * Check if the provided character is potentially the start
	 * of a valid token based on this instance.  If this returns true
	 * then it makes sense to call build with this character.
	 * 
	 * @param startChar - first char in the potential token.
	 * @return true if the char potentially starts this token
	 * @throw IllegalStateException - if state is Done, DoneWithConsume or NotMe
	 */
	boolean isCandidate(char startChar);
	
	/**
	 * Represents the state of token processing.
	 * 
	 * NotMe - the characters read don't form this token
	 * 
	 * StillReading - reading but a token isn't complete, keep going
	 * Done - token is complete, but latest char might be part of the next token
	 * DoneWithConsume - token is complete, latest char should not be counted towards future tokens
	 * 
	 * Empty - token is new, not processed any chars
	 * 
	 * 
	 *
	 */
	public enum ProcessingState
	{
		/**
		 * This state is final: build and isCandidate throw until reset() is called.
		 */
		NotMe,
		StillReading, 
		/**
		 * The Tokenizer steps the reader back one character, so the character that ended this
		 * token is read again for the next token.
		 */
		Done,
		/**
		 * The last character belongs to this token and is not read again.
		 */
		DoneWithConsume,
		/**
		 * Set by reset(). Empty and StillReading are the only states in which build and
		 * isCandidate may be called.
		 */
		Empty
	}
	
}
