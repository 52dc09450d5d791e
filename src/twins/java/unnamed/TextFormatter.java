/*
 * Splits text into lines that fit a pixel width, using the character widths a subclass provides,
 * and breaks at spaces, punctuation or after a vowel that follows a consonant. Which output lines
 * got an added hyphen is kept in static fields that the getters read back. loadHyphenTable reads a
 * font resource once for the allowed letter groups and two character mapping pairs; transliterate
 * uses one pair, and extractLetters uses the other to build the LetterNode chain that hyphenate
 * walks to remove or mask spans matching the words set by setHyphenRules. All of this state is
 * static, so a subclass must be constructed before loadHyphenTable runs.
 */
package unnamed;

import galaxy.Midlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.Util;
import calrarel.CalraRel;

public abstract class TextFormatter
{
	static
	{
		CalraRel.classLoaded( "ak" );
	}
	
	public abstract int getFontHeight();
	public abstract void setFontSize( int size );
	public abstract int getCharWidth( char ch );
	public abstract int getStringWidth( String s );
	public abstract int drawString( String s, int x, int y, int maxWidth, Graphics g );
	
	/**
	 * Set by the last wrapTextHyphen call and shared by every instance: plus one per added "-",
	 * minus one per space break, so it can go below zero.
	 */
	private static int hyphenCount;
	private static int[] hyphenPositions;
	
	public static int getHyphenCount()
	{
		return hyphenCount;
	}
	
	public static int[] getHyphenPositions()
	{
		return hyphenPositions;
	}
	
	/**
	 * With a minWordLen of -1, a line is cut mid-word only when no space, punctuation or vowel
	 * break point was found.
	 */
	public final String[] wrapText( String text, int maxWidth, int maxLines, boolean autoHyphen )
	{
		return wrapTextHyphen( text, maxWidth, maxLines, -1, autoHyphen );
	}
	
