package com.ixnotor.semsources.sources.windowsbase.wmi.parsing;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A tokenizer that takes a set of ITokenDefinitions and produces tokens based on their definitions.
 *
 *
 */
public class Tokenizer<TokenIdentifierType> {

	final List<ITokenDefinition<TokenIdentifierType,?>> _tokenDefs;
	StringReader _source;
	private boolean _atEof;
	String _sourceStr;
	int _pos;
	/**
	 * _resetPos follows the reader's mark, so _pos can be restored along with it. _pos is used for
	 * error messages.
	 */
	int _resetPos;


	/**
	 * Instantiates a {@link Tokenizer}.
	 *
	 * @param tokenDefinitions token definitions to use in tokenization
	 */
	public Tokenizer(List<ITokenDefinition<TokenIdentifierType,?>> tokenDefinitions) {
		// A copy, so later changes to the caller's list don't affect this tokenizer. List order is
		// the priority order of the definitions.
		_tokenDefs = new ArrayList<ITokenDefinition<TokenIdentifierType,?>>(tokenDefinitions);
	}

	/**
	 * Must be called before next(). Also resets the position and the end-of-input state.
	 */
	public void setSource(String stringToTokenize) {
		_source = new StringReader(stringToTokenize);
		_atEof = false;

		_sourceStr = stringToTokenize;
		_pos = 0;
		_resetPos = 0;
	}

	public String getSegmentNearPos() {

		// For example, _pos 5 in a 100-character source gives characters 0 to 24.
		int begin = _pos-SEGMENT_WINDOW_SIZE;
		int end = _pos+SEGMENT_WINDOW_SIZE;
		if (begin < 0) {
			begin = 0;
		}

		if (end > _sourceStr.length()) {
			end = _sourceStr.length();
		}

		return _sourceStr.substring(begin, end);
	}

	public int getPos() {
		return _pos;
	}

	int sourceReadWithMark() throws Exception {
		_source.mark(0);
		_resetPos = _pos;
		_atEof = false;
		int charAsInt = _source.read();
		// _pos advances even when -1 is read, so at end of input it is one past the last
		// character.
		_pos++;
		if (-1 == charAsInt) {
			_atEof = true;
		}
		return charAsInt;
	}

	void sourceReset() throws Exception {
		_source.reset();
		_pos = _resetPos;
	}

	private void skipWhitespace() {
		try {
			for (int charAsInt = sourceReadWithMark(); charAsInt != -1; charAsInt = sourceReadWithMark())
			{
				char c = (char) charAsInt;
				if (!Character.isWhitespace(c))
				{
					// Goes back to the mark, so next() reads the first non-whitespace character
					// again.
					sourceReset();
					return;
				}
			}

			_atEof = true;
			return;
		} catch (Exception e) {
			throw new IllegalStateException("Failed to skip whitespace", e);
		}
	}

	public boolean atEof() {
		return _atEof;
	}

	/**
	 * Get the token represented by the next sequence(s) of characters.  If not tokens can be
	 * read, then null is returned.
	 *
	 * Whitespace is (currently) ignored by this method.
	 *
	 * @return the next token or null if we can't construct one
	 * @throws IllegalStateException if no source has been specified
	 */
	public ITokenDefinition<TokenIdentifierType,?> next() {

		LinkedList<ITokenDefinition<TokenIdentifierType,?>> candidates = new LinkedList<ITokenDefinition<TokenIdentifierType,?>>(
				_tokenDefs);

		int i;

		skipWhitespace();
		if (_atEof) {
			return null;
		}

		try {

			// Marks the token start; every candidate re-reads from here.
			_source.mark(0);
			_resetPos = _pos;

			// Reads one character only to filter the candidates. tryExtractToken resets to the
			// mark before reading.
			reduceCandidates(candidates);


			// i-- and i++ cancel out, because remove(i) shifts the next candidate into slot i. The
			// first candidate in list order that completes wins, even if a later one would match
			// more characters.
			for (i = 0; i < candidates.size(); i--, i++)
			{
				ITokenDefinition<TokenIdentifierType,?> candidate = candidates.get(i);
				if (tryExtractToken(candidate))
				{
					return candidate;
				}

				// not this one, try the next
				candidates.remove(i);
			}

			return null;
		} catch (Exception e) {
			throw new IllegalStateException("Failed to tokenize. Pos: " + getPos() + " near: " + getSegmentNearPos(), e);
		}
	}

	private boolean tryExtractToken(ITokenDefinition<TokenIdentifierType,?> candidate)
			throws Exception {

		sourceReset();
		candidate.reset();

		ITokenDefinition.ProcessingState s;

		do
		{
			int charAsInt = _source.read();
			_pos++;
			if (-1 == charAsInt)
			{
				// The returned state is ignored and isDone() decides. Definitions that use the
				// base onEof succeed only if they were already done.
				candidate.onEof();
				return candidate.isDone();
			}

			char c = (char) charAsInt;

			s = candidate.build(c);

			if (candidate.isDone())
			{
				if (s == ITokenDefinition.ProcessingState.Done)
				{
					// we're not consuming this char, so throw it back
					_source.skip(-1);
										
					_pos--;
				}

				return true;
			}
		} while (s != ITokenDefinition.ProcessingState.NotMe);

		return false;
	}

	/**
	 * Read the next char and drop every candidate that cannot start with it.
	 * If there are no more characters, then clear the candidates list.
	 *
	 * @param candidates
	 * @throws Exception
	 */
	private void reduceCandidates(List<ITokenDefinition<TokenIdentifierType,?>> candidates) throws Exception {

		// get the first char
		int charAsInt = _source.read();
		_pos++;
		if (-1 == charAsInt)
		{
			candidates.clear();
			_atEof = true;
			return;
		}

		char startChar = (char) charAsInt;

		for (int i = 0; i < candidates.size(); i++)
		{
			ITokenDefinition<TokenIdentifierType,?> candidate = candidates.get(i);
			// Reset first, because isCandidate throws in the final states left from the previous
			// token.
			candidate.reset();
			if (!candidate.isCandidate(startChar))
			{
				candidates.remove(i);
				i--;
			}
		}

	}

	private static final int SEGMENT_WINDOW_SIZE = 20;

}
