package com.zebra.sdk.common.card.commandline.commands.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.common.card.template.ZebraCardTemplate;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * The TemplateCommand class is for performing template-based operations.
 */
public class TemplateCommand extends Command {
  /** The index of the device address argument used for printing operations. */
  private static final int CONNECTION_ARG_INDEX = 0;
  
  /** 
   * Timeout to detect a potential jam error 
   */ 
  private static final int CARD_FEED_TIMEOUT = 30000; // Value is in milliseconds

  /**
   * Default constructor
   */
  public TemplateCommand() {
    // run() checks the supplied options against this list, so every option the command reads must
    // be added here.
    options.add(ZebraCardCommandConstants.TEMPLATE_GET_TEMPLATE_NAMES);
    options.add(ZebraCardCommandConstants.TEMPLATE_GET_IMAGE_NAMES);
    options.add(ZebraCardCommandConstants.TEMPLATE_STORE_FILE);
    options.add(ZebraCardCommandConstants.TEMPLATE_DELETE_FILE);
    options.add(ZebraCardCommandConstants.TEMPLATE_GET_FIELD_NAMES);
    options.add(ZebraCardCommandConstants.TEMPLATE_PRINT_JOB);
    options.add(ZebraCardCommandConstants.TEMPLATE_FILE_NAME);
    options.add(ZebraCardCommandConstants.TEMPLATE_FILE_PATH);
    options.add(ZebraCardCommandConstants.TEMPLATE_FIELD_DATA);
    options.add(ZebraCardCommandConstants.TEMPLATE_FIELD_DATA_PATH);
    options.add(ZebraCardCommandConstants.TEMPLATE_IMAGE_NAME);
    options.add(ZebraCardCommandConstants.TEMPLATE_IMAGE_PATH);
    options.add(ZebraCardCommandConstants.QUANTITY_OPTION);
    options.add(ZebraCardCommandConstants.XML_OPTION);
    options.add(ZebraCardCommandConstants.JSON_OPTION);
    options.add(ZebraCardCommandConstants.SAVE_OPTION);
    options.add(ZebraCardCommandConstants.TCP_OPTION);
    options.add(ZebraCardCommandConstants.USB_OPTION);
  }

