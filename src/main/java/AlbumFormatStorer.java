/**
 * Turns an album's song names into text usable as file names. Each setter copies the given array,
 * then removeJunkChars decodes a few numeric HTML entities and drops or swaps the characters
 * Windows bans in file names. The getters hand back the stored arrays themselves.
 */
class AlbumFormatStorer implements Constants
{
	private String[] normalArtistModeStrings,noArtistModeStrings;
	
	void setNormalArtistModeStrings(String[] str)
	{
		// Copying first means the cleaning below rewrites only this object's array and leaves the
		// caller's untouched.
		normalArtistModeStrings = new String[str.length];
		for(int i=0; i < str.length; i++)
			normalArtistModeStrings[i] = new String(str[i]);
		
		removeJunkChars(normalArtistModeStrings);
	}
	
	void setNoArtistModeStrings(String[] str)
	{
		noArtistModeStrings = new String[str.length];
		for(int i=0; i < str.length; i++)
			noArtistModeStrings[i] = new String(str[i]);

		removeJunkChars(noArtistModeStrings);		
	}
	
	String[] getNormalArtistModeString()
	{
		return normalArtistModeStrings;
	}
	
	String[] getNoArtistModeString()
	{
		return noArtistModeStrings;
	}
	
	void removeJunkChars(String[] strings)
	{
		for (int i=0; i<strings.length; i++)
		{
			//HTML CHARS
			strings[i] = replaceString(strings[i],"&#034;","\"");
			strings[i] = replaceString(strings[i],"&#34;","\"");
			strings[i] = replaceString(strings[i],"&#039;","\'");
			strings[i] = replaceString(strings[i],"&#39;","\'");
			strings[i] = replaceString(strings[i],"&#035;","#");
			strings[i] = replaceString(strings[i],"&#35;","#");
			strings[i] = replaceString(strings[i],"&#038;","&");
			strings[i] = replaceString(strings[i],"&#38;","&");

			//ASCII CHARS
			strings[i] = replaceString(strings[i],"/","-");
			// Entities are decoded before this step, so an encoded quote such as &#34; first
			// becomes a quote and is then dropped by the quote rule here; a slash turns into a
			// hyphen, while the other characters are simply removed.
			strings[i] = replaceString(strings[i],"\\","");
			strings[i] = replaceString(strings[i],":","");
			strings[i] = replaceString(strings[i],"*","");
			strings[i] = replaceString(strings[i],"?","");
			strings[i] = replaceString(strings[i],"\"","");
			strings[i] = replaceString(strings[i],"<","");
			strings[i] = replaceString(strings[i],">","");
			strings[i] = replaceString(strings[i],"|","");
			
			//WEIRD BLOCK CHARS
			strings[i] = replaceString(strings[i],"\uFFFD\uFFFD","\uFFFD");
			// Each pass joins non-overlapping pairs, so a run of n replacement characters shrinks
			// to ceil(n/2): a run of 4 becomes 2 after the pass above and 1 here, and six passes
			// bring any run of up to 64 down to one.
			strings[i] = replaceString(strings[i],"\uFFFD\uFFFD","\uFFFD");
			strings[i] = replaceString(strings[i],"\uFFFD\uFFFD","\uFFFD");
			strings[i] = replaceString(strings[i],"\uFFFD\uFFFD","\uFFFD");
			strings[i] = replaceString(strings[i],"\uFFFD\uFFFD","\uFFFD");
			strings[i] = replaceString(strings[i],"\uFFFD\uFFFD","\uFFFD");
		}
	}

	/**
	 * Replaces every non-overlapping match, scanning on from just after the previous match, and
	 * returns source itself when nothing matches; for example ("a/b/c", "/", "-") gives "a-b-c".
	 */
	String replaceString(String source, String remove, String replace) {
		int index = source.indexOf(remove);
		if (index == -1) return source;
		StringBuffer newsource = new StringBuffer(source.length());

		int i = 0;
		do {
			newsource.append(source.substring(i, index)); //Append portion of original string up to match
			newsource.append(replace); //Append a replacement for the found match
			i = index + remove.length(); //Now skip to after the match
			index = source.indexOf(remove, i); //and see if we have more matches
		} while (index != -1);

		newsource.append(source.substring(i)); //Tack on the remainder of the original

		return new String(newsource.toString());
	}

}
