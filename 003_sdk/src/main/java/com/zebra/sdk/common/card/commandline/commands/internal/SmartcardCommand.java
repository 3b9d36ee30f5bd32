/*
 * Implements the "smartcard" command, which sets card source, destination and smartcard type job
 * settings over a non-TCP connection, sends an encode job and watches it to the end. run
 * configures the job and calls smartCardEncode, then pollJobStatus repeatedly reads the job
 * status. The polling stops on success, on error or cancellation, or on a card-feed timeout. When
 * the card reaches the encoding station, waitForUserInput reads resume or cancel from System.in
 * before polling continues. The printer and connection are released in run's finally block, and
 * the scanner in pollJobStatus's finally block.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.printer.internal.ZxpZebraPrinter;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Smartcard command for ZebraCardCommandLine
 */
public class SmartcardCommand extends Command {
  /**
   * Positional argument 0 holds the printer connection string.
   */
  private static final int CONNECTION_ARG_INDEX = 0;
  /**
   * 30000 ms is 30 seconds, counted from the start of polling and not from each feed attempt.
   */
  private static final int CARD_FEED_TIMEOUT = 30000; // in milliseconds
  
  /**
   * Constructor for this command. It contains a list of valid options.
   */
  public SmartcardCommand() {
    // Grab any options associated with this command
    options.add(ZebraCardCommandConstants.SMARTCARD_TYPE);
    options.add(ZebraCardCommandConstants.SOURCE_OPTION);
    options.add(ZebraCardCommandConstants.DESTINATION_OPTION);
    options.add(ZebraCardCommandConstants.USB_OPTION);
  }
  
  @Override
  public String getCommandName() {
    return "smartcard";
  }

  @Override
  public String getDescription() {
    return "Positions the card at the smartcard station via USB and waits for the "
        + "job to be resumed or cancelled by the user";
  }

  @Override
  public void run(ParsedArguments arguments) throws Exception {
    Connection connection = null;
    ZebraCardPrinter printer = null;
    // The option check runs before the try block, so invalid options never open a connection.
    if (!Utilities.checkCommandOptions(options, arguments)) {
      throw new IllegalArgumentException("Invalid argument supplied.");
    }
    try {
      Utilities.removeNonCardConnectionClassses();
      String connectionUrl = getConnectionFromArgs(arguments, arguments.getArg(CONNECTION_ARG_INDEX));
      connection = ConnectionBuilder.build(connectionUrl);
      // TCP is rejected after the connection object is built but before open is called.
      if (connection instanceof TcpConnection) {
        throw new IllegalArgumentException("Smartcard over TCP is not currently supported");
      }
      connection.open();
      printer = ZebraCardPrinterFactory.getInstance(connection);
      // If the printer is not ready, run returns without sending a job, and the finally block
      // still releases the printer and connection.
      if (!Utilities.isPrinterReady(this, printer)) {
        return;
      }
      CardSource source = Utilities.getCardSource(arguments);
      verboseFormatPrint("Setting card source to %s%n", source.toString());
      // The enum constant's name() is what goes to the printer, while the verbose message uses
      // toString().
      printer.setJobSetting("card.source", source.name());
      CardDestination destination = Utilities.getCardDestination(arguments);
      // Destination is optional; a null leaves card.destination unchanged.
      if (destination != null) {
        verboseFormatPrint("Setting card destination to %s%n", destination.toString());
        printer.setJobSetting("card.destination", 
            destination.name());
      }
      SmartCardType type = Utilities.getSmartcardType(arguments);
      // With no recognised type, no job is sent, even though the source and destination settings
      // were already applied.
      if (type != null) {
        verboseFormatPrint("Setting smartcard type to %s%n", type);
        setSmartcardJobInfo(printer, type);
        verboseFormatPrint("Sending %s smartcard job to printer%n", type.toString().toLowerCase(Locale.US));
        // smartCardEncode is called with argument 1, and the job id it returns drives the polling.
        int jobId = printer.smartCardEncode(1);
        verboseFormatPrint("Received job id value of %d%n", jobId);
        // For the ATM source, the insert-card prompt is printed before polling starts the feed
        // timeout.
        if (source.equals(CardSource.ATM)) {
          verboseFormatPrint("Please insert a card into the printer's ATM slot.%n");
        }
        pollJobStatus(printer, jobId);
      } else {
        verbosePrint("Invalid smartcard type");
      }
    } catch (Exception e) {
      // An empty verbose line is printed, then the same exception is rethrown unchanged.
      verbosePrint("");
      throw e;
    } finally {
      // Clean up
      if (printer != null) {
        printer.destroy();
      }
      if (connection != null) {
        connection.close();
      }
    }
  }

