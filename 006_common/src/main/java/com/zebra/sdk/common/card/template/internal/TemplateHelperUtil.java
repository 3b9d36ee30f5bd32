package com.zebra.sdk.common.card.template.internal;

import android.os.Environment;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.template.internal.Template;
import com.zebra.sdk.common.card.job.template.internal.TemplateObject;
import com.zebra.sdk.common.card.job.template.internal.TemplatePrintData;
import com.zebra.sdk.common.card.job.template.internal.TemplatePrintType;
import com.zebra.sdk.common.card.job.template.internal.TemplateSide;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.card.utilities.internal.XmlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultText;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Helper class with common utilities for internal template functions.
 */
@SuppressWarnings("javadoc")
public class TemplateHelperUtil {
	
	//strings
	protected static final String		TEMPLATE_PREFS_NODE_NAME			= "templates";
	protected static final String		TEMPLATE_FIELD_ATTRIBUTE_NAME		= "field";

	protected static List<String>		TEMPLATE_ENCODING_TYPES				= Arrays.asList("UTF-8", "UTF-16", "ISO-8859-1");

	//files and directories
	private static final String			TEMPLATE_WORKING_DIRECTORY			= Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZebraTechnologies";
	
	private String						TEMPLATE_FILE_DIRECTORY				= TEMPLATE_WORKING_DIRECTORY+File.separator+"TemplateData"+File.separator+"TemplateFiles";
	private String						TEMPLATE_IMAGE_DIRECTORY			= TEMPLATE_WORKING_DIRECTORY+File.separator+"TemplateData"+File.separator+"ImageFiles";
	
