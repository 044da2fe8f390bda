/*
 * Runs a Swing window that renames a folder's mp3 files after the track list of an album found by
 * a web search. Opening a file lists that folder's mp3 names in sorted order, and a worker thread
 * pairs each name with its File. Searching sends the URL-encoded text to HTTPParser, which fills
 * hls with album links and parses the first album into song names and ID3 tags; picking another
 * album reparses it on a new thread. The rename button turns on only once both a folder and an
 * album are set, and renameFiles then gives the i-th sorted file the i-th song's name and tags.
 */
import de.ueberdosis.mp3info.ID3Tag;
import de.ueberdosis.mp3info.ID3Writer;
import de.ueberdosis.mp3info.id3v2.ID3V2Tag;
import de.ueberdosis.mp3info.id3v2.ID3V2Writer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CDDBRenamer extends JFrame
	implements
		Constants,
		ListSelectionListener,
		ActionListener
{
	private JList albumList, songList, localSongList;
	private String [] localFilesStrings;
	/**
	 * localFiles[i] is the File for sorted name localFilesStrings[i] and is filled by the matching
	 * thread; tempLocalFiles is the unmatched pool that this thread shrinks.
	 */
	private File [] localFiles, tempLocalFiles;
	private int nrOfFilesInDirectory;
	private JSplitPane splitPane;
	private JScrollPane localSongListScrollPane;
	private JPanel leftSide,rightSide,topSide;
	JPanel downSide;
	private JButton openButton,searchButton,renameButton;
	private JTextField searchTextField;
	private String finalSearchString;
	private AlbumFormatStorer allSongsOfThisAlbum;
	private JFileChooser fileChooser = new JFileChooser();	
	/**
	 * Renaming needs both flags true; each side sets its own flag and enables the button only if
	 * the other flag is already set.
	 */
	private boolean remoteAlbumIsSelected=false,localAlbumIsSelected=false;
	JLabel statusBar;

	/**
	 * Field initializers run before the constructor body, so statusBar and downSide are still null
	 * when this parser is built; a search replaces it with one built after both exist.
	 */
	HTTPParser hp = new HTTPParser(statusBar,downSide);
	/**
	 * Number of links the last search placed in hls, which is also the length of the album list.
	 */
	int indexOfPages;
	HTMLLinkStorer [] hls;
	/**
	 * Indexed by song position within the parsed album, so renameFiles writes tag i to the file
	 * that receives song i.
	 */
	private ID3Tag[] id3Tags;
	private ID3V2Tag[] id3v2Tags;

	public CDDBRenamer()
	{	
		super();
		setTitle(new String("CDDB Mp3 Renamer v1.0.10"));
		
		indexOfPages=0;
		// Room for 200 album links; locateLinks receives this array along with the count found so
		// far.
		hls=new HTMLLinkStorer[200];

		leftSide = new JPanel(new BorderLayout());
		rightSide = new JPanel(new BorderLayout());
		topSide = new JPanel(new BorderLayout(15,2));
		downSide= new JPanel(new BorderLayout());

		localFilesStrings = new String[2];
		localFilesStrings[0] = new String("Open the directory or a file in the directory ");
		localFilesStrings[1] = new String("you want to rename files in.");
		
		id3Tags = new ID3Tag[100];
		id3v2Tags = new ID3V2Tag[100];

		localSongList = new JList(localFilesStrings);
		localSongList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		openButton = new JButton("Open File");
		openButton.setActionCommand("open");
		openButton.addActionListener(this);
		localSongListScrollPane = new JScrollPane(localSongList);
		leftSide.add(localSongListScrollPane, BorderLayout.CENTER);
		leftSide.add(openButton, BorderLayout.NORTH);
				
		albumList = new JList();
		albumList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		albumList.setSelectedIndex(0);
		albumList.addListSelectionListener(this);
		JScrollPane albumListScrollPane = new JScrollPane(albumList);
				
		songList = new JList();
		JScrollPane songListScrollPane = new JScrollPane(songList);
				
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
								   albumListScrollPane, songListScrollPane);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(200);
        splitPane.setPreferredSize(new Dimension(500, 400));
		addWindowListener (new WindowAdapter()
			{
				public void windowClosing (WindowEvent e)
				{
					System.exit (0);
				}
			});
		rightSide.add(getSplitPane(),BorderLayout.CENTER);
		searchTextField = new JTextField(25);
		searchTextField.setActionCommand("SearchTextFieldString");
		
		searchButton = new JButton("Search!");
		searchButton.setPreferredSize(new Dimension(150,5));
		renameButton = new JButton("Rename Files");
		renameButton.setPreferredSize(new Dimension(200,5));
		renameButton.setActionCommand("rename");
		renameButton.addActionListener(this);
		renameButton.setEnabled(false);

		searchButton.setActionCommand("search");
		searchButton.addActionListener(this);

		topSide.add(searchTextField, BorderLayout.WEST);
		topSide.add(searchButton, BorderLayout.CENTER);
		topSide.add(renameButton, BorderLayout.EAST);
		
		statusBar = new JLabel("Waiting for input from user...");
		downSide.add(statusBar,BorderLayout.CENTER);

		getContentPane().add(topSide,BorderLayout.NORTH);
		getContentPane().add(leftSide,BorderLayout.WEST);
		getContentPane().add(rightSide,BorderLayout.CENTER);
		getContentPane().add(downSide,BorderLayout.SOUTH);
		pack();
		setVisible(true);
	}
	
	public static void main(String[] args) throws IOException {
		new CDDBRenamer();
	}
    
    /**
     * Only albumList has this frame as its listener. Events still marked as adjusting are skipped,
     * so a single pick starts a single download.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
			return;

        JList theList = (JList)e.getSource();
        if (theList.isSelectionEmpty()) {
            songList = new JList();
            JScrollPane songListScrollPane = new JScrollPane(songList);
        } else {
           // Captured before the thread starts, so the worker can tell whether the user has picked
           // another row by the time it gets the lock.
           final int index = theList.getSelectedIndex();
			statusBar.setText("Downloading songs of this album, please wait...");
			Runnable r = new Runnable()
				{
					public void run()
					{
						// Albums are downloaded one at a time, as they share the album and tag state,
						// and a pick that the user has since changed is skipped, so the last pick wins.
						synchronized(id3Tags)
						{
							if(index != theList.getSelectedIndex())
								return;
							// A row index maps straight into hls because the album list is built
							// from hls[0..indexOfPages-1] in order; parseAlbum fills id3Tags and
							// id3v2Tags for the chosen album.
							allSongsOfThisAlbum = hp.parseAlbum(getHLS(index),id3Tags,id3v2Tags);
							if(allSongsOfThisAlbum == null)
							{
								statusBar.setText("Error: no Artist information was found on page");
								return;
							}
							statusBar.setText(
								allSongsOfThisAlbum.getNormalArtistModeString().length + " songs in the album.");
							redrawSplitPane(allSongsOfThisAlbum.getNormalArtistModeString());
							remoteAlbumIsSelected=true;
							if(localAlbumIsSelected)
								renameButton.setEnabled(true);
						}
					}
				};
			(new Thread(r)).start();
        }
    }

    public JSplitPane getSplitPane()
	{
		return splitPane;
    }
	
	public HTMLLinkStorer getHLS(int index)
	{
		return hls[index];
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("search"))
		{
			// Disabled so a second search cannot start while one is running; every exit path of
			// the worker below turns it back on.
			searchButton.setEnabled(false);
			String inputSearchString = new String(searchTextField.getText());
			if(inputSearchString.length() == 0)
			{
				statusBar.setText("Error! Type something in the textfield stupid! ;-)");
				searchButton.setEnabled(true);
				return;
			}
				
			// Spaces are encoded as %20, and characters such as & # and non-ASCII ones as URLEncoder
			// gives them in UTF-8.
			finalSearchString = URLEncoder.encode(inputSearchString, StandardCharsets.UTF_8).replace("+", "%20");
			// Reset to 0 so the new results fill hls from its start, overwriting links from any
			// earlier search.
			indexOfPages=0;
			hp = new HTTPParser(statusBar,downSide);
			Runnable r = new Runnable()
				{
					public void run()
					{
						//STRCAT IT TO THE URL
						indexOfPages = hp.locateLinks(hls,indexOfPages,CDDB_HTTP_ADDRESS+finalSearchString);
						// -1 marks a failed search; any other value is the new number of links in
						// hls.
						if (indexOfPages==-1)
						{
							searchButton.setEnabled(true);
							return;
						}
						String [] listOfPages = new String[indexOfPages];
						for(int i=0; i<indexOfPages; i++)
							listOfPages[i] = new String(hls[i].getName());
						if(hls[0] == null)
						{
							searchButton.setEnabled(true);
							return;
						}
		
						// The first album is parsed right away so its songs appear without a
						// click.
						allSongsOfThisAlbum = hp.parseAlbum(hls[0],id3Tags,id3v2Tags);
						remoteAlbumIsSelected=true;
	
						if(localAlbumIsSelected)
							renameButton.setEnabled(true);
	
						searchButton.setEnabled(true);
	
						// Only the numeric HTML entities are decoded here; unlike
						// AlbumFormatStorer, slashes, colons and the like are kept, since these
						// names are only shown in the list and never used as file names.
						for(int i=0; i<indexOfPages; i++)
						{
							listOfPages[i] = replaceString(listOfPages[i],"&#034;","\"");
							listOfPages[i] = replaceString(listOfPages[i],"&#34;","\"");
							listOfPages[i] = replaceString(listOfPages[i],"&#039;","\'");
							listOfPages[i] = replaceString(listOfPages[i],"&#39;","\'");
							listOfPages[i] = replaceString(listOfPages[i],"&#035;","#");
							listOfPages[i] = replaceString(listOfPages[i],"&#35;","#");
							listOfPages[i] = replaceString(listOfPages[i],"&#038;","&");
							listOfPages[i] = replaceString(listOfPages[i],"&#38;","&");
						}
						// A null result means the page had no artist data, and both lists are left
						// as they were.
						if(allSongsOfThisAlbum != null)
							redrawSplitPane(listOfPages,allSongsOfThisAlbum.getNormalArtistModeString());
						else
							statusBar.setText("Error: no Artist information was found on page");
					}
				};
			(new Thread(r)).start();		
		} else if(e.getActionCommand().equals("open")) {
			
			// Disabled while the chooser dialog is open; it is turned back on along every way out
			// of this branch, including a cancelled dialog.
			openButton.setEnabled(false);
			int returnVal = fileChooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				File temp = fileChooser.getSelectedFile();
				// Only the chosen file's folder matters; every name the filter accepts in it is
				// taken.
				File theDir = temp.getParentFile();
				Mp3FileFilter filter = new Mp3FileFilter();
				nrOfFilesInDirectory = theDir.list(filter).length;
				if(nrOfFilesInDirectory == 0)
				{
					statusBar.setText("No mp3 files found in the directory");
					openButton.setEnabled(true);
					return;
				}
				localFilesStrings = theDir.list(filter);
				
				ArrayList theNames = new ArrayList(); 		
				for (int i = 0; i < nrOfFilesInDirectory; i++)
				{
					theNames.add(localFilesStrings[i]);
				}
				// Natural String order compares char codes, so it is case-sensitive: "B.mp3" sorts
				// before "a.mp3".
				Collections.sort(theNames);
				// The array passed in already has exactly the list's size, so toArray fills and
				// returns that same array.
				localFilesStrings = (String[]) theNames.toArray(localFilesStrings);
				
				localFiles = new File[nrOfFilesInDirectory];
				// listFiles returns Files in no guaranteed order, so each one is matched by name
				// to its slot in the sorted array.
				tempLocalFiles = theDir.listFiles(filter);

				// Match each sorted name to its File, shrinking the unmatched pool as we go
				Runnable r = new Runnable()
					{
						public void run()
						{		
							// k is the size of the unmatched pool at the front of tempLocalFiles;
							// a matched File is taken out by copying the last pooled File into its
							// slot. Example with pool [c, a, b] and names [a, b, c]: a is found at
							// 1 and b moves there, leaving [c, b]; b is then found at 1, leaving
							// [c]; finally c is found at 0.
							int k=nrOfFilesInDirectory;
							int i,j;
							for(i=0;i<nrOfFilesInDirectory;i++)
							{
								j=0;
								while(j<k)
								{
									if(localFilesStrings[i].equals(tempLocalFiles[j].getName()))
									{
										localFiles[i] = tempLocalFiles[j];
										tempLocalFiles[j]=tempLocalFiles[k-1];
										tempLocalFiles[k-1]=null;
										k--;
										statusBar.setText("Sorting files... " + (i+1) +
														  " files sorted of " + nrOfFilesInDirectory + " files in total");
										break;
									}
									j++;
								}
							}
							statusBar.setText("Sorting completed " +
											  i + " mp3 files found and sorted in alphabetical order.");
						}
					};
				(new Thread(r)).start();

				leftSide.remove(localSongListScrollPane);
				// The left list shows the sorted names, so row i is the file that will receive
				// song i.
				localSongList = new JList(localFilesStrings);
				localSongList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				localSongListScrollPane = new JScrollPane(localSongList);
				leftSide.add(localSongListScrollPane, BorderLayout.WEST);
				
				pack();

				localAlbumIsSelected=true;
				if(remoteAlbumIsSelected)
					renameButton.setEnabled(true);
				openButton.setEnabled(true);
			}
			openButton.setEnabled(true);
		} else if(e.getActionCommand().equals("rename")) {
			try
			{
				// Exceptions from renaming or tagging are only printed; files handled before the
				// failure keep their new names.
				renameFiles();
			}
			catch(Exception exc)
			{
				System.out.println("caught exception: " + exc.getMessage());
			}
		}			
	}

	/**
	 * Walks only as far as the shorter of the album's song list and the sorted local files, so any
	 * extra files or songs are left alone. Each file is renamed inside its own folder to a
	 * two-digit track number, a dash and the cleaned song name, and then the ID3 v1 and v2 tags
	 * for that position are written to it.
	 */
	private void renameFiles() throws IOException, FileNotFoundException
	{
		renameButton.setEnabled(false);
		int nofAlbumFiles = allSongsOfThisAlbum.getNormalArtistModeString().length;
		String [] fileNameToRename = allSongsOfThisAlbum.getNormalArtistModeString();
		int i=0,loop=localFiles.length,renamed=0;

		for(; i<nofAlbumFiles && i<loop; i++)
		{
			String newFilename;
			// Track numbers 1 to 9 get a leading zero, so names sort in track order: i = 2 gives
			// "03 - " and i = 11 gives "12 - ".
			if(i+1 <= 9)
				newFilename = new String("0"+(i+1)+" - ");
			else
				newFilename = new String((i+1)+" - ");
	    	File newFile = new File(localFiles[i].getParent() + File.separatorChar + newFilename + fileNameToRename[i] + ".mp3");
			// A failed rename skips tagging and is left out of the count.
			if(!localFiles[i].renameTo(newFile))
			{
				System.out.println("Error trying to rename the file \'" + localFiles[i].getName()+"\'");
				continue;
			}

			// The v1 tag is written through this handle and the v2 tag through the path; finally
			// closes the handle even if either write throws.
			RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
			try
			{
				ID3Writer.writeTag(raf, id3Tags[i]);
				ID3V2Writer.writeTag(newFile, id3v2Tags[i]);
			}
			finally
			{
				raf.close();
			}
			renamed++;
		}
		statusBar.setText(renamed + " files were renamed...");
	}

	/**
	 * Rebuilds both the album list and the song list after a search. Row 0 is selected before the
	 * listener is attached, so that selection starts no download; a freshly built JSplitPane
	 * reports a divider location of -1, so the check below sets it to 250.
	 */
	void redrawSplitPane(String [] listOfPages, String [] songNameList)
	{
		rightSide.remove(getSplitPane());
		albumList = new JList(listOfPages);
		albumList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		albumList.setSelectedIndex(0);
		albumList.addListSelectionListener(this);
		JScrollPane albumListScrollPane = new JScrollPane(albumList);
				
		songList = new JList(songNameList);
		JScrollPane songListScrollPane = new JScrollPane(songList);
				
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
								   albumListScrollPane, songListScrollPane);
        splitPane.setOneTouchExpandable(true);
		if(splitPane.getDividerLocation() < 50)
			splitPane.setDividerLocation(250);
        splitPane.setPreferredSize(new Dimension(600, 400));
		addWindowListener (new WindowAdapter()
			{
				public void windowClosing (WindowEvent e)
				{
					System.exit (0);
				}
			});
		rightSide.add(getSplitPane(),BorderLayout.CENTER);
		pack();
		setVisible(true);
	}
	
	/**
	 * Replaces only the song list; the existing albumList, with its selection and listener, is
	 * wrapped in a new scroll pane, so a redraw after a pick keeps the chosen album selected.
	 */
	void redrawSplitPane(String [] songNameList)
	{
		rightSide.remove(getSplitPane());
				
		JScrollPane albumListScrollPane = new JScrollPane(albumList);
				
		songList = new JList(songNameList);
		JScrollPane songListScrollPane = new JScrollPane(songList);
				
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
								   albumListScrollPane, songListScrollPane);
        splitPane.setOneTouchExpandable(true);
		if(splitPane.getDividerLocation() < 50)
			splitPane.setDividerLocation(250);
        splitPane.setPreferredSize(new Dimension(600, 400));
		addWindowListener (new WindowAdapter()
			{
				public void windowClosing (WindowEvent e)
				{
					System.exit (0);
				}
			});
		rightSide.add(getSplitPane(),BorderLayout.CENTER);
		pack();
		setVisible(true);
	}
	
	/**
	 * Uses the same matching as AlbumFormatStorer.replaceString: every non-overlapping match from
	 * left to right, with source returned itself when nothing matches.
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