  @Override
  public void run(ParsedArguments arguments) throws Exception {
    // check if the options are valid
    if (!Utilities.checkCommandOptions(options, arguments)) {
      throw new IllegalArgumentException("Invalid argument supplied.");
    }

    Connection connection = null;
    ZebraCardPrinter printer = null;
    ZebraCardGraphics graphics = null;
    
    try {
      String templateName = arguments.getOptionArgument(ZebraCardCommandConstants.TEMPLATE_FILE_NAME);
      String templateFilePath = arguments.getOptionArgument(ZebraCardCommandConstants.TEMPLATE_FILE_PATH);
      String imageName = arguments.getOptionArgument(ZebraCardCommandConstants.TEMPLATE_IMAGE_NAME);
      String imageFilePath = arguments.getOptionArgument(ZebraCardCommandConstants.TEMPLATE_IMAGE_PATH);
      String fieldData = arguments.getOptionArgument(ZebraCardCommandConstants.TEMPLATE_FIELD_DATA);
      String fieldDataPath = arguments.getOptionArgument(ZebraCardCommandConstants.TEMPLATE_FIELD_DATA_PATH);
      String saveFilePath = arguments.getOptionArgument(ZebraCardCommandConstants.SAVE_OPTION);
      String address = arguments.getArg(CONNECTION_ARG_INDEX);
      // The list, store and delete branches use this instance, built without a printer. The print
      // branch builds its own instance bound to the connected printer.
      ZebraCardTemplate template = new ZebraCardTemplate(null);
      
      // The order of these checks sets the precedence when several action options are supplied.
      // Only the first one present runs. If none is present, run returns without doing anything
      // and without an error.
      if (arguments.containsOption(ZebraCardCommandConstants.TEMPLATE_GET_FIELD_NAMES)) {
        getTemplateFieldsNames(arguments, saveFilePath, template);
        
      } else if (arguments.containsOption(ZebraCardCommandConstants.TEMPLATE_GET_TEMPLATE_NAMES)) {
        getTemplateFileNames(saveFilePath, template);
        
      } else if (arguments.containsOption(ZebraCardCommandConstants.TEMPLATE_GET_IMAGE_NAMES)) {
        getTemplateImageNames(saveFilePath, template);
        
      } else if (arguments.containsOption(ZebraCardCommandConstants.TEMPLATE_STORE_FILE)) {
        saveTemplateFile(templateName, templateFilePath, imageName, imageFilePath, template);
        
      } else if (arguments.containsOption(ZebraCardCommandConstants.TEMPLATE_DELETE_FILE)) {
        deleteTemplateFile(templateName, imageName, template);
      
      } else if (arguments.containsOption(ZebraCardCommandConstants.TEMPLATE_PRINT_JOB)) {
        // The device address is only needed for printing. The optional argument range lets the
        // other actions run without it.
        if (address == null) {
          throw new IllegalArgumentException("Must specify the device address");
        }
        Utilities.removeNonCardConnectionClassses();
        connection = ConnectionBuilder.build(getConnectionFromArgs(arguments, address));
        connection.open();
        printer = ZebraCardPrinterFactory.getInstance(connection);
        // If the printer is not ready, nothing is printed and run returns normally. The finally
        // block still releases the printer and connection.
        if (Utilities.isPrinterReady(this, printer)) {
          // The copies option is checked before any template or field data file is read.
          Integer quantity = Utilities.isCopiesOptionValid(arguments);
          ZebraCardTemplate printerTemplate = new ZebraCardTemplate(printer);
          // Arguments are evaluated left to right. The template file and the field data file are
          // read, and the field data is parsed, before generateTemplateJob decides between a
          // stored name and template data. A bad path therefore fails with an IOException even
          // when a stored template name is given.
          TemplateJob templateJob = generateTemplateJob(
              arguments.getOptionArgument(ZebraCardCommandConstants.TEMPLATE_PRINT_JOB),
              printerTemplate,
              getTemplateData(templateFilePath),
              getTemplateFieldDataMap(getTemplateFieldData(fieldData, fieldDataPath), printerTemplate));

          // A null job ends the command with an exception rather than sending nothing to the
          // printer.
          if (templateJob != null) {
            graphics = new ZebraCardGraphics(printer);
            // The returned job id is the only handle used for polling and for cancelling the job.
            int jobId = printer.printTemplate(quantity, templateJob);
            verboseFormatPrint("Received job id value of %d%n", jobId);
            pollJobStatus(printer, jobId);
          } else {
            throw new Exception("Error generating template job");
          }
        }
        
      }
      
    } catch (Exception e) {
      // The exception is rethrown unchanged after this line, so callers see the original type and
      // message.
      verbosePrint("");
      throw e;
    } finally {
      // Released in reverse order of creation: graphics, then printer, then the connection they
      // use. Each is null-checked because an exception can occur before any of them is created.
      if (graphics != null) {
        graphics.close();
      }
      if (printer != null) {
        printer.destroy();
      }
      if (connection != null) {
        connection.close();
      }
    }
  }
  
