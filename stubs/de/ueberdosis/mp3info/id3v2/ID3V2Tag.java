// Stand-in for the ID3 tag library that no registry serves: an ID3v2 tag, encoded by mp3agic.
package de.ueberdosis.mp3info.id3v2;

import com.mpatric.mp3agic.ID3v24Tag;

public class ID3V2Tag
{
	final ID3v24Tag tag = new ID3v24Tag();

	public void addFrame(ID3V2Frame frame)
	{
		frame.addTo(tag);
	}
}