	//integers
	private static final int			FILE_READ_CHUNK_SIZE				= 128;

	
	//////////////////////////////////////////////////////////////////////////////////////////////

	
	/**
	 * Sets the file path to the directory containing template files.
	 * @param path The directory path.
	 * @throws IOException Throws an {@link IOException} exception if there is a problem generating a path.
	 */
	public void setTemplateFileDirectory(String path) throws IOException {
		TEMPLATE_FILE_DIRECTORY = path;
		getTemplateDirectory();
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Sets the file path to the directory containing template images.
	 * @param path The directory path.
	 * @throws IOException Throws an {@link IOException} exception if there is a problem generating a path.
	 */
	public void setTemplateImageDirectory(String path) throws IOException {
		TEMPLATE_IMAGE_DIRECTORY = path;
		getTemplateImageDirectory();
	}
	

	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Generates a file/directory path to the template image folder.
	 * @return A File object that refers to the image directory.
	 * @throws IOException Throws an {@link IOException} exception if there is a problem creating a directory.
	 */
	public File getTemplateImageDirectory() throws IOException {
		File directory = new File(TEMPLATE_IMAGE_DIRECTORY);
		
		try {
			if (!directory.exists()) {
				if (!directory.mkdirs())
					throw new IOException("Error creating directory '"+TEMPLATE_IMAGE_DIRECTORY+"'.");
			}
		} 
		catch (SecurityException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}

		return directory;
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Generates a file/directory path to the template file folder.
	 * @return A File object that refers to the template directory.
	 * @throws IOException Throws an {@link IOException} exception if there is a problem creating a directory.
	 */
	public File getTemplateDirectory() throws IOException {
		File directory = new File(TEMPLATE_FILE_DIRECTORY);
		
		try {
			if (!directory.exists()) {
				if (!directory.mkdirs())
					throw new IOException("Error creating directory '"+TEMPLATE_FILE_DIRECTORY+"'.");
			}
		} 
		catch (SecurityException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
		
		return directory;
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Validates the byte[] of template image data.
	 * @param data The image byte[] to validate
	 * @throws IllegalArgumentException Throws an exception if the byte[] is null or empty
	 */
	public void validateTemplateImageData(byte[] data) throws IllegalArgumentException {
		if (data == null || data.length <= 0)
			throw new IllegalArgumentException("Invalid/empty image data.");
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Validates the name of a template image.
	 * @param nm The name of the template image.
	 * @throws IllegalArgumentException Throws an {@link IllegalArgumentException IllegalArgumentException} exception if
	 * the name is null or empty.
	 */
	public void validateTemplateImageName(String nm) throws IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(nm))
			throw new IllegalArgumentException("Invalid/empty image name.");
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Validates the name of a template file.
	 * @param nm The name of the template file.
	 * @throws IllegalArgumentException Throws an {@link IllegalArgumentException IllegalArgumentException} exception if
	 * the name is null or empty.
	 */
	public void validateTemplateName(String nm) throws IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(nm))
			throw new IllegalArgumentException("Invalid/empty template name.");
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Validates the template data.
	 * @param data The template data as an xml string represented object.
	 * @throws IllegalArgumentException Throws an {@link IllegalArgumentException IllegalArgumentException} exception if
	 * the data is null or empty.
	 */
	public void validateTemplateData(String data) {
		if (StringUtils.isNullOrEmpty(data))
			throw new IllegalArgumentException("Invalid/empty template data.");
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Gets the template field tagged in xml.  If a field has data or is another container to walk further, it will be added to the list.
	 * This is an efficient way to avoid a doubled traversal of the xml document object.
	 * @param node The root node of the XML document.
	 * @param fields The list to contain the field references from the template.
	 */
	public void getTemplateFields(Element node, List<String> fields) {
		int size = node.nodeCount();
		
		for (int i=0; i<size; i++) {
			Node n = node.node(i);

			if (n instanceof Element) {				
				if (!n.getText().trim().isEmpty() || !n.hasContent()) {
					int cnt = ((Element)n).attributeCount();
					
					if (cnt > 0) {
						for (int ii=0; ii<cnt; ii++) {
							Attribute attr = ((Element)n).attribute(ii);
	
							if (attr.getName().equalsIgnoreCase(TemplateHelperUtil.TEMPLATE_FIELD_ATTRIBUTE_NAME)) {
								if (!attr.getValue().isEmpty())
									fields.add(attr.getValue());
							}
						}
					}
				}
				
				//this node is the next container to walk further
				getTemplateFields((Element)n, fields);
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Sets the fields in the XML doc with the field data.  Requires a corresponding subset map of the XML data doc representing the subset that was printed
	 * for the side.
	 * @param node The root node of the XML doc.
	 * @param fields The fields to set data in from the print data doc.
	 */
	public void setTemplateFieldData(Element node, Map<String,String> fields) {
		int size = node.nodeCount();
		
		for (int i=0; i<size; i++) {
			Node n = node.node(i);
			
			if (n instanceof Element) {
				if (!n.getText().trim().isEmpty() || !n.hasContent()) {
					int cnt = ((Element)n).attributeCount();

					if (cnt > 0) {
						for (int ii=0; ii<cnt; ii++) {
							Attribute attr = ((Element)n).attribute(ii);

							if (attr.getName().equalsIgnoreCase(TemplateHelperUtil.TEMPLATE_FIELD_ATTRIBUTE_NAME)) {
								if (!attr.getValue().isEmpty()) {
									String val = attr.getValue();
									
									if (fields.containsKey(val)) {
										String data = fields.get(val);

										((Element)n).setText(data);
									}
								}
							}
						}
					}
				}

				//this node is the next container to walk further
				setTemplateFieldData((Element)n, fields);
			}
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Takes a Template Side and sorts the TemplateObjects into both an unordered and ordered list, sorted by sequence number.
	 * @param printData The print data holding the ordered and unordered template objects.
	 * @param printTypes The print types whose list fields are added to the print data.
	 * @throws IllegalArgumentException Throws an exception if a field cannot be read from a print type.
	 * @throws IllegalAccessException Throws an exception if a field of a print type is not accessible.
	 */
	public <T> void addObjectsToLists(TemplatePrintData printData, List<TemplatePrintType> printTypes) throws IllegalArgumentException, IllegalAccessException {
		//for each print type in the side data
		if (printTypes != null && printTypes.size() > 0) {
			for (TemplatePrintType pt : printTypes) {
				//get the print type
				PrintType pType = getTemplateObjectPrintType(pt);

				//get each list object
				Field[] fields = pt.getClass().getFields();

				for (Field f : fields) {
					//only list fields hold template objects
					if (f.getType().equals(List.class)) {
						List<T> list = (List<T>)f.get(pt);

						//if the list is null/empty there is nothing to add
						if (list != null && list.size() > 0) {
							//add the objects
							for (T o : list) {                                              
								//cast the t object to a TemplateObject *and* set the PrintType value
								((TemplateObject)o).setPrintType(pType);

								//we need the sequencing
								if (((TemplateObject)o).getOrderId() > 0)
									printData.orderedData.put(((TemplateObject)o).getOrderId(), o);
								else
									printData.unorderedData.put(printData.unorderedData.size()+1, o);
							}
						}
					}
				}
			}	
		}
		
		//sort the ordered data
		if (printData.orderedData.size() > 0) {
			TreeMap <Integer,Object> tmp = new TreeMap<Integer,Object>(printData.orderedData);
			printData.orderedData.clear();
			printData.orderedData.putAll(tmp);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Deserializes the template xml string into a {@link com.zebra.sdk.common.card.job.template.internal.Template Template} class object.
	 * @param templateXml The template xml string.
	 * @return The {@link com.zebra.sdk.common.card.job.template.internal.Template Template}.
	 * @throws ZebraCardException Throws an {@link com.zebra.sdk.common.card.exceptions.ZebraCardException ZebraCardException}
	 * exception if there is a problem deserializing the XML into the Template object.
	 */
	public Template deserializeTemplate(String templateXml) throws ZebraCardException {
		Template template = null;
		
		try {
			Serializer serializer = new Persister();

			template = serializer.read(Template.class, templateXml); 
		}
		catch (Exception e) {
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		}
		
		return template;
	}
	

	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Gets the (byte) image data from the template image directory.
	 * @param nm The name of the template image to get.
	 * @return The (byte) image data for the template image.
	 * @throws IOException Throws an {@link IOException} exception when there is a problem reading the file.
	 * @throws IllegalArgumentException Throws an {@link IllegalArgumentException} exception when the name is null or empty.
	 */
	public byte[] getTemplateImageData(String nm) throws IOException, IllegalArgumentException {
		byte[] data = null;		
		FileInputStream fis = null;
		
		try {
			validateTemplateImageName(nm);
			
			File imageFile = getTemplateImageDirectory();
			
			imageFile = new File(imageFile, nm);

			if (!isWithinDirectory(getTemplateImageDirectory(), imageFile))
				throw new IllegalArgumentException("Invalid image name.");

			if (!imageFile.exists())
				throw new FileNotFoundException("Template image ["+nm+"] not found.");

			data = new byte[(int)imageFile.length()];

			fis = new FileInputStream(imageFile);
			fis.read(data);
		} 
		finally {
			IOUtils.closeQuietly(fis);
		}

		return data;
	}
	

	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Gets the template data from the file system, based on the full path of the bundle/filename.
	 * @param templateName The name of the template.
	 * @return The template raw/base data as an XML string.
	 * @throws IOException Throws an {@link IOException} exception if there is an error accessing the file.
	 * @throws IllegalArgumentException Throws an {@link IllegalArgumentException} exception if the template name is null or empty.
	 */
	@SuppressWarnings("resource")
	public String getTemplateData(String templateName) throws IOException {
		String data = "";
		BufferedInputStream bis = null;
		boolean done = false;
		
		try {
			validateTemplateName(templateName);
			
			//create the path to the template object file
			String fileName = addTemplateXmlExtension(templateName);

			File templateDir = getTemplateDirectory();
			File templateFile = new File(templateDir, fileName);

			if (!isWithinDirectory(templateDir, templateFile))
				throw new IllegalArgumentException("Invalid template name.");

			//if it doesn't exist, we can't continue
			if (!templateFile.exists())
				throw new FileNotFoundException("Template ["+templateName+"] not found.");

			//loop through the encoding types and try to read the data using the assumed encoding
			for (String enc : TEMPLATE_ENCODING_TYPES) {
				//get a decoder
				CharsetDecoder dc = Charset.forName(enc).newDecoder();
				dc.reset();

				//load the file
				bis = new BufferedInputStream(new FileInputStream(templateFile));
				
				byte[] chunk = new byte[FILE_READ_CHUNK_SIZE];
				
				int read;
				while (((read = bis.read(chunk)) != -1) && !done) {
					try {
						int size = read;
						byte[] allBytes = new byte[(int)templateFile.length()];
						
						System.arraycopy(chunk, 0, allBytes, 0, size);
						
						if (bis.read(allBytes, size, ((int)templateFile.length() - size)) + size == templateFile.length()) {
							dc.decode(ByteBuffer.wrap(allBytes));
							data = new String(allBytes, dc.charset());

							done = true;
						}
					} 
					catch (CharacterCodingException e1) {
						//no op, try next encoding
						break;
					}
				}

				bis.close();
				
				
				if (done)
					break;
			}
		}
		finally {
			IOUtils.closeQuietly(bis);
		}

		return data;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Replaces the template field data with the print key values and returns the template xml string.  If the parsed
	 * template has no content, an empty string is returned.
	 * @param name The template name to get.
	 * @param printData The field names and values to set in the template.
	 * @return The template xml with field data as a formatted data string.
	 * @throws IllegalArgumentException Throws an {@link IllegalArgumentException IllegalArgumentException} exception if the template name is null or empty.
	 * @throws IOException Throws {@link IOException IOException} exception if there is a problem reading the file.
	 * @throws ZebraCardException Throws {@link com.zebra.sdk.common.card.exceptions.ZebraCardException ZebraCardException} 
	 * exception if there is a additional parsing problem.
	 */
	public String mergeTemplateAndFields(String name, Map<String,String> printData) throws ZebraCardException, IllegalArgumentException, IOException {
		String strTemplateWithFields = "";
		
		try {
			validateTemplateName(name);
			
			String templateData = getTemplateData(name);
			
			//parse the template as an xml doc
			Document doc = DocumentHelper.parseText(templateData);
			Element elTemplate = doc.getRootElement();

			//this modifies the template dom doc and replaces the print data values into the template
			setTemplateFieldData(elTemplate, printData);
			
			if (elTemplate.hasContent())
				strTemplateWithFields = new XmlUtils().format(doc.asXML(), true, false);	
		} catch (DocumentException e) {
			throw new ZebraCardException(e.getLocalizedMessage());
		}
		
		return strTemplateWithFields;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Replaces the template field data with the key values and returns the template xml string.  If the parsed
	 * template has no content, an empty string is returned.
	 * @param data The template AS the (String) data.
	 * @param printData The field names and values to set in the template, may be null or empty.
	 * @return The template xml with field data as a formatted data string.
	 * @throws ZebraCardException Throws {@link com.zebra.sdk.common.card.exceptions.ZebraCardException ZebraCardException} 
	 * exception if there is a additional parsing problem.
	 */
	public String mergeTemplateDataAndFields(String data, Map<String,String> printData) throws ZebraCardException, IllegalArgumentException, IOException {
		String strTemplateWithFields = "";
		
		try {
			//parse the template as an xml doc
			Document doc = DocumentHelper.parseText(data);
			Element elTemplate = doc.getRootElement();

			//this modifies the template dom doc and replaces the print data values into the template
			if (printData != null && !printData.isEmpty())
				setTemplateFieldData(elTemplate, printData);
			
			if (elTemplate.hasContent())
				strTemplateWithFields = new XmlUtils().format(doc.asXML(), true, false);	
		} catch (DocumentException e) {
			throw new ZebraCardException(e.getLocalizedMessage());
		}

		return strTemplateWithFields;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Sorts print data into ordered and unordered segments.
	 * @param side The template side containing the print types.
	 * @return The print data with the ordered and unordered template objects.
	 * @throws IllegalArgumentException Throws an {@link IllegalArgumentException} exception if there is a problem with an argument.
	 * @throws IllegalAccessException Throws an {@link IllegalAccessException} exception if there is a problem accessing the data.
	 */
	public TemplatePrintData sortPrintData(TemplateSide side) throws IllegalArgumentException, IllegalAccessException {
		TemplatePrintData printData = new TemplatePrintData();
		
		addObjectsToLists(printData, side.printTypes);
		
		return printData;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////
	

	public String getExtension(String filename) {
        String ext = "";
        int x = filename.lastIndexOf('.');
        
        if (x > 0 && x < filename.length()-1) {
            ext = filename.substring(x+1).toLowerCase();
        }
        
        return ext;
    }
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Gets the print type for the object to be printed.
	 */
	public PrintType getTemplateObjectPrintType(TemplatePrintType type) {
		//default is color
		PrintType pType = PrintType.Color;
		
		//look for a directive as to the type of print it is supposed to be and set accordingly
		if (type.type != null && !type.type.isEmpty()) {
			String str = type.type;
			
			if (str.equalsIgnoreCase("color")) {
				pType = PrintType.Color;	
			} 
			else if (str.equalsIgnoreCase("mono") || str.equalsIgnoreCase("monochrome")) {
				pType = PrintType.MonoK;
			}
			else if (str.equalsIgnoreCase("overlay")) {
				pType = PrintType.Overlay;
			}
			else if (str.equalsIgnoreCase("uv")) {
				pType = PrintType.MonoUV;
			}
			else if (str.equalsIgnoreCase("helper")) {
				pType = PrintType.Helper;
			}
			else if (str.equalsIgnoreCase("inhibit")) {
				pType = PrintType.Inhibit;
			}
			else if (str.equalsIgnoreCase("silver")) {
				pType = PrintType.SilverResin;
			}
			else if (str.equalsIgnoreCase("pearl")) {
				pType = PrintType.SilverResin;
			}
		}
		
		return pType;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Converts the xml data document to a map of keys and values.
	 * @param xmlDataDoc The xml data document with the field names and values.
	 * @return The map containing the keys and values from processing the xml data document.
	 * @throws ZebraCardException Throws an {@link com.zebra.sdk.common.card.exceptions.ZebraCardException ZebraCardException} exception if there is a problem converting the xml doc to a map.
	 */
	public Map<String,String> convertXmlDataDocToMap(String xmlDataDoc) throws ZebraCardException {
		Map<String,String> responseData = new HashMap<String,String>();
		
		try {
			Document doc = DocumentHelper.parseText(xmlDataDoc);
			Element docRoot = doc.getRootElement();

			xmlDataDocTreeWalk(docRoot, responseData);
		} 
		catch (DocumentException e) {
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		}

		return responseData;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Walks the xml data document recursively.  Element names with their text are added to the map, and for text nodes
	 * the attributes of the parent element are added as keys and values.
	 * @param tree The document element tree.
	 * @param data The data (map) containing the keys and values from the xml data doc.
	 */
	public void xmlDataDocTreeWalk(Element tree, Map<String,String> data) {
		int size = tree.nodeCount();
		
		for (int i=0; i<size; i++) {
			Node n = tree.node(i);

			//ok, we are at a level below the "field" tags, to tell the difference, we test for DefaultText
			if (n instanceof DefaultText) {
				//get the attribute values of the parent element
				Element el = ((DefaultText)n).getParent();
				int cnt = el.attributeCount();
				
				if (cnt > 0) {
					for (int ii=0; ii<cnt; ii++) {
						Attribute attr = el.attribute(ii);
						
						data.put(attr.getName(), attr.getValue());
					}
				}
			}
			else if (n instanceof Element) {
				String key = n.getName();
				String val = n.getText();
				
				if (!val.isEmpty() || !n.hasContent()) {
					data.put(key, val);
				}
				
				//continue
				xmlDataDocTreeWalk((Element)n, data);
			}
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Checks whether a file resolves to a location inside the given directory.
	 */
	private static boolean isWithinDirectory(File directory, File file) throws IOException {
		String base = directory.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		
		return path.startsWith(prefix);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Adds the template 'xml' file extension, if not already present.
	 * @param fileName The file name string to append the extension.
	 * @return The file name name string with the extension appended.
	 */
	public String addTemplateXmlExtension(String fileName) {
		String fileNm = fileName;
		
		if (!StringUtils.isNullOrEmpty(fileName)) {
			if (FileUtils.getExtension(fileName).isEmpty())
				fileNm += ".xml";
		}
		
		return fileNm;
	}
}