  /**
   * Creates a TemplateJob based on the provided parameters. If provided a template
   * file name, will generate the job with the stored template. If no file name is provided,
   * the provided template data will be used instead. At least one of the file name 
   * or template data parameters must be provided.
   * 
   * @param templateFileName the template file name
   * @param printer a template instance bound to a connected printer
   * @param templateData the template data
   * @param fieldDataMap a map of template data field names and values for template data
   * @return a TemplateJob containing data of a template
   * @throws ConnectionException if there is an error communicating with the printer
   * @throws SettingsException if there is an error with the printer settings
   * @throws ZebraCardException if the file has not been previously stored in the printer's memory, or
   * if there is an error with the provided template data
   * @throws IOException if there is an I/O error
   */
  private TemplateJob generateTemplateJob(String templateFileName, ZebraCardTemplate printer, String templateData, Map<String, String> fieldDataMap) 
      throws ConnectionException, SettingsException, ZebraCardException, IOException {
    TemplateJob templateJob = null;
    // A template name takes precedence. When a name and a template file path are both given, the
    // file contents are read but ignored.
    if (templateFileName != null) {
      // a template file name has been provided, so template has already been stored
      verboseFormatPrint("Generating print job from template %s%n", templateFileName);
      templateJob = printer.generateTemplateJob(templateFileName, fieldDataMap);
      
    } else if (templateData != null && !templateData.isEmpty()) {
      // no template file name was provided, so no stored template exists for merging
      verbosePrint("Generating print job from template data%");
      // The caller passes an empty string when no template path was given, so a missing path and
      // an empty file both end in the exception below.
      templateJob = printer.generateTemplateDataJob(templateData, fieldDataMap);
    
    } else {
      throw new IllegalArgumentException("Must specify a template file name or template data");
    }
    return templateJob;
  }

  /**
   * Saves the template or image based on the values provided. Will give preference to
   * template file values over image file values.
   * 
   * @param templateFileName the template file name
   * @param templateFilePath the template file path
   * @param templateImageName the template image file name
   * @param templateImagePath the template image file path
   * @param printer a template instance
   * @throws FileNotFoundException if the provided template or image path does not exist
   * @throws IOException if there is an I/O error trying to read or save a file
   */
  private void saveTemplateFile(String templateFileName, String templateFilePath, String templateImageName, 
      String templateImagePath, ZebraCardTemplate printer) throws IOException {
    // The path decides between template and image, and the name is checked second. A template path
    // given with only an image name fails with "Must specify a template name." instead of storing
    // the image.
    if (templateFilePath != null) {
      if (templateFileName != null) {
        verboseFormatPrint("Reading template file %s...%n", templateFilePath);
        String templateData = FileUtils.readFileToString(new File(templateFilePath));
        verboseFormatPrint("Saving template file %s%n", templateFileName);
        printer.saveTemplate(templateFileName, templateData);
      } else {
        throw new IllegalArgumentException("Must specify a template name.");
      }
    } else if (templateImagePath != null) {
      if (templateImageName != null) {
        verboseFormatPrint("Reading image file %s...%n", templateImagePath);
        byte[] imageData = FileUtils.readFileToByteArray(new File(templateImagePath));
        verboseFormatPrint("Saving image file with name '%s'%n", templateImageName);
        printer.saveTemplateImage(templateImageName, imageData);
      } else {
        throw new IllegalArgumentException("Must specify a image name.");
      }
    } else {
      throw new IllegalArgumentException("Must specify a template or image file path");
    }
  }
  
  /**
   * Deletes the template or image based on the values provided. Will give preference to
   * template file values over image file values.
   * 
   * @param templateFileName the template file name
   * @param templateImageName the template image file name
   * @param printer a template instance
   * @throws ZebraCardException if the template file does not exist
   * @throws IOException if there is an I/O error trying to delete a file
   */
  private void deleteTemplateFile(String templateFileName, String templateImageName, ZebraCardTemplate printer)
      throws ZebraCardException, IOException {
    // A template name wins. When both names are given, only the template is deleted and the image
    // is kept.
    if (templateFileName != null) {
      verboseFormatPrint("Deleting stored template file %s%n", templateFileName);
      printer.deleteTemplate(templateFileName);
    } else if (templateImageName != null) {
      verboseFormatPrint("Deleting stored image file %s%n", templateImageName);
      printer.deleteTemplateImage(templateImageName);
    } else {
      throw new IllegalArgumentException("Must specify a template or image name");
    }
  }
  
