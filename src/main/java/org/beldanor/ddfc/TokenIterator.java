package org.beldanor.ddfc;

import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Iterator;

//*****************************************************************************
class TokenIterator implements Iterator{
	
	StreamTokenizer strTok;
	boolean hasNextToken;
	/**
	 * The iterator always holds one token ahead. The constructor fills it, next() returns it and
	 * then reads the following one, and peek() shows it without advancing.
	 */
	Object	 currentToken;
	int		 currentTokenType;

	public TokenIterator(String stringToParse){
		
		strTok = new StreamTokenizer(new StringReader(stringToParse));
		//make braces characters
		strTok.ordinaryChar('{');
		strTok.ordinaryChar('}');
		strTok.ordinaryChar(':');
		
		//parse numbers....
		strTok.parseNumbers();
		//set quote characters
		strTok.quoteChar('\'');
		strTok.quoteChar('\"');
		//comments
		strTok.slashSlashComments(true);
		strTok.slashStarComments(true);
		strTok.eolIsSignificant(false);
		
		//fill token
		hasNextToken = getToken();
	}
	//-----------------------------------------------------------------------------------	
	public boolean hasNext(){
		return hasNextToken;
	}
	//-----------------------------------------------------------------------------------	
	public Object next(){
		Object currToken = currentToken;
		int currTokenType = currentTokenType;
		getToken();
			
		//corect format of hex numbers
		if ((currTokenType == StreamTokenizer.TT_NUMBER) &&  
			(currToken instanceof Double) &&
			(((Double)currToken).intValue()== 0) &&
			(currentTokenType == StreamTokenizer.TT_WORD) &&
			((String)currentToken).matches("[xX][0-9a-fA-F]+")){
			
			// Input "0x1F" arrives as the number 0 followed by the word "x1F". The word after its
			// x is parsed as base 16, giving 31.0, and that word is then skipped. A word with other
			// letters stays a word of its own.
			currToken = new Double(Long.parseLong(((String)currentToken).substring(1),16));
			getToken();
		}
		return currToken;
	}
	//-----------------------------------------------------------------------------------
	public void remove(){
		throw new UnsupportedOperationException();
	}	
	//-----------------------------------------------------------------------------------	
	public Object peek(){

		return currentToken;
	}
	//-----------------------------------------------------------------------------------	
	public int getLineNum(){
		return strTok.lineno();	
	}
	//-----------------------------------------------------------------------------------
	private boolean getToken(){
	
		try{	
			// hasNext turns false once end of input has been read ahead, which is right after
			// next() returns the last real token.
			hasNextToken = (strTok.nextToken() != strTok.TT_EOF);
			currentTokenType = strTok.ttype;
			switch (currentTokenType){
			case StreamTokenizer.TT_WORD:
				currentToken = strTok.sval;
				break;
			case StreamTokenizer.TT_NUMBER:	
				currentToken =  new Double(strTok.nval);
				break;
			case '\"':
				currentToken =  strTok.sval;
				break;
			case '\'':
				// A quoted character literal yields its first character, and an empty one its empty
				// text.
				currentToken =  strTok.sval.length() == 0 ? strTok.sval : new Character(strTok.sval.charAt(0));
				break;
			default://used for "{" , "}" , ":"
				// Other single characters such as "(" or "," also land here, which is why callers
				// compare tokens by toString().
				currentToken =  new Character ((char)currentTokenType);
			}
		}catch(Exception ex){
			return false;
		}

		return hasNextToken;
	}

	//-----------------------------------------------------------------------------------	
	private boolean isAlpha(char c){
		return  ((c >= 'a') && (c <= 'z')) ||
				((c >= 'A') && (c <= 'Z'));
	}
	//-----------------------------------------------------------------------------------	
	private boolean isDigit(char c){
		return ((c >= '0') && (c <= '9'));
	}
}
