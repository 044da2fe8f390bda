// Stand-in for the ID3 tag library that no registry serves: writes an ID3v1.1 tag as the file's
// last 128 bytes, in place of such a tag already there.
package de.ueberdosis.mp3info;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ID3Writer
{
	public static void writeTag(RandomAccessFile file, ID3Tag tag) throws IOException
	{
		long end = file.length();
		if (end >= 128)
		{
			byte[] head = new byte[3];
			file.seek(end - 128);
			file.readFully(head);
			if (new String(head, "ISO-8859-1").equals("TAG"))
				end -= 128;
		}
		file.seek(end);
		file.write(tag.tag.toBytes());
		file.setLength(end + 128);
	}
}
