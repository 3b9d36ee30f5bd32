package com.zebra.sdk.common.card.template.internal;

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
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CoderResult;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultText;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xml.sax.SAXException;

public class TemplateHelperUtil {

	protected static final String TEMPLATE_PREFS_NODE_NAME = "templates";
	/**
	 * This name is matched case-insensitively, so "Field" and "FIELD" also count.
	 */
	protected static final String TEMPLATE_FIELD_ATTRIBUTE_NAME = "field";
	/**
	 * The order matters because the first encoding that decodes the first chunk without error is
	 * used. ISO-8859-1 maps every byte value, so it never rejects input and must stay last as the
	 * fallback.
	 */
	protected static List<String> TEMPLATE_ENCODING_TYPES = Arrays.asList("UTF-8", "UTF-16", "ISO-8859-1");
	/**
	 * These paths are built once, at class load, from user.home. Each getter creates a new File
	 * from the current field value, so reassigning a field redirects later lookups.
	 */
	public static String TEMPLATE_FILE_DIRECTORY = System.getProperty("user.home") + File.separator + "ZebraTechnologies" + File.separator + "TemplateData" + File.separator + "templateFiles";
	public static String TEMPLATE_IMAGE_DIRECTORY = System.getProperty("user.home") + File.separator + "ZebraTechnologies" + File.separator + "TemplateData" + File.separator + "imageFiles";
	/**
	 * Only this many leading bytes are checked against each encoding before the whole file is
	 * read.
	 */
	private static final int FILE_READ_CHUNK_SIZE = 128;
	
    /**
	 * Returns the template image storage directory, creating it if necessary
	 * @return
	 */
	public static File getTemplateImageDirectory() throws IOException {
		// Read and write permissions are granted only when the directory is created. An existing
		// directory keeps whatever permissions it already has.
		File templateImageDirectory = new File(TEMPLATE_IMAGE_DIRECTORY);
		
		if(!templateImageDirectory.exists()){
			templateImageDirectory.mkdirs();
			grantReadWritePermissions(templateImageDirectory);
		}
		
		return templateImageDirectory;
	}

    /**
     * Returns directory storing template files, creating it if necessary
     * @return
     */
    public static File getTemplateDirectory() throws IOException {
        File templateFileDirectory = new File(TEMPLATE_FILE_DIRECTORY);

        if(!templateFileDirectory.exists()) {
            templateFileDirectory.mkdirs();
            grantReadWritePermissions(templateFileDirectory);
        }

        return templateFileDirectory;
    }

	/**
	 * Utility method to grant read/write permissions to specified file
	 * @param file
	 * @throws IOException
	 */
	public static void grantReadWritePermissions(File file) throws IOException{
		// Passing false for ownerOnly grants read access to all users, not only the owner.
		if(!file.setReadable(true, false))
			throw new IOException("Failed to set read permissions for:" + file.getName());
		
		// Write permissions are not set on Windows
		if (!(System.getProperty("os.name").toLowerCase().contains("windows")) && 
				!file.setWritable(true, false)){
			// Write access for all users is granted only when os.name does not contain "windows".
			throw new IOException("Failed to set read permissions for:" + file.getName());
		}
	}
	
    /**
     * Ensure template image data is valid
     * @param imageData
     */
    public static void validateTemplateImageData(byte[] imageData) throws IllegalArgumentException{
        // Zero-length arrays are rejected as well as null.
        if(imageData == null || imageData.length <= 0) {
            throw new IllegalArgumentException("Invalid/empty image data.");
        }
    }

    /**
     * Ensure template image name is valid
     * @param imageName
     */
    public static void validateTemplateImageName(String imageName) throws IllegalArgumentException{
        if(StringUtils.isNullOrEmpty(imageName)) {
            throw new IllegalArgumentException("Invalid/empty image name.");
        }
    }

    /**
     * Ensure template name is valid
     * @param templateName
     */
    public static void validateTemplateName(String templateName) throws IllegalArgumentException{
        if(StringUtils.isNullOrEmpty(templateName)) {
            throw new IllegalArgumentException("Invalid/empty template name.");
        }
    }

