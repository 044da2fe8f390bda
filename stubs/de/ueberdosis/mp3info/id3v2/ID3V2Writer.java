// Stand-in for the ID3 tag library that no registry serves: puts an ID3v2 tag at the file's start,
// in place of such a tag already there, and keeps every other byte.
package de.ueberdosis.mp3info.id3v2;

import com.mpatric.mp3agic.BufferTools;
import com.mpatric.mp3agic.NotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ID3V2Writer
{
	public static void writeTag(File file, ID3V2Tag tag) throws IOException
	{
		byte[] data = Files.readAllBytes(file.toPath());
		int old = 0;
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3')
			old = Math.min(data.length, 10 + BufferTools.unpackSynchsafeInteger(data[6], data[7], data[8], data[9])
				+ ((data[5] & 0x10) != 0 ? 10 : 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			out.write(tag.tag.toBytes());
		}
		catch (NotSupportedException e)
		{
			throw new IOException(e);
		}
		out.write(data, old, data.length - old);
		Files.write(file.toPath(), out.toByteArray());
	}
}
