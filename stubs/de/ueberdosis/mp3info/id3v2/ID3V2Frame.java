// Stand-in for the ID3 tag library that no registry serves: a text frame of an ID3v2 tag.
package de.ueberdosis.mp3info.id3v2;

import com.mpatric.mp3agic.ID3v2;

public abstract class ID3V2Frame
{
	String text;

	public void setText(String text)
	{
		this.text = text;
	}

	abstract void addTo(ID3v2 tag);
}