	/**
	 * Adds up character widths one at a time and, once the width is reached, cuts the line at the
	 * best break point seen, then starts again on the trimmed rest. It returns null for null or
	 * empty text, and a single line when the whole text already fits.
	 */
	public final String[] wrapTextHyphen( String text, int maxWidth, int maxLines, int minWordLen, boolean autoHyphen )
	{
		hyphenCount = 0;
		hyphenPositions = null;
		
		if ( text == null ) 
			return null;
		
		int length = text.length();
		if ( length == 0 ) 
			return null;
		
		if ( getStringWidth( text ) <= maxWidth ) 
			return new String[] { text };
		
		Vector lines = new Vector();
		Vector hyp = new Vector();
		
		int lineWidth = 0;
		// Zero doubles as "no break point", so a break at index 0 cannot be told apart from none.
		int canBreakAt = 0;
		// -1 - none, 0 - forced cut, 1 - space, 2 - hyphen, 3 - punctuation
		int lastBreaker = -1;
		
		int charIndex = 0;
		int hyphenWidth = 0;
		if ( autoHyphen )
			hyphenWidth = getCharWidth( '-' );
		
		while ( length > 0 )
		{
 			char ch = text.charAt( charIndex );
			if ( ch == ' ' )
			{
				canBreakAt = charIndex;
				lastBreaker = 1;
			}
			
			lineWidth += getCharWidth( ch );
			if ( lineWidth >= maxWidth )
			{
				// найти punctuation символ за canBreakAt
				int newBreakIndex, toBreak = canBreakAt;
				// Walks forward to the last punctuation mark after canBreakAt and before the
				// current character; for "foo,bar.baz" with no space and the width reached at
				// index 9, it finds 3, then 7, and the line becomes "foo,bar.".
				do
				{
					newBreakIndex = indexOfPunctuation( text, toBreak + 1 );
					if ( newBreakIndex < 0 )
						break;
					
					if ( newBreakIndex < charIndex )
						toBreak = newBreakIndex;
					else
						break;
				} 
				while ( true );
				
				if ( toBreak != canBreakAt )
				{
					canBreakAt = toBreak;
					lastBreaker = 3;
				}
				
				int breakIndex;
				boolean needCut = true;
				
				// With no break point, or a minWordLen of 0, the line is cut right at the
				// overflowing character, which starts the next line.
				if ( canBreakAt == 0 || minWordLen == 0 )
				{
					breakIndex = charIndex;
					needCut = false;
					lastBreaker = 0;
				}
				else 
				{
					breakIndex = canBreakAt;
				}
				
				// Hyphen and punctuation breaks keep the breaking character at the end of this
				// line.
				if ( lastBreaker == 2 || lastBreaker == 3 )
					breakIndex += 1;
				
				String line = text.substring( 0, breakIndex );
				if ( lastBreaker == 2 && autoHyphen )
				{
					line += "-";
					hyphenCount ++;
					// Recorded before the line is added, so the stored value is that line's index.
					hyp.addElement( "" + lines.size() );
				}
				
				lines.addElement( line );
				
				if ( needCut )
				{
					// A space break drops the space from the next line. The counter is lowered so
					// that callers, which take a line's length less the count as the characters
					// used, count the dropped space too.
					if (  lastBreaker == 1 )
					{
						breakIndex += 1;
						hyphenCount--;
					}
				}
				
				text = text.substring( breakIndex );
				text = Util.trimLeading( text );
				lineWidth = 0;
				length = text.length();
				charIndex = 0;
				lastBreaker = -1;
				canBreakAt = 0;
				
				// Once the rest fits, it becomes the last line and the loop ends.
				if ( getStringWidth( text ) <= maxWidth )
				{
					lines.addElement( text );
					break;
				}
					
				// A maxLines of zero or less means no limit; otherwise text left over once
				// maxLines lines exist is dropped.
				if ( maxLines <= 0 | lines.size() < maxLines )
					continue;
				break;
			}
			
			// A hyphen break point is looked for only while a "-" would still fit; without
			// autoHyphen the width is zero, so these breaks are still used but get no "-".
			if ( lineWidth + hyphenWidth <= maxWidth )
			{
				int index = -1;
				//ищем позицию для переноса
				{
					int idx = charIndex;
					String s = text;
					ch = s.charAt( idx );
					char prev = '\0';
					// Since prev stays '\0' when idx is 1, the first two characters can never be
					// hyphen points.
					if ( idx - 1 > 0 )
						prev = s.charAt( idx - 1 );
					length = s.length();
					
					// A vowel after a consonant, at least two characters past the last break
					// point, with the next punctuation and space each more than two characters
					// away; in "banana split", idx 3 ('a' after 'n') has the space 3 away and
					// becomes the point, giving the line "bana-".
					if ( "\u0410\u0430\u0415\u0435\u0401\u0451\u0418\u0438\u041e\u043e\u0423\u0443\u042b\u044b\u042d\u044d\u042e\u044e\u042f\u044fAaEeIiOoUuYy".indexOf( ch ) >= 0 )
					{
						if ( prev != '\0' )
						{
							if ( "\u0410\u0430\u0415\u0435\u0401\u0451\u0418\u0438\u041e\u043e\u0423\u0443\u042b\u044b\u042d\u044d\u042e\u044e\u042f\u044fAaEeIiOoUuYy".indexOf( prev ) < 0 
									&& idx - canBreakAt >= 2 ) 
							{
								int minIndex1 = indexOfPunctuation( s, idx );
								int minIndex2 = s.indexOf( " ", idx + 1 );
								if ( minIndex1 < 0 )
									minIndex1 = length;
								if ( minIndex2 < 0 )
									minIndex2 = length;
								{
									int len1 = minIndex1 - idx;
									int len2 = minIndex2 - idx;
									
									if ( ( len1 > 2 ) && ( len2 > 2 ) )
									{
										index = idx;
									}
								}
							}
						}
					}
				}
				
				if ( index >= 0 )
				{
					canBreakAt = index;
					lastBreaker = 2;
				}
			}
			
			charIndex++;	
		}
		
		String[] list = new String[ lines.size() ];
		lines.copyInto( list );
		// Left null when no hyphen was added.
		if ( !hyp.isEmpty() )
		{
			hyphenPositions = new int[ hyp.size() ];
			for ( int i = 0, len = hyp.size(); i < len; i++ )
			{
				String s = (String)hyp.elementAt( i );
				hyphenPositions[i] = Util.parseInt( s );
			}
		}
		return list;
	}
	
