/*
 * Downloads CDDB search-result and album pages over HTTP and scrapes them by searching for fixed
 * HTML marker strings, reporting progress on the status bar label. locateLinks pages through
 * search results and fills a caller-supplied HTMLLinkStorer array with album links and
 * descriptions. parseAlbum takes one of those links, downloads the album page and builds ID3v1 and
 * ID3v2 tags plus track-name strings for each track. Both methods go through downloadPage and
 * store the page in the shared entirePage field, which each download overwrites.
 */
import de.ueberdosis.mp3info.ID3Tag;
import de.ueberdosis.mp3info.id3v2.FrameCOMM;
import de.ueberdosis.mp3info.id3v2.FrameTIT2;
import de.ueberdosis.mp3info.id3v2.FrameTPE1;
import de.ueberdosis.mp3info.id3v2.FrameTRCK;
import de.ueberdosis.mp3info.id3v2.ID3V2Tag;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Klasa <code>HTTPParser</code> tworzy dekoder strony
 * internetowej. Pozwala ona na pobieranie i
 * dekodowane strony CDDB
 */

public class HTTPParser implements Constants
{
    /** Adres do którego jesteśmy odsyłani*/
    URL cddbUrl;
    /** Tłumaczenie strony na byte'y*/
    byte[] webPage;
    /** Strona posrednica miedzy bytami a stringiem */
    String entirePage;
    /** StatusBar */
    private JLabel statusBar;
    private JPanel downSide;
    /** Przypisanie zmiennych */
    HTTPParser(JLabel statusBar, JPanel downSide)
    {
        this.statusBar = statusBar;
        this.downSide = downSide;
    }
    /**
     * Metoda downloadPage pobiera strone cddb
     * @param address
     * @return stronestirngowa
     * @throws IOException
     */
    String downloadPage(String address) throws IOException
    {
  	// Reads the stream in chunks of up to 20000 bytes and decodes each chunk with the platform
  	// default charset before appending it.
  	webPage = new byte[20000];
	int n;
	InputStream in;
	StringBuffer buff = new StringBuffer(100000);
    	try
	    {
		cddbUrl = new URL(address);
	    }
	catch(MalformedURLException e)
	    {
		System.out.println("Caught exception"+e);
	    }
	in = cddbUrl.openStream();
	try
	    {
		while((n=in.read(webPage,0,20000))!=-1)
		    {
			buff.append(new String(webPage,0,n));
		    }
	    }
	finally
	    {
		// The stream is closed even when a read throws; the IOException still reaches the caller.
		in.close();
	    }
	return buff.toString();
    }

    /** Metoda ta generuje linki z matches  */
    int locateLinks( HTMLLinkStorer[] linkStore, int position, String url )
    {
	int start, end, start2;
	// whichPage is the 1-based result offset sent as the s parameter; it grows by 10 per request,
	// so pages start at results 1, 11, 21 and so on.
	int whichPage = 1, borderLink;
	
	while(true) //juz nie kombinuj, po prostu tak ma zostac
	    {  
		// Stops once linkStore is full, before another page is downloaded.
		if( position == linkStore.length )
		    break;
		statusBar.setText("Downloading links from " + whichPage + " to " + (whichPage + 9) + " ..." );
	    	try
		    {
			entirePage = downloadPage(url+ "&f=all&s="+whichPage);
		    }
		catch(IOException e)
		    {
			System.out.println("Error: Caught exception in locateLinks in HTTPParser"+e.toString());
			statusBar.setText("Error: the search results could not be downloaded");
			return -1;
		    }
		
		borderLink = entirePage.indexOf("LIST START -->"); //znajduje z gory link
		whichPage += 10;
		end = entirePage.indexOf("LIST END -->");
		// This check returns -1 even when links from earlier pages are already stored in
		// linkStore.
		if( entirePage.indexOf("We were unable to find a match for the word") != -1 )
		    {
			statusBar.setText("No albums matches that search criteria");
			return -1;
		    }
		// A page without both list markers ends the paging loop, and the links gathered so far are
		// kept.
		if( (borderLink == -1) || (end == -1) )	
		    break;
		/** Szuka linkow w tresci */
		start = borderLink;
		// "ENDREL --><A HREF=" is 18 characters, so adding 19 also skips the opening quote. When
		// no further match exists, indexOf gives -1 and start2+19 is 18, which stops the loop
		// through the borderLink test.
		while( (( start2 = entirePage.indexOf("ENDREL --><A HREF=",start))+19 < end) && (start2+19 >= borderLink) && (position < linkStore.length) )
		    {
			String link, desc;
			start2 += 19;
			int endTag = entirePage.indexOf("\"",start2);
			link = entirePage.substring(start2,endTag);
			// Moves past the closing quote and the two characters after it, so the description
			// runs from there up to "</A>".
			start2 = endTag+3;
			endTag = entirePage.indexOf("</A>",start2);
			desc = entirePage.substring(start2,endTag);
			start = start2;	
				// Links are relative, so the host is prefixed. Links past linkStore's length are
				// dropped.
				linkStore[position] = new HTMLLinkStorer(CDDB_HOST+link, desc);
				position++;
		    }
	    }
	if( position > 0 )
	    statusBar.setText("Search completed: "+ position + " albums found");
	else if( position <= 0 )
	    statusBar.setText("No albums were found on the page...");
        // The result counts every filled slot, including any before the starting position, or is
        // -1 on a download failure or an explicit no-match page.
        return position;
    }

