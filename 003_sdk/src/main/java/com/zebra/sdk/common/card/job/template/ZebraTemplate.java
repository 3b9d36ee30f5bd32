package com.zebra.sdk.common.card.job.template;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.SettingsException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Provides access to a card printer template, which is a draft job for printing
 * information
 * 
 */
public interface ZebraTemplate {
	/**
	 * Deletes the specified template from the printer.
	 * 
	 * @param templateName
	 *            The name of the template to delete. CANNOT be null.
	 * @throws IllegalArgumentException
	 *             Thrown if templateName is null.
	 * @throws ZebraCardException
	 *             Thrown if the template does not exist.
	 * @throws IOException
	 *             Thrown if the template cannot be deleted.
	 */
	public void deleteTemplate(String templateName) throws IllegalArgumentException, ZebraCardException, IOException;

	/**
	 * Saves the template in the template manager.
	 * 
	 * @param templateName
	 *            The name of the template. CANNOT be null.
	 * @param xmlData
	 *            An XML string representing the template. CANNOT be null.
	 * @throws ZebraCardException
	 *             Thrown if the template does not exist.
	 * @throws IOException
	 *             Thrown if the template cannot be saved.
	 * @throws IllegalArgumentException
	 *             Thrown if templateName is null.
	 */
	public void saveTemplate(String templateName, String xmlData) throws IllegalArgumentException, ZebraCardException,
			IOException;

	/**
	 * Gets the data of a template.
	 * 
	 * @param templateName
	 *            The name of the template. CANNOT be null.
	 * @return An XML document as a String representing the template.
	 * @throws IllegalArgumentException
	 *             Thrown if the templateName is null.
	 * @throws IOException
	 *             Thrown if there is a problem connecting to the printer.
	 */
	public String getTemplate(String templateName) throws IllegalArgumentException, IOException;

	/**
	 * Gets a list containing the names of all the templates.
	 * 
	 * @return A List containing the names of all the templates.
	 * @throws IOException
	 *             Thrown if there is a problem connecting to the printer.
	 */
	public List<String> getAllTemplateNames() throws IOException;

	/**
	 * Gets the fields of a template.
	 * 
	 * @param templateName
	 *            The name of the template. CANNOT be null.
	 * @return A List containing the fields of the template.
	 * @throws IllegalArgumentException
	 *             Thrown if the templateName is null.
	 * @throws ZebraCardException
	 *             Thrown if the template does not exist.
	 * @throws IOException
	 *             Thrown if there is a problem connecting to the printer.
	 */
	public List<String> getTemplateFields(String templateName) throws IllegalArgumentException, ZebraCardException,
			IOException;

	/**
	 * Generates a TemplateJob.
	 * 
	 * @param templateName
	 *            The name of the template file. CANNOT be null.
	 * @param fieldValues
	 *            An Map that maps field names to their values.
	 *            <ul>
	 *            <li>Keys - String - The field name. CANNOT be null.</li>
	 *            <li>Values - String - The field values. CANNOT be null.</li>
	 *            </ul>
	 * @return A TemplateJob.
	 * @throws ZebraCardException
	 *             Thrown if the template does not exist.
	 * @throws IOException
	 *             Thrown if there is a problem connecting to the printer.
	 * @throws SettingsException
	 *             Thrown if fields is null.
	 */
	public TemplateJob generateTemplateJob(String templateName, Map<String, String> fieldValues) throws ZebraCardException, IOException, ConnectionException, SettingsException;

	/**
	 * <p>
	 * Generates a TemplateJob that consists of a JSON document representing
	 * each field in the fieldsAndValues Map.
	 * </p>
	 * 
	 * <p>
	 * The data format of the template job will be as follows:
	 * 
	 * <pre>
	 * {
	 * 		fields: [{
	 * 			name : "{field1 name}"
	 * 			text : "{field1 value}"
	 * 		},
	 * 		{
	 * 			name : "{field2 name}"
	 * 			text : "{field2 value}"
	 * 		}],
	 * 	}
	 * </pre>
	 * 
	 * Where fieldsAndValues has two entries, {&lt;field1name,
	 * field1Value&gt; , &lt;field2name, field2Value&gt;}
	 * </p>
	 * 
	 * 
	 * @param templateName
	 *            The name of the template file. CANNOT be null.
	 * @param fieldsAndValues
	 *            A Map that maps field names to their values.
	 *            <ul>
	 *            <li>Keys - String - The field name. CANNOT be null.</li>
	 *            <li>Values - String - The field values. CANNOT be null.</li>
	 *            </ul>
	 * @return A TemplateJob.
	 * @throws SettingsException
	 *             Thrown if fields is null.
	 * @throws ZebraCardException
	 *             Thrown if the template does not exist.
	 */
	public TemplateJob generateTemplateDataJob(String templateName, Map<String, String> fieldsAndValues) throws ConnectionException, SettingsException, ZebraCardException, IOException;

	/**
	 * Deletes the specified template image from the printer.
	 * 
	 * @param imageName
	 *            The name of the template image to delete.
	 * 
	 * @throws ZebraCardException
	 *             Thrown if the template does not exist.
	 * @throws IOException
	 *             Thrown if the template image cannot be deleted.
	 */
	public void deleteTemplateImage(String imageName) throws ZebraCardException, IOException;

	/**
	 * Gets a list containing the names of all the template images.
	 * 
	 * @return A List containing the names of all the template images.
	 * @throws IOException
	 *             Thrown if there is a problem connecting to the printer.
	 */
	public List<String> getAllTemplateImageNames() throws IOException;

	/**
	 * Gets the data of a template image.
	 * 
	 * @param imageName
	 *            The name of the template image. CANNOT be null.
	 * @return A byte array containing the template image data.
	 * @throws IllegalArgumentException
	 *             Thrown if the imageName is null.
	 * @throws IOException
	 *             Thrown if there is a problem connecting to the printer.
	 */
	public byte[] getTemplateImageData(String imageName) throws IOException, IllegalArgumentException;

	/**
	 * Saves the template image in the template manager.
	 * 
	 * @param imageName
	 *            The name of the template image. CANNOT be null.
	 * @param imageData
	 *            A byte array containing the image data. CANNOT be null.
	 * @throws IOException
	 *             Thrown if the image cannot be saved.
	 * @throws IllegalArgumentException
	 *             Thrown if imageName is null.
	 */
	public void saveTemplateImage(String imageName, byte[] imageData) throws IOException, IllegalArgumentException;

	/**
	 * Converts a data document to a data map.
	 * 
	 * @param document
	 *            A JSON data document string.
	 * @return A Map that maps Strings to Strings.
	 * 
	 *         <ul>
	 *         <li>Key - String - The field name.</li>
	 *         <li>Value - String - The field text.</li>
	 *         </ul>
	 * @throws ZebraCardException
	 *             Thrown if document is null.
	 * @throws IllegalArgumentException
	 *             Thrown if document is null.
	 */
	public Map<String, String> convertDataDocumentToDataMap(String document) throws IllegalArgumentException,
			ZebraCardException;
}