    /**
     * Ensure template data is valid
     * @param templateData
     */
    public static void validateTemplateData(String templateData) {
        if(StringUtils.isNullOrEmpty(templateData)){
            throw new IllegalArgumentException("Invalid/empty template data.");
        }
    }

    /**
	 * Utility method for recursively walking a passed in <code>Element</code>
	 * to find all non-null <code>field</code> attributes and add them to the passed in <code>List</code> of strings.
	 * @param field
	 * @param list
	 */
	public static void getTemplateFields(Element field, List<String> list) {
		// Check number of elements under the current node
		int elementCount = field.nodeCount();
		
		// Iterate over all elements under the current node
		for(int x = 0; x < elementCount; x++) {
			// Get the current element
			Node element = field.node(x);
			
			// Only element nodes are inspected. An element qualifies when it has non-blank direct
			// text or is empty. Containers with only whitespace and child elements are not matched
			// themselves, but the recursion below still visits their children.
			if(element instanceof Element) {
				// Remove any whitespace from the element
				String text = element.getText().trim();
				
				// Make sure the element is not empty
				if(!text.isEmpty() || !element.hasContent()) {
					// Check to see if the current element has any attributes
					int attCount = ((Element) element).attributeCount();
					
					// If the current element has attributes, iterate over each and search for the 'field' attribute
					if(attCount > 0) {
						// Every non-empty "field" attribute is added in document order, and
						// duplicates are kept.
						for(int i = 0; i < attCount; i++) {
							Attribute attribute = ((Element) element).attribute(i);
							
							// Check to see if the current 'field' attribute is one we're searching for
							if(attribute.getName().equalsIgnoreCase(TEMPLATE_FIELD_ATTRIBUTE_NAME) && !attribute.getValue().isEmpty()) {
								// Add non-null 'field' attributes to the specified list
								list.add(attribute.getValue());
							}
						}
					}
				}

				// Drill down to the sub-elements of the current element
				getTemplateFields((Element)element, list);
			}

		}
	}
	
	/**
	 * Utility to set <code>field</code> attribute data into an <code>Element</code> tree
	 * @param field
	 * @param fieldData
	 */
	public static void setTemplateFieldData(Element field, Map<String, String> fieldData) {
		// Check number of elements under the current node
		int elementCount = field.nodeCount();
		
		// Iterate over all elements under the current node
		for(int x = 0; x < elementCount; x++) {
			// Get the current element
			Node element = field.node(x);
			
			if(element instanceof Element) {
				// Remove any whitespace from the element
				String text = element.getText().trim();
				
				// Make sure the element is not empty
				if(!text.isEmpty() || !element.hasContent()) {
					// Check to see if the current element has any attributes
					int attCount = ((Element) element).attributeCount();
					
					// If the current element has attributes, iterate over each and search for the 'field' attribute
					if(attCount > 0) {
						for(int i = 0; i < attCount; i++) {
							Attribute attribute = ((Element) element).attribute(i);
							
							// Check to see if the current 'field' attribute is one we're searching for
							if(attribute.getName().equalsIgnoreCase(TEMPLATE_FIELD_ATTRIBUTE_NAME) && !attribute.getValue().isEmpty()) {
								// Set the element text from the matching field data
								String key = attribute.getValue();
								
								// A key missing from fieldData leaves the element's existing text
								// unchanged. fieldData must be non-null once a matching attribute
								// is reached.
								if(fieldData.containsKey(key)) {
									((Element) element).setText(fieldData.get(key));
								}
							}
						}
					}
				}

				// Drill down to the sub-elements of the current element
				setTemplateFieldData((Element)element, fieldData);
			}
		}
	}
	
