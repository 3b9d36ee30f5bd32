package com.zebra.sdk.common.card.template;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.template.ZebraTemplate;
import com.zebra.sdk.common.card.job.template.internal.Template;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.template.internal.TemplateGraphicsUtil;
import com.zebra.sdk.common.card.template.internal.TemplateHelperUtil;
import com.zebra.sdk.common.card.template.internal.TemplateMagUtil;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.card.utilities.internal.XmlUtils;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * This class is used to manage templates stored locally. Methods to save, 
 * delete and get templates data, generate templates, and to get a list of template fields 
 * are provided.
 * 
 */
public class ZebraCardTemplate implements ZebraTemplate {

  /**
   * Passed through to graphics generation only. It is not checked for null here, so file
   * management works without it.
   */
  private ZebraCardPrinter  genericPrinter = null;

  /**
   * The constructor takes a ZebraCardPrinter object. This printer is used
   * during template job generation.
   * 
   * @param printer
   *          the printer used for graphics data generation.
   */
  public ZebraCardTemplate(ZebraCardPrinter printer) {
    this.genericPrinter = printer;
  }

  /**
   * This method will store template data to template store location. The template is 
   * identified and retrieved by its name.
   *
   * @param templateName
   *          the template name of the stored template.
   * @param templateData
   *          the json or xml document containing the data that
   *          describes the template.
   * @throws IllegalArgumentException thrown if template name is null or empty,
   *                                  or if template data is invalid.
   * @throws IOException              Any i/o error occurred during template storage.
   * 
   */
  @Override
  public void saveTemplate(String templateName, String templateData) throws IllegalArgumentException, IOException {
    FileWriter tempFW = null;
    try {
      // Validate template name.
      TemplateHelperUtil.validateTemplateName(templateName);
      // The stored file always gets the template extension, whatever the data format.
      // getAllTemplateNames relies on this when it strips everything after the last dot.
      String templateFileName = TemplateHelperUtil.addTemplateXmlExtension(templateName);

      // Validate template data.
      TemplateHelperUtil.validateTemplateData(templateData);

      // Get template directory.
      File templateDir = TemplateHelperUtil.getTemplateDirectory();
      File newFile = new File(templateDir, templateFileName);
      // Existing templates are never overwritten; the caller must delete one before saving it
      // again under the same name.
      if (newFile.exists())
        throw new IllegalArgumentException("Template [" + templateName + "] already exists.");
      
      newFile.createNewFile();
      
      // Permissions are set on the empty file before any data is written to it.
      TemplateHelperUtil.grantReadWritePermissions(newFile);
      
      tempFW = new FileWriter(newFile);
      tempFW.write(templateData);
      tempFW.flush();
    } finally {
      // The writer is still null if validation or file creation throws, and closeQuietly accepts
      // that.
      IOUtils.closeQuietly(tempFW);
    }
  }

  /**
   * The method will delete a template from the template store location. The template is
   * identified and deleted using the template name.
   *
   * @param templateName
   *          the template name of the stored template.
   * @throws IllegalArgumentException     thrown if template name is null or empty.
   * @throws FileNotFoundException        thrown if template was not found
   * @throws IOException                  Any i/o error occurred during template deletion.
   * @throws ZebraCardException           thrown if any error during deletion.
   * 
   */
  @Override
  public void deleteTemplate(String templateName) throws IllegalArgumentException, ZebraCardException, IOException {
    TemplateHelperUtil.validateTemplateName(templateName);
    String templateFileName = TemplateHelperUtil.addTemplateXmlExtension(templateName);
    
    File templateDir = TemplateHelperUtil.getTemplateDirectory();
    File f = new File(templateDir, templateFileName);
    // A missing file raises FileNotFoundException, while a file that exists but cannot be removed
    // raises ZebraCardException.
    if (f.exists()) {
      if (!f.delete())
        throw new ZebraCardException("Failed to delete template [" + templateName + "]");
    }
    else
      throw new FileNotFoundException("Template [" + templateName + "] not found.");
  }

  /**
   * This method will retrieve a template from the template store location. The template 
   * is identified using the template name.
   *
   * @param templateName
   *          the template name of the template to be retrieved.
   * @return the template document containing the data describing the template and all
   *         its fields.
   * @throws IllegalArgumentException     thrown if template name is null or empty,
   *                                      or if template data is invalid.
   * @throws IOException                  Any i/o error occurred during template retrieval.
   * 
   */
  @Override
  public String getTemplate(String templateName) throws IllegalArgumentException, IOException {
    return TemplateHelperUtil.getTemplateData(templateName);
  }