    AlbumFormatStorer parseAlbum(HTMLLinkStorer linkStore, ID3Tag[] id3Tags, ID3V2Tag[] id3v2Tags)
    {
	int begin, end, i, counter = 0;
	int start, start1;
	int number;
	try
	    {
		entirePage = downloadPage(linkStore.getAddr());
	    }
	catch(IOException e)
	    {
		System.out.println("Caught exception in parseAlbum in HTTPParser"+e.toString());
		return null;
	    }
	begin = entirePage.indexOf("cddb_returns");
	end = entirePage.indexOf("</table><br>");
	if( (begin == -1) || (end == -1) )
	    return null;
	/** Wyszukuje nazwy utworów */
	start = begin;
	String track[] = new String[100];
	String track2[] = new String[100];
	int trackNum = 0;
	// 12 is the length of "cddb_returns"; the artist is the text after the next "<b>" up to " /".
	int artistBegin = entirePage.indexOf("cddb_returns") + 12;
        artistBegin = entirePage.indexOf("<b>",artistBegin)+3;
        int artistEnd = entirePage.indexOf(" /",artistBegin);
	String albumArtist;
	if( (artistBegin < 0) || (artistEnd < 0) || (artistBegin >= artistEnd) )
	    return null;
	albumArtist = entirePage.substring(artistBegin,artistEnd);
	// "'62%'>" is 6 characters, so start1 points at the title. The title ends at "</td>" unless "
	// -- <a href" comes first. For example, "'62%'>Intro -- <a href" yields "Intro".
	while( ( (start1 = entirePage.indexOf("'62%'>",start)+6) < end ) && ( start1 >= begin ) )
	    {
		int trackEnd = entirePage.indexOf("</td>",start1);
		trackNum = entirePage.indexOf(" -- <a href",start1);
		if( (trackNum > start1) && (trackNum < trackEnd) )
		    trackEnd = trackNum;
		// counter indexes all four arrays in step, so id3Tags and id3v2Tags need one slot per track,
		// and 100 tracks at most fit.
		id3Tags[counter] = new ID3Tag();
		id3Tags[counter].setArtist(albumArtist);    
		id3Tags[counter].setTitle(entirePage.substring(start1,trackEnd));
		// Each ID3v1 tag gets a fixed comment and a 1-based track number.
		id3Tags[counter].setComment("http://www.homepage.example");
		id3Tags[counter].setTrack(counter+1);
		id3v2Tags[counter] = new ID3V2Tag();
		FrameTPE1 artist = new FrameTPE1();
		artist.setText(albumArtist);
		id3v2Tags[counter].addFrame(artist);
		FrameTIT2 title = new FrameTIT2();
		title.setText(entirePage.substring(start1,trackEnd));
		id3v2Tags[counter].addFrame(title);
		FrameTRCK trackNumber = new FrameTRCK();
		number = counter + 1;
		trackNumber.setText(Integer.toString(number));
		id3v2Tags[counter].addFrame(trackNumber);
		FrameCOMM comment = new FrameCOMM();
		comment.setText("http://www.renamer.homepage.example/");
		id3v2Tags[counter].addFrame(comment);
		start = trackEnd;
		// track holds "Artist - Title", and track2 holds only the title; these fill the two modes
		// set on the result.
		track[counter++] = albumArtist + " - " + entirePage.substring(start1,trackEnd);
		track2[counter-1] = entirePage.substring(start1,trackEnd);
	    }
	AlbumFormatStorer result = new AlbumFormatStorer();
	String temp[] = new String[counter];
	for( i = 0; i < counter; i++ )
	    temp[i] = track[i];
	result.setNormalArtistModeStrings(temp);
	for( i = 0; i < counter; i++ )
	    temp[i] = track2[i];
	result.setNoArtistModeStrings(temp);
        return result;
    }
  
}