	/**
	 * Iterates over the passed in <code>TemplatePrintType[]</code> and extracts the <code>TemplateObject[]</code>.
	 * Sorts the valid <code>TemplateObject</code>s into ordered and unordered lists.
	 * @param templatePrintTypes
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> void addObjectsToLists(TemplatePrintData templatePrintData, List<TemplatePrintType> templatePrintTypes) throws IllegalArgumentException, IllegalAccessException {
		// Ensure passed in list is valid before iterating
		if(templatePrintTypes != null && templatePrintTypes.size() > 0) {
			// Iterate over the each print type
			for(TemplatePrintType ptt : templatePrintTypes) {
				// Determine the print type of the current TemplatePrintType
				PrintType pt = getTemplateObjectPrintType(ptt);
				
				// Iterate over each field in the current ptt instance
				for(Field f : ptt.getClass().getFields()) {
					// Check if the current field is a list
					if(f.getType().equals(List.class)) {
						// Pull the list out of the ptt
						List<T> tList = (List<T>)((List)f.get(ptt));
						
						// Ensure the passed in list has objects to process
						if(tList != null && tList.size() > 0) {
							// Iterate over each object in the list
							for(T t : tList) {
								// Add the current template object to the data element for sorting
								((TemplateObject)t).setPrintType(pt);
								
								// Check to see if the current object has an order id
								if(((TemplateObject)t).getOrderId() > 0) {
									// Add the object to the ordered data list
									templatePrintData.orderedData.put(((TemplateObject)t).getOrderId(), t);
								} else {
									// Add the current object to the unordered data list
									templatePrintData.unorderedData.put(templatePrintData.unorderedData.size() + 1, t);
								}
							}
						}
					}
				}
			}
		}
		
		// Check to see that we have ordered data
		// These steps will simply sort and add any ordered print jobs in numeric order
		if(templatePrintData.orderedData.size() > 0) {
			// Create a new map to hold the ordered data
			Map<Integer, Object> orderedObjects = new TreeMap<Integer, Object>(templatePrintData.orderedData);
			
			// Clear the current ordered objects
			templatePrintData.orderedData.clear();
			
			// Add the sorted list of ordered objects to the set
			templatePrintData.orderedData.putAll(orderedObjects);
		}
	}
	
	/**
	 * Check to see if the passed in <code>Template</code> contains any mag data.
	 * <p>
	 * Returns the <code>TemplateSide</code> that holds the mag data if mag data is found or <code>null</code>
	 * if no mag data is available.
	 * <p>
	 * @param template
	 * @return
	 */
	protected static TemplateSide doesTemplateContainMagData(Template template) {
		// Initialize our return item
		TemplateSide ts = null;
		
		// Check if the template has associated sides
		if(template.sides != null && template.sides.size() > 0) {
			// Iterate over each TemplateSide
			for(TemplateSide side : template.sides) {
				// Check if the current side contains mag data
				if(side.magData != null) {
					// Set the current side as the return
					ts = side;
					
					// Mag data was found, need not search the other sides
					break;
				}
			}
		}
		
		// The result is the first side in list order whose magData is non-null, or null when there
		// are no sides or none carry mag data.
		return ts;
	}

    /**
     * Deserialize a template into its Java object model.
     * @param templateXml
     * @return
     * @throws ZebraCardException
     */
    public static Template deserializeTemplate(String templateXml) throws ZebraCardException {
        Template template = null;

        try {
            Serializer serializer = new Persister();
            // Persister maps the XML onto Template according to that class's annotations. Any
            // failure is wrapped in a ZebraCardException with the original cause attached.
            template = serializer.read(Template.class, templateXml);
        } catch(Exception e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        }

        return template;
    }

    /**
     * Returns the image data associated with the passed in template image
     * @param templateImageName
     * @return
     * @throws IOException
     */
    public static byte[] getTemplateImageData(String templateImageName) throws IOException, IllegalArgumentException {
        FileInputStream fis = null;

        try {
            // Validate name
            validateTemplateImageName(templateImageName);

            // Get template image directory
			File templateImageDirectory = getTemplateImageDirectory();

            // Get a new file object
            File file = new File(templateImageDirectory, templateImageName);

            // Ensure the image resolves within the template image directory
            if(!isWithinDirectory(templateImageDirectory, file)) {
                // Names such as "../x.png" that resolve outside the image directory are rejected
                // before any file is opened.
                throw new IllegalArgumentException("Invalid image name.");
            }

            // Ensure the template exists
            if(!file.exists()) {
                throw new FileNotFoundException("Template image [" + templateImageName + "] not found.");
            }

            // Create new byte array based on incoming file size then fill it
            byte[] imageBytes = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(imageBytes);

            return imageBytes;
        } finally {
            if(fis != null) {
                fis.close();
            }
        }
    }
	