  /**
   * This method returns all the templates names that exist on the template store location. 
   * In case of no templates found, the method will return an empty list of template names.
   *
   * @return a list containing all stored template names
   * 
   * @throws IOException                  Any i/o error occurred during template retrieval.
   * 
   */
  @Override
  public List<String> getAllTemplateNames() throws IOException {      
    List<String> templateNames = new ArrayList<String>();
    
    File templateDir = TemplateHelperUtil.getTemplateDirectory();
      // listFiles returns null when the path is not a readable directory, which gives an empty
      // list instead of an exception.
      if (templateDir.listFiles() != null)  {
        for(File f: templateDir.listFiles()) {
            if(f.isFile())
              templateNames.add(f.getName().substring(0, f.getName().lastIndexOf(".")));
        }
      }
    
    return templateNames;
  }
  
  /**
   * The method will return a list of field names revealed from the data
   * document so that they can be user specified.
   *
   * @param templateName
   *          the template name of the template to retrieve fields from.
   * @return a list containing all of the template fields described
   *         in the template data.
   * @throws IllegalArgumentException     thrown if template name is null or empty,
   *                                      or if template data is invalid.
   * @throws IOException                  Any i/o error occurred during template data retrieval.
   * @throws ZebraCardException           thrown if failed to get template data fields
   * 
   */
  @Override
  public List<String> getTemplateFields(String templateName) throws IllegalArgumentException, ZebraCardException, IOException {
    List<String> fieldNameList = new ArrayList<String>();
    
    try {
      TemplateHelperUtil.validateTemplateName(templateName);

      // The stored data is parsed as XML here. Any content that dom4j cannot parse surfaces as a
      // ZebraCardException, not an IllegalArgumentException.
      org.dom4j.Document templateDoc = DocumentHelper.parseText(getTemplate(templateName));
      org.dom4j.Element templateElement = templateDoc.getRootElement();

      TemplateHelperUtil.getTemplateFields(templateElement, fieldNameList);
    } catch (DocumentException de) {
      throw new ZebraCardException(de.getLocalizedMessage(), de);
    }

    return fieldNameList;
  }

  /**
   * This method will store template image to template image store location. The template 
   * image is identified and retrieved by its name.
   *
   * @param imageName
   *          the image name and extension, (ex. original.png).
   * @param imageData
   *          the image data packed in a byte array.
   * 
   * @throws IllegalArgumentException thrown if image data is invalid.
   * 
   * @throws IOException              Any i/o error occurred during template image storage.
   * 
   */
  @Override
  public void saveTemplateImage(String imageName, byte[] imageData) throws IOException, IllegalArgumentException {
    FileOutputStream tempFOS = null;
    
    try {
      // Validate template image name.
      TemplateHelperUtil.validateTemplateImageName(imageName);
      
      //Validate image data
      TemplateHelperUtil.validateTemplateImageData(imageData);
      
      //Add type to image name
      String imageType = FilenameUtils.getExtension(imageName);
      // FilenameUtils returns an empty string for a name without an extension, so in practice the
      // empty check is what triggers format detection.
      if(imageType == null || imageType.isEmpty()) {
        imageType = getImageType(imageData);
        
        // If the image format cannot be detected, the file is stored under the bare name with no
        // extension.
        if(!imageType.isEmpty())
          imageName += "." + imageType;
      }
      
      // Get template image directory.
      File templateImageDir = TemplateHelperUtil.getTemplateImageDirectory();
      File newFile = new File(templateImageDir, imageName);
      
      // Same rule as for templates: an image name that already exists, including any detected
      // extension, is rejected.
      if(newFile.exists())
        throw new IllegalArgumentException("Template image [" + imageName + "] already exists.");
      
      newFile.createNewFile();

      TemplateHelperUtil.grantReadWritePermissions(newFile);
      
      tempFOS = new FileOutputStream(newFile);
      tempFOS.write(imageData);
    } finally {
      // The stream is null when validation fails before the file is opened, which closeQuietly
      // tolerates.
      IOUtils.closeQuietly(tempFOS);
    }
  }
  
  /**
   * Detects the image format from the data itself, using the ImageIO readers registered at
   * runtime, and returns an empty string when none match.
   */
  private String getImageType(byte[] imageData) throws IOException {
    String imageType = "";
    InputStream imis = new ByteArrayInputStream(imageData);
    
    ImageInputStream iis = ImageIO.createImageInputStream(imis);
    try {
      Iterator<ImageReader> r = ImageIO.getImageReaders(iis);
      
      // When several readers match, the format name of the last one wins. The result stays empty
      // when no reader recognises the bytes.
      while(r.hasNext()){
        imageType = r.next().getFormatName();
      }
    } finally {
      if (iis != null)
        iis.close();
    }
    
    return imageType;
  }
  