  /**
   * Retrieves the data field names of a template and prints them out or writes
   * them to the provided file path.
   * 
   * @param arguments command options and arguments
   * @param filePath the file path to write the template field names to
   * @param printer a template instance
   * @throws ZebraCardException if there is an error with retrieving the template field names
   * @throws IOException if there is an I/O error reading or writing the data
   * @throws SettingsException if there is an error writing the field names
   */
  private void getTemplateFieldsNames(ParsedArguments arguments, String filePath, ZebraCardTemplate printer) 
      throws ZebraCardException, IOException, SettingsException {
    String templateName = arguments.getOptionArgument(ZebraCardCommandConstants.TEMPLATE_GET_FIELD_NAMES);
    verboseFormatPrint("Reading field names from stored template name %s...%n", templateName);
    List<String> fieldNames = printer.getTemplateFields(templateName);
    // The empty case is written to System.out directly. Found names are shown only through
    // verbosePrint or written to the save file.
    if (fieldNames.isEmpty()) {
      System.out.println("No field names found in template");
    } else if (filePath != null) {
      writeFieldDataToFile(arguments, filePath, templateName, fieldNames);
    } else {
      for (String fieldName : fieldNames) {
        verbosePrint(fieldName);
      }
    }
  }
  
  /**
   * Converts the provided field names into a map and then writes it to the provided file as JSON or XML.
   * 
   * @param arguments command arguments
   * @param filePath the file to write to
   * @param templateName the template file name
   * @param fieldNames the list of field names to write to a file
   * @throws JsonProcessingException if there is an error in parsing the map to JSON
   * @throws IOException if there is an I/O error writing the file
   * @throws SettingsException if there is an error converting the map to XML
   */
  private void writeFieldDataToFile(ParsedArguments arguments, String filePath, String templateName, List<String> fieldNames)
      throws JsonProcessingException, IOException, SettingsException {
    Map<String, String> fieldMap = convertListToMap(fieldNames);
    // JSON is written only when the JSON option is present. Every other case, including neither
    // option, produces XML.
    if (arguments.containsOption(ZebraCardCommandConstants.JSON_OPTION)) {
      verboseFormatPrint("Saving field names from template '%s' to file %s as JSON%n", templateName, filePath);
      // A trailing newline is appended to the JSON. The XML branch writes the converted string as
      // returned.
      String json = JacksonObjectMapperFactory.getInstance().enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(fieldMap) +"\n";
      FileUtils.write(new File(filePath), json);
    } else {
      verboseFormatPrint("Saving field names from template %s to file %s as XML%n", templateName, filePath);
      String xml = Utilities.convertMapToXml("data", fieldMap);
      FileUtils.write(new File(filePath), xml);
    }
  }
  
  /**
   * Converts a List of template fieldnames into a Map with fieldnames 
   * as both the key and the value.
   * 
   * @param fieldNames the fieldnames to add to the map
   * @return a Map holding the fieldnames for keys and values
   */
  private Map<String, String> convertListToMap(List<String> fieldNames) {
    // LinkedHashMap keeps the field order returned by the printer in the written file. Duplicate
    // names collapse into one entry, e.g. [first, last, first] gives {first=first, last=last}.
    Map<String, String> fieldMap = new LinkedHashMap<String, String>();
    for (String fieldName : fieldNames) {
      fieldMap.put(fieldName, fieldName);
    }
    return fieldMap;
  }
  
  /**
   * Gets a list of the names of all template images stored on the printer. Will print
   * the list or write it to the provided file path.
   * 
   * @param filePath the file to write image file names to
   * @param printer a template instance
   * @throws IOException if there is an I/O error writing the data to a file
   */
  private void getTemplateImageNames(String filePath, ZebraCardTemplate printer) throws IOException {
    verbosePrint("Reading stored image file names...");
    List<String> imageNames = printer.getAllTemplateImageNames();
    if (imageNames.isEmpty()) {
      System.out.println("No image files found");
    } else if (filePath != null) {
      verboseFormatPrint("Saving image file names to file %s%n", filePath);
      FileUtils.writeLines(new File(filePath), imageNames);
    } else {
      for (String image : imageNames) {
        verbosePrint(image);
      }
    }
  }
  