    /**
     * Returns the contents of the passed in template as a string of XML data
     * @param templateName
     * @return
     * @throws IOException
     */
    public static String getTemplateData(String templateName) throws IOException {
        String templateData = "";
        BufferedInputStream bis = null;

        try {
            // Initialize our status check
            boolean foundData = false;

            // Validate name
            validateTemplateName(templateName);

            // Add .xml extension if necessary
            String templateFileName = addTemplateXmlExtension(templateName);

            // Get template directory
            File templateDirectory =  getTemplateDirectory();

            // Get a new file object
            File file = new File(templateDirectory, templateFileName);

            // Ensure the template resolves within the template directory
            if(!isWithinDirectory(templateDirectory, file)) {
                // The containment check uses the name after ".xml" has been appended.
                throw new IllegalArgumentException("Invalid template name.");
            }

            // Ensure the template exists
            if(!file.exists()) {
                // A missing file is reported separately from a name that resolves outside the
                // directory.
                throw new FileNotFoundException("Template [" + templateName + "] not found.");
            }

            // Loop through all encoding types until a success occurs or no more are available
            for(String encodingName : TEMPLATE_ENCODING_TYPES) {
                // Create a decoder for the current encoding type
                Charset chars = Charset.forName(encodingName);
                // A new decoder reports malformed input as a CharacterCodingException instead of
                // replacing it, which is what makes the encoding probe work.
                CharsetDecoder decoder = chars.newDecoder();
                decoder.reset();

                // Create a new BIS to read in the file data
                bis = new BufferedInputStream(new FileInputStream(file));

                // Allocate a small byte buffer and begin reading the file contents
                byte[] tData = new byte[FILE_READ_CHUNK_SIZE];

                // Temp string to collect the data from the template file
                String tmpStr = "";
                int bytesRead;

                // Each pass reads only until the whole file has been captured. A
                // CharacterCodingException from the first chunk ends the pass, and the next
                // encoding in the list is tried.
                while((bytesRead = bis.read(tData)) != -1 && !foundData) {
                    try {
                        // Decode the current chunk of xml template data to check the encoding
                        CoderResult probeResult = decoder.decode(ByteBuffer.wrap(tData, 0, bytesRead), CharBuffer.allocate(tData.length), false);
                        if(probeResult.isError()) {
                            probeResult.throwException();
                        }
                        // The first 128 bytes are already in tData, so only the remainder is
                        // requested. For a 1000-byte file, 872 more bytes are asked for, and the
                        // data is accepted only if 128 plus the bytes read equals 1000.
                        int size = bytesRead;

                        // Since the bytes read so far are held in our tData buffer, we can create a new
                        // array of bytes with the size of the file
                        byte[] fullBuffer = new byte[(int) file.length()];

                        // Transfer the bytes stored in tData into the start of our fullBuffer
                        System.arraycopy(tData, 0, fullBuffer, 0, size);

                        // Read the remaining bytes (if any)
                        int bLen = bis.read(fullBuffer, size, (int) file.length() - size);

                        // Check that the entire file was read
                        if((bLen + size) == file.length()) {
                            // Convert the contents of the full buffer back to a string
                            tmpStr = (new String(fullBuffer, decoder.charset()));

                            // Mark that we were able to get the data needed
                            foundData = true;
                        }
                    } catch(CharacterCodingException e) {
                        // Assume invalid encoding type - catch
                        break;
                    }
                }

                // Every encoding attempt opens its own stream, so each one is closed here. The
                // finally block closes the last stream again.
                bis.close();

                // Check to see if we were able to find and set the tmpData data from the file
                if(foundData) {
                    // Set the return variable to what was found in the file
                    templateData = tmpStr;

                    // Break the for-e-each loop
                    break;
                }
            }
        } finally {
            if(bis != null) {
                bis.close();
            }
        }

        // The result is an empty string when no encoding produced a complete read.
        return templateData;
    }
	
