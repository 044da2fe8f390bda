import java.io.File;
import java.io.FilenameFilter;

/**
 * Klasa <code>Mp3FileFilter</code> wykrywa czy
 * pliki maja w sobie rozszerzenie .mp3
 */

public class Mp3FileFilter implements FilenameFilter 
{
    public boolean accept( File dir, String name )
    {
	// Only these four case forms of ".mp3" are accepted.
	if( name.endsWith( ".mp3" ) || name.endsWith( ".Mp3" ) || 
	    name.endsWith( ".mP3" ) || name.endsWith( ".MP3" ) )
	    return true;
	return false;
    }
}
