package com.zebra.sdk.common.card.utilities.internal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Locale;

/**
 * General purpose file manipulation utility methods
 */
public class FileUtils {

    /**
     * Reads a file in as a byte array
     * @param path Path to the file to be read in
     * @return A byte array containing the contents of the file or null if the file could not be opened
     */
    public static byte[] read(String path) {
        byte bytes[] = null;
        InputStream fileStream = null;
        DataInputStream dataStream = null;
        try {
            File file = new File(path);
            fileStream = new FileInputStream(file);
            dataStream = new DataInputStream(fileStream);
            // The array is sized from File.length() when the file is opened, and readFully fills it.
            bytes = new byte[(int) file.length()];
            dataStream.readFully(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            // Nothing to do here; return null and handle appropriately at the source
        } catch (IOException e) {
            // Nothing to do here; return whatever was read and handle appropriately at the source
        } finally {
            // Closing the data stream also closes fileStream, so the second close below does
            // nothing more.
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Determines the path to the directory containing the JAR file of the given class
     * @return  The path to the directory or an empty string if it cannot be determined
     * @throws  URISyntaxException                    Thrown if an issue occurred in the 'toURI()' call when getting the JAR path
     *
     */
    public static <T> String getJarFilePath(Class<T> clazz) throws URISyntaxException {
        // The JAR path variable to fill and return
        String jarPath = "";

        // Check to see if this class was packaged in a JAR file
        ProtectionDomain protectionDomain = clazz.getProtectionDomain();
        if (protectionDomain != null && protectionDomain.getCodeSource() != null) {
            CodeSource codeSource = protectionDomain.getCodeSource();
            // Returns the parent of the code location. For example, /opt/app/lib/sdk.jar gives
            // /opt/app/lib, and a classes directory /opt/app/classes/ gives /opt/app. toURI()
            // decodes escapes such as %20 in the path.
            File file = new File(codeSource.getLocation().toURI().getPath());
            jarPath = file.getParentFile().getPath();
        }

        return jarPath;
    }

    /**
     * Reads data from a resource file and returns it as a byte array
     * @param  name Name of the resource file to read
     * @return Byte array containing the data from the file or null if the specified resource could not be found
     * @throws IOException if data could not be read from specified resource
     */
    public static <T> byte[] readResourceData(Class<T> clazz, String name) throws IOException {
        byte[] data = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedStream = null;
        try {
            inputStream = clazz.getResourceAsStream(String.format(Locale.US, "/resources/%s", name));
            if (inputStream == null) {
                return null;
            }
            bufferedStream = new BufferedInputStream(inputStream);
            // The stream is read until its end, so the result does not depend on available().
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = bufferedStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            data = outputStream.toByteArray();
        } finally {
            // Closing the buffered stream also closes inputStream, so the second close adds
            // nothing.
            if (bufferedStream != null) {
                bufferedStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return data;
    }

    /**
     * Wrapper around File.delete()
     * @param  filePath The path to the file to delete
     * @return True if the file was deleted successfully
     */
    public static boolean delete(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * Determines if a file exists
     * @param  filePath The path of the file to check
     * @return True if the file exists, false otherwise
     */
    public static boolean exists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Extract the file extension.
     *
     * @param fileName the string from which to extract the extension
     * @return the file extension, or an empty string if no suffix exists.
     */
    public static String getExtension(String fileName) {

        // split drops trailing empty parts. So "a.tar.gz" gives "gz", "name" and "name." give "",
        // and ".bashrc" gives "bashrc".
        String[] fileNameParts = fileName.split("\\.");

        if (fileNameParts.length > 1) {
            return fileNameParts[fileNameParts.length - 1];
        } else {
            return "";
        }
    }
}