  /**
   * This method will retrieve a template image data from the template store location. 
   * The template is identified using the image name.
   *
   * @param imageName
   *          the image name and extension of the image to be retrieved, (ex. original.png).
   *          
   * @return the image data packed in a byte array.
   * 
   * @throws IllegalArgumentException     thrown if image name is invalid.
   * @throws IOException                  Any i/o error occurred during template image retrieval.
   * 
   */
  @Override
  public byte[] getTemplateImageData(String imageName) throws IOException, IllegalArgumentException {
    return TemplateHelperUtil.getTemplateImageData(imageName);
  }

  /**
   * This method returns all the templates images names that exist on the template store location. 
   * In case of no template images found, the method will return an empty list of image names.
   *
   * @return a list containing all stored template image names
   * 
   * @throws IOException                  Any i/o error occurred during template images retrieval.
   * 
   */
  @Override
  public List<String> getAllTemplateImageNames() throws IOException {
    List<String> imageNames = new ArrayList<String>();
    
    File templateImageDir = TemplateHelperUtil.getTemplateImageDirectory();
    
    if (templateImageDir.listFiles() != null)  {
      for(File f: templateImageDir.listFiles()) {
        if(f.isFile())
          imageNames.add(f.getName());
      }
    }
    
    return imageNames;
  }
  
  /**
   * The method will delete a template image from the template image store location. The template 
   * image is identified and deleted using the image name.
   *
   * @param imageName
   *          the image name and extension of the image to be deleted, (ex. original.png).
   *          
   * @throws IllegalArgumentException     thrown if image name is invalid.
   * @throws FileNotFoundException        thrown if image was not found
   * @throws IOException                  Any i/o error occurred during template image deletion.
   * @throws ZebraCardException           thrown if any error during deletion.
   * 
   */
  @Override
  public void deleteTemplateImage(String imageName) throws ZebraCardException, IOException {
    // Validate template image name.
    TemplateHelperUtil.validateTemplateImageName(imageName);
    
    File templateImageDir = TemplateHelperUtil.getTemplateImageDirectory();
    File f = new File(templateImageDir, imageName);
    
    if (f.exists()) {
      // Mirrors deleteTemplate: not found and failed to delete are reported as different exception
      // types.
      if (!f.delete()) {
        throw new ZebraCardException("Failed to delete template image [" + imageName + "]");
      }
    }
    else
      throw new FileNotFoundException("Template image [" + imageName + "] not found.");
  }
  
  /**
   * This method takes template name and Map array of fields. The method will parse the given 
   * template's data and build the appropriate template job.
   *
   * @param templateName
   *          the template name of the stored template.
   * @param fields
   *          the string array of the fields and names belonging the template.
   * @return TemplateJob containing the generated job data.
   * @throws ZebraCardException thrown if template cannot be parsed.
   * @throws IOException        thrown if any I/O error occurred.
   * @throws SettingsException  thrown if setting is invalid.
   * @throws ConnectionException thrown if a connection error occurred.
   *
   * 
   */
  @Override
  public TemplateJob generateTemplateJob(String templateName, Map<String, String> fields) throws ConnectionException, SettingsException, ZebraCardException, IOException {

    TemplateJob templateJob = new TemplateJob();
    
    try {      
      // Take the given fields and merge with template to produce a well formed template data document.
      String documentData = null;
      // A "template" entry in the fields map overrides the templateName argument, so the caller's
      // data chooses which stored template is merged.
      if (fields != null && fields.containsKey("template"))
        templateName = fields.get("template");
      
      documentData = TemplateHelperUtil.mergeTemplateAndFields(templateName, fields);
      
      // A null or empty merge result is rejected here, so deserialization never sees an empty
      // document.
      if (StringUtils.isNullOrEmpty(documentData))
        throw new ZebraCardException("Error merging template data.");
      
      // The later steps all read from this one deserialized template and fill the same TemplateJob
      // in turn.
      Template template = TemplateHelperUtil.deserializeTemplate(documentData);

      // Set some print job properties.
      TemplateGraphicsUtil.populateTemplateJobInfo(template, templateJob);

      // Populate the job side information.
      TemplateGraphicsUtil.populateTemplateSideInfo(template, templateJob);
      
      // Populate the job graphics data.
      TemplateGraphicsUtil.populateGraphicsData(genericPrinter, template, templateJob);
      
      // Populate the job object magnetic encoding data.
      TemplateMagUtil.populateTemplateMagData(template, templateJob);

    } catch (IllegalAccessException iae) {
      throw new ZebraCardException(iae.getLocalizedMessage(), iae);
    }

    return templateJob;
  }
  