  /**
   * Gets a list of the names of all template files stored on the printer. Will print
   * the list or write it to the provided file path.
   * 
   * @param filePath the file to write template file names to
   * @param printer a template instance
   * @throws IOException if there is an I/O error writing the data to a file
   */
  private void getTemplateFileNames(String filePath, ZebraCardTemplate printer) throws IOException {
    verbosePrint("Reading stored template file names...");
    List<String> templateNames = printer.getAllTemplateNames();
    if (templateNames.isEmpty()) {
      System.out.println("No template files found");
    } else if (filePath != null) {
      verboseFormatPrint("Saving template file names to file %s%n", filePath);
      FileUtils.writeLines(new File(filePath), templateNames);
    } else {
      for (String template : templateNames) {
        verbosePrint(template);
      }
    }
  }
  
  /**
   * Creates a Map of template field data names and values from the provided data field string.
   * 
   * @param fieldData the template data field string
   * @param printer a template instance
   * @return a Map containing template data field names as keys and related field values, or null if no field data was provided
   * @throws ZebraCardException if there is an error in parsing the data field string
   */
  private Map<String, String> getTemplateFieldDataMap(String fieldData, ZebraCardTemplate printer) throws ZebraCardException {
    Map<String, String> dataFieldMap = null;
    // With no field data the map stays null, and that null is passed on to job generation.
    if (fieldData != null) {
      verbosePrint("Converting template field data to data map");
      dataFieldMap = printer.convertDataDocumentToDataMap(fieldData);
    }
    return dataFieldMap;
  }
  
  /**
   * Returns the data field string for a template. If a field data file path is provided, will
   * retrieve the data from that file instead.
   * 
   * @param fieldData the data field string
   * @param fieldDataPath the template data field file path
   * @return the data field string, or null if none was provided
   * @throws IOException if there is an I/O error trying to read the data file
   */
  private String getTemplateFieldData(String fieldData, String fieldDataPath) throws IOException {
    // A field data file takes precedence over inline field data. When both are given, the inline
    // value is discarded.
    if (fieldDataPath != null) {
      verboseFormatPrint("Reading field data file %s%n", fieldDataPath);
      fieldData = FileUtils.readFileToString(new File(fieldDataPath));
    }
    return fieldData;
  }
  
  /**
   * Returns the template data. If template path is provided, will return the file data.
   * 
   * @param templatePath the template file path
   * @return a string containing the template data
   * @throws IOException if there is an I/O error trying to read the data file
   */
  private String getTemplateData(String templatePath) throws IOException {
    // Starts as an empty string rather than null, so generateTemplateJob can apply its isEmpty
    // check to "no path given" as well.
    String templateData = "";
    if (templatePath != null) {
      verboseFormatPrint("Reading template file %s%n", templatePath);
      templateData = FileUtils.readFileToString(new File(templatePath));
    }
    return templateData;
  }

  @Override
  public String getCommandName() {
    return "template";
  }

  @Override
  public String getDescription() {
    return "Builds and executes template based jobs";
  }

  @Override
  protected Range getExpectedArgRange() {
    // The one optional positional argument is the printer address, read at CONNECTION_ARG_INDEX.
    // Only the print action requires it.
    return ZebraCardCommandConstants.ONE_OPTIONAL_ARG_RANGE;
  }

  @Override
  public String getHelpMessage() {
    String format = String.format("usage: %s %s <printer> [<options>]%n", "java -jar zsdk_card_api.jar", getCommandName());
    return getDefaultHelpWithCustomUsage(format);
  }

