// Stand-in for the ID3 tag library that no registry serves: an ID3v1.1 tag, encoded by mp3agic.
package de.ueberdosis.mp3info;

import com.mpatric.mp3agic.ID3v1Tag;

public class ID3Tag
{
	final ID3v1Tag tag = new ID3v1Tag();

	public void setArtist(String artist)
	{
		tag.setArtist(artist);
	}

	public void setTitle(String title)
	{
		tag.setTitle(title);
	}

	public void setComment(String comment)
	{
		tag.setComment(comment);
	}

	public void setTrack(int track)
	{
		tag.setTrack(Integer.toString(track));
	}
}
