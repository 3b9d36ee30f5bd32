/*
 * Runs the command-line "update" command, which sends a firmware file to a card printer over a TCP
 * or USB connection and draws console progress bars while the update runs. run checks the options,
 * builds and opens the connection, gets a printer from the factory, and passes an anonymous
 * handler to updateFirmware. The handler's callbacks share the three progress fields of the
 * command instance, so each run starts from their initial values only on a fresh instance. The
 * printer and connection are released in finally on every path, and errors are printed and then
 * re-thrown to the caller.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.StringUtilities;

/**
 * This object defines the "update" command.
 */
public class FirmwareUpdateCommand extends Command {
  
  /**
   * Convenience field to store expected arg index
   */
  private static final int CONNECTION_ARG_INDEX = 0;
  /**
   * The second positional argument is the firmware file path; the first, at CONNECTION_ARG_INDEX,
   * names the printer.
   */
  private static final int FIRMWARE_FILE_INDEX = 1;
  
  /**
   * -1 means the byte-download bar header has not been printed yet; afterwards this holds the last
   * percent drawn, so repeated values are not redrawn.
   */
  private int lastPercentComplete = -1;
  /**
   * Same role for status-message progress, but it is reset to -1 whenever a bar reaches 100, so
   * the next message with a percentage starts a new bar.
   */
  private int lastProgressPercentComplete = -1;
  /**
   * Holds the last status label printed, so a bar for the same label is not given a second label.
   */
  private String prevStatus = "";

  /**
   * Constructor that populates the list of options this command supports.
   */
  public FirmwareUpdateCommand() {
    options.add(ZebraCardCommandConstants.TCP_OPTION);
    options.add(ZebraCardCommandConstants.USB_OPTION);
  }

  @Override
  public String getCommandName() {
    return "update";
  }

  @Override
  public String getDescription() {
    return "Updates the firmware on the printer";
  }

  @Override
  public void run(ParsedArguments arguments) throws Exception {
    // Options outside the TCP/USB list are rejected before any connection is opened.
    if (!Utilities.checkCommandOptions(options, arguments)) {
      throw new IllegalArgumentException("Invalid argument supplied.");
    }

    final String firmwareFilePath = arguments.getArg(FIRMWARE_FILE_INDEX);

    verbosePrint("Starting firmware update, this may take a while.");
    Connection connection = null;
    ZebraCardPrinter printer = null;
    try {
      Utilities.removeNonCardConnectionClassses();

      // The final connection string comes from the first argument together with the parsed
      // options, and is captured by the handler for its messages.
      final String connectionString = getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX));
      connection = ConnectionBuilder.build(connectionString);
      connection.open();
      // The factory gets the connection only after it has been opened.
      printer = ZebraCardPrinterFactory.getInstance(connection);
      