  @Override
  public String getExamples() {
    StringBuilder examples = new StringBuilder();
    examples.append("Store a template file\n");
    examples.append(String.format("\t%s %s --%s --%s MyTemplate --%s /path/to/myTemplate.xml%n", "java -jar zsdk_card_api.jar", getCommandName(),
        ZebraCardCommandConstants.TEMPLATE_STORE_FILE.getLongName(), ZebraCardCommandConstants.TEMPLATE_FILE_NAME.getLongName(), ZebraCardCommandConstants.TEMPLATE_FILE_PATH.getLongName()));
    examples.append("Store a template image file, using verbose mode\n");
    examples.append(String.format("\t%s %s --%s --%s MyTemplateImage --%s /path/to/myTemplateImage.bmp --%s%n", "java -jar zsdk_card_api.jar", getCommandName(),
        ZebraCardCommandConstants.TEMPLATE_STORE_FILE.getLongName(), ZebraCardCommandConstants.TEMPLATE_IMAGE_NAME.getLongName(), ZebraCardCommandConstants.TEMPLATE_IMAGE_PATH.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Delete a template file\n");
    examples.append(String.format("\t%s %s --%s --%s MyTemplate%n", "java -jar zsdk_card_api.jar", getCommandName(),
        ZebraCardCommandConstants.TEMPLATE_DELETE_FILE.getLongName(), ZebraCardCommandConstants.TEMPLATE_FILE_NAME.getLongName()));
    examples.append("Delete a template image file, using verbose mode\n");
    examples.append(String.format("\t%s %s --%s --%s MyTemplateImage --%s%n", "java -jar zsdk_card_api.jar", getCommandName(),
        ZebraCardCommandConstants.TEMPLATE_DELETE_FILE.getLongName(), ZebraCardCommandConstants.TEMPLATE_IMAGE_NAME.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Retrieve the list of stored template file names and save them locally\n");
    examples.append(String.format("\t%s %s --%s --%s /path/to/storedTemplateFileNames.txt%n", "java -jar zsdk_card_api.jar", getCommandName(),
        ZebraCardCommandConstants.TEMPLATE_GET_TEMPLATE_NAMES.getLongName(), ZebraCardCommandConstants.SAVE_OPTION.getLongName()));
    examples.append("Retrieve the list of stored template image file names, using verbose mode\n");
    examples.append(String.format("\t%s %s --%s --%s%n", "java -jar zsdk_card_api.jar", getCommandName(),
        ZebraCardCommandConstants.TEMPLATE_GET_IMAGE_NAMES.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Retrieve the data field names from a stored template and save them locally as XML, using verbose mode\n");
    examples.append(String.format("\t%s %s --%s MyTemplate --%s --%s /path/to/myTemplateFieldNames.txt --%s%n", "java -jar zsdk_card_api.jar", getCommandName(),
        ZebraCardCommandConstants.TEMPLATE_GET_FIELD_NAMES.getLongName(), ZebraCardCommandConstants.XML_OPTION.getLongName(),
        ZebraCardCommandConstants.SAVE_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Print a template file with no field data via TCP, using verbose mode\n");
    examples.append(String.format("\t%s %s 1.2.3.4 --%s --%s /path/to/myTemplate.xml --%s --%s%n", "java -jar zsdk_card_api.jar", getCommandName(),
        ZebraCardCommandConstants.TEMPLATE_PRINT_JOB.getLongName(), ZebraCardCommandConstants.TEMPLATE_FILE_PATH.getLongName(), ZebraCardCommandConstants.TCP_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Merge a template data fields file with a stored template and print via USB, using verbose mode\n");
    examples.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s MyTemplate --%s /path/to/myTemplateFieldData.txt --%s%n", 
        "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.TEMPLATE_PRINT_JOB.getLongName(), ZebraCardCommandConstants.TEMPLATE_FIELD_DATA_PATH.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Merge XML formatted template field data with a stored template and print via TCP, using verbose mode\n");
    examples.append(String.format("\t%s %s 1.2.3.4 --%s MyTemplate --%s \"<data><firstName>Jane</firstName><lastName>Doe</lastName><email>jdoe@mail.example</email></data>\" --%s --%s%n", 
        "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.TEMPLATE_PRINT_JOB.getLongName(), ZebraCardCommandConstants.TEMPLATE_FIELD_DATA.getLongName(), 
        ZebraCardCommandConstants.TCP_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Merge JSON formatted template field data with a stored template and print via USB, using verbose mode\n");
    examples.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s MyTemplate --%s \"{\\\"firstName\\\": \\\"Jane\\\", \\\"lastName\\\": \\\"Doe\\\", \\\"email\\\": \\\"jdoe@mail.example\\\"}\" --%s --%s%n", 
        "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.TEMPLATE_PRINT_JOB.getLongName(), ZebraCardCommandConstants.TEMPLATE_FIELD_DATA.getLongName(), 
        ZebraCardCommandConstants.USB_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    return examples.toString();
  }

  /**
   * Polls the job status of a card so command line users know when a card has been fed, the position of the card,
   * and when the print is complete. Cancels print jobs that are stuck waiting for a card to be fed
   * for longer than the card feed timeout.
   * 
   * @param printer
   *      A connected ZebraCardPrinter
   * @param jobId
   *      The job identifier for the card that is being polled
   * @throws ConnectionException
   * @throws ZebraCardException
   * @throws ZebraIllegalArgumentException
   */
  protected void pollJobStatus(ZebraCardPrinter printer, int jobId) throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException {
    verboseFormatPrint("Polling status for job id %d...%n", jobId);
    boolean isJobComplete = false;
    // Taken once before the loop and never reset, so CARD_FEED_TIMEOUT limits total polling time
    // for the feeding and alarm cases only.
    long waitForCardFeedStartTime = System.currentTimeMillis();
    // The loop ends only through one of the branches below. A job that stays in_progress at a card
    // position other than feeding keeps being polled once per second.
    while (!isJobComplete) {
      JobStatusInfo status = printer.getJobStatus(jobId);
      // A description is appended only for a positive value. A zero value is shown as the bare
      // number.
      String alarmMsg = status.alarmInfo.value > 0 ? " (" + status.alarmInfo.description + ")" : "";
      String errorMsg = status.errorInfo.value > 0 ? " (" + status.errorInfo.description + ")" : "";
      verboseFormatPrint("Job %d: status:%s, mag:%s, alarm:%d%s, error:%d%s%n", jobId,
        status.printStatus, status.magneticEncoding, status.alarmInfo.value, alarmMsg, status.errorInfo.value, errorMsg);

      // Checked first, so a card reported at either smart-card station ends polling even when the
      // same status also carries an error value or a print status other than done_ok.
      if (status.contactSmartCard.contains("station") || status.contactlessSmartCard.contains("station")) {
        isJobComplete = true;
      } else if (status.printStatus.contains("done_ok")) {
        isJobComplete = true;
      } else if (status.printStatus.contains("error") || status.printStatus.contains("cancelled")) {
        System.out.println("The job encountered an error [" + status.errorInfo.description + "] and was cancelled.");
        isJobComplete = true;
      } else if (status.errorInfo.value > 0) {
        System.out.println("The job encountered an error [" + status.errorInfo.description + "] and was cancelled.");
        printer.cancel(jobId);
        isJobComplete = true;
      } else if (
          (
            (status.printStatus.contains("in_progress") && status.cardPosition.contains("feeding")) ||
            (status.printStatus.contains("alarm_handling") && status.alarmInfo.value == 4001)
          ) &&
          (System.currentTimeMillis() > (waitForCardFeedStartTime + CARD_FEED_TIMEOUT))) {
        // Both timeout conditions are measured from the start of polling, not from when feeding
        // began. A card that starts feeding 25 s after polling starts is cancelled on the first
        // poll after 30 s, about 5 s later. With one poll per second, the cancel can land up to
        // about a second plus one status request after the deadline.
        System.out.println("The job timed out waiting for a card and was cancelled.");
        printer.cancel(jobId);
        isJobComplete = true;
      }
      
      if (!isJobComplete) {
        // Sleeps only while the job is still running, so a finished job returns without an extra
        // second of delay.
        Sleeper.sleep(1000);
      }
    }
  }
}
