// Stand-in for the ID3 tag library that no registry serves: the TRCK frame, the track number.
package de.ueberdosis.mp3info.id3v2;

import com.mpatric.mp3agic.ID3v2;

public class FrameTRCK extends ID3V2Frame
{
	void addTo(ID3v2 tag)
	{
		tag.setTrack(text);
	}
}