      try {
        CardFirmwareUpdateHandler cardFirmwareUpdateHandler = new CardFirmwareUpdateHandler() {
          
          @Override
          public void printerOnline(ZebraCardPrinter onlineCardPrinter, String firmwareVersion) {
            verboseFormatPrint("%s is back online with address %s and firmware version %s%n", connectionString, (onlineCardPrinter == null ? "unknown" : onlineCardPrinter.getConnection().getSimpleConnectionName()), firmwareVersion);
          }
          
          @Override
          public void progressUpdate(int bytesRead, int bytesTotal) {
            // calculate percent complete and show it
            if (lastPercentComplete == -1) {
              // first time, tell user we have started
              verboseFormatPrint("FW download progress : [%20s]", " ");
            }
            // The percent is truncated toward zero, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25.
            lastPercentComplete = showPercentComplete(((int) (((double) bytesRead / (double) bytesTotal) * 100)), lastPercentComplete);
          }

          @Override
          public void firmwareDownloadComplete() {
            verboseFormatPrint("%n%s accepted firmware file %s%n", connectionString, firmwareFilePath);
            verbosePrint("Flashing firmware to printer...");
          }

          @Override
          public void progressUpdate(String progressInformation, int percentComplete) {
            // A percentage of zero or below means a plain status line with no bar.
            if (percentComplete > 0) {
              if (lastProgressPercentComplete == -1) {
                // When the label matches the last status line, it is already on screen, so only
                // the empty bar frame is added after it.
                if (progressInformation.equals(prevStatus)) {
                  // if progressInformation is same as prevStatus, its like FW Download progress (no need to set prevStatus again)
                  verboseFormatPrint(" : [%20s]", " ");
                } else {
                  // it is a new progressInformation status message
                  verboseFormatPrint("%n%s : [%20s]", progressInformation, " ");
                  prevStatus = progressInformation;
                }
              }
              lastProgressPercentComplete = showPercentComplete(percentComplete, lastProgressPercentComplete);
              // progress completed so reset back the value
              if (lastProgressPercentComplete == 100) {
                // The reset lets the next status with a percentage print its own header and bar.
                lastProgressPercentComplete = -1;
              }
            } else {
              // No progress, just show the progress info (like 'Connecting to download server...')
              verboseFormatPrint("%n%s", progressInformation);
              prevStatus = progressInformation;
            }
          }
          
          // Redraws the bar in place with backspaces. The 20 characters inside the brackets are a
          // 9-slot left star field, 2 percent digits and a 9-slot right star field. The method
          // returns the new last value, and a repeated percent below 100 prints nothing.
          private int showPercentComplete(int percentComplete, int lastPercentValue) {
            if (percentComplete == 100) {
              lastPercentValue = 100;
              // Backing up 12 characters erases the digits, the right field and ']'. It then
              // writes "100", eight stars and ']', so the extra digit takes the place of one star.
              verboseFormatPrint("%s", StringUtilities.repeat("\b", 12));
              verboseFormatPrint("%s", "100");
              verboseFormatPrint("%s]", StringUtilities.repeat("*", 8));
            } else if (lastPercentValue != percentComplete) {
              lastPercentValue = percentComplete;
              int percentIndicator = lastPercentValue / 5; // show one '*' per 5 percent until 50% and then restart with another set of '*'

              String percentSign = String.format("%02d", lastPercentValue); // two digits represent lastPercentValue (uniform width for all values)
              if (lastPercentValue % 5 == 0) {
                // At multiples of 5 the whole bar is redrawn: 21 backspaces cover the 20 inner
                // characters plus ']'. For 35 the indicator is 7, which gives seven stars, "35"
                // and an empty right field.
                verboseFormatPrint("%s", StringUtilities.repeat("\b", 21));
                if (percentIndicator < 10) {
                  verboseFormatPrint("%-9s", StringUtilities.repeat("*", percentIndicator));
                  verboseFormatPrint("%-11s]", percentSign);
                } else {
                  verboseFormatPrint("%-9s", StringUtilities.repeat("*", 9));
                  verboseFormatPrint("%-2s", percentSign);
                  
                  // starts filling from beginning if crossed 55 percent
                  int statIndicatorIndex = (percentIndicator - 11) >= 0 ? (percentIndicator - 11) : 0; 
                  // Above 55 percent the right field fills again, e.g. 70 gives 14 - 11 = 3 stars
                  // after the digits; 50 and 55 give none.
                  verboseFormatPrint("%-9s]", StringUtilities.repeat("*", statIndicatorIndex));
                }
              } else {
                // Between multiples of 5, only the digits and the right field are rewritten, and
                // the left stars stay as they were.
                verboseFormatPrint("%s", StringUtilities.repeat("\b", 12));
                verboseFormatPrint("%-2s", percentSign);
                // Below 55 percent the right field is blanked; from 55 up it is redrawn with the
                // same star count used at the last multiple of 5.
                if (percentIndicator < 11) {
                  verboseFormatPrint("%-9s]", " ");
                } else {
                  // starts filling from beginning if crossed 55 percent
                  int statIndicatorIndex = (percentIndicator - 11) >= 0 ? (percentIndicator - 11) : 0; 
                  verboseFormatPrint("%-9s]", StringUtilities.repeat("*", statIndicatorIndex));
                }
              }
            }
            return lastPercentValue;
          }
        };
        
        verboseFormatPrint("Updating printer firmware...%n");
        printer.updateFirmware(firmwareFilePath, cardFirmwareUpdateHandler);
      } catch (ZebraCardException e) {
        // This message comes before the exception is passed on, so a failed update leaves a
        // readable hint on the console.
        System.out.println("\nError updating printer firmware");
        System.out.println("Please check if your printer is online and try again.");
        throw e;
      }
    } catch (Exception e) {
      // Print then re-throw.
      // Print out is mostly to end the progress output with a '\n'.
      verbosePrint("");
      // The empty verbose line ends any progress bar with a newline before the exception goes to
      // the caller.
      throw e;
    } finally {
      // The printer is destroyed before the connection it uses is closed; either may be null if
      // setup failed early.
      if (printer != null) {
        printer.destroy();
      }
      if (connection != null) {
        connection.close();
      }
    }
  }

  @Override
  protected Range getExpectedArgRange() {
    return ZebraCardCommandConstants.TWO_ARG_RANGE;
  }

  @Override
  public String getHelpMessage() {
    // The usage text names both positional arguments in the same order as the index constants.
    return getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> <firmwareFile> [<options>]%n", "java -jar zsdk_card_api.jar", getCommandName()));
  }
  
  @Override
  public String getExamples() {
    StringBuilder examples = new StringBuilder();
    examples.append("Update the firmware on printer 1.2.3.4\n");
    // Each example puts the printer address first and the firmware path second, matching the
    // argument indexes.
    examples.append(String.format("\t%s %s 1.2.3.4 /path/to/firmware.bin%n", "java -jar zsdk_card_api.jar", getCommandName()));
    examples.append("Update the firmware via TCP, using verbose mode\n");
    examples.append(String.format("\t%s %s 1.2.3.4 /path/to/firmware.bin --%s --%s%n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.TCP_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Update the firmware via USB, using verbose mode\n");
    examples.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" /path/to/firmware.bin --%s%n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    examples.append("Update the firmware via USB, using verbose mode\n");
    examples.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" /path/to/firmware.bin --%s --%s%n", "java -jar zsdk_card_api.jar", getCommandName(), ZebraCardCommandConstants.USB_OPTION.getLongName(), ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    return examples.toString();
  }
}