	/**
	 * Returns the passed in template as XML data with the field=&quot;*&quot; attributes
	 * uses to populate element values based on the data held in the <code>Map</code>.
	 * @param fieldData
     * @return
     * @throws ZebraCardException
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public static String mergeTemplateAndFields(String templateName, Map<String, String> fieldData) throws ZebraCardException, IllegalArgumentException, IOException {
	    String mergedXml = "";
		
		try {
            // Validate name
            validateTemplateName(templateName);

			// Create a new document from the passed in template
			Document doc = parseXmlText(getTemplateData(templateName));
			
			// Get the root element from the document
			Element rootElement = (Element)doc.getRootElement();
			
			// Set the data
			setTemplateFieldData(rootElement, fieldData);
			
			// Ensure the root element has some content and assign it to the return variable
			if(rootElement.hasContent()) {
				// An empty string is returned when the root element has no content.
				mergedXml = XmlUtils.format(doc.asXML(), true, false);
			}
		} catch(DocumentException e) {
			throw new ZebraCardException(e.getLocalizedMessage());
		}
		
		return mergedXml;
	}

    /**
     * Returns the specified template data as XML data with the field=&quot;*&quot; attributes
     * uses to populate element values based on the data held in the <code>Map</code>.
     * @param templateData
     * @param fieldData
     * @return
     * @throws ZebraCardException
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public static String mergeTemplateDataAndFields(String templateData, Map<String, String> fieldData) throws ZebraCardException, IllegalArgumentException, IOException {
        String mergedXml = "";

        try {
            Document doc = parseXmlText(templateData);

            // Get the root element from the document
            Element rootElement = (Element)doc.getRootElement();

            // Set the data
            if(fieldData != null && !fieldData.isEmpty()){
                // With null or empty fieldData, the template text is not changed. Only the
                // formatted document is returned.
                setTemplateFieldData(rootElement, fieldData);
            }

            // Ensure the root element has some content and assign it to the return variable
            if(rootElement.hasContent()) {
                mergedXml = XmlUtils.format(doc.asXML(), true, false);
            }
        } catch(DocumentException e) {
            throw new ZebraCardException(e.getLocalizedMessage());
        }

        return mergedXml;
    }
	
	/**
	 * Sorts all <code>TemplatePrintType</code> data and assigns a <code>PrintType</code>(Color, Monochrome UV, etc)
	 * to each child element in the passed in <code>TemplatePrintType</code> list, separating ordered and unordered
	 * elements.
	 * @param templateSide
	 * @return <code>TemplatePrintData</code>
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	public static TemplatePrintData sortPrintData(TemplateSide templateSide) throws IllegalArgumentException, IllegalAccessException {
		// Initialize our return item
		TemplatePrintData templatePrintData = new TemplatePrintData();
		
		// Add the objects to the appropriate list
		addObjectsToLists(templatePrintData, templateSide.printTypes);
		
		// Return our sorted data
		return templatePrintData;
	}

    /**
     * Returns the extension of the specified file as a string or an empty string
     * @param s
     * @return
     */
	static String getExtension(String s) {
        String ext = "";
        int i = s.lastIndexOf('.');

        // A dot at index 0 or at the end yields no extension. For example, "card.XML" gives "xml",
        // while ".hidden" and "name." give "".
        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }

    /**
     * Returns the <code>PrintType</code> associated with the passed in <code>TemplatePrintType</code>
     * @param ttp
     * @return
     */
    static PrintType getTemplateObjectPrintType(TemplatePrintType ttp) {
        // Initialize our current printType to color as the default
        PrintType pt = PrintType.Color;
        
        // Determine the print type associated with the current item
        if(ttp.type != null && !ttp.type.isEmpty()) {
            // Assign variable for easy comparison to known types
            String s = ttp.type;
            
            // Determine the print type
            if(s.equalsIgnoreCase("color")) {
                // Color is also the result for a null, empty or unrecognised type. Matching
                // ignores case.
                pt = PrintType.Color;
            } else if(s.equalsIgnoreCase("mono") || s.equalsIgnoreCase("monochrome")) {
                // Both "mono" and "monochrome" map to MonoK.
                pt = PrintType.MonoK;
            } else if(s.equalsIgnoreCase("overlay")) {
                pt = PrintType.Overlay;
            } else if(s.equalsIgnoreCase("uv")) {
                // "uv" maps to MonoUV, not to a separate UV type.
                pt = PrintType.MonoUV;
            } else if(s.equalsIgnoreCase("helper")) {
                pt = PrintType.Helper;
            } else if(s.equalsIgnoreCase("inhibit")) {
                pt = PrintType.Inhibit;
            }
        }
        
        // Return the specified printType
        return pt;
    }


