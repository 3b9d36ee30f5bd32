package com.zebra.sdk.util.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZipUtil provides an API for accessing the contents of zip files. It permits
 * adding, removing, and extracting zip entries.
 */
public class ZipUtil {

	/**
	 * A simple data structure for holding zip entry data.
	 */
	class EntryData {

		String name = null;
		File srcFile = null;
		byte[] srcData = null;

		/**
		 * Constructor for when there is no data for the entry.
		 * 
		 * @param name for this entry
		 */
		public EntryData(String name) {
			super();
			this.name = name;
		}

		/**
		 * Constructor for when the data for the entry is a byte array.
		 * 
		 * @param name for this entry
		 * @param srcData byte data for this entry
		 */
		public EntryData(String name, byte[] srcData) {
			super();
			this.name = name;
			this.srcData = srcData;
		}

		/**
		 * Constructor for when the data for the entry is a File.
		 * 
		 * @param name for this entry
		 * @param srcData File data for this entry
		 */
		public EntryData(String name, File srcData) {
			super();
			this.name = name;
			this.srcFile = srcData;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 *
		 * Equality for this object is based only on identical entry names.
		 */
		@Override
		public boolean equals(Object obj) {
			// Equality and hash use only the name, so a HashSet keeps one entry per name, and a
			// data-less EntryData is enough to remove an entry by name.
			return ((EntryData)obj).name.equals(name);
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 *
		 * The hashcode for this object is tied only to the entry name, which
		 * means all object with the same name will have identical hashcodes
		 * regardless of their data.
		 */
		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	private final String pathToZipFile;
	private FileInputStream fis = null;
	private ZipInputStream zin = null;
	private BufferedInputStream bis = null;
	
	/**
	 * Constructor that takes a path to a zip file.
	 * 
	 * @param pathToZipFile absolute path to the zip file to use. 
	 */
	public ZipUtil(String pathToZipFile) {
		this.pathToZipFile = pathToZipFile;
	}
	
	/**
	 * Open the streams used to read the zip file. Any previously opened
	 * streams are closed first.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void openStreams() throws IOException {
		
		closeStreams();
		
		fis = new FileInputStream(pathToZipFile);
		bis = new BufferedInputStream(fis);
		zin = new ZipInputStream(bis);
	}

	/**
	 * Close the streams used to read the zip file. This method needs to be
	 * called when done reading information from the zip file. Failure to do so
	 * could cause resource leaks.
	 *
	 * @throws IOException
	 */
	public void closeStreams() throws IOException {
		// Closes from the outermost wrapper inward.
		if (zin != null)
		{
		  zin.close();
		  zin = null;
		}

		if (bis != null)
		{
		  bis.close();
		  bis = null;
		}

		if (fis != null)
		{
		  fis.close();
		  fis = null;
		}
	}

	/**
	 * Get the entry names of all the zip file's entries. 
	 * 
	 * @return List<String> collection containing all of the entry names in the
	 *         zip file. An empty collection is returned in non-exception case if
	 *         the zip file does not contain any entries.
	 * @throws IOException if the zip file cannot be read to its end
	 */
	public List<String> getEntryNames() throws IOException {
		List<String> entryNames = new ArrayList<String>();
		
		// A missing file yields an empty list, and readEntries relies on this, so adding to a
		// nonexistent zip creates a new one. Any other read error is thrown, so that no caller
		// takes the names read before it for the whole zip.
		try {
			openStreams();

			for (ZipEntry ze = null; ((ze = zin.getNextEntry()) != null);) {
				entryNames.add(ze.getName());
			}
		} catch (FileNotFoundException fnfE) {
		} finally {
			closeStreams();
		}
		
		return entryNames;		
	}

	/**
	 * Get determine whether a zip file contains a certain entry. 
	 * 
	 * @param entryName name of the entry to search for
	 * 
	 * @return true if that entry is in the zip file with the name specified,
	 *         false otherwise.
	 */
	public boolean containsEntry(String entryName) {
		boolean bEntryFound = false;
		
		try {
			openStreams();

			for (ZipEntry ze = null; ((ze = zin.getNextEntry()) != null);) {
				if( ze.getName().equals(entryName) )
					bEntryFound = true;
			}

			closeStreams();
			
		} catch (FileNotFoundException fnfE) {
		} catch (IOException ioE) {
		}
		
		return bEntryFound; 
	}

	/**
	 * Save a zip file's entry to a separate file. 
	 * 
	 * @param contentsPath absolute path of the file to where the zip entry will be written
	 * @param entryName name of the zip file's entry to extract
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void extractEntry(String contentsPath, String entryName) throws IOException {
		openStreams();

		for (ZipEntry ze = null; ((ze = zin.getNextEntry()) != null);) {
			if( ze.getName().equals(entryName) ) {

				FileOutputStream fos = new FileOutputStream(contentsPath);
				byte[] buffer = new byte[16384];
				int size = -1;
				// ZipInputStream.read returns -1 at the end of the current entry, so only this
				// entry's bytes are copied. If several entries share the name, each one rewrites
				// the output file and the last one wins. If none matches, no file is created.
				while ((size = zin.read(buffer)) != -1) {
					fos.write(buffer, 0, size);
				}
				fos.close();
			}
		}

		closeStreams();
	}

	/**
	 * Obtain the zip file's entry data as a byte array.
	 * 
	 * @param entryName name of the zip file's entry to extract
	 * 
	 * @return byte[] containing the entry's data. An empty array is returned
	 *         if the entry is empty.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public byte[] extractEntry(String entryName) throws FileNotFoundException, IOException {
		byte[] entryData = {};
		// Null when the entry is absent; the loop then never runs and an empty array is returned.
		InputStream entryStream = getInputStreamToEntry(entryName);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int size = -1;
		while ((entryStream != null) && ((size = entryStream.read(buffer)) != -1)) {
			baos.write(buffer, 0, size);
		}
		entryData = baos.toByteArray();
		
		// getInputStreamToEntry leaves the streams open on success, so they are closed here.
		closeStreams();
		return entryData;
	}

	/**
	 * Obtain a stream to an entry which can be used to read its data. Upon 
	 * completion, the caller is responsible for calling closeStreams()
	 * 
	 * @param entryName name of the zip file's entry to extract
	 * 
	 * @return InputStream if the entry exists, null otherwise
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public InputStream getInputStreamToEntry(String entryName) throws IOException {
		InputStream inputStream = null;
		openStreams();

		for (ZipEntry ze = null; ((ze = zin.getNextEntry()) != null);) {
			if( ze.getName().equals(entryName) ) {
				// Set the return stream to the zip stream that 
				// we opened. The supplier is responsible for
				// closing this stream.
				inputStream = zin;
				break;
			}
		}

		if( inputStream == null ) {
			// The entry does not exist.  We no longer
			// have a stream to give to the caller.  Close
			// the stream.
			closeStreams();
		}

		return inputStream;
	}

	/**
	 * Similar to method extractEntry() except that an entry's data is 
	 * returned as a String.
	 * 
	 * @param entryName name of the zip file's entry to extract
	 * @return a String containing the entry's data
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public String getEntryContents(String entryName) throws FileNotFoundException, IOException {
		// "utf8" is an accepted alias of the UTF-8 charset name.
		return new String(extractEntry(entryName), "utf8");
	}
	
	/**
	 * Remove an entry from this zip file.  If no such entry currently exists, no 
	 * action is taken.
	 * 
	 * @param entryName name of the zip file's entry to remove
	 * @throws IOException
	 */
	public void removeEntry( String entryName) throws IOException
	{
		// The path is checked here and not in the constructor, because only rewriting needs it.
		if( pathToZipFile == null || pathToZipFile.isEmpty() ||
		    entryName == null || entryName.isEmpty() ) {
			throw new IllegalArgumentException();
		}
		
		Set<EntryData> entryDataSet = readEntries();
		// Matches by name only (see EntryData.equals), so the stored data is ignored. If the zip
		// file is missing, an empty zip file is still written.
		entryDataSet.remove( new EntryData(entryName) );
		writeEntries( entryDataSet );
	}
	
	/**
	 * Add an entry to this zip file.  If the entry list contains and entry with 
	 * the same name, the old one is replaced.
	 * 
	 * @param entryName name for the new zip file entry
	 * @param srcData byte array to use as the data for the zip file entry
	 * @throws IOException
	 */
	public void addEntry( String entryName, byte[] srcData) throws IOException
	{
		if( pathToZipFile == null || pathToZipFile.isEmpty() ||
			    entryName == null || entryName.isEmpty() || srcData == null) {
				throw new IllegalArgumentException();
		}

		// HashSet.add keeps an existing element with an equal name, so without this removal the
		// old data would stay and the new data would be dropped.
		removeEntry(entryName);
		
		// Read again after removeEntry has rewritten the file, so the set no longer holds the old
		// entry.
		Set<EntryData> entryDataSet = readEntries();
		entryDataSet.add( new EntryData(entryName, srcData) );
		writeEntries( entryDataSet );
	}

	/**
	 * Add an entry to this zip file.  If the entry list contains and entry with 
	 * the same name, the old one is replaced.
	 * 
	 * @param entryName name for the new zip file entry
	 * @param srcData file to use as source data for the zip file entry
	 * @throws IOException
	 */
	public void addEntry( String entryName, File srcData) throws IOException
	{
		if( pathToZipFile == null || pathToZipFile.isEmpty() ||
			    entryName == null || entryName.isEmpty() || srcData == null) {
				throw new IllegalArgumentException();
		}

		removeEntry(entryName);
		
		Set<EntryData> entryDataSet = readEntries();
		entryDataSet.add( new EntryData(entryName, srcData) );
		writeEntries( entryDataSet );
	}
	
	/**
	 * Convenience method that reads all data from the existing zip file and
	 * collects it in a set to be used while writing.
	 * 
	 * @return Set containing the data from the current zip file
	 * @throws IOException if an entry cannot be read, so that the zip is not rewritten without it
	 */
	private Set<EntryData> readEntries() throws IOException {
		String entryName = null;
		byte[] entryData = null;
		EntryData newEntryData = null;
		List<String> entries = getEntryNames();
		// Every entry's bytes are loaded into memory. Duplicate names collapse to a single
		// element, and extractEntry returns the first match's data for each of them.
		Set<EntryData> entryDataSet = new HashSet<EntryData>();
		
		// Iterate through the existing zip file and collect all
		// its data
		for ( Iterator<String> iter = entries.iterator(); iter.hasNext(); ) {
			entryName = iter.next();
			entryData = extractEntry(entryName);
			newEntryData = new EntryData(entryName, entryData);
			entryDataSet.add(newEntryData);
		}

		return entryDataSet;
	}
	
	/**
	 * Convenience method that rebuilds the zip file using the data contained
	 * in the passed-in Set.  If the Set is empty, a zip file with no entries
	 * will be the results. Any data contained in the previously-existing
	 * zip file will not be preserved.
	 * 
	 * @param zipEntries Set containing the data to write
	 * @throws IOException
	 */
	private void writeEntries( Set<EntryData> zipEntries ) throws IOException
	{
		// Opening the file truncates the existing zip at once, which is why readEntries holds
		// every entry's bytes in memory first. Entries are written in HashSet order, not in their
		// earlier order.
		FileOutputStream fileOutStream = new FileOutputStream(pathToZipFile);
		ZipOutputStream zipOutStream = new ZipOutputStream( new BufferedOutputStream(fileOutStream) );
		for( EntryData zipEntry : zipEntries ) {
			zipOutStream.putNextEntry(new ZipEntry(zipEntry.name));

			if( zipEntry.srcData != null ) {
				zipOutStream.write(zipEntry.srcData);
			} else if( zipEntry.srcFile != null ) {
				FileInputStream srcFileInputStream = new FileInputStream(zipEntry.srcFile);
				byte buff[] = new byte[16384];
				while( srcFileInputStream.available() > 0 ) {
					zipOutStream.write(buff, 0, srcFileInputStream.read(buff));
				}
				srcFileInputStream.close();
			}
		
			zipOutStream.closeEntry();
		}

		zipOutStream.close();
		fileOutStream.close();
	}
}