	/**
	 * Runs one indexOf per punctuation character and keeps the smallest hit, returning -1 when
	 * none occur at or after startFrom.
	 */
	public static int indexOfPunctuation( String text, int startFrom )
	{
		int result = 1000000;
		
		String punks = ",.;:-!?+=_~*/\\()[]{}@#$%^&";
		for ( int i = 0; i < punks.length(); i++ )
		{
			char ch = punks.charAt( i );
			int minIndex1 = text.indexOf( ch, startFrom );
			if ( minIndex1 < 0 )
				continue;
			
			if ( minIndex1 < result )
				result = minIndex1;
		}
		
		if ( result == 1000000 )
			return -1;
			
		return result;
	}
	
	private static String fromChars = "";
	private static String toChars = "";
	
	protected static String allowedChars;
	private static TextFormatter instance = null;
	
	/**
	 * The last instance constructed is the one whose class loadHyphenTable uses to find the
	 * resource.
	 */
	public TextFormatter()
	{
		instance = this;
	}
	
	/**
	 * Each input character gives exactly one output character, so the length is kept; characters
	 * not in fromChars or allowedChars become spaces, so loadHyphenTable must have run first.
	 */
	public static String transliterate( String s )
	{
		if ( s == null )
			return null;

		int length = s.length();
		if ( length == 0 )
			return "";

		StringBuffer sb = new StringBuffer();

		for ( int i = 0; i < length; i++ )
		{
			char ch = s.charAt( i );
			
			int index = fromChars.indexOf( ch );
			if ( index >= 0 )
			{
				ch = toChars.charAt( index );
			}
			else
			{
				if ( ch == '\u2013' || ch == '\u2014' )
				{
					ch = '-';
				}
				else if ( allowedChars.indexOf( ch ) < 0 )
				{
					ch = ' ';
				}
			}
			sb.append( ch );
		}

		return sb.toString();
	}
	
	private static String[] letterGroups;
	private static int letterGroupCount;
	
	
	private static String swapFromChars = "";
	private static String swapToChars = "";
	/**
	 * Does nothing once allowedChars is set, so the table is read only once until
	 * staticSuperCleaningRoutine clears it.
	 */
	public static void loadHyphenTable( int letterGroupCount )
	{
		if ( allowedChars != null )
			return;
		
		InputStream is = CalraRel.getResourceAsStream( instance.getClass(), "/res/fonts/f", "ak" );
		DataInputStream dis = new DataInputStream( is );
		
		TextFormatter.letterGroups = new String[ letterGroupCount ];
		TextFormatter.letterGroupCount = letterGroupCount;
		
		try
		{
			// The leading int is read and ignored; the letter groups follow, then the two mapping
			// pairs.
			dis.readInt();
			allowedChars = "";
			for ( int cnt = 0; cnt < TextFormatter.letterGroupCount; cnt++ )
			{
				String chars = Util.readString( dis );
				allowedChars += chars;
				TextFormatter.letterGroups[ cnt ] = chars;
			}
			
			fromChars = Util.readString( dis );
			toChars = Util.readString( dis );
			swapFromChars = Util.readString( dis );
			swapToChars = Util.readString( dis );		
		}
		catch ( Exception ex )
		{
			
		}
		
		try
		{
			dis.close();
			is.close();
		}
		catch ( IOException ioex )
		{}
	}
	
	private static String[] wordList;
	private static String[] postfixList;
	private static String[] allowedList;
	
	private static char fillChar;
	/**
	 * A null word list turns hyphenate into a pass-through; otherwise each list is trimmed and
	 * split by Util.split.
	 */
	public static void setHyphenRules( String _wordList, String _postfLixList,
			String _allowedList, char _fillChar )
	{
		if ( _wordList == null )
		{
			wordList = null;
			return;
		}
		
		_wordList = _wordList.trim();
		_postfLixList = _postfLixList.trim();
		_allowedList = _allowedList.trim();
		
		wordList = Util.split( _wordList );
		postfixList = Util.split( _postfLixList );
		allowedList = Util.split( _allowedList );
		
		fillChar = _fillChar;
		
		Midlet.sout( "FW words = " + _wordList );
		Midlet.sout( "FW postfixes = " + _postfLixList );
		Midlet.sout( "FW allowed = " + _allowedList );
		Midlet.sout( "FW char = " +  _fillChar );
	}
	
