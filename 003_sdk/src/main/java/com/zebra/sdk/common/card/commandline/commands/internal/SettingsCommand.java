/*
 * Implements the "settings" command, which reads or changes one device or job setting on a card
 * printer, or dumps every device or job setting, and writes the result to standard output or to a
 * save file. run checks the options, opens the connection and the printer, opens the output
 * stream, then hands off to jobSettings or deviceSettings. Those helpers return a map only when
 * they fetched every setting, and run then formats that map as XML, JSON or "key - value" lines.
 * Single gets and job-setting sets write to the stream themselves. The stream, the printer and the
 * connection are released in run's finally block.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.Range;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SettingsCommand extends Command {
  /**
   * Index 0 is the printer connection string. Index 1 is a settings file path, which is read only
   * when the set option is present.
   */
  private static final int CONNECTION_ARG_INDEX = 0;
  private static final int SETTINGS_FILE_PATH_ARG_INDEX = 1;

  /**
   * Constructor for this command. It contains a list of valid options.
   */
  public SettingsCommand() {
    // Grab any options associated with this command
    options.add(ZebraCardCommandConstants.DEVICE_OPTION);
    options.add(ZebraCardCommandConstants.JOB_SETTINGS_OPTION);
    options.add(ZebraCardCommandConstants.SET_OPTION);
    options.add(ZebraCardCommandConstants.XML_OPTION);
    options.add(ZebraCardCommandConstants.JSON_OPTION);
    options.add(ZebraCardCommandConstants.SAVE_OPTION);
    options.add(ZebraCardCommandConstants.TCP_OPTION);
    // This options list is what run hands to Utilities.checkCommandOptions before it connects.
    options.add(ZebraCardCommandConstants.USB_OPTION);
  }
  
  @Override
  public String getCommandName() {
    return "settings";
  }

  @Override
  public String getDescription() {
    return "Sets or gets the printer's settings";
  }

  @Override
  public void run(ParsedArguments arguments) throws Exception {
    Connection connection = null;
    ZebraCardPrinter printer = null;
    OutputStream outputStream = null;
    
    // The check runs before the try block, so a rejected invocation never opens a connection or
    // creates a save file.
    if (!Utilities.checkCommandOptions(options, arguments)) {
      throw new IllegalArgumentException("Invalid argument supplied.");
    }
    try {
      Utilities.removeNonCardConnectionClassses();
      // The connection string is built from positional argument 0 together with the parsed
      // arguments by the inherited getConnectionFromArgs.
      String connectionUrl = getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX));
      connection = ConnectionBuilder.build(connectionUrl);
      connection.open();
      printer = ZebraCardPrinterFactory.getInstance(connection);
      // The map starts empty so that jobSettings can still record a newly set value when no
      // settings file was given.
      Map<String, String> userSettingsMap = new LinkedHashMap<String, String>();
      Map<String, String> currentSettingsMap = null;
      if (arguments.containsOption(ZebraCardCommandConstants.SET_OPTION)) {
        // Only with the set option is positional argument 1 loaded as a file. For example,
        // "settings printer my.xml --job-setting card.destination --set Hold" loads my.xml, and
        // jobSettings then adds card.destination.
        userSettingsMap = getUserSettingsMap(arguments);
      }
      // The stream is opened before the dispatch because the single-setting paths write to it
      // directly. With the save option, the file is created or truncated even if a later printer
      // call throws.
      outputStream = getOutputStream(arguments);
      // The job-settings option wins, so when both the job and device options are given, the
      // device option is never consulted.
      if (arguments.containsOption(ZebraCardCommandConstants.JOB_SETTINGS_OPTION)) {
        currentSettingsMap = jobSettings(arguments, printer, currentSettingsMap, userSettingsMap, outputStream);
      } else {
        currentSettingsMap = deviceSettings(arguments, printer, currentSettingsMap, outputStream);
      }
      // The map is non-null only when a helper fetched every setting, because run passes null in
      // and the single get and set branches return it unchanged. Those branches therefore write
      // nothing more here.
      if (currentSettingsMap != null && currentSettingsMap.size() > 0) {
        if (arguments.containsOption(ZebraCardCommandConstants.XML_OPTION)) {
          verbosePrint("Converting settings response to XML");
          // XML is tested before JSON, so passing both options produces XML.
          outputStream.write(Utilities.convertMapToXml("settings", currentSettingsMap).getBytes());
        } else if (arguments.containsOption(ZebraCardCommandConstants.JSON_OPTION)) {
          verbosePrint("Converting settings response to JSON");
          // The JSON is pretty-printed and followed by a trailing newline.
          outputStream.write((JacksonObjectMapperFactory.getInstance().enable(SerializationFeature.INDENT_OUTPUT).
                writeValueAsString(currentSettingsMap) + "\n").getBytes());
        } else {
          // The default plain format writes one "key - value" line per entry, ending in CRLF, in
          // the order the printer's map iterates.
          for (Map.Entry<String, String> entry : currentSettingsMap.entrySet()) {
            outputStream.write(new String(entry.getKey() + " - " + entry.getValue() + "\r\n").getBytes());
          }
        }
        // This is only a message, because the data already went to the file through outputStream.
        if (arguments.containsOption(ZebraCardCommandConstants.SAVE_OPTION)) {
          verboseFormatPrint("Outputting settings to %s%n", arguments.getOptionArgument(ZebraCardCommandConstants.SAVE_OPTION));
        }
      }
    } finally {
      // Clean up
      // Only close if it's a file stream
      if (outputStream instanceof FileOutputStream) {
        // Closing System.out would stop all later console output from the JVM, so only the file
        // stream is closed.
        IOUtils.closeQuietly(outputStream);
      }
      // The printer is released before the connection it talks through is closed.
      if (printer != null) {
        printer.destroy();
      }
      if (connection != null) {
        connection.close();
      }
    }
  }

  /**
   * With a non-empty setting name and the set option, this applies the value, reads it back into
   * userSettingsMap and writes the whole map. With a name alone, it writes "name - value". With no
   * name or an empty one, it returns all job settings for run to format.
   */
  private Map<String, String> jobSettings(ParsedArguments arguments, ZebraCardPrinter printer, Map<String, String> currentSettingsMap, 
      Map<String, String> userSettingsMap, OutputStream outputStream)
          throws SettingsException, ZebraIllegalArgumentException, IOException {

    // get/set job settings
    String jobSetting = arguments.getOptionArgument(ZebraCardCommandConstants.JOB_SETTINGS_OPTION);
    if (jobSetting != null && !jobSetting.isEmpty()) {
      if (arguments.containsOption(ZebraCardCommandConstants.SET_OPTION)) {
        printer.setJobSetting(jobSetting, arguments.getOptionArgument(ZebraCardCommandConstants.SET_OPTION));
        // The value is read back from the printer rather than copied from the argument. put
        // replaces an entry with the same key loaded from the file, or appends a new key at the
        // end of the LinkedHashMap.
        userSettingsMap.put(jobSetting, printer.getJobSettingValue(jobSetting));
        // This path formats the map through writeSettingsToStream, not through run, so the output
        // is XML or JSON and never plain lines.
        writeSettingsToStream(outputStream, arguments, userSettingsMap);
      } else {
        verbosePrint("Retrieving value for job setting " + jobSetting);
        String result = printer.getJobSettingValue(jobSetting);
        // getBytes encodes with the platform default charset.
        outputStream.write(new String(jobSetting + " - " + result + "\r\n").getBytes());
      }
    } else {
      verbosePrint("Retrieving all job settings");
      currentSettingsMap = printer.getAllJobSettingValues();
    }
    return currentSettingsMap;
  }
  
  /**
   * Returns an empty map when there is no second positional argument. Otherwise it reads the whole
   * file with the platform default encoding and parses it with Utilities.convertDataToMap; a
   * missing file raises IOException.
   */
  private Map<String, String> getUserSettingsMap(ParsedArguments arguments) throws IOException {
    Map<String, String> userSettingsMap = new LinkedHashMap<String, String>();
    String filePath = arguments.getArg(SETTINGS_FILE_PATH_ARG_INDEX);
    if (filePath != null) {
      verboseFormatPrint("Reading settings from file %s%n",  filePath);
      String dataString = FileUtils.readFileToString(new File(filePath));
      userSettingsMap = Utilities.convertDataToMap(dataString);
    }
    return userSettingsMap;
  }
  
  /**
   * Called only after a job setting has been set. It writes the merged map, so a settings file
   * passed in is emitted again with the updated value.
   */
  private void writeSettingsToStream(OutputStream outputStream, ParsedArguments arguments, Map<String, String> userSettingsMap) 
      throws JsonProcessingException, IOException, SettingsException {
    // Determine whether the output will be XML or JSON based on arguments, defaults to XML
    if (arguments.containsOption(ZebraCardCommandConstants.JSON_OPTION)) {
      verbosePrint("Converting settings response to JSON");
      String data = JacksonObjectMapperFactory.getInstance().enable(SerializationFeature.INDENT_OUTPUT).
          writeValueAsString(userSettingsMap) + "\n";
      outputStream.write(data.getBytes());
    } else {
      verbosePrint("Converting settings response to XML");
      outputStream.write(Utilities.convertMapToXml("settings", userSettingsMap).getBytes());
    }
    // This message is printed whether or not the save option was given.
    verboseFormatPrint("Outputting settings to %s%n", arguments.getOptionArgument(ZebraCardCommandConstants.SAVE_OPTION));
  }
  
  /**
   * With a non-empty name and the set option, this applies the value and writes nothing to the
   * stream. With a name alone, it writes "name - value". With no name or an empty one, it returns
   * every device setting.
   */
  private Map<String, String> deviceSettings(ParsedArguments arguments, ZebraCardPrinter printer, Map<String, String> currentSettingsMap, 
      OutputStream outputStream) throws SettingsException, ConnectionException, ZebraIllegalArgumentException, IOException {

    // get/set device settings
    String deviceSetting = arguments.getOptionArgument(ZebraCardCommandConstants.DEVICE_OPTION);
    if (deviceSetting != null && !deviceSetting.isEmpty()) {
      String result = "";
      if (arguments.containsOption(ZebraCardCommandConstants.SET_OPTION)) {
        String value = arguments.getOptionArgument(ZebraCardCommandConstants.SET_OPTION);
        verbosePrint("Setting device setting " + deviceSetting + " to " + value);
        // A failed set propagates as an exception, so the success message appears only after the
        // call returns.
        printer.setSetting(deviceSetting, value);
        verbosePrint("Device setting set successfully");
      } else {
        verbosePrint("Retrieving value for device setting " + deviceSetting);
        result = printer.getSettingValue(deviceSetting);
        outputStream.write(new String(deviceSetting + " - " + result + "\r\n").getBytes());
      }
    } else {
      verbosePrint("Retrieving all device settings");
      currentSettingsMap = printer.getAllSettingValues();
    }
    return currentSettingsMap;
  }
  
  @Override
  protected Range getExpectedArgRange() {
    // Accepts the connection argument plus an optional settings file path.
    return ZebraCardCommandConstants.ONE_OR_TWO_ARG_RANGE;
  }

  @Override
  public String getHelpMessage() {
    StringBuilder help = new StringBuilder();
    help.append(getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> <settingsFilePath> [<options>]%n",
        "java -jar zsdk_card_api.jar",
        getCommandName())));
    return help.toString();
  }

  @Override
  public String getExamples() {
    // This local StringBuilder shadows the inherited options field inside this method only.
    StringBuilder options = new StringBuilder();
    options.append("Retrieves all device related settings" + "\n");
    options.append(String.format("\t%s %s 1.2.3.4 --%s%n",
        "java -jar zsdk_card_api.jar", 
        getCommandName(),
        ZebraCardCommandConstants.DEVICE_OPTION.getLongName()));
    options.append("Retrieves all print related default settings via TCP outputting as XML and saving them to a local file using verbose mode" + "\n");
    options.append(String.format("\t%s %s TCP:1.2.3.4 --%s --%s --%s path/to/mySettings.xml --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.JOB_SETTINGS_OPTION.getLongName(),
        ZebraCardCommandConstants.XML_OPTION.getLongName(),
        ZebraCardCommandConstants.SAVE_OPTION.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    options.append("Retrieves all print related default settings via TCP outputting as JSON" + "\n");
    options.append(String.format("\t%s %s 1.2.3.4 --%s --%s --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.JOB_SETTINGS_OPTION.getLongName(),
        ZebraCardCommandConstants.TCP_OPTION.getLongName(),
        ZebraCardCommandConstants.JSON_OPTION.getLongName()));
    options.append("Retrieves a device setting value via USB, using verbose mode" + "\n");
    options.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s media_info.ribbon.description --%s --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.DEVICE_OPTION.getLongName(),
        ZebraCardCommandConstants.USB_OPTION.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    options.append("Sets the printer's printhead resistance value via USB, using verbose mode" + "\n");
    options.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s imaging_parameters.printhead_resistance --%s 2250 --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.DEVICE_OPTION.getLongName(),
        ZebraCardCommandConstants.SET_OPTION.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    options.append("Updates the card source print setting value and saves it to a local file, using verbose mode" + "\n");
    options.append(String.format("\t%s %s 1.2.3.4 --%s card.source --%s Internal --%s path/to/myPrintSettings.xml --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.JOB_SETTINGS_OPTION.getLongName(),
        ZebraCardCommandConstants.SET_OPTION.getLongName(),
        ZebraCardCommandConstants.SAVE_OPTION.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    options.append("Adds or updates the card destination print setting value from an existing print settings file and saves them as JSON to a local file, using verbose mode" + "\n");
    // This example combines a positional settings file with set, JSON and save, which exercises
    // the file-merge path through getUserSettingsMap.
    options.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" path/to/myPrintSettings.xml --%s card.destination --%s Hold --%s --%s path/to/myUpdatedPrintSettings.json --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.JOB_SETTINGS_OPTION.getLongName(),
        ZebraCardCommandConstants.SET_OPTION.getLongName(),
        ZebraCardCommandConstants.JSON_OPTION.getLongName(),
        ZebraCardCommandConstants.SAVE_OPTION.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    return options.toString();
  }
  
  /**
   * With the save option, this returns a file stream and creates any missing parent directories
   * first. Otherwise it returns System.out, which run leaves open.
   */
  private OutputStream getOutputStream(ParsedArguments arguments) throws Exception {
    OutputStream outputStream = null;
    if (arguments.containsOption(ZebraCardCommandConstants.SAVE_OPTION)) {
      String savePath = arguments.getOptionArgument(ZebraCardCommandConstants.SAVE_OPTION);
      File saveFile = new File(savePath);
      // A bare file name has no parent directory to create
      if (saveFile.getParentFile() != null && !saveFile.getParentFile().exists()) {
        verboseFormatPrint("Creating directory %s\n", saveFile.getParentFile());
        // mkdirs creates every missing directory level of the parent path.
        saveFile.getParentFile().mkdirs();
      }
      // Passing false opens the file for overwrite rather than append. If directory creation
      // failed, this constructor throws FileNotFoundException.
      outputStream = new FileOutputStream(savePath, false);
    } else {
      outputStream = System.out;
    }
    return outputStream;
  }
}