  private void setSmartcardJobInfo(ZebraCardPrinter printer, SmartCardType type)
      throws SettingsException {
    // Contactless sets smart_card.contactless to MIFARE and Contact sets smart_card.contact to
    // yes. Any other type sets nothing.
    switch (type) {
      case Contactless:
        printer.setJobSetting("smart_card.contactless", "MIFARE");
        break;
      case Contact:
        printer.setJobSetting("smart_card.contact", "yes");
        break;
      default:
        break;
    }
  }

  @Override
  protected Range getExpectedArgRange() {
    // Only the connection argument is accepted.
    return ZebraCardCommandConstants.ONE_ARG_RANGE;
  }

  @Override
  public String getHelpMessage() {
    StringBuilder help = new StringBuilder();
    help.append(getDefaultHelpWithCustomUsage(String.format("usage: %s %s <printer> [<options>]%n",
        "java -jar zsdk_card_api.jar",
        getCommandName())));
    return help.toString();
  }

  @Override
  public String getExamples() {
    StringBuilder options = new StringBuilder();
    options.append("Position a contact smartcard from the feeder and send to the eject bin " +
        "on the job resume command, via USB" + "\n");
    options.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s contact --%s feeder --%s eject --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.SMARTCARD_TYPE.getLongName(),
        ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
        ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
        ZebraCardCommandConstants.USB_OPTION.getLongName()));
    options.append("Position a contactless smartcard from the feeder and send to the hold position " +
        "on the job resume command, using verbose mode" + "\n");
    options.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s contactless --%s feeder --%s hold --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.SMARTCARD_TYPE.getLongName(),
        ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
        ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    options.append("Position a contact smartcard from the feeder and send to the hold position " +
        "on the job resume command, via USB, using verbose mode" + "\n");
    options.append(String.format("\t%s %s \"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s contact --%s feeder --%s hold --%s --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.SMARTCARD_TYPE.getLongName(),
        ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
        ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
        ZebraCardCommandConstants.USB_OPTION.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    options.append("Position a contactless smartcard from the internal position and send to the hold position " +
        "on the job resume command, via USB, using verbose mode" + "\n");
    options.append(String.format("\t%s %s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#...\" --%s contactless --%s internal --%s hold --%s%n",
        "java -jar zsdk_card_api.jar",
        getCommandName(),
        ZebraCardCommandConstants.SMARTCARD_TYPE.getLongName(),
        ZebraCardCommandConstants.SOURCE_OPTION.getLongName(),
        ZebraCardCommandConstants.DESTINATION_OPTION.getLongName(),
        ZebraCardCommandConstants.VERBOSE_OPTION.getLongName()));
    return options.toString();
  }
  
  /**
   * The order of the branches matters. done_ok is checked first, then a card at the station, then
   * an error or cancelled status, which ends polling without calling cancel. Next comes a nonzero
   * error value, which calls cancel. Last, a feeding state or alarm 4001 during alarm_handling
   * ends polling only once the feed timeout has passed.
   */
  protected void pollJobStatus(ZebraCardPrinter printer, int jobId)
      throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException {
    Scanner scanner = null;
    try {
      boolean taskCompleted = false;
      verboseFormatPrint("Polling status for job id %d%n", jobId);
      long start = System.currentTimeMillis();
      while (!taskCompleted) {
        JobStatusInfo statusInfo = printer.getJobStatus(jobId);
        
        // A description in parentheses is appended only when the alarm or error value is above
        // zero.
        String alarmDescription = statusInfo.alarmInfo.value > 0 ? " (" + statusInfo.alarmInfo.description + ")" : "";
        String errorDescription = statusInfo.errorInfo.value > 0 ? " (" + statusInfo.errorInfo.description + ")" : "";
        
        verboseFormatPrint("Job %d: status:%s, position:%s, contact:%s, contactless:%s, alarm:%d%s, error:%d%s%n",
            jobId, statusInfo.printStatus, statusInfo.cardPosition, statusInfo.contactSmartCard, 
            statusInfo.contactlessSmartCard, statusInfo.alarmInfo.value, alarmDescription, statusInfo.errorInfo.value,
            errorDescription);
            
        // contains is used rather than equals, so any status string holding done_ok counts as
        // finished.
        if (statusInfo.printStatus.contains("done_ok")) {
          taskCompleted = true;
        } else if (statusInfo.contactSmartCard.contains("at_station") || statusInfo.contactlessSmartCard.contains("at_station")) {
          // The Scanner wraps System.in, and closing it in the finally block also closes
          // System.in. After the user answers, the loop keeps polling until the resumed or
          // cancelled job reports a final status.
          scanner = new Scanner(System.in);
          waitForUserInput(scanner, printer);
        } else if (statusInfo.printStatus.contains("error") || statusInfo.printStatus.contains("cancelled")) {
          System.out.println("The job encountered an error [" + statusInfo.errorInfo.description + "] and was cancelled.");
          taskCompleted = true;
        } else if (statusInfo.errorInfo.value > 0) {
          System.out.println("The job encountered an error [" + statusInfo.errorInfo.description + "] and was cancelled.");
          printer.cancel(jobId);
          taskCompleted = true;
        } else if ((statusInfo.printStatus.contains("in_progress") && statusInfo.cardPosition.contains("feeding"))
            || (statusInfo.printStatus.contains("alarm_handling") && statusInfo.alarmInfo.value == 4001)) {
          long now = System.currentTimeMillis();
          // For example, if polling starts at t=0 and the card is still feeding at t=30001 ms, the
          // job is cancelled. States other than these two never time out.
          if (now > start + CARD_FEED_TIMEOUT) {
            System.out.println("The job timed out waiting for a card and was cancelled.");
            printer.cancel(jobId);
            taskCompleted = true;
          }
        }
        if (!taskCompleted) {
          // The 750 ms pause is skipped on the final pass, so the method returns as soon as
          // polling ends.
          Sleeper.sleep(750);
        }
      }
    } finally {
      if (scanner != null) {
        scanner.close();
      }
    }
  }

  /**
   * Repeats until "r" or "c" is entered, in any case. Any exception, including one from resume or
   * cancel, leads to another prompt, except the end of input, which is passed to the caller.
   */
  private void waitForUserInput(Scanner scanner, ZebraCardPrinter printer) {
    while(true) {
      try {
        System.out.print("Card staged for encoding. Press 'r' to resume or 'c' to cancel: ");
        // scanner.next() reads a single whitespace-delimited token, lowercased with the default
        // locale.
        String choice = scanner.next().toLowerCase();
        if (choice.equals("r")) {
          verbosePrint("Resuming smartcard job");
          printer.resume();
          break;
        } else if (choice.equals("c")) {
          verbosePrint("Cancelling smartcard job");
          // ZXP printers are cancelled with cancel(0). Other printers are wrapped by
          // createZmotifPrinter and aborted with abort(true).
          if(printer instanceof ZxpZebraPrinter) {
            printer.cancel(0);
          } else {
            ZebraCardPrinterFactory.createZmotifPrinter(printer).abort(true);
          }
          break;
        } else {
          // The rest of the line is discarded, so input such as "x r" rejects x and also drops r
          // before prompting again.
          scanner.nextLine();
        }
      } catch (NoSuchElementException e) {
        // This rethrow must come before the general catch; otherwise closed input would throw on
        // every next() call and re-prompt forever.
        throw e;
      } catch (Exception e) {
        // Ignore and prompt again
      }
    }
  }
}