    /**
     * Utility method for converting xml doc into usable map object
     * @param xml
     * @return
     * @throws ZebraCardException
     */
    public static Map<String, String> convertXmlDataDocToMap(String xml) throws ZebraCardException {
        Map<String, String> dataMap = new HashMap<String, String>();
        Element rootElement = null;

        try {
            rootElement = parseXmlText(xml).getRootElement();
            xmlDataDocTreeWalk(rootElement, dataMap);
        } catch (DocumentException e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        }

        return dataMap;

    }

    /**
     * Keys are bare element and attribute names, so a repeated name at any depth overwrites
     * earlier entries, and the last one in document order wins. Unlike getTemplateFields, element
     * text is not trimmed here, so whitespace-only text is stored as is.
     */
    public static void xmlDataDocTreeWalk(Element field, Map<String, String> dataMap){

        // Check number of elements under the current node
        int elementCount = field.nodeCount();

        if(elementCount > 0){
            // Iterate over all elements under the current node
            for (int x = 0; x < elementCount; x++) {
                // Get the current element
                Node node = field.node(x);
                // Any text child, including indentation whitespace, causes all of its parent's
                // attributes to be copied into the map. This happens once per text child, so the
                // same values are put repeatedly.
                if (node instanceof DefaultText) {

                    Element p = ((DefaultText) node).getParent();


                    // Check to see if the current element has any attributes
                    int attCount = p.attributeCount();

                    // If the current element has attributes, iterate over each
                    if(attCount > 0) {
                        for(int i = 0; i < attCount; i++) {
                            Attribute attribute = p.attribute(i);

                            // Add attributes to the specified map
                            dataMap.put(attribute.getName(), attribute.getValue());
                        }
                    }
                } else if (node instanceof Element) {
                    // Get the element name and text
                    String name = node.getName();
                    // An element is recorded when it has direct text or no content at all.
                    // Elements that hold only child elements are skipped, but their children are
                    // still walked.
                    String text = node.getText();

                    // Make sure the element is not empty
                    if(!text.isEmpty() || !node.hasContent()) {
                        // Add the element text to the map
                        dataMap.put(name, text);
                    }
                    // Drill down to sub-elements
                    xmlDataDocTreeWalk((Element)node, dataMap);
                }
            }
        }

    }

    public static String addTemplateXmlExtension(String templateName){

        if(!StringUtils.isNullOrEmpty(templateName)){
            // Only a non-empty name without an extension gets ".xml" added. Null and empty names
            // are returned unchanged.
            if(FileUtils.getExtension(templateName).isEmpty()){
                templateName += ".xml";
            }
        }

        return templateName;
    }

    /**
     * Returns true if the specified file resolves to a location inside the specified directory
     * @param directory
     * @param file
     * @return
     * @throws IOException
     */
    private static boolean isWithinDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        if(!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // Canonical paths resolve ".." segments and symbolic links before comparing. The trailing
        // separator keeps a sibling such as "imageFiles2" from passing as a child of "imageFiles".
        // For example, "../templateFiles/a.xml" resolves outside the image directory and returns
        // false.
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Parses XML text with external entity and external DTD loading disabled
     * @param text
     * @return
     * @throws DocumentException
     */
    private static Document parseXmlText(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // These SAX features stop the parser from resolving external general entities,
            // external parameter entities and external DTDs named in the template text.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // Parser does not support these features; continue with its defaults
        }
        // The text is parsed from a String, so no byte decoding happens at this stage.
        return reader.read(new StringReader(text));
    }

}
