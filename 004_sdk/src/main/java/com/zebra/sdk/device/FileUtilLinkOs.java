package com.zebra.sdk.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.StorageInfo;

import java.io.IOException;
import java.util.List;

/**
 * The file operations of a Link-OS printer: store, delete and fetch files, and tell the free space.
 */
public interface FileUtilLinkOs {

	/**
	 * @return one entry per drive of the printer
	 * @throws ConnectionException if the printer cannot be asked
	 */
	List<StorageInfo> getStorageInfo() throws ConnectionException;

	/**
	 * Stores a local file on the printer under a name made from its own.
	 * @param filePath the path of the local file
	 * @throws ConnectionException if the file cannot be sent
	 * @throws IOException if the file cannot be read
	 * @throws ZebraIllegalArgumentException if no printer name can be made from the path
	 */
	void storeFileOnPrinter(String filePath) throws ConnectionException, IOException, ZebraIllegalArgumentException;

	/**
	 * Stores a local file on the printer.
	 * @param filePath the path of the local file
	 * @param fileNameOnPrinter the name on the printer, such as <code>E:LABEL.ZPL</code>
	 * @throws ConnectionException if the file cannot be sent
	 * @throws IOException if the file cannot be read
	 * @throws ZebraIllegalArgumentException if the name is not a printer file name
	 */
	void storeFileOnPrinter(String filePath, String fileNameOnPrinter) throws ConnectionException, IOException, ZebraIllegalArgumentException;

	/**
	 * Stores bytes on the printer as a file.
	 * @param fileContents the contents of the file
	 * @param fileNameOnPrinter the name on the printer, such as <code>E:LABEL.ZPL</code>
	 * @throws ConnectionException if the file cannot be sent
	 * @throws ZebraIllegalArgumentException if the name is not a printer file name
	 */
	void storeFileOnPrinter(byte[] fileContents, String fileNameOnPrinter) throws ConnectionException, ZebraIllegalArgumentException;

	/**
	 * @param filePathOnPrinter the file to delete; <code>*</code> matches any name
	 * @throws ConnectionException if the command cannot be sent
	 */
	void deleteFile(String filePathOnPrinter) throws ConnectionException;

	/**
	 * @param filePathOnPrinter the file to fetch
	 * @return the contents of the file
	 * @throws ConnectionException if the printer cannot be asked
	 * @throws ZebraIllegalArgumentException if files of this type cannot be fetched
	 */
	byte[] getObjectFromPrinter(String filePathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException;

	/**
	 * @param filePathOnPrinter the file to fetch
	 * @param ftpPassword the password of the printer's FTP server
	 * @return the contents of the file, fetched over FTP
	 * @throws ConnectionException if the printer cannot be reached
	 * @throws ZebraIllegalArgumentException if files of this type cannot be fetched
	 */
	byte[] getObjectFromPrinterViaFtp(String filePathOnPrinter, String ftpPassword) throws ConnectionException, ZebraIllegalArgumentException;

	/**
	 * @param filePathOnPrinter the file to fetch
	 * @return the file wrapped so that sending it to a printer stores it again
	 * @throws ConnectionException if the printer cannot be asked
	 * @throws ZebraIllegalArgumentException if files of this type cannot be fetched
	 */
	byte[] getPrinterDownloadableObjectFromPrinter(String filePathOnPrinter) throws ConnectionException, ZebraIllegalArgumentException;
}
