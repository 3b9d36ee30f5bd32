package com.zebra.sdk.common.card.utilities.internal;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.security.ProtectionDomain;

import org.apache.commons.io.IOUtils;

/**
 * Utility class for file operations.
 */
public class FileUtils {
	
	/**
	 * Reads file data from the given file path.
	 * 
     * @param fileName Full file path.
     * @return File data.
     * @throws IOException If an error occurred during file read.
	 */
	public static byte[] read(String fileName) throws IOException, FileNotFoundException {
		byte[] data = null;
		DataInputStream stream = null;
		FileInputStream stdStream = null;
		
		try {
			File file = new File(fileName);
			stdStream = new FileInputStream(file);
			stream = new DataInputStream(stdStream);
			// The buffer is sized from the file length as it stands when the stream is opened;
			// readFully then fills it from offset 0.
			data = new byte[(int)file.length()];
			stream.readFully(data, 0, data.length);
		} finally {
			// The wrapper is closed first, then the file stream; either can still be null if its
			// constructor threw.
			if (stream != null) {
				stream.close();
			}
			if (stdStream != null) {
				stdStream.close();
			}
		}
		
		return data;
	}
	
    /**
     * Gets the path of the folder containing the jar of the reference class. 
     * 
     * @param refClass The reference class within the JAR.
     * @return The path of the folder containing the jar, or null if the class has no code source location.
     * @throws URISyntaxException If the code source location is not a valid URI.
     */
    public static <T> String getJarFilePath(Class<T> refClass) throws URISyntaxException {
    	String jarPath = null;
    	File file;

        ProtectionDomain protectionDomain = refClass.getProtectionDomain();
        // A class with no protection domain or code source location (a class loader may give none)
        // makes this return null instead of a path.
        if (protectionDomain != null && protectionDomain.getCodeSource() != null && protectionDomain.getCodeSource().getLocation() != null) {
        	CodeSource codeSource = protectionDomain.getCodeSource();
             // URI.getPath() decodes escapes, so a location containing "%20" yields a path with a
             // real space.
             file = new File(codeSource.getLocation().toURI().getPath());
             // The parent of the jar file is returned, e.g. "/opt/app/lib/sdk.jar" gives
             // "/opt/app/lib".
             jarPath = file.getParentFile().getPath();
        }
        
        return jarPath;
    }
    
	/**
	 * Reads a resource file from the /resources folder of the class path.
	 * 
	 * @param resourceClass The class used to load the resource.
	 * @param fileName The resource file name.
	 * @return Resource data, or null if the resource was not found.
	 * @throws IOException If the resource could not be read completely.
	 */
	public static <T> byte[] readResourceData(Class<T> resourceClass, String fileName) throws IOException {
		byte[] data = null;
		
        InputStream inputStream = null;
        BufferedInputStream bufferedStream = null;
        
        try {
	        // The leading slash makes the lookup start at the class path root rather than at
	        // resourceClass's package.
	        inputStream = resourceClass.getResourceAsStream(String.format("/resources/%s", fileName));
	        if (inputStream == null) {
	        	return null;
	        }
	        
	        bufferedStream = new BufferedInputStream(inputStream);
	        // The stream is read until its end, so the result does not depend on available().
	        data = IOUtils.toByteArray(bufferedStream);
        } finally {
	        if (bufferedStream != null) {
	        	bufferedStream.close();
	        	bufferedStream = null;
	        }
	        if (inputStream != null) {
	        	inputStream.close();
	        	inputStream = null;
	        }
        }
        
        return data;
	}
	
	/**
	 * Deletes the file.
	 * 
	 * @param fileName The file name to delete.
	 * @return True if the file was deleted, false on failure.
	 */
	public static boolean delete(String fileName) {
		File file = new File(fileName);
		return file.delete();
	}
	
	/**
	 * Gets whether the file exists or not.
	 * 
	 * @param fileName The file name to check.
	 * @return True if the file exists, false if it doesn't exist.
	 */
	public static boolean exists(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Gets extension of a file name.
	 * 
	 * @param fileName The file name.
	 * @return The extension of the file name.
	 */
	public static String getExtension(String fileName) {
		// split takes a regex, so the dot is escaped. "a.tar.gz" gives "gz" and ".profile" gives
		// "profile". "name." gives "", because trailing empty pieces are dropped.
		String[] split_str = fileName.split("\\.");
		int length = split_str.length;
		
		// only a name containing a dot has an extension. 
		if (length > 1) {
			return split_str[length - 1];
		}
		return "";
	}
}