	/**
	 * Lowercases the text, skips spaces, applies the swap table and links a LetterNode for each
	 * character in a letter group other than 4 and 5, storing its index i. hyphenate uses that
	 * index as an offset into its own string and uses only the chain, not the returned letters.
	 */
	private static String extractLetters( String text )
	{
		StringBuffer result = new StringBuffer();
		text = text.toLowerCase();
		
		int length = text.length();
		LetterNode prevNode = null;
		LetterNode.reset();
		
		for ( int i = 0; i < length; i++ )
		{
			char ch  = text.charAt( i );
			
			if ( ch == ' ' )
				continue;
			
			int index = -1;
			if ( ( index = swapFromChars.indexOf( ch  ) ) >= 0 )
			{
				ch = swapToChars.charAt( index );
			}
			
			for ( int cat = 0; cat < TextFormatter.letterGroupCount; cat++ )
			{
				if ( cat == 4 || cat == 5 )
					continue;
				
				if ( letterGroups[cat].indexOf( ch ) >= 0 )
				{
					result.append( ch );
					LetterNode node = new LetterNode( ch, i );
					if ( prevNode != null )
						prevNode.setNext( node );
					prevNode = node;
					break;
				}
			}
		}
		
		return result.toString();
	}
	
	private static boolean isAllowed( String word )
	{	
		for ( int i = 0; i < allowedList.length; i++ )
		{
			if ( Util.matches( word, allowedList[ i ] ) )
				return true;
		}
		return false;
	}
	
	/**
	 * For each letter node, tries every word and postfix pair not matched by an allowed pattern.
	 * On a match it copies the text before it and skips to just past the returned node, writing
	 * fillChar over the skipped span when it is set; with "bad" as the pair and '*', "a bad word"
	 * becomes "a *** word".
	 */
	public static String hyphenate( String s )
	{
		if ( wordList == null )	
			return s;
		
		StringBuffer sb = new StringBuffer();
		
		extractLetters( s );
		int startOffset = 0;
		int endOffset = 0;
		for ( LetterNode letter = LetterNode.first();  
				letter != null; letter = letter.next() )
		{
			boolean processed = false;
			for ( int i = 0; i < wordList.length; i++ )
			{
				for ( int post = 0; post < postfixList.length; post++ )
				{
					String word = wordList[ i ] + postfixList[ post ];
					if ( isAllowed( word ) )
						continue;
					
					LetterNode l = LetterNode.match( letter, word );
					if ( l != null )
					{
						endOffset = letter.position();
						sb.append( s.substring( startOffset, endOffset ) );
						
						// The count includes the spaces and non-letters inside the match, so a
						// masked span is exactly as long as the text it replaces.
						startOffset = l.position() + 1;
						if ( fillChar > 0 )
						{
							Util.appendChars( sb, fillChar, startOffset - endOffset );
						}
						
						// The loop's next() then resumes with the first letter after the match.
						letter = l;
						processed = true;
						break;
					}
				}
				if ( processed )
				{
					Midlet.sout( "break" );
					break;
				}
			}
		}
		
		endOffset = s.length();
		if ( startOffset < endOffset )
		{
			sb.append( s.substring( startOffset, endOffset ) );
		}
		
		// An empty result with nothing matched gives back the (empty) input unchanged.
		if ( sb.length() > 0 || startOffset > 0 )
			return sb.toString();
		return s;
	}
	
	/**
	 * Empties the mapping strings but keeps allowedChars, so loadHyphenTable will not read them
	 * again.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "ak" );
		fromChars = "";
		toChars = "";
		swapFromChars = "";
		swapToChars = "";
	}
	
	/**
	 * Nulls all static state, including allowedChars; transliterate and hyphenate need
	 * loadHyphenTable and setHyphenRules to run again.
	 */
	public static void staticSuperCleaningRoutine()
	{
		hyphenCount = 0;
		hyphenPositions = null;
	
		fromChars = null;
		toChars = null;
	
		allowedChars = null;
		instance = null;
		letterGroups = null;
		letterGroupCount = 0;
	
		swapFromChars = null;
		swapToChars = null;
		
		wordList = null;
		postfixList = null;
		allowedList = null;
		fillChar = '\0';
	}
}
