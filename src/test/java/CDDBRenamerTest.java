import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Drives the main window against the CDDB stand-in of stubs/, started on a free port. */
public class CDDBRenamerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private CDDBRenamer window;

	@BeforeClass
	public static void startCddbStandIn() throws Exception
	{
		// Port 0 asks the system for any free port, and the port actually bound is read back from
		// the server's address.
		System.setProperty("cddb.host", "http://localhost:" + CDDBStandIn.start(0, "stubs/catalog.txt").getAddress().getPort());
	}

	@After
	public void closeWindow()
	{
		// The window is null when a test fails before building one, so there is nothing to
		// dispose.
		if (window != null)
			window.dispose();
	}

	@Test
	public void startsAndOpensAFolderListingItsMp3FilesSorted() throws Exception
	{
		window = new CDDBRenamer();
		assertEquals("CDDB Mp3 Renamer v1.0.10", window.getTitle());
		assertEquals("Waiting for input from user...", window.statusBar.getText());
		// Renaming stays off until a folder of mp3 files has been opened; the rename test checks
		// that it is on after opening.
		assertFalse(this.<JButton>field("renameButton").isEnabled());

		File dir = tmp.newFolder("album");
		// The extensions vary in case and two names only look like mp3 files; the four names
		// ending in .mp3 in any case are expected, sorted by name.
		for (String name : new String[] {"c.Mp3", "a.mp3", "notes.txt", "b.MP3", "d.mP3", "e.mp3.bak"})
			new File(dir, name).createNewFile();
		// A non-mp3 file is chosen, yet the listing covers the mp3 files of its whole folder.
		open(new File(dir, "notes.txt"));
		awaitStatus("Sorting completed 4 mp3 files found and sorted in alphabetical order.");
		assertEquals(Arrays.asList("a.mp3", "b.MP3", "c.Mp3", "d.mP3"), items(field("localSongList")));

		File empty = new File(tmp.newFolder("empty"), "readme.txt");
		empty.createNewFile();
		open(empty);
		awaitStatus("No mp3 files found in the directory");
	}

	@Test
	public void searchGathersEveryResultPageAndShowsTheFirstAlbum() throws Exception
	{
		window = new CDDBRenamer();
		search("");
		awaitStatus("Error! Type something in the textfield stupid! ;-)");
		search("no such band");
		awaitStatus("No albums matches that search criteria");

		search("paper lanterns");
		await(() -> items(albumList()).size() == 11);
		assertEquals("Search completed: 11 albums found", window.statusBar.getText());
		assertEquals("The Paper Lanterns / Don't Look Back", items(albumList()).get(2));
		assertEquals("The Paper Lanterns / Live at the Granary", items(albumList()).get(10));
		assertEquals(Arrays.asList("The Paper Lanterns - Low Tide", "The Paper Lanterns - Salt and Rope",
			"The Paper Lanterns - The Keeper's Song"), items(songList()));

		// A full link table ends the search, and a page that can't be downloaded fails it.
		assertEquals(5, window.hp.locateLinks(new HTMLLinkStorer[5], 0, Constants.CDDB_HTTP_ADDRESS + "paper%20lanterns"));
		assertEquals(-1, new HTTPParser(window.statusBar, null).locateLinks(new HTMLLinkStorer[5], 0, Constants.CDDB_HOST + "/missing?q="));
		assertEquals("Error: the search results could not be downloaded", window.statusBar.getText());
	}

	@Test
	public void pickingAnAlbumListsItsSongs() throws Exception
	{
		window = new CDDBRenamer();
		search("kowal");
		await(() -> items(albumList()).size() == 2);
		SwingUtilities.invokeAndWait(() -> albumList().setSelectedIndex(1));
		awaitStatus("3 songs in the album.");
		await(() -> items(songList()).equals(Arrays.asList("Marta Kowal - Birdsong", "Marta Kowal - Creek",
			"Marta Kowal - Wind Through Pines")));

		window.hls[0] = new HTMLLinkStorer(Constants.CDDB_HOST + "/album?id=999", "gone");
		SwingUtilities.invokeAndWait(() -> albumList().setSelectedIndex(0));
		awaitStatus("Error: no Artist information was found on page");
	}

	@Test
	public void renameNamesTheSortedFilesAfterTheSongsAndTagsThem() throws Exception
	{
		window = new CDDBRenamer();
		search("night shift");
		await(() -> items(songList()).size() == 10);
		File dir = tmp.newFolder("rip");
		// Names run from trackl down to trackb ('a' + 11 to 'a' + 1), so sorting lists trackb
		// first; each file holds the three bytes 1, 2, 3.
		for (int i = 11; i >= 1; i--)
			Files.write(new File(dir, "track" + (char) ('a' + i) + ".mp3").toPath(), new byte[] {1, 2, 3});
		open(new File(dir, "trackb.mp3"));
		awaitStatus("Sorting completed 11 mp3 files found and sorted in alphabetical order.");
		JButton rename = field("renameButton");
		assertTrue(rename.isEnabled());
		// A file gone since the folder was opened can't be renamed, and gets no file in its place.
		new File(dir, "trackd.mp3").delete();
		SwingUtilities.invokeAndWait(rename::doClick);

		assertEquals("9 files were renamed...", window.statusBar.getText());
		String[] names = dir.list();
		Arrays.sort(names);
		// 11 files were created and 1 deleted, leaving 10.
		assertEquals(10, names.length);
		assertEquals("01 - The Paper Lanterns - Clocking In.mp3", names[0]);
		assertEquals("02 - The Paper Lanterns - Who-What Part 1 Yes.mp3", names[1]);
		assertEquals("04 - The Paper Lanterns - Vending Machine Blues.mp3", names[2]);
		assertEquals("10 - The Paper Lanterns - Clocking Out.mp3", names[8]);
		assertEquals("trackl.mp3", names[9]);

		byte[] data = Files.readAllBytes(new File(dir, names[8]).toPath());
		ID3v2 v2 = ID3v2TagFactory.createTag(data);
		assertEquals("The Paper Lanterns", v2.getArtist());
		assertEquals("Clocking Out", v2.getTitle());
		assertEquals("10", v2.getTrack());
		// The first byte after the ID3v2 tag is the file's original first byte, 1, so the old
		// content is kept behind the new tag.
		assertEquals(1, data[v2.getLength()]);
		ID3v1Tag v1 = new ID3v1Tag(Arrays.copyOfRange(data, data.length - 128, data.length));
		assertEquals("The Paper Lanterns", v1.getArtist());
		assertEquals("Clocking Out", v1.getTitle());
		assertEquals("10", v1.getTrack());
		// The size is the ID3v2 tag, then the 3 original bytes, then the 128-byte ID3v1 tag at the
		// end.
		assertEquals(v2.getLength() + 3 + 128, data.length);
	}

	private void search(String text) throws Exception
	{
		this.<JTextField>field("searchTextField").setText(text);
		SwingUtilities.invokeAndWait(this.<JButton>field("searchButton")::doClick);
	}

	/** Clicks Open File and approves the file chooser with the given file. */
	private void open(File file) throws Exception
	{
		// The click shows the chooser, which can hold the event thread until it closes, so it is
		// queued rather than waited on, and the test waits for the dialog to show.
		SwingUtilities.invokeLater(this.<JButton>field("openButton")::doClick);
		JFileChooser chooser = field("fileChooser");
		await(chooser::isShowing);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	private JList albumList()
	{
		// Albums are in the split pane's left scroll pane and songs in its right one; the list is
		// each viewport's view.
		return (JList) ((JScrollPane) window.getSplitPane().getLeftComponent()).getViewport().getView();
	}

	private JList songList()
	{
		return (JList) ((JScrollPane) window.getSplitPane().getRightComponent()).getViewport().getView();
	}

	private static List<Object> items(JList list)
	{
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			items.add(list.getModel().getElementAt(i));
		return items;
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception
	{
		// getDeclaredField finds only fields declared in CDDBRenamer itself, and setAccessible
		// lets the test read private ones.
		Field f = CDDBRenamer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(window);
	}

	private void awaitStatus(String status) throws Exception
	{
		await(() -> status.equals(window.statusBar.getText()));
	}

	private static void await(BooleanSupplier condition) throws Exception
	{
		// Polls up to 200 times at 50 ms, about 10 seconds, then checks once more so a timeout
		// fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}