  /**
   * This method takes raw document data and Map array of fields. The method will parse the given
   * document and build the appropriate template job.
   *
   * @param dataDocument
   *          the string containing xml or json data.
   * @param fields
   *          the string array of the fields and names belonging to the template.
   * @return TemplateJob containing the generated job data.
   * @throws ZebraCardException thrown if template cannot be parsed.
   * @throws IOException        thrown if any i/o error occurred.
   * @throws SettingsException  thrown if setting is invalid.
   * @throws ConnectionException thrown if a connection error occurred.
   *
   * 
   */
  @Override
  public TemplateJob generateTemplateDataJob(String dataDocument, Map<String, String> fields) throws ConnectionException, SettingsException, ZebraCardException, IOException {

    TemplateJob templateJob = new TemplateJob();
    
    try {
      // Take the given fields and merge with template to produce a well formed template data document.
      String documentData = null;
      
      documentData = TemplateHelperUtil.mergeTemplateDataAndFields(dataDocument, fields);
      
      // As in generateTemplateJob, an empty merge result stops the job before deserialization.
      if (StringUtils.isNullOrEmpty(documentData))
        throw new ZebraCardException("Error merging template data.");
      
      Template template = TemplateHelperUtil.deserializeTemplate(documentData);

      // Set some print job properties.
      TemplateGraphicsUtil.populateTemplateJobInfo(template, templateJob);

      // Populate the job side information.
      TemplateGraphicsUtil.populateTemplateSideInfo(template, templateJob);
      
      // Populate the job graphics data.
      TemplateGraphicsUtil.populateGraphicsData(genericPrinter, template, templateJob);
      
      // Populate the job object magnetic encoding data.
      TemplateMagUtil.populateTemplateMagData(template, templateJob);

    } catch (IllegalAccessException iae) {
      throw new ZebraCardException(iae.getLocalizedMessage(), iae);
    }

    return templateJob;
  }

  /**
   * This method takes a xml or json data document
   * and provides a map of fields and their binding fields.
   *
   * @param dataDocument
   *        the template data in either xml or json format to retrieve fields from.
   * @return a map containing all the fields and their field names.
   * @throws ZebraCardException thrown when the document cannot be parsed.
   * @throws IllegalArgumentException thrown when dataDocument is not valid xml or json.
   *
   */
  @Override
  @SuppressWarnings("unchecked")
  public Map<String,String> convertDataDocumentToDataMap(String dataDocument) throws IllegalArgumentException, ZebraCardException {
    Map<String, String> documentDataMap = new HashMap<String, String>();

    // A null or empty document is rejected before any format detection.
    if (!StringUtils.isNullOrEmpty(dataDocument)) {
      // Create the appropriate deserializer based on data.
      if (isValidJson(dataDocument.getBytes())) {
        // Json deserializer.
        try {
          TypeReference<Map<String, String>> typeReference = new TypeReference<Map<String, String>>() {
          };
          ObjectMapper mapper = JacksonObjectMapperFactory.getInstance();
          // Any Jackson failure, including a value that cannot be read as a string, is rethrown as
          // ZebraCardException.
          documentDataMap = (Map<String, String>) mapper.readValue(dataDocument, typeReference);
        } catch (Exception e) {
          throw new ZebraCardException(e.getLocalizedMessage(), e);
        }
      }
      else if (XmlUtils.isValidXml(dataDocument))
        documentDataMap = TemplateHelperUtil.convertXmlDataDocToMap(dataDocument);
      else
        throw new IllegalArgumentException("Unknown data format.");
    }
    else
      throw new IllegalArgumentException("Invalid [dataDocument] value.");

    return documentDataMap;
  }

  /**
   * Returns true only if the bytes parse as a JSON object whose values map to strings.
   */
  private boolean isValidJson(byte[] documentBytes) {
    boolean valid = false;
    // This check uses a new default ObjectMapper rather than the factory instance used for the
    // real read, so it runs under default Jackson settings.
    ObjectMapper objectMapper = new ObjectMapper();
    TypeReference<Map<String, String>> typeReference = new TypeReference<Map<String, String>>() {
    };
    try {

      // The parsed map is discarded. Only whether the parse succeeds matters, and any exception
      // means the document is not treated as JSON.
      objectMapper.readValue(documentBytes, typeReference);

      valid = true;
    } catch (Exception e) {
    }

    return valid;
  }
}
